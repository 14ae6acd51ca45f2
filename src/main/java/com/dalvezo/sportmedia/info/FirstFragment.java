/*
 * Shows a baseball scoreboard page: base, ball, strike and out lights, a pitch-location oval, the
 * current hitter's card, and a panel that switches between hitter info and a row of replay
 * buttons. onCreateView inflates the layout and calls init, which binds every view field and wires
 * the click handlers. The replay and camera buttons forward to the host MainActivity.
 * drawInfoScore is the public way to redraw the board for one of a fixed set of keys. It hands the
 * lights to setBase, setBall, setStrike and setOut, so it needs init to have run first.
 */
package com.dalvezo.sportmedia.info;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvezo.sportmedia.MainActivity;
import com.dalvezo.sportmedia.R;

/**
 * getInstance hands out one shared instance. The view fields hold views from the layout inflated
 * most recently.
 */
public class FirstFragment extends Fragment {
    private static final String TAG = "FirstFragment";
    /**
     * Root of the inflated layout. Every findViewById in init searches under it, so it must be set
     * before init runs.
     */
    private RelativeLayout mView;

    // Field
    private static FirstFragment mFirstFragment = null;
    private ImageButton btnMoreCameras;
    private ImageView ivOval;
    private ImageView ivBall1;
    private ImageView ivBall2;
    private ImageView ivBall3;
    private ImageView ivStrike1;
    private ImageView ivStrike2;
    private ImageView ivOut1;
    private ImageView ivOut2;
    private View vBase1;
    private View vBase2;
    private View vBase3;
    /**
     * The oval's own layout params object. drawInfoScore keeps it so it can move the oval by
     * changing the left and top margins in place.
     */
    private ViewGroup.MarginLayoutParams ovalMarginParams;
    private TextView tvInfoPitching;

    private RelativeLayout rlPhoneTab;

    private RelativeLayout rlPhoneReplay;   // 리플레이 버튼 목록
    private Button btnReplay1;
    private ImageButton btnReplayImg1;
    private ImageButton btnReplayImg2;
    private ImageButton btnReplayImg3;
    private ImageButton btnReplayImg4;
    private ImageButton btnReplayImg5;
    private ImageButton btnReplayImg6;
    private ImageButton btnReplayImg7;

    private RelativeLayout rlPhoneInfo;     // 선수 정보
    private Button btnInfo2;
    private ImageView ivPersonImg2;
    private TextView tvInfoPersonName2;
    private TextView tvInfoHitterInfo1;
    private TextView tvInfoHitterInfo2;
    private TextView tvInfoHitterInfo3;

