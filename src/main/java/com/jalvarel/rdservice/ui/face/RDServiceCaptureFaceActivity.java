/*
 * Runs a face challenge: the user must perform two different, randomly chosen face gestures before
 * a photo is taken and returned. The face detector is built with a GooglyFaceTracker that is given
 * this activity, an IFaceStateUpdateEvent. Face updates arrive through onFaceStateUpdate and are
 * posted to the UI thread. There, processEvent moves through a top-level State machine: wait for a
 * face, run a first FactorStateMachine, then a second one of a different kind. Each step updates a
 * progress bar and a spoken and written Prompt. On success the picture is rotated, resized,
 * JPEG-compressed and converted by ImageTools, then returned Base64-encoded in the result Intent
 * under EXTRA. A one-second Timer, the abort button and a denied camera permission can each end
 * the activity with a cancelled result; resultSent makes sure only the first result counts.
 */
package com.jalvarel.rdservice.ui.face;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.Tag;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.android.gms.vision.face.LargestFaceFocusingProcessor;
import com.jalvarel.rdservice.R;
import com.jalvarel.rdservice.ioc.Injector;
import com.jalvarel.rdservice.logs.Log4jHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;

public class RDServiceCaptureFaceActivity extends AppCompatActivity implements IFaceStateUpdateEvent {

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult handles only this code
     * and hands any other to super.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 1;

    /**
     * Twenty seconds, in milliseconds; the timer task finishes with a cancelled result once this
     * long passes without a face rectangle being seen.
     */
    private static final long FACE_DETECTION_TIMEOUT_MS = 20 * 1000;

    private Logger logger = Log4jHelper.getLogger(RDServiceCaptureFaceActivity.class);

    /**
     * Key of the result Intent extra; its value is the Base64 text of the image, or an empty
     * string when cancelled.
     */
    public static final String EXTRA = "FaceData";

    private CameraSourcePreview mTextureView;
    private GraphicOverlay mGraphicOverlay;

    private ImageButton btnFlipCam  = null;
    private ImageButton btnAbortProc= null;

    /**
     * Facing passed to CameraSource.Builder; loaded from the "Camera" preference in onCreate and
     * toggled by the flip button.
     */
    private int cameraFaceID = 0;

    private CameraSource mCameraSource = null;

    /**
     * One Timer is shared by the timeout task and cancelled in onDestroy, in sendResultAndFinish
     * and when the timeout fires.
     */
    private Timer timer = new Timer();

    private ProgressBar progressBar;
    private TextView textView;
    private EventBus eventBus;

    /**
     * Maps a display rotation constant to a degree value, e.g. Surface.ROTATION_90 to 0 and
     * ROTATION_180 to 270.
     */
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();

    static {
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }

    /**
     * Written on the UI thread by onFaceStateUpdate and read by the Timer thread to decide whether
     * a face is in view; it starts as a fresh FaceState so the timer has something to read before
     * the first update.
     */
    private FaceState lastFaceState = new FaceState();

    /**
     * Top-level progress of the challenge; processEvent maps START, FIRST_FACTOR, SECOND_FACTOR
     * and DONE to progress 0, 33, 66 and 100.
     */
    private enum State {
        START,
        FIRST_FACTOR,
        SECOND_FACTOR,
        DONE
    }

    /**
     * Every value except NONE has a text in getStringForPrompt and a sound in playAudioForPrompt;
     * NONE shows an empty text and plays nothing.
     */
    private enum Prompt {
        NONE,
        WAITING_FOR_FACE,
        OPEN_EYES,
        CLOSE_EYES,
        SMILE,
        STOP_SMILING,
        TILT_HEAD_RIGHT,
        TILT_HEAD_LEFT,
        KEEP_HEAD_STRAIGHT,
        SUCCESS
    }

    /**
     * "Present" means the head is tilted right. When absence is expected the flag is negated, so
     * true then means "not tilted right".
     */
    protected class TiltRightFactorStateMachine extends FactorStateMachine {
        TiltRightFactorStateMachine() {
            super(
                    Prompt.TILT_HEAD_RIGHT,
                    Prompt.KEEP_HEAD_STRAIGHT);
        }

