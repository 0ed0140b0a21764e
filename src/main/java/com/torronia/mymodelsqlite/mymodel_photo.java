/*
 * Saves a captured photo as a resized JPEG with an optional watermark and EXIF metadata, records
 * it as a file entry for a parent item, and can also soft-delete or count such entries.
 * InsertMeSwitch is the entry point: it copies its arguments, the session id and a fresh UUID into
 * static fields, works out the target size and hands the bytes to Glide. The Glide callback writes
 * the file, then calls write_exif and addFichier, and both read those static fields at the moment
 * the callback runs, not when InsertMeSwitch was called. addFichier either inserts into the SQLite
 * table named after the table plus "_file" or appends to a temporary JSON object kept in
 * preferences, and then sends a FinishPhoto broadcast.
 */
package com.torronia.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mymodel_photo {
    /**
     * Template passed to InsertMeSwitch; the keys read from it are enable_watermark,
     * redim_width_photo, redim_height_photo and network_record.
     */
    private static JSONObject DataTpl=new JSONObject();
    public static String TAG = "mm_photo";
    /**
     * mAct, mContext, get_tbl_name, get_id_parent, data and current_id_session are set by each
     * InsertMeSwitch call and read later by addFichier inside the asynchronous save.
     */
    public static Activity mAct;
    public static Context mContext;
    public static String get_tbl_name;
    public static String get_id_parent;
    /**
     * Used as the subfolder name under the public Pictures directory and passed to write_exif,
     * where it is only logged.
     */
    public static String mode_activity = "";
    public static byte[] data;
    public static String current_id_session = "";

    /**
     * UUID made by each InsertMeSwitch call; it serves as the file base name and as the id of the
     * file record.
     */
    public static String new_id_file = "";

    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    private static Uri fileUri;
    public static Uri getOutputMediaFileUri(int type){
        return Uri.fromFile(getOutputMediaFile(type));
    }



    /**
     * Builds Pictures/<mode_activity>/<new_id_file>.jpg (or .mp4 for video) and creates the folder
     * if needed, so new_id_file must be set before the call. Returns null if the folder can't be
     * created or the type is neither constant.
     */
    private static File getOutputMediaFile(int type){

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_PICTURES), mode_activity);

        if (! mediaStorageDir.exists()){
            if (! mediaStorageDir.mkdirs()){
                Log.d(TAG, "Oops! Failed create " + mediaStorageDir + " directory");
                return null;
            }
        }

        String filename = new_id_file +".jpg";
        Log.d(TAG, "Ecriture du fichier : " + filename);
        // Create a media file name

        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + filename);
        } else if(type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + new_id_file + ".mp4");
        } else {
            return null;
        }
        return mediaFile;
    }



    /**
     * Maps the display rotation to a label: 0 is portrait, 1 landscape, 2 reverse portrait, and
     * every other value, including 3, falls to reverse landscape.
     */
    public static String getScreenOrientation(Context ctx)
    {
        int orientation;
        Display getOrient =  ((WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        orientation = getOrient.getOrientation();

        String retour = "";
        switch (orientation) {
            case 0:
                retour = "SCREEN_ORIENTATION_PORTRAIT";
                break;
            case 1:
                retour = "SCREEN_ORIENTATION_LANDSCAPE";
                break;
            case 2:
                retour = "SCREEN_ORIENTATION_REVERSE_PORTRAIT";
                break;
            default:
                retour = "SCREEN_ORIENTATION_REVERSE_LANDSCAPE";
                break;
        }
        return retour;
    }


    /**
     * Decodes the photo only to read its size, returned as string fields "width" and "height".
     * When the screen is in portrait but the decoded image is wider than tall, the two values are
     * swapped, so 4000x3000 is reported as 3000x4000 and the resize code then takes the portrait
     * branch.
     */
    public static JSONObject decodeSampledBitmap(Activity act, byte[] photo) {

        // From the Byte data we create the Bitmap

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this pass returns no bitmap and only fills the options, so
        // the full decode below overwrites mBit.
        Bitmap mBit = BitmapFactory.decodeByteArray(photo, 0, photo.length, options);
        options.inJustDecodeBounds = false;
        // The full bitmap is used only for getWidth and getHeight; nothing else reads it.
        mBit = BitmapFactory.decodeByteArray(photo, 0, photo.length, options);

        int p_width = mBit.getWidth();
        int p_height = mBit.getHeight();

        Log.d(TAG, "mBit height => " + p_height);
        JSONObject mReturn = new JSONObject();
        String current_orientation = getScreenOrientation(act);
        Log.d(TAG, "mBit getScreenOrientation => " + current_orientation);
        if(current_orientation.equals("SCREEN_ORIENTATION_PORTRAIT")) {
            if (p_width > p_height) {
                Log.d(TAG, "mBit corrige car width " + p_width + " est plus grand que height " + p_height + " alors qu'on est en portrait => " + current_orientation);
                Log.d(TAG, "mBit apres correction " + p_height + "x" + p_width);
                int tempo;
                tempo = p_width;
                p_width = p_height;
                p_height = tempo;
            }
        }

        mymodel_json.PutStrInObj(mReturn, "width", "" + p_width);
        mymodel_json.PutStrInObj(mReturn, "height", "" + p_height);

        return mReturn;

    }
    /**
     * Prepares and starts the save of one photo and returns "<uuid>.jpg" straight away, before the
     * file exists, because the writing happens in the Glide callback. It resizes so that one side
     * matches the template value and the other keeps the aspect ratio, falling back to 800x600
     * when no usable value is set.
     */
    public static String  InsertMeSwitch(Context ctx,Activity act, byte[] photo, JSONObject DataTplIntent, String tbl_name, String id_parent ){
        mContext = ctx;
        Log.d(TAG, "FONCTION InsertMeSwitch");

        DataTpl = DataTplIntent;
        Log.d(TAG, "DataTpl : " + DataTpl);

        Log.d(TAG, "tbl_name => " + tbl_name);

        mAct=act;

        // The checks below treat an empty string as an absent setting.
        String enable_watermark = mymodel_json.StrIsInObj(DataTpl,"enable_watermark");
        String new_width_redim = mymodel_json.StrIsInObj(DataTpl,"redim_width_photo");
        String new_height_redim = mymodel_json.StrIsInObj(DataTpl,"redim_height_photo");

        Log.d(TAG, "redim_width_photo => " + new_width_redim);
        Log.d(TAG, "redim_height_photo => " + new_height_redim);

        get_tbl_name=tbl_name;
        get_id_parent=id_parent;


        data=photo;


        // The selected session id names the storage folder and fills the _id_session field of the
        // record.
        current_id_session = mymodel_pref.get_my_value_string_preference(mAct, "id_selected_SESSION");



        new_id_file = mymodel_string.gen_uuid();


        JSONObject mReturn = decodeSampledBitmap(mAct, photo);
        Log.d(TAG, "mReturn => " + mReturn);

        int p_width = mymodel_json.IntIsInObj(mReturn,"width");
        int p_height = mymodel_json.IntIsInObj(mReturn,"height");

        Log.d(TAG, "WidthOriginal => " + p_width);
        Log.d(TAG, "HeightOriginal => " + p_height);

        // Landscape: the template width is kept and the height follows the ratio. For example,
        // 4000x3000 with redim_width_photo 1024 gives a height of 3000*1024/4000 = 768.
        if(p_width >p_height) {
            // Si w > h, alors mode paysage
            Log.d(TAG, "photo paysage");
            if (!new_width_redim.equals("")) {
                int new_width_redimx2 = mymodel_json.StrToInt(new_width_redim);
                new_height_redim = "" + ((p_height * new_width_redimx2) / p_width);
                Log.d(TAG, "new_height_redim x2 => " + new_height_redim);
            } else {
                Log.d(TAG, "attention pas de facteur de redimensionnement, donc redimensionne par défaut à 800x600");
                new_width_redim = "" + 800;
                new_height_redim = "" + 600;

            }
        } else {
            // Sinon mode portrait
            Log.d(TAG, "photo portrait");
            // Portrait: the template height is kept and the width follows the ratio. For example,
            // 3000x4000 with redim_height_photo 1024 gives a width of 3000*1024/4000 = 768.
            if (!new_height_redim.equals("")) {
                int new_height_redimx1 = mymodel_json.StrToInt(new_height_redim);
                int new_width_redimx1 = (p_width * new_height_redimx1) / p_height;
                Log.d(TAG, "new_height_redim x1 => " + new_height_redimx1);
                // a zero height keeps the default 800x600 size
                if (new_height_redimx1 != 0) {
                    new_width_redim = "" + new_width_redimx1;
                } else {
                    new_width_redim = "" + 800;
                    new_height_redim = "" + 600;
                }
            } else {
                Log.d(TAG, "attention pas de facteur de redimensionnement hauteur, donc redimensionne par défaut à 800x600");
                new_width_redim = "" + 800;
                new_height_redim = "" + 600;
            }
            Log.d(TAG, "new_width_redim x2 => " + new_width_redim);
            Log.d(TAG, "new_height_redim x2 => " + new_height_redim);
        }


        Log.d(TAG, "new_width_redimF x2 => " + new_height_redim);
        Log.d(TAG, "new_height_redimF x2 => " + new_width_redim);

        // Besides giving the path that addFichier stores as the record name, this call creates the
        // Pictures/<mode_activity> folder.
        fileUri= getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        String fichier_loc = fileUri.getPath();


        Log.d(TAG, "new_id_file : " + new_id_file);


        String filename_jpeg = new_id_file + ".jpg";
        Log.d(TAG, "filename_jpeg : " + filename_jpeg);


        // The JPEG bytes themselves are written into the folder that mymodel_file.mkdirspec
        // returns for this table and session.
        File mediaStorageDir = mymodel_file.mkdirspec(get_tbl_name, current_id_session);

        final File myImage = new File(mediaStorageDir.getPath() + File.separator + filename_jpeg);

        // new_w_i holds the target height and new_h_i the target width; they are passed as
        // (new_h_i, new_w_i), so width comes first wherever they are used.
        int new_w_i = mymodel_json.StrToInt(new_height_redim);
        int new_h_i = mymodel_json.StrToInt(new_width_redim);

        // Glide decodes the byte array asynchronously and calls onResourceReady later on its own
        // schedule, so the static fields may have changed by then.
        Glide.with(mContext).load(data).asBitmap().override(new_h_i, new_w_i).into(new SimpleTarget<Bitmap>(new_h_i, new_w_i) {

            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {


                // Rescales to exactly the computed width and height, whatever size Glide delivers.
                Bitmap bitmap_c = Bitmap.createScaledBitmap(bitmap, new_h_i, new_w_i, true);


                // The watermark is applied only when the template value is exactly "true"; a null
                // result from addWatermark keeps the plain bitmap.
                if (enable_watermark.equals("true")) {
                    Bitmap watemark = mymodel_watermark.addWatermark(mAct, mAct.getResources(), bitmap_c);
                    if (watemark!=null)
                        bitmap_c = watemark;
                }



                OutputStream fOutput = null;
                Log.i(TAG, "Bitmap Dimen : " + bitmap_c.getWidth());
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // The image is compressed to JPEG at quality 90 in memory first, then written to
                // disk with a single write.
                bitmap_c.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();



                try {
                    Log.i(TAG, "écriture du fichier OK :) " + filename_jpeg);

                    fOutput = new FileOutputStream(myImage);

                    fOutput.write(byteArray);
                    fOutput.close();
                    Log.d(TAG, "sauvegarde de image OK passe a écriture EXIF");
                    // EXIF is written after the stream is closed because ExifInterface reopens the
                    // file by path and rewrites it.
                    write_exif(ctx, mode_activity, myImage);


                    if (myImage.exists()) {
                        Log.i(TAG, "APRES ENREGISTREMENT PHOTO le fichier existe OK :) " + myImage.getAbsolutePath());
                        Log.i(TAG, "PROCEDE A JOUT FICHIER dans table " + get_tbl_name + " " +fichier_loc);
                        // The record is added only when the file is really on disk; a write
                        // failure ends in the catch blocks and no record is made.
                        addFichier(fichier_loc,new_id_file);
                    } else {
                        Log.i(TAG, "APRES ENREGISTREMENT PHOTO le fichier existe pas :( " + myImage.getAbsolutePath());
                    }


                } catch (FileNotFoundException e) {
                    Log.i(TAG, "écriture du fichier KO :( " + filename_jpeg);
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.i(TAG, "écriture du fichier KO :( " + filename_jpeg);
                    e.printStackTrace();
                } finally {
                    // Covers an exception between opening and the explicit close; a second close
                    // after a successful one is simply ignored.
                    if (fOutput != null) {
                        try {
                            fOutput.close();
                        } catch (IOException e) {
                        }
                    }
                }


            }
        });

        return filename_jpeg;
    }


    /**
     * Returns a copy of src, same size and config, with the given text drawn in white at alpha 100
     * of 255 and text size 20 in the top-left corner.
     */
    public static Bitmap mark(Bitmap src, String watermark ) {


            int w = src.getWidth();
            int h = src.getHeight();
            Point location = new Point();
            location.x = 0;
            location.y = 0;


            Bitmap result = Bitmap.createBitmap(w, h, src.getConfig());
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(src, 0, 0, null);

            String color = "#FFFFFF";
            int color_rgb = mymodel_color.StringRGBAToColor(color);

            Paint paint = new Paint();
            paint.setColor(color_rgb);
            paint.setAlpha(100);
            paint.setTextSize(20);
            paint.setAntiAlias(true);

            // ascent is negative, so a baseline at -ascent puts the top of the text on the top
            // edge instead of cutting it off above it.
            canvas.drawText(watermark, location.x, location.y - paint.ascent(), paint);


        return result;
    }




    /**
     * Soft-deletes a file entry identified by fichier_ctx's "id": it removes the matching children
     * from the temporary JSON object in preferences and stamps deleted_on and updated_on on the
     * row in <tbl_name>_file. Both steps run whether or not the id was found in the temporary
     * list.
     */
    public static void RemoveFichier(Activity act, JSONObject fichier_ctx, String tbl_name) {
        Log.d(TAG, "RemoveFichier start");
        String id_file_click = mymodel_json.StrIsInObj(fichier_ctx,"id");
        String ext_file_click = mymodel_json.StrIsInObj(fichier_ctx,"ext");


        Log.d(TAG, "id_file_click   : " + id_file_click);
        Log.d(TAG, "ext_file_click   : " + ext_file_click);


        Log.d(TAG, "DeleteMe START " + tbl_name);
        String id_up = id_file_click;
        Log.d(TAG, "id_up : " + id_up);


        // The row is kept and only dated; rows with a non-empty deleted_on are the ones
        // CountPhotoFct's SQLite query filters out.
        JSONObject lockItem = new JSONObject();
        try {
            lockItem.put("deleted_on", mymodel_date.gen_date());
            lockItem.put("updated_on", mymodel_date.gen_date());
        } catch (JSONException e) {
            e.printStackTrace();
        }



        JSONObject ObjectTmp = mymodel_pref.get_my_value_object_preference(act, "ObjectTmp" + tbl_name);
        Log.d(TAG, "ObjectTmp avant supprimer : " + ObjectTmp);
        JSONArray ObjectTmpChildren = mymodel_json.ArrayIsInObj(ObjectTmp, "children");
        int LengthChildren = mymodel_json.LengthJSonArray(ObjectTmpChildren);
        Log.d(TAG, "LengthChildren : " + LengthChildren);

        for (int i = 0; i < LengthChildren; i++) {
            JSONObject ElementChildren = mymodel_json.ObjIsInArrayIndex(ObjectTmpChildren,i);
            String id_test_photo = mymodel_json.StrIsInObj(ElementChildren,"id");
            Log.d(TAG, "id_test_photo : " + id_test_photo);
            if  (id_test_photo.equals(id_up)) {
                Log.d(TAG, "trouve element a supprimer : " + ElementChildren);
                ObjectTmpChildren.remove(i);
            }
        }
        Log.d(TAG, "ObjectTmpChildren devient : " + ObjectTmpChildren);
        // The children key is removed and then put back with the filtered array, and the whole
        // object is saved again as a string preference.
        ObjectTmp.remove("children");
        Log.d(TAG, "ObjectTmp deviens : " + ObjectTmp);
        mymodel_json.PutArrayInArray(ObjectTmp, "children", ObjectTmpChildren);
        Log.d(TAG, "ObjectTmp après supprimer : " + ObjectTmp);
        mymodel_pref.put_my_value_string_preference(act, "ObjectTmp" + tbl_name, ObjectTmp.toString());


        String get_tbl_name_file = tbl_name + "_file";

        // This uses the act argument.
        mymodel_sqlite.update_sqlite(act, get_tbl_name_file, lockItem, "id", id_up);

    }



    /**
     * Builds the JSON record for a saved photo and stores it for the parent get_id_parent, reading
     * mAct, mContext, get_tbl_name, current_id_session and DataTpl from the static fields. Edit
     * mode is used when the parent row already exists in SQLite, and temporary mode when it
     * doesn't.
     */
    public static void addFichier(String fichier_loc, String new_id_file) {

        Log.d(TAG, "**************************************************************");
        Log.d(TAG, "Nouveau fichier " + new_id_file + " ");

        Boolean mode_edit = false;

        // A non-null row for the parent id in the main table selects the direct SQLite insert;
        // otherwise the record goes into the temporary preference object.
        JSONObject get_json = mymodel_sqlite.get_tbl_sqlite(mAct, get_tbl_name, "id", get_id_parent, "", "");
        if (get_json!=null) {
            Log.d(TAG, "je suis en mode édition SQLITE car le parent id " + get_id_parent + " est présent dans la base sqlite");
            mode_edit = true;
        } else {
            Log.d(TAG, "je suis en mode édition TMP car cette id " + get_id_parent + " est PAS présent dans la base sqlite");
        }


        String id_login = mymodel_pref.get_my_value_string_preference(mContext, "id_login");

        Log.d(TAG, "LECTURE DES FICHIERS DE XXX EN MEMOIRE TEMPORAIRE");
        Log.d(TAG, "id session en cours  : " + current_id_session);
        Log.d(TAG, "id login en cours  : " + id_login);


        int count_file_tmp = 0, count_file_sqlite = 0;


        Log.d(TAG, "count_file_tmp : " + count_file_tmp);
        Log.d(TAG, "count_file_sqlite : " + count_file_sqlite);

        // Both counters are initialised to zero, so pos is always stored as "1".
        int new_pos = count_file_tmp + count_file_sqlite + 1;
        Log.d(TAG, "Position pour ce nouveau fichier : " + new_pos);


        // These lookups check whether the table's <table>_file_form.json template declares
        // _id_session and _id_login, and the matching field is added to the record only when the
        // template does.
        JSONObject mget_tbl_json_tpl_yasession= mymodel_json.get_tbl_json_tpl(mAct, get_tbl_name+"_file_form.json","name","_id_session","","");
        JSONObject mget_tbl_json_tpl_yalogin= mymodel_json.get_tbl_json_tpl(mAct, get_tbl_name+"_file_form.json","name","_id_login","","");


        JSONObject this_fichier = new JSONObject();



        try {
            this_fichier.put("id", new_id_file);
            this_fichier.put("name", fichier_loc);
            this_fichier.put("android", "1");
            this_fichier.put("ext", "jpg");
            this_fichier.put("sended", "0");
            this_fichier.put("article_id", get_id_parent);
            this_fichier.put("pos", ""+new_pos + "");
            this_fichier.put("created_on", mymodel_date.gen_date());
            this_fichier.put("updated_on", mymodel_date.gen_date());
            this_fichier.put("deleted_on", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (mget_tbl_json_tpl_yalogin!=null) {
            Log.d(TAG, "le champ _id_login existe ajout valeur de id login "+id_login);
            mymodel_json.PutStrInObj(this_fichier, "_id_login", id_login);

        }


        if (mget_tbl_json_tpl_yasession!=null) {
            Log.d(TAG, "le champ _id_session existe");
            try {
                Log.d(TAG, "Ajoute dans objet fichier valeur id session "+get_id_parent);
                this_fichier.put("_id_session", current_id_session);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "le champ _id_session existe pas");
        }


        if (mode_edit==true) {
            Log.d(TAG, "MODE DIRECT AJOUT dans session " + current_id_session);

            String get_tbl_name_file = get_tbl_name + "_file";
            Log.d(TAG, "get_tbl_name_file : " + get_tbl_name_file);


            JSONObject return_insert = mymodel_sqlite.insert_into_sqlite(mAct, get_tbl_name_file, this_fichier);

            Log.d(TAG, "return_insert photo : " + return_insert);

            // A failed insert returns here, so neither the upload queue nor the FinishPhoto
            // broadcast is reached.
            if (mymodel_json.BooleanIsInObj(return_insert,"error")) {
                Log.e(TAG, "arret car pb insertion");
                return;
            }


            // The upload is queued only when the template's network_record is exactly "true"; the
            // same test is repeated in temporary mode.
            if (mymodel_json.StrIsInObj(DataTpl, "network_record").equals("true")) {
                Log.e(TAG, "Envoyer sur le reseau");
                mymodel_upload_file.QueueUploadFileUploadOne(mAct,get_tbl_name, this_fichier);
            } else {
                Log.v(TAG, "Pas Envoyer sur le reseau => " + DataTpl);
            }

        }

        if (mode_edit==false) {
            Log.d(TAG, "MODE TEMPORAIRE AJOUT");

            JSONObject ObjectTmp = mymodel_pref.get_my_value_object_preference(mAct, "ObjectTmp" + get_tbl_name);
            Log.d(TAG, "ObjectTmp : " + ObjectTmp);

            String id_test = mymodel_json.StrIsInObj(ObjectTmp,"id");
            Log.d(TAG, "id_test : " + id_test);



            // An empty id is only logged, and the record is still appended.
            if (id_test.equals("")) {
                Log.e(TAG, "attention id_test est vide : " + id_test);
            }
            JSONArray ObjectTmpChildren;


            // A missing or unreadable children key starts a new array, so the first photo of a
            // temporary item creates the list.
            if (ObjectTmp.has("children")) {
                Log.d(TAG, "il y a clé children pour cet élément");
                try {
                    ObjectTmpChildren = ObjectTmp.getJSONArray("children");
                } catch (JSONException e) {
                    e.printStackTrace();
                    ObjectTmpChildren = new JSONArray();
                }
            } else {
                Log.e(TAG, "pas de clé children pour cet élément");
                ObjectTmpChildren = new JSONArray();
            }

            if(ObjectTmpChildren!=null) {
                ObjectTmpChildren.put(this_fichier);

                Log.d(TAG, "x1 MyArrayImg est maintenant => " + ObjectTmpChildren.toString());
                try {
                    ObjectTmp.put("children", ObjectTmpChildren);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "ObjectTmp est maintenant => " + ObjectTmp.toString());
                mymodel_pref.put_my_value_string_preference(mAct, "ObjectTmp" + get_tbl_name, ObjectTmp.toString());
            }

            if (mymodel_json.StrIsInObj(DataTpl, "network_record").equals("true")) {
                Log.e(TAG, "Envoyer sur le reseau");
                mymodel_upload_file.QueueUploadFileUploadOne(mAct,get_tbl_name, this_fichier);
            } else {
                Log.v(TAG, "Pas Envoyer sur le reseau => " + DataTpl);
            }

        }


        if (mode_edit==true) {
            Log.d(TAG, "mode_edit pas égal à vide => ("+mode_edit+")");
        }


        // Récupère le broadcast name pour transmettre le message lors de la fin de prise de photo
        String curBroadcast = mymodel_pref.get_my_value_string_preference(mContext, "current_broadcast_name");
        // Listeners get the FinishPhoto function name together with the broadcast name stored in
        // preferences, for both storage modes.
        Log.d(TAG, "Fin photo envoi demande rafraichissement , broadcast : " + curBroadcast);
        JSONObject jsonobject = new JSONObject();
        mymodel_json.PutStrInObj(jsonobject, "function_name", "FinishPhoto");
        mymodel_json.PutStrInObj(jsonobject, "broadcast_name", curBroadcast);
        mymodel_broadcast.send_broadcast_obj(mContext, jsonobject);

    }



    /**
     * Returns 0 when the table doesn't exist or photos is null. Otherwise it returns the length of
     * photos' children, and when that length is 0 or the key is missing it queries SQLite instead,
     * with fields deleted_on|article_id and values an empty quoted literal and id_login.
     */
    public static int CountPhotoFct(Context ctx,JSONObject photos, String tbl_photos_lower, String id_login) {
        Log.d(TAG, "CountPhotoFct start");
        int count_photo=0;

        boolean sqlite_exist = mymodel_sqlite.check_tbl_exist(ctx, tbl_photos_lower);
        if (sqlite_exist==true) {
            Log.d(TAG, "table existe : " + tbl_photos_lower);
            JSONArray ResultPhoto;

            if (photos!=null) {
                if (photos.has("children")) {
                    Log.d(TAG, "ResultFile a clé children");
                    ResultPhoto = mymodel_json.ArrayIsInObj(photos, "children");
                    count_photo = mymodel_json.LengthJSonArray(ResultPhoto);

                    // An empty temporary list falls back to the database, so photos already saved
                    // through edit mode are still counted.
                    if (count_photo==0) {
                        Log.d(TAG, "ChildrenPhoto est null test en sqlite ...");
                        JSONArray ChildrenPhoto_sqlite = mymodel_sqlite.get_tbl_liste_sqlite_json(ctx, tbl_photos_lower, "deleted_on|article_id", "\"\"|"+id_login, "","","");
                        if (ChildrenPhoto_sqlite != null) {
                            count_photo = ChildrenPhoto_sqlite.length();
                            Log.d(TAG, "count_photo sqlite : " + count_photo);
                        }
                    }

                    Log.d(TAG, "count_photo json : " + count_photo);

                } else {
                    Log.e(TAG, "count_photo RESULT FILE EST NULL cherche dans sqlite => " + id_login);

                    JSONArray ChildrenPhoto_sqlite = mymodel_sqlite.get_tbl_liste_sqlite_json(ctx, tbl_photos_lower, "deleted_on|article_id", "\"\"|"+id_login, "","","");

                    if (ChildrenPhoto_sqlite != null) {
                        count_photo = ChildrenPhoto_sqlite.length();
                        Log.d(TAG, "count_photo sqlite : " + count_photo);
                    }

                }
            } else {
                Log.e(TAG, "ResultFile est NULL");
            }
            Log.d(TAG, "count_photo : " + count_photo);

        }



        return count_photo;
    }



    /**
     * Stores a JSON summary in the image description (location, login, session, the session row
     * and the CHASSIS row when those ids are set) and writes GPS tags when both coordinates exist.
     * If the file can't be opened, exif stays null and nothing is written.
     */
    public static void write_exif(Context ctx, String EXIF_WRITE_X,File file) {
        Log.d(TAG, "Ecriture exif pour table "+EXIF_WRITE_X);


        ExifInterface exif = null;

        try {
            exif = new ExifInterface(file.getCanonicalPath());
        } catch (IOException e) {
            e.printStackTrace();
        }


        String lat = mymodel_pref.get_my_value_string_preference(ctx, "mylat");
        String lng = mymodel_pref.get_my_value_string_preference(ctx, "mylng");
        String id_log_exif = mymodel_pref.get_my_value_string_preference(ctx, "id_login");
        String SESSION_COURANTE = mymodel_pref.get_my_value_string_preference(ctx, "id_selected_SESSION");
        String CHASSIS_COURANTE = mymodel_pref.get_my_value_string_preference(ctx, "id_selected_CHASSIS");

        Log.d(TAG, "exif_value => " + "");

        JSONObject exif_json = new JSONObject();
        exif_json=mymodel_json.PutStrInObj(exif_json, "lat",lat);
        exif_json=mymodel_json.PutStrInObj(exif_json, "lng",lng);
        exif_json=mymodel_json.PutStrInObj(exif_json, "_id_login",id_log_exif);

        exif_json=mymodel_json.PutStrInObj(exif_json,"_id_session", SESSION_COURANTE);
        exif_json=mymodel_json.PutStrInObj(exif_json,"created_on",mymodel_date.gen_date());

        // The session row is embedded only when a session is selected; an empty id skips the
        // database lookup.
        if (!SESSION_COURANTE.equals("")) {
            JSONObject data_session = mymodel_sqlite.get_tbl_sqlite(ctx, "SESSION", "id", SESSION_COURANTE, "", "");
            exif_json=mymodel_json.PutObjInObj(exif_json, data_session, "data_session");
        }

        // lng_value is taken here and rebuilt after data_parent is added, so the description holds
        // the last version of exif_json.
        String lng_value = "" + exif_json;

        if (!CHASSIS_COURANTE.equals("")) {
            JSONObject data_parent = mymodel_sqlite.get_tbl_sqlite(ctx, "CHASSIS", "id", CHASSIS_COURANTE, "", "");
            exif_json=mymodel_json.PutObjInObj(exif_json, data_parent, "data_parent");
            lng_value = "" + exif_json;
        }


        if(exif!=null) {
            exif.setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION,lng_value);

            // The decimal latitude and longitude preferences are converted to EXIF rational
            // degrees, with their hemisphere references.
            if (!lat.equals("") && !lng.equals("")) {
                double lat_d = mymodel_string.StrToDouble(lat);
                double lng_d = mymodel_string.StrToDouble(lng);
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toExifRational(lat_d));
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, lat_d < 0 ? "S" : "N");
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toExifRational(lng_d));
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, lng_d < 0 ? "W" : "E");
            }

            try {
                Log.d(TAG, "Ecriture EXIF OK :) => "+exif_json+" !");
                exif.saveAttributes();
            } catch (IOException e) {
                Log.d(TAG, "Ecriture EXIF KO :( !");
                e.printStackTrace();
            }
            // Reads the description back after saving, only to log it.
            String image_desc = exif.getAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION);
            Log.i(TAG, "test_read" + image_desc);
        }
    }

    /**
     * Converts decimal degrees to the EXIF degrees/minutes/seconds rational string, dropping the
     * sign because the caller sets the hemisphere reference. For example, -2.3522 gives 2 degrees,
     * 0.3522*60 = 21.132 so 21 minutes, and 0.132*60*1000 = 7920, so about "2/1,21/1,7920/1000".
     */
    private static String toExifRational(double coord) {
        coord = Math.abs(coord);
        int deg = (int) coord;
        coord = (coord - deg) * 60;
        int min = (int) coord;
        int sec = (int) Math.round((coord - min) * 60 * 1000);
        return deg + "/1," + min + "/1," + sec + "/1000";
    }

}
