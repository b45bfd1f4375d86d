/*
 * Inflates v_my_dialog_center into an untitled, full-width transparent dialog with the caller's
 * icon resource, title, message and button text. The constructor does not show it.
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
 * A centred message with the given icon and one button. The button closes the dialog unless
 * setNegativeClicl gives it another click.
 */
public class MyDialogCenter extends Dialog {
    /**
     * Kept so setNegativeClicl can swap the button's listener after construction.
     */
    TextView v_button;

    public MyDialogCenter(Activity activity, int icon, String title, String msg, String button, boolean cancelable) {
        super(activity);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.v_my_dialog_center);
        // Follows setContentView so the dialog spans the screen width.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // With cancelable false, the back key cannot close it, so the button's listener is the way
        // out.
        setCancelable(cancelable);

        ((ImageView) findViewById(R.id.v_icon)).setImageResource(icon);
        ((TextView) findViewById(R.id.v_title)).setText(title);
        ((TextView) findViewById(R.id.v_message)).setText(msg);

        v_button = (TextView) findViewById(R.id.v_button);
        v_button.setText(button);
        v_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Targets the single button and replaces its dismiss listener, so the new listener must call
     * dismiss() itself to close the dialog.
     */
    public void setNegativeClicl(View.OnClickListener listener) {
        v_button.setOnClickListener(listener);
    }
}
