/*
 * SAX handler for a registration reply. startElement copies attributes of the response, deviceid
 * and fester elements into package-visible fields, which FesterRegistrar reads once parsing ends.
 * The defaults mean a reply without a response element reports code -1 with a generic message. A
 * non-blank newid is saved to shared preferences and sets deviceIdChanged.
 */
package za.co.selvevo.connect.itt.net;

import android.content.Context;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import za.co.selvevo.connect.itt.util.ViewUtils;

class RegistrationResponseHandler extends DefaultHandler {

   private static final String TAG = RegistrationResponseHandler.class.getSimpleName();

   int code = -1;
   String message = "Invalid response from registration server";
   private String id = "";
   String type = "";
   String host = "";
   int    port = 0;
   boolean deviceIdChanged = false;

   private Context context;

   RegistrationResponseHandler(Context context) {
      this.context = context;
   }

   @Override
   public void startDocument() {
      /* Called at start of parsing */
   }

   @Override
   public void endDocument() {
      /* Called at end of parsing */
   }

   @Override
   public void characters(char[] ch, int start, int length) {
   }

   @Override
   public void startElement(String uri, String localName, String qName, Attributes attributes) {

      // Any failure inside one element is swallowed, so fields set before it keep their new values
      // and later ones keep their old values. For example, code="abc" throws in parseInt before
      // message is read, leaving code -1 and the default message.
      try {

         if ("response".equals(localName)) {

            code = Integer.parseInt(attributes.getValue("", "code"));
            message = attributes.getValue("", "message");
            type = attributes.getValue("", "type");
            id = attributes.getValue("", "id");
         }

         if ("deviceid".equals(localName)) {

            String newId = attributes.getValue("", "newid");

            if (!ViewUtils.isBlankOrNull(newId)) {

               // commit writes synchronously, so the new id is stored before parsing continues;
               // mode 0 is MODE_PRIVATE.
               context.getSharedPreferences("device-info", 0).edit().putString("device-id-new", newId).commit();

               deviceIdChanged = true;
            }
         }

         if ("fester".equals(localName)) {

            host = attributes.getValue("", "host");
            // A missing or non-numeric port throws and is swallowed, leaving port 0 even though
            // host was already set.
            port = Integer.parseInt(attributes.getValue("", "port"));
         }
      }
      catch (Throwable ignored) {
      }
   }

   @Override
   public void endElement(String uri, String localName, String qName) {

   }
}
