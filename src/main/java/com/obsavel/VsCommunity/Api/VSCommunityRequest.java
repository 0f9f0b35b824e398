/*
 * Queues community API requests by action id and routes each parsed server reply to the callback
 * registered for it. putParam gives the request a fresh request id, wraps it in a
 * VsCommunityRequestParam stored in RequestParamTable, and calls initParam, which registers the
 * callback and builds a VsCommunityHttpRequestThread; putParam then parks that thread in
 * threadTable. sendRequest later removes the thread and starts it if the network is connected, so
 * putParam must come first for the same action id. All tables are static and keyed by action id,
 * so a second putParam for an action replaces its earlier param, callback and pending thread.
 */
package com.obsavel.VsCommunity.Api;

import android.content.Context;

import com.obsavel.VsCommunity.entity.BaseRequestParam;
import com.obsavel.VsCommunity.entity.VsCommunityRequestParam;

import app.common.Logger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VSCommunityRequest {
 

	
	protected static final String  TAG="VSCommunityRequest";
	  
	  /**
	   * Created on the first getInstance call and then reused for the life of the process.
	   */
	  private static VSCommunityRequest _CommunityRequest;

	  /**
	   * Holds the thread most recently built by initParam; putParam copies it into threadTable
	   * right after calling initParam, so those two steps must stay together.
	   */
	  private static  VsCommunityHttpRequestThread  mCommunityHttpRequestThread;

	  /**
	   * Entries are removed when sendRequest starts them, so each queued thread is started at most
	   * once.
	   */
	  private static HashMap<String, VsCommunityHttpRequestThread> threadTable = new HashMap<String, VsCommunityHttpRequestThread>();

	  /**
	   * Scratch slot that doCallBack and the empty-response path overwrite with the callback they
	   * just looked up.
	   */
	  private static VSApiInterFace  _ApiInterFaceCallBack;
	  
	
	  
	  /**
	   * One callback per action id; a later registration overwrites the earlier one, and no code
	   * here removes entries.
	   */
	  public static  HashMap<String, VSApiInterFace> callbackTable = new HashMap<String, VSApiInterFace>();
	  /**
	   * Latest request param per action id; initParam reads it back when building the thread.
	   */
	  public static  HashMap<String ,VsCommunityRequestParam> RequestParamTable = new HashMap<String ,VsCommunityRequestParam>();

	  /**
	   * Set by every putParam; sendRequest uses it for the connectivity check.
	   */
	  public static Context mContext;
		
	  private static void addcallbackTable(String actionId,VSApiInterFace API)
	  {
		  // Removing first ends the same as a plain put: the new callback replaces any earlier one
		  // for this action id.
		  if(callbackTable.get(actionId)!=null)
		  {
			  callbackTable.remove(actionId);
		  }
		  
		  callbackTable.put(actionId, API);
	  }
	  
	  /**
	   * The callback is chosen by the actionId read from the reply itself; an empty table or an
	   * unknown id drops the reply with no callback.
	   */
	  private static void doCallBack(String actionId,int retCode,String resultString)
	  {
		  
		   if(callbackTable.size()==0)
		     return;
		  
		    _ApiInterFaceCallBack=callbackTable.get(actionId);
		   
		    if(_ApiInterFaceCallBack==null)
		    	return;
		   
		    _ApiInterFaceCallBack.VideoShowActionApiCallBake(actionId, retCode, resultString);
		   
	  } 

	  public static VSCommunityRequest getInstance()
	  {
		  if(_CommunityRequest==null)
		  {
			  _CommunityRequest=new VSCommunityRequest();
		  }
		  
		  return _CommunityRequest;
	  }
 
	  public  void putParam(BaseRequestParam requestParam ,Context context,VSApiInterFace ApiInterFace)
	  {  
		 
		  if(requestParam==null)
		  {
			  try {
				throw new NullPointerException("VSCommunityRequest request param is null");
			} catch (Exception e) {
			
				e.printStackTrace();
			}
		  }
		
		  mContext=context;
		   
		  
		  Logger.debug("LoadingDialog call ", "show()"+requestParam.getActionId());

		  // Set before the login check below, which reads the request id back.
		  requestParam.setRequestId(VSCommunityUtils.getRequestID(context));
		  
		  VsCommunityRequestParam  _RequestParam=new VsCommunityRequestParam();
		  _RequestParam.setActionID(requestParam.getActionId());
		  _RequestParam.setData(requestParam);
		  _RequestParam.setParam_type(requestParam.getParam_type());   
		 
		 
		     // Only login and register record their request id, both in preferences under
		     // VsCommunityKey_LoginID and in VscUserinfoSession.
		     if(_RequestParam.getActionID().equals("/user/login.htm")||_RequestParam.getActionID().equals("/user/register.htm"))
		     {
		    	 VsCommunityKeySharedPreferences.put(context,VsCommunityKeySharedPreferences.VsCommunityKey_LoginID,
		    			 requestParam.getRequestId());
		    	 VscUserinfoSession.setLoginRequestId(requestParam.getRequestId());
		     }
		 
		  if(RequestParamTable.get(_RequestParam.getActionID())!=null)
		  {
			  RequestParamTable.remove(_RequestParam.getActionID());
			  
		  }   
		  RequestParamTable.put(_RequestParam.getActionID(), _RequestParam);
		  
		  // The param must already be in RequestParamTable, because initParam reads it from there
		  // to build the thread.
		  initParam(_RequestParam.getActionID(),ApiInterFace);
		  threadTable.put(_RequestParam.getActionID(), mCommunityHttpRequestThread);
		   
	  }
	  
	  
		
	  /**
	   * The listener treats a null or empty reply as a failure and calls this action's callback
	   * with ("", 0, ""). Otherwise it parses the JSON and hands actionId, retCode and the raw
	   * text to doCallBack; a JSONException is only printed, and no callback is made.
	   */
	  public static void initParam(final String actionID,VSApiInterFace ApiInterFace) {
		
		
		    addcallbackTable(actionID, ApiInterFace);
		 
		    mCommunityHttpRequestThread =  new VsCommunityHttpRequestThread(RequestParamTable.get(actionID),new VSAsyncRequestEntity.ResponseListener() {
				
				@Override
				public void ResponseCallBack(String response) {
					try {
						
						Logger.debug(TAG, "ResponseCallBack为"+response);  
								 
						if(response==null||response.length()==0)
						{
							 
						     _ApiInterFaceCallBack=callbackTable.get(actionID);
						     _ApiInterFaceCallBack.VideoShowActionApiCallBake("", 0, "");
						     
						     return;
						}
 
						JSONObject jsonObject = new JSONObject(response);
						String retact = jsonObject.getString("actionId"); 
			            // retCode arrives as a string and is parsed, e.g. "200" becomes 200.
			            int retCode=Integer.valueOf(jsonObject.getString("retCode"));
						doCallBack(retact,retCode,response);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			});
			
			 
		 
		
	}



	/**
	 * Does nothing if no thread is queued for this action id. When offline, the thread stays in
	 * threadTable and no callback fires, so a later call can still send it.
	 */
	public  void sendRequest(String actionId)
	  {
		  if(VSCommunityUtils.isConnectNetWork(mContext, false))
		  {                               
		    // Removing before start keeps a second sendRequest from starting the same Thread
		    // again, which Thread.start forbids.
		    VsCommunityHttpRequestThread requestThread = threadTable.remove(actionId);
		    if(requestThread!=null)
		    {
		    	requestThread.start();
		    }
		  }
		  
		  
		  
	  }

	  
	  	/**
	  	 * Same flow as the other putParam, but the thread also gets a VSCommunityUI for progress.
	  	 * Here a login or register request id goes only to VscUserinfoSession, not to preferences.
	  	 */
	  	public void putParam(BaseRequestParam requestParam ,Context context,VSCommunityUI _VideoShowUpdateUI,VSApiInterFace ApiInterFace)
		  {  
		   
			  mContext=context;
			   
			 
			  requestParam.setRequestId(VSCommunityUtils.getRequestID(context));
			  
			  VsCommunityRequestParam  _RequestParam=new VsCommunityRequestParam();
			  _RequestParam.setActionID(requestParam.getActionId());
			  _RequestParam.setData(requestParam);
			  _RequestParam.setParam_type(requestParam.getParam_type());    
			  
			  if(_RequestParam.getActionID().equals("/user/login.htm")||_RequestParam.getActionID().equals("/user/register.htm"))
			     {
			    	 VscUserinfoSession.setLoginRequestId(requestParam.getRequestId());
			     }
			 
			  if(RequestParamTable.get(_RequestParam.getActionID())!=null)
			  {
				  RequestParamTable.remove(_RequestParam.getActionID());
				  
			  }   
			  RequestParamTable.put(_RequestParam.getActionID(), _RequestParam);
			  
			  initParam(_RequestParam.getActionID(),_VideoShowUpdateUI,ApiInterFace);
			  threadTable.put(_RequestParam.getActionID(), mCommunityHttpRequestThread);
			   
		  }
	  
	  
		public static void initParam(final String actionID,VSCommunityUI _VideoShowUpdateUI,VSApiInterFace ApiInterFace) {
			
			
		    addcallbackTable(actionID, ApiInterFace); 
		   
		    // The thread receives _VideoShowUpdateUI, which is told the size of each chunk as the
		    // reply body is read.
		    mCommunityHttpRequestThread =  new VsCommunityHttpRequestThread(RequestParamTable.get(actionID),_VideoShowUpdateUI,new VSAsyncRequestEntity.ResponseListener() {
				
				@Override
				public void ResponseCallBack(String response) {
					try {
						
						
						if(response==null||response.length()==0)
						{
							 
						     _ApiInterFaceCallBack=callbackTable.get(actionID);
						     _ApiInterFaceCallBack.VideoShowActionApiCallBake("", 0, "");
						     
						     return;
						}
 

						JSONObject jsonObject = new JSONObject(response);
						String retact = jsonObject.getString("actionId"); 
			            int retCode=Integer.valueOf(jsonObject.getString("retCode"));
						doCallBack(retact,retCode,response);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			});
			
			 
		 
		
	}

		 
  
	 
}
