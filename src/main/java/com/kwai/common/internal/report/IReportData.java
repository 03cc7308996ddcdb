package com.kwai.common.internal.report;

/**
 * A record handed to an ILog's report(IReportData). Each log backend accepts the kinds it knows
 * (the Kanas backend takes LogData) and rejects the rest.
 */
public interface IReportData {
}
