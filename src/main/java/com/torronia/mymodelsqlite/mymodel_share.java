package com.torronia.mymodelsqlite;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import org.json.JSONObject;

/**
 * Partage (function_name "share") : envoie le texte porté par le bouton aux applications de
 * partage du téléphone.
 */
public class mymodel_share {

    public static String TAG = "mm_share";

    /**
     * Le titre vient de msg_title, sinon title_fr ; le texte de msg_text, sinon text_fr (mêmes
     * clés que mymodel_modale.create_modale). Rien n'est partagé quand les deux sont vides.
     */
    public static void mymodel_share(Activity mAct, JSONObject button_object) {
        Log.d(TAG, "mymodel_share button_object : " + button_object);

        String title = mymodel_json.StrIsInObj(button_object, "msg_title");
        if (title.equals("")) {
            title = mymodel_json.StrIsInObj(button_object, "title_fr");
        }
        String text = mymodel_json.StrIsInObj(button_object, "msg_text");
        if (text.equals("")) {
            text = mymodel_json.StrIsInObj(button_object, "text_fr");
        }

        if (title.equals("") && text.equals("")) {
            Log.e(TAG, "rien a partager : " + button_object);
            return;
        }
        if (text.equals("")) {
            text = title;
        }

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        mAct.startActivity(Intent.createChooser(sendIntent, title));
    }
}
