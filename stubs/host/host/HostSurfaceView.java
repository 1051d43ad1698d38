/*
 * In this stub, lockCanvas wraps one display-sized Bitmap and unlockCanvasAndPost only counts the
 * frame, where Android posts the buffer for display.
 */
package host;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Host stand-in for a device's drawing surface, which Robolectric lacks: every SurfaceView's holder
 * has a valid surface, and its canvas draws into a Bitmap the size of the display.
 */
@Implements(SurfaceView.class)
public class HostSurfaceView extends ShadowSurfaceView {

    private final Holder holder = new Holder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    public static class Holder extends FakeSurfaceHolder {

        private final DisplayMetrics display = Resources.getSystem().getDisplayMetrics();
        public final Bitmap frame = Bitmap.createBitmap(display.widthPixels, display.heightPixels, Bitmap.Config.ARGB_8888);
        public volatile int frames;

        private final Surface surface = new Surface() {
            @Override
            public boolean isValid() {
                return true;
            }
        };

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public Canvas lockCanvas() {
            return new Canvas(frame);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            frames++;
        }
    }
}
