package com.kwai.kanas.page;

import android.os.SystemClock;
import android.support.annotation.Nullable;

import com.kuaishou.protobuf.client.event.nano.ClientEvent;
import com.kwai.kanas.interfaces.CommonParams;
import com.kwai.kanas.interfaces.Page;

/**
 * One showing of a page in an activity: what the page is, how it was reached (actionType) and the
 * page shown before it (refer), which events on this page name as where the user came from.
 */
public class PageRecord {
    private final String name;
    private final String identity;
    private final String params;
    private final String details;
    private final int pageType;
    private final int status;
    private final Long createDuration;
    private final CommonParams commonParams;
    private final int activityHash;
    private final boolean auto;
    @Nullable
    private final PageRecord referRecord;
    private Integer actionType;
    private long enterTime;
    private boolean shown;

    PageRecord(Page page, int activityHash, @Nullable PageRecord referRecord, boolean auto) {
        this.name = page.name();
        this.identity = page.identity();
        this.params = page.params();
        this.details = page.details();
        this.pageType = page.pageType();
        this.status = page.status();
        this.createDuration = page.createDuration();
        this.commonParams = page.commonParams();
        this.activityHash = activityHash;
        this.referRecord = referRecord;
        this.auto = auto;
        this.actionType = page.actionType();
    }

    /**
     * A record of a page shown outside any activity (before Kanas tracks activities), as entered.
     */
    public static PageRecord detached(Page page) {
        PageRecord record = new PageRecord(page, 0, null, false);
        record.markShown(page.actionType() != null ? page.actionType() : ClientEvent.ShowEvent.ActionType.ENTER);
        return record;
    }

    public String getName() {
        return name;
    }

    public String getIdentity() {
        return identity;
    }

    public String getParams() {
        return params;
    }

    public String getDetails() {
        return details;
    }

    public int getPageType() {
        return pageType;
    }

    public int getStatus() {
        return status;
    }

    @Nullable
    public Long getCreateDuration() {
        return createDuration;
    }

    public CommonParams getCommonParams() {
        return commonParams;
    }

    public int getActivityHash() {
        return activityHash;
    }

    /**
     * True for the page Kanas made for an activity the app named no page in.
     */
    public boolean isAuto() {
        return auto;
    }

    @Nullable
    public PageRecord getReferRecord() {
        return referRecord;
    }

    /**
     * ENTER (1) for the first showing, BACK (2) for a return to the page; null before it is shown.
     */
    @Nullable
    public Integer getActionType() {
        return actionType;
    }

    void markShown(int actionType) {
        this.actionType = actionType;
        this.enterTime = SystemClock.elapsedRealtime();
        this.shown = true;
    }

    boolean isShown() {
        return shown;
    }

    public long getEnterTime() {
        return enterTime;
    }

    public ClientEvent.UrlPackage toUrlPackage() {
        ClientEvent.UrlPackage urlPackage = new ClientEvent.UrlPackage();
        urlPackage.page = name == null ? "" : name;
        urlPackage.identity = identity == null ? "" : identity;
        urlPackage.params = params == null ? "" : params;
        urlPackage.pageType = pageType;
        return urlPackage;
    }
}
