package com.kwai.common.permission.bean;

import java.util.List;

/**
 * The server's hint texts for the permissions the game asks for: one entry per permission name.
 */
public class PermissionBean {

    private int result;
    private String error_msg;
    private List<PermissionsBean> permissions;

    /**
     * One permission's hint.
     */
    public static class PermissionsBean {
        /**
         * The Android permission name, e.g. android.permission.READ_PHONE_STATE.
         */
        private String permission;
        private String desc;

        public String getPermission() {
            return permission;
        }

        public void setPermission(String permission) {
            this.permission = permission;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }

    public int getResult() {
        return result;
    }

    public String getError_msg() {
        return error_msg;
    }

    public List<PermissionsBean> getPermissions() {
        return permissions;
    }

    public void setPermissions(List<PermissionsBean> permissions) {
        this.permissions = permissions;
    }

    /**
     * Only a result of exactly 1 counts as success.
     */
    public boolean isSuccess() {
        return result == 1;
    }
}
