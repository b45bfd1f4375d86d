/*
 * Builds an untitled, full-width dialog from v_my_announcement_dialog and loads the banner image
 * into a Fresco SimpleDraweeView from item.getImage(). It sets the title and description, then
 * calls show() as its last step, so creating one is enough to display it.
 */
package tr.brirovex.gaziantep.views;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import tr.brirovex.gaziantep.classes.BannerItem;
import tr.brirovex.gaziantep.ekipsackolik.R;

/**
 * A campaign or banner: its image, title and text. It shows itself; "Kapat" closes it.
 */
public class MyAnnouncementDialog extends Dialog {

    public MyAnnouncementDialog(Activity activity, BannerItem item) {
        super(activity);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.v_my_announcement_dialog);
        // Set after setContentView so the width matches the screen rather than the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        ((SimpleDraweeView) findViewById(R.id.v_image)).setImageURI(item.getImage());
        ((TextView) findViewById(R.id.v_title)).setText(item.getTitle());
        ((TextView) findViewById(R.id.v_message)).setText(item.getDesc());

        // There is no setCancelable call, so the Dialog default applies and the back key also
        // closes it.
        findViewById(R.id.v_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        show();
    }
}
