/*
 * TextureView that plays a resource video through a MediaPlayer and sizes itself to the video's
 * aspect ratio. Playback needs two flags: surfaceReady, set when the texture becomes available,
 * and prepared, set once the player is prepared. A play call before the surface exists sets
 * pendingStart instead, and it is acted on in onSurfaceTextureAvailable. Destroying the texture
 * releases the player and clears both flags, and the next texture rebuilds the player from
 * sourceId. On attach the view observes the nearest lifecycle so pause and resume pause and
 * restart playback.
 */
package com.renroren.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import app.video.VideoLoopListener;
import app.radar.StyleableAttrs;
import app.shared.android.util.CommonUtils;

import java.io.IOException;

public class VideoView extends TextureView
        implements TextureView.SurfaceTextureListener, LifecycleObserver
{
    public MediaPlayer player;
    /**
     * Default 4:3 until setSource reads positive video dimensions.
     */
    public float aspectRatio = 4f/3;
    public boolean looping;
    /**
     * Taken from attribute index 0 at construction; after that onPause sets it to whether the
     * player was playing.
     */
    public boolean playWhenResumed;

    public boolean prepared;
    public boolean surfaceReady;

    public int videoWidth;
    public int videoHeight;

    public boolean pendingStart;

    public Lifecycle lifecycle;

    /**
     * Kept so the player can be rebuilt with the same source after a surface destruction released
     * it.
     */
    private int sourceId;
    private Surface videoSurface;

    public VideoView( Context context, AttributeSet attrs )
    {
        super( context, attrs );

        setSurfaceTextureListener( this );

        TypedArray array = context.obtainStyledAttributes( attrs, StyleableAttrs.VideoView );
        try
        {
            // Attribute indices: 1 is looping, 2 is the raw resource id, 0 is play-when-resumed.
            setLooping( array.getBoolean( 1, false ) );
            int resId = array.getResourceId( 2, 0 );
            playWhenResumed = array.getBoolean( 0, false );
            if( resId != 0 )
            {
                // setSource creates the player via getPlayer, so the synchronous prepare that may
                // follow has a player with a data source.
                setSource( resId );
                if( playWhenResumed )
                    prepare();
            }
        }
        finally
        {
            array.recycle();
        }
    }

    private MediaPlayer getPlayer()
    {
        if( player == null)
        {
            synchronized( this )
            {
                // In the layout editor no player is created, and getPlayer returns null.
                if( !isInEditMode() )
                {
                    player = new MediaPlayer();
                    // Each new player gets a completion listener bound to this view.
                    player.setOnCompletionListener( new VideoLoopListener( this ) );
                }
            }
        }
        return player;
    }

    public void prepare()
    {
        try
        {
            // Uses the field directly, so a source must already be set or the player is missing.
            player.prepare();
            prepared = true;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public void rewind( boolean pauseAfter )
    {
        MediaPlayer player = getPlayer();
        if (player.isPlaying())
        {
            // The seek listener is one-shot: it removes itself and pauses once the seek to 0
            // completes; when not playing, rewind does nothing.
            if (pauseAfter)
                player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener()
                {
                    @Override
                    public void onSeekComplete(MediaPlayer mp)
                    {
                        mp.setOnSeekCompleteListener(null);
                        mp.pause();
                    }
                });
            player.seekTo(0);
        }
    }

    public void play()
    {
        if( surfaceReady )
        {
            // When prepared the player starts at once; otherwise it prepares asynchronously and
            // the callback sets prepared before starting.
            if( prepared )
                player.start();
            else
            {
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                {
                    @Override
                    public void onPrepared(MediaPlayer mp)
                    {
                        prepared = true;
                        mp.start();
                    }
                });
                player.prepareAsync();
            }
        }
        else
            pendingStart = true;
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        if( isInEditMode() )
            return;

        LifecycleOwner owner = CommonUtils.getLifecycleOwner(this);
        lifecycle = owner != null ? owner.getLifecycle() : null;
        if( lifecycle != null )
            lifecycle.addObserver(this);
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        if( isInEditMode() )
            return;

        if( lifecycle != null )
            lifecycle.removeObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause()
    {
        // Records whether playback was running, so onResume restarts only what this pause stopped.
        playWhenResumed = player != null && player.isPlaying();
        if( playWhenResumed )
            player.pause();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume()
    {
        if( playWhenResumed  )
        {
            try
            {
                // Errors are ignored, for example when the player was released while paused; the
                // flag is cleared either way.
                player.start();
            }
            catch( Exception ignored )
            {}
            playWhenResumed = false;
        }
    }

    @Override
    public void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
    {
        int wMode = MeasureSpec.getMode( widthMeasureSpec );
        int hMode = MeasureSpec.getMode( heightMeasureSpec );
        int wSize = MeasureSpec.getSize( widthMeasureSpec );
        int hSize = MeasureSpec.getSize( heightMeasureSpec );

        int width, height;
        // Example with aspect 4/3: a 1000x600 spec gives 1.67 > 1.33, so width 800 and height 600;
        // a 600x1000 spec gives 0.6, so height 450 and width 600. The incoming modes are kept.
        if( (double) wSize/hSize > aspectRatio )
        {
            width = (int) (aspectRatio*hSize);
            height = hSize;
        }
        else
        {
            height = (int) (wSize/aspectRatio);
            width = wSize;
        }
        super.onMeasure( MeasureSpec.makeMeasureSpec(width,  wMode),
                         MeasureSpec.makeMeasureSpec(height, hMode));
    }

    public void setAutoStart( boolean autoStart )
    {
    }

    public void setLooping( boolean looping )
    {
        this.looping = looping;
    }

    public void setSource( int id )
    {
        // Id 0 means no source and leaves the current state unchanged.
        if( id == 0 )
            return;
        sourceId = id;

        try
        {
            Uri uri = CommonUtils.getResourceUri(getContext(), id);
            getPlayer().setDataSource( getContext(), uri );

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource( getContext(), uri );
            try
            {
                // Missing or non-numeric metadata throws inside the try and is ignored, so the
                // dimensions keep their previous values.
                videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                videoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            }
            catch( Exception ignored )
            {}
            finally
            {
                retriever.release();
            }

            // Only positive dimensions replace the aspect ratio; requestLayout then re-measures
            // with it.
            if( videoWidth > 0 && videoHeight > 0 )
                aspectRatio = (float) videoWidth/videoHeight;

            requestLayout();
            invalidate();
        }
        catch( IOException e )
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onSurfaceTextureAvailable( SurfaceTexture surface, int width, int height )
    {
        surfaceReady = true;
        // A null player here means an earlier texture was destroyed, so setSource rebuilds the
        // player and sets its data source before the surface is attached.
        if( player == null && sourceId != 0 )
            setSource( sourceId );
        Surface s = new Surface( surface );
        videoSurface = s;
        getPlayer().setSurface( s );
        if( pendingStart )
            play();
    }

    @Override
    public void onSurfaceTextureSizeChanged( SurfaceTexture surface, int width, int height )
    {
    }

    @Override
    public boolean onSurfaceTextureDestroyed( SurfaceTexture surface )
    {
        // Clearing both flags makes the next play call wait for a new surface and prepare again.
        surfaceReady = false;
        prepared = false;

        if( player != null )
        {
            synchronized( this )
            {
                try { player.release(); } catch(Exception ignored ) {}

                player = null;
            }
        }

        if( videoSurface != null )
        {
            videoSurface.release();
            videoSurface = null;
        }

        // Returning true leaves release of the SurfaceTexture to TextureView.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated( SurfaceTexture surface )
    {
    }
}
