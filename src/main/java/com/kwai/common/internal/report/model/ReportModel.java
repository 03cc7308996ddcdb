package com.kwai.common.internal.report.model;

/**
 * The player's role as the game reports it (AllInSDKClient.reportExtraData).
 */
public class ReportModel {

    private String roleName;
    private String roleLevel;

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    /**
     * The level as a decimal number, e.g. "12".
     */
    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }
}
