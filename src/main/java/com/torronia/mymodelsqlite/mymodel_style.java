/*
 * Applies display styles stored as rows of the SQLite style_smartphone table to Android views, and
 * builds HTML style blocks. The text and button routines fetch the row whose id matches id_str,
 * then set the typeface from mymodel_font, the text colour, size, alignment, gravity and padding.
 * The text routine also turns line-break markers and {{key}} placeholders into final text through
 * mymodel_string before setting it. Padding is a "left,top,right,bottom" string in dp converted
 * with mymodel_gui.dpToPxInt, and SearchStyle looks up values in "key|value" lists.
 */
package com.torronia.mymodelsqlite;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

public class mymodel_style {


    public static String TAG = "mm_style";

    public static void apply_style_text(Activity mAct,TextView mText,String my_str,String id_str){
        // A null view makes the call a no-op before any database read.
        if(mText==null){
            return;
        }
        // Only non-empty text is rewritten. "\\\n" is a backslash followed by a real newline, so
        // that pair and <br> both become the system line separator. After that, {{key}} tokens are
        // filled unquoted from preferences.
        if(!my_str.equals("")) {
            my_str = my_str.replace("\\\n", System.getProperty("line.separator"));
            my_str = my_str.replace("<br>", System.getProperty("line.separator"));
            my_str = mymodel_string.replace_str_with_value(mAct,my_str,false);
        }

        JSONObject Style_Smartphone = mymodel_sqlite.get_tbl_sqlite(mAct,"style_smartphone","id",id_str,"","");

        int background_color = mymodel_json.ColorIsInObj(Style_Smartphone, "background_color");

        String id_background = mymodel_json.StrIsInObj(Style_Smartphone, "id_background");
        String id_font = mymodel_json.StrIsInObj(Style_Smartphone, "id_font");
        float font_size = mymodel_json.FloatIsInObj(Style_Smartphone, "font_size");
        int color = mymodel_json.ColorIsInObj(Style_Smartphone, "color");


        Typeface font_type = mymodel_font.load_font(mAct,id_font);

        // unescape runs after the placeholder step, so backslash-quote pairs coming from
        // preference values are turned into bare quotes too.
        my_str = mymodel_string.unescape(my_str);
        // set color

        mText.setTypeface(font_type);
        mText.setTextColor(color);
        mText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // Unlike apply_style_btn, the size is applied even when font_size is not positive.
        mText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, font_size);
        mText.setText(my_str);

        // lignes
        mText.setGravity(Gravity.CENTER_VERTICAL);
        // CENTER_VERTICAL set above is the default; the gravity column can override it with BOTTOM
        // or TOP, and any other value keeps the default.
        String my_gravity = mymodel_json.StrIsInObj(Style_Smartphone, "gravity");

        if(my_gravity.equals("BOTTOM")){
            mText.setGravity(Gravity.BOTTOM);
        }

        if(my_gravity.equals("TOP")){
            mText.setGravity(Gravity.TOP);
        }

        if(my_gravity.equals("CENTER_VERTICAL")){
            mText.setGravity(Gravity.CENTER_VERTICAL);
        }

        // padding text
        String string_padding = mymodel_json.StrIsInObj(Style_Smartphone,"padding");
        int padding_left;
        int padding_top;
        int padding_right;
        int padding_bottom;

