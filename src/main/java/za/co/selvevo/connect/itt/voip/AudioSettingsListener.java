/*
 * Applies audio setting actions to a call already in progress, reading each value from the event
 * and passing it to the active controller. With no active controller the change is dropped,
 * because the retry tasks read their own stored settings when a session starts.
 */
package za.co.selvevo.connect.itt.voip;

import android.content.Context;

import app.call.CallController;
import za.co.selvevo.connect.itt.util.ActionType;
import za.co.selvevo.connect.itt.util.EventBase;
import za.co.selvevo.connect.itt.util.EventListener;

final class AudioSettingsListener implements EventListener {
    final PhoneService service;

    AudioSettingsListener(PhoneService service) {
        this.service = service;
    }

    @Override
    public final void onEvent(Context context, EventBase event) {
        // An event with no recognised action maps to null and is ignored, and action types other
        // than these three fall through the switch untouched.
        ActionType action = ActionType.fromEvent(event);
        if (action != null) {
            switch (action) {
                case AUDIO_CODEC: {
                    // A missing codec value defaults to the GSM code, and fromCode turns any
                    // unknown code into GSM, so setCodec always gets a defined payload type.
                    int c = event.getInt("codec", Codec.GSM.code);

                    Codec codec = Codec.fromCode(c);
                    CallController activeCall = service.activeCall.get();
                    if (activeCall != null) {
                        activeCall.setCodec(codec.payloadType);
                    }
                    break;
                }
                case AUDIO_MIC_VOLUME: {
                    CallController activeCall = service.activeCall.get();
                    if (activeCall != null) {
                        activeCall.setMicGain(event.getInt("level", 0));
                    }
                    break;
                }
                case AUDIO_JITTERBUFFER: {
                    CallController activeCall = service.activeCall.get();
                    if (activeCall != null) {
                        activeCall.setSpeakerGain(event.getInt("jitterbuffer", 5));
                    }
                    break;
                }
            }
        }
    }
}
