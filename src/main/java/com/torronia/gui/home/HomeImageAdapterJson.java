/*
 * Builds one grid cell per entry of a JSON array for the home menu, using a shared template object
 * for sizes, styles and image lookups. The constructor stores the data and template, and getView
 * inflates a cell and hands the row to create_label. create_label fills the cell with an image, an
 * optional badge and a styled title label. The preference "id_page" picks the badge: badge_ok
 * shows a two-state scan icon, and badge_stat draws a coloured circle with a score worked out from
 * two SQLite queries. The template, the background drawable and the id map are static, so every
 * adapter instance shares them.
 */
package com.torronia.gui.home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torronia.R;
import com.torronia.mymodelsqlite.CircleView;
import com.torronia.mymodelsqlite.mymodel_color;
import com.torronia.mymodelsqlite.mymodel_gui;
import com.torronia.mymodelsqlite.mymodel_image;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_login;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_sqlite;
import com.torronia.mymodelsqlite.mymodel_style;
import com.torronia.mymodelsqlite.mymodel_tpl;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * <ul>
 * Builds the views of the home menu grid cells from a JSON array and a template object.<br />
 * <br />
 * Construit les vues des cellules de la grille du menu home.<br />
 *
 * </ul>
 *
 */

public class HomeImageAdapterJson extends BaseAdapter {
	private Context context;
	private JSONArray data;
	/**
	 * Loaded on the first create_label call and never cleared, so later adapters reuse the first
	 * drawable even if "id_background_btn" in the template changes.
	 */
	private static Drawable drawable_background_btn;
	private static int color_font;
	private static Typeface mType;
	private static String TAG = "HomeAdapter2";
	/**
	 * Maps each row id seen by create_label to "1"; the constructor replaces it with an empty
	 * object, so it tracks only the current adapter's rows.
	 */
	private static JSONObject Dedoud = new JSONObject();
	/**
	 * Shared template: create_label writes image keys such as "id_image" and "table_name" into it
	 * for every cell and reads them back, so each cell sees what the previous cell left there.
	 */
	private static JSONObject DataTpl;
	private Activity mAct;
	
	/**
	 * The plain Context is used only to get the inflater; the Activity is passed to every lookup,
	 * preference read and view constructor.
	 */
	public HomeImageAdapterJson(Activity act, Context c, JSONArray da, JSONObject t) {
		Log.v(TAG, "HomeImageAdapterJson start  ...");
		context = c;
		mAct = act;
		Dedoud = new JSONObject();
		DataTpl = t;
		data = da;
	}

	@Override
	public int getCount() {
		return mymodel_json.LengthJSonArray(data);
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup grd) {
		Log.d(TAG, "getView start homeImageAdapter");
		// A new layout is inflated on every call and convertView is not reused, so no state from
		// an earlier cell carries over.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		View gridView = inflater.inflate(R.layout.home_grid_item, null);

		JSONObject line = mymodel_json.ObjIsInArrayIndex(data, position);

		create_label(mAct, gridView, line);

		return gridView;

	}

