/*
 * Fills a numeric input with a one-time PIN taken from incoming SMS. createView builds the field
 * through TextInputControl and registers, on the activity, a receiver for the system's
 * SMS-received broadcast. The message bodies of each broadcast go through findOtp, and a match is
 * written into the field with setValue. The registration lasts until onDetach unregisters it, so
 * onDetach must follow each createView.
 */
package za.co.selvevo.connect.itt.gui.widget.controls;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import za.co.selvevo.connect.session.R;
import za.co.selvevo.connect.itt.entity.Template.TemplateElement;

/**
 * Numeric field for SMS_READER elements that fills itself with the one-time PIN (the first run
 * of 4 to 8 digits) of an SMS received while it is on screen. The screen asks for READ_SMS.
 */
public class SmsOtpControl extends TextInputControl {

    /**
     * The lookarounds forbid a digit on either side, so "Code 123456 ref 12" yields 123456, while
     * a run of ten digits yields nothing.
     */
    private static final Pattern OTP = Pattern.compile("(?<!\\d)\\d{4,8}(?!\\d)");

    private BroadcastReceiver receiver;

    private SmsOtpControl(TemplateElement element) {
        super(R.layout.control_numeric, element.getAttribute("label"), element.getAttribute("value"),
                element.getAttribute("length"), element);
    }

    public static SmsOtpControl create(TemplateElement element) {
        if (element != null && element.getAttribute("type").equals("SMS_READER")) {
            return new SmsOtpControl(element);
        }
        return null;
    }

    /**
     * The first OTP found in the bodies, or null.
     */
    static String findOtp(String... bodies) {
        for (String body : bodies) {
            // Bodies are checked in order and the first with a match wins; a null body counts as
            // empty.
            Matcher m = OTP.matcher(body == null ? "" : body);
            if (m.find()) {
                return m.group();
            }
        }
        return null;
    }

    @Override
    public final View createView(final Activity activity, ViewGroup viewGroup, LayoutInflater inflater) {
        final View view = super.createView(activity, viewGroup, inflater, new InputFilter[0]);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
                // With no messages the array is empty, and findOtp then returns null.
                String[] bodies = new String[messages == null ? 0 : messages.length];
                for (int i = 0; i < bodies.length; i++) {
                    bodies[i] = messages[i].getMessageBody();
                }
                String otp = findOtp(bodies);
                // With no PIN in any body, the field keeps its current text.
                if (otp != null) {
                    setValue(view, otp);
                }
            }
        };
        IntentFilter filter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        if (Build.VERSION.SDK_INT >= 33) {
            // The SMS broadcast comes from the system, so no other app needs to reach this receiver.
            activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Below API 33 the receiver is registered without an export flag.
            activity.registerReceiver(receiver, filter);
        }
        return view;
    }

    @Override
    public final void onDetach(View view) {
        if (receiver != null) {
            // Cleared so a second onDetach does not unregister twice, which would throw
            // IllegalArgumentException.
            view.getContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public final void bindView(View view) {
        view.setPadding(0, 0, 0, 0);
        // The cast needs MarginLayoutParams already on the view. Padding and margins are both
        // zeroed so the field sits flush.
        MarginLayoutParams mlp = (MarginLayoutParams) view.getLayoutParams();
        mlp.setMargins(0, 0, 0, 0);
        view.setLayoutParams(mlp);
    }
}
