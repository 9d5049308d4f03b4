/*
 * Emulates a contactless card for one stored token. process sends each command APDU to select or
 * gpo, which build their answers with tlv, concat and answer. A SELECT of the PPSE name lists the
 * token's AIDs and clears any selection. A SELECT of a listed AID stores it in selectedAid and
 * returns the PDOL. GPO needs that selection; it advances the token's counter, builds a cryptogram
 * with the token's first key and logs a TokenTlvEntry.
 */
package com.pelvinex.cbp.sdk.constant;

import com.pelvinex.cbp.external.common.AidInfo;
import com.pelvinex.cbp.external.common.StaticParams;
import com.pelvinex.cbp.sdk.crypto.CryptoEngine;
import com.pelvinex.cbp.sdk.facade.data.ApduResponse;
import com.pelvinex.cbp.sdk.facade.data.CvmMode;
import com.pelvinex.cbp.sdk.facade.data.TokenKey;
import com.pelvinex.cbp.sdk.facade.data.VerifyingType;
import com.pelvinex.cbp.sdk.facade.error.CBPErrorFactoryCommons;
import com.pelvinex.cbp.sdk.facade.error.ReasonCode;
import com.pelvinex.cbp.sdk.facade.error.SDKErrorType;
import com.pelvinex.cbp.sdk.storage.TokenRepository;
import com.pelvinex.cbp.sdk.storage.TvlStore;
import com.pelvinex.cbp.sdk.storage.model.CardProfile;
import com.pelvinex.cbp.sdk.storage.model.TokenState;
import com.pelvinex.cbp.sdk.storage.util.CryptoUtils;
import com.pelvinex.cbp.sdk.token.tlv.TokenTlvEntry;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * The contactless card of the selected token (qVSDC path): answers SELECT PPSE, SELECT AID and
 * GET PROCESSING OPTIONS with the token's data and a cryptogram made with its key, and logs each
 * payment in the TVL.
 */
public class CardSession {
    private static final byte[] PPSE = "2PAY.SYS.DDF01".getBytes();
    /** TTQ, amount, other amount, country, TVR, currency, date, type, unpredictable number. */
    private static final byte[] PDOL = {(byte) 0x9F, 0x66, 4, (byte) 0x9F, 0x02, 6, (byte) 0x9F, 0x03, 6,
            (byte) 0x9F, 0x1A, 2, (byte) 0x95, 5, 0x5F, 0x2A, 2, (byte) 0x9A, 3, (byte) 0x9C, 1, (byte) 0x9F, 0x37, 4};
    /**
     * Sum of the PDOL lengths: 4+6+6+2+5+2+3+1+4 = 33. gpo reads the terminal data at these
     * offsets: TTQ 0..3, amount 4..9, country 16..17, type 28 and unpredictable number 29..32.
     */
    private static final int PDOL_LENGTH = 33;
    private static final byte[] SW_OK = {(byte) 0x90, 0};
    private static final byte[] SW_FILE_NOT_FOUND = {0x6A, (byte) 0x82};
    private static final byte[] SW_INS_NOT_SUPPORTED = {0x6D, 0};
    private static final byte[] SW_WRONG_LENGTH = {0x67, 0};
    private static final byte[] AIP = {0x00, (byte) 0x80};

    private final TokenRepository tokenDao;
    private final TvlStore tvlDao;
    private final CryptoEngine cryptoEngine;
    /**
     * Set only by a SELECT of a listed AID, and cleared by SELECT PPSE and by setEnabled. gpo
     * answers 6985 while it is null.
     */
    private AidInfo selectedAid;
    private int sessionAtc = -1;

    public CardSession(TokenRepository tokenDao, TvlStore tvlDao, CryptoEngine cryptoEngine) {
        this.tokenDao = tokenDao;
        this.tvlDao = tvlDao;
        this.cryptoEngine = cryptoEngine;
    }

    /**
     * ATC of the payment made in this session, -1 when none was made.
     */
    public int getSessionState() {
        return sessionAtc;
    }

    public boolean isTokenValid(TokenKey tokenKey) {
        // A null key, or one with no stored token, is invalid before its parameters are read.
        if (tokenKey == null || !tokenDao.tokenExists(tokenKey)) return false;
        TokenState tokenState = tokenDao.getTokenParams(tokenKey);
        return tokenState != null && !tokenState.isExpired() && !tokenState.isPaymentLimitReached();
    }

