package com.kwai.common.login;

import android.os.Bundle;

/**
 * Base of the answers that come back to the SDK as Intent extras: the command answered, an error
 * code (1 is success) and an error message.
 */
public class Response {

    private static final String KEY_COMMAND = "kwai_command";
    private static final String KEY_ERROR_CODE = "kwai_response_error_code";
    private static final String KEY_ERROR_MSG = "kwai_response_error_msg";

    private String command;
    private int errorCode;
    private String errorMsg;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /**
     * Reads the fields from extras; a null bundle leaves them as they are.
     */
    public void fromBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        command = bundle.getString(KEY_COMMAND);
        errorCode = bundle.getInt(KEY_ERROR_CODE);
        errorMsg = bundle.getString(KEY_ERROR_MSG);
    }
}
