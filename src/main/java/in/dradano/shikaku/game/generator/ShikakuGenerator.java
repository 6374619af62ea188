/*
 * Randomly splits a square grid of side 4, 6 or 8, chosen by level, into rectangular regions and
 * picks one clue cell in each. generate() repeats a loop until no cell is left free. Each pass
 * picks a free cell, finds the horizontal run of free cells through it, finds the rows that every
 * column of that run has free, shrinks the width and then the height at random, and claims the
 * resulting rectangle. A one-cell result claims nothing and instead returns a neighbouring
 * region's cells to the free pool. The steps pass their results through the shared fields
 * freeCells, rowCells, shapeCells, regions and random, so they must run in the order generate
 * uses, and setLevel must be called first.
 */
package in.dradano.shikaku.game.generator;

import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Random;

public class ShikakuGenerator {

    /**
     * Only the side length, grid.length, is read; every cell is numbered row * length + column.
     */
    private int[] [] grid;
    private int level;
    /**
     * Cells not yet in any region; generate stops when this list is empty.
     */
    private ArrayList<Integer> freeCells;
    private Random random;
    /**
     * Sorted horizontal run of free cells from collectRowCells, cut in place by trimToRun; its
     * final size is the region width.
     */
    private ArrayList<Integer> rowCells;
    /**
     * After intersectAll, the leftmost cell of each shared free row; after chooseColumnShape, one
     * such cell per region row, stepping down by the side length.
     */
    private ArrayList<Integer> shapeCells;

    /**
     * Region key to (position 0..n-1 to cell); keys only grow, so a released region leaves a gap
     * in the keys.
     */
    public SparseArray<SparseIntArray> regions;
    /**
     * Region key to the cell that shows that region's number.
     */
    public SparseIntArray clues;

