/*
 * Immutable value made only through Builder: the builder holds the defaults and turns null strings
 * into "", build() hands it to the private constructor, and toBuilder() goes back the other way so
 * a copy can be changed field by field. equals and hashCode read the same seven fields, so two
 * params built from the same inputs are interchangeable as map keys.
 */
package com.kwai.middleware.azeroth.logger;

import android.support.annotation.Nullable;

/**
 * The params every middleware log carries: which SDK and sub-business logged it, whether it is
 * encrypted or sent at once, the share of events kept (sampleRatio, 1 keeps all) and the container
 * it came from. A null sdkName, subBiz or container is kept as "".
 */
public final class CommonParams {
    private final String sdkName;
    private final String subBiz;
    private final boolean needEncrypt;
    private final boolean realtime;
    private final float sampleRatio;
    private final String h5ExtraAttr;
    private final String container;

    /**
     * Copies the builder's fields at build time, so later builder calls do not reach an object
     * already built.
     */
    private CommonParams(Builder builder) {
        this.sdkName = builder.sdkName;
        this.subBiz = builder.subBiz;
        this.needEncrypt = builder.needEncrypt;
        this.realtime = builder.realtime;
        this.sampleRatio = builder.sampleRatio;
        this.h5ExtraAttr = builder.h5ExtraAttr;
        this.container = builder.container;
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

    /**
     * Sets every field through the builder's setters. sampleRatio passes its range check again,
     * which cannot fail since it was checked when first set.
     */
    public Builder toBuilder() {
        return new Builder()
                .sdkName(sdkName)
                .subBiz(subBiz)
                .needEncrypt(needEncrypt)
                .realtime(realtime)
                .sampleRatio(sampleRatio)
                .h5ExtraAttr(h5ExtraAttr)
                .container(container);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof CommonParams)) {
            return false;
        }
        CommonParams that = (CommonParams) o;
        // Calls equals directly on sdkName, subBiz and container because the builder never lets
        // them be null. h5ExtraAttr may be null and gets a null check. sampleRatio is compared by
        // bit pattern, the same bits hashCode mixes in.
        return sdkName.equals(that.sdkName)
                && subBiz.equals(that.subBiz)
                && needEncrypt == that.needEncrypt
                && realtime == that.realtime
                && Float.floatToIntBits(sampleRatio) == Float.floatToIntBits(that.sampleRatio)
                && (h5ExtraAttr == null ? that.h5ExtraAttr == null : h5ExtraAttr.equals(that.h5ExtraAttr))
                && container.equals(that.container);
    }

    @Override
    public int hashCode() {
        // Folds each field into h by multiplying by 1000003 and XOR-ing its hash, with booleans as
        // 1231 or 1237. For a default object the first step gives 1 * 1000003 ^ "".hashCode() =
        // 1000003.
        int h = 1;
        h = h * 1000003 ^ sdkName.hashCode();
        h = h * 1000003 ^ subBiz.hashCode();
        h = h * 1000003 ^ (needEncrypt ? 1231 : 1237);
        h = h * 1000003 ^ (realtime ? 1231 : 1237);
        h = h * 1000003 ^ Float.floatToIntBits(sampleRatio);
        h = h * 1000003 ^ (h5ExtraAttr == null ? 0 : h5ExtraAttr.hashCode());
        h = h * 1000003 ^ container.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "CommonParams{sdkName=" + sdkName + ", subBiz=" + subBiz + ", needEncrypt=" + needEncrypt
                + ", realtime=" + realtime + ", sampleRatio=" + sampleRatio + ", h5ExtraAttr=" + h5ExtraAttr
                + ", container=" + container + "}";
    }

    public static final class Builder {
        /**
         * Starts non-null, which the null-free calls in equals and hashCode depend on.
         */
        private String sdkName = "";
        private String subBiz = "";
        private boolean needEncrypt = false;
        private boolean realtime = false;
        private float sampleRatio = 1.0f;
        private String h5ExtraAttr;
        /**
         * Defaults to "NATIVE", but container(null) stores "" rather than going back to this
         * default.
         */
        private String container = "NATIVE";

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

        /**
         * The share of events kept, from 0 (none) to 1 (all).
         */
        public Builder sampleRatio(float sampleRatio) {
            // Both ends are allowed: 0f and 1f pass, while 1.5f or -0.1f throw and leave the
            // previous ratio in place.
            if (sampleRatio < 0f || sampleRatio > 1f) {
                throw new IllegalArgumentException("sampleRatio must be in [0, 1]: " + sampleRatio);
            }
            this.sampleRatio = sampleRatio;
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
