/*
 * Builds the chrome of template-driven screens. It resolves a page and its template from the tree
 * that mymodel_tree.LoadPage leaves in MainApp.result_recursive_json, then fills toolbar zones
 * with image buttons, titles and text buttons read from the TOOLBAR and TOOLBAR_CHILDREN tables,
 * keeping only those the user's login types allow. Clicks go to button_click.fct_click_button_obj
 * or out as "generic_act" broadcasts, and data_tpl_to_intent turns a page id into an activity
 * start. Static fields carry state between calls: TplLoad or TplLoadObj set the language, button
 * options and template table name that the builders and their click handlers read later, so one of
 * them should run first. Further helpers build list labels, a horizontal widget bar, backgrounds
 * and small layout pieces.
 */
package com.torronia.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torronia.R;
import com.torronia.app.MainApp;
import com.torronia.gui.map.MapTwoWayHorizontalAdapter;
import com.torronia.mymodelsqlite.mymodel_button.button_click;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lucasr.twowayview.TwoWayView;

public class mymodel_tpl {
    private static String TAG = "MM_tpl";
    /**
     * Text colour of the menu style, set by create_label and read later by
     * create_label_view_simple, so the simple label only gets a real colour once create_label has
     * loaded one.
     */
    private static int color_font;
    /**
     * Background colour string of the menu style; create_label sets it and uses its emptiness to
     * choose between the image-backed label and the rounded coloured label.
     */
    private static String background_color_btn_str;
    /**
     * Typeface loaded by create_label from the style's id_font and applied by
     * create_label_view_simple.
     */
    private static Typeface mType;
    private static Drawable drawable_background_btn;
    /**
     * Template table, set by TplLoad and TplLoadObj. Click handlers read this static field when
     * they fire, so they use the most recently loaded template, not necessarily the one that was
     * current when the button was built.
     */
    private static String tpl_table_name;
    /**
     * Read from the "ExistInSqlite" preference; when true, TitleValue prefers the title_up_ keys.
     * It stays null until a loader runs, which is why TitleValue falls back to false on its own.
     */
    private static Boolean ExistInSqlite;
    /**
     * When false, CreateBtnText gives text buttons a transparent background instead of the rounded
     * coloured shape. Each loader reassigns it from the "button_bg" parameter, and only the exact
     * string "true" turns it on.
     */
    private static Boolean button_bg = true;
    /**
     * Replaced only by a non-empty "button_color" parameter; an empty parameter keeps the previous
     * value, which starts at "#000000".
     */
    private static String button_color = "#000000";
    private static JSONObject DataStyle;
    /**
     * Language code of the user, appended to keys to pick localized text; with "fr" the title key
     * becomes "title_fr". Loaders set it, and TitleValue and TplCreateToolbar2 fill it in when it
     * is still null.
     */
    private static String lg_user;
    /**
     * Child rows of the toolbar built most recently. Every builder overwrites it, and
     * fct_click_button looks rows up in it by index, so an index only matches the last toolbar
     * built.
     */
    private static JSONArray data_toolbar_children;
    /**
     * Cached row of "param_smartphone_data" whose id_style_toolbar is the default toolbar style.
     * It is loaded on first use and then reused for as long as the class stays loaded.
     */
    private static JSONObject param_data = null;

