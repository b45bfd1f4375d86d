/*
 * Opens from the left edge as a 280 dp wide, full-height dialog filled from APP.main_user. Logout
 * clears the user both in memory and in the saved preferences before it switches screens.
 */
package tr.brirovex.gaziantep.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import tr.brirovex.gaziantep.ekipsackolik.APP;
import tr.brirovex.gaziantep.ekipsackolik.R;
import tr.brirovex.gaziantep.ekipsackolik.app.user.LoginOptions;

/**
 * Main's side menu: the user's name and e-mail and "Çıkış Yap", which forgets the saved user,
 * opens LoginOptions and closes the screen that opened the menu. Only shown with a user.
 */
public class MySlideMenuDialog extends Dialog {
    /**
     * Kept for the logout click, which starts LoginOptions from this activity and then finishes
     * it.
     */
    Activity m_activity;

    public MySlideMenuDialog(Activity activity) {
        super(activity);
        m_activity = activity;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.v_my_slide_menu_dialog);
        // 280 dp is converted to pixels with the screen density, e.g. 560 px at density 2.0.
        getWindow().setLayout((int) (280 * activity.getResources().getDisplayMetrics().density),
                WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setGravity(Gravity.START | Gravity.TOP);

        ((TextView) findViewById(R.id.v_name)).setText(APP.main_user.name + " " + APP.main_user.surname);
        ((TextView) findViewById(R.id.v_email)).setText(APP.main_user.email);

        findViewById(R.id.v_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                APP.main_user = null;
                APP.e.putString("USER", null);
                // commit() writes synchronously, so the cleared "USER" value is stored before the
                // screens change.
                APP.e.commit();
                m_activity.startActivity(new Intent(m_activity, LoginOptions.class));
                // Dismissed before finish() so the dialog window is not left attached to a
                // finishing activity.
                dismiss();
                m_activity.finish();
            }
        });

        findViewById(R.id.v_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
