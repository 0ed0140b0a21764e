/*
 * Adjusts the list of visible form fields for the SESSION table from the transport type of the
 * selected CONTROLES row, and clears the ship id when that type is not "M".
 */
package com.torronia.gui.GenericForm;

import android.content.Context;
import android.util.Log;

import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_sqlite;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GenericFormProlexFct {

	private static final String TAG = "HackProlex";
	
	
	/**
	 * Mutates both selectfieldform and data_current_attr in place and returns the same array. Any
	 * other table_name returns selectfieldform unchanged.
	 */
	public static JSONArray HackProlex(Context mAct,String table_name,JSONArray selectfieldform,JSONObject data_current_attr){
		
		if(table_name.equals("SESSION")){

            Log.d(TAG,"repars origine template de selectfieldform");
            Log.d(TAG,"SelectFieldForm "+selectfieldform.toString());
            String id_controles = mymodel_json.StrIsInObj(data_current_attr,"_id_controles");

            Log.d(TAG,"id_controle selectionné : "+id_controles);

            int len_t = selectfieldform.length();
            String id_controle_value = id_controles;

            JSONObject obj_selected_data_json = null;

            // The control row is looked up by the "_id_controles" value of the current record; its
            // typtransport letter drives every removal below.
            obj_selected_data_json = mymodel_sqlite.get_tbl_sqlite(mAct,"CONTROLES","id", id_controle_value,"","");

            String type_control = mymodel_json.StrIsInObj(obj_selected_data_json,"typtransport");

            // Any type other than "M", including an empty or unknown one, clears _id_navires in
            // the caller's record object.
            if(type_control.equals("M")){
                Log.d(TAG,"type_control est maritime donc garde id navire");
            }else{
                Log.d(TAG,"supprime id navire");

                try {
					data_current_attr.put("_id_navires","");
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
            Log.d(TAG,"type_control : "+type_control);

            // Indexes to drop are collected first and removed afterwards, so the scan over
            // selectfieldform does not skip entries as the array shrinks.
            JSONArray ArrRemove = new JSONArray();

            //on cherche les éléments requis dans selectfieldform
            for(int j=0;j<len_t;j++){

                try {
                    String id_control_value_test = "";
                    try {
                        id_control_value_test = (selectfieldform.get(j)).toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d(TAG,"id_controle value_key : "+id_control_value_test);

                    // The field "navire" is hidden for type "", "F", "R" and "B"; for another
                    // letter such as "X" nothing is removed, though _id_navires was still cleared
                    // above.
                    if( (type_control.equals("")) && (id_control_value_test.equals("navire"))){
                        Log.d(TAG,"supprime navire car vide ");

                        ArrRemove.put(j);
                    }

                    // Type "M" hides "transport" instead: ["date","transport","navire"] collects
                    // index 1 and ends as ["date","navire"].
                    if( (type_control.equals("M")) && (id_control_value_test.equals("transport"))){
                        Log.d(TAG,"supprime transport car maritime");

                        ArrRemove.put(j);
                    }

                    if( (type_control.equals("F")) && (id_control_value_test.equals("navire"))){
                        Log.d(TAG,"supprime navire");

                        ArrRemove.put(j);
                    }

                    if( (type_control.equals("R")) && (id_control_value_test.equals("navire"))){
                        Log.d(TAG,"supprime navire");

                        ArrRemove.put(j);
                    }

                    if( (type_control.equals("B")) && (id_control_value_test.equals("navire"))){
                        Log.d(TAG,"supprime navire");

                        ArrRemove.put(j);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            //itérer ArrRemove pour supprimer les valeurs associées
            Log.d(TAG,"x2 SelectFieldForm  AVANT SUPPRESSION : "+selectfieldform.toString());
            Log.d(TAG,"ArrRemove : "+ArrRemove);
            int len_t2 = mymodel_json.LengthJSonArray(ArrRemove);
            for(int k=0;k<len_t2;k++) {
                try {
                    int int_remove =  ArrRemove.getInt(k);
                    Log.d(TAG,"int_remove : "+int_remove);
                    // Removals run in the order collected, using indexes taken before any removal.
                    selectfieldform.remove(int_remove);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Log.d(TAG,"x2 SelectFieldForm  APRES SUPPRESSION : "+selectfieldform.toString());
            Log.d(TAG,"x2 ResultFile  spe : "+data_current_attr.toString());

        }

		return selectfieldform;
	}
}
