package com.torronia.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mymodel_signature {

    //global
    public static String TAG = "mm_photo";
    public static String current_id_session = "";
    public static JSONObject button_object;
    public static byte[] data;

    //local
    private static String new_id_file = "";
    private static Context mContext;
    private static Activity mAct;
    private static String get_tbl_name;
    private static String get_id_parent;
    private static String broadcast_name = "";
    private static JSONObject FieldSessionExist;


    public static String InsertMeSignature(Context mContextR,Activity mActR, byte[] DataR, String tbl_name,String id_parent,JSONObject mModelObject) {

        //reception Global
        mContext = mContextR;
        button_object = mModelObject;
        if (button_object == null){
            button_object = new JSONObject();
        }

        Log.d(TAG,"FONCTION InsertMeSwitch");
        Log.d(TAG,"button_object : "+button_object);

        broadcast_name = mymodel_pref.get_my_value_string_preference(mActR,"current_broadcast_name");


        Log.d(TAG,"tbl_name => "+tbl_name);

        //reception local
        mAct = mActR;
        get_tbl_name = tbl_name;
        get_id_parent = id_parent;
        data = DataR;

        // id de la session courante !
        current_id_session = mymodel_pref.get_my_value_string_preference(mContext,"id_selected_SESSION");


        // définit l'id du fichier
        new_id_file = mymodel_string.gen_uuid();
        Log.d(TAG,"new_id_file "+new_id_file);


        final String filename_png = new_id_file+".png";
        Log.d(TAG,"filename_png: "+filename_png);


        //création d'un répertoire spécifique !
        // teste si le champ _id_session existe pour adapter le chemin du répertoire d'enregistrement !
        // note : si le champ n'est pas présent les photos des formulaires qui auront la même id se superposeront !
        FieldSessionExist = mymodel_json.get_tbl_json_tpl(mAct,get_tbl_name+"_file_form.json","name"
                ,"_id_session","","");


        final File mediaFile;
        final File mediaStorageDir;

        //si le champ existe on met les fichiers dans un sous répertoire avec l'id de la session !
        if (FieldSessionExist != null){
            Log.d(TAG,"le champ _id_session existe");
            mediaStorageDir = mymodel_file.mkdirspec(get_tbl_name,current_id_session);
        }else{
            // si le champ existe pas !
            Log.d(TAG,"le champ _id_session existe pas");
            mediaStorageDir = mymodel_file.mkdirspec(get_tbl_name,"");
        }
        Log.d(TAG,"mediaStorageDir.getPath() "+mediaStorageDir.getPath());
        mediaFile = new File( mediaStorageDir.getPath() + File.separator + filename_png);

        // valeurs propres à cet appel, restituées au moment de l'ajout du fichier
        final String cb_id_file = new_id_file;
        final String cb_tbl_name = get_tbl_name;
        final String cb_id_parent = get_id_parent;
        final Activity cb_act = mAct;
        final Context cb_context = mContext;
        final JSONObject cb_button_object = button_object;
        final String cb_broadcast_name = broadcast_name;


        Glide.with(mContext).load(data).asBitmap().override(600, 800).into(new SimpleTarget<Bitmap>(600,800) {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {

                Bitmap mBitmap = Bitmap.createScaledBitmap(bitmap, 600, 800, false);

                Log.i(TAG, "Bitmap Dimen : " + mBitmap.getWidth());
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                mBitmap.compress(Bitmap.CompressFormat.PNG, 90, bos);


                FileOutputStream fos = null;
                try {



                    byte[] bitmapData = bos.toByteArray();

                    //
                    // write the bytes in file
                    //
                    String file_name = mediaFile.getAbsolutePath();
                    Log.i(TAG, "écriture du fichier OK x2 :) " + file_name);
                    fos = new FileOutputStream(mediaFile);


                    fos.write(bitmapData);
                    fos.close();

                    if (mediaFile.exists()) {
                        Log.i(TAG, "APRES ENREGISTREMENT PHOTO le fichier existe OK :) " + mediaFile.getAbsolutePath());

                        // le fichier existe
                        Log.i(TAG, "PROCEDE A JOUT FICHIER dans table " +get_tbl_name + " " + file_name);



                        get_tbl_name = cb_tbl_name;
                        get_id_parent = cb_id_parent;
                        mAct = cb_act;
                        mContext = cb_context;
                        button_object = cb_button_object;
                        broadcast_name = cb_broadcast_name;
                        addFichier(file_name,cb_id_file);

                    } else {
                        Log.i(TAG, "APRES ENREGISTREMENT PHOTO le fichier existe pas :( " + mediaFile.getAbsolutePath());
                        mymodel_toast.toastStd(mContext, "APRES ENREGISTREMENT PHOTO le fichier existe pas :( ", 1000);
                    }


                } catch (IOException e) {
                    Log.i(TAG, "écriture du fichier KO :( " + filename_png);
                    e.printStackTrace();
                } finally {
                    if (null != fos) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            // Ignore
                        }
                    }
                }
            }
        });

        return filename_png;

    }

    private static void addFichier(String file_nameR, String file_id) {

        // file_id : id donné au fichier
        // file_nameR : nom du fichier avec extension


        Log.d(TAG,"**************************************************************");


        String file_name = file_nameR;


        Log.d(TAG, "Nouveau fichier, id fichier : " + file_id + " ");
        Boolean edit_mode_sqlite = false;

        current_id_session = mymodel_pref.get_my_value_string_preference(mContext, "id_selected_SESSION");
        String get_id_login = mymodel_pref.get_my_value_string_preference(mContext, "id_login");


        Log.d(TAG, "current_id_session : " + current_id_session + " ");
        Log.d(TAG, "get_id_login : " + get_id_login + " ");


        // recherche si on est en mode édition SQLITE ou en mode édition TMP
        JSONObject recordSQL = mymodel_sqlite.get_tbl_sqlite(mAct, get_tbl_name, "id", get_id_parent, "", "");
        if (recordSQL != null) {
            Log.d(TAG, "je suis en mode édition SQLITE car cette id " + get_id_parent + " est présent dans la base sqlite");
            edit_mode_sqlite = true;
        } else {
            Log.d(TAG, "je suis en mode édition TMP car cette id " + get_id_parent + " est PAS présent dans la base sqlite");
            edit_mode_sqlite = false;
        }


//comptes les fichiers de cet article pour calculer la position du nouveau fichier !
        int count_sqlteurall = 0;
        if (!edit_mode_sqlite) {
            count_sqlteurall = mymodel_json.LengthJSonArray(mymodel_json.ArrayIsInObj(mymodel_pref.get_my_value_object_preference(mAct, "ObjectTmp" + get_tbl_name), "children"));
        }




        int count_file_sqlite = count_sqlteurall;




        //count fichier tmp

        String filetable_name = get_tbl_name + "_file";
        JSONArray mData = mymodel_sqlite.get_tbl_liste_sqlite_json(mAct, filetable_name, "article_id|deleted_on", get_id_parent + "|\"\"", "", "", "");
        int count_file_tmp = mymodel_json.LengthJSonArray(mData);
        Log.d(TAG, "count_file_tmp  : " + count_file_tmp);

         Log.d(TAG, "LECTURE DES FICHIERS DE XXX EN MEMOIRE TEMPORAIRE");
        Log.d(TAG, "id session en cours  : " + current_id_session);
        Log.d(TAG, "count_file_tmp : " + count_file_tmp);
        Log.d(TAG, "count_file_sqlite : " + count_file_sqlite);

        int position = 0;

        // on ajoute 1 car on ajoute un fichier
        position = count_file_tmp + count_file_sqlite + 1;
        Log.d(TAG, "Position pour ce nouveau fichier : " + position);


        JSONObject session_field = mymodel_json.get_tbl_json_tpl(mAct, get_tbl_name + "_file_form.json", "name", "_id_session", "", "");
        JSONObject login_field = mymodel_json.get_tbl_json_tpl(mAct, get_tbl_name + "_file_form.json", "name", "_id_login", "", "");


        JSONObject file_obj = new JSONObject();


        try {
            file_obj.put("id", file_id);
            file_obj.put("name", file_name);
            file_obj.put("android", "1");
            file_obj.put("ext", "png");
            file_obj.put("sended", "0");
            file_obj.put("article_id", get_id_parent);
            file_obj.put("pos", "" + position);
            file_obj.put("created_on", mymodel_date.gen_date());
            file_obj.put("updated_on", mymodel_date.gen_date());
            file_obj.put("deleted_on", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // si la table contient un champ _id_session on le remplit !


        //ajouter les champs préremplis
        if (session_field != null) {
            Log.d(TAG, "le champ _id_session existe");
            Log.d(TAG, "Ajoute dans objet fichier valeur id session " + get_id_parent);

            if (current_id_session.equals("")){
                Log.e(TAG,"ATTENTION VALEUR DE ID SESSION EST VIDE");
            }

            mymodel_json.PutStrInObj(file_obj, "_id_session", current_id_session);

        } else {
            Log.d(TAG, "le champ _id_session existe pas");
        }

        if (login_field != null) {
            Log.d(TAG, "le champ _id_login existe");
            Log.d(TAG, "Ajoute dans objet fichier valeur id session " + get_id_parent);

            if (get_id_login.equals("")){
                Log.e(TAG,"ATTENTION VALEUR DE get_id_login EST VIDE");
            }

            mymodel_json.PutStrInObj(file_obj, "_id_login", get_id_login);

        } else {
            Log.d(TAG, "le champ _id_login existe pas");
        }



        if (edit_mode_sqlite) {

            Log.d(TAG, "MODE DIRECT AJOUT dans session " + current_id_session);


            // l'insertion dans la table SQLITE peut se faire directement !

            final String get_tbl_name_file = get_tbl_name + "_file";

            Log.d(TAG, "get_tbl_name_file : " + get_tbl_name_file);

            final JSONObject insert_object = file_obj;

            Log.d(TAG, "insert_object : " + insert_object);

            mymodel_sqlite.insert_into_sqlite(mAct, get_tbl_name_file, insert_object);

        }
        //ajout fichier en mode tmp
        if (!edit_mode_sqlite) {
            Log.d(TAG, "MODE TEMPORAIRE AJOUT");
            JSONObject Mydata = mymodel_pref.get_my_value_object_preference(mAct, "ObjectTmp" + get_tbl_name);
            JSONArray MyArrayImg;

            if (!Mydata.has("children")) {
                Log.d(TAG, "pas de clé children pour cet élément");
                MyArrayImg = new JSONArray();
            } else {
                Log.d(TAG, "il y a clé children pour cet élément");
                try {
                    MyArrayImg = Mydata.getJSONArray("children");
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyArrayImg = new JSONArray();
                }
            }


            if (MyArrayImg != null) {
                MyArrayImg.put(file_obj);
                Log.d(TAG, "MyArrayImg est maintenant => " + MyArrayImg.toString());

                try {
                    Mydata.put("children", MyArrayImg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                Log.d(TAG, "ObjectTmp est maintenant => " + Mydata.toString());

                // enregistrement du nouvel objet tmp
                mymodel_pref.put_my_value_string_preference(mAct, "ObjectTmp" + get_tbl_name, Mydata.toString());
            }

        } else {
            Log.d(TAG, "mode_edit pas égal à vide => (" + edit_mode_sqlite + ")");
        }


            JSONObject button_object_bis = button_object;
            mymodel_json.PutStrInObj(button_object_bis, "function_name", "SignatureEnd");

            Intent intent = new Intent(broadcast_name);

            if (button_object != null) {
                intent.putExtra("button_object_str", button_object_bis.toString());
            }


            Log.d(TAG, "FIN SIGNATURE appel broadcast ....");

            mymodel_json.PutStrInObj(button_object, "broadcast_name", "generic_act");

            mymodel_broadcast.send_broadcast_obj(mAct, button_object);



    }
}
