/*
 * Collects a signature with a required name plus designation and comment, and saves it both as a
 * row in the SIGNATURE table and as an image tied to the same generated id. onResume makes a fresh
 * signature id, reads the user, session and chassis selection from preferences, loads the page
 * template and fills the caption, button labels and field hints in the user's language. The save
 * button runs save_function; the pad's callbacks keep both buttons enabled only after a stroke is
 * completed and disable them when the pad is cleared. Template buttons arrive as "generic_act"
 * broadcasts, received only between onResume and onPause.
 */
package com.torronia.gui.signature;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.torronia.R;
import com.torronia.app.GenericActivity;
import com.torronia.app.MainApp;
import com.torronia.mymodelsqlite.mymodel_broadcast;
import com.torronia.mymodelsqlite.mymodel_date;
import com.torronia.mymodelsqlite.mymodel_extra;
import com.torronia.mymodelsqlite.mymodel_hardware;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_locale;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_signature;
import com.torronia.mymodelsqlite.mymodel_sqlite;
import com.torronia.mymodelsqlite.mymodel_string;
import com.torronia.mymodelsqlite.mymodel_toast;
import com.torronia.mymodelsqlite.mymodel_tpl;
import com.torronia.mymodelsqlite.mymodel_tree;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

public class signature_controleur extends GenericActivity {

    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    private String TAG = "signature_controleur";
    private Context mContext;

    private SignaturePad mSignaturePad;
    private Button mSaveButton, mClearButton;

    /**
     * Regenerated on every onResume, so one saved row and its image share this id, while a later
     * visit gets a new one.
     */
    private String id_signature = "";
    private String id_session = "";
    private String id_user = "";
    /**
     * Copied into the saved row as chassis_array only when non-empty.
     */
    private String print_select_chassis = "";

    private TextView commentaire_textfield;
    private TextView nom_textfield;

    private TextView designation_textfield;

    private Activity mActivity = this;

    /**
     * Static and read from the id_page preference on each onResume.
     */
    public static String get_id_page = "";
    private TextView signature_pad_description;


    public void onResume() {
        super.onResume();

        Log.d(TAG, "onResume signature controlleur");

        mContext = this;

        id_user  = mymodel_pref.get_my_value_string_preference(mContext, "id_login");
        id_session  = mymodel_pref.get_my_value_string_preference(mContext, "id_selected_SESSION");
        // The new id is also stored under id_signature in preferences.
        id_signature = mymodel_string.gen_uuid();
        mymodel_pref.put_my_value_string_preference(mContext, "id_signature", id_signature);


        // From API 33 RECEIVER_NOT_EXPORTED is required for runtime receivers; earlier versions
        // restrict senders with the app's broadcast permission instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mMessageReceiver, new IntentFilter("generic_act"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mMessageReceiver, new IntentFilter("generic_act"), MainApp.permission_app_broadcast, null);
        }
        mymodel_broadcast.create_broadcast(mContext, "generic_act", mMessageReceiver);

        print_select_chassis = mymodel_pref.get_my_value_string_preference(mContext, "print_select_chassis");
        Log.d(TAG, "print_select_chassis : " + print_select_chassis);

        Log.d(TAG, "id_user =>" + id_user);
        Log.d(TAG, "id_signature =>" + id_signature);

        // Unlike the plain signature screen, the page id comes from a preference rather than the
        // history entry.
        get_id_page = mymodel_pref.get_my_value_string_preference(mContext, "id_page");
        Log.d(TAG, "get_id_page : " + get_id_page);

        mymodel_tpl.TplLoad(mActivity, get_id_page, null);


        // LOAD LG USER

        String lg_user = mymodel_locale.get_lg_user(mActivity);

        Log.d(TAG, "fragment detail chassis get_id_page : " + get_id_page);

        JSONObject DataTpl = mymodel_tree.LoadTpl(mActivity, get_id_page);


        // LOAD LG USER,  fixe les placeholder

        String text_signature_pad_description = mymodel_json.StrIsInObj(DataTpl, "text_record_your_signature_" + lg_user);
        // Each template key ends with the user's language code, e.g. for en the caption reads
        // text_record_your_signature_en and the clear label btn_delete_en.
        signature_pad_description.setText(text_signature_pad_description);

