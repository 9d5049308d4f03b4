/*
 * Request parameters with "id", "api", "panenrollmentid" and "result" entries; the same four
 * values and the service are also kept as fields.
 */
package za.co.selvevo.connect.itt.net;

import java.util.HashMap;

final class HceTokenResponseParams extends HashMap<String, String> {

   final CM service;
   final String id;
   final String api;
   final String panEnrollmentId;
   final String result;

   HceTokenResponseParams(CM service, String id, String api, String panEnrollmentId, String result) {

      this.service = service;
      this.id = id;
      this.api = api;
      this.panEnrollmentId = panEnrollmentId;
      this.result = result;

      this.put("id", id);
      this.put("api", api);
      // The map key is all lowercase, unlike the panEnrollmentId field.
      this.put("panenrollmentid", panEnrollmentId);
      this.put("result", result);
   }
}
