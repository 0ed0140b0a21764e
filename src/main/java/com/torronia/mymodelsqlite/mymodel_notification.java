/*
 * Builds, posts, cancels and sounds local notifications. createNotification and showNotification
 * both register the high-importance "channel-01" channel through createDefaultChannel before
 * posting on it. createNotificationv2 takes its title, text, priority and id from a JSON object,
 * registers its own "my_channel_01" channel on Android 8 and later, and passes the whole JSON to
 * SyncSqliteActivity. The notification id is the key shared with removeNotification: posting again
 * under an id replaces that notification, and cancelling the id removes it. The other helpers play
 * the default notification sound, test a string as a MediaPlayer source, and resolve a content URI
 * to a file path.
 */
package com.torronia.mymodelsqlite;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.torronia.R;
import com.torronia.app.MainApp;
import com.torronia.gui.sync_sqlite.SyncSqliteActivity;

import java.io.IOException;

import org.json.JSONObject;

public class mymodel_notification {
	public static String TAG = "mm_notif";

	/**
	 * Cancels whatever was posted under my_id, so it must match the id given to notify: 555 by
	 * default from createNotificationv2, and always 1 from showNotification.
	 */
	public static void removeNotification(Context mContext, int my_id) {
		NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(my_id);
	}

	public static void createNotification(Context mContext, String msg_title, String msg_text, int id_notification) {
		Log.e(TAG, "createNotification start ");

		if(mContext == null) {
			Log.e(TAG, "crée pas notif mContext est null ");
			return;
		}

		// Title and text must be non-null because equals is called on them. An empty one is filled
		// from the other, so an empty title with text "Done" shows "Done" twice, and if both are
		// empty both stay empty.
		if(msg_title.equals("")) {
			Log.e(TAG, "titre vide, le texte deviens donc le titre ");
			msg_title = msg_text;
		}

		if(msg_text.equals("")) {
			Log.e(TAG, "texte vide, le titre deviens donc le texte");
			msg_text = msg_title;
		}

		Log.d(TAG, "Valeur title : " + msg_title);
		Log.d(TAG, "Valeur text : " + msg_text);

		Log.d(TAG, "Launch intent");
		Intent intent = new Intent(mContext, SyncSqliteActivity.class);
		// The notification id is also the request code, so each id gets its own PendingIntent, and
		// FLAG_ONE_SHOT lets that PendingIntent fire only once.
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, id_notification, intent, PendingIntent.FLAG_ONE_SHOT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, "channel-01")
				.setSmallIcon(R.drawable.app_icon)
				.setContentTitle(msg_title)
				.setContentText(msg_text)
				.setContentIntent(pendingIntent);

		//////on fait la boucle ici pour couper les lignes
		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

		// Splits on LF or CRLF so that each line becomes one inbox row: "a\r\nb" gives the rows
		// "a" and "b", and text without a line break gives a single row.
		String[] msg_line = msg_text.split("\\r?\\n");

		inboxStyle.setBigContentTitle(msg_title);
		for (int i = 0; i < msg_line.length; i++) {
			String line = msg_line[i];
			inboxStyle.addLine(msg_line[i]);
		}
		builder.setStyle(inboxStyle);

		NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// On Android 8 and later the channel must be registered before notify, or the notification
		// is not shown.
		createDefaultChannel(notificationManager, "channel-01");
		notificationManager.notify(id_notification, builder.build());
	}

	public static void createNotificationv2(Context mContext, JSONObject data) {
		String msg_title = mymodel_json.StrIsInObj(data, "msg_title");
		String msg_text = mymodel_json.StrIsInObj(data, "msg_text");
		String priority = mymodel_json.StrIsInObj(data, "priority");

		// A missing or non-positive id falls back to 555, so all notifications posted without an
		// id replace one another.
		int id_notification = mymodel_json.IntIsInObj(data, "id_notification");
		if(id_notification > 0) {
			Log.e(TAG, "id_notification custom => " + id_notification + " ");
		} else {
			id_notification = 555;
		}

		if(mContext == null) {
			Log.e(TAG, "creee pas notif mContext est null ");
			return;
		}

		// Unlike createNotification, an empty title stops here and nothing is posted, while an
		// empty text is filled from the title.
		if(msg_title.equals("")) {
			Log.e(TAG, "msg_title vide arret ");
			return;
		}

		if(msg_text.equals("")) {
			Log.e(TAG, "texte vide, le texte deviens donc le titre ");
			msg_text = msg_title;
		}

		Intent intent = new Intent(mContext, SyncSqliteActivity.class);
		// The whole JSON payload is serialized and travels as the full_data extra, so the opened
		// activity receives the same data that built the notification.
		String full_data = mymodel_string.JsonObjectToStr(data);

		// SINGLE_TOP with CLEAR_TOP brings an existing SyncSqliteActivity to the top instead of
		// stacking a new one. NEW_TASK lets the launch work from a context that is not an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("full_data", full_data);

		// With the id as request code, FLAG_UPDATE_CURRENT makes a later notification with the
		// same id overwrite the extras of the earlier PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, id_notification, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		long[] pattern = {500,500,500};

		String CHANNEL_ID = "123";
		// setChannelId below replaces the channel passed to the constructor, so the notification
		// is posted on "my_channel_01", the channel registered under Android 8 and later.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
				.setWhen(System.currentTimeMillis())
				.setTicker(msg_title)
				.setSmallIcon(R.drawable.app_icon)
				.setContentTitle(msg_title)
				.setContentText(msg_text)
				.setChannelId("my_channel_01")
				.setContentIntent(pendingIntent);

		NotificationManagerCompat managerCompat = NotificationManagerCompat.from(mContext);

		//if android Oreo uniqument !
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			int importance = 0;
			String priority_perm = "";

			if(priority.equals("HIGH")) {
				priority_perm = "HIGH";
			}

			// Importance is HIGH unless priority is exactly "LOW". Any other value, including
			// "HIGH" or an empty string, gives IMPORTANCE_HIGH.
			importance = NotificationManager.IMPORTANCE_HIGH;

			if(priority.equals("LOW")) {
				importance = NotificationManager.IMPORTANCE_LOW;
			}

			NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

			// The user-visible name of the channel.
			CharSequence name = mContext.getString(R.string.app_name);
			// The channel is shown to the user under the app's name from resources.
			NotificationChannel mChannel = new NotificationChannel("my_channel_01", name, importance);

			new AudioAttributes.Builder()
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
					.setUsage(AudioAttributes.USAGE_ALARM)
					.build();
			// Registers a second, silent channel with id "ccccc" that has vibration enabled.
			NotificationChannel mChannel2 = new NotificationChannel("ccccc", "cccc2c", importance);
			mChannel2.setSound(null, null);
			mChannel2.enableVibration(true);
			mChannel2.setVibrationPattern(new long[]{2000L});
			mNotificationManager.createNotificationChannel(mChannel2);

			NotificationChannel mChannel3 = new NotificationChannel("ccccc", "cccc2c", NotificationManager.IMPORTANCE_HIGH);
			mChannel3.enableVibration(false);
			mChannel3.setVibrationPattern(new long[]{2000L});

			// Registration and posting are each wrapped separately, so a failure in either is
			// printed instead of reaching the caller, and a failed registration still lets the
			// post be tried.
			try {
				mNotificationManager.createNotificationChannel(mChannel);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				mNotificationManager.notify(id_notification, builder.build());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Below Android 8 there are no channels, so no-sound and auto-cancel are set on the
			// builder itself.
			builder.setSound(null);
			builder.setAutoCancel(true);
			managerCompat.notify(id_notification, builder.build());
		}
	}

	/** The high-importance channel both notification builders post on (Android 8 and later). */
	private static void createDefaultChannel(NotificationManager notificationManager, String channel_id) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel(channel_id, "Channel Name", NotificationManager.IMPORTANCE_HIGH));
		}
	}

	/**
	 * Posts on channel-01 under the fixed id 1, so each call replaces the previous notification. A
	 * non-null intent is wrapped by TaskStackBuilder into a PendingIntent with request code 0;
	 * without one, tapping opens nothing.
	 */
	public static void showNotification(Context context,
										String title,
										String body,
										Intent intent) {
		String CHANNEL_ID = "channel-01";
		Log.e(TAG, "createNotificationv3 start ");

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		createDefaultChannel(notificationManager, CHANNEL_ID);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.app_icon)
				.setContentTitle(title)
				.setContentText(body);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

		if (intent != null) {
			stackBuilder.addNextIntent(intent);
			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
					0,
					PendingIntent.FLAG_UPDATE_CURRENT
			);
			builder.setContentIntent(resultPendingIntent);
		}

		notificationManager.notify(1, builder.build());
	}

	public static void make_text() {
	}

	/**
	 * Plays the default notification sound once through the application context. Any failure,
	 * including a null ringtone, is printed and ignored.
	 */
	public static void ringtone(Context context) {
		try {
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(context.getApplicationContext(), notification);
			r.play();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when MediaPlayer accepts the string as a data source; nothing is prepared or
	 * played. Only an IOException turns into false, other exceptions propagate, and the player is
	 * released on every path.
	 */
	public static boolean isValidUri(String uri) {
		MediaPlayer mediaPlayer = new MediaPlayer();
		boolean	isValidUri = false;

		try {
			mediaPlayer.setDataSource(uri);
			isValidUri = true;
		} catch (IOException e) {
			e.printStackTrace();
			isValidUri = false;
		} finally {
			mediaPlayer.release();
		}
		return isValidUri;
	}

	/**
	 * Reads the DATA column of the first row. Returns null when the query gives no cursor or no
	 * rows, and closes the cursor once it is opened. getColumnIndexOrThrow throws if the column is
	 * absent. Unlike the other helpers, this is an instance method.
	 */
	public String getRingtonePathFromContentUri(Context context, Uri ringtoneUri) {
		String[] projection = {MediaStore.Audio.Media.DATA};

		Cursor ringtoneCursor = context.getContentResolver().query(ringtoneUri, projection, null, null, null);
		if (ringtoneCursor == null) {
			return null;
		}
		String ringtonePath = null;
		try {
			if (ringtoneCursor.moveToFirst()) {
				int columnIndex = ringtoneCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
				ringtonePath = ringtoneCursor.getString(columnIndex);
			}
		} finally {
			ringtoneCursor.close();
		}

		return ringtonePath;
	}
}
