package com.kuaishou.dfp.common;

/**
 * The anti-spam policy of the environment reports: inside the span [spanStart, spanEnd] (epoch ms)
 * only a share of users report, by age group (rates in percent); reports are delayed up to
 * delayMs, retried up to retryMax times, and riskOnly 1 limits them to the risk fields.
 */
public class AntiSpamConfig {
    public long spanStart = 1579860000000L;
    public long spanEnd = 1579885200000L;
    public int newUserRate = 100;
    public int oldLt7dRate = 1;
    public int old7To30dRate = 1;
    public int oldGt30dRate = 1;
    public int delayMs = 10000;
    public int retryMax = 1;
    public int riskOnly = 0;
}
