/*
 * Request parameters with an "action" and a "result" entry; the service, action and result are
 * also kept as fields, and only the two strings go into the map.
 */
package za.co.selvevo.connect.itt.net;

import java.util.HashMap;

final class HceMaintenanceResponseParams extends HashMap<String, String> {

   final CM service;
   final String action;
   final String result;

   HceMaintenanceResponseParams(CM service, String action, String result) {

      this.service = service;
      this.action = action;
      this.result = result;

      this.put("action", action);
      this.put("result", result);
   }
}
