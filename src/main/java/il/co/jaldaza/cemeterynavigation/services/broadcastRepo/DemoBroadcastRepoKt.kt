/*
 * Fixed stream addresses for the demo repository: HLS playback links for receivers and an RTMP
 * ingest link for transmitters.
 */
package il.co.jaldaza.cemeterynavigation.services.broadcastRepo

@Suppress("SpellCheckingInspection")
internal const val demoHlsLink: String = "http://sample.vodobox.net/skate_phantom_flex_4k/skate_phantom_flex_4k.m3u8"

@Suppress("SpellCheckingInspection")
internal const val demoRtmpLink: String = "rtmp://203.0.113.10:1935/live/A"

@Suppress("SpellCheckingInspection")
internal const val demoHlsLink2: String = "https://media-store.example/broadcasts_test/sample/out.m3u8"
