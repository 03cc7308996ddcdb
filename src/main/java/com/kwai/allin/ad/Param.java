/*
 * Holds one channel's ad configuration: app id and key, channel name, an IAD implementation class,
 * a slot id per ad type, banner and interstitial sizes, a banner Position and a few flags. Most
 * fields are public and also have getters and setters, so callers may use either. getSlotId is the
 * single place that maps a numeric ad type to its slot id.
 */
package com.kwai.allin.ad;

import com.kwai.allin.ad.base.IAD;

public class Param {

    public String appId;
    public String appKey;
    public String channel;
    /**
     * Typed as Class<IAD>, so only a class literal or cast of exactly that type can be assigned.
     */
    public Class<IAD> clazzName;
    public String bannerId;
    public String interactId;
    public String videoId;
    public String rewardVideoId;
    public String splashId;
    public String placementId;
    public String unitId;
    public Position bannerPosition;
    /**
     * The banner defaults to 600 by 90, while the interstitial size fields default to 1 by 1.
     */
    public int bannerWidth = 600;
    public int bannerHeight = 90;

    public int interactWidth = 1;
    public int interactHeight = 1;

    /**
     * Boxed so that null means never set; getVideoPortrait returns that null as is.
     */
    private Boolean videoPortrait;
    private boolean showNotification = true;
    /**
     * getPaid maps a null value to false, which avoids the NullPointerException that unboxing null
     * would throw.
     */
    public Boolean isPaid;

    public String extra = "";

    /**
     * Leaves every String field null except extra, which starts as "".
     */
    public Param() {

    }

    /**
     * Sets appKey to "" rather than leaving it null.
     */
    public Param(String appId, String channel) {
        this.appId = appId;
        this.appKey = "";
        this.channel = channel;
    }

    public Param(String appId, String appKey, String channel) {
        this.appId = appId;
        this.appKey = appKey;
        this.channel = channel;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getChannel() {
        return channel;
    }

    public Class<IAD> getClazzName() {
        return clazzName;
    }

    public void setClazzName(Class<IAD> clazzName) {
        this.clazzName = clazzName;
    }

    public String getBannerId() {
        return bannerId;
    }

    public void setBannerId(String bannerId) {
        this.bannerId = bannerId;
    }

    public String getInteractId() {
        return interactId;
    }

    public void setInteractId(String interactId) {
        this.interactId = interactId;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getRewardVideoId() {
        return rewardVideoId;
    }

    public void setRewardVideoId(String rewardVideoId) {
        this.rewardVideoId = rewardVideoId;
    }

    public Position getBannerPosition() {
        return bannerPosition;
    }

    public void setBannerPosition(Position bannerPosition) {
        this.bannerPosition = bannerPosition;
    }

    public int getBannerWidth() {
        return bannerWidth;
    }

    public void setBannerWidth(int bannerWidth) {
        this.bannerWidth = bannerWidth;
    }

    public int getBannerHeight() {
        return bannerHeight;
    }

    public void setBannerHeight(int bannerHeight) {
        this.bannerHeight = bannerHeight;
    }

    public int getInteractWidth() {
        return interactWidth;
    }

    public void setInteractWidth(int interactWidth) {
        this.interactWidth = interactWidth;
    }

    public int getInteractHeight() {
        return interactHeight;
    }

    public void setInteractHeight(int interactHeight) {
        this.interactHeight = interactHeight;
    }

    public void setVideoPortrait(boolean portrait) {
        videoPortrait = portrait;
    }

    public Boolean getVideoPortrait() {
        return videoPortrait;
    }

    public boolean getShowNotification() {
        return showNotification;
    }

    public void setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
    }

    public String getSplashId() {
        return splashId;
    }

    public void setSplashId(String splashId) {
        this.splashId = splashId;
    }

    public void setPaid(Boolean paid) {
        isPaid = paid;
    }

    public boolean getPaid() {
        return isPaid == null ? false : isPaid;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getPlacementId (){
        return placementId;
    }

    public void setPlacementId(String placementId){
        this.placementId = placementId;
    }

    /**
     * Omits splashId, placementId, unitId, videoPortrait, showNotification, isPaid and extra.
     */
    @Override
    public String toString() {
        return "Param{" +
                "appId='" + appId + '\'' +
                ", appKey='" + appKey + '\'' +
                ", channel='" + channel + '\'' +
                ", clazzName=" + clazzName +
                ", bannerId='" + bannerId + '\'' +
                ", interactId='" + interactId + '\'' +
                ", videoId='" + videoId + '\'' +
                ", rewardVideoId='" + rewardVideoId + '\'' +
                ", bannerPosition=" + bannerPosition +
                ", bannerWidth=" + bannerWidth +
                ", bannerHeight=" + bannerHeight +
                ", interactWidth=" + interactWidth +
                ", interactHeight=" + interactHeight +
                '}';
    }

    /**
     * Types 0 through 4 map to the banner, interact, video, reward video and splash ids; any other
     * type returns "". A mapped type whose id was never set returns null, not "". placementId and
     * unitId are not reachable through any type.
     */
    public String getSlotId(int adType) {
        String slotId = "";
        switch (adType) {
            case 0:
                slotId = getBannerId();
                break;
            case 1:
                slotId = getInteractId();
                break;
            case 2:
                slotId = getVideoId();
                break;
            case 3:
                slotId = getRewardVideoId();
                break;
            case 4:
                slotId = getSplashId();
                break;
        }
        return slotId;
    }
}
