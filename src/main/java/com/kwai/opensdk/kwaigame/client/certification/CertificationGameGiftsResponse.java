package com.kwai.opensdk.kwaigame.client.certification;

import java.util.List;

/**
 * The gifts a game hands out for verifying the real name (gift-pack activity config). result 1
 * means the server answered; the list is null when it has no such activity.
 */
public class CertificationGameGiftsResponse {
    private int result;
    private List<CertActivityConfigBean> certActivityConfig;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public List<CertActivityConfigBean> getCertActivityConfig() {
        return certActivityConfig;
    }

    public void setCertActivityConfig(List<CertActivityConfigBean> certActivityConfig) {
        this.certActivityConfig = certActivityConfig;
    }

    /**
     * One gift: its id, name and the URL of its icon.
     */
    public static class CertActivityConfigBean {
        private String id;
        private String name;
        private String icon;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }
}
