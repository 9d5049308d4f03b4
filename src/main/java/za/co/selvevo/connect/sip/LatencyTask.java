/*
 * Task queued by PJSIP.ping that reports a round-trip value through onStatusChanged, ignoring any
 * Throwable.
 */
package za.co.selvevo.connect.sip;

final class LatencyTask implements Runnable {
        
	final PJSIP owner;
	final long now;
	final long then;
	
        LatencyTask(final PJSIP owner, long now, long then) {
            this.owner = owner;
            this.now = now;
            this.then = then;
        }

        @Override
        public void run() {
            try {

                // For example, now 350 000 000 and then 100 000 000 give 250; the division
                // truncates toward zero.
                int latency = (int) ((now - then) / 1000000l);
                owner.callback.onStatusChanged(latency);

            } catch (Throwable e) {
            }
        }
    }
