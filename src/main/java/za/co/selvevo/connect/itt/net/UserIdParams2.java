package za.co.selvevo.connect.itt.net;

import java.util.HashMap;

/**
 * The user id goes under the plain "id" key.
 */
final class UserIdParams2 extends HashMap<String, String> {

   final CM service;
   final String id;

   UserIdParams2(CM service, String id) {

      this.service = service;
      this.id = id;

      this.put("id", id);
   }
}
