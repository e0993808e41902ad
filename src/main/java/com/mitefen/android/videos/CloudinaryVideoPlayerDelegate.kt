/*
 * Drives a media3 PlayerView for an HLS stream identified by mediaId, in one of two modes chosen
 * by autoPlay. Autoplay attaches a CldVideoPlayer at once. Otherwise a bare ExoPlayer is attached,
 * and a Glide-loaded poster with a play icon fills the overlay; the streaming player is swapped in
 * only when the overlay is tapped. mediaId must be stored before init, because videoURL is built
 * from it. Fullscreen is either toggled in place (hiding system UI, forcing landscape, resizing
 * the view) or handed entirely to a FullScreenToggleListener. openFullScreenActivity instead hands
 * mediaId and the current position to VideoPlayerActivity.
 */
package com.mitefen.android.videos

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.mitefen.android.R
import com.mitefen.android.util.ui.Utils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.cloudinary.android.cldvideoplayer.CldVideoPlayer

/**
 * playerView may be null, in which case player operations become no-ops through safe calls.
 */
class CloudinaryVideoPlayerDelegate(private val playerView: PlayerView?) {
    /**
     * Reference to the view's own LayoutParams, taken in init. Leaving fullscreen writes a new
     * height into it and assigns it back to the view.
     */
    private var originalLayoutParams: ViewGroup.LayoutParams? = null
    private var isFullscreen = false
    private var mediaId: String? = null
    /**
     * Orientation that was requested before entering fullscreen. If it is null, leaving fullscreen
     * falls back to portrait.
     */
    private var previousOrientation: Int? = null
    /**
     * Set only when setupVideoPlayer is asked for fullscreen-only mode. Leaving fullscreen then
     * also finishes the hosting activity.
     */
    private var isFullScreenOnly = false
    private var fullScreenToggleListener: FullScreenToggleListener? = null

    companion object {
    }

    /**
     * A null mediaId makes the whole call a no-op. mediaId is stored before init because the
     * autoplay branch builds videoURL from it. seekTo runs after init so it targets the new
     * player, and a position of 0 or less is ignored.
     */
    fun setupVideoPlayer(mediaId: String?, autoPlay: Boolean, posterUrl: String?, currentPosition: Long?, isFullScreenOnly: Boolean?) {
        if (mediaId == null) return

        this.mediaId = mediaId
        init(posterUrl, autoPlay)
        if (autoPlay == true) {
            play()
        }
        currentPosition?.let {
            if (it > 0) {
                playerView?.player?.seekTo(it)
            }
        }
        isFullScreenOnly?.let {
            if (it) {
                this.isFullScreenOnly = it
                // isFullscreen starts false, so this enters fullscreen. If a listener is
                // registered, its enterFullscreen runs instead.
                toggleFullscreen(playerView?.context as? AppCompatActivity)
            }
        }
    }

    /**
     * Releases the current player before init so the old one is not left attached. The view is
     * then re-initialized in poster mode with autoplay off.
     */
    fun onRefreshRecycler(mediaId: String, poster: String){
        this.mediaId = mediaId
        release()
        init(poster, false)
    }

    /**
     * Reads mediaId on every access, so it follows the latest setupVideoPlayer or
     * onRefreshRecycler call.
     */
    val videoURL: String
        get() {
            return "https://video-cdn.example/video/upload/sp_auto/$mediaId.m3u8"
        }


    /**
     * Does nothing unless the view's context is an Activity. The extra keys match those that
     * VideoPlayerActivity.onCreate reads. The inline player is paused after the launch so the two
     * do not play together.
     */
    fun openFullScreenActivity() {
        val activity = playerView?.context as? Activity
        if (activity == null) return

        val intent = Intent(activity, VideoPlayerActivity::class.java)
        intent.putExtra("mediaId", mediaId)
        intent.putExtra("currentPos", playerView?.player?.currentPosition)
        intent.putExtra("isFullScreenOnly", true)
        activity.startActivity(intent)
        playerView?.player?.pause()
    }

    /**
     * Both branches end the same way: fill resize mode, capture the layout params, and wire the
     * layout's exo_fullScreenIcon to toggleFullscreen. In the poster branch the player has no
     * media until the overlay is tapped.
     */
    private fun init(posterUrl: String?, autoPlay: Boolean) {
        val playerView = playerView ?: return

        if (!autoPlay) {
            playerView.player = ExoPlayer.Builder(playerView.context).build()
            setPosterPreviewImage(playerView, posterUrl)
        } else {
            val player = CldVideoPlayer(playerView.context, videoURL)
            playerView.player = player.player
            // Must come after the player is attached, because setVideoMaxBitrate writes to
            // playerView.player. The cap here is higher than the one used in the tap-to-play path.
            setVideoMaxBitrate(1300000)
        }
        playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
        originalLayoutParams = playerView.layoutParams
        val fullscreenButton = playerView.findViewById<ImageView>(R.id.exo_fullScreenIcon)
        fullscreenButton?.setOnClickListener {
            toggleFullscreen(playerView?.context as? AppCompatActivity)
        }
    }

    /**
     * False when there is no view or no player.
     */
    val isPlaying: Boolean
        get() = playerView?.player?.isPlaying == true

    fun play() {
        playerView?.player?.play()
    }

    fun pause() {
        playerView?.player?.pause()
    }

    fun release() {
        playerView?.player?.release()
        // Clearing the reference after release makes later play, pause and seek calls no-ops.
        playerView?.player = null
    }

