package com.obsavel.enjoystatisticssdk.bean;

/**
 * Receives the install referrer info.
 */
public interface ReferrerInfoListener {
}
