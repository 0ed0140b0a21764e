/*
 * Runs a camera screen that takes photos and videos with CameraView and files them under a record
 * chosen by a page template and stored preferences. onCreate only binds the views. onResume
 * registers the broadcast receiver, runs setup_activity and asks for photo permission, passing the
 * callback name init_cam_after_write. When that name arrives as a broadcast, the receiver opens
 * the camera, builds the flash-mode list, runs setup again and starts the recording clock. Later
 * button broadcasts go through the same receiver and read the shared fields tpl_table_name,
 * get_id_item and DataTpl, which setup_activity fills in.
 */
package com.torronia.cam;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.VideoResult;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;
import com.otaliastudios.cameraview.controls.Mode;
import com.otaliastudios.cameraview.gesture.Gesture;
import com.otaliastudios.cameraview.gesture.GestureAction;
import com.otaliastudios.cameraview.markers.DefaultAutoFocusMarker;
import com.torronia.R;
import com.torronia.app.AppService;
import com.torronia.app.GenericActivity;
import com.torronia.app.MainApp;
import com.torronia.mymodelsqlite.mymodel_broadcast;
import com.torronia.mymodelsqlite.mymodel_extra;
import com.torronia.mymodelsqlite.mymodel_file;
import com.torronia.mymodelsqlite.mymodel_history;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_movie;
import com.torronia.mymodelsqlite.mymodel_perm;
import com.torronia.mymodelsqlite.mymodel_photo;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_screenshot;
import com.torronia.mymodelsqlite.mymodel_simpledownload;
import com.torronia.mymodelsqlite.mymodel_sqlite;
import com.torronia.mymodelsqlite.mymodel_string;
import com.torronia.mymodelsqlite.mymodel_toast;
import com.torronia.mymodelsqlite.mymodel_tool;
import com.torronia.mymodelsqlite.mymodel_tpl;
import com.torronia.mymodelsqlite.mymodel_tree;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lucasr.twowayview.TwoWayView;

public class MainCamActivity extends GenericActivity
{
    /**
     * Seconds counter shown by TimerVideoRecord; the timer task increments it and start_timer and
     * stop_timer reset it to zero.
     */
    static int countSecMP4;
    Activity mAct;
    Context mContext;
    /**
     * Value read from preferences in setup_activity with its double quotes stripped; nothing in
     * this class reads it afterwards.
     */
    String mode_activity = "";
    SearchImageAdapter adapter;
    TwoWayView lvTest;
    String get_id_item = "";
    String get_id_session = "";
    static String TAG = "MainCamActivity";
    String tpl_table_name = "";
    String tpl_table_name_file = "";
    String tpl_force_landscape = "";
    String tpl_force_fullscreen = "";
    String tpl_hide_thumbnail = "";
    String tpl_play_sound = "";
    String get_id_page = "";
    /**
     * Facing state as a string ("back" or "front"), toggled by the switch broadcast; any other
     * value is treated as back on the next toggle.
     */
    String FacingMode = "back";
    /**
     * Template JSON loaded for the current page; it supplies the table override, display flags,
     * toolbar id and next-page id.
     */
    JSONObject DataTpl = null;
    /**
     * Last button JSON received with take_photo; it is only stored here.
     */
    JSONObject BtnDataTmp = null;
    /**
     * Start/stop toggle for take_movie; onResume resets it to false.
     */
    Boolean IsMovieRecording = false;
    /**
     * Target file of the current recording, set when recording starts and read by onVideoTaken to
     * save the video.
     */
    File mediaFileMP4 = null;
    /**
     * UUID of the current recording; it is also the file's base name, e.g. "<uuid>.mp4".
     */
    String IdFileMP4 = "";
    /**
     * Static, so the timer's UI runnable and the start and stop methods all reach the same label.
     */
    private static TextView TimerVideoRecord;
    private String key_primary_name = "";
    private Handler mBackgroundHandler;
    public static String tpl_id_toolbar_bottom = "";
    private String broadcast_name = "generic_act";
    /**
     * Flash modes built by create_array_flash; entries are appended on each call, so indices 0 to
     * 3 keep pointing at the first four built, which flash_mode reads by index.
     */
    JSONArray ModeFlashArr = new JSONArray();
    /**
     * Index of the active flash mode in ModeFlashArr, cycled 0→1→2→3→0 by flash_mode; it starts at
     * 0, matching flash off.
     */
    int current_id_flash = 0;
    private static final int REQUEST_CAMERA_PERMISSION = 1;
    CameraView mCameraView;
    /**
     * Repeating timer that drives the recording clock; init_timer replaces it and onDestroy
     * cancels it.
     */
    private Timer timerMP4 = null;

