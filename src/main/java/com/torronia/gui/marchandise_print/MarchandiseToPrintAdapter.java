/*
 * Lists chassis records from a JSON array as checkbox rows and keeps the user's print selection in
 * a string preference. getView reads each row's id, nochassis and printed fields. It builds a
 * French or English label from the user language and the statelistchassistoprint preference, and
 * ticks the box when the id appears in the JSON list stored under print_select_chassis. Each click
 * re-reads that preference, adds or removes an {"id_chassis": id} map, drops repeated ids and
 * writes the list back as JSON, so the next bind of any row shows the change.
 * MarchandiseToPrintListActivity supplies ModeSwitch, which disables the boxes, and MixListJson,
 * which maps a clicked row to its id.
 */
package com.torronia.gui.marchandise_print;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.google.gson.Gson;
import com.torronia.R;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_locale;
import com.torronia.mymodelsqlite.mymodel_pref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The adapter holds no selection state of its own: binding and clicks both read the selection from
 * the print_select_chassis preference.
 */
public class MarchandiseToPrintAdapter extends BaseAdapter {
    Activity activity;
    /**
     * Row source, which may be null. Each element is read as an object with id, nochassis and
     * printed fields.
     */
    private JSONArray data;
    LayoutInflater inflater = null;
    private String TAG = "MarToPrintAdapter";

