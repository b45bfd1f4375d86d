/*
 * Inflates v_my_alert_dialog into an untitled, transparent-background dialog that spans the screen
 * width. It fills the icon, title and message, and gives both buttons one shared listener that
 * dismisses. The two setters swap a button's listener later. The constructor does not show the
 * dialog, so callers call show().
 */
package tr.brirovex.gaziantep.views;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import tr.brirovex.gaziantep.ekipsackolik.R;

/**
 * A question with the given icon and two buttons. Each button closes the dialog unless
 * setPositiveClicl / setNegativeClicl gives it another click.
 */
public class MyAlertDialog extends Dialog {
    /**
     * Kept as fields only so the setters can reach the buttons after construction.
     */
    TextView v_positive, v_negative;

    public MyAlertDialog(Activity activity, int icon, String title, String msg, String positive, String negative,
            boolean cancelable) {
        super(activity);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.v_my_alert_dialog);
        // Applied after setContentView so the window fills the screen width instead of wrapping
        // the layout.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setCancelable(cancelable);

        ((ImageView) findViewById(R.id.v_icon)).setImageResource(icon);
        ((TextView) findViewById(R.id.v_title)).setText(title);
        ((TextView) findViewById(R.id.v_message)).setText(msg);

        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        v_positive = (TextView) findViewById(R.id.v_positive);
        v_positive.setText(positive);
        v_positive.setOnClickListener(close);
        v_negative = (TextView) findViewById(R.id.v_negative);
        v_negative.setText(negative);
        v_negative.setOnClickListener(close);
    }

    /**
     * Replaces the closing listener outright; a listener that should also close the dialog must
     * call dismiss() itself.
     */
    public void setPositiveClicl(View.OnClickListener listener) {
        v_positive.setOnClickListener(listener);
    }

    /**
     * Same replacement for the second button: the shared close listener no longer runs for it.
     */
    public void setNegativeClicl(View.OnClickListener listener) {
        v_negative.setOnClickListener(listener);
    }
}
