/*
 * Declares access to one token's stored settings: CVM mode, display name, verified and online
 * flags, status, timestamp and expiry, app id, an IdStore-to-string id map, IWK encrypted data,
 * and raw blobs addressed by ColumnKey. Several writers return a boolean, and two batch update
 * methods set a status, timestamp and expiry together.
 */
package com.pelvinex.cbp.sdk.storage;

import com.pelvinex.cbp.external.common.IwkEncryptedData;
import com.pelvinex.cbp.sdk.facade.data.CvmMode;
import com.pelvinex.cbp.sdk.facade.data.IdStore;
import com.pelvinex.cbp.sdk.facade.data.TokenKey;
import com.pelvinex.cbp.sdk.storage.model.ColumnKey;
import com.pelvinex.cbp.sdk.storage.model.ProvisionMetadata;
import com.pelvinex.cbp.sdk.storage.model.SequenceState;

import java.util.HashMap;

public interface TokenInfo2 {
    /**
     * Paired with storeBlob, where the same ColumnKey selects the stored blob.
     */
    byte[] loadBlob(ColumnKey blobKey);
    boolean storeBlob(byte[] blob, ColumnKey blobKey);
    TokenKey getKey();
    CvmMode getCvmMode();
    void setCvmMode(CvmMode cvmMode);
    String getDisplayName();
    void setName(String displayName);
    boolean isVerified();
    void setVerified(boolean verified);
    String getLastFour();
    int getStatus();
    void setStatus(int status);
    boolean isOnline();
    String getAppId();
    HashMap<IdStore, String> getIds();
    long getTimestamp();
    void setTimestamp(long timestamp);
    /**
     * TvlStoreImpl.pruneIfNeeded uses this value as the number of entries allowed per token.
     */
    int getVersion();
    void setIndex(int index);
    boolean update(String str, long timestamp, long expiry, int status);
    boolean updateWithDetails(String str, String str2, long timestamp, String str3);
    boolean setIds(HashMap<IdStore, String> ids);
    boolean saveEncryptedData(IwkEncryptedData iwkEncryptedData);
    boolean isKey(TokenKey tokenKey);
    IwkEncryptedData getEncryptedData();
    void setLabel(String label);
    long getExpiry();
    boolean isSynced();
    void setAppIdValue(String appId);
    void setOnlineValue(boolean online);
    SequenceState getKeyInfo();
    ProvisionMetadata getNext();
}
