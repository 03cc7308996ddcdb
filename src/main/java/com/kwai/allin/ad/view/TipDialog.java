package com.kwai.allin.ad.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.kwai.allin.ad.R;
import com.kwai.allin.ad.base.Log;

/**
 * A one-button tip over the game (layout ad_kwai_simple_tip): title, message, an OK button and a
 * close button; either button dismisses it.
 */
public class TipDialog extends Dialog {

    private TipDialog(Activity activity) {
        super(activity);
    }

    /**
     * Shows the tip and returns it, or returns null when the activity is gone. okListener, if
     * given, hears the OK click after the tip is dismissed.
     */
    public static TipDialog showSimpleTip(Activity activity, String title, String message, String ok,
                                          final View.OnClickListener okListener) {
        if (activity == null || activity.isFinishing()) {
            Log.e("TipDialog", "activity is gone, tip not shown:" + message);
            return null;
        }
        final TipDialog dialog = new TipDialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.ad_kwai_simple_tip);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(false);

        TextView titleView = (TextView) dialog.findViewById(R.id.tv_dialog_title);
        TextView messageView = (TextView) dialog.findViewById(R.id.tv_dialog_message);
        TextView okView = (TextView) dialog.findViewById(R.id.tv_dialog_ok);
        View closeView = dialog.findViewById(R.id.close_btn);

        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        messageView.setText(message);
        if (!TextUtils.isEmpty(ok)) {
            okView.setText(ok);
        }
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (okListener != null) {
                    okListener.onClick(v);
                }
            }
        });
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }
}
