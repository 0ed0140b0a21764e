/*
 * Shows a confirmation dialog whose message and controls come from SQLite rows for one toolbar id.
 * The message comes from the TOOLBAR row in the user's language; in edit mode the update text is
 * used when present. Each TOOLBAR_CHILDREN row, in pos order, becomes either a text field or a
 * button in the btn_zone row. A button click fills a JSON command, copies the typed field values
 * into it, sends it by broadcast and closes the dialog. The command is built on
 * button_object_recover, or on the button's own row when that is null. A button whose
 * function_name is cancel only closes the dialog.
 */
package com.torronia.mymodelsqlite.mymodel_gui_comp;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torronia.R;
import com.torronia.mymodelsqlite.mymodel_broadcast;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_locale;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_sqlite;

import org.json.JSONArray;
import org.json.JSONObject;

public class gui_popup_yesno {
    static final String TAG = "MM_gui_popup_yesno";

    public static void gui_popup_yesno(final Activity mAct, JSONObject button_object_recover, final String toolbar_id, final JSONObject new_obj_selected) {
        Log.i(TAG, "BackDirectivePopup : " + toolbar_id);

        // Read once when the dialog is built; the value "edit" selects the update message below.
        // equals is called on the result directly, so a null here would throw.
        final String mode_edit_value = mymodel_pref.get_my_value_string_preference(mAct, "pref_mode_edit_value");
        Log.i(TAG, "mode_edit_value ? : " + mode_edit_value);

        // Captured at build time and later written as id_to_update on every command the buttons
        // send.
        final String IdExist = mymodel_json.StrIsInObj(new_obj_selected,"id");
        Log.i(TAG, "Envoie IdExist ? : " + IdExist);



        String  lang = mymodel_locale.get_lg_user(mAct);
        //BEGIN OF DIALOG
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mAct, R.style.AlertDialogCustom);
        View dialog_view = mAct.getLayoutInflater().inflate(R.layout.layout_custom_dialog, null);
        LinearLayout FrameButtonGl = (LinearLayout) dialog_view.findViewById(R.id.btn_zone);

        alertDialog.setView(dialog_view);
        //
        //request data
        // guillemets doublés pour rester dans le littéral SQL
        String toolbar_id_sql = String.valueOf(toolbar_id).replace("\"", "\"\"");
        // Escaping turns a"b into a""b, so the WHERE compares against the whole id. The same
        // escaped value is reused in the children query below.
        JSONObject toolbar_data = mymodel_sqlite.get_tbl_sqlite_raw(mAct, "SELECT * from " + "TOOLBAR" + " WHERE id" + " = " + "\"" + toolbar_id_sql + "\"");
        Log.i(TAG, "toolbar_data : " + toolbar_data);
        //
        String text = "";
        Log.i(TAG, "mode_edit_value : " + mode_edit_value);
        // In edit mode the text_update_<lang> column wins and falls back to text_<lang> when it is
        // empty; any other mode reads only text_<lang>. With lang fr, for example, the columns are
        // text_update_fr and text_fr.
        if (mode_edit_value.equals("edit")){
            Log.i(TAG, "je suis en mode mise \u00e0 jour d'un \u00e9l\u00e9ment sqlite existant");
            Log.i(TAG, "toolbar_data ? => " + toolbar_data);
            text = mymodel_json.StrIsInObj(toolbar_data,"text_update_"+lang);

            if(text.equals("")){
                Log.i(TAG, "texte update existe pas donc je prend text normal");
                text = mymodel_json.StrIsInObj(toolbar_data,"text_"+lang);
            }else{
                Log.i(TAG, "texte update existe   donc je prend text update");
            }
        }else{
            Log.i(TAG, "je suis en mode cr\u00e9ation (pas encore sqlite)");
            text = mymodel_json.StrIsInObj(toolbar_data,"text_"+lang);
        }
        Log.i(TAG, "text : " + text);


