/*
 * Lays out a square grid of cell views and lets the player mark rectangles over it. setLevel
 * inflates one child per cell, onMeasure sizes the children to equal squares, onLayout places them
 * row by row, and dispatchDraw draws grid lines over them. A cell's callback to onSelectionChanged
 * either removes the placed rectangle under it or starts a new overlay drawable. onTouchEvent then
 * grows or shrinks that drawable one cell at a time and commits it on release, recording the cell
 * indices it covers. The game side shows clues with setCellCounts, compares the player's groups to
 * a solution with hasConflict, and can draw a solution with placeGroups.
 */
package in.dradano.shikaku.play;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import in.dradano.shikaku.R;

import java.util.ArrayList;

public class PlaySquaresLayout extends FrameLayout implements SelectionListener {
    private int level = -1;
    /**
     * Cell views by index in row-major order, so index i sits at row i / gridSide and column i %
     * gridSide.
     */
    private SparseArray<GridCellTextView> cells;
    /**
     * Player groups, one per placed rectangle, each listing the indices of cells fully inside it.
     * Each group is keyed by its smallest index, which is also the group id stored on that
     * rectangle.
     */
    private SparseArray<ArrayList<Integer>> cellGroups;
    private Paint gridPaint;
    private int totalCells;
    private int gridSide;
    /**
     * Rectangle being dragged, or null when no drag is in progress. commitSelection reads it, so
     * it must be non-null whenever that method runs.
     */
    private SelectionDrawable currentSelection;
    private ArrayList<SelectionDrawable> placedSelections;
    private int cellCount;
    private int columnCount;
    private int cellSize;
    private int layoutSize;
    private int selTop;
    private int selBottom;
    private int selLeft;
    private int selRight;
    /**
     * Bounds of the cell that started the drag. The sel fields move away from these in whole cells
     * and snap back to them when the pointer returns inside this cell.
     */
    private int anchorLeft;
    private int anchorTop;
    private int anchorRight;
    private int anchorBottom;
    private boolean touchEnabled = true;

    public PlaySquaresLayout(Context context) {
        super(context);
    }

    public PlaySquaresLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Converts the 1 dp grid line width to pixels.
        float scale = getResources().getDisplayMetrics().density;

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setColor(Color.WHITE);
        gridPaint.setStrokeWidth(1 * scale);

        placedSelections = new ArrayList<>();

