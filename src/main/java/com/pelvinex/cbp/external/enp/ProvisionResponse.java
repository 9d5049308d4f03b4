/*
 * Carries a provisioned token as the server sends it: the provisioned token id, the token details,
 * the encryption metadata and the underlying card. The details and the card use the shared
 * TokenInfo and PaymentInstrument models, the same types that replenishment and card metadata
 * updates use, so changing those types changes this message too.
 */
package com.pelvinex.cbp.external.enp;

/**
 * A provisioned token as the server sends it.
 */
public class ProvisionResponse {
    private String vProvisionedTokenID;
    private com.pelvinex.cbp.external.common.TokenInfo tokenInfo;
    private String encryptionMetaData;
    private com.pelvinex.cbp.external.common.PaymentInstrument paymentInstrument;

    public String getVProvisionedTokenID() {
        return vProvisionedTokenID;
    }

    public void setVProvisionedTokenID(String vProvisionedTokenID) {
        this.vProvisionedTokenID = vProvisionedTokenID;
    }

    public com.pelvinex.cbp.external.common.TokenInfo getTokenInfo() {
        return tokenInfo;
    }

    public void setTokenInfo(com.pelvinex.cbp.external.common.TokenInfo tokenInfo) {
        this.tokenInfo = tokenInfo;
    }

    public String getEncryptionMetaData() {
        return encryptionMetaData;
    }

    public void setEncryptionMetaData(String encryptionMetaData) {
        this.encryptionMetaData = encryptionMetaData;
    }

    public com.pelvinex.cbp.external.common.PaymentInstrument getPaymentInstrument() {
        return paymentInstrument;
    }

    public void setPaymentInstrument(com.pelvinex.cbp.external.common.PaymentInstrument paymentInstrument) {
        this.paymentInstrument = paymentInstrument;
    }
}
