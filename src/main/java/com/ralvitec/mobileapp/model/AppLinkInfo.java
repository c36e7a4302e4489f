/*
 * Holds four string values, each kept in a public field and also reachable through a matching
 * getter and setter, so both routes read and write the same storage with no checks or conversion.
 */
package com.ralvitec.mobileapp.model;

public class AppLinkInfo {

    /**
     * All four fields start as null until set.
     */
    public String partnercode;
    public String serviceid;
    public String packagename;
    public String schema;

    public String getPartnercode() {
        return partnercode;
    }

    public void setPartnercode(String partnercode) {
        this.partnercode = partnercode;
    }

    public String getServiceid() {
        return serviceid;
    }

    public void setServiceid(String serviceid) {
        this.serviceid = serviceid;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }
}
