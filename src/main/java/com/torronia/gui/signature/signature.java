/*
 * Shows a signature pad whose caption comes from a page template, and stores the drawn signature
 * for the item currently selected in that template's table. Each onResume reloads the page id from
 * the current history, the template, the selected item id and the count of that item's not-deleted
 * files, and writes several of these back to preferences. Buttons reach this screen as
 * "generic_act" broadcasts carrying a JSON button object, whose function_name selects recording,
 * clearing, going back or template navigation. The receiver is registered in onResume and
 * unregistered in onPause, so actions arrive only while the screen is resumed.
 */
package com.torronia.gui.signature;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.torronia.R;
import com.torronia.app.AppService;
import com.torronia.app.GenericActivity;
import com.torronia.app.MainApp;
import com.torronia.mymodelsqlite.mymodel_broadcast;
import com.torronia.mymodelsqlite.mymodel_extra;
import com.torronia.mymodelsqlite.mymodel_hardware;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_locale;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_signature;
import com.torronia.mymodelsqlite.mymodel_sqlite;
import com.torronia.mymodelsqlite.mymodel_tpl;
import com.torronia.mymodelsqlite.mymodel_tree;

import java.io.ByteArrayOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class signature  extends GenericActivity {

    private String TAG = "signature";
    private Context mContext;

    private SignaturePad mSignaturePad;

    /**
     * Static, so the value is shared by every instance and outlives this one; each onResume
     * overwrites it, as it does the other public statics below.
     */
    public static String get_id_session;
    private String get_id_login = "";

    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };


    private String typeSignature = "";

    private Activity mAct = this;
    public static String tpl_table_name;
    public static String tpl_table_name_file;
    public static String get_id_item;
    public static String get_id_page;
    /**
     * Bound in onCreate and filled in onResume, so onCreate must run first or setText would hit a
     * null view.
     */
    private TextView signature_pad_description;


    public void onResume() {
        super.onResume();

        Log.d(TAG, "onResume contresignature");

        typeSignature = "1";
        mAct = this;
        mContext = this;

        // From API 33 a runtime receiver must declare whether it is exported, so
        // RECEIVER_NOT_EXPORTED is passed; older versions instead restrict senders with the app's
        // broadcast permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mMessageReceiver, new IntentFilter("generic_act"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mMessageReceiver, new IntentFilter("generic_act"), MainApp.permission_app_broadcast, null);
        }
        mymodel_broadcast.create_broadcast(mContext, "generic_act", mMessageReceiver);
        mymodel_pref.put_my_value_string_preference(mContext, "current_broadcast_name", "generic_act");

        // The page id comes from the current history entry, not from a preference, so it follows
        // whichever page was last navigated to.
        get_id_page = mymodel_json.StrIsInObj(AppService.get_current_history(mContext), "id_page");

        get_id_session = mymodel_pref.get_my_value_string_preference(mContext, "id_selected_SESSION");
        get_id_login  = mymodel_pref.get_my_value_string_preference(mContext, "id_login");
        Log.v(TAG, "get_id_session : " + get_id_session);
        Log.v(TAG, "get_id_login : " + get_id_login);

        JSONObject DataTpl = mymodel_tree.LoadTpl(mAct, get_id_page);
        tpl_table_name = mymodel_json.StrIsInObj(DataTpl, "table_name");
        // The file table name is derived from the template's table name, e.g. a table_name of
        // ORDER gives ORDER_file.
        tpl_table_name_file = tpl_table_name + "_file";
        Log.v(TAG, "x1 -  DataTpl : " + DataTpl);


        /**
         * LOAD LG USER,  fixe les placeholder
         */
          String lg_user = mymodel_locale.get_lg_user(mAct);
        // The caption key carries the user's language code, e.g. a code of en reads text_en from
        // the template.
        String text_signature_pad_description = mymodel_json.StrIsInObj(DataTpl, "text_" + lg_user);
        Log.d(TAG, "text_signature_pad_description =>" + text_signature_pad_description);
        signature_pad_description.setText(text_signature_pad_description);



        Log.v(TAG, "x1 -  tpl_table_name_file : " + tpl_table_name_file);



        typeSignature = "1";
        Log.d(TAG, "typeSignature =>" + typeSignature);

        // The selected item id is stored under a key built from the table name, e.g.
        // id_selected_ORDER for table ORDER.
        String pref_key_name = "id_selected_" + tpl_table_name;
        Log.v(TAG, "x1 -  pref_key_name : " + pref_key_name);

        get_id_item = mymodel_pref.get_my_value_string_preference(mContext, pref_key_name);
        Log.v(TAG, "signature -  get_id_item : " + get_id_item);

        // The table name and item id are written back so code outside this activity can read them
        // from preferences.
        mymodel_pref.put_my_value_string_preference(mContext, "tpl_table_name", tpl_table_name);
        mymodel_pref.put_my_value_string_preference(mContext, "id_item", get_id_item);

        // COUNT NB FILE

        String column_name_selector = "article_id|deleted_on";
        // Column names and values are both pipe-separated in the same order: for item id 42 the
        // value string is 42|"" (the second part being two quote characters), pairing article_id
        // with 42 and deleted_on with "".
        String value_selector = get_id_item + "|\"\"";

        JSONArray get_array_file = mymodel_sqlite.get_tbl_liste_sqlite_json(mAct, tpl_table_name_file, column_name_selector, value_selector, "", "", "");
        int count_photo = mymodel_json.LengthJSonArray(get_array_file);
        Log.d(TAG, "count_photo return => " + count_photo);
        // The count is stored as a string, e.g. 3 becomes "3".
        mymodel_pref.put_my_value_string_preference(mContext, "pref_nb_photo", "" + count_photo);


        // The page is built last, after every preference above holds the current item's values.
        mymodel_tpl.TplLoad(mAct, get_id_page, null);

    }


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.signature);

        signature_pad_description = findViewById(R.id.signature_pad_description);

        // The sign callbacks are left empty; nothing on this screen is enabled or disabled by
        // drawing.
        mSignaturePad = (SignaturePad) findViewById(R.id.signature_pad);
        mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
            }

            @Override
            public void onSigned() {
            }

            @Override
            public void onClear() {
            }
        });


    }

    // ---------------- ACTION / FUNCTION -----------


    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        /**
         * ACTION BROADCAST RECEIVER
         *
         * the function_name of the button object selects the action
         */


        @Override
        public void onReceive(Context context, Intent intent) {


            Log.i(TAG, "RECEPTION OK BroadcastReceiver SIGNATURE");

            Bundle extras = intent.getExtras();

            if (extras != null) {

                // The button object arrives as a JSON string extra; function_name picks the action
                // and _id_page can request a return after recording.
                JSONObject button_object = mymodel_extra.GetExtraJson("button_object_str", extras);
                String function_name_btn = mymodel_json.StrIsInObj(button_object, "function_name");
                String _id_page_btn = mymodel_json.StrIsInObj(button_object, "_id_page");

                Log.v(TAG, "function_name_btn => " + function_name_btn);

                Log.i(TAG, "BROADCAST function_name_btn RECU :  " + function_name_btn);

                // RecordMe reads the pad's bitmap, so it must run before Clear empties the pad.
                if (function_name_btn.equals("RecordMe")) {
                    Log.i(TAG, "Active RecordMe");
                    RecordMe(button_object);

                    Clear();
                    // The page id "{{back}}" asks for a return to the previous screen after the
                    // signature is saved.
                    if (_id_page_btn.equals("{{back}}")) {
                        BackDirective();
                    }

                }

                if (function_name_btn.equals("BackDirective")) {
                    Log.i(TAG, "Active BackDirective");
                    Clear();
                    BackDirective();

                }

                if (function_name_btn.equals("Clear")) {
                    Log.i(TAG, "Active Clear");
                    Clear();

                }


                // The item id is emptied and the CHASSIS selection preference set to "" before
                // recording, so RecordMe passes an empty item id to InsertMeSignature and the
                // cached ObjectTmp entry for this table is dropped.
                if (function_name_btn.equals("RecordMeAndGoToActivity")) {
                    Log.i(TAG, "RecordMeAndGoToActivity");

                    get_id_item = "";
                    Log.i(TAG, "remove keyboard");
                    mymodel_hardware.keyboardHideGen(mAct);

                    mymodel_pref.put_my_value_string_preference(mContext, "id_selected_CHASSIS", get_id_item);
                    mymodel_pref.remove_my_value_string_preference(mContext, "ObjectTmp" + tpl_table_name);

                    RecordMe(button_object);

                }

                if (function_name_btn.equals("GoToActivityDirective")) {
                    Log.e(TAG, "BROADCAST GoToActivityDirective ...  ! " );

                    Clear();
                    mymodel_tpl.data_tpl_to_intent(mAct, button_object);

                }


                // Handled the same way as GoToActivityDirective: the pad is cleared, then the
                // button object drives the template navigation.
                if (function_name_btn.equals("SignatureEnd")) {
                    Log.i(TAG, "SignatureEnd BROADCAST function_name_btn RECU :  " + function_name_btn);

                    Clear();
                    mymodel_tpl.data_tpl_to_intent(mAct, button_object);
                }

            }
        }
    };

    public void Clear() {
        mSignaturePad.clear();
    }

    /**
     * Encodes the pad's current drawing as PNG bytes and hands them to InsertMeSignature with the
     * current table name and item id; preference flags are set first, before the image is read.
     */
    public void RecordMe(JSONObject button_object) {

        mymodel_pref.put_my_value_string_preference(mContext, "mode_activity", "LOGIN");

        Log.d(TAG, "sauvegarde la signature");
        Log.d(TAG, "Active la sauvegarde sqlite directe");
        mymodel_pref.put_my_value_boolean_preference(mContext, "is_edit_login", true);


        // conversion du bitmap en array
        Bitmap newBitmap = mSignaturePad.getTransparentSignatureBitmap();
        Log.d(TAG, "conversion du bitmap en array");


        try {
            // Only logged; e.g. 1600 bytes per row and 200 rows gives 320000.
            int size = newBitmap.getRowBytes() * newBitmap.getHeight();
            Log.d(TAG, "taille " + size);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect on the output.
            newBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();

            mymodel_signature.InsertMeSignature(mContext, mAct, byteArray, tpl_table_name, get_id_item, button_object);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returning true for the back key stops the default handling, so navigation goes only through
     * BackDirective.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        Log.v(TAG, "onKeyDown ");

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.v(TAG, "IS backbutton ");
            BackDirective();
            return true;
        } else {
            Log.v(TAG, "IS NOT backbutton");
            return super.onKeyDown(keyCode, event);
        }

    }

    public void onBackPressed() {
        BackDirective();
    }

    /**
     * Empties the edit-mode preference and the pad before asking the app service to go back one
     * step.
     */
    public void BackDirective() {

        mymodel_pref.put_my_value_string_preference(mContext, "pref_mode_edit_value", "");

        Clear();


        MainApp.service.activityBack(mAct, 1);

    }


    @Override
    protected void onStop() {
        super.onStop();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver was already unregistered in onPause, so a second unregister can throw; the
        // catch logs that and lets destruction finish.
        try {

            unregisterReceiver(mMessageReceiver);
        } catch (Exception e) {
            Log.d("unregisterReceiver", "error => " + e.getMessage());
        }
    }



    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        // Mirrors the registration in onResume so the pair stays balanced across each pause and
        // resume.
        unregisterReceiver(mMessageReceiver);
        mymodel_broadcast.remove_broadcast(this, "generic_act", mMessageReceiver);
    }




}
