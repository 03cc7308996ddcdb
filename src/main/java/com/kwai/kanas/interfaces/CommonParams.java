/*
 * Immutable value built only through Builder, which turns null strings into "" and clamps the
 * sample ratio, so each getter but h5ExtraAttr returns a non-null value. toBuilder copies every
 * field back into a Builder to derive a changed copy, which withRealtime uses to change only the
 * realtime flag.
 */
package com.kwai.kanas.interfaces;

import android.support.annotation.Nullable;

/**
 * The business params every Kanas event carries: the SDK and sub-business that logged it,
 * whether it is encrypted or sent at once (realtime), the share of events kept and the container
 * (NATIVE, H5, ...). They travel in the event's ClientLog.ReportEvent.
 */
public final class CommonParams {
    private final String sdkName;
    private final String subBiz;
    private final boolean needEncrypt;
    private final boolean realtime;
    private final float sampleRatio;
    private final String h5ExtraAttr;
    private final String container;

    private CommonParams(Builder b) {
        this.sdkName = b.sdkName;
        this.subBiz = b.subBiz;
        this.needEncrypt = b.needEncrypt;
        this.realtime = b.realtime;
        this.sampleRatio = b.sampleRatio;
        this.h5ExtraAttr = b.h5ExtraAttr;
        this.container = b.container;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String sdkName() {
        return sdkName;
    }

    public String subBiz() {
        return subBiz;
    }

    public boolean needEncrypt() {
        return needEncrypt;
    }

    public boolean realtime() {
        return realtime;
    }

    public float sampleRatio() {
        return sampleRatio;
    }

    @Nullable
    public String h5ExtraAttr() {
        return h5ExtraAttr;
    }

    public String container() {
        return container;
    }

    /** The given params (the defaults when null), with realtime replaced when a value is given. */
    static CommonParams withRealtime(CommonParams given, Boolean realtime) {
        // A null realtime keeps the given flag; with realtime false given and TRUE passed, a new
        // copy holds true and the given object stays unchanged.
        CommonParams common = given == null ? builder().build() : given;
        return realtime == null ? common : common.toBuilder().realtime(realtime).build();
    }

    public Builder toBuilder() {
        // The stored values are already normalized, so going through the setters again leaves them
        // unchanged.
        return new Builder().sdkName(sdkName).subBiz(subBiz).needEncrypt(needEncrypt).realtime(realtime)
                .sampleRatio(sampleRatio).h5ExtraAttr(h5ExtraAttr).container(container);
    }

    @Override
    public String toString() {
        return "CommonParams{sdkName=" + sdkName + ", subBiz=" + subBiz + ", needEncrypt=" + needEncrypt
                + ", realtime=" + realtime + ", sampleRatio=" + sampleRatio + ", h5ExtraAttr=" + h5ExtraAttr
                + ", container=" + container + "}";
    }

    public static final class Builder {
        private String sdkName = "";
        private String subBiz = "";
        private boolean needEncrypt = false;
        private boolean realtime = false;
        private float sampleRatio = 1.0f;
        /**
         * The only field left null by default and by h5ExtraAttr(null).
         */
        private String h5ExtraAttr;
        /**
         * The default container is "NATIVE", but container(null) stores "" rather than this
         * default.
         */
        private String container = "NATIVE";

        /**
         * Package-private; code outside the package starts from builder() or toBuilder().
         */
        Builder() {
        }

        public Builder sdkName(@Nullable String sdkName) {
            this.sdkName = sdkName == null ? "" : sdkName;
            return this;
        }

        public Builder subBiz(@Nullable String subBiz) {
            this.subBiz = subBiz == null ? "" : subBiz;
            return this;
        }

        public Builder needEncrypt(boolean needEncrypt) {
            this.needEncrypt = needEncrypt;
            return this;
        }

        public Builder realtime(boolean realtime) {
            this.realtime = realtime;
            return this;
        }

        public Builder sampleRatio(float sampleRatio) {
            // Clamps into 0 to 1: 1.5 becomes 1 and -0.2 becomes 0.
            this.sampleRatio = Math.max(0f, Math.min(1f, sampleRatio));
            return this;
        }

        public Builder h5ExtraAttr(@Nullable String h5ExtraAttr) {
            this.h5ExtraAttr = h5ExtraAttr;
            return this;
        }

        public Builder container(@Nullable String container) {
            this.container = container == null ? "" : container;
            return this;
        }

        public CommonParams build() {
            return new CommonParams(this);
        }
    }
}