    /**
     * Loads page str_page into the shared tree, applies the button options, stores the page title
     * and builds every toolbar its template names. It returns the template object found under
     * "tpl" by the page's "t" id, or null when no such template exists; in that case no toolbar
     * zone is touched. When view is given, toolbar zones are searched in it instead of in the
     * activity.
     */
    public static JSONObject TplLoad(final Activity mAct, String str_page, View view) {
            // Read before any toolbar is built, because TitleValue and the click handlers consult
            // it.
            ExistInSqlite = mymodel_pref.get_my_value_boolean_preference(mAct, "ExistInSqlite");
            Log.i("TplLoad", " LOADTPL FUNCTION  start : " + str_page);
            lg_user = mymodel_locale.get_lg_user(mAct);
            // LoadPage fills MainApp.result_recursive_json, and everything below reads that shared
            // object, so this call must come first.
            mymodel_tree.LoadPage(mAct, str_page);
            JSONObject result_recursive_json = MainApp.result_recursive_json;
            JSONObject data_page = mymodel_json.ObjIsInObj(result_recursive_json, "data");
            String button_bg_str = mymodel_param.get_param(mAct,"button_bg");
            if(button_bg_str.equals("true")){
                button_bg = true;
            }else{
                button_bg = false;
            }
            String button_color_str = mymodel_param.get_param(mAct,"button_color");
            if(!button_color_str.equals("")) {
                button_color = button_color_str;
            }
        // Stores the localized page title under "current_title_page"; with language "fr" this is
        // the page's "title_fr" value.
        mymodel_pref.put_my_value_string_preference(mAct, "current_title_page", mymodel_json.StrIsInObj(data_page, "title_" + lg_user));
            // The page's "t" value is the key of its template inside the "tpl" branch of the
            // loaded tree.
            final String id_tpl = mymodel_json.StrIsInObj(data_page, "t");
            Log.v("TplLoad", "TplLoad id_tpl : " + id_tpl);
            JSONObject data_tpl = mymodel_json.ObjIsInObj(result_recursive_json, "tpl");
            JSONObject DataPageTplID = mymodel_json.ObjIsInObj(data_tpl, id_tpl);
            // Kept in the static field so that button click handlers can pass it to button_click
            // later.
            tpl_table_name = mymodel_json.StrIsInObj(DataPageTplID, "table_name");
            Log.v("TplLoad", "TplLoad DataPageTplID : " + DataPageTplID);

        // Everything below depends on the template; with a null template only the error log runs
        // and null is returned.
        if (DataPageTplID != null) {

            // toolbar header
            String id_toolbar_top = mymodel_json.StrIsInObj(DataPageTplID, "id_toolbar_top");
            Log.v(TAG,"x1 id_toolbar_top : " + id_toolbar_top);
            // An empty id means the template defines no top toolbar; the layout's own
            // toolbar_header is then made visible as it is.
            if (!id_toolbar_top.equals("")) {
                TplCreateToolbar(mAct, view, id_toolbar_top);
            } else {
                Log.e(TAG,"x1 id_toolbar_top non présent : " + id_toolbar_top);
                LinearLayout TB = null;
                try{
                    // The lookup and the cast are wrapped so that a missing header, or one of
                    // another view type, only logs instead of stopping the page load.
                    TB = (LinearLayout) mAct.findViewById(R.id.toolbar_header);
                }catch (Exception e){
                    e.printStackTrace();
                }

                if (TB != null) {
                    try{
                        TB.setVisibility(FrameLayout.VISIBLE);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
            // toolbar bottom
            String id_toolbar_bottom = mymodel_json.StrIsInObj(DataPageTplID, "id_toolbar_bottom");
            Log.v(TAG,"x1 id_toolbar_bottom : " + id_toolbar_bottom);
            if (!id_toolbar_bottom.equals("")) {
                TplCreateToolbar(mAct, view, id_toolbar_bottom);
            }else{
                LinearLayout TB = (LinearLayout) mAct.findViewById(R.id.zone_button_bottom);
                // Hides the bottom zone when the template names no bottom toolbar, except for one
                // fixed template id, whose bottom zone keeps the visibility the layout gives it.
                if( TB!= null && id_toolbar_bottom.equals("") && id_tpl.equals("wIONr8gF") == false){
                    TB.setVisibility(LinearLayout.GONE);
                }
            }
            // toolbar bottom2
            String id_toolbar_bottom2 = mymodel_json.StrIsInObj(DataPageTplID, "id_toolbar_bottom2");
            if (!id_toolbar_bottom2.equals("")) {
                TplCreateToolbar(mAct, view, id_toolbar_bottom2);
            }
            // toolbar middle
            String id_toolbar_middle = mymodel_json.StrIsInObj(DataPageTplID, "id_toolbar_middle");
            // Without a middle toolbar the middle zone is emptied, so buttons left from an earlier
            // page do not remain. The zone is searched in view when one is given, otherwise in the
            // activity.
            if (!id_toolbar_middle.equals("")) {
                TplCreateToolbar(mAct, view, id_toolbar_middle);
            }else{
                try {
                    LinearLayout zone_middle = (LinearLayout) (view != null ? view.findViewById(R.id.zone_button_middle) : mAct.findViewById(R.id.zone_button_middle));
                    if (zone_middle != null) {
                        zone_middle.removeAllViews(); // remove toolbar
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // toolbar adapter: a popup's view holds its list rows, whose toolbars the adapter builds with each row's id
            String id_toolbar_adapter = mymodel_json.StrIsInObj(DataPageTplID, "id_toolbar_adapter");
            if (!id_toolbar_adapter.equals("") && view == null) {
                TplCreateToolbar(mAct, view, id_toolbar_adapter);
            }
        }
        else{
            Log.e(TAG,"DataPageTplID est NULL");
        }
        // Callers get null when the template id is unknown, but by then the title preference and
        // the button options have already been updated.
        return DataPageTplID;
    }

    /**
     * Does what TplLoad does for a template object the caller already holds, without loading a
     * page: it sets the language, button options, page title and table name, then builds the
     * toolbars. The top and bottom toolbar ids come from "_id_toolbar_top" and
     * "_id_toolbar_bottom", while bottom2, middle and adapter keep the unprefixed keys that
     * TplLoad uses. Unlike TplLoad, it builds the adapter toolbar even when a view is given, and
     * it leaves the middle zone alone when no middle toolbar is set.
     */
    public static void TplLoadObj(Activity mAct, JSONObject DataPageTplID, View view) {
        lg_user = mymodel_locale.get_lg_user(mAct);
        String button_bg_str = mymodel_param.get_param(mAct,"button_bg");
        if(button_bg_str.equals("true")){
            button_bg = true;
        }else{
            button_bg = false;
        }
        String button_color_str = mymodel_param.get_param(mAct,"button_color");
        if(!button_color_str.equals("")) {
            button_color = button_color_str;
        }
        // The title is read from the template object itself rather than from a page's data branch.
        mymodel_pref.put_my_value_string_preference(mAct, "current_title_page", mymodel_json.StrIsInObj(DataPageTplID, "title_" + lg_user));
        tpl_table_name  = mymodel_json.StrIsInObj(DataPageTplID, "table_name");

    if (DataPageTplID != null) {

        // toolbar header
        String id_toolbar_top = mymodel_json.StrIsInObj(DataPageTplID, "_id_toolbar_top");
        if (!id_toolbar_top.equals("")) {
            // fonction appelée si le tpl définit une toolbar haut
            TplCreateToolbar(mAct, view, id_toolbar_top);
        } else {

            LinearLayout TB = null;
            try{
                TB = (LinearLayout) mAct.findViewById(R.id.toolbar_header);
            }catch (Exception e){
                e.printStackTrace();
            }

                try{
                    TB.setVisibility(FrameLayout.VISIBLE);
                }catch (Exception e){
                    e.printStackTrace();
                }
        }
        // toolbar bottom
        String id_toolbar_bottom = mymodel_json.StrIsInObj(DataPageTplID, "_id_toolbar_bottom");
        Log.v(TAG,"x12 modale id_toolbar_bottom : " + id_toolbar_bottom);
        if (!id_toolbar_bottom.equals("")) {
            Log.v(TAG,"x12 id_toolbar_bottom renseigné => " + id_toolbar_bottom);
            TplCreateToolbar(mAct, view, id_toolbar_bottom);
        } else {
            LinearLayout TB = (LinearLayout) mAct.findViewById(R.id.zone_button_bottom);

            // Hides the bottom zone whenever no bottom toolbar is named, with no template
            // exception as in TplLoad.
            if( TB!= null && id_toolbar_bottom.equals("") ){
                TB.setVisibility(LinearLayout.GONE);
            }
        }
        // toolbar bottom2
        String id_toolbar_bottom2 = mymodel_json.StrIsInObj(DataPageTplID, "id_toolbar_bottom2");
        if (!id_toolbar_bottom2.equals("")) {
            TplCreateToolbar(mAct, view, id_toolbar_bottom2);
        }
        // toolbar middle
        String id_toolbar_middle = mymodel_json.StrIsInObj(DataPageTplID, "id_toolbar_middle");
        if (!id_toolbar_middle.equals("")) {
            TplCreateToolbar(mAct, view, id_toolbar_middle);
        }

        String id_toolbar_adapter = mymodel_json.StrIsInObj(DataPageTplID, "id_toolbar_adapter");
        if (!id_toolbar_adapter.equals("")) {
            TplCreateToolbar(mAct, view, id_toolbar_adapter);
        }

    }

}

    /**
     * Fills the layout zone named by a TOOLBAR row with one weighted frame per visible child row,
     * in pos order. The zone is searched in view when one is given, otherwise in the activity. The
     * method returns early when the row has no id_layout or when no LinearLayout zone is found.
     * Each child becomes an image button, a title or a text button according to its type, and its
     * frame is attached only when the user's login types allow it.
     */
    public static void TplCreateToolbar(final Activity mAct, View view, String id_toolbar) {

        // verifie les autorisation user
        String mKeyPrefLogin = "pref_type_login";
        String pref_type_login_str = mymodel_pref.get_my_value_string_preference(mAct, mKeyPrefLogin);

        String mKeyPrefTypeLoginStrict = "pref_type_login_strict";
        String pref_type_login_str_strict = mymodel_pref.get_my_value_string_preference(mAct, mKeyPrefTypeLoginStrict);
        // A non-empty strict login type replaces the whole list with a one-element JSON array: a
        // strict value A becomes ["A"], so that only this type counts for button rights.
        if(!pref_type_login_str_strict.equals("")){
            pref_type_login_str = "[\"" + pref_type_login_str_strict + "\"]";
        }
        Log.i(TAG,"pref_type_login_str_strict : " + pref_type_login_str_strict);
        Log.i(TAG,"pref_type_login_str : " + pref_type_login_str);
        // mymodel_login.right_button checks each child's type_login against this array.
        JSONArray DataLoginArr = mymodel_json.StringToArray(pref_type_login_str);
        mymodel_json.LengthJSonArray(DataLoginArr);


        JSONObject toolbar_obj = mymodel_sqlite.get_tbl_sqlite(mAct, "TOOLBAR", "id", id_toolbar, "", "");
        String id_layout = mymodel_json.StrIsInObj(toolbar_obj, "id_layout");
        String height_toolbar_str = mymodel_json.StrIsInObj(toolbar_obj, "height");
        String color_toolbar = mymodel_json.StrIsInObj(toolbar_obj, "color");
        String title = mymodel_json.StrIsInObj(toolbar_obj, "title");
        String id_style_toolbar = mymodel_json.StrIsInObj(toolbar_obj, "id_style_toolbar");
        String text_fr = mymodel_json.StrIsInObj(toolbar_obj, "text_fr");
        int height_toolbar_int = mymodel_json.StrToInt(height_toolbar_str);

        String weight_tot_str = mymodel_json.StrIsInObj(toolbar_obj, "weight_tot");
        Float weight_tot = 9f;
        if(!weight_tot_str.equals("")){
            weight_tot = Float.parseFloat(weight_tot_str);
        }


        // getIdentifier turns the layout name stored in the row into a resource id at run time and
        // returns 0 when the name is unknown.
        int id_layout_for_toolbar = mAct.getResources().getIdentifier(id_layout, "id", mAct.getPackageName());

        if(id_layout.equals("")){
            Log.e(TAG, "arret fonction car pas id_layout_for_toolbar pour id toolbar " + id_toolbar + " => " + id_layout);
            return;
        }


        LinearLayout zone_button = null;

        // A given view limits the search to that view's hierarchy, which is where the zones of
        // popups and list rows live when they are not in the activity's content.
        if(view!= null){
            try {
                zone_button = (LinearLayout) view.findViewById(id_layout_for_toolbar);
            }catch (Exception e){
                e.printStackTrace();
            }

        }else{
            try {
                zone_button = (LinearLayout) mAct.findViewById(id_layout_for_toolbar);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }


        if(zone_button == null){
            Log.e(TAG,"zone_button pour " + id_layout + " non trouvée arrêt (" + id_layout_for_toolbar + ")");
            return;
        }

        if(zone_button != null) {
            zone_button.removeAllViews();

            // The weight sum applies to the zone's direct children; the frames are later put into
            // an inner container, so their widths are shared by their own weights.
            zone_button.setWeightSum(weight_tot);

            Log.v(TAG, "height_toolbar_int " + title + " => str height : " + height_toolbar_str);
            // ajuste hauteur
            if (!height_toolbar_str.equals("")) {
                Log.v(TAG, "applique hauteur " + title + " : " + height_toolbar_str);

                // Converts the stored dp height to pixels; for example, 50 at density 2.0 gives
                // 100 px.
                float size_height_toolbar_int = height_toolbar_int * mAct.getResources().getDisplayMetrics().density;

                Log.v(TAG, "size_height_toolbar_int => " + size_height_toolbar_int);

                Display display = mAct.getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int widthScreenPx = size.x;

                // The zone gets RelativeLayout params with the full screen width in pixels and the
                // computed height, which expects the zone's parent to be a RelativeLayout.
                zone_button.setLayoutParams(new RelativeLayout.LayoutParams(widthScreenPx, (int) size_height_toolbar_int));
            }
        }
        // Reads only children whose _id_toolbar matches, whose hidden is "false" and whose
        // deleted_on is empty, ordered by pos ascending. Columns and values are paired by their
        // position in the two pipe-joined lists.
        data_toolbar_children = mymodel_sqlite.get_tbl_liste_sqlite_json(mAct, "TOOLBAR_CHILDREN", "_id_toolbar|hidden|deleted_on", id_toolbar + "|false|\"\"", "pos", "asc", "");
        int CountLigne = mymodel_json.LengthJSonArray(data_toolbar_children);
        Log.v(TAG,"data_toolbar_children => " + data_toolbar_children);

        String pref_key_mode_edit_value = "pref_mode_edit_value";
        String pref_pref_key_mode_edit_value = mymodel_pref.get_my_value_string_preference(mAct, pref_key_mode_edit_value);

        zone_button.setVisibility(LinearLayout.VISIBLE);

        // style de la toolbar
        if(param_data==null){
            // Loaded once and cached in param_data; its id_style_toolbar is the fallback style
            // when the toolbar row names none.
            param_data = mymodel_json.get_tbl_json(mAct, "param_smartphone_data", "id", "bjGe8z6", "", "");
        }

        String id_style_toolbar_child = mymodel_json.StrIsInObj(param_data, "id_style_toolbar"); // par défaut

        if(!id_style_toolbar.equals("")){
            id_style_toolbar_child = id_style_toolbar;
        }

        // The style row is passed on to the title and text-button builders, which read the font,
        // size, colour and style id from it.
        JSONObject DataStyle = mymodel_sqlite.get_tbl_sqlite(mAct, "style_smartphone", "id", id_style_toolbar_child, "", "");
        String background_color_style = mymodel_json.StrIsInObj(DataStyle, "background_color");
        // The style's background is applied first, and the toolbar's own color, when set, replaces
        // it just after.
        if(!background_color_style.equals(""))
        zone_button.setBackgroundColor(mymodel_color.StringRGBAToColor(background_color_style));
        if(!color_toolbar.equals("")){
            zone_button.setBackgroundColor(mymodel_string.StrToColor(color_toolbar) );
        }

        // text_fr is shown in a zone_text_bottom view that is searched only inside view. With a
        // null view the lookup throws, the exception is caught and no text is shown.
        if(!text_fr.equals("")){

            TextView mTextViewStatePool;
            try {
                mTextViewStatePool = (TextView) view.findViewById(R.id.zone_text_bottom);
            }catch (Exception e){
                e.printStackTrace();
                mTextViewStatePool = null;
            }
            if(!text_fr.equals("")){
                Log.e(TAG,"Ajoute texte");
                if(mTextViewStatePool != null){
                    mTextViewStatePool.setText(text_fr + "");
                    mTextViewStatePool.setTextColor(Color.BLACK);
                    mTextViewStatePool.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                }else{
                    Log.e(TAG,"At");
                }
            }else{
                if(mTextViewStatePool != null){
                    try{
                        mTextViewStatePool.setVisibility(TextView.GONE);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }

        }

        // With no child rows, the zone was already emptied above and is left visible and empty.
        if(CountLigne > 0) {
            Log.v(TAG,"on montre la toolbar x1");
            zone_button.setVisibility(LinearLayout.VISIBLE);
            // Cleared again so that the single container added next is the zone's only child; all
            // frames go into that container, not into the zone.
            zone_button.removeAllViews();

            LinearLayout button_container = new LinearLayout(mAct);
            button_container.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            zone_button.addView(button_container);

            // Frames are created in the pos order of the query, which is their left-to-right order
            // in the bar.
            for (int i2 = 0; i2 < CountLigne; i2++) {
                JSONObject childRow = mymodel_json.ObjIsInArrayIndex(data_toolbar_children, i2);

                if (pref_pref_key_mode_edit_value.equals("")) {
                    pref_pref_key_mode_edit_value = "new";
                }

                String _id_subtitle = mymodel_json.StrIsInObj(childRow, "id");


                // TitleValue picks the localized title and passes it through
                // mymodel_string.replace_str_with_value before it is shown.
                String title_child = TitleValue(mAct, childRow);


                String id_picto = mymodel_json.StrIsInObj(childRow, "icon");
                String type_ligne = mymodel_json.StrIsInObj(childRow, "type");

                String weight = mymodel_json.StrIsInObj(childRow, "weight");

                String height = mymodel_json.StrIsInObj(childRow, "height");

                String type_login = mymodel_json.StrIsInObj(childRow, "type_login");

                // Decides from the child's type_login and the user's login types whether the frame
                // is attached to the bar.
                Boolean bbutton = mymodel_login.right_button(type_login, DataLoginArr);

                FrameLayout button_frame = new FrameLayout(mAct);

                // Width 0 with a weight shares the container's width by weight: children with
                // weights 2, 2 and 4 get 25%, 25% and 50%.
                LinearLayout.LayoutParams param_frame_button = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                // 2 par défaut si aucun weight défini
                Float weight_frame = 2.0f;
                if(!weight.equals("")){
                    try {
                        // A weight that is not a number is logged, and the default 2 is kept.
                        weight_frame = Float.parseFloat(weight);
                    }catch (NumberFormatException e){
                        e.printStackTrace();
                    }
                }

                // The listener consumes nothing, because it returns false, so the frame's normal
                // touch handling still runs.
                button_frame.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        return false;
                    }
                });

                param_frame_button.weight = weight_frame;

                button_frame.setLayoutParams(param_frame_button);

                if(bbutton == false){
                    Log.e(TAG,"ajoute pas bouton xxx1 " +  _id_subtitle + " " + title_child + " ok (" + type_ligne + ")" );
                }

                // A refused child is still built below into its detached frame, so only attached
                // frames ever show on screen.
                if(bbutton == true) {
                    button_container.addView(button_frame);
                }

                // bouton image
                if(type_ligne.equals("btn_image")){
                    CreateBtnToolbar(mAct, title_child, id_picto, height, button_frame, childRow);
                }

                if(type_ligne.equals("title")){
                    CreateTitle(mAct, childRow, DataStyle, button_frame);
                }


                // A type other than btn_image, title or btn_text leaves an empty frame, which
                // still takes its share of width when attached.
                if(type_ligne.equals("btn_text")){
                    CreateBtnText(mAct, childRow, DataStyle, button_frame,  i2);
                }
            }
        }
    }

    /**
     * Builds a toolbar into a zone the caller supplies, without looking its layout up. It uses the
     * plain "pref_type_login" list with no strict override, always takes its style from the
     * param_data default, and applies a stored height to the activity's toolbar_header rather than
     * to the zone. Child frames are built as in TplCreateToolbar.
     */
    public static void TplCreateToolbarSimple(final Activity mAct, LinearLayout zone_button, String id_toolbar) {
        String pref_type_login_str = mymodel_pref.get_my_value_string_preference(mAct, "pref_type_login");
        JSONArray DataLoginArr = mymodel_json.StringToArray(pref_type_login_str);

        JSONObject toolbar_obj = mymodel_sqlite.get_tbl_sqlite(mAct, "TOOLBAR", "id", id_toolbar, "", "");
        String id_layout = mymodel_json.StrIsInObj(toolbar_obj, "id_layout");
        String height_toolbar_str = mymodel_json.StrIsInObj(toolbar_obj, "height");
        String color_toolbar = mymodel_json.StrIsInObj(toolbar_obj, "color");
        String title = mymodel_json.StrIsInObj(toolbar_obj, "title");
        Log.v(TAG, "id_layout_for_toolbar " + id_layout + " height_toolbar_str : " + height_toolbar_str);
        int height_toolbar_int = mymodel_json.StrToInt(height_toolbar_str);

        String weight_tot_str = mymodel_json.StrIsInObj(toolbar_obj, "weight_tot");
        Float weight_tot = 9f;
        if(!weight_tot_str.equals("")){
            weight_tot = Float.parseFloat(weight_tot_str);
        }

        if(zone_button != null) {
            Log.v(TAG, "zone_button pour " + id_layout + " trouvée continue ...");
            zone_button.setWeightSum(weight_tot);
            if(!color_toolbar.equals("")){
                zone_button.setBackgroundColor(mymodel_string.StrToColor(color_toolbar));
            }

            Log.v(TAG, "height_toolbar_int " + title + " => str height : " + height_toolbar_str + " " + height_toolbar_int);
            // ajuste hauteur du header
            if (!height_toolbar_str.equals("")) {
                Log.v(TAG, "applique hauteur " + title + " ");
                String id_header = "toolbar_header";
                Log.v(TAG, "XXX est : " + id_header + " ");
                // The header is resolved by name at run time and cast to RelativeLayout. Any
                // failure there is caught so that the toolbar is still filled.
                int id_toolbar_header = mAct.getResources().getIdentifier(id_header, "id", mAct.getPackageName());
                try {
                    RelativeLayout toolbar_header = (RelativeLayout) mAct.findViewById(id_toolbar_header);
                    Display display = mAct.getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    int widthScreenPx = size.x;
                    // Same dp-to-pixel conversion: a height of 60 at density 3.0 gives 180 px.
                    float size_height_toolbar_int = height_toolbar_int * mAct.getResources().getDisplayMetrics().density;
                    Log.v(TAG, "size_height_toolbar_int => " + size_height_toolbar_int);
                    toolbar_header.setLayoutParams(new RelativeLayout.LayoutParams(widthScreenPx, (int) size_height_toolbar_int));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        data_toolbar_children = mymodel_sqlite.get_tbl_liste_sqlite_json(mAct, "TOOLBAR_CHILDREN", "_id_toolbar|hidden|deleted_on", id_toolbar + "|false|\"\"", "pos", "asc", "");
        int CountLigne = mymodel_json.LengthJSonArray(data_toolbar_children);
        Log.v(TAG,"data_toolbar_children => " + data_toolbar_children);

        String pref_pref_key_mode_edit_value = mymodel_pref.get_my_value_string_preference(mAct, "pref_mode_edit_value");

        zone_button.setVisibility(LinearLayout.VISIBLE);

        if(param_data==null){
            param_data = mymodel_json.get_tbl_json(mAct, "param_smartphone_data", "id", "bjGe8z6", "", "");
        }

        String id_style_toolbar = mymodel_json.StrIsInObj(param_data, "id_style_toolbar");
        Log.v(TAG, "id_style_toolbar => " + id_style_toolbar);
        JSONObject DataStyle = mymodel_sqlite.get_tbl_sqlite(mAct, "style_smartphone", "id", id_style_toolbar, "", "");
        // The style colour is applied even when it is empty, and it replaces the toolbar's own
        // color set above, because this call comes later.
        zone_button.setBackgroundColor(mymodel_color.StringRGBAToColor(mymodel_json.StrIsInObj(DataStyle, "background_color")));

        if(CountLigne > 0) {
            Log.v(TAG,"on montre la toolbar ");
            zone_button.setVisibility(LinearLayout.VISIBLE);
            zone_button.removeAllViews();

            LinearLayout button_container = new LinearLayout(mAct);
            button_container.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            zone_button.addView(button_container);

            for (int i2 = 0; i2 < CountLigne; i2++) {
                JSONObject childRow = mymodel_json.ObjIsInArrayIndex(data_toolbar_children, i2);

                if (pref_pref_key_mode_edit_value.equals("")) {
                    pref_pref_key_mode_edit_value = "new";
                }

                String title_child = TitleValue(mAct, childRow);
                String id_picto = mymodel_json.StrIsInObj(childRow, "icon");
                String type_ligne = mymodel_json.StrIsInObj(childRow, "type");
                String weight = mymodel_json.StrIsInObj(childRow, "weight");
                String height = mymodel_json.StrIsInObj(childRow, "height");

                Boolean bbutton = mymodel_login.right_button(mymodel_json.StrIsInObj(childRow, "type_login"), DataLoginArr);

                if(type_ligne == ""){
                    Log.e(TAG,"attention bouton sans type !");
                }
                if(type_ligne == ""){
                    Log.e(TAG,"attention bouton sans type !");
                }

                FrameLayout button_frame = new FrameLayout(mAct);

                LinearLayout.LayoutParams param_frame_button = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                Float weight_frame = 2.0f;
                if(!weight.equals("")){
                    try {
                        weight_frame = Float.parseFloat(weight);
                    }catch (NumberFormatException e){
                        e.printStackTrace();
                    }
                }

                button_frame.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        return false;
                    }
                });

                param_frame_button.weight = weight_frame;
                button_frame.setLayoutParams(param_frame_button);

                // Attached and refused children are both logged, and the build below runs for
                // both, as in TplCreateToolbar.
                if(bbutton) {
                    Log.v(TAG, "ajoute bouton : " + title_child + " !");
                    button_container.addView(button_frame);
                }else{
                    Log.e(TAG, "ajoute pas bouton : " + title_child + " !");
                }

                if(type_ligne.equals("btn_image")){
                    CreateBtnToolbar(mAct, title_child, id_picto, height, button_frame, childRow);
                }

                if(type_ligne.equals("title")){
                    CreateTitle(mAct, childRow, DataStyle, button_frame);
                }

                if(type_ligne.equals("btn_text")){
                    CreateBtnText(mAct, childRow, DataStyle, button_frame, i2);
                }
            }
        }
    }


    /**
     * Converts pixels to dp with the system display density, truncating the result: 101 px at
     * density 2.0 gives 50 dp.
     */
    public static int PxToDp(int px) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int dp = (int) (px / displayMetrics.density);
        return dp;
    }


    // build bouton text
    public static void CreateBtnText(Activity mActR, JSONObject childRow, JSONObject DataStyle, FrameLayout button_frame, int i2){
        String title_child = TitleValue(mActR, childRow);
        final String id_toolbar_button =  mymodel_json.StrIsInObj(childRow, "_id_toolbar");
        final String id_button_row = mymodel_json.StrIsInObj(childRow, "id");
        // A "true" value marks the button chosen last in a toolbar whose store_state is "true";
        // the click handler below writes it.
        final String record_highlight = mymodel_json.StrIsInObj(childRow, "record_highlight");

        String key_pref_color_bg_hover = "button_bg_color_hover";
        mymodel_param.get_param_str(mActR, key_pref_color_bg_hover);
        final int mColorBgHover = mymodel_param.get_param_color(mActR,key_pref_color_bg_hover);
        Button MyBtn = new Button(mActR);

        MyBtn.setText(title_child);

        MyBtn.setId(i2);

        int key_pref_text_color = mymodel_param.get_param_color(mActR, "button_text_color");
        int key_pref_bg_color = mymodel_param.get_param_color(mActR, "button_bg_color");


        // éventuellement fonction d'application de style
        if(DataStyle!= null) {

            // A style from DataStyle is applied first; the background and text colour set after it
            // override what the style gave.
            String id_style = mymodel_json.StrIsInObj(DataStyle, "id");
            if (!id_style.equals("")) {
                mymodel_style.apply_style_btn(mActR, MyBtn, title_child, id_style);
            }
        }
        if (button_bg == false) {
            MyBtn.setBackgroundResource(android.R.color.transparent);
        }else{
            MyBtn.setBackgroundColor(key_pref_bg_color);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setColor(key_pref_bg_color);
            if(record_highlight.equals("true")){
                shape.setColor(mColorBgHover);
            }

            // The corner radius is in pixels, so the rounding looks smaller on denser screens.
            shape.setCornerRadius(15);

            MyBtn.setBackground(shape);
        }

        MyBtn.setTextColor(key_pref_text_color);

        MyBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.d(TAG, "change état de bouton " + id_button_row);
                JSONObject DataToolbarLinear = mymodel_sqlite.get_tbl_sqlite(mActR, "TOOLBAR", "id", id_toolbar_button, "", "");
                String store_state = mymodel_json.StrIsInObj(DataToolbarLinear, "store_state");
                Log.d(TAG, "store_state : " + store_state);

                // mémorise le bouton sélectionné dans la toolbar
                if(store_state.equals("true")){
                    String req_updateT = "UPDATE TOOLBAR_CHILDREN SET record_highlight = \"\" where _id_toolbar = \"" +  id_toolbar_button.replace("\"", "\"\"") +"\"";
                    Log.d(TAG, "req_updateT : " + req_updateT);
                    mymodel_sqlite.sqlite_exec_raw(mActR, req_updateT);
                    String req_update = "UPDATE TOOLBAR_CHILDREN SET record_highlight = \"true\" where id = \"" +  id_button_row.replace("\"", "\"\"") +"\"";
                    mymodel_sqlite.sqlite_exec_raw(mActR, req_update);
                    Log.d(TAG, "req_update : " + req_update);
                }


                // The flash sets a plain colour, and after 1000 ms the "button_bg_color" colour is
                // set back; both calls replace the rounded shape drawable.
                MyBtn.setBackgroundColor(mColorBgHover);
                // The row, the static template table and ExistInSqlite go to the click dispatcher;
                // there is no list record in a page toolbar, hence null.
                button_click.fct_click_button_obj(mActR, tpl_table_name,ExistInSqlite, childRow,null);
                new Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                MyBtn.setBackgroundColor(key_pref_bg_color);
                            }
                        },
                        1000);

            }
        });

