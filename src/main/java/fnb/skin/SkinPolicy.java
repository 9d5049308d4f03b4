package fnb.skin;

import android.content.Context;
import android.media.AudioManager;

/** Whether the app's own sounds (splash video) play: not while the phone's ringer is silent or on vibrate. */
public final class SkinPolicy {
    private static SkinPolicy instance;

    public static synchronized SkinPolicy getInstance(Context context) {
        if (instance == null) instance = new SkinPolicy();
        return instance;
    }

    public boolean isSoundMuted(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audio != null && audio.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }
}
