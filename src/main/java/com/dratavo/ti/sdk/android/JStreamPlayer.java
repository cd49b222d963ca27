/*
 * Connects to a handheld camera through ClientSocket, decodes its live video with native methods,
 * draws the frames on this SurfaceView and passes device events to a JStreamCallback. start()
 * checks the configuration files and opens the connection. In AP mode it first listens for a UDP
 * announcement on port 50004; otherwise it calls ClientSocket.connectServer(context). It then
 * starts DataInputThread and FrameRenderThread. DataInputThread reads headers and payloads from
 * ClientSocket.socketInputStream, posts events as numbered messages to PlayerMessageHandler, saves
 * capture payloads as image files and passes video frames to FrameRenderThread through frameQueue,
 * which feeds draw(). Request methods validate the session, store their argument in a field and
 * send the matching command from an AsyncTask on the shared thread pool.
 */
package com.dratavo.ti.sdk.android;

import app.stream.task.CaptureControlTask;
import app.stream.task.DisconnectTask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dratavo.sdk.hair.CWCameraDefines.CAMERAMODE;
import com.dratavo.sdk.hair.CameraAPI;
import com.dratavo.sdk.hair.DratavoException;
import com.dratavo.sdk.hair.ErrorCodes;
import com.dratavo.sdk.hair.PlayerCallback;
import com.dratavo.sdk.hair.helper.JLog;
import com.dratavo.sdk.hair.helper.PreferenceHandler;
import com.dratavo.sdk.hair.image.CWAESHelper;
import com.dratavo.sdk.hair.image.CWImage;
import com.dratavo.sdk.hair.image.CWImageDefines;
import com.dratavo.sdk.hair.image.CWImageInformationHeaderVersion2;
import com.dratavo.sdk.hair.socket.CommandInfo;
import com.dratavo.sdk.hair.socket.JStreamHeader;
import com.dratavo.sdk.lib.factory.DratavoSDKAPI;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class JStreamPlayer extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Static, so every player shares it. DataInputThread sets it from the firmware version reply
     * to 110, 103, 130 or 102, and the moisture handling doubles readings and calibration values
     * when it is 130. It stays -1 until the first version reply.
     */
    public static int currentDeviceMode = -1;
    /**
     * Bounds in seconds, inclusive, that requestSetNewSleepTimeInterval enforces before it sends a
     * new interval.
     */
    public static final int SLEEP_TIME_INTERVAL_MAX = 1800;
    public static final int SLEEP_TIME_INTERVAL_MIN = 300;
    /**
     * Inclusive bounds that requestSetManualFocusLocation enforces before it sends a focus
     * command.
     */
    public final static int FOCUS_LOCATION_MAX = 58;
    public final static int FOCUS_LOCATION_MIN = 0;
    /**
     * Preference key that setDeviceModeConnectionPoint writes, always with 0 or 1.
     */
    public static final String PREF_DEVICE_MODE_CONNECTION_POINT = "pref_device_mode_connection_point";
    /**
     * Image given to requestSnapshot. DataInputThread fills its data and header when a capture
     * payload (frame_type 2) arrives, so it must be set before the device sends one.
     */
    public CWImage snapshotImage;
    public Context context = null;
    public JStreamCallback callback = null;
    public CameraAPI cameraApi;
    public Handler messageHandler;
    public SurfaceHolder surfaceHolder;
    public Thread frameRenderThread;
    /**
     * Target of renderFrame. It is reallocated at 640x480 on each surfaceCreated and drawn through
     * mMatrix by draw().
     */
    public Bitmap frameBitmap;
    /**
     * Frame most recently polled by FrameRenderThread. It is written and read on that same thread,
     * once by the poll and then by draw().
     */
    public byte[] frameData;
    /**
     * Set by requestSnapshot only after all checks pass. The capture path joins them as
     * directory/fileName.cpg.
     */
    public String snapshotDirectory, snapshotFileName;
    public String logTag = getClass().getSimpleName();
    /**
     * Scale from the 640x480 bitmap to the view size, rebuilt in onWindowFocusChanged.
     */
    public Matrix mMatrix = new Matrix();
    public Thread dataInputThread;
    /**
     * decoderInitialized gates draw(). connected is the DataInputThread loop condition and is
     * cleared on a sleep header or a read stall. sleepStatus makes only the first sleep header of
     * a session count.
     */
    public boolean decoderInitialized = false, autoFocusEnabled = false, sleepOperationEnabled, sleepStatus, connected = false;
    /**
     * manualFocusLocation and sleepTimeInterval carry arguments to the background tasks in
     * sendRequest. decoderStage counts key frames before the decoder starts. currentFocusLocation
     * starts at -1, so the first status 0x20 value always counts as a change.
     */
    public int manualFocusLocation = 0, sleepTimeInterval, decoderStage = 0, currentFocusLocation = -1;
    /**
     * True once the decoder has been set up from the stream. It gates status dispatch and frame
     * queueing. FrameRenderThread clears it when it stops and calls closeDecoder.
     */
    public boolean decoderRunning;

    /**
     * Hands frames from DataInputThread to FrameRenderThread. With 60 slots full, the producer's 1
     * ms offer fails and that frame is dropped.
     */
    public ArrayBlockingQueue<byte[]> frameQueue = new ArrayBlockingQueue<>(60);
    /**
     * Camera mode set by the request methods and reset to NONE when a validation fails. The
     * capture path reads it to pick the image camera mode and the xPL and vSL values.
     */
    public CAMERAMODE CAMERA = CAMERAMODE.NONE;

    static {
        // A static initializer runs before any constructor, so the native methods exist by the
        // time initialize calls initFFMPEG.
        System.loadLibrary("basicplayer2");
    }

    /**
     * The three constructors cover code creation and XML inflation. Each ends in initialize, so
     * every player gets the same setup.
     */
    public JStreamPlayer(Context context) {
        super(context);
        initialize(context);
    }

    public JStreamPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public JStreamPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    /**
     * The handler is created only once. Its no-argument constructor binds it to the Looper of the
     * constructing thread, so every callback posted through it runs on that thread. The surface
     * callback is registered last so surfaceCreated can allocate the bitmap.
     */
    public final void initialize(Context context) {
        if (messageHandler == null) {
            messageHandler = new PlayerMessageHandler();
        }

        this.context = context;
        cameraApi = new CameraAPI(context);
        initFFMPEG();

        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // RGB_565 uses 2 bytes per pixel, so the 640x480 bitmap takes 614,400 bytes whatever size
        // the surface has. The scaling to the view happens in draw() through mMatrix.
        frameBitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.RGB_565);
        final Canvas partial = new Canvas();
        partial.setBitmap(frameBitmap);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // The view size is read here because it is known once the window has focus. For example,
        // 1080x810 gives a scale of 1.6875 on both axes. 1080x1920 gives 1.6875 by 4.0, which
        // stretches the image vertically.
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        mMatrix.reset();
        float scaleX = viewWidth / 640f;
        float scaleY = viewHeight / 480f;
        mMatrix.postScale(scaleX, scaleY);
    }

    /**
     * Delete the temp folder in the app files directory.
     *
     * @param context context of the app
     */
    public void init(Context context) {
        // Removes files under filesDir/temp. A null context only logs and returns. A missing temp
        // folder leaves nothing to do.
        if (context == null) {
            JLog.d("Context is null");
            return;
        }

        String tempPath = context.getFilesDir().getAbsolutePath() + File.separator + "temp";
        File tempFolder = new File(tempPath);
        if (tempFolder.exists()) {
            deleteTempFiles(tempPath);
        }
    }

    /**
     * method to set the callback for delivering events to your app activity
     *
     * @param callback callback to receive the events
     */
    public void setCallback(JStreamCallback callback) {
        this.callback = callback;
    }

    /**
     * Start camera streaming, get camera images, and so on.
     */
    public void start() {

        // Without a callback and the three configuration files, start() logs the error code and
        // returns without trying to connect. No callback event is raised in that case.
        try {
            validateConfigFiles();

        } catch (DratavoException e) {
            JLog.e("DRATAVO_SDK", e.getMessage());
            JLog.e("DRATAVO_SDK", "ERROR CODE: " + e.getErrorCode());
            return;
        }

        AsyncTask task;

        // The connection attempt blocks on sockets, so it runs in doInBackground on the thread
        // pool. The Boolean result is handled in onPostExecute on the main thread.
        task = new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {

                boolean connectResult = false;
                // AP mode has to discover the device address from a broadcast. Any other mode lets
                // ClientSocket.connectServer resolve it from the context.
                CWConnectionModeDefines.HANDSET_CONNECTION_MODE mode = JHandsetConfiguration.getInstance().getCurrentMode(context);
                if (mode == CWConnectionModeDefines.HANDSET_CONNECTION_MODE.AP) {
                    JHandsetConfiguration handsetConfiguration = JHandsetConfiguration.getInstance();
                    handsetConfiguration.setContext(context);

                    // fromAP is for the [OPT No.] received from the AP.
                    // savedOpticNumber is for the [OPT No.] saved on this device
                    String fromAP = null, savedOpticNumber = handsetConfiguration.getSystem();

                    // At most six receive attempts. Each blocks for up to 10 seconds, so a silent
                    // network delays the fallback by about 60 seconds.
                    int countGetPacket = 0;
                    boolean packetSearching = true;
                    String ipFromAP = null;
                    DatagramSocket inSocket = null;

                    while (packetSearching && (countGetPacket < 6)) {
                        JLog.d("TEST","countGetPacket: " + countGetPacket);
                        // Packet layout as read below: bytes 0-47 data, 48-55 an 8-byte id, 56-59
                        // a length field and 60-75 the IP address as text. That is 76 bytes in
                        // all.
                        byte[] buffer = new byte[76];
                        try {
                            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                            // The socket is created unbound so that SO_REUSEADDR can be set before
                            // bind, which is required for the option to apply. It then binds on
                            // all interfaces at port 50004. After a timeout it stays open and the
                            // next attempt reuses it.
                            if (inSocket == null) {
                                inSocket = new DatagramSocket(null);
                                inSocket.setSoTimeout(10000);
                                inSocket.setReuseAddress(true);
                                inSocket.bind(new InetSocketAddress(50004));
                            }

                            // Blocks until a packet arrives or 10 seconds pass. A timeout throws,
                            // and the catch clears ipFromAP.
                            inSocket.receive(packet);

                            byte[] dataBytes = new byte[48];
                            for (int i = 0; i < 48; i++) {
                                dataBytes[i] = buffer[i];
                            }

                            // The 8 bytes are decoded as they are, without trimming. They match
                            // savedOpticNumber only when the saved id is exactly these eight
                            // characters.
                            byte[] CWHeader = new byte[8];
                            for (int i = 0; i < 8; i++) {
                                CWHeader[i] = buffer[i + 48];
                            }

                            fromAP = new String(CWHeader, "UTF-8");

                            byte[] IPLen = new byte[4];
                            for (int i = 0; i < 4; i++) {
                                IPLen[i] = buffer[i + 56];
                            }

                            // trim() strips characters up to and including the space, which also
                            // removes NUL padding from the 16-byte field.
                            byte[] IPAdd = new byte[16];
                            for (int i = 0; i < 16; i++) {
                                IPAdd[i] = buffer[i + 60];
                            }

                            ipFromAP = new String(IPAdd).trim();

                            // Closed after each good receive, so the next attempt creates and
                            // binds a fresh socket.
                            inSocket.close();
                            inSocket = null;
                        } catch (Exception e) {
                            ipFromAP = null;
                        }

                        // A matching id ends the search. Any other outcome, including a timeout,
                        // uses up one of the six attempts and discards the address.
                        if (fromAP != null && savedOpticNumber.equals(fromAP)) {
                            packetSearching = false;
                        } else {
                            countGetPacket++;
                            ipFromAP = null;
                        }
                    }
                    // Closes the socket left open when the last attempt timed out.
                    if (inSocket != null) {
                        inSocket.close();
                    }

                    JLog.d("TEST","opticNumberFromAP: " + fromAP);
                    JLog.d("TEST","savedOpticNumber: " + savedOpticNumber);
                    // The announced address is stored under pref_temp_ap_ip so that a later start
                    // can fall back to it when no matching packet arrives.
                    if (fromAP != null && fromAP.equals(savedOpticNumber)) {
                        if (!TextUtils.isEmpty(ipFromAP)) {
                            PreferenceHandler.setStrPreferences(context, "pref_temp_ap_ip", ipFromAP);
                            JLog.d("TEST","Trying to connect with successfully received IP");
                            connectResult = ClientSocket.connectServer(ipFromAP);
                        } else {
                            JLog.d("TEST","Failed to connect, case 1");
                            connectResult = false;
                        }
                    } else {
                        // No matching announcement arrived, so the address saved by an earlier
                        // successful discovery is used. With none saved, the attempt fails.
                        String foundIP = PreferenceHandler.getStrPreferences(context, "pref_temp_ap_ip");
                        if (!TextUtils.isEmpty(foundIP)) {
                            JLog.d("TEST","Trying to connect with just saved IP");
                            connectResult = ClientSocket.connectServer(foundIP);
                        } else {
                            JLog.d("TEST","Failed to connect, case 2");
                            connectResult = false;
                        }
                    }
                } else {
                    // Non-AP modes skip discovery entirely.
                    connectResult = ClientSocket.connectServer(context);
                }

                return connectResult;
            }

            @Override
            protected void onPostExecute(Object result) {
                // The queue is cleared so that frames left from an earlier session are not drawn.
                // The reader thread starts before the renderer, though the renderer only waits on
                // the queue.
                if ((Boolean) result) {
                    connected = true;
                    if (frameQueue != null) {
                        frameQueue.clear();
                    }

                    dataInputThread = new DataInputThread();
                    frameRenderThread = new FrameRenderThread();

                    dataInputThread.start();
                    frameRenderThread.start();
                } else {
                    // callback is known to be non-null here because validateConfigFiles checked it
                    // before the task was created.
                    callback.onErrorCode(ErrorCodes.ERROR_CODE_SOCKET_FAIL_REQUEST_CONNECTION);
                }
            }
        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Stop camera streaming, receiving data, and so on.
     */
    public void close() {

        AsyncTask task;

        task = new AsyncTask() {
            @Override
            protected Object doInBackground(Object... params) {
                // Turns the LEDs off, then, only while connected, turns autofocus off and stops
                // the live stream before disconnecting. onPostExecute then stops both threads and
                // reports onDisconnected on the main thread.
                cameraApi.requestLEDAllOFF();
                if (ClientSocket.isConnected) {
                    ClientSocket.sendCommandAutoFocusControl(false);
                    ClientSocket.sendCommandStopLive();
                }
                return ClientSocket.disconnect();
            }

            @Override
            protected void onPostExecute(Object result) {
                stopThreads(JStreamPlayer.this);
                callback.onDisconnected();
            }
        };

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Request to take a camera shot .
     *
     * @param image    image that receives the shot and its metadata
     * @param path     folder to save the shot in
     * @param fileName file name of the shot without extension
     */
    public void requestSnapshot(CWImage image, String path, String fileName) {
        // Two checks: metadata errors reach the app through onErrorCode, while session or path
        // errors are only logged. In both cases no capture is requested.
        boolean isCorrect = true;
        try {
            validateImageMetadata(image);

        } catch (DratavoException e) {
            isCorrect = false;
            JLog.e("DRATAVO_SDK", e.getMessage());
            JLog.e("DRATAVO_SDK", "ERROR CODE: " + e.getErrorCode());
            callback.onErrorCode(e.getErrorCode());
            return;
        }

        // Stored before the session checks, so it is replaced even when the request is then
        // rejected.
        snapshotImage = image;

        try {
            validateSessionState();

            // An empty or non-existent path rejects the request and resets the camera mode to
            // NONE.
            if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                setCameraStatus(CAMERAMODE.NONE);
                throw new DratavoException("Need the file path to save the snapshot.", ErrorCodes.ERROR_CODE_NULL_SNAPSHOT_PATH_JStreamPlayer);
            }

        } catch (DratavoException e) {
            isCorrect = false;
            JLog.e("DRATAVO_SDK", e.getMessage());
            JLog.e("DRATAVO_SDK", "ERROR CODE: " + e.getErrorCode());
        }

        if (isCorrect) {
            snapshotDirectory = path;
            snapshotFileName = fileName;

            // The capture itself comes back later on DataInputThread as a frame_type 2 payload.
            // Its saved path reaches the app through message 107 and getPathSnapshot.
            executeTask(new CaptureControlTask(this));
        }
    }

    /**
     * For the Moisture test, call this method to get the water level data.
     *
     */
    public void requestMoistureValue() {
        // The reading arrives later as a status 0x10 header. It is corrected in message 104 and
        // delivered through getValueMoisture.
        sendRequest(RequestMode.MODE_REQUEST_MOISTURE);
    }

    public void requestEnableAutoFocus(boolean enableAutoFocus) {
        // Stored first because the background task reads the field when it runs, not when it is
        // created.
        autoFocusEnabled = enableAutoFocus;

        sendRequest(RequestMode.MODE_ENABLE_AUTO_FOCUS);
    }

    /**
     * Manually set the focus.<p>The focus value range is from 0 to 58.</p>
     *
     * @param focusIndex focus location
     */
    public void requestSetManualFocusLocation(int focusIndex) {
        // For example, 59 or -1 is logged with code 90003 and nothing is sent. Both 0 and 58 are
        // accepted.
        if (focusIndex < FOCUS_LOCATION_MIN || focusIndex > FOCUS_LOCATION_MAX) {
            try {
                throw new DratavoException(
                        "JHandsetConfiguration class requires initial operation of the camera settings.", // out of range
                        90003);

            } catch (DratavoException e) {
                JLog.e("DRATAVO_SDK", e.getMessage());
                JLog.e("DRATAVO_SDK", "ERROR CODE: " + e.getErrorCode());
                return;
            }
        }

        // Read by the MODE_REQUEST_MANUAL_FOCUS_LOCATION task when it executes.
        manualFocusLocation = focusIndex;

        sendRequest(RequestMode.MODE_REQUEST_MANUAL_FOCUS_LOCATION);
    }

    /**
     * Request a single auto focus.
     */
    public void requestSingleFocus() {
        sendRequest(RequestMode.MODE_SINGLE_FOCUS);
    }

    /**
     * Get the current focus value (range from 0 to 58).
     */
    public void requestGetCurrentFocusLocation() {
        // The answer is not returned here. Focus values reach the app asynchronously through
        // message 106 and getLevelFocusLocation.
        sendRequest(RequestMode.MODE_REQUEST_CURRENT_MANUAL_FOCUS_LOCATION);
    }

    public void requestCameraScalpDensity() {
        try {
            validateSessionState();
        } catch (DratavoException e) {
            JLog.e("DRATAVO_SDK", e.getMessage());
            JLog.e("DRATAVO_SDK", "ERROR CODE: " + e.getErrorCode());
            return;
        }
        // The mode is recorded before the command so that a capture arriving afterwards is tagged
        // with it. The SCALP_ requests all use changeCameraMode.
        CAMERAMODE mode = CAMERAMODE.SCALP_DENSITY;
        setCameraStatus(mode);
        cameraApi.changeCameraMode(mode);
    }

    public void requestCameraScalpKeratin() {

        try {
            validateSessionState();
        } catch (DratavoException e) {
            JLog.e("DRATAVO_SDK", e.getMessage());
            JLog.e("DRATAVO_SDK", "ERROR CODE: " + e.getErrorCode());
            return;
        }
        CAMERAMODE mode = CAMERAMODE.SCALP_KERATIN;
        setCameraStatus(mode);
        cameraApi.changeCameraMode(mode);
    }

    public void requestCameraScalpSensitivityThickness() {

        try {
            validateSessionState();
        } catch (DratavoException e) {
            JLog.e("DRATAVO_SDK", e.getMessage());
            JLog.e("DRATAVO_SDK", "ERROR CODE: " + e.getErrorCode());
            return;
        }

        CAMERAMODE mode = CAMERAMODE.SCALP_SENSITIVITY_THICKNESS;
        setCameraStatus(mode);
        cameraApi.changeCameraMode(mode);
    }

    public void requestCameraHHDensity() {
        try {
            validateSessionState();
        } catch (DratavoException e) {
            JLog.e("DRATAVO_SDK", e.getMessage());
            JLog.e("DRATAVO_SDK", "ERROR CODE: " + e.getErrorCode());
            return;
        }
        // The HH_ requests use changeCameraModeHH instead of changeCameraMode.
        CAMERAMODE mode = CAMERAMODE.HH_DENSITY;
        setCameraStatus(mode);
        cameraApi.changeCameraModeHH(mode);

    }

    public void requestCameraHHSensitivityKeratin() {
        try {
            validateSessionState();
        } catch (DratavoException e) {
            JLog.e("DRATAVO_SDK", e.getMessage());
            JLog.e("DRATAVO_SDK", "ERROR CODE: " + e.getErrorCode());
            return;
        }
        CAMERAMODE mode = CAMERAMODE.HH_SENSITIVITY_KERATIN;
        setCameraStatus(mode);
        cameraApi.changeCameraModeHH(mode);
    }

    public void requestCameraHHUVL() {
        try {
            validateSessionState();
        } catch (DratavoException e) {
            JLog.e("DRATAVO_SDK", e.getMessage());
            JLog.e("DRATAVO_SDK", "ERROR CODE: " + e.getErrorCode());
            return;
        }
        CAMERAMODE mode = CAMERAMODE.HH_UVL;
        setCameraStatus(mode);
        cameraApi.changeCameraModeHH(mode);
    }

    /**
     * LED OFF Request
     */
    public void requestLEDOff() {
        // Handled in sendRequest without a background task, so the LED command runs on the calling
        // thread.
        sendRequest(RequestMode.MODE_REQUEST_LED_OFF);
    }

    public void requestGetCurrentSleepTimeInterval() {
        sendRequest(RequestMode.MODE_REQUEST_GET_CURRENT_SLEEP_TIME_INTERVAL);
    }

    public void requestSetNewSleepTimeInterval(int seconds) {
        DratavoException error = null;
        // The field is assigned before the range check. For example, 299 is logged as below the
        // minimum, 1801 as above the maximum, and 300 or 1800 are sent.
        sleepTimeInterval = seconds;
        if (seconds < SLEEP_TIME_INTERVAL_MIN) {
            try {
                throw new DratavoException(
                        "The minimum value of sleep time is 5 minutes (300 seconds).",
                        ErrorCodes.ERROR_CODE_DOWN_MINIMUM_VALUE_OF_SLEEP_TIME_JStreamPlayer);
            } catch (DratavoException e) {
                error = e;
            }
        } else if (seconds > SLEEP_TIME_INTERVAL_MAX) {
            try {
                throw new DratavoException(
                        "The maximum value of sleep time is 30 minutes (1800 seconds).",
                        ErrorCodes.ERROR_CODE_UP_MAXIMUM_VALUE_OF_SLEEP_TIME_JStreamPlayer);
            } catch (DratavoException e) {
                error = e;
            }
        } else {
            sendRequest(RequestMode.MODE_REQUEST_SET_NEW_SLEEP_TIME_INTERVAL);
            return;
        }
        JLog.e("DRATAVO_SDK", error.getMessage());
        JLog.e("DRATAVO_SDK", "ERROR CODE: " + error.getErrorCode());
    }

    public void requestSetSleepTimeOperation(boolean isEnable) {
        // Read by the MODE_REQUEST_SET_ENABLE_SLEEP_OPERATION task when it runs.
        sleepOperationEnabled = isEnable;

        sendRequest(RequestMode.MODE_REQUEST_SET_ENABLE_SLEEP_OPERATION);
    }

    /**
     * Set the device mode connection point.
     *
     * @param target connection point
     */
    public void setDeviceModeConnectionPoint(CWConnectionModeDefines.DEVICE_MODE_CONNECTION_POINT target) {
        // Stores the enum position: ordinal 0 stores 0, ordinal 1 stores 1, and any later constant
        // also stores 0.
        switch (target.ordinal()) {
            case 0:
                PreferenceHandler.setIntPreferences(context, PREF_DEVICE_MODE_CONNECTION_POINT, 0);
                break;
            case 1:
                PreferenceHandler.setIntPreferences(context, PREF_DEVICE_MODE_CONNECTION_POINT, 1);
                break;
            default:
                PreferenceHandler.setIntPreferences(context, PREF_DEVICE_MODE_CONNECTION_POINT, 0);
                break;
        }
    }

    /**
     * Render the current frame and draw it on the surface.
     */
    public void draw() {
        // Does nothing until initFFDecoder has run. Only FrameRenderThread calls it, and always
        // with a non-null frameData.
        if (decoderInitialized) {
            Canvas canvas = null;
            try {
                Bitmap bitmap = frameBitmap;
                byte[] frame = frameData;
                // The native decoder writes the frame into frameBitmap. Any non-zero result skips
                // drawing, so a frame that fails to decode leaves the previous image on screen.
                if (renderFrame(bitmap, frame, frame.length) == 0) {
                    canvas = surfaceHolder.lockCanvas(null);
                    if (canvas != null) {
                        // The view's own drawing goes first, then the decoded bitmap scaled
                        // through mMatrix.
                        super.draw(canvas);
                        canvas.drawBitmap(frameBitmap, mMatrix, null);
                    }
                }
            } finally {
                // The lock is released in finally so that a failure while drawing cannot leave the
                // surface locked.
                if (canvas != null) {
                    surfaceHolder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    public final void sendRequest(final RequestMode mode) {
        try {
            // Every request needs a callback, an open connection and the configuration files.
            // Otherwise it is logged and dropped, and some failures reset the camera mode to NONE.
            validateSessionState();
        } catch (DratavoException e) {
            JLog.e("DRATAVO_SDK", e.getMessage());
            JLog.e("DRATAVO_SDK", "ERROR CODE: " + e.getErrorCode());
            return;
        }

        AsyncTask task;

        // Each task reads its argument field when it executes on the pool, so callers must store
        // the field before calling sendRequest.
        switch (mode) {
            case MODE_REQUEST_GET_CURRENT_SLEEP_TIME_INTERVAL:
                task = new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        ClientSocket.requestGetCurrentSleepTime();
                        return null;
                    }
                };
                executeTask(task);
                break;
            case MODE_REQUEST_SET_NEW_SLEEP_TIME_INTERVAL:
                task = new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        ClientSocket.requestSetSleepTime(sleepTimeInterval);
                        return null;
                    }
                };
                executeTask(task);
                break;
            case MODE_REQUEST_SET_ENABLE_SLEEP_OPERATION:
                task = new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        ClientSocket.requestSetSwitchSleep(sleepOperationEnabled);
                        return null;
                    }
                };
                executeTask(task);
                break;

            case MODE_SINGLE_FOCUS:
                task = new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        ClientSocket.sendCommandSingleFocusControl();
                        return null;
                    }
                };
                executeTask(task);
                break;

            case MODE_REQUEST_MANUAL_FOCUS_LOCATION:

                task = new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        ClientSocket.sendCommandManualFocusControl(manualFocusLocation);
                        return null;
                    }
                };
                executeTask(task);
                break;

            case MODE_ENABLE_AUTO_FOCUS:

                task = new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        ClientSocket.sendCommandAutoFocusControl(autoFocusEnabled);
                        return null;
                    }
                };
                executeTask(task);
                break;


            case MODE_REQUEST_CURRENT_MANUAL_FOCUS_LOCATION:
                task = new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        ClientSocket.sendCommandGetFocusLocationControl();
                        return null;
                    }
                };
                executeTask(task);

                break;

            // No socket command is involved, so no task is created.
            case MODE_REQUEST_LED_OFF:

                cameraApi.requestLEDAllOFF();

                break;

            case MODE_REQUEST_MOISTURE:
                // The mode is set to MOISTURE and the LEDs are turned off before the command. A
                // capture taken afterwards is then tagged with the moisture camera mode.
                setCameraStatus(CAMERAMODE.MOISTURE);

                cameraApi.requestLEDAllOFF();

                task = new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] params) {
                        ClientSocket.sendCommandMoistureControl();
                        return null;
                    }
                };

                executeTask(task);
                break;

            // MODE_SNAPSHOT arrives here and does nothing. Snapshots go through requestSnapshot
            // and CaptureControlTask instead.
            default:

                break;
        }
    }

    public final void executeTask(AsyncTask task) {
        // THREAD_POOL_EXECUTOR lets tasks run in parallel rather than one after another on
        // AsyncTask's default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void stopThreads(JStreamPlayer player) {
        // Interruption ends the loops of both threads. A reference is cleared only when its thread
        // was still alive; a thread that has already ended keeps its reference.
        if (player.dataInputThread != null) {
            if (player.dataInputThread.isAlive()) {
                player.dataInputThread.interrupt();
                player.dataInputThread = null;
            }
        }
        if (player.frameRenderThread != null) {
            if (player.frameRenderThread.isAlive()) {
                player.frameRenderThread.interrupt();
                player.frameRenderThread = null;
            }
        }

        // Removes every pending message, including the 110 check delayed by one second. Callbacks
        // from a stopped session are then not delivered.
        if (player.messageHandler != null) {
            player.messageHandler.removeCallbacksAndMessages(null);

        }
    }

    /**
     * Get the current connected Optic number
     *
     * @return the connected optic number, or an empty string when not connected
     */
    public String getConnectedOpticNumber() {
        // The preference is written by DataInputThread during the OTP check. Without a connection
        // the result is an empty string, whatever is stored.
        String connectedOpticNumber = "";
        if (ClientSocket.isConnected) {
            connectedOpticNumber = PreferenceHandler.getStrPreferences(context, "key_connected_optic_number");
        }

        return connectedOpticNumber;
    }

    /**
     * Return Camera Status
     *
     * @return CAMERAMODE
     */
    public CAMERAMODE getCameraStatus() {
        return this.CAMERA;
    }

    public void setCameraStatus(CAMERAMODE mode) {
        this.CAMERA = mode;
    }

    private void deleteTempFiles(String fileOrDirectory) {
        // Recurses into subfolders and deletes only files, so the folder tree itself remains.
        File tempFolder = new File(fileOrDirectory);
        File[] files = tempFolder.listFiles();
        if (tempFolder.exists()) {

            for (File file : files) {
                if (file.isDirectory()) {
                    deleteTempFiles(file.getAbsolutePath());
                } else {

                    file.delete();
                }
            }
        }

    }

    /**
     * Used before connecting. It checks the callback, then the system file, then the _w.cho and
     * _s.cho files named after the system id. It stops at the first missing item.
     */
    public final void validateConfigFiles() throws DratavoException {
        if (callback == null) {
            setCameraStatus(CAMERAMODE.NONE);
            throw new DratavoException(
                    "JStreamPlayer class needs JStreamCallback listener, Please implement JStreamCallback listener on your activity.",
                    ErrorCodes.ERROR_CODE_NULL_CALLBACK_JStreamPlayer);
        }

        // A missing configuration file throws with code 90003. Only a missing callback also resets
        // the camera mode.
        String systemPath = context.getFilesDir().getAbsolutePath() + File.separator + "system";
        File file = new File(systemPath);
        if (TextUtils.isEmpty(systemPath) || !file.exists()) {
            throw new DratavoException(
                    "JHandsetConfiguration class requires initial operation of the camera settings.",
                    90003);
        } else {
            JHandsetConfiguration handsetConfiguration = JHandsetConfiguration.getInstance();
            handsetConfiguration.setContext(context);
            String systemId = handsetConfiguration.getSystem();
            String systemWPath = context.getFilesDir().getAbsolutePath() + File.separator + systemId + "_w" + ".cho";
            File systemWFile = new File(systemWPath);

            if (TextUtils.isEmpty(systemWPath) || !systemWFile.exists()) {
                throw new DratavoException(
                        "JHandsetConfiguration class requires initial operation of the camera settings.",
                        90003);
            }

            String systemSPath = context.getFilesDir().getAbsolutePath() + File.separator + systemId + "_s" + ".cho";
            File systemSFile = new File(systemSPath);
            if (TextUtils.isEmpty(systemSPath) || !systemSFile.exists()) {
                throw new DratavoException(
                        "JHandsetConfiguration class requires initial operation of the camera settings.",
                        90003);
            }
        }

    }

    /**
     * Age must be non-zero, and gender, skin colour and capture zone must not be None. The first
     * failing field decides the error code.
     */
    public final void validateImageMetadata(CWImage image) throws DratavoException {
        if (callback == null) {
            throw new DratavoException(
                    "JStreamPlayer class needs JStreamCallback listener, Please implement JStreamCallback listener on your activity.",
                    ErrorCodes.ERROR_CODE_NULL_CALLBACK_JStreamPlayer);
        }

        if (image.getCWImageInformationHeaderVersion2().getAge() == 0) {
            throw new DratavoException(
                    "The meta data of the image requires an age value for analysis. The current age value is 0.",
                    ErrorCodes.ERROR_CODE_INVALID_AGE_VALUE_JStreamPlayer);
        }

        if (image.getCWImageInformationHeaderVersion2().getGender() == CWImageDefines.CWImageGender.kCWImageGender_None) {
            throw new DratavoException(
                    "The meta data of the image requires a gender value for analysis. The current gender value is NONE.",
                    ErrorCodes.ERROR_CODE_INVALID_GENDER_VALUE_JStreamPlayer);
        }

        if (image.getCWImageInformationHeaderVersion2().getSkinColor() == CWImageDefines.CWImageSkinScalpColor.kCWImageSkinScalpColor_None) {
            throw new DratavoException(
                    "The meta data of the image requires a skin color value for analysis. The current skin color value is NONE.",
                    ErrorCodes.ERROR_CODE_INVALID_SKINCOLOR_VALUE_JStreamPlayer);
        }

        if (image.getCWImageInformationHeaderVersion2().getcWImageCaptureZone() == CWImageDefines.CWImageCaptureZone.kCWImageCaptureZone_None) {
            throw new DratavoException(
                    "The meta data of the image requires a capture zone code value for analysis. The current capture zone code value is 0.",
                    ErrorCodes.ERROR_CODE_INVALID_CAPTUREZONECODE_VALUE_JStreamPlayer);
        }
    }

    /**
     * Same checks as validateConfigFiles plus an open connection. A missing callback or connection
     * also resets the camera mode to NONE.
     */
    public final void validateSessionState() throws DratavoException {

        if (callback == null) {
            setCameraStatus(CAMERAMODE.NONE);
            throw new DratavoException(
                    "JStreamPlayer class needs JStreamCallback listener, Please implement JStreamCallback listener on your activity.",
                    ErrorCodes.ERROR_CODE_NULL_CALLBACK_JStreamPlayer);
        }

        // The connection test comes before the file checks, so a disconnected player reports the
        // socket error code first.
        if (!ClientSocket.isConnected) {
            setCameraStatus(CAMERAMODE.NONE);
            throw new DratavoException(
                    "JStreamPlayer is not connection with Device",
                    ErrorCodes.ERROR_CODE_SOCKET_STATUS_NOT_CONNECTION);
        }

        String systemPath = context.getFilesDir().getAbsolutePath() + File.separator + "system";
        File file = new File(systemPath);
        if (TextUtils.isEmpty(systemPath) || !file.exists()) {
            throw new DratavoException(
                    "JHandsetConfiguration class requires initial operation of the camera settings.",
                    90003);
        } else {
            JHandsetConfiguration handsetConfiguration = JHandsetConfiguration.getInstance();
            handsetConfiguration.setContext(context);
            String systemId = handsetConfiguration.getSystem();
            String systemWPath = context.getFilesDir().getAbsolutePath() + File.separator + systemId + "_w" + ".cho";
            File systemWFile = new File(systemWPath);

            if (TextUtils.isEmpty(systemWPath) || !systemWFile.exists()) {
                throw new DratavoException(
                        "JHandsetConfiguration class requires initial operation of the camera settings.",
                        90003);
            }

            String systemSPath = context.getFilesDir().getAbsolutePath() + File.separator + systemId + "_s" + ".cho";
            File systemSFile = new File(systemSPath);
            if (TextUtils.isEmpty(systemSPath) || !systemSFile.exists()) {
                throw new DratavoException(
                        "JHandsetConfiguration class requires initial operation of the camera settings.",
                        90003);
            }
        }

    }

    private String getCDMACountryIso() {
        // Use the first 3 digits from ro.cdma.home.operator.numeric as MCC and resolve country from known MCC mapping.
        try {
            // SystemProperties is not part of the public SDK, so it is reached by reflection. get
            // is static, so the object passed to invoke is ignored.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            String cdmaOperatorNumeric = (String) get.invoke(systemProperties, "ro.cdma.home.operator.numeric");

            // Any MCC not listed returns null, so resolveCountryCode moves on to the locale.
            int mcc = Integer.parseInt(cdmaOperatorNumeric.substring(0, 3));
            switch (mcc) {
                case 232:
                    return "AT";
                case 255:
                    return "UA";
                case 247:
                    return "LV";
                case 204:
                    return "NL";
                case 262:
                    return "DE";
                case 619:
                    return "SL";
                case 634:
                    return "SD";
                case 434:
                    return "UZ";
                case 414:
                    return "MM";
                case 455:
                    return "MO";
                case 283:
                    return "AM";
                case 330:
                    return "PR";
                case 310:
                case 311:
                case 312:
                case 316:
                    return "US";
                case 450:
                    return "KR";
                case 460:
                    return "CN";
                default:
                    return null;
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException |
                 InvocationTargetException | NullPointerException ignored) {
            return null;
        }
    }

    public static String resolveCountryCode(JStreamPlayer jstreamPlayer, Context context) {
        // Order: SIM country, then network country (through the MCC table on CDMA phones), then
        // the locale, then XX. Only two-letter answers are accepted. SIM and network codes are
        // lowercased; the locale code is returned as the locale gives it.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            String simCountryIso = tm.getSimCountryIso();
            if (simCountryIso != null && simCountryIso.length() == 2) {
                return simCountryIso.toLowerCase();
            }

            String networkCountryCode;
            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                networkCountryCode = jstreamPlayer.getCDMACountryIso();
            } else {
                networkCountryCode = tm.getNetworkCountryIso();
            }
            if (networkCountryCode != null && networkCountryCode.length() == 2) {
                return networkCountryCode.toLowerCase();
            }
        }

        String localeCountryCode;
        // getLocales() exists from API 24. Older releases read the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            localeCountryCode = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        } else {
            localeCountryCode = context.getResources().getConfiguration().locale.getCountry();
        }

        // An empty locale country, or one that is not two letters, becomes XX.
        if (localeCountryCode == null || localeCountryCode.length() != 2) {
            localeCountryCode = "XX";
        }
        return localeCountryCode;
    }

    /**
     * Decodes one frame into the bitmap. draw() treats 0 as success.
     */
    public native int renderFrame(Bitmap bitmap, byte[] frame, int size);

    public native int initFFMPEG();

    /**
     * Prepares the native decoder from its first frame, with mode, width and height taken from the
     * stream header.
     */
    public native int initDecoder(int mode, int width, int height, byte[] firstFrame, int size);

    public native void closeDecoder();

    public int initFFDecoder(int mode, int width, int height, byte[] firstFrame) {
        // The flag is set whatever initDecoder returns, so draw() starts calling renderFrame from
        // the next frame on.
        int result = initDecoder(mode, width, height, firstFrame, firstFrame.length);
        decoderInitialized = true;
        return result;
    }

    /**
     * Selects the command that sendRequest sends. Each value except MODE_SNAPSHOT has a case
     * there.
     */
    public enum RequestMode {
        MODE_SNAPSHOT,
        MODE_REQUEST_GET_CURRENT_SLEEP_TIME_INTERVAL,
        MODE_REQUEST_SET_NEW_SLEEP_TIME_INTERVAL,
        MODE_REQUEST_SET_ENABLE_SLEEP_OPERATION,
        MODE_SINGLE_FOCUS,
        MODE_ENABLE_AUTO_FOCUS,
        MODE_REQUEST_CURRENT_MANUAL_FOCUS_LOCATION,
        MODE_REQUEST_MANUAL_FOCUS_LOCATION,
        MODE_REQUEST_MOISTURE,
        MODE_REQUEST_LED_OFF,
    }

    /**
     * Adds the moisture reading and the OTP licence disconnect event to the events declared in
     * PlayerCallback.
     */
    public interface JStreamCallback extends PlayerCallback {

        void getValueMoisture(int value);

        void onDisconnectedByOTPLicense();
    }

    /**
     * Single reader of the device socket. It asks for the firmware version, checks the OTP, starts
     * the live stream, then loops over headers and payloads until disconnected or interrupted.
     * Every exit runs the disconnect in finally.
     */
    public class DataInputThread extends Thread implements Runnable {

        @Override
        public void run() {

            try {

                // Naming the thread makes it identifiable in thread dumps and logs.
                setName("JStreamWorkerThread");

                // The first reply read from the stream is taken to answer this request. A failure
                // while reading it is only printed, and the stream loop starts anyway.
                ClientSocket.sendCommandGetVersion();

                boolean IS_LATEST_VERSION = false;
                try {
                    CommandInfo command = new CommandInfo();
                    command.readDataBy(ClientSocket.socketInputStream);

                    // Only reply command 0x16 carries the version, in reserved0, reserved1 and
                    // reserved2. They are sent to the app through message 108 as dotted text.
                    if (command.cmd == 0x16) {
                        String version = Integer.toString(command.reserved0) + "." + Integer.toString(command.reserved1) + "." + Integer.toString(command.reserved2);
                        messageHandler.obtainMessage(108, version).sendToTarget();

                        // The digits are joined as text, not added together. For example, reserved
                        // values 3, 0, 1 give "301" and so 301, and 1, 3, 0 give 130.
                        int mVer = Integer.parseInt("" + command.reserved0 + command.reserved1 + command.reserved2);


                        // For example, 3.0.1 (301) counts as latest and posts message 201, while
                        // 3.0.0 (300) does not.
                        if (mVer > 300) {
                            IS_LATEST_VERSION = true;

                            messageHandler.sendEmptyMessage(201);
                        } else {
                            IS_LATEST_VERSION = false;
                        }

                        // 110 and 103 are kept as they are. Every other version becomes 102, or
                        // 130 from 130 upwards; for example, 1.2.0 becomes 102 and 2.0.0 becomes
                        // 130.
                        if (mVer == 110) {
                            currentDeviceMode = 110;
                        } else if (mVer == 103) {
                            currentDeviceMode = 103;
                        } else {
                            currentDeviceMode = 102;
                            if (mVer >= 130) {
                                currentDeviceMode = 130;
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The OTP read happens only on firmware newer than 300. Older firmware stores an
                // empty connected optic number, which makes the later 110 check report
                // onConnected.
                String enteredOptic = null;
                boolean hasvalidOptic = false; // connectedOpticNumber is valid or not
                /**
                 * Start Checking OTP Part
                 */
                if (IS_LATEST_VERSION) {
                    try {
                        ClientSocket.sendReadOTPControl();
                        enteredOptic = ClientSocket.responseReadOTPControl();
                        // A value starting with D or F is stored uppercased. Anything else, or a
                        // failed read, stores an empty string.
                        enteredOptic = enteredOptic.trim();

                        if (enteredOptic != null) {
                            if (enteredOptic.startsWith("D") || enteredOptic.startsWith("F")) {
                                PreferenceHandler.setStrPreferences(context, "key_connected_optic_number", enteredOptic.toUpperCase());
                            } else {
                                PreferenceHandler.setStrPreferences(context, "key_connected_optic_number", "");
                            }
                        } else {
                            PreferenceHandler.setStrPreferences(context, "key_connected_optic_number", "");
                        }

                        // Any non-empty reply marks the optic as valid, even one that was stored
                        // as empty above.
                        if (!TextUtils.isEmpty(enteredOptic) && enteredOptic.length() > 0) hasvalidOptic = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        PreferenceHandler.setStrPreferences(context, "key_connected_optic_number", "");
                    }
                } else {
                    PreferenceHandler.setStrPreferences(context, "key_connected_optic_number", "");
                }
                /**
                 *  End    Of     Checking OTP Part
                 */

                JLog.d(logTag, "enteredOptic: " + enteredOptic);

                // A valid optic that differs from the configured system id posts message 124,
                // which becomes error code 90013. The stream still starts.
                if (hasvalidOptic) {
                    JHandsetConfiguration hc = JHandsetConfiguration.getInstance();
                    hc.setContext(context);
                    String tempId = hc.getSystem();

                    JLog.d(logTag, "optic: " + tempId);

                    if (!enteredOptic.equals(tempId)) {
                        messageHandler.obtainMessage(124, enteredOptic).sendToTarget();
                    }
                } else CameraAPI.isNewRVImageSet341 = false;

                // sleepStatus is cleared before live data starts, so a fresh session can report
                // sleep once more.
                sleepStatus = false;
                ClientSocket.sendCommandStartLive();

                JStreamHeader streamHeader = new JStreamHeader();
                int streamHeaderType;
                boolean isVideo;
                boolean isControls;
                boolean isModeButton;
                int statusType;

                byte[] streamData;

                CWImageDefines.CWImageCameraMode imageMode;
                ByteArrayOutputStream captureStream = null;
                int xPL = 0, vSL = 0;

                // The label lets the inner read and queue loops leave the whole stream loop on
                // interruption or a stall.
                streamLoop:
                while (connected && !Thread.currentThread().isInterrupted()) {
                    streamHeader.readDataBy(ClientSocket.socketInputStream);
                    streamHeaderType = streamHeader.header_type;

                    // Bit fields of header_type: bits 0-3 video, 4-7 status, 8-11 capture button,
                    // 12-15 mode button, 16-23 subtype. For example, 0x00020021 means video,
                    // status 0x20 and subtype 0x02.
                    isVideo = ((streamHeaderType & 0xf) != 0);
                    isControls = ((streamHeaderType & 0xf00) != 0); // capture button
                    isModeButton = ((streamHeaderType & 0xf000) != 0);
                    statusType = streamHeaderType & 0xf0;
                    int subCType = (streamHeaderType >> 16) & 0xFF;

                    // Events are sent to the app only after the decoder is running. Button and
                    // status headers that arrive earlier are ignored.
                    if (decoderRunning) {
                        // Subtypes 0x01, 0x02 and 0x04 forward extend_data as messages 121, 122
                        // and 123. These reach getCurrentSleepIntervalTime,
                        // getNewSleepIntervalTime and setStatusSleep.
                        if (subCType == 0x01) {
                            messageHandler.obtainMessage(121, streamHeader.extend_data).sendToTarget();
                        }

                        if (subCType == 0x02) {
                            messageHandler.obtainMessage(122, streamHeader.extend_data).sendToTarget();
                        }
                        if (subCType == 0x04) {
                            messageHandler.obtainMessage(123, streamHeader.extend_data).sendToTarget();
                        }

                        if (isModeButton) {
                            messageHandler.sendEmptyMessage(101);
                        }

                        if (isControls) {
                            messageHandler.sendEmptyMessage(100);
                        }

                        // Status 0x10 carries the raw moisture value, which message 104 corrects
                        // and caps before reporting.
                        if (statusType == 0x10) {
                            messageHandler.obtainMessage(104, streamHeader.extend_data).sendToTarget();
                        }

                        // battery level, reported only when it changed
                        if (statusType == 0x20) {
                            if (currentFocusLocation != streamHeader.extend_data) {
                                currentFocusLocation = streamHeader.extend_data;

                                messageHandler.obtainMessage(105, streamHeader.extend_data).sendToTarget();
                            }
                        }

                        // Status 0x30 forwards extend_data to getLevelFocusLocation through
                        // message 106.
                        if (statusType == 0x30) {
                            messageHandler.obtainMessage(106, streamHeader.extend_data).sendToTarget();
                        }

                        // Status 0x40 becomes onStatusSleep(1300) through message 102.
                        if (statusType == 0x40) {

                            messageHandler.sendEmptyMessage(102);
                        }


                        // The first 0x50 status reports onStatusSleep(1301), clears connected and
                        // leaves the loop. finally then disconnects the socket.
                        if (statusType == 0x50) {

                            if (!sleepStatus) {
                                sleepStatus = true;
                                messageHandler.sendEmptyMessage(103);
                                connected = false;
                                break;
                            }
                        }
                    }

                    if (isVideo) {
                        // header.size counts the header as well, so its own size is subtracted to
                        // get the payload length. A header with no payload is skipped.
                        int payloadSize = streamHeader.size - streamHeader.getSizeOfSelf();
                        if (payloadSize > 0) {
                            // A capture payload is read in full and saved as a file. It never
                            // reaches the video decoder.
                            if (streamHeader.frame_type == 2) {// Capture Data
                                streamData = new byte[payloadSize];
                                captureStream = new ByteArrayOutputStream();
                                int remaining = payloadSize;

                                // read may return fewer bytes than asked for, so the loop collects
                                // pieces until exactly payloadSize bytes are in captureStream.
                                while (remaining > 0) {
                                    int readLength = ClientSocket.socketInputStream.read(streamData, 0, remaining);
                                    captureStream.write(streamData, 0, readLength);
                                    remaining = remaining - readLength;
                                }

                                // Assumes requestSnapshot has set snapshotImage. The header fields
                                // below are then filled on that same image object.
                                snapshotImage.setDataImage(captureStream.toByteArray());
                                captureStream.flush();
                                captureStream.close();

                                final long start = System.currentTimeMillis();

                                CWImageInformationHeaderVersion2 imageInfo = snapshotImage.getCWImageInformationHeaderVersion2();


                                /**
                                 * Start from the header of the image. Set the overall information.
                                 */
                                // Setting 'Image Kind'
                                imageInfo.setImageKind(CWImageDefines.CWImageKind.kCWImageKind_CameraShot);

                                // The configured system id decides the image type and device type
                                // and becomes the device id.
                                JHandsetConfiguration hc = JHandsetConfiguration.getInstance();
                                hc.setContext(context);
                                final String systemId = hc.getSystem();

                                // Prefix FA gives skin with the CND device type, FB hair with CND,
                                // and DVA skin with CDP. Any other prefix gives hair with CDP.
                                if (systemId.startsWith("FA")) {
                                    imageInfo.setcWImageType(CWImageDefines.CWImageType.kCWImageType_Skin);
                                    imageInfo.setDeviceType(CWImageDefines.CWImageDeviceType.kCWImageDeviceType_CND_Skin);
                                } else if (systemId.startsWith("FB")) {
                                    imageInfo.setcWImageType(CWImageDefines.CWImageType.kCWImageType_Hair);
                                    imageInfo.setDeviceType(CWImageDefines.CWImageDeviceType.kCWImageDeviceType_CND_Hair);
                                } else if (systemId.startsWith("DVA")) {
                                    imageInfo.setcWImageType(CWImageDefines.CWImageType.kCWImageType_Skin);
                                    imageInfo.setDeviceType(CWImageDefines.CWImageDeviceType.kCWImageDeviceType_CDP_Skin);
                                } else {
                                    imageInfo.setcWImageType(CWImageDefines.CWImageType.kCWImageType_Hair);
                                    imageInfo.setDeviceType(CWImageDefines.CWImageDeviceType.kCWImageDeviceType_CDP_Hair);
                                }

                                imageInfo.setDeviceID(systemId);

                                /**
                                 * When no capture zone is set, it stays None.
                                 */
                                if (snapshotImage.getCWImageInformationHeaderVersion2().getcWImageCaptureZone() == CWImageDefines.CWImageCaptureZone.kCWImageCaptureZone_None) {
                                    imageInfo.setcWImageCaptureZone(CWImageDefines.CWImageCaptureZone.kCWImageCaptureZone_None);
                                }

                                /**
                                 * Map the current camera mode to the image camera mode and light settings.
                                 */
                                switch (CAMERA) {
                                    case SCALP_KERATIN:
                                        imageMode = CWImageDefines.CWImageCameraMode.kCWImageCameraMode_HairKeratin;
                                        xPL = 0;
                                        vSL = 1;
                                        break;
                                    case SCALP_DENSITY:
                                        imageMode = CWImageDefines.CWImageCameraMode.kCWImageCameraMode_HairDensity;
                                        xPL = 0;
                                        vSL = 1;
                                        break;

                                    case SCALP_SENSITIVITY_THICKNESS:
                                        imageMode = CWImageDefines.CWImageCameraMode.kCWImageCameraMode_HairSensitivityThickness;
                                        xPL = 1;
                                        vSL = 0;
                                        break;
                                    case MOISTURE:
                                        imageMode = CWImageDefines.CWImageCameraMode.kCWImageCameraMode_Moisture;
                                        xPL = 0;
                                        vSL = 0;
                                        break;

                                    default:
                                        imageMode = CWImageDefines.CWImageCameraMode.kCWImageCameraMode_None;
                                        xPL = 0;
                                        vSL = 0;
                                        break;
                                }

                                imageInfo.setCameraMode(imageMode);

                                // pPL and uVL are always 0. Only xPL and vSL vary with the mode
                                // above.
                                imageInfo.setpPL(0);
                                imageInfo.setxPL(xPL);
                                imageInfo.setvSL(vSL);
                                imageInfo.setuVL(0);


                                /**
                                 * The country code comes from the SIM, the network or the locale.
                                 */
                                String countryCode;
                                try {
                                    // A failure here, such as an unparsable CDMA operator value,
                                    // falls back to XX so the capture is still saved.
                                    countryCode = resolveCountryCode(JStreamPlayer.this, context);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    countryCode = "XX";
                                }

                                imageInfo.setCountryCode(countryCode);
                                // Seconds since the epoch, not milliseconds.
                                imageInfo.setDateTime(System.currentTimeMillis() / 1000L);

                                /**
                                 * Device model name without spaces, at most 20 characters.
                                 * */
                                String AppDeviceModelName = "NONE";
                                try {
                                    AppDeviceModelName = android.os.Build.MODEL;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    // Removes ASCII spaces, then all Unicode separator characters,
                                    // and cuts the result to 20 characters. For example, "Pixel 7
                                    // Pro" becomes "Pixel7Pro".
                                    AppDeviceModelName = AppDeviceModelName.replaceAll(" ", "");
                                    AppDeviceModelName = AppDeviceModelName.replaceAll("\\p{Z}", "");

                                    if (AppDeviceModelName.length() > 20) {
                                        AppDeviceModelName = AppDeviceModelName.substring(0, 20);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                imageInfo.setAppDeviceModelName(AppDeviceModelName);


                                /**
                                 * OS information: "AND" and the SDK level.
                                 */
                                String AppOS = "AND";
                                try {
                                    // For example, API level 33 gives "AND33".
                                    AppOS = "AND" + android.os.Build.VERSION.SDK_INT;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                imageInfo.setAppOS(AppOS);

                                /**
                                 * Set the image size in the header and put the header back into the image.
                                 */
                                imageInfo.setImageSize(payloadSize);

                                // Writes the completed header back into the image before it is
                                // signed and saved.
                                snapshotImage.setCWImageInformationHeaderVersion2(imageInfo);

                                /**
                                 * Sign the image with an encoded time stamp, device ID and image size.
                                 */
                                try {
                                    // The text to sign is the 14-digit local time stamp, then the
                                    // system id, then the payload byte count. Any crypto failure
                                    // is printed and the image is saved without a sign code.
                                    SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMddHHmmss");//Date Format
                                    Date now = new Date();

                                    int sdpData = payloadSize;

                                    String strCurDate = sdfDate.format(now);
                                    String signingValue = strCurDate + systemId + sdpData;

                                    CWAESHelper encrypt = new CWAESHelper();
                                    // The signed text comes from CWAESHelper.AESEncode and is
                                    // stored on the image, not in the header.
                                    String signCode = encrypt.AESEncode(signingValue);

                                    snapshotImage.setSignCode(signCode);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                } catch (NoSuchAlgorithmException e) {
                                    e.printStackTrace();
                                } catch (NoSuchPaddingException e) {
                                    e.printStackTrace();
                                } catch (InvalidKeyException e) {
                                    e.printStackTrace();
                                } catch (InvalidAlgorithmParameterException e) {
                                    e.printStackTrace();
                                } catch (IllegalBlockSizeException e) {
                                    e.printStackTrace();
                                } catch (BadPaddingException e) {
                                    e.printStackTrace();
                                }

                                // Set Image Output Path
                                String outputImagePath = snapshotDirectory + File.separator + snapshotFileName + ".cpg";
                                JLog.d("imagePath: " + outputImagePath);
                                // The file is written to directory/fileName.cpg, using the values
                                // stored by requestSnapshot. The elapsed time logged below covers
                                // header building, signing and saving.
                                snapshotImage.saveFile(context, outputImagePath);
                                long end = System.currentTimeMillis();
                                long runTime = end - start;
                                JLog.d(Double.toString((double) runTime / 1000) + " seconds");
                                // Message 107 delivers the saved path to getPathSnapshot on the
                                // handler thread.
                                messageHandler.obtainMessage(107, outputImagePath).sendToTarget();

                                // Skips the decoder handling below, so capture data never enters
                                // frameQueue.
                                continue;
                            } else {
                                // A video frame buffer is exactly the payload length. The loop
                                // below fills it from the end of what has been read so far.
                                streamData = new byte[payloadSize];
                            }

                            while (payloadSize > 0) {
                                int available = 0;
                                // Waits for data in 1 ms sleeps. After 5000 empty polls (at least
                                // 5 seconds) it clears connected and ends the stream. An interrupt
                                // ends it at once.
                                while (ClientSocket.socketInputStream.available() <= 0) {
                                    if (Thread.currentThread().isInterrupted()) {
                                        break streamLoop;
                                    }

                                    if (available >= 5000) {
                                        connected = false;
                                        break streamLoop;
                                    }

                                    Thread.sleep(1);
                                    available++;
                                }
                                // The offset is the count already read. For example, with 1000
                                // bytes and 600 still missing, reading resumes at index 400.
                                int readLength = ClientSocket.socketInputStream.read(streamData, streamData.length - payloadSize, payloadSize);
                                payloadSize -= readLength;
                            }

                            // The first key frame (frame_type 0) only advances decoderStage. The
                            // second one sets up the decoder, so the stream starts decoding from
                            // that second key frame.
                            if (!decoderRunning && (streamHeader.frame_type == 0) && (decoderStage == 0)) {
                                decoderStage = 1;
                            } else if (!decoderRunning && (streamHeader.frame_type == 0) && (decoderStage == 1)) {
                                // Message 110 runs the optic number check one second after
                                // decoding starts. That check ends in onConnected or a
                                // DisconnectTask.
                                initFFDecoder(0, streamHeader.width, streamHeader.height, streamData);
                                messageHandler.sendEmptyMessageDelayed(110, 1000);
                                decoderRunning = true;
                            }

                            if (decoderRunning) {
                                // On a full queue this frame is discarded after a 1 ms pause, so
                                // the reader keeps up with the socket instead of blocking.
                                if (!frameQueue.offer(streamData, 1, TimeUnit.MILLISECONDS)) {
                                    if (Thread.currentThread().isInterrupted()) {
                                        break streamLoop;
                                    }
                                    Thread.sleep(1);
                                }
                            }
                        }
                    }
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                JLog.d("finally in Data Input Thread");
                // Runs on every exit from the stream: sleep, stall, interrupt or exception. The
                // disconnect runs on the pool. stopThreads and onDisconnected run in onPostExecute
                // on the main thread.
                AsyncTask<Object, Object, Object> closeTask = new AsyncTask<Object, Object, Object>() {
                    @Override
                    protected Object doInBackground(Object... params) {
                        return ClientSocket.disconnect();
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        stopThreads(JStreamPlayer.this);
                        callback.onDisconnected();
                    }
                };

                closeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Consumer of frameQueue. It draws each polled frame on its own thread and owns the decoder
     * shutdown.
     */
    public class FrameRenderThread extends Thread {

        @Override
        public void run() {
            try {

                // Thread.interrupted() clears the flag it reads. An interrupt during the poll or
                // sleep instead throws InterruptedException, which ends the loop through the catch
                // below.
                while (!Thread.interrupted()) {

                    // Waits up to 1 ms. An empty poll leaves null in frameData and leads to a
                    // short sleep rather than a draw.
                    frameData = frameQueue.poll(1, TimeUnit.MILLISECONDS);

                    if (frameData != null) {
                        draw();
                    } else {
                        if (!Thread.currentThread().isInterrupted()) {
                            Thread.sleep(1);
                        } else {
                            break;
                        }
                    }
                }
            } catch (InterruptedException e) {
                // interrupted: stop rendering
            } finally {
                JLog.d("finally in update Thread");
                // The decoder is closed here, on the thread that renders with it, and only when it
                // was running. decoderRunning becomes false, so DataInputThread stops queueing
                // frames and dispatching events.
                if (decoderRunning) {
                    decoderRunning = false;
                    closeDecoder();
                }
            }
        }
    }

    /**
     * Turns the numbered messages from DataInputThread and the delayed 110 check into
     * JStreamCallback calls on the Looper thread that created the player.
     */
    public class PlayerMessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            int value = 0;

            String path;

            switch (msg.what) {
                case 100:
                    // 100 and 101 come from the capture and mode button bits of a stream header.
                    callback.onPressCaptureButton();
                    break;

                case 101:
                    callback.onPressModeButton();
                    break;

                case 102:
                    // 1300 is reported for status 0x40 and 1301 for status 0x50, the header that
                    // also ends the session.
                    callback.onStatusSleep(1300);
                    break;

                case 103:
                    callback.onStatusSleep(1301);
                    break;

                case 104: {
                    // Status 0x10 always posts an Integer, so this cast has no guard.
                    value = (Integer) msg.obj;

                    int moisture;
                    // Firmware mode 130 reports half-scale values. For example, a raw 30 becomes
                    // 60 before correction, and the calibration values are doubled the same way.
                    if (currentDeviceMode == 130) {
                        moisture = value * 2;
                    } else {
                        moisture = value;
                    }

                    JLog.d("TEST", "value: " + moisture);

                    JHandsetConfiguration hc = JHandsetConfiguration.getInstance();
                    hc.setContext(context);
                    DratavoSDKAPI sdkApi = new DratavoSDKAPI();
                    int devType = hc.getDeviceType();
                    // The device type, the calibration table and the scaled reading are passed to
                    // getHydrationCorrection.
                    int[] calibration = getCalibrationValue(context);
                    int corrected = sdkApi.getHydrationCorrection(devType, calibration, moisture);


                    // The reported value is capped at 99. For example, a corrected 104 is reported
                    // as 99.
                    if (99 < corrected) moisture = 99;
                    else moisture = corrected;

                    callback.getValueMoisture(moisture);
                    break;
                }

                case 105:

                    try {
                        value = (Integer) msg.obj;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Value 5 means charging. Otherwise FW type ordinal 0 subtracts 33 and treats
                    // 1 or less as low, so 40 reports level 7 and 34 reports low. Other FW types
                    // report low below 30.
                    if (value == 5) {
                        callback.noticeChargingBattery();
                    } else {
                        if (JHandsetConfiguration.getInstance().getCurrentFWType(context).ordinal() == 0) {
                            value = value - 33;
                            if (value <= 1) {
                                callback.noticeLowBattery();
                            } else {
                                callback.getLevelBattery(value);
                            }
                        } else {
                            if (value < 30) {
                                callback.noticeLowBattery();
                            } else {
                                callback.getLevelBattery(value);
                            }
                        }
                    }
                    break;

                case 106:
                    try {
                        value = (Integer) msg.obj;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    callback.getLevelFocusLocation(value);
                    break;

                case 107:
                    path = (String) msg.obj;
                    callback.getPathSnapshot(path);
                    break;

                case 108:
                    String firmwareVer = (String) msg.obj;

                    callback.getVersionFirmware(firmwareVer);
                    break;

                case 110:
                    // Compares the stored PREF_OPTIC_NUMBER with the optic number read during the
                    // OTP check, both uppercased.
                    String savedOpticNumber = PreferenceHandler.getStrPreferences(context, "PREF_OPTIC_NUMBER").toUpperCase();
                    String connectedOpticNumber = getConnectedOpticNumber().toUpperCase();

                    JLog.d("TEST", "checkOTP() savedOpticNumber : " + savedOpticNumber );
                    JLog.d("TEST", "checkOTP() connectedOpticNumber : " + connectedOpticNumber );

                    // An empty connected optic number counts as connected without any comparison.
                    // This is the case for firmware that skipped the OTP read.
                    if (!(connectedOpticNumber != null && connectedOpticNumber.length() > 0)) {

                        callback.onConnected();
                    } else {
                        if (savedOpticNumber.equals(connectedOpticNumber)) {

                            callback.onConnected();
                        } else {
                            // A mismatched optic ends the session through DisconnectTask instead
                            // of reporting onConnected.
                            new DisconnectTask(JStreamPlayer.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                    }
                    break;

                case 121:

                    try {
                        value = (Integer) msg.obj;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    callback.getCurrentSleepIntervalTime(value);
                    break;

                case 122:

                    try {
                        value = (Integer) msg.obj;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    callback.getNewSleepIntervalTime(value);
                    break;

                case 123:
                    try {
                        value = (Integer) msg.obj;

                        // Any value other than 1, or a failed cast that leaves 0, means false for
                        // setStatusSleep.
                        if (value == 1) {
                            value = 1;
                        } else {
                            value = 0;
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callback.setStatusSleep(value == 1);
                    break;

                case 124:
                    // Raised when the optic read from the device differs from the configured
                    // system id.
                    callback.onErrorCode(90013);
                    break;

                case 201: {
                    // firmware newer than 3.0.0
                    JHandsetConfiguration hc = JHandsetConfiguration.getInstance();
                    hc.setContext(context);
                    // Sent when firmware is newer than 300. It sets FW type 1 on the shared
                    // JHandsetConfiguration.
                    hc.setFWType(1);
                    break;
                }

                default:
                    break;
            }
        }

        private int[] getCalibrationValue(Context _context) {
            // Seven slots. Entries with no matching line stay 0.
            int[] calibration = new int[7];
            String systemId;

            JHandsetConfiguration hc = JHandsetConfiguration.getInstance();
            hc.setContext(_context);
            systemId = hc.getSystem();
            String filePath = _context.getFilesDir().getAbsolutePath() + File.separator + systemId + "_m.cho";
            try {
                BufferedReader br = new BufferedReader(new FileReader(filePath));
                String line;
                int count = -1;

                // Blank lines are skipped. Each other line fills the next slot, doubled in device
                // mode 130. An eighth value overflows the array, which the catch below handles.
                while ((line = br.readLine()) != null) {
                    if (line.isEmpty()) {

                        continue;
                    }

                    count++;

                    if (currentDeviceMode == 130) {
                        calibration[count] = Integer.valueOf(line) * 2;
                    } else {
                        calibration[count] = Integer.valueOf(line);
                    }
                }
                br.close();
            } catch (Exception e) {
                // Any failure (missing file, non-numeric line, more than seven values) sets slot 0
                // to -1. Values parsed before the failure stay in place.
                calibration[0] = -1;
                e.printStackTrace();
            }
            return calibration;
        }
    }

}
