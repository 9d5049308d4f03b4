/*
 * Task queued by PJSIP.connected on its one-thread executor. It reports onCallIncoming with a new
 * PJSIPCall built from the id and remote URI, swallowing any Throwable.
 */
package za.co.selvevo.connect.sip;

final class ConnectedTask implements Runnable {
            
	final PJSIP owner;
	final int callId;
	final String number;
	
        ConnectedTask(final PJSIP owner, int callId, String number) {
            this.owner = owner;
            this.callId = callId;
            this.number = number;
        }

        @Override
        public void run() {
            try {

                owner.callback.onCallIncoming(owner, new PJSIPCall(callId, number));

            } catch (Throwable e) {
            }
        }
    }