    fun setFullScreenToggleListener(listener: FullScreenToggleListener?) {
        fullScreenToggleListener = listener
    }

    /**
     * When a listener is registered it always takes over. isFullscreen is then never flipped, and
     * none of this class's window or layout changes are made.
     */
    fun toggleFullscreen(activity: AppCompatActivity?) {
        fullScreenToggleListener?.let {
            it.enterFullscreen()
            return
        }
        if (isFullscreen) {
            if (isFullScreenOnly && activity != null) {
                activity.finish()
            }
            activity?.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
            activity?.getSupportActionBar()?.show()
            activity?.getWindow()?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            activity?.requestedOrientation = previousOrientation ?: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            playerView?.let {
                val params = originalLayoutParams
                // Height comes from the video_player_height dimension when an activity is
                // available, otherwise from the stored height, otherwise 0.
                params?.height = activity?.resources?.getDimension(R.dimen.video_player_height)?.toInt() ?: params?.height ?: 0
                it.layoutParams = params
            }
        } else {
            activity?.getWindow()?.getDecorView()?.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
            activity?.getSupportActionBar()?.hide()
            activity?.getWindow()?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            // Saved before being overridden so that exit can restore it. With a null activity this
            // stores null, and exit then uses portrait.
            previousOrientation = activity?.requestedOrientation
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            // Width and height are written into the view's existing LayoutParams object.
            val layoutParams = playerView?.layoutParams
            layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams?.height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        isFullscreen = !isFullscreen
    }

    /**
     * Shows nothing when posterUrl is null or the load fails, since the callback then receives
     * null. On success the controller is hidden and the overlay gets a black, fit-centered poster
     * plus a centered 100dp play icon. Tapping anywhere on the overlay replaces the placeholder
     * ExoPlayer with a streaming player.
     */
    private fun setPosterPreviewImage(playerView: PlayerView, posterUrl: String?) {
        if (posterUrl == null) return
        val ctx = playerView.context ?: return

        getDrawableFromUrl(ctx, posterUrl) {
            it?.let { drawable ->
                playerView.setUseController(false)
                playerView.overlayFrameLayout?.visibility = View.VISIBLE
                playerView.overlayFrameLayout?.setBackgroundColor(ContextCompat.getColor(ctx, R.color.black))
                playerView.overlayFrameLayout?.removeAllViews()
                val imageView = ImageView(ctx)
                imageView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                imageView.scaleType = ImageView.ScaleType.FIT_CENTER
                imageView.setImageDrawable(drawable)
                imageView.setBackgroundColor(ContextCompat.getColor(ctx, R.color.black))
                playerView.overlayFrameLayout?.addView(imageView)

                val btnPlay = ImageView(ctx)
                val params = FrameLayout.LayoutParams(Utils.convertDpToPixel(ctx, 100f), Utils.convertDpToPixel(ctx, 100f))
                params.gravity = Gravity.CENTER
                btnPlay.layoutParams = params
                btnPlay.setImageDrawable(AppCompatResources.getDrawable(ctx, R.drawable.ic_video_foreground))

                playerView.overlayFrameLayout?.addView(btnPlay)

                playerView.overlayFrameLayout?.setOnClickListener { _ ->
                    release()
                    changePlayer(CldVideoPlayer(ctx, videoURL).player)
                    setVideoMaxBitrate(500000)
                    // Setting playWhenReady before prepare starts playback as soon as buffering
                    // allows.
                    playerView.player?.playWhenReady = true
                    playerView.player?.prepare()
                }
            }
        }
    }

    /**
     * Uses a new DefaultTrackSelector's parameters as the base, then applies them to whichever
     * player is attached at call time. Does nothing when there is no context.
     */
    private fun setVideoMaxBitrate(maxVideoBitrate: Int) {
        val ctx = playerView?.context ?: return

        val trackSelectionParameters = DefaultTrackSelector(ctx).buildUponParameters()
                .setMaxVideoBitrate(maxVideoBitrate)
                .build()

        playerView?.player?.trackSelectionParameters = trackSelectionParameters
    }

    /**
     * Keeps the overlay visible only while the player is not playing and its position is 0 or
     * less. Once playback starts or moves past the start, the overlay is hidden.
     */
    private fun setPlayerStateChangedListener() {
        val player = playerView?.player ?: return

        player.addListener(object : Player.Listener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                super.onPlayerStateChanged(playWhenReady, playbackState)
                playerView?.overlayFrameLayout?.visibility = if (!player.isPlaying && player.currentPosition <= 0) View.VISIBLE else View.GONE
            }
        })
    }

    /**
     * Re-enables the controller that setPosterPreviewImage hid, and attaches the
     * overlay-visibility listener to the new player.
     */
    private fun changePlayer(player: ExoPlayer) {
        playerView?.player = player
        setPlayerStateChangedListener()
        playerView?.setUseController(true)
        playerView?.showController()
    }

    /**
     * Wraps Glide's bitmap result in a BitmapDrawable. A failed load reports null, so callers can
     * skip the poster.
     */
    private fun getDrawableFromUrl(context: Context, url: String, callback: (Drawable?) -> Unit) {
        Glide.with(context).load(url).asBitmap().into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                val drawable = BitmapDrawable(context.resources, resource)
                callback(drawable)
            }

            override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
                super.onLoadFailed(e, errorDrawable)
                callback(null)
            }
        })
    }

    /**
     * Lets a host replace the built-in fullscreen handling, as described at toggleFullscreen.
     */
    interface FullScreenToggleListener {
        fun enterFullscreen()
    }
}
