/*
 * Builds its content in code rather than from a layout: a vertical, centred LinearLayout with an
 * indeterminate ProgressBar above a white TextView. That layout is the content of an untitled
 * dialog whose window background is transparent.
 */
package tr.brirovex.gaziantep.extras;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The wait indicator of every screen: a spinning ProgressBar with the message under it, on a
 * transparent window. An empty message shows the spinner alone.
 */
public class TransparentProgressDialog extends Dialog {

    public TransparentProgressDialog(Context context, String message, boolean cancelable) {
        super(context);
        // Must come before setContentView; window features cannot be requested once content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With false, the back key cannot dismiss it, so only code closes the wait indicator.
        setCancelable(cancelable);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        layout.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView tv_message = new TextView(context);
        // White because the transparent window leaves the text over whatever lies beneath it.
        tv_message.setTextColor(Color.WHITE);
        tv_message.setGravity(Gravity.CENTER);
        tv_message.setText(message);
        // Null and "" both hide the TextView with GONE, so it takes no space and the spinner stays
        // centred.
        tv_message.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
        layout.addView(tv_message, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(layout);
    }
}
