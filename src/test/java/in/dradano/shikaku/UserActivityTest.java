/*
 * Drives the player list through Robolectric: the first-launch help, adding players with the empty
 * and taken-name refusals, the path from a player to a level's puzzle and back to an updated star
 * total, and deletion with its confirmation. Each test except the first launches through a helper
 * that marks help as already shown, so the next started intent is the one under test. The text
 * helper is shared by the other screen tests.
 */
package in.dradano.shikaku;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import in.dradano.shikaku.data.PlayerPreferences;
import in.dradano.shikaku.play.PlayActivity;
import in.dradano.shikaku.play.PlayScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {

    @Test
    public void firstLaunchOpensHelpOnce() {
        UserActivity first = Robolectric.buildActivity(UserActivity.class).setup().get();
        // Preferences persist between the two activities within one test, so the second launch
        // sees the flag the first one set.
        assertEquals(HelpActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        UserActivity second = Robolectric.buildActivity(UserActivity.class).setup().get();
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void addsPlayersAndRefusesAnEmptyOrTakenName() {
        UserActivity users = launch();
        add(users, "Asha");
        add(users, "Ravi");
        // A name of two spaces is refused like an empty one.
        add(users, "  ");
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
        add(users, "Asha");
        assertEquals("This name is already taken", ShadowToast.getTextOfLatestToast());
        // Both refusals leave two players, both on screen and in the database.
        assertEquals(2, list(users).getAdapter().getCount());
        assertEquals(2, PlayScreen.database().getAllUsers().size());
    }

    @Test
    public void playerAndLevelOpenThatPuzzleAndWonStarsShowOnReturn() {
        UserActivity users = launch();
        add(users, "Asha");
        list(users).performItemClick(null, 0, 0);
        PlayerPreferences preferences = new PlayerPreferences(users);
        assertEquals("Asha", preferences.getPlayerName());
        Intent toLevels = shadowOf(users).getNextStartedActivity();
        assertEquals(LevelSelectActivity.class.getName(), toLevels.getComponent().getClassName());

        ActivityController<LevelSelectActivity> controller = Robolectric.buildActivity(LevelSelectActivity.class, toLevels).setup();
        LevelSelectActivity levels = controller.get();
        assertEquals("0", text(levels, R.id.total_stars_txt));
        assertEquals(levels.getString(R.string.level_select_screen_ad_content), text(levels, R.id.textview_ad_banner_content));
        levels.findViewById(R.id.textview_ad_banner_install_now).performClick();
        Intent store = shadowOf(levels).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"), store.getData());

        // Medium is level 2, whose grid is 2 + 2 × 2 = 6 cells a side, hence the 36 clues below.
        levels.findViewById(R.id.level_medium_btn).performClick();
        Intent toPlay = shadowOf(levels).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), toPlay.getComponent().getClassName());
        // The player id arrives as an int extra equal to the id kept in preferences.
        assertEquals(Integer.parseInt(preferences.getPlayerId()), toPlay.getIntExtra("userId", -1));
        PlayScreen game = PlayScreen.start(toPlay);
        assertEquals(36, game.clues().length);
        game.placeSolution();
        game.click(R.id.cardview_play_check_game);

        // Pausing and resuming reruns onResume, which rereads the total; the medium win on the
        // first check adds 2 stars.
        controller.pause().resume();
        assertEquals("2", text(levels, R.id.total_stars_txt));
    }

    @Test
    public void longPressDeletesThePlayerAndTheirResults() {
        UserActivity users = launch();
        add(users, "Asha");
        long id = Long.parseLong(PlayScreen.database().getAllUsers().get(0).get("userid"));
        // A stored result for this player lets the test check that deletion also removes it from
        // level_master_link.
        PlayScreen.database().saveLevelResult(1, (int) id, -1, 3000, 1, 1, "2026-12-01");
        ListView list = list(users);

        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // Answering No leaves the player in place; the second long press then confirms with Yes.
        PlayScreen.answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, list.getAdapter().getCount());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        PlayScreen.answerDialog(DialogInterface.BUTTON_POSITIVE);

        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, PlayScreen.database().getAllUsers().size());
        Cursor results = PlayScreen.database().getReadableDatabase().rawQuery("SELECT ID FROM level_master_link", null);
        assertEquals(0, results.getCount());
        results.close();
    }

    private static UserActivity launch() {
        // Marking help as shown keeps the first-launch help intent out of the started-activity
        // queue.
        new PlayerPreferences(RuntimeEnvironment.getApplication()).setFirstLoading(true);
        return Robolectric.buildActivity(UserActivity.class).setup().get();
    }

    private static void add(UserActivity users, String name) {
        ((EditText) users.findViewById(R.id.user_name_edittext)).setText(name);
        users.findViewById(R.id.add_user_btn).performClick();
    }

    private static ListView list(UserActivity users) {
        return users.findViewById(R.id.users_listview);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
