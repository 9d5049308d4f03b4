/*
 * Acknowledges a provisioned token by its api and a provisioning status. Both are plain strings
 * that stay null until set.
 */
package com.pelvinex.cbp.external.enp;

/**
 * Acknowledges a stored token.
 */
public class ProvisionAckRequest {
    private String api;
    private String provisioningStatus;

    public String getApi() {
        return api;
    }

    public void setApi(String api) {
        this.api = api;
    }

    public String getProvisioningStatus() {
        return provisioningStatus;
    }

    public void setProvisioningStatus(String provisioningStatus) {
        this.provisioningStatus = provisioningStatus;
    }
}
