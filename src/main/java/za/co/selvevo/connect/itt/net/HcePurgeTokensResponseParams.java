/*
 * Request parameters holding one "result" entry; the service is kept only as a field and never
 * enters the map.
 */
package za.co.selvevo.connect.itt.net;

import java.util.HashMap;

final class HcePurgeTokensResponseParams extends HashMap<String, String> {

   final CM service;
   final String result;

   HcePurgeTokensResponseParams(CM service, String result) {

      this.service = service;
      this.result = result;

      this.put("result", result);
   }
}
