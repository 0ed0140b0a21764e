/*
 * Builds Android views in code (layouts, frames, image, text, web, grid and two-way list views)
 * from JSON configuration objects, and shows a yes/no dialog that posts a local broadcast. Most
 * builders read sizes, colours and margins from the configuration through mymodel_json helpers and
 * return a detached view whose layout params suit the parent type the caller adds it to. The
 * frame, linear-layout and grid builders share a height rule: when "height_frame" is the string
 * "LEFT", the height comes from "space_left_pixel" instead. The padding helpers parse a four-part
 * "padding_zone" string, and the frame builders call one of them last. The two static caches are
 * shared by every mProgressBar call for the life of the process.
 */
package com.torronia.mymodelsqlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.torronia.R;

import java.io.File;

import org.json.JSONObject;

public class mymodel_gui {
	/**
	 * Log tag used by every method in this class.
	 */
	private static String TAG="mm_gui";
	
	//paramètres gardés en cache entre deux appels
	private static JSONObject param_data=null;
	/**
	 * Cached progress colour string; it is reloaded from param_data while it is empty, so a
	 * missing colour is looked up again on each call.
	 */
	private static String color_progress_bar="";;
	
	/**
	 * Resets the given bar to 0 and, when a colour is configured, replaces its progress drawable
	 * with a rounded bar in that colour; it returns the same instance it was given. The settings
	 * row is loaded on the first call only and then kept in param_data, so later changes to that
	 * row are not seen until the process restarts.
	 */
	public static ProgressBar  mProgressBar(Context mContext,ProgressBar mFocusProgressBar){
		Log.d(TAG, "mProgressBar start");
		
		float pourcentage=0;
		mFocusProgressBar.setProgress((int) pourcentage);
		if (param_data==null){
			// Loads the settings row whose "id" column matches the fixed key and keeps it for all
			// later calls.
			param_data=mymodel_json.get_tbl_json(mContext, "param_smartphone_data", "id", "bjGe8z6","", "");
		}
			
		if (color_progress_bar.equals("")){
			color_progress_bar=mymodel_json.StrIsInObj(param_data, "progress_bar_color");
		}
		
		// StrIsInObj may hand back null here (for example when param_data itself was not found),
		// so null is folded into "" to keep the equals calls below from throwing.
		if (color_progress_bar==null) {color_progress_bar="";};
		
		if (!color_progress_bar.equals("")){

			//Create a Drawable:
			float[] outerR = new float[] {5, 5, 5, 5, 5, 5, 5, 5};
			ShapeDrawable pgDrawable = new ShapeDrawable(new RoundRectShape(outerR, null, null));
			 
			int colo_progress = mymodel_color.StringRGBAToColor(color_progress_bar);
			pgDrawable.getPaint().setColor(colo_progress);
			
			// Create the clip drawable so it will only show the given part of the bitmap
			ClipDrawable progressDrawable = new ClipDrawable(pgDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
			mFocusProgressBar.setProgressDrawable(progressDrawable);
			// Without a background the unfilled part of the track would be invisible, so the
			// platform's horizontal progress drawable is set behind the coloured clip.
			mFocusProgressBar.setBackgroundDrawable(mContext.getResources().getDrawable(android.R.drawable.progress_horizontal));
		
		}else{
			Log.d(TAG,"pas de color_progress_bar en entrée => :( ! "+color_progress_bar);
		}
		return mFocusProgressBar;
	}
	
	/**
	 * Shows a two-item list dialog titled with info_text, with items "Oui"/"Non" for a French user
	 * and "Yes"/"No" otherwise. Choosing the first item posts a local broadcast describing the
	 * requested action on id_select_find; choosing the second only closes the dialog, which a list
	 * dialog does by itself on any item click.
	 */
	public static void CreateBuilder(final Context mContext, final String info_text,final String id_select_find,final String action_broadcast){
	    CharSequence[] charSequence_addChoice=null;	    
	    String lg=mymodel_locale.get_lg_user(mContext);
	    if(lg.equals("fr")){
	    	charSequence_addChoice= new CharSequence[] {"Oui", "Non"};
	    }else{
	    	charSequence_addChoice= new CharSequence[] {"Yes", "No"};
	    }
    
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(mContext);

        mBuilder.setTitle(info_text);
        // The item index matches the array order built above: 0 is Oui/Yes, 1 is Non/No.
        mBuilder.setItems(charSequence_addChoice, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int item) {
	                switch(item)
	                {
	                case 0:
	                	Log.d(TAG, info_text);
	                	//** supression d'un élément quelconque *///

            			Log.d(TAG, "Envoi broadcast delete : "+id_select_find);
            			//send broadcast
            			String broadcast_name=mymodel_pref.get_my_value_string_preference(mContext,"current_broadcast_name");
            			Log.d(TAG, "DeleteMeConfirm brodcast : "+broadcast_name);
            			// The intent action is the broadcast name saved in preferences by the
            			// current screen; "generic_act" is the fallback receiver when none has
            			// been saved.
            			if (broadcast_name.equals("")){
            				broadcast_name="generic_act";
            			}
            			
            			Log.d(TAG, "DeleteMeConfirm2 broadcast_name : "+broadcast_name);
            	        // The payload carries "function_name" (the action to run) and "id_ele"
            	        // (the target id); receivers read it back from the "button_object_str"
            	        // extra as a JSON string.
            	        final JSONObject jDataResult=new JSONObject();
            	        mymodel_json.PutStrInObj(jDataResult, "function_name",action_broadcast);
            	        mymodel_json.PutStrInObj(jDataResult, "id_ele",id_select_find);
            	
            	        //envoyer broadcast avec la requête, sur le bus local où écoutent les écrans
            	        final Intent broadcast_intent = new Intent(broadcast_name);
            	        broadcast_intent.putExtra("button_object_str", jDataResult.toString());
            			// A LocalBroadcastManager broadcast stays in-process, so only receivers
            			// registered with it under the same action name get the payload.
            			LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcast_intent); 
	                    break;
	                case 1:

	                    break;
	                }
        }});
           
        // The listener is attached before create(), so the shown dialog already carries the click
        // handling.
        final AlertDialog dialog = mBuilder.create();

        dialog.show();
	}
	      
	/**
	 * Looks up the picture at index 0 for mPictoSpec and uses it as the layout background; when no
	 * file comes back the layout keeps whatever background it already had.
	 */
	public static void set_background_image(Activity mActivity,String mPictoSpec,FrameLayout mGuiLayout){
		Log.d(TAG,"set_background_image start");
		int index=0;
		File mBgFile=mymodel_image.LoadGuiPictoIndexSpec(mActivity, mPictoSpec, index);
		if (mBgFile==null){
			Log.e(TAG, "attention BgFile est null");
		}else{
			Log.e(TAG, "BgFile est ok");
			set_background_file( mBgFile,mGuiLayout);
		}
	}
	
	/**
	 * BgFile must not be null, since getAbsolutePath is called on it; set_background_image checks
	 * this before calling.
	 */
	public static void set_background_file(File BgFile,FrameLayout mGuiLayout){

		// Drawable.createFromPath returns null when the file cannot be decoded, in which case the
		// calls below clear the background instead of setting one.
		Drawable top_bg = Drawable.createFromPath(BgFile.getAbsolutePath());
		
		// setBackground exists only from API 16 (JELLY_BEAN), so older devices go through the
		// older setBackgroundDrawable call.
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN){
			mGuiLayout.setBackgroundDrawable(top_bg);
		}else{
			mGuiLayout.setBackground(top_bg);
		}
	}
	   
	/**
	 * Returns a vertical LinearLayout sized from "width_frame" and the height rule, with
	 * LinearLayout params, so it is meant for a LinearLayout parent.
	 */
	public static LinearLayout create_linearlayout_cfg(Activity mActivity, JSONObject jo_cfg){
		Log.v(TAG, "create create_linearlayout_cfg start ");
		int size_width_pixel=mymodel_json.PxIsInObj(mActivity,jo_cfg, "width_frame");
		
		int size_height_pixel=0;
		String height_frame=mymodel_json.StrIsInObj(jo_cfg, "height_frame");
		if (height_frame.equals("LEFT")) {
			size_height_pixel=mymodel_json.PxIsInObj(mActivity,jo_cfg, "space_left_pixel");
		}else{
			size_height_pixel=mymodel_json.PxIsInObj(mActivity,jo_cfg, "height_frame");
		}
		
		
		LinearLayout mNew_Linear;
		LinearLayout.LayoutParams params  = new LinearLayout.LayoutParams(size_width_pixel,size_height_pixel);
		// A height of zero means no usable height was configured, so both configured sizes are
		// dropped in favour of full width, content height and centred gravity.
		if (size_height_pixel==0){
			params  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER);
		}
		
		mNew_Linear = new LinearLayout(mActivity);
		
		mNew_Linear.setOrientation(LinearLayout.VERTICAL);
		mNew_Linear.setLayoutParams(params);
		
		mNew_Linear.setBackgroundColor(mymodel_json.ColorIsInObj(jo_cfg,"background_color_frame"));
		
		
    	String padding_zone=mymodel_json.StrIsInObj(jo_cfg,"padding_zone");
    	
	    return mNew_Linear;
	}
	
	/**
	 * Same sizing as create_linearlayout_cfg but horizontal, and the configured "tag" string is
	 * stored on the view so callers can find it later with findViewWithTag.
	 */
	public static LinearLayout create_linearlayout_cfg_horizontal(Activity mActivity, JSONObject jo_cfg){
		Log.v(TAG, "create create_linearlayout_cfg start ");

		int size_width_pixel=mymodel_json.PxIsInObj(mActivity,jo_cfg, "width_frame");
		String tag=mymodel_json.StrIsInObj(jo_cfg, "tag");
		
		int size_height_pixel=0;
		String height_frame=mymodel_json.StrIsInObj(jo_cfg, "height_frame");
		if (height_frame.equals("LEFT")) {
			Log.v(TAG, "on prend espace restant en hauteur");
			size_height_pixel=mymodel_json.PxIsInObj(mActivity,jo_cfg, "space_left_pixel");
		}else{
			Log.v(TAG, "on prend hauteur donnée restant");
			size_height_pixel=mymodel_json.PxIsInObj(mActivity,jo_cfg, "height_frame");
		}
		
		
		LinearLayout mNew_Linear;
		LinearLayout.LayoutParams params  = new LinearLayout.LayoutParams(size_width_pixel,size_height_pixel);
		// As in the vertical variant, a zero height replaces the configured width too: the row
		// becomes full width and wraps its content.
		if (size_height_pixel==0){
			params  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER);
		}
		
		mNew_Linear = new LinearLayout(mActivity);
		
		mNew_Linear.setOrientation(LinearLayout.HORIZONTAL);
		mNew_Linear.setLayoutParams(params);
		mNew_Linear.setTag(tag);
		
		mNew_Linear.setBackgroundColor(mymodel_json.ColorIsInObj(jo_cfg,"background_color_frame"));
		
		
    	String padding_zone=mymodel_json.StrIsInObj(jo_cfg,"padding_zone");
    	
	    return mNew_Linear;
	}
	
	/**
	 * Returns a FrameLayout with LinearLayout params from the configuration, optional top and left
	 * margins, a background colour and padding. With "height_frame" 0 the frame becomes full
	 * width, content height and centred.
	 */
	public static FrameLayout create_framelayout(Activity mActivity, JSONObject jo_cfg){
		String str_width_frame=mymodel_json.StrIsInObj(jo_cfg, "width_frame");
		
		int float_width_frame=mymodel_json.PxIsInObj(mActivity,jo_cfg, "width_frame");
		int float_height_frame=0;
		
		String height_frame=mymodel_json.StrIsInObj(jo_cfg, "height_frame");
		if (height_frame.equals("LEFT")) {
			float_height_frame=mymodel_json.PxIsInObj(mActivity,jo_cfg, "space_left_pixel");
		}else{
			float_height_frame=mymodel_json.PxIsInObj(mActivity,jo_cfg, "height_frame");
		}
		
		LinearLayout.LayoutParams params  = new LinearLayout.LayoutParams(float_width_frame,float_height_frame);
		
		if (float_height_frame==0){
			params  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,Gravity.CENTER);
		}		
		
		String topMargin=mymodel_json.StrIsInObj(jo_cfg, "margin_top");
		// Margins go through StrToInt rather than a Px helper, and an empty value leaves the
		// margin at its default of 0.
		if (!topMargin.equals("")) params.topMargin=mymodel_json.StrToInt(topMargin);
		
		String leftMargin=mymodel_json.StrIsInObj(jo_cfg, "margin_left");
		if (!leftMargin.equals("")) params.leftMargin=mymodel_json.StrToInt(leftMargin);
		
		FrameLayout mNew_Frame = new FrameLayout(mActivity);
		mNew_Frame.setLayoutParams(params);		

		mNew_Frame.setBackgroundColor(mymodel_json.ColorIsInObj(jo_cfg, "background_color_frame"));
		
    	String padding_zone=mymodel_json.StrIsInObj(jo_cfg,"padding_zone");
    	// Padding is applied after setLayoutParams because setPaddingFrameView reads the frame's
    	// layout params and would fail on a view that has none.
    	setPaddingFrameView(mActivity,mNew_Frame,padding_zone);
    	
	    return mNew_Frame;
	}
	
	/**
	 * Builds a FrameLayout with RelativeLayout params pinned to the parent's top-right corner, so
	 * it must be added to a RelativeLayout for the rules to apply.
	 */
	public static FrameLayout create_framelayoutALIGN_PARENT_RIGHT(Activity mActivity, JSONObject jo_cfg){
		Log.v(TAG, "create create_framelayout start ");

		int size_width_pixel=mymodel_json.PxIsInObj(mActivity,jo_cfg, "width_frame");
		
		int size_height_pixel=0;
		String height_frame=mymodel_json.StrIsInObj(jo_cfg, "height_frame");
		if (height_frame.equals("LEFT")) {
			Log.v(TAG, "on prend espace restant en hauteur");
			size_height_pixel=mymodel_json.PxIsInObj(mActivity,jo_cfg, "space_left_pixel");
			
		}else{
			Log.v(TAG, "on prend hauteur donnée restant");
			size_height_pixel=mymodel_json.PxIsInObj(mActivity,jo_cfg, "height_frame");
		}
		
				
		
		RelativeLayout.LayoutParams params  = new RelativeLayout.LayoutParams(size_width_pixel,size_height_pixel);
		// Unlike the LinearLayout builders, a zero height here makes the frame wrap its content in
		// both directions.
		if (size_height_pixel==0){
			Log.v(TAG, "size_height_pixel est a 0 : "+size_height_pixel);
			params  = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		}		

		// Both rules are added after the possible params replacement, so they hold for either size
		// branch.
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		FrameLayout mNew_Frame = new FrameLayout(mActivity);
		mNew_Frame.setLayoutParams(params);		
		mNew_Frame.setBackgroundColor(mymodel_json.ColorIsInObj(jo_cfg,"background_color_frame"));
		
    	String padding_zone=mymodel_json.StrIsInObj(jo_cfg,"padding_zone");
    	setPaddingFrameView(mActivity,mNew_Frame,padding_zone);
	    return mNew_Frame;
	}
	
	
	/**
	 * Builds a full-width ImageView whose height is size_height_dpi converted to pixels, loads
	 * picture index 0 of photo into it and pads it by 10 dp on each side.
	 */
	public static ImageView create_imageview(Activity mActivity,String photo,int size_width_dpi,int size_height_dpi){
		Log.v(TAG, "create_imageview start x1");
		int int_size_width_dpi=(int) dpToPx(mActivity,size_width_dpi);
		int int_size_height_dpi=(int) dpToPx(mActivity,size_height_dpi);
		
		Log.v(TAG, "int_size_height_dpi : x1 : "+int_size_height_dpi);

		
		LinearLayout.LayoutParams params  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,int_size_height_dpi,Gravity.CENTER);
		
		ImageView Img_View;
		
		Img_View = new ImageView(mActivity);
		Img_View.setLayoutParams(params);
		mymodel_image.LoadGuiImageViewIndex(mActivity, photo, Img_View, 0);
		int padding_dpi=10;
		// 10 dp times the display density gives the padding in pixels: on a 1.5 density screen
		// that is 15 px per side, truncated by the int cast.
		int padding_in_px = (int) (padding_dpi* mActivity.getResources().getDisplayMetrics().density);
		Img_View.setPadding(padding_in_px,padding_in_px,padding_in_px,padding_in_px);
		
		return Img_View;
	}
	
	/**
	 * Builds an ImageView for a record's attached image: it resolves the record id, fetches the
	 * image rows from the matching "_file" table either by column filter or by raw SQL, optionally
	 * narrows them to one position, then loads them into a view sized from "width_image" and
	 * "height_image". It returns null when neither an id nor raw SQL is given, or when the lookup
	 * returns null.
	 */
	public static ImageView create_imageview_table(Activity mActivity,JSONObject obj_jsoncfg){
		int background_color_image=mymodel_json.ColorIsInObj(obj_jsoncfg,"background_color_image");
		int width_image_pixel=mymodel_json.PxIsInObj(mActivity,obj_jsoncfg,"width_image");
		int height_image_pixel=mymodel_json.PxIsInObj(mActivity,obj_jsoncfg, "height_image");
		String pos_image=mymodel_json.StrIsInObj(obj_jsoncfg,"pos_image");
		String base_table_name=mymodel_json.StrIsInObj(obj_jsoncfg,"table_name");
		String sql_raw=mymodel_json.StrIsInObj(obj_jsoncfg,"sql_raw");
		String fill=mymodel_json.StrIsInObj(obj_jsoncfg,"fill");
		
		JSONObject array_file=new JSONObject();
		
		//id de l'image, ou id sélectionné si demandé
		String picto_idkey=mymodel_json.StrIsInObj(obj_jsoncfg, "id_image");
		// The placeholder "{{id_selected}}" means the image belongs to the currently selected
		// record, whose id is held under "id_select".
		if (picto_idkey.equals("{{id_selected}}")){
			picto_idkey=mymodel_json.StrIsInObj(obj_jsoncfg, "id_select");
		}
		
	    String tbl_make_file="";
	   
	    if (sql_raw.equals("")){
	    	if (picto_idkey.equals("")){
	    		Log.e(TAG, "arret car id image manquant");
	    		return null;
	    	}
	    	//fichiers non supprimés rattachés à l'article
	    	base_table_name=mymodel_string.StrReplace(base_table_name, "_file", "");
	    	tbl_make_file=base_table_name+"_file";
	    	// Columns and values are paired by position in the "|"-separated lists: article_id
	    	// must equal the record id and deleted_on must be an empty quoted string, so only rows
	    	// not marked deleted are returned, ordered by pos ascending.
	    	array_file=mymodel_sqlite.get_tbl_sqlite(mActivity, tbl_make_file, "article_id|deleted_on", picto_idkey+"|\"\"", "pos", "asc");
		}else{//RAW SQL
			base_table_name=mymodel_string.StrReplace(base_table_name, "_file", "");
			tbl_make_file=base_table_name+"_file";
			Log.e(TAG, "remplace dans requete id parent : "+picto_idkey);
			String new_sql_raw=mymodel_string.replace_str_with_value(mActivity,
					mymodel_string.StrReplace(sql_raw, "{{id_selected}}", "\""+picto_idkey+"\""), true);
			Log.e(TAG, "sql_raw widget image => "+new_sql_raw);
			array_file=mymodel_sqlite.get_tbl_sqlite_raw(mActivity, new_sql_raw);
			// In raw-SQL mode the id used for the optional position lookup below is taken from the
			// query result's "id" field, not from the configuration.
			picto_idkey=mymodel_json.StrIsInObj(array_file, "id");
		}
		
		if (array_file==null){
			Log.e(TAG, "arret car data image manquant");
			return null;
		}
		
		// A configured "pos_image" replaces the rows fetched above with only the row at that
		// position for the same record.
		if (!pos_image.equals("")){
			Log.e(TAG, "pos_image non vide ... "+pos_image);
			array_file=mymodel_sqlite.get_tbl_sqlite(mActivity, tbl_make_file, "article_id|pos", picto_idkey+"|"+pos_image, "pos", "asc");
		}
		
   		// The image size comes from "width_image" and "height_image", and the view is centred in a
   		// LinearLayout parent.
   		LinearLayout.LayoutParams params  = new LinearLayout.LayoutParams(width_image_pixel,height_image_pixel);
   		params.gravity=Gravity.CENTER;
	    		    	
   		String tmp_top_margin=mymodel_json.StrIsInObj(obj_jsoncfg,"top_margin");	    	
   		if (!tmp_top_margin.equals("")){
   			// Unlike the frame margins, this top margin goes through StrToIntToPx, the same helper
   			// the padding parsers use.
   			int top_margin=mymodel_json.StrToIntToPx(mActivity,tmp_top_margin);
   			
   			Log.e(TAG,"top_margin_pixelX : "+top_margin);
   			params.topMargin=top_margin;
   		}
	    		    	
   		ImageView Img_View = new ImageView(mActivity);
   		Img_View.setLayoutParams(params);
   		mymodel_image.LoadGuiImageViewIndexTable(mActivity, base_table_name, array_file, Img_View);
   		Img_View.setBackgroundColor(background_color_image);
   		
   		// "scaleAspectFill" crops to fill the view while keeping the aspect ratio and replaces the
   		// configured background colour with black.
   		if (fill.equals("scaleAspectFill")) {
   			Log.e(TAG, "scaleAspectFill start... "+pos_image);
   			Img_View.setScaleType(ImageView.ScaleType.CENTER_CROP);
   			Img_View.setBackgroundColor(Color.BLACK);
   		}
   		
   		// "FIT_XY" here maps to FIT_CENTER with adjustViewBounds, so the whole image stays visible
   		// with its aspect ratio kept and the view shrinks to the scaled image.
   		if (fill.equals("FIT_XY")){ //scaleAspectFit
   			Log.e(TAG, "FIT_XY start... "+pos_image);
   			Log.e(TAG, "FIT_XY height_image_pixel... "+height_image_pixel);
   			Img_View.setScaleType(ImageView.ScaleType.FIT_CENTER);
   			Img_View.setAdjustViewBounds(true);
   			
   		}
		    		
	    return Img_View;
	}
	
	/**
	 * Builds a full-width, centred ImageView of the given pixel height with only a top margin, and
	 * loads the rows in set_array_cfg from tbl_make_file into it; the width argument does not
	 * affect the layout.
	 */
	public static ImageView create_imageview_padding(Activity mActivity, JSONObject set_array_cfg,String tbl_make_file, int width_image_pixel, int height_image_pixel,int top_margin_pixel){
		LinearLayout.LayoutParams params  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,height_image_pixel);
   		params.gravity=Gravity.CENTER;
	    		
	    	params.setMargins(0, top_margin_pixel, 0, 0);

	    	ImageView Img_View = new ImageView(mActivity);
    		Img_View.setLayoutParams(params);
    		mymodel_image.LoadGuiImageViewIndexTable(mActivity, tbl_make_file, set_array_cfg, Img_View);
	    		
	    	return Img_View;
	}
	
	
	/**
	 * Builds an ImageView with an exact pixel size and loads the rows in jo_cfg from tbl_make_file
	 * into it; the params are set after loading, so loading does not depend on the view's size.
	 */
	public static ImageView create_imageview(Activity mActivity, JSONObject jo_cfg,String tbl_make_file,int size_width_pixel,int size_height_pixel){
		LinearLayout.LayoutParams params;
		params  = new LinearLayout.LayoutParams(size_width_pixel,size_height_pixel);

		ImageView Img_View = new ImageView(mActivity);
		mymodel_image.LoadGuiImageViewIndexTable(mActivity, tbl_make_file, jo_cfg, Img_View);		
		Img_View.setLayoutParams(params);
		
		return Img_View;
	}
	/**
	 * Builds a full-width TextView whose HTML text is rendered by Html.fromHtml, in black on a
	 * fixed light green background; size_height_dpi is used as a pixel height as given, with no dp
	 * conversion.
	 */
	public static TextView create_textview(Activity mActivity,String text,int size_height_dpi){
		
		// A weight of 0 means the view keeps its given height and takes no share of spare space in
		// a LinearLayout parent.
		LinearLayout.LayoutParams params  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,size_height_dpi,0.0f);
				
		TextView text_view = new TextView(mActivity);	
		text_view.setBackgroundColor(Color.TRANSPARENT);
		// The view is drawn on a software layer rather than a hardware one.
		text_view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		text_view.setLayoutParams(params);
		text_view.setText(Html.fromHtml(text));
		
		
		text_view.setTextColor(Color.BLACK);
		
		int padding_dpi=0;
		int padding_in_px = (int) (padding_dpi* mActivity.getResources().getDisplayMetrics().density);
		text_view.setPadding(padding_in_px,padding_in_px,padding_in_px,padding_in_px);
		// This second background call overrides the transparent colour set above, so the text
		// always sits on this fixed colour.
		text_view.setBackgroundColor(mymodel_color.StringRGBAToColor("#90EE90"));
		
		return text_view;
	}
	
	/**
	 * Like create_textview but sized from "width_frame" and "height_frame" and filled with the
	 * "frame_color_image" colour; text is rendered as HTML in black with no padding.
	 */
	public static TextView create_textview_cfg(Activity mActivity, String text,JSONObject jo_cfg){
		
		int size_width_pixel=mymodel_json.PxIsInObj(mActivity,jo_cfg, "width_frame");
		int size_height_pixel=mymodel_json.PxIsInObj(mActivity,jo_cfg, "height_frame");
		int int_frame_color=mymodel_json.ColorIsInObj(jo_cfg, "frame_color_image");
		int float_height=0;
		LinearLayout.LayoutParams params  = new LinearLayout.LayoutParams(size_width_pixel,size_height_pixel,float_height);
				
		TextView text_view = new TextView(mActivity);	
		text_view.setBackgroundColor(Color.TRANSPARENT);
		text_view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		text_view.setLayoutParams(params);
		text_view.setText(Html.fromHtml(text));
		
		
		text_view.setTextColor(Color.BLACK);
		
		int padding_dpi=0;
		int padding_in_px = (int) (padding_dpi* mActivity.getResources().getDisplayMetrics().density);
		text_view.setPadding(padding_in_px,padding_in_px,padding_in_px,padding_in_px);
		text_view.setBackgroundColor(int_frame_color);
		
		return text_view;
	}
	
	/**
	 * Same as create_textview_cfg except the HTML text is read from the "text_value" key of the
	 * configuration instead of an argument.
	 */
	public static TextView create_textview_cfg2(Activity mActivity, JSONObject jo_cfg){
		Log.v(TAG,"create_textview_cfg2 start x1");
		
		int size_width_pixel=mymodel_json.PxIsInObj(mActivity,jo_cfg, "width_frame");
		int size_height_pixel=mymodel_json.PxIsInObj(mActivity,jo_cfg, "height_frame");
		int int_frame_color=mymodel_json.ColorIsInObj(jo_cfg, "frame_color_image");
		
		String text=mymodel_json.StrIsInObj(jo_cfg, "text_value");
		Log.v(TAG,"text_value : "+text);
		int float_height=0;
		LinearLayout.LayoutParams params  = new LinearLayout.LayoutParams(size_width_pixel,size_height_pixel,float_height);
				
		TextView text_view = new TextView(mActivity);	
		text_view.setBackgroundColor(Color.TRANSPARENT);
		text_view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		text_view.setLayoutParams(params);
		text_view.setText(Html.fromHtml(text));
		
		
		text_view.setTextColor(Color.BLACK);
		
		int padding_dpi=0;
		int padding_in_px = (int) (padding_dpi* mActivity.getResources().getDisplayMetrics().density);
		text_view.setPadding(padding_in_px,padding_in_px,padding_in_px,padding_in_px);
		text_view.setBackgroundColor(int_frame_color);
		
		return text_view;
	}
		
	/**
	 * Builds a full-width WebView that shows the user's language text from the configuration,
	 * preceded by its styles. The page is assembled as stylesheet CSS, then HTML style, then
	 * unescaped content: for a French user the text comes from "text_fr".
	 */
	public static WebView create_webview( Activity mActivity,JSONObject obj_jsoncfg){
		Log.v(TAG,"create_webview start");
		
		String current_language=mymodel_locale.get_lg_user(mActivity);
		String content_field= "text_"+current_language;
		String content=mymodel_json.StrIsInObj(obj_jsoncfg, content_field);
		Log.v(TAG,"text_value : "+content);
		String content2=mymodel_string.unescape(content);
		String search_id_style=mymodel_json.StrIsInObj(obj_jsoncfg, "subtitle_id_style");
		Log.v(TAG,"search_id_style : "+search_id_style);
		String mStyle2=mymodel_style.apply_style_html(mActivity,search_id_style);
		Log.v(TAG,"mStyle : "+mStyle2);
		// Order matters: the style from "subtitle_id_style" comes right before the content, and
		// the stylesheet from "_id_stylesheet" is prepended to both below.
		String content_with_style=mStyle2+content2;
		String mStyle=mymodel_json.StrIsInObj(obj_jsoncfg, "_id_stylesheet");
		String mStyle3=mymodel_style.load_css_style(mActivity,mStyle);
		
		Log.v(TAG,"mStyle2 : "+mStyle3);
		String content_export=mStyle3+content_with_style;
		
		
		LinearLayout.LayoutParams params  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				
		WebView mWebViewContent = new WebView(mActivity);	

		mWebViewContent.setBackgroundColor(Color.TRANSPARENT);
	
		// The WebView is drawn on a software layer rather than a hardware one.
		mWebViewContent.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		mWebViewContent.setLayoutParams(params);
		
		String mime = ""; 
		String encoding = "UTF-8"; 
		// loadData takes the HTML string itself, not a URL; the mime type is passed as an empty
		// string and the text as UTF-8.
		mWebViewContent.loadData(content_export, mime, encoding);
		
		// The configured "background_color" replaces the transparent background set first, so the
		// configured colour is what shows.
		mWebViewContent.setBackgroundColor(mymodel_json.ColorIsInObj(obj_jsoncfg, "background_color"));

		return mWebViewContent;
	}

	
	/**
	 * Sets a button's background colour; any exception is printed and swallowed, so callers are
	 * never told that the call failed.
	 */
	public static void SetBackgroundColorButton(Button button,int int_color){
    	try
    	{
    		button.setBackgroundColor(int_color);
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace(); 
    		return;
    	}
	}
	
    
    /**
     * Parses padding_zone as "left,top,right,bottom", for example "8,4,8,4", and converts each
     * part with StrToIntToPx; an empty string, or any count of parts other than four, leaves the
     * padding unchanged.
     */
    public static void setPaddingTextView(Activity mActivity,TextView mObj,String padding_zone){
    	if (padding_zone.equals("")) return;
    	
    	String[] split_padding = mymodel_string.ExplodeString(padding_zone , ",");
		if (split_padding.length==4) {
			int padding_left=mymodel_json.StrToIntToPx(mActivity,split_padding[0]);
			int padding_top=mymodel_json.StrToIntToPx(mActivity,split_padding[1]);
			int padding_right=mymodel_json.StrToIntToPx(mActivity,split_padding[2]);
			int padding_bottom=mymodel_json.StrToIntToPx(mActivity,split_padding[3]);
			mObj.setPadding(padding_left, padding_top, padding_right, padding_bottom);
		}
    }
    
    /**
     * Same four-part padding parsing as setPaddingTextView, applied to a FrameLayout; the frame
     * must already have layout params, as both frame builders ensure by calling this after
     * setLayoutParams.
     */
    public static void setPaddingFrameView(Activity mActivity,FrameLayout mObj,String padding_zone){
    	if (padding_zone.equals("")) return;
    	
    	String[] split_padding = mymodel_string.ExplodeString(padding_zone , ",");
		if (split_padding.length==4) {
			int padding_left=mymodel_json.StrToIntToPx(mActivity,split_padding[0]);
			int padding_top=mymodel_json.StrToIntToPx(mActivity,split_padding[1]);
			int padding_right=mymodel_json.StrToIntToPx(mActivity,split_padding[2]);
			int padding_bottom=mymodel_json.StrToIntToPx(mActivity,split_padding[3]);
			mObj.setPadding(padding_left, padding_top, padding_right, padding_bottom);
			ViewGroup.LayoutParams params = mObj.getLayoutParams();
			int tmp = params.height;
					
			// The frame's existing layout params object is set back on it after the padding
			// change.
			mObj.setLayoutParams(params);
		}
    }
    
    /**
     * Same four-part padding parsing for a LinearLayout; a null layout returns at once, before
     * padding_zone is read.
     */
    public static void setPaddingLinearlyout(Activity mActivity,LinearLayout mObj,String padding_zone){
    	if (mObj==null) return;
    	if (padding_zone.equals("")) return;
    	
    	String[] split_padding = mymodel_string.ExplodeString(padding_zone, ",");
		if (split_padding.length==4) {
			int padding_left=mymodel_json.StrToIntToPx(mActivity,split_padding[0]);
			int padding_top=mymodel_json.StrToIntToPx(mActivity,split_padding[1]);
			int padding_right=mymodel_json.StrToIntToPx(mActivity,split_padding[2]);
			int padding_bottom=mymodel_json.StrToIntToPx(mActivity,split_padding[3]);
			mObj.setPadding(padding_left, padding_top, padding_right, padding_bottom);
		}
    }
	
	
	/**
	 * Builds a horizontal TwoWayView pinned to the bottom of a RelativeLayout parent, full width
	 * and param_size_height_bottom_pixel pixels tall, fully opaque on a fixed purple background.
	 */
	public static org.lucasr.twowayview.TwoWayView create_twoway(Activity mActivity,int param_size_height_bottom_pixel){		
		RelativeLayout.LayoutParams params  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,param_size_height_bottom_pixel);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		org.lucasr.twowayview.TwoWayView mTwoWayView = new  org.lucasr.twowayview.TwoWayView(mActivity, null,  R.style.TwoWayView);
		mTwoWayView.setOrientation(org.lucasr.twowayview.TwoWayView.Orientation.HORIZONTAL);
		
		mTwoWayView.setLayoutParams(params);
	
		mTwoWayView.setDrawSelectorOnTop(false);
		mTwoWayView.setAlpha(1);
		
		String color1="#800080";
		mTwoWayView.setBackgroundColor(mymodel_color.StringRGBAToColor(color1));
		return mTwoWayView;
	}
	
	/**
	 * Builds a GridView with RelativeLayout params sized from "width_frame" and the height rule,
	 * placed by "left_margin" and "top_margin" and filled with "background_color_frame".
	 */
	public static GridView create_gridview(Activity mActivity,JSONObject object_cfg){		
		Log.d(TAG, "create_gridview start");
    	
    	int background_color_frame=mymodel_json.ColorIsInObj(object_cfg,"background_color_frame");
    	
    	
		int size_width_pixel=mymodel_json.PxIsInObj(mActivity,object_cfg, "width_frame");
		
		
    	int left_margin=mymodel_json.PxIsInObj(mActivity,object_cfg,"left_margin");
    	int top_margin=mymodel_json.PxIsInObj(mActivity,object_cfg,"top_margin");
		
		int size_height_pixel=0;
    	String size_height_str=mymodel_json.StrIsInObj(object_cfg, "height_frame");
    	
    	if (size_height_str.equals("LEFT")) {
    		// In the "LEFT" case the remaining space is read with IntIsInObj, taken as a raw
    		// integer rather than through the Px helper used elsewhere.
    		int space_left_pixel=mymodel_json.IntIsInObj(object_cfg,"space_left_pixel");
    		size_height_pixel = space_left_pixel;
    		// A missing or non-positive remaining space falls back to 500, so the grid never gets
    		// a zero or negative height from the "LEFT" rule.
    		if (size_height_pixel<=0) size_height_pixel=500;
    	}else{
    		size_height_pixel=mymodel_json.PxIsInObj(mActivity,object_cfg, "height_frame");
    	}
    	
		
    	RelativeLayout.LayoutParams params  = new RelativeLayout.LayoutParams(size_width_pixel,size_height_pixel);
		params.leftMargin=left_margin;
		params.topMargin=top_margin;
    	
    	GridView gridview = new GridView(mActivity, null,  R.style.TwoWayView );
			
		gridview.setLayoutParams(params);
	
		gridview.setDrawSelectorOnTop(false);
		gridview.setAlpha((float) 1);
		
        gridview.setGravity(Gravity.CENTER);
	    gridview.setBackgroundColor(background_color_frame);
    	String setPaddingTextView=mymodel_json.StrIsInObj(object_cfg, "padding_zone");
		
		return gridview;
	}
	
	
	/**
	 * Builds a vertical LinearLayout for a RelativeLayout parent, full width with content height,
	 * that neither takes focus nor handles clicks. Despite the parameter name, mColor is used as a
	 * resource id name.
	 */
	public static LinearLayout create_linearlayout( Activity mActivity,String mColor){
		LinearLayout mNew_Linear = new LinearLayout(mActivity);
		mNew_Linear.setFocusable(false);
		mNew_Linear.setOrientation(LinearLayout.VERTICAL);
		mNew_Linear.setClickable(false);
		int int_color=mymodel_color.StringRGBAToColor("#FFA500");
		
		// getIdentifier looks up an id resource named mColor in the app package and returns 0 when
		// none exists, in which case the layout gets id 0.
		int num_id=mActivity.getResources().getIdentifier(mColor, "id", mActivity.getPackageName());
		mNew_Linear.setId(num_id);
		RelativeLayout.LayoutParams params=null;
		params  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin=0;
		mNew_Linear.setLayoutParams(params);
		return mNew_Linear;
	}
	/**
	 * Same as create_linearlayout except the layout fills the parent's height as well as its
	 * width.
	 */
	public static LinearLayout create_linearlayout_dim( Activity mActivity,String mColor){
		LinearLayout mNew_Linear = new LinearLayout(mActivity);
		mNew_Linear.setFocusable(false);
		mNew_Linear.setOrientation(LinearLayout.VERTICAL);
		mNew_Linear.setClickable(false);
		int int_color=mymodel_color.StringRGBAToColor("#FFA500");
		
		int num_id=mActivity.getResources().getIdentifier(mColor, "id", mActivity.getPackageName());
		mNew_Linear.setId(num_id);
		RelativeLayout.LayoutParams params=null;
		params  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
		params.topMargin=0;
		mNew_Linear.setLayoutParams(params);
		return mNew_Linear;
	}
	/**
	 * Converts density-independent pixels to pixels through TypedValue.applyDimension, which
	 * multiplies by the display density: 24 dp on a density 3.0 screen gives 72.0.
	 */
	public static float dpToPx(Context mContext, float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics());
	}
	/**
	 * Integer form of dpToPx that truncates instead of rounding: 7 dp at density 1.5 gives 10.5
	 * and returns 10.
	 */
	public static int dpToPxInt(Context mContext, int dp) {
		return (int) dpToPx(mContext,dp);
	}
	
}