    /**
     * Completes an in-app payment made with the given ATC: it counts against the token's key
     * unless rolled back.
     */
    public void startProvisioning(TokenKey tokenKey, String atc, boolean rollBackTransaction) {
        if (!rollBackTransaction) tokenDao.consumeTokenCount(tokenKey);
        sessionAtc = -1;
    }

    /**
     * Ends the tap session of the token (the payment stays counted unless the terminal never got
     * the answer, which only resets the session).
     */
    public void setEnabled(boolean rollBackTransaction, TokenKey tokenKey) {
        // With no selected AID, the next GPO gets 6985 until the terminal selects an AID again.
        selectedAid = null;
        sessionAtc = -1;
    }

    public ApduResponse process(byte[] apdu, TokenKey tokenKey, boolean cvmVerified, CvmMode cvmMode) {
        if (apdu == null || apdu.length < 4) return answer(SW_WRONG_LENGTH);
        int ins = apdu[1] & 0xff;
        // apdu[4] is taken as Lc, and the body is clipped to the bytes present. Lc 0x20 on a
        // 10-byte APDU gives bytes 5..9, and five or fewer bytes give an empty body.
        byte[] data = apdu.length > 5 ? Arrays.copyOfRange(apdu, 5, Math.min(apdu.length, 5 + (apdu[4] & 0xff))) : new byte[0];
        if (ins == 0xA4) return select(data, tokenKey);
        // GPO is accepted only with CLA 0x80. SELECT takes any CLA, P1 and P2, and every other
        // command gets 6D00.
        if (ins == 0xA8 && (apdu[0] & 0xff) == 0x80) return gpo(data, tokenKey, cvmVerified, cvmMode);
        return answer(SW_INS_NOT_SUPPORTED);
    }

    private ApduResponse select(byte[] name, TokenKey tokenKey) {
        List<AidInfo> aids = aids(tokenKey);
        if (Arrays.equals(name, PPSE)) {
            selectedAid = null;
            ByteArrayOutputStream entries = new ByteArrayOutputStream();
            for (AidInfo aid : aids) {
                write(entries, tlv(0x61, concat(tlv(0x4F, CryptoUtils.hexToBytes(aid.getAid())),
                        tlv(0x50, label(aid)), tlv(0x87, priority(aid)))));
            }
            return answer(tlv(0x6F, concat(tlv(0x84, PPSE), tlv(0xA5, tlv(0xBF0C, entries.toByteArray())))), SW_OK);
        }
        for (AidInfo aid : aids) {
            if (Arrays.equals(name, CryptoUtils.hexToBytes(aid.getAid()))) {
                selectedAid = aid;
                return answer(tlv(0x6F, concat(tlv(0x84, name), tlv(0xA5, concat(tlv(0x50, label(aid)),
                        tlv(0x87, priority(aid)), tlv(0x9F38, PDOL))))), SW_OK);
            }
        }
        // An unknown name gets 6A82 and leaves any earlier selectedAid in place.
        return answer(SW_FILE_NOT_FOUND);
    }

