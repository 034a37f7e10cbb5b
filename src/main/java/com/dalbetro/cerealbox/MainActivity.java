/*
 * Hosts a native game engine inside an Android activity. On creation it loads the native library,
 * passes the engine the assets, a shared audio sample array and the files directory, and then
 * forwards lifecycle, surface, frame, touch and controller events to it through static native
 * methods. A continuously rendering GL view pushes every tracked controller's state to the engine
 * before each frame is drawn. A separate audio thread keeps asking the engine to fill the shared
 * array and writes the result to an AudioTrack, and it goes quiet while the activity is paused.
 * The engine calls the Java methods for ads, in-app billing and licensing, and their asynchronous
 * results come back through the native callback methods.
 */
package com.dalbetro.cerealbox;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.licensingservicehelper.LicensingServiceCallback;
import com.google.licensingservicehelper.LicensingServiceHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Registered with the input manager so controller hot-plug events arrive in onInputDeviceAdded and
 * onInputDeviceRemoved, and passed to queryPurchasesAsync so purchase query results arrive in
 * onQueryPurchasesResponse.
 */
public class MainActivity extends Activity implements InputManagerCompat.InputDeviceListener,
        PurchasesResponseListener {

    /**
     * Base tag from which the ads, games and billing log tags are built by adding a suffix.
     */
    public static final String LOG_TAG = "CerealBox";

    //==============================================================================
    //=========			Variables
    //==============================================================================
    //----------------------------------------------------------
    //----------------	Application    variables	----------------
    //----------------------------------------------------------
    public static MainActivity instance = null;
    /**
     * Absolute path of the app's private files directory. onCreate makes it end with a slash
     * before passing it to ndkOnCreate.
     */
    String filesDir;
    private GLSurfaceView mGLView;

    //----------------------------------------------------------
    //----------------	Sound	variables				----------------
    //----------------------------------------------------------
    public static final String ADMOB_TAG = LOG_TAG + "_AdMob";
    public static final String GPG_LOG_TAG = LOG_TAG + "_GPG";

    private final boolean OO_DEBUG = false;

    /**
     * Null when getAppPublicKey returns null. The licensing callback checks it before showing the
     * paywall, and onDestroy checks it before releasing the helper.
     */
    private LicensingServiceHelper licensingServiceHelper;

    //----------------------------------------------------------
    //------------------	Google Game Services  ------------------------------
    //----------------------------------------------------------
    public enum GPGLeaderboardTimeScope {
        TimeScope_AllTime, TimeScope_Week, TimeScope_Today
    }

    public static final String BILLING_TAG = LOG_TAG + "_Billing";

    private static final int RC_SIGN_IN = 9001;
    private static final int RC_WAITING_ROOM = 10001;
    private static final int RC_SELECT_PLAYERS = 10002;
    private String mPlayerName;
    private String mPlayerId;


    //----------------------------------------------------------
    //------------------	Multiplayer variables	----------------
    //----------------------------------------------------------
    int mVariant = -1;
    String mRoomId = null;
    String mMyParticipantId = null;
    String mIncomingInvitationId = null;
    String mLoadedLdbDataId = null;
    int mScoreStart = 0;
    int mScoreLength = 0;

    //----------------------------------------------------------
    //------------------	AdMob variables	----------------
    //----------------------------------------------------------
    private InterstitialAd mInterstitialAd = null;
    /**
     * Set by initInterstitial. loadInterstitial returns without any callback while it is still
     * null, so initInterstitial must be called first.
     */
    private String mInterstitialUnitId = null;

    /**
     * Holds a loaded rewarded ad from onAdLoaded until the ad is dismissed or fails to show.
     * showRewardedVideoAd does nothing while it is null.
     */
    private RewardedAd mRewardedVideoAd = null;
    private String mRewardedUnitId = null;

    /**
     * Set when an app-open ad loads and cleared when a load fails. showAppOpenAd shows only a
     * non-null ad.
     */
    private AppOpenAd mAppOpenAd = null;
    private String appOpenAdUnitId = null;
    /**
     * Records the personalisation flag passed to the most recent loadAppOpenAd call.
     */
    private boolean appOpenAdNonPersonalised = false;

    //----------------------------------------------------------
    //------------------	In App Purchase Variables ----------------
    //----------------------------------------------------------
    private BillingClient mBillingClient = null;
    /**
     * Public key handed to BillingSecurity.verifyPurchase for every purchase. It is filled by
     * initGoogleStore from getAppPublicKey.
     */
    private String mVerificationKey = null;

    //----------------------------------------------------------
    //------------------	Controller variables	----------------
    //----------------------------------------------------------
    private InputManagerCompat mInputManager = null;

    /**
     * List of connected gamepads and joysticks, in the order they were found. A controller's
     * position in this list is the pad number sent to ndkUpdateControllerInput, so removing one
     * shifts the numbers of all later pads. Additions and removals lock on the list, and
     * onDrawFrame reads it on the GL thread under the same lock.
     */
    private ArrayList<MyGameController> mGameControllers = null;

    /**
     * When false, the input manager and controller list are never created, and the key and motion
     * handlers skip controller lookup.
     */
    private final boolean SUPPORT_CONTROLLERS = true;

    /**
     * Latest button and axis state of one input device. The UI-thread key and motion handlers
     * write it, and onDrawFrame reads it once per frame and sends it to the engine.
     */
    private class MyGameController {
        int deviceId;

        boolean firePressed = false;
        boolean xPressed = false;
        boolean bPressed = false;
        boolean yPressed = false;
        boolean lbPressed = false;
        boolean rbPressed = false;
        boolean startPressed = false;
        boolean backPressed = false;
        /**
         * Latches to true the first time a hat axis reports a non-zero value. Until then, motion
         * events leave dpadx and dpady alone, so a controller that reports its d-pad only as key
         * events keeps the values set in onKeyDown instead of having them zeroed by every stick
         * movement.
         */
        boolean dpadAxisActive = false;

        /**
         * D-pad direction from -1 to 1, using the Android convention where up and left are -1.
         * onDrawFrame negates dpady before sending it, so up reaches the engine as +1.
         */
        float dpadx = 0;
        float dpady = 0;
        /**
         * Raw axis values as returned by getCenteredAxis. They are 0 inside the device's flat
         * zone, and the Y values are negated in onDrawFrame.
         */
        float xStick = 0;
        float yStick = 0;
        float xRightStick = 0;
        float yRightStick = 0;
        float leftTrigger = 0;
        float rightTrigger = 0;

        private MyGameController(int id) {
            deviceId = id;
        }

        /**
         * Two controllers are equal when their device ids match and are non-negative. Any other
         * object falls back to identity equality. The list lookups in this class compare deviceId
         * directly and do not go through this method.
         */
        @Override
        public boolean equals(Object object) {
            if (object != null && object instanceof MyGameController) {
                return deviceId >= 0 && ((MyGameController) object).deviceId == deviceId;
            } else {
                return super.equals(object);
            }
        }

        /**
         * Clears every button and axis so that inputs held when the app is paused do not stay
         * active after it resumes, since their release events may never arrive. deviceId and
         * dpadAxisActive are kept.
         */
        void resetPress() {
            firePressed = false;
            xPressed = false;
            bPressed = false;
            yPressed = false;
            lbPressed = false;
            rbPressed = false;
            startPressed = false;
            backPressed = false;

            dpadx = 0;
            dpady = 0;
            xStick = 0;
            yStick = 0;
            xRightStick = 0;
            yRightStick = 0;
            leftTrigger = 0;
            rightTrigger = 0;
        }
    }

    //----------------------------------------------------------
    //------------------	Audio variables	----------------
    //----------------------------------------------------------
    private final boolean AUDIO_DEBUG = false;
    /**
     * Run flag for the audio thread loop. onCreate sets it before starting the thread, and
     * destroyAudioTrack clears it, which ends the loop at its next check. onPause and onResume
     * also use it to decide whether the track has been started.
     */
    boolean trackPlaying;
    private final boolean OLD_AUDIO_CODE = false;
    /**
     * 44100 Hz times 2 channels gives 88200 shorts per second, so 176400 shorts hold 2 seconds of
     * stereo audio. AudioBuffer allocates this size.
     */
    private final int AUDIO_BUFFER_SIZE_SHORTS = 176400;
    /**
     * The streaming track the audio thread writes into. destroyAudioTrack sets it to null before
     * releasing it.
     */
    AudioTrack audioTrack;
    /**
     * Size of the track's buffer in frames. Each pass of the audio thread produces and writes half
     * of it.
     */
    private int mAudioTrackBufferSizeFrames = 0;
    private int mUnderRunCount = 0;
    /**
     * Created once by createAudioTrack and started in onCreate. destroyAudioTrack drops the
     * reference without waiting for the thread to finish.
     */
    Thread audioThread;
    ReentrantLock audioLock = new ReentrantLock();

    /**
     * Wraps the sample array shared with native code. ndkOnCreate receives this array,
     * ndkOnUpdateAudio fills it in place, and the audio thread writes it to the track, so the
     * array must never be replaced.
     */
    class AudioBuffer {
        short[] data;

        AudioBuffer() {
            data = new short[AUDIO_BUFFER_SIZE_SHORTS];
        }
    }

    public AudioBuffer audioBuffer = new AudioBuffer();

    /**
     * Ring buffer with three times the capacity of AudioBuffer. start is the index of the oldest
     * sample and size is the number of samples stored.
     */
    class AudioCircularBuffer {
        public short[] data;
        public int start;
        public int size;


        AudioCircularBuffer() {
            data = new short[AUDIO_BUFFER_SIZE_SHORTS * 3];
        }


        /**
         * Appends samples just after the last stored one and wraps modulo the capacity. For
         * example, with capacity 529200, start 529000, size 100 and length 300, writing begins at
         * index 529100, fills 100 slots to the end of the array, wraps to fill indices 0 to 199,
         * and size becomes 400. size is capped at the capacity.
         */
        public void addData(short[] addData, int length) {

            int firstSpace = start + size;
            for (int i = 0; i < length; i++) {
                data[(i + firstSpace) % data.length] = addData[i]; // wish I could do a memcpy here
            }

            size += length;
            if (size > data.length) {
                size = data.length;
            }
        }
    }

    public MainActivity() {
    }

    //==============================================================================
    //=========			Activity Callbacks, Constructors, Desctructors
    //==============================================================================
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    /**
     * Keeps the screen on while visible. On API 20 and above it uses immersive mode with a delayed
     * second application; on older versions it sets only the fullscreen window flag.
     */
    protected void onStart() {
        super.onStart();

        // keep the screen from turning off
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Immersive flags are applied only on API 20 or newer. Older platforms fall back to hiding
        // the status bar.
        if (immersiveSupported()) {
            configureImmersiveWithExtraDelay();
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Re-applies immersive mode each time the window regains focus, for example after a dialog or
     * a full-screen ad closes, because the system bars can reappear while focus is away.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (immersiveSupported()) {
            if (hasFocus) {
                configureImmersiveWithExtraDelay();
            }
        }
    }

    /**
     * Hides the navigation and status bars with sticky immersive flags and lays content out behind
     * them. On API 28 and above it also lets the window extend into a short-edge display cutout;
     * the cutout's safe insets then reach the engine through onApplyWindowInsets.
     */
    protected void configureImmersive() {
        if (immersiveSupported()) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }

        if (cutOutSupported()) {
            getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }

    /**
     * Uptime in milliseconds when immersive mode was last requested. Together with
     * shouldConfigureImmersive it forms a one-shot retry that checkConfigureImmersive polls from
     * the GL thread.
     */
    long timeOfConfigureImmersiveStart;
    boolean shouldConfigureImmersive;

    /**
     * Applies immersive mode immediately and arms the retry, so checkConfigureImmersive applies it
     * once more about a second later.
     */
    protected void configureImmersiveWithExtraDelay() {
        configureImmersive();
        timeOfConfigureImmersiveStart = SystemClock.uptimeMillis();
        shouldConfigureImmersive = true;
    }

    // Re-applies the immersive configuration once a second has passed since it was requested
    public void checkConfigureImmersive() {
        // For example, if the retry was armed at uptime 5000, a frame at 5999 does nothing and a
        // frame at 6000 clears the flag and posts the work. The flag is cleared before posting, so
        // each arming produces only one post. Because this is called from the GL thread, the view
        // change is posted to the UI thread.
        if (shouldConfigureImmersive && (SystemClock.uptimeMillis() - timeOfConfigureImmersiveStart) >= 1000) {
            shouldConfigureImmersive = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    configureImmersive();
                }
            });
        }
    }

    /**
     * True on API 20 (KITKAT_WATCH) and above.
     */
    protected boolean immersiveSupported() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH;
    }

    /**
     * True on API 28 and above, where DisplayCutout and the short-edges cutout mode exist. It is
     * static so the nested surface view can call it.
     */
    public static boolean cutOutSupported() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    protected void onStop() {
        super.onStop();
        leaveRoom();
    }

    // the engine's native library, which the native methods below are bound to
    static {
        System.loadLibrary("cerealbox");
    }

    /**
     * Called once from onCreate, before the GL view exists, so the engine is set up before any
     * surface callback. The engine receives the same short array that the audio thread later
     * writes to the track, together with its length in shorts.
     */
    public native static void ndkOnCreate(AssetManager manager, int audioBufferSizeShorts,
                                          short[] pBuffer, String dataPath, MainActivity mainActivity);

    /**
     * createAudioTrack passes the platform's minimum track size in frames here, not the padded
     * size the track was actually created with.
     */
    public native static void ndkOnAudioTrackCreated(int bufferSizeShorts);

    /**
     * Safe insets of the display cutout in pixels, ordered top, bottom, left, right.
     */
    public native static void ndkOnApplyCutOut(float top, float bottom, float left, float right);

    public native static void ndkOnPause();

    public native static void ndkOnResume();

    /**
     * Expected to write lengthInFrames stereo frames into the start of buffer, which is twice as
     * many shorts.
     */
    public native static void ndkOnUpdateAudio(short[] buffer, int lengthInFrames);

    public native static void ndkOnSurfaceCreated();

    public native static void ndkOnSurfaceChanged(int width, int height);

    /**
     * now is SystemClock.uptimeMillis(), taken at the start of the frame.
     */
    public native static void ndkOnDrawFrame(long now);

    public native static void ndkOnDestroy(short[] buffer);

    /**
     * which is a compact index counting only active touches, not the Android pointer id.
     */
    public native static void ndkSetTouchData(int which, float tx, float ty);

    /**
     * Called before every full resend of the active touches, so the engine's touch count restarts
     * at zero on each touch event.
     */
    public native static void ndkResetNumOfTouches();

    /**
     * Receives the current size of the controller list after startup scans, additions and
     * removals.
     */
    public native static void ndkSetNumberOfPads(int number);

    /**
     * deviceNum is the controller's index in mGameControllers. The caller negates all three Y
     * values so that up is positive.
     */
    public native static void ndkUpdateControllerInput(int deviceNum,
                                                       boolean firePressed, boolean bPressed, boolean xPressed, boolean yPressed,
                                                       boolean lbPressed, boolean rbPressed, boolean startPressed, boolean backPressed,
                                                       float xStick, float yStick, float xRightStick, float yRightStick,
                                                       float dpadx, float dpady, float leftTrigger, float rightTrigger);

    /**
     * Reached only for back key events that no tracked controller claimed; a controller's back
     * button sets backPressed instead.
     */
    public native static void ndkBackButtonPressed();

    public native static void ndkBackButtonReleased();

    // callbacks from Java into native code
    public native static void gpgPlayerDidSignIn();

    public native static void gpgPlayerDidFailSignIn();

    public native static void gpgPlayerDidSignOut();

    public native static void gpgDidLoadPlayerData(String playerId, String playerName);

    public native static void gpgOnInvitationReceived(String invitationId);

    public native static void gpgOnInvitationReceivedAndAccepted(String invitationId);

    public native static void gpgInvitationRemoved();

    public native static void gpgOnRoomCreated(int code);

    public native static void gpgOnJoinedRoom(int code, int variant);

    public native static void gpgOnLeftRoom();

    public native static void gpgOnRoomConnected(int code, int variant);

    public native static void gpgOnDisconnectedFromRoom();

    public native static void gpgMessageReceived(byte[] message, String senderId);

    public native static void gpgOnRoomUpdated(int numParticipants);

    public native static void gpgOnConnectedToRoom(int code, String participantId, int numParticipants);

    public native static void gpgDidFinishLoadingAchievements();

    public native static void gpgDidLoadAchievement(String achievementId, boolean unlocked);

    public native static void gpgDidLoadLeaderboardEntries(String leaderboardId);

    public native static void gpgDidFailToLoadLeaderboardEntries();

    public native static void gpgPlayerScoreDidLoad(String leaderboardId, int status, int rank);

    public native static void gpgPlayerScoreDidFailToLoad();

    public native static void gpgDidLoadLeaderboardEntry(String type, int rank, int score, String playerName);

    public native static void admobSDKDidInitialize();

    public native static void admobInterstitialDidLoad();

    public native static void admobInterstitialDidFailToLoad();

    public native static void admobInterstitialDidClose();

    public native static void admobRewardedVideoDidLoad();

    public native static void admobRewardedVideoDidFailToLoad();

    public native static void admobRewardedVideoDidClose();

    public native static void admobAppOpenAdDidFailToLoad();

    public native static void admobAppOpenAdDidLoad();

    public native static void admobAppOpenAdDidClose();

    public native static void admobRewardedVideoDidReward();

    /**
     * productId is null when the failure comes from the purchases-updated listener, and is the
     * requested product id when the product lookup in purchaseProduct fails.
     */
    public native static void storePurchaseDidFail(String productId);

    public native static void storeDidCancelPurchases();

    /**
     * Called after a consume that returned OK and after every acknowledge response, with the token
     * of the purchase involved.
     */
    public native static void storeDidConfirmAck(String purchaseToken);

    public native static void storeDidFinishQueryPurchases();

    /**
     * Called once for each product in each verified purchase, so one purchase containing two
     * products gives two calls with the same token.
     */
    public native static void storeDidPurchaseProduct(String prodID, String purchaseToken,
                                                      boolean isAcknowledged);

    public native static void storeDidConnect();

    public native static void storeDidDisconnect();

    /**
     * Creates a 44.1 kHz, 16-bit streaming track, records its real buffer size for the audio loop,
     * tells the engine the minimum size, and builds the feeding thread once. The thread is created
     * but not started here; onCreate starts it.
     */
    void createAudioTrack() {

        {
            // minimum buffer size in frames (1 frame = 2 channels * 16 bit = 4 bytes)
            int minBufferSizeFrames = AudioTrack.getMinBufferSize(44100,
                    AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT) / 4;

            // adds an offset to the buffer
            double offsetMultiplier = 1.1;
            // getMinBufferSize returns bytes and is divided by 4 (2 channels × 2 bytes) to get
            // frames, then padded by 10 percent. For example, 14144 bytes gives 3536 frames, and
            // 3536 × 1.1 = 3889.6 truncates to 3889 frames, which is 15556 bytes.
            int bufferSizeFrames = (int) (minBufferSizeFrames * offsetMultiplier);

            int frameSizeInBytes = 4;
            int bufferSizeInBytes = bufferSizeFrames * frameSizeInBytes;

            // Stream type used only by the constructor for versions before API 21.
            final int STREAM_TYPE = AudioManager.STREAM_MUSIC;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On API 21 and above the track is described by media/music attributes and a PCM
                // format, and gets a newly generated audio session.
                audioTrack = new AudioTrack(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build(),
                        new AudioFormat.Builder()
                                .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                                .setSampleRate(44100).build(), bufferSizeInBytes,
                        AudioTrack.MODE_STREAM, AudioManager.AUDIO_SESSION_ID_GENERATE);
            } else {
                // Before API 21 only the older stream-type constructor is available.
                audioTrack = new AudioTrack(STREAM_TYPE, 44100, AudioFormat.CHANNEL_OUT_STEREO,
                        AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes, AudioTrack.MODE_STREAM);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // getBufferSizeInFrames() is available since API 23
                mAudioTrackBufferSizeFrames = audioTrack.getBufferSizeInFrames();
            } else {
                // Without getBufferSizeInFrames, the requested size is assumed to be the size the
                // track actually got.
                mAudioTrackBufferSizeFrames = bufferSizeFrames;
            }
            // Tells the engine the unpadded minimum size in frames.
            ndkOnAudioTrackCreated(minBufferSizeFrames);

        }

        // The null check means only one thread object exists; a new one is built only after
        // destroyAudioTrack has dropped the old reference.
        if (audioThread == null) {
            audioThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // trackPlaying is checked once per pass, so the loop finishes any pass it has
                    // started after destroyAudioTrack clears the flag.
                    while (trackPlaying) {
                        // While paused, no write is made, so nothing else would slow the loop
                        // down; sleeping 50 ms per pass keeps it from spinning.
                        if (appPaused) {
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                            }
                        }

                        // Each pass handles half the track buffer, with an odd frame dropped by
                        // integer division. For example, a buffer of 3889 frames gives 1944 frames
                        // per pass, which is 3888 shorts.
                        int bufferImmutableSizeFrames =
                                mAudioTrackBufferSizeFrames / 2;
                        int bufferFrameSizeShorts =
                                2 * bufferImmutableSizeFrames; // 1 frame = 2 shorts

                        // While paused, the chunk is filled with silence instead of calling the
                        // engine, and the write below is skipped.
                        if (appPaused) {
                            for (int i = 0; i < bufferFrameSizeShorts; i++) {
                                instance.audioBuffer.data[i] = 0;
                            }
                        } else {
                            // The engine fills the first bufferImmutableSizeFrames stereo frames
                            // of the shared array.
                            ndkOnUpdateAudio(instance.audioBuffer.data, bufferImmutableSizeFrames);
                        }

                        // The field is read once here because destroyAudioTrack clears it before
                        // releasing the track, which stops this loop writing into a released
                        // track. The 3-argument short[] write blocks until the data is queued, and
                        // that is what paces the loop.
                        AudioTrack track = instance.audioTrack;
                        if (track != null && !appPaused) {
                            track.write(instance.audioBuffer.data, 0,
                                    bufferFrameSizeShorts);
                        }
                    }
                }
            });
        }
    }

    /**
     * Clears the field first, then stops, flushes and releases the old track. It then clears the
     * run flag and drops the thread reference. It is safe to call again, because the track step is
     * skipped when the field is already null.
     */
    void destroyAudioTrack() {

        if (audioTrack != null) {
            AudioTrack track;

            track = audioTrack;
            audioTrack = null;

            track.stop();
            track.flush();
            track.release();
        }

        // The thread is not joined; it leaves its loop at the next check of this flag.
        trackPlaying = false;
        if (audioThread != null) {
            audioThread = null;
        }
    }

    /**
     * Written by the lifecycle callbacks on the UI thread and read by the audio thread on every
     * pass.
     */
    boolean appPaused;

    /**
     * Tells the engine first, then sets the paused flag so the audio thread stops writing, then
     * pauses the track. Controller presses are cleared so that buttons held at the moment of
     * pausing do not stay active.
     */
    protected void onPause() {
        super.onPause();

        ndkOnPause();

        appPaused = true;

        // Only a track that onCreate has started is paused.
        if (trackPlaying) {
            audioTrack.pause();
        }

        // Runs only when controller support created both the list and the input manager.
        if (mGameControllers != null && mInputManager != null) {
            for (int i = 0; i < mGameControllers.size(); i++)
                mGameControllers.get(i).resetPress();

            if (mInputManager != null) {
                mInputManager.onPause();
            }
        }
    }

    /**
     * Mirrors onPause: tells the engine, lets the audio thread write again, restarts the track if
     * it was started, and resumes the input manager.
     */
    protected void onResume() {
        super.onResume();

        ndkOnResume();

        appPaused = false;

        if (trackPlaying) {
            audioTrack.play();
        }

        if (mInputManager != null) {
            mInputManager.onResume();
        }
    }

    /**
     * The order matters. instance is set first because the audio thread and the billing launch
     * reach through it. The engine is created before the GL view so surface callbacks find it
     * ready. The audio track is built before it is played and the thread is started. Controllers
     * are scanned last.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        filesDir = getFilesDir().getAbsolutePath();

        // Makes sure the path ends with a slash, so a path ending in "files" becomes "files/"
        // before it reaches the engine.
        if (!filesDir.endsWith("/")) {
            filesDir += "/";
        }

        android.content.res.AssetManager mgr = getAssets();

        // The license check runs only when a key is available; its result arrives in
        // MyLicensingServiceCallback.
        if (getAppPublicKey() != null) {
            licensingServiceHelper = new LicensingServiceHelper(this, getAppPublicKey());
            licensingServiceHelper.checkLicense(new MyLicensingServiceCallback());
        } else {
            licensingServiceHelper = null;
        }

        // Passes the array length (176400 shorts) along with the array itself.
        ndkOnCreate(mgr, audioBuffer.data.length, audioBuffer.data, filesDir, this);

        mGLView = new MyGLSurfaceView(this);
        setContentView(mGLView);

//----------------------------------------------------------
        createAudioTrack();

//----------------------------------------------------------
        if (instance.trackPlaying == false) {
            // The flag is set before the thread starts; otherwise the loop's first check would see
            // false and the thread would exit immediately.
            instance.trackPlaying = true;
            instance.audioTrack.play();
            instance.audioThread.start();
        }

//----------------------------------------------------------
        if (SUPPORT_CONTROLLERS) {
            // Registers this activity as the listener for devices being added and removed.
            mInputManager = InputManagerCompat.Factory.getInputManager(this);
            mInputManager.registerInputDeviceListener(this, null);

            mGameControllers = new ArrayList<MainActivity.MyGameController>();
            // Adds every gamepad or joystick already connected, then reports the count to the
            // engine.
            getGameControllers();
        }
    }

    private class MyLicensingServiceCallback implements LicensingServiceCallback {
        /**
         * Nothing is done when the license is confirmed.
         */
        @Override
        public void allow(String signedData) {
        }

        /**
         * Shows the paywall when the helper exists and then closes the activity. If showPaywall
         * throws, the exception jumps past finish, so the activity stays open.
         */
        @Override
        public void dontAllow(PendingIntent pendingIntent) {
            try {
                if (licensingServiceHelper != null) {
                    licensingServiceHelper.showPaywall(pendingIntent);
                }
                finish();
            } catch (IntentSender.SendIntentException e) {
            }
        }

        /**
         * Licensing errors are ignored, and the app keeps running.
         */
        @Override
        public void applicationError(String message) {
        }
    }

    /**
     * The engine is shut down with the shared audio array first, then the audio track is released
     * and the loop flag cleared, then the licensing helper is released, and finally the superclass
     * callback runs.
     */
    protected void onDestroy() {
        ndkOnDestroy(audioBuffer.data);
        destroyAudioTrack();

        if (licensingServiceHelper != null) {
            licensingServiceHelper.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Closes the activity through the normal finish path, so onPause, onStop and onDestroy still
     * run.
     */
    protected void quitApp() {
        finish();
    }

//=====================================================================================
//=========		Input
//=====================================================================================
//handle touching at the surface level
    class MyGLSurfaceView extends GLSurfaceView {
        public static final String TOUCH_LOG_TAG = LOG_TAG + "_GPG";

        private final MyGLRenderer mRenderer;

        /**
         * Pointer ids of 20 or more are ignored by every touch method.
         */
        private final int MAX_TOUCHES = 20;

        /**
         * One slot per pointer id. valid is true while that finger is down.
         */
        class OOTouch {
            public float y = 0, x = 0;
            public boolean valid = false;
        }

        /**
         * Indexed by pointer id; each slot is filled with an object by the constructor.
         */
        OOTouch[] touches = new OOTouch[MAX_TOUCHES];

        /**
         * Requests a GLES 2.0 context and an 8-bit RGBA surface, installs the renderer, and draws
         * continuously, so onDrawFrame runs every frame whether or not anything changed.
         */
        public MyGLSurfaceView(Context context) {
            super(context);

            for (int i = 0; i < touches.length; i++) {
                touches[i] = new OOTouch();
            }

            // Create an OpenGL ES 2.0 context.
            this.setEGLContextClientVersion(2);

            // 8 bits each for red, green, blue and alpha, with no depth buffer and no stencil
            // buffer.
            this.setEGLConfigChooser(8, 8, 8, 8, 0, 0);

            // Sets the surface format to RGBA_8888, matching the 8-bit-per-channel config
            // requested above.
            this.getHolder().setFormat(PixelFormat.RGBA_8888);
            this.getHolder().setKeepScreenOn(true);

            // Set the Renderer for drawing on the GLSurfaceView
            mRenderer = new MyGLRenderer();
            // GLSurfaceView requires the EGL version and config chooser to be set before
            // setRenderer, which is why this call comes after them.
            setRenderer(mRenderer);

            // Render the view continuously
            this.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        }

        /**
         * Stores the position in the slot for this pointer id and marks it active. It behaves the
         * same as setTouch.
         */
        void addTouch(int pointer, float x, float y) {
            if (pointer < 0 || pointer >= MAX_TOUCHES) {
                return;
            }
            touches[pointer].x = x;
            touches[pointer].y = y;
            if (!touches[pointer].valid) {
                touches[pointer].valid = true;
            }
        }

        /**
         * Marks the slot inactive and keeps its last coordinates. Ids outside 0 to 19 are ignored.
         */
        void removeTouch(int pointer) {
            if (pointer < 0 || pointer >= MAX_TOUCHES) {
                return;
            }
            if (touches[pointer].valid) {
                touches[pointer].valid = false;
            }
        }

        /**
         * Used for moves to update the position of every pointer in the event.
         */
        void setTouch(int pointer, float x, float y) {
            if (pointer < 0 || pointer >= MAX_TOUCHES) {
                return;
            }
            touches[pointer].x = x;
            touches[pointer].y = y;
            if (!touches[pointer].valid) {
                touches[pointer].valid = true;
            }
        }

        //handle touch functionality
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // called when the user touches the screen
            int action = event.getActionMasked();
            // Down and up events affect only the pointer at the action index, cancel clears every
            // pointer in the event, and move updates them all. Any other action changes no slot
            // but still triggers the resend below.
            int pointers = event.getPointerCount();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN: //multi, two fingers
                    int index = event.getActionIndex();
                    addTouch(event.getPointerId(index), event.getX(index), event.getY(index));
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    int index1 = event.getActionIndex();
                    removeTouch(event.getPointerId(index1));
                    break;

                case MotionEvent.ACTION_CANCEL:
                    for (int i = 0; i < pointers; i++) {
                        removeTouch(event.getPointerId(i));
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    for (int i = 0; i < pointers; i++) {
                        setTouch(event.getPointerId(i), event.getX(i), event.getY(i));
                    }
                    break;
            }
            // The whole active set is resent after every event. For example, if slots 0 and 3 are
            // active they are sent as touches 0 and 1, so engine indices do not match pointer ids
            // once a finger in a lower slot lifts.
            ndkResetNumOfTouches();
            int numtouch = 0;
            for (int i = 0; i < touches.length; i++) {
                if (touches[i].valid) {
                    ndkSetTouchData(numtouch, touches[i].x, touches[i].y);
                    numtouch++;
                }
            }
            // Returning true claims the gesture, so the view keeps receiving the move and up
            // events that follow a down.
            return true;
        }

        /**
         * Sends the cutout's safe insets to the engine on API 28 and above. When there is no
         * cutout, nothing is sent and the engine keeps its previous values.
         */
        @Override
        public WindowInsets onApplyWindowInsets(WindowInsets insets) {
            //----- if display cut out is null, there is no cutout to apply.
            if (MainActivity.cutOutSupported()) {
                DisplayCutout displayCutout = insets.getDisplayCutout();
                if (displayCutout != null) {
                    ndkOnApplyCutOut(displayCutout.getSafeInsetTop(), displayCutout.getSafeInsetBottom(),
                            displayCutout.getSafeInsetLeft(), displayCutout.getSafeInsetRight());
                }
            }
            // The insets are still passed on for the view's default handling.
            return super.onApplyWindowInsets(insets);
        }
    }

    /**
     * Its callbacks run on the GL thread that GLSurfaceView creates, not on the UI thread.
     */
    public class MyGLRenderer implements GLSurfaceView.Renderer {
        public void onSurfaceCreated(GL10 unused, EGLConfig config) {
            // Gives the GL thread, which runs the engine's frame and surface work, the highest
            // Java thread priority.
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
            ndkOnSurfaceCreated();
        }

        public void onDrawFrame(GL10 unused) {
            long now = android.os.SystemClock.uptimeMillis();
            // Pushes every controller under the list lock so that additions and removals cannot
            // change the list during the loop; the individual fields are written by the input
            // handlers without this lock. Y axes are negated, so a d-pad up key press (dpady -1)
            // reaches the engine as +1.
            if (SUPPORT_CONTROLLERS) {
                synchronized (mGameControllers) {
                    for (int i = 0; i < mGameControllers.size(); i++) {
                        MyGameController curController = mGameControllers.get(i);
                        ndkUpdateControllerInput(i, curController.firePressed, curController.bPressed,
                                curController.xPressed, curController.yPressed, curController.lbPressed,
                                curController.rbPressed, curController.startPressed,
                                curController.backPressed, curController.xStick, -curController.yStick,
                                curController.xRightStick, -curController.yRightStick, curController.dpadx,
                                -curController.dpady, curController.leftTrigger, curController.rightTrigger);
                    }
                }
            }
            ndkOnDrawFrame(now);

            // The static field is copied once and checked for null before use.
            MainActivity instanceTemp = instance;
            if (instanceTemp != null) {
                instanceTemp.checkConfigureImmersive();
            }
        }

        /**
         * Passes the new surface size in pixels to the engine; GLSurfaceView calls this after
         * onSurfaceCreated and again whenever the size changes.
         */
        public void onSurfaceChanged(GL10 unused, int width, int height) {
            ndkOnSurfaceChanged(width, height);
        }
    }

    /**
     * Returns language and country joined by an underscore, for example "en_US". A locale without
     * a country gives a trailing underscore, as in "en_".
     */
    public String getDeviceLocale() {
        return getResources().getConfiguration().locale.getLanguage() + "_" +
                getResources().getConfiguration().locale.getCountry();
    }

    /**
     * Opens the URL with whatever app handles ACTION_VIEW. startActivity throws
     * ActivityNotFoundException if no app can handle it.
     */
    public void openURL(String urlString) {
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));

        startActivity(viewIntent);
    }

