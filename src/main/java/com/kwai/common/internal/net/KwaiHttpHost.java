package com.kwai.common.internal.net;

import com.kwai.common.CommonConstant;
import com.kwai.common.KwaiGameConstant;

/**
 * The servers the annotated KwaiHttp requests go to. Each value is read when the request is built,
 * so the environment switches in KwaiGameConstant apply. Values carry no trailing "/"; request
 * paths start with one.
 */
public enum KwaiHttpHost {

    /**
     * The game user service, e.g. https://open.kuaishou.com/game.
     */
    USER {
        @Override
        public String value() {
            String host = KwaiGameConstant.getUserHost();
            return host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
        }
    },

    /**
     * The passport service of the black-tag (phone) login.
     */
    BLACK_TAG {
        @Override
        public String value() {
            return CommonConstant.getPhoneQuickLoginHost();
        }
    },

    /**
     * The payment web host that serves the withdrawal pages.
     */
    CASH {
        @Override
        public String value() {
            return "https://mpay.ssl.kuaishou.com";
        }
    },

    /**
     * The pay service's API root (orders, the pay gateway, auto-renewal agreements), test or
     * online as KwaiGameConstant.isPayTest says, e.g. https://allin.kuaishoupay.com/api.
     */
    PAY {
        @Override
        public String value() {
            String host = KwaiGameConstant.getPayApi();
            return host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
        }
    };

    public abstract String value();
}
