/*
 * Grid screen that lists the file rows attached to one item, such as photos or videos. onResume
 * sets mContext, registers mMessageReceiver under "generic_act", reads the sort keys from the page
 * template and calls Load_data. Load_data queries the "<table>_file" rows for the current item
 * from SQLite, falls back to a JSON object stored in preferences, and binds an
 * AvatarListViewAdapter. The receiver acts on the "function_name" of each broadcast button object:
 * screenshot, column count, back, opening pages, reloading, history back, or opening a file in the
 * movie player or image gallery. The adapter's delete button sends "FinishPhoto" on the same
 * broadcast name, which reloads the list. onPause unregisters the receiver, so commands are
 * handled only between onResume and onPause.
 */
package com.torronia.gui.Avatar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torronia.R;
import com.torronia.app.AppService;
import com.torronia.app.GenericActivity;
import com.torronia.app.MainApp;
import com.torronia.gui.GenericForm.GenericFormFct;
import com.torronia.mymodelsqlite.mymodel_broadcast;
import com.torronia.mymodelsqlite.mymodel_extra;
import com.torronia.mymodelsqlite.mymodel_hardware;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_screenshot;
import com.torronia.mymodelsqlite.mymodel_sqlite;
import com.torronia.mymodelsqlite.mymodel_toast;
import com.torronia.mymodelsqlite.mymodel_tpl;

import org.json.JSONArray;
import org.json.JSONObject;

public class AvatarList extends GenericActivity {
    /**
     * Self-reference handed to the adapter, whose constructor takes an AvatarList.
     */
    private AvatarList listPromo = this;
    private static final String TAG = "avatar_list";
    private GridView list;
    private TextView search_message_no_result;
    private TextView txtNoImg;
    ImageView my_image;
    /**
     * Static, so the most recently loaded list is shared by every instance of this screen.
     */
    public static JSONArray data_list_img;
    Context mContext;
    Activity mAct;
    /**
     * Static copy of the "mode_activity" preference, refreshed by each Load_data with double
     * quotes removed.
     */
    public static String mode_activity = "";

    /**
     * Name under which the receiver is registered; AvatarListViewAdapter sends its refresh
     * broadcast to the same "generic_act".
     */
    private String broadcast_name = "generic_act";


    /**
     * Id of the item whose files are listed; Load_data replaces it from preferences, and a
     * broadcast's "id_item" replaces it before that broadcast's command runs.
     */
    String get_id_item = "1";

    private String get_id_page = "";

