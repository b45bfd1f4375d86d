/*
 * Shows the logged-in user's code as text and as a QR bitmap built by QRCodeEncoder. onCreate
 * first checks APP.main_user; when it is null, it opens LoginOptions and finishes before any
 * layout is set. That guard lets every later line read main_user.code, and the title is fixed text
 * rather than an intent extra.
 */
package tr.brirovex.gaziantep.ekipsackolik.app.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import tr.brirovex.gaziantep.ekipsackolik.APP;
import tr.brirovex.gaziantep.ekipsackolik.R;
import tr.brirovex.gaziantep.ekipsackolik.app.user.LoginOptions;
import tr.brirovex.gaziantep.extras.MyTextView;
import tr.brirovex.gaziantep.extras.QRCodeEncoder;

/**
 * Shows the logged-in user's code as a QR image and as text. Without a user there is no code, so
 * the login options open instead, as Main does for its menu items.
 */
public class MyQrCode extends AppCompatActivity {
    Activity m_activity;
    ImageView img_qr;
    MyTextView tv_code;
    Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;

        // The early return skips setContentView, so no view lookup runs for a guest.
        if (APP.main_user == null) {
            startActivity(new Intent(m_activity, LoginOptions.class));
            // Finishing after starting the login screen keeps Back from returning to this empty
            // activity.
            finish();
            return;
        }

        setContentView(R.layout.z_my_qr_code);

        //TOP BAR
        ViewStub stub = (ViewStub) findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_txt_txt);
        stub.inflate();
        LinearLayout top_left = (LinearLayout) findViewById(R.id.top_left);
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        MyTextView tv_baslik = (MyTextView) findViewById(R.id.tv_baslik);
        tv_baslik.setText("QR KODUM");
        tv_baslik.setTextColor(getResources().getColor(R.color.a_white11));
        ImageView img_left = (ImageView) findViewById(R.id.img_left);
        img_left.setImageResource(R.drawable.b_ic_prew_white);

        img_qr = (ImageView) findViewById(R.id.img_qr);
        tv_code = (MyTextView) findViewById(R.id.tv_code);
        // Shows the same string that is encoded into the image below, so the user can read it if
        // scanning fails.
        tv_code.setText(APP.main_user.code);

        // Encoded the same way as the gift list's codes: a 500-pixel text QR image.
        QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(
                APP.main_user.code,
                null,
                "TEXT_TYPE",
                BarcodeFormat.QR_CODE.toString(),
                500);
        // If encoding fails, the image view stays empty while the text code is still shown.
        try {
            bitmap = qrCodeEncoder.encodeAsBitmap();
            img_qr.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
}
