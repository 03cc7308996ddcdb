package com.kwai.opensdk.kwaigame.client.login.requests.bean;

import com.google.gson.annotations.JsonAdapter;

/**
 * Answer of the black-tag SMS code request.
 */
@JsonAdapter(BlackTagAnswer.Adapter.class)
public class BlackTagSMSCodeResult extends BlackTagAnswer {
}
