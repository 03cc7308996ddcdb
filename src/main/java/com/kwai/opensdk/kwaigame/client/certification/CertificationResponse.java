package com.kwai.opensdk.kwaigame.client.certification;

/**
 * The player's verification state from the server's user_info answer: code 1 means the server
 * answered; then certification says whether the real name is verified and adult whether the
 * verified player is an adult. Negative codes are local failures (missing argument, no network,
 * no answer) with codeMsg telling which.
 */
public class CertificationResponse {
    int code;
    String codeMsg = "";
    private boolean certification;
    private boolean adult;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getCodeMsg() {
        return codeMsg;
    }

    public void setCodeMsg(String codeMsg) {
        this.codeMsg = codeMsg;
    }

    public boolean isCertification() {
        return certification;
    }

    public void setCertification(boolean certification) {
        this.certification = certification;
    }

    public boolean isAdult() {
        return adult;
    }

    public void setAdult(boolean adult) {
        this.adult = adult;
    }

    /**
     * The server answered and the player is verified.
     */
    public boolean isSuccess() {
        return code == 1 && certification;
    }

    @Override
    public String toString() {
        return "CertificationResponse{code=" + code + ", codeMsg='" + codeMsg + "', certification="
                + certification + ", adult=" + adult + "}";
    }
}
