/*
 * Resolves picture records kept in local SQLite tables (graphisme_smartphone_file, or any table
 * name plus "_file") to files named <id>.<ext> in a per-table directory, and shows them in image
 * views. Lookup helpers query a row by article_id, sometimes together with pos, and read its id
 * and ext. They build the path through mymodel_file.PATHdirspec and, in most variants, try a
 * second extension when the first file is missing. Display helpers call these lookups and hand the
 * file to Glide, Sharp or BitmapFactory. When no local file resolves, they either point Glide at a
 * server URL or pass the row to mymodel_download.downloadOneFile so it can fill the view.
 */
package com.torronia.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pixplicity.sharp.Sharp;
import com.torronia.R;
import com.torronia.app.MainApp;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class mymodel_image {
    public static String TAG = "MM_Image";

    /**
     * Looks the row up by its own id column rather than by article_id, so id_picto is a file
     * record id. It returns the <id>.<ext> path, or the <id>.svg path when that is missing. Unlike
     * LoadGuiPicto, the File is returned even when neither path exists, so callers must check
     * exists(). It returns null when no row is found or when getString throws because id or ext is
     * absent.
     */
    public static File LoadGuiPictoID(Activity activity, String id_picto) {
        Log.d(TAG, "LoadGUIPicto");
        File mFile = null;
        JSONObject icon_data = mymodel_sqlite.get_tbl_sqlite(activity, "graphisme_smartphone_file", "id", id_picto, "", "");
        if (icon_data != null) {
            try {
                String mIdIcon = icon_data.getString("id");
                String mExtIcon = icon_data.getString("ext");

                try {
                    File mDir = mymodel_file.PATHdirspec("graphisme_smartphone", "");
                    String filename = mDir.getPath() + File.separator + mIdIcon + "." + mExtIcon;
                    mFile = new File(filename);
                    if (!mFile.exists()) {
                        Log.e(TAG, "filename existe pas x5 => " + filename);
                        // The stored ext may not match what is on disk, so the same id is retried
                        // as an svg file.
                        filename = mDir.getPath() + File.separator + mIdIcon + ".svg";
                        mFile = new File(filename);
                        if (!mFile.exists()) {
                            Log.e(TAG, "filename existe pas meme en svg => " + filename);
                        } else {
                            Log.e(TAG, "filename existe en version svg  :) => " + filename);
                        }
                    }
                } catch (Exception Ex) {
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "MyPicto est PAS trouvé");
        }
        return mFile;
    }

    /**
     * Returns the article's first graphisme_smartphone picture only when it exists on disk and,
     * for jpg or png records, passes test_is_image; otherwise it returns null. idpicto must be
     * non-null because equals is called on it, and an empty id returns before any query.
     */
    public static File LoadGuiPicto(Context context, String idpicto) {
        File mFile = null;

        if (idpicto.equals("")) {
            return null;
        }

        String mIdPicto = idpicto;
        String mExtIcon = "";
        // Ordering by pos ascending makes the lowest-position picture win when an article has
        // several. If that query yields nothing, it is retried without ordering.
        JSONObject icon_data = mymodel_sqlite.get_tbl_sqlite(context, "graphisme_smartphone_file", "article_id", idpicto, "pos", "asc");
        if (icon_data == null) {
            icon_data = mymodel_sqlite.get_tbl_sqlite(context, "graphisme_smartphone_file", "article_id", idpicto, "", "");
        }
        if (icon_data == null) {
            Log.e(TAG,"attention data picto est vide");
            return null;
        } else {
            // From here mIdPicto holds the file record's id, not the article id that was passed
            // in, and the file name is built from it.
            mIdPicto = mymodel_json.StrIsInObj(icon_data, "id");
            mExtIcon = mymodel_json.StrIsInObj(icon_data, "ext");
        }

        File mDir = mymodel_file.PATHdirspec("graphisme_smartphone", "");
        String filename = mDir.getPath() + File.separator + mIdPicto + "." + mExtIcon;

        mFile = new File(filename);
        if (!mFile.exists()) {
            // test en svg
            Log.e(TAG, "filename existe pas teste en svg ... => " + filename);
            filename = mDir.getPath() + File.separator + mIdPicto + ".svg";
            mFile = new File(filename);
            if(mFile.exists()) {
                Log.e(TAG, "filename existe bien en svg  :) => " + filename);
            } else {
                Log.e(TAG, "filename existe pas non plus en svg  :) => " + filename);
            }
        }
        // The jpg/png decision uses the record's ext, but test_is_image receives the filename
        // actually resolved, which may be the .svg fallback. A false result turns the return value
        // into null.
        if(mFile.exists()) {
            Boolean is_image = false;
            if (mExtIcon.equals("jpg")) { is_image = true; }
            if (mExtIcon.equals("png")) { is_image = true; }
            if(is_image) {
                Boolean is_good = test_is_image(filename);
                if (!is_good) {
                    mFile = null;
                }
            }
        } else {
            Log.e(TAG, "filename existe pas x4 => " + filename);
            mFile = null;
        }
        return mFile;
    }

    /**
     * Same flow as LoadGuiPicto for any table: rows come from MyTableName + "_file" and files from
     * the MyTableName directory, so table "article" reads article_file. There is no svg retry
     * here, so a missing <id>.<ext> gives null.
     */
    public static File LoadGuiPictoTable(Context context, String idpicto, String MyTableName) {
        File mFile = null;
        String MyTableName_file = MyTableName + "_file";

        if (idpicto.equals("")) {
            return null;
        }

        String mIdPicto = idpicto;
        String mExtIcon = "";
        JSONObject icon_data = mymodel_sqlite.get_tbl_sqlite(context, MyTableName_file, "article_id", idpicto, "pos", "asc");
        if (icon_data == null) {
            icon_data = mymodel_sqlite.get_tbl_sqlite(context, MyTableName_file, "article_id", idpicto, "", "");
        }
        if (icon_data == null) {
            Log.e(TAG,"attention data picto est vide");
            return null;
        } else {
            mIdPicto = mymodel_json.StrIsInObj(icon_data, "id");
            mExtIcon = mymodel_json.StrIsInObj(icon_data, "ext");
        }

        File mDir = mymodel_file.PATHdirspec(MyTableName, "");
        String filename = mDir.getPath() + File.separator + mIdPicto + "." + mExtIcon;

        mFile = new File(filename);
        if (mFile.exists()) {
            Log.v(TAG, "filename existe => " + filename);
            Boolean is_image = false;
            if (mExtIcon.equals("jpg")) { is_image = true; }
            if (mExtIcon.equals("png")) { is_image = true; }
            if (is_image) {
                Boolean is_good = test_is_image(filename);
                if (is_good) {
                    return mFile;
                } else {
                    mFile = null;
                    return null;
                }
            } else {
                return mFile;
            }
        }
        Log.e(TAG, "filename existe pas x3 => " + filename);
        mFile = null;
        return mFile;
    }

    /**
     * Returns false only when the extension is treated as svg; every other path returns true. For
     * svg it also checks the content and may delete the file, so calling it has a side effect on
     * disk.
     */
    public static Boolean test_is_image(String filename) {
        Boolean is_image = true;
        // The extension is the last piece after splitting the path on dots, so "dir/AB12.png"
        // gives "png".
        String[] tArrFileExt = mymodel_string.explode(filename, "\\.");
        int num_arr = (tArrFileExt.length);
        // Points at the last piece; the else branch keeps the index at 0 for an empty split result
        // so the lookup never uses -1.
        if (num_arr > 0) { num_arr = num_arr-1;  } else { num_arr = 0; }
        String mExt = "";
        try { mExt = tArrFileExt[num_arr]; } catch (Exception e) { e.printStackTrace(); }

        // recorrige un cas special
        Boolean is_smartphone_ele = mymodel_string.containsIgnoreCase(filename, "graphisme_smartphone");
        // Any path containing graphisme_smartphone, in any case, is treated as png. Svg files in
        // that directory therefore skip the svg check below and return true.
        if (is_smartphone_ele) {
            Log.v(TAG,"cas special de smartphone : " + mExt);
            mExt = "png";
        }
        String fileContent = "";

        if (mExt.equals("svg")) {
            Log.e(TAG,"mExt type SVG");
            fileContent = mymodel_file.read_file(filename);
            // An svg is kept only if its content contains this exact XML declaration, compared
            // case-insensitively. Otherwise the file is removed from disk, so later lookups no
            // longer find it.
            Boolean file_ok = mymodel_string.containsIgnoreCase(fileContent, "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>");
            if (file_ok) {
                Log.v(TAG,"fichier svg oki :)");
            } else {
                Log.e(TAG,"fichier svg en erreur :p !! donc supprime");
                mymodel_file.remove_file(filename);
            }
            // un svg n'est jamais considere comme image bitmap
            is_image = false;
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            if ((options.outWidth == -1) || (options.outHeight == -1)) {
                Log.e(TAG,"et c'est PAS un fichier image => " + filename);
            }
        }
        return is_image;
    }

    /**
     * Wraps LoadGuiPictoIndex with Drawable.createFromPath and yields null when no file was
     * resolved; it behaves the same as LoadGuiPictoIndexDrawable.
     */
    public static Drawable LoadGuiPictoIndexInt(Context context, String idpicto, int index_img) {
        File mFile = LoadGuiPictoIndex(context, idpicto, index_img);
        Drawable mDrawable = null;
        if (mFile != null) {
            mDrawable = Drawable.createFromPath(mFile.getAbsolutePath());
        } else {
            Log.e(TAG,"Myfile KO");
        }
        return mDrawable;
    }

    public static Drawable LoadGuiPictoIndexDrawable(Context context, String idpicto, int index_img) {
        File mFile = LoadGuiPictoIndex(context, idpicto, index_img);
        Drawable mDrawable = null;
        if (mFile != null) {
            mDrawable = Drawable.createFromPath(mFile.getAbsolutePath());
        } else {
            Log.e(TAG,"Myfile KO");
        }
        return mDrawable;
    }

    /**
     * Selects the row for an article at a given position by passing the columns "article_id|pos"
     * with the values joined the same way, for example "A12|2". If no row matches, it falls back
     * to the article's lowest-pos row. The path is built without checking existence, so a non-null
     * result may not exist on disk.
     */
    public static File LoadGuiPictoIndex(Context context, String idpicto, int index_img) {
        File mFile = null;

        JSONObject icon_data = mymodel_sqlite.get_tbl_sqlite(context, "graphisme_smartphone_file", "article_id|pos", idpicto + "|" + index_img, "", "");
        if (icon_data == null) {
            Log.e(TAG, "attention MyPicto est null utilise formule sans valeur index pos");
            icon_data = mymodel_sqlite.get_tbl_sqlite(context, "graphisme_smartphone_file", "article_id", idpicto, "pos", "asc");
        }
        if (icon_data != null) {
            try {
                String mIdIcon = "";
                String mExtIcon = "";

                mIdIcon = mymodel_json.StrIsInObj(icon_data, "id");
                mExtIcon = mymodel_json.StrIsInObj(icon_data, "ext");

                // Guards against a null id so that an absent id returns null instead of producing
                // a path like "/dir/null.png".
                if (mIdIcon == null) { mIdIcon = "";}
                if (mIdIcon.equals("")) { return mFile; }

                try {
                    File mDir = mymodel_file.PATHdirspec("graphisme_smartphone", "");
                    String filename = mDir.getPath() + File.separator + mIdIcon + "." + mExtIcon;
                    mFile = new File(filename);
                } catch (Exception Ex) {
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "MyPicto est PAS trouvé");
        }
        return mFile;
    }

    /**
     * Same row selection as LoadGuiPictoIndex, but when <id>.<ext> is missing it tries <id>.png.
     * The returned File can still be absent, which is why LoadGuiImageViewIndex calls exists() on
     * it.
     */
    public static File LoadGuiPictoIndexSpec(Context context, String idpicto, int index_img) {
        File mFile = null;

        JSONObject icon_data = mymodel_sqlite.get_tbl_sqlite(context, "graphisme_smartphone_file", "article_id|pos", idpicto + "|" + index_img, "pos", "asc");
        if (icon_data == null) {
            Log.e(TAG,"chargement picto introuvable dans graphisme_smartphone_file pour " + idpicto + " et pos " + index_img + " --> simplifie requete en enlevant pos");
            icon_data = mymodel_sqlite.get_tbl_sqlite(context, "graphisme_smartphone_file", "article_id", idpicto, "pos", "asc");
        }
        if (icon_data != null) {
            String mIdIcon = "";
            String mExtIcon = "";

            mIdIcon = mymodel_json.StrIsInObj(icon_data, "id");
            mExtIcon = mymodel_json.StrIsInObj(icon_data, "ext");

            if (mIdIcon == null) { mIdIcon = "";}
            if (mIdIcon.equals("")) { return mFile; }

            try {
                File mDir = mymodel_file.PATHdirspec("graphisme_smartphone", "");
                String filename = mDir.getPath() + File.separator + mIdIcon + "." + mExtIcon;
                mFile = new File(filename);

                if (!mFile.exists()) {
                    Log.e(TAG, "filename existe pas x2 => " + filename);
                    // HARDCODE essai en png
                    filename = mymodel_file.PATHdirspec("graphisme_smartphone", "").getPath() + File.separator + mIdIcon + "." + "png";
                    mFile = new File(filename);
                    if (!mFile.exists()) {
                        Log.e(TAG, "filename existe pas non plus en PNG x2 => " + filename);
                    }
                }
            } catch (Exception Ex) {
            }
        } else {
            Log.e(TAG, "MyPicto est PAS trouvé");
        }
        return mFile;
    }

    /**
     * Pos-based lookup for any table: rows come from MyTable + "_file" and fall back to the lowest
     * pos. Path building and existence checks are left to LoadmFile, which also handles a null
     * row.
     */
    public static File LoadGuiPictoIndexTable(Context context, String MyTable, String idpicto, int index_img) {
        File mFile = null;
        String MyTableFile = MyTable + "_file";

        JSONObject icon_data = mymodel_sqlite.get_tbl_sqlite(context, MyTableFile, "article_id|pos", idpicto + "|" + index_img, "pos", "asc");
        if (icon_data == null) {
            Log.e(TAG,"chargement picto introuvable dans " + MyTableFile + " pour " + idpicto + " et pos " + index_img + " --> simplifie requete en enlevant pos");
            icon_data = mymodel_sqlite.get_tbl_sqlite(context, MyTableFile, "article_id", idpicto, "pos", "asc");
        }

        mFile = LoadmFile(MyTable, icon_data);
        return mFile;

    }

    /**
     * Turns a file row into an existing File under the MyTable directory, scoped by the row's
     * _id_session, or returns null. For graphisme_smartphone the ext is forced to png before the
     * path is built. An empty id also leads to null.
     */
    public static File LoadmFile(String MyTable, JSONObject icon_data) {
        File mFile = null;
        if (icon_data != null) {
            String mIdIcon = "";
            String mExtIcon = "";
            String mId_session = "";

            mIdIcon = mymodel_json.StrIsInObj(icon_data, "id");
            mExtIcon = mymodel_json.StrIsInObj(icon_data, "ext");
            mId_session = mymodel_json.StrIsInObj(icon_data, "_id_session");

            if (MyTable.equals("graphisme_smartphone")) {
                // correction dans le cas spécial d'un graphisme_smartphone
                mExtIcon = "png";
            }
            if (!mIdIcon.equals("")) {
                try {
                    File mDir = mymodel_file.PATHdirspec(MyTable, mId_session);
                    String filename = mDir.getPath() + File.separator + mIdIcon + "." + mExtIcon;
                    mFile = new File(filename);

                    // test si filename n'existe pas on va chercher la version svg ou png suivant.
                    if (!mFile.exists()) {
                        // Swaps png and svg once. For example, id X9 with ext svg tries X9.svg and
                        // then X9.png; other extensions such as jpg are retried unchanged, so they
                        // still resolve to null.
                        if (mExtIcon.equals("png")) { mExtIcon = "svg"; }
                        else if (mExtIcon.equals("svg")) { mExtIcon = "png"; }
                        filename = mDir.getPath() + File.separator + mIdIcon + "." + mExtIcon;
                        mFile = new File(filename);
                    }

                    if (mFile.exists()) {
                        return mFile;
                    } else {
                        Log.e(TAG, "filename existe pas => " + filename);
                        return null;
                    }
                } catch (Exception Ex) {
                    return mFile;
                }
            }
        } else {
            Log.e(TAG, "MyPicto est PAS trouvé");
        }
        return mFile;
    }

    /**
     * Returns at once: the disk cache is cleared later on a fresh thread with no completion
     * callback, so callers cannot tell when it has finished.
     */
    public static void cleancacheglide(final Activity mActR) {
        Log.v(TAG,"cleancacheglide ");
        // clearDiskCache doit etre appele hors du thread principal
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get( mActR ).clearDiskCache();
            }
        });
        thread.start();
    }