        String text_btn_clear = mymodel_json.StrIsInObj(DataTpl, "btn_delete_" + lg_user);
        mClearButton.setText(text_btn_clear);

        String text_btn_record = mymodel_json.StrIsInObj(DataTpl, "btn_record_" + lg_user);
        mSaveButton.setText(text_btn_record);

        String text_input_name = mymodel_json.StrIsInObj(DataTpl, "form_input_name_" + lg_user);
        nom_textfield.setHint(text_input_name);


        String text_input_designation = mymodel_json.StrIsInObj(DataTpl, "form_input_designation_" + lg_user);
        designation_textfield.setHint(text_input_designation);

        String text_input_commentaire = mymodel_json.StrIsInObj(DataTpl, "form_input_comment_" + lg_user);
        commentaire_textfield.setHint(text_input_commentaire);


    }


    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate signature controlleur");
        super.onCreate(savedInstanceState);

        mContext = this;
        setContentView(R.layout.signature_controleur);
        mSignaturePad = (SignaturePad) findViewById(R.id.signature_pad);

        commentaire_textfield = findViewById(R.id.commentaire_textfield);
        signature_pad_description = findViewById(R.id.signature_pad_description);

        nom_textfield = findViewById(R.id.nom_textfield);
        designation_textfield = findViewById(R.id.designation_textfield);

        // The name field is focused and the soft keyboard toggled so typing can start at once; the
        // keyboard is hidden again when drawing begins.
        nom_textfield.requestFocus();
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(2, 0);


        // The callbacks use mSaveButton and mClearButton, which are assigned a few lines below;
        // this works because the callbacks run only on touch events, after onCreate has finished.
        mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
                mymodel_hardware.keyboardHide(mContext, nom_textfield);
            }

            @Override
            public void onSigned() {
                mSaveButton.setEnabled(true);
                mClearButton.setEnabled(true);
            }

            @Override
            public void onClear() {
                // With an empty pad neither saving nor clearing is offered.
                mSaveButton.setEnabled(false);
                mClearButton.setEnabled(false);
            }
        });

        mClearButton = (Button) findViewById(R.id.clear_button);
        mSaveButton = (Button) findViewById(R.id.save_button);

        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSignaturePad.clear();
            }
        });

        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save_function();
            }

        });

    }


    /**
     * Saves nothing unless the name field is non-empty; otherwise it only shows a toast. On
     * success it writes the SIGNATURE row first, then encodes the pad as PNG and inserts the image
     * under the same id_signature.
     */
    public void save_function() {
        Log.d(TAG, "mSaveButton");

        String sNom = nom_textfield.getText().toString();
        if (!sNom.equals("")) {

            // These preferences mark the signature mode and edit flag before any data is written.
            mymodel_pref.put_my_value_string_preference(mContext, "mode_activity", "SIGNATURE");

            Log.d(TAG, "sauvegarde la signature");
            Log.d(TAG, "Active la sauvegarde sqlite directe");
            mymodel_pref.put_my_value_boolean_preference(mContext, "is_edit_signature", true);

            String sCommentaire = commentaire_textfield.getText().toString();
            String sDesignation = designation_textfield.getText().toString();
            String id_chassis_to_sign = mymodel_pref.get_my_value_string_preference(mContext, "id_chassis_to_sign");
            Log.d(TAG, "commentaire : " + sCommentaire);
            Log.d(TAG, "id_user : " + id_user);
            Log.d(TAG, "id_session : " + id_session);
            Log.d(TAG, "id_chassis_to_sign : " + id_chassis_to_sign);

            // Insertion SQLite

            JSONObject NewSignature = new JSONObject();

            mymodel_json.PutStrInObj(NewSignature, "id", id_signature);
            mymodel_json.PutStrInObj(NewSignature, "_id_login", id_user);
            mymodel_json.PutStrInObj(NewSignature, "_id_session", id_session);

            // When no chassis selection was stored, the row is saved without chassis_array and
            // only an error is logged.
            if (!print_select_chassis.equals("")) {
                Log.d(TAG,"print_select_chassis : " + print_select_chassis);
                mymodel_json.PutStrInObj(NewSignature, "chassis_array", print_select_chassis.toString());
            } else {
                Log.e(TAG,"insert signature contradictoire attention pas de selection de chassis");

            }


            mymodel_json.PutStrInObj(NewSignature, "text", sCommentaire);
            mymodel_json.PutStrInObj(NewSignature, "nom", sNom);
            mymodel_json.PutStrInObj(NewSignature, "designation", sDesignation);


            // gen_date is called once per field, so created_on and updated_on come from two
            // separate calls.
            mymodel_json.PutStrInObj(NewSignature, "created_on", mymodel_date.gen_date());
            mymodel_json.PutStrInObj(NewSignature, "updated_on", mymodel_date.gen_date());

            mymodel_json.PutStrInObj(NewSignature, "android", "1");

            mymodel_json.PutStrInObj(NewSignature, "sended", "0");


            Log.d(TAG, "NewSignature => " + NewSignature);
            // The row is inserted before the image so both exist under id_signature even if image
            // encoding then fails.
            mymodel_sqlite.insert_into_sqlite(mActivity, "SIGNATURE", NewSignature);


            Bitmap newBitmap = mSignaturePad.getTransparentSignatureBitmap();

            // conversion du bitmap en array
            Log.d(TAG, "conversion du bitmap en array");
            try {
                int size = newBitmap.getRowBytes() * newBitmap.getHeight();
                Log.d(TAG, "taille " + size);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                newBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byteArray = stream.toByteArray();
                // No button object is passed, unlike the other signature screen.
                mymodel_signature.InsertMeSignature(mContext, mActivity, byteArray, "SIGNATURE", id_signature, null);
            } catch (Exception e) {
                // A failure here is only printed; the SIGNATURE row inserted above stays in place.
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "Nom obligatoire");
            // The toast is the user's only sign that the name is required.
            mymodel_toast.toast(mContext, "Nom obligatoire", 0);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        // Balances the registration done in onResume.
        unregisterReceiver(mMessageReceiver);
        mymodel_broadcast.remove_broadcast(this, "generic_act", mMessageReceiver);
    }

    // ACTION BUTTON


    public void onBackPressed() {
        BackDirective();
    }

    /**
     * Clears the pad, then asks the app service to go back one step.
     */
    public void BackDirective() {
        mSignaturePad.clear();
        MainApp.service.activityBack(mActivity, 1);

    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {


            // The extras may be null; the read of change_get_id_item below sits in a try block so
            // a missing bundle is caught there.
            Bundle extras = intent.getExtras();

            /*
             *
             * RECUPERATION
             *
             */

            JSONObject button_object = mymodel_extra.GetExtraJson("button_object_str", extras);
            String function_name_btn = mymodel_json.StrIsInObj(button_object, "function_name");


            try {
                String change_get_id_item = extras.getString("change_get_id_item");
                Log.v(TAG, "RECEPTION OK change_get_id_item => " + change_get_id_item);

                if (change_get_id_item == null) {
                    change_get_id_item = "";
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            // A missing function name becomes "" so the equals checks below never run on null.
            if (function_name_btn == null) {
                function_name_btn = "";
            }

            Log.i(TAG, "BROADCAST function_name_btn NAME RECU " + function_name_btn);


            if (function_name_btn.equals("BackDirective")) {
                Log.i(TAG, "Active BackDirective");
                BackDirective();
            }

            // Ignores the received button object and navigates to a fixed template page, then
            // finishes this activity so it is not returned to.
            if (function_name_btn.equals("SignatureEnd")) {
                Log.i(TAG, "Active SignatureEnd");


                JSONObject button_object3 = new JSONObject();
                mymodel_json.PutStrInObj(button_object3, "_id_page", "ofv6KGnY");

                Log.i(TAG, "id page ok pour ce bouton donc redirection ");
                mymodel_tpl.data_tpl_to_intent(mActivity, button_object3);
                finish();

            }

            if (function_name_btn.equals("GoToActivityDirective")) {

                // Navigation happens only when a button object arrived and it names a non-empty
                // _id_page; a null object is only logged.
                if (button_object != null) {

                    String id_page_btn = mymodel_json.StrIsInObj(button_object, "_id_page");

                    Log.i(TAG, "button_object ok donc redirection");
                    if (!id_page_btn.equals("")) {

                        Log.i(TAG, "id page ok pour ce bouton donc redirection ");

                        mymodel_tpl.data_tpl_to_intent(mActivity, button_object);

                    }
                } else {
                    Log.e(TAG, "button_object est NULL ! ");
                }

            }
        }
    };

}