    private ApduResponse gpo(byte[] data, TokenKey tokenKey, boolean cvmVerified, CvmMode cvmMode) {
        if (selectedAid == null) return answer(new byte[]{0x69, (byte) 0x85});
        // The body must start with tag 83 and hold at least 2 + 33 bytes. The length byte data[1]
        // is not checked, and trailing bytes are ignored.
        if (data.length < 2 + PDOL_LENGTH || (data[0] & 0xff) != 0x83) return answer(SW_WRONG_LENGTH);
        byte[] pdol = Arrays.copyOfRange(data, 2, 2 + PDOL_LENGTH);
        // CVM is required when bit 0x40 of the second TTQ byte is set or when the AID's flag is Y
        // in any case.
        boolean cvmRequired = (pdol[1] & 0x40) != 0 || "Y".equalsIgnoreCase(selectedAid.getCVMrequired());
        if (cvmRequired && !cvmVerified) {
            // Only the error is returned, with no data, and no counter or log is touched.
            return new ApduResponse(null, CBPErrorFactoryCommons.error(SDKErrorType.CVM_VERIFICATION_REQUIRED,
                    ReasonCode.SDK_EXCEPTION));
        }
        // The ATC is the stored payment count plus one, so a count of 41 gives 42. It is stored,
        // and a count consumed, before the cryptogram is built.
        int atc = tokenDao.getPaymentCount(tokenKey) + 1;
        tokenDao.setTokenParamValue(tokenKey, atc);
        tokenDao.consumeTokenCount(tokenKey);
        // Big-endian and low 16 bits only: 42 gives 00 2A, and 65536 gives 00 00.
        byte[] atcBytes = {(byte) (atc >> 8), (byte) atc};
        byte[] un = Arrays.copyOfRange(pdol, 29, 33);
        // Amount, country, TVR, currency, date, type, unpredictable number, AIP, ATC.
        byte[] signed = concat(Arrays.copyOfRange(pdol, 4, 10), Arrays.copyOfRange(pdol, 16, 33), AIP, atcBytes);
        byte[] mac = cryptoEngine.encryptWithKey(tokenDao.getTokenKeys(tokenKey).getFirstArray(), signed);
        // Arrays.copyOf pads an encrypted result shorter than 8 bytes with zeros.
        byte[] cryptogram = Arrays.copyOf(mac, 8);
        // The CTQ is 00 00 without CVM and 80 00 for ONLINE_PIN. Any other verified case gets 00
        // 80, including a null cvmMode.
        byte[] ctq = !cvmVerified ? new byte[]{0, 0} : cvmMode != null
                && cvmMode.getVerifyingType() == VerifyingType.ONLINE_PIN ? new byte[]{(byte) 0x80, 0} : new byte[]{0, (byte) 0x80};
        StaticParams staticParams = staticParams(tokenKey);
        String track2 = staticParams != null ? staticParams.getTrack2DataDec() : null;
        byte[] answer = tlv(0x77, concat(tlv(0x82, AIP),
                track2 != null ? tlv(0x57, CryptoUtils.hexToBytes(track2)) : new byte[0],
                tlv(0x9F10, new byte[]{0x06, 0x01, 0x12, 0x03, (byte) 0xA0, 0, 0}), tlv(0x9F26, cryptogram),
                tlv(0x9F27, new byte[]{(byte) 0x80}), tlv(0x9F36, atcBytes), tlv(0x9F6C, ctq)));
        sessionAtc = atc;
        TokenTlvEntry entry = new TokenTlvEntry();
        entry.setTokenKey(tokenKey);
        entry.setTimeStamp(System.currentTimeMillis());
        entry.setUnpredictableNumber(hex(un));
        entry.setAtc(atc);
        entry.setTransactionType(hex(new byte[]{pdol[28]}));
        entry.setCryptogram(hex(cryptogram));
        entry.setTokenRef(tokenDao.getTokenParams(tokenKey).getApiEndpoint());
        tvlDao.addEntry(tokenKey, entry);
        return answer(answer, SW_OK);
    }

    private StaticParams staticParams(TokenKey tokenKey) {
        CardProfile profile = tokenKey == null ? null : tokenDao.getTokenRecord(tokenKey);
        return profile != null ? profile.getStaticParams() : null;
    }

    private List<AidInfo> aids(TokenKey tokenKey) {
        StaticParams staticParams = staticParams(tokenKey);
        // No static params or a null AID list gives an empty list. PPSE then lists nothing, and
        // every AID SELECT gets 6A82.
        return staticParams != null && staticParams.getAidInfo() != null ? staticParams.getAidInfo()
                : java.util.Collections.<AidInfo>emptyList();
    }

    private static byte[] label(AidInfo aid) {
        return aid.getApplicationLabel() != null ? aid.getApplicationLabel().getBytes() : new byte[0];
    }

    private static byte[] priority(AidInfo aid) {
        // The priority is parsed as hex and cast to one byte, so "0A" gives 10. Null gives 1, and
        // non-hex text throws NumberFormatException.
        return new byte[]{(byte) (aid.getPriority() != null ? Integer.parseInt(aid.getPriority(), 16) : 1)};
    }

    private static ApduResponse answer(byte[]... parts) {
        return new ApduResponse(concat(parts), null);
    }

    private static String hex(byte[] bytes) {
        return new String(com.pelvinex.cbp.external.common.Hex.encode(bytes));
    }

    private static byte[] tlv(int tag, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Tags above 0xFF take two bytes, so 0x9F26 gives 9F 26.
        if (tag > 0xff) out.write(tag >> 8);
        out.write(tag & 0xff);
        // Lengths over 127 get the 81 prefix, so 200 gives 81 C8.
        if (value.length > 0x7f) out.write(0x81);
        out.write(value.length);
        write(out, value);
        return out.toByteArray();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) write(out, part);
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, byte[] bytes) {
        out.write(bytes, 0, bytes.length);
    }
}
