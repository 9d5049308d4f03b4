/*
 * Request parameters holding one "token" entry; the service and token are also kept as fields.
 */
package za.co.selvevo.connect.itt.net;

import java.util.HashMap;

final class PushRegistrationParams extends HashMap<String, String> {

   final CM service;
   final String token;

   PushRegistrationParams(CM service, String token) {

      this.service = service;
      this.token = token;

      this.put("token", token);
   }
}
