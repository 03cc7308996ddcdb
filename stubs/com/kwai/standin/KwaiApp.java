/*
 * Stand-in for the Kwai app (package com.smile.gifmaker), an outside program the SDK authorizes
 * through, which can't be had here; written from what the SDK sends it and reads back, not the
 * app's code. Its package declares the API level in its meta-data (authorizationSdkVersionNumber)
 * and is signed with the certificate the SDK checks; its activity takes the SDK's VIEW
 * kwai://authorization intent.
 *
 * - The player signs in on it with a phone and the SMS code the phone received (requestSmsCode,
 *   signIn), against the passport of the stand-in server (the setting allin.server).
 * - On "authorize" it asks the web authorization page of the server for a code, with its session,
 *   and answers the requesting package's handler activity (<package>.kwai.KwaiHandlerActivity)
 *   with the request's command, result code 1, the code and the state the page gave.
 * - On "cancel" (or back) it answers the command's failure with the code the SDK's listeners take
 *   as the player's cancel (1002 for a login, 1014 for a bind); a failed authorization (nobody
 *   signed in) answers -1 with the page's message.
 */
package com.kwai.standin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class KwaiApp extends Activity {
    public static final String PACKAGE = "com.smile.gifmaker";
    /** The meta-data authorizationSdkVersionNumber of its package. */
    public static final int API_LEVEL = 2;
    /** The certificate its package is signed with. */
    public static final String CERTIFICATE = "3082024f308201b8a00302010202044e269662300d06092a864886f70d0101050500306b310b300906035504061302434e3110300e060355040813076265696a696e673110300e060355040713076265696a696e6731133011060355040a130a686563616f2e696e666f31133011060355040b130a686563616f2e696e666f310e300c0603550403130563616f68653020170d3131303732303038343833345a180f32303636303432323038343833345a306b310b300906035504061302434e3110300e060355040813076265696a696e673110300e060355040713076265696a696e6731133011060355040a130a686563616f2e696e666f31133011060355040b130a686563616f2e696e666f310e300c0603550403130563616f686530819f300d06092a864886f70d010101050003818d003081890281810093bce2a30779500e3a3160ce5b557f3fa34df50df25ac1ae38c181c8ad94e4709d00afbc532d27ccfd4a92c8f1bd5b19c1f04f37b8230020035e33eb39de2d482ad4c043f251fb08007cb3eac4a348e140a817784195f0fbafc7480c90f76ef966d220abd9c4ab3d246276c98ce6d77a7fcc4f451ae89eb387d9bff521898d970203010001300d06092a864886f70d0101050500038181001ce4eb9f42d76dfc4e0f5da07bc3efae2cf98b47a39790d35407f3aeb6b554cadd65e84c7252046b3ab72b2dfc86f0892e28fee3e6e4e801093e3a4f29bc560762d33839ceb29385583ded64548f245977d61925543dda7ac3d34e8153a88f9846f446ff96d4877ad808280bbd7c43b9bf5feea3dd8d6bd179bc8cf29f949163";

    /** Tags of its buttons, for a person's taps. */
    public static final String TAG_AUTHORIZE = "standin_kwai_authorize";
    public static final String TAG_CANCEL = "standin_kwai_cancel";

    /** The passport session of the account signed in on it; null before a sign-in. */
    private static volatile String sSession;

    /** Asks the passport to send an SMS code to the phone. */
    public static void requestSmsCode(String phone) throws Exception {
        post("/pass/kuaishou/sms/requestMobileCode", "phone=" + phone);
    }

    /** Signs the phone's passport account in with the SMS code; false when the passport refuses. */
    public static boolean signIn(String phone, String smsCode) throws Exception {
        JSONObject answer = new JSONObject(post("/pass/kuaishou/login/mobileCode", "phone=" + phone + "&smsCode=" + smsCode));
        if (answer.optInt("result") != 1) {
            return false;
        }
        sSession = answer.getString("kuaishou.oauth_st");
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button authorize = new Button(this);
        authorize.setText("authorize");
        authorize.setTag(TAG_AUTHORIZE);
        authorize.setOnClickListener(v -> authorize());
        root.addView(authorize);
        Button cancel = new Button(this);
        cancel.setText("cancel");
        cancel.setTag(TAG_CANCEL);
        cancel.setOnClickListener(v -> cancel());
        root.addView(cancel);
        setContentView(root);
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    private void authorize() {
        final Intent request = getIntent();
        new Thread(() -> {
            Bundle extras = new Bundle();
            try {
                String query = "response_type=" + enc(request.getStringExtra("kwai_request_type"))
                        + "&scope=" + enc(request.getStringExtra("kwai_request_scope"))
                        + "&state=" + enc(request.getStringExtra("kwai_state"))
                        + "&redirect_uri=" + enc("kwai://authorization/result");
                HttpURLConnection conn = (HttpURLConnection) new URL(server() + "/oauth2/authorize?" + query).openConnection();
                conn.setRequestProperty("Cookie", "kuaishou.oauth_st=" + sSession);
                Uri link = Uri.parse(UserRoutes.authorizeLink(read(conn.getInputStream())));
                if (link.getQueryParameter("code") != null) {
                    extras.putInt("kwai_response_error_code", 1);
                    extras.putString("kwai_response_code", link.getQueryParameter("code"));
                    extras.putString("kwai_response_state", link.getQueryParameter("state"));
                } else {
                    extras.putInt("kwai_response_error_code", -1);
                    extras.putString("kwai_response_error_msg", link.getQueryParameter("error_msg"));
                }
            } catch (Exception e) {
                extras.putInt("kwai_response_error_code", -1);
                extras.putString("kwai_response_error_msg", String.valueOf(e.getMessage()));
            }
            runOnUiThread(() -> answer(extras));
        }).start();
    }

    private void cancel() {
        Bundle extras = new Bundle();
        boolean bind = "kwai.internal.game.bind".equals(getIntent().getStringExtra("kwai_command"));
        extras.putInt("kwai_response_error_code", bind ? 1014 : 1002);
        extras.putString("kwai_response_error_msg", "cancel by user");
        answer(extras);
    }

    /** Answers the requesting package's handler activity, and closes. */
    private void answer(Bundle extras) {
        String pkg = getIntent().getStringExtra("kwai_request_package_name");
        extras.putString("kwai_command", getIntent().getStringExtra("kwai_command"));
        Intent intent = new Intent();
        intent.setClassName(pkg, pkg + ".kwai.KwaiHandlerActivity");
        intent.putExtras(extras);
        startActivity(intent);
        finish();
    }

    private static String server() {
        return System.getProperty("allin.server");
    }

    private static String post(String path, String form) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server() + path).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return read(conn.getInputStream());
    }

    private static String enc(String value) throws Exception {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    private static String read(InputStream in) throws Exception {
        return new String(StandInServer.readAll(in), StandardCharsets.UTF_8);
    }
}
