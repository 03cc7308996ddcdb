package com.kwai.kanas.debug;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.kwai.kanas.Kanas;
import com.kwai.kanas.page.PageRecord;

/**
 * Debug overlay showing the current page's name and identity; Kanas adds it to each activity
 * when the config asks for it.
 */
public class PageInfoView extends TextView {

    public PageInfoView(Context context) {
        super(context);
        setTextSize(10);
        setTextColor(Color.WHITE);
        setBackgroundColor(0x80000000);
        refresh();
    }

    public void refresh() {
        PageRecord record = Kanas.get().getCurrentPageRecord();
        setText(record == null ? "no page" : record.getName() + "\n" + record.getIdentity());
    }
}
