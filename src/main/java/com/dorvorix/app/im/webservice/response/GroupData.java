package com.dorvorix.app.im.webservice.response;

/**
 * The group (and its agent accId) a distribute / directRouting call picked. ext is opaque text the
 * client hands back to establish.
 */
public class GroupData {

    private long groupId;
    private String accId;
    private int organizationType;
    private int organizationId;
    private Object ext;

    public long getGroupId() {
        return groupId;
    }

    public String getAccId() {
        return accId;
    }

    public int getOrganizationType() {
        return organizationType;
    }

    public int getOrganizationId() {
        return organizationId;
    }

    public Object getExt() {
        return ext;
    }
}
