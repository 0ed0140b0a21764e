/*
 * Builds a name string from other fields of the same form. field_gen lists field names separated
 * by "|". For each name, AutoNameGen finds every matching entry in filds_name_param and reads that
 * field's current text from its EditText on screen. It formats the text by field type and appends
 * it followed by "-". Parts follow the order of field_gen, not of the form, and one trailing "-"
 * is removed before the result is returned.
 */
package com.torronia.mymodelsqlite.mymodel_gui_comp;

import android.app.Activity;
import android.util.Log;
import android.widget.EditText;

import com.torronia.R;
import com.torronia.mymodelsqlite.mymodel_date;
import com.torronia.mymodelsqlite.mymodel_form;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_sqlite;
import com.torronia.mymodelsqlite.mymodel_string;

import org.json.JSONArray;
import org.json.JSONObject;

public class gui_autoname {

    final static String TAG="MM_form_autoname";


    /**
     * Returns "" when no listed field yields text. Fields with empty text, or with a type other
     * than "1", "12", "datetime-local" or "8", add nothing; a name matching several entries adds
     * one part per entry.
     */
    public static String AutoNameGen(Activity mAct, int position_in_ArrCompForm, String field_gen,JSONArray filds_name_param,JSONObject value_return){

        Log.d(TAG,"AutoNameGen START");

        // split takes a regular expression, hence the escaped pipe; e.g. "title|start" gives the
        // names "title" and "start".
        String[] splited_field_gen = field_gen.split("\\|");
        String value_field="";
        String value_field_ex="";
        String value_found="";
        String type_field_search="";
        String name_search="";
        String db_name="";
        int pos=0;
        String autoname_value="";





        int index_ele_search=0;
        for (String ele_ex : splited_field_gen)
        {
            value_field_ex=ele_ex;
            Log.v(TAG,"value_field_ex : "+index_ele_search+" "+value_field_ex);



            for(int i=0; i<filds_name_param.length(); i++)
            {

                // Each entry's data object supplies name, db (the table for list fields), type and
                // pos (the view id of its EditText).
                JSONObject Form_obj = mymodel_json.ObjIsInObj(mymodel_json.ObjIsInArrayIndex(filds_name_param,i),"data"); // on va sur champ i

                name_search = mymodel_json.StrIsInObj(Form_obj,"name");
                db_name = mymodel_json.StrIsInObj(Form_obj,"db");
                type_field_search = mymodel_json.StrIsInObj(Form_obj,"type");
                pos = mymodel_string.JSONStrToInt(Form_obj,"pos");



                if(name_search.equals(value_field_ex))
                {

                    Log.v(TAG,"trouve  "+value_field_ex+" info dans la nomenclature sur ce champ : ");

                    // A view at that id that is not an EditText makes the cast throw; the
                    // exception is caught and the field counts as empty.
                    EditText v = null;
                    try {
                        // The field's "pos" is used as a view id, looked up in the form's own zone
                        // (a toolbar button may carry the same id).
                        v = (EditText) mAct.findViewById(R.id.linearlayoutParent).findViewById(pos);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if(v!=null) {
                        value_found=(v.getText().toString());
                        Log.v(TAG,"value_found trouvé pour "+name_search+" : "+value_found);
                    }
                    else
                    {
                        value_found="";
                        Log.v(TAG,"value_found NON trouvé pour "+name_search+" : "+value_found);
                    }

                    if(!value_found.equals(""))
                    {
                        Log.v(TAG,"value_found ok, type_field_search : "+type_field_search);

                        if(type_field_search.equals("1"))  // input
                        {
                            Log.v(TAG,"champ de type INPUT SIMPLE EX : "+name_search+" position : "+position_in_ArrCompForm);
                            // Spaces become dashes, so "Blue car" adds "Blue-car-".
                            value_found=value_found.replace(" ","-");
                            autoname_value=autoname_value+value_found+"-";
                            Log.d(TAG,"INPUT autoname_value deviens : "+autoname_value);
                        }

                        if(type_field_search.equals("12"))  // date
                        {
                            Log.v(TAG,"champ de type DATE EX : "+name_search);

                            String[] str;
                            String delimiteur = "-";
                            str = value_found.split(delimiteur); // chaque element est separe par delimiter

                            String element_0="";

                            // crée spec si date
                            if(str.length>0)
                            {

                                try {
                                    element_0=str[0];
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if(element_0!=null)
                                {
                                    int length_ele=element_0.length();

                                    Log.v(TAG,"length_ele : "+length_ele);
                                    // Year-first and day-first dates both come out as yyyymmdd:
                                    // yyyy-mm-dd joins the parts in order, dd-mm-yyyy joins them
                                    // reversed. Both cases read three dash-separated parts.
                                    if(length_ele==4)
                                    {
                                        Log.v(TAG,"length_ele de 4 : "+length_ele);
                                        value_found=""+  (str[0])+(str[1])+(str[2]);
                                    }

                                    if(length_ele==2)
                                    {
                                        Log.v(TAG,"length_ele de 2 : "+length_ele);
                                        value_found=""+  (str[2])+(str[1])+(str[0]);
                                    }
                                    Log.d(TAG,"DATE autoname_value deviens : "+value_found);
                                    // When the first part has any other length, the text is
                                    // appended unchanged.
                                    autoname_value=autoname_value+value_found+"-";
                                }

                            }

                        }



                        if(type_field_search.equals("datetime-local"))  // datetime-local
                        {
                            Log.v(TAG,"champ de type datetime-local : "+value_found);
                            value_found=mymodel_date.convertdatetime_to_french(value_found);
                            Log.v(TAG,"champ de type datetime-local apres conversion en francais : "+value_found);

                            String datetime = value_found;
                            // explode
                            String[] array = mymodel_string.explode(datetime, " ");
                            // The converted value is split on a space: the first part is the date,
                            // whose dashes become slashes, and the second part is the time.
                            String date = array[0];
                            String date_modif = mymodel_string.StrReplace(date,"-","/");
                            String hour = array[1];
                            int lentgh_hour = mymodel_string.StrLength(hour);
                            // The time is cut to hh:mm and the colon replaced, e.g. "14:05:30"
                            // becomes "14h05".
                            if (lentgh_hour>5){
                                hour=mymodel_string.substr(hour,0,5);
                            }
                            String hour_modif = mymodel_string.StrReplace(hour,":","h");

                            // A field named "end" contributes only its time; every other datetime
                            // field contributes the date and time joined by "-".
                            if(name_search.equals("end")) {
                                value_found = hour_modif;
                                autoname_value=autoname_value+value_found+"-";
                            } else  {
                                value_found=date_modif+"-"+hour_modif;
                                autoname_value=autoname_value+value_found+"-";
                            }

                        }


                        if(type_field_search.equals("8")) // liste
                        {

                            Log.v(TAG,"champ de type LISTE déroulante EX : "+name_search);
                            Log.v(TAG,"tbl_name_field_search : "+ db_name);
                            Log.v(TAG,"id_value : "+ value_found);

                            // For a list field the EditText holds the chosen row's id. That row is
                            // fetched from table db_name by id, and its title column, found by
                            // find_key_title_name, gives the text used.
                            if(!db_name.equals("")) {
                                JSONObject data = mymodel_sqlite.get_tbl_sqlite(mAct, db_name, "id", value_found, "", "");


                                if (data != null) {
                                    Log.v(TAG,"Data trouvée : "+data.toString());

                                    // find title_key
                                    String title_key = mymodel_form.find_key_title_name(mAct, db_name);
                                    Log.v(TAG,"title_key : "+title_key);

                                    value_field = mymodel_json.StrIsInObj(data, title_key);

                                    value_found=value_field;

                                    Log.v(TAG,"value_found : "+value_found);

                                    // An empty title adds nothing; spaces in a title become
                                    // dashes, as for input fields.
                                    if(!value_found.equals(""))
                                    {
                                        value_found=value_found.replace(" ","-");
                                        autoname_value=autoname_value+value_found+"-";
                                        Log.d(TAG,"LISTE autoname_value deviens : "+autoname_value);
                                    }
                                    else
                                    {
                                        Log.v(TAG,"value_found est vide pour "+name_search+" !");

                                    }

                                } else {
                                    Log.v(TAG,"Data NON trouvée pour " + db_name + ", id_value : " + value_found);

                                }
                            } else {
                                Log.e(TAG,"tbl_name_field_search est vide ");

                            }
                        }



                    }

                }
            }


            index_ele_search=index_ele_search+1;

        }

        Log.d(TAG,"autoname_value FINAL deviens : "+autoname_value);

        // calc lenghrt chaine
        int length_string=autoname_value.length();
        Log.d(TAG,"autoname_value length_string : "+length_string);

        // Removes one trailing dash, e.g. "Blue-car-" becomes "Blue-car"; an empty result is
        // returned as "" without any substring call.
        if(length_string>0) {
            String last_string;
            int number_sub_string=length_string-1;

            last_string=autoname_value.substring(number_sub_string);
            Log.d(TAG,"last_string : "+last_string);
            if(last_string.equals("-")){autoname_value=autoname_value.substring(0,length_string-1);}
        }

        Log.d(TAG,"autoname_value FINAL deviens : "+autoname_value);

        return autoname_value;
    }






}
