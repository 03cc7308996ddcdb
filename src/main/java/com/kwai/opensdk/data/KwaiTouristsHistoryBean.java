/*
 * Holds one history record of name, psd and timestamp. psd is kept Base64-encoded in the field and
 * decoded on read, and records count as equal when their names match.
 */
package com.kwai.opensdk.data;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class KwaiTouristsHistoryBean {

    private String name;
    private String psd;
    private long timestamp;

    public KwaiTouristsHistoryBean() {

    }

    public String getName() {
        return TextUtils.isEmpty(name) ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    // psd is stored Base64 encoded
    public String getPsd() {
        // An unset value reads as an empty string, matching getName.
        if (TextUtils.isEmpty(psd)) {
            return "";
        }
        try {
            return new String(Base64.decode(psd, Base64.DEFAULT), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only if UTF-8 is unsupported; the stored encoded text is then returned as is.
        return psd;
    }

    public void setPsd(String psd) {
        // A null or empty argument is ignored, leaving any earlier value in place.
        if (!TextUtils.isEmpty(psd)) {
            try {
                this.psd = Base64.encodeToString(psd.getBytes("UTF-8"), Base64.DEFAULT);
            } catch (Exception e) {
                e.printStackTrace();
                this.psd = psd;
            }
        }
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        KwaiTouristsHistoryBean bean = (KwaiTouristsHistoryBean) o;

        // Timestamp and psd are ignored, so two records with the same name are equal and collapse
        // in sets; hashCode follows the same name-only rule.
        return TextUtils.equals(this.name, bean.name);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

}
