/*
 * Four flags gate a single MediaPlayer. prepareAndStart runs its one-time setup only once play(),
 * a successful setDataSource and onSurfaceTextureAvailable have all happened, in any order. It
 * then prepares asynchronously and starts in onPrepared. The crop transform is recomputed whenever
 * the video size or the view size changes. Destroying the surface releases the player, so playback
 * resumes only after a new setDataSource followed by play() or a new surface.
 */
package tr.brirovex.gaziantep.extras;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * Plays a video, looping and muted, on a TextureView, as Main's background. The player is
 * prepared and started once both play() was called and the surface is available. With
 * ScaleType.CENTER_CROP the video fills the view keeping its aspect ratio; the overflow is cut.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    public enum ScaleType {
        CENTER_CROP
    }

    private MediaPlayer mMediaPlayer;
    private ScaleType mScaleType;
    private float mVideoWidth;
    private float mVideoHeight;
    private boolean mIsDataSourceSet;
    private boolean mIsViewAvailable;
    private boolean mIsPlayCalled;
    /**
     * Set before prepareAsync rather than in onPrepared, so a second trigger while preparing does
     * not prepare the same player twice.
     */
    private boolean mIsPrepared;

    public TextureVideoView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSurfaceTextureListener(this);
    }

    public void setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;
    }

    /**
     * A used player must be reset() before it accepts a new source. Both flags are cleared before
     * the attempt, so a failed call leaves nothing marked ready.
     */
    public void setDataSource(AssetFileDescriptor afd) {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        } else {
            mMediaPlayer.reset();
        }
        mIsDataSourceSet = false;
        mIsPrepared = false;
        try {
            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mIsDataSourceSet = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the request even if the surface or the source is not ready yet; whichever of the
     * three events comes last starts playback.
     */
    public void play() {
        mIsPlayCalled = true;
        prepareAndStart();
    }

    private void prepareAndStart() {
        if (!mIsPlayCalled || !mIsDataSourceSet || !mIsViewAvailable || mIsPrepared) {
            return;
        }
        mIsPrepared = true;
        // mIsViewAvailable is true here, so getSurfaceTexture() is non-null and the player draws
        // into this view.
        mMediaPlayer.setSurface(new Surface(getSurfaceTexture()));
        mMediaPlayer.setLooping(true);
        mMediaPlayer.setVolume(0, 0);
        mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                mVideoWidth = width;
                mVideoHeight = height;
                updateTextureViewSize();
            }
        });
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });
        // If prepareAsync throws, mIsPrepared stays true, so nothing retries until setDataSource
        // clears it.
        try {
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Without a transform the TextureView stretches the video to the view. Scaling both axes by
     * the video/view ratio, divided by the smaller of the two, restores the aspect ratio and
     * makes the video cover the view, centred.
     */
    private void updateTextureViewSize() {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        // Also returns before the first size callback and before layout, and when no scale type
        // was set, which leaves the default stretched picture.
        if (mScaleType != ScaleType.CENTER_CROP || mVideoWidth <= 0 || mVideoHeight <= 0
                || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        // Example: a 1920x1080 video in a 1080x1920 view gives scaleX 1.78 and scaleY 0.5625.
        // Dividing both by 0.5625 yields 3.16 and 1, so the video is drawn 3413 px wide and 1920
        // high, which is 16:9 again, with the sides cut.
        float scaleX = mVideoWidth / viewWidth;
        float scaleY = mVideoHeight / viewHeight;
        float min = Math.min(scaleX, scaleY);
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX / min, scaleY / min, viewWidth / 2, viewHeight / 2);
        setTransform(matrix);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mIsViewAvailable = true;
        prepareAndStart();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        updateTextureViewSize();
    }

    /**
     * Returning true tells the TextureView to release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        mIsViewAvailable = false;
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            mIsDataSourceSet = false;
            mIsPrepared = false;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
