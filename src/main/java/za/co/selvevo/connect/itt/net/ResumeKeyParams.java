/*
 * Request parameters holding one "key" entry; the service and key also stay as fields.
 */
package za.co.selvevo.connect.itt.net;

import java.util.HashMap;

final class ResumeKeyParams extends HashMap<String, String> {

   final CM service;
   final String key;

   ResumeKeyParams(CM service, String key) {

      this.service = service;
      this.key = key;

      this.put("key", key);
   }
}