        @Override
        protected boolean factorChangeDetected(FaceState faceState, boolean factorPresenceChangeExpected) {
            boolean isTiltedRight = faceState.getIsTiltedRight();
            if (!factorPresenceChangeExpected) {
                isTiltedRight = !isTiltedRight;
            }
            return isTiltedRight;
        }
    }

    /**
     * Mirror of the right-tilt machine, using getIsTiltedLeft for presence and its negation for
     * absence.
     */
    protected class TiltLeftFactorStateMachine extends FactorStateMachine {
        TiltLeftFactorStateMachine() {
            super(
                    Prompt.TILT_HEAD_LEFT,
                    Prompt.KEEP_HEAD_STRAIGHT);
        }

        @Override
        protected boolean factorChangeDetected(FaceState faceState, boolean factorPresenceChangeExpected) {
            boolean isTiltedLeft = faceState.getIsTiltedLeft();
            if (!factorPresenceChangeExpected) {
                isTiltedLeft = !isTiltedLeft;
            }
            return isTiltedLeft;
        }
    }

    /**
     * "Present" means smiling; absence is detected when getIsSmiling is false.
     */
    protected class SmileFactorStateMachine extends FactorStateMachine {
        SmileFactorStateMachine() {
            super(
                    Prompt.SMILE,
                    Prompt.STOP_SMILING);
        }

        @Override
        protected boolean factorChangeDetected(FaceState faceState, boolean factorPresenceChangeExpected) {
            boolean isSmiling = faceState.getIsSmiling();
            if (!factorPresenceChangeExpected) {
                isSmiling = !isSmiling;
            }
            return isSmiling;
        }
    }

    /**
     * "Present" means both eyes closed and "absent" means both eyes open. This is not a plain
     * negation: with one eye open and one closed neither case is detected, so the machine stays
     * where it is.
     */
    protected class EyeFactorStateMachine extends FactorStateMachine {
        EyeFactorStateMachine() {
            super(
                    Prompt.CLOSE_EYES,
                    Prompt.OPEN_EYES);
        }

        @Override
        protected boolean factorChangeDetected(FaceState faceState, boolean factorPresenceChangeExpected) {
            if (factorPresenceChangeExpected) {
                // Do not forget to use "!something"
                return !faceState.getIsLeftEyeOpen() && !faceState.getIsRightEyeOpen();
            } else {
                return faceState.getIsLeftEyeOpen() && faceState.getIsRightEyeOpen();
            }
        }
    }

    /**
     * Returns a new factor machine drawn with weights of 15% tilt left (0-14), 15% tilt right
     * (15-29), 35% eyes (30-64) and 35% smile (65-99). If a previous factor is given, draws of the
     * same class are thrown away and drawn again. For example, with previous Eye, a draw of 40 is
     * rejected and the loop repeats.
     */
    private FactorStateMachine chooseRandomFactor(FactorStateMachine previousChosen) {
        Random rand = new Random();

        // A random value between 0 and 99 picks the factor; the previous factor is never repeated
        FactorStateMachine newChosen = null;
        while (newChosen == null) {
            int value = rand.nextInt(100);
            if (value < 15) {
                newChosen = new TiltLeftFactorStateMachine();
            } else if (value < 30) {
                newChosen = new TiltRightFactorStateMachine();
            } else if (value < 65) {
                newChosen = new EyeFactorStateMachine();
            } else {
                newChosen = new SmileFactorStateMachine();
            }
            // Compares classes rather than instances, because every draw builds a new machine
            // object.
            if (previousChosen != null && previousChosen.getClass() == newChosen.getClass()) {
                newChosen = null;
            }
        }

        return newChosen;
    }

    /**
     * Steps of one gesture: START waits for a neutral face, FACTOR_ABSENT waits for the gesture,
     * FACTOR_PRESENT waits for the return to neutral, and DONE is final.
     */
    private enum FactorState {
        START,
        FACTOR_ABSENT,
        FACTOR_PRESENT,
        DONE
    }

    /**
     * One gesture challenge driven by processEvent. A subclass supplies factorChangeDetected and
     * the two prompts. The base class walks START, FACTOR_ABSENT, FACTOR_PRESENT and DONE, and
     * returns true once the gesture has been made and undone.
     */
    protected abstract class FactorStateMachine {
        protected Prompt promptRequestingFactorPresence;
        protected Prompt promptRequestingFactorAbsence;

