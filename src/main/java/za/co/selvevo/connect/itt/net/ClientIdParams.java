/*
 * Builds a one-entry string map whose "id" key holds the given id, keeping the CM reference and id
 * as fields.
 */
package za.co.selvevo.connect.itt.net;

import java.util.HashMap;

final class ClientIdParams extends HashMap<String, String> {

   final CM service;
   final String id;

   ClientIdParams(CM service, String id) {

      this.service = service;
      this.id = id;

      this.put("id", id);
   }
}
