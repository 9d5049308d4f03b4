package za.co.selvevo.connect.sip;

/**
 * Task queued by PJSIP.ringing that calls onReady, swallowing any Throwable.
 */
final class RingingTask implements Runnable {

	final PJSIP owner;

	RingingTask(final PJSIP owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			
			owner.callback.onReady();

		} catch (Throwable e) {
		}
	}
}
