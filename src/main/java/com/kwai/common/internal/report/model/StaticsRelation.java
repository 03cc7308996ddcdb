package com.kwai.common.internal.report.model;

/**
 * The funnel a statistics event of the channel SDK belongs to.
 */
public enum StaticsRelation {
    RELATION_LOGIN, RELATION_PAY
}