    public ShikakuGenerator() {}
    /**
     * Only 1, 2 and 3 are accepted; any other value, including the default 0 when this is never
     * called, makes generate throw IllegalStateException from initGrid.
     */
    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Generates the puzzle (clue regions)
     * First splits the grid into random rectangular regions
     * Then selects a random clue cell (value) in every region, so those cells appear on the screen
     */
    public void generate() {

        regions = new SparseArray<SparseIntArray>();
        initGrid(level);
        initFreeCells(level);
        random = new Random();
        int size = grid.length;
        // releaseNeighbourRegion can put cells back into freeCells, so the number of passes has no
        // fixed bound.
        do {

            int cell = pickRandomFreeCell();
            int row = cell / size;
            int column = cell % size;
            collectRowCells (cell, column);
            buildShapes (cell, row);
            trimToRun(rowCells);
            chooseColumnShape (shapeCells);

            // Example on a 4x4 empty grid: cell 6 gives the run [4,5,6,7] and the shared rows
            // [0,4,8,12]; trimming to [5,6] gives width 2; a height of 2 starting at index 1 gives
            // [4,8]; the loop below then claims 4, 5, 8 and 9.
            int width = rowCells.size();
            int height = shapeCells.size();
            int area = width * height;

            // The one cell is left free, so a later pass can pick it again once a neighbouring
            // region has been freed.
            if (area == 1) {
                // this cannot be used
                // search a neigbouring region area.
                releaseNeighbourRegion(shapeCells.get(0));
            }
            else {
                // The counter keys run 0..n-1 with no gaps, which lets releaseNeighbourRegion read
                // cells with get(item_id).
                SparseIntArray regionCells = new SparseIntArray(area);
                int counter = 0;
                for (int row_id = 0; row_id < height; row_id++) {
                    for (int column_id = 0; column_id < width; column_id++) {
                        // Keeping value as an Integer makes freeCells.remove(value) remove by
                        // value; with an int it would remove by index.
                        Integer value = shapeCells.get(row_id) + column_id;
                        if (freeCells.contains(value)) {

                            value = shapeCells.get(row_id) + column_id;
                            regionCells.put(counter, value);

                            //removing the cells of the region from the free cells
                            freeCells.remove(value);
                            counter++;
                        }
                    }
                }

                // keyAt(size - 1) is the largest key because SparseArray keeps keys sorted, so
                // each new region gets a key one above the current largest.
                if (this.regions.size() == 0)
                    this.regions.put(0, regionCells);
                else {
                    int key = this.regions.keyAt(this.regions.size() - 1);
                    this.regions.put(key + 1, regionCells);
                }
            }

        } while (hasNonmappedCells());

        // add number to the regions
        // collect the regions with only 2 cells.
        SparseIntArray smallRegions = new SparseIntArray();
        clues = new SparseIntArray(this.regions.size());
        for (int region_key = 0; region_key < this.regions.size(); region_key++) {
            int key = this.regions.keyAt(region_key);
            SparseIntArray region = this.regions.get(key);
            // smallRegions maps 0, 1, 2 and so on to the keys of two-cell regions, so get(index)
            // works in the loop further down.
            if (region.size() == 2)
            	smallRegions.put(smallRegions.size(), key);
            //Choosing the cell which has the clue
            //The clue cell is chosen in random
            int index = random.nextInt(region.size());
            int clue = region.valueAt(index);
            this.clues.put(key, clue);
        }

        // for all small region, check neighbours
        if (smallRegions.size() >= 2) {

            for (int smallregion_key = 0; smallregion_key < smallRegions.size(); smallregion_key++) {

               int smallregion = smallRegions.get(smallregion_key);
               int smallRegion_clue = this.clues.get(smallregion);
               int smallRegion_row = smallRegion_clue / size;
               int smallRegion_column = smallRegion_clue % size;

               int changeRegion_index = -1;
               // check neighbour
               if (smallRegion_row == 0) {
                   if (smallRegion_column == 0) {
                       if (isInRegion(smallRegion_clue + size + 1, smallRegions))
                           changeRegion_index = this.clues.indexOfValue(smallRegion_clue + size + 1);
                   } else if (smallRegion_column == size - 1) {
                       if (isInRegion(smallRegion_clue + (size - 1), smallRegions))
                           changeRegion_index = this.clues.indexOfValue(smallRegion_clue + (size - 1));
                   } else {
                           if (isInRegion(smallRegion_clue + size + 1, smallRegions))
                               changeRegion_index = this.clues.indexOfValue(smallRegion_clue + size + 1);
                           else if (isInRegion(smallRegion_clue + (size - 1), smallRegions))
                               changeRegion_index = this.clues.indexOfValue(smallRegion_clue + (size - 1));
                       }
                   } else if (smallRegion_column == 0) {
                       if (smallRegion_row == size - 1) {
                           if (isInRegion(smallRegion_clue - (size - 1), smallRegions))
                               changeRegion_index = this.clues.indexOfValue(smallRegion_clue - (size - 1));
                       } else {
                           if (isInRegion(smallRegion_clue - (size - 1), smallRegions))
                               changeRegion_index = this.clues.indexOfValue(smallRegion_clue - (size - 1));
                           else if (isInRegion(smallRegion_clue + (size + 1), smallRegions))
                               changeRegion_index = this.clues.indexOfValue(smallRegion_clue + (size + 1));
                       }
                   } else {
                       if (smallRegion_row == size - 1) {
                           if (smallRegion_column == size - 1) {
                               if (isInRegion(smallRegion_clue - (size + 1), smallRegions))
                                   changeRegion_index = this.clues.indexOfValue(smallRegion_clue - (size + 1));
                           } else {
                               if (isInRegion(smallRegion_clue - (size + 1), smallRegions))
                                   changeRegion_index = this.clues.indexOfValue(smallRegion_clue - (size + 1));
                               else if (isInRegion(smallRegion_clue - (size - 1), smallRegions))
                                   changeRegion_index = this.clues.indexOfValue(smallRegion_clue - (size - 1));
                           }
                       } else {
                           if (smallRegion_column == size - 1) {
                               if (isInRegion(smallRegion_clue - (size + 1), smallRegions))
                                   changeRegion_index = this.clues.indexOfValue(smallRegion_clue - (size + 1));
                               else if (isInRegion(smallRegion_clue + (size - 1), smallRegions))
                                   changeRegion_index = this.clues.indexOfValue(smallRegion_clue + (size - 1));

                           } else {
                               if (isInRegion(smallRegion_clue - (size + 1), smallRegions))
                                   changeRegion_index = this.clues.indexOfValue(smallRegion_clue - (size + 1));
                               else if (isInRegion(smallRegion_clue - (size - 1), smallRegions))
                                   changeRegion_index = this.clues.indexOfValue(smallRegion_clue - (size - 1));
                               else if (isInRegion(smallRegion_clue + (size - 1), smallRegions))
                                   changeRegion_index = this.clues.indexOfValue(smallRegion_clue + (size - 1));
                               else if (isInRegion(smallRegion_clue + (size + 1), smallRegions))
                                   changeRegion_index = this.clues.indexOfValue(smallRegion_clue + (size + 1));
                           }
                       }
                   }
                   // has a diagonal neighbour which is also a small region: move its clue
                   if (changeRegion_index != -1) {
                       // changeRegion_index is a position in clues, so keyAt turns it back into a
                       // region key.
                       int changeRegion_key = this.clues.keyAt(changeRegion_index);
                       int changeRegion_clue = this.clues.get(changeRegion_key);
                       SparseIntArray changeRegion = this.regions.get(changeRegion_key);

                       // Cells are taken in position order, so the clue moves to the first cell of
                       // that region that is not the current clue; in a two-cell region that is
                       // the other cell.
                       for (int k = 0; k < changeRegion.size(); k++) {
                            int newClue = changeRegion.valueAt(k);
                            if (newClue != changeRegion_clue){
                                this.clues.put(changeRegion_key, newClue);
                                break;
                            }
                       }
                   }
            }

        }
    }

