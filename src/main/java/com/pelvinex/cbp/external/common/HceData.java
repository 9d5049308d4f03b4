/*
 * Splits a token's HCE data into its replenishable DynParams and its fixed StaticParams. TokenInfo
 * holds one, and either part stays null until it is set.
 */
package com.pelvinex.cbp.external.common;

/**
 * HCE data of a token.
 */
public class HceData {
    private DynParams dynParams;
    private StaticParams staticParams;

    public DynParams getDynParams() {
        return dynParams;
    }

    public void setDynParams(DynParams dynParams) {
        this.dynParams = dynParams;
    }

    public StaticParams getStaticParams() {
        return staticParams;
    }

    public void setStaticParams(StaticParams staticParams) {
        this.staticParams = staticParams;
    }
}