//=====================================================================================
//=========		Google Play Games Services(GPG)
//=====================================================================================
    public String getPlayerName() {
        return mPlayerName;
    }

    public String getPlayerId() {
        return mPlayerId;
    }

    public void initGameServices() {
    }

    public void signInSilently() {
    }

    public void startSignInIntent() {
    }

    public void signOut() {
    }

    private void loadPlayerData() {
    }

    public void loadAchievements() {
    }

    public void unlockAchievement(String achievementId) {
    }

    public void loadPlayerScore(String leaderboardId, int scopeInt) {
    }

    public void loadLeaderboardEntries(String leaderboardId, int scopeInt, int start, int length) {
    }

    public void uploadScore(String leaderboardId, int score) {
    }

//=====================================================================================
//=========		Google Play Games Services(GPG)	 - Multiplayer
//=====================================================================================
    protected String getAppPublicKey() {
        return "";
    }

    void clearRoomDataAndNotify() {
    }

    void clearRoomData() {
    }

    void clearInvitationData() {
    }

    private void onDisconnected() {
    }

    void onSignInFailed() {
    }

    void onSignedOut() {
    }

    public void leaveRoom() {
    }

    public boolean isParticipantConnected(int index) {
        return false;
    }

    public String getParticipantName(int index) {
        return null;
    }

    public String getParticipantId(int index) {
        return null;
    }

    public void sendUnreliableData(byte[] byteArray) {
    }

    public void findPlayers(int minPlayers, int maxPlayers, int variant) {
    }

    public void invitePlayers(int minPlayers, int maxPlayers, final int variant) {
    }

    public void acceptInviteToRoom() {
    }

    public void rejectInvite() {
    }

    void handleSelectPlayersResult(int response, Intent data) {
    }


    // Returns the axis value, or 0 if it lies within the flat (dead) zone
    private static float getCenteredAxis(MotionEvent event, int axis) {
        final InputDevice device = event.getDevice();
        // The range comes from the event's device and source; if that device has no such axis, the
        // range is null and 0 is returned.
        final InputDevice.MotionRange range = device.getMotionRange(axis, event.getSource());

        if (range != null) {
            final float flat = range.getFlat();
            final float value = event.getAxisValue(axis);

            // The value must be strictly beyond the flat zone. For example, with flat 0.1, an
            // input of 0.08 returns 0, exactly 0.1 returns 0, and -0.5 returns -0.5.
            if (Math.abs(value) > flat) {
                return value;
            }
        }
        return 0;
    }

