/*
 * Tracks per-token usage counters, payment limits, key expiry and the API endpoint, and persists
 * them as JSON through Gson. A state starts from a ProvisionResponse or from stored bytes;
 * fromBytes reattaches the token key, which is transient and never stored. isPaymentLimitReached
 * and isExpired test the counters and clock, and isEligible combines them with the token's ACTIVE
 * status read from TokenRepository.
 */
package com.pelvinex.cbp.sdk.storage.model;

import com.pelvinex.cbp.external.common.DynParams;
import com.pelvinex.cbp.external.enp.ProvisionResponse;
import com.pelvinex.cbp.sdk.storage.TokenRepository;
import com.pelvinex.cbp.sdk.facade.data.TokenKey;
import com.pelvinex.cbp.sdk.facade.data.TokenStatus;
import com.pelvinex.cbp.sdk.facade.exception.SDKUnrecoverableException;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class TokenState {
  private static final byte[] ENCODED_DATA = {92, -61, 41, -85, -16, -7, 21, 61, -73, 86, -48, 18, -4, 46, -66, -6, 14, -9, -3, 10, -3, 18, -10, 16, 4, 71, -62, -10, 81, -82, 10, -1, 16, 5, -9, -4, 20, -10, 20, 2, -7, 10, 72, -66, -16, 24, 1, -8, -1, 14, -3, 4, 67, 17, -45, -25, 10, 7, -15, 17, 72, -82, 10, 8, -2, -2, 2, 22, -8, 3, 79, -62, -10, 13, 71, -79, 16, -1, -2, -2, 2, 22, -8, 3, 79, -86, 13, -3, 6, 85, -62, -12, 3, 7, 6, 9, 5, -16, 14, -3, 4};

  private static int DECODE_OFFSET = 217;

  private static final String TAG = TokenState.class.getSimpleName();

  /**
   * Boxed counters are unboxed by the increment and compare methods, so they must stay non-null;
   * the initializers keep them non-null for states built with new.
   */
  private Integer count = 0;

  private Integer usedPayments = 0;

  private Integer maxPayments = 0;

  private Integer sequence = 1;

  private Long keyExpiry = 0L;

  /**
   * transient keeps the key out of toBytes output, which is why fromBytes takes it as a separate
   * argument.
   */
  private  transient TokenKey tokenKey;

  /**
   * Divisor for nowSeconds, turning milliseconds into whole seconds.
   */
  private final long unitMillis = 1 * 1000;

  private String apiEndpoint;


  public TokenState() {
  }

  /**
   * Limits, endpoint and key expiry come from the response's DynParams; counters restart at 0 and
   * sequence at 1 whatever the earlier state was.
   */
  public TokenState(ProvisionResponse provisionResponse) {
    final DynParams dynParams = provisionResponse.getTokenInfo().getHceData().getDynParams();
    count = 0;
    usedPayments = 0;
    maxPayments = dynParams.getMaxPmts();
    apiEndpoint = dynParams.getApi();
    sequence = 1;
    keyExpiry = dynParams.getKeyExpTS();
  }

  public static TokenState fromBytes(byte[] tokenState, TokenKey tokenKey) {
    try {
      // Gson runs the no-argument constructor first, so counters missing from the JSON keep their
      // initial values.
      final TokenState state = new Gson().fromJson(new String(tokenState), TokenState.class);
      state.setTokenKey(tokenKey);
      return state;
    } catch (JsonSyntaxException e) {
      throw new SDKUnrecoverableException(decodeString(ENCODED_DATA[46] - 1, ENCODED_DATA[46] - 1, ENCODED_DATA[46] - 1).intern());
    }
  }

  public Integer getMaxPayments() {
    return maxPayments;
  }

  public String getApiEndpoint() {
    return apiEndpoint;
  }

  public Integer getSequence() {
    return sequence;
  }

  /**
   * Returns the new value; for example, count 4 becomes 5 and 5 is returned.
   */
  public int incrementCount() {
    return count+=1;
  }

  public int incrementSequence() {
    return sequence+=1;
  }

  public byte[] toBytes() {
    return new Gson().toJson(this).getBytes();
  }

  public void setTokenKey(TokenKey tokenKey) {
    this.tokenKey = tokenKey;
  }

  public TokenKey getTokenKey() {
    return tokenKey;
  }

  public void setCount(Integer count) {
    this.count = count;
  }

  public void setKeyExpiry(Long keyExpiry) {
    this.keyExpiry = keyExpiry;
  }

  public void setApiEndpoint(String apiEndpoint) {
    this.apiEndpoint = apiEndpoint;
  }

  /**
   * Strict comparison: a key whose expiry equals the current second still counts as unexpired.
   */
  public boolean isExpired() {
    return nowSeconds() > getKeyExpiry();
  }

  /**
   * True only when the token is ACTIVE and either the payment limit is reached or the key has
   * expired; the repository is queried only if the first part is true.
   */
  public boolean isEligible(TokenRepository tokenRepository, TokenKey tokenKey) {
    return (isPaymentLimitReached() || isExpired()) && isTokenActive(tokenRepository, tokenKey);
  }

  public boolean isTokenActive(TokenRepository tokenRepository, TokenKey tokenKey) {
    String tokenStatus = tokenRepository.getTokenStatus(tokenKey);
    // The constant's value is the receiver of equals, so the repository status is never
    // dereferenced here.
    return TokenStatus.ACTIVE.getValue().equals(tokenStatus);
  }

  /**
   * Integer division drops the remainder, e.g. 12,345,678 ms gives 12,345 s.
   */
  public long nowSeconds() {
    return System.currentTimeMillis() / this.unitMillis;
  }


  public void setMaxPayments(Integer maxPayments) {
    this.maxPayments = maxPayments;
  }

  public Integer getCount() {
    return count;
  }

  public void setSequence(Integer sequence) {
    this.sequence = sequence;
  }

  public Long getKeyExpiry() {
    return keyExpiry;
  }

  public int incrementUsedPayments() {
    return usedPayments+=1;
  }

  public void setUsedPayments(Integer usedPayments) {
    this.usedPayments = usedPayments;
  }

  /**
   * With maxPayments 10, usedPayments 10 returns true; a state built with new has both at 0 and so
   * already reports the limit reached.
   */
  public boolean isPaymentLimitReached() {
    return usedPayments >= getMaxPayments();
  }

  public Integer getUsedPayments() {
    return usedPayments;
  }

  // Decodes a string from the packed byte table
  private static String decodeString(int charSeed, int indexSeed, int lengthSeed) {
    byte[] data = ENCODED_DATA;
    // Length is 98 - 3 × lengthSeed, reading starts at 2 × indexSeed + 4, and the first byte is 4
    // × charSeed + 86; each later byte subtracts the next entry and adds 3.
    int length = 98 - lengthSeed * 3;
    int index = indexSeed * 2 + 4;
    int current = charSeed * 4 + 86;
    final byte[] out = new byte[length];
    final int last = length - 1;
    int pos = 0;
    if (data == null) {
      current = -current + index + 3;
      index++;
    }
    while (true) {
      out[pos] = (byte) current;
      if (pos == last) {
        return new String(out, 0);
      }
      byte next = data[index];
      pos++;
      index++;
      current = -next + current + 3;
    }
  }
}
