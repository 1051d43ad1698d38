/*
 * Shows a full-screen cigarette that burns down while the user blows into the microphone, with
 * particle smoke and ads. onCreate reads the smoke, sensitivity and speed preferences into fields
 * and builds the CigaretteView and a watcher thread. It also sets up an orientation listener that
 * turns the smoke's angle with the device. onResume starts the view's drawing thread and the
 * watcher. The drawing thread redraws about every 60 ms, reads loudness through SoundMeter and
 * raises burnedCigaretteInProcentages; the watcher polls that value and finishes the activity near
 * BURN_UNTIL_PROC. The static view and particle system are shared by the activity, its listener
 * and the view.
 */
package us.RalroVex.Cigarette;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.plattysoft.leonids.ParticleSystem;
import com.plattysoft.leonids.modifiers.AlphaModifier;
import com.plattysoft.leonids.modifiers.ScaleModifier;
import com.unity3d.services.monetization.UnityMonetization;
import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent;
import com.unity3d.services.monetization.placementcontent.core.PlacementContent;

public class Cigarette extends Activity {

	private Context hostContext = this;
	private Activity hostActivity = this;
    /**
     * Static, and replaced on each onCreate.
     */
    private static CigaretteView myLightingCigarette;
	/**
	 * Last corrected orientation in degrees, written by the orientation listener.
	 */
	private static double myDegrees = 0;
	
	/**
	 * Screen size defaults, replaced in onCreate before the view lays out.
	 */
	private int measuredWidth = 1080;	// default width and height
	private int measuredHeight = 1920;

    private Thread checkingIfSmokedThread;

    private static ParticleSystem particleSystem;

	/**
	 * Percent of the cigarette burned per loud frame; set from the "speed" preference.
	 */
	public double BURNING_SPEED_WHEN_BLOWING = 0.6; 
	/**
	 * Peak microphone amplitude above which a frame counts as blowing; a lower value is more
	 * sensitive. Set from "sens".
	 */
	public double SMOKE_ON_LOUDNESS = 15000;
    private OrientationEventListener myOrientationEventListener;
    private SharedPreferences prefs;
    /**
     * False when the "smokee" preference is 0, which skips every particle system.
     */
    private boolean isSmoke=true;
    private InterstitialAd mInterstitialAd;

