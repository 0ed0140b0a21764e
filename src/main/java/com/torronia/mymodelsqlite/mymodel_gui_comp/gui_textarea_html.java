package com.torronia.mymodelsqlite.mymodel_gui_comp;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_string;

import jp.wasabeef.richeditor.RichEditor;

import org.json.JSONObject;

/**
 * Champ "2" (memo) : éditeur HTML. Le RichEditor est un enfant direct du formulaire, tagué par le
 * nom du champ ; mymodel_form_update relit son getHtml().
 */
public class gui_textarea_html {
    static final String TAG = "MM_form_textarea_html";

    public static void construct_textarea_html(JSONObject DataForm, String value_sqlite, Activity mAct, Boolean gui_visibled, LinearLayout mainview) {
        Log.v(TAG, "FONCTION construct_textarea_html DATA " + DataForm);

        int pos = mymodel_string.JSONStrToInt(DataForm, "pos");
        String labelFr = mymodel_json.StrIsInObj(DataForm, "title_{{lg}}");
        String name_field = mymodel_json.StrIsInObj(DataForm, "name");
        String locked = mymodel_json.StrIsInObj(DataForm, "locked");

        if (mainview == null) {
            Log.e(TAG, "linearlayoutParent est vide pour textarea html");
            return;
        }

        gui_create_label.CreateLabel(mAct, labelFr, mainview, gui_visibled);

        RichEditor mEditor = new RichEditor(mAct);
        mEditor.setId(pos);
        mEditor.setTag(name_field);
        mEditor.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // hauteur mini de la zone de saisie, 150 dp
        mEditor.setEditorHeight(150);
        int padding_px = (int) (10 * mAct.getResources().getDisplayMetrics().density);
        mEditor.setPadding(padding_px, padding_px, padding_px, padding_px);
        mEditor.setPlaceholder(labelFr);
        mEditor.setHtml(value_sqlite);

        // un champ verrouillé se lit mais ne se modifie pas
        if (locked.equals("true")) {
            mEditor.setInputEnabled(false);
        }

        if (!gui_visibled) {
            mEditor.setVisibility(View.GONE);
        }

        mainview.addView(mEditor);
    }
}
