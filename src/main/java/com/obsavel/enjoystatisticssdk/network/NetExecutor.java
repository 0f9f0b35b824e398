/*
 * Sends the SDK's HTTP requests on a background executor and reports results through
 * IServerResponseCallback. One shared instance holds the base URL, timeouts and executor. init or
 * setThreadExecutor must run before sendRequest, which otherwise drops the request. Each request
 * resolves its URL with buildUrl, then either puts GET parameters in the query string or encrypts
 * POST parameters into a Triple DES body. It adds identity headers from CommonData and maps the
 * response to onSuccess or onError.
 */
package com.obsavel.enjoystatisticssdk.network;

import crypto.SecretKeyUtils;

import android.text.TextUtils;

import com.obsavel.enjoystatisticssdk.bean.Response;

import sdk.stats.JsonUtils;
import sdk.stats.Logger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class NetExecutor {

  public static final String CURRENT_PUBLIC_KEY = "532311sdf";
  public static final int CURRENT_ENCRYPTION_MODE = 3;
  public static final String DEFAULT_CHARSET = "UTF-8";
  public Executor threadExecutor = null;
  public int readTimeOut = 5000;// 读取超时
  public int connectTimeOut = 10000;// 连接超时
  public String baseUrl;   // 服务器请求基地址
  /**
   * Key material for encrypting POST bodies, read once when the instance is built; its UTF-8 bytes
   * become the DESede key.
   */
  public String desKey = SecretKeyUtils.getDesKey();
  public static NetExecutor instance;

  public static NetExecutor getInstance() {
    if (instance == null) {
      synchronized (NetExecutor.class) {
        if (instance == null) {
          instance = new NetExecutor();
        }
      }
    }
    return instance;
  }

  /**
   * Creates a cached thread pool, so concurrent requests each run on their own pooled thread.
   */
  public void init() {
    threadExecutor = Executors.newCachedThreadPool();
  }

  public String getBaseUrl() {
    return baseUrl;
  }

  public int getConnectTimeOut() {
    return connectTimeOut;
  }

  public int getReadTimeOut() {
    return readTimeOut;
  }

  public Executor getThreadExecutor() {
    return threadExecutor;
  }

  public void requestGet(String url, HashMap<String, String> params, IServerResponseCallback callBack) {
    sendRequest(url, "GET", params, callBack);
  }

  public void requestPost(String url, HashMap<String, String> params, IServerResponseCallback callBack) {
    sendRequest(url, "POST", params, callBack);
  }

  public void setBaseUrl(String baseUrl) {
    this.baseUrl = baseUrl;
  }

  public void setConnectTimeOut(int connectTimeOut) {
    this.connectTimeOut = connectTimeOut;
  }

  public void setReadTimeOut(int readTimeOut) {
    this.readTimeOut = readTimeOut;
  }

  public void setThreadExecutor(Executor executor) {
    threadExecutor = executor;
  }

  public static String buildUrl(NetExecutor netExecutor, String url) {
    if (TextUtils.isEmpty(url)) {
      throw new InvalidParameterException("request url is empty or not valid.");
    }
    String fullUrl = url;
    if (url.indexOf("http") != 0) {
      if (url.indexOf('/') < 0) {
        fullUrl = netExecutor.baseUrl + "/" + url;
      } else {
        fullUrl = netExecutor.baseUrl + url;
      }
    }
    return fullUrl;
  }

  /**
   * Returns immediately; all network work and the callback, which may be null, run on a pool
   * thread. A missing executor, path or method only logs and returns, and the callback is never
   * called.
   */
  public final void sendRequest(String path, String method, HashMap<String, String> params, IServerResponseCallback callback) {
    if (threadExecutor == null) {
      Logger.logDebug("please init this sdk before send server request.");
      return;
    }
    if (TextUtils.isEmpty(path) || TextUtils.isEmpty(method)) {
      Logger.logDebug("server request info not correct, please check it.");
      return;
    }
    threadExecutor.execute(new Runnable() {
      @Override
      public void run() {
        try {
          String builtUrl = buildUrl(NetExecutor.this, path);
          String requestUrl = builtUrl;
          if (method == "GET") {
            if (params != null) {
              for (Map.Entry<String, String> entry : params.entrySet()) {
                String encode = URLEncoder.encode((String) entry.getKey(), "UTF-8");
                String encode2 = URLEncoder.encode((String) entry.getValue(), "UTF-8");
                if (!requestUrl.contains("?")) {
                  requestUrl = requestUrl + "?" + encode + "=" + encode2;
                } else {
                  requestUrl = requestUrl + "&" + encode + "=" + encode2;
                }
              }
            }
          }
          URL urlObject = new URL(requestUrl);
          HttpURLConnection httpURLConnection = (HttpURLConnection) urlObject.openConnection();
          httpURLConnection.setReadTimeout(readTimeOut);
          httpURLConnection.setConnectTimeout(connectTimeOut);
          httpURLConnection.setRequestMethod(method);
          httpURLConnection.setDoInput(true);
          httpURLConnection.setUseCaches(false);
          httpURLConnection.setRequestProperty("Content-Type", "application/octet-stream");
          httpURLConnection.setRequestProperty("charset", "utf-8");
          httpURLConnection.setRequestProperty("User-Agent", CommonData.getInstance().getHttpUserAgent());
          // When CommonData has no uuid yet, a "uuId" entry in params supplies the x-uuid header
          // instead.
          String deviceUuid = CommonData.getInstance().getDeviceUuid();
          if (TextUtils.isEmpty(deviceUuid)) {
            if (params != null) {
              if ( params.containsKey("uuId")) {
                deviceUuid = params.get("uuId");
              }
            }
          }
          httpURLConnection.setRequestProperty("x-uuid", deviceUuid);
          httpURLConnection.setRequestProperty("x-userid", CommonData.getInstance().getUserId());
          httpURLConnection.setRequestProperty("x-openid", CommonData.getInstance().getOpenId());
          // Headers are logged here, before any connect, because HttpURLConnection allows
          // getRequestProperties only before the connection is made.
          if(Logger.debugEnabled){
            Logger.logDebug("request url：" + requestUrl + "  header:" + httpURLConnection.getRequestProperties().toString());
          }
          if (method.equals("POST")) {
            httpURLConnection.setDoOutput(true);
            if (params != null) {
              // The params map is serialized to JSON and encrypted with DESede in mode 1
              // (Cipher.ENCRYPT_MODE). The transformation names only the algorithm, so mode and
              // padding are the provider defaults. Content-Length is the ciphertext length, and
              // getOutputStream opens the connection, so every header must already be set.
              byte[] encrypted;
              String json = JsonUtils.toJson(params);
              byte[] bytes = desKey.getBytes("UTF-8");
              byte[] bytes2 = json.getBytes("UTF-8");
              try {
                SecretKeySpec secretKeySpec = new SecretKeySpec(bytes, "DESede");
                Cipher instance = Cipher.getInstance("DESede");
                instance.init(1, secretKeySpec);
                encrypted = instance.doFinal(bytes2);
              } catch (NoSuchAlgorithmException e2) {
                e2.printStackTrace();
                encrypted = null;
              } catch (NoSuchPaddingException e3) {
                e3.printStackTrace();
                encrypted = null;
              } catch (Exception e4) {
                e4.printStackTrace();
                encrypted = null;
              }
              httpURLConnection.setRequestProperty("Content-Length", String.valueOf(encrypted.length));
              httpURLConnection.getOutputStream().write(encrypted);
              Logger.logDebug("post data：" + json);
            }
          }
          // Without a callback, the body is read only for debug logging. For non-200 statuses
          // HttpURLConnection's getInputStream throws, so that path ends in the catch block's log.
          int responseCode = httpURLConnection.getResponseCode();
          if (responseCode != 200 || callback == null) {
            if (callback != null) {
              Logger.logError("server response code：" + responseCode + "  error message:" + httpURLConnection.getResponseMessage());
              callback.onError(responseCode, httpURLConnection.getResponseMessage());
            } else if (Logger.debugEnabled) {
              InputStream inputStream = httpURLConnection.getInputStream();
              BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
              StringBuilder stringBuilder = new StringBuilder();
              while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                  break;
                }
                stringBuilder.append(readLine);
              }
              if (Logger.debugEnabled) {
                Logger.logDebug("server response code：" + responseCode + "  response data:" + stringBuilder.toString());
              }
            } else {
              Logger.logError("server response code：" + responseCode);
            }
          } else {
            // A 200 counts as success only when the body parses to a Response whose retCode is 1.
            // An unparsable body or any other retCode is reported as onError(200, body). Lines are
            // joined without separators.
            InputStream inputStream2 = httpURLConnection.getInputStream();
            BufferedReader bufferedReader2 = new BufferedReader(new InputStreamReader(inputStream2));
            StringBuilder stringBuilder2 = new StringBuilder();
            while (true) {
              String readLine2 = bufferedReader2.readLine();
              if (readLine2 != null) {
                stringBuilder2.append(readLine2);
              } else {
                if (Logger.debugEnabled) {
                  Logger.logDebug("server response code：" + responseCode + "  response data:" + stringBuilder2.toString());
                }
                Response response = (Response) JsonUtils.fromJson(stringBuilder2.toString(), Response.class);
                if (response == null || response.getRetCode() != 1) {
                  callback.onError(200, stringBuilder2.toString());
                } else {
                  callback.onSuccess(stringBuilder2.toString());
                }
                bufferedReader2.close();
                break;
              }
            }
          }
          httpURLConnection.disconnect();
        } catch (Exception e) {
            Logger.logError("server request exception："+e.getMessage());
            if (callback != null) {
                callback.onError(500, e.getMessage());
            }
        }
      }
    });
  }
}
