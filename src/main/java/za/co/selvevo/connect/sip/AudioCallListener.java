/*
 * Listener set on outgoing calls in dial, relaying their events to the owner's CallListener. On
 * establishment it starts audio, unmutes, rebuilds owner.currentCall and reports onCallIncoming.
 * On end it reports that currentCall through onCallConnected.
 */
package za.co.selvevo.connect.sip;

import android.net.sip.SipAudioCall;

final class AudioCallListener extends SipAudioCall.Listener {

	final AndroidSip owner; 
	
	
	AudioCallListener(AndroidSip owner){
		
		this.owner = owner;
	}
	
	@Override
    public void onCallEnded(SipAudioCall call) {
        owner.callback.onCallConnected(owner, owner.currentCall);
    }
	
	@Override
    public void onCallEstablished(SipAudioCall call) {
        call.startAudio();
        
        if (call.isMuted()) {
            call.toggleMute();
        }

        // Uses the owner's callId from dial, which is "0" when no id was read.
        owner.currentCall = new SimpleCallInfo(owner.callId, call.getPeerProfile().getUserName());
        
        owner.callback.onCallIncoming(owner, owner.currentCall);
    }
}
