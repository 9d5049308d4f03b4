/*
 * Task that copies a registration status into PJSIP.regStatus, skipping null values.
 */
package za.co.selvevo.connect.sip;

final class RegStatusTask implements Runnable {

	final PJSIP owner;
	final String status;


	RegStatusTask(final PJSIP owner, String status){
		this.owner = owner;
		this.status = status;
	}

	@Override
	public void run() {

		if(status!=null) owner.regStatus = status;

	}
}
