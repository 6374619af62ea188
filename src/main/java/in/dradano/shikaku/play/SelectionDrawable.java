/*
 * Wraps a drawable so it can be moved over the grid as a selection rectangle and tagged with the
 * group it stands for.
 */
package in.dradano.shikaku.play;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

public class SelectionDrawable extends Drawable {

    private Drawable innerDrawable;
    private Integer groupId;

    public SelectionDrawable(Drawable d) {
        this.innerDrawable = d;
    }

    @Override
    public void draw(Canvas canvas) {
        innerDrawable.draw(canvas);
    }

    /**
     * Alpha and color filter requests are ignored, so the wrapped drawable draws unchanged.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    /**
     * Keeps the wrapped drawable's bounds and this drawable's own bounds in step, so getBounds
     * serves overlap and containment tests while draw paints in the same place.
     */
    public void setRegion(int left, int top, int right, int bottom) {
        innerDrawable.setBounds(left, top, right, bottom);
        setBounds(left, top, right, bottom);
        invalidateSelf();
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    /**
     * Call only after setGroupId, since the Integer field is unboxed here.
     */
    public int getGroupId() {
        return this.groupId;
    }
}
