package com.torronia.mymodelsqlite;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds a quiz screen from template settings and scores the user's stored answers in SQLite. All
 * methods are static and keep no state between calls.
 */
public class mymodel_questionnaire {

    private static final String TAG = "mm_questionnaire";



    /**
     * Draws one question, then one button for each answer row. ResultFile holds the question
     * record and DataTpl the template settings. The answers come from the template's own "sql_raw"
     * query, not from ResultFile.
     */
    public static void make_questionnaire(Activity current_activity,
                                          JSONObject ResultFile,
                                          JSONObject DataTpl,
                                          LinearLayout linearlayoutParent
    )
    {

        Log.v(TAG,"make_questionnaire start");

        Log.v(TAG,"ResultFile : "+ResultFile);
        Log.v(TAG,"DataTpl : "+DataTpl);

        // Without a parent there is nowhere to attach views, so nothing is drawn and no query
        // runs.
        if (linearlayoutParent == null) {
            Log.v(TAG,"attention pas de linearlayoutParent");
            return;
        }

        final LinearLayout linearlayout_zone = mymodel_tpl.create_linearlayout2(current_activity,"zone_xx",linearlayoutParent);

        final String Locale = mymodel_locale.get_lg_user(current_activity);
        // The question column is chosen by the user's language. For example, locale "fr" reads
        // "question_fr" from ResultFile.
        String _question_lang = "question_" + Locale;


        // DataTpl "id" holds the name of a key, not a value. That name is then looked up in
        // ResultFile to get the parent id.
        String key_id_parent = mymodel_json.StrIsInObj(DataTpl,"id");


        final String questionnaire_padding_zone = mymodel_json.StrIsInObj(DataTpl,"questionnaire_padding_zone");
        final String question_padding_zone = mymodel_json.StrIsInObj(DataTpl,"question_padding_zone");

        final String id_style_question = mymodel_json.StrIsInObj(DataTpl,"id_style_question");
        final String id_style_response = mymodel_json.StrIsInObj(DataTpl,"id_style_response");


        final String id_parent = mymodel_json.StrIsInObj(ResultFile, key_id_parent);
        String question = mymodel_json.StrIsInObj(ResultFile, _question_lang);


        String sql_raw = mymodel_json.StrIsInObj(DataTpl, "sql_raw");


        Log.v(TAG, "key_id_parent : " + key_id_parent);
        Log.v(TAG, "id_parent : " + id_parent);
        Log.v(TAG, "question : " + question);
        Log.v(TAG, "id_style_question : " + id_style_question);


        mymodel_style.apply_padding_zone(current_activity,linearlayout_zone,questionnaire_padding_zone);


        TextView question_zone = new TextView(current_activity);
        mymodel_style.apply_style_text(current_activity,question_zone,question,id_style_question);
        mymodel_gui.setPaddingTextView(current_activity,question_zone,question_padding_zone);

        String html_color = "#008000";

        mymodel_string.StrToColor(html_color);

        // The question is added before the answer query runs, so it stays on screen even when
        // there are no answers.
        linearlayout_zone.addView(question_zone);


        JSONArray data_response = mymodel_sqlite.get_tbl_liste_sqlite_jsonS_raw(current_activity, sql_raw);

        Log.v(TAG, "DataResponse : " + data_response);

        int nb_response = mymodel_json.LengthJSonArray(data_response);
        Log.v(TAG, "CountResponse : " + nb_response);

        // With no answer rows only the question is shown, and the style lookup and button loop are
        // skipped.
        if (nb_response == 0){
            Log.v(TAG,"arret");
            return;
        }


        // The response style is read once and shared by every answer button.
        final JSONObject data_style_smartphone = mymodel_sqlite.get_tbl_sqlite(current_activity,"style_smartphone","id",id_style_response,"","");

        for (int i = 0; i<nb_response;i++){

            JSONObject mResponse = mymodel_json.ObjIsInArrayIndex(data_response,i);

            Log.v(TAG, "mResponse : " + mResponse);


            // Each answer gets its own frame, and the button is built inside it. The 20 px bottom
            // margin separates consecutive answers.
            FrameLayout linearlayout_row = new FrameLayout(current_activity);
            LinearLayout.LayoutParams my_new_lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
            );

            my_new_lp.setMargins(0, 0, 0, 20);


            Float weight = Float.valueOf("2.0");
            // The row is tagged with "record_response" before the same object is handed to the
            // button builder. This changes the row held in data_response.
            mymodel_json.PutStrInObj(mResponse,"function_name","record_response");


            // Every row gets the same weight of 2.0, so rows share free space equally.
            my_new_lp.weight = weight;
            linearlayout_row.setLayoutParams(my_new_lp);


            linearlayout_zone.addView(linearlayout_row);


            // The loop index is passed as the button's position.
            mymodel_tpl.CreateBtnText (current_activity, mResponse, data_style_smartphone, linearlayout_row, i);

        }

    }


    /**
     * Shows feedback for the answer kept in the "response_data" preference. It then replaces the
     * stored answer for that question and shows the running score and the next toolbar.
     */
    public static void display_response(Activity current_activity,
                                        JSONObject DataTpl,
                                        LinearLayout linearlayoutParent
    )
    {

        Log.v(TAG,"display_response start");

        if (linearlayoutParent == null) {
            Log.v(TAG, "attention pas de linearlayoutParent");
            return;
        }


        final String padding_zone = mymodel_json.StrIsInObj(DataTpl,"padding_zone");
        Log.v(TAG, "padding_zone : " + padding_zone);

        final LinearLayout linearlayout_zone = mymodel_tpl.create_linearlayout2(current_activity,mymodel_string.gen_uuid()+"_form",linearlayoutParent);

        mymodel_style.apply_padding_zone(current_activity,linearlayout_zone,padding_zone);


        final String table_name_question = mymodel_json.StrIsInObj(DataTpl,"table_name_question");
        final String table_name_response_user = mymodel_json.StrIsInObj(DataTpl,"table_name_response_user");

        Log.v(TAG, "table_name_question : " + table_name_question);
        Log.v(TAG, "table_name_response_user : " + table_name_response_user);

        String key_name_parent = mymodel_json.StrIsInObj(DataTpl,"key_parent");

        JSONObject mytmp = mymodel_pref.get_my_value_object_preference(current_activity,"response_data");
        Log.v(TAG, "response_data : " + mytmp);


        // A preference without "id" means no answer was picked. Only the empty padded zone remains
        // and nothing is written.
        if (!mytmp.has("id")) {
            Log.v(TAG,"pas de reponse : "+ mytmp);
            return;
        }

        Log.v(TAG, "supprime réponse");


        String good_response = mymodel_json.StrIsInObj(mytmp,"good");
        Log.v(TAG, "good_response : " + good_response);

        String id_response = mymodel_json.StrIsInObj(mytmp,"id");
        Log.v(TAG, "id_response : " + id_response);

        mymodel_json.StrIsInObj(mytmp,"pos");


        String text =  "";
        // Only the exact string "true" counts as correct. Any other value, including an empty one,
        // shows the wrong-answer message.
        if (good_response.equals("true")){
            text = text + "Bravo !!!!\n" + "c'est la bonne réponse";
        }else{
            text = text + "Dommage !!!!\n" + "ce n'est pas la bonne réponse";
        }


        // The step id is used as the question id for both the delete and the insert below.
        final String id_etape = mymodel_json.StrIsInObj(mytmp,"_id_etape");

        // The earlier answer is removed first, so answering again replaces the row instead of
        // adding one. calc_score reads one row per question.
        String sql_raw_delete = "delete from "+table_name_response_user+" WHERE id_question = \""+id_etape+"\"";

        JSONObject return_delete3 = mymodel_sqlite.sqlite_exec_raw(current_activity,sql_raw_delete);
        Log.v(TAG, "return_delete3 : " + return_delete3);


        final JSONObject my_response_inserted_user = new JSONObject();
        mymodel_json.PutStrInObj(my_response_inserted_user,"id", mymodel_string.gen_uuid());
        mymodel_json.PutStrInObj(my_response_inserted_user, "id_question", id_etape);
        mymodel_json.PutStrInObj(my_response_inserted_user,"id_response", id_response);
        mymodel_json.PutStrInObj(my_response_inserted_user,"created_on", mymodel_date.gen_date());
        JSONObject return_insert = mymodel_sqlite.insert_into_sqlite(current_activity,table_name_response_user, my_response_inserted_user);

        Log.v(TAG, "return_insert : " + return_insert);


        // The question row supplies the parcours id that scoring needs.
        JSONObject data_parcours_pomme_etape =  mymodel_sqlite.get_tbl_sqlite(current_activity,table_name_question,"id",id_etape,"","");


        ;Log.v(TAG, "data_parcours_pomme_etape : " + data_parcours_pomme_etape);


        int pos_etape = mymodel_json.IntIsInObj(data_parcours_pomme_etape,"pos");
        ;Log.v(TAG, "pos_etape : " + pos_etape);


        String id_parcours = mymodel_json.StrIsInObj(data_parcours_pomme_etape,"_id_parcours_pomme");

        ;Log.v(TAG, "id_parcours : " + id_parcours);


        JSONArray List_question = mymodel_sqlite.get_tbl_liste_sqlite_json(current_activity, table_name_question,key_name_parent,id_parcours,"pos","asc","");


        ;Log.v(TAG, "List_question : " + List_question);


        // Scoring runs after the insert, so the answer just given is counted.
        JSONObject mSynth = calc_score(current_activity,DataTpl,id_parcours);

        final String finish = mymodel_json.StrIsInObj(mSynth,"finish");


        String page_name = mymodel_pref.get_my_value_string_preference(current_activity,"id_page");

        // On this one page, a finished questionnaire drops the right/wrong line and keeps only the
        // calc_score summary.
        if (page_name.equals("QGcpQKTy")) {
            if (finish.equals("true")) {
                ;
                Log.v(TAG, "questionnaire fini ...");
                text = "";
            }
        }


        ;Log.v(TAG, "mSynth : " + mSynth);

        text = text + mymodel_json.StrIsInObj(mSynth,"text");

        ;Log.v(TAG, "text fini " + text);


        /**
         *
         * affichage du texte
         */

        String id_style_text = mymodel_json.StrIsInObj(DataTpl,"text_id_style");

        TextView resp_textview = new TextView(current_activity);

        mymodel_style.apply_style_text(current_activity,resp_textview,text,id_style_text);

        resp_textview.setText(text);
        linearlayout_zone.addView(resp_textview);


        String id_toolbar_next = mymodel_json.StrIsInObj(DataTpl,"id_toolbar_continue");

        ;Log.v(TAG, "id_toolbar_next defaut x1 : " + id_toolbar_next);

        // Once every available question has an answer, the finish toolbar replaces the continue
        // toolbar.
        if (finish.equals("true")){
            id_toolbar_next = mymodel_json.StrIsInObj(DataTpl,"id_toolbar_finish");
            ;Log.v(TAG, "id_toolbar_next est celui pour finish id_toolbar_finish defaut x1 : " + id_toolbar_next);
        }else{
            ;Log.v(TAG, "id_toolbar_next est PAS celui pour finish id_toolbar_finish defaut x1 : " + id_toolbar_next);
        }


        LinearLayout linearlayoutChildToolbar = mymodel_gui.create_linearlayout(current_activity, "toolbar_quizz");
        linearlayout_zone.addView(linearlayoutChildToolbar);


        mymodel_tpl.TplCreateToolbarSimple(current_activity,linearlayoutChildToolbar,id_toolbar_next);

    }




    /**
     * Scores one parcours over its questions, ordered by pos. Only questions with a non-empty
     * question_fr are counted. mSynth maps each question id to "none" or to its id_response_user
     * and is_good_response. The result also holds text, id_toolbar_middle, the counts and
     * "finish".
     */
    public static JSONObject calc_score(Activity current_activity,
                                            JSONObject DataTpl,
                                            String new_id_parcours
    ) {


        ;Log.v(TAG, "calc_score start");

        final JSONObject mReturn = new JSONObject();
        JSONObject mSynth = new JSONObject();

        ;Log.v(TAG, "id_parcours : " + new_id_parcours);


        String table_name_parent = mymodel_json.StrIsInObj(DataTpl,"table_name_parent");
        String table_name_question = mymodel_json.StrIsInObj(DataTpl,"table_name_question");
        String table_name_response = mymodel_json.StrIsInObj(DataTpl,"table_name_response");
        String table_name_response_user = mymodel_json.StrIsInObj(DataTpl,"table_name_response_user");


        String id_toolbar_middle_success = mymodel_json.StrIsInObj(DataTpl,"id_toolbar_middle_success");
        String id_toolbar_middle_standard = mymodel_json.StrIsInObj(DataTpl,"id_toolbar_middle_standard");


        String key_name_parent = mymodel_json.StrIsInObj(DataTpl,"key_parent");


        ;Log.v(TAG, "table_name_parcours : " + table_name_parent);
        ;Log.v(TAG, "table_name_question : " + table_name_question);
        ;Log.v(TAG, "table_name_response : " + table_name_response);
        ;Log.v(TAG, "table_name_response_user : " + table_name_response_user);

        ;Log.v(TAG, "id_toolbar_middle_success : " + id_toolbar_middle_success);
        ;Log.v(TAG, "id_toolbar_middle_standard : " + id_toolbar_middle_standard);


            JSONObject DataParcours = mymodel_sqlite.get_tbl_sqlite(current_activity, table_name_parent, "id", new_id_parcours,"","");

            final String title_fr = mymodel_json.StrIsInObj(DataParcours, "title_fr");
            final String subtitle_fr = mymodel_json.StrIsInObj(DataParcours, "subtitle_fr");


            // "<br>" becomes the platform line separator so the title reads correctly as plain
            // text.
            String text_title_fr = title_fr.replace("<br>", System.getProperty("line.separator"));
            subtitle_fr.replace("<br>", System.getProperty("line.separator"));


            String text_title = text_title_fr;


            ;Log.v(TAG, "table_name_parcours : " + table_name_parent);
            ;Log.v(TAG, "id Parcours : " + new_id_parcours);
            ;Log.v(TAG, "DataParcours : " + DataParcours);


            final JSONArray List_question = mymodel_sqlite.get_tbl_liste_sqlite_json(current_activity, table_name_question,key_name_parent,new_id_parcours,"pos","asc","");


            ;Log.v(TAG, "List_question : " + List_question);


            int nb_question = mymodel_json.LengthJSonArray(List_question);


            String expli_sans_faute = "";

            int count_good_response = 0;
            int count_bad_response = 0;
            int count_no_response = 0;
            int question_available = 0;

            String id_toolbar_middle = "";

        String id_question ;
        String title_question ;
        JSONObject data_response_user;
        JSONObject data_response;
        String id_response_user ;
        String is_good_response;
        String question;

        String not_respond_question = "";


            for (int i = 0; i < nb_question; i++) {

                JSONObject mQuestion = mymodel_json.ObjIsInArrayIndex(List_question, i);


                id_question = mymodel_json.StrIsInObj(mQuestion,"id");


                ;Log.v(TAG, "mQuestion => " + mQuestion);

                title_question = mymodel_json.StrIsInObj(mQuestion,"title_fr");


                question = mymodel_json.StrIsInObj(mQuestion, "question_fr") ; // l'enoncé de la question

                // Steps without question text are neither counted nor checked for an answer.
                if (question.equals("")) {
                    ;Log.v(TAG, "pas de question renseignée pour l'étape => " + id_question);

                }else{
                    question_available = question_available +1;
                    data_response_user = mymodel_sqlite.get_tbl_sqlite(current_activity, table_name_response_user, "id_question", id_question,"","");
                    ;Log.v(TAG, "mResponseUser => "+data_response_user);

                    // An unanswered question is marked "none" and its 1-based position in the full
                    // list is added, including steps without questions. For example, missing first
                    // and third gives "1, 3, ".
                    if (data_response_user == null) {
                        mymodel_json.PutStrInObj(mSynth,id_question,"none");
                        not_respond_question = not_respond_question + (i+1) + ", " ;
                        count_no_response = count_no_response + 1;
                    } else {
                        // si j'ai une réponse pour cette question j'analyse si elle est bonne

                        id_response_user = mymodel_json.StrIsInObj(data_response_user,"id_response");

                        ;Log.v(TAG, "id_response_user => " + id_response_user);

                        data_response =  mymodel_sqlite.get_tbl_sqlite(current_activity, table_name_response,"id", id_response_user,"","");


                        ;Log.v(TAG, "mResponse => " + data_response);

                        // Only "true" in the response's good column counts as right. Anything
                        // else, including an empty value, counts as wrong.
                        is_good_response = mymodel_json.StrIsInObj(data_response,"good");
                        ;Log.v(TAG, "is_good_response => " + is_good_response);

                        JSONObject Synth = new JSONObject();

                        mymodel_json.PutStrInObj(Synth,"id_response_user",id_response_user);
                        mymodel_json.PutStrInObj(Synth,"is_good_response",is_good_response);
                        mymodel_json.PutObjInObj(mSynth,id_question,Synth);


                        if (is_good_response.equals("true")) {
                            count_good_response = count_good_response + 1;
                            ;Log.v(TAG, "vérif " + title_question + " id_question " + id_question + " : bonne réponse");
                            ;Log.v(TAG, "count_good_response devient => " + count_good_response);

                        } else {
                            ;Log.v(TAG, "vérif " + title_question + " id_question " + id_question + " : mauvaise réponse");
                            count_bad_response = count_bad_response + 1;
                        }
                    }
                }

            }


            // Answered means good plus bad, so unanswered questions are left out of this total.
            int response_user_tot = count_good_response+count_bad_response;

            String char_return = "\n";

            // The summary overwrites the title text, but the original title is still kept in
            // text_title for the congratulation message.
            text_title_fr = "\n\nNombre de questions posées : " + question_available ;

            String text = "";
            if (not_respond_question.equals("")){
                text_title_fr = text_title_fr + char_return;
            }else{
                text_title_fr = text_title_fr + char_return + "Vous n'avez pas répondu aux questions des étapes : "  + char_return;

                text_title_fr = text_title_fr + not_respond_question ;
            }
            text_title_fr = text_title_fr + char_return;
            text = text + text_title_fr;


            // on affiche l'explication d'un sans faute

        String page_name = mymodel_pref.get_my_value_string_preference(current_activity, "id_page");

        // The congratulation text is built only on this page and only when no question is
        // unanswered. It then replaces the summary. Elsewhere id_toolbar_middle stays empty.
        if (page_name.equals("QGcpQKTy")) {


            JSONObject mUser = mymodel_login.data_user(current_activity);
            String till = mymodel_json.StrIsInObj(mUser, "nom");
            String firstname = mymodel_json.StrIsInObj(mUser, "prenom");


            if (count_no_response == 0){
                expli_sans_faute = expli_sans_faute + "Bravo " + till + " " + firstname + " !!!!" + char_return + char_return;
                expli_sans_faute = expli_sans_faute + "Tu as terminé le " + "parcours :" + char_return;
                expli_sans_faute = expli_sans_faute + text_title + char_return;
                expli_sans_faute = expli_sans_faute + char_return;
                expli_sans_faute = expli_sans_faute + char_return;
                expli_sans_faute = expli_sans_faute + count_good_response + "/" + question_available + char_return;
                expli_sans_faute = expli_sans_faute + "bonnes réponses" + char_return;


                // A clean run needs every counted question right. For example, 5/5 picks the
                // success toolbar and 4/5 the standard one.
                if (count_good_response == question_available) {
                    expli_sans_faute = expli_sans_faute + "c'est un sans faute !" + char_return;
                    id_toolbar_middle = id_toolbar_middle_success;
                } else {
                    expli_sans_faute = expli_sans_faute + "mais tu n'as pas répondu juste" + char_return;
                    expli_sans_faute = expli_sans_faute + "à toutes les questions !" + char_return;
                    id_toolbar_middle = id_toolbar_middle_standard;

                }

                // l'explication remplace le récapitulatif du nombre de questions
                text = expli_sans_faute;
            }
        }


        mymodel_json.PutObjInObj(mReturn, "mSynth", mSynth);

        mymodel_json.PutStrInObj(mReturn,"text",text);
        mymodel_json.PutStrInObj(mReturn,"id_toolbar_middle",id_toolbar_middle);


            mymodel_json.PutIntInObj(mReturn, "question_available", question_available);
            mymodel_json.PutIntInObj(mReturn, "response_user_tot", response_user_tot);
            mymodel_json.PutIntInObj(mReturn, "count_good_response", count_good_response);
            mymodel_json.PutIntInObj(mReturn, "count_bad_response", count_bad_response);
            mymodel_json.PutIntInObj(mReturn, "count_no_response", count_no_response);


            // Finished means every question with text has an answer. With no such questions both
            // values are 0, so the parcours reports finished.
            if (question_available == response_user_tot){
                mymodel_json.PutStrInObj(mReturn, "finish","true");
            }else{
                mymodel_json.PutStrInObj(mReturn, "finish","false");
            }


            ;Log.v(TAG, "fin fonction mReturn => " + mReturn);

        return mReturn;

    }


}
