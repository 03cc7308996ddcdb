package com.kwai.common;

import java.util.Collections;
import java.util.Map;

/**
 * The game's environment for the log reports: its A/B groups, the player's position and the
 * current scene. The game installs an agent with setKanasAgent; until then the empty default
 * agent answers.
 */
public class GameEnvConfig {

    /**
     * Supplies the environment values; every method is asked again on each report.
     */
    public interface KanasAgent {
        Map<String, String> abTestConfig();

        /**
         * The player's position, or null when unknown.
         */
        Position position();

        /**
         * The scene the game is in, or null.
         */
        String getScenes();
    }

    /**
     * A position as the game reports it. Setting it marks it changed, so the reports rebuild their
     * copy once.
     */
    public static class Position {
        public String mAddress;
        public String mCountry;
        public String mProvince;
        public String mCity;
        public String mCounty;
        public String mStreet;
        public double mLatitude;
        public double mLongitude;

        private boolean mChanged = true;

        public synchronized void set(String address, String country, String province, String city,
                                     String county, String street, double latitude, double longitude) {
            mAddress = address;
            mCountry = country;
            mProvince = province;
            mCity = city;
            mCounty = county;
            mStreet = street;
            mLatitude = latitude;
            mLongitude = longitude;
            mChanged = true;
        }

        /**
         * True once after each change (and once for a new position).
         */
        public synchronized boolean isChange() {
            boolean changed = mChanged;
            mChanged = false;
            return changed;
        }
    }

    private static final KanasAgent DEFAULT_AGENT = new KanasAgent() {
        @Override
        public Map<String, String> abTestConfig() {
            return Collections.emptyMap();
        }

        @Override
        public Position position() {
            return null;
        }

        @Override
        public String getScenes() {
            return null;
        }
    };

    private static volatile KanasAgent sKanasAgent = DEFAULT_AGENT;

    /**
     * Never null: without a game agent the default one, which knows nothing, is returned.
     */
    public static KanasAgent getKanasAgent() {
        return sKanasAgent;
    }

    /**
     * A null agent puts the default one back.
     */
    public static void setKanasAgent(KanasAgent agent) {
        sKanasAgent = agent == null ? DEFAULT_AGENT : agent;
    }
}