    public MarchandiseToPrintAdapter(Activity activity, JSONArray jsonArray) {
        Log.d(TAG, "MarchandiseToPrintAdapter START");
        this.activity = activity;
        data = jsonArray;
        int count_data = 0;
        if (data != null) {
            count_data = data.length();
        }
        Log.d(TAG, "count_data : " + count_data);

        // The inflater is taken once from the activity and reused for every row.
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Counts the JSON elements and returns 0 when the adapter was built with a null array, so an
     * absent list shows no rows.
     */
    public int getCount() {
        Log.d(TAG, "getCount ? : " );
        int count_data = 0;
        if (data != null) {
            count_data = data.length();
        }
        Log.d(TAG, "getCount ? : " + count_data);
        return count_data;
    }

    /**
     * Returns the position itself rather than the JSON object, so a caller that needs the record
     * must index the array itself.
     */
    public Object getItem(int position) {
        Log.d(TAG, "getItem ? : " + position);
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * vi, id_chassis and MyCheckBox are overwritten on every getView call, so after binding they
     * describe only the most recently bound row. The click handler therefore works from the
     * clicked view and its tag.
     */
    private View vi;

    String id_chassis = "";
    CheckBox MyCheckBox;

    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.d(TAG, "MarchandiseToPrintAdapter START getView START");
        vi = convertView;
        // A recycled row is reused as it is; only a fresh row is inflated.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.marchandise_list_listitemtoprint, null);
        }

        MyCheckBox = (CheckBox)vi.findViewById(R.id.chkBox);


        JSONObject DataFoundJson = mymodel_json.ObjIsInArrayIndex(data, position) ;
        Log.d(TAG, "DataFoundJson : " + DataFoundJson);
        id_chassis = mymodel_json.StrIsInObj(DataFoundJson, "id");
        String nochassis = mymodel_json.StrIsInObj(DataFoundJson, "nochassis");
        String printed = mymodel_json.StrIsInObj(DataFoundJson, "printed");


        String nochassis_string = "N° VIN : ";


        HashMap<String, String> map = new HashMap<String, String>();


        // Both preferences are read on every bind, so a selection saved by a click shows the next
        // time any row is bound.
        String print_select_chassis = mymodel_pref.get_my_value_string_preference(activity, "print_select_chassis");
        String statelistchassistoprint = mymodel_pref.get_my_value_string_preference(activity, "statelistchassistoprint");

        ArrayList<HashMap<String, String>> print_select_chassis_array = new ArrayList<HashMap<String, String>>();
        ArrayList<HashMap<String, String>> statelistchassistoprintArray = null;
        Gson statelistchassistoprintGson = new Gson();

        statelistchassistoprintArray = statelistchassistoprintGson.fromJson(print_select_chassis, ArrayList.class);



        Log.d(TAG, "print_select_chassis : " + print_select_chassis);
        Log.d(TAG, "statelistchassistoprint : " + statelistchassistoprint);

        // Unchecking first matters for recycled rows. Without it, a reused view would keep the
        // checked state of the row it showed before, because the loop below only ever sets true.
        MyCheckBox.setChecked(false);
        // While ModeSwitch is true, the box still shows its state but cannot be toggled, so the
        // selection cannot change in that mode.
        if (MarchandiseToPrintListActivity.ModeSwitch == true) {
            Log.d(TAG, "adapter print ModeSwitch est sur true");
            MyCheckBox.setEnabled(false);
        } else {
            MyCheckBox.setEnabled(true);
            MyCheckBox.setVisibility(View.VISIBLE);
        }

        String retour_txt = "";
        String lg_user = mymodel_locale.get_lg_user(activity);
        // An empty state, addall and removeall build the same label. The difference is that addall
        // and removeall switch the prefix to "VIN number : " for English, while an empty state
        // keeps "N° VIN : " in every language. Any other state leaves retour_txt empty, so the box
        // shows no text. Example: nochassis ABC123, printed empty, language fr and an empty state
        // give "N° VIN : ABC123 \nNon signé".
        if (statelistchassistoprint.equals("")) {

            String coche ="";
            // Any non-empty printed value, whatever its content, counts as already signed.
            if (printed.equals("")) {
                if (lg_user.equals("en")) {
                    coche += "\nUnsigned";
                } else {
                    coche += "\nNon signé";
                }
            } else {
                if (lg_user.equals("en")) {
                    coche += "\nAllready signed";
                } else {
                    coche += "\nDéjà signé";
                }
            }

            Log.d(TAG, "compare : " + id_chassis + " et " + print_select_chassis);

            HashMap<String, String> print_select_chassis_open = new HashMap<String, String>();

            ArrayList<HashMap<String, String>> repgson2 = null;

            try {
                if (!print_select_chassis.equals("")) {
                    Gson repgson = new Gson();
                    repgson2 = repgson.fromJson(print_select_chassis, ArrayList.class);
                }

            } catch (Exception e) {
            }


            map.put("id_chassis", id_chassis);

            retour_txt = nochassis_string + nochassis + " " + coche;
        } else {
            if (statelistchassistoprint.equals("removeall")) {

                String coche ="";
                if (printed.equals("")) {
                    if (lg_user.equals("en")) {
                        coche += "\nUnsigned";
                    } else {
                        coche += "\nNon signé";
                    }
                } else {
                    if (lg_user.equals("en")) {
                        coche += "\nAllready signed";
                    } else {
                        coche += "\nDéjà signé";
                    }
                }

                retour_txt = nochassis_string + nochassis + " " + coche;
                if (lg_user.equals("en")) {
                    retour_txt = "VIN number : " + nochassis + " " + coche;
                }
            }

            if (statelistchassistoprint.equals("addall")) {

                String coche ="";
                if (printed.equals("")) {
                    if (lg_user.equals("en")) {
                        coche += "\nUnsigned";
                    } else {
                        coche += "\nNon signé";
                    }
                } else {
                    if (lg_user.equals("en")) {
                        coche += "\nAllready signed";
                    } else {
                        coche += "\nDéjà signé";
                    }

                }

                map = new HashMap<String, String>();
                map.put("id_chassis", id_chassis);

                retour_txt = nochassis_string + nochassis + " " + coche;
                if (lg_user.equals("en")) {
                    retour_txt = "VIN number : " + nochassis + " " + coche;
                }
            }
        }

        MyCheckBox.setTextColor( Color.rgb(0, 0, 0) ) ;
        MyCheckBox.setText( retour_txt ) ;

        // The position goes into the tag so that the listener can tell which row was hit, since
        // the fields above are overwritten by later binds.
        MyCheckBox.setTag(position);



        // Check the box when this chassis is already in the saved selection
        Gson Bgson = new Gson();
        ArrayList<Map<String, String>> BdataGSON = new ArrayList<Map<String, String>>();
        // A failed parse is swallowed and leaves the list empty, so the box stays unchecked. Given
        // the raw ArrayList type, Gson turns each JSON object into a map.
        try {
            if (!print_select_chassis.equals("")) {
                BdataGSON = Bgson.fromJson(print_select_chassis, ArrayList.class);
            }
        } catch (Exception e) {
        }

        for (Map<String, String> map_del : BdataGSON) {
            // Every value of every stored map is compared, not only id_chassis, so any stored
            // value equal to this row's id ticks the box.
            for (String key : map_del.keySet()) {
                System.out.println(map_del.get(key));
                String id_chassis_compare = map_del.get(key);;



                Log.d(TAG, "compare id chassis en cours " + id_chassis + " et valeur boucle selection : " + id_chassis_compare );
                if (id_chassis_compare.equals(id_chassis)) {
                    Log.d(TAG, "============> TEST VALUE : " + id_chassis_compare + " EGALE A id_chassis " + id_chassis);

                    MyCheckBox.setChecked(true);

                }
            }
        }


        final View FinalVi = vi;
        MyCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG , "CLICK CHECKBOX");
                // The tag holds the bind-time position, and it is looked up in MixListJson rather
                // than in data. The two arrays must list chassis in the same order for a click to
                // act on the record the row displays.
                final int index = (int) v.getTag();
                Log.d(TAG,"position : " + index);


