/*
 * Test helper that plays the Shikaku screen through Robolectric the way a user would. It starts
 * PlayActivity with background loads run inline and the main looper idled, then reads the clue
 * numbers off the grid's child views. A backtracking solver turns those clues into rectangles, and
 * those rectangles are placed by sending touch events to the grid cell by cell. Cells are indexed
 * row-major on a square grid, so cell = row * side + column.
 */
package in.dradano.shikaku.play;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import in.dradano.shikaku.data.ShikakuDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the play screen as a player would: reads the clues on the grid, works out their answer,
 * drags rectangles and clicks.
 */
public class PlayScreen {

    public final PlayActivity activity;
    public final PlaySquaresLayout grid;
    /**
     * Square root of the grid's child count, so the grid is taken to be square: 16 children give a
     * side of 4.
     */
    private final int side;

    public PlayScreen(PlayActivity activity) {
        this.activity = activity;
        grid = activity.findViewById(in.dradano.shikaku.R.id.playgrid);
        side = (int) Math.sqrt(grid.getChildCount());
    }

    /** The intent LevelSelectActivity starts a game with. */
    public static Intent intent(int level, int userId, int stars) {
        return new Intent().putExtra("level", level).putExtra("userId", userId).putExtra("stars", stars);
    }

    /** Starts the screen and waits until its puzzle shows. */
    public static PlayScreen start(Intent intent) {
        // Must run before the activity is built, so the puzzle load started during setup runs at
        // once instead of waiting on a background thread.
        runLoadsInline();
        PlayScreen screen = new PlayScreen(Robolectric.buildActivity(PlayActivity.class, intent).setup().get());
        // Runs the main-thread work the load posted, so the clues are on the grid before the
        // screen is returned.
        idle();
        return screen;
    }

    /** Background loads run on the calling thread, so a puzzle is ready at the next idle. */
    public static void runLoadsInline() {
        // Each task given to the AsyncTask executor runs synchronously on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    public static ShikakuDatabase database() {
        return new ShikakuDatabase(RuntimeEnvironment.getApplication());
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses a button of the dialog on screen. */
    public static void answerDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idles so work posted by the button's listener, such as closing the dialog or starting a
        // new puzzle, has happened when this returns.
        idle();
    }

    public void click(int id) {
        activity.findViewById(id).performClick();
        // Idles for the same reason as answerDialog, so callers can assert on the result straight
        // away.
        idle();
    }

    public String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public boolean shown(int id) {
        return activity.findViewById(id).isShown();
    }

    /** The clue of each cell, 0 where there is none. */
    public int[] clues() {
        int[] clues = new int[grid.getChildCount()];
        for (int i = 0; i < clues.length; i++) {
            String text = ((TextView) grid.getChildAt(i)).getText().toString();
            // An empty cell reads as 0, so any value above 0 in the returned array is a clue.
            clues[i] = text.isEmpty() ? 0 : Integer.parseInt(text);
        }
        return clues;
    }

    /** The answer to the clues on screen, as {top-left cell, bottom-right cell} a rectangle. */
    public List<int[]> solution() {
        List<int[]> rectangles = new ArrayList<>();
        // Starts with every cell free; solve appends rectangles in the order it places them and
        // leaves the list complete only when it returns true.
        if (!solve(clues(), new boolean[side * side], rectangles)) {
            throw new AssertionError("the clues have no answer");
        }
        return rectangles;
    }

