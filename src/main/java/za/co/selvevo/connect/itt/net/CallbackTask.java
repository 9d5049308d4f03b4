/*
 * Holds one event so it can run later: run hands the event and the dispatcher's manager to
 * CM.onAction.
 */
package za.co.selvevo.connect.itt.net;

import za.co.selvevo.connect.itt.util.EventBase;

final class CallbackTask implements Runnable {

   final EventDispatcher dispatcher;
   final EventBase       event;

   CallbackTask(EventDispatcher dispatcher, EventBase event) {
      this.dispatcher = dispatcher;
      this.event = event;
   }

   @Override
   public final void run() {
      CM.onAction(dispatcher.manager, this.event);
   }
}
