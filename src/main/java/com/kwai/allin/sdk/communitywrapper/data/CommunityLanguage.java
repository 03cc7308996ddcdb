/*
 * Lists the supported community languages and builds each one's language tag from its codes.
 */
package com.kwai.allin.sdk.communitywrapper.data;

import android.text.TextUtils;

public enum CommunityLanguage {

	CHINESE("zh", "CN", ""), ENGLISH("en", "US", "");

	private String languageCode;
	private String regionCode;
	private String languageScript;

	CommunityLanguage(String languageCode, String regionCode, String languageScript) {
		this.languageCode = languageCode;
		this.regionCode = regionCode;
		this.languageScript = languageScript;
	}

	/**
	 * Joins with hyphens and puts the script between language and region when there is one; both
	 * constants have an empty script, so CHINESE yields zh-CN.
	 */
	public String preferredLanguage() {
		return TextUtils.isEmpty(languageScript) ? languageCode + "-" + regionCode : languageCode + "-" + languageScript
		    + "-" + regionCode;
	}
}
