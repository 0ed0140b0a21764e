package com.torronia.gui.reserve;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.torronia.R;
import com.torronia.gui.grid.GridActivity;
import com.torronia.mymodelsqlite.mymodel_broadcast;
import com.torronia.mymodelsqlite.mymodel_extra;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_sqlite;

import org.json.JSONObject;

/**
 * Ecran grille (GridActivity) dont le popup héberge FragmentReserve (layout
 * reserveform_create_fragment). Le popup et le mode édition sont ceux de GridActivity
 * (changeSortPopUp, editmode), que FragmentReserve lit par SchemaReserveActivity.
 */
public class SchemaReserveActivity extends GridActivity {

    private String TAG = "SchemaReserveActivity";
    private String broadcast_name = "generic_act";
    private Activity mAct;
    private Context mContext;
    private View layoutPopUp;

    @Override
    public void onResume() {
        super.onResume();
        mAct = this;
        mContext = this;
        // en plus du récepteur de GridActivity, sur le même nom : ouverture du popup
        mymodel_broadcast.create_broadcast(mAct, broadcast_name, mMessageReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        mymodel_broadcast.remove_broadcast(mAct, broadcast_name, mMessageReceiver);
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            if (extras == null) {
                return;
            }
            JSONObject button_object = mymodel_extra.GetExtraJson("button_object_str", extras);
            String function_name_btn = mymodel_json.StrIsInObj(button_object, "function_name");

            // comme la carte : l'élément choisi et le bouton sont gardés, puis le popup s'ouvre
            if (function_name_btn.equals("showSortPopup")) {
                Log.i(TAG, "Active showSortPopup");

                String id_item_btn = mymodel_json.StrIsInObj(button_object, "id_item");
                String table_name = mymodel_json.StrIsInObj(button_object, "table_name");

                String pref_key_name = "id_selected_" + table_name;
                mymodel_pref.put_my_value_string_preference(mAct, pref_key_name, id_item_btn);

                JSONObject data_selected = mymodel_sqlite.get_tbl_sqlite(mAct, table_name, "id", id_item_btn, "", "");
                mymodel_pref.put_my_value_string_preference(mAct, "ObjectTmpName" + table_name, data_selected + "");
                mymodel_pref.put_my_value_string_preference(mAct, "modalTmp", button_object + "");

                showSortPopup(mAct);
            }
        }
    };

    private void showSortPopup(final Activity context) {
        Log.d(TAG, "showSortPopup start");

        mymodel_pref.put_my_value_boolean_preference(this, "is_edit_reserve", false);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        if (layoutPopUp != null) {
            ViewGroup parent = (ViewGroup) changeSortPopUp.getContentView();
            if (parent != null) {
                parent.removeAllViews();
            }
        }

        // même taille et même place que le popup de GridActivity : 300 x 450 dp centré
        final int popupWidth = mymodel_json.StrToIntToPx(mAct, "300");
        final int popupHeight = mymodel_json.StrToIntToPx(mAct, "450");

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final int PosXModal = (size.x - popupWidth) / 2;
        final int PosYModal = (size.y - popupHeight) / 2;

        layoutPopUp = layoutInflater.inflate(R.layout.reserveform_create_fragment, (ViewGroup) changeSortPopUp.getContentView());

        changeSortPopUp.setContentView(layoutPopUp);
        changeSortPopUp.setWidth(popupWidth);
        changeSortPopUp.setHeight(popupHeight);
        changeSortPopUp.setOutsideTouchable(true);
        changeSortPopUp.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // un relâché dans le popup passe en mode édition ; un appui dehors donne les broadcasts
        // au fragment
        changeSortPopUp.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    editmode = true;
                }
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mymodel_pref.put_my_value_string_preference(mContext, "current_broadcast_name", "broadcast_fragment_reserve");
                }
                return false;
            }
        });

        changeSortPopUp.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Log.i(TAG, "x1 popup on dismiss");
                String getObjectTmpName = FragmentReserve.ObjectTmpName;

                // en mode édition le popup est réaffiché ; sinon l'objet temporaire est effacé et
                // les broadcasts reviennent à l'écran
                if (editmode) {
                    changeSortPopUp.showAtLocation(layoutPopUp, Gravity.NO_GRAVITY, PosXModal - 20, PosYModal + 95);
                    mymodel_pref.put_my_value_string_preference(mContext, "current_broadcast_name", "broadcast_fragment_reserve");
                } else {
                    mymodel_pref.put_my_value_string_preference(mContext, "id_modal", "");
                    mymodel_pref.remove_my_value_object_preference(mContext, getObjectTmpName);
                    mymodel_pref.put_my_value_string_preference(mContext, "current_broadcast_name", broadcast_name);
                }
            }
        });

        changeSortPopUp.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        changeSortPopUp.showAtLocation(layoutPopUp, Gravity.NO_GRAVITY, PosXModal - 20, PosYModal + 95);
        changeSortPopUp.setFocusable(true);
        changeSortPopUp.update();
    }
}