    /**
     * Depth-first search: the first free cell in row-major order must be the top-left corner of a
     * rectangle, since every cell before it is taken. Each size fitting the grid from there is
     * tried, and a size is kept only if all its cells are free, it holds exactly one clue and that
     * clue equals its area. The first full cover found is returned.
     */
    private boolean solve(int[] clues, boolean[] used, List<int[]> rectangles) {
        int first = 0;
        while (first < used.length && used[first]) first++;
        // No free cell left means every cell is covered, so the placed rectangles are an answer.
        if (first == used.length) return true;
        int row = first / side;
        int column = first % side;
        for (int height = 1; row + height <= side; height++) {
            for (int width = 1; column + width <= side; width++) {
                // Bottom-right cell of the candidate: on a 4 by 4 grid, first 5 (row 1, column 1)
                // with height 2 and width 3 gives last (1+2-1)*4+1+3-1 = 11.
                int last = (row + height - 1) * side + column + width - 1;
                int clueCount = 0;
                int area = 0;
                boolean free = true;
                for (int cell : cells(first, last)) {
                    free &= !used[cell];
                    if (clues[cell] > 0) {
                        clueCount++;
                        area = clues[cell];
                    }
                }
                // A candidate with no clue, two clues or the wrong area is skipped, as is one
                // overlapping an earlier rectangle; larger widths and heights are still tried.
                if (!free || clueCount != 1 || area != width * height) continue;
                mark(used, first, last, true);
                rectangles.add(new int[]{first, last});
                if (solve(clues, used, rectangles)) return true;
                // Undoes this placement when the rest of the grid cannot be covered, so the next
                // size is tried from the same cell with a clean state.
                rectangles.remove(rectangles.size() - 1);
                mark(used, first, last, false);
            }
        }
        return false;
    }

    private void mark(boolean[] used, int first, int last, boolean value) {
        for (int cell : cells(first, last)) used[cell] = value;
    }

    /** The cells of the rectangle from first (top left) to last (bottom right). */
    public List<Integer> cells(int first, int last) {
        List<Integer> cells = new ArrayList<>();
        // Row range comes from the two cells' rows and column range from their columns: cells(5,
        // 11) on side 4 gives 5, 6, 7, 9, 10, 11.
        for (int row = first / side; row <= last / side; row++) {
            for (int column = first % side; column <= last % side; column++) {
                cells.add(row * side + column);
            }
        }
        return cells;
    }

    /** Rectangles in the form the generator hands the play screen. */
    public SparseArray<SparseIntArray> groups(List<int[]> rectangles) {
        SparseArray<SparseIntArray> groups = new SparseArray<>();
        for (int[] rectangle : rectangles) {
            SparseIntArray group = new SparseIntArray();
            // Keys run 0, 1, 2 and so on in row-major order, and the group is stored under its
            // top-left cell.
            for (int cell : cells(rectangle[0], rectangle[1])) group.put(group.size(), cell);
            groups.put(rectangle[0], group);
        }
        return groups;
    }

    /** Touches cell from, moves cell by cell to cell to, and lifts. */
    public void drag(int from, int to) {
        touch(MotionEvent.ACTION_DOWN, from);
        // Steps equal the larger of the row and column distances. Each step moves both row and
        // column toward the target, and a coordinate stops once it arrives: from 0 to 9 on side 4
        // the moves hit cell 5 and then cell 9.
        int steps = Math.max(Math.abs(to / side - from / side), Math.abs(to % side - from % side));
        for (int step = 1; step <= steps; step++) {
            int row = from / side + Integer.signum(to / side - from / side) * Math.min(step, Math.abs(to / side - from / side));
            int column = from % side + Integer.signum(to % side - from % side) * Math.min(step, Math.abs(to % side - from % side));
            touch(MotionEvent.ACTION_MOVE, row * side + column);
        }
        touch(MotionEvent.ACTION_UP, to);
    }

    public void tap(int cell) {
        drag(cell, cell);
    }

    private void touch(int action, int cell) {
        View view = grid.getChildAt(cell);
        long now = SystemClock.uptimeMillis();
        // Aims at the centre of the cell's view; child bounds are relative to the grid, which
        // matches the coordinates the grid receives in dispatchTouchEvent.
        MotionEvent event = MotionEvent.obtain(now, now, action, (view.getLeft() + view.getRight()) / 2f,
                (view.getTop() + view.getBottom()) / 2f, 0);
        grid.dispatchTouchEvent(event);
        // Returns the obtained event to MotionEvent's pool once the grid has handled it.
        event.recycle();
    }

    /** Places the answer to the clues on screen. */
    public void placeSolution() {
        // Each answer rectangle is dragged from its top-left to its bottom-right cell.
        for (int[] rectangle : solution()) drag(rectangle[0], rectangle[1]);
    }
}