                int numchassis = MarchandiseToPrintListActivity.MixListJson.length();

                JSONObject mChassisClicked = mymodel_json.ObjIsInArrayIndex(MarchandiseToPrintListActivity.MixListJson, index);
                Log.d(TAG,"mChassisClicked : " + mChassisClicked);
                String id_chassis_selected = mymodel_json.StrIsInObj(mChassisClicked, "id");



                ArrayList<Map<String, String>> print_select_chassis_array = new ArrayList<Map<String, String>>();
                HashMap<String, String> map = new HashMap<String, String>();

                // The selection is read again here instead of reusing the bind-time copy, because
                // clicks on other rows may have changed it since this row was bound.
                String print_select_chassis = mymodel_pref.get_my_value_string_preference(activity, "print_select_chassis");
                Log.d(TAG,"print_select_chassis => " + print_select_chassis);

                // On empty or unparsable text the list stays the fresh empty ArrayList, so the
                // first tick starts a new selection.
                try {
                    if( !print_select_chassis.equals("") )
                    {
                        Gson gson = new Gson();
                        print_select_chassis_array = gson.fromJson(print_select_chassis, ArrayList.class);
                        Log.d(TAG,"print_select_chassis deviens un tableau");
                    }
                    else
                    {
                        Log.d(TAG,"print_select_chassis vide donc j'initialise");
                    }

                } catch (Exception e) {
                    Log.d(TAG,"ERREUR SUR questionnaire => " + e.toString() );
                }

                Log.d(TAG,"id_chassis_selected : " + id_chassis_selected );

                int position_array = 0;

