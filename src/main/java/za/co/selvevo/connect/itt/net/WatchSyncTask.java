/*
 * Captures the sixteen arguments of one CM.connect call at construction so the call can run later
 * as a Runnable. run forwards every captured field unchanged. Because the fields are final,
 * running the same task again repeats the identical call.
 */
package za.co.selvevo.connect.itt.net;

import za.co.selvevo.connect.itt.entity.WatchData;
import za.co.selvevo.connect.itt.entity.WatchDevice;

final class WatchSyncTask implements Runnable {

   final CM service;

   final String sessionId;
   final int requestCode;
   final boolean forceRefresh;
   final WatchDevice device;
   final WatchData data;
   final String uiId;
   final String extras;
   final String token;
   final String key;
   final int    flags;
   final String tag;
   final String xml;
   final String signature;
   final String signed;
   final String parentId;

   WatchSyncTask(CM service, String sessionId, int requestCode, boolean forceRefresh, WatchDevice device, WatchData data, String uiId, String extras, String token, String key, int flags, String tag, String xml, String signature, String signed, String parentId) {

      // Values are stored as given without checks, so nulls reach CM.connect as they are.
      this.service = service;

      this.sessionId = sessionId;
      this.requestCode = requestCode;
      this.forceRefresh = forceRefresh;
      this.device = device;
      this.data = data;
      this.uiId = uiId;
      this.extras = extras;
      this.token = token;
      this.key = key;
      this.flags = flags;
      this.tag = tag;
      this.xml = xml;
      this.signature = signature;
      this.signed = signed;
      this.parentId = parentId;
   }

   @Override
   public final void run() {
      // Arguments must stay in the order of CM.connect's parameters; many are Strings, so
      // a swap would still compile.
      CM.connect(this.service, this.sessionId, this.requestCode, this.forceRefresh, this.device, this.data, this.uiId, this.extras, this.token, this.key, this.flags, this.tag, this.xml, this.signature, this.signed, this.parentId);
   }
}
