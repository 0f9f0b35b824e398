/*
 * Empty IServerResponseCallback whose onSuccess and onError ignore the result.
 */
package com.obsavel.enjoystatisticssdk.network;

public class ServerResponseCallback implements IServerResponseCallback{
  @Override
  public void onError(int responseCode, String errorMsg) {
  }

  @Override
  public void onSuccess(String message) {
  }
}
