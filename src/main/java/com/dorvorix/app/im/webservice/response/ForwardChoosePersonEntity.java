/*
 * Serializable bean for one selectable contact: the other party's account, group, organization id,
 * type and name, nickname, avatar, last contact time and a privacy value, plus a selection flag.
 * Every value besides the flag is a string, including the ids and the organization type. Any
 * numeric use therefore needs parsing, and the bean itself does no conversion.
 */
package com.dorvorix.app.im.webservice.response;

import java.io.Serializable;

public class ForwardChoosePersonEntity implements Serializable {
    /**
     * Starts unchecked for each new instance. The field is named isCheck, but the accessors are
     * isCheck() and setCheck(), so JavaBeans-style introspection sees a property called check.
     */
    private boolean isCheck = false;
    private String otherAccId;
    private String otherGroupId;
    private String avatar;
    private String otherImOrganizationId;
    private String otherOrganizationType;
    private String otherOrganizationName;
    private String otherNickname;

    /**
     * Kept as an unparsed string, with no time conversion here.
     */
    private String lastContactTime;

    private String privacy;

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }


    public String getOtherAccId() {
        return otherAccId;
    }

    public void setOtherAccId(String otherAccId) {
        this.otherAccId = otherAccId;
    }

    public String getOtherGroupId() {
        return otherGroupId;
    }

    public void setOtherGroupId(String otherGroupId) {
        this.otherGroupId = otherGroupId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getOtherImOrganizationId() {
        return otherImOrganizationId;
    }

    public void setOtherImOrganizationId(String otherImOrganizationId) {
        this.otherImOrganizationId = otherImOrganizationId;
    }

    public String getOtherOrganizationType() {
        return otherOrganizationType;
    }

    public void setOtherOrganizationType(String otherOrganizationType) {
        this.otherOrganizationType = otherOrganizationType;
    }

    public String getOtherOrganizationName() {
        return otherOrganizationName;
    }

    public void setOtherOrganizationName(String otherOrganizationName) {
        this.otherOrganizationName = otherOrganizationName;
    }

    public String getOtherNickname() {
        return otherNickname;
    }

    public void setOtherNickname(String otherNickname) {
        this.otherNickname = otherNickname;
    }

    public String getLastContactTime() {
        return lastContactTime;
    }

    public void setLastContactTime(String lastContactTime) {
        this.lastContactTime = lastContactTime;
    }

    public String getPrivacy() {
        return privacy;
    }

    public void setPrivacy(String privacy) {
        this.privacy = privacy;
    }
}
