/*
 * Narrows the stored card profiles to the token keys whose stored state reports them eligible for
 * replenishment. It reads every record from the repository given to the constructor. For each
 * record it fetches that token's state and asks it, passing the same repository, whether the key
 * belongs in the result.
 */
package com.pelvinex.cbp.sdk.facade.activeaccountmanagement;

import com.pelvinex.cbp.sdk.facade.data.TokenKey;
import com.pelvinex.cbp.sdk.storage.util.SdkUtils;
import com.pelvinex.cbp.sdk.storage.TokenRepository;
import com.pelvinex.cbp.sdk.storage.model.CardProfile;
import com.pelvinex.cbp.sdk.storage.model.TokenState;

import java.util.ArrayList;
import java.util.List;

public class ReplenishmentCheckManager {

    private TokenRepository tokenDao;

    public ReplenishmentCheckManager(TokenRepository tokenDao) {
        this.tokenDao = tokenDao;
    }

    public ArrayList<TokenKey> getListOfTokensForReplenishment() {
        ArrayList<TokenKey> listOfTokenKeys = new ArrayList<>();
        List<CardProfile> tokenKeyList = tokenDao.getAllTokenRecords();
        // Check for Replenishment Eligibility for this token
        if (SdkUtils.isNotEmpty(tokenKeyList)){
            for (CardProfile cardProfile : tokenKeyList) {
                TokenKey tokenKey = cardProfile.getTokenKey();
                // Each profile costs one more repository lookup, and result order follows the
                // order of getAllTokenRecords.
                TokenState tokenParams = tokenDao.getTokenParams(tokenKey);
                boolean isAddToList = tokenParams.isEligible(tokenDao,tokenKey);
                if(isAddToList){
                    listOfTokenKeys.add(tokenKey);
                }
            }

        }
        return listOfTokenKeys;
    }
}
