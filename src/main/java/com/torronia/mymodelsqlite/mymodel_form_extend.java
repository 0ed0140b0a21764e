/*
 * Merges extra form fields from a per-category nomenclature into a form description and moves
 * their values in and out of the jsonExt array. load_nomenclature picks the nomenclature form,
 * "NM_" plus the selected category id, falling back to the selected theme id. The other three
 * methods each walk its entries and skip the reserved names id, created_on, updated_on and
 * deleted_on; title is also skipped in two of them. mymodel_form_extend appends the remaining
 * entries to a form array, mymodel_form_get_data_extend copies their values from jsonExt into a
 * record, and mymodel_form_remove_extend deletes those keys from a record.
 */
package com.torronia.mymodelsqlite;

import android.app.Activity;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.torronia.mymodelsqlite.mymodel_json.LengthJSonArray;
import static com.torronia.mymodelsqlite.mymodel_json.ObjIsInArrayIndex;
import static com.torronia.mymodelsqlite.mymodel_json.ObjIsInObj;
import static com.torronia.mymodelsqlite.mymodel_json.PutArrayInArray;
import static com.torronia.mymodelsqlite.mymodel_json.PutObjInArray;
import static com.torronia.mymodelsqlite.mymodel_json.PutObjInObj;
import static com.torronia.mymodelsqlite.mymodel_json.PutStrInArray;
import static com.torronia.mymodelsqlite.mymodel_json.PutStrInObj;
import static com.torronia.mymodelsqlite.mymodel_json.StrIsInObj;
import static com.torronia.mymodelsqlite.mymodel_json.StrToArray;
import static com.torronia.mymodelsqlite.mymodel_pref.get_my_value_string_preference;

/**
 * Holds only static methods and a log tag, so no state is kept between calls.
 */
public class mymodel_form_extend {

    final static String TAG="mm_extend";

    /**
     * extend form si besoin
     * @param mAct activity
     * @param array form tableau
     * @param SelectFieldForm liste des id de champs sélectionnés
     */
    public static JSONObject mymodel_form_extend(Activity mAct,JSONArray array,JSONArray SelectFieldForm){

        // table_name only feeds the log line below.
        String table_name="xxxY";

        JSONArray tab=array;
        JSONArray tab_select=SelectFieldForm;
        // position_tar starts at the current field count, so appended fields take positions after
        // the existing ones: with 5 fields in array and nomenclature names id, color and size, id
        // is skipped, color gets pos "5" and size gets "6".
        int position_tar=0;
        position_tar=LengthJSonArray(tab);
        Log.v(TAG, "extension de la table "+table_name);
        // The nomenclature comes from the selected category, or from the theme when the category
        // has none; an empty result runs no iterations and returns array as given.
        JSONArray FormExtend=load_nomenclature(mAct);
        int count_FormExtend=LengthJSonArray(FormExtend);
        Log.v(TAG, "count_FormExtend : " + count_FormExtend);

        for (int j = 0; j < count_FormExtend; j++) {
            JSONObject add_form = ObjIsInArrayIndex(FormExtend, j);
            Log.v(TAG, "add_form : " + add_form);

            JSONObject attr_ext= ObjIsInObj(add_form,"attr");
            JSONObject data_ext= ObjIsInObj(add_form, "data");

            String id_form_ext=StrIsInObj(attr_ext, "id");
            String name_form_ext=StrIsInObj(data_ext,"name");

            Log.v(TAG, "id_form_ext : " + id_form_ext);
            Log.v(TAG, "name_form_ext : " + name_form_ext);

            int ID_name_form_ext;
            // Maps the five reserved column names to codes 0 to 4 and every other name to -1, so
            // the switch below can test them as a group.
            switch (name_form_ext) {
                case "id":
                    ID_name_form_ext = 0;
                    break;
                case "created_on":
                    ID_name_form_ext = 1;
                    break;
                case "updated_on":
                    ID_name_form_ext = 2;
                    break;
                case "deleted_on":
                    ID_name_form_ext = 3;
                    break;
                case "title":
                    ID_name_form_ext = 4;
                    break;
                default:
                    ID_name_form_ext = -1;
            }

            // Reserved names are skipped here, so a nomenclature cannot add a second id, timestamp
            // or title entry to the form.
            switch (ID_name_form_ext) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    break;
                default:
                    JSONObject JsonTmp = new JSONObject();
                    PutObjInObj(JsonTmp, attr_ext, "attr");

                    //forcer le sql à false pour désactiver tout update / select / load / presence_table ?
                    data_ext=PutStrInObj(data_ext, "sql","false");

                    // pos is stored as a string, the form in which UpdateView reads it back
                    // through JSONStrToInt.
                    String new_position="" + position_tar;
                    data_ext=PutStrInObj(data_ext, "pos", new_position);
                    Log.v(TAG, "nouvelle position ext : " + position_tar);

                    PutObjInObj(JsonTmp, data_ext, "data");
                    Log.v(TAG, "data_ext : " + data_ext);

                    // The nomenclature entry add_form itself is appended, and its attr id is added
                    // to the selected-field list at the same step.
                    tab=PutObjInArray(tab,add_form);
                    PutStrInArray(tab_select,id_form_ext);

                    // Incremented only for appended entries, so skipped reserved names leave no
                    // gap in the positions.
                    position_tar++;
                    break;
            }
        }

