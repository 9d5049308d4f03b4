package com.pelvinex.cbp.external.common;

import java.util.List;

/**
 * Static card data of a provisioned token: the applications (AIDs) it answers a reader with and
 * its track 2 equivalent data (hex).
 */
public class StaticParams {
    private List<AidInfo> aidInfo;
    private String track2DataDec;

    public List<AidInfo> getAidInfo() {
        return aidInfo;
    }

    public String getTrack2DataDec() {
        return track2DataDec;
    }
}
