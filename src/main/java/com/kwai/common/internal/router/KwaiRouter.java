/*
 * Routes a catalog entry to a screen. get() hands out one cached RouterOperator per
 * KwaiRouterCatalog entry, and callers chain with() calls to fill its Bundle before calling
 * request(). request() takes the most recent activity from ActivityLifeCycleManager and, through
 * KwaiRouterLibrarian, either adds a built FrameView to the current or a new FrameViewContainer,
 * or starts an Intent. Because operators are cached, parameters build up across requests on the
 * same entry until callback() delivers a result to a registered response and drops the operator.
 */
package com.kwai.common.internal.router;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.kwai.common.ActivityLifeCycleManager;
import com.kwai.common.internal.view.FrameView;
import com.kwai.common.internal.view.FrameViewContainer;

import java.util.HashMap;
import java.util.Map;

public class KwaiRouter {

    public static final String SCHEME = "All_";

    private KwaiRouter() {}

    private static class KwaiRouterHolder {
        private static KwaiRouter INSTANCE = new KwaiRouter();
    }

    public static KwaiRouter getInstance() {
        return KwaiRouterHolder.INSTANCE;
    }

    /**
     * One operator per catalog entry, with no synchronization; an entry is removed only by
     * callback() when a response was registered.
     */
    private Map<KwaiRouterCatalog, RouterOperator> mRouterOperatorMap = new HashMap<>();

    /**
     * Returns the existing operator when there is one, so parameters put by earlier callers for
     * the same entry are still in its Bundle.
     */
    public RouterOperator get(KwaiRouterCatalog path) {
        RouterOperator routerOperator = mRouterOperatorMap.get(path);
        if (routerOperator == null) {
            routerOperator = new RouterOperator(path);
            mRouterOperatorMap.put(path, routerOperator);
        }
        return routerOperator;
    }

    public interface RouterResponse {
        void handleResponse(String result);
    }

    public class RouterOperator {
        KwaiRouterCatalog mPath;
        Bundle mParams = new Bundle();
        RouterResponse mCallback;

        public RouterOperator(KwaiRouterCatalog path) {
            this.mPath = path;
        }

        public void request() {
            navigate();
        }

        /**
         * Does nothing when there is no last activity. For VIEW, a null view from the librarian
         * (missing class, bad constructor) means nothing is shown.
         */
        private void navigate() {
            Activity activity = ActivityLifeCycleManager.getInstance().getLastActivity();
            switch (mPath.authority()){
                case VIEW:
                    FrameView view = null;
                    if (activity != null) {
                        view = KwaiRouterLibrarian.getInstance().getView(mPath, activity, mParams);
                        if (view == null) {
                            break;
                        }
                        // A frame joins the container that is already on screen; a new container
                        // is created for the activity only when none is current.
                        FrameViewContainer container = FrameViewContainer.getCurrent();
                        if (container == null) {
                            container = FrameViewContainer.newInstance(activity);
                        }
                        container.addFrame(view);
                    }
                    break;
                case ACTIVITY:
                    Intent intent = null;
                    if (activity != null) {
                        intent = KwaiRouterLibrarian.getInstance().getIntent(mPath, activity, mParams);
                        if (intent == null) {
                            break;
                        }
                        activity.startActivity(intent);
                    }
                // ACTIVITY continues into this branch, which only leaves the switch; SERVICE
                // entries are not routed at all.
                case SERVICE:
                default:
                    break;
            }
        }

        public RouterOperator with(String key, int value) {
            mParams.putInt(key, value);
            return this;
        }

        public RouterOperator with(String key, boolean value) {
            mParams.putBoolean(key, value);
            return this;
        }

        public RouterOperator with(String key, String value) {
            mParams.putString(key, value);
            return this;
        }

        /**
         * Copies every entry of the given Bundle; keys already present are overwritten.
         */
        public RouterOperator with(Bundle params) {
            mParams.putAll(params);
            return this;
        }

        public void request(RouterResponse callback) {
            mCallback = callback;
            navigate();
        }

        /**
         * Only an operator with a registered response is removed, so the next get() for that path
         * starts with an empty Bundle and no callback.
         */
        public void callback(String result) {
            if (mCallback != null) {
                mCallback.handleResponse(result);
                mRouterOperatorMap.remove(mPath);
            }
        }
    }
}
