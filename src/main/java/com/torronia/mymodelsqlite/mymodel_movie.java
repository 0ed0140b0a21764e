/*
 * Records a newly captured MP4 file against a parent row, removes such records again, and counts
 * the files attached to a row. InsertMeSwitch copies its arguments into static fields and then
 * calls addFichier, which reads only those fields, so addFichier depends on InsertMeSwitch having
 * run first. When the parent row already exists in SQLite, addFichier writes the file record
 * straight into the <table>_file table. Otherwise it appends the record to a JSON draft kept in
 * preferences under ObjectTmp<table>, and in both cases it then broadcasts FinishPhoto.
 * RemoveFichier soft-deletes a file in both stores, and CountPhotoFct counts files from a JSON
 * object or from SQLite.
 */
package com.torronia.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mymodel_movie {


    public static Context mContext;
    public static Activity mAct;
    public static String TAG = "mm_photo";

    /**
     * Parent table and row id set by InsertMeSwitch; addFichier derives the <table>_file table and
     * the form file name from get_tbl_name.
     */
    public static String get_tbl_name, get_id_parent, mode_activity = "";

    private static Uri fileUri;
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;


    public static byte[] data;



    /**
     * Template of the calling screen; only its network_record key is read, to decide whether an
     * inserted file is queued for upload.
     */
    private static JSONObject DataTpl = new JSONObject();

    public static String current_id_session = "";

    /**
     * Id given by the caller, used as both the id and the name of the file record; the extension
     * is fixed to mp4.
     */
    private static String id_file_mp4 = "", ext_file_mp4 = "mp4";


    /**
     * Returns msg_switch, which stays the empty string; the video file is only used to log its
     * path.
     */
    public static String InsertMeSwitch(Context ctx, Activity act, File mVideoFile, JSONObject DataTplX, String tbl_name, String get_id_parent_x, String unique_id_file) {
        String msg_switch = "";
        mContext = ctx;
        Log.d(TAG, "FONCTION InsertMeSwitch");

        DataTpl = DataTplX;



        Log.d(TAG, "tbl_name => " + tbl_name);

        mAct = act;

        get_tbl_name = tbl_name;
        get_id_parent = get_id_parent_x;

        id_file_mp4 = unique_id_file;

        // Session chosen earlier (mymodel_modale writes this key when a dialog button is pressed);
        // it goes into the record's _id_session field.
        current_id_session = mymodel_pref.get_my_value_string_preference(mAct, "id_selected_SESSION");


        String filename_jpeg = id_file_mp4 + "." + ext_file_mp4;


        Log.d(TAG, "filename_jpeg : " + filename_jpeg);


        Log.d(TAG, "pour info chemin du fichier stocké : " + mVideoFile.getAbsolutePath());
        addFichier();
        return msg_switch;
    }


    public static void addFichier() {
        Log.d(TAG, "**************************************************************");
        Log.d(TAG, "Nouveau fichier MP4 " + id_file_mp4 + " ");


        Boolean is_edit_sqlite = false;

        // A non-null result means the parent row is already saved in SQLite, which selects direct
        // insertion; null selects the preference draft.
        JSONObject ObjectSqlite = mymodel_sqlite.get_tbl_sqlite(mAct, get_tbl_name, "id", get_id_parent, "", "");

        if(ObjectSqlite != null) {
            Log.d(TAG, "je suis en mode édition SQLITE car cette id " + get_id_parent + " est présent dans la base sqlite");
            is_edit_sqlite = true;
        } else {
            Log.d(TAG, "je suis en mode édition TMP car cette id " + get_id_parent + " est PAS présent dans la base sqlite");
        }



        Log.d(TAG, "LECTURE DES FICHIERS DE XXX EN MEMOIRE TEMPORAIRE");

        Log.d(TAG, "id session en cours  : " +current_id_session);

        int countfile_tmp = 0;

        int countfile_sqlite = 0;


        Log.d(TAG, "count_file_tmp : " + countfile_tmp);
        Log.d(TAG, "count_file_sqlite : " + countfile_sqlite);

        String _id_login = mymodel_pref.get_my_value_string_preference(mContext, "id_login");

        int last_pos = 1;




        Log.d(TAG, "Position pour ce nouveau fichier : " + last_pos);


        // The form description of the file table is searched for fields named _id_session and
        // _id_login, for example in article_file_form.json for table article; each key is added to
        // the record only when its field exists.
        JSONObject ObjectForm = mymodel_json.get_tbl_json_tpl(mAct, get_tbl_name+"_file_form.json", "name", "_id_session", "", "");
        JSONObject ObjectFormLogin = mymodel_json.get_tbl_json_tpl(mAct, get_tbl_name+"_file_form.json", "name", "_id_login", "", "");


        JSONObject ObjectFichierImg = new JSONObject();



        // Fixed fields of the new record: sended starts at 0, an empty deleted_on marks it live,
        // created_on and updated_on each take a generated date, and article_id links it to the
        // parent row.
        try {
            ObjectFichierImg.put("id", id_file_mp4);
            ObjectFichierImg.put("name", id_file_mp4);
            ObjectFichierImg.put("android", "1");
            ObjectFichierImg.put("ext", ext_file_mp4);
            ObjectFichierImg.put("sended", "0");

            ObjectFichierImg.put("article_id", get_id_parent);


            // pos is stored as text taken from last_pos, which is 1 here.
            ObjectFichierImg.put("pos", last_pos + "");

            ObjectFichierImg.put("created_on", mymodel_date.gen_date());
            ObjectFichierImg.put("updated_on", mymodel_date.gen_date());
            ObjectFichierImg.put("deleted_on", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        if(ObjectFormLogin != null) {
            Log.d(TAG, "le champ _id_login existe ajout valeur de id login " + _id_login);
            mymodel_json.PutStrInObj(ObjectFichierImg, "_id_login", _id_login);
        }


        if(ObjectForm != null) {
            Log.d(TAG, "le champ _id_session existe");

            try {
                Log.d(TAG, "Ajoute dans objet fichier valeur id session " + get_id_parent);
                ObjectFichierImg.put("_id_session", current_id_session);

            } catch (JSONException e) {
                e.printStackTrace();
            }



        } else {
            Log.d(TAG, "le champ _id_session existe pas");
        }

        if(is_edit_sqlite) {
            Log.d(TAG, "MODE DIRECT AJOUT dans session " + current_id_session);

            String get_tbl_name_file = get_tbl_name + "_file";

            Log.d(TAG, "get_tbl_name_file : " + get_tbl_name_file);

            mymodel_sqlite.insert_into_sqlite(mAct, get_tbl_name_file, ObjectFichierImg);


            // The upload is queued only when network_record is exactly the text true, and it is
            // queued with the parent table name, not the _file name.
            String network_record = mymodel_json.StrIsInObj(DataTpl, "network_record");
            if(network_record.equals("true")) {
                Log.e(TAG, "Envoyer sur le reseau");
                mymodel_upload_file.QueueUploadFileUploadOne(mAct, get_tbl_name, ObjectFichierImg);
            } else {
               Log.v(TAG, "Pas Envoyer sur le reseau => " + DataTpl);
            }

        }


        if(is_edit_sqlite == false) {
            Log.d(TAG, "MODE TEMPORAIRE AJOUT");

            JSONObject ObjectTmp = null;

            // The draft for table X lives under the preference key ObjectTmpX; new files go into
            // its children array, which is created when the key is missing or unreadable.
            ObjectTmp = mymodel_pref.get_my_value_object_preference(mAct, "ObjectTmp" + get_tbl_name);


            JSONArray MyArrayImg = null;
            if (!ObjectTmp.has("children")) {
                Log.d(TAG, "pas de clé children pour cet élément");
                MyArrayImg = new JSONArray();
            } else {
                Log.d(TAG, "il y a clé children pour cet élément");
                try {
                    MyArrayImg = ObjectTmp.getJSONArray("children");
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyArrayImg = new JSONArray();
                }
            }

            if (MyArrayImg != null) {
                MyArrayImg.put(ObjectFichierImg);
                Log.d(TAG, "MyArrayImg est maintenant => " + MyArrayImg.toString());
                try {
                    ObjectTmp.put("children", MyArrayImg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                Log.d(TAG, "ObjectTmp est maintenant => " + ObjectTmp.toString());


                // The whole draft is written back as a string, replacing the stored one.
                mymodel_pref.put_my_value_string_preference(mAct, "ObjectTmp" + get_tbl_name, ObjectTmp.toString());

            }
        }  else {
            Log.d(TAG, "mode_edit pas égal à vide => (" + is_edit_sqlite + ")");
        }



        // send broadcast
        String current_broadcast_name = mymodel_pref.get_my_value_string_preference(mContext, "current_broadcast_name");
        // Sent after either storage path, on the app's local bus where the camera screen listens
        // (create_broadcast), to the action name held in current_broadcast_name.
        JSONObject mObj = new JSONObject();
        mymodel_json.PutStrInObj(mObj, "function_name", "FinishPhoto");
        mymodel_json.PutStrInObj(mObj, "broadcast_name", current_broadcast_name);
        mymodel_broadcast.send_broadcast_obj(mAct, mObj);

    }







    /**
     * Marks one file as deleted without checking which store holds it. The child with the same id
     * is dropped from the preference draft, and the matching <table>_file row gets deleted_on and
     * updated_on set to the current date. mFichier_click must hold an id key; ext is only logged.
     */
    public static void RemoveFichier(Activity act, HashMap<String, String> mFichier_click, String get_tblname) {



        String id_file_click = mFichier_click.get("id");
        String ext_file_click = mFichier_click.get("ext");


        Log.d(TAG, "id_file_click   : " + id_file_click);
        Log.d(TAG, "ext_file_click   : " + ext_file_click);


        String tbl_name = get_tblname;

        Log.d(TAG, "DeleteMe START " + tbl_name);

        Log.d(TAG, "id_up : " + id_file_click);



            JSONObject UpdateObject = new JSONObject();

        try {
            UpdateObject.put("deleted_on", mymodel_date.gen_date());
            UpdateObject.put("updated_on", mymodel_date.gen_date());

        } catch (JSONException e) {
            e.printStackTrace();
        }


        JSONObject ObjectTmp = mymodel_pref.get_my_value_object_preference(act, "ObjectTmp" + tbl_name);



        Log.d(TAG, "ObjectTmp avant supprimer : " + ObjectTmp);


        //OBJECT DELETE TMP
        JSONArray ObjectTmpChildren = mymodel_json.ArrayIsInObj(ObjectTmp, "children");

        int LengthChildren = mymodel_json.LengthJSonArray(ObjectTmpChildren);


        Log.d(TAG, "LengthChildren : " + LengthChildren);


        for(int i = 0; i < LengthChildren; i ++) {

            JSONObject ObjectTmpChild = mymodel_json.ObjIsInArrayIndex(ObjectTmpChildren, i);
            String id_test_photo = mymodel_json.StrIsInObj(ObjectTmpChild, "id");

            Log.d(TAG, "id_test_photo : " + id_test_photo);
            // A child whose id equals the clicked id is removed in place from the children array.
            if(id_test_photo.equals(id_file_click)) {
                Log.d(TAG, "trouve element a supprimer : " + ObjectTmpChild);
                ObjectTmpChildren.remove(i);
            }
        }

        Log.d(TAG, "ObjectTmpChildren deviens : " + ObjectTmpChildren);

        // children is dropped and the filtered array is passed back under the same key before the
        // draft is saved.
        ObjectTmp.remove("children");
        Log.d(TAG, "ObjectTmp deviens : " + ObjectTmp );


        mymodel_json.PutArrayInArray(ObjectTmp, "children", ObjectTmpChildren);


        Log.d(TAG, "ObjectTmp après supprimer : " + ObjectTmp );





        mymodel_pref.put_my_value_string_preference(act, "ObjectTmp"+tbl_name, ObjectTmp.toString());




        String table_name_file_photo = tbl_name + "_file";

        // The SQLite update runs even when the file existed only in the draft; it targets the row
        // whose id matches.
        mymodel_sqlite.update_sqlite(act, table_name_file_photo, UpdateObject, "id", id_file_click);
    }





    /**
     * Returns 0 when this_tbl does not exist in SQLite or ResultFile is null. If ResultFile has a
     * children array, its length is the count, so three children give 3. Otherwise the rows of
     * this_tbl with an empty deleted_on and the given article_id are counted.
     */
    public static int CountPhotoFct(Context ctx, JSONObject ResultFile, String this_tbl, String article_id) {
        int i = 0;
        if (mymodel_sqlite.check_tbl_exist(ctx, this_tbl)) {
            if(ResultFile != null) {
                JSONArray childrens = null;

                int count_photo = 0;

                if(ResultFile.has("children")) {
                    try {
                        childrens = ResultFile.getJSONArray("children");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A children value that is not an array leaves childrens null and the count at
                    // 0.
                    if(childrens != null) {
                        try {
                            count_photo = childrens.length();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    Log.d(TAG, "count_photo json : " + count_photo);
                } else {

                    Log.e(TAG, "RESULT FILE EST NULL ");



                    // The filter pairs deleted_on with two double-quote characters and article_id
                    // with the given id; for article 42 the values read ""|42.
                    JSONArray liste_items = mymodel_sqlite.get_tbl_liste_sqlite_json(ctx, this_tbl, "deleted_on|article_id", "\"\"|" + article_id, "", "", "");
                    if (liste_items != null) {
                        count_photo = liste_items.length();
                        Log.d(TAG, "count_photo sqlite : " + count_photo);
                    }



                }

                i = count_photo;
            } else {
                Log.e(TAG, "ResultFile est NULL");
            }

            Log.d(TAG, "count_photo : " + i);
        }


        return i;
    }

}