	private static void create_label(Activity mAct, View gridView, JSONObject line) {
		Log.d(TAG, "create_label");
		Log.d(TAG, "song : " + line);

		String id = mymodel_json.StrIsInObj(line, "id");
		String title = mymodel_json.StrIsInObj(line, "title");



		// LABEL SELECTED
		if (Dedoud.has(id) == false) {
			// Records the id only the first time it appears, so duplicate ids in the array keep a
			// single entry.
			mymodel_json.PutStrInObj(Dedoud, id, "1");
		}

		String id_background_btn = mymodel_json.StrIsInObj(DataTpl, "id_background_btn");

		// The picto is resolved only while the cached drawable is still null.
		if (drawable_background_btn == null)
			drawable_background_btn = mymodel_image.FileToDrawable(mymodel_image
					.LoadGuiPictoTable(mAct, id_background_btn, "background_smartphone"));
		String id_calculatrice = mymodel_pref.get_my_value_string_preference(mAct, "hcalc");

		// A row with an empty title leaves the inflated cell unchanged, with no image, badge or
		// label added.
		if (title.equals("") == false) {
			FrameLayout layout_icon = (FrameLayout) gridView.findViewById(R.id.FrameGrid);
			String image_bg = mymodel_json.StrIsInObj(DataTpl, "image_parent");
			String random_rotation = mymodel_json.StrIsInObj(DataTpl, "random_rotation");
			int width_btn_dip = mymodel_json.PxIsInObj(mAct, DataTpl, "width_btn_dip");
			int width_label_dip = mymodel_json.PxIsInObj(mAct, DataTpl, "width_label_dip");
			int height_btn_dip = mymodel_json.PxIsInObj(mAct, DataTpl, "height_btn_dip");
			int height_grid_dip = mymodel_json.PxIsInObj(mAct, DataTpl, "height_grid_dip");

			LinearLayout linearLayout = new LinearLayout(mAct);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
			layout_icon.addView(linearLayout);

			int color_selected_menu = mymodel_color.StringRGBAToColor("#800080");


			String id_background_frame = mymodel_json.StrIsInObj(DataTpl, "id_background_frame");
			// Only the exact value "button_red" changes the frame background; any other value
			// keeps the inflated one.
			if (id_background_frame.equals("button_red")) {
				layout_icon.setBackground(mAct.getResources().getDrawable(R.drawable.button_red));
			}

			// *****************************************
			// /// image fond
			// *****************************************

			if (mymodel_json.StrIsInObj(line, "id_file").equals("") == false) {
				String id_image = mymodel_json.StrIsInObj(line, "id_file");
				if (id_image.equals("") == false) {
					FrameLayout imgLayout = mymodel_gui.create_framelayout(mAct, new JSONObject());
                    layout_icon.addView(imgLayout);
					mymodel_json.PutStrInObj(DataTpl, "id_image", id_image);
					mymodel_json.PutStrInObj(DataTpl, "table_name", "graphisme_smartphone");
					mymodel_json.PutStrInObj(DataTpl, "width_image", "MATCH_PARENT");
					mymodel_json.PutStrInObj(DataTpl, "height_image", "70");
					ImageView img_view_btn = mymodel_gui.create_imageview_table(mAct, DataTpl);
					if (img_view_btn != null) {
						img_view_btn.setScaleType(ImageView.ScaleType.FIT_CENTER);
						imgLayout.addView(img_view_btn);
					}
				}
			} else {
				Log.d(TAG, " trouver id du premier fichier enfant : ");
				String table_name_item = mymodel_json.StrIsInObj(DataTpl, "table_name_file");
				// For example, a template value "ITEM" gives the table "ITEM_file".
				String table_name_file = table_name_item + "_file";
				Log.d(TAG, "table_name_file : " + table_name_file);
				Log.d(TAG, "id_item : " + id);

				String id_item_file = id;

				// For CHASSIS rows the image belongs to the category instead. The chassis row
				// gives "_id_cat", and the id of the matching CONTROLE_CAT row is then used with
				// table CONTROLE_CAT.
				if (table_name_item.equals("CHASSIS")) {
					Log.d(TAG, "cas special chassis");
					JSONObject ChassisInfo = mymodel_sqlite.get_tbl_sqlite(mAct, table_name_item, "id",
							id, "", "");
					String _id_cat = mymodel_json.StrIsInObj(ChassisInfo, "_id_cat");
					table_name_file = "CONTROLE_CAT";
					JSONObject CatInfo = mymodel_sqlite.get_tbl_sqlite(mAct, table_name_file, "id",
							_id_cat, "", "");
					id_item_file = mymodel_json.StrIsInObj(CatInfo, "id");
				}
				Log.d(TAG, "id_item_file : " + id_item_file);
				FrameLayout imgLayout = mymodel_gui.create_framelayout(mAct, new JSONObject());
				layout_icon.addView(imgLayout);
				mymodel_json.PutStrInObj(DataTpl, "id_image", id_item_file);
				mymodel_json.PutStrInObj(DataTpl, "table_name", table_name_file);
				mymodel_json.PutStrInObj(DataTpl, "width_image", "MATCH_PARENT");
				mymodel_json.PutStrInObj(DataTpl, "height_image", "70");
				// "pos_image" is set only in this branch, so a later cell that takes the "id_file"
				// branch still sees "0" in the shared template.
				mymodel_json.PutStrInObj(DataTpl, "pos_image", "0");
				ImageView img_view_btn = mymodel_gui.create_imageview_table(mAct, DataTpl);
				if (img_view_btn != null) {
					Log.e(TAG, "ok image view :)");
					img_view_btn.setScaleType(ImageView.ScaleType.FIT_CENTER);
					imgLayout.addView(img_view_btn);
				} else {
					Log.e(TAG, "error image view :(");
				}
			}

			String table_name = "";
			// Reads back the table name just written by whichever image branch ran:
			// "graphisme_smartphone" or the derived file table.
			table_name = mymodel_json.StrIsInObj(DataTpl, "table_name");
			Log.d(TAG, "ajouter ");

			Log.d(TAG, "table_name : " + table_name);
			Log.d(TAG, "table_name_done : " + table_name);

			String id_icon_badge = mymodel_json.StrIsInObj(DataTpl, "id_icon_badge");

			Log.d(TAG, "id_icon_badge : " + id_icon_badge);

			String id_page = mymodel_pref.get_my_value_string_preference(mAct, "id_page");
			// Each badge needs a stored page id. Only the two ids tested below add a badge, and
			// any other page gets none.
			if (id_page != null)
			{
				// test si l'enfant de départ a une propriété scan

				if (id_page.equals("hnE8tMCY"))
				{
					// The badge row is looked up in CHASSIS, whatever image table was used above.
					table_name = "CHASSIS";
					badge_ok(mAct, id_icon_badge, table_name, id, layout_icon);
				}
			}
			if (id_page != null) {
				if (id_page.equals("GRXmfoDk"))
				{
					badge_stat(mAct, id_icon_badge, table_name, id, layout_icon);
				}
			}

			ViewGroup.LayoutParams layoutParams = layout_icon.getLayoutParams();
			// If the frame had no layout params, these assignments throw; the exception is printed
			// and the cell keeps its inflated size.
			try {
				layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				layoutParams.height = height_grid_dip;
			} catch (Exception e) {
				e.printStackTrace();
			}

			// *****************************************
			// ///// LABEL
			// *****************************************
			int iconvert = mymodel_tpl.PxToDp(6);

			TextView tv_clicked = new TextView(mAct);

			mymodel_style.apply_style_text(mAct, tv_clicked, title, mymodel_json.StrIsInObj(DataTpl, "id_style_menu"));
			linearLayout.addView(tv_clicked);

			// A label width of zero or less keeps the size set by apply_style_text; a positive
			// width also applies the button height.
			if (width_label_dip > 0) {
				ViewGroup.LayoutParams layoutParams2 = tv_clicked.getLayoutParams();
				layoutParams2.width = width_label_dip;
				try {
					layoutParams2.height = height_btn_dip;
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					tv_clicked.setLayoutParams(layoutParams2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (random_rotation.equals("true")) {
				// nextInt(5) gives 0 to 4, so the label is tilted by -2 to 2 degrees.
				tv_clicked.setRotation(new Random().nextInt(5) - 2);
			}

		}
	}

	/**
	 * Adds a 40 by 40 badge whose image position shows whether the item's row has a non-empty
	 * "_is_scan".
	 */
	private static void badge_ok(Activity mAct, String id_icon_badge, String table_name, String id_item,
							 FrameLayout layout_icon) {
		Log.d(TAG, "badge_ok start");
		JSONObject icon = new JSONObject();
		mymodel_json.PutStrInObj(icon, "id_image", id_icon_badge);
		mymodel_json.PutStrInObj(icon, "table_name", "graphisme_smartphone");
		mymodel_json.PutIntInObj(icon, "width_image", 40);
		mymodel_json.PutIntInObj(icon, "height_image", 40);
		String id_selected_SESSION = mymodel_pref.get_my_value_string_preference(mAct, "id_selected_SESSION");

		// Lookup uses the table passed in by create_label, which is always CHASSIS.
		JSONObject ChassisInfo = mymodel_sqlite.get_tbl_sqlite(mAct, table_name, "id", id_item, "", "");

		String _is_scan = mymodel_json.StrIsInObj(ChassisInfo, "_is_scan");

		// Already scanned rows use image position 0 and unscanned rows use position 1.
		if (_is_scan.equals("") == false) {
			Log.i(TAG, "deja marque fait => " + id_item + " => " + _is_scan);
			mymodel_json.PutStrInObj(icon, "pos_image", "0");
			mymodel_json.PutStrInObj(icon, "test", "ok");
		} else {
			Log.i(TAG, "pas deja marque fait => " + id_item);
			mymodel_json.PutStrInObj(icon, "pos_image", "1");
		}

		ImageView img_view_btn_sub = mymodel_gui.create_imageview_table(mAct, icon);
		if (img_view_btn_sub != null) {
			img_view_btn_sub.setScaleType(ImageView.ScaleType.FIT_CENTER);
			layout_icon.addView(img_view_btn_sub);
		}
	}

	/**
	 * Scores one chassis by its stored ratings and draws a coloured circle with a "sum/max" label
	 * over the cell.
	 */
	private static void badge_stat(Activity mAct, String id_icon_badge, String table_name_done, String id_item,
			FrameLayout layout_icon) {
		String id_session = mymodel_pref.get_id_in_pref(mAct, "SESSION");
		Log.d(TAG, "badge_stat start");
		Log.d(TAG, "id_item : " + id_item);
		Log.d(TAG, "id_session : " + id_session);

		// Cas particulier pour le module de comptage de points, service de
		// notation
		table_name_done = "CHASSIS";
		// The parameter is overwritten above, so this lookup always reads CHASSIS regardless of
		// the caller's table.
		JSONObject Test_exist = mymodel_sqlite.get_tbl_sqlite(mAct, table_name_done, "id", id_item, "", "");
		Log.d(TAG, "test_exist2 : " + Test_exist);
		String _id_chassis_model = mymodel_json.StrIsInObj(Test_exist, "_id_chassis_model");
		Log.d(TAG, "id_chassis_model : " + _id_chassis_model);

		String _id_cat = mymodel_json.StrIsInObj(Test_exist, "_id_cat");
		Log.d(TAG, "_id_cat : " + _id_cat);

		String id_rel_tot = "";
		// Counts the controls of the chassis category. count_test sets the maximum possible score,
		// at 3 points per control.
		String req_test = "SELECT * FROM CONTROLE " + "WHERE id_rel = " + quote_sql(_id_cat) + " ";
		Log.i(TAG, "req_test CONTROLE_STORE  : " + req_test);

		JSONArray data_test = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mAct, req_test);
		Log.i(TAG, "data_test : " + data_test);

		int count_test = mymodel_json.LengthJSonArray(data_test);
		for (int kTest = 0; kTest < count_test; kTest++) {
			JSONObject mKey = mymodel_json.ObjIsInArrayIndex(data_test, kTest);
			String id = mymodel_json.StrIsInObj(mKey, "id");
			// Builds a quoted comma list, for example "a","b" for two rows, with no comma after
			// the last id.
			id_rel_tot = id_rel_tot + "\"" + id + "\""
					+ (kTest == count_test - 1 ? "" : ",");
		}

		Log.i(TAG, "id_rel tot : " + id_rel_tot);

		// ******************************
		String id_login = mymodel_login.get_id_login(mAct);

		// *****************************************************

		int ScoreUserSomme = 0;
		int ScoreUserCount = 0;
		String mCoeffMax = "3";
		int ScoreSynth = 0;
		int ScoreSynthWhole = 0;

		String id_selected_SESSION = mymodel_pref.get_my_value_string_preference(mAct, "id_selected_SESSION");

		// Fetches every stored rating for this chassis, whatever the session.
		String req_test2 = "SELECT * FROM CONTROLE_STORE " + "WHERE _id_chassis = " + quote_sql(id_item);

		Log.i(TAG, "req_test2 controle id_rel : " + req_test2);

		JSONArray data_test2 = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mAct, req_test2);
		Log.i(TAG, "data_test2 : " + data_test2);

		int count2 = mymodel_json.LengthJSonArray(data_test2);
		Log.i(TAG, "countXX : " + count2);

		String Short_smartphone = "";
		int ScoreSupValue = 0;
		int Coeff = 0;

		for (int ko = 0; ko < count2; ko++) {
			Log.i(TAG, "iko : " + ko);
			ScoreUserCount = ScoreUserCount + 1;
			JSONObject mNote = mymodel_json.ObjIsInArrayIndex(data_test2, ko);
			Log.i(TAG, "mNote : " + mNote);

			int rate = mymodel_json.IntIsInObj(mNote, "rate");
			ScoreUserSomme = ScoreUserSomme + rate;

			Short_smartphone = mCoeffMax;
			// Each stored rating adds the fixed coefficient 3, so Coeff ends up as count2 times 3.
			ScoreSupValue = Integer.valueOf(Short_smartphone);
			Coeff = Coeff + ScoreSupValue;
		}

		if (count2 > 0) {
			// Integer average, only when ratings exist, to avoid dividing by zero.
			ScoreSynth = (ScoreUserSomme / ScoreUserCount);
		}
		// Example: 4 controls and ratings 3, 2, 3 give ScoreUserSomme 8, Coeff 9 and
		// ScoreSynthWhole 12. That is 8/12 = 0.667, or 66.67 percent, ceiled to 67, so the badge
		// is orange and reads "8/9".
		ScoreSynthWhole = count_test * Integer.valueOf(mCoeffMax);
		Log.i(TAG, "ScoreSynth : " + ScoreSynth);
		Log.i(TAG, "Note utilisateur cumulé  : " + ScoreUserSomme);
		Log.i(TAG, "Note maximum : " + ScoreSynthWhole);
		float result1 = ScoreUserSomme;
		float result2 = ScoreSynthWhole;
		// Float division: when count_test is 0 and ratings exist, the ratio is Infinity and the
		// cast below gives Integer.MAX_VALUE. No band then matches and the circle stays yellow.
		float result3 = result1 / result2;
		Log.i(TAG, "divise ma note " + ScoreUserSomme + " par note maximum => " + ScoreSynthWhole);
		Log.i(TAG, "resultat => " + result3);
		float result_deux = (result3 * 100);
		Log.i(TAG, "percent rate : " + result_deux);
		int percentage_round = (int) Math.ceil(result_deux);
		Log.i(TAG, "percent round : " + percentage_round);
		int Med = Coeff / 2;

		String My_layout = "";

		// The label's denominator is based on stored ratings (Coeff), while the colour uses the
		// number of controls, so the two can disagree.
		My_layout = ScoreUserSomme + "/" + Coeff;

		int color_back_stat = mymodel_color.StringRGBAToColor("#FFFF00");

		Log.i(TAG, "Med : " + Med);
		// MODULE COMPTAGE POINTS
		if (percentage_round < 60) {
			Log.i(TAG, "Med : " + Med);
			color_back_stat = mymodel_color.StringRGBAToColor("#FF0000");
		}
		if ((percentage_round) >= 60 && (percentage_round) < 80) {
			Log.i(TAG, "entre 60 et 80 orange : " + Med);
			color_back_stat = mymodel_color.StringRGBAToColor("#FFA500");
		}
		if ((percentage_round) >= 80 && (percentage_round) <= 100) {
			Log.i(TAG, "entre 80 et 100 vert : " + Med);
			color_back_stat = mymodel_color.StringRGBAToColor("#90EE90");
		}

		// With no ratings the ratio is 0/max or NaN, so this grey override is applied last and
		// wins over any band above.
		if (count2 == 0) {
			color_back_stat = mymodel_color.StringRGBAToColor("#D8D8D8");
		}

		JSONObject icon = new JSONObject();
		mymodel_json.PutStrInObj(icon, "id_image", id_icon_badge);
		mymodel_json.PutStrInObj(icon, "table_name", "graphisme_smartphone");
		mymodel_json.PutIntInObj(icon, "width_image", 40);
		mymodel_json.PutIntInObj(icon, "height_image", 40);

		ImageView img_view_btn_sub2 = mymodel_gui.create_imageview_table(mAct, icon);
		// The circle and label are drawn only when the badge image was created; the image itself
		// is never added to the layout.
		if (img_view_btn_sub2 != null) {
			img_view_btn_sub2.setScaleType(ImageView.ScaleType.FIT_CENTER);

			int width_icon_dip = 60;

			// Radius 60 with the centre at (60, 60) makes the circle fill a 120 by 120 box from
			// the frame's top-left corner.
			int radius = (int) (60 * 1);

			CircleView circleView = new CircleView(mAct);

			circleView.setCircleColor(color_back_stat);
			circleView.setCircleRadius(radius);
			int X = width_icon_dip;
			circleView.setCirclePosX(X);
			circleView.setCirclePosY(width_icon_dip);

			layout_icon.addView(circleView);

			int color_font = mymodel_color.StringRGBAToColor("#000000");
			TextView tv_views_perc = new TextView(mAct);
			tv_views_perc.setText(My_layout);
			tv_views_perc.setTextColor(color_font);

			// The text box matches the circle's 120 by 120 bounds, so centre gravity places the
			// score in the middle of the circle.
			ViewGroup.LayoutParams paramsBloc = new ViewGroup.LayoutParams((int) (radius * 2), (int) (radius * 2));
			tv_views_perc.setLayoutParams(paramsBloc);

			tv_views_perc.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

			tv_views_perc.setGravity(Gravity.CENTER);
			layout_icon.addView(tv_views_perc);
		}
	}

	// Quotes a value for a raw SQL query, doubling any embedded quote
	private static String quote_sql(String value) {
		// Example: ab"c becomes "ab""c". A null value becomes the quoted text "null" through
		// String.valueOf.
		return "\"" + String.valueOf(value).replace("\"", "\"\"") + "\"";
	}

}
