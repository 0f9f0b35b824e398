/*
 * Base reply type; subclasses add their fields beside retCode.
 */
package com.obsavel.enjoystatisticssdk.bean;

/**
 * The statistics server's reply; retCode 1 is success.
 */
public class Response {

  private int retCode;

  public int getRetCode() {
    return retCode;
  }
}
