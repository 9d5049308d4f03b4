/*
 * Request parameters holding one "id" entry; the service and id also stay as fields.
 */
package za.co.selvevo.connect.itt.net;

import java.util.HashMap;

final class ReplenishParentParams extends HashMap<String, String> {

   final CM service;
   final String id;

   ReplenishParentParams(CM service, String id) {

      this.service = service;
      this.id = id;

      this.put("id", id);
   }
}
