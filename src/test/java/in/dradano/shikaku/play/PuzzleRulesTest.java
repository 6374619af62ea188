/*
 * Tests the puzzle rules from several sides. They check the shape of generated solutions and that
 * the generator handles hand-built regions. They also check the grid's conflict check against a
 * known answer, the star thresholds that pick a badge, and how saved level results add up in the
 * database. Screen tests go through PlayScreen; the generator, grid and database tests call those
 * classes directly.
 */
package in.dradano.shikaku.play;

import android.database.Cursor;
import android.util.SparseArray;
import android.util.SparseIntArray;

import in.dradano.shikaku.R;
import in.dradano.shikaku.data.ShikakuDatabase;
import in.dradano.shikaku.game.generator.PuzzleGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PuzzleRulesTest {

    @Test
    public void generatedRectanglesCoverTheGridOnceWithOneClueInsideEach() {
        for (int level = 1; level <= 3; level++) {
            // Levels 1 to 3 are expected to give sides 4, 6 and 8.
            int side = 2 + 2 * level;
            for (int puzzle = 0; puzzle < 20; puzzle++) {
                PuzzleLoader loader = new PuzzleLoader(RuntimeEnvironment.getApplication());
                // A no-op listener; buildSolution is called directly, so no background load takes
                // part.
                loader.setListener(result -> { }, null);
                loader.setLevel(level);
                PuzzleSolution solution = loader.buildSolution();
                SparseArray<SparseIntArray> groups = solution.getGroups();
                SparseIntArray clues = solution.getCounts();

                // Every group must have its own clue entry, keyed the same way.
                assertEquals(groups.size(), clues.size());
                int[] owner = new int[side * side];
                for (int i = 0; i < groups.size(); i++) {
                    SparseIntArray group = groups.valueAt(i);
                    // Start values outside the grid, so the first cell sets each bound.
                    int top = side, bottom = -1, left = side, right = -1;
                    boolean clueInside = false;
                    for (int j = 0; j < group.size(); j++) {
                        int cell = group.valueAt(j);
                        owner[cell]++;
                        top = Math.min(top, cell / side);
                        bottom = Math.max(bottom, cell / side);
                        left = Math.min(left, cell % side);
                        right = Math.max(right, cell % side);
                        // The -1 default can never equal a cell index, so a group with no clue
                        // entry fails the assertion below.
                        clueInside |= cell == clues.get(groups.keyAt(i), -1);
                    }
                    // A group's size must equal its bounding box's area. Duplicates are caught by
                    // the owner counts, so this means the group fills a whole rectangle.
                    assertEquals((bottom - top + 1) * (right - left + 1), group.size());
                    assertTrue(clueInside);
                }
                // Each cell must belong to exactly one group: 0 would leave a gap and 2 an
                // overlap.
                for (int count : owner) assertEquals(1, count);
            }
        }
    }

    @Test
    public void generatorSettlesRegionsWhoseAreaTheFirstFittingDivisorMisses() {
        // Level 1: a 4 by 3 region over a 4 by 1 one; level 2: a 4 by 5 region, a 2 by 5 one
        // beside it and a 6 by 1 one below. Each clue is {region key, clue cell}.
        assertTrue(generates(1, 4, new int[][]{{0, 11}, {12, 15}}, new int[][]{{0, 5}, {1, 13}}));
        assertTrue(generates(2, 6, new int[][]{{0, 27}, {4, 29}, {30, 35}}, new int[][]{{0, 7}, {1, 10}, {2, 31}}));
    }

    /**
     * Builds regions from {top-left, bottom-right} pairs and clue cells keyed by region index,
     * then returns the generator's result for them.
     */
    private static boolean generates(int level, int side, int[][] rectangles, int[][] clues) {
        SparseArray<SparseIntArray> regions = new SparseArray<>();
        for (int[] rectangle : rectangles) {
            SparseIntArray region = new SparseIntArray();
            for (int cell = rectangle[0]; cell <= rectangle[1]; cell++) {
                // Scans every index from first to last and keeps those whose column lies between
                // the corners' columns. With side 6, {4, 29} keeps 4, 5, 10, 11 and so on up to
                // 28, 29, a region 2 wide and 5 tall.
                if (cell % side >= rectangle[0] % side && cell % side <= rectangle[1] % side) region.put(region.size(), cell);
            }
            // Region keys follow the order of the rectangles, which is what the first entry of
            // each clue refers to.
            regions.put(regions.size(), region);
        }
        SparseIntArray cellValues = new SparseIntArray();
        for (int[] clue : clues) cellValues.put(clue[0], clue[1]);
        PuzzleGenerator generator = new PuzzleGenerator();
        generator.setLevel(level);
        generator.setRegions(regions);
        generator.setCellValues(cellValues);
        return generator.generate();
    }

    @Test
    public void conflictUnlessThePlacedRectanglesAreTheAnswers() {
        PlayScreen screen = PlayScreen.start(PlayScreen.intent(1, 1, 0));
        // Rectangles as {top-left cell, bottom-right cell} on the 4 by 4 grid.
        SparseArray<SparseIntArray> answer = screen.groups(List.of(new int[]{0, 5}, new int[]{2, 7}, new int[]{8, 15}));

        place(screen, answer);
        assertFalse(screen.grid.hasConflict(answer));
        // Same cells as the answer but cut into different rectangles, so a matching cover alone
        // must not pass.
        place(screen, screen.groups(List.of(new int[]{0, 3}, new int[]{4, 7}, new int[]{8, 15})));
        assertTrue(screen.grid.hasConflict(answer));
        // Only one of the answer's rectangles placed, so a partial answer must count as a
        // conflict.
        place(screen, screen.groups(List.of(new int[]{0, 5})));
        assertTrue(screen.grid.hasConflict(answer));
    }

    @Test
    public void badgeFollowsTheStarBands() {
        // 50 and 51 expect different badges, which pins that band edge between them.
        int[] stars = {50, 51, 201, 501, 1001};
        int[] badges = {R.drawable.ic_badge_beginner, R.drawable.ic_badge_bronze, R.drawable.ic_badge_silver,
                R.drawable.ic_badge_gold, R.drawable.ic_badge_platinum};
        for (int i = 0; i < stars.length; i++) {
            assertEquals(badges[i], PlayActivityTest.badge(PlayScreen.start(PlayScreen.intent(1, 1, stars[i]))));
        }
    }

    @Test
    public void savedResultInsertsAGameThenUpdatesItsLaterAttempt() {
        ShikakuDatabase database = PlayScreen.database();
        // A game id of -1 makes a new game, and the id it returns is used to update that same
        // game.
        long gameId = database.saveLevelResult(2, 9, -1, 4000, 0, 0, "2026-12-01");
        // The update with the returned id is expected to return 1.
        assertEquals(1, database.saveLevelResult(2, 9, gameId, 7000, 0, 0, "2026-12-01"));
        database.saveLevelResult(2, 9, -1, 3000, 2, 1, "2026-12-02");

        HashMap<Integer, Integer> medium = database.getLevelStats(9).get(1);
        assertEquals(2, (int) medium.get(1));
        // 7000 + 3000 = 10000, so the update replaced the first attempt's 4000 instead of adding
        // to it.
        assertEquals(10000, (int) medium.get(2));
        assertEquals(1, (int) medium.get(3));
        assertEquals(2, (int) medium.get(4));
        Cursor levels = database.getReadableDatabase().rawQuery(
                "SELECT total_played_count FROM level_master WHERE user_id = ?", new String[]{"9"});
        // Both games share one level_master row for the user, and its play count is 2.
        assertEquals(1, levels.getCount());
        levels.moveToFirst();
        assertEquals(2, levels.getInt(0));
        levels.close();
    }

    private static void place(PlayScreen screen, SparseArray<SparseIntArray> groups) {
        // Clears the grid first, so each call sets the placed rectangles anew instead of adding to
        // the previous ones.
        screen.grid.clearSelections();
        for (int i = 0; i < groups.size(); i++) screen.grid.placeGroup(groups.valueAt(i));
    }
}
