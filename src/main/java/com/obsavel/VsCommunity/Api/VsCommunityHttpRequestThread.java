/*
 * Sends one queued community request as an encrypted POST on its own thread and hands the reply
 * text to a ResponseListener. run chooses the URL from the param type and action id, encrypts the
 * serialized param with a derived key, and writes it as an octet-stream body. The body is read
 * only on HTTP 200. The listener then gets that body, an empty string on any other status, or an
 * empty string if an exception is thrown before it was called. getResponse reports each chunk size
 * to an optional VSCommunityUI.
 */
package com.obsavel.VsCommunity.Api;

import com.obsavel.VsCommunity.entity.VsCommunityRequestParam;
import com.obsavel.videoeditor.VideoEditorApplication;

import app.common.Logger;
import app.common.AppPreferences;

import crypto.KeyUtil;
import crypto.DataCipher;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xvideo.videoeditor.database.ConfigServer;

public class VsCommunityHttpRequestThread extends Thread {
	private static final String TAG = "VsCommunityHttpRequestThread";
	private VsCommunityRequestParam param;
	private VSAsyncRequestEntity.ResponseListener _responseListener;
	private VSCommunityUI _VideoShowUpdateUI;
	public static final int HTTP_OK = 200;
	public static final String METHOD_POST = "POST";
	/**
	 * Used only as the connect timeout; no read timeout is set here.
	 */
	public static final int TIME_OUT = 15 * 1000; // 超时时间

	// set once the listener has been called, so the error path does not call it again
	private boolean isResponseCallBack = false;

	public VsCommunityHttpRequestThread(VsCommunityRequestParam param,
			VSAsyncRequestEntity.ResponseListener _responseListener) {
		super();
		this.param = param;
		this._responseListener = _responseListener;
	}

	public VsCommunityHttpRequestThread(VsCommunityRequestParam param,
			VSCommunityUI _VideoShowUpdateUI,
			VSAsyncRequestEntity.ResponseListener _responseListener) {
		super();
		this.param = param;
		this._responseListener = _responseListener;
		this._VideoShowUpdateUI = _VideoShowUpdateUI;
	}

	/**
	 * Reads until end of stream in 1024-byte chunks and reports each chunk length, not the running
	 * total, to the UI. For example, 2500 bytes report 1024, 1024 and 452. A null stream returns
	 * "".
	 */
	private String getResponse(InputStream inStream) throws IOException {
		
		if(inStream==null)
		{
			Logger.debug("error", "inStream is null");
			return "";
		}
		
		ByteArrayOutputStream bout = new ByteArrayOutputStream();

		byte buffer[] = new byte[1024];
		int len = 0;
		int downLoadFinishSize = 0;
		while ((len = inStream.read(buffer)) != -1) {
			bout.write(buffer, 0, len);
			if (null != _VideoShowUpdateUI) {
				_VideoShowUpdateUI.OnVideoShowUpdateUI(len);
			}
			
			downLoadFinishSize += len;
			Logger.debug("VsCommunityHttpRequestThread downLoad size", String.valueOf(downLoadFinishSize));
		}
		byte[] data = bout.toByteArray();
		
		// new String(byte[]) decodes with the platform default charset.
		return (new String(data));
	}

	@Override
	public void run() {
		super.run();
		String httpRequestUrl = null;
		 // Param type 0 uses the app server plus the "1.0.1" path plus the action id. The
		 // shuffle-info action uses the app server only when AppPreferences.getAdUrl is true,
		 // otherwise the fixed ad host, and saves whichever URL it chose. Every other type uses
		 // getVSZoneUrl plus the action id, with no version segment.
		 if(param.getParam_type()==0)
		 {
			 
			 if(param.getActionID().equals("/shuffleClient/getShuffleInfo.htm"))
			 {
				 if(AppPreferences.getAdUrl(VideoEditorApplication.getInstance()) == true){
					 httpRequestUrl =ConfigServer. getAppServer() + "1.0.1"
								+ this.param.getActionID();
				 }else{
					 httpRequestUrl = "http://ad-server.example:88/zone/1.0.1"+ this.param.getActionID();
				 }
				AppPreferences.setAdUrlPath(VideoEditorApplication.getInstance(), httpRequestUrl);

			 }
			 else
			 {
				 httpRequestUrl =ConfigServer. getAppServer() + "1.0.1"
							+ this.param.getActionID();
			 }
			
		 }
		 else
		 {
			 httpRequestUrl =ConfigServer.getVSZoneUrl()
					+ this.param.getActionID();
		 }
		
		
		
		try {
			String Key = "REQUEST_KEY_PLACEHOLDER";
			// The derived string's UTF-8 bytes become the cipher key passed to DataCipher.encrypt.
			Key = KeyUtil.deriveKey(Key, 3, "UTF-8");

			// 使用Key对参数进行加密
			String httpRequestParam = param.getDataToString();
			byte[] AFRA_DATA = httpRequestParam.getBytes("UTF-8");
			byte[] SSKI = Key.getBytes("UTF-8");

			byte[] AE_DATA = DataCipher.encrypt(SSKI, AFRA_DATA);

			URL url = new URL(httpRequestUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.setConnectTimeout(TIME_OUT);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod(METHOD_POST);
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			// The length sent is that of the encrypted bytes, not of the plain parameter text.
			conn.setRequestProperty("Content-Length",
					String.valueOf(AE_DATA.length));
			conn.setRequestProperty("Content-Type", "application/octet-stream");

			// Connect
			conn.connect();
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			dos.write(AE_DATA);
			dos.flush();
			dos.close();

			int resCode = conn.getResponseCode();
			String resultMsg = "";
			// Bodies of non-200 replies are never read; getResponse(null) yields "" so the
			// listener sees an empty reply.
			if (resCode == HTTP_OK) {
				InputStream is = conn.getInputStream();
				Logger.debug("VsCommunityHttpRequestThread filesize size",
						String.valueOf(is.available()));
				resultMsg = getResponse(is);
				 Logger.debug("input url", resultMsg);
				 System.out.println("连接成功，response[" + resultMsg + "]");
			} else {
				resultMsg = getResponse(null);
				 Logger.debug("input url", resultMsg);
				System.out.println("连接失败，response["
						+ resultMsg + "]");
			}
			// With no listener, the reply is logged and dropped.
			if (null == this._responseListener) {
				Logger.warning(TAG,
						"VsCommunityHttpRequestThread _responseListener error by not init");
				return;
			}

			// Set before the call, so an exception thrown inside the listener does not lead to a
			// second call with "".
			isResponseCallBack = true;
			this._responseListener.ResponseCallBack(resultMsg);

		} catch (Exception e) {
			Logger.warning("ShuffleAdTest", "thread Exception");

			if(!isResponseCallBack) {
				Logger.warning("ShuffleAdTest", "thread Exception ResponseCallBack");
				this._responseListener.ResponseCallBack("");

			}

			isResponseCallBack = false;
			e.printStackTrace();
			Logger.warning(TAG,
					"VsCommunityHttpRequestThread Exception");

		}
	}

}
