/*
 * Inflates v_my_dialog into an untitled, full-width transparent dialog and picks the icon from
 * type. It fills the title, message and button text, and gives the button a dismissing listener
 * that setPositiveClicl can replace. The caller shows it.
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
 * A message with one button. type "0" shows the success icon, any other type the warning icon.
 * The button closes the dialog unless setPositiveClicl gives it another click.
 */
public class MyDialog extends Dialog {
    /**
     * A field so that setPositiveClicl can reach the button after construction.
     */
    TextView v_button;

    public MyDialog(Activity activity, String type, String title, String msg, String button, boolean cancelable) {
        super(activity);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.v_my_dialog);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setCancelable(cancelable);

        ImageView v_icon = (ImageView) findViewById(R.id.v_icon);
        // contentEquals is an exact match, so "00" or " 0" get the warning icon, and a null type
        // throws here.
        v_icon.setImageResource(type.contentEquals("0") ? R.drawable.success_icon : R.drawable.warning_icon);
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
     * The new listener replaces the dismissing one, so it must call dismiss() if the dialog should
     * close.
     */
    public void setPositiveClicl(View.OnClickListener listener) {
        v_button.setOnClickListener(listener);
    }
}
