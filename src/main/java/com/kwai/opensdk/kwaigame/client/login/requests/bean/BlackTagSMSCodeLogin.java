package com.kwai.opensdk.kwaigame.client.login.requests.bean;

import com.google.gson.annotations.JsonAdapter;

/**
 * Answer of the black-tag SMS code login.
 */
@JsonAdapter(BlackTagAnswer.Adapter.class)
public class BlackTagSMSCodeLogin extends BlackTagAnswer {
}
