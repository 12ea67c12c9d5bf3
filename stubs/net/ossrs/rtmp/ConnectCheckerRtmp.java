// Stand-in for net.ossrs.rtmp.ConnectCheckerRtmp of the RTMP streaming library (com.pedro.*, which no
// registry serves here), written from the app's implementation in
// ui/screens/broadcastEvent/RtmpHelper.kt: the callbacks through which a stream reports its connection.
package net.ossrs.rtmp;

import androidx.annotation.NonNull;

public interface ConnectCheckerRtmp {

    void onConnectionSuccessRtmp();

    void onConnectionFailedRtmp(@NonNull String reason);

    void onNewBitrateRtmp(long bitrate);

    void onDisconnectRtmp();

    void onAuthErrorRtmp();

    void onAuthSuccessRtmp();
}