                CheckBox checkitem = (CheckBox) v;
                // isChecked already holds the new state when onClick runs, so true means the user
                // has just ticked the row.
                if (checkitem.isChecked()) {
                    Log.d(TAG , "CheckBox isChecked id_chassis_selected : " + id_chassis_selected );

                    map = new HashMap<String, String>();
                    try {
                        map.put( "id_chassis", id_chassis_selected );
                    } catch (Exception e) {
                        Log.d(TAG,"ERREUR ajout dans tableau => " + e.toString() );
                    }

                    try {
                        int position_array_detect = print_select_chassis_array.size();
                        Log.d(TAG,"Taille du tableau : " + position_array_detect );
                        Log.d(TAG,"OK ajout dans tableau position " + position_array_detect );

                        // Setting at index size is past the end of the list, which makes
                        // ArrayList.set throw, so the catch below appends the map. The net effect
                        // of a tick is always an append.
                        print_select_chassis_array.set( position_array_detect , map );


                    } catch (Exception e2) {
                        Log.d(TAG,"Erreur sur modification dans list response donc le slot existe pas je vais le rajouter " + e2.getMessage() );

                        try {
                            Log.d(TAG,"OU AJOUT NOUVELLE ENTREE" + map.toString());
                            print_select_chassis_array.add( map );
                        } catch (Exception e3) {
                            Log.d(TAG,"Erreur sur ajout dans list response ... " + e3.getMessage() );
                        }

                    }





                }else{
                    Log.d(TAG , "CheckBox isNotChecked");

                    int position_array_detect = -1;

                    // position_array counts maps while the scan runs, and each match overwrites
                    // position_array_detect. When the id appears more than once, only the last
                    // matching entry is removed and any earlier copy stays in the list.
                    for (Map<String, String> map_del : print_select_chassis_array) {
                        Log.d(TAG ,"READ MAP : " + position_array );

                        System.out.println(map_del.keySet());
                        for (String key : map_del.keySet()) {
                            System.out.println(map_del.get(key));
                            String id_chassis_compare = map_del.get(key);;



                            if (id_chassis_compare.equals(id_chassis_selected)) {
                                Log.d(TAG,"TEST VALUE : " + id_chassis_compare + " EGALE A id_chassis " + id_chassis );

                                position_array_detect = position_array;

                                Log.d(TAG,"position_array_detect est donc " + position_array_detect );
                            }
                        }
                        position_array += 1;
                    }

                    Log.d(TAG,"supprimer A INDEX position_array_detect : " + position_array_detect + " sur longueur : " + position_array );

                    Log.d(TAG,"avant suppression print_select_chassis_array : " + print_select_chassis_array );
                    try {
                        // The list only grows or shrinks through this handler. The entry is
                        // removed only when the id was found.
                        if (position_array_detect >= 0) {
                            print_select_chassis_array.remove(position_array_detect);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.d(TAG,"apres suppression print_select_chassis_array : " + print_select_chassis_array );



                }



                try {
                    Log.d(TAG,"ENREGISTREMENT VERS STRING DE LA SELECTION ==> " + print_select_chassis_array);


                    // get_all_array collects each id written so far. A map whose value
                    // IsInJsonArrayKey reports as already present under id_chassis is removed
                    // through the iterator, because removing it from the list directly during
                    // iteration would throw ConcurrentModificationException.
                    JSONArray get_all_array = new JSONArray();


                    Iterator<Map<String, String>> iterator_del = print_select_chassis_array.iterator();
                    while (iterator_del.hasNext()) {
                        Map<String, String> map_del = iterator_del.next();
                        Log.d(TAG,"READ MAP : " + position_array );

                        System.out.println(map_del.keySet());
                        for (String key : map_del.keySet()) {
                            System.out.println(map_del.get(key));

                            boolean inmodel = mymodel_json.IsInJsonArrayKey(get_all_array, map_del.get(key), "id_chassis");

                            if (inmodel == true) {
                                Log.d(TAG,"cette valeur est deja dans selection donc efface");
                                iterator_del.remove();
                                // Leaving the key loop right after remove matters, because a
                                // second iterator.remove for the same map would throw
                                // IllegalStateException.
                                break;
                            }
                            else {
                                Log.d(TAG,"cette valeur est PAS deja dans selection donc efface PAS");
                                get_all_array.put(new JSONObject().put("id_chassis", map_del.get(key)));
                            }
                        }
                        position_array += 1;
                    }



                    Log.d(TAG,"ENREGISTREMENT VERS STRING DE LA SELECTION apres nettoyage ==> " + print_select_chassis_array);

                    Gson CallListGson = new Gson();
                    String print_select_chassis_string;
                    // The cleaned list is stored as a JSON array of maps, the shape that getView
                    // and the next click parse back, for example
                    // [{"id_chassis":"12"},{"id_chassis":"15"}].
                    print_select_chassis_string = CallListGson.toJson(print_select_chassis_array).toString();




                    mymodel_pref.put_my_value_string_preference(activity, "print_select_chassis", print_select_chassis_string);

                } catch (Exception e1) {
                    // A failure while cleaning or saving is only logged. The preference then keeps
                    // its previous text, while the checkbox keeps the state the user gave it.
                    Log.e(TAG,"ERREUR mise à jour variable  ");
                }


            }
        });




        // Returns the row view that was just bound, whether recycled or newly inflated.
        return vi;


    }


}
