/*
 * Holds five string properties of an application entry, each marked NullValueValidate. The getters
 * and setters store and return references exactly as given.
 */
package com.pelvinex.cbp.external.common;

public class AidInfo {
    /**
     * The setters do no checking, so a null passed to any of them is stored as is. Any null check
     * comes only from code that reads these NullValueValidate marks.
     */
    @NullValueValidate
    private String CVMrequired;
    @NullValueValidate
    private String aid;
    @NullValueValidate
    private String applicationLabel;
    @NullValueValidate
    private String cap;
    @NullValueValidate
    private String priority;

    public String getAid() {
        return this.aid;
    }

    public String getApplicationLabel() {
        return this.applicationLabel;
    }

    /**
     * The field starts with capitals and the parameter in setCVMrequired is lowercase, so the
     * accessor pair is spelled getCVMrequired/setCVMrequired.
     */
    public String getCVMrequired() {
        return this.CVMrequired;
    }

    public String getCap() {
        return this.cap;
    }

    public String getPriority() {
        return this.priority;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setApplicationLabel(String applicationLabel) {
        this.applicationLabel = applicationLabel;
    }

    public void setCVMrequired(String cVMrequired) {
        this.CVMrequired = cVMrequired;
    }

    public void setCap(String cap) {
        this.cap = cap;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }
}
