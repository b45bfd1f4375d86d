/*
 * Collects the first step of new-user sign-up. A name and surname typed here are written into a
 * fresh APP.create_user_params, after which LoginNewSecond is opened. The continue area checks the
 * name first, then the surname. It moves on only when both are non-empty, and otherwise shows the
 * status message for whichever field is missing.
 */
package tr.brirovex.gaziantep.ekipsackolik.app.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import tr.brirovex.gaziantep.classes.CreateUserParams;
import tr.brirovex.gaziantep.ekipsackolik.APP;
import tr.brirovex.gaziantep.ekipsackolik.R;
import tr.brirovex.gaziantep.extras.MyTextView;

public class LoginNew extends AppCompatActivity {

    private Activity m_activity;
    EditText et_name_new, et_surname_new;
    LinearLayout lay_skip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity=this;
        setContentView(R.layout.z_login_new);
        et_name_new = (EditText) findViewById(R.id.et_name_new);
        et_surname_new = (EditText) findViewById(R.id.et_surname_new);

        // A new CreateUserParams is made on every onCreate, replacing any values left by an
        // earlier pass through sign-up.
        APP.create_user_params=new CreateUserParams();

        /***	TOP BAR		 */
        ViewStub stub = (ViewStub) findViewById(R.id.lay_stub);
        stub.setLayoutResource(R.layout.b_top_img_txt_txt);
        // The top bar must be inflated before its title, arrow and back area are looked up below.
        stub.inflate();

        /** MYTEXTVIEW*/
        MyTextView tv_top_title = (MyTextView) findViewById(R.id.tv_baslik);
        tv_top_title.setTextColor(getResources().getColor(R.color.a_white11));
        tv_top_title.setText(getResources().getString(R.string.s_user_infos));
        tv_top_title.setAllCaps(true);


        /** IMAGEVIEW*/
        ImageView img_top_left = (ImageView) findViewById(R.id.img_left);
        img_top_left.setImageResource(R.drawable.b_ic_prew_double_white);

        /** LAYOUT*/
        LinearLayout lay_left = (LinearLayout) findViewById(R.id.top_left);
        lay_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View p1) {
                finish();}
        });

        lay_skip = (LinearLayout) findViewById(R.id.lay_skip);
        lay_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (et_name_new.getText().toString().length() > 0) {
                    String name = et_name_new.getText().toString();
                    // The name is stored before the surname is checked, so a missing surname still
                    // leaves the name set in APP.create_user_params.
                    APP.create_user_params.setName(name);
                    if (et_surname_new.getText().toString().length() > 0) {
                        String surname = et_surname_new.getText().toString();
                        APP.create_user_params.setSurname(surname);
                        // This screen is not finished, so going back from LoginNewSecond returns
                        // here with the typed text still in place.
                        startActivity(new Intent(m_activity, LoginNewSecond.class));
                    } else {
                        APP.show_status(m_activity, 2, getResources().getString(R.string.s_log_in_expp2));
                    }
                } else {
                    APP.show_status(m_activity, 2, getResources().getString(R.string.s_log_in_expp));
                }
            }
        });

    }
}
