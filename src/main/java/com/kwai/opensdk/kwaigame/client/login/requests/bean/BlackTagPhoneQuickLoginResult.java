package com.kwai.opensdk.kwaigame.client.login.requests.bean;

import com.google.gson.annotations.JsonAdapter;

/**
 * Answer of the black-tag one-click (carrier token) login.
 */
@JsonAdapter(BlackTagAnswer.Adapter.class)
public class BlackTagPhoneQuickLoginResult extends BlackTagAnswer {
}
