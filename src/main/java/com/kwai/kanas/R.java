package com.kwai.kanas;

/**
 * Kanas' resource ids, declared in the app's res/values/logs.xml.
 */
public final class R {
    private R() {
    }

    public static final class id {
        public static final int kanas_debug_layout_page_info =
                com.ralvelio.ywfx.kuaishou.andriod.R.id.kanas_debug_layout_page_info;

        private id() {
        }
    }
}
