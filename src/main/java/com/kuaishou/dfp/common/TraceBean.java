package com.kuaishou.dfp.common;

/**
 * Timings of one init of the device id service (epoch ms), sent with its trace reports.
 */
public class TraceBean {
    public long initStartTime;
    public boolean privacyAgreed;
    public long prefReadyTime;
    public long egidStartTime;
    public long egidCostTime;
    public long requestStartTime;
    public long requestCostTime;
}
