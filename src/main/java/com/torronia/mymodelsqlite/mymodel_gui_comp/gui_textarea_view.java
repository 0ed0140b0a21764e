package com.torronia.mymodelsqlite.mymodel_gui_comp;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_param;
import com.torronia.mymodelsqlite.mymodel_string;
import com.torronia.mymodelsqlite.mymodel_style;

import org.json.JSONObject;

/**
 * Affichage en lecture seule des champs memo ("2" et "222") dans une zone de vue
 * (mymodel_form_view). Le texte HTML est rendu dans un TextView tagué par le nom du champ, comme
 * les autres champs de la vue.
 */
public class gui_textarea_view {
    static final String TAG = "MM_view_textarea";

    public static void construct_textarea(JSONObject obj_data, String value_sqlite, Activity mAct, Boolean construct, LinearLayout linearlayoutParent, JSONObject obj_zone_view) {
        Log.v(TAG, "construct_textarea view START " + obj_data);

        int pos = mymodel_string.JSONStrToInt(obj_data, "pos");
        String id_field = mymodel_json.StrIsInObj(obj_data, "id");
        String title_field = mymodel_json.StrIsInObj(obj_data, "title_{{lg}}");
        String name_field = mymodel_json.StrIsInObj(obj_data, "name");

        // le libellé n'est créé que si la zone demande form_hide_label "false"
        String form_hide_label = mymodel_json.StrIsInObj(obj_zone_view, "form_hide_label");
        if (form_hide_label.equals("false")) {
            gui_create_label.CreateLabel(mAct, title_field, linearlayoutParent, construct);
        }

        TextView et = new TextView(mAct);
        et.setHint(title_field);
        et.setId(pos);
        et.setTag(name_field);
        if (!mymodel_param.get_param(mAct, "input_background").equals("")) et.setTextColor(Color.WHITE);
        et.setSingleLine(false);

        // style éventuel du champ (police, couleur, taille, marges) puis le contenu HTML
        String styletable = mymodel_json.StrIsInObj(obj_zone_view, "field_style");
        String Search_id_style = mymodel_style.SearchStyle(id_field, styletable);
        if (!Search_id_style.equals("")) {
            mymodel_style.apply_style_text(mAct, et, "", Search_id_style);
        }
        et.setText(Html.fromHtml(mymodel_string.unescape(value_sqlite)));

        if (!construct) {
            et.setVisibility(View.GONE);
        }

        linearlayoutParent.addView(et);
    }
}
