/*
 * Shows a summary of a requested appointment (staff name, service names, date, time) taken from
 * Intent extras, and sends it as a reservation request when the user confirms. onCreate reads the
 * extras into fields, fills the labels and wires the send button. Tapping send snapshots the
 * message text and asks for confirmation; only the positive button shows the progress dialog and
 * starts ConnectionSend. ConnectionSend posts every field base64-encoded and parses the XML reply
 * in the background into sendPart1 and sendPart2. onPostExecute then uses those shared fields to
 * pick a success dialog, the server's message or a generic error.
 */
package tr.brirovex.gaziantep.ekipsackolik.app.main.reservation;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import tr.brirovex.gaziantep.ekipsackolik.APP;
import tr.brirovex.gaziantep.ekipsackolik.R;
import tr.brirovex.gaziantep.ekipsackolik.app.main.Main;
import tr.brirovex.gaziantep.extras.ActionEditText;
import tr.brirovex.gaziantep.extras.MyTextView;
import tr.brirovex.gaziantep.extras.TransparentProgressDialog;
import tr.brirovex.gaziantep.views.MyAlertDialog;
import tr.brirovex.gaziantep.views.MyDialogCenter;

public class RandevuAl extends AppCompatActivity {

	Activity m_activity;

	LinearLayout top_left;
	MyTextView tv_baslik;
	private MyTextView tv_send;
	private MyTextView tv_place;
	private MyTextView tv_servis;
	private MyTextView tv_date;
	private MyTextView tv_hour;
	private ActionEditText et_message;
	private String baslik;
	private String date;
	private String personel;
	private String personel_name;
	private String select_names;
	private String select_services;
	private String time;
	private String message;
	/**
	 * sendPart1 holds the decoded status word and sendPart2 the decoded message text from the
	 * server reply; doInBackground writes them and onPostExecute reads them.
	 */
	public String sendPart1, sendPart2;
	private TransparentProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_activity = this;
		pd = new TransparentProgressDialog(m_activity, "", true);
		setContentView(R.layout.z_randevu_al);

		baslik = getIntent().getStringExtra("baslik");

		date = getIntent().getStringExtra("date");
		personel = getIntent().getStringExtra("personel");
		personel_name = getIntent().getStringExtra("personel_name");
		select_names = getIntent().getStringExtra("select_names");
		select_services = getIntent().getStringExtra("select_services");
		time = getIntent().getStringExtra("time");

		top_left = (LinearLayout) findViewById(R.id.top_left);
		et_message = (ActionEditText) findViewById(R.id.et_message);
		tv_baslik = (MyTextView) findViewById(R.id.tv_baslik);
		tv_baslik.setText(baslik);
		top_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_send = (MyTextView) findViewById(R.id.tv_send);
		tv_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The message is captured here, before the dialog opens, so the task sends the
				// text as it was when send was tapped.
				message = et_message.getText().toString();
				final MyAlertDialog alert = new MyAlertDialog(m_activity,
						R.drawable.help_item, "RANDEVU TALEBİ",
						"Randevu talebiniz gönderilecek, onaylıyor musunuz?", "Gönder",
						"Vazgeç", true);