//=====================================================================================
//	Controller Functions
//=====================================================================================
    private void getGameControllers() {
        // Scans every input device id. getGameControllerWithDeviceId adds only gamepads and
        // joysticks, so other devices are skipped.
        int deviceIds[] = mInputManager.getInputDeviceIds();
        for (int deviceId : deviceIds) {
            // Add the controller
            getGameControllerWithDeviceId(deviceId);
        }

        // Reported once after the scan, even when the count is zero.
        ndkSetNumberOfPads(mGameControllers.size());
    }

    /**
     * Returns the existing entry for a device, or creates and adds one the first time a gamepad or
     * joystick is seen, so a controller can also be registered lazily by its first key or motion
     * event. Ids of 0 or less, unknown devices and devices that are not controllers return null
     * and are not added.
     */
    private MyGameController getGameControllerWithDeviceId(int deviceId) {
        MyGameController controller = null;

        // Validate the id
        if (deviceId > 0) {
            // Check if we already have this controller in the list
            for (int i = 0; i < mGameControllers.size(); i++) {
                if (mGameControllers.get(i).deviceId == deviceId) {
                    controller = mGameControllers.get(i);
                    break;
                }
            }
            // If the controller wasn't found, create it
            if (controller == null) {
                InputDevice device = mInputManager.getInputDevice(deviceId);
                // Only gamepads and joysticks are added
                if (device != null) {
                    int sources = device.getSources();
                    // SOURCE_GAMEPAD and SOURCE_JOYSTICK include class bits as well as the device
                    // bit, so the masked value must equal the whole constant.
                    if (((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) ||
                            ((sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK))
                    {
                        controller = new MyGameController(deviceId);

                        synchronized (mGameControllers) {
                            mGameControllers.add(controller);
                        }
                    }
                }
            }
        }
        return controller;
    }

    /**
     * Removes the first entry with this id, if any. Pads after it move down one index, which
     * changes their pad numbers.
     */
    private void removeGameControllerwithDeviceId(int deviceId) {
        for (int i = 0; i < mGameControllers.size(); i++) {
            if (mGameControllers.get(i).deviceId == deviceId) {
                synchronized (mGameControllers) {
                    mGameControllers.remove(i);
                }
                break;
            }
        }
    }

    /**
     * Compares the list size before and after the lookup, so the engine hears about the change
     * only when a new controller was actually added; keyboards, repeated ids and non-controllers
     * leave the count unchanged.
     */
    @Override
    public void onInputDeviceAdded(int deviceId) {
        int sizeBefore = mGameControllers.size();
        MyGameController controller = getGameControllerWithDeviceId(deviceId);

        int sizeAfter = mGameControllers.size();

        if (sizeAfter != sizeBefore) {
            ndkSetNumberOfPads(mGameControllers.size());
        }
    }

    @Override
    public void onInputDeviceChanged(int deviceId) {

    }

    /**
     * Reports a new pad count only when a tracked controller was removed.
     */
    @Override
    public void onInputDeviceRemoved(int deviceId) {
        int sizeBefore = mGameControllers.size();

        removeGameControllerwithDeviceId(deviceId);

        int sizeAfter = mGameControllers.size();

        if (sizeAfter != sizeBefore) {
            ndkSetNumberOfPads(mGameControllers.size());
        }
    }

    /**
     * Maps a tracked controller's buttons to its state fields. Keys not listed stay unhandled and
     * go to the superclass. A back key from a controller sets backPressed and does not call
     * ndkBackButtonPressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        if (SUPPORT_CONTROLLERS) {
            MyGameController controller = getGameControllerWithDeviceId(event.getDeviceId());
            if (controller != null) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BUTTON_L1:
                        controller.lbPressed = true;
                        handled = true;
                        break;
                    case KeyEvent.KEYCODE_BUTTON_R1://	shoulder button right
                        controller.rbPressed = true;
                        handled = true;
                        break;
                    case KeyEvent.KEYCODE_BUTTON_A:
                        controller.firePressed = true;
                        handled = true;
                        break;
                    case KeyEvent.KEYCODE_BUTTON_B:
                        controller.bPressed = true;
                        handled = true;
                        break;
                    case KeyEvent.KEYCODE_BUTTON_X:
                        controller.xPressed = true;
                        handled = true;
                        break;
                    case KeyEvent.KEYCODE_BUTTON_Y:
                        controller.yPressed = true;
                        handled = true;
                        break;
                    case KeyEvent.KEYCODE_BUTTON_START:
                        controller.startPressed = true;
                        handled = true;
                        break;
                    // D-pad keys use the Android sign convention: up and left are -1, down and
                    // right are +1.
                    case KeyEvent.KEYCODE_DPAD_UP:
                        controller.dpady = -1.0f;
                        handled = true;
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        controller.dpady = 1.0f;
                        handled = true;
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        controller.dpadx = -1.0f;
                        handled = true;
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        controller.dpadx = 1.0f;
                        handled = true;
                        break;
                    case KeyEvent.KEYCODE_BACK:
                        controller.backPressed = true;
                        handled = true;
                        break;    //	back button
                }
            }
        }

        // handle the back button when no controller took it
        if (!handled) {
            // A back key from any device that is not a tracked controller goes to the engine and
            // is consumed, so the activity's default back behaviour does not run.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                handled = true;
                ndkBackButtonPressed();
            }
        }
        if (!handled) {
            // Unhandled keys go to the superclass, which keeps the system's default key handling.
            return super.onKeyDown(keyCode, event);
        } else {
            return handled;
        }
    }

    /**
     * Mirrors onKeyDown. Releasing either direction on a d-pad axis sets that axis to 0, so
     * holding left while releasing right leaves dpadx at 0.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (SUPPORT_CONTROLLERS) {
            MyGameController controller = getGameControllerWithDeviceId(event.getDeviceId());
            if (controller != null) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BUTTON_L1:
                        controller.lbPressed = false;
                        handled = true;
                        break;
                    case KeyEvent.KEYCODE_BUTTON_R1:
                        controller.rbPressed = false;
                        handled = true;
                        break;           //	shoulder button right
                    case KeyEvent.KEYCODE_BUTTON_A:
                        controller.firePressed = false;
                        handled = true;
                        break;
                    case KeyEvent.KEYCODE_BUTTON_B:
                        controller.bPressed = false;
                        handled = true;
                        break;
                    case KeyEvent.KEYCODE_BUTTON_X:
                        controller.xPressed = false;
                        handled = true;
                        break;
                    case KeyEvent.KEYCODE_BUTTON_Y:
                        controller.yPressed = false;
                        handled = true;
                        break;
                    case KeyEvent.KEYCODE_BUTTON_START:
                        controller.startPressed = false;
                        handled = true;
                        break;
                    // Up and down share the dpady axis, so releasing either one centres it.
                    case KeyEvent.KEYCODE_DPAD_UP:
                        controller.dpady = 0.0f;
                        handled = true;
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        controller.dpady = 0.0f;
                        handled = true;
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        controller.dpadx = 0.0f;
                        handled = true;
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        controller.dpadx = 0.0f;
                        handled = true;
                        break;
                    case KeyEvent.KEYCODE_BACK:
                        controller.backPressed = false;
                        handled = true;
                        break;    //	back button
                }
            }
        }

        // handle the back button when no controller took it
        if (!handled) {
            // Pairs with the back press sent to the engine in onKeyDown for devices that are not
            // controllers.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                handled = true;
                ndkBackButtonReleased();
            }
        }

        if (!handled) {
            return super.onKeyUp(keyCode, event);
        } else {
            return handled;
        }
    }

    /**
     * Reads sticks, hat, right stick and triggers from move events coming from joystick or d-pad
     * sources on a tracked controller, and marks those events handled.
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {

        // Every generic motion event reaches the input manager first, whether or not it is used
        // below.
        mInputManager.onGenericMotionEvent(event);

        boolean handled = false;
        if (SUPPORT_CONTROLLERS) {
            MyGameController controller = getGameControllerWithDeviceId(event.getDeviceId());
            if (controller != null) {
                // Only move events from joystick or d-pad sources update the state; all other
                // events fall through to the superclass.
                if ((((event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) ||
                        ((event.getSource() & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD)) && event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Joystick
                    controller.xStick = getCenteredAxis(event, MotionEvent.AXIS_X);
                    controller.yStick = getCenteredAxis(event, MotionEvent.AXIS_Y);

                    // D-Pad
                    float x = getCenteredAxis(event, MotionEvent.AXIS_HAT_X);
                    float y = getCenteredAxis(event, MotionEvent.AXIS_HAT_Y);

                    // The latch is set by the first non-zero hat reading and stays set afterwards.
                    if (!controller.dpadAxisActive && (x != 0 || y != 0)) {
                        controller.dpadAxisActive = true;
                    }

                    // Once the latch is set, hat values overwrite the d-pad fields on every move
                    // event, including a return to 0.
                    if (controller.dpadAxisActive) {
                        controller.dpadx = x;
                        controller.dpady = y;
                    }

                    // Right stick
                    controller.xRightStick = getCenteredAxis(event, MotionEvent.AXIS_Z);
                    controller.yRightStick = getCenteredAxis(event, MotionEvent.AXIS_RZ);

                    // Triggers
                    controller.leftTrigger = getCenteredAxis(event, MotionEvent.AXIS_LTRIGGER);
                    // If the left-trigger axis reads 0, either because it is absent or because it
                    // is inside its flat zone, the brake axis is used instead.
                    if (controller.leftTrigger == 0) {
                        controller.leftTrigger = getCenteredAxis(event, MotionEvent.AXIS_BRAKE);
                    }

                    // Same fallback as for the left trigger, using the gas axis.
                    controller.rightTrigger = getCenteredAxis(event, MotionEvent.AXIS_RTRIGGER);
                    if (controller.rightTrigger == 0) {
                        controller.rightTrigger = getCenteredAxis(event, MotionEvent.AXIS_GAS);
                    }


                    handled = true;
                }
            }
        }
        // Unhandled events go to the superclass so the default motion handling still runs.
        if (!handled) {
            return super.onGenericMotionEvent(event);
        } else {
            return true;
        }
    }

//=====================================================================================
//=========		Google Mobile Ads
//=====================================================================================
//==========================================================
    //	SDK
//=========================================================
    void initAdMobSDK() {
        // Initialises the ads SDK on the UI thread. Test devices are registered and the engine is
        // notified only after initialisation completes.
        final MainActivity activity = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MobileAds.initialize(activity, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        // test devices
                        List<String> testDeviceIds = new ArrayList<String>();
                        testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
                        testDeviceIds.add("569B955D319F188E8D1AA3CCBC73D35E");
                        testDeviceIds.add("158696C8D2874849F224ED859D9ADB39");

                        RequestConfiguration configuration =
                                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();

                        // The test-device configuration applies to ad requests made after this
                        // point.
                        MobileAds.setRequestConfiguration(configuration);
                        //-----------------------------------------------
                        admobSDKDidInitialize();
                    }
                });
            }
        });
    }

    //==========================================================
    //	Interstitial
    //==========================================================
    void initInterstitial(String unitId) {
        // Stores the unit id that later interstitial loads use.
        mInterstitialUnitId = unitId;
    }

    /**
     * Loads one interstitial. The engine learns the result through admobInterstitialDidLoad or
     * admobInterstitialDidFailToLoad, and later through admobInterstitialDidClose when the ad is
     * dismissed.
     */
    void loadInterstitial(final boolean nonPersonalised) {
        final String unitId = mInterstitialUnitId;
        // Without a unit id nothing is requested and no callback reaches the engine.
        if (unitId == null) {
            return;
        }

        final MainActivity activity = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdRequest.Builder adBuilder = new AdRequest.Builder();
                // The "npa" extra set to "1" asks the ads SDK for non-personalised ads.
                if (nonPersonalised) {
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");
                    adBuilder.addNetworkExtrasBundle(
                            AdMobAdapter.class,
                            extras);
                }
                AdRequest adRequest = adBuilder.build();

                // The ad request is built and started on the UI thread.
                InterstitialAd.load(activity,
                        unitId,
                        adRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(InterstitialAd interstitialAd) {
                                // The mInterstitialAd reference will be null until
                                // an ad is loaded.
                                activity.mInterstitialAd = interstitialAd;

                                // The dismissal callback clears the stored ad, so every loaded
                                // interstitial can be shown only once and a new load is needed
                                // before the next show.
                                interstitialAd
                                        .setFullScreenContentCallback(
                                                new FullScreenContentCallback() {
                                                    @Override
                                                    public void onAdDismissedFullScreenContent() {
                                                        // Called when fullscreen content is dismissed.
                                                        // Make sure to set your reference to null so you don't
                                                        // show it a second time.
                                                        activity.mInterstitialAd = null;
                                                        Log.d("TAG", "The ad was dismissed.");
                                                        admobInterstitialDidClose();
                                                    }

                                                    @Override
                                                    public void onAdFailedToShowFullScreenContent(
                                                            AdError adError) {
                                                        // Called when fullscreen content failed to show.
                                                        // Make sure to set your reference to null so you don't
                                                        // show it a second time.
                                                        activity.mInterstitialAd = null;
                                                        Log.d("TAG", "The ad failed to show.");
                                                    }

                                                    @Override
                                                    public void onAdShowedFullScreenContent() {
                                                        // Called when fullscreen content is shown.
                                                        Log.d("TAG", "The ad was shown.");
                                                    }
                                                });

                                // The engine is notified after the ad has been stored and its
                                // callbacks attached.
                                admobInterstitialDidLoad();
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                // Handle the error
                                activity.mInterstitialAd = null;

                                String error = String.format(
                                        "domain: %s, code: %d, message: %s",
                                        loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage()
                                );

                                admobInterstitialDidFailToLoad();
                            }
                        });
            }
        });
    }

    /**
     * The null check runs on the caller's thread, and the show is posted to the UI thread.
     */
    void showInterstitial() {
        if (mInterstitialAd != null) {
            final MainActivity activity = this;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The field is read again when the posted task runs, not at the time of the
                    // check.
                    mInterstitialAd.show(activity);
                }
            });
        }
    }

    //=============================================================================================================
    //------ Rewarded Video Ads
    //=============================================================================================================
    void initRewardedVideoAd(String unitId) {
        // Stores the unit id read by loadRewardedVideoAd.
        mRewardedUnitId = unitId;
    }

    /**
     * Loads a rewarded ad on the UI thread. After each dismissal it loads the next one with the
     * same personalisation flag, so once the first load succeeds a fresh ad keeps being requested.
     */
    void loadRewardedVideoAd(final boolean nonPersonalised) {
        final MainActivity activity = this;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdRequest.Builder adBuilder = new AdRequest.Builder();
                if (nonPersonalised) {
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");
                    adBuilder.addNetworkExtrasBundle(
                            AdMobAdapter.class,
                            extras);
                }
                AdRequest adRequest = adBuilder.build();

                // The unit id is read from the field when the task runs on the UI thread.
                RewardedAd.load(
                        activity,
                        mRewardedUnitId,
                        adRequest,
                        new RewardedAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError adError) {
                                // Handle the error
                                super.onAdFailedToLoad(adError);

                                admobRewardedVideoDidFailToLoad();
                            }

                            @Override
                            public void onAdLoaded(RewardedAd rewardedAd) {
                                super.onAdLoaded(rewardedAd);
                                // The ad is stored and the engine told before the full-screen
                                // callback is attached.
                                mRewardedVideoAd = rewardedAd;
                                admobRewardedVideoDidLoad();


                                // Both failure to show and dismissal clear the stored ad; only
                                // dismissal notifies the engine and starts the next load.
                                mRewardedVideoAd.setFullScreenContentCallback(
                                        new FullScreenContentCallback() {
                                            @Override
                                            public void onAdShowedFullScreenContent() {
                                            }

                                            @Override
                                            public void onAdFailedToShowFullScreenContent(
                                                    AdError adError) {
                                                // Called when fullscreen content failed to show.
                                                mRewardedVideoAd = null;
                                            }

                                            @Override
                                            public void onAdDismissedFullScreenContent() {
                                                // Called when fullscreen content is dismissed.
                                                mRewardedVideoAd = null;
                                                // The engine hears about the close here, separately
                                                // from the reward callback sent when the ad is
                                                // shown.
                                                admobRewardedVideoDidClose();

                                                // Preload the next rewarded ad.
                                                activity.loadRewardedVideoAd(nonPersonalised);
                                            }
                                        });
                            }
                        });
            }
        });
    }

    /**
     * Shows the stored ad on the UI thread. Earning the reward is reported through
     * admobRewardedVideoDidReward, separately from the close notification.
     */
    void showRewardedVideoAd() {
        if (mRewardedVideoAd != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRewardedVideoAd.show(
                            MainActivity.this,
                            new OnUserEarnedRewardListener() {
                                @Override
                                public void onUserEarnedReward(RewardItem rewardItem) {
                                    // Called by the ads SDK when the user has earned the reward.
                                    admobRewardedVideoDidReward();
                                }
                            });
                }
            });
        }
    }

    //==============================================================================
    //	==	App Open Ad
    //==============================================================================
    void initAppOpenAd(String unitId) {
        // Stores the unit id read by loadAppOpenAd.
        appOpenAdUnitId = unitId;
    }

    /**
     * Loads an app-open ad and shows it as soon as it arrives. A failed load clears the stored ad
     * and tells the engine.
     */
    void loadAppOpenAd(final boolean nonPersonalised) {
        final String finalUnitId = appOpenAdUnitId;
        // The load uses the application context, while the show uses the activity.
        final Context context = getApplicationContext();
        appOpenAdNonPersonalised = nonPersonalised;
        final MainActivity activity = this;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdRequest.Builder adBuilder = new AdRequest.Builder();
                if (nonPersonalised) {
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");
                    adBuilder.addNetworkExtrasBundle(
                            AdMobAdapter.class,
                            extras);
                }
                AdRequest adRequest = adBuilder.build();

                // The unit id and context were captured before posting, so the task uses the
                // values current at the time of the call.
                AppOpenAd.load(context,
                        finalUnitId,
                        adRequest,
                        new AppOpenAd.AppOpenAdLoadCallback() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError adError) {
                                // Handle the error
                                super.onAdFailedToLoad(adError);

                                admobAppOpenAdDidFailToLoad();
                                activity.mAppOpenAd = null;
                            }

                            @Override
                            public void onAdLoaded(AppOpenAd appOpenAd) {
                                // The ad is stored before the engine is notified and before
                                // showAppOpenAd reads the field.
                                activity.mAppOpenAd = appOpenAd;
                                super.onAdLoaded(appOpenAd);
                                admobAppOpenAdDidLoad();

                                appOpenAd.setFullScreenContentCallback(
                                        new FullScreenContentCallback() {
                                            @Override
                                            public void onAdClicked() {
                                                super.onAdClicked();
                                            }

                                            @Override
                                            public void onAdDismissedFullScreenContent() {
                                                super.onAdDismissedFullScreenContent();
                                                admobAppOpenAdDidClose();
                                            }

                                            @Override
                                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                                super.onAdFailedToShowFullScreenContent(adError);
                                            }

                                            @Override
                                            public void onAdImpression() {
                                                super.onAdImpression();
                                            }

                                            @Override
                                            public void onAdShowedFullScreenContent() {
                                                super.onAdShowedFullScreenContent();
                                            }
                                        });

                                // Shown right after loading, without waiting for a separate
                                // request from the engine.
                                activity.showAppOpenAd();
                            }
                        });
            }
        });
    }

    /**
     * Checks for an ad on the caller's thread and shows it on the UI thread.
     */
    void showAppOpenAd() {
        if (mAppOpenAd != null) {
            final MainActivity activity = this;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAppOpenAd.show(activity);
                }
            });
        }
    }

