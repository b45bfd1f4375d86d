/*
 * Splits the message once on the literal "[-]" and uses the pieces for the title, the text and the
 * button label. It installs a dismissing button listener. setButtonClick and setCustomDismiss
 * attach the caller's behaviour afterwards, and the constructor does not show the dialog.
 */
package tr.brirovex.gaziantep.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import tr.brirovex.gaziantep.ekipsackolik.R;

/**
 * A server message, "title[-]text[-]link[-]ACTION": shows the title and the text. The button
 * reads "Güncelle" when ACTION is UPDATE, else "Tamam"; it closes the dialog unless the caller
 * sets its own click with setButtonClick.
 */
public class MyInfoDialog extends Dialog {
    TextView v_button;

    public MyInfoDialog(Activity activity, String message) {
        super(activity);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.v_my_info_dialog);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // Example: "Yeni sürüm[-]Lütfen güncelleyin[-]link[-]UPDATE" yields four parts, so the
        // button reads "Güncelle"; the third part is not read here.
        String[] parts = message.split("\\[-\\]");
        TextView v_title = (TextView) findViewById(R.id.v_title);
        TextView v_message = (TextView) findViewById(R.id.v_message);
        // These guards handle shorter messages: one without "[-]" fills only the title, and split
        // drops trailing empty parts.
        v_title.setText(parts.length > 0 ? parts[0] : "");
        v_message.setText(parts.length > 1 ? parts[1] : "");

        v_button = (TextView) findViewById(R.id.v_button);
        // The match is case-sensitive and exact, so "update" or "UPDATE " gives "Tamam".
        v_button.setText(parts.length > 3 && parts[3].contentEquals("UPDATE") ? "Güncelle" : "Tamam");
        v_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Replaces the dismissing listener, so a caller's listener must call dismiss() to close the
     * dialog.
     */
    public void setButtonClick(View.OnClickListener listener) {
        v_button.setOnClickListener(listener);
    }

    /**
     * Runs on every close, whether by the button, the back key or code.
     */
    public void setCustomDismiss(DialogInterface.OnDismissListener custom_dismiss) {
        setOnDismissListener(custom_dismiss);
    }
}
