/*
 * Builds a one-entry map whose "id" is always the constant "ui.resume".
 */
package za.co.selvevo.connect.itt.net;

import java.util.HashMap;

final class UiResumeEventParams extends HashMap<String, String> {

   final CM service;

   UiResumeEventParams(CM service) {

      this.service = service;

      this.put("id", "ui.resume");
   }
}