    /**
     * Shows the AdMob interstitial if loaded, else a Unity "video" placement of type SHOW_AD;
     * called once at the end of onCreate.
     */
    private void ads() {
        if(mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else if (UnityMonetization.isReady("video")) {
            PlacementContent placementContent = UnityMonetization.getPlacementContent("video");
            if (placementContent.getType().equalsIgnoreCase("SHOW_AD")) {
                ((ShowAdPlacementContent) placementContent).show(this, null);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With an ad ready, back shows it first and this listener finishes the activity when it
        // closes; it replaces the reload listener set in onCreate.
        if(mInterstitialAd.isLoaded()) {
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    finish();
                }
            });
            mInterstitialAd.show();
        } else super.onBackPressed();
    }

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build()); // Reload after watching
            }
        });
        UnityMonetization.initialize(this, "YOUR_UNITY_GAME_ID", null, false);
        new FlurryAgent.Builder().withLogEnabled(true).withCaptureUncaughtExceptions(true).build(this, "YOUR_FLURRY_API_KEY");

	    // Preferences are the per-package file; "smokee", "sens" and "speed" each default to 1.
	    prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);

		myLightingCigarette = new CigaretteView(this);
		// Keeps the screen on while the cigarette burns.
		getWindow().addFlags(	WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(myLightingCigarette);
		// Showing "Blow on the mic" message
		Toast.makeText(getApplicationContext(),
				"Blow on the mic on the bottom of your device" , Toast.LENGTH_LONG).show();

		// Set the width and height
		WindowManager screen = getWindowManager();
		// getSize needs API 13; older devices use the deprecated width and height getters.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            screen.getDefaultDisplay().getSize(size);
            measuredWidth = size.x;
            measuredHeight = size.y;
        } else {
            Display display = screen.getDefaultDisplay();
            measuredWidth =  display.getWidth();
            measuredHeight = display.getHeight();
        }

        int amountOfParticles = 90;

        // smokee 0 turns smoke off, 1 keeps 90 particles, 2 triples them to 270.
        if (prefs.getInt("smokee", 1) == 0){
            isSmoke = false;
        }
        else if (prefs.getInt("smokee", 1) == 2) {
            amountOfParticles = 270;
        }
        // sens 0, 1 and 2 map to thresholds 17000, 15000 and 13000; any other value keeps 15000.
        if (prefs.getInt("sens", 1) == 0)
            SMOKE_ON_LOUDNESS = 17000;
        else if (prefs.getInt("sens", 1) == 1)
            SMOKE_ON_LOUDNESS = 15000;
        else if (prefs.getInt("sens", 1) == 2)
            SMOKE_ON_LOUDNESS = 13000;
        // speed 0, 1 and 2 map to 0.1, 0.4 and 1 percent per loud frame; other values keep the
        // field's 0.6.
        if (prefs.getInt("speed", 1) == 0)
            BURNING_SPEED_WHEN_BLOWING = 0.1F;
        else if (prefs.getInt("speed", 1) == 1)
            BURNING_SPEED_WHEN_BLOWING = 0.4F;
        else if (prefs.getInt("speed", 1) == 2)
            BURNING_SPEED_WHEN_BLOWING = 1F;

        checkingIfSmokedThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Polls every 200 ms. With BURN_UNTIL_PROC at 40 the activity ends once 39% has
                // burned. Polling also stops once the activity is finishing, as after back.
                while (!isFinishing() && myLightingCigarette.getBURN_UNTIL_PROC() - 1 > myLightingCigarette.getBurnedCigaretteInProcentages()) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) { }
                }
                finish(); // Finish the activity
            }
        });

		if (isSmoke) {
			// Holds up to amountOfParticles smoke puffs, each living 29.5 s.
			particleSystem = new ParticleSystem(this, amountOfParticles, R.drawable.abbb, 29500);
            // Puffs fade in over 300 ms, fade to alpha 20 by 12 s and grow from 4% to 120% size by
            // 13 s. Emission begins off-screen at (-5000, -5000), amountOfParticles/30 per second
            // (3 for 90 particles), until initCigaretteLayout moves the emitter to the tip.
            particleSystem.setSpeedByComponentsRange(0.01f, 0.04f, -0.01f, -0.02f)
					.setAcceleration(0.0000003F, 30)
					.setInitialRotationRange(0, 360)
					.addModifier(new AlphaModifier(0, 255, 0, 300))
					.addModifier(new AlphaModifier(255, 20, 300, 12000))
					.addModifier(new ScaleModifier(0.04f, 1.2f, 300, 13000)).emit(-5000, -5000, amountOfParticles / 30);
		}
        // init orientation
        myOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {

			@Override
			public void	onOrientationChanged(int orientation){
				// The sensor angle is measured against the device's natural orientation, so the
				// display rotation is added: 300 degrees sensed at ROTATION_90 becomes 390, then
				// 30.
				WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				int rotation = wm.getDefaultDisplay().getRotation();
				if (rotation == Surface.ROTATION_90)
					orientation = orientation + 90;
				if (rotation == Surface.ROTATION_180)
					orientation = orientation + 180;
				if (rotation == Surface.ROTATION_270) 
					orientation = orientation + 270;
				// Only values above 360 are wrapped, so exactly 360 stays.
				if (orientation > 360)
					orientation = orientation - 360;
				myDegrees = orientation;
				// The mirrored angle sets the smoke heading with a 10-degree spread: orientation 0
				// gives 360, so puffs move between 265 and 275 degrees.
				orientation = 360 - orientation;
                if (isSmoke) {
                    particleSystem.setSpeedModuleAndAngleRange(0.019f, 0.03f, orientation - 95, orientation - 85);
                }
			}

		};
		
		// Without an orientation sensor the smoke keeps the direction from its initial setup.
		if (myOrientationEventListener.canDetectOrientation())	
			myOrientationEventListener.enable();
        ads();

	}

	@Override
	protected void onResume() {
        super.onResume();
        try {
            myLightingCigarette.onResume();
            // Exceptions from resuming the view or starting the watcher are ignored.
            checkingIfSmokedThread.start();
        } catch (Exception e) {
        }
	}

    @Override
	protected void onPause() {
		super.onPause();
		myLightingCigarette.onPause();
		// Dropping the reference does not stop the watcher; it exits on its own when the burn
		// target is reached or the activity is finishing.
		checkingIfSmokedThread = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops orientation callbacks; the view's drawing thread is stopped in onPause.
		myOrientationEventListener.disable();
	}
	
	/**
	 * Moves the smoke emitter; particleSystem exists only when isSmoke was true in onCreate.
	 */
	public static void setParticleSystem(int center_x, int center_y){particleSystem.updateEmitPoint(center_x, center_y);}
	
	/**
	 * Draws the cigarette on a SurfaceView from its own thread and tracks how much has burned.
	 */
	class CigaretteView extends SurfaceView implements Runnable,
        SurfaceHolder.Callback {
        // milliSeconds of sleep time between refreshes
        private int RUNNING_SLEEP_TIME = 60;
        /**
         * Frames of full glow kept after a loud frame, so one blow glows for about three frames.
         */
        private int STAY_BURNING_AFTER_BLOW = 3;
        /**
         * Base alpha of the glow drawable; the loudness boost adds to it, capped at 255.
         */
        private int HEAT_TRANSP_ON_WAIT = 94;
        private int burningStay=0;
        /**
         * Cigarette height as a percent of screen height; on a 1920 px screen it is about 1708 px.
         */
        private double CIGARETTE_HEIGHT_IN_PROC = 89;
        /**
         * Width as a percent of screen height, centred: 9.5% of 1920 is 182.4 px, so on a 1080 px
         * wide screen it spans 448.8 to 631.2.
         */
        private double CIGARETTE_WIDTH_PROPORTION = 9.5;
        /**
         * Burn percent at which blowing stops refreshing the glow and the watcher ends the
         * activity.
         */
        private double BURN_UNTIL_PROC = 40;

        /**
         * Percent burned per frame without blowing; at 60 ms or more a frame, 39 percent takes at
         * least 78 s of idle burning.
         */
        private double BURNING_SPEED_WHEN_WAIT = 0.03;
        private double burnedCigaretteInProcentages = 0;

        private Drawable topOfCigarette, heatOfCigarette;
        private int heatLeftX, heatLeftY, heatRightX, heatRightY;
        private double myLeft_X, myLeft_Y, myRight_X, myRight_Y;
        private double top_HeatY, bottom_HeatY;

        private Bitmap myCigarette;
        private Thread myThread = null;
        private boolean firstRound = true;
        private boolean isRunning = false;
        private Canvas myCanvas = null;
        private SurfaceHolder myHolder;
        private SoundMeter soundMeter;
        /**
         * Set by onResume so surfaceCreated does not start a second drawing thread; a failed frame
         * clears it.
         */
        private boolean threadRunned = false;
        private int myCurrentLoudness;

        public CigaretteView(Context context) {
            super(context);
            myHolder = getHolder();
            getHolder().addCallback(this);

            if (isSmoke) {
	            // A one-shot burst of 500 particles, with room for 1000, emitted from this view
	            // when it is built.
	            ParticleSystem pSystem = new ParticleSystem((Activity) getContext(),
			            1000, R.drawable.abbb, 100000);
                pSystem.setSpeedRange(0.02f, 0.05f).oneShot(this, 500);
            }
        }

        public void onPause() {
            // The loop is stopped and the thread joined before the recorder is stopped, so no
            // frame reads a released recorder.
            isRunning = false;
            try {
                myThread.join();
            } catch (Exception e) {
            }
            try {
                soundMeter.stop();
            } catch (Exception e) {
            }
            soundMeter = null;
            myThread = null;
        }

        public int getBurnedCigaretteInProcentages() {
            // Truncated to whole percent, so the watcher compares integers.
            return (int) burnedCigaretteInProcentages;
        }

        public int getBURN_UNTIL_PROC() {
            return (int) BURN_UNTIL_PROC;
        }

        @Override
        public void run() {// run

            while (isRunning) {
                // While the surface is invalid the loop repeats without sleeping until it becomes
                // valid.
                if (myHolder.getSurface().isValid()) {

                    try {
                        Thread.sleep(RUNNING_SLEEP_TIME);
                    } catch (InterruptedException e) {
                    }
                    try {
                        myCanvas = myHolder.lockCanvas();

                        synchronized (myHolder) {

                            // firstRound is not cleared in the code here, so the layout, including
                            // decoding and cropping the bitmap, is rebuilt each frame; that is how
                            // the drawn stub follows the burn.
                            if (firstRound) {
                                initCigaretteLayout();
                            } // if (first start)

                            Paint p = new Paint();
                            p.setColor(Color.parseColor("#000000")); // fill the background in black
                            myCanvas.drawRect(0, 0, measuredWidth, measuredHeight,
                                    p);
                            myCanvas.drawBitmap(myCigarette, (int) myLeft_X,
                                    (int) myLeft_Y, null);
                            // Here after the Cigarette - little top put a cap
                            // to it..
                            topOfCigarette.draw(myCanvas);

                            // Do the drawings of the mic - and the cool heat on
                            // the top of the cigarette
                            // According to audio data sample

                            soundMeter.start();
                            // getMaxAmplitude gives the peak since its last call, so each frame
                            // sees the loudest sample of its own interval.
                            myCurrentLoudness = (int) soundMeter
                                    .getAmplitude();

                            // A loud frame before the burn target resets burningStay to 3.
                            if (myCurrentLoudness > SMOKE_ON_LOUDNESS && burnedCigaretteInProcentages < BURN_UNTIL_PROC)
                                burningStay = STAY_BURNING_AFTER_BLOW;

                            // Glow boost: 35 times the square root of burningStay (at least 1)
                            // plus loudness/128; burningStay 3 and loudness 16000 give 60.6 + 125,
                            // truncated to 185.
                            int heatTransparency = (int) (Math
                                    .sqrt((burningStay < 1) ? 1 : burningStay) * 35 + myCurrentLoudness / 128);

                            // Alpha is 94 plus the boost, capped: 94 + 185 = 279 becomes 255.
                            heatOfCigarette.setAlpha((HEAT_TRANSP_ON_WAIT + heatTransparency <= 255 ? HEAT_TRANSP_ON_WAIT + heatTransparency : 255));
                            heatOfCigarette.draw(myCanvas);

                            if (myCurrentLoudness > SMOKE_ON_LOUDNESS) {
                                // While loud, the blowing speed is added unless its heat-scaled
                                // share is below the idle speed: speed 0.4 with boost 35 gives
                                // 0.055, so 0.4 is added; speed 0.1 gives 0.014, so 0.03 is added.
                                burnedCigaretteInProcentages += ((BURNING_SPEED_WHEN_BLOWING * heatTransparency) / 255) < BURNING_SPEED_WHEN_WAIT ? BURNING_SPEED_WHEN_WAIT : BURNING_SPEED_WHEN_BLOWING;
                            } else
                                burnedCigaretteInProcentages += BURNING_SPEED_WHEN_WAIT;
                            // Counts the post-blow glow down one frame at a time, never below
                            // zero.
                            burningStay = (burningStay > 0) ? (burningStay - 1) : 0;
                        } // synchronized

                    } catch (Exception e) {
                        // A failed frame clears threadRunned, letting a later surfaceCreated start
                        // another thread.
                        threadRunned = false;
                    } finally {
                        try {
                            if (myCanvas != null)
                                myHolder.unlockCanvasAndPost(myCanvas);
                        } catch (Exception e) {
                        }
                    }
                } // if (surface is valid)
            } // while (running)
        }

        private void initCigaretteLayout() {
            // Left edge centres the cigarette; the top is the screen height minus the cigarette
            // height, moved down by the burned share. On a 1920 px view with 10% burned that is
            // 211 + about 171 = 382.
            myLeft_X = (measuredWidth - CIGARETTE_WIDTH_PROPORTION * measuredHeight / 100) / 2;
            myLeft_Y = (int) (measuredHeight - CIGARETTE_HEIGHT_IN_PROC * measuredHeight / 100)
                    + CIGARETTE_HEIGHT_IN_PROC * getHeight() / 100.0 * burnedCigaretteInProcentages / 100;
            // Got it - will make the cigarette to be in a fixed height from the
            // bottom of the phone

            myRight_X = (measuredWidth + CIGARETTE_WIDTH_PROPORTION * measuredHeight / 100) / 2;
            myRight_Y = measuredHeight;

            // The glow band runs from a tenth of the cigarette height above the top (about 171 px
            // on 1920) to a twentieth of screen height below it (96 px).
            bottom_HeatY = myLeft_Y + myRight_Y / 20;
            top_HeatY = myLeft_Y - CIGARETTE_HEIGHT_IN_PROC * measuredHeight / 1000;

            // The drawings of the cigarette
            myCigarette = BitmapFactory.decodeResource(getResources(), R.drawable.avrfe);
            // Scaled to the full unburned size first, 182 × 1708 px on a 1080 × 1920 screen.
            myCigarette = Bitmap.createScaledBitmap(myCigarette, (int) (myRight_X - myLeft_X), (int) (measuredHeight * CIGARETTE_HEIGHT_IN_PROC / 100), false);
            // Crops the burned share off the top; drawn at myLeft_Y, the stub's bottom stays at
            // the screen bottom.
            myCigarette = Bitmap.createBitmap(myCigarette,
                    0, (int) (myCigarette.getHeight() * burnedCigaretteInProcentages / 100),
                    myCigarette.getWidth(), (int) (myCigarette.getHeight() - myCigarette.getHeight() * burnedCigaretteInProcentages / 100));
            topOfCigarette = getResources().getDrawable(R.drawable.aggg);
            topOfCigarette.setBounds((int) myLeft_X, (int) top_HeatY,
                    (int) myRight_X, (int) bottom_HeatY);

            heatOfCigarette = getResources().getDrawable(R.drawable.abtd);
            heatLeftX = (int) myLeft_X;
            heatLeftY = (int) top_HeatY;
            heatRightX = (int) myRight_X;
            heatRightY = (int) bottom_HeatY;
            if (isSmoke) {
                // Puts the smoke emitter at the centre of the glow band.
                setParticleSystem((heatLeftX + heatRightX) / 2,(heatLeftY + heatRightY) / 2);
            }
            heatOfCigarette.setBounds(heatLeftX, heatLeftY, heatRightX, heatRightY);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Starts a drawing thread only while threadRunned is false, that is before onResume or
            // after a frame has failed.
            if (!threadRunned) {
                myThread = new Thread(this);
                myThread.start();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
        }

        public void onResume() {
            // The flags are set before the thread starts so its loop runs and surfaceCreated
            // starts no other thread.
            isRunning = true;
            threadRunned = true;
            myThread = new Thread(this);
            myThread.start();
            soundMeter = new SoundMeter();
            try {
                soundMeter.start();
            } catch (Exception e) {
            }
        }
    }

	/**
	 * Reads microphone loudness by running a recorder and polling its peak amplitude.
	 */
	class SoundMeter {
		private MediaRecorder mRecorder = null;

		public void start() {
			if (mRecorder == null) {
				mRecorder = new MediaRecorder();
				try {
					mRecorder
							.setAudioSource(MediaRecorder.AudioSource.MIC);
					mRecorder
							.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
					mRecorder
							.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
					// Output goes to /dev/null, so nothing is kept; only the amplitude is used.
					mRecorder.setOutputFile("/dev/null");
					mRecorder.prepare();
					mRecorder.start();
				} catch (Exception e) {
					// A microphone that can't be had is released; getAmplitude then returns 0.
					mRecorder.release();
					mRecorder = null;
				}
			}
		}

		public void stop() {
			if (mRecorder != null) {
				mRecorder.stop();
				mRecorder.release();
				mRecorder = null;
			}
		}

		public double getAmplitude() {
			// Returns 0 without a recorder, which is below each threshold set in onCreate.
			if (mRecorder != null)
				return (mRecorder.getMaxAmplitude());
			else
				return 0;

		}
	}

}
