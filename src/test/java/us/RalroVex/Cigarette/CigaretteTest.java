/*
 * Drives the Cigarette activity under Robolectric with native graphics and the host shadows:
 * HostMicrophone fixes the loudness every recorder reports, and HostSurfaceView's holder counts
 * frames drawn into a Bitmap. Tests launch through the manifest and wait on the frame counter.
 * They then read the view's private fields by reflection to check burning per frame, glow, smoke
 * aim, preference effects, ads and cleanup.
 */
package us.RalroVex.Cigarette;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.getStaticField;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.OrientationEventListener;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.gms.ads.InterstitialAd;
import com.plattysoft.leonids.ParticleSystem;
import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;

import host.HostMicrophone;
import host.HostSurfaceView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CigaretteTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<Cigarette> controller;
    private Cigarette.CigaretteView view;
    private HostSurfaceView.Holder holder;

    /** Opens the manifest's launch intent; sets it going unless only created. */
    private Cigarette launch(boolean going, int... smokeeSensSpeed) {
        // Values go to smokee, sens and speed in that order, so fewer arguments leave the later
        // keys unwritten; commit writes synchronously, so the values are stored before the
        // activity is built.
        String[] keys = {"smokee", "sens", "speed"};
        for (int n = 0; n < smokeeSensSpeed.length; n++)
            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putInt(keys[n], smokeeSensSpeed[n]).commit();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(Cigarette.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(Cigarette.class, intent);
        // setup takes the activity through create, start and resume to visible, while create runs
        // only onCreate.
        controller = going ? controller.setup() : controller.create();
        // The custom view is the content frame's first child, and its holder comes from
        // HostSurfaceView.
        view = (Cigarette.CigaretteView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
        holder = (HostSurfaceView.Holder) view.getHolder();
        return controller.get();
    }

    private void waitForFrames(int frames) throws InterruptedException {
        // Polls every 20 ms up to 500 times, about 10 seconds, before asserting that the count was
        // reached.
        for (int n = 0; n < 500 && holder.frames < frames; n++)
            Thread.sleep(20);
        assertTrue(holder.frames >= frames);
    }

    private double burned() {
        return getField(view, "burnedCigaretteInProcentages");
    }

    private Drawable glow() {
        return getField(view, "heatOfCigarette");
    }

    @After
    public void stop() {
        // These fields are static, so each test restores silence and an available microphone for
        // the next one.
        HostMicrophone.level = 0;
        HostMicrophone.unavailable = false;
        if (view != null)
            view.onPause();
    }

    @Test
    public void startsFullScreenWithScreenOnAndTheHint() {
        Cigarette activity = launch(true);
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals("Blow on the mic on the bottom of your device", ShadowToast.getTextOfLatestToast());
        assertEquals(context.getResources().getDisplayMetrics().widthPixels, (int) getField(activity, "measuredWidth"));
    }

    @Test
    public void silenceBurnsThreeHundredthsAFrameAndDrawsTheCigarette() throws Exception {
        launch(true);
        waitForFrames(3);
        // The view is paused first, so the frame count and the burned amount stop changing before
        // they are compared.
        view.onPause();
        // Silence is expected to burn 0.03 per frame; after 3 frames, that is 0.09.
        assertEquals(0.03 * holder.frames, burned(), 1e-9);
        assertEquals(129, glow().getAlpha());
        Bitmap frame = holder.frame;
        // The corner is expected to be the black background. The other points lie on the drawing
        // at fixed colours, with the glow's centre mostly red.
        assertEquals(Color.BLACK, frame.getPixel(0, 0));
        assertEquals(0xFFF5F0E1, frame.getPixel(frame.getWidth() / 2, frame.getHeight() * 9 / 10));
        Rect tip = glow().getBounds();
        assertEquals(0xFF464646, frame.getPixel(tip.left + 1, tip.top + 1));
        int glowing = frame.getPixel(tip.centerX(), tip.centerY());
        assertTrue(Color.red(glowing) > 150 && Color.green(glowing) < 100);
    }

    @Test
    public void withoutTheMicrophoneSilenceStillBurns() throws Exception {
        // setAudioSource now throws in the shadow, yet burning is still expected at the silent
        // rate.
        HostMicrophone.unavailable = true;
        launch(true);
        waitForFrames(3);
        view.onPause();
        assertEquals(0.03 * holder.frames, burned(), 1e-9);
    }

    @Test
    public void blowingBurnsAtTheBlowingSpeedWithABrightGlow() throws Exception {
        // 20000 is above every smoke threshold the preference test sees, and the test expects 0.4
        // per frame and full glow alpha.
        HostMicrophone.level = 20000;
        launch(true);
        waitForFrames(3);
        view.onPause();
        assertEquals(0.4 * holder.frames, burned(), 1e-6);
        assertEquals(255, glow().getAlpha());
    }

    @Test
    public void finishesOnceThirtyNinePercentHasBurned() throws Exception {
        HostMicrophone.level = 20000;
        // The preferences are smokee 1, sens 1 and speed 2. The loop waits up to about 10 seconds
        // for the activity to finish itself.
        Cigarette activity = launch(true, 1, 1, 2);
        assertFalse(activity.isFinishing());
        for (int n = 0; n < 500 && !activity.isFinishing(); n++)
            Thread.sleep(20);
        assertTrue(activity.isFinishing());
        // Finishing is expected only once at least 39 percent has burned.
        assertTrue(burned() >= 39);
    }

    @Test
    public void preferencesSetSmokeThresholdAndSpeed() {
        // launch(false) runs only onCreate, which must be enough to set these fields; smokee 0 is
        // expected to turn smoke off.
        Cigarette activity = launch(false, 0, 0, 0);
        assertFalse(getField(activity, "isSmoke"));
        assertEquals(17000, activity.SMOKE_ON_LOUDNESS, 0);
        assertEquals(0.1, activity.BURNING_SPEED_WHEN_BLOWING, 1e-6);
        activity = launch(false, 2, 2, 2);
        // particleSystem is static, so this reads the one the latest activity set.
        assertEquals(270, ((ParticleSystem) getStaticField(Cigarette.class, "particleSystem")).maxParticles);
        assertEquals(13000, activity.SMOKE_ON_LOUDNESS, 0);
        assertEquals(1, activity.BURNING_SPEED_WHEN_BLOWING, 0);
        activity = launch(false, 7, 7, 7);
        assertEquals(90, ((ParticleSystem) getStaticField(Cigarette.class, "particleSystem")).maxParticles);
        assertEquals(15000, activity.SMOKE_ON_LOUDNESS, 0);
        assertEquals(0.6, activity.BURNING_SPEED_WHEN_BLOWING, 0);
    }

    @Test
    public void smokeComesFromTheTipAimedByOrientation() throws Exception {
        Cigarette activity = launch(true);
        waitForFrames(2);
        view.onPause();
        ParticleSystem smoke = getStaticField(Cigarette.class, "particleSystem");
        // The smoke's emit point is expected at the centre of the glowing tip's bounds.
        assertEquals(glow().getBounds().centerX(), smoke.emitX);
        assertEquals(glow().getBounds().centerY(), smoke.emitY);
        ((OrientationEventListener) getField(activity, "myOrientationEventListener")).onOrientationChanged(0);
        assertEquals(265, smoke.minAngle);
        assertEquals(275, smoke.maxAngle);
    }

    @Test
    public void startShowsUnityAdWhileInterstitialLoadsAndBackShowsIt() {
        // The Unity show count is static, so the test compares against its value before launch.
        int shown = ShowAdPlacementContent.shown;
        Cigarette activity = launch(true);
        assertEquals(shown + 1, ShowAdPlacementContent.shown);
        // Idling the main looper runs InterstitialAd's posted load, so the ad becomes loaded.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        InterstitialAd interstitial = getField(activity, "mInterstitialAd");
        assertTrue(interstitial.isLoaded());
        // Back shows the loaded ad, whose show calls onAdClosed at once in the InterstitialAd used
        // here, and the activity is then expected to finish.
        activity.onBackPressed();
        assertFalse(interstitial.isLoaded());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backBeforeTheInterstitialLoadsGoesBack() {
        Cigarette activity = launch(false);
        // Before the load lands, back is expected to finish straight away, and the pending load
        // still completes on idle.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((InterstitialAd) getField(activity, "mInterstitialAd")).isLoaded());
    }

    @Test
    public void backBeforeTheEndStopsPollingAndTheOrientationSensor() throws Exception {
        SensorManager sensors = context.getSystemService(SensorManager.class);
        // Adding an accelerometer lets the orientation listener register, so its later removal can
        // be checked.
        Shadows.shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Cigarette activity = launch(true);
        assertFalse(Shadows.shadowOf(sensors).getListeners().isEmpty());
        Thread polling = getField(activity, "checkingIfSmokedThread");
        activity.onBackPressed();
        // Waits up to two seconds for the polling thread to end after back.
        polling.join(2000);
        assertFalse(polling.isAlive());
        // The listener check comes only after the rest of the lifecycle has run.
        controller.pause().stop().destroy();
        assertTrue(Shadows.shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void pauseStopsTheLoopAndReleasesTheRecorderAndResumeStartsThem() throws Exception {
        launch(true);
        waitForFrames(2);
        // The recorder inside the view's sound meter is read now, because pause is expected to
        // release it.
        MediaRecorder recorder = getField(getField(view, "soundMeter"), "mRecorder");
        controller.pause();
        assertNull(getField(view, "myThread"));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, Shadows.shadowOf(recorder).getState());
        int frames = holder.frames;
        // 300 ms without a new frame shows that the drawing loop stopped.
        Thread.sleep(300);
        assertEquals(frames, holder.frames);
        controller.resume();
        // Resume is expected to create the sound meter again and restart the frames.
        assertNotNull(getField(view, "soundMeter"));
        waitForFrames(frames + 2);
    }
}
