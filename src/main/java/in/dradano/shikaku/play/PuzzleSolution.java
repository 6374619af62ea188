/*
 * Holds a generated puzzle's cell groups and the clue cell positions, both keyed by group, as
 * PuzzleLoader fills them in.
 */
package in.dradano.shikaku.play;

import android.util.SparseArray;
import android.util.SparseIntArray;

public class PuzzleSolution {
    private SparseArray<SparseIntArray> groups;
    private SparseIntArray counts;

    public SparseArray<SparseIntArray> getGroups() {
        return groups;
    }

    public void setGroups(SparseArray<SparseIntArray> groups) {
        this.groups = groups;
    }

    public SparseIntArray getCounts() {
        return counts;
    }

    public void setCounts(SparseIntArray counts) {
        this.counts = counts;
    }
}