        //
        TextView warning_msg = dialog_view.findViewById(R.id.warning_msg);
        warning_msg.setText(text);
        //
        final AlertDialog dialog = alertDialog.create();
        //
        //request data children
        String req_children = "SELECT * from " + "TOOLBAR_CHILDREN" + " WHERE _id_toolbar" + " = " + "\"" + toolbar_id_sql + "\"" + " ORDER BY " + "pos" + " " + "asc";
        // The same query string is kept as req_recovery and run again at click time. Each click
        // therefore re-reads the children and relies on them coming back in the same order as when
        // the views were built.
        JSONArray tbl_liste_sqlite_jsonS = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mAct, req_children);
        int array_length = mymodel_json.LengthJSonArray(tbl_liste_sqlite_jsonS);
        String[] listItems = new String[array_length];
        //fct dynamique
        for (int i = 0; i < array_length; i++) {
            JSONObject B_data = mymodel_json.ObjIsInArrayIndex(tbl_liste_sqlite_jsonS, i);
            String buttontext = mymodel_json.StrIsInObj(B_data, "title_" + lang);
            listItems[i] = buttontext;
            //
            //SI BOUTTON OU CHAMP SAISIE TEXTE
            //Champ saisie
            if(mymodel_json.StrIsInObj(B_data, "type").equals("input")) {
                EditText tv_1 = new EditText(mAct);

                // The field's view id is its row index i, which is how the click handler finds it
                // again with findViewById(i). Buttons also take index ids, but only rows of type
                // input are looked up as EditText.
                tv_1.setId(i);
                Log.v(TAG,"Add champ texte pour demande info sur index : "+i);
                tv_1.setText("");
                tv_1.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams my_layout = new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.MATCH_PARENT);
                // With zero width, weight 2 against the buttons' weight 1 gives a text field twice
                // a button's share of the row.
                my_layout.weight = 2;
                tv_1.setLayoutParams(my_layout);
                FrameButtonGl.addView(tv_1);
                tv_1.requestFocus();
            }
            //Boutton
            else{
                Button myButton = new Button(mAct);
                myButton.setText(buttontext);
                myButton.setId(i);
                String req_recovery = req_children;
                myButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // The cancel check uses the clicked row's own function_name, even when a
                        // recovered object supplies the command.
                        final String button_function = mymodel_json.StrIsInObj(B_data, "function_name");
                        String broadcast_name = mymodel_pref.get_my_value_string_preference(mAct, "current_broadcast_name");

                        // An empty current_broadcast_name preference falls back to generic_act.
                        if (broadcast_name.equals("")) {
                            broadcast_name = "generic_act";
                        }

                        JSONObject button_object_send_2;
                        button_object_send_2 = new JSONObject();




                        //recupere nomenclature
                        JSONObject button_object = button_object_recover;
                        //si vide je recupere celle en cours
                        if (button_object == null) {
                            // Here button_object refers to the very same JSONObject as this
                            // button's row, not a separate one.
                            button_object = B_data;
                        }


                        // Read before the branch below can overwrite function_name, so the
                        // non-switch case writes back the command's own name.
                        String function_name_recovered = mymodel_json.StrIsInObj(button_object, "function_name");


                        Log.v(TAG, "function_name ? " + function_name_recovered);
                        if (button_function.equals("cancel")) {
                            dialog.cancel();
                            return;
                        }


                        // Both flags are set on every command sent from this dialog, before any
                        // field values are added.
                        mymodel_json.PutStrInObj(button_object, "force_save", "true");
                        mymodel_json.PutStrInObj(button_object, "remove_max_value_check", "true");


                        String IdExistTest = mymodel_json.StrIsInObj(new_obj_selected,"id");
                        Log.v(TAG, "Ajoute new_obj_selected =" + new_obj_selected);
                        Log.v(TAG, "Ajoute IdExistTest "+IdExistTest);
                        // When the selected object carries an id, the command becomes
                        // SwitchToAnotherEle with that id as id_item and the whole selected object
                        // serialized as a string. Otherwise it keeps its original function name.
                        if(!IdExistTest.equals("")){
                            mymodel_json.PutStrInObj(button_object, "id_item",IdExistTest);
                            mymodel_json.PutStrInObj(button_object, "function_name", "SwitchToAnotherEle");
                            mymodel_json.PutStrInObj(button_object, "new_obj_selected",new_obj_selected.toString());
                        }else{
                            mymodel_json.PutStrInObj(button_object, "function_name", function_name_recovered);

                        }


                        //Là je récupère les infos des champs texte du formulaire pour les ajouter à l'objet JSON défini dans la nomenclature
                        Log.v(TAG, "debut recup info form");
                        JSONArray tbl_liste_sqlite_jsonS = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mAct, req_recovery);
                        int array_length = mymodel_json.LengthJSonArray(tbl_liste_sqlite_jsonS);
                        //fct dynamique
                        for (int i = 0; i < array_length; i++) {
                            final JSONObject B_data = mymodel_json.ObjIsInArrayIndex(tbl_liste_sqlite_jsonS, i);
                            final String id_menu = mymodel_json.StrIsInObj(B_data, "id");
                            final String type_menu = mymodel_json.StrIsInObj(B_data, "type");
                            Log.v(TAG, "id_menu : " + id_menu +" - "+type_menu);

                            //ajout key nom / valeur
                            mymodel_json.PutStrInObj(button_object, "id_to_update",IdExist);
                            if(!type_menu.equals("input")){
                                //les éléments qui ne sont pas "input" n'ajoutent rien au broadcast
                            }else{
                                // The field is found by the row index given as its id at build
                                // time; a null result skips that value.
                                EditText tv_11 = (EditText) FrameButtonGl.findViewById(i);
                                Log.v(TAG, "tv_11 test : " + id_menu);
                                if(tv_11 != null){
                                    Log.v(TAG, "tv_11 test OK : " + id_menu);
                                    String str = tv_11.getText().toString();
                                    Log.v(TAG, "tv_11 test OK ajoute KV : " + id_menu +" => " + str);
                                    // The typed text is stored under the row's id column, so each
                                    // input row's id becomes a key in the command. An empty field
                                    // still adds its key with an empty string.
                                    mymodel_json.PutStrInObj(button_object, id_menu, str);
                                }
                            }
                        }
                        //ICI J'ENVOIE le broadcast

                        Log.v(TAG,"launch intent");

                        //a la fin du forch je met broadcast name
                        mymodel_json.PutStrInObj(button_object, "broadcast_name", broadcast_name);

                        mymodel_broadcast.send_broadcast_obj(mAct, button_object);

                        dialog.cancel();
                    }
                });
                Log.v(TAG,"Ajoute  button "+i);
                LinearLayout.LayoutParams my_layout = new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.MATCH_PARENT);
                my_layout.weight = 1;

                myButton.setLayoutParams(my_layout);
                //
                FrameButtonGl.addView(myButton);

            }


        }

        final Window window = dialog.getWindow();
        // Désactiver l'effet d'assombrissement
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Ajouter une couleur de fond
        window.setBackgroundDrawableResource(android.R.color.white);




        //
        Window mWindow = dialog.getWindow();
        mWindow.setBackgroundDrawableResource(android.R.color.transparent);

        mWindow.requestFeature(Window.FEATURE_NO_TITLE);



        // The dialog is shown only after every control has been added to btn_zone.
        dialog.show();

        // Width is widened to MATCH_PARENT only after show(). The current attributes are copied
        // first so the other window settings are kept.
        WindowManager.LayoutParams dialog_parame = new WindowManager.LayoutParams();
        dialog_parame.copyFrom(dialog.getWindow().getAttributes());
        dialog_parame.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(dialog_parame);

    }

}