    /**
     * Creates the instance lazily on the first call and returns that same object on every later
     * call.
     */
    public static FirstFragment getInstance() {
        if (mFirstFragment == null)
            mFirstFragment = new FirstFragment();
        return mFirstFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself. The cast requires the root of info_first to be a RelativeLayout.
        mView = (RelativeLayout) inflater.inflate(R.layout.info_first, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        // init must come after mView is assigned, because it looks up every child view through it.
        init();
        return mView;
    }

    /**
     * Binds each view field and installs the click handlers. It runs on each onCreateView, so the
     * fields point at the views of the newest layout.
     */
    public void init() {
        vBase1 = mView.findViewById(R.id.vBase1);
        vBase2 = mView.findViewById(R.id.vBase2);
        vBase3 = mView.findViewById(R.id.vBase3);
        ivOval = (ImageView) mView.findViewById(R.id.ivOval);
        // This is the same params object the oval uses, so changing its margins later moves the
        // oval without new params being set.
        ovalMarginParams = (ViewGroup.MarginLayoutParams) ivOval.getLayoutParams();

        tvInfoPitching = (TextView) mView.findViewById(R.id.tvInfoPitching);
        ivBall1 = (ImageView) mView.findViewById(R.id.ivBall1);
        ivBall2 = (ImageView) mView.findViewById(R.id.ivBall2);
        ivBall3 = (ImageView) mView.findViewById(R.id.ivBall3);
        ivStrike1 = (ImageView) mView.findViewById(R.id.ivStrike1);
        ivStrike2 = (ImageView) mView.findViewById(R.id.ivStrike2);
        ivOut1 = (ImageView) mView.findViewById(R.id.ivOut1);
        ivOut2 = (ImageView) mView.findViewById(R.id.ivOut2);

        ivPersonImg2 = (ImageView) mView.findViewById(R.id.ivPersonImg2);
        tvInfoPersonName2 = (TextView) mView.findViewById(R.id.tvInfoPersonName2);
        tvInfoHitterInfo1 = (TextView) mView.findViewById(R.id.tvInfoHitterInfo1);
        tvInfoHitterInfo2 = (TextView) mView.findViewById(R.id.tvInfoHitterInfo2);
        tvInfoHitterInfo3 = (TextView) mView.findViewById(R.id.tvInfoHitterInfo3);

        // rlPhoneTab is only looked up here and is left as the layout defines it. goPhoneMoreInfo
        // is what makes it visible.
        rlPhoneTab = (RelativeLayout) mView.findViewById(R.id.rlPhoneTab);

        btnMoreCameras = (ImageButton) mView.findViewById(R.id.btnMoreCameras);
        // The camera button goes through goPhoneMoreCamera to the host activity.
        btnMoreCameras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goPhoneMoreCamera();
            }
        });

        rlPhoneInfo = (RelativeLayout) mView.findViewById(R.id.rlPhoneInfo);
        rlPhoneReplay = (RelativeLayout) mView.findViewById(R.id.rlPhoneReplay);
        btnReplay1 = (Button) mView.findViewById(R.id.btnReplay1);
        // The two tab buttons swap the info and replay panels. After either click exactly one
        // panel is VISIBLE and the other is GONE.
        btnReplay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlPhoneInfo.setVisibility(View.GONE);
                rlPhoneReplay.setVisibility(View.VISIBLE);
            }
        });
        btnInfo2 = (Button) mView.findViewById(R.id.btnInfo2);
        btnInfo2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlPhoneInfo.setVisibility(View.VISIBLE);
                rlPhoneReplay.setVisibility(View.GONE);
            }
        });
        // Replay buttons map to video indices in reverse order. Button n passes 8 - n, so
        // btnReplayImg1 asks for 7 and btnReplayImg7 asks for 1.
        btnReplayImg1 = (ImageButton) mView.findViewById(R.id.btnReplayImg1);
        btnReplayImg1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneChangeVideo(7);
            }
        });
        btnReplayImg2 = (ImageButton) mView.findViewById(R.id.btnReplayImg2);
        btnReplayImg2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneChangeVideo(6);
            }
        });
        btnReplayImg3 = (ImageButton) mView.findViewById(R.id.btnReplayImg3);
        btnReplayImg3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneChangeVideo(5);
            }
        });
        btnReplayImg4 = (ImageButton) mView.findViewById(R.id.btnReplayImg4);
        btnReplayImg4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneChangeVideo(4);
            }
        });
        btnReplayImg5 = (ImageButton) mView.findViewById(R.id.btnReplayImg5);
        btnReplayImg5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneChangeVideo(3);
            }
        });
        btnReplayImg6 = (ImageButton) mView.findViewById(R.id.btnReplayImg6);
        btnReplayImg6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneChangeVideo(2);
            }
        });
        btnReplayImg7 = (ImageButton) mView.findViewById(R.id.btnReplayImg7);
        btnReplayImg7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneChangeVideo(1);
            }
        });

        Log.d(TAG, "init complete");
    }

    /**
     * The null check is needed because rlPhoneTab is only set once init has run. If this is called
     * before the view exists, it does nothing.
     */
    public void goPhoneMoreInfo() {
        if (rlPhoneTab != null)
            rlPhoneTab.setVisibility(View.VISIBLE);
    }

    /**
     * getActivity() is null when the fragment is not attached, and instanceof is false for null.
     * In that case the call is skipped, as it is for any host other than MainActivity.
     */
    private void phoneChangeVideo(int index) {
        try {
            if (getActivity() instanceof MainActivity)
                ((MainActivity)getActivity()).changeVideo(index);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same host check as phoneChangeVideo and forwards the camera button to
     * MainActivity.goCameraMore.
     */
    private void goPhoneMoreCamera() {
        try {
            if (getActivity() instanceof MainActivity)
                ((MainActivity)getActivity()).goCameraMore();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws the board for one exact key. Only the listed keys (0, 15, 60 up to 294) match, and
     * any other value leaves every view as it was. Each branch sets all the lights, the pitching
     * text and the hitter card, so a branch does not depend on earlier calls. The one exception is
     * the oval's margins, which persist while the oval is hidden.
     */
    public void drawInfoScore(int index) {
        if (index == 0) {
            // Code 2 lights only vBase2. See setBase for the full set of pattern codes.
            setBase(2);
            tvInfoPitching.setText("P:00");
            setBall(0);
            setStrike(0);
            setOut(1);
            // GONE hides the oval without touching its margins. That is why every branch that
            // shows the oval sets its margins again.
            ivOval.setVisibility(View.GONE);
            ivPersonImg2.setImageResource(R.drawable.player_02_amedrosario);
            tvInfoPersonName2.setText("1. Amed Rosario");
            tvInfoHitterInfo1.setText("0.57");
            tvInfoHitterInfo2.setText("GROUNDOUT");
            tvInfoHitterInfo3.setText("0 FOR 3");
        } else if (index == 15) {
            // Code 3 lights vBase1 and vBase3 and leaves vBase2 plain.
            setBase(3);
            tvInfoPitching.setText("P:00");
            setBall(0);
            setStrike(0);
            setOut(1);
            ivOval.setVisibility(View.VISIBLE);
            // setMargins changes the params object the oval already holds. Left 212 and top 130
            // are in pixels, and the right and bottom margins are passed back unchanged.
            ovalMarginParams.setMargins(212, 130, ovalMarginParams.rightMargin, ovalMarginParams.bottomMargin);
            ivPersonImg2.setImageResource(R.drawable.player_02_amedrosario);
            tvInfoPersonName2.setText("1. Amed Rosario");
            tvInfoHitterInfo1.setText("0.57");
            tvInfoHitterInfo2.setText("GROUNDOUT, SINGLE");
            tvInfoHitterInfo3.setText("1 FOR 3");
        } else if (index == 60) {
            // Code 4 lights vBase2 and vBase3 and leaves vBase1 plain.
            setBase(4);
            tvInfoPitching.setText("P:00");
            // Two balls and one strike: setBall(2) lights ivBall1 and ivBall2, and setStrike(1)
            // lights ivStrike1 only.
            setBall(2);
            setStrike(1);
            setOut(1);
            ivOval.setVisibility(View.GONE);
            ivPersonImg2.setImageResource(R.drawable.player_03_jeffmcneil);
            tvInfoPersonName2.setText("68. Jeff McNeil");
            tvInfoHitterInfo1.setText("0.321");
            tvInfoHitterInfo2.setText("SINGLE");
            tvInfoHitterInfo3.setText("1 FOR 3");
        } else if (index == 65) {
            setBase(4);
            tvInfoPitching.setText("P:00");
            setBall(0);
            setStrike(0);
            setOut(1);
            ivOval.setVisibility(View.VISIBLE);
            ovalMarginParams.setMargins(173, 170, ovalMarginParams.rightMargin, ovalMarginParams.bottomMargin);
            ivPersonImg2.setImageResource(R.drawable.player_03_jeffmcneil);
            tvInfoPersonName2.setText("68. Jeff McNeil");
            tvInfoHitterInfo1.setText("0.321");
            tvInfoHitterInfo2.setText("SINGLE, SINGLE");
            tvInfoHitterInfo3.setText("2 FOR 3");
        } else if (index == 74) {
            // Code 1 lights vBase1 only.
            setBase(1);
            tvInfoPitching.setText("P:00");
            setBall(0);
            setStrike(0);
            setOut(1);
            ivOval.setVisibility(View.GONE);
            ivPersonImg2.setImageResource(R.drawable.player_04_jaybruce);
            tvInfoPersonName2.setText("19. Jay Bruce");
            tvInfoHitterInfo1.setText("0.221");
            tvInfoHitterInfo2.setText("FLYOUT");
            tvInfoHitterInfo3.setText("0 FOR 3");
        } else if (index == 114) {
            setBase(1);
            tvInfoPitching.setText("P:00");
            setBall(1);
            setStrike(0);
            setOut(1);
            ivOval.setVisibility(View.VISIBLE);
            ovalMarginParams.setMargins(287, 50, ovalMarginParams.rightMargin, ovalMarginParams.bottomMargin);
            ivPersonImg2.setImageResource(R.drawable.player_04_jaybruce);
            tvInfoPersonName2.setText("19. Jay Bruce");
            tvInfoHitterInfo1.setText("0.221");
            tvInfoHitterInfo2.setText("FLYOUT");
            tvInfoHitterInfo3.setText("0 FOR 3");
        } else if (index == 139) {
            setBase(1);
            tvInfoPitching.setText("P:00");
            setBall(1);
            setStrike(0);
            setOut(1);
            ivOval.setVisibility(View.GONE);
            ivPersonImg2.setImageResource(R.drawable.player_04_jaybruce);
            tvInfoPersonName2.setText("19. Jay Bruce");
            tvInfoHitterInfo1.setText("0.221");
            tvInfoHitterInfo2.setText("FLYOUT");
            tvInfoHitterInfo3.setText("0 FOR 3");
        } else if (index == 165) {
            setBase(1);
            tvInfoPitching.setText("P:00");
            setBall(2);
            setStrike(1);
            setOut(1);
            ivOval.setVisibility(View.VISIBLE);
            ovalMarginParams.setMargins(170, 220, ovalMarginParams.rightMargin, ovalMarginParams.bottomMargin);
            ivPersonImg2.setImageResource(R.drawable.player_04_jaybruce);
            tvInfoPersonName2.setText("19. Jay Bruce");
            tvInfoHitterInfo1.setText("0.221");
            tvInfoHitterInfo2.setText("FLYOUT");
            tvInfoHitterInfo3.setText("0 FOR 3");
        } else if (index == 191) {
            setBase(1);
            tvInfoPitching.setText("P:00");
            setBall(2);
            setStrike(2);
            setOut(1);
            ivOval.setVisibility(View.VISIBLE);
            ovalMarginParams.setMargins(190, 225, ovalMarginParams.rightMargin, ovalMarginParams.bottomMargin);
            ivPersonImg2.setImageResource(R.drawable.player_04_jaybruce);
            tvInfoPersonName2.setText("19. Jay Bruce");
            tvInfoHitterInfo1.setText("0.221");
            tvInfoHitterInfo2.setText("FLYOUT");
            tvInfoHitterInfo3.setText("0 FOR 3");
        } else if (index == 205) {
            setBase(1);
            tvInfoPitching.setText("P:00");
            setBall(0);
            setStrike(0);
            // The out count rises to 2 here, so setOut lights both ivOut1 and ivOut2 for this key
            // and the keys after it.
            setOut(2);
            ivOval.setVisibility(View.VISIBLE);
            ovalMarginParams.setMargins(180, 225, ovalMarginParams.rightMargin, ovalMarginParams.bottomMargin);
            ivPersonImg2.setImageResource(R.drawable.player_04_jaybruce);
            tvInfoPersonName2.setText("19. Jay Bruce");
            tvInfoHitterInfo1.setText("0.221");
            tvInfoHitterInfo2.setText("FLYOUT, Strike Out");
            tvInfoHitterInfo3.setText("0 FOR 4");
        } else if (index == 223) {
            setBase(1);
            tvInfoPitching.setText("P:00");
            setBall(0);
            setStrike(0);
            setOut(2);
            ivOval.setVisibility(View.GONE);
            ivPersonImg2.setImageResource(R.drawable.player_05_toddfrazier);
            tvInfoPersonName2.setText("21. Todd Frazier");
            tvInfoHitterInfo1.setText("0.228");
            tvInfoHitterInfo2.setText("DOUBLE, RUN");
            tvInfoHitterInfo3.setText("2 FOR 3");
        } else if (index == 244) {
            setBase(1);
            tvInfoPitching.setText("P:00");
            setBall(1);
            setStrike(0);
            setOut(2);
            ivOval.setVisibility(View.VISIBLE);
            ovalMarginParams.setMargins(230, 90, ovalMarginParams.rightMargin, ovalMarginParams.bottomMargin);
            ivPersonImg2.setImageResource(R.drawable.player_05_toddfrazier);
            tvInfoPersonName2.setText("21. Todd Frazier");
            tvInfoHitterInfo1.setText("0.228");
            tvInfoHitterInfo2.setText("DOUBLE, RUN");
            tvInfoHitterInfo3.setText("2 FOR 3");
        } else if (index == 246) {
            setBase(2);
            tvInfoPitching.setText("P:00");
            setBall(1);
            setStrike(0);
            setOut(2);
            ivOval.setVisibility(View.GONE);
            ivPersonImg2.setImageResource(R.drawable.player_05_toddfrazier);
            tvInfoPersonName2.setText("21. Todd Frazier");
            tvInfoHitterInfo1.setText("0.228");
            tvInfoHitterInfo2.setText("DOUBLE, RUN");
            tvInfoHitterInfo3.setText("2 FOR 3");
        } else if (index == 272) {
            setBase(2);
            tvInfoPitching.setText("P:00");
            setBall(1);
            setStrike(1);
            setOut(2);
            ivOval.setVisibility(View.VISIBLE);
            ovalMarginParams.setMargins(180, 190, ovalMarginParams.rightMargin, ovalMarginParams.bottomMargin);
            ivPersonImg2.setImageResource(R.drawable.player_05_toddfrazier);
            tvInfoPersonName2.setText("21. Todd Frazier");
            tvInfoHitterInfo1.setText("0.228");
            tvInfoHitterInfo2.setText("DOUBLE, RUN");
            tvInfoHitterInfo3.setText("2 FOR 3");
        } else if (index == 294) {
            setBase(2);
            tvInfoPitching.setText("P:00");
            setBall(1);
            setStrike(1);
            setOut(2);
            ivOval.setVisibility(View.VISIBLE);
            ovalMarginParams.setMargins(110, 120, ovalMarginParams.rightMargin, ovalMarginParams.bottomMargin);
            ivPersonImg2.setImageResource(R.drawable.player_05_toddfrazier);
            tvInfoPersonName2.setText("21. Todd Frazier");
            tvInfoHitterInfo1.setText("0.228");
            tvInfoHitterInfo2.setText("DOUBLE, RUN, GROUNDOUT");
            tvInfoHitterInfo3.setText("2 FOR 4");
        }
    }

    /**
     * Takes a pattern code, not a count. Code 1 lights vBase1, 2 lights vBase2, 3 lights vBase1
     * and vBase3, and 4 lights vBase2 and vBase3. Any other value, including 0 or a negative one,
     * clears all three. Every branch sets all three views, so no earlier highlight survives.
     */
    private void setBase(int base) {
        if (base == 1) {
            vBase1.setBackgroundColor(Color.parseColor("#FF7F3E"));
            vBase2.setBackgroundColor(Color.parseColor("#FEFEFE"));
            vBase3.setBackgroundColor(Color.parseColor("#FEFEFE"));
        } else if (base == 2) {
            vBase1.setBackgroundColor(Color.parseColor("#FEFEFE"));
            vBase2.setBackgroundColor(Color.parseColor("#FF7F3E"));
            vBase3.setBackgroundColor(Color.parseColor("#FEFEFE"));
        } else if (base == 3) {
            vBase1.setBackgroundColor(Color.parseColor("#FF7F3E"));
            vBase2.setBackgroundColor(Color.parseColor("#FEFEFE"));
            vBase3.setBackgroundColor(Color.parseColor("#FF7F3E"));
        } else if (base == 4) {
            vBase1.setBackgroundColor(Color.parseColor("#FEFEFE"));
            vBase2.setBackgroundColor(Color.parseColor("#FF7F3E"));
            vBase3.setBackgroundColor(Color.parseColor("#FF7F3E"));
        } else {
            vBase1.setBackgroundColor(Color.parseColor("#FEFEFE"));
            vBase2.setBackgroundColor(Color.parseColor("#FEFEFE"));
            vBase3.setBackgroundColor(Color.parseColor("#FEFEFE"));
        }
    }

    /**
     * Lights the first count ball views with drawable ball1 and leaves the rest as ball2. For
     * example, 2 gives ball1, ball1, ball2. Values outside 1 to 3, including 0 and 4, fall to the
     * last branch and show all three unlit.
     */
    private void setBall(int count) {
        if (count == 1) {
            ivBall1.setBackgroundResource(R.drawable.ball1);
            ivBall2.setBackgroundResource(R.drawable.ball2);
            ivBall3.setBackgroundResource(R.drawable.ball2);
        } else if (count == 2) {
            ivBall1.setBackgroundResource(R.drawable.ball1);
            ivBall2.setBackgroundResource(R.drawable.ball1);
            ivBall3.setBackgroundResource(R.drawable.ball2);
        } else if (count == 3) {
            ivBall1.setBackgroundResource(R.drawable.ball1);
            ivBall2.setBackgroundResource(R.drawable.ball1);
            ivBall3.setBackgroundResource(R.drawable.ball1);
        } else {
            ivBall1.setBackgroundResource(R.drawable.ball2);
            ivBall2.setBackgroundResource(R.drawable.ball2);
            ivBall3.setBackgroundResource(R.drawable.ball2);
        }
    }

    /**
     * Two-light version of setBall: 1 lights ivStrike1, 2 lights both, and anything else, 3
     * included, clears both.
     */
    private void setStrike(int count) {
        if (count == 1) {
            ivStrike1.setBackgroundResource(R.drawable.ball1);
            ivStrike2.setBackgroundResource(R.drawable.ball2);
        } else if (count == 2) {
            ivStrike1.setBackgroundResource(R.drawable.ball1);
            ivStrike2.setBackgroundResource(R.drawable.ball1);
        } else {
            ivStrike1.setBackgroundResource(R.drawable.ball2);
            ivStrike2.setBackgroundResource(R.drawable.ball2);
        }
    }

    /**
     * Same pattern as setStrike for the two out views. 0 or any value above 2 clears both.
     */
    private void setOut(int count) {
        if (count == 1) {
            ivOut1.setBackgroundResource(R.drawable.ball1);
            ivOut2.setBackgroundResource(R.drawable.ball2);
        } else if (count == 2) {
            ivOut1.setBackgroundResource(R.drawable.ball1);
            ivOut2.setBackgroundResource(R.drawable.ball1);
        } else {
            ivOut1.setBackgroundResource(R.drawable.ball2);
            ivOut2.setBackgroundResource(R.drawable.ball2);
        }
    }
}
