package com.weltania.android.bean;

/**
 * 描述：游戏角色信息，未填写的字段保持"0"或"无"
 */
public class WeltaNiaRole {

    public enum Gender {
        unknown(0), male(1), female(2);

        private final int value;

        Gender(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    public enum Event {
        other(0), createRole(1), enterServer(2), levelUp(3), exitServer(4);

        private final int value;

        Event(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    private String serverId = "0";
    private String serverName = "无";
    private String roleId = "0";
    private String roleName = "无";
    private String roleLevel = "0";
    private String vipLevel = "0";
    private String balance = "0";
    private String rolePower = "0";
    private String partyId = "0";
    private String partyName = "无";
    private String reincarnation = "0";
    private String profession = "无";
    private String createTime = "0";
    private Gender gender = Gender.unknown;
    private Event roleEvent = Event.other;

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getRolePower() {
        return rolePower;
    }

    public void setRolePower(String rolePower) {
        this.rolePower = rolePower;
    }

    public String getPartyId() {
        return partyId;
    }

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getReincarnation() {
        return reincarnation;
    }

    public void setReincarnation(String reincarnation) {
        this.reincarnation = reincarnation;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public Event getRoleEvent() {
        return roleEvent;
    }

    public void setRoleEvent(Event roleEvent) {
        this.roleEvent = roleEvent;
    }
}
