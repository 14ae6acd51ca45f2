/*
 * Shows video on a secondary display as an Android Presentation. The output mode, MEDIA unless
 * changed, is acted on once this view's TextureView surface becomes available. In MEDIA mode the
 * surface is wrapped in a Surface and a separate looping player opens the activity's main video
 * file, then mirrors the activity player's play or pause state and track. In the other two modes a
 * 33 ms Handler loop copies frames from the activity's TextureView into an ImageView or this
 * TextureView. onCreate must run before the surface callback, and the surface field must be set
 * before initMediaPlayer; onStop tears down whichever mode ran.
 */
package com.dalvezo.sportmedia;

import android.app.Presentation;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.TextureView;
import android.widget.ImageView;

import com.dalvezo.sportmedia.video.CustomMediaPlayer;
import com.dalvezo.sportmedia.video.CustomTextureView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ExternalView extends Presentation {
    private static final String TAG = "ExternalView";
    /**
     * Gates the Log.d calls in changeMovieByTrack.
     */
    private boolean DEBUG = true;

    private CustomTextureView textureView;
    private CustomTextureView mainTextureView;
    private ImageView ivScreen;

    /**
     * Filled only on the first prepare, while mainDuration is still 0 or -1.
     */
    private MediaPlayer.TrackInfo[] ti;
    private boolean bTick = true;

    private final int OUTPUT_MODE_IMAGEVIEW = 1;
    private final int OUTPUT_MODE_TEXTUREVIEW = 2;
    private final int OUTPUT_MODE_MEDIA = 3;
    /**
     * Read by the surface callback, onStop and duplicateTexture to choose between direct playback
     * and frame mirroring.
     */
    private int outputMode = OUTPUT_MODE_MEDIA;
    private int mainDuration = 0;
    private boolean bLoadFile = false;
    private boolean bInit = false;
    private int currentVideoIdx = 0;
    private int positionIdx = 0;
    private int minTrack = 1;
    private int maxTrack = 1;
    private int currentTrack = 0;
    private int currentPos = 0;
    private CustomMediaPlayer mainMediaPlayer;
    private MainActivity mainActivity;
    private Surface surface;
    private int width;
    private int height;




    /**
     * Stores the display size in pixels and keeps the MainActivity reference only when the context
     * is one, because onCreate and player setup call back into it.
     */
    ExternalView(Context context, Display display) {
        super(context, display);
        Point outSize = new Point();
        display.getSize(outSize);
        this.width = outSize.x;
        this.height = outSize.y;

        if(context instanceof MainActivity) {
            mainActivity = (MainActivity) context;
        }



    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.second_display);
        bTick = true;
        textureView = (CustomTextureView) findViewById(R.id.id_textureview);
        ivScreen = (ImageView) findViewById(R.id.ivScreen);
        mainTextureView = mainActivity.getTextureView();


        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // The copy loop starts only now, because drawing into this TextureView needs its
                // surface to exist.
                if (outputMode == OUTPUT_MODE_TEXTUREVIEW || outputMode == OUTPUT_MODE_IMAGEVIEW) {
                    tick();
                } else if (outputMode == OUTPUT_MODE_MEDIA) {
                    // Must be set before initMediaPlayer, which passes this field to setSurface.
                    ExternalView.this.surface = new Surface(textureView.getSurfaceTexture());
                    initMediaPlayer();
                }
            }
            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning false tells TextureView not to release the SurfaceTexture itself.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {


            }
        });


    }

    /**
     * Releases any earlier player and builds a new one. If the activity has a path, it sets the
     * data source and surface and prepares asynchronously. Playback starts only in onPrepared.
     */
    public void initMediaPlayer() {

        if (mainMediaPlayer != null) {
            mainMediaPlayer.release();
        }

        mainMediaPlayer = new CustomMediaPlayer(mainActivity);
        mainMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                ((CustomMediaPlayer) mp).setState(CustomMediaPlayer.EnumMediaState.Error);
                return false;
            }
        });


        final String path = mainActivity.getMainVideoPath();
        // With no path, the new player is left without a data source or surface.
        if (path == null) {
            return;
        }
        FileInputStream is = null;
        FileDescriptor fd = null;

        try {
            is = new FileInputStream(new File(path));
            fd = is.getFD();

            mainMediaPlayer.setDataSource(fd);
            // The descriptor may be closed once setDataSource has returned.
            is.close();
            mainMediaPlayer.setLooping(true);
            // onPrepared reads this tag as an index into the activity's track list: tag 0 selects
            // getTrackList().get(0)[0].
            mainMediaPlayer.setTag(0);



            mainMediaPlayer.setSurface(surface);



            mainMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {

                    CustomMediaPlayer customMediaPlayer = (CustomMediaPlayer) mp;
                    customMediaPlayer.setState(CustomMediaPlayer.EnumMediaState.Prepared);
                    int idx = customMediaPlayer.getTag();

                    try {
                        mp.selectTrack(mainActivity.getTrackList().get(idx)[0]);
                        // Only the first prepare records duration and track info, so later
                        // changeVideo reloads keep these values.
                        if (mainDuration == -1 || mainDuration == 0) {

                            mainDuration = mp.getDuration();
                            ti = mp.getTrackInfo();


                        }
                    } catch (IllegalStateException e) {
                        bLoadFile = false;

                        e.printStackTrace();
                    }

                    // Runs even if track selection threw; changeMovieByTrack(0) then starts
                    // playback.
                    bInit = true;
                    changeMovieByTrack(0);
                    mainActivity.syncCurrentPos(-1);

                }
            });
            mainMediaPlayer.prepareAsync();

        } catch (FileNotFoundException e) {
            // The player is swapped for a fresh, unconfigured one, so mainMediaPlayer stays
            // non-null but has no data source.
            bLoadFile = false;

            e.printStackTrace();
            mainMediaPlayer.release();
            mainMediaPlayer = new CustomMediaPlayer(mainActivity.getApplicationContext());

        } catch (IOException e) {
            bLoadFile = false;

            e.printStackTrace();
            mainMediaPlayer.release();
            mainMediaPlayer = new CustomMediaPlayer(mainActivity.getApplicationContext());

        } catch (IllegalStateException e) {
            bLoadFile = false;

            e.printStackTrace();
            mainMediaPlayer.release();
            mainMediaPlayer = new CustomMediaPlayer(mainActivity.getApplicationContext());
        }

    }

    public void syncCurrentPos(int pos) {
            mainMediaPlayer.seekTo(pos);

    }

    /**
     * Resets zoom and records positionIdx. The track read from the activity is overwritten with 0,
     * so track 0 is always selected before mediaPlay. Exceptions only clear bLoadFile.
     */
    private void changeMovieByTrack(int idx) {
            textureView.setScaleFactor(1.0f);

        positionIdx = idx;
        currentTrack = mainActivity.getCurrentTrack();

        if (DEBUG) {
            Log.d(TAG, "[changeMovieByTrack] maxTrack:" + maxTrack + ", minTrack:" + minTrack
                    + ", positionIdx:" + positionIdx);
        }

        currentTrack = 0;

        if (DEBUG) {
            Log.d(TAG, "[changeMovieByTrack] idx:" + idx);
        }
        try {
            mainMediaPlayer.selectTrack(currentTrack);
            mediaPlay();

        } catch (IllegalStateException e) {
            bLoadFile = false;

            e.printStackTrace();
        } catch (RuntimeException e) {
            bLoadFile = false;

            e.printStackTrace();
        }
    }

    /**
     * While playing, it pauses, switches track, seeks and resumes. Otherwise it switches and seeks
     * only when currentPos > 0, so 0 keeps the current position.
     */
    public void selectTrack(int track, int currentPos) {
            CustomMediaPlayer mp = mainMediaPlayer;
            if (mp.getState() == CustomMediaPlayer.EnumMediaState.Started) {
                mp.pause();
                mp.selectTrack(track);
                mp.seekTo(currentPos);
                mp.start();
            } else {
                mp.selectTrack(track);
                if (currentPos > 0) {
                    mp.seekTo(currentPos);
                }
            }
    }

    public void changeTrack(int currentTrack) {
        if (mainMediaPlayer != null) {
            mainMediaPlayer.selectTrack(currentTrack);

        }
    }

    /**
     * Starts this player, then pauses it again if the activity's player is not playing, so the
     * external display follows the main play state.
     */
    public void mediaPlay() {
        if (mainMediaPlayer != null) {
            try {

                mainMediaPlayer.start();

                if (!mainActivity.getMainMediaPlayer().isPlaying()) {
                    mediaPause();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

    }



    public void mediaPause() {

        if (mainMediaPlayer != null) {
            try {

                mainMediaPlayer.pause();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Resets the stored index and position, then rebuilds the player from whatever path the
     * activity now reports.
     */
    public void changeVideo(int idx) {
        currentVideoIdx = idx;
        currentPos = 0;
        initMediaPlayer();

    }

    /**
     * In mirroring modes the tick loop stops at its next run. In MEDIA mode the surface and player
     * are released.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (outputMode == OUTPUT_MODE_TEXTUREVIEW || outputMode == OUTPUT_MODE_IMAGEVIEW) {
            bTick = false;
        } else if (outputMode == OUTPUT_MODE_MEDIA) {
            if (surface != null) {
                surface.release();
            }
            if (mainMediaPlayer != null) {
                mainMediaPlayer.release();
            }
        }
    }



    // Copies the main texture view roughly every 33 ms while ticking is enabled
    private void tick() {
        // The Handler is bound to the calling thread's looper. Each run posts a new 33 ms delay,
        // so the interval is 33 ms plus the copy time.
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (bTick) {
                    duplicateTexture();
                    tick();
                }
            }
        }, 33);

    }

    private void duplicateTexture() {
        // Grabs the activity TextureView's current frame on the UI thread. It is either set on the
        // ImageView or drawn unscaled at the origin into this TextureView's canvas.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null bitmap, such as before the source surface exists, skips the frame.
                    Bitmap bitmap = mainTextureView.getBitmap();
                    if (bitmap != null) {
                        if (outputMode == OUTPUT_MODE_IMAGEVIEW) {
                            ivScreen.setImageBitmap(bitmap);
                        } else if (outputMode == OUTPUT_MODE_TEXTUREVIEW) {
                            Canvas canvas = textureView.lockCanvas();
                            canvas.drawBitmap(bitmap, 0, 0, null);
                            if (textureView != null) {
                                textureView.unlockCanvasAndPost(canvas);
                            }
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