//=====================================================================================
//=========		Google Store	-	IAP
//=====================================================================================
//////////////////////////////////////////////////////////////////////////
    // Google Play Billing Integration Functions
    //////////////////////////////////////////////////////////////////////////
    void initGoogleStore(String key) {
        // Builds the billing client with the purchase listener but does not connect it;
        // executeServiceRequest connects when the first request needs it.
        BillingClient.Builder builder = BillingClient.newBuilder(this);

        PurchasesUpdatedListener listener = new MyPurchasesUpdatedListener();
        builder.setListener(listener);
        // The billing library requires pending purchases to be enabled before build.
        builder.enablePendingPurchases();
        mBillingClient = builder.build();

        // The verification key is taken from getAppPublicKey.
        mVerificationKey = getAppPublicKey();
    }

    /**
     * Receives the outcome of billing flows. An OK result with a list hands the purchases to
     * handlePurchasesUpdated, a user cancel notifies the engine of the cancellation, and every
     * other case, including OK with a null list, reports a failure with a null product.
     */
    private class MyPurchasesUpdatedListener implements PurchasesUpdatedListener {
        @Override
        public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                    purchases != null) {
                handlePurchasesUpdated(purchases);
            } else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                // Handle an error caused by a user cancelling the purchase flow.
                storeDidCancelPurchases();
            } else {
                // Handle any other error codes.
                storePurchaseDidFail(null);
            }
        }
    }

    /**
     * On setup it notifies the engine and runs the pending request, if any. On disconnection it
     * only notifies the engine; the next request through executeServiceRequest reconnects because
     * the client is no longer ready.
     */
    void connectStore(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                storeDidConnect();
                if (executeOnSuccess != null) {
                    executeOnSuccess.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                storeDidDisconnect();
            }
        });
    }

    /**
     * Runs the request immediately if the client is ready, or after a connection finishes
     * otherwise. Before initGoogleStore creates the client, requests are dropped with no callback.
     */
    private void executeServiceRequest(final Runnable runnable) {
        // Check if our service is connected and connect if necessary
        if (mBillingClient != null) {
            if (mBillingClient.isReady()) {
                runnable.run();
            } else {
                connectStore(runnable);
            }
        }
    }

    /**
     * Looks up details for a single in-app product, then starts the purchase flow on the UI
     * thread. The result of the flow arrives later in MyPurchasesUpdatedListener.
     */
    void purchaseProduct(final String productToPurchase) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                List<String> productPack = new ArrayList<String>();
                productPack.add(productToPurchase);
                SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
                builder.setSkusList(productPack).setType(BillingClient.SkuType.INAPP);

                // The details arrive asynchronously in the listener below.
                mBillingClient.querySkuDetailsAsync(builder.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                                boolean fail = true;
                                // Check response code
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    if (skuDetailsList != null && skuDetailsList.size() >= 1) {
                                        // Only one product was requested, so only the first entry
                                        // is checked.
                                        final SkuDetails skuDetails = skuDetailsList.get(0);

                                        // The flow starts only when the returned id matches the
                                        // requested one; otherwise fail stays true.
                                        if (skuDetails.getSku().equals(productToPurchase)) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    BillingFlowParams billingFlowParams = BillingFlowParams
                                                            .newBuilder()
                                                            .setSkuDetails(skuDetails)
                                                            .build();

                                                    // launchBillingFlow needs an activity and uses the
                                                    // static instance.
                                                    mBillingClient.launchBillingFlow(instance, billingFlowParams);
                                                }
                                            });
                                            fail = false;
                                        }
                                    }
                                }

                                // Any non-OK response, empty list or id mismatch ends up here,
                                // naming the product that was requested.
                                if (fail) {
                                    // the purchase could not be started, report it to the engine
                                    storePurchaseDidFail(productToPurchase);
                                }
                            }

                        });
            }
        });
    }

    /**
     * Consumes a purchase by its token so the product can be bought again. The engine is told only
     * when the consume returns OK.
     */
    void consumeProduct(final String purchaseToken) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                ConsumeParams params = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

                ConsumeResponseListener listener = new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String s) {
                        // Any other response code produces no callback.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            storeDidConfirmAck(purchaseToken);
                        }
                    }
                };

                mBillingClient.consumeAsync(params, listener);
            }
        });
    }

    /**
     * Acknowledges a purchase by its token.
     */
    void acknowledgePurchase(final String purchaseToken) {
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

                AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        // Reported for every response, without checking the response code.
                        storeDidConfirmAck(purchaseToken);
                    }
                };

                mBillingClient.acknowledgePurchase(params, listener);
            }
        });
    }

    void queryPurchases() {
        // The activity itself is the listener, so results arrive in onQueryPurchasesResponse.
        final PurchasesResponseListener that = this;
        executeServiceRequest(new Runnable() {
            @Override
            public void run() {
                QueryPurchasesParams.Builder builder = QueryPurchasesParams.newBuilder();
                builder.setProductType(BillingClient.SkuType.INAPP);
                QueryPurchasesParams p = builder.build();
                mBillingClient.queryPurchasesAsync(p, that);
            }
        });
    }

    /**
     * On an OK result, owned purchases go through handlePurchasesUpdated and the engine is then
     * told the query is finished. Any other result reports nothing.
     */
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

            if (purchases != null) {
                handlePurchasesUpdated(purchases);
            }

            // Sent after every purchase from the query has been reported, and also when the list
            // is null.
            storeDidFinishQueryPurchases();
        }
    }

    /**
     * Reports each owned product to the engine. The engine can then consume or acknowledge it
     * using the token.
     */
    void handlePurchasesUpdated(List<Purchase> purchaseList) {

        for (Purchase p : purchaseList) {
            // Pending and unspecified purchases are skipped; only completed purchases are
            // reported.
            if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                // Verify that the purchase is valid
                if (verifyValidSignature(p.getOriginalJson(), p.getSignature())) {
                    // finally, handle the receipt.
                    ArrayList<String> productsList = p.getSkus();

                    for (int i = 0; i < productsList.size(); i++) {
                        String productID = productsList.get(i);

                        // Passes the acknowledgement state so the engine can decide whether the
                        // purchase still needs acknowledging.
                        storeDidPurchaseProduct(productID, p.getPurchaseToken(), p.isAcknowledged());
                    }
                }
            }
        }
    }

    private boolean verifyValidSignature(String signedData, String signature) {
        // Checks the signed purchase data against its signature with the verification key.
        try {
            //Returns true if the data and signature match
            return BillingSecurity.verifyPurchase(mVerificationKey, signedData, signature);
        } catch (IOException e) {
            // An IOException from verification counts as an invalid signature, so that purchase is
            // not reported.
            return false;
        }
    }
}
