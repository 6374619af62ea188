/*
 * Receives a cell's bounds to start or toggle a selection, and PlaySquaresLayout implements it.
 */
package in.dradano.shikaku.play;

public interface SelectionListener {
    void onSelectionChanged(int top, int bottom, int left, int right);
}