        // The column must hold four comma-separated integers (left, top, right, bottom in dp), or
        // the array index fails. "8,4,8,4" gives 8 dp at the sides and 4 dp above and below, each
        // converted to pixels. An empty column leaves the current padding.
        if(!string_padding.equals("")) {
            String[] array_padding = mymodel_string.explode(string_padding + "", ",");
            padding_left = mymodel_json.StrToInt(array_padding[0]);
            padding_top = mymodel_json.StrToInt(array_padding[1]);
            padding_right = mymodel_json.StrToInt(array_padding[2]);
            padding_bottom = mymodel_json.StrToInt(array_padding[3]);
            mText.setPadding(mymodel_gui.dpToPxInt(mAct, padding_left), mymodel_gui.dpToPxInt(mAct, padding_top), mymodel_gui.dpToPxInt(mAct, padding_right), mymodel_gui.dpToPxInt(mAct, padding_bottom));
        }

    } // end apply_style_text

    /**
     * Styles a button from a style_smartphone row in the same format as apply_style_text, but
     * leaves the button's text as it is, and centres the content both ways.
     */
    public static void apply_style_btn(Activity mAct,Button mBtn,String my_str,String id_str){

        if(mBtn==null){
            return;
        }

        // add insert new line
        my_str = my_str.replace("\\\n", System.getProperty("line.separator"));
        my_str = my_str.replace("<br>", System.getProperty("line.separator"));

        JSONObject Style_Smartphone = mymodel_sqlite.get_tbl_sqlite(mAct,"style_smartphone","id",id_str,"","");

        int background_color = mymodel_json.ColorIsInObj(Style_Smartphone, "background_color");

        String id_background = mymodel_json.StrIsInObj(Style_Smartphone, "id_background");
        String id_font = mymodel_json.StrIsInObj(Style_Smartphone, "id_font");
        float font_size = mymodel_json.FloatIsInObj(Style_Smartphone, "font_size");
        int color = mymodel_json.ColorIsInObj(Style_Smartphone, "color");

        Typeface font_type = mymodel_font.load_font(mAct,id_font);

        // set color
        mBtn.setTypeface(font_type);
        mBtn.setTextColor(color);
        mBtn.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // Non-positive sizes are skipped, so the button keeps its current text size.
        if(font_size>0) {
            mBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, font_size);
        }
        mBtn.setGravity(Gravity.CENTER);



        // padding button
        String string_padding = mymodel_json.StrIsInObj(Style_Smartphone,"padding");

        int padding_left;
        int padding_top;
        int padding_right;
        int padding_bottom;

        if(!string_padding.equals("")) {

            String[] array_padding = mymodel_string.explode(string_padding + "", ",");
            padding_left = mymodel_json.StrToInt(array_padding[0]);
            padding_top = mymodel_json.StrToInt(array_padding[1]);
            padding_right = mymodel_json.StrToInt(array_padding[2]);
            padding_bottom = mymodel_json.StrToInt(array_padding[3]);
            mBtn.setPadding(mymodel_gui.dpToPxInt(mAct, padding_left), mymodel_gui.dpToPxInt(mAct, padding_top), mymodel_gui.dpToPxInt(mAct, padding_right), mymodel_gui.dpToPxInt(mAct, padding_bottom));
        }

    } // end apply_style_btn


    // PADDING = 25,5,25,5
    public static void apply_padding_zone(Activity mActivity,LinearLayout mLayoutUp,String string_padding){
        // Same four-value dp padding format as the view styles, applied to a LinearLayout; an
        // empty string leaves the padding unchanged.
        int padding_left;
        int padding_top;
        int padding_right;
        int padding_bottom;
        if(!string_padding.equals("")) {
            String[] array_padding = mymodel_string.explode(string_padding + "", ",");
            padding_left = mymodel_json.StrToInt(array_padding[0]);
            padding_top = mymodel_json.StrToInt(array_padding[1]);
            padding_right = mymodel_json.StrToInt(array_padding[2]);
            padding_bottom = mymodel_json.StrToInt(array_padding[3]);
            mLayoutUp.setPadding(mymodel_gui.dpToPxInt(mActivity, padding_left), mymodel_gui.dpToPxInt(mActivity, padding_top), mymodel_gui.dpToPxInt(mActivity, padding_right), mymodel_gui.dpToPxInt(mActivity, padding_bottom));
        }
    }

    /**
     * GridView form of apply_padding_zone, with the same format and the same empty-string rule.
     */
    public static void apply_padding_zone_gridview(Activity mActivity,GridView mLayoutUp,String string_padding){
        int padding_left;
        int padding_top;
        int padding_right;
        int padding_bottom;
        if(!string_padding.equals("")) {
            String[] array_padding = mymodel_string.explode(string_padding + "", ",");
            padding_left = mymodel_json.StrToInt(array_padding[0]);
            padding_top = mymodel_json.StrToInt(array_padding[1]);
            padding_right = mymodel_json.StrToInt(array_padding[2]);
            padding_bottom = mymodel_json.StrToInt(array_padding[3]);
            mLayoutUp.setPadding(mymodel_gui.dpToPxInt(mActivity, padding_left), mymodel_gui.dpToPxInt(mActivity, padding_top), mymodel_gui.dpToPxInt(mActivity, padding_right), mymodel_gui.dpToPxInt(mActivity, padding_bottom));
        }
    }





    // apply style html
    public static String apply_style_html(Activity mAct,String id_style_smartphone){
        // Builds a one-rule CSS block for p elements from the style row. The color column is
        // copied as text and font_size is read as an int and written in em. So color #333333 with
        // size 2 gives "<style>p {color : #333333; font-size : 2em}</style>".
        Log.v(TAG,"apply_style_html start");
        JSONObject Style_Smartphone = mymodel_sqlite.get_tbl_sqlite(mAct,"style_smartphone","id",id_style_smartphone,"","");
        int background_color = mymodel_json.ColorIsInObj(Style_Smartphone, "background_color");
        String id_background = mymodel_json.StrIsInObj(Style_Smartphone, "id_background");
        String id_font = mymodel_json.StrIsInObj(Style_Smartphone, "id_font");
        int font_size = mymodel_json.IntIsInObj(Style_Smartphone, "font_size");
        String color = mymodel_json.StrIsInObj(Style_Smartphone, "color");
        Typeface font_type = mymodel_font.load_font(mAct,id_font);




        // padding text
        String string_padding = mymodel_json.StrIsInObj(Style_Smartphone,"padding");
        int padding_left;
        int padding_top;
        int padding_right;
        int padding_bottom;
        if(!string_padding.equals("")) {
            String[] array_padding = mymodel_string.explode(string_padding + "", ",");
            padding_left = mymodel_json.StrToInt(array_padding[0]);
            padding_top = mymodel_json.StrToInt(array_padding[1]);
            padding_right = mymodel_json.StrToInt(array_padding[2]);
            padding_bottom = mymodel_json.StrToInt(array_padding[3]);
        }



        String return_html_style = "<style>p {color : "+color+"; font-size : "+font_size+"em}</style>";

        Log.v(TAG,"return_html_style : "+return_html_style);

        return return_html_style;

    }

    /**
     * Reads the css_code column of the row with this id in CSS_Smartphone and wraps it in a style
     * element, so the stored code must be plain CSS without its own style tags.
     */
    public static String load_css_style(Activity mAct,String id_css){
        Log.v(TAG,"load_css_style start");

        JSONObject Css_Smartphone = mymodel_sqlite.get_tbl_sqlite(mAct,"css_smartphone","id",id_css,"","");
        int background_color = mymodel_json.ColorIsInObj(Css_Smartphone, "background_color");
        String id_background = mymodel_json.StrIsInObj(Css_Smartphone, "id_background");
        // on va chercher la css
        JSONObject CSS_Smartphone = mymodel_sqlite.get_tbl_sqlite(mAct,"CSS_Smartphone","id",id_css,"","");
        String my_css =  mymodel_json.StrIsInObj(CSS_Smartphone,"css_code");

        String my_css_html_to_return = "<style>"+my_css+"</style>";

        return my_css_html_to_return;


    }


    // cherche la valeur associée à une clé dans une chaine du type "cle|valeur,cle|valeur"
    public static String SearchStyle(String search_str,String txt_explode){
        // Scans every pair, so when a key repeats the last one wins: searching b in "a|1,b|2,b|3"
        // gives "3". Each pair must contain "|" or the value index fails; no match or an empty
        // list gives "". The | is escaped below because explode treats the delimiter as a regex.
        String result_id = "";
        if(txt_explode.equals("")){
            return "";
        }
        String[] explode;
        explode = mymodel_string.explode(txt_explode,",");
        if(explode.length>0){
            for(String string_in_preference: explode){
                String[] id = mymodel_string.explode(string_in_preference,"\\|");
                int id_length = id.length;
                String string_id_style = id[0];
                String string_id_style_value = id[1];
                if(string_id_style.equals(search_str)){
                    result_id = string_id_style_value;
                }
            }
        }
        return result_id;
    }


}
