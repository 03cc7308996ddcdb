/*
 * Holds two community implementations in static fields; isReady() loads and initialises
 * CommunityProviderImpl by name if either field is unset, and is true only when both are set.
 */
package com.kwai.allin.sdk.communitywrapper;

public abstract class CommunityProvider {

	public static IKwaiGameCommunity KTPLAY;
	public static IKwaiGameCommunity H5;

	public static boolean isReady() {
		if (KTPLAY == null || H5 == null) {
			try {
				Class.forName("com.kwai.allin.sdk.communitywrapper.CommunityProviderImpl", true,
				    CommunityProvider.class.getClassLoader());
			} catch (ClassNotFoundException e) {
			}
		}

		return KTPLAY == null || H5 == null ? false : true;
	}

}
