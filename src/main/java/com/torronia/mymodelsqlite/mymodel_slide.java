package com.torronia.mymodelsqlite;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class mymodel_slide {

    private static final String TAG = "mm_slide";

    private static Activity mActRG;

    private static String tpl_table_name = "";
    private static String tpl_table_name_file = "";
    private static JSONArray data_slide_item = new JSONArray();

    static ImageListener imageListener = new ImageListener() {



        @Override
        public void setImageForPosition(int position, ImageView mImage) {


            JSONObject item_slide = mymodel_json.ObjIsInArrayIndex(data_slide_item,position);
            Log.v(TAG,"get image : " + position);
            Log.v(TAG,"get mImage : " + item_slide);

            // obtient les fichiers image de l'élément !
            String id_parent = mymodel_json.StrIsInObj(item_slide,"id");
            String sql_raw_parentsub = "SELECT * FROM "+tpl_table_name_file+" WHERE article_id = '"+id_parent.replace("'", "''")+"' AND (ext = \"jpg\" OR ext = \"png\")";


            JSONObject mFileData = mymodel_sqlite.get_tbl_sqlite_raw(mActRG,sql_raw_parentsub);

            Log.v(TAG,"get mFileData : " + mFileData);

            mymodel_image.LoadGuiImageViewOffOn(mActRG,mFileData,tpl_table_name,mImage);
            mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);



        }
    };


    public static void make_slide(Activity mAct, JSONObject DataTpl, LinearLayout ISRelative) {


        Log.v(TAG,"make_slide start");
        mActRG = mAct;
        String sql_raw_parent = mymodel_json.StrIsInObj(DataTpl, "sql_raw_parent");

        Log.v(TAG,"sql_raw_parent : "+sql_raw_parent);

        if(sql_raw_parent.equals("")){
            Log.e(TAG,"slide sql_raw_parent vide donc arrêt ");
            Log.e(TAG,"DataTpl : "+DataTpl);
            return;

        }

        int height_zone = mymodel_json.IntIsInObj(DataTpl, "height_zone");
        Log.v(TAG,"height_movie_dpi : "+height_zone);
        if (height_zone <= 0) height_zone = 130;

        // obtient les données du parent !
        JSONObject data_slide_parent = mymodel_sqlite.get_tbl_sqlite_raw(mAct,sql_raw_parent);
        Log.v(TAG,"data_slide_parent : "+data_slide_parent);


        String id_parent = mymodel_json.StrIsInObj(data_slide_parent,"id");
        Log.v(TAG,"id_parent : "+id_parent);

// on mémorise l'id du slide pour pouvoir l'afficher en grand dans une autre activité
        mymodel_pref.put_my_value_string_preference(mAct,"id_selected_slide_show",id_parent);

        String sql_raw_children = mymodel_json.StrIsInObj(DataTpl, "sql_raw_children");
        Log.v(TAG,"sql_raw_children : "+sql_raw_children);

        String[] sql_raw_childrenA = mymodel_string.explode(sql_raw_children," ");
        Log.v(TAG,"sql_raw_childrenA : "+sql_raw_childrenA);


        // extraction du nom de la table a partir du query (4ème mot)
        tpl_table_name = sql_raw_childrenA[3];
        Log.v(TAG,"tpl_table_name detected : "+tpl_table_name);
        tpl_table_name_file = tpl_table_name+"_file";

        data_slide_item = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(mAct, sql_raw_children);
        Log.v(TAG,"data_slide_item : "+data_slide_item);


        if(data_slide_item == null){
            Log.e(TAG,"data_slide_item NULL donc arret");
            return;
        }




        int count_slide = mymodel_json.LengthJSonArray(data_slide_item);
        Log.v(TAG,"Count_slide : "+count_slide);


        for (int i = 0; i < count_slide; i++) {

            JSONObject item_slide = mymodel_json.ObjIsInArrayIndex(data_slide_item,i);
            Log.v(TAG,"item_slide : "+item_slide);


        }

        int height_zone_dpi = mymodel_gui.dpToPxInt(mAct,height_zone);

        FrameLayout.LayoutParams layoutsetting = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, height_zone_dpi, Gravity.TOP);


        int dotscolorint = mymodel_color.StringRGBAToColor("#FFFFFF");
        int erectangleint = mymodel_color.StringRGBAToColor("#cacaca");


        JSONObject frame_gui = new JSONObject();

        mymodel_json.PutStrInObj(frame_gui,"width_frame","MATCH_PARENT");
        mymodel_json.PutStrInObj(frame_gui,"height_frame",(""+(height_zone+10)));
        mymodel_json.PutStrInObj(frame_gui,"padding_zone","0,0,0,0");


        // création du frame qui contient le carrousel
        FrameLayout LayoutFrame = mymodel_gui.create_framelayout(mAct,frame_gui);
        ISRelative.addView(LayoutFrame);


        CarouselView carouselView = new CarouselView(mAct,null);
        LayoutFrame.addView(carouselView);

        carouselView.setLayoutParams(layoutsetting);


        try {
            carouselView.setPageColor(dotscolorint);
        } catch (Exception e) {
            e.printStackTrace();
        }
        carouselView.setRadius(10);
        carouselView.setSlideInterval(3000);
        carouselView.setStrokeColor(erectangleint);



        carouselView.setImageListener(imageListener);
        try {
            carouselView.setPageCount(count_slide);
        } catch (Exception e) {
            e.printStackTrace();
        }

        carouselView.setIndicatorMarginVertical(20);

        carouselView.setIndicatorGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

    }
}
