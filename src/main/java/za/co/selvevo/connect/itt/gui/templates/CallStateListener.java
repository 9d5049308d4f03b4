package za.co.selvevo.connect.itt.gui.templates;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Hangs up the network call when a phone-line call goes off hook.
 */
final class CallStateListener extends PhoneStateListener {
    final TemplateCallViewActivity activity;

    CallStateListener(TemplateCallViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            activity.hangUp();
        }
    }
}
