/*
 * Wraps the launch in a JUnit test so Robolectric supplies the Android runtime, then checks the
 * activity once a second until it finishes or the time runs out.
 */
package us.RalroVex.Cigarette;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;

import java.io.FileOutputStream;

import host.HostMicrophone;
import host.HostSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android does, with Robolectric as the host: the manifest's launch intent opens
 * its activity, which runs until it finishes or -Dseconds pass. -Dlevel sets the microphone's
 * level (0 is silence). The last frame is written to target/cigarette.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        HostMicrophone.level = Integer.getInteger("level", 0);
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The activity class comes from the manifest, but the cast below still requires the
        // launched activity to hold a CigaretteView first in its content.
        Class<? extends Activity> launched = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launched, intent).setup();
        Activity activity = controller.get();
        Cigarette.CigaretteView view = (Cigarette.CigaretteView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Defaults to 120 seconds; -Dseconds=30 gives an end 30000 ms from now.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 120);
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(1000);
            // Runs work posted to the main looper in the last second, such as the ad's load, which
            // would otherwise wait.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("burned: " + view.getBurnedCigaretteInProcentages() + "%");
        }
        System.out.println(activity.isFinishing() ? "finished" : "still burning after the time limit");
        // Pausing stops the drawing loop, so the saved frame is not being drawn into while it is
        // compressed.
        controller.pause();
        Bitmap frame = ((HostSurfaceView.Holder) view.getHolder()).frame;
        // The target directory must already exist, or FileOutputStream throws before anything is
        // written.
        try (FileOutputStream png = new FileOutputStream("target/cigarette.png")) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }
}
