/*
 * Adds no behaviour to AppCompatEditText: each of its three constructors only forwards its
 * arguments to the matching superclass constructor.
 */
package tr.brirovex.gaziantep.extras;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The edit text of the note and reservation message fields.
 */
public class ActionEditText extends AppCompatEditText {

    public ActionEditText(Context context) {
        super(context);
    }

    /**
     * Inflating the view from a layout calls this two-argument constructor.
     */
    public ActionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
