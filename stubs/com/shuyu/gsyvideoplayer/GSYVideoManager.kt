// Stand-in for GSYVideoPlayer's GSYVideoManager (io.github.carguo:gsyvideoplayer is not served here):
// it keeps the one playing VideoView (set by the player when it starts) and pauses, resumes and
// releases it with the page.
package com.shuyu.gsyvideoplayer

import android.widget.VideoView

object GSYVideoManager {
    /** The player that plays now; set by the player. */
    var player: VideoView? = null
    private var resume = false

    @JvmStatic
    fun onPause() {
        resume = player?.isPlaying == true
        player?.pause()
    }

    @JvmStatic
    fun onResume() {
        if (resume) player?.start()
        resume = false
    }

    @JvmStatic
    fun releaseAllVideos() {
        player?.stopPlayback()
        player = null
    }
}
