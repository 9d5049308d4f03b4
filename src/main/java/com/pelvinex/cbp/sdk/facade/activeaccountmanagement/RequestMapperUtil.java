/*
 * Builds a minimal TokenInfo for an outgoing request from a token's stored state. It looks up the
 * TokenState for the given key and copies only its API endpoint and sequence into a new DynParams.
 * That DynParams is wrapped in a new HceData, which goes into a new TokenInfo. No other fields are
 * set here.
 */
package com.pelvinex.cbp.sdk.facade.activeaccountmanagement;

import com.pelvinex.cbp.external.common.DynParams;
import com.pelvinex.cbp.external.common.HceData;
import com.pelvinex.cbp.external.common.TokenInfo;
import com.pelvinex.cbp.sdk.facade.data.TokenKey;
import com.pelvinex.cbp.sdk.storage.TokenRepository;
import com.pelvinex.cbp.sdk.storage.model.TokenState;

public class RequestMapperUtil {

    public static TokenInfo trimTokenInfoForRequest(TokenKey aTokenKey, TokenRepository aTokenDao) {
        TokenInfo tokenInfo = new TokenInfo();
        HceData hceData = new HceData();
        DynParams dynParams = new DynParams();
        TokenState tokenState = aTokenDao.getTokenParams(aTokenKey);
        dynParams.setApi(tokenState.getApiEndpoint());
        dynParams.setSc(tokenState.getSequence());
        hceData.setDynParams(dynParams);
        tokenInfo.setHceData(hceData);
        return tokenInfo;
    }
}
