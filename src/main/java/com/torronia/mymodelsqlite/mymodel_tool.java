package com.torronia.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.util.Log;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.torronia.ormlite.DatabaseHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * NOMENCLATURE => mymodel_tool
 *
 * Boîte à outils
 *
 * Je met ici toutes les fonction qui n'ont pas trouver de place dans d'autre fichier
 * comme des fonction qui sont jamais utilisées mais qui servent régulièrement en phase de
 * developpement
 *
 */

public class mymodel_tool {

    /**
     * ATTRIBUT GLOBAL
     */
    //TAG de la class qui aide pour afficher les ordre du mode développeur
    public static String TAG = "mm_tool";

    //object de l'ormlite qui permet de pouvoir travailler en sqlite requête avec la database
    //il n'est instancié qu'une seule fois puis réutilisé
    static DatabaseHelper dbHelp;

    //addon version smartphone => pour lister les manip spécifique aux langues
    public static JSONArray DataLG;


    /**
     * FUNC => get_all_table_sqlite
     *
     * cette fonction va aller toute les tables sqlite qui sont référencé dans la nomenclature
     * globale et vérifier que la nomenclature de la table est identique à la nomenclature de
     * la table mysql d'origine
     *
     * @param r
     */
    public static void get_all_table_sqlite(Activity r) {

        // Reads config/driver_data.json and runs check_table_sqlite on every entry whose data has
        // db_type "mysql" and export_api "true". Nothing is returned, and failures are only
        // logged.
        Log.v(TAG, "get_all_table_sqlite START ");
        //chemin fichier
        String PathFile = mymodel_file.mkdirspec("config", "").getPath() + File.separator + "driver_data.json";

        //lecture du fichier
        String txt_file = null;
        try {
            txt_file = mymodel_file.read_file(PathFile);
            //enleve les crochet
            txt_file = txt_file.substring(1, txt_file.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //parse la chaine brute en json
        JSONObject JsonData = null;
        try {
            JsonData = new JSONObject(txt_file);
            Log.d(TAG, JsonData.toString());

        } catch (Throwable t) {
            Log.e(TAG, "Could not parse malformed JSON: \"" + txt_file + "\"");
        }

        //si nomenclature contient des champs
        if (JsonData != null) {
            try {
                //on recup la donnée en json de nomenclature
                JSONArray jArray = JsonData.getJSONArray("children");

                //on décale dans un autre tableau pour travailler dessus
                String text = jArray.toString();
                // json_array is a parsed copy of jArray with the same length, so indexing it up to
                // jArray.length() stays in range.
                JSONArray json_array = new JSONArray(text);

                //boucle sur les champs
                for (int i = 0; i < jArray.length(); i++) {
                    try {

                        JSONObject field_obj = json_array.getJSONObject(i);
                        // A partir de la on extrait l'att et la data du champ
                        JSONObject attr_data = null, data = null;

                        // A missing "attr" or "data" is only logged. That object stays null and is
                        // passed to IsInObj as null.
                        try {
                            attr_data = field_obj.getJSONObject("attr");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            data = field_obj.getJSONObject("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // on extrai les data d'une table
                        // indisspensable pour identifier un champ
                        String id_driver = mymodel_json.IsInObj(attr_data, "id");
                        String title_driver = mymodel_json.IsInObj(data, "title_fr");

                        // Dans le cas de la nomenclature driver je va récuperer le patch du fichier json et le type de donné db_type
                        String table_name_driver = mymodel_json.IsInObj(data, "db");
                        String table_type_driver = mymodel_json.IsInObj(data, "db_type");
                        String export_for_smartphone = mymodel_json.IsInObj(data, "export_api");


                        Log.d(TAG, "ok id_driver : " + id_driver);
                        Log.d(TAG, "ok title_driver : " + title_driver);
                        Log.d(TAG, "ok table_name_driver : " + table_name_driver);
                        Log.d(TAG, "ok table_type_driver : " + table_type_driver);
                        Log.d(TAG, "ok export_for_smartphone : " + export_for_smartphone);


                        //si dans le driver je trouve que l'utilisateur à voulu engagé
                        //une vérification pour savoir si la nomenclature type MYSQL est identique
                        //à la nomenclature type SQLITE
                        if (table_type_driver.equals("mysql") && export_for_smartphone.equals("true")) {
                            Log.d(TAG, "ok engage vérification : " + table_type_driver);
                            // The Activity serves as the Context, and the table name comes from
                            // the "db" value of the entry.
                            mymodel_tool.check_table_sqlite(r, table_name_driver);
                        }



                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.v(TAG, e.toString());
                        // An entry that is not a JSON object ends the loop, so the entries after
                        // it are not checked.
                        break;
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.v(TAG, e.toString());
            }
        }

    }

    /**
     * FUNC check_all_table_sqlite
     *
     * Cette fonction va aller toute les tables sqlite qui sont référencé dans la nomenclature
     * globale et vérifier que la nomenclature de la table est identique à la nomenclature de
     * la table mysql d'origine
     *
     * @param r
     */
    public static void check_all_table_sqlite(Activity r) {

        // Same steps as get_all_table_sqlite, except that the parse messages use the "My App" tag.
        Log.v(TAG, "check_all_table_sqlite START ");
        //chemin fichier
        String PathFile = mymodel_file.mkdirspec("config", "").getPath() + File.separator + "driver_data.json";

        //lecture du fichier
        String txt_file = null;
        try {
            txt_file = mymodel_file.read_file(PathFile);
            //enleve les crochet
            txt_file = txt_file.substring(1, txt_file.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //parse la chaine brute en json
        JSONObject JsonData = null;
        try {
            JsonData = new JSONObject(txt_file);
            Log.d("My App", JsonData.toString());

        } catch (Throwable t) {
            Log.e("My App", "Could not parse malformed JSON: \"" + txt_file + "\"");
        }

        //si nomenclature contient des champs
        if (JsonData != null) {
            try {
                //on recup la donnée en json de nomenclature
                JSONArray jArray = JsonData.getJSONArray("children");

                //on décale dans un autre tableau pour travailler dessus
                String text = jArray.toString();
                JSONArray json_array = new JSONArray(text);

                //boucle sur les champs
                for (int i = 0; i < jArray.length(); i++) {
                    try {

                        JSONObject field_obj = json_array.getJSONObject(i);
                        // A partir de la on extrait l'att et la data du champ
                        JSONObject attr_data = null, data = null;

                        try {
                            attr_data = field_obj.getJSONObject("attr");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            data = field_obj.getJSONObject("data");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // on extrai les data d'une table
                        // indisspensable pour identifier un champ
                        String id_driver = mymodel_json.IsInObj(attr_data, "id");
                        String title_driver = mymodel_json.IsInObj(data, "title_fr");

                        // Dans le cas de la nomenclature driver je va récuperer le patch du fichier json et le type de donné db_type
                        String table_name_driver = mymodel_json.IsInObj(data, "db");
                        String table_type_driver = mymodel_json.IsInObj(data, "db_type");
                        String export_for_smartphone = mymodel_json.IsInObj(data, "export_api");


                        Log.d(TAG, "ok id_driver : " + id_driver);
                        Log.d(TAG, "ok title_driver : " + title_driver);
                        Log.d(TAG, "ok table_name_driver : " + table_name_driver);
                        Log.d(TAG, "ok table_type_driver : " + table_type_driver);
                        Log.d(TAG, "ok export_for_smartphone : " + export_for_smartphone);


                        //si dans le driver je trouve que l'utilisateur à voulu engagé
                        //une vérification pour savoir si la nomenclature type MYSQL est identique
                        //à la nomenclature type SQLITE
                        if (table_type_driver.equals("mysql") && export_for_smartphone.equals("true")) {
                            Log.d(TAG, "ok engage vérification : " + table_type_driver);
                            mymodel_tool.check_table_sqlite(r, table_name_driver);
                        }



                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.v(TAG, e.toString());
                        break;
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.v(TAG, e.toString());
            }
        }

    }

    /**
     * FUNC => check_table_sqlite
     *
     * cette fonction va prendre une table SQLITE et vérifier que la nomenclature de la table
     * soit identique à la nomenclature d'origine de la table mysql ,
     * si la table n'existe pas elle la creer
     * si le champ n'existe pas elle le creer
     *
     * @param table
     */
    public static Boolean check_table_sqlite(Context appc, String table) {
        Log.d(TAG, "check_table_sqlite POUR TABLE : " + table);
        Boolean table_is_ok = false, my_return = false;

        //ici on va vérifier qu'une table sqlite est identique à la nomenclature d'origine
        //vérifie déja que le nom de la table sqlite est identique au nom de la table mysql
        //si existare pas alors la créer
        //vérifie que chaque champ existe, donc si le format est identique à celui définie
        //si champ existe pas le créer
        //si le format et incoherent le dire

        //récupère objet ormlite servera pour envoyer une requete en sqlite
        if (dbHelp == null) {
            // The helper is created on the first call with the first Context given. Every later
            // call reuses it.
            dbHelp = OpenHelperManager.getHelper(appc, DatabaseHelper.class);
        }

        //Data du smartphone => paramètre de la machine
        JSONObject Data_param_smartphone = mymodel_json.get_tbl_json(appc, "param_smartphone_data", "", "", "", "");
        // DataLG is read from the "lg" key of param_smartphone_data only while it is still null,
        // so later changes to that data are not seen. When the data is missing, DataLG stays null
        // and the next call tries again.
        if (mymodel_tool.DataLG == null) {
            if (Data_param_smartphone != null) {
                mymodel_tool.DataLG = mymodel_json.ArrayIsInObj(Data_param_smartphone, "lg");
                mymodel_tool.DataLG.length();
            } else {
                Log.e(TAG, "Data param_smartphone erreur");
            }
        }

        //Les champs de nomenclature de la table
        JSONArray Nomenclature = mymodel_tool.LoadMyform(appc, table);
        //la table existe ? question que je continue de poser
        Boolean exist_sqlite_tbl = mymodel_sqlite.check_tbl_exist(appc, table);


        if (Nomenclature != null) {

            //si la table existe pas elle la créer si la nomenclature d'origine à pu être récupéré
            if (!exist_sqlite_tbl) {
                // A new table gets only the "fr" and "en" columns for translated fields.
                // CheckField below then adds the columns for any other language in DataLG.
                table_is_ok = mymodel_tool.SyntaxCreateTable(Nomenclature, table, dbHelp);
                if (table_is_ok) {
                    Log.e(TAG, "table_is_ok " + table_is_ok);
                }
            }

            //vérifie que tout les champs soit identique
            mymodel_tool.CheckField(Nomenclature, table, dbHelp);

            //on test à la fin si la table existe
            JSONObject obj_sqtbl_res = mymodel_sqlite.get_tbl_sqlite_stat(appc, table, "", "", "", "");
            // Returns true only when the stats for the table hold a "result" object. A null
            // nomenclature or a table still missing leaves it false.
            JSONObject obj_result = obj_sqtbl_res != null ? mymodel_json.ObjIsInObj(obj_sqtbl_res, "result") : null;
            if (obj_result == null) {
                Log.e(TAG, "GROS PROBLEME CAR APRES PHASE DE CREATION ET TEST LA TABLE EXISTE PAS " + table);
            } else {
                my_return = true;
            }

        } else {

            Log.e(TAG, "GROS PROBLEME CAR NOMENCLATURE EXISTE PAS");
        }

        return my_return;
    }

    /**
     * FUNC SyntaxCreateTable
     *
     * fonction qui va creer une table sqlite lorsque la table n'existe pas en sqlite
     * c'est le cas dans la majorité des tables s'il n'y a pas d'addon smartphone et donc
     * d'ou la necessité de creer à la volée la structure de notre bdd local
     *
     * @param Nomenclature
     * @param table
     * @param dbHelp
     */
    public static Boolean SyntaxCreateTable(JSONArray Nomenclature, String table, DatabaseHelper dbHelp) {

        Boolean my_return = false;

        //liste de langue traduction
        JSONArray LgDef = new JSONArray();
        // Languages are fixed to "fr" and "en" here, unlike CheckField, which follows DataLG.
        LgDef.put("fr");
        LgDef.put("en");

        //boucle sur les champs pour creer la requete
        String ChaineChampCreate = "";
        if (Nomenclature != null) {
            for (int i = 0; i < Nomenclature.length(); i++) {
                try {
                    // An entry without "data" or "name" throws and is skipped, so its column is
                    // left out of the table.
                    JSONObject j = (JSONObject) Nomenclature.getJSONObject(i).get("data");

                    String fieldname = j.getString("name");
                    String traduit = mymodel_json.StrIsInObj(j, "traduit");
                    String primary_key = mymodel_json.StrIsInObj(j, "primary_key");
                    String stype_sql = mymodel_json.StrIsInObj(j, "type_sql");
                    String value_type = mymodel_json.StrIsInObj(j, "value_type");

                    // Type mapping: an empty type_sql becomes TEXT, "bigint(20)" becomes int, and
                    // value_type "integer" forces int whatever type_sql says.
                    if (stype_sql.equals(""))
                        stype_sql = "TEXT";

                    if (stype_sql.equals("bigint(20)")) {
                        stype_sql = "int";
                    }

                    if(value_type.equals("integer")) {
                        Log.v(TAG,"value_type est de type integer"+value_type);
                        stype_sql = "int";
                    }

                    // A translated field gets one column per language, e.g. "title" with TEXT
                    // gives `title_fr` TEXT,`title_en` TEXT. PRIMARY KEY is never added to these
                    // columns.
                    if (traduit.equals("true")) {

                        int k = 0;
                        for (; k < LgDef.length(); k++) {

                            String fieldname_lg = fieldname + "_" + LgDef.get(k).toString();
                            ChaineChampCreate += "`" + fieldname_lg + "` " + stype_sql + ",";
                        }
                    } else {

                        ChaineChampCreate += "`" + fieldname + "` " + stype_sql + " ";

                        //si clef primaire je rajoute
                        if (primary_key.equals("true")) {
                            ChaineChampCreate += " PRIMARY KEY unique ";
                        }

                        ChaineChampCreate += ",";
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            ChaineChampCreate = "";
        }

        //je fini de creer la table
        String req = "CREATE TABLE `" + table + "` ";
        // With no usable field the statement would have no column list. Nothing is sent, and the
        // method returns false.
        if (ChaineChampCreate.length() > 0) {
            // Every column definition ends in a comma, and this drops the last one. Example:
            // primary "id" of bigint(20) plus translated "title" gives "`id` int  PRIMARY KEY
            // unique ,`title_fr` TEXT,`title_en` TEXT".
            String part_fields = ChaineChampCreate.substring(0, ChaineChampCreate.length() - 1);
            //table avec champ cest bon
            req += "(" + part_fields + ")";

            //exécute la requete
            Boolean requete = false;
            // CREATE TABLE has no IF NOT EXISTS, so it fails when the table is already there. The
            // error is caught, and false is returned.
            try {
                //requete
                dbHelp.getReadableDatabase().execSQL(req);
                requete = true;
            } catch (Exception e) {
                Log.e(TAG, "ERREUR CREATION DE LA TABLE " + table + " => " + req);
                e.printStackTrace();
            }
            if (requete)
                my_return = true;

        } else {
            Log.e(TAG, "ERREUR LONGUEUR CARACTERE " + table);
        }

        return my_return;
    }


    /**
     * FUNC CheckField
     *
     * cette fonction va lister chaque champ d'une table de sqlite et vérifier
     * si tu les champs existe en sqlite si ce n'est pas le cas elle les creer en memes
     * temps
     *
     * @param Nomenclature
     * @param table
     * @param dbHelp
     */
    public static String CheckField(JSONArray Nomenclature, String table, DatabaseHelper dbHelp) {

        // check_table_sqlite ignores the returned definitions. The work that counts is adding
        // missing columns.
        String ChaineChamp = "";
        if (Nomenclature != null) {
            for (int i = 0; i < Nomenclature.length(); i++) {
                try {
                    JSONObject j = (JSONObject) Nomenclature.getJSONObject(i).get("data");

                    String fieldname = j.getString("name");
                    String traduit = mymodel_json.StrIsInObj(j, "traduit");
                    String primary_key = mymodel_json.StrIsInObj(j, "primary_key");
                    String stype_sql = mymodel_json.StrIsInObj(j, "type_sql");

                    if (stype_sql.equals(""))
                        stype_sql = "TEXT";

                    Boolean field_exist = false;
                    if (traduit.equals("true")) {

                        //traduction totalement dynamique fonction de la table lg du smartphone
                        if (mymodel_tool.DataLG != null) {
                            int k = 0;
                            for (; k < mymodel_tool.DataLG.length(); k++) {

                                // Each DataLG entry is used as a suffix, e.g. "fr" turns "title"
                                // into "title_fr".
                                String fieldname_lg = fieldname + "_" + mymodel_tool.DataLG.get(k).toString();
                                ChaineChamp += "`" + fieldname_lg + "` " + stype_sql + ",";

                                //teste si champ existe déjà
                                field_exist = FieldExist(j, table, fieldname_lg, dbHelp);
                                if (!field_exist) {
                                    // Added columns are always TEXT whatever type_sql says, as
                                    // AddColumnSqlite fixes the type.
                                    AddColumnSqlite(table, fieldname_lg, dbHelp);
                                }
                            }
                        }


                    } else {

                        ChaineChamp += "`" + fieldname + "` " + stype_sql;

                        //si clef primaire je rajoute
                        if (primary_key.equals("true")) {
                            ChaineChamp += " PRIMARY KEY unique ";
                        }

                        ChaineChamp += ",";

                        field_exist = FieldExist(j, table, fieldname, dbHelp);
                        if (!field_exist) {
                            AddColumnSqlite(table, fieldname, dbHelp);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return ChaineChamp;
    }

    /**
     * FUNC LoadMyform
     * <p>
     * cette fonction va charger le fichier json qui correspond à un formulaire
     * en fonction du tablename fournit en param
     *
     * @param tablename
     */
    public static JSONArray LoadMyform(Context p, String tablename) {
        //tablename correspond au nom d'un formulaire
        //à partir du tablename on va chargé le fichier JSON formulaire associé

        String name_file_mdl = tablename + "_form.json";

        //instancie l'object file se sera le support du formulaire
        //pour trouver le bon nom de fichier je me base sur le formulaire
        File fileMyForm = mymodel_file.mkdirspec("config", "");
        // The form file is config/<tablename>_form.json, e.g. table "user" reads "user_form.json".
        String MyFormPath = fileMyForm.getPath() + File.separator + name_file_mdl;

        //impossible de trouver le fichier json à cause d'une erreur dans
        // le nom du formulaire ou si le fichier de cette erreur
        // a eu un probleme pour être enregistré
        String txt = null;
        try {
            //charge le liens du formultaire qui est bien le fichier json Json file
            txt = mymodel_file.read_file(MyFormPath);

            //suppression des crotchets de la chaine de caractère
            if (!txt.equals(""))
                txt = txt.substring(1, txt.length() - 1);

        } catch (Exception e) {
            e.printStackTrace();
        }

        JSONObject JSonData = null;
        try {
            //Instancie une reelle struc json en prenant la source
            //de la chaine de caractère brut
            //si l'instanciation se passe mal => impossible
            //d'utiliser notre fichier json tel quel
            JSonData = new JSONObject(txt);
        } catch (Throwable t) {
            Log.e(TAG, "Could not parse malformed JSON: \"" + txt + "\"");
        }

        //on recup la donnée en json dans la structure
        JSONArray children = null;

        try {
            if (JSonData != null && JSonData.has("children"))
                children = (JSONArray) JSonData.get("children");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        List<JSONObject> all_list_fields = new ArrayList<JSONObject>();
        if (children != null) {
            for (int i = 0; i < children.length(); i++) {
                try {
                    all_list_fields.add(children.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            Collections.sort(all_list_fields, new Comparator<JSONObject>() {
                private static final String KEY_NAME = "pos";

                @Override
                public int compare(JSONObject a, JSONObject b) {
                    String valA = new String();
                    String valB = new String();

                    try {
                        valA = ((JSONObject) a.get("data")).getString(KEY_NAME);
                        valB = ((JSONObject) b.get("data")).getString(KEY_NAME);

                    } catch (JSONException e) {
                    }


                    return valA.compareTo(valB);
                }
            });
            children = new JSONArray(all_list_fields);
        }

        // Returns null when the file is missing, malformed or has no "children" key.
        // check_table_sqlite treats null as missing nomenclature.
        return children;
    }

    /**
     * FUNC FieldExist
     *
     * cette fonction permet de vérifier si un champ existe en sqlite
     *
     * @param jsond
     * @param sqlitetab
     * @param field_name
     * @param dbh
     * @return Boolean
     */
    private static Boolean FieldExist(JSONObject jsond, String sqlitetab, String field_name, DatabaseHelper dbh) {

        Boolean exist = false;

        String stype_sql = mymodel_json.StrIsInObj(jsond, "type_sql");
        //liste des champs de la table
        String getCursor = "SELECT *  FROM " + sqlitetab + " WHERE 0";
        //envoie de la requete
        Cursor mycursor = null;
        try {

            // "WHERE 0" matches no row, yet the cursor still carries the table's column names,
            // which is how the columns are listed. A missing table makes rawQuery throw, and the
            // cursor stays null. The next step then throws and is caught, the count stays 0, and
            // false is returned.
            mycursor = dbh.getReadableDatabase().rawQuery(getCursor, null);

        } catch (Exception e) {
            e.printStackTrace();
        }

        //si erreur il balance nullpointer
        int columnCount = 0;
        try {
            columnCount = mycursor.getColumnCount();

        } catch (Exception e) {
            e.printStackTrace();
        }

        int i = 0;
        //liste tout les champs et cherche le champ qui correspond à celui fournit en paramètre
        if (columnCount > 0) {
            for (; i < columnCount; i++) {
                try {

                    String column_name_sqlite = mycursor.getColumnName(i);
                    if (column_name_sqlite.equals(field_name)) {

                        exist = true;
                        if (stype_sql.equals("INTEGER")) {
                            Log.v(TAG, "test type integer pour " + sqlitetab);
                            if (!stype_sql.equals("")) {
                                Log.e(TAG, "ERREUR DIFFERENCE " + stype_sql + " VS ");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        if (mycursor != null) {
            mycursor.close();
        }

        if (!exist) {
            Log.e(TAG, "trouve pas champ " + field_name + " dans la table " + sqlitetab);
        }

        return exist;
    }

    /**
     * FUNC RemoveDeprecatedField
     * <p>
     * cette fonction permet de verifier si des champs existant dans la table sqlite ne
     * sont pas dans la nomenclature, dans ce cas elle va creer une table temporaire
     * et y copier que les champs de la nomenclature, puis donc elle supprime l'ancienne table
     * et inscrit les nouveau champ en fonction de la nomenclature puis intégre les enregistrements
     * toute en les rechargeant depuis la table temporaire
     * et enfin suppprime la table temporaire
     *
     * @param tbx
     * @param Nomenclature
     * @param db
     */
    private static void RemoveDeprecatedField(Context appc, String tbx, JSONArray Nomenclature, DatabaseHelper db) {

        Log.v(TAG, "RemoveDeprecatedField start");

        //ici on va verifier qu'il n'existe pas des champ inutile en sqlite
        //donc selon la rêquête select ...où on boucle et on vérifie
        //si le champ est bien dans la nomenclature

        //verif si champ existe pas dans nomenclature donc champ obsolète par mise à jour

        Log.v(TAG, "chercher si des champs sqlite existant ne sont plus référencés dans nomenclature JSON");

        //longueur de la nomenclature
        int length_form = mymodel_json.LengthJSonArray(Nomenclature);
        Log.d(TAG, "   length_form " + length_form + " ");

        //boucle des champs en sqlite pour verifier que ces champs existent dans la nomenclature
        String getCursor = "SELECT * FROM " + tbx + " WHERE 0";

        Log.v(TAG, "requete pour obtenir liste des champs : " + getCursor);

        //envoie de la requete
        Cursor mycursor = null;
        try {

            // Same no-row query as in FieldExist, used only to read the column names of tbx.
            mycursor = db.getReadableDatabase().rawQuery(getCursor, null);

        } catch (Exception e) {
            e.printStackTrace();
        }

        //si erreur il balance nullpointer
        int columnCount = 0;
        try {
            columnCount = mycursor.getColumnCount();

        } catch (Exception e) {
            e.printStackTrace();
        }

        //Le champ en sqlite vérifie qu'il est bien dans nomenclature
        //le champ "name" est vérifié via name_form

        //Rappel le champ sqlite est multiligue donc lignue "full_nom_fr" => name_form
        //si le champ sqlite ne correspond pas à celui situé la nomenclature
        //je recrée la table avec uniquement les champs de la nomenclature

        //liste tout les champs et cherche le champ qui correspond à celui fournit en paramètre
        if (columnCount > 0) {
            int i = 0;
            for (; i < columnCount; i++) {

                Boolean exist_in_form = false;
                String column_name_sqlite = "";
                try {

                    //recup nom de cligne || champ et je le log pour voir
                    column_name_sqlite = mycursor.getColumnName(i);
                    Log.d(TAG, "start verif  " + column_name_sqlite);
                    //liste nom des champ dans form
                    String liste_fields = "";
                    int j = 0, al = length_form;
                    String ugvir = ",";
                    // liste_fields is rebuilt for every SQLite column. A column counts as known
                    // when it equals a plain field name or a translated name ending in "_fr" or
                    // "_en".
                    for (; j < al; j++) {

                        // A comma follows every entry but the last, e.g. plain "code" and
                        // translated "title" give "code,title_fr,title_en".
                        ugvir = j == (al - 1) ? "" : ",";

                        JSONObject jdata = mymodel_json.ObjIsInObj(mymodel_json.ObjIsInArrayIndex(Nomenclature, j), "data");
                        String name_form = mymodel_json.StrIsInObj(jdata, "name");


                        String traduit = mymodel_json.StrIsInObj(jdata, "traduit");
                        liste_fields += traduit.equals("true") ? name_form + "_fr" + "," + name_form + "_en" + ugvir : name_form + ugvir;

                        //si traduit dans la nomenclature (option traduit)
                        if (traduit.equals("true")) {
                            String name_field_fr = name_form + "_fr";
                            String name_field_en = name_form + "_en";

                            Log.v(TAG, "compare column_name_sqlite " + column_name_sqlite + " et name_form " + name_form + "  ");
                            if (name_field_fr.equals(column_name_sqlite))
                                exist_in_form = true;
                            if (name_field_en.equals(column_name_sqlite))
                                exist_in_form = true;

                            //teste donc le champ multiglingue x_lg en rajoutant le "_fr" en
                            //suffixe du nom ou encore pour le lg "en"
                            //donc si j'ai "libelle_fr" et "libelle_en" dans la table => OK
                            //pas la peine de checker si le format est bon, on part du principe qu'il est bon est c'est tout



                        }//donc si c'est pas traduit donc c'est un champ simple
                        else {
                            if (name_form.equals(column_name_sqlite)) {
                                //champ trouvé
                                exist_in_form = true;
                            }
                        }
                    }

                    // One unknown column is enough to rebuild the whole table. Only the columns
                    // named in liste_fields keep their data.
                    if (!exist_in_form) {
                        Log.e(TAG, "verif ce champ " + column_name_sqlite + " est pas dans nomenclature donc suppression");


                        //supprime les colonnes qui ont été supprimé donc si la position n'existe plus
                        //je recré une table avec uniquement les champs valide
                        String req_dropold = "DROP TABLE " + tbx + "_backup";
                        // Each statement's result is only logged, so every later step runs
                        // whatever the earlier one returned.
                        JSONObject resp_dropold = mymodel_sqlite.sqlite_exec_raw(appc, req_dropold);

                        Log.v(TAG, "opok1 : " + resp_dropold);

                        // The backup takes the bare names from liste_fields without types, which
                        // SQLite accepts.
                        String const_sqlite3 = "CREATE TEMPORARY TABLE " + tbx + "_backup (" + liste_fields + ");";
                        JSONObject opok2 = mymodel_sqlite.sqlite_exec_raw(appc, const_sqlite3);
                        Log.v(TAG, "opok2 : " + opok2);

                        // The backup must be filled before the original is dropped. Swapping these
                        // steps loses every row.
                        String sqlite3 = "INSERT INTO " + tbx + "_backup" + " SELECT " + liste_fields + " FROM " + tbx + ";";
                        Log.v(TAG, "sqlite3 : " + sqlite3);

                        JSONObject opok3 = mymodel_sqlite.sqlite_exec_raw(appc, sqlite3);
                        Log.v(TAG, "opok3 : " + opok3);

                        String sqlite4 = "DROP TABLE " + tbx + "";
                        Log.v(TAG, "sqlite4 : " + sqlite4);
                        JSONObject opok4 = mymodel_sqlite.sqlite_exec_raw(appc, sqlite4);
                        Log.v(TAG, "Suppression table originale opok4 : " + opok4);


                        //creer la table originale donc si aucune table trouvé il va la creer
                        Boolean table_is_ok = mymodel_tool.SyntaxCreateTable(Nomenclature, tbx, db);
                        Log.v(TAG, "table_is_ok : " + table_is_ok);


                        String sqlite5 = "INSERT INTO " + tbx + " SELECT " + liste_fields + " FROM " + tbx + "_backup;";
                        JSONObject opok5 = mymodel_sqlite.sqlite_exec_raw(appc, sqlite5);
                        Log.v(TAG, "opok5 : " + opok5);


                        String sqlite6 = "DROP TABLE " + tbx + "_backup;";
                        JSONObject opok = mymodel_sqlite.sqlite_exec_raw(appc, sqlite6);

                        Log.v(TAG, "opok6 : " + opok);

                    } else {
                        Log.v(TAG, "verif ce champ " + column_name_sqlite + " est dans nomenclature");
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * FUNC AddColumnSqlite
     * <p>
     * Cette fonction permet de pouvoir ajouter un champ dans une table sqlite existante
     *
     * @param table_name_sqlite
     * @param column_name_sqlite
     */
    private static void AddColumnSqlite(String table_name_sqlite, String column_name_sqlite, DatabaseHelper db) {

        Log.e(TAG, "ATTENTION LE CHAMP " + column_name_sqlite + " EXISTE PAS JE VAIS DONC LE CREER");
        // The type is always TEXT. Table and column names are single-quoted, which SQLite accepts
        // as identifiers here.
        String String_Alter = "ALTER TABLE '" + table_name_sqlite + "' ADD COLUMN '" + column_name_sqlite + "' TEXT;";
        Log.d(TAG, "REQUETE AJOUTER CHAMP => " + String_Alter);

        //envoie de la requete
        Boolean chaine_alter_push = false;
        try {

            // A failure is only logged, and the caller is not told.
            db.getReadableDatabase().execSQL(String_Alter);
            chaine_alter_push = true;

        } catch (Exception e) {
            Log.e(TAG, "ERREUR INSERTION DU CHAMP => " + String_Alter);
            e.printStackTrace();
        }

        if (chaine_alter_push) {
            //je dois mettre ce champ vide pour tout les enregistrement existant
            String str_undef = "UPDATE " + table_name_sqlite + " SET `" + column_name_sqlite + "` = '';";
            Log.v(TAG, "REQUETE CHAMP VIDE => " + str_undef);
            try {
                db.getReadableDatabase().execSQL(str_undef);
            } catch (Exception e) {
                Log.v(TAG, "ERREUR REQUETE VIDE => " + str_undef);
                e.printStackTrace();
            }
        }

    }

    /**
     * FUNC exportDatabase
     *
     * Cette fonction va exporter la base sqlite en backup
     *
     * @param context
     */
    public static void exportDatabase(Context context) {

        Log.v(TAG, "exportDatabase");

        try {
            File sd = mymodel_file.mkdirspec("DB_backup", "");
            Log.v(TAG, "sd path " + sd);
            // The copy source is mydb.db. The mydbars.db path below is only logged and used to
            // name the backup.
            String currentDBPath = context.getDatabasePath("mydb.db").getPath();

            String DEST_FILE = Environment.getExternalStorageDirectory().toString();
            Log.d(TAG, "Path: " + DEST_FILE);
            File f = new File(DEST_FILE);
            File[] files = f.listFiles();
            // listFiles returns null when the directory cannot be listed. The length access then
            // throws, and the outer catch ends the export with a log line.
            Log.d(TAG, "Size: " + files.length);
            for (int i = 0; i < files.length; i++) {
            }

            // Nothing is copied unless the backup directory is writable.
            if (sd.canWrite()) {
                Log.v(TAG, "SD CAN write");
                String logDBPath = context.getDatabasePath("mydbars.db").getPath();
                Log.v(TAG, "currentDBPath => " + logDBPath);
                File currentDB = new File(currentDBPath);
                // The backup is DB_backup/backupnamemydbars.db. FileOutputStream empties an
                // existing backup, so each export replaces the previous one.
                String backupDBPath = "backupname" + "mydbars.db";
                File backupDB = new File(sd, backupDBPath);

                if (currentDB.exists()) {

                    Log.v(TAG, "currentDB existe !");

                    FileChannel src = new FileInputStream(currentDB).getChannel();
                    FileChannel dst = new FileOutputStream(backupDB).getChannel();
                    // Copies the whole file in one call, from position 0 of the destination.
                    dst.transferFrom(src, 0, src.size());
                    src.close();
                    dst.close();
                } else {

                    Log.v(TAG, "currentDB existe PAS !");
                }
            } else {
                Log.v(TAG, "SD cannot write");
            }
        } catch (Exception e) {

            Log.e(TAG, "Erreur pour export ... : " + e);
        }


    }


}