				alert.setNegativeClicl(new View.OnClickListener() {
					public void onClick(View v) {
						alert.dismiss();
					}
				});
				alert.setPositiveClicl(new View.OnClickListener() {
					public void onClick(View v) {
						alert.dismiss();
						pd.show();
						new ConnectionSend().execute("IMAGE_IDS");
					}
				});
				alert.show();
			}
		});
		// This replaces the dialog made at the start of onCreate, so the dialog shown and
		// dismissed by the send flow is the one with the waiting text.
		pd = new TransparentProgressDialog(this, "Lütfen bekleyiniz...", true);

		tv_place = (MyTextView) findViewById(R.id.tv_place);
		tv_place.setText("Kuaför : " + personel_name);

		tv_servis = (MyTextView) findViewById(R.id.tv_servis);
		tv_servis.setText("İşlemler : " + select_names);

		tv_date = (MyTextView) findViewById(R.id.tv_date);
		// The date extra is parsed as year-month-day and shown reordered as day-month-year. The
		// raw extra, not this reformatted text, is what ConnectionSend sends.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
		Date dateStr = null;
		try {
			dateStr = format.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String dateFormatted = formatter.format(dateStr);
		tv_date.setText("Tarih : " + dateFormatted);

		tv_hour = (MyTextView) findViewById(R.id.tv_hour);
		tv_hour.setText("Saat : " + time);

	}

	class ConnectionSend extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... urls) {
			// Nine fields go out in a fixed order, each passed through APP.base64Encode. The user
			// id falls back to "0" when no user is set, and param9 is always the literal "A".
			List<Pair> params = new ArrayList<Pair>();
			params.add(new Pair<String, String>("param1", APP
					.base64Encode(APP.main_user != null ? APP.main_user.id : "0")));
			params.add(new Pair<String, String>("param2", APP.base64Encode(date)));
			params.add(new Pair<String, String>("param3", APP
					.base64Encode(personel)));
			params.add(new Pair<String, String>("param4", APP
					.base64Encode(personel_name)));
			params.add(new Pair<String, String>("param5", APP
					.base64Encode(select_services)));
			params.add(new Pair<String, String>("param6", APP
					.base64Encode(select_names)));
			params.add(new Pair<String, String>("param7", APP.base64Encode(time)));
			params.add(new Pair<String, String>("param8", APP
					.base64Encode(message)));
			params.add(new Pair<String, String>("param9", APP.base64Encode("A")));
			String result = APP.post1(params, APP.path
					+ "/send_reservation_request.php");
			// A null reply or the literal "fail" counts as a connection failure and yields "false"
			// without parsing.
			if (result != null && !result.contentEquals("fail")) {

				try {
					InputStream stream = new ByteArrayInputStream(
							result.getBytes());
					DocumentBuilderFactory dbf = DocumentBuilderFactory
							.newInstance();
					dbf.setExpandEntityReferences(false);
					DocumentBuilder db;
					db = dbf.newDocumentBuilder();
					Document doc = db.parse(stream);
					NodeList nl = doc.getElementsByTagName("row");
					// Each pass looks up part1 and part2 on the whole document, not on row i, so
					// the values kept are those from the last pass. With no row elements, the
					// fields keep whatever they held before.
					for (int i = 0; i < nl.getLength(); i++) {
						sendPart1 = APP.base64Decode(APP.getElement(doc,
								"part1"));
						sendPart2 = APP.base64Decode(APP.getElement(doc,
								"part2"));
					}
					// If sendPart1 is still null, contentEquals throws, and the catch turns that
					// into "false".
					if (sendPart1.contentEquals("OK")) {
						return "true";
					} else if(sendPart1.contentEquals("FAIL")) {
						return "error";
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					return "false";
				}
			} else {
				return "false";
			}
			// Reached when the status is neither "OK" nor "FAIL". It is handled like "FAIL", so
			// the server's sendPart2 text is shown.
			return "error";
		}

		@Override
		protected void onPostExecute(String result) {
			if (pd != null) {
				pd.dismiss();
			}
			// "true" opens a success dialog with the server text; its button closes this screen
			// and opens Main. "error" shows sendPart2 through APP.show_status with kind 2.
			// Anything else shows the generic connection-error string with kind 1.
			if (result.contentEquals("true")) {
                final MyDialogCenter dia = new MyDialogCenter(m_activity, R.drawable.success_icon,
                        "İŞLEM BAŞARILI!", sendPart2, "Tamam", true);
                dia.setNegativeClicl(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dia.dismiss();
                        finish();
                        startActivity(new Intent(m_activity, Main.class));
                    }
                });
                dia.show();
			} else if(result.contentEquals("error")){
				APP.show_status(m_activity, 2, sendPart2);
			} else {
				APP.show_status(
						m_activity,
						1,
						m_activity
								.getResources()
								.getString(
										R.string.s_unexpected_connection_error_has_occured));

			}
		}
	}
}
