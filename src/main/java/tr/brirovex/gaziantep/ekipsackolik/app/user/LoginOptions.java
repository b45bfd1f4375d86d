package tr.brirovex.gaziantep.ekipsackolik.app.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import tr.brirovex.gaziantep.ekipsackolik.R;
import tr.brirovex.gaziantep.extras.MyTextView;

/**
 * Shown when there is no logged-in user (from StartMain, and from Main's controls that need a
 * user): log in, or sign up through the intro screens, or go back.
 */
public class LoginOptions extends AppCompatActivity {
    Activity m_activity;
    LinearLayout lay_login, lay_new_user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;
        setContentView(R.layout.z_login_options);

        /***	TOP BAR		 */
        ViewStub stub = (ViewStub) findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_txt_txt);
        stub.inflate();

        MyTextView tv_top_title = (MyTextView) findViewById(R.id.tv_baslik);
        tv_top_title.setTextColor(getResources().getColor(R.color.a_white11));
        tv_top_title.setText("HOŞ GELDİNİZ");
        tv_top_title.setAllCaps(true);

        ImageView img_top_left = (ImageView) findViewById(R.id.img_left);
        img_top_left.setImageResource(R.drawable.b_ic_prew_white);

        LinearLayout lay_left = (LinearLayout) findViewById(R.id.top_left);
        lay_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                finish();
            }
        });

/***	Giriş Yap		 */
        lay_login = (LinearLayout) findViewById(R.id.lay_login);
        lay_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                // The same extra SplashScreen gives LoginMain.
                startActivity(new Intent(m_activity, LoginMain.class).putExtra("call_type", "0"));
            }
        });

/***	Yeni Üye		 */
        lay_new_user = (LinearLayout) findViewById(R.id.lay_new_user);
        lay_new_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View p1) {
                // As LoginMain's new-user control: WelcomeActivity loads the intro items itself.
                startActivity(new Intent(m_activity, WelcomeActivity.class).putExtra("new_user", "1"));
            }
        });
    }
}
