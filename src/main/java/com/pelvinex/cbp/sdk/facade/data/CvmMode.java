/*
 * Immutable pair of who verified the card holder and how. CardSession's GPO reads only the type,
 * answering CTQ 80 00 for ONLINE_PIN and 00 80 otherwise.
 */
package com.pelvinex.cbp.sdk.facade.data;

/**
 * Card holder verification mode of the next tap.
 */
public class CvmMode {
    private final VerifyingEntity verifyingEntity;
    private final VerifyingType verifyingType;

    public CvmMode(VerifyingEntity verifyingEntity, VerifyingType verifyingType) {
        this.verifyingEntity = verifyingEntity;
        this.verifyingType = verifyingType;
    }

    public VerifyingEntity getVerifyingEntity() {
        return verifyingEntity;
    }

    public VerifyingType getVerifyingType() {
        return verifyingType;
    }
}
