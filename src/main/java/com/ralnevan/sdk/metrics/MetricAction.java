package com.ralnevan.sdk.metrics;

/**
 * The actions the SDK records as metrics.
 */
public enum MetricAction {
    /** A notification was displayed. */
    SN_DISP
}
