/*
 * Request parameters holding a single "id" entry; the service and id are also kept as fields.
 */
package za.co.selvevo.connect.itt.net;

import java.util.HashMap;

final class HceMaintenanceParentParams extends HashMap<String, String> {

   final CM service;
   final String id;

   HceMaintenanceParentParams(CM service, String id) {

      this.service = service;
      this.id = id;

      this.put("id", id);
   }
}
