// Stand-in for com.pedro.encoder.input.video.CameraHelper of the RTMP streaming library (not served
// here), written from the app's calls in ui/screens/broadcastEvent/RtmpHelper.kt: only the Facing enum.
package com.pedro.encoder.input.video;

public class CameraHelper {

    /** Which camera of the device. */
    public enum Facing {
        BACK, FRONT
    }
}
