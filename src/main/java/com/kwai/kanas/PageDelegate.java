package com.kwai.kanas;

import com.kwai.kanas.page.PageRecord;

/**
 * What the page trackers ask of Kanas: whether an activity with no page set by the app counts as
 * a page by itself, and to log a page each time it is shown.
 */
public interface PageDelegate {

    boolean isAutoPageViewEnabled();

    void onPageShow(PageRecord record);
}
