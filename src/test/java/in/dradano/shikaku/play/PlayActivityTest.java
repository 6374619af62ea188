/*
 * Exercises the play screen through the PlayScreen helper. It covers loading each level, placing
 * and removing rectangles, and the check flow with hint, answer, reset and new game. It also
 * covers the stars and badge a win brings, what the database stores, and the ways out through
 * buttons, drawer and banner. Intents are built from level, player id and star total. Stored
 * results are read back with getLevelStats, whose list index is the level minus one.
 */
package in.dradano.shikaku.play;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import in.dradano.shikaku.AchievementsActivity;
import in.dradano.shikaku.HelpActivity;
import in.dradano.shikaku.R;
import in.dradano.shikaku.ScorecardActivity;
import in.dradano.shikaku.UserActivity;
import in.dradano.shikaku.data.PlayerPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {

    @Test
    public void opensEachLevelWithItsTitleStarsPlayerAndPuzzle() {
        new PlayerPreferences(RuntimeEnvironment.getApplication()).setPlayerName("Asha");
        int[] titles = {R.string.level_easy, R.string.level_medium, R.string.level_difficult};
        // The progress bar is checked between create and start, while the puzzle is still loading;
        // PlayScreen.idle after resume lets the load finish.
        for (int level = 1; level <= 3; level++) {
            PlayScreen.runLoadsInline();
            ActivityController<PlayActivity> controller =
                    Robolectric.buildActivity(PlayActivity.class, PlayScreen.intent(level, 1, 7)).create();
            PlayScreen screen = new PlayScreen(controller.get());
            assertTrue(screen.activity.findViewById(R.id.progressbar_loading).getVisibility() == View.VISIBLE);
            controller.start().resume().visible();
            PlayScreen.idle();

            assertEquals(screen.activity.getString(titles[level - 1]), screen.text(R.id.toolbar_title));
            assertEquals("7", screen.text(R.id.toolbar_stars_txt));
            // With 7 stars, every level shows the beginner badge.
            assertEquals(R.drawable.ic_badge_beginner, badge(screen));
            assertEquals("Asha", screen.text(R.id.player_name_txt));
            String ad = screen.text(R.id.textview_ad_banner_content);
            assertTrue(ad.equals(screen.activity.getString(R.string.play_screen_ad_content_1))
                    || ad.equals(screen.activity.getString(R.string.play_screen_ad_content_2)));
            assertFalse(screen.shown(R.id.progressbar_loading));
            // Sides grow with the level: 4, 6 and 8 cells for levels 1 to 3.
            int side = 2 + 2 * level;
            int[] clues = screen.clues();
            assertEquals(side * side, clues.length);
            int sum = 0;
            // The clues must add up to the cell count, as the areas of rectangles that cover the
            // grid exactly once do.
            for (int clue : clues) sum += clue;
            assertEquals(side * side, sum);
        }
    }

    @Test
    public void dragPlacesRectangleRefusesOverlapAndTouchRemoves() {
        PlayScreen screen = PlayScreen.start(PlayScreen.intent(1, 1, 0));
        // On the easy grid, 4 cells wide, dragging from cell 0 to cell 5 covers cells 0, 1, 4 and
        // 5.
        screen.drag(0, 5);
        assertFalse(screen.grid.isSelectionEmpty());
        // Dragging from cell 8 up onto the placed square stops short of it.
        screen.drag(8, 0);
        // No conflict against exactly the square 0 to 5 and the lone cell 8 shows that the second
        // drag kept only its starting cell.
        assertFalse(screen.grid.hasConflict(screen.groups(List.of(new int[]{0, 5}, new int[]{8, 8}))));
        // Tapping inside a placed rectangle removes it, so these two taps empty the grid.
        screen.tap(1);
        screen.tap(8);
        assertTrue(screen.grid.isSelectionEmpty());
    }

    @Test
    public void checkWithNothingPlacedAsksForOneAndTurnsTouchBackOn() {
        PlayScreen screen = PlayScreen.start(PlayScreen.intent(1, 1, 0));
        screen.click(R.id.cardview_play_check_game);
        assertEquals("Please fill atleast one number", PlayScreen.dialogMessage());
        // While the dialog is up the grid ignores taps; once it is answered, the same tap places a
        // cell.
        screen.tap(0);
        assertTrue(screen.grid.isSelectionEmpty());
        PlayScreen.answerDialog(DialogInterface.BUTTON_POSITIVE);
        screen.tap(0);
        assertFalse(screen.grid.isSelectionEmpty());
    }

    @Test
    public void rightOnFirstTryWinsTheLevelsStarsAndStoresTheGame() {
        PlayScreen screen = PlayScreen.start(PlayScreen.intent(2, 4, 50));
        // Five seconds on the main looper set the time that is shown and stored below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        screen.placeSolution();
        screen.click(R.id.cardview_play_check_game);

        assertTrue(screen.shown(R.id.you_have_won_txtview));
        // A medium win on the first check lights two of the three stars.
        assertTrue(screen.shown(R.id.star_1) && screen.shown(R.id.star_2) && !screen.shown(R.id.star_3));
        assertEquals("TIME TAKEN: 5s", screen.text(R.id.time_taken_txtview));
        // 50 stars from the intent plus the 2 won gives 52, which shows the bronze badge.
        assertEquals("52", screen.text(R.id.toolbar_stars_txt));
        assertEquals(R.drawable.ic_badge_bronze, badge(screen));
        HashMap<Integer, Integer> medium = PlayScreen.database().getLevelStats(4).get(1);
        assertEquals(1, (int) medium.get(1));
        // Stored time is in milliseconds, so dividing by 1000 gives the 5 s played.
        assertEquals(5, medium.get(2) / 1000);
        assertEquals(2, (int) medium.get(4));
    }

    @Test
    public void wrongTwiceOffersHintThenShowsTheAnswer() {
        PlayScreen screen = PlayScreen.start(PlayScreen.intent(1, 1, 0));
        List<int[]> solution = screen.solution();
        screen.tap(0);
        screen.click(R.id.cardview_play_check_game);
        assertEquals("OOPS, WRONG", screen.text(R.id.wrong_txtview));
        assertTrue(screen.shown(R.id.hint_btn) && !screen.shown(R.id.show_answer_btn));

        screen.click(R.id.hint_btn);
        assertTrue(screen.shown(R.id.cardview_play_check_game) && !screen.shown(R.id.wrong_layout));
        // The hint leaves one rectangle of the answer alone on the grid: checked against all the
        // cells but one answer rectangle, only that rectangle alone shows no conflict.
        int matches = 0;
        for (int[] rectangle : solution) {
            SparseIntArray rest = new SparseIntArray();
            for (int cell = 0; cell < 16; cell++) {
                // Keys are appended as 0, 1, 2 and so on, so rest holds the cells outside this
                // rectangle in order.
                if (!screen.cells(rectangle[0], rectangle[1]).contains(cell)) rest.put(rest.size(), cell);
            }
            SparseArray<SparseIntArray> groups = new SparseArray<>();
            groups.put(0, rest);
            matches += screen.grid.hasConflict(groups) ? 0 : 1;
        }
        assertEquals(1, matches);

        screen.click(R.id.cardview_play_check_game);
        assertEquals("WRONG AGAIN!", screen.text(R.id.wrong_txtview));
        // The second wrong check swaps the hint button for the show-answer button.
        assertTrue(screen.shown(R.id.show_answer_btn) && !screen.shown(R.id.hint_btn));

        screen.click(R.id.show_answer_btn);
        assertFalse(screen.grid.hasConflict(screen.groups(solution)));
        assertTrue(screen.shown(R.id.new_game_btn) && screen.shown(R.id.change_level_btn));
        // Showing the answer ends the game with no stars won.
        assertEquals("0", screen.text(R.id.toolbar_stars_txt));
    }

    @Test
    public void rightOnSecondTryWinsNoStarsAndUpdatesTheStoredGame() {
        PlayScreen screen = PlayScreen.start(PlayScreen.intent(1, 3, 0));
        screen.tap(0);
        screen.click(R.id.cardview_play_check_game);
        // The hint leaves one answer rectangle on the grid, so the reset below has something to
        // clear.
        screen.click(R.id.hint_btn);

        screen.click(R.id.cardview_play_reset_game);
        // No keeps the placed cells; Yes clears them.
        PlayScreen.answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(screen.grid.isSelectionEmpty());
        screen.click(R.id.cardview_play_reset_game);
        PlayScreen.answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.grid.isSelectionEmpty());

        screen.placeSolution();
        screen.click(R.id.cardview_play_check_game);
        assertTrue(screen.shown(R.id.no_stars_txtview) && !screen.shown(R.id.you_have_won_txtview));
        assertFalse(screen.shown(R.id.star_1));
        assertEquals("0", screen.text(R.id.toolbar_stars_txt));
        // The second-try win counts as a play but, with key 3 at 0, not toward accuracy, and it
        // wins no stars.
        HashMap<Integer, Integer> easy = PlayScreen.database().getLevelStats(3).get(0);
        assertEquals(1, (int) easy.get(1));
        assertEquals(0, (int) easy.get(3));
        assertEquals(0, (int) easy.get(4));
    }

    @Test
    public void newGameBringsAFreshPuzzleThatWinsStarsAgain() {
        PlayScreen screen = PlayScreen.start(PlayScreen.intent(3, 2, 0));
        screen.placeSolution();
        screen.click(R.id.cardview_play_check_game);
        screen.click(R.id.new_game_btn);

        assertTrue(screen.grid.isSelectionEmpty());
        assertTrue(screen.shown(R.id.cardview_play_check_game) && !screen.shown(R.id.framelayout_result_banner_container));
        screen.placeSolution();
        screen.click(R.id.cardview_play_check_game);
        assertTrue(screen.shown(R.id.you_have_won_txtview));
        // Difficult wins 3 stars each time, so two wins from 0 give 6 stars and two stored plays.
        assertEquals("6", screen.text(R.id.toolbar_stars_txt));
        assertEquals(2, (int) PlayScreen.database().getLevelStats(2).get(2).get(1));
    }

    @Test
    public void aTouchBesideTheCellsAfterShowAnswerAndNewGameLeavesNoOldRectangle() {
        PlayScreen screen = PlayScreen.start(PlayScreen.intent(3, 5, 0));
        screen.tap(0);
        screen.click(R.id.cardview_play_check_game);
        screen.click(R.id.hint_btn);
        screen.click(R.id.cardview_play_check_game);
        screen.click(R.id.show_answer_btn);
        screen.click(R.id.new_game_btn);

        // The 8 cells a side end a few pixels short of the grid's edge.
        float beside = (screen.grid.getChildAt(63).getRight() + screen.grid.getWidth()) / 2f;
        // beside lies halfway between the right edge of cell 63, the last of the 8 × 8 grid, and
        // the grid's width. Used for both x and y, it puts the down and up events in the
        // bottom-right margin outside every cell.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            screen.grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, beside, beside, 0));
        }
        // Nothing from the shown answer or the earlier game remains, and the fresh puzzle then
        // solves normally.
        assertTrue(screen.grid.isSelectionEmpty());
        screen.placeSolution();
        screen.click(R.id.cardview_play_check_game);
        assertTrue(screen.shown(R.id.you_have_won_txtview));
    }

    @Test
    public void changeLevelAndBackArrowCloseTheScreen() {
        PlayScreen screen = PlayScreen.start(PlayScreen.intent(1, 1, 0));
        screen.click(R.id.change_level_btn);
        // Both the change-level button and the back arrow finish the play screen.
        assertTrue(screen.activity.isFinishing());
        screen = PlayScreen.start(PlayScreen.intent(1, 1, 0));
        screen.click(R.id.back_indicator);
        assertTrue(screen.activity.isFinishing());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        PlayScreen screen = PlayScreen.start(PlayScreen.intent(1, 1, 0));
        screen.click(R.id.drawer_indicator);
        int[] items = {R.id.scorecard_layout, R.id.achievements_layout, R.id.help_layout};
        Class<?>[] screens = {ScorecardActivity.class, AchievementsActivity.class, HelpActivity.class};
        for (int i = 0; i < items.length; i++) {
            screen.click(items[i]);
            assertEquals(screens[i].getName(), shadowOf(screen.activity).getNextStartedActivity().getComponent().getClassName());
        }
        screen.click(R.id.home_layout);
        Intent home = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), home.getComponent().getClassName());
        // Only the new-task and clear-task bits are compared, so other flags on the home intent do
        // not matter.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                home.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(screen.activity.isFinishing());
    }

    @Test
    public void installNowOpensTheStoreLink() {
        PlayScreen screen = PlayScreen.start(PlayScreen.intent(1, 1, 0));
        screen.click(R.id.textview_ad_banner_install_now);
        Intent intent = shadowOf(screen.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"), intent.getData());
    }

    static int badge(PlayScreen screen) {
        // Returns the drawable resource the toolbar badge was created from, so tests compare
        // resource ids rather than images.
        return shadowOf(((ImageView) screen.activity.findViewById(R.id.toolbar_badge)).getDrawable()).getCreatedFromResId();
    }
}
