package tr.brirovex.gaziantep.ekipsackolik.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.drawee.view.SimpleDraweeView;

import tr.brirovex.gaziantep.ekipsackolik.R;

/**
 * The salon's own full-screen ad. The "onemli" extra is init_scr's part8 split on "[#]":
 * [0] the image URL, [1] the link a tap on the image opens.
 */
public class SelfAd extends AppCompatActivity {
    Activity m_activity;
    String[] onemli;
    SimpleDraweeView img;
    ImageView close;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;
        onemli = getIntent().getStringArrayExtra("onemli");
        setContentView(R.layout.z_self_ad);

        close = (ImageView) findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        img = (SimpleDraweeView) findViewById(R.id.img);
        img.setImageURI(Uri.parse(onemli[0]));
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An ad without a link only shows its image.
                if (onemli.length > 1 && !onemli[1].contentEquals("")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(onemli[1])));
                }
            }
        });
    }
}
