/*
 * Builds a default ad setup for the ADApi singleton in two static variants that differ only in the
 * slot ID strings they set and the log message. Each method fills one Param with an app ID and one
 * slot ID per ad format, registers its list through addParams, then wraps that same list in five
 * DefaultADSlotIds entries and passes them, with a new DefaultADStrategy, to setDefaultADConfig.
 * The class keeps no fields, so any state lives inside ADApi.
 */
package com.ralvelio.ywfx.kuaishou.andriod;

import android.util.Log;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.Param;
import com.kwai.allin.ad.Position;
import com.kwai.allin.ad.config.model.DefaultADSlotIds;
import com.kwai.allin.ad.config.model.DefaultADStrategy;

import java.util.ArrayList;
import java.util.List;

public class AdUtil {

    /**
     * Every slot setter on the Param is called, so each ad format gets an ID, and the banner also
     * gets a Position.
     */
    public static void setKSDefaultAd(){
        List<DefaultADSlotIds> defaultADStrategies = new ArrayList<>();

        ArrayList<Param> btParamList = new ArrayList<>();
        
        Param btParam = new Param("YOUR_APP_ID", "", "bytedance");
        btParam.setSplashId("YOUR_KS_SPLASH_SLOT_ID");
        btParam.setInteractId("YOUR_KS_INTERACT_SLOT_ID");
        btParam.setVideoId("YOUR_VIDEO_SLOT_ID");
        btParam.setRewardVideoId("YOUR_KS_REWARD_VIDEO_SLOT_ID");
        btParam.setBannerId("YOUR_KS_BANNER_SLOT_ID");
        btParam.setBannerPosition(new Position(81));
        btParamList.add(btParam);
        ADApi.getApi().addParams(btParamList);
        // All five entries hold the same btParamList object, so a change to that list after this
        // point is seen by each of them; only the name string and the integer differ from entry to
        // entry.
        DefaultADSlotIds defaultBtSplashADSlotIds = new DefaultADSlotIds("kaiping",4, btParamList);
        DefaultADSlotIds defaultBtInteractADSlotIds = new DefaultADSlotIds("chaping",1, btParamList);
        DefaultADSlotIds defaultBtFullADSlotIds = new DefaultADSlotIds("quanping",2, btParamList);
        DefaultADSlotIds defaultBtVidewADSlotIds = new DefaultADSlotIds("videoposition", 3, btParamList);
        DefaultADSlotIds defaultBtBannerADSlotIds = new DefaultADSlotIds("banner", 0,  btParamList);
        defaultADStrategies.add(defaultBtSplashADSlotIds);
        defaultADStrategies.add(defaultBtInteractADSlotIds);
        defaultADStrategies.add(defaultBtFullADSlotIds);
        defaultADStrategies.add(defaultBtVidewADSlotIds);
        defaultADStrategies.add(defaultBtBannerADSlotIds);


        // Runs after addParams has received the same list, and the strategy is built with its
        // no-argument constructor.
        ADApi.getApi().setDefaultADConfig(new DefaultADStrategy(),defaultADStrategies);
        Log.d("AdUtil","setKSDefaultAd");
    }

    /**
     * Same steps as setKSDefaultAd with the DY slot IDs, so a change to the slot layout has to be
     * made in both methods.
     */
    public static void setDYDefaultAd(){
        List<DefaultADSlotIds> defaultADStrategies = new ArrayList<>();
        ArrayList<Param> btParamList = new ArrayList<>();
        Param btParam = new Param("YOUR_APP_ID", "", "bytedance");
        btParam.setSplashId("YOUR_DY_SPLASH_SLOT_ID");
        btParam.setInteractId("YOUR_DY_INTERACT_SLOT_ID");
        btParam.setVideoId("YOUR_VIDEO_SLOT_ID");
        btParam.setRewardVideoId("YOUR_DY_REWARD_VIDEO_SLOT_ID");
        btParam.setBannerId("YOUR_DY_BANNER_SLOT_ID");
        btParam.setBannerPosition(new Position(81));
        btParamList.add(btParam);
        ADApi.getApi().addParams(btParamList);
        DefaultADSlotIds defaultBtSplashADSlotIds = new DefaultADSlotIds("kaiping",4, btParamList);
        DefaultADSlotIds defaultBtInteractADSlotIds = new DefaultADSlotIds("chaping",1, btParamList);
        DefaultADSlotIds defaultBtFullADSlotIds = new DefaultADSlotIds("quanping",2, btParamList);
        DefaultADSlotIds defaultBtVidewADSlotIds = new DefaultADSlotIds("videoposition", 3, btParamList);
        DefaultADSlotIds defaultBtBannerADSlotIds = new DefaultADSlotIds("banner", 0,  btParamList);
        defaultADStrategies.add(defaultBtSplashADSlotIds);
        defaultADStrategies.add(defaultBtInteractADSlotIds);
        defaultADStrategies.add(defaultBtFullADSlotIds);
        defaultADStrategies.add(defaultBtVidewADSlotIds);
        defaultADStrategies.add(defaultBtBannerADSlotIds);

        ADApi.getApi().setDefaultADConfig(new DefaultADStrategy(), defaultADStrategies);
        Log.d("AdUtil","setDYDefaultAd");
    }
}