    /**
     * True only when some region's clue equals value and that region's key is one of the two-cell
     * keys in smallRegions; clue cells are unique because regions do not share cells.
     */
    private boolean isInRegion(int value, SparseIntArray smallRegions) {
        //find in clues
        int index = this.clues.indexOfValue(value);

        // is in the small region?
        if (index != -1) {
            if (smallRegions.indexOfValue(this.clues.keyAt(index)) >= 0)
                return true;
        }
        return false;
    }

    /**
     * Finds a region next to the passed 'cell', and releases it for later regioning
     * Called in case when a shape is only ONE cell
     * @param cell
     */
    private void releaseNeighbourRegion(Integer cell) {


    	int size = grid.length;

    	//Determine the row position of this cell
    	//Row position = rounded cell/size
    	int rowPosition = cell / size;
    	// Example with size 4 and cell 6: row 1, column 2; the row spans 4..7, and column 2 ends
    	// at 14.
    	int columnPosition = cell % size;
		
    	//Getting the first element of current row
    	int current_first = rowPosition * size;
    	
    	//Getting the last element of current row
    	int current_last = (rowPosition * size) + (size - 1);
        
    	//Getting the last element of current column
        int maxColumn = ((size - 1) * size + columnPosition);
        
    	int cell_previous = (cell - 1);
    	int cell_next = (cell) + 1;
    	int cell_up = (cell) - size;
        int cell_down = (cell) + size;

        
        //Associative array
        SparseArray<SparseIntArray> possible_regions = new SparseArray<SparseIntArray>();
        
        if (cell_previous >= current_first)
        	findRegionContaining (cell_previous, possible_regions);

        if (cell_next <= current_last)
        	findRegionContaining (cell_next, possible_regions);

        // cell_up >= columnPosition holds only when the cell is below row 0, and cell_down <=
        // maxColumn only when it is above the last row, so a neighbour is never read off the grid.
        if (cell_up >= columnPosition)
         	findRegionContaining (cell_up, possible_regions);

        if (cell_down <= maxColumn)
            findRegionContaining (cell_down, possible_regions);
        
        // Neighbours in the same region collapse to one entry because possible_regions is keyed by
        // region key, so each adjacent region has the same chance. If no neighbour belongs to a
        // region, nothing changes.
        if (possible_regions.size() != 0) {
        	int random_region_position = random.nextInt(possible_regions.size());
        	int region_key = possible_regions.keyAt(random_region_position);
        	SparseIntArray region = possible_regions.get(region_key);
            this.regions.remove(region_key);
	        for (int item_id = 0; item_id < region.size(); item_id++) {
				// Region maps are keyed 0..n-1, so get(item_id) returns the cell at each position.
				int value = region.get(item_id);
	            freeCells.add(value);
	        }
	        Collections.sort(this.freeCells);
        }
    }
    