        // The layout preview has no level, so fixed sizes let dispatchDraw show a sample grid.
        if (isInEditMode()) {
            cellSize = 100;
            gridSide = 4;
        }
    }

    public PlaySquaresLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public void setLevel(int level) {
        this.level = level;

        // Levels 1, 2 and 3 give 4x4, 6x6 and 8x8 grids.
        switch (level) {
            case 1:
                totalCells = 16;
                gridSide = 4;
                break;
            case 2:
                totalCells = 36;
                gridSide = 6;
                break;
            case 3:
                totalCells = 64;
                gridSide = 8;
                break;
        }

        cells = new SparseArray<>(gridSide * gridSide);
        cellGroups = new SparseArray<>();
        cellCount = totalCells;
        columnCount = gridSide;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Children are added in index order, so getChildAt(i) and cells.get(i) return the same
        // view. onLayout, setCellCounts and placeGroup rely on getChildAt(i) being cell i.
        for (int i = 0; i < cellCount; i++) {
            GridCellTextView cell;
            cell = (GridCellTextView) inflater.inflate(R.layout.textview_play_screen_cell, this, false);
            cell.setCallback(this);
            addView(cell);
            cells.put(i, cell);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The smaller side is used so the grid stays square, and each child is measured exactly to
        // an equal share. For example, 640 px on a 4x4 grid gives 160 px cells.
        int size = Math.min(maxWidth, maxHeight);

        if (level == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            cellSize = size / gridSide;
            layoutSize = size;

            int spec = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
            measureChildren(spec, spec);
            setMeasuredDimension(size, size);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isDragValid = false;
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        boolean canMoveY;

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                if (currentSelection != null) {
                    // A move is ignored and reported as not handled when the pointer is more than
                    // a cell beyond the top or left edge, or at or past the right or bottom edge.
                    if ((x + cellSize) < 0 || (y + cellSize) < 0 ||
                            x >= layoutSize || y >= layoutSize) {
                        return false;
                    }

                    // Each move changes an edge by at most one cell. Past the current edge it
                    // grows by a cell if that stays inside the layout, and more than a cell back
                    // inside it shrinks by one. With 100 px cells and an anchor spanning 200 to
                    // 300, x = 350 moves selRight to 400, a second x = 350 leaves it there, and x
                    // = 290 snaps both edges back to the anchor.
                    if (x > anchorLeft && x < anchorRight) {
                        selLeft = anchorLeft;
                        selRight = anchorRight;
                    } else if (x > anchorRight) {
                        if (x > selRight) {
                            if ((selRight + cellSize) <= layoutSize) {
                                selRight += cellSize;
                            }
                        } else if (x < (selRight - cellSize)) {
                            selRight -= cellSize;
                        }
                    } else if (x < anchorLeft) {
                        if (x < selLeft) {
                            if ((selLeft - cellSize) >= 0) {
                                selLeft -= cellSize;
                            }
                        } else if (x > (selLeft + cellSize)) {
                            selLeft += cellSize;
                        }
                    }

                    // The vertical edges follow the same rules as the horizontal ones above.
                    if (y > anchorTop && y < anchorBottom) {
                        selTop = anchorTop;
                        selBottom = anchorBottom;
                    } else if (y > anchorBottom) {
                        if (y > selBottom) {
                            canMoveY = (selBottom + cellSize) <= layoutSize;

                            if (canMoveY) {
                                selBottom += cellSize;
                            }
                        } else if (y < (selBottom - cellSize)) {
                            selBottom -= cellSize;
                        }

                    } else if (y < anchorTop) {
                        if (y < selTop) {
                            if ((selTop - cellSize) >= 0) {
                                selTop -= cellSize;
                            }
                        } else if (y > (selTop + cellSize)) {
                            selTop += cellSize;
                        }
                    }

                    isDragValid = true;

                    // Rect.intersects needs a real overlap, so a rectangle that only shares an
                    // edge with a placed one is still allowed. An overlapping drag leaves the
                    // drawable at its last valid region, while the sel fields keep the new values.
                    for (SelectionDrawable d : placedSelections) {
                        if (d.getBounds().intersects(selLeft, selTop, selRight, selBottom)) {
                            isDragValid = false;
                            break;
                        }
                    }

                    if (isDragValid) {
                        currentSelection.setRegion(selLeft, selTop, selRight, selBottom);
                    }
                }

                break;
            // Cancel and release both commit the rectangle as drawn. Clearing currentSelection
            // afterwards stops later moves from resizing it.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (currentSelection != null) {
                    commitSelection();
                    currentSelection = null;
                }
                break;
        }

        // Every action returns touchEnabled, so whether the event counts as consumed follows that
        // flag rather than whether a selection exists.
        return touchEnabled;
    }

    /**
     * Collects, in ascending order, the indices of cells whose bounds lie wholly inside the
     * selection, so the first entry is the top-left cell and becomes the group id. The id is read
     * from that first entry, so the selection must cover at least one whole cell. Cell bounds come
     * from the last layout pass.
     */
    private void commitSelection() {
        ArrayList<Integer> group = new ArrayList<>();
        Rect selBounds = currentSelection.getBounds();
        int cellCount = cells.size();
        for (int i = 0; i < cellCount; i++) {
            GridCellTextView tv = cells.get(i);
            boolean found = selBounds.contains(tv.getLeft(), tv.getTop(), tv.getRight(), tv.getBottom());

            if (found) {
                group.add(i);
            }
        }

        Integer groupId = group.get(0);
        currentSelection.setGroupId(groupId);
        placedSelections.add(currentSelection);
        cellGroups.put(groupId, group);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < cellCount; i++) {
            View cell;
            // Places cells row by row. With 4 columns and 100 px cells, cell 5 is at row 1, column
            // 1, spanning 100,100 to 200,200.
            int row = i / columnCount;
            int column = i % columnCount;
            int l = column * cellSize;
            int r = l + cellSize;
            int t = row * cellSize;
            int b = t + cellSize;

            cell = getChildAt(i);
            cell.layout(l, t, r, b);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The lines are drawn after the children so they appear above the cell views. Each loop
        // includes the far edge, so a 600 px preview with 100 px cells draws seven lines each way.
        super.dispatchDraw(canvas);

        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        if (isInEditMode()) {
            h = 600;
            w = 600;
        }
        // vertical lines
        for (int i = 0; i <= w; i += cellSize) {
            canvas.drawLine(i, 0, i, h, gridPaint);
        }

        // horizontal lines
        for (int i = 0; i <= h; i += cellSize) {
            canvas.drawLine(0, i, w, i, gridPaint);
        }
    }

    @Override
    public void onSelectionChanged(int top, int bottom, int left, int right) {
        // A cell calls this when it is touched. Both the anchor and the live selection start as
        // that cell's bounds, and nothing happens while touch is disabled.
        if (touchEnabled) {
            anchorLeft = left;
            anchorTop = top;
            anchorRight = right;
            anchorBottom = bottom;

            selTop = top;
            selBottom = bottom;
            selLeft = left;
            selRight = right;

            boolean selExists = false;
            // Touching a cell inside a placed rectangle removes that rectangle and its group
            // instead of starting a new one. The break right after remove keeps the for-each loop
            // from advancing over the changed list.
            for (SelectionDrawable d : placedSelections) {
                if (d.getBounds().intersects(anchorLeft, anchorTop, anchorRight, anchorBottom)) {
                    placedSelections.remove(d);

                    int groupId = d.getGroupId();
                    cellGroups.remove(groupId);

                    getOverlay().remove(d);
                    selExists = true;
                    break;
                }
            }

            // A drawable is created only when nothing was removed, so the drag that follows a
            // removal has no drawable to resize or commit.
            if (!selExists) {
                Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.rectangle_drawable);
                currentSelection = new SelectionDrawable(drawable);
                currentSelection.setRegion(selLeft, selTop, selRight, selBottom);

                getOverlay().add(currentSelection);
            }
        }
    }

    public void setCellCounts(SparseIntArray cellCounts, SparseArray<SparseIntArray> gridGroups) {
        clearCellTexts();

        // cellCounts maps each group key to the index of the cell that shows its clue, and the
        // clue is the size of the group under the same key in gridGroups. For example, key 3 at
        // cell 9, whose group holds six cells, shows 6 in cell 9. Every key in cellCounts must
        // exist in gridGroups.
        for (int i = 0; i < cellCounts.size(); i++) {
            int key = cellCounts.keyAt(i);
            int cellPos = cellCounts.valueAt(i);
            int cellGroupSize = gridGroups.get(key).size();

            TextView cell = (TextView) getChildAt(cellPos);
            cell.setText(String.valueOf(cellGroupSize));
        }
    }

    @Override
    public void postInvalidateDelayed(long i) {
        super.postInvalidateDelayed(i);
    }

    public void clearCellTexts() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView cell = (TextView) getChildAt(i);
            cell.setText("");
        }
    }

    public void clearSelections() {
        getOverlay().clear();
        placedSelections.clear();
        cellGroups.clear();
    }

    public void setTouchEnabled(boolean b) {
        touchEnabled = b;
    }

    public boolean isSelectionEmpty() {
        return placedSelections.size() > 0 ? false : true;
    }

    /**
     * Reports a conflict when the player has a different number of groups than the solution. It
     * also reports one when a solution group shares any cell with a player group but does not lie
     * wholly inside it. For example, solution group {0, 1, 2} against player group {0, 1} shares
     * cells but misses 2, so the result is true.
     */
    public boolean hasConflict(SparseArray<SparseIntArray> gridGroups) {
        if (gridGroups.size() != cellGroups.size()) {
            return true;
        } else {
            for (int i = 0; i < gridGroups.size(); i++) {
                SparseIntArray gridGroup = gridGroups.valueAt(i);
                for (int j = 0; j < cellGroups.size(); j++) {
                    ArrayList<Integer> cellGroup = cellGroups.valueAt(j);
                    boolean hasCommon = false;
                    for (int k = 0; k < gridGroup.size(); k++) {
                        if (cellGroup.contains(gridGroup.valueAt(k))) {
                            hasCommon = true;
                            break;
                        }
                    }

                    if (hasCommon) {
                        for (int m = 0; m < gridGroup.size(); m++) {
                            boolean found = cellGroup.contains(gridGroup.valueAt(m));
                            if (!found) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    public void placeGroup(SparseIntArray aGroup) {
        // Draws one solution group as a rectangle from its top-left to its bottom-right cell and
        // commits it as a player group, which needs the cells already laid out.
        int[] selCells = findCellRange(aGroup);

        View topLeftCell = getChildAt(selCells[0]);
        View bottomRightCell = getChildAt(selCells[1]);

        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.rectangle_drawable);
        currentSelection = new SelectionDrawable(drawable);
        currentSelection.setRegion(topLeftCell.getLeft(), topLeftCell.getTop(),
                bottomRightCell.getRight(), bottomRightCell.getBottom());

        getOverlay().add(currentSelection);
        commitSelection();
        currentSelection = null;
    }

    /**
     * Returns the smallest and largest cell index in the group. Indices run row by row, so these
     * are the top-left and bottom-right cells of a rectangular group: on a 4x4 grid, {5, 6, 9, 10}
     * gives 5 and 10. The group must not be empty.
     */
    private int[] findCellRange(SparseIntArray aGroup) {
        int[] selCells = {
                aGroup.valueAt(0),
                0
        };

        int cellValue;
        for (int i = 0; i < aGroup.size(); i++) {
            cellValue = aGroup.valueAt(i);

            if (cellValue <= selCells[0]) {
                selCells[0] = cellValue;
            }

            if (cellValue > selCells[1]) {
                selCells[1] = cellValue;
            }
        }
        return selCells;
    }

    /**
     * Draws and commits every group in turn.
     */
    public void placeGroups(SparseArray<SparseIntArray> gridGroups) {
        // Each iteration reuses currentSelection as the drawable that commitSelection records.
        for (int i = 0; i < gridGroups.size(); i++) {
            SparseIntArray aGroup = gridGroups.valueAt(i);
            int[] selCells = findCellRange(aGroup);

            View topLeftCell = getChildAt(selCells[0]);
            View bottomRightCell = getChildAt(selCells[1]);

            Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.rectangle_drawable);
            currentSelection = new SelectionDrawable(drawable);
            currentSelection.setRegion(topLeftCell.getLeft(), topLeftCell.getTop(),
                    bottomRightCell.getRight(), bottomRightCell.getBottom());

            getOverlay().add(currentSelection);
            commitSelection();
        }
        // Cleared so a later ACTION_UP does not commit the last group a second time.
        currentSelection = null;
    }
}