        // Result shape: DATAform holds the extended form array and SelectFieldForm the id list;
        // UpdateView reads back only DATAform.
        JSONObject resultFileExtend = new JSONObject();
        resultFileExtend=PutArrayInArray(resultFileExtend,"DATAform",tab);
        resultFileExtend=PutArrayInArray(resultFileExtend,"SelectFieldForm",tab_select);
        return resultFileExtend;
    }

    /**
     * charge nomenclature custom du formulaire ?
     * @param mAct activity
     * @return jsonarray NM
     */
    public static JSONArray load_nomenclature(Activity mAct){
        //le nom de fichier est toujours NM_id_categorie
        String id_selected_categorie =get_my_value_string_preference(mAct ,"id_selected_CATEGORIE");
        // LoadForm is asked for the form named from the category preference; with a category id of
        // 7 the name is "NM_7".
        Log.v(TAG, "id_selected_CATEGORIE : " + id_selected_categorie);
        String form_name = "NM_"+ id_selected_categorie;
        Log.v(TAG, "form_name : " + form_name);
        JSONArray FormExtend = mymodel_sqlite.LoadForm(form_name,mAct);

        int count_FormExtend=LengthJSonArray(FormExtend);
        Log.v(TAG, "count_FormExtend : " + count_FormExtend);

        //charge custom theme s'il y en a pas pour categorie
        if(count_FormExtend==0){
            // The theme fallback runs only when the category form has no entries; the theme result
            // replaces it only when non-empty, otherwise the empty category result is returned.
            String id_selected_theme =get_my_value_string_preference(mAct,"id_selected_THEME");
            Log.v(TAG, "id_selected_THEME : " + id_selected_theme);
            String form_name_theme = "NM_"+ id_selected_theme;
            Log.v(TAG, "form_name_theme : " + form_name_theme);
            JSONArray FormExtendTheme = mymodel_sqlite.LoadForm(form_name_theme,mAct);
            if(LengthJSonArray(FormExtendTheme)>0){
                Log.v(TAG, "trouve pour theme");
                FormExtend=FormExtendTheme;
                Log.v(TAG, "FormExtendTheme : " + FormExtendTheme);
            }else{
                Log.e(TAG, "trouve pas nom. pour theme");
            }
        }

        return FormExtend;
    }


    /**
     * Restores extension values into a record: the jsonExt string written by UpdateView is parsed
     * into an array of one-key objects and, for each nomenclature field, any element holding that
     * name has its value copied onto the record under the same key.
     */
    public static JSONObject mymodel_form_get_data_extend(Activity mAct,JSONObject ResultFile) {
        Log.v(TAG, "mymodel_form_get_data_extend start");

        //récupère le champ jsonExt pour retrouver les champs supp.
        String retrieve_data_ext = StrIsInObj(ResultFile, "jsonExt");

        Log.v(TAG, "retrieve_data_ext : " + retrieve_data_ext);
        JSONArray retrieve_data_extA;
        // Example: a jsonExt of [{"color":"red"},{"size":"3"}] with nomenclature fields color and
        // size puts color "red" and size "3" on the result.
        retrieve_data_extA = StrToArray(retrieve_data_ext);
        Log.v(TAG, "retrieve_data_extA : " + retrieve_data_extA);

        JSONArray FormExtend = load_nomenclature(mAct);
        int count_FormExtend = LengthJSonArray(FormExtend);
        Log.v(TAG, "count_FormExtend : " + count_FormExtend);

        // JsonRetour is assigned the ResultFile reference; no copy is made on this line.
        JSONObject JsonRetour = ResultFile;
        for (int j = 0; j < count_FormExtend; j++) {
            JSONObject add_form = ObjIsInArrayIndex(FormExtend, j);
            Log.v(TAG, "add_form : " + add_form);

            JSONObject attr_ext= ObjIsInObj(add_form, "attr");
            JSONObject data_ext= ObjIsInObj(add_form, "data");

            String id_form_ext=StrIsInObj(attr_ext, "id");
            String name_form_ext=StrIsInObj(data_ext,"name");

            Log.v(TAG, "id_form_ext : " + id_form_ext);
            Log.v(TAG, "name_form_ext : " + name_form_ext);

            int ID_name_form_ext;
            switch (name_form_ext) {
                case "id":
                    ID_name_form_ext = 0;
                    break;
                case "created_on":
                    ID_name_form_ext = 1;
                    break;
                case "updated_on":
                    ID_name_form_ext = 2;
                    break;
                case "deleted_on":
                    ID_name_form_ext = 3;
                    break;
                case "title":
                    ID_name_form_ext = 4;
                    break;
                default:
                    ID_name_form_ext = -1;
            }

            // Unlike mymodel_form_extend, only codes 0 to 3 are skipped here, so a nomenclature
            // field named title is still looked up in jsonExt.
            switch (ID_name_form_ext) {
                case 0:
                case 1:
                case 2:
                case 3:
                    break;
                default:
                    int Length_ext_data = retrieve_data_extA.length();
                    Log.v(TAG, "Length_ext_data : " + Length_ext_data);
                    // Every jsonExt element is scanned; if several hold the same key, the value
                    // from the last one is the one left on the result.
                    for (int m = 0; m < Length_ext_data; m++) {
                        JSONObject JsonGetExt = ObjIsInArrayIndex(retrieve_data_extA, m);
                        if (JsonGetExt.has(name_form_ext)) {
                            String data_retrieve = StrIsInObj(JsonGetExt, name_form_ext);
                            Log.v(TAG, name_form_ext + " => data_retrieve : " + data_retrieve);
                            JsonRetour = PutStrInObj(JsonRetour, name_form_ext, data_retrieve);
                        }
                    }
                    break;
            }
        }

        Log.v(TAG, "mymodel_form_remove_extend end => "+JsonRetour);
        return JsonRetour;
    }

    /**
     * Strips extension values from a record: for each nomenclature field whose name is not
     * reserved, that key is removed from ResultFile itself, which is then returned.
     */
    public static JSONObject mymodel_form_remove_extend(Activity mAct,JSONObject ResultFile) {
        Log.v(TAG, "mymodel_form_remove_extend start");

        JSONArray FormExtend = load_nomenclature(mAct);

        int count_FormExtend = LengthJSonArray(FormExtend);
        Log.v(TAG, "count_FormExtend : " + count_FormExtend);

        for (int j = 0; j < count_FormExtend; j++) {
            JSONObject add_form = ObjIsInArrayIndex(FormExtend, j);
            Log.v(TAG, "add_form : " + add_form);

            JSONObject attr_ext= ObjIsInObj(add_form, "attr");
            JSONObject data_ext= ObjIsInObj(add_form,"data");

            String id_form_ext=StrIsInObj(attr_ext, "id");
            String name_form_ext=StrIsInObj(data_ext,"name");

            Log.v(TAG, "id_form_ext : " + id_form_ext);
            Log.v(TAG, "name_form_ext : " + name_form_ext);

            int ID_name_form_ext;

            switch (name_form_ext) {
                case "id":
                    ID_name_form_ext = 0;
                    break;
                case "created_on":
                    ID_name_form_ext = 1;
                    break;
                case "updated_on":
                    ID_name_form_ext = 2;
                    break;
                case "deleted_on":
                    ID_name_form_ext = 3;
                    break;
                case "title":
                    ID_name_form_ext = 4;
                    break;
                default:
                    ID_name_form_ext = -1;
            }


            // Only code -1 is handled, so title is kept on the record along with id and the
            // timestamps.
            switch (ID_name_form_ext) {
                case -1:

                    JSONObject JsonTmp = new JSONObject();
                    PutObjInObj(JsonTmp, attr_ext, "attr");

                    //forcer le sql à false pour désactiver tout update / select / load / presence_table ?
                    data_ext=PutStrInObj(data_ext, "sql","false");

                    Boolean Use_jsonext_remove_field_value=true;
                    if(Use_jsonext_remove_field_value){
                        // JSONObject.remove does nothing when the key is absent, so records
                        // without the field pass through unchanged.
                        ResultFile.remove(name_form_ext);
                    }

                    Boolean Use_jsonext_born=true;
                    if(Use_jsonext_born){
                        PutObjInObj(JsonTmp, data_ext,"data");
                    }

                    break;
                default:
                    break;
            }
        }

        Log.v(TAG, "mymodel_form_remove_extend end => "+ResultFile);
        return ResultFile;
    }

}
