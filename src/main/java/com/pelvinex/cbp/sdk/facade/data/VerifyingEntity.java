package com.pelvinex.cbp.sdk.facade.data;

/**
 * Who verified the card holder.
 */
public enum VerifyingEntity {
    MOBILE_APP
}
