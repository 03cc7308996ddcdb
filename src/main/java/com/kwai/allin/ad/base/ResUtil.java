package com.kwai.allin.ad.base;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Asset reading for the ad layer. Resource ids by name come from com.kwai.common.utils.ResUtil.
 */
public class ResUtil {

    /**
     * Returns the whole asset as UTF-8 text, or null when the context is null or the asset is
     * missing or unreadable.
     */
    public static String getAssetConfigs(Context context, String assetName) {
        if (context == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = context.getAssets().open(assetName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.d("ResUtil", "asset " + assetName + ":" + e.getMessage());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
