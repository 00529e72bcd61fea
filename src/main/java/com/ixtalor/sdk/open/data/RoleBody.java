/*
 * Holds one game role's server, identity and progress attributes, all as strings. Setters store
 * values unchanged, and each getter passes the stored value through TextHelper.isNotEmpty,
 * returning "" whenever that check fails, so readers get a substitute instead of the raw empty
 * value. toString skips the getters and prints the raw fields.
 */
package com.ixtalor.sdk.open.data;

import com.ixtalor.sdk.core.util.TextHelper;

/**
 * 角色数据类
 */
public class RoleBody {
    /* 游戏服务器编号 */
    private String serverId;
    /* 游戏服务器名称 */
    private String serverName;
    /* 角色唯一标识 */
    private String roleId;
    /* 角色名称 */
    private String roleName;
    /* 角色等级 */
    private String roleLevel;
    /* 角色VIP等级 */
    private String roleVipLevel;
    /* 角色游戏币 */
    private String roleGold;
    /* 角色钻石 */
    private String roleDiamond;
    /* 角色职业 */
    private String roleProfession;
    /* 转生等级 */
    private String reincarnationLevel;
    /* 战斗力 */
    private String combat;
    /* 扩展字段 */
    private String extend;

    /**
     * Returns the stored server id only when TextHelper.isNotEmpty accepts it; otherwise it
     * returns "". Every getter below uses the same fallback.
     */
    public String getServerId() {
        return TextHelper.isNotEmpty(serverId) ? serverId : "";
    }

    /**
     * Stores the argument as given, with no trimming or validation; a null is kept in the field
     * and only masked later by the getter.
     */
    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return TextHelper.isNotEmpty(serverName) ? serverName : "";
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return TextHelper.isNotEmpty(roleId) ? roleId : "";
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return TextHelper.isNotEmpty(roleName) ? roleName : "";
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return TextHelper.isNotEmpty(roleLevel) ? roleLevel : "";
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getRoleVipLevel() {
        return TextHelper.isNotEmpty(roleVipLevel) ? roleVipLevel : "";
    }

    public void setRoleVipLevel(String roleVipLevel) {
        this.roleVipLevel = roleVipLevel;
    }

    /**
     * Gold, like the level and diamond fields, is kept as text, so a caller doing arithmetic must
     * parse it and handle the "" fallback.
     */
    public String getRoleGold() {
        return TextHelper.isNotEmpty(roleGold) ? roleGold : "";
    }

    public void setRoleGold(String roleGold) {
        this.roleGold = roleGold;
    }

    public String getRoleDiamond() {
        return TextHelper.isNotEmpty(roleDiamond) ? roleDiamond : "";
    }

    public void setRoleDiamond(String roleDiamond) {
        this.roleDiamond = roleDiamond;
    }

    public String getRoleProfession() {
        return TextHelper.isNotEmpty(roleProfession) ? roleProfession : "";
    }

    public void setRoleProfession(String roleProfession) {
        this.roleProfession = roleProfession;
    }

    public String getReincarnationLevel() {
        return TextHelper.isNotEmpty(reincarnationLevel) ? reincarnationLevel : "";
    }

    public void setReincarnationLevel(String reincarnationLevel) {
        this.reincarnationLevel = reincarnationLevel;
    }

    public String getCombat() {
        return TextHelper.isNotEmpty(combat) ? combat : "";
    }

    public void setCombat(String combat) {
        this.combat = combat;
    }

    /**
     * The extend field holds free-form extra data, and its format is not checked here.
     */
    public String getExtend() {
        return TextHelper.isNotEmpty(extend) ? extend : "";
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    @Override
    public String toString() {
        // Reads the fields directly, so unset ones appear as the text null rather than "". For
        // example, a body with only roleId set to "42" prints roleid='42' and serverid='null'. The
        // keys are all lowercase, such as serverid, and do not match the Java field names.
        return "{" +
                "serverid='" + serverId + '\'' +
                ", servername='" + serverName + '\'' +
                ", roleid='" + roleId + '\'' +
                ", rolename='" + roleName + '\'' +
                ", rolelevel='" + roleLevel + '\'' +
                ", roleviplevel='" + roleVipLevel + '\'' +
                ", rolegold='" + roleGold + '\'' +
                ", rolediamond='" + roleDiamond + '\'' +
                ", roleprofession='" + roleProfession + '\'' +
                ", reincarnationlevel='" + reincarnationLevel + '\'' +
                ", combat='" + combat + '\'' +
                ", extend='" + extend + '\'' +
                '}';
    }
}
