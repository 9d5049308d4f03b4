/*
 * Builds a one-entry map whose "havekey" value is "true" or "false", taken from
 * service.connectionInfo.isStored(service).
 */
package za.co.selvevo.connect.itt.net;

import java.util.HashMap;

final class HasKeyParams extends HashMap<String, String> {

   final CM service;

   HasKeyParams(CM service) {

      this.service = service;

      this.put("havekey", (this.service.connectionInfo.isStored(this.service) ? "true" : "false"));
   }
}
