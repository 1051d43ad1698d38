package host;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * Host stand-in for a device's microphone, which Robolectric lacks: every recorder hears the level
 * set here, silence by default. While it is unavailable, as without the permission, setting the
 * audio source fails; as on a device, a recorder without one has no amplitude.
 */
@Implements(MediaRecorder.class)
public class HostMicrophone extends ShadowMediaRecorder {

    public static volatile int level;

    public static volatile boolean unavailable;

    @Implementation
    protected void setAudioSource(int audioSource) {
        if (unavailable)
            throw new RuntimeException("setAudioSource failed.");
        super.setAudioSource(audioSource);
    }

    @Implementation
    protected int getMaxAmplitude() {
        if (getState() == STATE_INITIAL)
            throw new IllegalStateException("no audio source");
        // The same level is returned on every call; a real recorder's first call gives 0.
        return level;
    }
}