	/**
	 * Copies the first region containing the given cell into possible_regions
	 * @param value
	 * @param possible_regions
	 */
    private void findRegionContaining(int value,
			SparseArray<SparseIntArray> possible_regions) {

        // Only the first region holding the cell is copied; the copy lets the caller remove the
        // original from regions while still reading its cells.
        for (int region_id = 0; region_id < this.regions.size(); region_id++){
        	int region_key = this.regions.keyAt(region_id);
        	SparseIntArray region = this.regions.get(region_key);
        	if (region.indexOfValue(value) >= 0) {
        		possible_regions.put(region_key, region.clone());
        		break;
        	}
        }
	}

    /**
     * Collects the contiguous horizontal range of free cells containing @column
     * @param current_cell
     * @param column
     */
	private void collectRowCells(int current_cell, int column) {

        rowCells = new ArrayList<Integer>();

        // from the column to the beginning
        for (int i = current_cell; i >= (current_cell - column); i--) {
            if (freeCells.contains(i))
                rowCells.add(i);
            else
                break;
        }

        // form the column to the end
        for (int i = (current_cell + 1); i <= ((current_cell) + ((grid.length - (column + 1)))); i++) {
            if (freeCells.contains(i))
                rowCells.add(i);
            else
                break;
        }
        // The left walk adds cells in descending order, so sorting restores left-to-right order,
        // which trimToRun and intersectAll depend on.
        Collections.sort(rowCells);

    }

    /**
     * Computes the set of rows which are possible to form with the already collected columns
     * @param current_cell
     * @param row
     */
	private void buildShapes(int current_cell, int row) {
		ArrayList<ArrayList<Integer>> shapes = new ArrayList<ArrayList<Integer>>(rowCells.size());

        for(int rowCell : rowCells) {
            ArrayList<Integer> column = new ArrayList<Integer>();
            // start is the top cell of this cell's column; each column is walked up and down from
            // the picked row, stopping at the first cell that is not free.
            int start = rowCell - (grid.length * row);
            // from the row to top
            for (int cell = rowCell; cell >= start; cell -= grid.length) {
                if (freeCells.contains(cell))
                    column.add(cell);
                else
                    break;
            }
            // form the row to bottom
            for (int cell = rowCell + grid.length; cell <= (rowCell + (grid.length - (row + 1)) * grid.length); cell += grid.length) {
                if (freeCells.contains(cell))
                    column.add(cell);
                else
                    break;
            }
            Collections.sort(column);
            shapes.add(column);
        }

        // intersect
        shapeCells = intersectAll(shapes);
		
	}
	
    /**
     * rows holds one list per run cell, so it is never empty. Each list is a vertical run through
     * the picked row, so what they share is a run of rows that contains that row.
     */
    private ArrayList<Integer> intersectAll(ArrayList<ArrayList<Integer>> rows) {
        Iterator<ArrayList<Integer>> iterator = rows.iterator();
        ArrayList<Integer> result = iterator.next();
        while (iterator.hasNext()) {
            result = intersect(result, iterator.next());
        }
        int loops = rowCells.size();
        for (int i = 0; i < result.size(); i++) {
            // The intersected cells belong to the last, rightmost column. Subtracting run length -
            // 1 moves them to the leftmost column of the untrimmed run. Example: [3,7,11,15] with
            // 4 run cells becomes [0,4,8,12].
            int item = result.get(i) - (loops - 1) ;
            result.set(i, item);
        }

        return result;
    }

    /**
     * For each cell in list1, the cell of list2 in the same row is kept, so rows missing from
     * either list drop out and the result takes list2's values.
     */
    private ArrayList<Integer> intersect(ArrayList<Integer> list1, ArrayList<Integer> list2) {
        final int size = grid.length;
        ArrayList<Integer> result = new ArrayList<Integer>();
        for (Integer first : list1)  {
            int row = (first / size);
            for (Integer second : list2)
            	if (row == (second / size)) {
            		result.add(second);
            		break;
            	}
        }

        return result;
    }
	