    /**
     * Sort column and direction; onResume overwrites these defaults from the page template before
     * the first load.
     */
    String tpl_key_order_name = "pos";
    String tpl_key_order_way = "desc";
    String tpl_table_name = "";
    /**
     * Set in Load_data as tpl_table_name + "_file", for example "PHOTO" gives "PHOTO_file";
     * openimage looks up rows in this table.
     */
    String tpl_table_name_file = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.avatar_main);

        mAct = this;


        my_image = (ImageView) this.findViewById(R.id.splash_loading);
        txtNoImg = (TextView) findViewById(R.id.txtNoImg);
        txtNoImg.setVisibility(View.INVISIBLE);


        search_message_no_result = (TextView) findViewById(R.id.search_message_no_result);

        list = (GridView)findViewById(R.id.menu_listview);
        // Starts with two columns; the "setNumColumns" command can change this at run time.
        list.setNumColumns(2);

        // mContext is still unset here, so setup uses mAct for the preference read.
        SetUpActivity();

    } //End onCreate

    void SetUpActivity(){
        Log.i(TAG, "SETUP ACTIVITY");

        // The value is read and logged only; it does not change the grid in this method.
        int grid_setup = mymodel_pref.get_my_value_int_preference(mAct, "setup_grid");

        Log.i(TAG, "grid_setup : " + grid_setup);

    }


    /**
     * Handles every command sent to "generic_act" while this screen is resumed; the branches are
     * separate ifs, but each compares function_name_btn to a different string, so one command runs
     * at most one branch.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {


            // Ecran ON si OFF
            mymodel_hardware.ScreenOn(mAct);

            // Without extras, nothing happens beyond turning the screen on.
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // On extrait les donnees de type String et on les affiche
                JSONObject button_object = mymodel_extra.GetExtraJson("button_object_str", bundle);

                // Throughout this handler an empty string from StrIsInObj is treated as the key
                // being absent.
                String function_name_btn = mymodel_json.StrIsInObj(button_object, "function_name");

                String change_get_id_item = mymodel_json.StrIsInObj(button_object, "id_item");


                String btn_clear_pref = mymodel_json.StrIsInObj(button_object, "clear_pref");

                String btn_clear_pref_array = mymodel_json.StrIsInObj(button_object, "clear_pref_array");

                Log.v(TAG, "function_name_btn => " + function_name_btn);
                if(!change_get_id_item.equals("")){
                    Log.v(TAG, "change_get_id_item => " + btn_clear_pref);
                }
                if(!btn_clear_pref.equals("")){
                    Log.v(TAG, "btn_clear_pref => " + btn_clear_pref);
                }

                // 1 - Mise a jour de l identifiant de l element
                if(!change_get_id_item.equals("")){
                    // The id update runs before the command branches, so a single broadcast can
                    // set both: {"function_name":"setNumColumns","id_item":"3"} makes get_id_item
                    // "3" and then the grid three columns wide.
                    get_id_item = change_get_id_item;
                }

                // Toast optionnel
                String text_for_toast = mymodel_json.StrIsInObj(button_object, "text_for_toast");
                if(!text_for_toast.equals("")){
                    mymodel_toast.make_toast(mAct, text_for_toast);
                }

                // ---------------------
                // 2 filtre les action selon le bouton appuyé
                // ---------------------

                // 2.1 screen shot
                if(function_name_btn.equals("take_screenshot")) {
                    mymodel_screenshot.take_screenshot(mAct);
                }

                if(function_name_btn.equals("setNumColumns")) {
                    Log.i(TAG, "Active setNumColumns " + get_id_item);
                    // get_id_item holds a column count here, not an item id, for this command.
                    int get_id_item_int = mymodel_json.StrToInt(get_id_item);
                    list.setNumColumns(get_id_item_int);
                }

                 // Bouton back sur cette activité
                if(function_name_btn.equals("BackDirective")){
                    Log.i(TAG, "Active BackDirective btn avatar list");
                    BackDirective();
                }


                 // Back depuis une popup
                if(function_name_btn.equals("BackDirectivePopup")){
                    Log.i(TAG, "Active BackDirectivePopup");
                    GenericFormFct.BackDirectivePopup(mAct);
                }


                 // Retour d une requete : ouvre la page si pas d erreur
                if(function_name_btn.equals("http_ion_return")){

                    Log.i(TAG, "http_ion_return START");


                    // The page opens only when "error" is exactly "false"; a missing or other
                    // value leaves the screen as it is.
                    if(button_object != null){
                        String error = mymodel_json.StrIsInObj(button_object, "error");
                        if(error.equals("false")){
                            mymodel_tpl.data_tpl_to_intent(mAct, button_object);
                        }

                    }else{
                        Log.e(TAG, "button_object est NULL ! ");

                    }
                }

                // Ouvre directement la page decrite par le bouton
                if(function_name_btn.equals("GoToActivityDirective")){

                    if(button_object != null){
                        mymodel_tpl.data_tpl_to_intent(mAct, button_object);

                    }else{
                        Log.e(TAG, "button_object est NULL ! ");

                    }
                }

                // Sent by AvatarListViewAdapter after a file is deleted; reloading rebuilds the
                // adapter from the database.
                if(function_name_btn.equals("FinishPhoto")){

                    Log.i(TAG, "FinishPhoto START ");
                    Load_data();

                }



                // ********************************
                // ************** BACK
                // ********************************

                if(function_name_btn.equals("GoToActivityDirectiveWithBack")){
                    // The preferences named in "clear_pref_array" are removed before the history
                    // lookup, so going back does not land on that node again.
                    Log.i(TAG, "GoToActivityDirectiveWithBack START ");

                    //---------BEGIN Supprimer le noeud afin de ne pas retombé dessus au prochain retour
                    mymodel_pref.remove_array_pref(mAct, btn_clear_pref_array);
                    //---------FIN Supprimer le noeud afin de ne pas retombé dessus au prochain retour

                    AppService.HistoryReadAndFindPage(mAct, button_object);

                }

                //-------------------------
                // ligthbox

                if(function_name_btn.equals("openimage")){
                    Log.i(TAG, "openimage START " + button_object);

                    Log.i(TAG, "change_get_id_item1 : " + change_get_id_item);


                    if(change_get_id_item.equals("")){
                        change_get_id_item = get_id_item;
                    }


                    // "id_item_img" picks the file row; it is saved to preferences and then used
                    // as the "id" to fetch that row from tpl_table_name_file.
                    String change_get_id_item_img = mymodel_json.StrIsInObj(button_object, "id_item_img");

                    Log.i(TAG, "change_get_id_item_img : " + change_get_id_item_img);



                    mymodel_pref.put_my_value_string_preference(mContext, "id_item_img", "" + change_get_id_item_img);


                    JSONObject data_item = mymodel_sqlite.get_tbl_sqlite (mContext, tpl_table_name_file, "id", change_get_id_item_img, "", "");

                    Log.i(TAG, "data_item : " + data_item);


                    String file_ext = mymodel_json.StrIsInObj(data_item, "ext");
                    // Only an "ext" of exactly "mp4" goes to the movie player; any other or
                    // missing extension opens the image gallery.
                    if(file_ext.equals("mp4")) {
                        Log.i(TAG, "fichier de type video");

                        // Mofification pour aller à une autre activité ( movieplayer )
                        mymodel_pref.put_my_value_string_preference(mContext, "id_selected_movie", change_get_id_item_img);
                        // the player plays the video that object_selected_movie describes (table_name, article_id)
                        mymodel_json.PutStrInObj(data_item, "table_name", tpl_table_name);
                        // The player reads this JSON text; "table_name" was added to the row first
                        // so it carries both the table and the row's own fields such as
                        // article_id.
                        mymodel_pref.put_my_value_string_preference(mContext, "object_selected_movie", data_item + "");
                        mymodel_tpl.data_tpl_to_intent_id(mAct, "movieplayer");

                    }else{

                        int pos = 0;

                        Log.i(TAG, "fichier de type image, position :" + pos);

                        // The gallery start index is stored as text, here "0".
                        mymodel_pref.put_my_value_string_preference(mContext, "id_selected_gal", pos+"");



                        // Ouvre la galerie d images
                        Intent i = new Intent(mContext, ViewPagerActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(i);


                    }
                 }

                }

            }
        };


    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with create_broadcast in onResume, so commands sent while
        // paused are not handled by this screen.
        mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);

        // Flags the app as in background until another screen clears it.
        mymodel_pref.put_my_value_boolean_preference(mContext, "inbackground", true);


    }
    @Override
    protected void  onStop(){
        super.onStop();
    }

    @Override
    protected void  onDestroy(){
        super.onDestroy();
    }
    @Override
    public void onResume(){

        // Any exception thrown below is swallowed, and the steps after it are skipped, for example
        // Load_data does not run if TplLoad throws.
        try{
            super.onResume();


            Log.i(TAG, "ON RESUME galerie ");

            // First place mContext is set; Load_data and the receiver's openimage branch use it,
            // so they depend on onResume having run.
            mContext = this;


            search_message_no_result.setVisibility(View.GONE);

            // "id_page" selects the template whose sort keys are read below.
            get_id_page  = mymodel_pref.get_my_value_string_preference(mContext, "id_page");


            // Records the name this screen's receiver listens on under "current_broadcast_name".
            mymodel_pref.put_my_value_string_preference(mContext, "current_broadcast_name", broadcast_name);

            mymodel_broadcast.create_broadcast(mAct, broadcast_name,  mMessageReceiver);


            // Passing null as the third argument, the template for get_id_page is loaded and its
            // sort keys are read next.
            JSONObject data_tpl = mymodel_tpl.TplLoad(mAct, get_id_page, null);


            // Mise en place des critere de tri
            tpl_key_order_name = mymodel_json.StrIsInObj( data_tpl, "key_order_name");
            tpl_key_order_way = mymodel_json.StrIsInObj(data_tpl, "key_order_way");


            Load_data();

            // Sauve position
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // A tap on a cell saves the grid's scroll state into MainApp.state_search; the
                    // listener is set again on each resume.
                    MainApp.state_search = list.onSaveInstanceState();
                }
            });


        }catch (Exception ignored) {

        }

    }
    @Override
    public void onNewIntent (Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent return the newest intent instead of the one that first created the
        // activity.
        setIntent(intent);
    }


    ///***************** BEGIN MENU ****************

    //---- BACK BUTTON ----------

    @Override
    public void onBackPressed() {
        BackDirective();
    }

    public void BackDirective() {
        // The back key, the system back callback and the "BackDirective" command all end here.
        MainApp.service.activityBack(mAct, 1,  null);

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.v(TAG, "onKeyDown ");
        // Consuming the back key with true keeps the default finish from running.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK){
            Log.v(TAG, "IS backbutton AVATAR LISTE ");
            BackDirective();
            return true;
        }

        else{
            Log.v(TAG, "IS NOT backbutton");

            return super.onKeyDown(keyCode,event);
        }
    }


     //adapter
    AvatarListViewAdapter adapter;


    public void Load_data() {


        Log.d(TAG, "Load_data AvarList");


        mode_activity = mymodel_pref.get_my_value_string_preference(mContext, "mode_activity");
        // Removes double quotes, so a stored "\"edit\"" becomes edit.
        mode_activity = mode_activity.replace("\"", "");
        Log.d(TAG, "mode_activity " + mode_activity);


        String SESSION_ID = mymodel_pref.get_my_value_string_preference(mContext, "id_selected_SESSION");

        tpl_table_name = mymodel_pref.get_my_value_string_preference(mContext, "tpl_table_name");

        // The selected item id is kept per table, for example "id_selected_PHOTO" when
        // tpl_table_name is "PHOTO".
        String pref_key_name = "id_selected_" + tpl_table_name;

        get_id_item = mymodel_pref.get_my_value_string_preference(mContext, pref_key_name);

        Log.d(TAG, "pref_key_name " + pref_key_name);
        Log.d(TAG, "get_id_item " + get_id_item);

        // With no table set, both the table and the item id fall back to fixed defaults, replacing
        // the id just read.
        if(tpl_table_name.equals("")){
            tpl_table_name = "PHOTO";

            get_id_item = "cVN9zhVI";

        }


        Log.d(TAG, "id_selected_SESSION => " + SESSION_ID);
        Log.d(TAG, "tpl_table_name photo => " + tpl_table_name + " get_id_item : " + get_id_item);


        // Publishes the item now shown under "id_item".
        mymodel_pref.put_my_value_string_preference(mContext, "id_item", get_id_item);

        // The query below keeps rows whose article_id equals get_id_item and whose deleted_on is
        // "", written as pipe-joined column and value lists; for item 42 the values are "42|\"\"",
        // ordered by the template's sort keys.
        tpl_table_name_file = tpl_table_name + "_file";

        // Load de liste objet
        data_list_img = mymodel_sqlite.get_tbl_liste_sqlite_json(mAct, tpl_table_name_file, "article_id|deleted_on", get_id_item + "|\"\"", tpl_key_order_name, tpl_key_order_way, "");

        // A null result is counted as zero rows.
        int count_img = 0;
        if(data_list_img == null){
            Log.e(TAG, "data_list_img  est NULL");
        }else{
            count_img = mymodel_json.LengthJSonArray(data_list_img);
        }

        Log.d(TAG, "data_list_img => " + data_list_img);
        Log.d(TAG, "count_img => " + count_img);
        // With no rows, the list comes from the "children" array of the JSON saved under
        // "ObjectTmp" + table, for example "ObjectTmpPHOTO".
        if(count_img == 0){
            String key_name1 = "ObjectTmp"+tpl_table_name;
            Log.d(TAG, "retrouve valeur dans => " + key_name1);
            JSONObject tmpData = mymodel_pref.get_my_value_object_preference(mAct, "ObjectTmp"+tpl_table_name);
            Log.d(TAG, "ObjectTmp valeur dans => " + tmpData);
            data_list_img =  mymodel_json.ArrayIsInObj(tmpData, "children");

        }


        // The scroll state is saved before setAdapter resets the grid and restored after, so a
        // reload such as FinishPhoto keeps the position.
        try {
            // Sauve position
            Parcelable state = list.onSaveInstanceState();


            adapter = new AvatarListViewAdapter(listPromo, data_list_img, tpl_table_name);

            list.setAdapter(adapter);

            ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();


            int count_item = 0;
            if (data_list_img != null) {
                count_item = mymodel_json.LengthJSonArray(data_list_img);
            }

            // The no-image label appears for an empty or null list and hides otherwise.
            if (count_item == 0) {
                txtNoImg.setVisibility(View.VISIBLE);
            } else {
                txtNoImg.setVisibility(View.INVISIBLE);
            }

            if (state != null) {
                list.onRestoreInstanceState(state);
            }

        } catch (Exception e) {
            // A failure while binding is only printed; the grid keeps its previous adapter.
            e.printStackTrace();
        }




    }





} // AvatarList classe end
