/*
 * Builds an Android data-entry form at runtime from a per-table list of field definitions and a
 * JSON template, then finds and edits the resulting widgets by their tags. constructView walks the
 * field list in order, works out each field's value, maps the field's type string to a numeric
 * case and hands the field to a widget builder that appends to the LinearLayout found by
 * choose_layout_root. The static fields lg_user, rootView and tpl_form_hide_label are set by
 * constructView and read afterwards by the builders and by several lookup helpers, so those
 * helpers see the state of the most recent constructView call. The change_*, remove_modal and
 * get_value_* helpers scan the children of linearlayoutParent up to three levels deep and compare
 * view tags with a field name, to set text, set a background color or read a value back. Other
 * methods add header pictures above the form and resolve a form's title key through a small static
 * cache.
 */
package com.torronia.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torronia.R;
import com.torronia.mymodelsqlite.mymodel_gui_comp.gui_autoincrement;
import com.torronia.mymodelsqlite.mymodel_gui_comp.gui_button;
import com.torronia.mymodelsqlite.mymodel_gui_comp.gui_button_plus_minus;
import com.torronia.mymodelsqlite.mymodel_gui_comp.gui_checkbox;
import com.torronia.mymodelsqlite.mymodel_gui_comp.gui_checkboxgroup;
import com.torronia.mymodelsqlite.mymodel_gui_comp.gui_create_label;
import com.torronia.mymodelsqlite.mymodel_gui_comp.gui_datepicker;
import com.torronia.mymodelsqlite.mymodel_gui_comp.gui_radioactivity;
import com.torronia.mymodelsqlite.mymodel_gui_comp.gui_rating;
import com.torronia.mymodelsqlite.mymodel_gui_comp.gui_scan_field;
import com.torronia.mymodelsqlite.mymodel_gui_comp.gui_spinner;
import com.torronia.mymodelsqlite.mymodel_gui_comp.gui_textarea;
import com.torronia.mymodelsqlite.mymodel_gui_comp.gui_textarea_html;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mymodel_form {
    static final String TAG = "MM_form";
    /**
     * Copy of the template's form_hide_label string from the last constructView call;
     * construct_tv_pwd adds a label only when it equals "false", and the spinner builder receives
     * it as well. It starts as "true".
     */
    private static String tpl_form_hide_label = "true";
    private static JSONArray SaveMe = new JSONArray();
    /**
     * Cache for find_key_title_name, keyed by "key_title_" plus the form name and holding the
     * resolved key name; entries are added here and not removed by this class.
     */
    private static JSONObject SpeedKey = new JSONObject();
    /**
     * Language code set by constructView and used to build per-language keys, e.g. with "fr" the
     * title is read from "title_fr" and a translated field "desc" becomes "desc_fr".
     */
    private static String lg_user;
    /**
     * View passed to the last constructView call; when it is non-null, choose_layout_root searches
     * it instead of the activity, and the color and value lookups use it as their fallback.
     */
    private static View rootView;
    LinearLayout linearlayoutParent;
    Context mContext;


    /**
     * Loads the field list for table_name and returns a new object that holds, for each field
     * whose data.set_default is "true", the value found under that field's name in PrevJsonObj.
     * Example: fields "nom" (set_default "true") and "age" (set_default "false") with PrevJsonObj
     * {"nom":"X","age":"3"} give {"nom":"X"}. Unlike constructView, no language suffix is added to
     * translated field names here.
     */
    public static JSONObject KeepValueSetDefault(Activity mAct, String table_name, JSONObject PrevJsonObj){
        // je lis un formulaire et je retourne un json avec les valeurs des champs à reprendre
        JSONObject PassonsJObj=new JSONObject();

        // Each element of the returned array is read below as an object with an "attr" part
        // (holding the id) and a "data" part (holding name, type and flags).
        JSONArray formArray=  mymodel_sqlite.LoadForm(table_name, mAct);

        // A null PrevJsonObj is only logged; the loop still runs and passes it to the lookup
        // helper for each set_default field.
        if(PrevJsonObj==null){
            Log.v(TAG,"PrevJsonObj est null");
        }

        int index=0 ;
        Log.v(TAG,"KeepValueSetDefault lecture form : ");
        int FormArrayLength= mymodel_json.LengthJSonArray (formArray);

        // With an empty or unreadable field list the loop is skipped and the empty object is
        // returned.
        if(FormArrayLength>0){
            for (index =0 ; index < FormArrayLength; index++) {
                JSONObject ChampObj = mymodel_json.ObjIsInArrayIndex(formArray, index);
                JSONObject ChampAttrObj = mymodel_json.ObjIsInObj(ChampObj, "attr");
                JSONObject ChampDataObj = mymodel_json.ObjIsInObj(ChampObj, "data");
                String attr_id = mymodel_json.StrIsInObj(ChampAttrObj, "id");
                String name_field = mymodel_json.StrIsInObj(ChampDataObj, "name");
                String Setdefault = mymodel_json.StrIsInObj(ChampDataObj, "set_default");
                // The comparison is with the exact string "true"; any other value, including an
                // empty one, leaves the field out.
                if(Setdefault.equals("true")){
                    String LastValue=mymodel_json.StrIsInObj(PrevJsonObj,name_field);
                    mymodel_json.PutStrInObj(PassonsJObj, name_field, LastValue);
                }
            }
        }

        Log.v(TAG,"KeepValueSetDefault NewJsonObj return : " + PassonsJObj);



        return  PassonsJObj;
    }



    /**
     * Builds the form into the root layout and returns data_json filled with one value per field.
     * id_value, when not empty, overrides the field named "id"; a null SelectFieldForm means the
     * template's own select_field_form list is used; root_view becomes the static rootView for
     * later lookups.
     */
    public static JSONObject constructView(String id_value,JSONObject tpl, Activity mAct, JSONObject data_json,  Boolean langue_klavye, JSONArray SelectFieldForm, View root_view ) {

        Log.v(TAG,"constructView start");
        Log.v(TAG,"DataJson : " + data_json );
        Log.v(TAG,"DataTpl : " + tpl );
        // lg_user and rootView must be set before choose_layout_root and the builders run, because
        // both read these static fields instead of taking them as arguments.
        lg_user = mymodel_locale.get_lg_user(mAct);
        rootView=root_view;
        Log.v(TAG,"lg_user : " + lg_user);

        // A null data_json is replaced by an empty object so that the has() test and the writes in
        // the loop have an object to work on.
        if (data_json==null){
            data_json=new JSONObject();
        }

        // ll is null when linearlayoutParent cannot be found; construct_tv checks for that, while
        // construct_tvInt and construct_tv_pwd call addView on it directly and need it to be
        // non-null.
        LinearLayout ll = choose_layout_root(mAct);

        // lecture de padding_zone et ajout a l'ecran
        String padding_zone=mymodel_json.StrIsInObj(tpl,"padding_zone" );
        Log.v(TAG,"padding_zone : " + padding_zone);
        mymodel_gui.setPaddingLinearlyout(mAct,ll,padding_zone);

        // recupero il l'elenco dei campi da dnetro per mostrare il form
        JSONArray SelectFieldForm2;
        // An explicit list from the caller takes priority over the template's select_field_form
        // entry; either list restricts which fields are visible.
        if(SelectFieldForm==null){
            SelectFieldForm2=mymodel_json.ArrayIsInObj(tpl, "select_field_form");
        }else{
            SelectFieldForm2=SelectFieldForm;
        }
        Log.v(TAG,"SelectFieldForm avant ext : " + SelectFieldForm2);

        String table_name=mymodel_json.StrIsInObj(tpl,"table_name" );
        String form_hide_label=mymodel_json.StrIsInObj(tpl,"form_hide_label" );
        // Stored in the static field so that construct_tv_pwd, which does not receive the
        // template, can decide whether to add a label.
        tpl_form_hide_label=form_hide_label;
        JSONArray formArray=  mymodel_sqlite.LoadForm(table_name, mAct);

        Log.v(TAG,"SelectFieldForm apres ext : " + SelectFieldForm2);
        Log.v(TAG,"DataJson apres ext : " + data_json);
        JSONArray SaveMe = new JSONArray();
        JSONObject SaveMeSimpleJObj = new JSONObject();

        int index=0 ;
        int FormArrayLength= mymodel_json.LengthJSonArray (formArray);
        // Fields are handled in array order and each builder appends to ll, so the order on screen
        // follows the order of the loaded field list.
        for (index =0 ; index < FormArrayLength; index++) {

            JSONObject ChampObj =mymodel_json.ObjIsInArrayIndex(formArray, index);
            JSONObject ChampAttrObj= mymodel_json.ObjIsInObj(ChampObj, "attr");
            JSONObject ChampDataObj= mymodel_json.ObjIsInObj(ChampObj, "data");
            String attr_id=mymodel_json.StrIsInObj(ChampAttrObj, "id");
            String pubc=mymodel_json.StrIsInObj(ChampDataObj, "pub");
            // The title shown as hint or label is in the user's language, e.g. "title_en" when
            // lg_user is "en".
            String title_field=mymodel_json.StrIsInObj(ChampDataObj, "title_" + lg_user);
            String name_field=mymodel_json.StrIsInObj(ChampDataObj, "name");
            String type_field=mymodel_json.StrIsInObj(ChampDataObj, "type");
            String trad_field=mymodel_json.StrIsInObj(ChampDataObj, "traduit");
            // For a translated field the per-language name is used as the key in data_json, e.g.
            // "desc" becomes "desc_fr"; the builders still read the plain name from ChampDataObj
            // for their view tags.
            if(trad_field.equals("true")){
                name_field=name_field + "_" + lg_user;
            }
            // index_sqlite is only written to the log in this method.
            int index_sqlite=mymodel_json.IntIsInObj(ChampDataObj, "index_sqlite");

            // value_sqlite lors de la creation du JSONOBJ
            String value_sqlite;

            if(data_json!=null){
                // The presence test decides whether a missing key is logged.
                Boolean key_exists=data_json.has(name_field);
                if(key_exists){
                    value_sqlite=mymodel_json.StrIsInObj(data_json, name_field);
                }else{
                    Log.e(TAG,"nom champ existe PAS dans data json - title_field " + title_field + " - récup de donnée " + name_field + " : ");
                }
            }

            // create_default works out the field's value from the template, the field definition,
            // id_value and the current data_json; its result is what the widget shows and what is
            // stored back.
            value_sqlite=mymodel_form_default_value.create_default(mAct, tpl, ChampDataObj, id_value, data_json);

            // A non-empty id_value wins for the field whose name is exactly "id", e.g. editing
            // record "42" shows "42" there whatever default was computed; the test runs after any
            // language suffix has been added.
            if(id_value.equals("") ==false && name_field.equals("id")){
                value_sqlite=id_value;
            }

            // Writing the value back means later iterations, including the spinner and scan
            // builders that receive data_json, see the values of the fields before them.
            data_json=mymodel_json.PutStrInObj(data_json,name_field,value_sqlite);

            Log.v(TAG,"x1 ID field  " + attr_id + " , name_field : " + name_field + " => value_sqlite => " + value_sqlite + " - trad_field : " + trad_field + " - title_field : " + title_field + " type_field : ->" + type_field + "<- et hidden ? : " + pubc + ",  index_sqlite : " + index_sqlite +" ");


            // select field est active  et dois afficher ce champ, c'est champ doit être dans sele field

            Boolean SelectFieldForm_condition_hidde_field = true;
            // An empty selection list leaves every field visible; otherwise a field is visible
            // only when its attr id is in the list, e.g. list ["3","7"] shows the fields with ids
            // 3 and 7 and hides the others.
            int SelectFieldFormLength=mymodel_json.LengthJSonArray(SelectFieldForm2);
            if(SelectFieldFormLength>0){
                SelectFieldForm_condition_hidde_field = mymodel_json.IsInJsonArray(SelectFieldForm2,  attr_id);
            }

            // The first switch turns the field's type string into a numeric code for the second
            // switch; an unknown type string gives -1. Codes without a branch in the second
            // switch, -1 included, fall to its default and add no widget.
            int value_type_field=0;

            switch(type_field) {
                default:
                    value_type_field=-1 ;
                    break;

                case "num_save":  // entier sans popup
                    value_type_field= 13 ;
                    break;

                case "1":  // text
                    value_type_field=   0 ;
                    break;

                case "2":  // memo
                    value_type_field=  9 ;
                    break;

                case "222":  // memo pour afficher css
                    value_type_field= 8 ;
                    break;

                case "12":  // calendrier
                    value_type_field= 5  ;
                    break;

                case "mjjkm180":  // valeur automatique enregistrement
                    value_type_field= 16 ;
                    break;

                case "8":  // 8 spinner
                    value_type_field= 10 ;
                    break;

                case "createautoname":  // createautoname
                    value_type_field= 4 ;
                    break;

                case "scan_field":  // scan_field
                    value_type_field= 3 ;
                    break;

                case "pwd":  // type passwrod
                    value_type_field= 1 ;
                    break;

                case "radio_activity":
                    value_type_field= 11 ;
                    break;

                case "checkbox01":
                    value_type_field= 18 ;
                    break;

                case "toolbar_state":
                    value_type_field= 19 ;
                    break;

                case "datetime-local":
                    value_type_field= 6 ;
                    break;

                case "checkboxgroup":
                    value_type_field= 7 ;
                    break;

                case "rating":
                    value_type_field= 2 ;
                    break;

                case "num":  // entier
                    value_type_field= 12 ;
                    break;

                case "5":  // 5 CheckBox
                    value_type_field= 17 ;
                    break;

                case "minus_plus":
                    value_type_field= 14 ;
                    break;

                case "button":
                    value_type_field= 15 ;
                    break;

            }

            int case_x=value_type_field;

            // Only JSONException is caught, per field, so a builder that throws it leaves that
            // field out and the loop goes on to the next field; any other exception leaves
            // constructView.
            try {

                switch(case_x) {
                    case 0 :
                        // aficher ce champ qui est un text :
                        construct_tv(ll, ChampDataObj, value_sqlite, mAct, SelectFieldForm_condition_hidde_field );
                        break;
                    case 1 :
                        construct_tv_pwd(ll, ChampDataObj, value_sqlite, mAct, SelectFieldForm_condition_hidde_field );
                        break;
                    case 2 :
                        // The rating widget is built only for visible fields, whereas the other
                        // branches receive the visibility flag and handle hiding themselves.
                        if(SelectFieldForm_condition_hidde_field){
                            gui_rating.construct_rating(formArray, index, value_sqlite, mAct,  SelectFieldForm_condition_hidde_field, ll, null);
                        }

                        break;
                    case 3 :

                        // The scan builder also gets table_name and the current data_json besides
                        // the field's position in formArray.
                        gui_scan_field.construct_scan_field(formArray, table_name, index, value_sqlite, mAct,  SelectFieldForm_condition_hidde_field, data_json, ll);

                        break;
                    case 5 :
                        // création date picker avec condition si champ caché est false alors
                        gui_datepicker.construct_datepicker(ChampDataObj, value_sqlite,  mAct,  SelectFieldForm_condition_hidde_field, ll);
                        break;
                    case 6 :

                        // The date-time builder receives both the field list with its index and
                        // the field's data object.
                        gui_datepicker.construct_datetimepicker(formArray, index, ChampDataObj, value_sqlite, mAct,  SelectFieldForm_condition_hidde_field, ll);
                        break;
                    case 7 :
                        gui_checkboxgroup.construct_checkboxgroup(formArray, index, value_sqlite, mAct,  SelectFieldForm_condition_hidde_field, data_json, ll, lg_user);
                        break;
                    case 8 :
                        // textarea css LANDING PAGE car s'affiche automatiquement
                        gui_textarea.construct_textarea(ChampDataObj, value_sqlite, mAct, SelectFieldForm_condition_hidde_field, ll);
                        break;

                    case 9 :
                        // textarea Toast SK HTML
                        gui_textarea_html.construct_textarea_html(ChampDataObj, value_sqlite, mAct, SelectFieldForm_condition_hidde_field, ll);
                        break;
                    case 10 :
                        // choisir valeur spinner
                        Log.e(TAG,"valeur est vide donc calcule défaut");
                        // The spinner builder returns the value it settled on, and that value
                        // replaces the one stored under name_field, e.g. a default "" can become
                        // the first option's value.
                        String Built = gui_spinner.construct_spinner(formArray, index, value_sqlite, mAct, SelectFieldForm_condition_hidde_field, data_json, SelectFieldForm2, ll, tpl_form_hide_label, langue_klavye, lg_user );
                        data_json=mymodel_json.PutStrInObj(data_json, name_field,Built);
                        break;
                    case 11 :
                        gui_radioactivity.construct_radio_activity(formArray, table_name, index, value_sqlite, mAct, SelectFieldForm_condition_hidde_field, data_json, ll, lg_user);
                        break;
                    case 12 :
                        // construct_tvInt reads the title with getString, so a field without a
                        // title in the user's language throws JSONException and is left out.
                        construct_tvInt(ll, ChampDataObj, value_sqlite, mAct, SelectFieldForm_condition_hidde_field );
                        break;

                    case 13 :
                        Log.e(TAG,"rien pour numsave ... ");
                        gui_autoincrement.construct_autoinc(formArray, index, value_sqlite, mAct, SelectFieldForm_condition_hidde_field, data_json, ll);
                        break;

                    case 14 :
                        gui_button_plus_minus.construct_button_plus_minus(formArray, index, value_sqlite, mAct, SelectFieldForm_condition_hidde_field, ll);
                        break;
                    case 15 :
                        gui_button.construct_button(formArray, index, value_sqlite, mAct, SelectFieldForm_condition_hidde_field, ll);
                        break;
                    case 16 :
                        // The same spinner builder is used for this type, but its returned value
                        // is not stored, so data_json keeps the value computed before the switch.
                        gui_spinner.construct_spinner(formArray, index, value_sqlite, mAct, SelectFieldForm_condition_hidde_field, data_json, SelectFieldForm2, ll, tpl_form_hide_label, langue_klavye, lg_user );
                        break;

                    case 17 :
                        // Unlike most other branches, the checkbox builder is not given ll; both
                        // checkbox type codes call it with the same arguments.
                        gui_checkbox.construct_checkbox(ChampDataObj, mAct, value_sqlite, SelectFieldForm_condition_hidde_field, lg_user);
                        break;

                    case 18 :
                        gui_checkbox.construct_checkbox(ChampDataObj, mAct, value_sqlite, SelectFieldForm_condition_hidde_field, lg_user);
                        break;



                    default : break;


                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
        SaveMe.put(SaveMeSimpleJObj);

        Log.v(TAG,"fin generation du formulaire x1");


        Log.v(TAG,mymodel_json.pretty_print_obj(data_json) + "");
        // data_json now holds the final value of each field under its data_json key, i.e. the
        // language-suffixed name for translated fields, including any value chosen by the spinner
        // branch.
        return data_json;


    }


    /**
     * Returns the LinearLayout with id linearlayoutParent, searched in the static rootView when it
     * is set and in the activity otherwise, or null when it is not found. A null mAct is only
     * logged; the resulting exception, like a failed cast, is caught and leads to the null return.
     */
    public static LinearLayout choose_layout_root(Activity mAct){
        Log.e(TAG,"choose_layout_root start");

        LinearLayout ll=null;
        if(mAct==null){
            Log.e(TAG,"mAct est NULL");
        }
        if(rootView==null){
            Log.e(TAG,"rootView start");
            try{
                ll=(LinearLayout) mAct.findViewById(R.id.linearlayoutParent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            try{
                ll=(LinearLayout) rootView.findViewById(R.id.linearlayoutParent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(ll==null){
            Log.e(TAG,"impossible de trouver linearlayoutParent ");
            return null;
        }
        if(ll==null){
            Log.e(TAG,"impossible de trouver linearlayoutParent ");
        }
        return ll;
    }

    // par défault, ajoute un champ html par défault
    private static  void  make_text_first(Activity mAct, LinearLayout ll, JSONObject tpl){

        String TextTplChoice="text_" + lg_user;
        String TextValue=mymodel_json.StrIsInObj(tpl,TextTplChoice);

        if (TextValue.equals("")==false) {
            WebView RefWebView=mymodel_gui.create_webview(mAct,tpl);
            if(RefWebView!=null){
                Log.e(TAG,"TextView est OK avec tpl_text => " + TextValue + " ");
                ll.addView(RefWebView);
            }else{
                Log.e(TAG,"TextView est null alors que tpl_text => " + TextValue + " ");
            }
        }

    }

    // par défault, ajoute des images à partir des ressources drawables dans layout en haut
    public static  void  make_image_first(Activity mAct, LinearLayout ll, JSONObject tpl){
        Log.v(TAG,"make_image_first start");


        int width_screen = mymodel_hardware.get_width_screen(mAct);
        String LogoIdTplChoice="id_logo";
        String id_logo=mymodel_json.StrIsInObj(tpl,LogoIdTplChoice);
        String IdImgBackgroundTplChoice="id_img_background";

        String id_img_background=mymodel_json.StrIsInObj(tpl,IdImgBackgroundTplChoice);
        Log.v(TAG, "id_img_background : " + id_img_background);

        if (id_logo.equals("")==false){

            String id_logo_height = mymodel_json.StrIsInObj(tpl,"id_logo_height" );
            String id_img_background_height = mymodel_json.StrIsInObj(tpl,"id_img_background_height" );

            // Missing heights default to "200".
            if(id_logo_height.equals("")){
                id_logo_height="200";
            }

            if(id_img_background_height.equals("")){
                id_img_background_height="200";
            }
            int  new_height=0;

            // c'est une dimension
            if(mymodel_string.containsIgnoreCase(id_logo_height,"/")){
                String[] tab_id_logo_height=mymodel_string.ExplodeString(id_logo_height,"/");
                int  factor=mymodel_string.StrToInt(tab_id_logo_height[1]);
                Display display = mAct.getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int  height_screen = size.y;
                new_height= (height_screen/factor)/2;
                Log.e(TAG,"new_height xx " + new_height);
                Log.e(TAG,"id_img_background_height xx " + id_img_background_height);

            }else{
                // Without a slash the text is used as the height number directly, e.g. "200" gives
                // 200.
                new_height= mymodel_json.StrToInt(id_logo_height);
            }
            // The height is written into tpl under height_frame before create_framelayout receives
            // tpl, so this changes the caller's template object as well.
            mymodel_json.PutIntInObj(tpl,"height_frame",new_height);
            FrameLayout    RefFrameLayout=mymodel_gui.create_framelayout(mAct,tpl);

            // j'ai une image de fond
            if (id_img_background.equals("")==false) {
                // The background image is set on the frame even when the logo image cannot be
                // created and the frame is then never added.
                mymodel_gui.set_background_image(mAct,id_img_background,RefFrameLayout);
            }

            // Both branches give the same number as new_height: the ratio case reuses the computed
            // value and the plain case parses id_logo_height again.
            int  new_heightStr=mymodel_json.StrToInt(mymodel_string.containsIgnoreCase(id_logo_height,"/") ? "" + new_height : id_logo_height);
            ImageView MyImgView=mymodel_gui.create_imageview(mAct, id_logo, width_screen, new_heightStr);

            // The frame is added to ll only together with a created image, so a failed image
            // leaves no empty frame on screen.
            if(MyImgView!=null){
                Log.e(TAG,"MyImgView est OK avec id_logo => " + id_logo + " ");
                ll.addView(RefFrameLayout);
                RefFrameLayout.addView(MyImgView);
            }else{
                Log.e(TAG,"MyImgView est null alors que id_logo => " + id_logo + " ");
            }
        }
    }


    // par défault, ajoute des images à partir des ressources drawables dans layout en haut
    public static  void  make_image_first_table(Activity mAct, final String table_name, final JSONObject data_pic, LinearLayout ll, final JSONObject tpl){
        Log.v(TAG,"make_image_first start");


        int width_screen = mymodel_hardware.get_width_screen(mAct);
        Log.v(TAG, "width_screen : " + width_screen + " pixels");

        float   width_screen_in_dip=(float) mymodel_tpl.PxToDp(width_screen);
        Log.v(TAG, "width_screen_dip : " + width_screen_in_dip + " dip");

        // Template heights are converted to pixels by PxIsInObj using the activity; height_frame
        // sizes the frame and height_zone_img_dip the picture area inside it.
        int height_movie_px=mymodel_json.PxIsInObj(mAct,tpl,"height_frame" );
        int height_zone_img_px=mymodel_json.PxIsInObj(mAct,tpl,"height_zone_img_dip" );

        Log.v(TAG, "height_movie_px : " + height_movie_px + " px");
        Log.v(TAG, "height_zone_img_px : " + height_zone_img_px + " px");

        // Top padding that centers the picture area vertically in the frame, e.g. a 300 px frame
        // and a 200 px picture area give (300 - 200) / 2 = 50 px; a picture area taller than the
        // frame gives a negative value.
        int padding_top_img_px=(height_movie_px - height_zone_img_px) / 2;

        Log.v(TAG, "padding_top_img_px : " + padding_top_img_px + " px");

        int padding_bottom_img_px=mymodel_json.PxIsInObj(mAct,tpl,"height_zone_margin_bottom");
        String IdImgBackgroundTplChoice="id_background" ;

        String id_img_background=mymodel_json.StrIsInObj(tpl,IdImgBackgroundTplChoice);
        Log.v(TAG, "id_img_background video : " + id_img_background);


        if (data_pic!=null){

            // dimension hauteur
            Log.v(TAG, "height_movie_px : " + height_movie_px);

            FrameLayout    RefFrameLayout=mymodel_gui.create_framelayout(mAct,tpl);

            int color_click=mymodel_color.StringRGBAToColor("#FF0000");



            // j'ai une image de fond
            if (id_img_background.equals("")==false) {
                Log.v(TAG, "id_img_background video ok : " + id_img_background);
                // The background file is looked up in the "background_smartphone" set by the
                // template's id_background with index 0, and is applied only when a file is found.
                File MyFile= mymodel_image.LoadGuiPictoIndexTable(mAct,"background_smartphone",id_img_background,0);
                if(MyFile!=null){
                    Log.v(TAG, "Myfile video ok ... " );
                    mymodel_gui.set_background_file(MyFile, RefFrameLayout);
                }

            }

            // on recupère le data pic et en fonction du path et du nom on retourne l'image mise à l'echelle
            ImageView MyImgView=  mymodel_gui.create_imageview_padding(mAct, data_pic, table_name,width_screen,height_zone_img_px, padding_top_img_px);

            if(MyImgView!=null){
                Log.v(TAG,"MyImgView est OK avec id_logo => " + data_pic + " ");
                if(ll!=null){
                    ll.addView(RefFrameLayout);
                    RefFrameLayout.addView(MyImgView);
                    Log.v(TAG,"size_height_image => " + MyImgView.getHeight());

                    //  je click sur la photo
                    MyImgView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d(TAG, "image click");
                            Log.v(TAG, "DataTplR => " + tpl );
                            // faire action sur click l'image

                            String click_function_name=mymodel_json.StrIsInObj(tpl,"click_function_name");

                            Log.v(TAG, "click_function_name => " + click_function_name);

                            // An empty click_function_name falls back to "play_movie".
                            click_function_name=click_function_name.equals("")?"play_movie":click_function_name;


                            // The three keys are written into data_pic itself, so each click
                            // rewrites them on the same object, which is then sent as the
                            // broadcast payload with broadcast_name "generic_act".
                            mymodel_json.PutStrInObj(data_pic, "broadcast_name", "generic_act");
                            mymodel_json.PutStrInObj(data_pic, "function_name",click_function_name);
                            mymodel_json.PutStrInObj(data_pic,"table_name",table_name);

                            mymodel_broadcast.send_broadcast_obj(mAct, data_pic);


                        }
                    });

                }
            }else{
                Log.e(TAG,"MyImgView est null alors que id_logo => " + data_pic + " ");
            }
        }
    }



    /**
     * Builds a single-line EditText for a text field, applies the lock, input type and style
     * settings from the field definition, shows value_sqlite and adds it to ll when ll is
     * non-null. The view id is the field's pos and the tag is the field's plain name, which the
     * lookup helpers below match on.
     */
    private static void construct_tv(LinearLayout ll, JSONObject ChampObj, String value_sqlite,  final Activity mAct, Boolean  SelectFieldForm_condition_hidde_field) throws JSONException {
        int pos=mymodel_string.JSONStrToInt(ChampObj,"pos");
        String title_field_indice="title_" + lg_user;
        String title_field=mymodel_json.StrIsInObj(ChampObj,title_field_indice );
        String name_field=mymodel_json.StrIsInObj(ChampObj,"name" );
        String field_locked=mymodel_json.StrIsInObj(ChampObj,"locked" );
        String field_request_focus=mymodel_json.StrIsInObj(ChampObj,"request_focus" );
        String field_value_type=mymodel_json.StrIsInObj(ChampObj,"value_type" );


        if (tpl_form_hide_label.equals("false")) {
        }

        // construction du champ

        EditText editText=new EditText(mAct);

        editText.setHint(title_field);
        editText.setId(pos);
        // The tag is the untranslated name from the field definition, so for a translated field it
        // differs from the suffixed key used in data_json.
        editText.setTag(name_field);

        // A locked field is disabled, not focusable and given a transparent background; bg_input
        // runs afterwards and replaces that background with its shape when the input_background
        // parameter is set.
        if(field_locked.equals("true")) {

            editText.setFocusable(false);
            editText.setEnabled(false);
            editText.setCursorVisible(false);
            editText.setBackgroundColor(Color.TRANSPARENT);
        }

        // value_type holds a single string, so at most one of these value_type branches applies;
        // "nosuggestion" and "mail" set the same fixed input type value, "password" a different
        // one.
        if(field_value_type.equals("nosuggestion")){
            Log.v(TAG,"value_type_field de type email désactive auto completion");
            // send button on keybaord and disable autocompletion
            editText.setInputType(524321);
        }


        if(field_value_type.equals("mail")){
            Log.v(TAG,"value_type_field de type email désactive auto completion");

            // send button on keybaord and disable autocompletion
            editText.setInputType(524321);

        }

        if(field_value_type.equals("password")){
            editText.setInputType(524417);
        }

        // oblige le clavier a mettre en majuscule
        if(mymodel_json.StrIsInObj(ChampObj,"value_type").equals("FBh4n4zf")){
            editText.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        }

        // je change la couleur car sinon c'est miniable
        bg_input(mAct,editText);

        // The text is set after the filters, and TextView applies its input filters in setText, so
        // the AllCaps case also upper-cases the initial value.
        editText.setText(value_sqlite);

        // A hidden field is still added to ll with its tag, so its value can still be read or
        // changed by the tag-based helpers.
        if(SelectFieldForm_condition_hidde_field==false){
            editText.setVisibility(View.GONE);
        }

        // The first requestFocus runs before the view is attached; the posted runnable runs once
        // the view is attached (it is added at the end of this method) and then asks the input
        // method to show the keyboard.
        if(field_request_focus.equals("true")) {
            editText.requestFocus();
            editText.post(new Runnable() {
                @Override
                public void run() {
                    editText.requestFocusFromTouch();
                    InputMethodManager lManager = (InputMethodManager)mAct.getSystemService(Context.INPUT_METHOD_SERVICE);
                    lManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            });


        }


        // au clic sur le champ, j'envoie un broadcast "Unlock"
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // je dispatch un message
                JSONObject ButtonObj=new JSONObject();
                try {
                    ButtonObj.put("function_name", "Unlock");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent i = new Intent("generic_act");
                i.putExtra("button_object_str", ButtonObj.toString());
                mAct.sendBroadcast(i);

            }
        });

        if(ll!=null){
            ll.addView(editText);
        }

    }


    /**
     * Styles an input: when the input_background parameter is set, the background becomes a
     * rectangle of that color with a 20 px corner radius and the text turns white. In every case
     * the field gets full-width layout params with a 10 dp bottom margin, a 40 dp height and
     * 20/5/5/5 px padding.
     */
    public static void bg_input(Activity mAct, EditText RefEditeText){
        // je lis le paramètre input_background
        String bg_button_string= mymodel_param.get_param(mAct,"input_background");
        Log.d(TAG,"bg_button_string : " + bg_button_string);
        if(bg_button_string.equals("")==false){
            int couleur_navbutton= mymodel_color.StringRGBAToColor(bg_button_string);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setColor(couleur_navbutton);
            shape.setCornerRadius(20);
            RefEditeText.setBackground(shape);
            RefEditeText.setTextColor(Color.WHITE);
        }

        int height_div_nav_btn_height=40;
        int height_div_nav_btn_margintop=0;
        int height_div_nav_btn_margin_bottom=10;

        // Heights and margins are given in dp and converted to pixels, e.g. 40 dp is 80 px on a
        // display with density 2.
        int height_div_nav_btn_px=mymodel_gui.dpToPxInt(mAct,height_div_nav_btn_height);
        int height_div_nav_btn_px_margin_top=mymodel_gui.dpToPxInt(mAct,height_div_nav_btn_margintop);
        int height_div_nav_btn_px_margin_bottom=mymodel_gui.dpToPxInt(mAct,height_div_nav_btn_margin_bottom);
        // LinearLayout.LayoutParams match the LinearLayout parents that the builders add their
        // inputs to.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.topMargin=height_div_nav_btn_px_margin_top;
        params.bottomMargin=height_div_nav_btn_px_margin_bottom;

        RefEditeText.setHeight(height_div_nav_btn_px);
        RefEditeText.setPadding( 20, 5, 5, 5);
        RefEditeText.setLayoutParams(params);

    }


    /**
     * Builds a numeric EditText with the title as hint, pos as id and the field name as tag, and
     * adds it to ll, which must be non-null. A missing title in the user's language throws
     * JSONException before the view is added.
     */
    private static void construct_tvInt(LinearLayout ll, JSONObject ChampObj, String value_sqlite, Activity mAct, Boolean  SelectFieldForm_condition_hidde_field) throws JSONException {
        int pos=mymodel_string.JSONStrToInt(ChampObj,"pos");
        String title_field_indice="title_" + lg_user;


        EditText editText=new EditText(mAct);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);

        editText.setHint(ChampObj.getString(title_field_indice));

        editText.setId(pos);
        // le nom du champ en tag, comme construct_tv : mymodel_form_update relit la valeur par ce tag
        editText.setTag(mymodel_json.StrIsInObj(ChampObj,"name"));
        editText.setText(value_sqlite);
        ll.addView(editText);

        if(SelectFieldForm_condition_hidde_field==false){
            editText.setVisibility(View.GONE);
        }

    }

    /**
     * Builds a password-style EditText like construct_tv, with an optional label before it when
     * the template's form_hide_label is "false". The label receives the same visibility flag as
     * the field, and ll must be non-null.
     */
    private static void construct_tv_pwd(LinearLayout ll, JSONObject ChampObj, String value_sqlite,  Activity mAct, Boolean  SelectFieldForm_condition_hidde_field) throws JSONException {
        int pos=mymodel_string.JSONStrToInt(ChampObj,"pos");
        String title_indice="title_" + lg_user;

        String title_field=mymodel_json.StrIsInObj(ChampObj,title_indice );
        String name_field=mymodel_json.StrIsInObj(ChampObj,"name" );
        String field_locked=mymodel_json.StrIsInObj(ChampObj,"locked" );


        // ajout du label dans le cas
        if (tpl_form_hide_label.equals("false")) {
            Log.v(TAG,"création label");
            gui_create_label.CreateLabel(mAct, title_field, ll, SelectFieldForm_condition_hidde_field);
        }

        // construction du champ
        EditText editText=new EditText(mAct);

        editText.setHint(title_field);
        editText.setId(pos);
        editText.setTag(name_field);

        if(field_locked.equals("true")) {

            editText.setFocusable(false);
            editText.setEnabled(false);
            editText.setCursorVisible(false);
            editText.setBackgroundColor(Color.TRANSPARENT);
        }


        // Fixed input type for the password field; for the upper-case value_type below it is
        // replaced by a combination of text class, capital characters and password variation.
        editText.setInputType(129);

        // je change la couleur car sinon c'est miniable
        bg_input(mAct, editText);


        // oblique le clavier a mettre en majuscule
        if(mymodel_json.StrIsInObj(ChampObj,"value_type").equals("FBh4n4zf")){
            Log.v(TAG,"ACTIVER STRING UPPERCASE");
            editText.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        Log.v(TAG,"value_sqlite " + value_sqlite);
        editText.setText(value_sqlite);

        if(SelectFieldForm_condition_hidde_field==false){
            Log.v(TAG,"cache ce champ mais je pourrais m'en servir pour stocker des valeurs");
            editText.setVisibility(View.GONE);
        }

        ll.addView(editText);

    }




    // le title_key commence à etre une fonction flof
    public static String find_key_title_name(Context mycontext, String nameSaver){
        String key_path_path = "";
        // replace removes every "_data" occurrence, not only a trailing one, e.g. "a_data_x"
        // becomes "a_x_form".
        String nameSaverformName=nameSaver.replace("_data","")+"_form";
        JSONObject key_title = mymodel_json.get_tbl_json(mycontext, nameSaverformName, "title_key", "true", "", key_path_path);
        String name_key="key_title_" + nameSaverformName;
        String name_key_reformule="";
        Boolean key_exists= SpeedKey.has(name_key);
        if(key_exists){
            name_key_reformule=mymodel_json.StrIsInObj(SpeedKey,name_key);
        }else{
            String traduit=mymodel_json.StrIsInObj(key_title, "traduit");
            name_key_reformule=mymodel_json.StrIsInObj(key_title, "name");
            if(traduit.equals("true")) {
                name_key_reformule = name_key_reformule + "_{{lg}}"; // a reprendre
            }
            try {
                SpeedKey.put(name_key,name_key_reformule);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return name_key_reformule;
    }


    // si il y a un change dynamique comme le spinner, alors je change la valeur qui est dans le title
    // pour ca je parcours tout l'écran

    // pour un component set
    public static void change_value_title_dynamic(Activity mAct, View root_view, String name_saver_form) {

        Log.v(TAG,"change_value_title_dynamic");

        LinearLayout ll_form=null;

        // Without root_view the activity is not searched and the method returns after logging.
        if(root_view !=null){
            ll_form=(LinearLayout) root_view.findViewById(R.id.zone_button_top);

        }else{
            ll_form=null;
        }

        if(ll_form==null){
            Log.e(TAG,"impossible de trouver zone_button_top");
            return;
        }
        Integer count_ele= ll_form.getChildCount();


        for (int i1 =0; i1 < count_ele; i1++) {
            final View View_currenti=ll_form.getChildAt(i1);
            int value_id=View_currenti.getId();
            Object value_tag=View_currenti.getTag();

            Boolean case0= View_currenti instanceof TextView;
            Boolean case1= View_currenti instanceof RelativeLayout;
            Boolean case2 = View_currenti instanceof LinearLayout;

            if (View_currenti instanceof LinearLayout){
                ViewGroup layout = (ViewGroup) View_currenti;
                int count_ele2= layout.getChildCount();
                for (int i2 =0; i2 < count_ele2; i2++){

                    final View View_currenti2=layout.getChildAt(i2);

                    // ca se decoupe en 2 => Layout Frame
                    if (View_currenti2 instanceof FrameLayout){
                        ViewGroup layout_frame = (ViewGroup) View_currenti2;
                        int count_ele_frame= layout_frame.getChildCount();

                        for (int i3 = 0; i3 < count_ele_frame; i3++){
                            final View View_currentFrame = layout_frame.getChildAt(i3);
                            Boolean case0_c3= View_currentFrame instanceof Button;
                            if (case0_c3){
                                int value_id_curr=View_currentFrame.getId();
                            }
                            Boolean case1_c3= View_currentFrame instanceof TextView;
                            if (case1_c3){

                                int value_id_curr=View_currentFrame.getId();
                                // The test is on the position of the frame inside its
                                // LinearLayout, not on a tag.
                                if(i2 == 1 ) {

                                    TextView RefTextView= (TextView) View_currentFrame;
                                    String change_value =name_saver_form;
                                    RefTextView.setText(change_value);
                                    int couleur=Color.BLACK;
                                    RefTextView.setTextColor(couleur);

                                }

                            }

                        }

                    }

                    Boolean case0_c2= View_currenti2 instanceof Button;
                    if (case0_c2){
                        int value_id_curr=View_currenti2.getId();

                    }
                    Boolean case1_c2= View_currenti2 instanceof ImageButton;
                    if (case1_c2){
                        int value_id_curr=View_currenti2.getId();

                    }

                    Boolean case2_c2 = View_currenti2 instanceof ImageView;
                    if (case2_c2){
                        int value_id_curr=View_currenti2.getId();

                    }
                }
            }
        }
    }

    // synchro manuel des données de form
    public static void change_value_dynamic(Activity mAct, View root_view, String select_value_form, String  get_value_key, String get_value_id){



        Log.v(TAG,"change_value_dynamic start de "+ get_value_key +" dans " + select_value_form);
        String form_modal=select_value_form + "_" + "form";

        // je recherche le form principal avec le champ title
        String key_form="name";
        String value_form= get_value_key;
        String key_value_text="";

        // key_form_obj is null when no field of that name exists in the form; this is only logged
        // and the object is still read from below.
        JSONObject key_form_obj = mymodel_json.get_tbl_json(mAct, form_modal, key_form, value_form, key_value_text, "");

        // key_form est null donc je vais le template actuel car je trouve pas dans local la definition de table
        if(key_form_obj==null){
            Log.e(TAG,"KO key_form ! :(");
        }else{
            Log.v(TAG,"OK key_form : " + key_form_obj);
        }


        // je lis en sqliteou en json , ce qui m'importe est de savoir si db est vide ou pas
        String db_type= mymodel_json.StrIsInObj(key_form_obj,"db_type");
        String db=mymodel_json.StrIsInObj(key_form_obj,"db");
        JSONObject entry;

        // The db_type "mysql" selects the sqlite helper for the record lookup; any other value,
        // empty included, selects the JSON lookup.
        if (db_type.equals("mysql")){
            entry=mymodel_sqlite.get_tbl_sqlite(mAct,db,"id",get_value_id,"","");
        }else{
            entry = mymodel_json.get_tbl_json(mAct,db,"id", get_value_id,"", "");
        }

        String value_str="";
        // With a db name the label comes from transform_id_to_label and entry is only logged;
        // without one the label is the entry's "nom" value.
        if (db.equals("") ==false){
            value_str=mymodel_switch.transform_id_to_label(mAct,null,get_value_id,key_form_obj,lg_user);
            Log.v(TAG,"OK data_obj de " + get_value_id + " : " + entry);
        }else{
            value_str=mymodel_json.StrIsInObj(entry,"nom");
        }

        // An empty label stops the method before any view is changed, including the view meant to
        // receive the id.
        if(value_str.equals("")){
            Log.v(TAG,"trouve pas valeur donc arrêt fonction");
            return;
        }

        Integer count_ele=0;
        LinearLayout ll=null;
        // Unlike choose_layout_root, the static rootView is not used here; the search is in
        // root_view when given and in the activity otherwise.
        if(root_view ==null){
            ll=(LinearLayout) mAct.findViewById(R.id.linearlayoutParent);
            if(ll==null){
                Log.e(TAG,"impossible de trouver le linearlayoutparent");
                return;
            }else{
                count_ele= ll.getChildCount();
            }
        }else{
            ll=(LinearLayout) root_view.findViewById(R.id.linearlayoutParent);
            if(ll==null){
                Log.e(TAG,"impossible de trouver le linearlayoutparent");
                return;
            }else{
                count_ele= ll.getChildCount();
            }
        }



        for (int i1 =0; i1 < count_ele; i1++) {
            final View View_currenti=ll.getChildAt(i1);
            int value_id=View_currenti.getId();
            Object value_tag=View_currenti.getTag();


            Boolean case0= View_currenti instanceof TextView;
            Boolean case1= View_currenti instanceof AutoCompleteTextView;

            Boolean check_key=false;

            // FrameLayout, RelativeLayout and LinearLayout direct children are all searched one
            // level down; direct TextView children are not changed by this method.
            Boolean case2 = View_currenti instanceof FrameLayout;
            if (case2){
                try {
                    if(View_currenti.getTag()!=null){
                        String name_key=View_currenti.getTag().toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                check_key=true;
            }

            Boolean case22 = View_currenti instanceof RelativeLayout;
            if (case22){
                check_key=true;
            }

            Boolean case23 = View_currenti instanceof LinearLayout;
            if (case23){
                check_key=true;
            }

            if (check_key){

                try {
                    if(View_currenti!=null){
                        if(View_currenti.getTag()!=null){
                            String name_key=View_currenti.getTag().toString();

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // All three accepted types are ViewGroup subclasses, so the cast holds for every
                // child that reaches it.
                ViewGroup layout = (ViewGroup) View_currenti;
                int count_ele2= layout.getChildCount();

                for (int i2 =0; i2 < count_ele2; i2++){

                    final View View_currenti2=layout.getChildAt(i2);
                    Object value_tag_label_for_id=View_currenti2.getTag();


                    // Tags derived from the key identify the id and label views, e.g.
                    // "client_type_id" and "client_type_value".
                    String get_value_key_type_id=get_value_key+ "_type_id";
                    String get_value_key_type_value=get_value_key+ "_type_value";

                    // ca se decoupe en 2 => Layout Frame
                    if (View_currenti2 instanceof FrameLayout){

                        // quand c'est un spinner, le passer en parametre
                        ViewGroup layout_frame = (ViewGroup) View_currenti2;
                        int count_ele_frame= layout_frame.getChildCount();



                        for (int i3 = 0; i3 < count_ele_frame; i3++){
                            final View View_currentFrame = layout_frame.getChildAt(i3);
                            Object LabelFor3_dyn="inconnu";
                            if(View_currentFrame!=null){
                                try{
                                    LabelFor3_dyn=View_currentFrame.getTag();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }



                            Boolean case1_c3= View_currentFrame instanceof TextView;


                            Boolean case2_c3= View_currentFrame instanceof AutoCompleteTextView;

                            // Inside a nested FrameLayout only an AutoCompleteTextView whose tag
                            // equals get_value_key receives the id.
                            if (case2_c3){
                                // le champ TextEdit doit être changé que si et seulement si le name_key du XML est le même que le name_key field se compare bien avec la variable get_value_key
                                if(get_value_key.equals(LabelFor3_dyn)){
                                    TextView RefTextView=(TextView) View_currentFrame;
                                    RefTextView.setText(get_value_id);
                                }


                            }

                        }

                    }

                    // A null tag becomes "" so equals can be called on it; a non-String tag never
                    // equals these strings.
                    if(value_tag_label_for_id==null) {
                        value_tag_label_for_id="";
                    }
                    if(value_tag_label_for_id.equals(get_value_key_type_id)){
                        Boolean case1_c2= View_currenti2 instanceof TextView;
                        if(case1_c2){
                            TextView RefTextView=(TextView) View_currenti2;
                            RefTextView.setText(get_value_id);
                        }
                    }
                    if(value_tag_label_for_id.equals(get_value_key_type_value)){
                        Boolean case1_c2= View_currenti2 instanceof TextView;
                        if(case1_c2){
                            TextView RefTextView=(TextView) View_currenti2;
                            RefTextView.setText(value_str);
                        }
                    }


                }


            }
        }

    }




    // si il y a un change dynamique comme le spinner, alors je change la valeur qui est dans le title
    // pour ca je parcours tout l'écran
    public static void change_value_dynamic_simple(Activity mAct, View root_view, String get_value_key, String get_value_id){

        Log.v(TAG,"change_value_dynamic_simple START" );
        Log.v(TAG,"change get_value_key : " + get_value_key );
        Log.v(TAG,"change get_value_id : " + get_value_id );


        LinearLayout ll_form=null;

        if(root_view !=null){

            try {
                ll_form=(LinearLayout) root_view.findViewById(R.id.linearlayoutParent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            try{
                ll_form=(LinearLayout) mAct.findViewById(R.id.linearlayoutParent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(ll_form==null){
                try {
                    ll_form=(LinearLayout) root_view.findViewById(R.id.linearlayoutParent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        if(ll_form==null){
            Log.e(TAG,"x1 impossible de retrouver root parent ! arrêt" );
            return ;
        }
        int count_ele=0;
        count_ele= ll_form.getChildCount();
        Log.v(TAG,"count_ele : " + count_ele);

        // If the layout found has no children, the activity's linearlayoutParent is searched
        // instead, and a missing one leaves nothing to scan.
        if(count_ele==0){
            ll_form=(LinearLayout) mAct.findViewById(R.id.linearlayoutParent);
            count_ele= ll_form==null ? 0 : ll_form.getChildCount();
        }


        for (int i1 =0; i1 < count_ele; i1++) {
            final View View_currenti=ll_form.getChildAt(i1);
            int value_id=View_currenti.getId();
            Object value_tag=View_currenti.getTag();


            Boolean case0_1= View_currenti instanceof TextView;




            // EditText, Button and AutoCompleteTextView are TextView subclasses, so any of them as
            // a direct child can match here.
            if (case0_1){

                Object LabelFor1 = View_currenti.getTag();
                if(LabelFor1==null){
                    LabelFor1="";
                }

                // An empty or missing tag is skipped, so an empty get_value_key never matches a
                // direct child.
                if(LabelFor1.equals("")){
                    // je fais rien
                }else{


                    if(LabelFor1.equals(get_value_key)){
                        TextView RefTextView= (TextView) View_currenti;
                        Log.v(TAG,"OK trouvé le champ texte ("+ LabelFor1 + ") qui stocke la valeur à stocker dans tbl (id de element) sur index " + i1);
                        try {
                            RefTextView.setText(get_value_id);
                            Log.v(TAG,"changement de sa valeur ok " + get_value_id);
                            return ;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }


            Boolean case2 = View_currenti instanceof LinearLayout;
            if (case2){
                Log.v(TAG,"trouve linear layout " );



                ViewGroup layout2 = (ViewGroup) View_currenti;
                int count_ele2= layout2.getChildCount();

                for (int i2 =0; i2 < count_ele2; i2++){

                    final View View_currenti2=layout2.getChildAt(i2);
                    Object value_tag_label_for_id=View_currenti2.getTag();

                    Log.v(TAG,"test ele " + i2 + " LabelFor3-1 ? : " + value_tag_label_for_id);

                    if(value_tag_label_for_id==null){
                        value_tag_label_for_id="";
                    }

                    // attention au nom LayoutFrame car j'aimerdais reutiliser ce systeme chaque fois que je fais une interface à saisir ( date pour le coup )
                    if(value_tag_label_for_id.equals("LayoutFrame")){

                        // quand c'est un spinner, le passer en parametre
                        ViewGroup layout_frame = (ViewGroup) View_currenti2;
                        int count_ele_frame= layout_frame.getChildCount();

                        for (int i3 = 0; i3 < count_ele_frame; i3++){
                            final View View_currentFrame = layout_frame.getChildAt(i3);
                            Object LabelFor3_dyn=View_currentFrame.getTag();

                            if(LabelFor3_dyn==null){
                                LabelFor3_dyn="";
                            }


                            if(LabelFor3_dyn.equals(get_value_key)){
                                Boolean case1_c3= View_currentFrame instanceof TextView;


                                if (case1_c3){


                                    // le champ TextEdit doit être changé que si et seulement si le name_key du XML est le même que le name_key field se compare bien avec la variable get_value_key
                                    if(get_value_key.equals(LabelFor3_dyn)){
                                        Log.v(TAG,"OK trouve "+ i3 + " et change valeur)");
                                        TextView RefTextView=(TextView) View_currentFrame;
                                        try{
                                            RefTextView.setText(get_value_id);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }



                                }
                            }

                        }

                    }

                }

            }

            // In a RelativeLayout the matching child is cast inside try, so a matching view that
            // is not a TextView only logs a stack trace.
            Boolean case22 = View_currenti instanceof RelativeLayout;
            if (case22){
                Log.v(TAG,"Entre dans relative layout du spinner");



                ViewGroup layout2 = (ViewGroup) View_currenti;
                int count_ele2= layout2.getChildCount();

                for (int i2 =0; i2 < count_ele2; i2++){

                    final View View_currenti2=layout2.getChildAt(i2);
                    Object value_tag_label_for_id=View_currenti2.getTag();

                    Log.v(TAG,"relative layout tag name level 3 ? : " + value_tag_label_for_id + " comparé à " + get_value_key);

                    if(value_tag_label_for_id==null){
                        value_tag_label_for_id="";
                    }


                    if(value_tag_label_for_id.equals(get_value_key)){


                        // le champ TextEdit doit être changé que si et seulement si le name_key du XML est le même que le name_key field se compare bien avec la variable get_value_key


                        Log.v(TAG,"=============> OK trouvé SPINNER le champ texte qui stocke la valeur à stocker dans tbl (id de element) => " +get_value_key);
                        Log.v(TAG,"=============> get_value_id :  " + get_value_id);

                        try{
                            TextView RefTextView=(TextView) View_currenti2;
                            String change_value =get_value_id;
                            RefTextView.setText(change_value);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                }

            }

            // Direct FrameLayout children are searched one level down in the same way as
            // RelativeLayout children.
            Boolean case23 = View_currenti instanceof FrameLayout;
            if (case23){
                Log.v(TAG,"Entre dans FrameLayout du spinner x");


                // quand c'est un spinner, le passer en parametre
                ViewGroup layout2q = (ViewGroup) View_currenti;
                int count_ele2q= layout2q.getChildCount();
                Log.v(TAG,"count_ele2 x " +  count_ele2q);
                Log.v(TAG,"count_ele2 in frame ? : " + count_ele2q);



                for (int i32 = 0; i32 < count_ele2q; i32++){
                    final View View_currentFramei32 = layout2q.getChildAt(i32);
                    Log.v(TAG,"FrameLayout count_ele2-1 ? : " + i32);

                    Object value_tag_label_for_id=View_currentFramei32.getTag();


                    Log.v(TAG,"FrameLayout relative layout tag name level 3 ? : " + value_tag_label_for_id + " comparé à " + get_value_key);

                    if(value_tag_label_for_id==null){
                        value_tag_label_for_id="";
                    }


                    Log.v(TAG,"LabelFor3 ? : " + value_tag_label_for_id + " comparé à get_value_key : " + get_value_key);
                    if(value_tag_label_for_id.equals(get_value_key)){


                        // le champ TextEdit doit être changé que si et seulement si le name_key du XML est le même que le name_key field se compare bien avec la variable get_value_key


                        Log.v(TAG,"=============> OK trouvé SPINNER le champ texte qui stocke la valeur à stocker dans tbl (id de element) => " +get_value_key);
                        Log.v(TAG,"=============> get_value_id :  " + get_value_id);

                        try{
                            TextView RefTextView=(TextView) View_currentFramei32;
                            String change_value =get_value_id;
                            RefTextView.setText(change_value);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }

            }



        }

    }




    // si il y a un change dynamique comme le spinner, alors je change la valeur qui est dans le title
    // pour ca je parcours tout l'écran
    public static void remove_modal(Activity mAct, View root_view, String get_value_key, String get_value_id){
        Log.v(TAG,"remove_modal START" );
        Log.v(TAG,"change get_value_key : " + get_value_key );
        Log.v(TAG,"change get_value_id : " + get_value_id );
        LinearLayout ll_form=null;

        if(root_view !=null){

            try {
                ll_form=(LinearLayout) root_view.findViewById(R.id.linearlayoutParent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            try{
                ll_form=(LinearLayout) mAct.findViewById(R.id.linearlayoutParent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(ll_form==null){
                try {
                    ll_form=(LinearLayout) root_view.findViewById(R.id.linearlayoutParent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        if(ll_form==null){
            Log.v(TAG,"impossible de retrouver root parent ! arrêt" );
            return ;
        }
        int count_ele=0;
        count_ele= ll_form.getChildCount();

        Log.v(TAG,"count_ele : " + count_ele);


        for (int i1 =0; i1 < count_ele; i1++) {
            final View View_currenti=ll_form.getChildAt(i1);
            int value_id=View_currenti.getId();
            Object value_tag=View_currenti.getTag();

            Log.v(TAG,"value_id : " + value_id);

            Boolean case0_1= View_currenti instanceof TextView;


            if (case0_1){
                Object LabelFor1 = View_currenti.getTag();
                if(LabelFor1==null) {
                    LabelFor1 = "";
                }

                // A null tag becomes "", so an empty get_value_key matches the first untagged
                // direct TextView.
                if(LabelFor1.equals(get_value_key)){
                    TextView RefTextView= (TextView) View_currenti;
                    Log.v(TAG,"OK trouvé le champ texte qui stocke la valeur à stocker dans tbl (id de element)");
                    try {

                        RefTextView.setText(get_value_id);
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            }

            Boolean case2 = View_currenti instanceof LinearLayout;
            if (case2){
                ViewGroup layout = (ViewGroup) View_currenti;
                int count_ele2= layout.getChildCount();

                // Chercher si layout 3 dans layout 2, il y a sdes layoutframe

                for (int i2 =0; i2 < count_ele2; i2++){

                    final View View_currenti2=layout.getChildAt(i2);
                    Object value_tag_label_for_id=View_currenti2.getTag();

                    if(value_tag_label_for_id==null){
                        value_tag_label_for_id="";
                    }
                    // attention au nom LayoutFrame car j'aimerdais reutiliser ce systeme chaque fois que je fais une interface à saisir ( date pour le coup )
                    if(value_tag_label_for_id.equals("LayoutFrame")){

                        // quand c'est un spinner, le passer en parametre
                        ViewGroup layout_frame = (ViewGroup) View_currenti2;
                        int count_ele_frame= layout_frame.getChildCount();

                        for (int i3 = 0; i3 < count_ele_frame; i3++){
                            final View View_currentFrame = layout_frame.getChildAt(i3);

                            Object LabelFor3_dyn=View_currentFrame.getTag();

                            if(LabelFor3_dyn==null) {
                                LabelFor3_dyn= "";
                            }

                            Boolean case1_c3= View_currentFrame instanceof TextView;
                            if(LabelFor3_dyn.equals(get_value_key)){
                                if (case1_c3){
                                    // le champ TextEdit doit être changé que si et seulement si le name_key du XML est le même que le name_key field se compare bien avec la variable get_value_key
                                    if(get_value_key.equals(LabelFor3_dyn)){
                                        Log.v(TAG,"OK trouve "+ i3 + " et change valeur)");
                                        TextView RefTextView=(TextView) View_currentFrame;
                                        try{
                                            RefTextView.setText(get_value_id);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }

                    }

                }

            }

            // je parcours tout l'écran, à la recherche
            Boolean case22 = View_currenti instanceof RelativeLayout;
            if (case22){
                ViewGroup layout2 = (ViewGroup) View_currenti;
                int count_ele2= layout2.getChildCount();
                for (int i2 =0; i2 < count_ele2; i2++){
                    final View View_currenti2=layout2.getChildAt(i2);

                    Object value_tag_label_for_id=View_currenti2.getTag();
                    if(value_tag_label_for_id==null){
                        value_tag_label_for_id="";
                    }
                    // The cast here is outside any try, so a matching RelativeLayout child must be
                    // a TextView or the ClassCastException leaves the method.
                    if(value_tag_label_for_id.equals(get_value_key)){
                        // le champ TextEdit doit être changé que si et seulement si le name_key du XML est le même que le name_key field se compare bien avec la variable get_value_key
                        Log.v(TAG,"=============> OK trouvé SPINNER le champ texte qui stocke la valeur à stocker dans tbl (id de element) " +get_value_key);
                        Log.v(TAG,"=============> get_value_id :  " + get_value_id);
                        TextView RefTextView=(TextView) View_currenti2;
                        RefTextView.setText(get_value_id);
                    }

                }

            }
        }

    }



    // colore en vert (OK) ou en rouge le champ dont le tag correspond à get_value_key
    public static void change_color_dynamic_simple(Activity mAct, String get_value_key, String type_switch){

        Log.v(TAG,"change_value_dynamic_simple START pour " + get_value_key);

        int typeColor = -65536;

        if(type_switch.equals("OK")){
            typeColor = -16711936;
        }else{
            typeColor = -65536;
        }

        LinearLayout ll_form=null;

            // The activity is searched first and the static rootView second, the opposite order to
            // choose_layout_root; a null rootView makes the fallback throw, which is caught and
            // ends in the null check below.
            try {
                ll_form=(LinearLayout) mAct.findViewById(R.id.linearlayoutParent);


            } catch (Exception e) {
                e.printStackTrace();
            }

        if(ll_form==null){
            try {
                ll_form=(LinearLayout) rootView.findViewById(R.id.linearlayoutParent);

                RelativeLayout RefRelativelayout=(RelativeLayout) mAct.findViewById(R.id.layout_general);


            } catch (Exception e) {
                e.printStackTrace();
            }

        }




        if(ll_form==null){
            Log.v(TAG,"impossible de retrouver root parent ! arrêt" );
            return ;
        }
        int count_ele=0;
        count_ele= ll_form.getChildCount();
        Log.v(TAG,"count_ele : " + count_ele);

        for (int i1 =0; i1 < count_ele; i1++) {
            final View View_currenti = ll_form.getChildAt(i1);

            int value_id = View_currenti.getId();
            Object value_tag = View_currenti.getTag();
            Boolean case0 = View_currenti instanceof TextView;



            if (case0) {
                Object LabelFor1 = View_currenti.getTag();

                if(LabelFor1==null){
                    LabelFor1="";
                }

                if (LabelFor1.equals(get_value_key)) {
                    try {
                        TextView RefTextView = (TextView) View_currenti;
                        RefTextView.setBackgroundColor(typeColor);
                        return;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            Boolean case2 = View_currenti instanceof LinearLayout;
            if (case2){

                ViewGroup layout = (ViewGroup) View_currenti;
                int count_ele2= layout.getChildCount();

                for (int i2 =0; i2 < count_ele2; i2++){


                    final View View_currenti2=layout.getChildAt(i2);

                    Object value_tag_label_for_id=View_currenti2.getTag();

                    if(value_tag_label_for_id==null){
                        value_tag_label_for_id="";
                    }
                    // attention au nom LayoutFrame car j'aimerdais reutiliser ce systeme chaque fois que je fais une interface à saisir ( date pour le coup )
                    if(value_tag_label_for_id.equals("LayoutFrame")){

                        // quand c'est un spinner, le passer en parametre
                        ViewGroup layout_frame = (ViewGroup) View_currenti2;
                        int count_ele_frame= layout_frame.getChildCount();

                        for (int i3 = 0; i3 < count_ele_frame; i3++){
                            final View View_currentFrame = layout_frame.getChildAt(i3);

                            Object LabelFor3_dyn=View_currentFrame.getTag();

                            if(LabelFor3_dyn==null) {
                                LabelFor3_dyn= "";
                            }


                            Boolean case1_c3= View_currentFrame instanceof TextView;

                            if (LabelFor3_dyn.equals(get_value_key)){
                                if (case1_c3){


                                    try{
                                        TextView RefTextView = (TextView) View_currentFrame;
                                        RefTextView.setBackgroundColor(typeColor);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                }
                            }
                        }

                    }

                }

            }

            // je parcours tout l'écran, à la recherche
            Boolean case22 = View_currenti instanceof RelativeLayout;
            if (case22){

                ViewGroup layout2 = (ViewGroup) View_currenti;
                int count_ele2= layout2.getChildCount();

                for (int i2 =0; i2 < count_ele2; i2++){

                    final View View_currenti2=layout2.getChildAt(i2);

                    Object value_tag_label_for_id=View_currenti2.getTag();
                    if(value_tag_label_for_id==null){
                        value_tag_label_for_id="";
                    }

                    String LabelForType_id=get_value_key+"_type_id";
                    String LabelForType_value=get_value_key+"_type_value";

                    // The "_type_id" match is cast without a type check, so that view must be a
                    // TextView.
                    if(value_tag_label_for_id.equals(LabelForType_id)){

                        TextView RefTextView=(TextView) View_currenti2;
                        RefTextView.setBackgroundColor(typeColor);

                    }
                    if(value_tag_label_for_id.equals(LabelForType_value)){
                        Boolean case1_c3= View_currenti2 instanceof TextView;
                        if (case1_c3){

                            TextView RefTextView=(TextView) View_currenti2;
                            RefTextView.setBackgroundColor(typeColor);
                        }

                    }

                }

            }
        }

    }

    /**
     * Returns the value of the first view, in scan order, whose tag matches get_value_key, or ""
     * when the layout or the view is not found. A matching CheckBox gives "1" when checked and ""
     * when not, so an unchecked box reads the same as a missing field.
     */
    public static String get_value_dynamic_simple(Activity mAct, String get_value_key){

        Log.v(TAG,"get_value_dynamic_simple START pour " + get_value_key);
        LinearLayout ll_form=null;

            try {
                ll_form=(LinearLayout) mAct.findViewById(R.id.linearlayoutParent);
            } catch (Exception e) {
                e.printStackTrace();
            }



        // Same layout search order as change_color_dynamic_simple: activity first, then the static
        // rootView.
        if(ll_form==null){
            try {
                ll_form=(LinearLayout) rootView.findViewById(R.id.linearlayoutParent);

                RelativeLayout RefRelativelayout=(RelativeLayout) mAct.findViewById(R.id.layout_general);


            } catch (Exception e) {
                e.printStackTrace();
            }
        }




        if(ll_form==null){
            Log.v(TAG,"impossible de retrouver root parent ! arrêt" );
            return "";
        }
        int count_ele=0;
        count_ele= ll_form.getChildCount();
        Log.v(TAG,"count_ele IN linearlayoutParent 2 : " + count_ele);

        for (int i1 =0; i1 < count_ele; i1++) {
            final View View_currenti=ll_form.getChildAt(i1);
            int value_id=View_currenti.getId();
            Object value_tag=View_currenti.getTag();
            // A direct CheckBox child must carry a tag, since its tag is compared without a null
            // check.
            Boolean case0 = View_currenti instanceof CheckBox;
            if (case0){
                Object LabelFor2 = View_currenti.getTag();
                Log.v(TAG, "Niveau 2 cherche  checkbox dans un linearlayout - Compare LabelFor2 " + LabelFor2 + " et get_value_key : " + get_value_key);
                if(LabelFor2.equals(get_value_key)){
                    Log.v(TAG, "Niveau 2 ok checkbox dans un linearlayout - Compare LabelFor2 " + LabelFor2 + " et get_value_key : " + get_value_key);
                    CheckBox CheckBoxRef=(CheckBox) View_currenti;
                    Boolean value_boolean=CheckBoxRef.isChecked();
                    if(value_boolean){
                        Log.v(TAG,"checkbox selectionnée");
                        return "1";
                    }else{
                        Log.v(TAG,"checkbox NON selectionnée, retourne vide");
                        return "";
                    }
                }
            }

            Boolean case0_1= View_currenti instanceof TextView;
            // A matching direct TextView returns its current text; an exception while reading is
            // printed and the scan goes on.
            if (case0_1){
                Object LabelFor1 = View_currenti.getTag();
                if(LabelFor1==null){
                    LabelFor1="";
                }

                if(LabelFor1.equals(get_value_key)){
                    TextView RefTextView= (TextView) View_currenti;
                    try {
                        String str_rt=RefTextView.getText().toString();
                        return str_rt;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }


            }

            // For a direct FrameLayout child, the first TextView inside it with the matching tag
            // gives the result.
            Boolean case1 = View_currenti instanceof FrameLayout;
            if (case1){
                FrameLayout FrameLayoutRef=(FrameLayout) View_currenti;
                Object TagRef=FrameLayoutRef.getTag();
                int count_nextChildF=FrameLayoutRef.getChildCount();
                for (int iF=0; iF<count_nextChildF;iF++){
                    View nextChildF = FrameLayoutRef.getChildAt(iF);
                    Boolean casesX = nextChildF instanceof TextView;
                    if(casesX){
                        TextView nextChildFT=(TextView) nextChildF;
                        Object TagRefText=nextChildFT.getTag();
                        if(TagRefText!=null){
                            if(TagRefText.equals(get_value_key)){
                                String value_sqlite=nextChildFT.getText().toString();
                                Log.v(TAG,"ok trouve !!! " + value_sqlite);
                                return value_sqlite;
                            }
                        }
                    }else{
                        Log.v(TAG,"check trouve pas TextView ok dans nextChildF");
                    }
                }

            }

            Boolean case2 = View_currenti instanceof LinearLayout;
            if (case2){



                ViewGroup layout2 = (ViewGroup) View_currenti;
                int count_ele2= layout2.getChildCount();
                for (int i2 =0; i2 < count_ele2; i2++){

                    final View View_currenti2=layout2.getChildAt(i2);
                    Object value_tag_label_for_id=View_currenti2.getTag();

                    Log.v(TAG,"check scan LinearLayout count_ele2-1 ? : " + i2);
                    Log.v(TAG,"test ele " + i2 + " LabelFor3-1 ? : " + value_tag_label_for_id);

                    if(value_tag_label_for_id==null){
                        value_tag_label_for_id="";
                    }

                    // attention au nom LayoutFrame car j'aimerdais reutiliser ce systeme chaque fois que je fais une interface à saisir ( date pour le coup )
                    if(value_tag_label_for_id.equals("LayoutFrame")){

                        // quand c'est un spinner, le passer en parametre
                        ViewGroup layout_frame = (ViewGroup) View_currenti2;
                        int count_ele_frame= layout_frame.getChildCount();

                        for (int i3 = 0; i3 < count_ele_frame; i3++){
                            final View View_currentFrame = layout_frame.getChildAt(i3);

                            Object LabelFor3_dyn=View_currentFrame.getTag();

                            if(LabelFor3_dyn==null) {
                                LabelFor3_dyn= "";
                            }


                            Boolean case1_c3= View_currentFrame instanceof TextView;
                            if(LabelFor3_dyn.equals(get_value_key)){
                                if (case1_c3){

                                    // le champ TextEdit doit être changé que si et seulement si le name_key du XML est le même que le name_key field se compare bien avec la variable get_value_key


                                    TextView RefTextView=(TextView) View_currentFrame;
                                    try {
                                        String str_rt=RefTextView.getText().toString();
                                        return str_rt;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }


                                }
                            }
                        }

                    }

                }

            }

            // je parcours tout l'écran, à la recherche
            Boolean case22 = View_currenti instanceof RelativeLayout;
            if (case22){

                ViewGroup layout2 = (ViewGroup) View_currenti;
                int count_ele2= layout2.getChildCount();

                for (int i2 =0; i2 < count_ele2; i2++){

                    final View View_currenti2=layout2.getChildAt(i2);

                    Object value_tag_label_for_id=View_currenti2.getTag();


                    if(value_tag_label_for_id==null){
                        value_tag_label_for_id="";
                    }

                    // In a RelativeLayout the id view and the label view are tested child by
                    // child, so whichever of the two comes first in the layout decides the result,
                    // e.g. for "client" the text of "client_type_id" such as "12" when that view
                    // comes first.
                    String LabelForType_id=get_value_key+"_type_id";
                    String LabelForType_value=get_value_key+"_type_value";

                    if(value_tag_label_for_id.equals(LabelForType_id)){
                        TextView RefTextView=(TextView) View_currenti2;
                        String get_value_key_col_id= RefTextView.getText().toString();
                        return get_value_key_col_id;

                    }
                    if(value_tag_label_for_id.equals(LabelForType_value)){
                        Boolean case1_c3= View_currenti2 instanceof TextView;
                        if (case1_c3){
                            TextView RefTextView=(TextView) View_currenti2;
                            String str_rt="";
                            try {
                                str_rt=RefTextView.getText().toString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return str_rt;
                        }

                    }

                }

            }
        }
        // Reached when no view matched; an empty string is returned, the same as for a missing
        // layout.
        return "";
    }

}
