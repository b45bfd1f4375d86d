/*
 * Runs the intro pager before sign-up or login. onCreate reads the "results" and "new_user"
 * extras, wires the page listener and the continue control, then either fills the pager at once or
 * starts Connection to load the items first. Connection adds items to results in the background,
 * and onPostExecute always calls fillComponents, which sets the pageAdapter and the labels for
 * page 0. results is shared by Connection, showPage and pageAdapter, and is not null once onCreate
 * has finished.
 */
package tr.brirovex.gaziantep.ekipsackolik.app.user;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import tr.brirovex.gaziantep.classes.WelcomeItem;
import tr.brirovex.gaziantep.ekipsackolik.APP;
import tr.brirovex.gaziantep.ekipsackolik.R;
import tr.brirovex.gaziantep.extras.MyTextView;
import tr.brirovex.gaziantep.extras.TransparentProgressDialog;

/**
 * The intro screens: a pager of WelcomeItems and a control that goes on to sign-up (extra
 * new_user "1") or to the login page. SplashScreen hands the items over in the "results" extra;
 * the new-user controls start this screen without it, and then the items are fetched here from
 * get_intro_screen_items.php the way SplashScreen fetches them.
 */
public class WelcomeActivity extends AppCompatActivity {
    Activity m_activity;
    TransparentProgressDialog pd;
    /**
     * Either the list from the extra or a new list that Connection fills. pageAdapter reads it
     * directly, so the adapter must be set only after the list is complete.
     */
    ArrayList<WelcomeItem> results;
    /**
     * "1" leads on to LoginNew; any other value, null included, leads to LoginMain.
     */
    String new_user;
    String[] welcomePart1;
    ViewPager pager;
    pageAdapter adapter;
    MyTextView tv_indicator, tv_continue;
    LinearLayout lay_continue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;
        pd = new TransparentProgressDialog(m_activity, "", true);
        // Unchecked cast of the serialized list. It is null when the extra is absent, which
        // triggers the fetch below.
        results = (ArrayList<WelcomeItem>) getIntent().getSerializableExtra("results");
        new_user = getIntent().getStringExtra("new_user");
        setContentView(R.layout.z_welcome);

        pager = (ViewPager) findViewById(R.id.pager);
        tv_indicator = (MyTextView) findViewById(R.id.tv_indicator);
        tv_continue = (MyTextView) findViewById(R.id.tv_continue);
        // The listener only updates the labels. The labels for the first page are set by
        // fillComponents, since onPageSelected does not fire for the initial page.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });

        lay_continue = (LinearLayout) findViewById(R.id.lay_continue);
        lay_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("1".equals(new_user)) {
                    startActivity(new Intent(m_activity, LoginNew.class));
                } else {
                    startActivity(new Intent(m_activity, LoginMain.class).putExtra("call_type", "0"));
                }
                // finish removes the intro from the back stack, so pressing back on the next
                // screen does not return here.
                finish();
            }
        });

        if (results != null) {
            fillComponents();
        } else {
            // Created before the task starts so Connection has a list to add to.
            results = new ArrayList<WelcomeItem>();
            pd.show();
            new Connection().execute();
        }
    }

    public void fillComponents() {
        adapter = new pageAdapter();
        pager.setAdapter(adapter);
        showPage(0);
    }

    /**
     * Page indicator "n / total"; the control reads "ATLA" (skip) before the last page and "DEVAM"
     * on it.
     */
    private void showPage(int position) {
        // With 3 items, position 0 shows "1 / 3" and ATLA since 0 < 2, while position 2 shows "3 /
        // 3" and DEVAM. With no items the indicator is blank, and since 0 < -1 is false the
        // control reads DEVAM.
        if (results.size() > 0) {
            tv_indicator.setText((position + 1) + " / " + results.size());
        } else {
            tv_indicator.setText("");
        }
        if (position < results.size() - 1) {
            tv_continue.setText("ATLA");
        } else {
            tv_continue.setText("DEVAM");
        }
    }

    private class pageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so a key belongs to a view
            // exactly when both are the same object.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated with attachToRoot false and added to the container by hand below. A new
            // view is built for every call and none are reused.
            View vi = LayoutInflater.from(m_activity).inflate(R.layout.c_item_welcome, container, false);
            SimpleDraweeView img = (SimpleDraweeView) vi.findViewById(R.id.img);
            MyTextView title = (MyTextView) vi.findViewById(R.id.title);
            MyTextView desc = (MyTextView) vi.findViewById(R.id.desc);
            WelcomeItem item = results.get(position);
            img.setImageURI(Uri.parse(item.getImage()));
            title.setText(item.getTitle());
            desc.setText(item.getDesc());
            container.addView(vi);
            return vi;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key is the view itself, so it can be removed from the container directly.
            container.removeView((View) object);
        }
    }

    /**
     * Fetches the intro items with no parameters, as SplashScreen's Connection3: part1 holds items
     * joined by "[##]", each "id[#]title[#]desc[#]image".
     */
    private class Connection extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... para) {
            List<Pair<String, String>> values = new ArrayList<>();
            // Posted with an empty parameter list, so the items do not depend on the user.
            String result = APP.post1(values, APP.path + "/get_intro_screen_items.php");
            if (result != null && !result.contentEquals("fail")) {
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();
                    Document doc = db.parse(new ByteArrayInputStream(result.getBytes()));
                    NodeList nl = doc.getElementsByTagName("row");
                    // Each pass makes the same getElement call. With no row, welcomePart1 stays
                    // null, welcomePart1[0] throws, and the catch falls through to the final
                    // return "false".
                    for (int i = 0; i < nl.getLength(); i++) {
                        welcomePart1 = APP.base64Decode(APP.getElement(doc, "part1")).split("\\[##\\]");
                    }
                    if (!welcomePart1[0].contentEquals("")) {
                        for (int i = 0; i < welcomePart1.length; i++) {
                            String[] _part = welcomePart1[i].split("\\[#\\]");
                            // Missing fields become "". For example, "7[#]Hi" gives id "7", title
                            // "Hi", and an empty desc and image.
                            WelcomeItem item = new WelcomeItem(_part.length > 0 ? _part[0] : "", _part.length > 1 ? _part[1] : "", _part.length > 2 ? _part[2] : "", _part.length > 3 ? _part[3] : "");
                            results.add(item);
                        }
                        return "true";
                    } else {
                        return "false";
                    }
                } catch (Exception er) {
                    er.printStackTrace();
                }
            }
            return "false";
        }

        @Override
        protected void onPostExecute(String result) {
            if (pd != null) {
                pd.dismiss();
            }
            // Without items the pager stays empty; the continue control still goes on.
            fillComponents();
            // The error appears after the pager is set, so on failure it shows over an empty or
            // partly filled pager.
            if (!result.contentEquals("true")) {
                APP.show_status(m_activity, 1, getResources().getString(R.string.s_unexpected_connection_error_has_occured));
            }
        }
    }
}
