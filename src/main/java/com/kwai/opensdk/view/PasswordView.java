/*
 * Password field with an eye icon that toggles between masked and plain text. The constructor
 * inflates the layout into this RelativeLayout, and initView starts the field masked while
 * isClearText is false, so the first tap on the eye reveals the text.
 */
package com.kwai.opensdk.view;

import android.content.Context;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.kwai.common.internal.manager.ResourceManager;

public class PasswordView extends RelativeLayout {
    private ImageView eyeIV;
    private EditText psdET;
    /**
     * Tracks the current visibility; each eye click flips it through setEditClearText.
     */
    private boolean isClearText;

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, ResourceManager.findLayoutByName(context, "kwai_psd_view"), this);
        initView();
    }

    private void initView() {
        psdET = (EditText) findViewById(ResourceManager.findIdByName(getContext(), "et_psd"));
        eyeIV = (ImageView) findViewById(ResourceManager.findIdByName(getContext(), "iv_eye"));
        psdET.setTransformationMethod(PasswordTransformationMethod.getInstance());
        eyeIV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditClearText(!isClearText);
            }
        });
    }

    /**
     * Swaps both the eye drawable and the transformation so the icon always matches the mode.
     * Afterwards it moves the cursor to the end, so typing resumes after the last character.
     */
    public void setEditClearText(boolean isClearText) {
        this.isClearText = isClearText;
        if (isClearText) {
            eyeIV.setImageResource(ResourceManager.findDrawableByName(getContext(), "kwai_psd_eye_open"));
            psdET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            eyeIV.setImageResource(ResourceManager.findDrawableByName(getContext(), "kwai_psd_eye_close"));
            psdET.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        int index = psdET.getText().toString().length();
        psdET.setSelection(index);
    }

    /**
     * Example: setting "abc" places the cursor at index 3.
     */
    public void setPsdText(String psd) {
        psdET.setText(psd);
        int index = psdET.getText().toString().length();
        psdET.setSelection(index);
    }

    /**
     * Null watchers are ignored rather than registered.
     */
    public void addTextChangedListener(TextWatcher textWatcher) {
        if (textWatcher != null) {
            psdET.addTextChangedListener(textWatcher);
        }
    }

    public void clearETFocus() {
        psdET.clearFocus();
    }
    
    public String getPsdText() {
        return psdET.getText().toString();
    }
}
