/*
 * Shows a scrolling list of images whose URIs arrive joined in the launching intent's "content"
 * extra, under a top bar titled by its "title" extra. onCreate splits the extra into an array,
 * builds the top bar, and hands the array to the inner adapter. The adapter turns each entry into
 * a row that loads the URI, and a tap opens that same URI in a zoom dialog.
 */
package tr.brirovex.gaziantep.ekipsackolik.app.main.beauty;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.drawee.view.SimpleDraweeView;
import com.twotoasters.jazzylistview.JazzyListView;

import tr.brirovex.gaziantep.ekipsackolik.R;
import tr.brirovex.gaziantep.extras.MyTextView;
import tr.brirovex.gaziantep.views.MyZoomImageDialog;

public class PhotoGallery extends AppCompatActivity{
    Activity m_activity;
    String title,content;
    String[] results;
    JazzyListView list;
    lazy adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_activity = this;
        // Both extras come from the launching intent, and "content" must be non-null because it is
        // split right after.
        title      = getIntent().getStringExtra("title");
        content    = getIntent().getStringExtra("content");

        setContentView(R.layout.z_photo_gallery);
        // Brackets and '#' are escaped so the literal "[#]" is the separator. For example,
        // "a.jpg[#]b.jpg" gives two rows, and an empty string gives one empty entry.
        results = content.split("\\[#\\]");

        //TOP BAR
        ViewStub stub = (ViewStub) findViewById(R.id.lay_stub);
        // The layout must be set before inflate, and the top-bar views looked up below exist only
        // after inflate.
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
        tv_baslik.setText(title);
        tv_baslik.setTextColor(getResources().getColor(R.color.a_white11));
        ImageView img_left = (ImageView) findViewById(R.id.img_left);
        img_left.setImageResource(R.drawable.b_ic_prew_white);

        list = (JazzyListView) findViewById(R.id.list);
        list.setTransitionEffect(10);
        // The empty view is shown whenever the adapter reports zero items.
        list.setEmptyView(findViewById(android.R.id.empty));

        // The adapter keeps this array, so row position n always shows results[n].
        adapter=new lazy(results);
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public class lazy extends BaseAdapter{
        String[] data;
        private Activity activity;
        private LayoutInflater inflater=null;

        public lazy(String[] d) {
            data=d;
            inflater = LayoutInflater.from(m_activity);
        }
        public int getCount() {
            return data.length;
        }
        public Object getItem(int position) {
            return data[position];
        }

        public class ViewHolder {
            SimpleDraweeView img;
        }
        public long getItemId(int position) {
            return position;
        }
        /**
         * Rows are recycled: a new row is inflated only when convertView is null, and its
         * ViewHolder is stored as the tag so reuse skips findViewById.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi=convertView;
            ViewHolder holder = null;

            if (convertView == null) {
                holder = new ViewHolder();
                vi       = inflater.inflate(R.layout.c_item_photo_gallery, null);
                holder.img   = (SimpleDraweeView)vi.findViewById(R.id.img);
                vi.setTag(holder);
            }
            else {
                holder = (ViewHolder)vi.getTag();
            }

            Uri uri = Uri.parse(data[position]);
            // Each entry is parsed as a URI as-is and loaded asynchronously by the drawee view.
            holder.img.setImageURI(uri);

            // The listener is set again on every bind so a recycled row opens the image for its
            // current position, not the one it first showed.
            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyZoomImageDialog d = new MyZoomImageDialog(m_activity, "",data[position], null, true);
                    d.show();
                }
            });
            return vi;
        }
    }
}