	private void trimToRun(ArrayList<Integer> column) {

            // in is the new length (1..n) and from the start position (0..n-in). Example: n = 4,
            // in = 2, from = 1 gives [5,6] from [4,5,6,7]; the list is assumed to be consecutive
            // cells.
            int in = random.nextInt(column.size()) + 1;
            int from = random.nextInt((column.size() - in) + 1);
            Integer to_add = column.get(from);
            column.clear();
            for (int run = 0; run < in; run++) {
                column.add(to_add + run);
        }
	}

	/**
	 * The height is capped according to the level and the trimmed width, so that wide regions get
	 * short heights. Example at level 2 (size 6): width 5 with 4 free rows gives a height of 1 or
	 * 2.
	 */
	private void chooseColumnShape(ArrayList<Integer> column) {

            int columnSize = column.size();
            int size = grid.length;
            int rowsSize = rowCells.size();

        int shape;
        switch (level) {
            case 1:
                if (rowsSize == size) {
                    shape = 1;
                }
                else if (rowsSize == (size - 1) && columnSize > (size / 2))
                        shape = random.nextInt((size / 2)) + 1;
                else if (rowsSize == (size / 2) && columnSize > (size - 1))
                        shape = random.nextInt((size - 1)) + 1;
                else
                    shape = random.nextInt(columnSize) + 1;
                break;
            case 2:
                if ((rowsSize == size || rowsSize == (size - 1)) && columnSize > 2) {
                       shape = random.nextInt(2) + 1;
                    } else if (rowsSize == (size - 2) && columnSize > 3) {
                           shape = random.nextInt(3) + 1;
                    } else if (rowsSize == (size - 3) && columnSize > 4) {
                           shape = random.nextInt(4) + 1;
                    } else
                       shape = random.nextInt(columnSize) + 1;
                break;
            case 3:
                if ((rowsSize == size || rowsSize == (size - 1) || rowsSize == (size - 2)) && columnSize > 2) {
                       shape = random.nextInt(2) + 1;
                    } else if (rowsSize == (size - 3) && columnSize > 3) {
                           shape = random.nextInt(3) + 1;
                    } else if (rowsSize == (size / 2) && columnSize > 4) {
                        shape = random.nextInt(4) + 1;
                    } else if (rowsSize == ((size / 2) - 1) && columnSize > 5) {
                        shape = random.nextInt(5) + 1;
                    } else
                           shape = random.nextInt(columnSize) + 1;
                break;
            default:
                shape = 0;
                break;
        }

		// Like trimToRun, a random start is picked so that all shape rows fit in the free rows;
		// the cells then step by size, one per row.
		int from = random.nextInt(columnSize - shape + 1);
        Integer to_add = column.get(from);
        column.clear();
        for (int run = 0; run < (shape * size); run += size)
            column.add(to_add + run);
		
	}

    /**
     * Every level's batch equals its grid side squared, so every cell starts free.
     */
    private void initFreeCells(int level) {

        freeCells = new ArrayList<Integer>();
        int batch;
        switch (level) {
            case 1:
                batch = 16;
                break;
            case 2:
                batch = 36;
                break;
            case 3:
                batch = 64;
                break;
            default:
                throw new IllegalStateException("Cannot identify level with value " + level);
        }

        for (int i = 0; i < batch; i++) {
            freeCells.add(i);
        }
    }
    
    private boolean hasNonmappedCells() {
        return (freeCells.size() > 0);
	}
    
	private int pickRandomFreeCell() {

        // Picking by list position gives every free cell the same chance, whatever its number.
        int random_value = random.nextInt(freeCells.size());
        return freeCells.get(random_value);
	}

    /**
     * Initializes the Grid of required size depending on the level
     * @param level - Level of the game
     * <code>1</code> - Level 1
     * <code>2</code> - Level 2
     * <code>3</code> - Level 3
     */
	private void initGrid(int level) {
		// Must stay in step with the batch sizes in initFreeCells: sides 4, 6 and 8 match 16, 36
		// and 64 cells.
		switch (level) {
		case 1: {
			grid = new int[4][4];
			break;
		}
		case 2: {
			grid = new int[6][6];
			break;
		}
		case 3: {
			grid = new int[8][8];
			break;
		}
        default:
            throw new IllegalStateException("Cannot identify level with value " + level);
		}
	}

}
