/*
 * Plays a multi-angle sports video in which each camera angle is a separate video track of one
 * file. The user can switch angles by swiping, jump to marked events and replay event clips, and
 * an optional mirror runs on a presentation display. Three CustomMediaPlayer instances share the
 * work: index 0 drives the main texture view, index 1 plays the live file on the small view and is
 * the clock the others sync to, and index 2 feeds the bird view. Startup is a chain of callbacks:
 * surface textures become available, initSurface wraps three of them, initMediaPlayer prepares
 * players 0 and 1 on background tasks, and their onPrepared leads through changeMovieByTrack to
 * preparing player 2, whose onPrepared starts everything and clears bLoadFile. A one-second tick
 * loop then drives the seek bar, time text, event markers, event-mode auto-pause and score cues,
 * while flags such as mediaplayerSafe, bEventMode and bLoadFile decide which players each command
 * may touch.
 */
package com.dalvezo.sportmedia;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvezo.sportmedia.info.FirstFragment;
import com.dalvezo.sportmedia.info.InfoPagerAdapter;
import com.dalvezo.sportmedia.video.CustomMediaPlayer;
import com.dalvezo.sportmedia.video.CustomTextureView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends AppCompatActivity {
	public static String TAG = "MainActivity";
	public static boolean DEBUG = true;
	/**
	 * Player that the controls act on. In the shown code it is only ever set to
	 * mediaPlayerList.get(0) in changeMovieByTrack and reset to null when initMediaPlayer reloads,
	 * so code that runs before a load completes must expect null.
	 */
	private CustomMediaPlayer mainMediaPlayer;
	/**
	 * Path the next AsyncInitMediaPlayer reads. initMediaPlayer sets it from
	 * videoListKeys[currentVideoIdx] before starting those tasks, and getMainVideoPath falls back
	 * to the first key while it is still null.
	 */
	private String mainPlayerDataSourcePath;
	/**
	 * Created with three players: 0 for the main view, 1 as the live reference on the small view,
	 * 2 for the bird view, each bound to the Surface of the same index in surfaceList. Loops that
	 * act on all players skip index 1 so the live reference keeps running. clearMedia sets the
	 * list to null, which callers must expect.
	 */
	private ArrayList<CustomMediaPlayer> mediaPlayerList;
	private CustomTextureView textureView;
	private CustomTextureView smallTextureView;
	private CustomTextureView birdTextureView;
	private RelativeLayout rlTop;
	private RelativeLayout rlTexture;
	private RelativeLayout rlMainTextureView;
	private RelativeLayout rlProgress;
	private RelativeLayout rlProgressBar;
	private RelativeLayout rlProgress2;
	private SeekBar seekBar;
	private RelativeLayout rlMarkerThum1;
	private RelativeLayout rlMarkerThum2;
	private RelativeLayout rlMarkerThum3;
	private ImageView ivEvent1;
	private ImageView ivEvent2;
	private ImageView ivEvent3;
	private RelativeLayout rlMainArea;
	private RelativeLayout rlBottomBg;
	private ImageView ivCameraImg;
	private ArrayList<Surface> surfaceList;
	/**
	 * Width in pixels of the main view, used to turn a horizontal drag into a track count.
	 * syncOrientation and startApp set it to 2560, 1600 or 1440 depending on orientation and
	 * device type.
	 */
	private int mainScreenResolutionX = 1600;
	private int mainScreenResolutionY = 900;
	/**
	 * Counts onSurfaceTextureAvailable calls from any of the eleven texture views, and the third
	 * call triggers initSurface. initMediaPlayer resets it to 1 on a reload.
	 */
	private int preparedSurfaceCount;
	/**
	 * Counts onPrepared callbacks, and reaching 2 ends the first stage of a load. A reload starts
	 * it at 1 because the live player is not prepared again, so the main player alone brings it
	 * back to 2.
	 */
	private int preparedPlayerCount;
	/**
	 * Set when a permission request was made. startApp then calls initSurface itself instead of
	 * relying only on the surface counter.
	 */
	private boolean bInstalling = false;
	/**
	 * Set once players 0 and 1 are prepared. The next changeMovieByTrack consumes it and starts
	 * the bird-view load instead of selecting a track.
	 */
	private boolean bInit = false;
	/**
	 * True until the first reload through initMediaPlayer. While it is true, the live player is
	 * prepared along with the main one, and the final onPrepared does not reselect a camera.
	 */
	boolean bFirst = true;
	/**
	 * True while players are loading. initMediaPlayer refuses to start another load while it is
	 * set, and getCurrentPosition returns -1 for any type but 1. The final onPrepared or any load
	 * error clears it.
	 */
	boolean bLoadFile = false;
	private ArrayList<TextureView> textureViewList;
	private boolean bSmallScreenVisible = false;
	private Rect touchRect;
	/**
	 * One flag per player index, set once that player is prepared and may be seeked or started. It
	 * has eleven slots, one per camera position index. Every loop that broadcasts a command checks
	 * it, so unprepared players are left alone.
	 */
	private boolean[] mediaplayerSafe = new boolean[] {false,false,false,false,false,false,false,false,false,false,false};
	/**
	 * Track offset chosen by the latest horizontal drag. AsyncSelectTrack reads it and resets it
	 * to 0.
	 */
	private int sDir = 0;
	/**
	 * Index into trackList of the camera position last chosen through changeMovieByTrack. The live
	 * button restores this position when leaving event mode.
	 */
	private int positionIdx = 0;
	/**
	 * Set while an AsyncSelectPosition runs, so vertical moves seen meanwhile do not start another
	 * seek.
	 */
	private boolean bPositionSelecting = false;
	private boolean bTrackSelecting = false;
	/**
	 * Paths of the playable files: index 0 is the live file and 1 to 7 are event clips.
	 * currentVideoIdx indexes this list.
	 */
	private ArrayList<String> videoListKeys;
	private HashMap<String, ArrayList<FDVideoInfo>> videoList;
	/**
	 * Entry of videoListKeys that player 0 plays, where 0 means the live file. Markers, time text
	 * and the track offset all branch on it.
	 */
	private int currentVideoIdx = 0;
	private View vTextureview1;
	private View vTextureview2;
	private View vTextureview3;
	private View vTextureview4;
	private View vTextureview5;
	private View vTextureview6;
	private View vTextureview7;
	private View vTextureview8;
	private View vTextureview9;
	private ImageView ivLive;
	private Button btn_textureview1;
	private Button btn_textureview2;
	private Button btn_textureview3;
	private Button btn_textureview4;
	private Button btn_textureview5;
	private Button btn_textureview8;
	private Button btn_textureview9;
	/**
	 * Video track selected on the main player. changeMovieByTrack sets it and ACTION_UP reads it
	 * back with getSelectedTrack, so during a drag it keeps its touch-down value.
	 */
	private int currentTrack = 0;
	/**
	 * Inclusive range of tracks that horizontal swipes may reach for the current camera position.
	 * Equal bounds turn swiping off.
	 */
	private int minTrack = 1;
	private int maxTrack = 1;
	private Button btnPlay;
	private ImageView ivPlay;
	private int currentPos = 0; // broadcast position
	private int liveCurrentPos = 0; // current live position
	private int mainDuration = 0;
	private MediaPlayer.TrackInfo[] ti;
	private TextView tvCameraLogo;
	private TextView tvNYMR, tvNYMH, tvNYMScore8;
	private ImageButton btnReplayImg1, btnReplayImg2, btnReplayImg3, btnReplayImg4, btnReplayImg5, btnReplayImg6, btnReplayImg7;
	private TextView tvDuration;
	private ArrayList<int[]> trackList;
	private ArrayList<Button> positionButtonList;
	private boolean dragStart = false;
	private float startX, startY, x1, x2, y1, y2;
	boolean[] surfaceTextureUpdated = new boolean[] {false,false,false,false,false,false,false,false,false,false,false};
	boolean[] surfaceTextureAvailable = new boolean[] {false,false,false,false,false,false,false,false,false,false,false};
	/**
	 * True while a marked event on the live file is being replayed. In this mode mediaPlay seeks
	 * to the event start and tickAction pauses at its end.
	 */
	private boolean bEventMode = false;
	/**
	 * Set when the user pauses during event mode, so the next play resumes in place instead of
	 * jumping back to the event start.
	 */
	private boolean isbEventModePause = false;
	private RelativeLayout rlCameraTitle;
	/**
	 * Event (1 to 3) being replayed in event mode; it stays 0 until a marker is used.
	 */
	private int eventNo = 0;
	/**
	 * Main player position at touch-down while paused, or -1. AsyncSelectTrack seeks back to it
	 * after a track switch while paused, so the picture stays at that moment.
	 */
	private int pausePos = -1;
	/**
	 * Event start positions on the live file, in milliseconds. gotoMarker and mediaPlay seek to
	 * these.
	 */
	private int event1Time = 62000;
	private int event2Time = 202000;
	private int event3Time = 242000;
	/**
	 * Positions 10 seconds after each event start. Outside event mode, markers appear only once
	 * playback passes these, and in event mode tickAction pauses at the same seconds.
	 */
	private int event1ViewTime = 72000;
	private int event2ViewTime = 212000;
	private int event3ViewTime = 252000;
	private View vPagerCircle1;
	private View vPagerCircle2;
	/**
	 * Page last selected in the info pager: page 1 lights the second dot and any other page lights
	 * the first.
	 */
	private int mCurrentPosition = -1;
	private ImageButton btnBirdViewClose;
	private Button btnBirdViewOpen;
	private RelativeLayout rlBirdView;
	/**
	 * Read from the isTablet boolean resource in onCreate. It selects layout numbers, icons and
	 * bird-view behaviour throughout the activity.
	 */
	private boolean bIsTablet = true;
	private Button btnBirdView;
	private ImageButton btnMoreInformation;
	private RelativeLayout rlBirdViewGroup;
	private RelativeLayout rlInfo;

    private static final int MULTIPLE_PERMISSIONS = 1; // 권한 동의 여부 문의 후 CallBack 함수에 쓰일 상수값
    private String[] permissions = {
	    Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Releases all playback when the screen turns off. It is registered in startApp and
     * unregistered in onDestroy.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
			if(DEBUG) Log.d(TAG, "[BroadcastReceiver]action:" + action);
            if(action.equals(Intent.ACTION_SCREEN_OFF)) {
                clearMedia();
            } else if(action.equals(Intent.ACTION_SCREEN_ON)) {
            }
        }
    };

    /**
     * Follows presentation displays: an added display gets the mirror through dualView, and a
     * removed one dismisses it.
     */
    DisplayManager.DisplayListener displayListener = new DisplayManager.DisplayListener() {
		@Override
		public void onDisplayAdded(int displayId) {
			dualView();
		}

		@Override
		public void onDisplayChanged(int displayId) {

		}

		@Override
		public void onDisplayRemoved(int displayId) {
			if(externalView != null) {
				externalView.hide();
				externalView.dismiss();
				externalView = null;
			}
		}
	};

	/**
	 * Mirror shown on the first presentation display, or null. Playback commands are repeated on
	 * it when it is present.
	 */
	private ExternalView externalView;
	/**
	 * Handler and pending Runnable for the bird-view auto-hide. They are kept so that a new
	 * request can cancel the previous one.
	 */
	private Handler hideBirdviewButtonHandler = null;
	private Runnable hideBirdviewButtonRunnable = null;
	/**
	 * True while an auto-hide is scheduled; hideBirdview clears it.
	 */
	private boolean bHideBirdviewButton = false;
	private ViewPager vp;
	/**
	 * True while the phone info panel covers the bird view.
	 */
	private boolean bVisibleInfoView = false;
	/**
	 * Whether the progress controller is showing. tickAction shows marker thumbnails only while it
	 * is.
	 */
	private boolean bShownMediaController = false;

	@SuppressLint("ResourceType")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN);

		bIsTablet = getResources().getBoolean(R.bool.isTablet);

		// startApp runs only on API level 27 or above. It runs here when the storage permission is
		// already granted, or later from onRequestPermissionsResult.
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            if(checkPermissions()) {
                startApp();
            }
        }
    }

	/**
	 * Slides the bird-view panel by moving the bottom background's top margin. A value of 2 puts
	 * it 45 pixels from the top and schedules the 5-second auto-hide. Any other value sets the
	 * margin to 1399, the hidden offset that syncOrientation also uses for landscape phones.
	 */
	private void goBirdViewMove(int iVisible) {
		RelativeLayout.LayoutParams lpBottomBg = (RelativeLayout.LayoutParams) rlBottomBg.getLayoutParams();
			if(iVisible == 2) { //visible
				lpBottomBg.setMargins(320, 45, 0, 0);
				rlBirdView.setVisibility(View.VISIBLE);
				btnBirdView.setVisibility(View.GONE);
				asynHideBirdViewButton();
			} else { //invisible
				lpBottomBg.setMargins(320, 1399, 0, 0);
			}


    }

	/**
	 * Shows the phone info panel over the bird view by raising rlInfo's elevation above zero and
	 * hiding the controls that would sit on top; goCameraMore is the reverse.
	 */
	private void goPhoneMoreInfo() {
		bVisibleInfoView = true;
		btnMoreInformation.setVisibility(View.GONE);
		rlBirdView.setVisibility(View.GONE);
		btnBirdView.setVisibility(View.GONE);
		rlInfo.setElevation(0.1f);
		FirstFragment.getInstance().goPhoneMoreInfo();
	}

	/**
	 * Returns from the info panel to the camera view and restarts the bird-view auto-hide timer.
	 * startApp also calls it on phones to set the initial state.
	 */
	public void goCameraMore() {
		bVisibleInfoView = false;
		rlInfo.setElevation(0.0f);
		btnMoreInformation.setVisibility(View.VISIBLE);
		rlBirdView.setVisibility(View.VISIBLE);
		btnBirdView.setVisibility(View.GONE);
		btnBirdView.setEnabled(true);
		asynHideBirdViewButton();
	}

	/**
	 * Releases the players starting from the end, so removing by index never shifts an entry that
	 * has not been visited yet. Then the list is dropped and the mirror dismissed. Runs from
	 * onPause and on screen-off, and blocks the calling thread for 100 ms when players existed.
	 */
	private void clearMedia() {
		if(mediaPlayerList != null && mediaPlayerList.size() > 0) {
            for(int i = mediaPlayerList.size()-1; i >= 0; i--) {
                mediaPlayerList.get(i).release();
                mediaPlayerList.remove(i);
                if(DEBUG) Log.d(TAG, "remove:" + i);
            }

			mediaPlayerList.clear();
			// Null rather than empty marks that nothing is loaded, so initMediaPlayer's else
			// branch builds fresh players.
			mediaPlayerList = null;

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if(externalView != null) {
			externalView.hide();
			externalView.dismiss();
			externalView = null;
		}

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-attaches the presentation mirror each time the activity returns to the foreground,
        // because onPause dismissed it.
        dualView();
    }

    private void registReceiver() {
        registerReceiver(mReceiver, makeUpdateIntentFilter());
    }

    private static IntentFilter makeUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        return intentFilter;
    }

    @Override
    protected void onStop() {
        super.onStop();
		// Finishing on stop means the activity is never brought back from the background. Together
		// with clearMedia in onPause, this means all playback state is rebuilt on the next launch.
		finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
		clearMedia();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
		((DisplayManager) getSystemService(Context.DISPLAY_SERVICE)).unregisterDisplayListener(displayListener);
		try {
			unregisterReceiver(mReceiver);
		} catch (IllegalArgumentException e) { // startApp 전에는 등록되지 않음
			e.printStackTrace();
		}
    }

    /**
     * Returns true only when every entry of permissions is already granted. Otherwise it requests
     * the missing ones, sets bInstalling and returns false, so the caller waits for
     * onRequestPermissionsResult.
     */
    private boolean checkPermissions() {
        int result;
        List<String> permissionList = new ArrayList<>();
        for (String pm : permissions) {
            result = checkSelfPermission(pm);
            if (result != PackageManager.PERMISSION_GRANTED) { //사용자가 해당 권한을 가지고 있지 않을 경우 리스트에 해당 권한명 추가
                permissionList.add(pm);
            }
        }
        if (!permissionList.isEmpty()) { //권한이 추가되었으면 해당 리스트가 empty가 아니므로 request 즉 권한을 요청함
            bInstalling = true;
            requestPermissions(permissionList.toArray(new String[permissionList.size()]), MULTIPLE_PERMISSIONS);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Each result is compared with the same index of the field array, and a denial at a
        // matching index finishes the activity. Otherwise startApp runs. An empty result array
        // leaves the activity without starting playback.
        if (requestCode == MULTIPLE_PERMISSIONS) {
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(this.permissions[i])) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
							if(DEBUG) Log.d(TAG, "영상 재생을 위해 파일 접근 권한이 필요합니다." + i);
							finish();
							return;
                        }
                    }
                }
				if(DEBUG) Log.d(TAG, "권한 승인 완료");

                startApp();

            } else {
				if(DEBUG) Log.d(TAG, "영상 재생을 위해 파일 접근 권한이 필요합니다. -1");
            }
        }
    }

    /**
     * Called instead of recreating the activity for the configuration changes it declares. The
     * existing views are kept and only resized by syncOrientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged .... ");
        syncOrientation(newConfig.orientation);
    }

    /**
     * Re-lays out the screen for one orientation using fixed pixel sizes and margins, split by
     * tablet or phone, and updates mainScreenResolutionX for swipe scaling. It reads every view's
     * layout params up front, so startApp must have looked up all views first. On phones,
     * landscape puts the bird-view panel at a 1399 top margin and hides the info area, while
     * portrait stacks the bird view under the video and shows the info area.
     */
    private void syncOrientation(int orientation) {
        RelativeLayout.LayoutParams lpMarkerThum1 = (RelativeLayout.LayoutParams) rlMarkerThum1.getLayoutParams();
        RelativeLayout.LayoutParams lpMarkerThum2 = (RelativeLayout.LayoutParams) rlMarkerThum2.getLayoutParams();
        RelativeLayout.LayoutParams lpMarkerThum3 = (RelativeLayout.LayoutParams) rlMarkerThum3.getLayoutParams();
        RelativeLayout.LayoutParams lpMainTextureView = (RelativeLayout.LayoutParams) rlMainTextureView.getLayoutParams();
        RelativeLayout.LayoutParams lpSmallTextureView = (RelativeLayout.LayoutParams) smallTextureView.getLayoutParams();
        RelativeLayout.LayoutParams lpBirdTextureView = (RelativeLayout.LayoutParams) birdTextureView.getLayoutParams();
        RelativeLayout.LayoutParams lpProgress = (RelativeLayout.LayoutParams) rlProgress.getLayoutParams();
        RelativeLayout.LayoutParams lpProgress2 = (RelativeLayout.LayoutParams) rlProgress2.getLayoutParams();
        RelativeLayout.LayoutParams lpProgressBar = (RelativeLayout.LayoutParams) rlProgressBar.getLayoutParams();
        RelativeLayout.LayoutParams lpEvent1 = (RelativeLayout.LayoutParams) ivEvent1.getLayoutParams();
        RelativeLayout.LayoutParams lpEvent2 = (RelativeLayout.LayoutParams) ivEvent2.getLayoutParams();
        RelativeLayout.LayoutParams lpEvent3 = (RelativeLayout.LayoutParams) ivEvent3.getLayoutParams();
        RelativeLayout.LayoutParams lpDuration = (RelativeLayout.LayoutParams) tvDuration.getLayoutParams();
        RelativeLayout.LayoutParams lpLive = (RelativeLayout.LayoutParams) ivLive.getLayoutParams();
        RelativeLayout.LayoutParams lpBirdViewGroup = (RelativeLayout.LayoutParams) rlBirdViewGroup.getLayoutParams();
        FrameLayout.LayoutParams lpMainArea = (FrameLayout.LayoutParams) rlMainArea.getLayoutParams();
        RelativeLayout.LayoutParams lpBottomBg = (RelativeLayout.LayoutParams) rlBottomBg.getLayoutParams();
		RelativeLayout.LayoutParams lpBirdViewBtn = (RelativeLayout.LayoutParams) btnBirdView.getLayoutParams();
		RelativeLayout.LayoutParams lpBirdView = (RelativeLayout.LayoutParams) rlBirdView.getLayoutParams();
		RelativeLayout.LayoutParams lpTextureview1 = (RelativeLayout.LayoutParams) btn_textureview1.getLayoutParams();
		RelativeLayout.LayoutParams lpTextureview2 = (RelativeLayout.LayoutParams) btn_textureview2.getLayoutParams();
		RelativeLayout.LayoutParams lpTextureview3 = (RelativeLayout.LayoutParams) btn_textureview3.getLayoutParams();
		RelativeLayout.LayoutParams lpTextureview4 = (RelativeLayout.LayoutParams) btn_textureview4.getLayoutParams();
		RelativeLayout.LayoutParams lpTextureview5 = (RelativeLayout.LayoutParams) btn_textureview5.getLayoutParams();
		RelativeLayout.LayoutParams lpTextureview8 = (RelativeLayout.LayoutParams) btn_textureview8.getLayoutParams();
		RelativeLayout.LayoutParams lpTextureview9 = (RelativeLayout.LayoutParams) btn_textureview9.getLayoutParams();

        // Tablets only resize the video area and move the three marker thumbnails; their other
        // views keep the XML layout.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rlTop.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlTexture.getLayoutParams();
            if(bIsTablet) {
                mainScreenResolutionX = 2560;
                lp.height = 1600;
                lpMarkerThum1.setMarginStart(734);
                lpMarkerThum2.setMarginStart(1229);
                lpMarkerThum3.setMarginStart(1399);
                Log.d(TAG, "[onConfigurationChanged] ORIENTATION_LANDSCAPE-Tablet");
            }
            else {
                mainScreenResolutionX = 2560;
                lp.width = 2560;
                lp.height = 1440;
                lp.setMarginStart(200);
                lpMainArea.height = 2790;
                    lpSmallTextureView.width = 826;
                    lpSmallTextureView.height = 464;
                    lpEvent1.setMarginStart(360);
                    lpMarkerThum1.setMargins(237, 0, 0, 157);
					lpEvent2.setMarginStart(1090);
					lpMarkerThum2.setMargins(965, 0, 0, 157);
					lpEvent3.setMarginStart(1313);
					lpMarkerThum3.setMargins(1185, 0, 0, 157);

					lpMainTextureView.width = 2560;

					lpProgress.width = 2400;
					lpProgress.height = 739;
					lpProgress.setMargins(81, 0, 79, 81);
					lpProgress2.width = 2400;
					rlProgress2.setBackgroundResource(R.drawable.p_progress_bar_bg2);
					lpProgressBar.width = 1700;
					lpDuration.setMargins(0, 0, 430, 0);
					lpLive.setMargins(0, 0, 240, 48);

					lpBottomBg.width = 2400;
					lpBottomBg.height = 1350;
					// A top margin of 1399 with the BELOW rule removed keeps the bird-view panel
					// below the landscape video until goBirdViewMove raises it to 45.
					lpBottomBg.setMargins(320, 1399, 0, 0);
					lpBottomBg.removeRule(RelativeLayout.BELOW);
					lpBirdTextureView.width = 2400;
					lpBirdTextureView.height = 1350;
					lpBirdTextureView.setMargins(0, 0, 0, 0);

					rlInfo.setVisibility(View.INVISIBLE);
					btnBirdViewClose.setVisibility(View.VISIBLE);
					btnBirdViewOpen.setVisibility(View.VISIBLE);
					lpBirdViewGroup.height = 1350;
					lpBirdViewGroup.setMargins(0, 0, 0, 0);
					lpBirdViewBtn.height = 1350;
					lpBirdViewBtn.setMargins(0, 0, 0, 0);
					lpBirdView.height = 1350;

					// Camera-position buttons over the landscape bird view, each 320 by 180
					// pixels. The portrait branch uses exactly 0.6 times these sizes and offsets,
					// for example 1040 × 0.6 = 624 and 657 × 0.6 ≈ 394 for the first button.
					lpTextureview1.width = 320;
					lpTextureview1.height = 180;
					lpTextureview1.setMargins(1040, 657, 0, 0);
					lpTextureview2.width = 320;
					lpTextureview2.height = 180;
					lpTextureview2.setMargins(1120, 890, 0, 0);
					lpTextureview3.width = 320;
					lpTextureview3.height = 180;
					lpTextureview3.setMargins(1840, 657, 0, 0);

					lpTextureview9.width = 320;
					lpTextureview9.height = 180;
					lpTextureview9.setMargins(1560, 447, 0, 0);
					lpTextureview4.width = 320;
					lpTextureview4.height = 180;
					lpTextureview4.setMargins(1000, 517, 0, 0);
					lpTextureview8.width = 320;
					lpTextureview8.height = 180;
					lpTextureview8.setMargins(520, 447, 0, 0);
					lpTextureview5.width = 320;
					lpTextureview5.height = 180;
					lpTextureview5.setMargins(240, 657, 0, 0);

					btnMoreInformation.setVisibility(View.INVISIBLE);

				Log.d(TAG, "[onConfigurationChanged] ORIENTATION_LANDSCAPE-Phone");
            }
        }

        else {
            rlTop.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlTexture.getLayoutParams();
            if(bIsTablet) {
                mainScreenResolutionX = 1600;
                lp.height = 900;
                lpMarkerThum1.setMarginStart(254);
                lpMarkerThum2.setMarginStart(749);
                lpMarkerThum3.setMarginStart(899);
                Log.d(TAG, "[onConfigurationChanged] ORIENTATION_PORTRAIT-Tablet");
            }
            else {
                mainScreenResolutionX = 1440;


                // A phone returning to portrait with the info panel open first hides the bird-view
                // panel through hideBirdview.
                if(bVisibleInfoView) {
					hideBirdview();
                }
                lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                lp.height = 810;
                lp.setMarginStart(0);
                lpMainArea.height = FrameLayout.LayoutParams.MATCH_PARENT;
                    lpSmallTextureView.width = 479;
                    lpSmallTextureView.height = 269;
					lpEvent1.setMarginStart(210);
					lpMarkerThum1.setMargins(38, 0, 0, 112);
					lpEvent2.setMarginStart(595);
					lpMarkerThum2.setMargins(423, 0, 0, 112);
					lpEvent3.setMarginStart(710);
					lpMarkerThum3.setMargins(535, 0, 0, 112);

					lpMainTextureView.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    lpMainTextureView.width = 2560;
					lpProgress.width = 1375;
					lpProgress.height = 473;
					lpProgress.setMargins(32, 0, 33, 32);
					lpProgress2.width = 1375;
					rlProgress2.setBackgroundResource(R.drawable.p_progress_bar_bg);
					lpProgressBar.width = 1000;
					lpDuration.setMargins(0, 0, 204, 0);
					lpLive.setMargins(0, 0, 49, 48);

					lpBottomBg.width = 1440;
					lpBottomBg.height = 1450;
					lpBottomBg.setMargins(0, 0, 0, 0);
					// Portrait places the bottom panel directly under the video area through a
					// BELOW rule instead of a margin.
					lpBottomBg.addRule(RelativeLayout.BELOW, R.id.rlTexture);
					lpBirdTextureView.width = RelativeLayout.LayoutParams.MATCH_PARENT;
					lpBirdTextureView.height = 810;
					lpBirdTextureView.setMargins(0, 440, 0, 0);
					lpBirdViewGroup.height = 810;
					lpBirdViewGroup.setMargins(0, 440, 0, 0);
					lpBirdViewBtn.height = 700;
					lpBirdViewBtn.setMargins(0, 110, 0, 0);
					lpBirdView.height = 810;

					lpTextureview5.width = 192;
					lpTextureview5.height = 108;
					lpTextureview5.setMargins(144, 394, 0, 0);
					lpTextureview2.width = 192;
					lpTextureview2.height = 108;
					lpTextureview2.setMargins(672, 534, 0, 0);
					lpTextureview1.width = 192;
					lpTextureview1.height = 108;
					lpTextureview1.setMargins(624, 394, 0, 0);
					lpTextureview3.width = 192;
					lpTextureview3.height = 108;
					lpTextureview3.setMargins(1104, 394, 0, 0);

					lpTextureview9.width = 192;
					lpTextureview9.height = 108;
					lpTextureview9.setMargins(936, 268, 0, 0);
					lpTextureview4.width = 192;
					lpTextureview4.height = 108;
					lpTextureview4.setMargins(600, 310, 0, 0);
					lpTextureview8.width = 192;
					lpTextureview8.height = 108;
					lpTextureview8.setMargins(312, 268, 0, 0);

					rlInfo.setVisibility(View.VISIBLE);
					btnBirdViewClose.setVisibility(View.INVISIBLE);
					btnBirdViewOpen.setVisibility(View.INVISIBLE);

                    // The info button stays hidden while the info panel is open.
                    if(!bVisibleInfoView) {
                        btnMoreInformation.setVisibility(View.VISIBLE);
                    } else {
                        btnMoreInformation.setVisibility(View.INVISIBLE);
                    }

				Log.d(TAG, "[onConfigurationChanged] ORIENTATION_PORTRAIT-Phone");
            }
        }
    }

    /**
     * Hides all nine selection overlays, so that no camera position stays highlighted after a
     * video or mode change.
     */
    private void clearGroundSelection() {
        vTextureview1.setVisibility(View.GONE);
		vTextureview2.setVisibility(View.GONE);
		vTextureview3.setVisibility(View.GONE);
		vTextureview4.setVisibility(View.GONE);
		vTextureview5.setVisibility(View.GONE);
		vTextureview6.setVisibility(View.GONE);
		vTextureview7.setVisibility(View.GONE);
		vTextureview8.setVisibility(View.GONE);
		vTextureview9.setVisibility(View.GONE);
    }

	/**
	 * Registers displayListener and, when a presentation display exists, shows the mirror on the
	 * first one. ExternalView is created only when none exists, so calls from onResume,
	 * display-added events and the first onPrepared reuse the same mirror.
	 */
	private void dualView() {
		DisplayManager displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
		displayManager.registerDisplayListener(displayListener, null);

		if (displayManager != null) {

			Display[] presentationDisplays =
					displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);

			if (presentationDisplays.length > 0) {

				// Display the first external presentation display available.
				Display presentationDisplay = presentationDisplays[0];
                Log.d(TAG, "Service using display:" + presentationDisplay.getName());
				if (externalView == null) {
					externalView = new ExternalView(this, presentationDisplay);
				}
				externalView.show();
			}
		}
	}

	/**
	 * Returns null until loadMetadata has filled videoList. Otherwise it returns the current
	 * player path, defaulting to the live file.
	 */
	public String getMainVideoPath() {
        if(videoList != null && videoList.size() > 0) {
            if(mainPlayerDataSourcePath == null) {
                mainPlayerDataSourcePath = videoListKeys.get(0);
            }
            return mainPlayerDataSourcePath;
        }
		return null;
    }

	public int getCurrentPos() {
		return currentPos;
	}

	public CustomMediaPlayer getMainMediaPlayer() {
		return mainMediaPlayer;
	}

	/**
	 * Returns the activity's own list, not a copy.
	 */
	public ArrayList<int[]> getTrackList() {
		return trackList;
	}

	public int getCurrentTrack() {
		return currentTrack;
	}

	public CustomTextureView getTextureView() {
		return textureView;
	}

	/**
	 * Runs once after permissions are in place. It looks up views and wires listeners, applies the
	 * landscape layout when needed, and builds the texture-view and position-button lists whose
	 * indices match trackList. It then loads metadata, registers the screen receiver and starts
	 * the tick loop. Playback itself begins later, when surface textures become available.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private void startApp() {
        rlTop = (RelativeLayout) findViewById(R.id.rlTop);
		rlTexture = (RelativeLayout) findViewById(R.id.rlTexture);
		smallTextureView = (CustomTextureView) findViewById(R.id.id_textureview_small);
		birdTextureView = (CustomTextureView) findViewById(R.id.id_textureview6);
		rlMainTextureView = (RelativeLayout) findViewById(R.id.rlMainTextureView);
		rlBirdViewGroup = (RelativeLayout) findViewById(R.id.rlBirdViewGroup);
		rlMainArea = (RelativeLayout) findViewById(R.id.rlMainArea);
		rlBottomBg = (RelativeLayout) findViewById(R.id.rlBottomBg);
                rlInfo = (RelativeLayout) findViewById(R.id.rlInfo);

		btn_textureview1 = (Button) findViewById(R.id.btn_textureview1);
		btn_textureview2 = (Button) findViewById(R.id.btn_textureview2);
		btn_textureview3 = (Button) findViewById(R.id.btn_textureview3);
		btn_textureview4 = (Button) findViewById(R.id.btn_textureview4);
		btn_textureview5 = (Button) findViewById(R.id.btn_textureview5);
		btn_textureview8 = (Button) findViewById(R.id.btn_textureview8);
		btn_textureview9 = (Button) findViewById(R.id.btn_textureview9);
		btnBirdViewClose = (ImageButton) findViewById(R.id.btnBirdViewClose);
		btnBirdViewOpen = (Button) findViewById(R.id.btnBirdViewOpen);

		rlProgress2 = (RelativeLayout) findViewById(R.id.rlProgress2);
		rlProgressBar = (RelativeLayout) findViewById(R.id.rlProgressBar);
		rlMarkerThum1 = (RelativeLayout) findViewById(R.id.rlMarkerThum1);
		// Touching a marker thumbnail jumps to that event. Returning false lets the touch continue
		// to other handlers.
		rlMarkerThum1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gotoMarker(0);
				return false;
			}
		});
		rlMarkerThum2 = (RelativeLayout) findViewById(R.id.rlMarkerThum2);
		rlMarkerThum2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gotoMarker(1);
				return false;
			}
		});
		rlMarkerThum3 = (RelativeLayout) findViewById(R.id.rlMarkerThum3);
		rlMarkerThum3.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gotoMarker(2);
				return false;
			}
		});

		ivEvent1 = (ImageView) findViewById(R.id.ivEvent1);
		ivEvent2 = (ImageView) findViewById(R.id.ivEvent2);
		ivEvent3 = (ImageView) findViewById(R.id.ivEvent3);

		rlProgress = (RelativeLayout) findViewById(R.id.rlProgress);
        rlProgress.setVisibility(View.GONE);
		tvDuration = (TextView) findViewById(R.id.tvDuration);
		ivLive = (ImageView) findViewById(R.id.ivLive);
		// Acts only while the small screen is in front and the live file is playing. In event mode
		// it leaves the replay and restores the last camera position. Otherwise it starts the
		// other players and seeks the main player to the live player's position, bringing the view
		// back to live time.
		ivLive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!bSmallScreenVisible) {
					return;
				}
				if(currentVideoIdx != 0) {
					return;
				}

				if(bEventMode) {
				    bEventMode = false;
				    changeMovieByTrack(positionIdx);
					clearGroundSelection();
				} else if(mainMediaPlayer != null) {
					playAll();
					mainMediaPlayer.seekTo(currentLivePosition());
					mediaPlay();
				}
			}
		});

		btnMoreInformation = (ImageButton) findViewById(R.id.btnMoreInformation);
		btnMoreInformation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                goPhoneMoreInfo();
			}
		});

		// Landscape-phone buttons that slide the bird-view panel out (1) or in (2).
		btnBirdViewClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    goBirdViewMove(1);
			}
		});
		btnBirdViewOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    goBirdViewMove(2);
			}
		});

		rlBirdView = (RelativeLayout) findViewById(R.id.rlBirdView);
		rlBirdView.setVisibility(View.VISIBLE);
		btnBirdView = (Button) findViewById(R.id.btnBirdView);
		btnBirdView.setVisibility(View.GONE);
		// Reopening the bird view restarts its 5-second auto-hide.
		btnBirdView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rlBirdView.setVisibility(View.VISIBLE);
				btnBirdView.setVisibility(View.GONE);
                asynHideBirdViewButton();
			}
		});

		// Only landscape needs syncOrientation at start. Portrait keeps the XML layout and just
		// sets the width used for swipe scaling.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			syncOrientation(Configuration.ORIENTATION_LANDSCAPE);
		} else {
			if(bIsTablet) {
				mainScreenResolutionX = 1600;
			} else {
				mainScreenResolutionX = 1440;
			}
		}

		vp = (ViewPager) findViewById(R.id.vpInfo);
		InfoPagerAdapter infoPagerAdapter = new InfoPagerAdapter(getSupportFragmentManager());
        // Phones show a single info page.
        if(!bIsTablet) {
			infoPagerAdapter.setPagerCount(1);
        }
		vp.setAdapter(infoPagerAdapter);
		vp.setCurrentItem(0);
		vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				Log.d(TAG, "[onPageScrolled] position:" + position);
			}

			@Override
			public void onPageSelected(int position) {
			    Log.d(TAG, "[onPageSelected] position:" + position);
			    mCurrentPosition = position;
			    if(mCurrentPosition == 1) {
					vPagerCircle1.setBackgroundResource(R.drawable.pager_circle);
					vPagerCircle2.setBackgroundResource(R.drawable.pager_circle_select);
                } else {
					vPagerCircle1.setBackgroundResource(R.drawable.pager_circle_select);
					vPagerCircle2.setBackgroundResource(R.drawable.pager_circle);
                }
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				Log.d(TAG, "[onPageScrollStateChanged] state:" + state + ", mCurrentPosition:" + mCurrentPosition);
			}
		});

        ivCameraImg = (ImageView) findViewById(R.id.ivCameraImg);
		rlCameraTitle = (RelativeLayout) findViewById(R.id.rlCameraTitle);

		tvNYMR = (TextView) findViewById(R.id.tvNYMR);
		tvNYMH = (TextView) findViewById(R.id.tvNYMH);
		tvNYMScore8 = (TextView) findViewById(R.id.tvNYMScore8);

        vPagerCircle1 = findViewById(R.id.vPagerCircle1);
		vPagerCircle2 = findViewById(R.id.vPagerCircle2);

		ivPlay = (ImageView) findViewById(R.id.ivPlay);
		btnPlay = (Button) findViewById(R.id.btnPlay);
		// Pausing outside event mode first aligns every player with the live position, while
		// pausing in event mode only flags the pause. Playing re-syncs to live unless it resumes a
		// user pause in event mode. After tickAction's automatic pause at the end of an event,
		// pressing play therefore goes through mediaPlay's seek to the event start and replays the
		// event.
		btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mainMediaPlayer != null) {
					if(mainMediaPlayer.getState() == CustomMediaPlayer.EnumMediaState.Started) {
                        if(bEventMode) {
							isbEventModePause = true;
						} else {
							syncCurrentPos(-1);
						}
						mediaPause();
					} else {
                        if(!bEventMode || !isbEventModePause) {
							syncCurrentPos(-1);
						}
						mediaPlay();
					}
				}
			}
		});

		seekBar = (SeekBar) findViewById(R.id.seekBar);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// releasing near an event marker jumps to that event
				if(currentVideoIdx == 0) {
					int p = seekBar.getProgress();
					// Each window is the progress value that gotoMarker sets for that event, plus
					// or minus 2; for example 66 to 70 surrounds 68. gotoMarker still does nothing
					// if the live player has not reached the event. Releasing anywhere else
					// changes nothing, because dragging the bar never seeks.
					if(p >= 20 && p <= 24) {
						gotoMarker(0);
					} else if(p >= 66 && p <= 70) {
						gotoMarker(1);
					} else if(p >= 79 && p <= 83) {
						gotoMarker(2);
					}
				}
			}
		});

		tvCameraLogo = (TextView) findViewById(R.id.tvCameraLogo);
        // Replay buttons map in reverse order: button 1 plays videoListKeys index 7 and button 7
        // plays index 1.
        btnReplayImg1 = (ImageButton) findViewById(R.id.btnReplayImg1);
        btnReplayImg1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeVideo(7);
            }
        });
		btnReplayImg2 = (ImageButton) findViewById(R.id.btnReplayImg2);
		btnReplayImg2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeVideo(6);
			}
		});
		btnReplayImg3 = (ImageButton) findViewById(R.id.btnReplayImg3);
		btnReplayImg3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeVideo(5);
			}
		});
		btnReplayImg4 = (ImageButton) findViewById(R.id.btnReplayImg4);
		btnReplayImg4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeVideo(4);
			}
		});
		btnReplayImg5 = (ImageButton) findViewById(R.id.btnReplayImg5);
		btnReplayImg5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeVideo(3);
			}
		});
		btnReplayImg6 = (ImageButton) findViewById(R.id.btnReplayImg6);
		btnReplayImg6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeVideo(2);
			}
		});
		btnReplayImg7 = (ImageButton) findViewById(R.id.btnReplayImg7);
		btnReplayImg7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeVideo(1);
			}
		});

		vTextureview1 = findViewById(R.id.vTextureview1);
		vTextureview2 = findViewById(R.id.vTextureview2);
		vTextureview3 = findViewById(R.id.vTextureview3);
		vTextureview4 = findViewById(R.id.vTextureview4);
		vTextureview5 = findViewById(R.id.vTextureview5);
		vTextureview6 = findViewById(R.id.vTextureview6);
		vTextureview7 = findViewById(R.id.vTextureview7);
		vTextureview8 = findViewById(R.id.vTextureview8);
		vTextureview9 = findViewById(R.id.vTextureview9);
		clearGroundSelection();

		// Reference the Textures
		textureView = (CustomTextureView) findViewById(R.id.id_textureview);
		textureView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// With two or more fingers the touch goes to the view's own handler, and then the
				// main player is given start, seek and pause calls. When the position p is
				// positive, the player ends in its previous play state at p. Otherwise it is
				// started and paused again where it is. While a load is running, p is -1.
				if (event.getPointerCount() > 1) {
					textureView.onTouch(v, event);
					if(mainMediaPlayer != null) {
						int p = getCurrentPosition(0);
						if(p > 0) {
							if (mainMediaPlayer.getState()== CustomMediaPlayer.EnumMediaState.Started) {
								mainMediaPlayer.pause();
								mainMediaPlayer.start();
								mainMediaPlayer.seekTo(p);
							} else {
								mainMediaPlayer.start();
								mainMediaPlayer.seekTo(p);
								mainMediaPlayer.pause();
							}
						} else {
							mainMediaPlayer.start();
							mainMediaPlayer.pause();
						}
					}
				} else if (event.getPointerCount() == 1) {
					// When zoomed in, one-finger touches go to the view instead of the swipe
					// controls.
					if(textureView.getScaleFactor() > 1.0f) {
						textureView.onTouch(v, event);
					} else {
						switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								// Bounds of the view in its parent's coordinates. ACTION_MOVE
								// converts each point the same way and ends the drag once the
								// finger leaves the view.
								touchRect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
								dragStart = true;

								// Remembers the paused frame so that a track switch during this
								// drag can seek back to it; any other state clears it.
								if (mainMediaPlayer != null && mainMediaPlayer.getState() == CustomMediaPlayer.EnumMediaState.Paused) {
                                    int p = mainMediaPlayer.getCurrentPosition();
                                    if(p > 0) {
										pausePos = p;
									}
                                } else {
									pausePos = -1;
                                }

								startX = x1 = x2 = event.getX();
								startY = y1 = y2 = event.getY();
								break;
							case MotionEvent.ACTION_UP:
								// Totals since touch-down. Below 10 pixels on both axes the touch
								// counts as a tap: a 4-pixel wobble toggles the controller, while
								// a 40-pixel swipe does not.
								float y = y2 - startY;
								float x = x2 - startX;
								if(DEBUG) Log.d(TAG, "[onTouch]ACTION_UP deltaY:" + y + ", deltaX:" + x);
								try {
									// Reads back the track the drag ended on, so the next drag
									// measures from it.
									if(mainMediaPlayer != null) currentTrack = mainMediaPlayer.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO);
								} catch (IllegalStateException e) {
									e.printStackTrace();
								}
								// a tap without dragging toggles the controller
								if(Math.abs(x) < 10 && Math.abs(y) < 10) {
									mediaControllerVisible();
								}
								dragStart = false;
								break;
							case MotionEvent.ACTION_MOVE:
								int x_ = v.getLeft() + (int)event.getX();
								int y_ = v.getTop() + (int)event.getY();
								if(!touchRect.contains(x_, y_)) {
									dragStart = false;
									break;
								}
								if(dragStart) {
									y2 = event.getY();
									float deltaY = (y2 - y1);

									x2 = event.getX();
									float deltaX = (x2 - x1);
									// The dominant axis of this move step picks the action:
									// vertical steps seek and horizontal steps change track.
									if (Math.abs(deltaY) > Math.abs(deltaX)) {
										if ( !bPositionSelecting && Math.abs(deltaY) > 0) {
											if(DEBUG) Log.d(TAG, "[onTouch]ACTION_MOVE deltaY:" + deltaY);
											// The vertical step in pixels is used directly as a
											// seek offset in milliseconds. A 30-pixel downward
											// step moves 30 ms forward, and an upward step moves
											// back.
											new AsyncSelectPosition().execute((int) deltaY);
										}// position change
									} else {
										// track change

										if (!bTrackSelecting && Math.abs(deltaX) > 0 && maxTrack - minTrack > 0) {
											// Unlike the seek, the track offset is measured from
											// the touch-down point and scaled by screen width and
											// track count. At position 5, tracks 2 to 52 give 51
											// tracks; a 500-pixel drag on a 2560-pixel width gives
											// factor 0.195, and 51 × 0.195 ≈ 9.96 truncates to 9.
											// Because currentTrack changes only at ACTION_UP, each
											// move aims at an absolute offset from the starting
											// track.
											float fDeltaX = (event.getX() - startX);
											float fFactor = fDeltaX / mainScreenResolutionX;
											int addTrackCnt = (int) ((maxTrack - minTrack + 1) * fFactor);
											if (DEBUG) Log.d(TAG, "[onTouch]ACTION_MOVE addTrackCnt" + addTrackCnt + ", factor:" + fFactor);

											sDir = addTrackCnt;
											new AsyncSelectTrack().execute();
										}

									}
									// Moving the reference point keeps the next vertical step
									// incremental.
									y1 = y2;
									x1 = x2;
								}
								break;
						}
					}
				}

				return true;
			}
		});

		// Order matters here. Views 0 to 2 supply the surfaces that initSurface gives to players 0
		// to 2, and each index also serves as the camera position index into trackList and into
		// the surface-state arrays.
		textureViewList = new ArrayList<TextureView>();
		textureViewList.add(textureView);
		textureViewList.add(smallTextureView);
		// Starts with the main view in front of the small one.
		smallScreenVisible(false);
		textureViewList.add((CustomTextureView)findViewById(R.id.id_textureview6));
		textureViewList.add((CustomTextureView)findViewById(R.id.id_textureview8));
		textureViewList.add((CustomTextureView)findViewById(R.id.id_textureview9));
		textureViewList.add((CustomTextureView)findViewById(R.id.id_textureview1));
        textureViewList.add((CustomTextureView)findViewById(R.id.id_textureview2));
        textureViewList.add((CustomTextureView)findViewById(R.id.id_textureview3));
		textureViewList.add((CustomTextureView)findViewById(R.id.id_textureview4));
		textureViewList.add((CustomTextureView)findViewById(R.id.id_textureview5));
		textureViewList.add((CustomTextureView)findViewById(R.id.id_textureview7));
        // Tablets start the bird-view auto-hide timer directly; phones go through goCameraMore,
        // which also starts it.
        if(bIsTablet) {
			asynHideBirdViewButton();
        } else {
            goCameraMore();
        }

        // Seven position buttons, listed in the order 8, 9, 1, 2, 3, 4, 5. The loop below tags
        // button k with camera position k + 3, so btn_textureview8 selects position 3 and
        // btn_textureview5 selects position 9.
        positionButtonList = new ArrayList<Button>();
        positionButtonList.add( (Button)findViewById(R.id.btn_textureview8));
        positionButtonList.add((Button)findViewById(R.id.btn_textureview9));
        positionButtonList.add((Button)findViewById(R.id.btn_textureview1));
        positionButtonList.add((Button)findViewById(R.id.btn_textureview2));
        positionButtonList.add((Button)findViewById(R.id.btn_textureview3));
		positionButtonList.add((Button)findViewById(R.id.btn_textureview4));
		positionButtonList.add((Button)findViewById(R.id.btn_textureview5));

		for (int i=0; i<textureViewList.size(); i++) {

            final int textureIndex = i;
			textureViewList.get(i).setTag(i);
			textureViewList.get(i).setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
				@Override
				public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
					// The counter is shared by all eleven views, so initSurface runs on the third
					// availability from any of them. It then wraps the textures of views 0 to 2.
					preparedSurfaceCount++;
					if(preparedSurfaceCount == 3) {
						initSurface();
					}
					if(DEBUG) {
						Log.d(TAG, "onSurfaceTexture - available:" + textureIndex + " / " +
								Runtime.getRuntime().availableProcessors());
					}

					if(!surfaceTextureAvailable[textureIndex]) {
						surfaceTextureAvailable[textureIndex] = true;
					}
				}

				@Override
				public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
				}

				@Override
				public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
					return false;
				}

				@Override
				public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
					if(!surfaceTextureUpdated[textureIndex]) {
						surfaceTextureUpdated[textureIndex] = true;
					}
				}
			});

            // Only views 0 and 1 get a click handler. A tap on the small view (index 1) leaves
            // event mode. On the live file it shows the broadcast track; on an event clip
            // changeMovieByTrack returns to the live file.
            if (i < 2) {

				textureViewList.get(i).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int i = (int) v.getTag();
						if(i == 1) {
							bEventMode = false;
						}
						if (DEBUG) Log.d(TAG, "[textureViewList] onClick i:" + i);
						changeMovieByTrack(i);
						playAll();
					}
				});

			}

			// Indices 3 to 9 also have an on-screen button. On landscape phones choosing one
			// slides the bird-view panel away, and every choice restarts the auto-hide timer.
			if(i > 2 && i < 10) {
                final int idx = i - 3;
				positionButtonList.get(idx).setTag(i);
				positionButtonList.get(idx).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int i = (int) v.getTag();
						if (DEBUG) Log.d(TAG, "[positionButtonList] onClick i:" + i);
						changeMovieByTrack(i);
						playAll();
						if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !bIsTablet) {
							goBirdViewMove(1);
                        }
                        asynHideBirdViewButton();
					}
				});
			}
		}

		loadMetadata();
		registReceiver();

		// The layout was shown in onCreate before the permission prompt, so surface textures can
		// already be available before the listeners above were set. initSurface is therefore
		// called directly.
		if(bInstalling) {
            initSurface();
        }
		// Starts the once-per-second update loop, which runs until the activity is finishing.
		tick();
	}

    /**
     * Schedules hideBirdview 5 seconds from now on a handler created on first use. Any pending
     * hide is cancelled first, so each call restarts the countdown.
     */
    private void asynHideBirdViewButton() {
		if(hideBirdviewButtonHandler == null) {
			hideBirdviewButtonHandler = new Handler();
		}
		if(bHideBirdviewButton && hideBirdviewButtonRunnable != null) {
			hideBirdviewButtonHandler.removeCallbacks(hideBirdviewButtonRunnable);
		}
		bHideBirdviewButton = true;
		hideBirdviewButtonRunnable = new Runnable() {
            @Override
            public void run() {
                hideBirdview();
            }
        };
        try {
            hideBirdviewButtonHandler.postDelayed(hideBirdviewButtonRunnable, 5000);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            tick();
        } catch (RuntimeException e) {
            e.printStackTrace();
            tick();
        }
    }
	/**
	 * Hides the bird-view panel and shows the button that reopens it. The exception is a portrait
	 * phone with the info panel open, where the button is left as it was.
	 */
	private void hideBirdview() {
        bHideBirdviewButton = false;
        rlBirdView.setVisibility(View.GONE);
		final int orientation = getResources().getConfiguration().orientation;
		if(!bIsTablet && (!bVisibleInfoView || orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            btnBirdView.setVisibility(View.VISIBLE);
        } else if(bIsTablet){
			btnBirdView.setVisibility(View.VISIBLE);
		}
    }

	/**
	 * Jumps to event i (0 to 2) only if the live player has already passed that event's start; at
	 * a live position of 100,000 ms, marker 0 (62,000) opens and marker 1 (202,000) does nothing.
	 * It sets the seek bar and currentPos, and syncCurrentPos seeks every ready player there. It
	 * then brings the small view forward, enters event mode, and mediaPlay starts playback if the
	 * main player was stopped.
	 */
	private void gotoMarker(int i) {
		if(i == 0) {
			if(currentLivePosition() > event1Time) {
				seekBar.setProgress(22);
				currentPos = event1Time;
				syncCurrentPos(currentPos);

				smallScreenVisible(true);
				bEventMode = true;
				eventNo = 1;
				mediaPlay();
			}
		} else if(i == 1) {
			if(currentLivePosition() > event2Time) {
				seekBar.setProgress(68);
				currentPos = event2Time;
				syncCurrentPos(currentPos);

				smallScreenVisible(true);
				bEventMode = true;
				eventNo = 2;
				mediaPlay();
			}
		} else if(i == 2) {
			if(currentLivePosition() > event3Time) {
				seekBar.setProgress(81);
				currentPos = event3Time;
				syncCurrentPos(currentPos);

				smallScreenVisible(true);
				bEventMode = true;
				eventNo = 3;
				mediaPlay();
			}
		}
	}

    /**
     * Builds the fixed tables. trackList gives, per camera position index, the first and last
     * track in the live file; event clips use the same entries shifted down by 2. Position 5 spans
     * tracks 2 to 52, while single-track entries such as position 2 allow no swiping.
     */
    private void loadMetadata() {
        // {first track, last track} per camera position
        trackList = new ArrayList<int[]>();
        trackList.add(new int[]{1,1});
        trackList.add(new int[]{1,1});
        trackList.add(new int[]{132,132});
        trackList.add(new int[]{134,134});
        trackList.add(new int[]{135,135});
        trackList.add(new int[]{2,52});
        trackList.add(new int[]{53,102});
		trackList.add(new int[]{103,112});
        trackList.add(new int[]{113,121});
        trackList.add(new int[]{122,131});
        trackList.add(new int[]{133,133});

        videoListKeys = new ArrayList<String>();
		// The live file is looked up on primary external storage first. If it is missing and a
		// second external files directory exists, the same relative path is rebuilt under that
		// directory's first two path segments, so /storage/XXXX-XXXX/Android/data/... yields a
		// path starting /storage/XXXX-XXXX/. Event clips below always come from primary storage.
		String vPath = Environment.getExternalStorageDirectory().getPath() + "/4DLive/live/HD.mp4";
		if(!new File(vPath).exists()) {
			File[] files = getExternalFilesDirs(null);
			if(files.length > 1) {
                String[] paths = files[1].toString().split("/");
                vPath = "/";
                vPath += paths[1] + "/" + paths[2] + "/4DLive/live/HD.mp4";
            } else {
				// With no second volume only a toast is shown. The path is still added, and
				// AsyncInitMediaPlayer later hits FileNotFoundException for it.
				alertMsg("재생 파일이 존재하지 않습니다");
			}
        }
		videoListKeys.add(vPath);
		videoListKeys.add(Environment.getExternalStorageDirectory().getPath() + "/4DLive/event/1.mp4");
        videoListKeys.add(Environment.getExternalStorageDirectory().getPath() + "/4DLive/event/2.mp4");
        videoListKeys.add(Environment.getExternalStorageDirectory().getPath() + "/4DLive/event/3.mp4");
        videoListKeys.add(Environment.getExternalStorageDirectory().getPath() + "/4DLive/event/4.mp4");
		videoListKeys.add(Environment.getExternalStorageDirectory().getPath() + "/4DLive/event/5.mp4");
		videoListKeys.add(Environment.getExternalStorageDirectory().getPath() + "/4DLive/event/6.mp4");
		videoListKeys.add(Environment.getExternalStorageDirectory().getPath() + "/4DLive/event/7.mp4");


        // Maps each path to descriptions of its content. In this class it is only read by
        // getMainVideoPath, to check that metadata was loaded.
        videoList = new HashMap<String, ArrayList<FDVideoInfo>>();

        //Live
        ArrayList<FDVideoInfo> tmpList = new ArrayList<FDVideoInfo>();
		// The live entry lists the whole recording first, followed by three highlighted events
		// with their start times and lengths.
		FDVideoInfo tmpVideoInfo = new FDVideoInfo();
		tmpVideoInfo.setEvent(EnumEventType.Live);
		tmpVideoInfo.setInning(6);
		tmpVideoInfo.setInningBottomTop(EnumInningBottomTop.All);
		tmpVideoInfo.setStartTime(0);
		tmpVideoInfo.setDuration(430);
		tmpVideoInfo.setPlayer("ALL");
		tmpVideoInfo.setHotSpot("Bird View");
		tmpList.add(tmpVideoInfo);

		tmpVideoInfo = new FDVideoInfo();
		tmpVideoInfo.setEvent(EnumEventType.Hit);
		tmpVideoInfo.setInning(6);
		tmpVideoInfo.setInningBottomTop(EnumInningBottomTop.Top);
		tmpVideoInfo.setStartTime(49);
		tmpVideoInfo.setDuration(5);
		tmpVideoInfo.setPlayer("AZD, #44 Paul Goldschmidt");
		tmpVideoInfo.setHotSpot("C");
		tmpList.add(tmpVideoInfo);

		tmpVideoInfo = new FDVideoInfo();
		tmpVideoInfo.setEvent(EnumEventType.Hit);
		tmpVideoInfo.setInning(6);
		tmpVideoInfo.setInningBottomTop(EnumInningBottomTop.Top);
		tmpVideoInfo.setStartTime(297);
		tmpVideoInfo.setDuration(5);
		tmpVideoInfo.setPlayer("AZD, #13 Nick Ahmed");
		tmpVideoInfo.setHotSpot("C");
		tmpList.add(tmpVideoInfo);

		tmpVideoInfo = new FDVideoInfo();
		tmpVideoInfo.setEvent(EnumEventType.HomeOut);
		tmpVideoInfo.setInning(6);
		tmpVideoInfo.setInningBottomTop(EnumInningBottomTop.Top);
		tmpVideoInfo.setStartTime(359);
		tmpVideoInfo.setDuration(5);
		tmpVideoInfo.setPlayer("AZD, #44 Paul Goldschmidt");
		tmpVideoInfo.setHotSpot("C");
		tmpList.add(tmpVideoInfo);

		videoList.put(videoListKeys.get(0), tmpList);

        // 1 hit
		tmpList = new ArrayList<FDVideoInfo>();
		tmpVideoInfo = new FDVideoInfo();
		tmpVideoInfo.setEvent(EnumEventType.Hit);
        tmpVideoInfo.setInning(1);
        tmpVideoInfo.setInningBottomTop(EnumInningBottomTop.Bottom);
        tmpVideoInfo.setStartTime(0);
        tmpVideoInfo.setDuration(10);
        tmpVideoInfo.setPlayer("SFG, #22 McCutchen");
        tmpVideoInfo.setHotSpot("C");
		tmpList.add(tmpVideoInfo);
		videoList.put(videoListKeys.get(1), tmpList);

        // 2 DoublePlay
		tmpList = new ArrayList<FDVideoInfo>();
		tmpVideoInfo = new FDVideoInfo();
		tmpVideoInfo.setEvent(EnumEventType.DoublePlay);
		tmpVideoInfo.setInning(1);
        tmpVideoInfo.setInningBottomTop(EnumInningBottomTop.Bottom);
        tmpVideoInfo.setStartTime(0);
        tmpVideoInfo.setDuration(10);
        tmpVideoInfo.setPlayer("AZD, #13 Nick Ahmed");
        tmpVideoInfo.setHotSpot("C -> 2B -> 1B");
		tmpList.add(tmpVideoInfo);
		videoList.put(videoListKeys.get(2), tmpList);

        // 3 hit
		tmpList = new ArrayList<FDVideoInfo>();
		tmpVideoInfo = new FDVideoInfo();
		tmpVideoInfo.setEvent(EnumEventType.Hit);
        tmpVideoInfo.setInning(2);
        tmpVideoInfo.setInningBottomTop(EnumInningBottomTop.Top);
        tmpVideoInfo.setStartTime(0);
        tmpVideoInfo.setDuration(10);
        tmpVideoInfo.setPlayer("AZD, #14 Eduardo Escobar");
        tmpVideoInfo.setHotSpot("C");
		tmpList.add(tmpVideoInfo);
		videoList.put(videoListKeys.get(3), tmpList);

        // 4  strikeout
		tmpList = new ArrayList<FDVideoInfo>();
		tmpVideoInfo = new FDVideoInfo();
		tmpVideoInfo.setEvent(EnumEventType.StrikeOut);
        tmpVideoInfo.setInning(2);
        tmpVideoInfo.setInningBottomTop(EnumInningBottomTop.Top);
        tmpVideoInfo.setStartTime(0);
        tmpVideoInfo.setDuration(10);
        tmpVideoInfo.setPlayer("SFG, #40 Madison Bumgarner");
        tmpVideoInfo.setHotSpot("C");
		tmpList.add(tmpVideoInfo);
		videoList.put(videoListKeys.get(4), tmpList);

        // 5  double play
		tmpList = new ArrayList<FDVideoInfo>();
		tmpVideoInfo = new FDVideoInfo();
		tmpVideoInfo.setEvent(EnumEventType.DoublePlay);
        tmpVideoInfo.setInning(2);
        tmpVideoInfo.setInningBottomTop(EnumInningBottomTop.Bottom);
        tmpVideoInfo.setStartTime(0);
        tmpVideoInfo.setDuration(10);
        tmpVideoInfo.setPlayer("AZD, #4 Ketel Marte");
        tmpVideoInfo.setHotSpot("C -> 2B -> 1B ");
		tmpList.add(tmpVideoInfo);
		videoList.put(videoListKeys.get(5), tmpList);

        // 6  BatFlip
		tmpList = new ArrayList<FDVideoInfo>();
		tmpVideoInfo = new FDVideoInfo();
		tmpVideoInfo.setEvent(EnumEventType.BatFlip);
        tmpVideoInfo.setInning(3);
        tmpVideoInfo.setInningBottomTop(EnumInningBottomTop.Bottom);
        tmpVideoInfo.setStartTime(0);
        tmpVideoInfo.setDuration(10);
        tmpVideoInfo.setPlayer("SFG, #40 Madison Bumgarner");
        tmpVideoInfo.setHotSpot("C");
		tmpList.add(tmpVideoInfo);
		videoList.put(videoListKeys.get(6), tmpList);

        // 7 SecondSliding
		tmpList = new ArrayList<FDVideoInfo>();
		tmpVideoInfo = new FDVideoInfo();
		tmpVideoInfo.setEvent(EnumEventType.SecondSliding);
        tmpVideoInfo.setInning(3);
        tmpVideoInfo.setInningBottomTop(EnumInningBottomTop.Bottom);
        tmpVideoInfo.setStartTime(0);
        tmpVideoInfo.setDuration(10);
        tmpVideoInfo.setPlayer("SFG, #12 Joe Panik");
        tmpVideoInfo.setHotSpot("2B");
		tmpList.add(tmpVideoInfo);
		videoList.put(videoListKeys.get(7), tmpList);
    }

	/**
	 * Posts a Runnable that runs tickAction and reposts itself after 1000 ms until isFinishing.
	 * Each call to tick starts its own loop, so calling it again adds a second loop.
	 */
	private void tick() {
        try {
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if(isFinishing()) return;
                    tickAction();

                    tick();
                }
            }, 1000);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            tick();
        } catch (RuntimeException e) {
            e.printStackTrace();
            tick();
        }
    }

	/**
	 * Main player position in milliseconds, or 0 before a main player is chosen.
	 */
	public int getLivePosition() {
		if(this.mainMediaPlayer == null) {
			return 0;
        }
	    return this.mainMediaPlayer.getCurrentPosition();
    }

	/**
	 * Runs each second, and also from initMediaPlayer and changeMovieByTrack, to refresh the
	 * screen from the main player's position. It updates marker and thumbnail visibility, the seek
	 * bar and time text, the event-mode automatic pause and the timed score updates. With no main
	 * player it only hides the markers, catching NullPointerException for views that startApp has
	 * not looked up yet.
	 */
	private void tickAction() {
		if(mainMediaPlayer != null) {
			if(currentVideoIdx == 0) {
                int currentPosition = mainMediaPlayer.getCurrentPosition();
                // Before the first event, nothing is marked.
                if(currentPosition < event1Time) {
					ivEvent1.setVisibility(View.GONE);
					ivEvent2.setVisibility(View.GONE);
					ivEvent3.setVisibility(View.GONE);
					rlMarkerThum1.setVisibility(View.GONE);
					rlMarkerThum2.setVisibility(View.GONE);
					rlMarkerThum3.setVisibility(View.GONE);
                } else {
					// In event mode markers appear right at each event start; otherwise they
					// appear 10 seconds later, at the view times. A thumbnail is shown for 5
					// seconds after that, and only while the controller is up. For example,
					// outside event mode at 75,000 ms event 1 is marked, and since 75,000 is below
					// 72,000 + 5,000 its thumbnail shows if the controller is up.
					if(bEventMode) {
						if (currentPosition > event1Time) {
							ivEvent1.setVisibility(View.VISIBLE);
							if (currentPosition > event1Time + 5000) {
								rlMarkerThum1.setVisibility(View.GONE);
							} else if(bShownMediaController) {
                                rlMarkerThum1.setVisibility(View.VISIBLE);
                            }
						}
						if (currentPosition > event2Time) {
							ivEvent2.setVisibility(View.VISIBLE);
							if (currentPosition > event2Time + 5000) {
								rlMarkerThum2.setVisibility(View.GONE);
							} else if(bShownMediaController) {
                                rlMarkerThum2.setVisibility(View.VISIBLE);
                            }
						}
						if (currentPosition > event3Time) {
							ivEvent3.setVisibility(View.VISIBLE);
							if (currentPosition > event3Time + 5000) {
								rlMarkerThum3.setVisibility(View.GONE);
							} else if(bShownMediaController) {
                                rlMarkerThum3.setVisibility(View.VISIBLE);
                            }
						}
					} else {
						if (currentPosition > event1ViewTime) {
							ivEvent1.setVisibility(View.VISIBLE);
							if (currentPosition > event1ViewTime + 5000) {
								rlMarkerThum1.setVisibility(View.GONE);
							} else if(bShownMediaController) {
                                rlMarkerThum1.setVisibility(View.VISIBLE);
                            }
						}
						if (currentPosition > event2ViewTime) {
							ivEvent2.setVisibility(View.VISIBLE);
							if (currentPosition > event2ViewTime + 5000) {
								rlMarkerThum2.setVisibility(View.GONE);
							} else if(bShownMediaController) {
                                rlMarkerThum2.setVisibility(View.VISIBLE);
                            }
						}
						if (currentPosition > event3ViewTime) {
							ivEvent3.setVisibility(View.VISIBLE);
							if (currentPosition > event3ViewTime + 5000) {
								rlMarkerThum3.setVisibility(View.GONE);
							} else if(bShownMediaController) {
                                rlMarkerThum3.setVisibility(View.VISIBLE);
                            }
						}
					}
                }

                // Event replay stops itself just past 10 seconds after the event start; event 2,
                // starting at 202 s, pauses at 213 s. Later ticks call mediaPause again, which
                // does nothing once the player is paused.
                if(bEventMode) {
					int sec = (int)(mainMediaPlayer.getCurrentPosition() / 1000f);
					if(eventNo == 1 && sec > 72) {
						mediaPause();
						if(DEBUG) Log.d(TAG, "eventMode - pause");
					} else if(eventNo == 2 && sec > 212) {
						mediaPause();
						if(DEBUG) Log.d(TAG, "eventMode - pause");
					} else if(eventNo == 3 && sec > 252) {
						mediaPause();
						if(DEBUG) Log.d(TAG, "eventMode - pause");
					}
					if(DEBUG) Log.d(TAG, "eventMode - eventNo:" + eventNo + ", i:" + sec);
					// Progress is the percentage of a 302-second span, so 151 s gives 50. The time
					// text puts the minutes after a fixed "03:1" prefix, so 125 s reads 03:12:05.
					int progress = (int) (sec / 302f * 100);
					seekBar.setProgress(progress);
					int s = sec % 60;
					int m = (int) Math.floor(sec / 60);
					String ss = s<10 ? "0"+s : String.valueOf(s);
					String mm = m+"";
					tvDuration.setText("03:1"+mm + ":" + ss);
				} else {
					int sec = (int) (currentPosition / 1000f);
					int progress = (int) (sec / 302f * 100);
					seekBar.setProgress(progress);
					int s = sec % 60;
					int m = (int) Math.floor(sec / 60);
					String ss = s<10 ? "0"+s : String.valueOf(s);
					String mm = m+"";
					tvDuration.setText("03:1"+mm + ":" + ss);
				}

            } else {
				ivEvent1.setVisibility(View.GONE);
				ivEvent2.setVisibility(View.GONE);
				ivEvent3.setVisibility(View.GONE);
				rlMarkerThum1.setVisibility(View.GONE);
				rlMarkerThum2.setVisibility(View.GONE);
				rlMarkerThum3.setVisibility(View.GONE);

				// Event clips use tenths of a second on the seek bar and show whole seconds: 4,500
				// ms gives progress 45 and the text 00:00:04. During a load getCurrentPosition
				// returns -1 and the bar is left alone.
				int currentPosition = getCurrentPosition(0);
				if(currentPosition >= 0) {
					int progress = (int) (currentPosition / 100f);
					seekBar.setProgress(progress);
					int s = (int) (progress / 10f);
					String ss = s < 10 ? "0" + s : s + "";
					tvDuration.setText("00:00:" + ss);
				}
            }

			// Type 1 reads the main player even during a load. No score cue is checked until it
			// reports a positive position.
			int livePosition = getCurrentPosition(1);
			if(livePosition <= 0) {
				return;
			}

			liveCurrentPos = livePosition;
			int sec = (int) (liveCurrentPos / 1000f);
            if(DEBUG) Log.d(TAG, "[tick]currentSec:" + sec);
			// Score cues match exact whole seconds of that position, so a cue runs on every tick
			// whose truncated second equals its value. Most cues redraw the info fragment for that
			// second; a few set header texts directly.
			if(sec == 0) {
				FirstFragment.getInstance().drawInfoScore(0);
			} else if(sec == 15) {
                FirstFragment.getInstance().drawInfoScore(15);
            } else if(sec == 16) {
                tvNYMH.setText("6");
            } else if(sec == 60) {
                FirstFragment.getInstance().drawInfoScore(60);
			} else if(sec == 65) {
				FirstFragment.getInstance().drawInfoScore(65);
			} else if(sec == 66) {
			    tvNYMH.setText("7");
            } else if(sec == 73) {
			    tvNYMScore8.setText("2");
			    tvNYMR.setText("4");
				tvNYMH.setText("7");
			} else if(sec == 74) {
			    FirstFragment.getInstance().drawInfoScore(74);
            } else if(sec == 114) {
			    FirstFragment.getInstance().drawInfoScore(114);
            } else if(sec == 139) {
			    FirstFragment.getInstance().drawInfoScore(139);
            } else if(sec == 165) {
			    FirstFragment.getInstance().drawInfoScore(165);
            } else if(sec == 191) {
			    FirstFragment.getInstance().drawInfoScore(191);
            } else if(sec == 205) {
			    FirstFragment.getInstance().drawInfoScore(205);
            } else if(sec == 223) {
			    FirstFragment.getInstance().drawInfoScore(223);
            } else if(sec == 244) {
			    FirstFragment.getInstance().drawInfoScore(244);
            } else if(sec == 246) {
			    FirstFragment.getInstance().drawInfoScore(246);
            } else if(sec == 272) {
			    FirstFragment.getInstance().drawInfoScore(272);
			} else if(sec == 294) {
			    FirstFragment.getInstance().drawInfoScore(294);
            }
		} else {
		    try {
                ivEvent1.setVisibility(View.GONE);
                ivEvent2.setVisibility(View.GONE);
                ivEvent3.setVisibility(View.GONE);
                rlMarkerThum1.setVisibility(View.GONE);
                rlMarkerThum2.setVisibility(View.GONE);
                rlMarkerThum3.setVisibility(View.GONE);
            } catch (NullPointerException e) {
		        e.printStackTrace();
            }

        }
	}

    /**
     * Switches player 0 to videoListKeys[idx], where 0 is the live file and 1 to 7 are event
     * clips, and resets the seek bar and position. The live badge and its time placeholder show
     * only for index 0. initMediaPlayer does the reload and keeps the live player running.
     */
    public void changeVideo(int idx) {
        clearGroundSelection();
        currentVideoIdx = idx;
        seekBar.setProgress(0);
        currentPos = 0;
        ivLive.setVisibility(View.GONE);
		if(currentVideoIdx == 0) {
			tvDuration.setText("-00:00:00");
            ivLive.setVisibility(View.VISIBLE);
		}
        initMediaPlayer();
	}

	/**
	 * Replaces the three Surfaces for texture views 0 to 2, releasing any old ones, then starts
	 * loading players. Players must not be prepared before this, since AsyncInitMediaPlayer binds
	 * player i to surfaceList[i].
	 */
	private void initSurface() {
        if(surfaceList != null) {
		    for (int i=0; i < surfaceList.size(); i++) {
                surfaceList.get(i).release();
			}
        }

		surfaceList = new ArrayList<Surface>();
		for (int i=0; i<3; i++) {
		    surfaceList.add(new Surface(textureViewList.get(i).getSurfaceTexture()));
		}

		initMediaPlayer();
	}

	/**
	 * Starts a load of the current file. The first call creates three players and prepares 0 and 1
	 * on background tasks. Later calls reset player 0, replace player 2, and leave live player 1
	 * playing, marked ready and counted as prepared. Event mode is cleared and the pause icon set
	 * first. A call made while bLoadFile is still set only shows a toast.
	 */
	private void initMediaPlayer() {
        bEventMode = false;
        if(ivPlay != null) {
        	if(bIsTablet) {
				ivPlay.setImageResource(R.drawable.pause);
			} else {
        		ivPlay.setImageResource(R.drawable.p_pause);
			}

        }
		tickAction();

        if(bLoadFile) {
            alertMsg("영상 준비 중 입니다. 잠시만 기다려 주세요.");
            return;
        }

		// Counters start at 1 on a reload because the live player is not prepared again. Player 0
		// becoming prepared then brings preparedPlayerCount to 2, the same threshold as the first
		// load.
		if(mediaPlayerList != null && mediaPlayerList.size() > 0) {
            bFirst = false;
            preparedSurfaceCount = 1; //exclude live
            preparedPlayerCount = 1; //exclude live
			mainDuration = -1;
			mainMediaPlayer = null;
			smallScreenVisible(true);

			for(int i=0; i<mediaPlayerList.size(); i++) {
                if(i == 1) continue;

                mediaPlayerList.get(i).reset();

                // With three players only index 2 falls in this range, and it gets a fresh
                // instance instead of being reused after reset.
                if(i >= 2 && i <= 4) {
					mediaPlayerList.get(i).release();
					mediaPlayerList.set(i, new CustomMediaPlayer(this));
                }
			}
		} else {
            mediaPlayerList = new ArrayList<CustomMediaPlayer>();
			mediaPlayerList.add(new CustomMediaPlayer(this));
			mediaPlayerList.add(new CustomMediaPlayer(this));
			mediaPlayerList.add(new CustomMediaPlayer(this));
		}

        mainPlayerDataSourcePath = videoListKeys.get(currentVideoIdx);
		if(!bFirst && externalView != null) {
			externalView.initMediaPlayer();
		}

        // Set before the tasks start and cleared only by the final onPrepared or by an error.
        bLoadFile = true;

		for (int i=0; i<2; i++) {
            if (i == 1 && !bFirst) {
                mediaplayerSafe[i] = true;
                continue;
            }
			if(DEBUG) Log.d(TAG, "[initMediaPlayer] i:" + i);
            mediaplayerSafe[i] = false;
            new AsyncInitMediaPlayer().execute(i);
		}
	}

    /**
     * Starts preparing the bird-view player (index 2) in the background. With no player list it
     * just clears bLoadFile.
     */
    private void initGroundMediaPlayer(int startIdx) {
        if(mediaPlayerList == null || mediaPlayerList.size() == 0) {
            bLoadFile = false;
            return;
        }
        new AsyncInitGroundMediaPlayerFromBirdView().execute();
    }

	/**
	 * Selects camera position idx. It picks the main player if none is set, takes the swipeable
	 * track range from trackList (shifted down by 2 on event clips), sets the camera label and
	 * chooses which view is in front. During startup (bInit) it starts the bird-view load instead
	 * of selecting a track. Otherwise it selects the track on the main player and the mirror and
	 * plays. Position 6 gives tracks 53 to 102 and the label Hitter on the live file, and 51 to
	 * 100 on an event clip.
	 */
	private void changeMovieByTrack(int idx) {
		textureView.setScaleFactor(1.f); // reset
        if(mainMediaPlayer == null) {
			currentPos = 0;
			if(currentVideoIdx == 0) {
				mainMediaPlayer = mediaPlayerList.get(0);
			} else {
				mainMediaPlayer = mediaPlayerList.get(0);
			}
		}

		positionIdx = idx;
		tickAction();
		if(currentVideoIdx == 0) {
			minTrack = trackList.get(idx)[0];
			maxTrack = trackList.get(idx)[1];
			currentTrack = trackList.get(idx)[0];
		} else {
			if(idx == 1) {
				changeVideo(0);
				return;
			}
			minTrack = trackList.get(idx)[0]-2;
			maxTrack = trackList.get(idx)[1]-2;
			currentTrack = trackList.get(idx)[0]-2;
		}

        if(DEBUG) Log.d(TAG, "[changeMovieByTrack] maxTrack:" + maxTrack + ", minTrack:" + minTrack + ", positionIdx:" + positionIdx);

		// Positions 0 and 1 are the broadcast view and use track 0 regardless of trackList. Their
		// equal range bounds turn swiping off.
		if(idx == 0 || idx == 1) {
            currentTrack = 0;
            if(currentVideoIdx == 0) {
				smallScreenVisible(false);
			} else {
				smallScreenVisible(true);
			}

            tvCameraLogo.setText("Broadcast");
			ivCameraImg.setVisibility(View.INVISIBLE);
        } else {
            smallScreenVisible(true);
			if(DEBUG) Log.d(TAG, "idx:" + idx);
			if(idx == 2) {
				tvCameraLogo.setText("Bird view");
				ivCameraImg.setVisibility(View.INVISIBLE);
			} else if(idx == 3) {
				tvCameraLogo.setText("Second - Third");
				ivCameraImg.setVisibility(View.INVISIBLE);
			} else if(idx == 4) {
				tvCameraLogo.setText("First - Second");
				ivCameraImg.setVisibility(View.INVISIBLE);
			} else if(idx == 5) {
				tvCameraLogo.setText("Pitcher");
				ivCameraImg.setVisibility(View.VISIBLE);
			} else if(idx == 6) {
				tvCameraLogo.setText("Hitter");
				ivCameraImg.setVisibility(View.VISIBLE);
			} else if(idx == 7) {
				tvCameraLogo.setText("First base");
				ivCameraImg.setVisibility(View.VISIBLE);
			} else if(idx == 8) {
				tvCameraLogo.setText("Second base");
				ivCameraImg.setVisibility(View.VISIBLE);
			} else if(idx == 9) {
				tvCameraLogo.setText("Third base");
				ivCameraImg.setVisibility(View.VISIBLE);
			} else if(idx == 10) {
				tvCameraLogo.setText("Pitcher Hitter");
				ivCameraImg.setVisibility(View.INVISIBLE);
			}
        }

		if(DEBUG) Log.d(TAG, "[changeMovieByTrack] idx:" + idx);
		try {
				// In event mode the players stay at the event time instead of snapping to live.
				if(!bEventMode) {
					syncCurrentPos(-1);
				}

			if(bInit) {
                bInit = false;
                if(bFirst || currentVideoIdx == 0) {
                    initGroundMediaPlayer(2);
                }
            } else {
				mainMediaPlayer.selectTrack(currentTrack);
				mediaPlay();

                if (externalView != null) {
                    externalView.changeTrack(currentTrack);
                    externalView.mediaPlay();
                }
            }


        } catch(IllegalStateException e) {
		    // A player in the wrong state also clears bLoadFile here, so a later initMediaPlayer
		    // is not blocked.
		    bLoadFile = false;
			e.printStackTrace();
        } catch(RuntimeException e) {
    	    bLoadFile = false;
			e.printStackTrace();
        }
	}

	/**
	 * Does nothing unless the main player is running. On the live file in event mode it also
	 * pauses every ready player except the live one, so the replay angles stop together. Otherwise
	 * only the main player and the mirror pause, and the play icon is set either way.
	 */
	private void mediaPause() {
		if(mainMediaPlayer.getState() == CustomMediaPlayer.EnumMediaState.Started) {
			if(currentVideoIdx == 0) {
				if(bEventMode) {
					for(int i= 0; i < mediaPlayerList.size(); i++) {
                        if(i == 1) continue;
                        if(mediaPlayerList.get(i) != null && mediaplayerSafe[i]) {
                            mediaPlayerList.get(i).pause();
                        }
					}
				}
				mainMediaPlayer.pause();
				if(externalView != null) {
					externalView.mediaPause();
				}
				if(bIsTablet) {
					ivPlay.setImageResource(R.drawable.play);
				} else {
					ivPlay.setImageResource(R.drawable.p_play);
				}
			} else {
				mainMediaPlayer.pause();
				if(externalView != null) {
					externalView.mediaPause();
				}
				if(bIsTablet) {
					ivPlay.setImageResource(R.drawable.play);
				} else {
					ivPlay.setImageResource(R.drawable.p_play);
				}
			}
		}
	}

    /**
     * Does nothing if the main player is missing or already running. In event mode it either
     * resumes a user pause by starting all ready players, or seeks every ready player except the
     * live one to the current event's start and starts them. Outside event mode only the main
     * player and the mirror start.
     */
    private void mediaPlay() {
	    if(mainMediaPlayer != null && mainMediaPlayer.getState() != CustomMediaPlayer.EnumMediaState.Started) {
            int currentPos_ = 0;
			if(bEventMode) {
				if(isbEventModePause) {
					isbEventModePause = false;

					playAll();

                    if (externalView != null) {
                        externalView.mediaPlay();
                    }
				} else {
					// Falls back to the first event time when eventNo is none of 1 to 3. The loop
					// below also seeks player 0, the main player.
					currentPos_ = event1Time;
					if (eventNo == 1) {
						mainMediaPlayer.seekTo(event1Time);
						currentPos_ = event1Time;
					} else if (eventNo == 2) {
						mainMediaPlayer.seekTo(event2Time);
						currentPos_ = event2Time;

					} else if (eventNo == 3) {
						mainMediaPlayer.seekTo(event3Time);
						currentPos_ = event3Time;
					}
					for (int i = 0; i < mediaPlayerList.size(); i++) {
						if (i == 1) continue;
						if (mediaPlayerList.get(i) != null && mediaplayerSafe[i]) {
							mediaPlayerList.get(i).seekTo(currentPos_);
							if(mediaPlayerList.get(i).getState() != CustomMediaPlayer.EnumMediaState.Started) {
								mediaPlayerList.get(i).start();
							}
						}
					}

                    if (externalView != null) {
                        externalView.syncCurrentPos(currentPos_);
                        externalView.mediaPlay();
                    }
				}
			} else {
                mainMediaPlayer.start();
                if (externalView != null) {
                    externalView.mediaPlay();
                }
			}
            if(bIsTablet) {
            	ivPlay.setImageResource(R.drawable.pause);
            } else {
				ivPlay.setImageResource(R.drawable.p_pause);
            }
        }
    }

	/**
	 * Main player position in milliseconds. Type 1 reads it even during a load, while any other
	 * type returns -1 while bLoadFile is set. Any exception, including one from a null player,
	 * also gives -1.
	 */
	public int getCurrentPosition(int type) {
		if((type != 1) && bLoadFile) return -1;

		try {
			return mainMediaPlayer.getCurrentPosition();
		} catch (IllegalStateException e) {
			e.printStackTrace();
            return -1;
		} catch (Throwable e) {
			return -1;
		}
	}

	/**
	 * Position of the live player (index 1), or -1 when no players exist, including after
	 * clearMedia.
	 */
	private int currentLivePosition() {
        if(mediaPlayerList != null && mediaPlayerList.size() > 0) {
			return mediaPlayerList.get(1).getCurrentPosition();
        }
		return -1;
	}

	/**
	 * Moves every ready player except the live one, plus the mirror, to one position. A value of
	 * -1 means take it from the live player: on the live file that position is used and the live
	 * player is seeked to it as well, while on an event clip the main player keeps its own
	 * position. A live position of 0 or less aborts the call. With live at 95,000 ms on the live
	 * file, players 0 and 2 go to 95,000.
	 */
	public void syncCurrentPos(int _currentPos) {
		try{
			if(mediaPlayerList != null) {
                if (_currentPos == -1) { // default : live video
                    int currentPos_ = currentLivePosition();
                    if(currentPos_ <= 0) {
                        return;
                    }
                    liveCurrentPos = currentPos_;
                    if(currentVideoIdx == 0) {
                        currentPos = liveCurrentPos;
                        mediaPlayerList.get(1).seekTo(currentPos);
                    } else {
                        int pos = getCurrentPosition(0);
                        if(pos >= 0) {
                            currentPos = pos;
                        }
						if(DEBUG) Log.d(TAG, "[syncCurrentPos] currentPos:" + currentPos + ", p:" + pos);
                    }
                } else {
                    currentPos = _currentPos;
                }

					for(int i=0; i<mediaPlayerList.size(); i++) {
                        if(i == 1) continue;
						if(mediaPlayerList.get(i) != null && mediaplayerSafe[i]) {
							mediaPlayerList.get(i).seekTo(currentPos);
						}
					}
					if(externalView != null) {
						externalView.syncCurrentPos(currentPos);
					}
            }
        } catch(IllegalStateException e) {
			e.printStackTrace();
		} catch(RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts every ready player except the live one that is not already running. A null list after
     * clearMedia is caught and ignored.
     */
    private void playAll() {
		try{
			for(int i=0; i<mediaPlayerList.size(); i++) {
                if(i == 1) continue;
				if(mediaPlayerList.get(i) != null && mediaplayerSafe[i]) {
					if(mediaPlayerList.get(i).getState() != CustomMediaPlayer.EnumMediaState.Started) {
						mediaPlayerList.get(i).start();
					}
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
    }

    /**
     * Description of one segment of a video file, filled by loadMetadata. As a non-static inner
     * class, each instance holds a reference to this activity.
     */
    public class FDVideoInfo {
        private EnumEventType event;
        private int inning;
        private EnumInningBottomTop inningBottomTop;
        private int startTime;
        private int duration;
        private String player;
        private String hotSpot;

        public EnumEventType getEvent() {
            return event;
        }

        public void setEvent(EnumEventType event) {
            this.event = event;
        }

        public int getInning() {
            return inning;
        }

        public void setInning(int inning) {
            this.inning = inning;
        }

        public EnumInningBottomTop getInningBottomTop() {
            return inningBottomTop;
        }

        public void setInningBottomTop(EnumInningBottomTop inningBottomTop) {
            this.inningBottomTop = inningBottomTop;
        }

        public int getStartTime() {
            return startTime;
        }

        public void setStartTime(int startTime) {
            this.startTime = startTime;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public String getPlayer() {
            return player;
        }

        public void setPlayer(String player) {
            this.player = player;
        }

        public String getHotSpot() {
            return hotSpot;
        }

        public void setHotSpot(String hotSpot) {
            this.hotSpot = hotSpot;
        }
    }

    public enum EnumEventType {
        Live,
        Hit,
        HomeOut,
        DoublePlay,
        StrikeOut,
        BatFlip,
        SecondSliding
    }

    public enum EnumInningBottomTop {
        Bottom,
        Top,
		All
    }

    /**
     * Prepares player i from mainPlayerDataSourcePath on a background thread. It opens the file,
     * hands the descriptor to the player, enables looping, tags the player with i and binds
     * surfaceList[i]. MediaPlayer allows the descriptor to be closed once setDataSource returns,
     * which is why the stream is closed immediately.
     */
    @SuppressLint("StaticFieldLeak")
    public class AsyncInitMediaPlayer extends AsyncTask<Integer, Void, Void> {
        @Override
        protected Void doInBackground(Integer... integers) {
            int i = integers[0];
            // Marks the player's state as Error. Returning false means MediaPlayer then calls its
            // completion listener.
            mediaPlayerList.get(i).setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    CustomMediaPlayer tmpmp = (CustomMediaPlayer) mediaPlayer;
                    tmpmp.setState(CustomMediaPlayer.EnumMediaState.Error);
                    return false;
                }
            });

            try {
                FileInputStream fileInputStream = new FileInputStream(new File(mainPlayerDataSourcePath));
                FileDescriptor fd = fileInputStream.getFD();
                mediaPlayerList.get(i).setDataSource(fd);
                fileInputStream.close();
                mediaPlayerList.get(i).setLooping(true);
                mediaPlayerList.get(i).setTag(i);

                mediaPlayerList.get(i).setSurface(surfaceList.get(i));
                mediaPlayerList.get(i).setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        preparedPlayerCount++;
                        CustomMediaPlayer tmpmp = (CustomMediaPlayer) mediaPlayer;
                        tmpmp.setState(CustomMediaPlayer.EnumMediaState.Prepared);
                        int j = tmpmp.getTag();
                        if(DEBUG) Log.d(TAG, "onSurfaceTexture - onPrepared tag:" + j + " / " + preparedPlayerCount);

                        try {
                            mediaPlayer.selectTrack(trackList.get(j)[0]);

                            // Duration and track info come from the first player to finish
                            // preparing. A reload resets mainDuration to -1, so they are read
                            // again.
                            if (mainDuration == -1 || mainDuration == 0) {
                                mainDuration = mediaPlayer.getDuration();
                                ti = mediaPlayer.getTrackInfo();
                            }
                        } catch (IllegalStateException e) {
                            bLoadFile = false;
                            e.printStackTrace();
                        }

						// The second prepared player moves startup on. On an event-clip reload it
						// goes straight to the bird-view load. Otherwise it goes through dualView
						// and changeMovieByTrack(0), which starts that load because bInit is set.
						if (preparedPlayerCount == 2) {
							bInit = true;
							if(!bFirst && currentVideoIdx != 0) {
								initGroundMediaPlayer(2);
							} else {
								dualView();
								changeMovieByTrack(0);
							}
						}

						// From here on, commands sent to all ready players reach this player.
						mediaplayerSafe[j] = true;
					}
				});
                mediaPlayerList.get(i).prepareAsync();
			} catch(FileNotFoundException e) {
				bLoadFile = false;
				e.printStackTrace();
                if(mediaPlayerList != null) {
                    mediaPlayerList.get(i).release();
                    mediaPlayerList.set(i, new CustomMediaPlayer(getApplicationContext()));
                }
			} catch(IOException e) {
				bLoadFile = false;
				e.printStackTrace();
                if(mediaPlayerList != null) {
                    mediaPlayerList.get(i).release();
                    mediaPlayerList.set(i, new CustomMediaPlayer(getApplicationContext()));
                }
			} catch (IllegalStateException e) {
				bLoadFile = false;
				e.printStackTrace();
                if(mediaPlayerList != null) {
                    mediaPlayerList.get(i).release();
                    mediaPlayerList.set(i, new CustomMediaPlayer(getApplicationContext()));
                }
			}

            return null;
        }
    }

	/**
	 * Prepares three players starting at startIdx from the current file and chains itself. Once
	 * preparedPlayerCount equals startIdx + 3 (for startIdx below 6), the next three are loaded,
	 * and at 11 every prepared player is started. It needs players and surfaces at indices
	 * startIdx to startIdx + 2, and startIdx 8 first releases players 2 to 4.
	 */
	@SuppressLint("StaticFieldLeak")
	@Deprecated
	public class AsyncInitGroundMediaPlayer extends AsyncTask<Integer, Void, Void> {
	    @Override
		protected Void doInBackground(Integer... integers) {
            final int startIdx = integers[0];
			if(startIdx == 8) {
                mediaPlayerList.get(2).release();
                mediaPlayerList.get(3).release();
                mediaPlayerList.get(4).release();
            }
            if(DEBUG) Log.d(TAG, "[initGroundMediaPlayer] startIdx:" + startIdx);

            for(int i=startIdx; i<startIdx+3; i++) {
                try {
                    mediaplayerSafe[i] = false;

                    mediaPlayerList.get(i).setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                            CustomMediaPlayer tmpmp = (CustomMediaPlayer) mediaPlayer;
                            tmpmp.setState(CustomMediaPlayer.EnumMediaState.Error);
                            return false;
                        }
                    });

                    FileInputStream fileInputStream = new FileInputStream(new File(videoListKeys.get(currentVideoIdx)));
                    FileDescriptor fd = fileInputStream.getFD();
                    mediaPlayerList.get(i).setDataSource(fd);
					fileInputStream.close();
                    mediaPlayerList.get(i).setLooping(true);
                    mediaPlayerList.get(i).setTag(i);

                    mediaPlayerList.get(i).setSurface(surfaceList.get(i));
                    mediaPlayerList.get(i).setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
							CustomMediaPlayer tmpmp = (CustomMediaPlayer) mediaPlayer;
							tmpmp.setState(CustomMediaPlayer.EnumMediaState.Prepared);
                            preparedPlayerCount++;
                            int idx = tmpmp.getTag();
                            if(DEBUG) Log.d(TAG, "onSurfaceTexture - onPrepared tag:" + idx + " / " + preparedPlayerCount);

                            try {
                                if(currentVideoIdx != 0) {
                                    // Event clips carry the same angles two tracks lower than the
                                    // live file.
                                    mediaPlayer.selectTrack(trackList.get(idx)[0] - 2);
                                } else {
                                    mediaPlayer.selectTrack(trackList.get(idx)[0]);
                                }

                                if (mainDuration == -1 || mainDuration == 0) {
                                    mainDuration = mediaPlayer.getDuration();
                                    ti = mediaPlayer.getTrackInfo();
                                }

                                // Players 2 to 4 start as soon as they are ready; the others wait
                                // for the final start.
                                if(idx == 2 || idx == 3 || idx == 4) {
                                    mediaPlayer.start();
                                }

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs on the UI thread, so the count check and the next
                                        // batch or final start happen there. Player 1 is moved to
                                        // 6,000 ms before it starts.
                                        if(startIdx < 6 && preparedPlayerCount == startIdx+3) {
                                            Log.d(TAG, "[onPrepared] new startIdx:" + (startIdx+3));
                                            initGroundMediaPlayer(startIdx+3);
                                        } else if(preparedPlayerCount == 11) {
                                            bLoadFile = false;
                                            for(int i=0; i<mediaPlayerList.size(); i++) {
                                                if(DEBUG) Log.d(TAG, "i:" + mediaPlayerList.get(i).getState());
                                                if(mediaPlayerList.get(i) == null || mediaPlayerList.get(i).getState() != CustomMediaPlayer.EnumMediaState.Prepared) {
                                                    continue;
                                                }
                                                if(i == 1) {
                                                    mediaPlayerList.get(i).seekTo(6000);
                                                }
                                                mediaPlayerList.get(i).start();
                                            }

                                            if(!bFirst) {
                                                if(currentVideoIdx != 0) {
                                                    changeMovieByTrack(5);
                                                } else {
                                                    changeMovieByTrack(0);
                                                }
                                            }
                                        }
                                    }
                                });

                                mediaplayerSafe[idx] = true;
                            } catch (IllegalStateException e) {
								bLoadFile = false;
								e.printStackTrace();
                            } catch (RuntimeException e) {
                                bLoadFile = false;
                                e.printStackTrace();
                            }
                        }
                    });
                    mediaPlayerList.get(i).prepareAsync();
                } catch(IOException e) {
					bLoadFile = false;
					e.printStackTrace();
				} catch (IllegalStateException e) {
					bLoadFile = false;
					e.printStackTrace();
				}
            }
			return null;
		}
	}

    /**
     * Prepares only the bird-view player (index 2) from the current file, binds it to
     * surfaceList[2] and starts it when ready. Its onPrepared is the last step of a load. It
     * clears bLoadFile, starts every player still in the Prepared state (moving the live player to
     * 6,000 ms first) and resumes the mirror. After the first load it also reselects a camera:
     * position 5 on an event clip, position 0 on the live file.
     */
    @SuppressLint("StaticFieldLeak")
    public class AsyncInitGroundMediaPlayerFromBirdView extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            if(DEBUG) Log.d(TAG, "[AsyncInitGroundMediaPlayerFromBirdView] i:2");
                try {
                    mediaplayerSafe[2] = false;
                    mediaPlayerList.get(2).setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                            CustomMediaPlayer tmpmp = (CustomMediaPlayer) mediaPlayer;
                            tmpmp.setState(CustomMediaPlayer.EnumMediaState.Error);
                            return false;
                        }
                    });
                    FileInputStream fileInputStream = new FileInputStream(new File(videoListKeys.get(currentVideoIdx)));
                    FileDescriptor fd = fileInputStream.getFD();
                    mediaPlayerList.get(2).setDataSource(fd);
                    fileInputStream.close();
                    mediaPlayerList.get(2).setLooping(true);
                    mediaPlayerList.get(2).setTag(2);

                    mediaPlayerList.get(2).setSurface(surfaceList.get(2));
                    mediaPlayerList.get(2).setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            CustomMediaPlayer tmpmp = (CustomMediaPlayer) mediaPlayer;
                            tmpmp.setState(CustomMediaPlayer.EnumMediaState.Prepared);
                            preparedPlayerCount++;
                            int idx = tmpmp.getTag();
                            if(DEBUG) Log.d(TAG, "onSurfaceTexture - onPrepared tag:" + idx + " / " + preparedPlayerCount);

                            try {
                                if(currentVideoIdx != 0) {
                                    mediaPlayer.selectTrack(trackList.get(idx)[0] - 2);
                                } else {
                                    mediaPlayer.selectTrack(trackList.get(idx)[0]);
                                }

                                if (mainDuration == -1 || mainDuration == 0) {
                                    mainDuration = mediaPlayer.getDuration();
                                    ti = mediaPlayer.getTrackInfo();
                                }

								mediaPlayer.start();

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        bLoadFile = false;
                                        for(int i=0; i<mediaPlayerList.size(); i++) {
                                            if(DEBUG) Log.d(TAG, "i:" + mediaPlayerList.get(i).getState());
                                            if(mediaPlayerList.get(i) == null || mediaPlayerList.get(i).getState() != CustomMediaPlayer.EnumMediaState.Prepared) {
                                                continue;
                                            }
                                            if(i == 1) {
                                                mediaPlayerList.get(i).seekTo(6000);
                                            }
                                            mediaPlayerList.get(i).start();
                                        }
                                        if(externalView != null) {
                                            externalView.mediaPlay();
                                        }

                                        if(!bFirst) {
                                            if(currentVideoIdx != 0) {
                                                changeMovieByTrack(5);
                                            } else {
                                                changeMovieByTrack(0);
                                            }
                                        }
                                    }
                                });

                                mediaplayerSafe[idx] = true;
                            } catch (IllegalStateException e) {
                                bLoadFile = false;
                                e.printStackTrace();
                            } catch (RuntimeException e) {
                                bLoadFile = false;
                                e.printStackTrace();
                            }
                        }
                    });
                    mediaPlayerList.get(2).prepareAsync();
                } catch(IOException e) {
                    bLoadFile = false;
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    bLoadFile = false;
                    e.printStackTrace();
                }
            return null;
        }
    }

	/**
	 * Applies sDir as a track offset from currentTrack and ignores targets outside minTrack to
	 * maxTrack; with currentTrack 10, sDir -4 and range 2 to 52, it selects track 6. While the
	 * main player runs, it pauses, switches track, seeks to the reference position (the live
	 * player on the live file, the bird-view player on an event clip) and restarts. When paused,
	 * it switches track and returns to pausePos if one was recorded. The mirror gets the same
	 * track and position, and sDir is cleared at the end.
	 */
	@SuppressLint("StaticFieldLeak")
	public class AsyncSelectTrack extends AsyncTask<Void, Void, Void> {
	    @Override
		protected Void doInBackground(Void... voids) {
            int p = 0;
			try{
                if(sDir == 0) {
					bTrackSelecting = false;
					return null;
                }
				int currentTrackNew = currentTrack + sDir;
				if(currentTrackNew < minTrack) {
					bTrackSelecting = false;
					return null;
				}
				if(currentTrackNew > maxTrack) {
					bTrackSelecting = false;
					return null;
				}

				if(currentVideoIdx == 0) {
					if (mainMediaPlayer.getState()== CustomMediaPlayer.EnumMediaState.Started) {

						if(DEBUG) Log.d(TAG, "change track in play:" + currentTrackNew + " = " +minTrack +", "+maxTrack+", sDir:"+ sDir);

						mainMediaPlayer.pause();

						mainMediaPlayer.selectTrack(currentTrackNew);
						mainMediaPlayer.seekTo(currentLivePosition());
						mainMediaPlayer.start();
						p = currentLivePosition();
					} else {
						mainMediaPlayer.selectTrack(currentTrackNew);
						if(DEBUG) Log.d(TAG, "change track in pause: " + pausePos);
						if(pausePos > 0) {
							mainMediaPlayer.seekTo(pausePos);
							p = pausePos;
						}
					}
				} else {
					if(DEBUG) Log.d(TAG, "change track in play:" + currentTrackNew + " = " +minTrack +", "+maxTrack+", sDir:"+ sDir);
					if (mainMediaPlayer.getState() == CustomMediaPlayer.EnumMediaState.Started) {
						mainMediaPlayer.pause();
						mainMediaPlayer.selectTrack(currentTrackNew);
						mainMediaPlayer.seekTo(mediaPlayerList.get(2).getCurrentPosition());
						mainMediaPlayer.start();
						p = mediaPlayerList.get(2).getCurrentPosition();
                    } else {
						mainMediaPlayer.selectTrack(currentTrackNew);
						if(pausePos > 0) {
							mainMediaPlayer.seekTo(pausePos);
							p = pausePos;
						}
                    }
				}
                if(externalView != null) {
                    externalView.selectTrack(currentTrackNew, p);
                }
            } catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
            } catch (NullPointerException e) {
				e.printStackTrace();
            } catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			} finally {
                sDir = 0;
                bTrackSelecting = false;
            }
		    return null;
		}
	}

    /**
     * Adds val milliseconds to the main player's position. If the result stays within 0 to
     * mainDuration, it stores it in currentPos and seeks the main player and the mirror there; at
     * 10,000 ms, a val of -30 seeks to 9,970. Results below 0 or past the end are dropped, as is
     * every seek while mainDuration is -1 during a reload. bPositionSelecting stays true while it
     * runs.
     */
    @SuppressLint("StaticFieldLeak")
	public class AsyncSelectPosition extends AsyncTask<Integer, Void, Void> {
        @Override
        protected Void doInBackground(Integer... integers) {
			int val = integers[0];
			if(mainMediaPlayer == null) return null;
			bPositionSelecting = true;
			int currentPositionNew = mainMediaPlayer.getCurrentPosition();
			if(currentPositionNew < 0) {
				return null;
			}

			currentPositionNew += val;
			try{
				if (currentPositionNew >= 0 && currentPositionNew <= mainDuration) {
					currentPos = currentPositionNew;
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			} finally {
				if(currentPositionNew < 0 || currentPositionNew > mainDuration) {
					bPositionSelecting = false;
					return null;
				}
			}

            try{
				mainMediaPlayer.seekTo(currentPos);
				if(externalView != null) {
					externalView.syncCurrentPos(currentPos);
				}
				if(DEBUG) Log.d(TAG, "change pos:" + currentPos);
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			} finally {
				bPositionSelecting = false;
			}
			return null;
        }
    }

    public void alertMsg(String msg) {
		Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Toggles the progress controller and the camera title. Hiding also removes the marker
     * thumbnails, and bShownMediaController lets tickAction show thumbnails only while the
     * controller is up.
     */
    private void mediaControllerVisible() {
        if(rlProgress.getVisibility() == View.VISIBLE) {
			bShownMediaController = false;
            rlProgress.setVisibility(View.GONE);
			rlCameraTitle.setVisibility(View.GONE);
			rlMarkerThum1.setVisibility(View.GONE);
			rlMarkerThum2.setVisibility(View.GONE);
			rlMarkerThum3.setVisibility(View.GONE);
        } else {
			bShownMediaController = true;
            rlProgress.setVisibility(View.VISIBLE);
			rlCameraTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Chooses which of the two stacked texture views is on top: true brings the small view forward
     * and false the main view. The flag also gates the live button.
     */
    private void smallScreenVisible(boolean _visible) {
	    if(_visible) {
	        bSmallScreenVisible = true;
            smallTextureView.bringToFront();
        } else {
			bSmallScreenVisible = false;
            textureView.bringToFront();
        }
    }

}
