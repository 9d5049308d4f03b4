package com.pelvinex.cbp.external.aam;

/**
 * MAC over the newest transaction log entry of a replenish request.
 */
public class Signature {
    private String mac;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
