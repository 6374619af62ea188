/*
 * Generates a puzzle on a loader background thread and records finished games. buildSolution
 * retries fresh generation until the puzzle generator accepts the regions and clues, then wraps
 * the resulting groups and clue positions in a PuzzleSolution. setListener must be called first:
 * without a listener nothing is generated and the result is null, and submitResult needs the
 * database it supplies.
 */
package in.dradano.shikaku.play;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;

import in.dradano.shikaku.game.generator.PuzzleGenerator;
import in.dradano.shikaku.game.generator.ShikakuGenerator;
import in.dradano.shikaku.data.ShikakuDatabase;
import in.dradano.shikaku.util.TodayDate;

public class PuzzleLoader extends AsyncTaskLoader {
    private int level;
    private ShikakuDatabase scoreRecorder;
    private ResultCallbacks.ResultListener resultListener;

    public PuzzleLoader(Context context) {
        super(context);
    }

    @Override
    public Object loadInBackground() {
        return buildSolution();
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * The listener and the database are set and cleared together, and both buildSolution and
     * submitResult check only the listener.
     */
    public void setListener(ResultCallbacks.ResultListener listener, ShikakuDatabase db) {
        this.resultListener = listener;
        scoreRecorder = db;
    }

    public void clearListener() {
        this.resultListener = null;
        scoreRecorder = null;
    }

    /**
     * Stars are earned only when solved and attemptNumber are both 1: level 1, 2 or 3 earns that
     * many stars, and any other level earns none.
     */
    public void submitResult(int solved, int level, long gameId, int userId, int attemptNumber, long elapsedTime) {
        if (resultListener != null) {
            int starsEarned = 0;
            if (solved == 1 && attemptNumber == 1) {
                switch (level) {
                    case 1:
                        starsEarned = 1;
                        break;
                    case 2:
                        starsEarned = 2;
                        break;
                    case 3:
                        starsEarned = 3;
                        break;
                }
            }
            boolean solvedOnFirstAttempt = solved == 1 && attemptNumber == 1;
            int accuracy = solvedOnFirstAttempt ? 1 : 0;
            // Accuracy is 1 only for a first-attempt solve, the same condition that gates stars.
            // The row is stamped with today's formatted date, and its returned id goes to the
            // listener.
            long savedId = scoreRecorder.saveLevelResult(level, userId, gameId, elapsedTime, starsEarned, accuracy, TodayDate.formatToday());

            // The listener is checked again before the callback, as clearListener may have been
            // called since the first check.
            if (resultListener != null) {
                resultListener.onResult(savedId);
            }
        }
    }

    public PuzzleSolution buildSolution() {
        PuzzleGenerator pg;
        PuzzleSolution solution = null;

        if (resultListener != null) {
            // Each attempt starts from a new ShikakuGenerator, whose regions and clues seed the
            // PuzzleGenerator. The loop repeats until that generator's generate returns true, with
            // no limit on attempts.
            do {
                ShikakuGenerator sg = new ShikakuGenerator();
                sg.setLevel(level);
                sg.generate();
                SparseArray<SparseIntArray> groups = sg.regions;
                SparseIntArray cells = sg.clues;

                pg = new PuzzleGenerator();
                pg.setLevel(level);
                pg.setRegions(groups);
                pg.setCellValues(cells);
            }
            while (!pg.generate());

            // If clearListener ran during generation, no solution is built and null is returned.
            if (resultListener != null) {
                SparseArray<SparseIntArray> gridGroups = pg.getRegions();
                SparseIntArray cellCounts = pg.getCellValues();

                solution = new PuzzleSolution();
                solution.setGroups(gridGroups);
                solution.setCounts(cellCounts);
            }
        }
        return solution;
    }
}
