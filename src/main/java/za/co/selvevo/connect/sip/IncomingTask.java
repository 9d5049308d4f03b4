/*
 * Task queued by PJSIP.incoming on the one-thread executor, deciding whether an incoming call is
 * offered or refused. When the listener is busy it rejects the call, and otherwise it records the
 * id and reports onCallStarted.
 */
package za.co.selvevo.connect.sip;

final class IncomingTask implements Runnable {
        
	final PJSIP owner;
	final int callId;
	final String number;
	
        IncomingTask(final PJSIP owner, int callId, String number) {
            this.owner = owner;
            this.callId = callId;
            this.number = number;
        }

        @Override
        public void run() {
            try {
                if (owner.callback.isBusy()) {
                    // reject parses getNumber, which for PJSIPCall is the call id, so the id given
                    // here is the one hung up.
                    owner.reject(new PJSIPCall(callId, number));
                } else {

                    // Records the id in the shared currentCall so answer2, hangUp and sendDtmf
                    // target this call.
                    owner.currentCall.setCallID(callId);
                    owner.callback.onCallStarted(owner, new PJSIPCall(callId, number));
                }
            } catch (Throwable e) {
            }                    
        }
    }
