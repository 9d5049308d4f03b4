/*
 * Request parameters with a "security" and a "result" entry; the service, security and result are
 * also kept as fields, and only the strings are mapped.
 */
package za.co.selvevo.connect.itt.net;

import java.util.HashMap;

final class HceSecurityResponseParams extends HashMap<String, String> {

   final CM service;
   final String security;
   final String result;

   HceSecurityResponseParams(CM service, String security, String result) {

      this.service = service;
      this.security = security;
      this.result = result;

      this.put("security", security);
      this.put("result", result);
   }
}