        private Prompt prompt;
        private FactorState factorState;

        protected FactorStateMachine(Prompt promptRequestingFactorPresence, Prompt promptRequestingFactorAbsence) {
            this.promptRequestingFactorPresence = promptRequestingFactorPresence;
            this.promptRequestingFactorAbsence = promptRequestingFactorAbsence;
            // The first prompt asks for the neutral pose, so the gesture must begin from a
            // detected absence rather than one already held.
            prompt = this.promptRequestingFactorAbsence;
            factorState = FactorState.START;
        }

        public Prompt getPrompt() {
            return prompt;
        }

        protected abstract boolean factorChangeDetected(FaceState faceState, boolean factorPresenceChangeExpected);

        /**
         * Trace for the smile machine: in START the prompt is "Stop smiling". A non-smiling face
         * moves it to FACTOR_ABSENT with "Smile". A smiling face moves it to FACTOR_PRESENT with
         * "Stop smiling". A non-smiling face then moves it to DONE and returns true. A null
         * faceState never advances any step.
         */
        public boolean processEvent(FaceState faceState) {
            switch (factorState) {
                case START:
                    // START and FACTOR_PRESENT both test for absence (false); only FACTOR_ABSENT
                    // tests for presence (true).
                    if (faceState != null && factorChangeDetected(faceState, false)) {
                        factorState = FactorState.FACTOR_ABSENT;
                        this.prompt = promptRequestingFactorPresence;
                    }
                    break;
                case FACTOR_ABSENT:
                    if (faceState != null && factorChangeDetected(faceState, true)) {
                        factorState = FactorState.FACTOR_PRESENT;
                        this.prompt = promptRequestingFactorAbsence;
                    }
                    break;
                case FACTOR_PRESENT:
                    if (faceState != null && factorChangeDetected(faceState, false)) {
                        factorState = FactorState.DONE;
                        this.prompt = Prompt.NONE;
                        return true;
                    }
                    break;
                // Once done, every later call keeps returning true with no prompt.
                case DONE:
                    this.prompt = Prompt.NONE;
                    return true;
            }
            return false;
        }
    }

    /**
     * Top-level stage, changed only by processEvent on the UI thread.
     */
    private State state = State.START;
    /**
     * Both factor machines are cleared on a new face in START and created lazily in processEvent
     * after the stage changes.
     */
    private FactorStateMachine factorStateMachine1 = null;
    private FactorStateMachine factorStateMachine2 = null;

