/*
 * Performs a blocking HTTP GET and returns the response body as a string, or "" on any failure.
 * The single shared instance implements OnHttpProxy; the callback variant runs the same
 * synchronous request on the caller's thread and then hands over the result. Each URL first passes
 * through OkHttpManager.rewriteUrl, and a 301 response is followed by calling onRequest again with
 * the Location header.
 */
package com.kwai.allin.ad.base;

import android.text.TextUtils;

import com.kwai.allin.ad.OnHttpProxy;
import com.kwai.common.internal.net.OkHttpManager;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;

public class HttpUtil implements OnHttpProxy{

    private static final String TAG = "HttpUtil";
    /**
     * Created eagerly; the class keeps no per-request fields.
     */
    private static final HttpUtil util = new HttpUtil();

    public static HttpUtil getInstance(){
        return util;
    }

    @Override
    public void onRequest(final String url, final Map<String, String> header, final OnHttpProxy.OnProxyResult callBack) {
        // Runs on the calling thread, and the callback fires only after the request ends,
        // receiving "" on failure.
        String result = onRequest(url, header);
        if( callBack != null) {
            callBack.onResult(result);
        }
    }

    @Override
    public String onRequest(final String url, final Map<String , String> header){
        // A null or empty url returns "" before any connection is opened.
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        InputStream in = null;
        ByteArrayOutputStream out = null;
        try {
            // Goes to the stand-in server when the allin.server setting is present, like the
            // SDK's OkHttp client.
            final URL url1 = new URL(OkHttpManager.rewriteUrl(url));
            final HttpURLConnection conn = (HttpURLConnection) url1.openConnection();
            // When the rewrite changed the URL, this header carries the host of the url that was
            // passed in.
            if (!url1.toString().equals(url)) {
                conn.setRequestProperty(OkHttpManager.HEADER_ORIGINAL_HOST, new URL(url).getHost());
            }
            // Read timeout is 5 s and connect timeout 10 s; exceeding either throws, which the
            // catch turns into "".
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(10000);
            conn.setRequestMethod("GET");

            // Caller headers are applied after the original-host header, so a caller key with the
            // same name replaces it.
            if (header != null && header.size() > 0){
                Set<String> keys = header.keySet();
                for (String key : keys){
                    conn.setRequestProperty(key, header.get(key));
                }
            }

            Log.d(TAG, "url:" + url1.toString());

            int code = conn.getResponseCode();// 返回状态码
            // Only exactly 200 reads the body; other 2xx codes fall into the error branch and
            // yield "".
            if (code == 200) {
                in = conn.getInputStream();
                //字节转字符的过程
                out = new ByteArrayOutputStream();
                int len = -1;
                //4k
                byte []buffer = new byte[1024 * 4];
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }

                // ByteArrayOutputStream.toString() decodes the bytes with the platform default
                // charset.
                String result = out.toString();
                return result;

            } else if( code == 301 ) {
                String newUrl = conn.getHeaderField("Location");
                // Stops when Location names the same URL, which would otherwise recurse with the
                // same request forever.
                if( newUrl.equals(url) ) {
                    Log.e("requestImpl" , "重定向问题：url和重定向url相同");
                    return "";
                }

                // Recursion reuses the caller headers, and the new URL is rewritten again on the
                // next pass.
                return onRequest(newUrl, header);
            }else {

                // Logs the code, method and message, then falls through to return "".
                String error = code + " " + conn.getRequestMethod() + " " + conn.getResponseMessage() + " ";
                Log.e(TAG, error);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "网络请求失败" + e.getMessage());
        } finally{
            // Runs on every path, including the early returns inside the try.
            close(in);
            close(out);
        }
        return "";
    }

    /**
     * Close failures are printed and swallowed so they do not replace the result already chosen.
     */
    private static void close(Closeable close){
        if(close != null) {
            try {
                close.close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
