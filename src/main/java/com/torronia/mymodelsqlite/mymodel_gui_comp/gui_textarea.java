package com.torronia.mymodelsqlite.mymodel_gui_comp;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.torronia.mymodelsqlite.mymodel_gui;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_locale;
import com.torronia.mymodelsqlite.mymodel_string;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Champ "222" (memo pour afficher css) : la valeur s'affiche directement, mise en forme par la
 * feuille de style du champ, comme une landing page. Une copie cachée, taguée par le nom du
 * champ, garde la valeur pour la relecture du formulaire (mymodel_form_update).
 */
public class gui_textarea {
    static final String TAG = "MM_form_textarea";

    public static void construct_textarea(JSONObject DataForm, String value_sqlite, Activity mAct, Boolean gui_visibled, LinearLayout mainview) throws JSONException {
        Log.v(TAG, "FONCTION construct_textarea DATA " + DataForm);

        int pos = mymodel_string.JSONStrToInt(DataForm, "pos");
        String labelFr = mymodel_json.StrIsInObj(DataForm, "title_{{lg}}");
        String name_field = mymodel_json.StrIsInObj(DataForm, "name");

        if (mainview == null) {
            Log.e(TAG, "linearlayoutParent est vide pour textarea");
            return;
        }

        gui_create_label.CreateLabel(mAct, labelFr, mainview, gui_visibled);

        // valeur gardée pour la relecture par tag
        EditText tv_1 = new EditText(mAct);
        tv_1.setId(pos);
        tv_1.setTag(name_field);
        tv_1.setText(value_sqlite);
        tv_1.setVisibility(View.GONE);
        mainview.addView(tv_1);

        // affichage : la config du champ (_id_stylesheet, subtitle_id_style, background_color)
        // avec la valeur comme contenu dans la langue de l'utilisateur
        JSONObject cfg_webview = new JSONObject(DataForm.toString());
        mymodel_json.PutStrInObj(cfg_webview, "text_" + mymodel_locale.get_lg_user(mAct), value_sqlite);
        WebView mWebViewContent = mymodel_gui.create_webview(mAct, cfg_webview);

        if (!gui_visibled) {
            mWebViewContent.setVisibility(View.GONE);
        }
        mainview.addView(mWebViewContent);
    }
}