/**
 * Decodes the whole file at full size. A null file gives null, but a file BitmapFactory cannot
 * decode still produces a BitmapDrawable around a null bitmap.
 */
public static Drawable FileToDrawable(File myFile) {
    Drawable mDrawable = null;
    if (myFile != null) {
        // drawable
        Bitmap bitmap = BitmapFactory.decodeFile(myFile.getAbsolutePath());
        BitmapDrawable bDrawable = new BitmapDrawable(bitmap);
        mDrawable = bDrawable;
    }
    return mDrawable;
}

    /**
     * Shows the article's first graphisme_smartphone picture. A local file is loaded with Glide.
     * Otherwise Glide loads a server rendition built from MainApp.sync_url_data, MainApp.id_app
     * and idpicto, asking for index 0 as a 512-wide png and skipping the memory cache. A null view
     * only logs.
     */
    public static void LoadGuiImageView(final Activity activity, String idpicto, ImageView mImageView){
        // definit l'icone graphique du bouton

        File myFile = LoadGuiPicto(activity, idpicto);
        if (mImageView != null) {

            if (myFile != null) {
                Glide.with( activity )
                        .load( myFile )
                        .dontAnimate()
                        .placeholder(null)
                        .into( mImageView )
                ;
                // Visibility is forced only on the local-file path; the server path leaves the
                // view's visibility as it was.
                mImageView.setVisibility(View.VISIBLE);
            } else {
                Log.e(TAG,"pas ressource en local essai en direct serveur x1");
                String image_url = "";
                image_url = MainApp.sync_url_data + "/api/sql/file/image_by_id.php?index=0&width=512&effect=resize&ext_output=png&db=graphisme_smartphone&db_type=mysql&current_enterprise=" + MainApp.id_app + "&id_ele=" + idpicto;

                Log.d(TAG, "image_url : " + image_url);
                Log.i(TAG, image_url);

                // CHARGEMENT DE L'IMAGE
                Glide.with( activity )
                        .load( image_url )
                        .placeholder(null)
                        .skipMemoryCache(true)
                        .into( mImageView )
                ;
            }

        } else {
            Log.v(TAG,"attention erreur zone image existe pas LoadGuiImageView : " + idpicto);
        }
    }

    /**
     * Offline-first display: the element's article_id selects the local file from
     * graphisme_smartphone_file. When none exists, the whole element plus table_name is handed to
     * downloadOneFile, which receives the view to fill. mTableName is used only by that download.
     */
    public static void LoadGuiImageViewOffOn(final Activity activity, JSONObject ele_object, String mTableName, ImageView mImageView){
        // definit l'icone graphique du bouton

        mymodel_json.IsInObj(ele_object, "id");
        String idpicto = mymodel_json.IsInObj(ele_object, "article_id");

        File myFile = LoadGuiPicto(activity, idpicto);
        if (myFile != null) {
            if (mImageView != null) {
                Glide.with( activity )
                        .load( myFile )
                        .dontAnimate()
                        .placeholder(null)
                        .into( mImageView )
                ;
                mImageView.setVisibility(View.VISIBLE);
            }
        } else {
            Log.e(TAG,"pas ressource en local essai en direct serveur x1");
            JSONObject param_others = new JSONObject();
            mymodel_json.PutStrInObj(param_others, "table_name", mTableName);
            mymodel_download.downloadOneFile(activity, ele_object, param_others, mImageView);
        }
    }

    /**
     * Shows the picture at position index_img of an article. Both "0" and "" mean no picture and
     * return without touching the view. idpicto must be non-null.
     */
    public static void LoadGuiImageViewIndex(final Activity activity, String idpicto, ImageView mImageview, int index_img){
        // definit l'icone graphique du bouton

        // si id 0
        if (idpicto.equals("0")) { idpicto = ""; }
        if (idpicto.equals("")) {
            return;
        }

        File myFile = null;
        // LoadGuiPictoIndexSpec is tried first because it has the png retry. If its file is
        // missing, LoadGuiPictoIndex rebuilds the path, and a path that still does not exist is
        // discarded so the download branch runs.
        File mOldFile = LoadGuiPictoIndexSpec(activity, idpicto, index_img);
        if (mOldFile != null) {
            if (!mOldFile.exists()) {
                mOldFile = LoadGuiPictoIndex(activity, idpicto, index_img);
            }
        }
        if (mOldFile != null) {
            if (!mOldFile.exists()) {
                Log.e(TAG, "fichier existe pas pour id : " + idpicto + " => " + mOldFile.getAbsolutePath());
                mOldFile = null;
            }
        }

        myFile = mOldFile;
        if (myFile != null) {
            // Decoded synchronously at full size on the calling thread, unlike the Glide-based
            // loaders.
            mImageview.setImageBitmap(BitmapFactory.decodeFile(myFile.getAbsolutePath()));
            activity.getResources().getColor(R.color.background_blue);
        } else {
            Log.e(TAG,"pas ressource en local essai en direct serveur x2");
            String image_url = "";
            image_url = MainApp.sync_url_data + "/api/sql/file/image_by_id.php?index=0&width=512&effect=resize&ext_output=png&db=graphisme_smartphone&db_type=mysql&current_enterprise=" + MainApp.id_app + "&id_ele=" + idpicto;

            Log.d(TAG, "image_url : " + image_url);
            Log.i(TAG, image_url);

            // vérifier si une connexion internet est disponible
            Boolean WLan = mymodel_hardware.isWifiEnabled(activity);
            Boolean GSM = mymodel_hardware.isGSMEnabled(activity);

            // Downloads only when Wi-Fi or mobile data is reported enabled; otherwise the view is
            // left unchanged.
            if (WLan || GSM) {
                Log.d(TAG,"connexion internet wifi ou gsm ok");

                JSONObject mMyPicto = mymodel_sqlite.get_tbl_sqlite(activity, "graphisme_smartphone_file", "article_id|pos", idpicto + "|" + index_img, "pos", "asc");

                Log.d(TAG, "icon_data : " + mMyPicto);
                String id_icon_test = mymodel_json.StrIsInObj(mMyPicto, "id");

                JSONObject param_others = new JSONObject();
                mymodel_json.PutStrInObj(param_others, "table_name", "graphisme_smartphone");
                // When the exact-position row gives no id, the article's lowest-pos row is
                // downloaded instead, so the view may show another position's picture.
                if (id_icon_test.equals("")) {
                    Log.d(TAG,"id_icon_test KO pour index_img " + index_img + " => " + id_icon_test);
                    JSONObject all_MyPic = mymodel_sqlite.get_tbl_sqlite(activity, "graphisme_smartphone_file", "article_id", idpicto, "pos", "asc");
                    mymodel_download.downloadOneFile(activity, all_MyPic, param_others, mImageview);
                } else {
                    Log.d(TAG,"id_icon_test OK \n " + mMyPicto);
                    mymodel_download.downloadOneFile(activity, mMyPicto, param_others, mImageview);
                }
            }
        }
    }
    /**
     * Returns null when no row matches or when BitmapFactory cannot decode the path. That includes
     * the case where LoadGuiPictoIndexSpec returned a path that does not exist.
     */
    public static Bitmap LoadImgToBitmap(Activity activity, String id_parent_picto, int index_img) {
        Log.i(TAG, "LoadImgToBitmap start");
        Log.i(TAG, "id_parent_picto : " + id_parent_picto);
        Log.i(TAG, "index_img : " + index_img);

        File MyFileOBJ = null;

        MyFileOBJ = LoadGuiPictoIndexSpec(activity, id_parent_picto, index_img);

        Bitmap bitmap = null;
        if (MyFileOBJ != null) {
            bitmap = BitmapFactory.decodeFile(MyFileOBJ.getAbsolutePath());
        }
        return bitmap;
    }

