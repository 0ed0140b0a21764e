/*
 * Adapter that shows one image row per object in a JSON array, each with a spinning loading
 * indicator and a delete button. getView looks up the object at the row position and resolves the
 * table's primary key name once, then caches it. It passes the object and the table name to the
 * display helper to load the image. Pressing delete removes the file through the photo helper and
 * sends a FinishPhoto broadcast to the broadcast name stored in preferences.
 */
package com.torronia.cam;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.torronia.R;
import com.torronia.mymodelsqlite.mymodel_broadcast;
import com.torronia.mymodelsqlite.mymodel_display;
import com.torronia.mymodelsqlite.mymodel_gui;
import com.torronia.mymodelsqlite.mymodel_image;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_photo;
import com.torronia.mymodelsqlite.mymodel_pref;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchImageAdapter extends BaseAdapter implements
		View.OnClickListener {
	
	static String TAG ="MapTwoWayHorizontalAdapter";
	private LayoutInflater inflater = null;
	private JSONArray data = null;
	Activity activity;
	private String tpl_table_name;
	
	/**
	 * Empty until the first getView fills it from the table template; if that lookup returns an
	 * empty string, every later bind repeats it.
	 */
	private String key_primary_name = "";
	
	// Initialiser le GridAdapter
	public SearchImageAdapter(Activity act, JSONArray objet, String tpl_table_name_) {
		activity = act;
		data = objet;
		tpl_table_name = tpl_table_name_;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		// Zero when no array was given.
		int nb_count = 0;
		if(data!=null)
			nb_count = mymodel_json.LengthJSonArray(data);
		return nb_count;
		}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the JSON object; rows read data themselves by index.
		return position;
	}

	/**
	 * Casts to BitmapDrawable, so any other drawable type throws ClassCastException; scales to a
	 * square whose side comes from mymodel_gui.dpToPxInt(activity, 30), without bitmap filtering.
	 */
	private Drawable resize(Drawable image) {
		Bitmap target = ((BitmapDrawable)image).getBitmap();
		int width = mymodel_gui.dpToPxInt(activity, 30);
		int height = width;
		
		Bitmap bitmapResized = Bitmap.createScaledBitmap(target, width, height, false);
		Drawable d = new BitmapDrawable(activity.getResources(), bitmapResized);
		return d;
	}
	
	/**
	 * Holds a row's three child views so findViewById runs only when a row is first inflated, not
	 * when it is recycled.
	 */
	public static class ViewHolder {
		private ImageView image;
		private ImageView loading_image;
		private ImageButton btn_supp;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		
		if (convertView == null) {
			vi = inflater.inflate(R.layout.listview_row, null);
			
			holder = new ViewHolder();
			holder.image = (ImageView) vi.findViewById(R.id.image);
			holder.loading_image = (ImageView) vi.findViewById(R.id.splash_loading);
			holder.btn_supp = (ImageButton) vi.findViewById(R.id.button_supp);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}
		
		// A new rotation about the view's centre is started on every bind: 1500 ms per turn and a
		// repeat count of 100, so 101 runs, about 151 s, after which fillAfter keeps the final
		// angle.
		RotateAnimation rotateAnimation1 = new RotateAnimation(0, 359,
				Animation.RELATIVE_TO_SELF,
				(float) 0.5, Animation.RELATIVE_TO_SELF,
				(float) 0.5);
		 rotateAnimation1.setInterpolator(new LinearInterpolator());
		 rotateAnimation1.setDuration(1500);
		 rotateAnimation1.setFillAfter(true);
		 rotateAnimation1.setRepeatMode(100);
		 rotateAnimation1.setRepeatCount(100);
		 holder.loading_image.startAnimation(rotateAnimation1);
		 
		ImageView myimage_interne = null;
		myimage_interne = holder.image;
		
		JSONObject DataFoundJson = mymodel_json.ObjIsInArrayIndex(data, position);
		Log.v(TAG, "adapter image found : "+DataFoundJson);			
		
		// Charger et afficher l'image
		if(key_primary_name.equals(""))
		{
			// Resolved from the table template on the first bind and reused for all later rows.
			key_primary_name = mymodel_json.find_primary_key_name(activity, tpl_table_name);
		}
		// Only logged here; the display helper receives the whole object.
		String id_select_find_file = mymodel_json.StrIsInObj(DataFoundJson, key_primary_name);
		Log.v(TAG, "id_select_find_file : "+id_select_find_file); 
		String caption = mymodel_json.StrIsInObj(DataFoundJson, "article_id");
		JSONObject my_items = new JSONObject();
		mymodel_json.PutStrInObj(my_items, "table_name", tpl_table_name);
		// my_items carries just the table name, and the caption is taken from the object's
		// article_id field.
		mymodel_display.img_to_display_motor(null, myimage_interne, (Activity) activity, activity, my_items, DataFoundJson, caption);
		
		// Delete button, 30dp square in the top right corner
		int btn_width = (int) (30*activity.getResources().getDisplayMetrics().density);
		int btn_height = (int) (30*activity.getResources().getDisplayMetrics().density);
		// Side length is 30 times the screen density, truncated: at density 2.625 it is 78.75,
		// giving 78 px.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(btn_width,btn_height, Gravity.RIGHT | Gravity.TOP);
		
		holder.btn_supp.setLayoutParams(lp);
		// Loaded and rescaled on every bind, not cached.
		Drawable supp_pict = mymodel_image.LoadGuiPictoIndexDrawable(activity, "btn_close", 0);
		supp_pict = resize(supp_pict);
		holder.btn_supp.setBackgroundColor(Color.TRANSPARENT);
		holder.btn_supp.setImageDrawable(supp_pict);
		holder.btn_supp.setLayoutParams(lp);
		
		// A fresh listener replaces the old one on each bind, so a recycled row always deletes the
		// entry at its current position.
		holder.btn_supp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.v(TAG,"Click delete "+position+" "+tpl_table_name);
				
				//Envoi Broadcast Pour RAFRAICHIR
				Log.d(TAG, "position : "+position);
				// Re-read at click time, so the delete uses whatever object sits at that index
				// when the button is pressed.
				JSONObject DataFoundJson = mymodel_json.ObjIsInArrayIndex(data, position);
				Log.d(TAG, "DataFoundJson : "+DataFoundJson);
				mymodel_photo.RemoveFichier(activity, DataFoundJson,tpl_table_name);
				
				
				JSONObject wanna_broadcast = new JSONObject();
				mymodel_json.PutStrInObj(wanna_broadcast, "function_name", "FinishPhoto");
				
				// The target comes from the current_broadcast_name preference at click time, not
				// from the adapter's own state.
				String broadcast_name = mymodel_pref.get_my_value_string_preference(activity, "current_broadcast_name");
				Log.d(TAG, "broadcast_name searchimageadapter : "+broadcast_name);
				
				mymodel_json.PutStrInObj(wanna_broadcast, "broadcast_name", broadcast_name);
				
				 Log.d(TAG, "Envoi broadcast pour rafraichir liste  : "+wanna_broadcast);
				 mymodel_broadcast.send_broadcast_obj(activity, wanna_broadcast);
				
			}
		});
		
		return vi;
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so an id is not stable once entries shift after a delete.
		return position;
	}

	


}
