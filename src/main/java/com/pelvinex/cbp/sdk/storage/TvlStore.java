/*
 * Stores per-token transaction entries, lists them by token key, and trims every token's entries
 * to a size.
 */
package com.pelvinex.cbp.sdk.storage;

import com.pelvinex.cbp.sdk.facade.data.TokenKey;
import com.pelvinex.cbp.sdk.facade.data.TvlEntry;
import com.pelvinex.cbp.sdk.token.tlv.TokenTlvEntry;

import java.util.List;

public interface TvlStore {
    void addEntry(TokenKey key, TokenTlvEntry tokenTlvEntry);
    List<TvlEntry> getEntries(TokenKey key);
    void trimTo(int i);
}
