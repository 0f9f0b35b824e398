/*
 * Two outcomes: an error with a code and text, or a success message.
 */
package com.obsavel.enjoystatisticssdk.network;

/**
 * The answer of the statistics server to one request.
 */
public interface IServerResponseCallback {
  void onError(int responseCode, String errorMsg);

  void onSuccess(String message);
}
