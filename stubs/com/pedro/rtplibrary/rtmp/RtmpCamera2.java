// Stand-in for com.pedro.rtplibrary.rtmp.RtmpCamera2 of the RTMP streaming library (not served here),
// written from the app's calls in ui/screens/broadcastEvent/RtmpHelper.kt and RtmpHelperKt.kt:
// preview, facing, prepareAudio/prepareVideo, startStream/stopStream, setReTries/reTry. It stands for a
// camera and a streaming server that are not here: the preview draws nothing, and each connection
// attempt of a stream reports onConnectionFailedRtmp (no streaming server); stopStream reports
// onDisconnectRtmp. Callbacks come on the main thread, after the call that caused them.
package com.pedro.rtplibrary.rtmp;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.pedro.encoder.input.video.CameraHelper;
import com.pedro.rtplibrary.view.OpenGlView;

import net.ossrs.rtmp.ConnectCheckerRtmp;

import java.util.regex.Pattern;

public class RtmpCamera2 {

    private static final Pattern RTMP_URL = Pattern.compile("^rtmps?://([^/:]+)(?::(\\d+))*/([^/]+)/?([^*]*)$");
    private static final String MALFORMED = "Endpoint malformed, should be: rtmp://ip:port/appname/streamname";

    private final OpenGlView openGlView;
    private final ConnectCheckerRtmp connectChecker;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private CameraHelper.Facing facing = CameraHelper.Facing.BACK;
    private boolean onPreview;
    private boolean streaming;
    private String url;
    /** Counts connection attempts, so an attempt still pending when the stream stops reports nothing. */
    private int attempt;
    private boolean doingRetry;
    private int numRetry;

    public RtmpCamera2(OpenGlView openGlView, ConnectCheckerRtmp connectChecker) {
        this.openGlView = openGlView;
        this.connectChecker = connectChecker;
    }

    public boolean prepareAudio() {
        return prepareAudio(64 * 1024, 32000, true, false, false);
    }

    public boolean prepareAudio(int bitrate, int sampleRate, boolean isStereo, boolean echoCanceler,
                                boolean noiseSuppressor) {
        // Only checks the numbers, while the library's prepareAudio also sets up the microphone
        // and audio encoder and can fail on them.
        return bitrate > 0 && sampleRate > 0;
    }

    public boolean prepareVideo() {
        return prepareVideo(640, 480, 30, 1200 * 1024, false, 0);
    }

    public boolean prepareVideo(int width, int height, int fps, int bitrate, boolean hardwareRotation,
                                int rotation) {
        // Only checks the numbers, while the library's prepareVideo also sets up the video encoder
        // and can fail on it.
        return width > 0 && height > 0 && fps > 0 && bitrate > 0;
    }

    /** Opens the camera on the given side; ignored while streaming or already on preview. */
    public void startPreview(CameraHelper.Facing cameraFacing) {
        if (streaming || onPreview) return;
        facing = cameraFacing;
        // Only a flag: no camera opens and the view shows nothing, unlike the library, which opens
        // the camera into the OpenGlView.
        onPreview = true;
    }

    /** Closes the camera; ignored while streaming or when not on preview. */
    public void stopPreview() {
        if (streaming || !onPreview) return;
        onPreview = false;
    }

    public boolean isOnPreview() {
        return onPreview;
    }

    public boolean isFrontCamera() {
        return facing == CameraHelper.Facing.FRONT;
    }

    public void switchCamera() {
        facing = facing == CameraHelper.Facing.FRONT ? CameraHelper.Facing.BACK : CameraHelper.Facing.FRONT;
    }

    /** Starts streaming to url: the stream counts as started until stopStream, whatever the connection does. */
    public void startStream(String url) {
        this.url = url;
        streaming = true;
        onPreview = true;
        connect(0);
    }

    public void stopStream() {
        if (!streaming) return;
        streaming = false;
        attempt++;
        mainHandler.post(connectChecker::onDisconnectRtmp);
    }

    public boolean isStreaming() {
        return streaming;
    }

    public void setReTries(int reTries) {
        numRetry = reTries;
        doingRetry = true;
    }

    /** Connects again after delay ms if retries are left and the reason allows it; says whether it will. */
    public boolean reTry(long delay, @NonNull String reason) {
        boolean retry = streaming && doingRetry && numRetry > 0 && !reason.contains("Endpoint malformed");
        if (retry) {
            numRetry--;
            connect(delay);
        }
        return retry;
    }

    private void connect(long delay) {
        final int thisAttempt = ++attempt;
        final String target = url;
        mainHandler.postDelayed(() -> {
            if (thisAttempt != attempt || !streaming) return;
            if (target == null || !RTMP_URL.matcher(target).matches()) {
                connectChecker.onConnectionFailedRtmp(MALFORMED);
            } else {
                // A well-formed URL fails too, so onConnectionSuccessRtmp is never called, while
                // the library connects to the server and reports success.
                connectChecker.onConnectionFailedRtmp("Connect error, no streaming server here");
            }
        }, delay);
    }
}
