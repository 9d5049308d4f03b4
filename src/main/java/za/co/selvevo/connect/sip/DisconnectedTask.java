/*
 * Task queued by PJSIP.disconnected on its one-thread executor. It reports onCallConnected with a
 * new PJSIPCall for the ended call, swallowing any Throwable.
 */
package za.co.selvevo.connect.sip;

final class DisconnectedTask implements Runnable {
            
	final PJSIP owner;
	final int callId;
	final String number;
	
        DisconnectedTask(final PJSIP owner, int callId, String number) {
            this.owner = owner;
            this.callId = callId;
            this.number = number;
        }

        @Override
        public void run() {
            try {

                owner.callback.onCallConnected(owner, new PJSIPCall(callId, number));

            } catch (Throwable e) {
            }
        }
    }
