package com.torronia.mymodelsqlite.mymodel_gui_comp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torronia.R;
import com.torronia.mymodelsqlite.mymodel_hardware;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_sqlite;
import com.torronia.mymodelsqlite.mymodel_string;
import com.torronia.mymodelsqlite.mymodel_toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Champ liste (type "8", et "mjjkm180"). Dans un RelativeLayout : un TextView caché tagué
 * "<name>_type_id" qui garde l'id choisi (c'est lui que relit mymodel_form_update), puis le
 * libellé affiché tagué "<name>_type_value". Le clic ouvre la modale liste (FragmentModal) dans
 * le popup changeSortPopUp ; le choix revient par "CalcFormAndChangeValue" (change_type "8"), et
 * l'écran hôte met à jour les deux vues par leurs tags.
 */
public class gui_spinner {
    static final String TAG = "MM_form_spinner";
    public static Activity mAct;

    public static PopupWindow changeSortPopUp;
    public static int width_modal;
    private static View layoutPopUp;

    /**
     * Construit le champ et retourne la valeur retenue : la valeur enregistrée, ou à défaut la
     * valeur par défaut du champ.
     */
    public static String construct_spinner(JSONArray formArray, int index, String value_sqlite, Activity mAct, Boolean gui_visibled, JSONObject data_json, JSONArray SelectFieldForm, LinearLayout mainview, String tpl_form_hide_label, Boolean mode_edit, String lg_user) throws JSONException {
        gui_spinner.mAct = mAct;

        JSONObject DataJson = formArray.getJSONObject(index);
        JSONObject DataAttr = DataJson.getJSONObject("attr");
        JSONObject DataData = DataJson.getJSONObject("data");
        // La modale lit la description du champ ("DATAform") avec son id
        final JSONObject FormData = mymodel_json.PutStrInObj(DataData, "id", mymodel_json.StrIsInObj(DataAttr, "id"));
        Log.v(TAG, "FONCTION construct_spinner DATA " + FormData);

        int pos = mymodel_string.JSONStrToInt(FormData, "pos");
        String labelFr = mymodel_json.StrIsInObj(FormData, "title_" + lg_user);
        String name_field = mymodel_json.StrIsInObj(FormData, "name");
        String locked = mymodel_json.StrIsInObj(FormData, "locked");
        String db = mymodel_json.StrIsInObj(FormData, "db");
        String db_type = mymodel_json.StrIsInObj(FormData, "db_type");

        // valeur vide : reprend la valeur par défaut documentée (sauf marqueur {{...}} non résolu)
        String value = value_sqlite;
        if (value.equals("")) {
            String defaultvalue = mymodel_json.StrIsInObj(FormData, "defaultvalue");
            if (!mymodel_string.containsIgnoreCase(defaultvalue, "{{")) {
                value = defaultvalue;
            }
        }
        Log.v(TAG, "name_field " + name_field + " => " + value);

        // libellé de l'élément choisi, lu comme la modale : clé primaire et title_key du formulaire
        // de la table, sinon "nom"
        String value_label = "";
        if (!value.equals("") && !db.equals("")) {
            String id_primary_name = mymodel_json.find_primary_key_name(mAct, mymodel_string.StrReplace(db, "_data", ""));
            JSONObject data_selected;
            if (db_type.equals("json")) {
                data_selected = mymodel_json.get_tbl_json(mAct, db, id_primary_name, value, "", "");
            } else {
                data_selected = mymodel_sqlite.get_tbl_sqlite(mAct, db, id_primary_name, value, "", "");
            }
            value_label = mymodel_json.StrIsInObj(data_selected, mymodel_json.find_title_key_name(mAct, db));
            if (value_label.equals("")) {
                value_label = mymodel_json.StrIsInObj(data_selected, "nom");
            }
        }
        Log.v(TAG, "value_label : " + value_label);

        if (mainview == null) {
            Log.e(TAG, "linearlayoutParent est vide pour spinner");
            return value;
        }

        if (tpl_form_hide_label.equals("false")) {
            gui_create_label.CreateLabel(mAct, labelFr, mainview, gui_visibled);
        }

        RelativeLayout zone_spinner = new RelativeLayout(mAct);
        zone_spinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // l'id choisi, en premier : c'est la valeur du champ
        TextView tv_id = new TextView(mAct);
        tv_id.setId(pos);
        tv_id.setTag(name_field + "_type_id");
        tv_id.setText(value);
        tv_id.setVisibility(View.GONE);
        zone_spinner.addView(tv_id);

        // le libellé affiché
        final EditText tv_value = new EditText(mAct);
        tv_value.setTag(name_field + "_type_value");
        tv_value.setHint(labelFr);
        tv_value.setText(value_label);
        tv_value.setFocusable(false);
        tv_value.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        if (locked.equals("true")) {
            tv_value.setEnabled(false);
            tv_value.setBackgroundColor(Color.TRANSPARENT);
        }
        zone_spinner.addView(tv_value);

        if (!gui_visibled) {
            zone_spinner.setVisibility(View.GONE);
        }

        // l'enregistrement en cours au moment de la construction, relu par la modale ("DataJson")
        final JSONObject DataRecord = data_json;

        if (!locked.equals("true")) {
            tv_value.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // chaque ouverture crée un nouveau popup et remplace le précédent
                    changeSortPopUp = new PopupWindow(gui_spinner.mAct);
                    mymodel_hardware.keyboardHideGen2(gui_spinner.mAct);
                    showSortPopup(gui_spinner.mAct, FormData, DataRecord);
                }
            });
        }

        mainview.addView(zone_spinner);

        return value;
    }

    /**
     * Ouvre la modale liste du champ _DataForm : la description du champ et l'enregistrement en
     * cours passent par les préférences "DATAform" et "DataJson", que FragmentModal relit.
     */
    private static void showSortPopup(final Activity context, JSONObject _DataForm, JSONObject DataRecord) {
        Log.d(TAG, "showSortPopup gui spinner");
        mAct = context;

        // l'enregistrement le plus récent est l'objet temporaire de la table du formulaire
        String tpl_table_name = mymodel_pref.get_my_value_string_preference(context, "tpl_table_name");
        String ObjectTmp = mymodel_pref.get_my_value_string_preference(context, "ObjectTmp" + tpl_table_name);
        if (ObjectTmp.equals("") && DataRecord != null) {
            ObjectTmp = DataRecord.toString();
        }

        mymodel_pref.put_my_value_string_preference(context, "DATAform", _DataForm.toString());
        mymodel_pref.put_my_value_string_preference(context, "DataJson", ObjectTmp);

        // le broadcast de l'écran hôte est rendu à la fermeture
        final String broadcast_name_before = mymodel_pref.get_my_value_string_preference(context, "current_broadcast_name");
        mymodel_pref.put_my_value_string_preference(context, "current_broadcast_name", "broadcast_fragment_modal");

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutPopUp != null) {
            ViewGroup parent = (ViewGroup) changeSortPopUp.getContentView();
            if (parent != null) {
                parent.removeAllViews();
            }
        }
        mymodel_toast.remove_popup_fragment(context, R.id.fragment_modal);
        layoutPopUp = inflater.inflate(R.layout.modal_create_fragment, (ViewGroup) changeSortPopUp.getContentView());
        changeSortPopUp.setContentView(layoutPopUp);

        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width_screen = size.x;
        int height_screen = size.y;

        // 200 px de moins que l'écran, et la moitié de sa hauteur (FragmentModal agrandit ensuite
        // à la hauteur de layout_general)
        width_modal = width_screen - 200;
        int height_modal = height_screen / 2;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            changeSortPopUp.setElevation(10.0f);
        }
        changeSortPopUp.setWidth(width_modal);
        changeSortPopUp.setHeight(height_modal);
        changeSortPopUp.setOutsideTouchable(false);
        changeSortPopUp.setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        changeSortPopUp.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Log.i(TAG, "spinner popup on dismiss");
                String broadcast_name = broadcast_name_before;
                if (broadcast_name.equals("")) {
                    broadcast_name = "generic_act";
                }
                mymodel_pref.put_my_value_string_preference(context, "current_broadcast_name", broadcast_name);
            }
        });

        // centré à l'écran
        int x_pos = width_screen / 2 - width_modal / 2;
        int y_pos = height_screen / 2 - height_modal / 2;

        changeSortPopUp.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        changeSortPopUp.setAnimationStyle(R.style.AnimationModal);
        changeSortPopUp.showAtLocation(layoutPopUp, Gravity.NO_GRAVITY, x_pos, y_pos);
        // focusable après l'affichage : update() l'applique à la fenêtre déjà affichée
        changeSortPopUp.setFocusable(true);
        changeSortPopUp.update();
    }
}
