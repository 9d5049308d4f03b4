/*
 * Carries the working state for one token operation: card, session, request and app IDs, the token
 * key, a DataRecord handler and the TokenInfo. Callers fill it through setters; the status,
 * dynamic-parameter and enableSc helpers all reach through the stored TokenInfo, so setTokenInfo
 * must run before any of them.
 */
package com.pelvinex.cbp.sdk.storage.model;

import com.pelvinex.cbp.external.common.DynParams;
import com.pelvinex.cbp.external.common.TokenInfo;
import com.pelvinex.cbp.sdk.facade.data.TokenKey;
import com.pelvinex.cbp.sdk.values.DataRecord;

public class TokenContext {

  /**
   * Plain references with no defaults; getters return null until the matching setter runs.
   */
  private String cardId, sessionId, requestId, appId;
  private TokenKey tokenKey;
  private DataRecord handler;
  private TokenInfo tokenInfo;


  public TokenContext() {
  }

  public TokenInfo getTokenInfo() {
    return tokenInfo;
  }

  public void setTokenInfo(TokenInfo tokenInfo) {
    this.tokenInfo = tokenInfo;
  }

  public void setHandler(DataRecord handler) {
    this.handler = handler;
  }

  public DataRecord getHandler() {
    return handler;
  }

  public void setTokenKey(TokenKey tokenKey) {
    this.tokenKey = tokenKey;
  }

  public TokenKey getTokenKey() {
    return tokenKey;
  }

  public String getCardId() {
    return cardId;
  }

  public void setCardId(String cardId) {
    this.cardId = cardId;
  }

  public String getAppId() {
    return appId;
  }

  public void setAppId(String appId) {
    this.appId = appId;
  }

  public String getRequestId() {
    return requestId;
  }

  public String getSessionId() {
    return sessionId;
  }

  /**
   * Delegates to TokenInfo, so a context without setTokenInfo throws NullPointerException here.
   */
  public String getTokenStatus() {
    return getTokenInfo().getTokenStatus();
  }

  /**
   * Follows TokenInfo to its HCE data and then its DynParams, so each link in that chain must be
   * present.
   */
  public DynParams getDynParams() {
    return tokenInfo.getHceData().getDynParams();
  }

  /**
   * Writes 1 into the DynParams reached through getDynParams, so the change lands on the object
   * held by the stored TokenInfo.
   */
  public void enableSc() {
    getDynParams().setSc(1);
  }

  public void setSessionId(final String sessionId) {
    this.sessionId = sessionId;
  }

  public void setRequestId(final String requestId) {
    this.requestId = requestId;
  }

}
