/*
 * Mutable record of one logged payment, with fields at 0 or null until set. getTvlLogString
 * flattens it into one pipe-separated line.
 */
package com.pelvinex.cbp.sdk.facade.data;

/**
 * One transaction log (TVL) entry of a token.
 */
public class TvlEntry {
    private long timeStamp;
    private String unpredictableNumber;
    private int atc;
    private String transactionType;
    private String cryptogram;

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getUnpredictableNumber() {
        return unpredictableNumber;
    }

    public void setUnpredictableNumber(String unpredictableNumber) {
        this.unpredictableNumber = unpredictableNumber;
    }

    public int getAtc() {
        return atc;
    }

    public void setAtc(int atc) {
        this.atc = atc;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public String getCryptogram() {
        return cryptogram;
    }

    public void setCryptogram(String cryptogram) {
        this.cryptogram = cryptogram;
    }

    /**
     * One transaction log line, as sent in a replenish request.
     */
    public String getTvlLogString() {
        // Fields are joined in declaration order, and unset text fields print as null. Time 1000
        // and ATC 5 with nothing else set give 1000|null|5|null|null.
        return timeStamp + "|" + unpredictableNumber + "|" + atc + "|" + transactionType + "|" + cryptogram;
    }
}