//    resize Drawable
public static Drawable resize(Activity activity, Drawable image, int width, int height) {
    // width and height are dp values converted to pixels by mymodel_gui.dpToPxInt. The aspect
    // ratio is not preserved, so both sizes are applied as given.
    if (image == null) {return null; }
    int mWidth = 0;
    int mHeight = 0;

    // Requires a BitmapDrawable; any other Drawable subtype makes this cast throw
    // ClassCastException.
    Bitmap bitmap = ((BitmapDrawable) image).getBitmap();

    mWidth = mymodel_gui.dpToPxInt(activity, width);
    mHeight = mymodel_gui.dpToPxInt(activity, height);

    // false disables filtering, so scaled edges are not smoothed.
    Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, mWidth, mHeight, false);
    return new BitmapDrawable(activity.getResources(), bitmapResized);
}

    /**
     * Displays a file row that has already been fetched from mTableName. png, jpg, jpeg and gif go
     * through Glide, svg goes through Sharp, and any other extension leaves the view untouched.
     * With no local file, the row is passed to downloadOneFile when Wi-Fi or mobile data is
     * enabled.
     */
    public static void LoadGuiImageViewIndexTable(final Activity activity, String mTableName, JSONObject icon_data, ImageView mImageView){
        // definit l'icone graphique du bouton

        String id_icon_test = mymodel_json.StrIsInObj(icon_data, "id");

        // The loader below is chosen from the extension of the file LoadmFile actually resolved.
        File myFile = LoadmFile(mTableName, icon_data);

        if (myFile != null) {
            // charge l'image
            String fileName = myFile.getAbsolutePath();
            // machine d'etat suivant l'extension
            String mExtIcon = fileName.substring(fileName.lastIndexOf('.') + 1);

            if (mExtIcon.equals("png") ||  mExtIcon.equals("jpg") || mExtIcon.equals("jpeg") || mExtIcon.equals("gif")) {

                Glide.with(activity)
                        .load(myFile)
                        .dontAnimate()
                        .placeholder(null)
                        .into(mImageView)
                ;

            } else if (mExtIcon.equals("svg")) {
                Log.v(TAG,"load svg : " + mExtIcon);
                try {
                    // Sharp parses the svg; a failure is only logged, and the view keeps whatever
                    // it showed before.
                    Sharp.loadFile(myFile).into(mImageView);
                } catch (Exception ex) {
                    Log.v(TAG, "erreur chargement fichier svg : " + myFile.getAbsolutePath());
                    ex.printStackTrace();
                }
            }

        } else {
            Log.e(TAG,"pas ressource en local essai en direct serveur xC2");
            String image_url = "";
            image_url = MainApp.sync_url_data + "/api/sql/file/image_by_id.php?index=0&width=512&effect=resize&ext_output=png&db=" + mTableName + "&db_type=mysql&current_enterprise=" + MainApp.id_app + "&id_ele=" + id_icon_test;

            Log.d(TAG, "image_url : " + image_url);
            Log.i(TAG, image_url);

            Boolean WLan = mymodel_hardware.isWifiEnabled(activity);
            Boolean GSM = mymodel_hardware.isGSMEnabled(activity);

            if (WLan || GSM) {
                Log.d(TAG,"connexion internet wifi ou gsm ok");
                JSONObject param_others = new JSONObject();
                mymodel_json.PutStrInObj(param_others, "table_name", mTableName);
                mymodel_download.downloadOneFile(activity, icon_data, param_others, mImageView);
            }

        }
    }

            /**
             * Sets a button's icon from the article's first local picture. Background resource 0
             * clears the existing background so only the Glide image shows. With no local file the
             * button is left as it is; a null button only logs and checks connectivity without
             * acting.
             */
            public static void LoadGuiImageButton ( Context context, String idpicto, ImageButton imageButton){
                // definit l'icone graphique du bouton

                File myFile = LoadGuiPicto(context, idpicto);
                if (myFile != null) {
                    if (imageButton != null) {
                        imageButton.setBackgroundResource(0);
                        try {
                            Glide.with(context)
                                    .load(myFile)
                                    .placeholder(null)
                                    .dontAnimate()
                                    .into(imageButton)
                            ;

                        } catch (Exception Ex) {
                            Ex.printStackTrace();
                        }
                    } else {
                        Log.e(TAG, "MyImgButton est KO");
                        Boolean WLan = mymodel_hardware.isWifiEnabled(context);
                        Boolean GSM = mymodel_hardware.isGSMEnabled(context);
                        if (WLan || GSM) {
                            Log.d(TAG,"connexion internet wifi ou gsm ok");
                        }
                    }
                }
            }
}
