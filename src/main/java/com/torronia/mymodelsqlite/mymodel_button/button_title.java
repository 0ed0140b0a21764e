/*
 * Builds a page header inside a FrameLayout from a centered bold title TextView and an
 * ImageButton. A click on the button runs button_click.fct_click_button_obj with the table name,
 * SQLite flag, button object and row data passed in here.
 */
package com.torronia.mymodelsqlite.mymodel_button;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class button_title {
    static final String TAG = "MM_button_title";

    public static void create_button_title(Activity mAct,String NewTableName, Boolean ExistInSqlite, String name_title, JSONObject button_obj, JSONObject DataFoundJson,FrameLayout headerpanel) throws JSONException {

        LinearLayout.LayoutParams lparam =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 17.0f);
        LinearLayout.LayoutParams lparam_print =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 17.0f);

        Log.d(TAG, "Création zone de titre ");
        TextView mTitle = new TextView(mAct);
        // A null title leaves the TextView empty, and the rest of the header is still built.
        if(name_title!=null){
            try{
                mTitle.setText(name_title);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        mTitle.setTextSize(15);
        mTitle.setTextColor(Color.BLACK);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        try {
            mTitle.setLayoutParams(lparam_print);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The id is resolved by resource name at run time, so other code can find the title view
        // as title_activity. getIdentifier yields 0 when no such resource exists.
        mTitle.setId(mAct.getResources().getIdentifier("title_activity", "id", mAct.getPackageName()));
        Typeface face=Typeface.createFromAsset(mAct.getAssets(),"fonts/" + "NewsGothicStd-Bold.ttf");
        mTitle.setTypeface(face);


        ImageButton ButtonP = new ImageButton(mAct);
        String id_button = "id_button_icon";

        // The listener holds a reference to button_obj, so changes fct_click_button_obj makes to
        // it carry into the next click.
        ButtonP.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                Log.d(TAG, "button_obj : "+button_obj.toString());
                button_click.fct_click_button_obj(mAct,NewTableName,ExistInSqlite,button_obj,DataFoundJson);

            }
        });




        ButtonP.setLayoutParams(lparam);

        Log.d(TAG, "Ajoute Image "+id_button+" ");
        try {
            // The title is added after the button, so the FrameLayout draws it on top. Both views
            // use MATCH_PARENT and cover the same area.
            headerpanel.addView(ButtonP);
            headerpanel.addView(mTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }
}
