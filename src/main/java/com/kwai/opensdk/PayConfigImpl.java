package com.kwai.opensdk;

import com.kwai.common.internal.config.CommonConfig;
import com.kwai.common.login.GameToken;
import com.kwai.common.utils.DataUtil;
import com.kwai.opensdk.kwaigame.client.pay.PayConfig;

/**
 * Pay and cash config of the channel SDK: the app id, device, channel and the logged-in game
 * account as the pay tasks need them.
 */
public class PayConfigImpl extends PayConfig {

    public PayConfigImpl() {
        appId = KwaiAPIFactory.getAppId();
        updateContext(KwaiAPIFactory.getContext());
        GameToken gameToken = KwaiAPIFactory.getGameToken();
        if (gameToken != null) {
            updateUserInfo("kuaishou.oauth", gameToken.getGameId(), gameToken.getGameToken(), gameToken.getTokenSign());
        }
    }

    @Override
    public String getDeviceID() {
        return DataUtil.getDeviceId();
    }

    @Override
    public String getChannel() {
        return CommonConfig.getInstance().getChannel();
    }
}
