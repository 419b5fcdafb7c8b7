/*
 * Integer type codes for log entries; only VIDEO_ADS, with value 1, is defined.
 */
package com.galdatro.darsyar.domain;

public class TransactionLogType {
    public static final int VIDEO_ADS = 1;
}
