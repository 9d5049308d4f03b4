/*
 * Builds a one-entry map whose "key" entry holds the given key, kept also as a field.
 */
package za.co.selvevo.connect.itt.net;

import java.util.HashMap;

final class KeyParams extends HashMap<String, String> {

   final CM service;
   final String key;

   KeyParams(CM service, String key) {

      this.service = service;
      this.key = key;

      this.put("key", key);
   }
}
