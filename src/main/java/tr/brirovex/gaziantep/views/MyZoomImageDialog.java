/*
 * Uses the full-screen Theme_Black_NoTitleBar theme, so it needs no window feature or layout
 * sizing. Exactly one of the two image views stays visible, chosen by useUrl.
 */
package tr.brirovex.gaziantep.views;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import tr.brirovex.gaziantep.ekipsackolik.R;

/**
 * One image on the whole screen under its title: the url (useUrl) loaded by Fresco, else the
 * bitmap. "Kapat" closes it.
 */
public class MyZoomImageDialog extends Dialog {

    public MyZoomImageDialog(Activity activity, String title, String url, Bitmap bitmap, boolean useUrl) {
        super(activity, android.R.style.Theme_Black_NoTitleBar);
        setContentView(R.layout.v_my_zoom_image_dialog);

        ((TextView) findViewById(R.id.v_title)).setText(title);

        SimpleDraweeView v_image_url = (SimpleDraweeView) findViewById(R.id.v_image_url);
        ImageView v_image = (ImageView) findViewById(R.id.v_image);
        // With useUrl true the bitmap is ignored; with it false the url is never parsed.
        if (useUrl) {
            v_image.setVisibility(View.GONE);
            // FIT_CENTER keeps the aspect ratio and shows the whole image inside the view.
            v_image_url.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            // Fresco fetches and decodes the url asynchronously.
            v_image_url.setImageURI(Uri.parse(url));
        } else {
            v_image_url.setVisibility(View.GONE);
            v_image.setImageBitmap(bitmap);
        }

        findViewById(R.id.v_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
