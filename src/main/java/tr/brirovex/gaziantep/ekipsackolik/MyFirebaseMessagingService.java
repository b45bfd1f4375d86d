/*
 * Turns incoming Firebase Cloud Messaging data messages into local notifications.
 * onMessageReceived takes the "message" entry of the data payload and hands it to
 * showNotification. That method parses it as JSON, splits the body on the literal "[#]" marker and
 * picks a type. Treat messages go to generateTreatNotification, which opens Treat2 with the sender
 * id; all others go to generateNotification, which opens SplashScreen with a call_type extra. Both
 * post under id 101 on channel "my_channel_01", so each new notification replaces the one shown
 * before.
 */
package tr.brirovex.gaziantep.ekipsackolik;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tr.brirovex.gaziantep.classes.USER;
import tr.brirovex.gaziantep.ekipsackolik.app.SplashScreen;
import tr.brirovex.gaziantep.ekipsackolik.app.main.treat.Treat2;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public final String SHARED_PREF = "SACKOLIK";
    private SharedPreferences.Editor e;
    private SharedPreferences myPrefs;
    public static boolean flag=false;



    private USER main_user;
    public int mNotificationId;
    Context context;
    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Only the data payload is read. Its "message" entry must hold a JSON string with title,
        // body, sound and click_action; a push without it (a notification-only payload) shows nothing.
        Map<String, String> data = remoteMessage.getData();
        String message = data.get("message");
        if (message == null) {
            return;
        }

        showNotification(message,data);

    }

    /**
     * Encodes the UTF-8 bytes of token as single-line Base64 (NO_WRAP); a null token throws from
     * getBytes.
     */
    public String base64Encode(String token){
        byte[]tokenencoded= null;
        try {
            tokenencoded = token.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String encodedString = Base64.encodeToString(tokenencoded, Base64.NO_WRAP);
        return encodedString;
    }

    /**
     * Decodes Base64, with or without line breaks, to a UTF-8 string; malformed input throws
     * IllegalArgumentException, and "fail" comes back only if UTF-8 were unsupported.
     */
    public String base64Decode(String encoded){

        byte [] encodeByte=Base64.decode(encoded,Base64.DEFAULT);
        String decoded="fail";
        try {
            decoded=new String(encodeByte,"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return decoded;

    }

    private void showNotification(String notification,Map<String, String>data) {
        String title = "";
        String text = "";
        String sound = "";
        String click_action = "";
        try {
            // Keys are read in the order title, body, sound, click_action, and getString throws on
            // the first missing one. Values read before it are kept and the rest stay "", so JSON
            // without "sound" still shows its title and body. Input that is not JSON leaves all
            // four empty, giving a notification with no title or text.
            JSONObject jsonObject = new JSONObject(notification);
            title = jsonObject.getString("title");
            text = jsonObject.getString("body");
            sound = jsonObject.getString("sound");
            click_action = jsonObject.getString("click_action");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Body format: type[#]text or treat[#]user_id[#]text. A body with no separator is shown
        // whole, and a treat body without its user_id as a plain notification.
        String[] parts =text.split("\\[#\\]");
        // Worked cases: "reminder[#]Pay dues" gives two parts, message "Pay dues" and type
        // reminder. "treat[#]42[#]Thanks" has three parts, so Treat2 gets body "Thanks" and
        // user_id "42". "treat[#]42" has only two and falls to the last branch, showing "42".
        // "news[#]Hi" becomes type notification with "Hi". "reminder[#]" has its trailing empty
        // part dropped by split, so the whole text is shown, still as a reminder.
        String message = parts.length > 1 ? parts[1] : text;
        if(parts[0].contentEquals("treat") && parts.length > 2){
            generateTreatNotification(title,parts[2],sound,click_action,"treat",parts[1]);
        }else if(parts[0].contentEquals("reminder")){
            generateNotification(title,message,sound,click_action,"reminder");
        }else if(parts[0].contentEquals("paint")){
            generateNotification(title,message,sound,click_action,"paint");
        }else{
            generateNotification(title,message,sound,click_action,"notification");
        }
    }

    /**
     * Builds an intent to SplashScreen that carries the title (not the body) under "message" and
     * the type under "call_type", and posts it as notification 101. The sound always comes from
     * the bundled claxon resource.
     */
    private void generateNotification(String title ,String body,String sound,String click_action,String type) {
        // When the user clicks on the notification, SplashScreen will be opened.
        Intent intent = new Intent(getApplicationContext(), SplashScreen.class);

        // NEW_TASK is needed to start an activity from a service context; CLEAR_TOP, added below,
        // finishes any activities above an existing SplashScreen instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);

        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.putExtra("message", title);
        intent.putExtra("call_type", type);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every SplashScreen
        // notification and overwrites its extras with the newest message and call_type.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The same android.resource URI goes to the builder, which uses it before API 26, and to
        // the channel, which supplies the sound from API 26.
        Uri alarmSound = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.claxon);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "my_channel_01")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(alarmSound)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(body));




        final String CHANNEL_ID = "my_channel_01";

        // From API 26 the channel must exist before notify, or the notification is not shown.
        // Creating an existing channel id again does not change its sound or importance, so on a
        // device these settings stay as first created unless a new channel id is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String CHANNEL_NAME="my_channel";
            String updateDetails = getString(R.string.app_name);
            NotificationChannel mChannel=new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription(updateDetails);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            mChannel.setSound(alarmSound, audioAttributes);
            NotificationManager notificationManager=getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);

        }
        NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(this);

        // The fixed id 101 is shared with generateTreatNotification, so a new notification of
        // either kind replaces the one on screen.
        notificationManager.notify(101, notificationBuilder.build());
    }

    /**
     * Same as generateNotification, but it opens Treat2 and passes the sender's user_id as an
     * extra.
     */
    private void generateTreatNotification(String title ,String body,String sound,String click_action,String type
            ,String user_id) {
        // When the user clicks on the notification, the Treat2 activity will be opened.
        Intent intent = new Intent(getApplicationContext(),Treat2.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);

        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Treat2 receives the title under "title" rather than the "message" key SplashScreen gets,
        // plus call_type "treat" and the sender's user_id.
        intent.putExtra("title", title);
        intent.putExtra("call_type", type);
        intent.putExtra("user_id",user_id);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


        // Intents to Treat2 differ in class from those to SplashScreen, so this is a separate
        // PendingIntent; treat notifications share it, and each one overwrites the previous
        // user_id extra.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri alarmSound = Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.claxon);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "my_channel_01")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(alarmSound)
                .setContentIntent(pendingIntent)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(body));




        final String CHANNEL_ID = "my_channel_01";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String CHANNEL_NAME="my_channel";
            String updateDetails = getString(R.string.app_name);
            NotificationChannel mChannel=new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setDescription(updateDetails);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            mChannel.setSound(alarmSound, audioAttributes);
            NotificationManager notificationManager=getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);

        }
        NotificationManagerCompat notificationManager =
                NotificationManagerCompat.from(this);

        notificationManager.notify(101, notificationBuilder.build());
    }

}
