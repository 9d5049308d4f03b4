/*
 * Carries a service and two strings as fields, and copies both strings into the map under
 * lowercase keys, so the object itself can stand as a request's parameter map.
 */
package za.co.selvevo.connect.itt.net;

import java.util.HashMap;

/**
 * Keys are "tokenkey" and "replenishackrequest", both lowercase; null values are kept.
 */
final class ReplenishAckParams extends HashMap<String, String> {

   final CM service;
   final String tokenKey;
   final String replenishAckRequest;

   ReplenishAckParams(CM service, String tokenKey, String replenishAckRequest) {

      this.service = service;
      this.tokenKey = tokenKey;
      this.replenishAckRequest = replenishAckRequest;

      this.put("tokenkey", tokenKey);
      this.put("replenishackrequest", replenishAckRequest);
   }
}