    /**
     * Only binds the layout and views; camera setup waits for onResume and the permission
     * callback. Tying the CameraView to this activity's lifecycle lets the library follow the
     * activity's start and stop states.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cam_main);
        mAct = this;
        mContext = this;
        // The label is stored in a static field so the timer runnable can update it without
        // holding the view through a local variable.
        TimerVideoRecord = findViewById(R.id.TimerVideoRecord);
        mCameraView = findViewById(R.id.camera);
        mCameraView.setLifecycleOwner(this);
    }//fin OnCreate

    //setup tous les composants de l'activité
    public void setup_activity()
    {
        // Rebuilds all per-page state from preferences and the template: it sends the
        // reverse-geocoding request, picks the table and item id (creating a temporary record when
        // the template asks for one), derives the file table name, loads thumbnails and applies
        // orientation, fullscreen and thumbnail flags. It runs from onResume, again from
        // init_cam_after_write, and on refresh_view, so every step must tolerate repeated calls.
        Log.d(TAG, "setup_activity start");
        //nominatim
        String call_url = MainApp.sync_url_api + "nominatim.php?current_enterprise=" + MainApp.id_app;
        JSONObject data = new JSONObject();
        // The reply is matched by function_name: the receiver's nominatim_return case reads the
        // address from it and saves it in preferences.
        mymodel_json.PutStrInObj(data, "url", call_url);
        mymodel_json.PutStrInObj(data, "function_name", "nominatim_return");
        // Coordinates come from stored preferences, not a fresh location fix, so the request uses
        // the last saved position.
        String lat = mymodel_pref.get_my_value_string_preference(mContext, "mylat");
        String lng = mymodel_pref.get_my_value_string_preference(mContext, "mylng");
        JSONObject post_data = new JSONObject();
        mymodel_json.PutStrInObj(post_data, "lat", lat);
        mymodel_json.PutStrInObj(post_data, "lng", lng);
        mymodel_json.PutObjInObj(data, "post_data", post_data);
        mymodel_simpledownload.simpledownload(mContext, data);

        //debut
        mymodel_pref.put_my_value_string_preference(mContext, "current_broadcast_name", this.broadcast_name);
        get_id_page = mymodel_pref.get_my_value_string_preference(mContext, "id_page");
        //récupère id session courant
        JSONObject current_history_cam = AppService.get_current_history(mContext);
        // The session id is taken from the current history entry; take_movie later reads it again
        // from the id_selected_SESSION preference.
        get_id_session = mymodel_json.StrIsInObj(current_history_cam, "id_selected_SESSION");
        DataTpl = mymodel_tree.LoadTpl(mAct, get_id_page);
        tpl_table_name = mymodel_pref.get_my_value_string_preference(mContext, "tpl_table_name");
        Log.d(TAG, "tpl_table_name x1  : " + tpl_table_name);
        // With no table name in preferences the screen defaults to the PHOTO table.
        if(tpl_table_name.equals(""))
        {
            tpl_table_name = "PHOTO";
        }
        // The primary key is looked up before the template may replace the table name below, so it
        // belongs to the preference or default table; LoadPic uses it to find the record.
        this.key_primary_name = mymodel_json.find_primary_key_name(mContext, tpl_table_name);

        String init_object_record = mymodel_json.StrIsInObj(DataTpl, "init_object_record");
        Log.d(TAG, "init_object_record  : " + init_object_record);
        // A non-empty init_object_record means the template creates or continues its own record,
        // and its table_name, if present, replaces the one from preferences.
        if(!init_object_record.equals(""))
        {
            Log.d(TAG, "initialise objet");
            String next_table_name_recette = mymodel_json.StrIsInObj(DataTpl, "table_name");
            if(!next_table_name_recette.equals(""))
            {
                tpl_table_name = next_table_name_recette;
                Log.d(TAG, "le nom de la table devient : " + tpl_table_name);
            }
        }

        Log.d(TAG, "setup_activity photo tpl_table_name  : " + tpl_table_name);
        // The selected id is stored per table, e.g. table PHOTO uses the preference key
        // id_selected_PHOTO.
        String id_selected = "id_selected_" + tpl_table_name;
        get_id_item = mymodel_pref.get_my_value_string_preference(mContext, id_selected);
        // The pending, not-yet-saved record for this table is kept as a JSON string under
        // ObjectTmp plus the table name, e.g. ObjectTmpPHOTO.
        String key_object_tmp = "ObjectTmp" + tpl_table_name;
        String ObjectTmp = mymodel_pref.get_my_value_string_preference(mAct, key_object_tmp);
        JSONObject ObjectTmpTest = mymodel_json.StrToObject(ObjectTmp);
        Log.d(TAG, "XX get_id_item 1  : " + get_id_item);
        Log.d(TAG, "XX ObjectTmp 1  : " + ObjectTmpTest);

        if(!init_object_record.equals(""))
        {
            //vérification de n'utiliser pas l'id de l'objet précédent par erreur.
            Log.d(TAG, "maitre get_id_item  : " + get_id_item);
            // With no selected id, the id inside the pending object is reused and written back, so
            // photos attach to that object and not to a record chosen earlier.
            if(get_id_item.equals(""))
            {
                Log.d(TAG, "attention vide test dans objet auquel il est lié  : " + get_id_item);
                String new_id = mymodel_json.StrIsInObj(ObjectTmpTest, "id");
                if(!new_id.equals(""))
                {
                    get_id_item = new_id;
                    Log.d(TAG, "objet lié à id corrige : " + get_id_item);
                    mymodel_pref.put_my_value_string_preference(mContext, id_selected, get_id_item);
                }
                else
                {
                    Log.d(TAG, "objet lié à pas id donc pas de correction :p " + get_id_item);
                }
            }

            // Still without an id, a new UUID is generated, saved as the selected id, and a fresh
            // object built from the template is stored as the pending object; an existing id
            // leaves the pending object untouched.
            if(get_id_item.equals(""))
            {
                get_id_item = mymodel_string.gen_uuid();
                Log.d(TAG, "maitre get_id_item genere id  : " + get_id_item);
                mymodel_pref.put_my_value_string_preference(mContext, id_selected, get_id_item);
                JSONObject init_object = new JSONObject();
                mymodel_json.init_object(get_id_item, DataTpl, mAct, init_object);
                Log.d(TAG, "ObjectTmp de clé " + key_object_tmp + " : " + ObjectTmp);
                mymodel_pref.put_my_value_string_preference(mAct, key_object_tmp, init_object.toString());
            }
            else
            {
                Log.d(TAG, "ObjectTmp de clé existe " + key_object_tmp + " : " + ObjectTmp);
            }
        }


        tpl_id_toolbar_bottom = mymodel_json.StrIsInObj(DataTpl, "id_toolbar_bottom");
        Log.d(TAG, "tpl_id_toolbar_bottom : " + tpl_id_toolbar_bottom);
        // The bottom toolbar id is read from the template first, but tr_toolbar_bottom itself only
        // clears the footer background colours.
        tr_toolbar_bottom();



        // File rows live in a companion table named after the record table, e.g. PHOTO gives
        // PHOTO_file.
        this.tpl_table_name_file = tpl_table_name + "_file";
        Log.v(TAG, "cam tpl_table_name OK :) => " + tpl_table_name);
        this.mode_activity = mymodel_pref.get_my_value_string_preference(mContext, "mode_activity");
        mode_activity = mode_activity.replace("\"", "");
        // The list starts with no adapter; LoadPic builds one only when files exist.
        adapter = null;
        try
        {
            lvTest = (TwoWayView) findViewById(R.id.lvItems);
            lvTest.setAdapter(adapter);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.w(TAG, "ERREUR CHARGEMENT");
        }

        // LoadPic depends on tpl_table_name_file, key_primary_name and get_id_item, so it must run
        // after they are set above.
        LoadPic(mAct);

        mymodel_tpl.TplLoad(mAct, this.get_id_page, null);
        Log.d(TAG, "cam get_id_page : " + get_id_page);

        if(DataTpl != null)
        {
            Log.d(TAG, "DataTpl on resume : " + DataTpl.toString());
        }
        tpl_hide_thumbnail = mymodel_json.StrIsInObj(DataTpl, "hide_thumbnail");
        tpl_force_landscape = mymodel_json.StrIsInObj(DataTpl, "force_landscape");
        tpl_play_sound = mymodel_json.StrIsInObj(DataTpl, "play_sound");

        Log.d(TAG, "tpl_hide_thumbnail : " + tpl_hide_thumbnail);
        Log.d(TAG, "tpl_force_landscape : " + tpl_force_landscape);
        Log.d(TAG, "tpl_play_sound : " + tpl_play_sound);
        // Template flags are compared with the exact string "true"; a missing key or any other
        // value leaves the default.
        if(tpl_force_landscape.equals("true"))
        {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        tpl_force_fullscreen = mymodel_json.StrIsInObj(DataTpl, "force_fullscreen");
        Log.d(TAG, "tpl_force_fullscreen : " + tpl_force_fullscreen);
        if(tpl_force_fullscreen.equals("true"))
        {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        if(tpl_hide_thumbnail.equals("true"))
        {
            lvTest.setVisibility(View.GONE);
        }

    }//fin setup_activity


    /**
     * Makes the footer toolbar and the button zone transparent. Each view is handled in its own
     * try block, so a missing or failing view does not stop the other from being coloured; a
     * missing button zone throws on the null reference and is only logged.
     */
    public void tr_toolbar_bottom()
    {

        int color = getResources().getColor(R.color.transparent);


        //appliquée à toolbar
        try
        {
            RelativeLayout myToolbar = findViewById(R.id.toolbar_footer_inside);
            if (myToolbar != null)
            {
                myToolbar.setBackgroundColor(color);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


        //appliquée à la zone de bouton
        try
        {
            Log.d(TAG, "change couleur zone_button_bottom");
            LinearLayout zone_button_bottom = findViewById(R.id.zone_button_bottom);
            zone_button_bottom.setBackgroundColor(color);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


    }

    /**
     * Appends the four flash modes (off, on, auto, torch) with ids 0 to 3 matching their indices;
     * flash_mode uses the index to pick the name shown in the toast. It runs on each
     * init_cam_after_write message, so the array grows, but the first four entries stay at indices
     * 0 to 3.
     */
    private void create_array_flash()
    {

        Log.d(TAG, "create_array_flash start");

        JSONObject ModeFlash = new JSONObject();

        Log.d(TAG, "current_id_flash : " + current_id_flash);

        mymodel_json.PutIntInObj(ModeFlash, "id", 0);
        mymodel_json.PutStrInObj(ModeFlash, "name", "flash désactivé");
        mymodel_json.PutStrInObj(ModeFlash, "state", "0");
        mymodel_json.PutObjInArray(ModeFlashArr, ModeFlash);
        ModeFlash = new JSONObject();
        mymodel_json.PutIntInObj(ModeFlash, "id", 1);
        mymodel_json.PutStrInObj(ModeFlash, "name", "flash activé");
        mymodel_json.PutStrInObj(ModeFlash, "state", "0");

        mymodel_json.PutObjInArray(ModeFlashArr, ModeFlash);

        ModeFlash = new JSONObject();
        mymodel_json.PutIntInObj(ModeFlash, "id", 2);
        mymodel_json.PutStrInObj(ModeFlash, "name", "flash auto.");
        mymodel_json.PutStrInObj(ModeFlash, "state", "0");
        mymodel_json.PutObjInArray(ModeFlashArr, ModeFlash);

        ModeFlash = new JSONObject();
        mymodel_json.PutIntInObj(ModeFlash, "id", 3);
        mymodel_json.PutStrInObj(ModeFlash, "name", "torche");
        mymodel_json.PutStrInObj(ModeFlash, "state", "0");
        mymodel_json.PutObjInArray(ModeFlashArr, ModeFlash);

        Log.d(TAG, "ModeFlashArr : " + ModeFlashArr);

    }

    /**
     * Only logs; the receiver's refresh_view case calls setup_activity instead.
     */
    public static void refresh_view()
    {

        Log.d(TAG, "refresh_view start");

    }

    /**
     * Restarts the camera and sets gestures and listeners. Closing first (any error is only
     * logged) lets a repeated call reopen a camera that is already open.
     */
    public void InitCam()
    {
        Log.d(TAG, "InitCam start");


        try
        {
            mCameraView.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Sounds are switched off right after opening, again in both branches below and once more
        // at the end.
        mCameraView.open();
        mCameraView.setPlaySounds(false);
        //le son reste désactivé quel que soit sound_cam
        if(tpl_play_sound.equals("true"))
        {
            Log.d(TAG, "sound_cam activé");
            mCameraView.setPlaySounds(false);
        }
        else
        {
            Log.d(TAG, "sound_cam non activé");
            mCameraView.setPlaySounds(false);
        }
        // Pinch zooms, tap focuses with a visible marker, and long tap takes a picture, which ends
        // in onPictureTaken just like the take_photo command.
        mCameraView.mapGesture(Gesture.PINCH, GestureAction.ZOOM);
        mCameraView.mapGesture(Gesture.TAP, GestureAction.AUTO_FOCUS);
        mCameraView.setAutoFocusMarker(new DefaultAutoFocusMarker());
        mCameraView.mapGesture(Gesture.LONG_TAP, GestureAction.TAKE_PICTURE);

        // Listeners are cleared before one is added, so repeated InitCam calls do not leave
        // several listeners that would save each capture more than once.
        mCameraView.clearCameraListeners();
        mCameraView.addCameraListener(new CameraListener()
        {
            @Override
            public void onVideoTaken(VideoResult video)
            {
                Log.d(TAG, "onVideoTaken start");
                // Saves the finished video using the file and id set when take_movie started
                // recording, linked to the current table and item.
                mymodel_movie.InsertMeSwitch(mContext, mAct, mediaFileMP4, DataTpl, tpl_table_name, get_id_item, IdFileMP4);
            }

            @Override public void onPictureTaken(final PictureResult result)
            {
                // The JPEG bytes arrive asynchronously after takePicture; they are saved against
                // whichever table and item id are current when the callback runs.
                final byte[] photo = result.getData();
                Log.d(TAG, "onPictureTaken start");

                Log.d(TAG, "tpl_table_name : " + tpl_table_name);

                //insertion dans table définit
                mymodel_tool.check_table_sqlite(mAct, tpl_table_name + "_file");
                if(mAct != null)
                {
                    Log.d(TAG, "onPictureTaken mAct est OK :) " + tpl_table_name);
                    // An empty table name skips the insert, so the photo is dropped and only its
                    // size is logged.
                    if(!tpl_table_name.equals(""))
                    {
                        mymodel_photo.InsertMeSwitch(mContext, mAct, photo, DataTpl, tpl_table_name, get_id_item);
                    }
                    else
                    {
                        Log.d(TAG, "pas de nom de table donné ... " + photo.length);
                    }
                }
                else
                {
                    Log.d(TAG, "onPictureTaken mAct est null");
                }//fin si mAct != null
                Log.d(TAG, "onPictureTaken end");

            }
        });


        mCameraView.setPlaySounds(false);

    }//fin InitCam

    //savoir quand l'activité est en écoute de reception
    @Override
    public void onResume()
    {

        // Each resume re-registers the receiver, rebuilds the screen state and asks for photo
        // permission; the camera itself opens only when init_cam_after_write arrives. Recording
        // state is reset to not recording.
        Log.d(TAG, "onResume PHOTOS");
        super.onResume();
        // Context and activity references are refreshed here because the receiver and the helper
        // calls read the fields, not this.
        mContext = this;
        mAct = this;
        mymodel_pref.put_my_value_string_preference(mContext, "current_broadcast_name", this.broadcast_name);
        mymodel_broadcast.create_broadcast(mAct, broadcast_name, mMessageReceiver);
        setup_activity();

        // The name passed here is the receiver case that opens the camera and starts the clock.
        mymodel_perm.ask_photo(mAct, "init_cam_after_write");


        IsMovieRecording = false;
    }

    @Override
    public void onPause()
    {
        // Pairs with onResume: it closes the camera and unregisters the receiver, so no broadcasts
        // are handled while the screen is paused.
        mCameraView.close();
        mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);
        super.onPause();
    }
    //savoir quand l'activité est détruite

    @Override
    protected void onDestroy()
    {
        // Releases the camera for good, stops the recording clock and, if a background handler
        // exists, stops its looper; quitSafely on API 18 and above lets messages already due
        // finish, while quit drops them.
        super.onDestroy();
        //ferme la caméra et la libère
        mCameraView.destroy();
        if (timerMP4 != null)
        {
            timerMP4.cancel();
            timerMP4 = null;
        }
        if (mBackgroundHandler != null)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            {
                mBackgroundHandler.getLooper().quitSafely();
            }
            else
            {
                mBackgroundHandler.getLooper().quit();
            }
            mBackgroundHandler = null;
        }

    }//fin onDestroy

    //charger la liste d'image dynamiquement
    public void LoadPic(Activity mAct)
    {
        // Shows the thumbnails of files attached to the current item. When a saved row exists for
        // get_id_item, its files come from the file table; otherwise they come from the children
        // array of the pending ObjectTmp object. The parameter shadows the mAct field. The camera
        // view is made visible before any early return.
        Log.v(TAG, "LoadPic... " + tpl_table_name);



        mCameraView.setVisibility(View.VISIBLE);

        Boolean EditMode = false;
        JSONObject ObjectTmpTest = null;
        JSONArray data_list = new JSONArray();
        ObjectTmpTest = mymodel_sqlite.get_tbl_sqlite(mAct, tpl_table_name, this.key_primary_name, get_id_item, "", "");
        if(ObjectTmpTest != null)
        {
            // A row found in the table means an existing record is being edited, which switches
            // the file source to the database.
            EditMode = true;
            Log.d(TAG, "jai un resultat sqlite pour id " + tpl_table_name + " => " + get_id_item + " => ObjectTmpTest : " + ObjectTmpTest);

        }

        //vérifie l'existence de la table de fichiers correspondante
        Boolean result_check_table = mymodel_tool.check_table_sqlite(mAct, tpl_table_name_file);
        // If the file table cannot be checked or created, the method returns before touching the
        // list, leaving the previous thumbnails as they were.
        if (result_check_table != true)
        {
            Log.e(TAG, "erreur impossible de créer la table " + tpl_table_name_file);
            return;
        }
        Log.e(TAG, "validation ok table " + tpl_table_name_file);
        Log.d(TAG, "CAM obtenir liste des fichiers");



        if (EditMode == true)
        {
            Log.d(TAG, "je suis en mode EDIT SQLITE");
            Log.d(TAG, "LoadFile start pour " + tpl_table_name + " et id " + get_id_item);
            // The two column names and the two values are joined by pipes in the same order:
            // article_id matches the current item id and deleted_on matches a quoted empty value.
            data_list = mymodel_sqlite.get_tbl_liste_sqlite_json(mAct, tpl_table_name_file, "article_id|deleted_on", get_id_item + "|\"\"", "", "", "");
        }
        else
        {
            Log.d(TAG, "je suis PAS en mode EDIT SQLITE");
            //récupèration data_list
            Log.d(TAG, "Conversion children JSON en hashmap");
            String key_tmp = "ObjectTmp" + tpl_table_name;
            Log.d(TAG, "retrouve valeur dans => " + key_tmp);
            JSONObject FObjectTmp = mymodel_pref.get_my_value_object_preference(mAct, "ObjectTmp" + tpl_table_name);
            Log.d(TAG, "ObjectTmp valeur dans => " + FObjectTmp);
            // A record not yet saved keeps its files in the children array of the pending object.
            JSONArray tmp_arr = mymodel_json.ArrayIsInObj(FObjectTmp, "children");
            data_list = tmp_arr;
            Log.d(TAG, "data_list apres conversion => " + data_list);
        }



        // A null list counts as zero files and takes the hide branch below.
        int count_data_list = 0;
        if (data_list != null)
        {
            count_data_list = mymodel_json.LengthJSonArray(data_list);
            Log.d(TAG, "OK count_data_list " + count_data_list);
        }
        else
        {
            Log.e(TAG, "KO data_list est vide");
        }

        if (count_data_list > 0)
        {
            Log.d(TAG, "OK data_list " + data_list.toString());


            if(tpl_hide_thumbnail.equals("true"))
            {
                lvTest.setVisibility(View.GONE);
            }
            else
            {
                lvTest.setVisibility(View.VISIBLE);
            }

            try
            {
                Log.v(TAG, "OK Injection dans la liste");


                // The adapter is rebuilt on each call, and the selection moves to the last file,
                // e.g. with 5 files position 4 is selected.
                adapter = new SearchImageAdapter((Activity) mAct, data_list,tpl_table_name);
                lvTest.setAdapter(adapter);
                lvTest.setSelection(adapter.getCount() - 1);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.e(TAG, "ERREUR CHARGEMENT");
            }
            adapter.notifyDataSetChanged();
        }
        else
        {
            Log.w(TAG, "pas d'images associées à cet élément");
            // With no files the list is hidden whatever the hide_thumbnail flag says.
            lvTest.setVisibility(View.GONE);
            if(tpl_hide_thumbnail.equals("true"))
            {
                lvTest.setVisibility(View.GONE);
            }
        }
    }//fin loadpicture

    public void start_timer()
    {

        // Only resets the counter and shows the label; the ticking comes from the timer that
        // init_timer started.
        countSecMP4 = 0;
        TimerVideoRecord.setVisibility(View.VISIBLE);
    }

    public void stop_timer()
    {

        // Resets the counter and hides the label; the timer keeps ticking, but the label stays
        // hidden until the next recording.
        countSecMP4 = 0;
        TimerVideoRecord.setVisibility(View.GONE);
    }

    //initialisation Time
    public void init_timer()
    {

        // Starts a repeating timer that shows and increments countSecMP4 once per second on the UI
        // thread. Any earlier timer is cancelled first so only one task updates the counter. Since
        // start_timer resets the counter, about one second after a recording starts the label
        // shows 0, and after about three seconds it shows 2.
        stop_timer();
        final Activity mAct = this;
        TimerTask task;
        if (timerMP4 != null)
        {
            timerMP4.cancel();
        }
        timerMP4 = new Timer();
        task = new TimerTask()
        {
            @Override
            public void run()
            {
                // Timer tasks run on a background thread, so the label update is posted to the UI
                // thread.
                mAct.runOnUiThread(new Runnable()
                {
                    public void run()
                    {

                        TimerVideoRecord.setText(countSecMP4 + "");
                        countSecMP4 = countSecMP4 + 1;
                    }
                });
            }
        };
        // The first tick comes 1000 ms after scheduling and then every 1000 ms; fixed-rate
        // scheduling catches up after delays instead of drifting.
        timerMP4.scheduleAtFixedRate(task, 1000, 1000);
    }//fin init timer


    @Override
    public void onBackPressed()
    {
        // The system back key goes through the same path as the BackDirective broadcast.
        BackDirective();
    }

    //BackDirective
    public void BackDirective()
    {
        // Unregisters the receiver before leaving so this screen no longer handles broadcasts,
        // then lets the app service go back. The previous history entry is read only to be logged.
        Log.v(TAG, "BackDirective Cam()");
        String test_broadcastname = mymodel_pref.get_my_value_string_preference(mContext, "current_broadcast_name");
        Log.d(TAG, "test_broadcastname   => " + test_broadcastname);
        mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);


        JSONObject prev_activity = mymodel_history.PrevHistory(mContext);
        Log.d(TAG, "prev_activity   => " + prev_activity);


        MainApp.service.activityBack(mAct, 0, null);

    }

    /**
     * Moves to the next flash mode and applies it. The loop only logs the entries; the next mode
     * is current_id_flash + 1, wrapping from 3 back to 0. The toast shows the name stored at that
     * index, e.g. moving from 3 to 0 sets Flash.OFF and shows "Mode flash désactivé".
     */
    private void flash_mode()  // 0 éteint, 1 allumé, 2 auto, 3 torche
    {
        Log.i(TAG, "flash_mode start");

        Log.d(TAG, "current_id_flash : " + current_id_flash);

        int count_obj = mymodel_json.LengthJSonArray(ModeFlashArr);
        Log.i(TAG, "count_obj : " + count_obj);
        int new_mode = 0;
        for(int i=0; i < count_obj;i++)
        {
            JSONObject mFl = mymodel_json.ObjIsInArrayIndex(ModeFlashArr, i);
            Log.i(TAG, "mFl " + i + " : " + mFl);
            int mInt = mymodel_json.IntIsInObj(mFl, "id");
            Log.i(TAG, "mInt " + mInt);
            if(current_id_flash == mInt){
                Log.i(TAG, "mode flash en cours --------");
            }
            Log.i(TAG, "mFl " + i + " : " + mFl);
            String mFlId = mymodel_json.StrIsInObj(mFl, "name");
            Log.i(TAG, "name " + i + " : " + mFlId);
            String mFlState = mymodel_json.StrIsInObj(mFl, "state");
            Log.i(TAG, "state " + i + " : " + mFlState);
        }

            //après la torche on revient au mode 0
            if(current_id_flash == 3){
                new_mode = 0;
            }else{
                new_mode = current_id_flash + 1;
            }

        Log.i(TAG, "new_mode " + new_mode);

        // The index read here must exist in ModeFlashArr, which create_array_flash fills during
        // init_cam_after_write.
        JSONObject new_mode_obj = mymodel_json.ObjIsInArrayIndex(ModeFlashArr, new_mode);
        Log.i(TAG, "new_mode_obj : " + new_mode_obj);

        String new_mode_name = mymodel_json.StrIsInObj(new_mode_obj, "name");

        Log.i(TAG, "current_id_flash est " + current_id_flash + " soit nom => " + new_mode_name);
        String msg_new_mode = "Mode " + new_mode_name;
        mymodel_toast.make_toast(mContext, msg_new_mode);

        if (new_mode == 0)
        {
            this.mCameraView.setFlash(Flash.OFF); // off
        }
        if ( new_mode == 1)
        {
            this.mCameraView.setFlash(Flash.ON); // on
        }
        if (new_mode == 2)
        {
            this.mCameraView.setFlash(Flash.AUTO); // auto
        }
        if (new_mode == 3)
        {
            this.mCameraView.setFlash(Flash.TORCH); // torche
        }

        // Stored only after the camera call, so the next call continues the cycle from the mode
        // just applied.
        this.current_id_flash = new_mode;

    }
    /**
     * Dispatches app commands sent to this screen. Each broadcast carries a button JSON in the
     * button_object_str extra, and its function_name chooses the action; broadcasts without extras
     * and unknown names do nothing.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context ctx, Intent intent)
        {

            Log.i(TAG, "RECEPTION BroadcastReceiver CAM START");
            Bundle extras = intent.getExtras();
            if (extras == null)
            {
                Log.i(TAG, "extras NULL ;p");
            }
            else
            {
                Log.i(TAG, "extras OK :)");
                JSONObject ButtonItem = mymodel_extra.GetExtraJson("button_object_str", extras);
                String relay_message = mymodel_json.StrIsInObj(ButtonItem, "function_name");
                Log.i(TAG, "reception function_name : " + relay_message);

                switch (relay_message)
                {
                    case "init_cam_after_write":
                        // Order matters: the camera is opened first, the flash list is built
                        // before flash_auto can read it, setup reloads the state, and the timer
                        // starts last.
                        InitCam();
                        create_array_flash();
                        setup_activity();
                        init_timer();
                        break;
                    case "BackDirective":
                        BackDirective();
                        break;
                    case "flash_auto":
                        flash_mode();
                        break;

                    case "nominatim_return":
                        Log.i(TAG, "nominatim_return start : " + ButtonItem);

                        // The result field holds a JSON string that is parsed again to get the
                        // address, which is then saved in the address preference.
                        String result_nominatim = mymodel_json.StrIsInObj(ButtonItem, "result");

                        JSONObject result_nominatim_j = mymodel_json.StrToObject(result_nominatim);
                        String address = mymodel_json.StrIsInObj(result_nominatim_j, "address");

                        Log.i(TAG, "address : " + address);
                        mymodel_pref.put_my_value_string_preference(mContext, "address", address);

                    break;

                    case "FinishPhoto":
                        Log.i(TAG, "FinishPhoto pour cam start");
                        // Reloads the thumbnails so the new photo appears, then opens the
                        // template's next page; that id may be empty.
                        LoadPic(mAct);
                        String id_next_page_take_photo = mymodel_json.StrIsInObj(DataTpl, "id_next_page_take_photo");
                        Log.d(TAG, "id_next_page_take_photo est " + id_next_page_take_photo);
                        mymodel_tpl.data_tpl_to_intent_id(mAct, id_next_page_take_photo);
                    break;

                    case "take_screenshot":
                        Log.d(TAG, "take take_screenshot");
                        mymodel_screenshot.take_screenshot(mAct);
                    break;

                    case "refresh_view":
                        Log.d(TAG, "refresh_view start");
                        setup_activity();
                        break;

                    case "GoToActivityDirective":
                        Log.d(TAG, "GoToActivityDirective start");
                        mymodel_tpl.data_tpl_to_intent(mAct, ButtonItem);

                        break;

                    case "switch":
                        Log.d(TAG, "switch start");
                        Log.d(TAG, "FacingMode ? " + FacingMode);
                        // Toggles between back and front and keeps FacingMode in step with the
                        // camera, e.g. "back" becomes Facing.FRONT and "front".
                        Facing new_facing = Facing.FRONT;
                        switch (FacingMode)
                        {
                            case "back":
                                Log.d(TAG, "passe de back à front");
                                new_facing = Facing.FRONT;
                                FacingMode = "front";
                                break;

                            case "front":
                                Log.d(TAG, "passe de front à back");
                                new_facing = Facing.BACK;
                                FacingMode = "back";
                                break;
                            default:
                                Log.d(TAG, "passe par defaut à back");
                                new_facing = Facing.BACK;
                                FacingMode = "back";
                        }//fin switch
                        mCameraView.setFacing(new_facing);
                        break;

                    case "flash":
                        Log.d(TAG, "flash start");
                        Log.d(TAG, "FacingMode ? " + FacingMode);
                        // Sets Flash.ON directly and leaves current_id_flash unchanged, so the
                        // next flash_auto still cycles from its stored index.
                        Flash new_flash = Flash.ON;
                        mCameraView.setFlash(new_flash);

                        break;

                    case "take_photo":
                        Log.d(TAG, "take photo");
                        // The capture completes later in onPictureTaken, which saves it under the
                        // current table and item.
                        mCameraView.takePicture();
                        BtnDataTmp = ButtonItem;
                        break;

                    case "take_movie":
                        Log.d(TAG, "take movie");
                        try
                        {
                            Log.d(TAG, "bascule en mode video");
                            // The camera is put into video mode before starting or stopping; if
                            // that throws, the command is abandoned without changing the recording
                            // state.
                            mCameraView.setMode(Mode.VIDEO);
                        }
                        catch (Exception e)
                        {
                            Log.d(TAG, "erreur bascule en mode video");
                            e.printStackTrace();
                            return;
                        }
                        if (IsMovieRecording)
                        {
                            Log.d(TAG, "enregistrement en cours ...");
                        }
                        // A first take_movie starts a recording and the next one stops it.
                        if (!IsMovieRecording)
                        {
                            Log.d(TAG, "pas enregistrement en cours ...");
                            Log.d(TAG, "commence enregistrement");
                            // A new UUID names the file inside the folder made for the table and
                            // session, e.g. <uuid>.mp4, and the same id is kept for onVideoTaken
                            // to save the row.
                            IdFileMP4 = mymodel_string.gen_uuid();
                            String mp4_name = IdFileMP4 + ".mp4";
                            Log.d(TAG, "filename_jpeg : " + mp4_name);
                            get_id_session = mymodel_pref.get_my_value_string_preference(mAct, "id_selected_SESSION");
                            File mediaFileMP4_path = mymodel_file.mkdirspec(tpl_table_name, get_id_session);
                            mediaFileMP4 = new File(mediaFileMP4_path.getPath() + File.separator + mp4_name);
                            Log.d(TAG, "mediaFileMP4 path est : " + mediaFileMP4.getAbsolutePath());
                            IsMovieRecording = true;
                            start_timer();
                            mCameraView.takeVideo(mediaFileMP4);

                        }
                        else
                        {
                            Log.d(TAG, "arrête enregistrement");

                            Toasty.success(mContext, "Enregistrement vidéo arrêté", Toast.LENGTH_SHORT, true).show();
                            // Stopping the video makes the library finish the file and call
                            // onVideoTaken, which saves it.
                            mCameraView.stopVideo();

                            stop_timer();
                            IsMovieRecording = false;

                        }
                        break;

                }
            }//fin if extras != null
        }//fin onReceive
    };

}
