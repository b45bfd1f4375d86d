/*
 * Inflates v_my_status_dialog into an untitled, full-width transparent dialog. It maps type to an
 * icon, a Turkish title and a title colour, and shows msg beneath. The button dismisses it, and
 * setCustomDismiss hooks code that runs after it closes. The constructor does not show it.
 */
package tr.brirovex.gaziantep.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import tr.brirovex.gaziantep.ekipsackolik.R;

/**
 * The status message of every screen (APP.show_status). type 0 and 3: success, 1: error
 * (a connection error or a refusal), 2: warning; each has its own icon, title and colour. "Tamam" closes it.
 */
public class MyStatusDialog extends Dialog {

    public MyStatusDialog(Activity activity, Context context, int type, String msg) {
        super(context);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.v_my_status_dialog);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        ImageView v_icon = (ImageView) findViewById(R.id.v_icon);
        TextView v_title = (TextView) findViewById(R.id.v_title);
        TextView v_message = (TextView) findViewById(R.id.v_message);

        // Only 1 and 2 are tested; 0, 3 and every other value, e.g. -1, fall through to success.
        if (type == 1) {
            v_icon.setImageResource(R.drawable.v_error_icon);
            v_title.setText("Hata");
            // Opaque colours from #RRGGBB strings: dark red for errors, orange for warnings, green
            // for success.
            v_title.setTextColor(Color.parseColor("#C62828"));
        } else if (type == 2) {
            v_icon.setImageResource(R.drawable.warning_icon);
            v_title.setText("Uyarı");
            v_title.setTextColor(Color.parseColor("#EF6C00"));
        } else {
            v_icon.setImageResource(R.drawable.success_icon);
            v_title.setText("Başarılı");
            v_title.setTextColor(Color.parseColor("#2E7D32"));
        }
        v_message.setText(msg);

        // The button's listener is fixed here, with no setter to replace it.
        findViewById(R.id.v_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Runs on any dismissal, including the button and the back key, and replaces any earlier
     * dismiss listener.
     */
    public void setCustomDismiss(DialogInterface.OnDismissListener custom_dismiss) {
        setOnDismissListener(custom_dismiss);
    }
}
