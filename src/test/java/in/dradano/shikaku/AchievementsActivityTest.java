/*
 * Plays real games for a saved player, then opens the achievements screen from the intent the play
 * screen's drawer starts. It checks the star counts, the promo, and that building the screen
 * leaves no cursor open. A second test reaches the help screen the same way.
 */
package in.dradano.shikaku;

import android.content.Intent;
import android.database.CursorWindow;

import in.dradano.shikaku.data.PlayerPreferences;
import in.dradano.shikaku.play.PlayScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AchievementsActivityTest {

    @Test
    public void showsTotalAndPerLevelStarsWithItsPromo() {
        new PlayerPreferences(RuntimeEnvironment.getApplication()).setPlayerId("8");
        // Levels 1 and 2 solved on the first check give 1 and 2 stars, so the expected total is 3
        // and difficult stays at 0.
        for (int level = 1; level <= 2; level++) {
            PlayScreen game = PlayScreen.start(PlayScreen.intent(level, 8, 0));
            game.placeSolution();
            game.click(R.id.cardview_play_check_game);
        }
        // This game serves to click the drawer item; the achievements screen is then built from
        // the intent that click started.
        PlayScreen game = PlayScreen.start(PlayScreen.intent(1, 8, 3));
        game.click(R.id.achievements_layout);

        long openBefore = openCursorWindows();
        AchievementsActivity achievements = Robolectric.buildActivity(AchievementsActivity.class,
                shadowOf(game.activity).getNextStartedActivity()).setup().get();
        // Every cursor that the star counts open is closed again.
        assertEquals(openBefore, openCursorWindows());
        assertEquals("3", UserActivityTest.text(achievements, R.id.total_stars_txt));
        assertEquals("1", UserActivityTest.text(achievements, R.id.easy_stars_txt));
        assertEquals("2", UserActivityTest.text(achievements, R.id.medium_stars_txt));
        assertEquals("0", UserActivityTest.text(achievements, R.id.difficult_stars_txt));
        assertEquals(achievements.getString(R.string.achievements_screen_ad_content),
                UserActivityTest.text(achievements, R.id.textview_ad_banner_content));
        achievements.findViewById(R.id.textview_ad_banner_install_now).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(achievements).getNextStartedActivity().getAction());
    }

    /**
     * Counts the close-guard errors Robolectric has recorded whose stack trace passes through
     * CursorWindow, the class behind cursor data. Comparing the count before and after isolates
     * this screen.
     */
    private static long openCursorWindows() {
        return ShadowCloseGuard.getErrors().stream().filter(error -> Arrays.stream(error.getStackTrace())
                .anyMatch(frame -> frame.getClassName().equals(CursorWindow.class.getName()))).count();
    }

    @Test
    public void helpFromTheDrawerShowsTheRules() {
        PlayScreen game = PlayScreen.start(PlayScreen.intent(1, 1, 0));
        game.click(R.id.help_layout);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class,
                shadowOf(game.activity).getNextStartedActivity()).setup().get();
        assertEquals(help.getString(R.string.help_text), UserActivityTest.text(help, R.id.help_txt));
    }
}
