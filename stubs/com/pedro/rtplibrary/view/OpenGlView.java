// Stand-in for com.pedro.rtplibrary.view.OpenGlView of the RTMP streaming library (not served here),
// written from the app's uses in ui/screens/broadcastEvent (RtmpCameraView extends it with
// (context, attrs); RtmpHelper hands it to RtmpCamera2 and keeps it as a SurfaceView). The surface on
// which the library draws the camera preview; with no camera here, nothing is drawn on it.
package com.pedro.rtplibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * Draws nothing, while the library's view renders camera frames through OpenGL.
 */
public class OpenGlView extends SurfaceView {

    public OpenGlView(Context context) {
        super(context);
    }

    public OpenGlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
