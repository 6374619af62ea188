/*
 * Sets up player 5 with three easy plays: one won live on the first check today after five seconds
 * of clock, and two stored directly 2 and 30 days back. It then checks the per-level rows and the
 * day-by-day history, including clearing.
 */
package in.dradano.shikaku;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import in.dradano.shikaku.data.PlayerPreferences;
import in.dradano.shikaku.data.ShikakuDatabase;
import in.dradano.shikaku.format.TextFormats;
import in.dradano.shikaku.play.PlayScreen;
import in.dradano.shikaku.util.TodayDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScorecardActivityTest {

    /**
     * One day in milliseconds is 86,400,000; as a long, 30 days become 2,592,000,000 ms, which is
     * past the int range.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Before
    public void playEasyGames() {
        new PlayerPreferences(RuntimeEnvironment.getApplication()).setPlayerId("5");
        PlayScreen game = PlayScreen.start(PlayScreen.intent(1, 5, 0));
        // Advancing the main looper by five seconds makes the win take 5 s, which the expected
        // rows rely on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        game.placeSolution();
        game.click(in.dradano.shikaku.R.id.cardview_play_check_game);

        ShikakuDatabase database = PlayScreen.database();
        // These two plays of 2 s and 60 s win no stars and, going by the expected rows, do not
        // count toward accuracy.
        database.saveLevelResult(1, 5, -1, 2000, 0, 0, daysAgo(2));
        database.saveLevelResult(1, 5, -1, 60000, 0, 0, daysAgo(30));
    }

    @Test
    public void showsEachLevelsPlaysTimeAccuracyAndStars() {
        ScorecardActivity scorecard = Robolectric.buildActivity(ScorecardActivity.class).setup().get();
        // 5 + 2 + 60 = 67 s shows as 1m 7s, and 1 of 3 plays counted gives 33% by integer
        // division.
        assertEquals("Easy: 3 plays, 1m 7s, 33% accuracy, 1 stars", UserActivityTest.text(scorecard, R.id.easy_stats_txt));
        assertEquals("Medium: no plays", UserActivityTest.text(scorecard, R.id.medium_stats_txt));
    }

    @Test
    public void listsALevelsDaysAndClearsTheOldOnes() {
        ScorecardActivity scorecard = Robolectric.buildActivity(ScorecardActivity.class).setup().get();
        scorecard.findViewById(R.id.medium_stats_txt).performClick();
        assertEquals(0, history(scorecard).getAdapter().getCount());

        scorecard.findViewById(R.id.easy_stats_txt).performClick();
        // Rows run newest first: today is at 0 and 30 days ago is at 2.
        assertEquals(3, history(scorecard).getAdapter().getCount());
        assertEquals(TextFormats.reformatDate(TodayDate.formatToday()) + "   1 plays   0m 5s   1 stars", row(scorecard, 0));
        assertEquals(TextFormats.reformatDate(daysAgo(30)) + "   1 plays   1m 0s   0 stars", row(scorecard, 2));

        // Clearing drops the 30-day-old play but keeps the 2-day-old one, and the row recounts to
        // 2 plays, 5 + 2 = 7 s and 1 of 2 = 50%.
        scorecard.findViewById(R.id.clear_old_plays_btn).performClick();
        assertEquals(2, history(scorecard).getAdapter().getCount());
        assertEquals(TextFormats.reformatDate(daysAgo(2)) + "   1 plays   0m 2s   0 stars", row(scorecard, 1));
        assertEquals("Easy: 2 plays, 0m 7s, 50% accuracy, 1 stars", UserActivityTest.text(scorecard, R.id.easy_stats_txt));
    }

    private static ListView history(ScorecardActivity scorecard) {
        return scorecard.findViewById(R.id.history_listview);
    }

    private static String row(ScorecardActivity scorecard, int position) {
        ListView list = history(scorecard);
        // Passing no view to recycle makes the adapter inflate a new row and bind the cursor row
        // at that position.
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    private static String daysAgo(int days) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(System.currentTimeMillis() - days * DAY);
    }
}
