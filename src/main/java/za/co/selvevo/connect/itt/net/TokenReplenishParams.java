/*
 * Builds a two-entry string map under "tokenkey" and "replenishrequest" from the arguments, which
 * are also kept as fields alongside the CM reference.
 */
package za.co.selvevo.connect.itt.net;

import java.util.HashMap;

final class TokenReplenishParams extends HashMap<String, String> {

   final CM service;
   final String tokenKey;
   final String replenishRequest;

   TokenReplenishParams(CM service, String tokenKey, String replenishRequest) {

      this.service = service;
      this.tokenKey = tokenKey;
      this.replenishRequest = replenishRequest;

      this.put("tokenkey", tokenKey);
      this.put("replenishrequest", replenishRequest);
   }
}