        button_frame.addView(MyBtn);
    }



    // build texte title
    public static void CreateTitle(Activity mActR, JSONObject childRow, JSONObject DataStyle, FrameLayout button_frame){

        String id_font = mymodel_json.StrIsInObj(DataStyle, "id_font");

        String font_size = mymodel_json.StrIsInObj(DataStyle, "font_size");
        mymodel_json.StrIsInObj(childRow, "id_style");
        LinearLayout.LayoutParams params_row_title = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                17.0f
        );

        TextView MyTextView = new TextView(mActR);


        String title_child = TitleValue(mActR, childRow);

        MyTextView.setText(title_child);

        mymodel_json.StrIsInObj(childRow, "color_text");
        int mColorTextInt = Color.BLACK;

        String color_str = mymodel_json.StrIsInObj(DataStyle, "color");
        if(!color_str.equals("")){
            mColorTextInt = mymodel_color.StringRGBAToColor(color_str);
        }

        MyTextView.setTextColor(mColorTextInt);

        if(!font_size.equals("")){
            // setTextSize takes the number as sp, so a font_size of 18 gives 18 sp text.
            MyTextView.setTextSize(mymodel_json.StrToInt(font_size));
        }else {
            MyTextView.setTextSize(15);
        }


        MyTextView.setVisibility(TextView.VISIBLE);
        MyTextView.setTextColor(mColorTextInt);
        MyTextView.setGravity(Gravity.CENTER);
        MyTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        try {
            MyTextView.setLayoutParams(params_row_title);
        }catch (Exception e){
            e.printStackTrace();
        }

        // The shared "title_activity" id lets other code find the title by that name through
        // findViewById.
        int id_title_activity = mActR.getResources().getIdentifier("title_activity", "id", mActR.getPackageName());
        MyTextView.setId(id_title_activity);

        Typeface mType = mymodel_font.load_font(mActR,id_font);

        MyTextView.setTypeface(mType);

        try {
            button_frame.addView(MyTextView);
        }catch (Exception e){
            e.printStackTrace();
        }


        // Added after the text, so it lies on top in the FrameLayout and receives the taps.
        // Background resource 0 removes its default background, so the title stays visible.
        ImageButton btn = new ImageButton(mActR);

        btn.setBackgroundResource(0);

        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                button_click.fct_click_button_obj(mActR, tpl_table_name,ExistInSqlite, childRow,null);
            }
        });
        btn.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 17.0f));
        button_frame.addView(btn);
    }

    // retourn title selon locale
    public static String TitleValue(Activity mActR , JSONObject childRow){

        if(lg_user == null){
            lg_user = mymodel_locale.get_lg_user(mActR);
        }
        if(ExistInSqlite == null){
            ExistInSqlite = false;
        }

        String title = "";

        if(ExistInSqlite) {
            title = mymodel_json.StrIsInObj(childRow, "title_up_" + lg_user);
            if(title.equals("")){
                title = mymodel_json.StrIsInObj(childRow, "title_" + lg_user);

            }
        }else{
            title = mymodel_json.StrIsInObj(childRow, "title_" + lg_user);
        }


        String title_child = mymodel_string.replace_str_with_value(mActR, title, false);

        return title_child;

    }




    /**
     * Builds an image button inside the frame: a centred vertical container holding the picto, a
     * full-size transparent ImageButton for clicks, and the title text. The picto is 40×40 dp, or
     * 160×100 dp when the row has any height value; for example, 160 dp at density 2.0 is 320 px.
     * A picto id of "btn_photo" also gives the text the "title_photo" id, so it can be found by
     * that name.
     */
    public static void CreateBtnToolbar(Activity mActR, String title_child, String id_picto, String height, FrameLayout button_frame, JSONObject childRow) {

        TextView MyTextView = new TextView(mActR);

        MyTextView.setText(title_child);
        MyTextView.setTextSize(12);
        MyTextView.setTextColor(Color.BLACK);
        MyTextView.setGravity(Gravity.CENTER);
        MyTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);


        if (id_picto.equals("btn_photo")) {
            int id_title_photo = mActR.getResources().getIdentifier("title_photo", "id", mActR.getPackageName());
            MyTextView.setId(id_title_photo);
        }


        int height_toolbar = 40;
        int width_toolbar = 40;
        if (!height.equals("")) {
            width_toolbar = 160;
            height_toolbar = 100;
        }

        // Both sides are converted from dp to pixels with the activity's density and truncated
        // when cast to int.
        float nbpx_width_toolbar = width_toolbar * mActR.getResources().getDisplayMetrics().density;
        float nbpx_height_toolbar = height_toolbar * mActR.getResources().getDisplayMetrics().density;


        LinearLayout button_container = new LinearLayout(mActR);
        LinearLayout.LayoutParams paramsB = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        button_container.setLayoutParams(paramsB);
        button_container.setGravity(Gravity.CENTER);
        button_container.setOrientation(LinearLayout.VERTICAL);


        button_frame.addView(button_container);


        ImageButton btn = new ImageButton(mActR);

        LinearLayout.LayoutParams params_row_btn = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                17.0f
        );

        LinearLayout.LayoutParams params_row_img = new LinearLayout.LayoutParams(
                (int) nbpx_width_toolbar,
                (int) nbpx_height_toolbar,
                17.0f
        );

        ImageView MyImgView = new ImageView(mActR);
        MyImgView.setLayoutParams(params_row_img);

        // Index 0 selects the first image of the picto; TplCreateToolbar2 switches its image
        // buttons to index 1 on click.
        mymodel_image.LoadGuiImageViewIndex(mActR, id_picto, MyImgView, 0);

        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                button_click.fct_click_button_obj(mActR, tpl_table_name,ExistInSqlite, childRow,null);
            }
        });

        btn.setLayoutParams(params_row_btn);
        btn.setBackgroundResource(0);
        button_container.addView(MyImgView);

        // The text is added last, so it draws above the ImageButton. A TextView is not clickable
        // by default, so taps on it still reach the button underneath.
        button_frame.addView(btn);

        button_frame.addView(MyTextView);

    }


    /**
     * Builds the button bar of one list row into zone_button, with DataFoundJson as that row's
     * record. Each allowed child gets a frame. An image button shows picto index 1 and the
     * title_up text when the record has a value under the child's compare_key_name and the child
     * has a button_value; text buttons use the adapter colour parameters. Every click passes both
     * the child row and the record to button_click. The tpl_table_name parameter hides the static
     * field, so clicks use the table the caller gave.
     */
    public static void TplCreateToolbar2(final Activity mAct, final String id_toolbar, LinearLayout zone_button, JSONObject DataFoundJson, String tpl_table_name){
        String mKeyPrefLogin = "pref_type_login";
        String pref_type_login_str = mymodel_pref.get_my_value_string_preference(mAct, mKeyPrefLogin);
        JSONArray DataLoginArr = mymodel_json.StringToArray(pref_type_login_str);


        Display display = mAct.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int widthScreenPx = size.x;
        int heightScreenPx = size.y;
        Log.v(TAG,"TplCreateToolbar2 (barre bouton dans listview adapter) start");

        DisplayMetrics metrics = mAct.getResources().getDisplayMetrics();
        float heightScreenDpi = metrics.heightPixels / metrics.density;

        float widthFrameScreenPx = metrics.widthPixels;
        float widthmFrameInScrollDpi = widthFrameScreenPx / metrics.density;

        // Cleared at the start, so a reused row never shows buttons from its previous record, even
        // if the method stops early below.
        zone_button.removeAllViews();

        if(lg_user == null){
            lg_user = mymodel_locale.get_lg_user(mAct);
        }

        // Refreshed from preferences here, because list rows can be built without TplLoad having
        // run.
        ExistInSqlite = mymodel_pref.get_my_value_boolean_preference(mAct, "ExistInSqlite");

        JSONObject DataToolbarLinear = mymodel_sqlite.get_tbl_sqlite(mAct, "TOOLBAR", "id", id_toolbar, "", "");
        String id_layout_for_toolbar = mymodel_json.StrIsInObj(DataToolbarLinear, "id_layout");

        // The TOOLBAR row must name a layout even though zone_button is supplied; without one, the
        // zone stays empty.
        if(id_layout_for_toolbar.equals("")){
            Log.e(TAG, "arret fonction car pas id_layout_for_toolbar");
            return;
        }

        // Same child query as the page toolbars: visible, not deleted, in pos order. It also
        // overwrites the shared data_toolbar_children.
        data_toolbar_children = mymodel_sqlite.get_tbl_liste_sqlite_json(mAct, "TOOLBAR_CHILDREN", "_id_toolbar|hidden|deleted_on", id_toolbar + "|false|\"\"", "pos", "asc", "");
        int CountLigne = mymodel_json.LengthJSonArray(data_toolbar_children);

        String pref_key_mode_edit_value = "pref_mode_edit_value";
        String pref_pref_key_mode_edit_value = mymodel_pref.get_my_value_string_preference(mAct, pref_key_mode_edit_value);


        if(CountLigne > 0) {
            zone_button.setVisibility(LinearLayout.VISIBLE);
            zone_button.removeAllViews();

            LinearLayout button_container = new LinearLayout(mAct);
            button_container.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            zone_button.addView(button_container);

            // Buttons are 30 dp tall, which is 90 px at density 3.0.
            int heightToolbarPx = (int) (30 * mAct.getResources().getDisplayMetrics().density);


            // LOOP
            for (int i2 = 0; i2 < CountLigne; i2++) {
                JSONObject childRow = mymodel_json.ObjIsInArrayIndex(data_toolbar_children, i2);


                String title_up = mymodel_json.StrIsInObj(childRow, "title_up_" + lg_user);

                if (pref_pref_key_mode_edit_value.equals("")) {
                    pref_pref_key_mode_edit_value = "new";
                }

                String title;
                // In "edit" mode the title_up text is used when present; in any other mode,
                // including the "new" default for an empty preference, the plain title is used.
                if (pref_pref_key_mode_edit_value.equals("edit")){
                    if(title_up.equals("")){
                        title = mymodel_json.StrIsInObj(childRow, "title_" + lg_user);
                    }else{
                        title = title_up;
                    }
                }else{
                    title = mymodel_json.StrIsInObj(childRow, "title_" + lg_user);
                }

                String button_value = mymodel_json.StrIsInObj(childRow, "button_value");
                String key_name = mymodel_json.StrIsInObj(childRow, "compare_key_name");

                // compare_key_name names the field of the record that decides which state the
                // image button starts in.
                String current_value_obj = mymodel_json.StrIsInObj(DataFoundJson, key_name);

                String id_item = mymodel_json.StrIsInObj(DataFoundJson, "id");

                try {
                    // Copies the record's id into the child row so that the click dispatcher knows
                    // which item the button belongs to. The row object is changed in place.
                    childRow.put("id_item", id_item);
                }catch (JSONException e) {
                    e.printStackTrace();
                }

                String id_picto = mymodel_json.StrIsInObj(childRow, "icon");
                String type_btn = mymodel_json.StrIsInObj(childRow, "type");
                String weight = mymodel_json.StrIsInObj(childRow, "weight");

                String title_child = mymodel_string.replace_str_with_value(mAct, title, false);

                // Children the user may not see are skipped entirely here, while the other
                // builders build them into detached frames.
                if(!mymodel_login.right_button(mymodel_json.StrIsInObj(childRow, "type_login"), DataLoginArr)) continue;

                    if(type_btn == ""){
                        Log.e(TAG,"attention bouton sans type !");
                    }

                    FrameLayout button_frame = new FrameLayout(mAct);
                    button_frame.setBackgroundColor(Color.TRANSPARENT);

                    LinearLayout.LayoutParams param_frame_button = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                    // 2 par défaut si aucun weight défini
                    Float weight_frame = 2.0f;
                    if (!weight.equals("")) {
                        try {
                            weight_frame = Float.parseFloat(weight);
                        }catch (NumberFormatException e){
                            e.printStackTrace();
                        }
                    }

                    // si centrage
                    if (CountLigne == 1) {
                        int ld = widthScreenPx / 2;
                        int loc = (widthScreenPx - ld) / 2;
                        weight_frame = 1.0f;
                        param_frame_button.weight = weight_frame;
                        param_frame_button = new LinearLayout.LayoutParams(ld, LinearLayout.LayoutParams.MATCH_PARENT);
                        param_frame_button.leftMargin = loc;
                    } else {
                        param_frame_button.weight = weight_frame;
                    }

                    button_frame.setLayoutParams(param_frame_button);
                    button_container.addView(button_frame);


                    LinearLayout.LayoutParams params_row_btn = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            heightToolbarPx,
                            weight_frame
                    );
                    LinearLayout.LayoutParams params_row_btn_img = new LinearLayout.LayoutParams(
                            heightToolbarPx,
                            heightToolbarPx,
                            17.0f
                    );


                    if(type_btn.equals("btn_image")) {
                        TextView MyTextView = new TextView(mAct);
                        MyTextView.setText(title_child);
                        MyTextView.setTextSize(12);
                        MyTextView.setTextColor(Color.BLACK);
                        MyTextView.setGravity(Gravity.CENTER);
                        MyTextView.setPadding(0, 0, 0, 0);

                        if (id_picto.equals("btn_photo")) {
                            int id_title_photo = mAct.getResources().getIdentifier("title_photo", "id", mAct.getPackageName());
                            MyTextView.setId(id_title_photo);
                        }


                        LinearLayout button_container_2 = new LinearLayout(mAct);
                        button_container_2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        button_container_2.setGravity(Gravity.LEFT);
                        button_container_2.setOrientation(LinearLayout.VERTICAL);

                        button_frame.addView(button_container_2);


                        ImageView MyImgView = new ImageView(mAct);
                        MyImgView.setLayoutParams(params_row_btn_img);

                        ImageButton btn = new ImageButton(mAct);

                        Integer default_pic_index = 0;

                        Log.d(TAG, "current_value_obj : " + current_value_obj);
                        // Index 0, the default picto, becomes 1 when the record already has a
                        // value for compare_key_name and the child has a button_value; the text
                        // then shows title_up.
                        if (!current_value_obj.equals("")) {
                            Log.d(TAG, "button_value : " + button_value);
                            if (!button_value.equals("")) {
                                Log.d(TAG, "compare " + current_value_obj + " et  " + button_value);
                                if(!current_value_obj.equals("")) {
                                    default_pic_index = 1;
                                    MyTextView.setText(title_up);
                                } else {
                                    MyTextView.setText(title_child);
                                }

                            }
                        } else {
                            // With no current value in the record, the plain title_<lang> is
                            // shown, whatever the edit mode.
                            Log.d(TAG, "current_value_obj vide donc attribue valeur de button_title  ( pas update)");
                            MyTextView.setText(mymodel_json.StrIsInObj(childRow, "title_" + lg_user));
                        }

                        mymodel_image.LoadGuiImageViewIndex(mAct, id_picto, MyImgView, default_pic_index);
                        final JSONObject childRowIn = childRow;
                        final String finalId_picto = id_picto;
                        final ImageView finalMyImgView = MyImgView;

                            btn.setId(i2);
                            btn.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The clicked button switches to picto index 1 at once, before
                                    // the dispatcher runs.
                                    mymodel_image.LoadGuiImageViewIndex(mAct, finalId_picto, finalMyImgView, 1);
                                    Log.d(TAG, "CLICK button_obj : " + childRowIn.toString());
                                    Log.d(TAG, "CLICK DataFoundJson : " + DataFoundJson);
                                    button_click.fct_click_button_obj(mAct, tpl_table_name, ExistInSqlite, childRowIn, DataFoundJson);
                                }
                            });


                        btn.setLayoutParams(params_row_btn);
                        btn.setBackgroundResource(android.R.color.transparent);
                        button_container_2.addView(MyImgView);
                        button_frame.addView(btn);
                        button_frame.addView(MyTextView);

                    }

                    if(type_btn.equals("btn_text")) {

                        Button btn = new Button(mAct);

                        btn.setText(title_child);

                        btn.setId(i2);

                        final JSONObject childRowF = childRow;
                        // Text buttons in list rows take their colours from the adapter-specific
                        // parameters, not from the page-toolbar ones.
                        int key_pref_text_color = mymodel_param.get_param_color(mAct, "button_adapter_text_color");
                        int key_pref_bg_color = mymodel_param.get_param_color(mAct, "button_adapter_bg_color");

                        btn.setTextColor(key_pref_text_color);


                        mymodel_gui.SetBackgroundColorButton(btn, key_pref_bg_color);

                    btn.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            // The hover colour is read at click time, and the resting colour from
                            // build time is set back 1000 ms later.
                            int key_pref_color_bg_hover = mymodel_param.get_param_color(mAct,"button_bg_color_hover");

                            btn.setBackgroundColor(key_pref_color_bg_hover);
                            button_click.fct_click_button_obj(mAct, tpl_table_name,ExistInSqlite, childRowF,DataFoundJson);
                            new Handler().postDelayed(
                                    new Runnable() {
                                        public void run() {
                                            btn.setBackgroundColor(key_pref_bg_color);
                                        }
                                    },
                                    1000);

                        }
                    });

                        button_frame.addView(btn);
                    }
            }
        }
    }


    /**
     * Handles a click at position i of the last built toolbar's children. A row with a
     * function_name is sent as a "generic_act" broadcast; otherwise a row with an _id_page opens
     * that page through data_tpl_to_intent. A clear_pref key first empties that preference and the
     * "ObjectTmp" entry of the current template table.
     */
    private static void fct_click_button(Activity mActR, int i){
        Log.d(TAG,"fct_click_button : " + i);
        final int iii = i;

        // A position outside the stored list gives no row, and the click is then ignored.
        JSONObject childRow = mymodel_json.ObjIsInArrayIndex(data_toolbar_children,iii);

        if(childRow != null) {

            String _id_fct_name = mymodel_json.StrIsInObj(childRow, "function_name");
            String _id_page = mymodel_json.StrIsInObj(childRow, "_id_page");
            String request_raw = mymodel_json.StrIsInObj(childRow, "request_raw");

            String clear_pref = mymodel_json.StrIsInObj(childRow, "clear_pref");
            if (!clear_pref.equals("")) {
                mymodel_pref.put_my_value_string_preference(mActR, clear_pref, ""); // supprime pref si besoin clear_pref
                mymodel_pref.put_my_value_string_preference(mActR, "ObjectTmp" + tpl_table_name, ""); // supprime pref si besoin clear_pref

            }

            Log.d(TAG, "function_name " + _id_fct_name);

            if (!_id_fct_name.equals("")) {
                Log.d(TAG, "function_name est pas vide " + _id_fct_name);
                // The row itself becomes the broadcast payload, tagged with broadcast_name
                // "generic_act"; the other two puts write back values the row already holds.
                mymodel_json.PutStrInObj(childRow, "broadcast_name", "generic_act");
                mymodel_json.PutStrInObj(childRow, "function_name", _id_fct_name);
                mymodel_json.PutStrInObj(childRow, "request_raw", request_raw);
                mymodel_broadcast.send_broadcast_obj(mActR, childRow);
            } else {
                Log.e(TAG, "function_name est vide");
                if (!_id_page.equals("")) {
                    data_tpl_to_intent(mActR, childRow);
                } else {
                    Log.e(TAG, "_id_page est vide : " + _id_page);
                }
            }
        }
    }


    /**
     * Wraps a bare page id under "_id_page" so it can go through data_tpl_to_intent with no item
     * and nothing to clear.
     */
    public static void data_tpl_to_intent_id(final Activity mAct,String id_page){
        JSONObject DataObject = new JSONObject();
        mymodel_json.PutStrInObj(DataObject, "_id_page", id_page);

        data_tpl_to_intent(mAct, DataObject);

    }

    /**
     * Opens the page named by "_id_page". It clears the requested preferences, resolves the page's
     * template and that template's package_name, stores the page and selected item in preferences,
     * and starts the activity class named MainApp.app_package_name plus "." plus that package
     * name. "{{back}}" goes back one screen instead, and an empty page id stops with a log.
     */
    public static void data_tpl_to_intent(final Activity mAct,JSONObject DataObject){
        Log.d(TAG, "data_tpl_to_intent start");
        String id_page = mymodel_json.StrIsInObj(DataObject, "_id_page");

        if(id_page == null){
            id_page = "";
        }

        if(id_page.equals("")){
            Log.e(TAG, "_id_page vide pour data_tpl_to_intent ");
            Log.d(TAG, DataObject.toString());
            return;
        }


        // One fixed page id resets the navigation history before it is opened.
        if(id_page.equals("ZyZ3eHMP")){
            // remet historique à zero
            mymodel_history.HistoryReset(mAct);
        }


        String clear_pref = mymodel_json.StrIsInObj(DataObject, "clear_pref");

        String id_item = mymodel_json.StrIsInObj(DataObject, "id_item");

        Log.v(TAG,"_id_page : " + id_page + "  value_id_item : " + id_item + " clear_pref : " + clear_pref);
        if(!clear_pref.equals("")){

            Log.v(TAG,"suppression de preference de " + clear_pref + " demandée");
            mymodel_pref.put_my_value_string_preference(mAct, clear_pref, "");
        }
        String clear_pref_array = mymodel_json.StrIsInObj(DataObject, "clear_pref_array");
        Log.d(TAG, "tpl_clear_pref_array => " + clear_pref_array);

        // clear_pref_array names several preferences to remove; it is passed on even when empty.
        mymodel_pref.remove_array_pref(mAct, clear_pref_array);

        // Placeholder item ids are replaced by live values: the device's Android ID, or the stored
        // id_login.
        if(id_item.equals("{{id_hardware}}")){
            id_item = mymodel_hardware.getAndroidId(mAct);
            Log.v(TAG, "value_id_item id_hardware : " + id_item );
        }

        if(id_item.equals("{{id_login}}")){
            id_item = mymodel_pref.get_my_value_string_preference(mAct, "id_login");
            Log.v(TAG, "value_id_item id_login : " + id_item );
        }

        // Loading the page replaces MainApp.result_recursive_json, which the next two lines read;
        // this happens before the {{back}} check below.
        mymodel_tree.LoadPage(mAct, id_page);

        final JSONObject DataPage = mymodel_json.ObjIsInObj(MainApp.result_recursive_json, "data");
        final JSONObject DataTpl = mymodel_json.ObjIsInObj(MainApp.result_recursive_json, "tpl");


        if (id_page.equals("")) {
            Log.e(TAG, "ARRET FONCTION CAR PAS ID PAGE !");
        }

        if (id_page.equals("{{back}}")) {
            Log.v(TAG, "_id_page suivant est {{back}} donc back ");
            MainApp.service.activityBack(mAct, 1);
            return;
        }

        // The loaded page's "t" gives its template, and that template's table_name decides which
        // "id_selected_<table>" preference receives the item.
        String id_tpl = mymodel_json.StrIsInObj(DataPage, "t");
        Log.e(TAG, "data_tpl_to_intent id_tpl : " + id_tpl);

        String table_name  = mymodel_json.StrIsInObj(mymodel_json.ObjIsInObj(DataTpl, id_tpl), "table_name");

        if(!table_name.equals("")) {
            JSONObject data_get_table = mymodel_json.get_tbl_json(mAct, "driver_data.json", "db", table_name, "", "");
            mymodel_json.StrIsInObj(data_get_table, "is_tbl_session");
        }

        if (!id_tpl.equals("")) {
            // The smartphone_tpl row of the template holds the package_name of the activity that
            // shows it; a template without one starts nothing.
            JSONObject DataFoundJson = mymodel_sqlite.get_tbl_sqlite(mAct, "smartphone_tpl", "id", id_tpl, "", "");
            if(DataFoundJson == null){
                Log.e(TAG, "data_tpl est null  smartphone_tpl ,  " + id_tpl + " erreur lecture base de donnée ??? :(" );
            }
            if (DataFoundJson!= null) {
                String package_name = mymodel_json.StrIsInObj(DataFoundJson, "package_name");

                if (!package_name.equals("")) {
                    String package_name_full = MainApp.app_package_name + "." + package_name;
                    try {

                        // The page id is stored before the activity starts, so the new screen can
                        // read which page it is showing.
                        mymodel_pref.put_my_value_string_preference(mAct, "id_page" , id_page);


                        String key_id = "id_selected_" + table_name;

                        Log.v(TAG, "data_tpl_to_intent pref_key_name OK :)" + key_id);
                        Log.v(TAG, "data_tpl_to_intent value_id_item OK :)" + id_item);

                        // The item is stored only if the template's table has a row with that id.
                        // For example, id_item "42" is kept under "id_selected_t" for table t only
                        // when t has a row with id 42; an empty id_item is never stored.
                        JSONObject DataFound = mymodel_sqlite.get_tbl_sqlite(mAct, table_name, "id", id_item, "", "");
                        if(DataFound != null){
                            if (!id_item.equals("")) {
                                mymodel_pref.put_my_value_string_preference(mAct, key_id, id_item);
                            }
                        }else{
                            Log.e(TAG, "incoherence entre id a stocker et nom de la table associée (" + table_name + ") :( " + id_item);
                        }


                        Log.v(TAG, "go to  OK :)" + package_name_full);

                        if (!package_name_full.equals("")) {
                            // Class.forName throws ClassNotFoundException for an unknown name,
                            // which is caught below and logged, so a wrong package_name opens
                            // nothing.
                            Class ourClass = Class.forName(package_name_full);
                            Intent ourIntent = new Intent(mAct, ourClass);
                            try {
                                mAct.startActivity(ourIntent);

                                Boolean sameAct = true;
                                // After the start, the previous history entry is compared with the
                                // new screen. If it has the same class and the same id_page, the
                                // app goes back one step and returns without calling HistoryLoad;
                                // otherwise mymodel_history.HistoryLoad runs.
                                JSONObject PrevJsonAct = mymodel_history.PrevHistory(mAct);
                                String prev_act = mymodel_json.StrIsInObj(PrevJsonAct, "class_name");

                                Log.v(TAG, "compare prev_act : " + prev_act + " et  la suivante " + package_name_full);

                                if(prev_act.equals(package_name_full)){

                                    String prev_id_page = mymodel_json.StrIsInObj(PrevJsonAct, "id_page");

                                    if(prev_id_page.equals(id_page)){
                                        Log.v(TAG, "la suivante est la précédente donc back");
                                        MainApp.service.activityBack(mAct, 1);
                                        return;
                                    }
                                    Log.v(TAG, "la suivante est différente de la précédente donc back");

                                }
                                mymodel_history.HistoryLoad(mAct);
                                sameAct = true;

                                if(!package_name_full.equals("com.torronia.cam.MainCamActivity")){
                                    sameAct = false;
                                }
                                if(!package_name_full.equals("com.torronia.gui.Avatar.AvatarList")){
                                    sameAct = false;
                                }

                                if(sameAct == true){
                                    Log.v(TAG, "active finish");

                                    String compareNewActVSOldOne = "";
                                    try{
                                         compareNewActVSOldOne = mAct.getComponentName().getClassName();
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    Log.v(TAG, "compareNewActVSOldOne " + compareNewActVSOldOne + " et " + package_name_full);

                                    if(compareNewActVSOldOne.equals(package_name_full) == false){
                                        Log.v(TAG, "pas les mêmes je peux donc faire un finish ...");

                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }else{
                            Log.e(TAG,"package_name_full est vide :( ");
                        }

                    } catch (ClassNotFoundException e) {
                        Log.e(TAG, "Erreur démarrage activité  " + package_name_full + " ... " + e.toString());
                    }
                }
            }
        } else {

            Log.e(TAG, "id_tpl est  vide :( ");
        }
    }


// fond background principale personnalisé
    public static void setup_background(JSONObject DataPage, Activity mAct) {

            // Applique le background à tout le tpl par défaut
            String id_background = mymodel_json.StrIsInObj(DataPage, "id_background");
                if(id_background.equals("")){
                    id_background = mymodel_param.get_param(mAct, "id_background");
                }
                if (!id_background.equals("")) {

                    RelativeLayout layout = (RelativeLayout) mAct.findViewById(R.id.layout_general);

                    File fff = mymodel_image.LoadGuiPictoIndexTable(mAct, "background_smartphone", id_background, 0);

                    if (fff != null) {
                        String path_file = fff.getAbsolutePath();

                        // decodeFile decodes the whole image file at its full size into memory.
                        Bitmap bMap2 = BitmapFactory.decodeFile(fff.getAbsolutePath());
                        Drawable mDrawable = new BitmapDrawable(mAct.getResources(), bMap2);

                        layout.setBackgroundDrawable(mDrawable);

                    }


                }

        }

    /**
     * Like setup_background, but falls back to one fixed background id instead of the parameter,
     * so an id is always set and the image is applied whenever its file is found. Unlike
     * setup_background, the drawable is built without the activity's Resources.
     */
    public static void setup_background_btn(JSONObject DataPage, Activity mAct) {
        Log.v(TAG,"setup_background_btn start");

        String id_background = mymodel_json.StrIsInObj(DataPage, "id_background");
        Log.v(TAG,"id_background : " + id_background);
        if(id_background.equals("")){
            id_background = "IeRnTEFP";
        }
        if (!id_background.equals("")) {

            RelativeLayout layout = (RelativeLayout) mAct.findViewById(R.id.layout_general);

            File fff = mymodel_image.LoadGuiPictoIndexTable(mAct, "background_smartphone", id_background, 0);

            if (fff != null) {
                String path_file = fff.getAbsolutePath();
                Log.v(TAG,"path_file : " + path_file);

                Bitmap bMap2 = BitmapFactory.decodeFile(fff.getAbsolutePath());
                Drawable mDrawable = new BitmapDrawable(bMap2);

                layout.setBackgroundDrawable(mDrawable);
            }

            Log.e(TAG,"id_background renseigné donc applique valeur : " + id_background);
        }

    }


    // crée label reglettre + liste + nb_article
    public static void create_label(Activity mActR, View view,JSONObject DataTplR, JSONObject DataFoundJson) {
        Log.d(TAG, "create_label start");
        Log.d(TAG, "DataTplR : " + DataTplR);

        String title_fr = mymodel_json.StrIsInObj(DataFoundJson, "title_fr");

        String tpl_table_name  = mymodel_json.StrIsInObj(DataTplR, "table_name");

        String width_menu_dpi =  mymodel_json.StrIsInObj(DataTplR, "width_menu_dpi");
        Log.d(TAG, "width_menu_dpi : " + width_menu_dpi);

        // The template table's primary key column decides which field of the entry is stored as
        // the selected id.
        String key_id = mymodel_json.find_primary_key_name(mActR, tpl_table_name );

        // renvoie id
        String id_select_find = mymodel_json.StrIsInObj(DataFoundJson, key_id);

        String id_style_menu =  mymodel_json.StrIsInObj(DataTplR, "id_style_menu");
        Log.v(TAG,"create_label id_style_menu : " + id_style_menu);

        JSONObject DataStyle = mymodel_sqlite.get_tbl_sqlite(mActR, "style_smartphone", "id", id_style_menu, "", "");
        Log.v(TAG, "DataStyle x1 : " + DataStyle);

         background_color_btn_str= mymodel_json.StrIsInObj(DataStyle, "background_color");
        String background_file_parent= mymodel_json.StrIsInObj(DataStyle, "background_file_parent");


        Log.v(TAG,"background_file_parent : " + background_file_parent);

        // Becomes the corner radius, in pixels, of the coloured box.
        int rounded = mymodel_json.IntIsInObj(DataStyle, "rounded");

        mymodel_json.StrIsInObj(DataStyle, "id_background");
        String id_font =  mymodel_json.StrIsInObj(DataStyle, "id_font");
        color_font =  mymodel_json.ColorIsInObj(DataStyle, "color");
        mType = mymodel_font.load_font(mActR, id_font);

        String icon = mymodel_json.StrIsInObj(DataFoundJson, "icon");
        Log.v(TAG,"DataFoundJson icon : " + icon);


        if(!title_fr.equals("")) {


            LinearLayout MyLinear = null;
            FrameLayout FrameGrid = (FrameLayout) view.findViewById(R.id.FrameGrid);
            // FrameGrid must sit in a LinearLayout, since its params are cast to
            // LinearLayout.LayoutParams.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) FrameGrid.getLayoutParams();

            // si cat alors décale barre de navigation
           String list_type =  mymodel_json.StrIsInObj(DataFoundJson, "list_type");
            // The 60 is in pixels, so the gap for the navigation bar shrinks on denser screens.
            if(list_type.equals("cat")){
                params.topMargin = 60;
            }else{
                params.topMargin = 0;
            }
            FrameGrid.setLayoutParams(params);


            LinearLayout MyLinear2 = new LinearLayout(mActR);
            LinearLayout.LayoutParams PARAM_MyLinear2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            String width_menu_dpi_str = width_menu_dpi;
            // width_menu_dpi is either "MATCH_PARENT" or a dp count converted to pixels, e.g. 150
            // at density 2.0 gives 300 px. An empty value keeps the MATCH_PARENT from the
            // constructor.
            if (width_menu_dpi_str.equals("MATCH_PARENT")) {
                PARAM_MyLinear2.width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else if (!width_menu_dpi_str.equals("")) {
                int width_menu_dpi_int = mymodel_json.StrToInt(width_menu_dpi);
                PARAM_MyLinear2.width = mymodel_gui.dpToPxInt(mActR, width_menu_dpi_int);
            }


            // The margins are pixels: 20 above and 40 below the label box.
            PARAM_MyLinear2.setMargins(0, 20, 0, 40);
            MyLinear2.setLayoutParams(PARAM_MyLinear2);

            FrameGrid.addView(MyLinear2);
            MyLinear = MyLinear2;

            if (list_type.equals("cat")) {
                String id_graphism = mymodel_json.StrIsInObj(DataFoundJson, "_id_graphism") ;
                Log.v(TAG, "_id_graphism cat : " + id_graphism);


                String table_name_file_graphism = "graphisme_smartphone" + "_file";
                // Category entries look up their picture in the graphism file table by their
                // _id_graphism, not by their own id.
                JSONObject DataFoundJsonf = mymodel_sqlite.get_tbl_sqlite(mActR, table_name_file_graphism, "article_id", id_graphism, "", "");

                if (DataFoundJsonf != null) {
                    // Category images are squares of 200 px per side.
                    int size_item_cat_int = 200;

                    create_image_view(mActR, size_item_cat_int, "graphisme_smartphone", DataFoundJsonf, MyLinear, view);
                }else{
                    Log.e(TAG, "attention pas data pic dans fonction create_label");
                }


            } else {

                    Log.v(TAG,"background_color_btn_str : " +  background_color_btn_str);
                    if(background_color_btn_str.equals("")){
                        Log.v(TAG,"applique transparent");


                        Log.v(TAG,"background_file_parent ? " + background_file_parent);
                        // This image layout applies only when the style has no background colour
                        // and names "background" as background_file_parent; with any other value,
                        // nothing is added for this entry.
                        if(background_file_parent.equals("background")){
                            Log.v(TAG,"background_file_parent ok");
                            params.width = ViewGroup.LayoutParams.MATCH_PARENT;

                            String id_parent = mymodel_json.StrIsInObj(DataFoundJson, "id") ;

                            Log.v(TAG,"id_parent : " + id_parent);

                            String table_name_file = tpl_table_name + "_file";

                            // The entry's own file row, found in the "<table>_file" table by
                            // article_id, decides whether a background image is drawn.
                            JSONObject data_pic = mymodel_sqlite.get_tbl_sqlite(mActR, table_name_file, "article_id", id_parent, "", "");

                            Log.v(TAG,"data_pic x2  : " + data_pic);

                            TextView TV_set_name = create_label_view_simple(mActR, title_fr, DataFoundJson, id_select_find, DataTplR);

                            String id_style = mymodel_json.StrIsInObj(DataTplR, "id_style_menu");
                            mymodel_style.apply_style_text(mActR, TV_set_name, title_fr, id_style);

                            String text_gravity = mymodel_json.StrIsInObj(DataTplR, "text_gravity");
                            if (text_gravity.equals("bottom")) {
                                TV_set_name.setGravity(Gravity.BOTTOM);
                            }

                            if (text_gravity.equals("top")) {
                                TV_set_name.setGravity(Gravity.TOP);
                            }

                        if(data_pic == null) {
                            Log.e(TAG,"data_pic x2 vide donc arret create_label dans mm_tpl : " + data_pic);
                        } else {
                            Log.e(TAG,"ajout image en fond de frame");

                            // DataTplR is changed in place so that
                            // mymodel_gui.create_imageview_table draws the entry's image full
                            // width at height_image_background. These keys stay in the template
                            // object for later calls.
                            mymodel_json.PutStrInObj(DataTplR, "width_image", "MATCH_PARENT");

                            String height_image_background = mymodel_json.StrIsInObj(DataTplR, "height_image_background");


                            Log.e(TAG,"height_image_background : " + height_image_background);

                            mymodel_json.PutStrInObj(DataTplR, "height_image", height_image_background);

                            mymodel_json.PutStrInObj(DataTplR, "id_image", id_parent);
                            // appel fonction création image
                            ImageView MyImgView = mymodel_gui.create_imageview_table(mActR, DataTplR);

                            if(MyImgView != null) {
                                Log.e(TAG,"ok ajout image en fond de frame");
                                MyImgView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                                FrameGrid.addView(MyImgView);
                            }


                            // Ajout gradient
                            String gradient_color = mymodel_json.StrIsInObj(DataTplR, "gradient_color");

                            // A gradient_color makes a gradient layer that is added after the
                            // image and so covers it.
                            if (!gradient_color.equals("")) {

                                GradientDrawable gd = mymodel_gradient.creategradient(gradient_color);

                                LinearLayout gradientLinear = mymodel_gui.create_linearlayout_dim(mActR, "ddd");
                                gradientLinear.setBackground(gd);

                                FrameGrid.addView(gradientLinear);

                            }

                            }
                            // The text is added whether or not an image was found, and it is added
                            // last, so it lies above the image and the gradient.
                            FrameGrid.addView(TV_set_name);

                            // The whole frame is clickable. A click stores the entry's id under
                            // "id_selected_<table>" of this template's table and broadcasts a
                            // "generic_act" request with the entry's page and function. When the
                            // entry has no _id_page, it sends the template's next_activity with
                            // the function GoToActivityDirective instead.
                            FrameGrid.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {

                                    Log.d(TAG, "onClick start x123 : " + title_fr);
                                    Log.d(TAG, "onClick DataFoundJson : " + DataFoundJson);

                                    String key_id = "id_selected_" + tpl_table_name;


                                    mymodel_pref.put_my_value_string_preference(mActR, key_id, id_select_find);
                                    String function_name = mymodel_json.StrIsInObj(DataFoundJson, "function_name");
                                    String id_page = mymodel_json.StrIsInObj(DataFoundJson, "_id_page");


                                    if (id_page.equals("")) {
                                        id_page = mymodel_json.StrIsInObj(DataTplR, "next_activity");
                                        function_name = "GoToActivityDirective";

                                    }
                                    JSONObject JsonObjectN = new JSONObject();

                                    mymodel_json.PutStrInObj(JsonObjectN, "_id_page", id_page);
                                    mymodel_json.PutStrInObj(JsonObjectN, "id_item", id_select_find);
                                    mymodel_json.PutStrInObj(JsonObjectN, "function_name", function_name);
                                    mymodel_json.PutStrInObj(JsonObjectN, "broadcast_name", "generic_act");
                                    mymodel_broadcast.send_broadcast_obj(mActR, JsonObjectN);
                                }

                            });
                        }

                    }else{

                        // The coloured-box layout puts the clickable label into MyLinear and then
                        // gives MyLinear a rounded shape in the style colour.
                        create_label_view(mActR, title_fr, MyLinear, DataFoundJson, id_select_find, DataTplR);

                        int background_color = mymodel_color.StringRGBAToColor(background_color_btn_str);
                        MyLinear.setBackgroundColor(background_color);

                        GradientDrawable gdf = new GradientDrawable();
                        // create a rectangle
                        gdf.setShape(GradientDrawable.RECTANGLE);
                        gdf.setColor(background_color);
                        gdf.setCornerRadius(rounded);
                        // The shape drawable replaces the plain colour set just before it.
                        MyLinear.setBackground(gdf);


                        String icon_position = mymodel_json.StrIsInObj(DataTplR, "icon_position");
                        mymodel_json.PxIsInObj(mActR, DataTplR, "icon_height_dpi");
                        int icon_padding_top_int = mymodel_json.PxIsInObj(mActR, DataTplR, "icon_padding_top_dpi");
                        int icon_padding_left_int = mymodel_json.PxIsInObj(mActR, DataTplR, "icon_padding_left_dpi");


                        // An icon is drawn only when the template sets icon_position and the entry
                        // names an icon with a file row. Only "left" produces an image: 40×40,
                        // padded by the values PxIsInObj reads for the left and top padding keys.
                        if (!icon_position.equals("") && !icon.equals("")) {
                            Log.v(TAG, "il y a icon : " + icon + " donc changement");
                            String table_name_file_graphism = "graphisme_smartphone" + "_file";
                            JSONObject data_pic = mymodel_sqlite.get_tbl_sqlite(mActR, table_name_file_graphism, "article_id", icon, "", "");

                            Log.v(TAG, "data_pic x1 : " + data_pic);

                            if (data_pic != null) {

                                if (icon_position.equals("left")) {
                                    mymodel_json.PutStrInObj(data_pic, "icon_position", icon_position);
                                    JSONObject JsonObject = new JSONObject();
                                    mymodel_json.PutStrInObj(JsonObject, "id_image", icon);

                                    mymodel_json.PutStrInObj(JsonObject, "width_image", "40");
                                    mymodel_json.PutStrInObj(JsonObject, "height_image", "40");
                                    mymodel_json.PutStrInObj(JsonObject, "table_name", "graphisme_smartphone");

                                    ImageView MyImgView = mymodel_gui.create_imageview_table(mActR, JsonObject);

                                    if (MyImgView != null) {
                                        MyImgView.setPadding(icon_padding_left_int, icon_padding_top_int, 0, 0);
                                        mymodel_color.StringRGBAToColor("#FF0000");

                                        // The icon goes into FrameGrid, over the box, not into the
                                        // box itself.
                                        FrameGrid.addView(MyImgView);
                                    }


                                }

                            } else {
                                Log.e(TAG, "attention pas data pic dans fonction create_label");
                            }
                        }


                    }

                }

        }
    }


    /**
     * Adds a styled, clickable label for one entry to mLinearMain. Its width is the template's
     * width_menu in dp, 300 by default, or MATCH_PARENT. A click stores key_data as the selected
     * id of the static template table and broadcasts the entry, completed with page and function
     * keys, as "generic_act".
     */
    public static void create_label_view(Activity mActR, String title_fr, LinearLayout mLinearMain, JSONObject MyJsonData, String key_data, JSONObject DataTplR) {


        Log.v(TAG, "create_label_view start xDFD1");

        String width_menu = mymodel_json.StrIsInObj(DataTplR, "width_menu");
        Log.v(TAG, "width_menu_dip : " + width_menu);

        if(width_menu.equals("")){
            width_menu = "300";
            Log.e(TAG,"width_menu_dip par defaut car vide : " + width_menu);

        }

        TextView TV_set_name = new TextView(mActR);
        String id_style = mymodel_json.StrIsInObj(DataTplR, "id_style_menu");

        mymodel_style.apply_style_text(mActR, TV_set_name, title_fr, id_style);

        mLinearMain.addView(TV_set_name);

        // Reading the params works here because addView gave the label default params from its
        // parent; before adding, they would be null.
        ViewGroup.LayoutParams layoutParams = TV_set_name.getLayoutParams();
        try {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            TV_set_name.setLayoutParams(layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A width_menu of "120" becomes 120 dp, which is 240 px at density 2.0.
        if (width_menu.equals("MATCH_PARENT")) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            layoutParams.width = mymodel_gui.dpToPxInt(mActR, mymodel_json.StrToInt(width_menu));
        }


        TV_set_name.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Uses the static tpl_table_name, the table of the last loaded template, not the
                // table of DataTplR.
                String key_id = "id_selected_" + tpl_table_name;


                mymodel_pref.put_my_value_string_preference(mActR, key_id, key_data);

                String id_page = mymodel_json.StrIsInObj(MyJsonData, "_id_page");
                // With no _id_page on the entry, GoToActivityDirective is set and next_activity is
                // written under "id_page", without the underscore. A template-level _id_page or
                // function_name then overrides the entry's values. MyJsonData itself is modified,
                // so later clicks see these changes.
                if (id_page.equals("")) {
                    Log.d(TAG, "get id page vide ... donc regle par defaut  get_function_name sur GoToActivityDirective ");

                    // mode activity

                    if (id_page.equals("")) {
                        String next_activity = mymodel_json.StrIsInObj(DataTplR, "next_activity");
                        mymodel_json.PutStrInObj(MyJsonData, "function_name", "GoToActivityDirective");
                        mymodel_json.PutStrInObj(MyJsonData, "id_page", next_activity);
                    }
                }

                String id_page_px = mymodel_json.StrIsInObj(DataTplR, "_id_page");
                if (id_page_px.equals("") == false) {
                    mymodel_json.PutStrInObj(MyJsonData, "_id_page", id_page_px);
                }


                String function_name = mymodel_json.StrIsInObj(DataTplR, "function_name");
                if (function_name.equals("") == false) {
                    mymodel_json.PutStrInObj(MyJsonData, "function_name", function_name);

                }


                mymodel_json.PutStrInObj(MyJsonData, "id_item", key_data);

                mymodel_json.PutStrInObj(MyJsonData, "broadcast_name", "generic_act");
                mymodel_broadcast.send_broadcast_obj(mActR, MyJsonData);

            }
        });

    }


    /**
     * Returns an unattached, centred label with size-14 text in the static colour and typeface
     * that create_label set; the caller adds it to a parent. A click stores key_data as the
     * selected id and broadcasts a new object with the entry's page and function, or with
     * next_activity and GoToActivityDirective when the entry has no page.
     */
    public static TextView create_label_view_simple(Activity mActR, String title_fr, JSONObject MyJsonData, String key_data, JSONObject DataTplR) {

        String width_menu = mymodel_json.StrIsInObj(DataTplR, "width_menu");
        Log.d(TAG, "width_menu : " + width_menu);

        if(width_menu.equals("")){
            width_menu = "600";
        }

        TextView TV_set_name = new TextView(mActR);
        TV_set_name.setText(title_fr);
        TV_set_name.setPadding(20,20,20,20);

        TV_set_name.setTextSize(14);

        TV_set_name.setTextColor(color_font);
        TV_set_name.setGravity(Gravity.CENTER);
        TV_set_name.setTypeface(mType);

        // A new TextView has no params until it is added or given some, so layoutParams is null
        // here and the sizing blocks below are skipped; the caller's addView decides the size.
        ViewGroup.LayoutParams layoutParams = TV_set_name.getLayoutParams();
        if (layoutParams != null) {

            try {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        if (layoutParams != null) {
            try {
                TV_set_name.setLayoutParams(layoutParams);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        if (width_menu.equals("MATCH_PARENT")) {
            if (layoutParams != null) {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        } else {
            if (layoutParams != null) {
                try {
                    layoutParams.width = mymodel_string.StrToInt(width_menu);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }


        TV_set_name.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                Log.d(TAG,"onClick start : " + title_fr);
                Log.d(TAG,"onClick DataFoundJson : " + MyJsonData);

                String key_id = "id_selected_" + tpl_table_name;


                mymodel_pref.put_my_value_string_preference(mActR, key_id, key_data);

                String function_name = mymodel_json.StrIsInObj(MyJsonData, "function_name");
                String id_page = mymodel_json.StrIsInObj(MyJsonData, "_id_page");

                // The fallback to the template's next_activity also forces the function to
                // GoToActivityDirective, replacing any function the entry had.
                if (id_page.equals("")) {
                    // charge nouveau tpl
                    id_page = mymodel_json.StrIsInObj(DataTplR, "next_activity");
                    function_name = "GoToActivityDirective";

                }
                JSONObject JsonObjectN = new JSONObject();

                mymodel_json.PutStrInObj(JsonObjectN, "_id_page", id_page);
                mymodel_json.PutStrInObj(JsonObjectN, "id_item", key_data);
                mymodel_json.PutStrInObj(JsonObjectN, "function_name", function_name);

                mymodel_json.PutStrInObj(JsonObjectN, "broadcast_name", "generic_act");
                mymodel_broadcast.send_broadcast_obj(mActR, JsonObjectN);

            }});

        return TV_set_name;
    }


    /**
     * Adds a square image, height_item_cat_int px per side, loaded from the given table row, to
     * mLinearMain, then a wrap-content frame after it. It centres the image and makes it visible,
     * and returns it already attached.
     */
    public static ImageView create_image_view(Activity mActR, int height_item_cat_int, String table_name, JSONObject row_pic, LinearLayout mLinearMain, View view) {
        Log.d(TAG, "create_label_view start");
        LinearLayout.LayoutParams params_row_img = new LinearLayout.LayoutParams(
                height_item_cat_int,
                height_item_cat_int
        );

        ImageView MyImgView = new ImageView(mActR);
        // Kept hidden while its picture is loaded and its params are set, then shown at the end.
        MyImgView.setVisibility(ImageView.INVISIBLE);

        mymodel_image.LoadGuiImageViewIndexTable(mActR, table_name, row_pic, MyImgView);

        if (mLinearMain != null) {
            mLinearMain.addView(MyImgView);
        }

        mymodel_color.StringRGBAToColor("#FFA500");

        mymodel_color.StringRGBAToColor("#0000FF");

        JSONObject JsonObjectFrame = new JSONObject();
        String height_frame = "WRAP_CONTENT";
        mymodel_json.PutStrInObj(JsonObjectFrame, "height_frame", height_frame);

        FrameLayout frameLayout = mymodel_gui.create_framelayout(mActR, JsonObjectFrame);

        mLinearMain.addView(frameLayout);

        // Sizes read here come before any layout pass, so views created just now report 0; they
        // are only logged.
        int WidthmFrameInScrollDpi = frameLayout.getWidth();
        Log.d(TAG, "WidthmFrameInScrollDpi : " + WidthmFrameInScrollDpi);
        int HeightmFrameInScrollDpi = frameLayout.getHeight();
        Log.d(TAG, "HeightmFrameInScrollDpi : " + HeightmFrameInScrollDpi);

        Log.d(TAG, "MyImgView post runnable");

        // MyImgView size
        int WidthImageDpi = MyImgView.getWidth();
        int HeightImageDpi = MyImgView.getHeight();
        Log.d(TAG, "WidthImageDpi : " + WidthImageDpi);
        Log.d(TAG, "HeightImageDpi : " + HeightImageDpi);

        int HeightmGridViewDpi = view.getHeight();
        Log.d(TAG, "HeightmGridViewDpi : " + HeightmGridViewDpi);

        int WidthLinearDpi = mLinearMain.getWidth();
        Log.d(TAG, "WidthLinearDpi : " + WidthLinearDpi);

        // The left margin is half the container width minus the image side, e.g. a 1080 px
        // container and a 200 px side give 340 px. It is applied only when positive, which leaves
        // it out when a container not yet laid out reads 0.
        int MarginLeftDpi = ((WidthLinearDpi / 2) - height_item_cat_int);

        Log.d(TAG, "MarginLeftDpi : " + MarginLeftDpi);

        if (MarginLeftDpi > 0) {
            params_row_img.leftMargin = MarginLeftDpi;
        }

        String icon_position = mymodel_json.StrIsInObj(row_pic, "icon_position");
        Log.d(TAG, "create_image_view icon_position : " + icon_position);
        params_row_img.gravity = Gravity.CENTER;
        // An icon_position of "left" overrides the centre gravity.
        if (icon_position.equals("left")) {
            params_row_img.gravity = Gravity.LEFT;
        }

        MyImgView.setLayoutParams(params_row_img);

        int PaddingTopPx = (int) mymodel_gui.dpToPx(mActR, 90);
        Log.d(TAG, "PaddingTopPxInt : " + PaddingTopPx);

        MyImgView.setVisibility(ImageView.VISIBLE);
        return MyImgView;
    }


    /**
     * Adds a white 40 dp bar, with the id "zone_button_bottom2", to zone_frame, and once the frame
     * has been laid out, moves it to 150 px above the frame's bottom; a 1200 px frame gives a top
     * margin of 1050 px. Until then it sits at -500 px. It stays invisible, since create_linear
     * hides it and this method does not show it.
     */
    public static void create_zone_bottom2(Activity mActR, FrameLayout zone_frame) {
        Log.d(TAG, "create_zone_bottom2 start");
        LinearLayout zone_button_bottom2 = create_linear(mActR, "zone_button_bottom2", 40, -500);
        zone_frame.addView(zone_button_bottom2);
        // place la barre en bas une fois la hauteur du cadre connue
        zone_frame.post(new Runnable() {
            public void run() {
                int height_frame = zone_frame.getHeight();
                int height_bar_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, mActR.getResources().getDisplayMetrics());
                // FrameLayout params replace the RelativeLayout params from create_linear, because
                // the bar's parent here is a FrameLayout.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height_bar_px);
                params.topMargin = height_frame - 150;
                zone_button_bottom2.setLayoutParams(params);
            }
        });
        zone_frame.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }


    /**
     * Fills zone_button_bottom with a horizontal TwoWayView listing the rows that the widget's
     * sql_raw returns. The widget setup row holds a JSON array, and the "item" object of its first
     * element gives table_name, sql_raw, height_frame and background_color_frame. The list is then
     * scrolled so that the selected item of that table shows near the start.
     */
    public static void create_zone_bottom_custom(Activity mAct, String id_widget) {
        Log.d(TAG, "create_zone_bottom_custom start");
        JSONObject DataWidget = mymodel_sqlite.get_tbl_sqlite(mAct, "smartphone_widget_setup", "id", id_widget, "", "");
        String json_widget_str = mymodel_json.StrIsInObj(DataWidget, "json");
        Log.v(TAG, "json_widget_str : " + json_widget_str);
        // An empty widget json leaves the bottom zone untouched; past this point the zone is
        // cleared, and an empty table_name then stops with the zone empty.
        if (json_widget_str.equals("")) {
            return;
        }
        JSONArray DataWidgetArr = mymodel_json.StrToArray(json_widget_str);
        Log.d(TAG, "DataWidgetArr : " + DataWidgetArr);
        JSONObject DataTplWidgetRoot = mymodel_json.ObjIsInArrayIndex(DataWidgetArr, 0);
        Log.d(TAG, "DataTplWidgetRoot first : " + DataTplWidgetRoot);
        JSONObject DataTplWidget = mymodel_json.ObjIsInObj(DataTplWidgetRoot, "item");
        Log.d(TAG, "DataTplWidget item first : " + DataTplWidget);
        String table_name = mymodel_json.StrIsInObj(DataTplWidget, "table_name");
        Log.d(TAG, "tpl_table_name : " + table_name);

        LinearLayout zone_button_bottom = (LinearLayout) mAct.findViewById(R.id.zone_button_bottom);
        if (zone_button_bottom != null) {
            zone_button_bottom.removeAllViews();
        }
        if (table_name.equals("")) {
            Log.d(TAG, "tpl_table_name est vide : " + table_name);
            return;
        }

        String sql_raw = mymodel_json.StrIsInObj(DataTplWidget, "sql_raw");
        Log.d(TAG, "sql_raw : " + sql_raw);
        JSONArray data_list = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mAct, sql_raw);
        Log.d(TAG, "data_list : " + data_list);

        int heightToolbarPx = mymodel_json.PxIsInObj(mAct, DataTplWidget, "height_frame");
        Log.d(TAG, "heightToolbarPx : " + heightToolbarPx);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightToolbarPx);

        // The view is built in code with the TwoWayView style and sized by the widget's
        // height_frame.
        TwoWayView mTwoWayView = new TwoWayView(mAct, null, R.style.TwoWayView);
        mTwoWayView.setOrientation(TwoWayView.Orientation.HORIZONTAL);
        mTwoWayView.setLayoutParams(params);
        mTwoWayView.setDrawSelectorOnTop(false);
        mTwoWayView.setAlpha(1.0f);

        int background_color_frame = mymodel_json.ColorIsInObj(DataTplWidget, "background_color_frame");
        Log.v(TAG, "background_color_frame x1 : " + background_color_frame);
        mTwoWayView.setBackgroundColor(background_color_frame);
        mymodel_string.StrToColor("#FFFF00");
        if (zone_button_bottom != null) {
            zone_button_bottom.addView(mTwoWayView);
        }

        String key_pref = "id_selected_" + table_name;
        String id_selected_item = mymodel_pref.get_my_value_string_preference(mAct, key_pref);
        Log.v(TAG, "key_pref adapter tw : " + key_pref);
        Log.v(TAG, "id_selected_item : " + id_selected_item);

        // The selected item comes from the "id_selected_<table>" preference that the labels and
        // page openers write.
        JSONObject selected_data = mymodel_sqlite.get_tbl_sqlite(mAct, table_name, "id", id_selected_item, "", "");
        Log.v(TAG, "selected_data : " + selected_data);

        // position de l'élément sélectionné dans la liste
        int pos_index = mymodel_json.IntIsInObj(selected_data, "pos");
        // pos counts from 1, and the list starts one item before the selected one: pos 5 gives
        // index 3, so the fourth item leads and the selected fifth follows. pos 1 gives index 0.
        if (pos_index > 1) {
            Log.v(TAG, "pos_index_data_int sup à 3 : " + 0);
            pos_index = pos_index - 2;
            Log.v(TAG, "pos_index : " + pos_index);
        } else {
            pos_index = pos_index - 1;
            Log.v(TAG, "pos_index : " + pos_index);
        }
        Log.v(TAG, "pos_index : " + pos_index);

        MapTwoWayHorizontalAdapter adapter = new MapTwoWayHorizontalAdapter(mAct, data_list, DataTplWidget);
        mTwoWayView.setAdapter(adapter);
        mTwoWayView.setSelection(pos_index);
    }


    /**
     * Creates a white, vertical, non-clickable LinearLayout with the resource id named by id_elem
     * (0 when unknown), a height of height_dpi dp and the given top margin in px. It is left
     * invisible for the caller to show; for example, 40 dp at density 2.625 becomes 105 px.
     */
    public static LinearLayout create_linear(Activity mAct, String id_elem, int height_dpi, int topMargin) {
        Log.d(TAG, "create_linear start");
        LinearLayout MyLinear = new LinearLayout(mAct);
        MyLinear.setFocusable(false);
        MyLinear.setOrientation(LinearLayout.VERTICAL);
        MyLinear.setClickable(false);
        MyLinear.setId(mAct.getResources().getIdentifier(id_elem, "id", mAct.getPackageName()));
        int height_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height_dpi, mAct.getResources().getDisplayMetrics());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height_px);
        params.topMargin = topMargin;
        MyLinear.setLayoutParams(params);
        MyLinear.setVisibility(LinearLayout.INVISIBLE);
        MyLinear.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        MyLinear.setBackgroundColor(Color.WHITE);
        return MyLinear;
    }


    /**
     * Empties the top, middle and bottom toolbar zones and the root container of the current
     * activity, skipping any that its layout lacks; the containers themselves stay in place.
     */
    public static void destruct_view(Activity mAct) {
        LinearLayout zone_button_top = (LinearLayout) mAct.findViewById(R.id.zone_button_top);
        if (zone_button_top != null) {
            zone_button_top.removeAllViews();
        }
        LinearLayout linearlayoutParentRoot = (LinearLayout) mAct.findViewById(R.id.linearlayoutParentRoot);
        if (linearlayoutParentRoot != null) {
            linearlayoutParentRoot.removeAllViews();
        }
        LinearLayout zone_button_middle = (LinearLayout) mAct.findViewById(R.id.zone_button_middle);
        if (zone_button_middle != null) {
            zone_button_middle.removeAllViews();
        }
        LinearLayout zone_button_bottom = (LinearLayout) mAct.findViewById(R.id.zone_button_bottom);
        if (zone_button_bottom != null) {
            zone_button_bottom.removeAllViews();
        }
    }


    /**
     * Appends a vertical, full-width, wrap-content LinearLayout with the id named by id_elem to
     * linearlayoutParentRoot and returns it. The activity must contain that root.
     */
    public static LinearLayout create_linearlayout(Activity mAct, String id_elem) {
        LinearLayout linearlayoutParentRoot = (LinearLayout) mAct.findViewById(R.id.linearlayoutParentRoot);
        mymodel_color.StringRGBAToColor("#FFA500");
        LinearLayout MyLinear = new LinearLayout(mAct);
        MyLinear.setFocusable(false);
        MyLinear.setOrientation(LinearLayout.VERTICAL);
        MyLinear.setClickable(false);
        MyLinear.setId(mAct.getResources().getIdentifier(id_elem, "id", mAct.getPackageName()));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = 0;
        MyLinear.setLayoutParams(params);
        linearlayoutParentRoot.addView(MyLinear);
        return MyLinear;
    }


    /**
     * Returns an unattached TextView with "#000000" text, the id named by id_elem and a fixed
     * height of 320 px.
     */
    public static TextView create_textview_test(Activity mAct, String id_elem) {
        int id_view = mAct.getResources().getIdentifier(id_elem, "id", mAct.getPackageName());
        mymodel_color.StringRGBAToColor("#FFA500");
        int color_text = mymodel_color.StringRGBAToColor("#000000");
        TextView MyTextView = new TextView(mAct);
        MyTextView.setId(id_view);
        MyTextView.setTextColor(color_text);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 320);
        params.topMargin = 0;
        MyTextView.setLayoutParams(params);
        return MyTextView;
    }


    /**
     * Returns an unattached, full-width, wrap-content TextView with "#000000" text on a "#FFA500"
     * background, using the id named by id_elem.
     */
    public static TextView create_textview(Activity mAct, String id_elem) {
        Log.d(TAG, "create_textview start");
        int id_view = mAct.getResources().getIdentifier(id_elem, "id", mAct.getPackageName());
        int color_background = mymodel_color.StringRGBAToColor("#FFA500");
        int color_text = mymodel_color.StringRGBAToColor("#000000");
        TextView MyTextView = new TextView(mAct);
        MyTextView.setId(id_view);
        MyTextView.setTextColor(color_text);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = 0;
        MyTextView.setLayoutParams(params);
        MyTextView.setBackgroundColor(color_background);
        return MyTextView;
    }


    /**
     * Returns an unattached button with "#000000" text, a width of width px and the id named by
     * id_elem.
     */
    public static Button create_Button(Activity mAct, String id_elem, int width) {
        int id_view = mAct.getResources().getIdentifier(id_elem, "id", mAct.getPackageName());
        mymodel_color.StringRGBAToColor("#FFA500");
        int color_text = mymodel_color.StringRGBAToColor("#000000");
        Button MyBtn = new Button(mAct);
        MyBtn.setId(id_view);
        MyBtn.setTextColor(color_text);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = 0;
        MyBtn.setLayoutParams(params);
        return MyBtn;
    }


    /**
     * Appends a vertical, full-width, wrap-content LinearLayout to mLinear and returns it. id_elem
     * is only logged, and the new layout gets no id.
     */
    public static LinearLayout create_linearlayout2(Activity mAct, String id_elem, LinearLayout mLinear) {
        Log.d(TAG, "create_linearlayout2 start : " + id_elem);
        String uuid = mymodel_string.gen_uuid();
        mAct.getResources().getIdentifier(uuid, "id", mAct.getPackageName());
        mymodel_color.StringRGBAToColor("#FFA500");
        LinearLayout MyLinear = new LinearLayout(mAct);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = 0;
        MyLinear.setLayoutParams(params);
        MyLinear.setOrientation(LinearLayout.VERTICAL);
        mLinear.addView(MyLinear);
        return MyLinear;
    }


    /**
     * Builds an unattached subtitle TextView for the zone named by id_zone, with the template's
     * background_color_text. Without sql_raw it shows the template's subtitle_<lang> text. With
     * sql_raw it shows the field named by key_data, or title_fr when key_data is empty, from the
     * row the query returns. The subtitle_id_style style is applied in both cases.
     */
    public static TextView create_subtitle_zone(Activity mAct, JSONObject DataTpl, LinearLayout mLinear) {
        Log.v(TAG, "create_subtitle_zone start");
        Log.v(TAG, "DataTpl : " + DataTpl);
        TextView MyTextView = create_textview(mAct, mymodel_json.StrIsInObj(DataTpl, "id_zone"));
        String subtitle = mymodel_json.StrIsInObj(DataTpl, "subtitle_" + mymodel_locale.get_lg_user(mAct));
        String subtitle_id_style = mymodel_json.StrIsInObj(DataTpl, "subtitle_id_style");
        String key_data = mymodel_json.StrIsInObj(DataTpl, "key_data");
        MyTextView.setBackgroundColor(mymodel_json.ColorIsInObj(DataTpl, "background_color_text"));
        String sql_raw = mymodel_json.StrIsInObj(DataTpl, "sql_raw");
        Log.v(TAG, "la valeur de sql_raw: " + sql_raw);
        Log.v(TAG, "la valeur de subtitle : " + subtitle);
        Log.v(TAG, "subtitle_id_style : " + subtitle_id_style);
        if (sql_raw.equals("")) {
            mymodel_style.apply_style_text(mAct, MyTextView, subtitle, subtitle_id_style);
        } else {
            JSONObject DataResponse = mymodel_sqlite.get_tbl_sqlite_raw(mAct, sql_raw);
            Log.v(TAG, "DataResponse : " + DataResponse);
            int CountResponse = mymodel_json.LengthJSonObj(DataResponse);
            Log.v(TAG, "CountResponse : " + CountResponse);
            // An empty result is only logged; the text below is still read and styled.
            if (CountResponse == 0) {
                Log.v(TAG, "arret");
            }
            String key_subtitle = mymodel_json.StrIsInObj(DataResponse, key_data.equals("") ? "title_fr" : key_data);
            Log.v(TAG, "key_subtitle : " + key_subtitle);
            mymodel_style.apply_style_text(mAct, MyTextView, key_subtitle, subtitle_id_style);
        }
        return MyTextView;
    }


    // MOVIE
    public static void make_movie(Activity mAct, JSONObject DataPageTpl, JSONObject DataPage, LinearLayout frameLayout) {

        Log.v(TAG,"make_movie start" );

        String table_name  = mymodel_json.StrIsInObj(DataPageTpl, "table_name");

        String id_parent = mymodel_json.StrIsInObj(DataPage, "id") ;

        Log.v(TAG,"id_parent : " + id_parent);

        if(table_name.equals("")){
            Log.v(TAG,"tpl_table_name vide ...");
            return ;
        }

        String table_name_file = table_name + "_file";

        // The two pipe-joined lists pair ext with "mp4" and article_id with the page's id.
        JSONObject data_movie = mymodel_sqlite.get_tbl_sqlite(mAct, table_name_file, "ext|article_id", "mp4|" + id_parent, "", "");

        Log.v(TAG,"data_movie : " + data_movie);

        if(data_movie != null){

            Log.v(TAG,"declenche affichage video");

            JSONObject data_movie_pic = mymodel_sqlite.get_tbl_sqlite(mAct, table_name_file, "ext|article_id", "png|" + id_parent, "", "");

            Log.v(TAG,"data_movie_pic : " + data_movie_pic);

            mymodel_form.make_image_first_table(mAct, table_name, data_movie_pic, frameLayout, DataPageTpl);
        }
    }


    /**
     * Finds the driver_data entry of table_name by its db value, then by its id. It returns that
     * entry only when its "tpl" object has list_thumb "true", and null in every other case.
     */
    public static JSONObject table_has_file(Context mContext, String table_name) {
        JSONObject data_get_table = mymodel_json.get_tbl_json(mContext, "driver_data", "db", table_name, "", "");
        if (data_get_table == null) {
            data_get_table = mymodel_json.get_tbl_json(mContext, "driver_data", "id", table_name, "", "");
        }
        if (data_get_table != null) {
            mymodel_json.StrIsInObj(data_get_table, "db");
            if (mymodel_json.StrIsInObj(mymodel_json.ObjIsInObj(data_get_table, "tpl"), "list_thumb").equals("true")) {
                Log.v(TAG, "ok table a fichier retourne : " + data_get_table);
                return data_get_table;
            }
        } else {
            Log.e(TAG, "data_get_table x2 est NULL pour " + table_name);
        }
        return null;
    }

}
