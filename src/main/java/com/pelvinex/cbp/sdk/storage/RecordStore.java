/*
 * Declares how to find all token records for a key, find one by key and wallet account id, and
 * insert a record, which returns a long.
 */
package com.pelvinex.cbp.sdk.storage;

import com.pelvinex.cbp.sdk.storage.model.TokenRecord;
import com.pelvinex.cbp.sdk.facade.data.TokenKey;

import java.util.ArrayList;

public interface RecordStore {

    ArrayList<TokenRecord> findAll(TokenKey tokenKey);

    TokenRecord findOne(TokenKey tokenKey, String walletAccountId);

    long insert(TokenRecord tokenRecord);
}
