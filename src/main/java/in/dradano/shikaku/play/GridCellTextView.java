/*
 * A text view for one grid cell. It takes whatever size its parent offers and, when a finger goes
 * down on it, reports its own edges to a registered selection listener.
 */
package in.dradano.shikaku.play;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import butterknife.ButterKnife;

public class GridCellTextView extends AppCompatTextView {

    private SelectionListener callback;

    public GridCellTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ButterKnife.bind(this, this);
    }

    public GridCellTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ButterKnife.bind(this, this);
    }

    public GridCellTextView(Context context) {
        super(context);
        ButterKnife.bind(this, this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Only the size part of each spec is read and the mode is ignored, so the cell never sizes
        // itself to its text.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:

                int l = getLeft();
                int t = getTop();
                int r = getRight();
                int b = getBottom();

                // Arguments go top, bottom, left, right, in the parent's coordinates. A listener
                // must be set before the first press.
                callback.onSelectionChanged(t, b, l ,r);

                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                break;
        }
        // Returning false, even for a down event, leaves the touch unconsumed, so Android does not
        // deliver the rest of that gesture to this view.
        return false;
    }

    public void setCallback(SelectionListener callback) {
        this.callback = callback;
    }
}
