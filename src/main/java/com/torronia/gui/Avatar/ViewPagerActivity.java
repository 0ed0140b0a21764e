/*
 * Shows a full-screen, swipeable gallery of images for one selected record, with each page a
 * zoomable PhotoView. onCreate reads the page, record, table and session ids from preferences. It
 * loads matching rows from the table named with a "_file" suffix and stores them, with the media
 * directory, in static fields. The static SamplePagerAdapter reads those fields to build each
 * page, so onCreate must fill them before the adapter is set. Both back paths go through
 * BackDirective, which hands navigation to MainApp.service and then finishes.
 */
package com.torronia.gui.Avatar;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.torronia.R;
import com.torronia.app.MainApp;
import com.torronia.mymodelsqlite.mymodel_download;
import com.torronia.mymodelsqlite.mymodel_file;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_sqlite;
import com.torronia.mymodelsqlite.mymodel_tpl;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewPagerActivity extends AppCompatActivity {

    private static final String TAG = "avatar_list";
    /**
     * Static so the static adapter can reach them; mAct is also passed to the download call.
     */
    static Context mContext;
    static Activity mAct;

    /**
     * Rows to display, one per page, indexed by pager position.
     */
    static JSONArray data_list_img;
    static String tpl_table_name;
    static String get_id_session="";
    static String tpl_table_name_file;
    static File mediaStorageDir;
    String tpl_key_order_name="pos";
    String tpl_key_order_way="desc";
    /**
     * Only its length is used, as the page count; entries are just 0..n-1.
     */
    static int[] sDrawables = {};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAct=this;
        setContentView(R.layout.activity_view_pager);
        mContext = this;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        JSONObject tpl_object;
        // The template chosen by id_page supplies the order column and direction used by both
        // queries below, replacing the field defaults.
        String id_page = mymodel_pref.get_my_value_string_preference(mContext, "id_page");
        tpl_object=mymodel_tpl.TplLoad(mAct, id_page, null);
        tpl_key_order_name=mymodel_json.StrIsInObj(tpl_object, "key_order_name");
        tpl_key_order_way=mymodel_json.StrIsInObj(tpl_object, "key_order_way");

        String id_selected = mymodel_pref.get_my_value_string_preference(mContext, "id_item");
        String id_selected_img = mymodel_pref.get_my_value_string_preference(mContext, "id_item_img");
        Log.i(TAG, "id_selected : "+id_selected);
        Log.i(TAG, "id_selected_img : "+id_selected_img);

        tpl_table_name = mymodel_pref.get_my_value_string_preference(mContext, "tpl_table_name");
        get_id_session = mymodel_pref.get_my_value_string_preference(mContext, "id_selected_SESSION");
        Log.i(TAG, "VP get_id_session : "+get_id_session);
        // A missing session is only logged; loading continues with the same id.
        if( ! get_id_session.equals("") )
        {
            JSONObject test_session=mymodel_sqlite.get_tbl_sqlite(mContext, "SESSION", "id", get_id_session,"","");
            Log.i(TAG, "VP test_session : "+test_session);
            if( test_session == null )
            {
                Log.e(TAG, "arret car session en cours est introuvable dans table SESSION ! => "+get_id_session);
            }
        }

        // With no table name stored, falls back to the PHOTO table and a fixed record id.
        if( tpl_table_name.equals("") )
        {
            tpl_table_name = "PHOTO";
            id_selected = "cVN9zhVI";
        }

        String id_dir=get_id_session;
        // Media normally lives in the session's directory; only the SESSION table without a
        // current session uses the selected record's id.
        if( get_id_session.equals("") && (tpl_table_name.equals("SESSION") ) )
        {
            // sans session en cours, sur la page SESSION, le dossier est celui de l'id selectionne
            id_dir=id_selected;
        }

        // le fichier media et son dir
        mediaStorageDir=mymodel_file.PATHdirspec(tpl_table_name, id_dir);

        Log.i(TAG, "tpl_table_name x33 : "+tpl_table_name);
        Log.i(TAG, "id_selected x33 : "+id_selected);

        tpl_table_name_file=tpl_table_name+"_file";
        // Keys and values are pipe-separated pairs: article_id matches id_selected and deleted_on
        // matches "", selecting the record's non-deleted files.
        data_list_img = mymodel_sqlite.get_tbl_liste_sqlite_json(mContext, tpl_table_name_file, "article_id|deleted_on", id_selected+"|\"\"", tpl_key_order_name, tpl_key_order_way, "");
        Log.i(TAG, "data_list_img : "+data_list_img+" => "+tpl_table_name_file);
        int length_array=mymodel_json.LengthJSonArray(data_list_img);
        Log.i(TAG, "length_array 1 : "+length_array);
        if( length_array == 0 )
        {
            // Second try matches the file row's own id, so a single selected file can also be
            // shown.
            data_list_img = mymodel_sqlite.get_tbl_liste_sqlite_json(mContext, tpl_table_name_file, "id|deleted_on", id_selected+"|\"\"", tpl_key_order_name, tpl_key_order_way, "");
            length_array=mymodel_json.LengthJSonArray(data_list_img);
            Log.i(TAG, "data_list_img 2 : "+data_list_img+" "+length_array);
        }

        length_array=mymodel_json.LengthJSonArray(data_list_img);
        Log.i(TAG, "length_array 1 : "+length_array);
        // Last fallback is the "children" array of the temporary object saved in preferences. If
        // that leaves data_list_img null, no adapter is set and the pager stays empty.
        if( length_array == 0 )
        {
            {
                // reprend la liste depuis l'objet temporaire enregistre en preference
                String name_pref="ObjectTmp"+tpl_table_name;

                Log.d(TAG, "retrouve valeur dans => "+name_pref);
                JSONObject object_tmp=mymodel_pref.get_my_value_object_preference(mAct, "ObjectTmp"+tpl_table_name);
                Log.d(TAG, "ObjectTmp valeur dans => "+object_tmp);
                data_list_img=mymodel_json.ArrayIsInObj(object_tmp, "children");
            }
        }


        String gal=mymodel_pref.get_my_value_string_preference(mContext, "id_selected_gal");
        // Starting page, for example "2" opens the third image.
        int number_position=mymodel_json.StrToInt(gal);

        if ( data_list_img != null )
        {
            int length_array2=data_list_img.length();
            // Sized from the row count so getCount matches the rows the adapter reads.
            sDrawables = new int[length_array2];
            Log.i(TAG, "length_array : "+length_array2);

            for(int i=0;i<sDrawables.length;i++){
                sDrawables[i] = i;
            }


            Log.i(TAG, "sDrawables length : "+sDrawables.length);

            ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
            viewPager.setAdapter(new SamplePagerAdapter());
            Log.i(TAG, "setCurrentItem : "+number_position);
            // ViewPager clamps the index to the adapter's range, so an out-of-range stored
            // position shows the nearest end page.
            viewPager.setCurrentItem(number_position);
        }

    }

    @Override
    public void onBackPressed() {
        BackDirective();
    }
    /**
     * Shared by onBackPressed and onKeyDown so both routes navigate the same way before closing.
     */
    public void BackDirective() {
        MainApp.service.activityBack(mAct, 0, null);
        finish();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event ) {
        Log.v(TAG,"onKeyDown " );

        // Returning true consumes BACK here; every other key falls through to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            Log.v(TAG,"IS backbutton " );
            BackDirective() ;
            return  true ;
        }
        else
        {
            Log.v(TAG,"IS NOT backbutton" );
            return super.onKeyDown( keyCode, event ) ;
        }
    }

    /**
     * A static nested class with no outer instance, so it relies entirely on the static fields set
     * in onCreate.
     */
    static class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return sDrawables.length;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());


            Log.i(TAG, "instantiateItem : "+position);
            Log.i(TAG, "data_list_img : "+data_list_img);
            // The row at this position gives the file name. For example, id "a1" with ext "jpg"
            // becomes mediaStorageDir/a1.jpg.
            JSONObject tmp_obj2=mymodel_json.ObjIsInArrayIndex(data_list_img, position);
            String pic_id=mymodel_json.StrIsInObj(tmp_obj2, "id");
            String pic_ext=mymodel_json.StrIsInObj(tmp_obj2, "ext");

            // The second object carries only the table name and is passed along with the row to
            // the download call.
            JSONObject tmp_obj2_bis=new JSONObject();
            mymodel_json.PutStrInObj(tmp_obj2_bis, "table_name", tpl_table_name);

            String TargetFile=mediaStorageDir.getPath() + File.separator + pic_id+"."+ pic_ext;
            // Check if file exists or not

            if (new File(TargetFile).exists()) {
                Log.i(TAG, "fichier existe : "+TargetFile);
            } else {
                Log.i(TAG, "fichier existe PAS : "+TargetFile);
                // Writes the session id into the row held in data_list_img, then starts a download
                // targeting this page's view.
                mymodel_json.PutStrInObj(tmp_obj2, "_id_session", get_id_session);
                mymodel_download.downloadOneFile(mAct, tmp_obj2, tmp_obj2_bis, photoView);
            }
            // The load runs whether or not the file existed when checked.
            Glide.with(mContext).load(TargetFile).into(photoView);

            // The same view is added and returned, which is what the identity test in
            // isViewFromObject relies on.
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the PhotoView that instantiateItem returned for this page.
            container.removeView( (View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }
}
