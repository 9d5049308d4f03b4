package za.co.selvevo.connect.itt.net;

import java.util.HashMap;

/**
 * The session id goes under the plain "id" key.
 */
final class SessionIdParams2 extends HashMap<String, String> {

   final CM service;
   final String id;

   SessionIdParams2(CM service, String id) {

      this.service = service;
      this.id = id;

      this.put("id", id);
   }
}
