/*
 * Hosts a single full-screen video. On a fresh start it reads mediaId, the start position and the
 * fullscreen-only flag from the launching intent, using the keys that
 * CloudinaryVideoPlayerDelegate.openFullScreenActivity writes, and hands them to a delegate that
 * always autoplays. Fields annotated @State are Icepick-managed, and onSaveInstanceState refreshes
 * the position from the live player. The delegate pauses the player in onPause and onStop and
 * releases it in onDestroy.
 */
package com.mitefen.android.videos

import android.os.Bundle
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import androidx.media3.ui.PlayerView
import com.mitefen.android.R
import com.mitefen.android.application.MiteFenApplication
import com.mitefen.android.base.BaseActivity
import com.mitefen.android.util.ui.Utils
import icepick.State

class VideoPlayerActivity : BaseActivity() {

    override fun getToolbar(): Toolbar? {
        return null
    }

    @State
    private var fileUrl: String? = null
    @State
    private var posterUrl: String? = null
    @State
    private var mediaId: String? = null
    @State
    private var currentPosition: Long? = null
    @State
    private var isFullScreenOnly: Boolean? = null
    private lateinit var playerView: PlayerView
    /**
     * Lazy because playerView is lateinit and assigned only in onCreate. The delegate must not be
     * touched before that assignment.
     */
    private val cloudinaryVideoPlayerDelegate by lazy {
        CloudinaryVideoPlayerDelegate(playerView)
    }

    companion object {
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
        cloudinaryVideoPlayerDelegate.pause()
    }

    override fun onStop() {
        super.onStop()
        cloudinaryVideoPlayerDelegate.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        cloudinaryVideoPlayerDelegate.release()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Refreshes currentPosition from the live player before super.onSaveInstanceState. With no
        // player, the last known value is kept.
        playerView.player?.currentPosition?.let { currentPosition = it }
        super.onSaveInstanceState(outState)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_video_player)
        val rootLayout = findViewById<RelativeLayout>(R.id.root_layout)

        // Extras are read only when there is no saved state. getLong and getBoolean return 0 and
        // false for missing keys, so these fields stay null only when the intent has no extras at
        // all.
        if (savedInstanceState == null) {
            fileUrl = intent.extras?.getString("fileUrl")
            posterUrl = intent.extras?.getString("posterUrl")
            mediaId = intent.extras?.getString("mediaId")
            currentPosition = intent.extras?.getLong("currentPos")
            isFullScreenOnly = intent.extras?.getBoolean("isFullScreenOnly")
        }

        rootLayout.setOnClickListener {
            onBackPressed()
        }

        playerView = findViewById(R.id.video_view)

        Utils.isTablet(MiteFenApplication.INSTANCE)
        setupVideoPlayer()
        // autoPlay is always true here, so no poster is shown. The passed or saved position is
        // sought to, and fullscreen-only mode puts the player straight into fullscreen.
        cloudinaryVideoPlayerDelegate.setupVideoPlayer(mediaId, true, null, currentPosition, isFullScreenOnly)
    }

    private fun setupVideoPlayer() {
    }
}
