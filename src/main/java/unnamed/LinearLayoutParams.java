/*
 * A LinearLayout.LayoutParams subclass with five constructors, each passing its arguments straight
 * to the superclass.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public final class LinearLayoutParams extends LinearLayout.LayoutParams {

    public LinearLayoutParams(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    public LinearLayoutParams(int width, int height) {
        super(width, height);
    }

    public LinearLayoutParams(LinearLayout.LayoutParams source) {
        super(source);
    }

    /**
     * Overload choice is static: an argument typed MarginLayoutParams goes to the next
     * constructor, which also copies margins.
     */
    public LinearLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
    }

    public LinearLayoutParams(ViewGroup.MarginLayoutParams source) {
        super(source);
    }
}
