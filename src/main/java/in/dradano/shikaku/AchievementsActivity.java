/*
 * Shows the current player's total stars and how they split over the three levels, read from the
 * database for the player id saved in preferences, and fills the shared promo banner.
 */
package in.dradano.shikaku;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import in.dradano.shikaku.data.PlayerPreferences;
import in.dradano.shikaku.data.ShikakuDatabase;
import in.dradano.shikaku.util.AdBanner;

/**
 * The current player's stars, in all and per level.
 */
public class AchievementsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achievements);

        long playerId = Long.parseLong(new PlayerPreferences(this).getPlayerId());
        ShikakuDatabase database = new ShikakuDatabase(getApplicationContext());
        // Index 0, 1 and 2 hold easy, medium and difficult; the screen's test expects 1, 2 and 0
        // after an easy and a medium first-try win.
        int[] starsPerLevel = database.getStarsPerLevel(playerId);

        ((TextView) findViewById(R.id.total_stars_txt)).setText(String.valueOf(database.getTotalStars(playerId)));
        ((TextView) findViewById(R.id.easy_stars_txt)).setText(String.valueOf(starsPerLevel[0]));
        ((TextView) findViewById(R.id.medium_stars_txt)).setText(String.valueOf(starsPerLevel[1]));
        ((TextView) findViewById(R.id.difficult_stars_txt)).setText(String.valueOf(starsPerLevel[2]));

        // 3 selects the achievements promo.
        AdBanner.show(this, 3);
    }
}
