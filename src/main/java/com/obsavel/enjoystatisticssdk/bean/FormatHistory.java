/*
 * Carries one purchase record: product id, purchase token, purchase time and order id. All four
 * are set together by the constructor, and the class has no getters or setters.
 */
package com.obsavel.enjoystatisticssdk.bean;

public class FormatHistory {

  private String productId;  //商品id
  private String purchaseToken;  //购买的token
  private long purchaseTime;   //购买时间
  private String orderId;   //购买订单号


  public FormatHistory(String productId, String purchaseToken, long purchaseTime, String orderId) {
    this.productId = productId;
    this.purchaseToken = purchaseToken;
    this.purchaseTime = purchaseTime;
    this.orderId = orderId;
  }
}
