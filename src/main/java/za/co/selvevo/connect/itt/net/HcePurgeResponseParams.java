/*
 * Request parameters holding one "result" entry; the service and result are also kept as fields.
 */
package za.co.selvevo.connect.itt.net;

import java.util.HashMap;

final class HcePurgeResponseParams extends HashMap<String, String> {

   final CM service;
   final String result;

   HcePurgeResponseParams(CM service, String result) {

      this.service = service;
      this.result = result;

      this.put("result", result);
   }
}
