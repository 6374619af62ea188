/*
 * Places clue cells inside the regions of a square grid so that the whole grid can be worked out
 * by elimination from the clues alone. Callers set the level, the regions (region key to its
 * cells) and the clue cells (region key to a cell index) before calling generate. For each clue,
 * generate lists every rectangle of the region's area that covers the clue cell. It then repeats
 * two rules: a cell claimed by one clue knocks out other clues' rectangles that use it, and a cell
 * only one clue can still reach becomes claimed by that clue. When a round claims nothing new, one
 * clue is moved to another cell of its region and the search restarts; the clue map given by the
 * caller is changed in place and read back through getCellValues.
 */
package in.dradano.shikaku.game.generator;

import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Random;

public class PuzzleGenerator {
    /**
     * Chooses the grid size in applySizeSettings; only 1, 2 and 3 are recognised.
     */
    private int level;

    /**
     * Region key to that region's cells, stored as cell indices in the values; a region's size is
     * the area every rectangle for its clue must have.
     */
    private SparseArray<SparseIntArray> regions;

    /**
     * Per region, the cells not yet tried as its clue. reshuffleValue removes from these and only
     * setRegions refills them.
     */
    private SparseArray<SparseIntArray> regionsCopy;

    /**
     * Region key to clue cell index (row * side + column). This is the caller's own array, so
     * moved clues show up there.
     */
    private SparseIntArray cellValues;

    /**
     * Clue cell to the cells that clue has claimed, stored under keys 0, 1, 2… in claim order,
     * with the clue cell itself at key 0. Because this and placements are keyed by the same clue
     * cells in sorted order, their i-th entries describe the same clue.
     */
    private SparseArray<SparseIntArray> candidates;

    /**
     * Clue cell to the rectangles still possible for it, each rectangle holding cell indices under
     * keys 0 to area - 1.
     */
    private SparseArray<ArrayList<SparseIntArray>> placements;

    /**
     * Grid side and total cell count are set at the start of generate, and every shape builder
     * reads them.
     */
    private int side;

    private int cellCount;

    private Random random;

