/*
 * Supplies the Kanas agent, which forwards A/B test settings and location from the agent
 * registered in GameEnvConfig and falls back to defaults when none is set. Location results are
 * cached in a shared static field.
 */
package com.kwai.sdk.allin.log;

import com.kwai.common.GameEnvConfig;
import com.kwai.kanas.interfaces.KanasAgent;
import com.kwai.kanas.location.Location;

import java.util.HashMap;
import java.util.Map;

public class ConfigKanas {
    private static final String GAME_USER_ID = "GAME_USER_ID";
    private static final String ALLIN_GAME_ID = "ALLIN_GAME_ID";
    private static Location mLocation = null;

     static KanasAgent getAgent() {
        return defaultAgent;
    }

    static private KanasAgent defaultAgent = new KanasAgent() {
        @Override
        public Map<String, String> abTestConfig() {
            // Returns an empty map, never null, when no agent or no config is registered.
            if(GameEnvConfig.getKanasAgent()!=null&&GameEnvConfig.getKanasAgent().abTestConfig()!=null){
                return GameEnvConfig.getKanasAgent().abTestConfig();
            }
            return new HashMap<>();
        }

        @Override
        public  Location location() {
            if(GameEnvConfig.getKanasAgent()!=null && GameEnvConfig.getKanasAgent().position()!=null){
                return getLocation(GameEnvConfig.getKanasAgent().position());
            }
            return null;
        }
    };

    private static com.kwai.kanas.location.Location getLocation(GameEnvConfig.Position positon) {
        // The cached Location is rebuilt only when none exists yet or the position reports a
        // change; otherwise the same object is returned even if the position's fields differ.
        if(mLocation ==null ||positon.isChange()) {
            mLocation = new Location();
            mLocation.mAddress = positon.mAddress;
            mLocation.mCountry = positon.mCountry;
            mLocation.mProvince = positon.mProvince;
            mLocation.mCity = positon.mCity;
            mLocation.mCounty = positon.mCounty;
            mLocation.mStreet = positon.mStreet;
            mLocation.mLatitude = positon.mLatitude;
            mLocation.mLongitude = positon.mLongitude;
        }
        return mLocation;
    }
}
