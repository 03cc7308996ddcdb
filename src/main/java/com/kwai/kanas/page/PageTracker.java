package com.kwai.kanas.page;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.kuaishou.protobuf.client.event.nano.ClientEvent;
import com.kwai.kanas.PageDelegate;
import com.kwai.kanas.interfaces.Page;
import com.kwai.kanas.interfaces.PageTag;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages shown in one activity, the last being the current one. Until the app names a page, the
 * activity itself is the page (named by its class); it is logged on resume only when automatic
 * page views are on.
 */
public class PageTracker {
    private static final int MAX_RECORDS = 50;

    public final int activityHash;
    private final PageDelegate pageDelegate;
    private final List<PageRecord> records = new ArrayList<>();
    private PageRecord currentRecord;
    private boolean resumed;
    private boolean pausedOnce;

    public PageTracker(Activity activity, @Nullable PageRecord lastRecord, PageDelegate pageDelegate) {
        this.activityHash = activity.hashCode();
        this.pageDelegate = pageDelegate;
        Page autoPage = Page.builder().name(activity.getClass().getName()).build();
        this.currentRecord = new PageRecord(autoPage, activityHash, lastRecord, true);
    }

    public synchronized PageRecord getCurrentRecord() {
        return currentRecord;
    }

    /**
     * The page becomes the current one, referring to the page shown before it, and is logged at
     * once as entered.
     */
    public synchronized void addPage(Page page) {
        PageRecord refer = currentRecord;
        PageRecord record = new PageRecord(page, activityHash, refer, false);
        records.add(record);
        if (records.size() > MAX_RECORDS) {
            records.remove(0);
        }
        currentRecord = record;
        int actionType = page.actionType() != null ? page.actionType() : ClientEvent.ShowEvent.ActionType.ENTER;
        record.markShown(actionType);
        pageDelegate.onPageShow(record);
    }

    /**
     * The activity came to the front: a page shown before it last left the front is logged again as a return (BACK); the
     * activity's own page is logged as entered when automatic page views are on.
     */
    public synchronized void onResume(@Nullable Integer lastActionType) {
        if (resumed) {
            return;
        }
        resumed = true;
        PageRecord record = currentRecord;
        if (record.isShown() && pausedOnce) {
            record.markShown(ClientEvent.ShowEvent.ActionType.BACK);
            pageDelegate.onPageShow(record);
        } else if (record.isAuto() && pageDelegate.isAutoPageViewEnabled()) {
            record.markShown(ClientEvent.ShowEvent.ActionType.ENTER);
            pageDelegate.onPageShow(record);
        }
    }

    public synchronized void onPause(@Nullable Integer lastActionType) {
        resumed = false;
        pausedOnce = true;
    }

    /**
     * Nothing is held back here: every page is logged when it is shown.
     */
    public void flush() {
    }

    /**
     * The record of the page the tag names (by identity, else by the latest page of that name);
     * null when this activity showed no such page.
     */
    @Nullable
    public synchronized PageRecord findRecord(PageTag pageTag) {
        if (pageTag.pageIdentity() != null) {
            for (int i = records.size() - 1; i >= 0; i--) {
                if (pageTag.pageIdentity().equals(records.get(i).getIdentity())) {
                    return records.get(i);
                }
            }
        }
        if (pageTag.pageName() != null) {
            for (int i = records.size() - 1; i >= 0; i--) {
                if (pageTag.pageName().equals(records.get(i).getName())) {
                    return records.get(i);
                }
            }
            if (pageTag.pageName().equals(currentRecord.getName())) {
                return currentRecord;
            }
        }
        return null;
    }
}
