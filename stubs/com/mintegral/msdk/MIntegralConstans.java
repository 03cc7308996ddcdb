// Stand-in for the mintegral ad SDK's MIntegralConstans (com.mintegral.msdk): request map keys.
package com.mintegral.msdk;

public class MIntegralConstans {
    public static final String PLACEMENT_ID = "placement_id";
    public static final String PROPERTIES_UNIT_ID = "unit_id";
}
