/*
 * Builds the scorecard from getLevelStats, which gives one map per level at the same index as the
 * row and name arrays, and turns each map into a text row. Tapping a row marks that level as
 * chosen and rebuilds everything, which also loads its per-day history into the list through a
 * cursor adapter. The clear button deletes the chosen level's old plays and rebuilds again. Every
 * rebuild rereads the stats, so the rows and the history stay in step with the database.
 */
package in.dradano.shikaku;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import in.dradano.shikaku.data.PlayerPreferences;
import in.dradano.shikaku.data.ShikakuDatabase;
import in.dradano.shikaku.format.TextFormats;

import java.util.HashMap;
import java.util.List;

/**
 * The current player's plays, time, accuracy and stars per level, and a chosen level's plays day
 * by day.
 */
public class ScorecardActivity extends AppCompatActivity {

    private static final int[] LEVEL_ROWS = {R.id.easy_stats_txt, R.id.medium_stats_txt, R.id.difficult_stats_txt};
    private static final int[] LEVEL_NAMES = {R.string.level_easy, R.string.level_medium, R.string.level_difficult};

    private ShikakuDatabase database;
    private long playerId;
    /**
     * Per-level maps keyed 1 for plays (-1 when there are none), 2 for total time in milliseconds,
     * 3 for the count that accuracy is taken from, 4 for stars, and 5 for the key that the history
     * and clearing queries take.
     */
    private List<HashMap<Integer, Integer>> levelStats;
    /**
     * Index 0 to 2 of the level whose history shows, -1 before one is chosen.
     */
    private int chosenLevel = -1;
    private HistoryAdapter historyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scorecard);

        database = new ShikakuDatabase(getApplicationContext());
        playerId = Long.parseLong(new PlayerPreferences(this).getPlayerId());
        historyAdapter = new HistoryAdapter(this);
        ((ListView) findViewById(R.id.history_listview)).setAdapter(historyAdapter);

        for (int i = 0; i < LEVEL_ROWS.length; i++) {
            final int level = i;
            findViewById(LEVEL_ROWS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chosenLevel = level;
                    refresh();
                }
            });
        }

        findViewById(R.id.clear_old_plays_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chosenLevel != -1) {
                    // 7 goes with the chosen level's key; in the tests a play 30 days old is
                    // cleared while one 2 days old stays. Before any level is chosen, the button
                    // does nothing.
                    database.clearOldPlays(levelStats.get(chosenLevel).get(5), 7);
                    refresh();
                }
            }
        });

        refresh();
    }

    private void refresh() {
        levelStats = database.getLevelStats(playerId);

        for (int i = 0; i < LEVEL_ROWS.length; i++) {
            HashMap<Integer, Integer> stats = levelStats.get(i);
            String text = getString(LEVEL_NAMES[i]) + ": ";
            if (stats.get(1) == -1) {
                text += "no plays";
            } else {
                // Accuracy uses integer division: 1 counted play out of 3 gives 100 / 3 = 33%.
                text += stats.get(1) + " plays, " + TextFormats.formatDuration(stats.get(2)) + ", "
                        + (stats.get(3) * 100 / stats.get(1)) + "% accuracy, " + stats.get(4) + " stars";
            }
            ((TextView) findViewById(LEVEL_ROWS[i])).setText(text);
        }

        // getLevelPlayHistory gives null for a level with no plays, which empties the list.
        historyAdapter.changeCursor(chosenLevel == -1 ? null
                : database.getLevelPlayHistory(levelStats.get(chosenLevel).get(5)));
    }

    @Override
    protected void onDestroy() {
        // changeCursor closes the cursor it replaces, so passing null here closes the last history
        // cursor along with the screen.
        historyAdapter.changeCursor(null);
        super.onDestroy();
    }

    /**
     * One row a day: the date, the plays, their time and their stars.
     */
    private static class HistoryAdapter extends CursorAdapter {

        HistoryAdapter(Context context) {
            // It starts with no cursor and flags 0, so the adapter neither requeries nor watches
            // for content changes; refresh supplies each cursor.
            super(context, null, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            String date = TextFormats.reformatDate(cursor.getString(cursor.getColumnIndex("played_on")));
            int plays = cursor.getInt(cursor.getColumnIndex("plays"));
            int time = cursor.getInt(cursor.getColumnIndex("total_time_taken"));
            int stars = cursor.getInt(cursor.getColumnIndex("total_stars"));
            ((TextView) view).setText(date + "   " + plays + " plays   " + TextFormats.formatDuration(time)
                    + "   " + stars + " stars");
        }
    }
}