    public PuzzleGenerator() {
        random = new Random();
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setRegions(SparseArray<SparseIntArray> regions) {
        this.regions = regions;

        // The copy lets reshuffleValue use up cells without altering the regions handed in.
        regionsCopy = new SparseArray<>(regions.size());

        copyRegions();
    }

    private void copyRegions() {
        for(int i = 0; i < regions.size(); i++) {
            int key = regions.keyAt(i);
            SparseIntArray region = regions.get(key);

            SparseIntArray regionCopy = new SparseIntArray(region.size());

            for(int j = 0; j < region.size(); j++) {
                int cellKey = region.keyAt(j);
                regionCopy.put(cellKey, region.get(cellKey));
            }

            regionsCopy.put(key, regionCopy);
        }
    }

    public void setCellValues(SparseIntArray cellValues) {
        // Kept by reference, so reshuffleValue writes new clue positions into the caller's array.
        this.cellValues = cellValues;

        candidates = new SparseArray<>();

        buildCandidates(cellValues);
    }

    private void buildCandidates(SparseIntArray values) {
        for(int i = 0; i < values.size(); i++) {
            SparseIntArray candidateList = new SparseIntArray();

            int value = values.valueAt(i);

            // Each clue starts by claiming its own cell, and key 0 lets later claims be appended
            // at key size().
            candidateList.put(0, value);
            // Keyed by clue cell rather than by region key, matching the keys used for placements.
            candidates.put(value, candidateList);
        }
    }

    // Narrows the placements until every cell is claimed; on a stall another clue cell is tried,
    // and false is returned once no alternatives are left.
    public boolean generate() {
        // Must come first, since building placements divides by side and tests against cellCount.
        applySizeSettings();

        // Holds the full, unpruned rectangle lists; placements is the working copy that each round
        // cuts down.
        SparseArray<ArrayList<SparseIntArray>> shapes = new SparseArray<>(cellValues.size());

        buildPlacements(shapes);

        placements = new SparseArray<>(shapes.size());

        copyPlacements(shapes);

        int remainingCount = remainingCount();
        int prevRemainingCount;

        do {
            prevRemainingCount = remainingCount;

            // Uses the claims from the previous round before new ones are made, so each new claim
            // affects the rectangles only in the next round.
            removeFromOtherPlacements(placements);

            assignUniqueCandidates(placements);

            remainingCount = remainingCount();

            // No cell was claimed this round, so elimination has stalled with the current clue
            // positions.
            if(prevRemainingCount == remainingCount) {
                if(!reshuffleValue()) {
                    return false;
                }

                // A clue moved, so rectangles and claims are rebuilt from scratch for the new
                // positions.
                shapes.clear();

                buildPlacements(shapes);

                placements.clear();

                copyPlacements(shapes);

                candidates.clear();

                buildCandidates(cellValues);

                remainingCount = remainingCount();
            }
            else if(remainingCount != 0) {
                // Progress was made: start again from the full lists and keep only rectangles
                // covering every claimed cell, so the next round's elimination works on a
                // consistent set.
                placements.clear();

                copyPlacements(shapes);

                prunePlacements();
            }
            else {
                // Every cell of the grid is claimed by some clue.
                return true;
            }
        } while(true);
    }

    // Drops placements that do not cover every cell already claimed by their clue.
    private void prunePlacements() {
        for(int i = 0; i < placements.size(); i++) {
            int key = placements.keyAt(i);

            ArrayList<SparseIntArray> shapes = placements.get(key);

            // Runs backward so removing the current shape leaves the indices still to be visited
            // unchanged.
            for(int j = shapes.size() - 1; j >= 0; j--) {
                SparseIntArray shape = shapes.get(j);

                // Includes the clue cell itself, so every kept shape covers its clue.
                SparseIntArray candidateList = candidates.get(key);

                for(int k = 0; k < candidateList.size(); k++) {
                    int candidate = candidateList.valueAt(k);

                    boolean shapeHasCandidate = false;

                    for(int l = 0; l < shape.size(); l++) {
                        if(shape.valueAt(l) == candidate) {
                            shapeHasCandidate = true;
                            break;
                        }
                    }

                    if(!shapeHasCandidate) {
                        shapes.remove(shape);
                    }
                }
            }
        }
    }

    private void buildPlacements(SparseArray<ArrayList<SparseIntArray>> shapes) {
        for(int i = 0; i < cellValues.size(); i++) {
            int key = cellValues.keyAt(i);
            int value = cellValues.get(key);
            // The region's area is its number of cells.
            int cells = regions.get(key).size();

            addShapePlacements(value, cells, shapes);
        }
    }

    private void copyPlacements(SparseArray<ArrayList<SparseIntArray>> shapes) {
        for(int i = 0; i < shapes.size(); i++) {
            int value = shapes.keyAt(i);
            ArrayList<SparseIntArray> shapeList = shapes.get(value);
            // The clone gives a new list but shares the shape arrays; shapes are only ever dropped
            // from lists, never changed, so sharing them is sound.
            placements.put(value, (ArrayList<SparseIntArray>)shapeList.clone());
        }
    }

    // Number of cells not yet claimed by any clue.
    private int remainingCount() {
        int candidatesCount = 0;

        for(int i = 0; i < candidates.size(); i++) {
            SparseIntArray candidateList = candidates.valueAt(i);

            if(candidateList != null) {
                candidatesCount += candidateList.size();
            }
        }

        // For example, on side 4 with clues holding 3, 5 and 8 claimed cells, 16 - 16 = 0 and
        // generate succeeds.
        return cellCount - candidatesCount;
    }

    // Moves the first region's clue that still has untried cells to a random one of them.
    private boolean reshuffleValue() {
        boolean reshuffled = false;
        int usedRegions = 0;

        for(int i = 0; i < cellValues.size(); i++) {
            int value = cellValues.valueAt(i);
            int key = cellValues.keyAt(i);

            SparseIntArray regionCopy = regionsCopy.get(key);

            if(regionCopy.size() > 0) {
                // Dropping the current clue cell stops it being picked again; on the first call
                // for a region this drops the starting clue.
                int valueIndex = regionCopy.indexOfValue(value);
                regionCopy.removeAt(valueIndex);

                if(regionCopy.size() > 0) {
                    // The new clue cell is drawn at random from the region's untried cells.
                    int newValue = regionCopy.valueAt(random.nextInt(regionCopy.size()));

                    cellValues.put(key, newValue);

                    reshuffled = true;

                    // Only one clue moves per call; earlier regions are used up before later ones
                    // are touched.
                    break;
                }
                else {
                    usedRegions++;
                }
            }
            else {
                usedRegions++;
            }
        }

        // The loop ends without a break only after counting every region as used, so this is true
        // exactly when a clue moved.
        return (usedRegions != cellValues.size()) || reshuffled;
    }

    // A cell reachable by the placements of only one clue is claimed by that clue.
    private void assignUniqueCandidates(SparseArray<ArrayList<SparseIntArray>> placements) {
        SparseArray<SparseIntArray> cellUnion = new SparseArray<>();

        // Gives, for each clue, every cell its remaining rectangles can still reach.
        collectUnion(placements, cellUnion);

        for(int i = 0; i < cellUnion.size(); i++) {
            SparseIntArray unionList = cellUnion.valueAt(i);

            for(int j = 0; j < unionList.size(); j++) {
                int cell = unionList.valueAt(j);
                boolean isCellUniqueCandidate = true;

                // A cell found in any other clue's union is shared, and the search stops at the
                // first such union.
                for(int k = 0; k < cellUnion.size(); k++) {
                    if(i != k) {
                        boolean containsCell = containsValue(cell, cellUnion.valueAt(k));

                        if(containsCell) {
                            isCellUniqueCandidate = false;
                            break;
                        }
                        else {
                            isCellUniqueCandidate = true;
                        }
                    }
                }

                if(isCellUniqueCandidate) {
                    // The union keys are clue cells, so the claim goes to the same clue as the
                    // union.
                    addCandidate(cell, cellUnion.keyAt(i));
                }
            }
        }
    }

    private void addCandidate(int cell, int key) {
        boolean shouldAddCell = true;

        SparseIntArray candidateList = candidates.get(key);

        for(int k = 0; k < candidateList.size(); k++) {
            int existingElem = candidateList.valueAt(k);

            if(existingElem == cell) {
                shouldAddCell = false;
                break;
            }
        }

        if(shouldAddCell) {
            // Appending under key size() keeps keys contiguous, which removeFromOtherPlacements
            // and remainingCount rely on.
            candidateList.put(candidateList.size(), cell);
        }
    }

    private void collectUnion(SparseArray<ArrayList<SparseIntArray>> placements, SparseArray<SparseIntArray> cellUnion) {
        for(int i = 0; i < placements.size(); i++) {
            SparseIntArray unionList = new SparseIntArray();

            ArrayList<SparseIntArray> shapeList = placements.valueAt(i);

            for(SparseIntArray shape : shapeList) {
                for(int j = 0; j < shape.size(); j++) {
                    int cell = shape.valueAt(j);

                    boolean shouldAddCell = !containsValue(cell, unionList);

                    if(shouldAddCell) {
                        // The union is a duplicate-free list under keys 0 to n - 1.
                        unionList.put(unionList.size(), cell);
                    }
                }
            }

            // Takes the key from candidates at the same position, which matches placements because
            // both share sorted clue-cell keys.
            cellUnion.put(candidates.keyAt(i), unionList);
        }
    }

    private boolean containsValue(int value, SparseIntArray intArray) {
        boolean containsCell = false;

        for(int k = 0; k < intArray.size(); k++) {
            int elem = intArray.valueAt(k);

            if(elem == value) {
                containsCell = true;
                break;
            }
        }

        return containsCell;
    }

    // Cells claimed by one clue are removed from the placements of every other clue.
    private void removeFromOtherPlacements(SparseArray<ArrayList<SparseIntArray>> placements) {
        for(int i = 0; i < candidates.size(); i++) {
            int key = candidates.keyAt(i);

            SparseIntArray candidateList = candidates.get(key);

            for(int j = 0; j < candidateList.size(); j++) {
                // get(j) reads the j-th claim because claims are stored under keys 0 to n - 1.
                int candidateToRemove = candidateList.get(j);

                for(int k = 0; k < placements.size(); k++) {
                    // A clue's own rectangles keep its claimed cells.
                    if (placements.keyAt(k) != key) {
                        if (placements.valueAt(k) == null) {
                            break;
                        }

                        removePlacementsContaining(candidateToRemove, placements.keyAt(k));
                    }
                }
            }
        }
    }

    private void removePlacementsContaining(int value, int key) {
        ArrayList<SparseIntArray> shapeList = placements.get(key);

        // Backward so removal by index does not skip the next shape.
        for(int j = shapeList.size() - 1; j >= 0; j--) {
            SparseIntArray intArray = shapeList.get(j);

            boolean hasValue = false;

            for(int k = 0; k < intArray.size(); k++) {
                int elem = intArray.valueAt(k);

                if(elem == value) {
                    hasValue = true;
                    break;
                }
            }

            if(hasValue) {
                shapeList.remove(j);
            }
        }
    }

    // Lists every rectangle of the given area that covers the clue cell.
    private void addShapePlacements(int index, int cells, SparseArray<ArrayList<SparseIntArray>> shapes) {
        // The index is the clue cell, and its row and column anchor the straight runs.
        int row = index / side;
        int column = index % side;

        ArrayList<SparseIntArray> shapeList = new ArrayList<>();

        int factors[] = factorPair(cells);
        int width = factors[0];
        int factor = factors[1];

        // Area 16 is handled apart: on side 8 factorPair gives {8, 2}, so this adds 8 by 2 and 2
        // by 8 rectangles plus 4 by 4 squares.
        if(cells == 16) {
            addStrips(width, cells, shapeList);

            addRuns(factor, cells, shapeList);

            addSquareTiles(cells, shapeList);
        }
        else {
            // The area fits in one row or column, so straight runs are possible.
            if(cells <= side) {
                if(!isNotPerfectSquare(cells)) {
                    addHorizontalRuns(row, cells, shapeList);

                    addVerticalRuns(column, cells, shapeList);

                    addSquareTiles(cells, shapeList);
                }
                else {
                    // True for even areas from 6 up; area 6 on side 6 gives runs of 6 plus, from
                    // factorPair {3, 2}, 3 wide by 2 tall and 2 wide by 3 tall rectangles.
                    if((cells / 2 + 2) < cells && cells % 2 == 0) {
                        if(cells <= side) {
                            addHorizontalRuns(row, cells, shapeList);

                            addVerticalRuns(column, cells, shapeList);
                        }

                        addStrips(width, cells, shapeList);

                        addRuns(factor, cells, shapeList);
                    }
                    else {
                        // Odd non-square areas and area 2 get only straight runs, for example 1 by
                        // 3 and 3 by 1 for area 3.
                        addHorizontalRuns(row, cells, shapeList);

                        addVerticalRuns(column, cells, shapeList);
                    }
                }
            }
            else {
                // The area is longer than a row, so only rectangles with both sides shorter than
                // the grid are built.
                if (!isNotPerfectSquare(cells)) {
                    // A square area such as 9 on side 6 gets only 3 by 3 tiles.
                    addSquareTiles(cells, shapeList);
                } else {
                    switch (cells) {
                        case 12:
                            addStrips(4, cells, shapeList);

                            addRuns(3, cells, shapeList);

                            // Strips 2 wide are 6 tall, and runs 6 wide, so they need a side of 6.
                            if(cells / 2 <= side) {
                                addStrips(2, cells, shapeList);

                                addRuns(6, cells, shapeList);
                            }

                            break;
                        case 15: {
                            // Area 15 becomes 5 wide by 3 tall and 3 wide by 5 tall.
                            addStrips(5, cells, shapeList);

                            addRuns(3, cells, shapeList);
                        }
                        break;
                        default:
                            // Other areas take the rectangle from factorPair and its transposed
                            // form.
                            addStrips(width, cells, shapeList);

                            addRuns(factor, cells, shapeList);
                            break;
                    }
                }
            }
        }

        // Builders cover the whole grid, so this step keeps only the rectangles that contain the
        // clue cell.
        keepContaining(index, shapeList);

        shapes.put(index, shapeList);
    }

    // Smallest divisor from 2 up that divides the area and whose quotient fits in a row, returned
    // as {quotient, divisor}.
    private int[] factorPair(int cells) {
        int factor = 2;

        // On side 6 with 12 cells, 12 / 2 = 6 already fits, giving {6, 2}; 20 cells give {5, 4}.
        while((cells / factor) > side || cells % factor != 0) {
            factor++;
        }

        // The quotient becomes the first value returned and is used as the width of the first
        // rectangle.
        int width = cells / factor;

        return new int[] {width, factor};
    }

    private void keepContaining(int index, ArrayList<SparseIntArray> shapeList) {
        ListIterator<SparseIntArray> iterator = shapeList.listIterator();

        while (iterator.hasNext()) {
            SparseIntArray shape = iterator.next();

            int size = shape.size();

            for(int i = 0; i < size; i++) {
                // get(i) reads the i-th cell because shapes store cells under keys 0 to size - 1.
                if(shape.get(i) == index) {
                    break;
                }

                // Reaching the last cell without a match means the shape misses the clue.
                if(i == (size - 1)) {
                    iterator.remove();
                }
            }
        }
    }

    private void addSquareTiles(int area, ArrayList<SparseIntArray> tiles) {
        // The local side is the tile's edge and shadows the field; this.side is the grid side.
        int side = (int) Math.sqrt(area);

        int startValue = 0;
        int targetValue;
        int column = 0;
        int row = 0;

        // On side 4 with area 4 the tiles run {0,1,4,5}, {1,2,5,6}, {2,3,6,7}, {4,5,8,9} and so
        // on, ending at {10,11,14,15} after 9 tiles.
        do {
            targetValue = startValue;
            SparseIntArray tile = new SparseIntArray();

            for(int i = 0; i < area; i++) {
                tile.put(i, targetValue);

                if(i != (area - 1)) {
                    if((i + 1) % side == 0) {
                        // Jumps to the tile's next row, for example from cell 1 to cell 6 on grid
                        // side 6 with tile side 2.
                        targetValue += this.side - side + 1;
                    }
                    else {
                        targetValue++;
                    }
                }
            }

            tiles.add(tile);

            // The tile's bottom-right cell is in the last grid column, so the next tile starts on
            // the next row.
            if((targetValue %  this.side == this.side - 1)) {
                startValue = ++row * this.side;

                column = 0;
            }
            else {
                startValue = this.side * row + ++column;
            }
        } while(targetValue < cellCount - 1);
    }

    private void addRuns(int width, int cells, ArrayList<SparseIntArray> shapes) {
        // The caller passes the other factor as width, which gives the transposed rectangle.
        addStrips(width, cells, shapes);
    }

    // Rectangles that are width cells wide, slid over every start position.
    private void addStrips(int width, int cells, ArrayList<SparseIntArray> shapes) {
        // Starts at -1 so the first increment lands on cell 0.
        int targetValue = -1;

        int line = 0;
        int column = 0;

        int prevLine = 0;

        do {
            SparseIntArray shape = new SparseIntArray();

            for(int i = 0; i < cells; i++) {
                // On side 4 with width 2 and 4 cells the shapes run {0,1,4,5}, {1,2,5,6},
                // {2,3,6,7}, then {4,5,8,9}, ending at {10,11,14,15}.
                if(i != 0 && i % width == 0) {
                    line++;
                    targetValue = column + line * side;
                }
                else {
                    targetValue++;
                }

                shape.put(i, targetValue);
            }

            shapes.add(shape);

            // Stops once a shape's bottom-right cell is the last cell of the grid.
            if(targetValue != (cellCount - 1)) {
                // The shape touched the right edge, so the next one starts at column 0 one line
                // down; line * side - 1 makes the first increment land on line * side.
                if((targetValue + 1) % (side) == 0) {
                    line = prevLine + 1;
                    targetValue = line * side - 1;
                    column = 0;
                }
                else {
                    column++;
                    // One less than the next start column for the same reason as the -1 above.
                    targetValue = column + side * prevLine - 1;
                    line = prevLine;
                }

                prevLine = line;
            }
            else {
                break;
            }
        } while (true);
    }

    private void addVerticalRuns(int column, int cells, ArrayList<SparseIntArray> shapes) {
        // Number of start positions; side 6 with area 3 gives 4.
        int times = this.side - cells + 1;

        int target = 0;

        for(int i = 0; i < times; i++) {
            SparseIntArray shape = new SparseIntArray();

            for(int j = 0; j < cells; j++) {
                shape.put(j, this.side * target + column);

                target++;
            }

            shapes.add(shape);

            // Each run starts one row lower; side 6, area 3, column 2 gives {2,8,14}, {8,14,20},
            // {14,20,26}, {20,26,32}.
            target = i + 1;
        }
    }

    private void addHorizontalRuns(int line, int cells, ArrayList<SparseIntArray> shapes) {
        int times = this.side - cells + 1;

        int target = 0;

        for(int i = 0; i < times; i++) {
            SparseIntArray shape = new SparseIntArray();

            for(int j = 0; j < cells; j++) {
                shape.put(j, this.side * line + target);

                target++;
            }

            shapes.add(shape);

            // Each run starts one column further; side 4, area 3, row 1 gives {4,5,6} and {5,6,7}.
            target = i + 1;
        }
    }

    private void applySizeSettings() {
        // Levels other than 1 to 3 leave side and cellCount as they were.
        switch(level) {
            case 1:
                cellCount = 4 * 4;
                side = 4;
                break;
            case 2:
                cellCount = 6 * 6;
                side = 6;
                break;
            case 3:
                cellCount = 8 * 8;
                side = 8;
                break;
        }
    }

    private boolean isNotPerfectSquare(int elem) {
        int sqrt = (int) Math.sqrt(elem);

        return (sqrt * sqrt) != elem;
    }

    public SparseArray<SparseIntArray> getRegions() {
        return regions;
    }

    /**
     * After generate, this may hold moved clue positions rather than the ones passed in.
     */
    public SparseIntArray getCellValues() {
        return cellValues;
    }
}