    @Override
    public void onFaceStateUpdate(final FaceState faceState) {
        Log.d("FaceUpdate", String.format("onFaceStateUpdate: face detected: %s, left eye: %s, right eye:%s, smiling:%s, tilt left:%s, tilt right:%s",
                faceState.getRect() == null? "NO " : "YES",
                faceState.getIsLeftEyeOpen() ? "YES" : "NO ",
                faceState.getIsRightEyeOpen() ? "YES" : "NO ",
                faceState.getIsSmiling() ? "YES" : "NO ",
                faceState.getIsTiltedLeft()? "YES" : "NO ",
                faceState.getIsTiltedRight()? "YES" : "NO "));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lastFaceState = faceState;
                processEvent(faceState);
            }
        });
    }

    /**
     * Advances the challenge by one face update and then shows the progress and prompt for the
     * resulting stage. A null state or a state with no face rectangle sends the challenge back to
     * START, so losing the face means starting over with new factors.
     */
    private void processEvent(FaceState faceState) {
        Prompt prompt = Prompt.NONE;
        int progressBarValue = 0;

        if (faceState == null || faceState.getRect() == null) {
            state = State.START;
        } else {
            switch (state) {
                // The update that finds the face is not passed to a factor machine. The first
                // machine is created below and sees only the next update.
                case START:
                    if (faceState.getRect() != null) {
                        state = State.FIRST_FACTOR;
                    }
                    factorStateMachine1 = null;
                    factorStateMachine2 = null;
                    break;

                case FIRST_FACTOR:
                    if (factorStateMachine1.processEvent(faceState)) {
                        state = State.SECOND_FACTOR;
                    }
                    break;

                case SECOND_FACTOR:
                    // takePictureAndExit only starts the capture; the picture and the result
                    // arrive later in its callback.
                    if (factorStateMachine2.processEvent(faceState)) {
                        takePictureAndExit();
                        state = State.DONE;
                    }
                    break;
            }
        }

        // Creating the machines here, right after the stage changes, makes sure the prompt switch
        // below never reads a null machine. The second choice excludes the first machine's class.
        if (state == State.FIRST_FACTOR && factorStateMachine1 == null) {
            factorStateMachine1 = chooseRandomFactor(null);
        }
        if (state == State.SECOND_FACTOR && factorStateMachine2 == null) {
            factorStateMachine2 = chooseRandomFactor(factorStateMachine1);
        }

        switch (state) {
            case START:
                prompt = Prompt.WAITING_FOR_FACE;
                progressBarValue = 0;
                break;

            case FIRST_FACTOR:
                prompt = factorStateMachine1.getPrompt();
                // Integer division gives 33, and 100 * 2 / 3 gives 66 because the multiplication
                // happens first.
                progressBarValue = 100 / 3;
                break;

            case SECOND_FACTOR:
                prompt = factorStateMachine2.getPrompt();
                progressBarValue = 100 * 2 / 3;
                break;

            case DONE:
                prompt = Prompt.SUCCESS;
                progressBarValue = 100;
                break;
        }

        progressBar.setProgress(progressBarValue);
        // showPrompt ignores a prompt equal to the last one, so calling it on every update does
        // not restart the audio.
        showPrompt(prompt);
    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Injector.inject(this);

        eventBus = EventBus.getDefault();

        // The theme is set before setContentView so the inflated layout uses the dialog style.
        setTheme(R.style.face_capture_dialog);
        setContentView(R.layout.activity_face_capture);

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Dims whatever is behind the dialog-styled window to 30%.
        layoutParams.dimAmount = 0.30f;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.setTitle("");
        getWindow().setAttributes(layoutParams);

        SharedPreferences settings;
        settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Same preference key the flip button writes; when it is missing, the back camera is used.
        this.cameraFaceID     = settings.getInt("Camera", CameraSource.CAMERA_FACING_BACK);
        this.mTextureView   = findViewById(R.id.texture);
        this.mGraphicOverlay = findViewById(R.id.dwgOverlay);
        this.btnFlipCam     = findViewById(R.id.btnFlip);
        this.btnAbortProc   = findViewById(R.id.btnAbort);

        CustomView cv = findViewById(R.id.faceOverlay);

        progressBar = findViewById(R.id.progressBar);
        textView = findViewById(R.id.textView);

        // Allow transparency on SurfaceView ( Face mask )
        cv.setVisibility(View.INVISIBLE);
        // Putting the overlay SurfaceView on top with a transparent pixel format lets it draw over
        // the camera preview with see-through areas; it starts hidden.
        cv.setZOrderOnTop(true);
        SurfaceHolder holder = cv.getHolder();
        holder.setFormat(PixelFormat.TRANSPARENT);

        // With permission already granted the source is built now; otherwise
        // onRequestPermissionsResult builds it after the user answers. In both cases the preview
        // is started by startCameraSource.
        int rc = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (rc == PackageManager.PERMISSION_GRANTED) {
            createCameraSource();
        } else {
            requestCameraPermission();
        }

        btnFlipCam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Toggles between CameraSource.CAMERA_FACING_BACK and CAMERA_FACING_FRONT. Any
                    // other stored value becomes the back camera. The choice is persisted, so the
                    // next launch opens the same camera.
                    if(cameraFaceID == CameraSource.CAMERA_FACING_BACK)
                        cameraFaceID = CameraSource.CAMERA_FACING_FRONT;
                    else
                        cameraFaceID = CameraSource.CAMERA_FACING_BACK;

                    SharedPreferences settings;
                    SharedPreferences.Editor editor;

                    settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    editor   = settings.edit();

                    editor.putInt("Camera", cameraFaceID);
                    editor.apply();

                    // The old source is released before a new one is built with the new facing.
                    // createCameraSource also resets the timeout and schedules a timer task.
                    if (mCameraSource != null) {
                        mCameraSource.release();
                        mCameraSource = null;
                    }
                    createCameraSource();
                    startCameraSource();

                 } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        btnAbortProc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null image gives RESULT_CANCELED with an empty extra.
                sendResultAndFinish(null);
            }
        });
    }



    @Override
    protected void onPause() {
        super.onPause();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the preview is stopped here; mCameraSource is kept so onResume can start it
                // again.
                mTextureView.stop();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing while mCameraSource is still null, for example while permission is
                // pending.
                startCameraSource();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // stop and release each have their own try, so a failure in stop still lets
                // release run.
                if (mCameraSource != null) {
                    try {
                        mCameraSource.stop();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    try {
                        mCameraSource.release();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    mCameraSource = null;
                }
                // Stops the timeout task and frees any prompt sound still held.
                timer.cancel();
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CAMERA_PERMISSION) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // An empty or multi-entry result counts as a denial, just like an explicit refusal; both
        // end with a cancelled result.
        if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "Face authentication cannot be functional without access to the camera", Toast.LENGTH_LONG).show();
            sendResultAndFinish(null);
        } else {
            createCameraSource();
        }

    }

    /**
     * Builds a classifying, tracking detector in fast mode that reports only the most prominent
     * face. The minimum face size is a proportion of the image width: 0.35 on the front camera and
     * 0.15 on the back. Detections go through LargestFaceFocusingProcessor to a GooglyFaceTracker
     * bound to this activity and the overlay. The detector is returned even when it is not yet
     * operational.
     */
    private FaceDetector createFaceDetector(Context context) {
        FaceDetector detector;
        boolean isCameraTypeFront = cameraFaceID == CameraSource.CAMERA_FACING_FRONT;
        float minFaceSize = isCameraTypeFront ? 0.35f : 0.15f;
        detector = new FaceDetector.Builder(context)
                .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                .setClassificationType(FaceDetector.ALL_CLASSIFICATIONS)
                .setTrackingEnabled(true)
                .setMode(FaceDetector.FAST_MODE)
                .setProminentFaceOnly(true)
                .setMinFaceSize(minFaceSize)
                .build();

        GooglyFaceTracker faceDetectionProcessor = new GooglyFaceTracker(this, mGraphicOverlay);
        detector.setProcessor(new LargestFaceFocusingProcessor.Builder(detector, faceDetectionProcessor).build());

        if (!detector.isOperational()) {
            Toast.makeText(this, "Face detector dependencies are not yet available.", Toast.LENGTH_LONG).show();


            IntentFilter lowStorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // Passing a null receiver only reads the sticky low-storage broadcast without
            // registering anything; a non-null Intent means storage is low.
            boolean hasLowStorage = registerReceiver(null, lowStorageFilter) != null;

            if (hasLowStorage) {
                Toast.makeText(this, "Low storage", Toast.LENGTH_LONG).show();
            }
        }

        return detector;
    }

    /**
     * Must run after onCreate has assigned mGraphicOverlay, because the face detector's tracker
     * receives it. It uses the application context, requests a 640x480 preview at 60 fps with
     * autofocus, and then restarts the face-timeout clock.
     */
    private void createCameraSource() {
        Context context = getApplicationContext();
        FaceDetector detector = createFaceDetector(context);

        mCameraSource = new CameraSource.Builder(context, detector)
                .setFacing(cameraFaceID)
                .setRequestedPreviewSize(640, 480)
                .setRequestedFps(60.0f)
                .setAutoFocusEnabled(true)
                .build();

        // Clearing the deadline and then setting it anew in startCameraTimer gives a fresh 20
        // seconds with each new camera source.
        timeout = 0;
        startCameraTimer();
    }


    private void startCameraSource() {
        // Check if Google Play Services is Available
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
        if (code != ConnectionResult.SUCCESS) {
            Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(this, code, 0x2329);
            dialog.show();
        }

        if (mCameraSource != null) {
            try {
                // If starting fails, the source is released and set to null, so later calls to
                // this method do nothing until a new source is built.
                mTextureView.start(mCameraSource, mGraphicOverlay);
            } catch (IOException e) {
                showToast("Unable to start camera source.");
                mCameraSource.release();
                mCameraSource = null;
            }
        }
    }

    /**
     * Absolute deadline in epoch milliseconds; written by the timer task on the Timer thread and
     * reset by createCameraSource.
     */
    private long timeout;

    private TimerTask timerTask;

    /**
     * Schedules a task that runs at once and then every 1000 ms on the Timer thread. While a face
     * is in view, each tick pushes the deadline to now plus 20 s. Example: a face last seen at t=5
     * s sets the deadline to 25 s, and the first tick after that, around 26 s, finishes with a
     * cancelled result.
     */
    private void startCameraTimer() {
        try {
            timeout = System.currentTimeMillis() + FACE_DETECTION_TIMEOUT_MS;
            timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                if (Looper.myLooper() == null) {
                                    Looper.prepare();
                                }
                                long now = System.currentTimeMillis();
                                // Reads the FaceState last stored on the UI thread; a null
                                // rectangle means no face was in view.
                                if (lastFaceState.getRect() != null) {
                                    timeout = System.currentTimeMillis() + FACE_DETECTION_TIMEOUT_MS;
                                } else if (now > timeout) {
                                    // Cancelling first keeps the task from firing again before the
                                    // activity finishes.
                                    timer.cancel();
                                    sendResultAndFinish(null);
                                }
                            }
            };
            timer.schedule(timerTask,0,1000);
        } catch(Exception ex) {
            ex.getMessage();
        }
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    //==============================================================================================
    // Camera Permission
    //==============================================================================================

    /**
     * Requests the camera permission.
     */
    private void requestCameraPermission() {
        final String[] permissions = new String[]{Manifest.permission.CAMERA};
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CAMERA_PERMISSION);
    }

    /**
     * Starts as NONE, so an initial NONE prompt is treated as already shown.
     */
    private Prompt lastPrompt = Prompt.NONE;

    /**
     * Shows text and plays audio only when the prompt changes.
     */
    private void showPrompt(Prompt newPrompt) {
        if (newPrompt == lastPrompt) {
            return;
        }

        lastPrompt = newPrompt;
        playAudioForPrompt(lastPrompt);

        final String faceText = getStringForPrompt(lastPrompt);

        textView.setText(faceText);
    }

    /**
     * Maps each Prompt to the text shown under the preview; NONE clears the text.
     */
    private String getStringForPrompt(Prompt prompt) {
        switch (prompt) {
            case NONE:
                return "";
            case WAITING_FOR_FACE:
                return "Focus on face";
            case OPEN_EYES:
                    return "Open eyes";
            case CLOSE_EYES:
                    return "Close eyes";
            case SMILE:
                return "Smile";
            case STOP_SMILING:
                return "Stop smiling";
            case TILT_HEAD_RIGHT:
                return "Tilt head right";
            case TILT_HEAD_LEFT:
                return "Tilt head left";
            case KEEP_HEAD_STRAIGHT:
                return "Keep head straight";
            case SUCCESS:
                return "Success!";
        }
        return "Undefined event";
    }

    private MediaPlayer mediaPlayer = null;

    /**
     * A resource id of 0 (NONE) plays nothing. Any earlier player is reset and released before a
     * new one is created, so only one prompt sound plays at a time. MediaPlayer.create returns
     * null when it cannot create a player; the following start then throws, and the catch only
     * prints the stack trace.
     */
    private void playAudioForPrompt(Prompt prompt) {
        int resourceId = 0;

        switch (prompt) {
            case WAITING_FOR_FACE:
                resourceId = R.raw.waiting_for_face;
                break;
            case OPEN_EYES:
                resourceId = R.raw.open_eyes;
                break;
            case CLOSE_EYES:
                resourceId = R.raw.close_eyes;
                break;
            case SMILE:
                resourceId = R.raw.smile;
                break;
            case STOP_SMILING:
                resourceId = R.raw.stop_smiling;
                break;
            case TILT_HEAD_RIGHT:
                resourceId = R.raw.tilt_head_right;
                break;
            case TILT_HEAD_LEFT:
                resourceId = R.raw.tilt_head_left;
                break;
            case KEEP_HEAD_STRAIGHT:
                resourceId = R.raw.keep_head_straight;
                break;
            case SUCCESS:
                resourceId = R.raw.success;
                break;
        }
        if (resourceId != 0) {
            try {
                if (mediaPlayer != null) {
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                mediaPlayer = MediaPlayer.create(this, resourceId);
                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads image metadata with the metadata-extractor library and looks at every tag named
     * "Orientation" in every directory. Descriptions containing "Right side, top" map to ROTATE_90
     * and "Left side, bottom" to ROTATE_270; a later match overwrites an earlier one. Anything
     * else, or a read error, leaves ORIENTATION_NORMAL.
     */
    private static int getExifOrientation(InputStream is) {
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try {
            Metadata metadata = ImageMetadataReader.readMetadata(is);
            for (Directory directory : metadata.getDirectories()) {
                for (Tag tag : directory.getTags()) {

                    if (tag.getTagName().equals("Orientation")) {
                        if (tag.getDescription().contains("Right side, top")) {
                            orientation = ExifInterface.ORIENTATION_ROTATE_90;
                        } else if (tag.getDescription().contains("Left side, bottom")) {
                            orientation = ExifInterface.ORIENTATION_ROTATE_270;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orientation;
    }

    /**
     * Maps a rectangle given in the coordinates of size into cropRect by normalising each edge to
     * a fraction, scaling by the crop size minus one, offsetting, and clamping inside the crop.
     * Example: size 640 wide, rect.left 320, crop left 100, crop width 1001: 320/640 = 0.5, then
     * 100 + 0.5 * 1000 = 600.
     */
    private Rect convertRectToCamera2(Rect cropRect, Rect rect, Size size) {

        double left = (double) rect.left / (double) size.getWidth();
        double top = (double) rect.top / (double) size.getHeight();
        double right = (double) rect.right / (double) size.getWidth();
        double bottom = (double) rect.bottom / (double) size.getHeight();

        final int left2 = Math.max((int) (cropRect.left + left * (cropRect.width() - 1)), cropRect.left);
        final int right2 = Math.max((int) (cropRect.left + right * (cropRect.width() - 1)), cropRect.left);
        final int top2 = Math.max((int) (cropRect.top + top * (cropRect.height() - 1)), cropRect.top);
        final int bottom2 = Math.max((int) (cropRect.top + bottom * (cropRect.height() - 1)), cropRect.top);

        return new Rect(
                Math.min(left2, cropRect.right),
                Math.min(top2, cropRect.bottom),
                Math.min(right2, cropRect.right),
                Math.min(bottom2, cropRect.bottom)
        );
    }

    private void takePictureAndExit() {

       // With a null shutter callback, no shutter action runs; the JPEG bytes arrive in
       // onPictureTaken, and any failure there ends with a cancelled result.
       mCameraSource.takePicture(null, new CameraSource.PictureCallback() {

           @Override
           public void onPictureTaken(byte[] data) {
               try {
                   //Returns the exif orientation
                   final InputStream is = new ByteArrayInputStream(data);
                   // The metadata is read from its own stream over the same bytes, because the
                   // bitmap is decoded separately from the array.
                   final int exifOrientation = getExifOrientation(is);
                   //Rotate Picture
                   Bitmap bitmap       = BitmapFactory.decodeByteArray(data, 0, data.length);
                   Matrix matrix = new Matrix();

                   switch (exifOrientation) {
                       case ExifInterface.ORIENTATION_UNDEFINED:
                           break;
                       case ExifInterface.ORIENTATION_NORMAL:
                           break;
                       case ExifInterface.ORIENTATION_ROTATE_90:
                           matrix.setRotate(90);
                           break;
                       case ExifInterface.ORIENTATION_ROTATE_180:
                           matrix.setRotate(180);
                           break;
                       case ExifInterface.ORIENTATION_ROTATE_270:
                           // Rotating by -90 degrees is the same as rotating 270 degrees
                           // clockwise.
                           matrix.setRotate(-90);
                           break;
                       case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                            matrix.setScale(-1, 1);
                            break;
                       case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                           matrix.setRotate(180);
                           matrix.postScale(-1, 1);
                           break;
                       case ExifInterface.ORIENTATION_TRANSPOSE:
                           matrix.setRotate(90);
                           matrix.postScale(-1, 1);
                           break;
                       case ExifInterface.ORIENTATION_TRANSVERSE:
                           matrix.setRotate(-90);
                           matrix.postScale(-1, 1);
                           break;
                   }
                   // JPEG qualities are tried in order, and the first result of at most 51200
                   // bytes is kept. Example: 80 gives 70 000 bytes and 60 gives 48 000, so 60 is
                   // used. If even 35 is too large, the 35 result is kept anyway.
                   final int[] qualities = new int[] { 80, 60, 35 };
                   byte[] dataShrinked = null;

                   final Bitmap bitmapCopy = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
                   // The rotation matrix is applied with filtering; for NORMAL the matrix is the
                   // identity, so this is a straight copy.
                   final Bitmap rotatedBitmap = Bitmap.createBitmap(bitmapCopy, 0, 0, bitmapCopy.getWidth(), bitmapCopy.getHeight(), matrix, true);
                   final Matrix resizeMatrix = new Matrix();
                   // Scales both axes by one factor so the width becomes 480 and the aspect ratio
                   // is kept; e.g. 960x1280 becomes 480x640. Narrower images are scaled up.
                   final float resizeFactor = (float)480 / rotatedBitmap.getWidth();
                   resizeMatrix.postScale(resizeFactor, resizeFactor);
                   final Bitmap resizedBitmap = Bitmap.createBitmap(rotatedBitmap, 0, 0, rotatedBitmap.getWidth(), rotatedBitmap.getHeight(), resizeMatrix, true);

                   for (final int q : qualities) {
                       final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                       resizedBitmap.compress(Bitmap.CompressFormat.JPEG, q, baos);
                       dataShrinked = baos.toByteArray();
                       if (dataShrinked.length <= 51200) {
                           break;
                       }
                   }
                   Log.d("Face", String.format("Image %dx%d, size %d, compressed %d", resizedBitmap.getWidth(), resizedBitmap.getHeight(), resizedBitmap.getByteCount(), dataShrinked.length));

                   ImageTools imageTools  = new ImageTools();
                   // The compressed JPEG is passed through ImageTools.convertToISOImage, and those
                   // bytes are what gets returned.
                   byte[] bmpToISO = imageTools.convertToISOImage(dataShrinked);

                   sendResultAndFinish(bmpToISO);
               }catch (Exception ex) {
                   ex.printStackTrace();
                   sendResultAndFinish(null);
               }
           }
       });
    }

    /**
     * Set once a result has been handled; it is read and written only inside the UI-thread
     * runnable, so the timer, the abort button and the picture callback can all call
     * sendResultAndFinish and only the first takes effect.
     */
    private boolean resultSent = false;
    /**
     * Posts result handling to the UI thread. The bytes passed in are Base64-encoded here; null
     * gives an empty string and RESULT_CANCELED, while non-empty bytes give RESULT_OK.
     */
    private void sendResultAndFinish(final byte[] faceBase64) {


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (resultSent) {
                    return;
                }
                try {
                    String base64String = "";

                    if (faceBase64 != null) {
                        // Base64.DEFAULT breaks the output into lines and ends it with a newline.
                        base64String = Base64.encodeToString(faceBase64, Base64.DEFAULT);
                    }
                    final Intent resultIntent = new Intent();
                    resultIntent.putExtra(EXTRA, base64String);
                    int resultCode = base64String == null || base64String.isEmpty() ? RESULT_CANCELED : RESULT_OK;

                    // When the activity is embedded in a parent activity, the result is set on the
                    // parent instead.
                    if (getParent() == null) {
                        setResult(resultCode, resultIntent);
                    } else {
                        getParent().setResult(resultCode, resultIntent);
                    }
                    // Stops and releases the camera before finishing, so the detector delivers no
                    // more face updates. Any exception here is logged and shown as a toast.
                    if (mCameraSource != null) {
                        mCameraSource.stop();
                        mCameraSource.release();
                        mCameraSource = null;
                    }
                    timer.cancel();
                } catch (Exception ex) {
                    logger.info("RDServiceCaptureFaceActivity exception when sending result: " + ex.getMessage());
                    ex.printStackTrace();
                    showToast(ex.getMessage());
                }
                // finish runs even after an exception, so the caller always gets back whatever
                // result was set.
                finish();
                resultSent = true;
            }
        });
    }
}
