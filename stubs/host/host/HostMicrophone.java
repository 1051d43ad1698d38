package host;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * Host stand-in for a device's microphone, which Robolectric lacks: every recorder hears the level
 * set here, silence by default.
 */
@Implements(MediaRecorder.class)
public class HostMicrophone extends ShadowMediaRecorder {

    public static volatile int level;

    @Implementation
    protected int getMaxAmplitude() {
        return level;
    }
}
