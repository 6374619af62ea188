/*
 * Greets the player saved in preferences and shows their total stars. A level button stores the
 * level and starts the play screen with the level number, player id and star total as extras. The
 * star total is cached in a field by onResume and passed on unchanged, so the play screen starts
 * from the count last read.
 */
package in.dradano.shikaku;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import in.dradano.shikaku.data.PlayerPreferences;
import in.dradano.shikaku.data.ShikakuDatabase;
import in.dradano.shikaku.play.PlayActivity;
import in.dradano.shikaku.util.AdBanner;

/**
 * Shows the player's total stars and starts a game of the chosen level.
 */
public class LevelSelectActivity extends AppCompatActivity implements View.OnClickListener {

    private PlayerPreferences preferences;
    /**
     * Parsed from the id string that the player list writes to preferences before it opens this
     * screen.
     */
    private int userId;
    private int stars;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_select);

        preferences = new PlayerPreferences(this);
        userId = Integer.parseInt(preferences.getPlayerId());
        ((TextView) findViewById(R.id.player_name_txt)).setText(preferences.getPlayerName());
        findViewById(R.id.level_easy_btn).setOnClickListener(this);
        findViewById(R.id.level_medium_btn).setOnClickListener(this);
        findViewById(R.id.level_difficult_btn).setOnClickListener(this);

        // 2 selects the level select promo.
        AdBanner.show(this, 2);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on every return, so the stars of a game just played show.
        stars = new ShikakuDatabase(getApplicationContext()).getTotalStars(userId);
        ((TextView) findViewById(R.id.total_stars_txt)).setText(String.valueOf(stars));
    }

    @Override
    public void onClick(View view) {
        // Buttons map to levels 1, 2 and 3; any view other than the easy and medium buttons falls
        // to level 3.
        int level;
        switch (view.getId()) {
            case R.id.level_easy_btn:
                level = 1;
                break;
            case R.id.level_medium_btn:
                level = 2;
                break;
            default:
                level = 3;
                break;
        }
        preferences.setLevel(String.valueOf(level));

        Intent intent = new Intent(this, PlayActivity.class);
        intent.putExtra("level", level);
        intent.putExtra("userId", userId);
        intent.putExtra("stars", stars);
        startActivity(intent);
    }
}
