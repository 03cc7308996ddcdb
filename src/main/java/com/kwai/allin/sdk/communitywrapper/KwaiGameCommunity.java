/*
 * Hands out a dynamic proxy for IKwaiGameCommunity that picks an implementation for each call from
 * the configured community-provider URI. A scheme starting with ktplay selects KTPLAY and one
 * starting with http selects H5. The chosen implementation is prepared with the URI before the
 * call is forwarded. When nothing can be chosen, the call gets a default answer.
 */
package com.kwai.allin.sdk.communitywrapper;

import android.net.Uri;
import android.text.TextUtils;

import com.kwai.allin.sdk.communitywrapper.data.CommunityUser;
import com.kwai.common.internal.config.ConfigTask;
import com.kwai.common.internal.log.Flog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class KwaiGameCommunity {

	private static final String PROVIDER_SCHEME_KTPLAY = "ktplay";
	private static final String PROVIDER_SCHEME_H5 = "http";

	private KwaiGameCommunity() {
	}

	public static IKwaiGameCommunity getInstance() {
		return (IKwaiGameCommunity) Proxy.newProxyInstance(IKwaiGameCommunity.class.getClassLoader(),
		    new Class[] { IKwaiGameCommunity.class }, new InvocationHandler() {
			    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				    // Resolved on every call, so a changed configuration takes effect at the next
				    // call, and prepare(uri) runs before each forwarded method.
				    IKwaiGameCommunity ins = provider();
				    if (ins == null) {
					    Class<?> retClazz = method.getReturnType();
					    // Fallbacks: false for boolean returns, an empty CommunityUser for user
					    // queries, null for everything else.
					    if (retClazz == Boolean.TYPE) {
						    return false;
					    }
					    if (retClazz == CommunityUser.class) {
						    return new CommunityUser();
					    }
					    return null;
				    }
				    return method.invoke(ins, args);
			    }

		    });
	}

	private static IKwaiGameCommunity provider() {
		String config = ConfigTask.getCommunityProvider();
		if (!TextUtils.isEmpty(config)) {
			Uri uri = Uri.parse(config);
			String schem = uri.getScheme();
			if (!TextUtils.isEmpty(schem)) {
				if (CommunityProvider.isReady()) {
					if (schem.toLowerCase().startsWith(PROVIDER_SCHEME_KTPLAY)) {
						IKwaiGameCommunity ins = CommunityProvider.KTPLAY;
						ins.prepare(uri);
						return ins;
					} else if (schem.toLowerCase().startsWith(PROVIDER_SCHEME_H5)) {
						IKwaiGameCommunity ins = CommunityProvider.H5;
						ins.prepare(uri);
						return ins;
					}

					Flog.d("KwaiGameCommunity", "scheme no match");
					return null;
				} else {
					Flog.d("KwaiGameCommunity", "provider is null");
					return null;
				}

			}

			Flog.d("KwaiGameCommunity", "scheme is null");
			return null;
		}

		Flog.d("KwaiGameCommunity", "config is null");
		return null;
	}

}
