/*
 * Plays the broadcast forward and compares the info panel and scoreboard with the PANEL and
 * SCOREBOARD tables. Each row is checked once the clock shows its second. The panel checks cover
 * the batter, their picture and record, ball/strike/out lamps, base runners and the oval's
 * position. Scoreboard rows are interleaved by second with the panel rows, so playback only ever
 * moves forward.
 */
package com.dalvezo.sportmedia;

import static com.dalvezo.sportmedia.SportMediaHost.run;
import static com.dalvezo.sportmedia.SportMediaHost.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalvezo.sportmedia.info.FirstFragment;

import org.junit.Test;

// job 9: game info as the broadcast plays
public class GameInfoTest extends StartedApp {
    // second, batter, picture, line, record, lit balls / strikes / outs, runners on base 1 2 3, oval margins
    private static final Object[][] PANEL = {
        {0, "1. Amed Rosario", R.drawable.player_02_amedrosario, "GROUNDOUT", "0 FOR 3", "001", "010", null},
        {15, "1. Amed Rosario", R.drawable.player_02_amedrosario, "GROUNDOUT, SINGLE", "1 FOR 3", "001", "101", "212,130"},
        {60, "68. Jeff McNeil", R.drawable.player_03_jeffmcneil, "SINGLE", "1 FOR 3", "211", "011", null},
        {65, "68. Jeff McNeil", R.drawable.player_03_jeffmcneil, "SINGLE, SINGLE", "2 FOR 3", "001", "011", "173,170"},
        {74, "19. Jay Bruce", R.drawable.player_04_jaybruce, "FLYOUT", "0 FOR 3", "001", "100", null},
        {114, "19. Jay Bruce", R.drawable.player_04_jaybruce, "FLYOUT", "0 FOR 3", "101", "100", "287,50"},
        {139, "19. Jay Bruce", R.drawable.player_04_jaybruce, "FLYOUT", "0 FOR 3", "101", "100", null},
        {165, "19. Jay Bruce", R.drawable.player_04_jaybruce, "FLYOUT", "0 FOR 3", "211", "100", "170,220"},
        {191, "19. Jay Bruce", R.drawable.player_04_jaybruce, "FLYOUT", "0 FOR 3", "221", "100", "190,225"},
        {205, "19. Jay Bruce", R.drawable.player_04_jaybruce, "FLYOUT, Strike Out", "0 FOR 4", "002", "100", "180,225"},
        {223, "21. Todd Frazier", R.drawable.player_05_toddfrazier, "DOUBLE, RUN", "2 FOR 3", "002", "100", null},
        {244, "21. Todd Frazier", R.drawable.player_05_toddfrazier, "DOUBLE, RUN", "2 FOR 3", "102", "100", "230,90"},
        {246, "21. Todd Frazier", R.drawable.player_05_toddfrazier, "DOUBLE, RUN", "2 FOR 3", "102", "010", null},
        {272, "21. Todd Frazier", R.drawable.player_05_toddfrazier, "DOUBLE, RUN", "2 FOR 3", "112", "010", "180,190"},
        {294, "21. Todd Frazier", R.drawable.player_05_toddfrazier, "DOUBLE, RUN, GROUNDOUT", "2 FOR 4", "112", "010", "110,120"},
    };
    // second, runs, hits, 8th inning
    private static final String[][] SCOREBOARD = {{"16", "", "6", ""}, {"66", "", "7", ""}, {"73", "4", "7", "2"}};

    /** Plays on until the tick of that second has drawn (the clock shows it). */
    private void playTo(int second) {
        // Second 74 gives "03:11:14" and second 294 gives "03:14:54". The minutes field is one
        // digit, so only seconds below 600 format to a matching clock.
        String clock = String.format("03:1%d:%02d", second / 60, second % 60);
        // The loop polls in 50 ms steps for at most 8000 steps, which is 400 s of app time. The
        // assert after it fails if the clock never shows the target second.
        for (int step = 0; step < 8000 && !clock.equals(text(activity.getWindow().getDecorView(), R.id.tvDuration)); step++) {
            run(50);
        }
        assertEquals(clock, text(activity.getWindow().getDecorView(), R.id.tvDuration));
    }

    /**
     * A lamp counts as lit when its background was created from R.drawable.ball1.
     */
    private static int lit(View panel, int... lamps) {
        int count = 0;
        for (int lamp : lamps) {
            count += shadowOf(panel.findViewById(lamp).getBackground()).getCreatedFromResId() == R.drawable.ball1 ? 1 : 0;
        }
        return count;
    }

    /**
     * A base reads '1' when its colour is #FF7F3E and '0' otherwise.
     */
    private static char runner(View panel, int base) {
        int color = ((ColorDrawable) panel.findViewById(base).getBackground()).getColor();
        return color == Color.parseColor("#FF7F3E") ? '1' : '0';
    }

    @Test
    public void panelAndScoreboardFollowTheBroadcast() {
        run(1000);
        View panel = FirstFragment.getInstance().getView();
        int board = 0;
        for (Object[] row : PANEL) {
            int second = (int) row[0];
            // For the panel row at 60 the scoreboard row at 16 is checked first, and the row at 66
            // waits. For the row at 74 both 66 and 73 are checked first.
            while (board < SCOREBOARD.length && Integer.parseInt(SCOREBOARD[board][0]) < second) {
                playTo(Integer.parseInt(SCOREBOARD[board][0]));
                View screen = activity.getWindow().getDecorView();
                assertEquals(SCOREBOARD[board][1], text(screen, R.id.tvNYMR));
                assertEquals(SCOREBOARD[board][2], text(screen, R.id.tvNYMH));
                assertEquals(SCOREBOARD[board][3], text(screen, R.id.tvNYMScore8));
                board++;
            }
            playTo(second);
            // The second is prefixed to every failure message.
            String at = "at " + second + " s";
            assertEquals(at, row[1], text(panel, R.id.tvInfoPersonName2));
            assertEquals(at, (int) row[2],
                    shadowOf(((ImageView) panel.findViewById(R.id.ivPersonImg2)).getDrawable()).getCreatedFromResId());
            assertEquals(at, row[3], text(panel, R.id.tvInfoHitterInfo2));
            assertEquals(at, row[4], text(panel, R.id.tvInfoHitterInfo3));
            // The three counts are concatenated, so "211" means 2 balls, 1 strike and 1 out.
            assertEquals(at, row[5], "" + lit(panel, R.id.ivBall1, R.id.ivBall2, R.id.ivBall3)
                    + lit(panel, R.id.ivStrike1, R.id.ivStrike2) + lit(panel, R.id.ivOut1, R.id.ivOut2));
            assertEquals(at, row[6], "" + runner(panel, R.id.vBase1) + runner(panel, R.id.vBase2) + runner(panel, R.id.vBase3));
            View oval = panel.findViewById(R.id.ivOval);
            ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) oval.getLayoutParams();
            // The expected value is "left,top" in margins when the oval is visible and null when
            // it is hidden.
            assertEquals(at, row[7], oval.getVisibility() == View.VISIBLE ? margins.leftMargin + "," + margins.topMargin : null);
        }
    }
}
