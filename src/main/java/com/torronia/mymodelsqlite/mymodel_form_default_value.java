package com.torronia.mymodelsqlite;

import android.app.Activity;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This builds the value a form field gets when no usable value is stored. It also expands markers
 * inside request strings.
 */
public class mymodel_form_default_value  {

    public static String TAG ="mm_default";


    /**
     * This is shared by every call. create_default asks the locale only while it is "", so this
     * starting value is the suffix that gets used.
     */
    private static String lg_user = "fr";

    public static String create_default( Activity ctx ,
                                         JSONObject json_table ,
                                         JSONObject field ,
                                         String id_item ,
                                         JSONObject json_values ) {

        String table_name = mymodel_json.StrIsInObj( json_table ,"table_name");


        if( lg_user.equals("") ){
            lg_user =  mymodel_locale.get_lg_user(ctx);
        }


        //get name_field
        String name_field = mymodel_json.StrIsInObj( field , "name");
        String params_multilingue = mymodel_json.StrIsInObj( field , "traduit");

        if( params_multilingue.equals("true")){
            // A multilingual field is read under a language-suffixed name. For example, "title"
            // with lg_user "fr" reads "title_fr".
            name_field = name_field + "_"+lg_user;
        }

        //get defaultvalue
        String defaultvalue_field = mymodel_json.StrIsInObj( field , "defaultvalue");



        //valeur courante du champ
        String value_sqlite = mymodel_json.StrIsInObj( json_values , name_field);
        Log.v(TAG, "create_default start : " + name_field + ", valeur : "+ value_sqlite+ " , valeur defaut : "+defaultvalue_field);


        //si valeur contient accolade remet a zero car pas normal
        if( mymodel_string.containsIgnoreCase( value_sqlite ,"{{") ){
            Log.v(TAG, "valeur contient accolade pas normal passe en correction" );
            value_sqlite = "";

        }



        //deja existence valeur enregistre


        if (!value_sqlite.equals("")) {

            //donc existe deja une valeur, seul updated_on est recalcule
            if( name_field.equals("updated_on")  ){
                ;
            }
            else {


                return value_sqlite;
            }

        }
        else{ Log.e( TAG , "une valeur existe PAS deja pour name_field "+ name_field);}



        // The order is preference replacement, then the fixed markers, then the literal
        // defaultvalue. Each later step runs only while the value is still "". A marker that none
        // of them resolve is returned as its own text, and a later call blanks it again.
        value_sqlite = auto_default(ctx,field);
        //pas de valeur enregistre en sqlite
        //récuper valeur par defaut si il y en a un
        if( value_sqlite.equals("") ) {
            // Here the value passed in is always "" and multiple_ob is null, so the zone and file
            // lookups in specific receive null.
            value_sqlite = specific(ctx, table_name, id_item,
                    field, value_sqlite, null);
        }

        //pas de valeur calculee ET une valeur par defaut alors utilise la valeur par defaut
        if( value_sqlite.equals("") ){
            if( !defaultvalue_field.equals("") ){
                Log.v( TAG , "la valeur par défaut est pas égale à vide alors que la valeur courante de l'objet est égale à vide donc insére valeur : "+ defaultvalue_field);
                value_sqlite =  defaultvalue_field;

            }

        }
        return value_sqlite;
    }


    public static String AddHourByDefaultString( String value_sqlite , String defaultvalue_field ){
        String return_value = "";
        //valeur par defaut
        if ( Boolean.valueOf(  mymodel_string.containsIgnoreCase( defaultvalue_field,  "{{new_date_plus_" ) )){
            Log.v(TAG,"valeur par defaut pour ajouter des heures sur base en cours" );
            //ajoute la valeur heure spécifique
            String add_value = mymodel_string.string_replace(defaultvalue_field,"{{new_date_plus_","");
            add_value = mymodel_string.string_replace(add_value,"}}","");
            Log.v(TAG,"add_value : "+ add_value );

            // The number is the text before the first "_" once the marker is removed. For example,
            // "{{new_date_plus_3_h}}" becomes "3_h", then "3", and the stored date is moved
            // forward 3 hours. If the marker is absent or the number is empty, the result is "".
            String NumberToAdd = ""+ mymodel_string.explode( add_value   , "_")[0];
            Log.v(TAG,"NumberToAdd : "+ NumberToAdd );

            if(!NumberToAdd.equals("")){

                return_value =  mymodel_date.AddXhour( value_sqlite , mymodel_string.StrToInt(NumberToAdd)  );
                Log.v(TAG,"Nouvelle valeur avec heure ajoutée : "+ return_value );

            }



        }
        return return_value;
    }

    public static String AddDayByDefaultString( String value_sqlite , String defaultvalue_field ){
        String return_value = "";
        //valeur par defaut
        if ( Boolean.valueOf(  mymodel_string.containsIgnoreCase( defaultvalue_field,  "{{new_date_day_plus_" ) )){
            Log.v(TAG,"valeur par defaut pour ajouter des jours sur base en cours" );
            //ajoute le nombre de jours spécifique
            String add_value = mymodel_string.string_replace(defaultvalue_field,"{{new_date_day_plus_","");
            add_value = mymodel_string.string_replace(add_value,"}}","");
            Log.v(TAG,"add_value : "+ add_value );

            // This is the same parsing as the hour form. For example, "{{new_date_day_plus_7}}"
            // becomes "7", and the date is moved forward 7 days.
            String NumberToAdd = ""+ mymodel_string.explode( add_value   , "_")[0];
            Log.v(TAG,"NumberToAdd : "+ NumberToAdd );

            if(!NumberToAdd.equals("")){

                return_value =  mymodel_date.AddXday( value_sqlite , mymodel_string.StrToInt(NumberToAdd)  );
                Log.v(TAG,"Nouvelle valeur avec heure ajoutée : "+ return_value );

            }



        }
        return return_value;
    }



    /**
     * This resolves one {{...}} marker in defaultvalue. Each case fills the value only where it is
     * still "", except where a case overwrites it outright.
     */
    private static String specific(Activity ctx, String tabname,String get_id_item, JSONObject field, String value_sqlite, JSONObject multiple_ob){


        //get defaultvalue
        String defaultvalue_field = mymodel_json.StrIsInObj( field , "defaultvalue");
        String name_field = mymodel_json.StrIsInObj( field , "name");

        //CAS SPECIAL {{pref_title_session}}
        if( defaultvalue_field.equals("{{pref_title_session}}") ){
            //va chercher l'id en sqlite

            String id_selected_SESSION =  mymodel_pref.get_my_value_string_preference(ctx,"id_selected_SESSION");
            JSONObject json_SESSION =  mymodel_sqlite.get_tbl_sqlite(ctx,"SESSION","id",id_selected_SESSION,"","");
            String key_title = mymodel_json.find_title_key_name(ctx,"SESSION");
            String title_session = mymodel_json.StrIsInObj(json_SESSION,key_title);
            return title_session;
        }



        //quand id est vide il faut definir id avant de créer date
        if( get_id_item.equals("")){
            Log.v(TAG,"x222 - get_id_item vide" );

            if( defaultvalue_field.equals("{{new_id}}") ){
                value_sqlite = mymodel_string.gen_uuid();

            }

        }
        else{

            Log.v(TAG,"x222 - get_id_item NON vide " + get_id_item);



        }


        //cas SPECIAL
        if( defaultvalue_field.equals("{{new_date}}") ){
            Log.v(TAG,"defaultvalue_field  est {{new_date}} "  );

            if(value_sqlite.equals("") ) {
                value_sqlite = mymodel_date.gen_date();
            }
            else{
                if( value_sqlite.equals("{{new_date}}") ){
                    value_sqlite = mymodel_date.gen_date();
                }
                else{
                    Log.v(TAG, "pas de mod. garde la valeur tel que");
                }
            }
        }

        //cas SPECIAL
        if( defaultvalue_field.equals("{{new_date_2}}") ){

            if(value_sqlite.equals("") ) {
                value_sqlite = mymodel_date.gen_date_two();
                Log.v(TAG, "defini {{new_date_2}} => " +  value_sqlite);
            }
        }

        //cas SPECIAL des NOMS DE CHAMPS
        if( defaultvalue_field.equals("{{new_date_plus_onehour}}") ){
            Log.v(TAG,"defaultvalue_field  new_date_plus_onehour "  );

            //remplacer par la date actuelle
            String return_value = mymodel_date.gen_date();
            Log.v(TAG, "return_value 1 : "+ return_value );

            return_value =  mymodel_date.AddOnehour( return_value );

            Log.v(TAG, "return_value 2 : "+ return_value );

            value_sqlite =  return_value;


        }  //cas SPECIAL




        //apres avoir généré date = commencer par heure
        if(  Boolean.valueOf ( mymodel_string.containsIgnoreCase( defaultvalue_field ,  "{{new_date_plus_")) && !defaultvalue_field.equals("{{new_date_plus_onehour}}") ){
            value_sqlite = AddHourByDefaultString( mymodel_date.gen_date() , defaultvalue_field  );
        }

        //ajout de jour de manière spécifique
        if(  Boolean.valueOf ( mymodel_string.containsIgnoreCase( defaultvalue_field ,  "{{new_date_day_plus_"))){
            Log.v(TAG, "return_value 2 : "+ value_sqlite );
            value_sqlite = AddDayByDefaultString( mymodel_date.gen_date() , defaultvalue_field  );
        }


        //cas SPECIAL des NOMS DE CHAMPS
        if( defaultvalue_field.equals("{{new_date_up}}" )  ){

            if(value_sqlite.equals("") ) {
                value_sqlite = mymodel_date.gen_date();
            }
        }// cas SPECIAL

        //cas SPECIAL des NOMS DE CHAMPS
        if( defaultvalue_field.equals("{{mylat}}") &&   value_sqlite.equals("") ) {
            // If the preference is empty, this falls back to the "mylatip" preference.
            // specific_simple has no such fallback.
            value_sqlite= mymodel_pref.get_my_value_string_preference( ctx , "mylat");
            if( value_sqlite.equals("") ){
                value_sqlite= mymodel_pref.get_my_value_string_preference( ctx , "mylatip");
            }

        } //cas SPECIAL

        if( defaultvalue_field.equals("{{_id_hardware}}" ) && value_sqlite.equals("") ) {
            value_sqlite = mymodel_hardware.getAndroidId(ctx);
        }


        //cas SPECIAL des NOMS DE CHAMPS
        if( defaultvalue_field.equals("{{mylng}}") &&   value_sqlite.equals("") ) {
            // If the preference is empty, this falls back to the "mylngip" preference.
            value_sqlite= mymodel_pref.get_my_value_string_preference( ctx , "mylng");
            if( value_sqlite.equals("") ){
                value_sqlite= mymodel_pref.get_my_value_string_preference( ctx , "mylngip");
            }

        } //cas SPECIAL


        if( defaultvalue_field.equals("{{id_login}}") && value_sqlite.equals("") ) {

            value_sqlite = mymodel_pref.get_my_value_string_preference( ctx ,"id_login");

        } //cas SPECIAL



        //cas SPECIAL des NOMS DE CHAMPS
        if( defaultvalue_field.equals("{{_id_login}}") ) {
            Log.v(TAG,"defaultvalue_field est {{_id_login}} "  );
            if(value_sqlite.equals("") ) {
                value_sqlite = mymodel_pref.get_my_value_string_preference( ctx ,"id_login");
                Log.v(TAG,"value_sqlite vide donc " + value_sqlite );
            }


        } //cas SPECIAL


        //cas SPECIAL des NOMS DE CHAMPS
        if( defaultvalue_field.equals("{{login_name}}") ) {
            Log.v(TAG,"defaultvalue_field est {{login_name}} "  );
            // The name comes from the "nom" column of the LOGIN row for the current id_login. If
            // that name is empty, the value stays empty.
            if(value_sqlite.equals("") ) {

                Log.v(TAG,"value_sqlite  est vide  " );
                String id_login =  mymodel_pref.get_my_value_string_preference( ctx ,"id_login");
                JSONObject json_login =  mymodel_sqlite.get_tbl_sqlite( ctx ,"LOGIN","id",id_login,"","");
                //nom en sqlite
                String name = mymodel_json.StrIsInObj(json_login,"nom");
                Log.v(TAG,"name : " + name );

                if(! name.equals("") ) {
                    value_sqlite = name;
                }

            }
            else{
                Log.v(TAG,"value_sqlite  est pas vide " + value_sqlite  );
            }


        } //cas SPECIAL



        //cas SPECIAL des NOMS DE CHAMPS
        if( defaultvalue_field.equals("{{new_pos}}") ) {

            Log.v(TAG,"defaultvalue_field est {{new_pos}} donc compte  "+tabname+" existant pour trouver position suivante"  );
            if( value_sqlite.equals("") ) {
                JSONArray return_array=null;
                // Columns and their values are passed as parallel "|"-separated lists. The row set
                // is this table in the selected session, with deleted_on given as a quoted empty
                // value.
                return_array =  mymodel_sqlite.get_tbl_liste_sqlite_json(ctx, tabname,
                        "_id_session|deleted_on",
                        mymodel_pref.get_my_value_string_preference(ctx, "id_selected_SESSION") + "|\"\"",
                        "",
                        "",
                        "");

                // The next position is the row count, so positions start at 0. With 3 matching
                // rows, the new one gets "3".
                int int_next_value = mymodel_json.LengthJSonArray( return_array );

                value_sqlite = "" + int_next_value;
                Log.v(TAG,"nouvelle position => " + value_sqlite );



            }


        }  //cas SPECIAL

        if( name_field.equals("zone") && value_sqlite.equals("") ){

            value_sqlite =  mymodel_json.StrIsInObj(multiple_ob,"zone");
        }

        if( name_field.equals("file") && value_sqlite.equals("") ){


            value_sqlite =  mymodel_json.StrIsInObj(multiple_ob,"file");


        }

        if( defaultvalue_field.equals("{{get_lg}}") ) {
            Log.v(TAG,"defaultvalue_field  est {{get_lg}} "  );

            if(value_sqlite.equals("{{get_lg}}") ) {
                value_sqlite = "";
            }

            if(value_sqlite.equals("") ) {

                Log.v(TAG,"value_sqlite est vide pour get_lg " );
                //get locale langue utilisateur
                value_sqlite = mymodel_locale.get_lg_user(ctx);
                Log.v(TAG,"donc change par => "+ value_sqlite );
            }




        }


        if( defaultvalue_field.equals("{{id_login}}") ) {

            if(value_sqlite.equals("{{id_login}}") ) {
                value_sqlite = "";
            }

            if(value_sqlite.equals("") ) {
                value_sqlite=  mymodel_pref.get_my_value_string_preference( ctx , "id_login");;
            }


        }  //cas SPECIAL

        if( defaultvalue_field.equals("{{new_date_only}}") ) {
            if(value_sqlite.equals("{{new_date_only}}") ) {
                value_sqlite = "";
            }

            if(value_sqlite.equals("") ) {
                value_sqlite= mymodel_date.gen_date_only();;
            }

        }


        Log.v ( TAG ,"return specific end "+   name_field + " => " + value_sqlite );

        return  value_sqlite;



    }

    /**
     * This expands one marker, exactly matched after its double quotes are stripped. Cases are
     * exact string matches, so at most one applies.
     */
    private static String specific_simple(Activity ctx, String defaultvalue_field){

        Log.v(TAG, "specific_simple start");
        Log.v(TAG, "defaultvalue_field : "+defaultvalue_field);

        //return
        String return_value= "";


        //retient la presence de double quote avant de les supprimer
        Boolean has_quotes = mymodel_string.containsIgnoreCase(defaultvalue_field,"\"");
        if( !defaultvalue_field.equals("") && has_quotes ){  //donc trouve double quote
            Log.v(TAG, "supprime double quote" );
            defaultvalue_field =  mymodel_string.StrReplace(defaultvalue_field,"\"","" );
            Log.v(TAG, "defaultvalue_field devient : "+ defaultvalue_field );
        }



        //pour generer le titre de la session en cours par defaut via preference
        //CAS SPECIAL {{pref_title_session}}
        if( defaultvalue_field.equals("{{pref_title_session}}") ){
            Log.v(TAG, "cas specifique pref_title_session " );
            //va chercher l'id en sqlite

            String id_selected_SESSION =  mymodel_pref.get_my_value_string_preference(ctx,"id_selected_SESSION");
            JSONObject json_SESSION =  mymodel_sqlite.get_tbl_sqlite(ctx,"SESSION","id",
                    id_selected_SESSION,"","");

            String key_title = mymodel_json.find_title_key_name(ctx,"SESSION");
            String title_session = mymodel_json.StrIsInObj(json_SESSION,key_title);

            Log.v(TAG, "retourne title_session " + id_selected_SESSION + " => " + title_session + " ");
            return_value =  title_session;
        }





        //cas SPECIAL des NOMS DE CHAMPS
        if( defaultvalue_field.equals("{{new_date}}") ){
            Log.v(TAG,"defaultvalue_field est {{new_date}} "  );

            return_value = mymodel_date.gen_date();

        }

        //cas SPECIAL des NOMS DE CHAMPS
        if( defaultvalue_field.equals("{{new_date_2}}") ){

            return_value = mymodel_date.gen_date_two();

        }

        //cas SPECIAL des NOMS DE CHAMPS
        if( defaultvalue_field.equals("{{new_date_plus_onehour}}") ){
            Log.v(TAG,"defaultvalue_field  new_date_plus_onehour "  );

            //remplacer par la date actuelle
            String return_value_2 = mymodel_date.gen_date();
            Log.v(TAG, "return_value 1 : "+ return_value_2 );

            return_value_2 =  mymodel_date.AddOnehour( return_value_2 );

            Log.v(TAG, "return_value 2 : "+ return_value_2 );

            return_value =  return_value_2;




        }  //cas SPECIAL



        //cas SPECIAL des NOMS DE CHAMPS
        if( defaultvalue_field.equals("{{new_date_up}}") ){

            return_value = mymodel_date.gen_date();
        }// cas SPECIAL

        //cas SPECIAL des NOMS DE CHAMPS
        if( defaultvalue_field.equals("{{mylat}}") ) {
            return_value = mymodel_pref.get_my_value_string_preference(ctx, "mylat");
        }

        //cas SPECIAL des NOMS DE CHAMPS
        if( defaultvalue_field.equals("{{_id_hardware}}") ) {
           return_value = mymodel_hardware.getAndroidId(ctx);
        }


        //cas SPECIAL des NOMS DE CHAMPS
        if( defaultvalue_field.equals("{{mylng}}") ) {
            return_value = mymodel_pref.get_my_value_string_preference( ctx , "mylng");
        } //cas SPECIAL


        if( defaultvalue_field.equals("{{id_login}}") ) {
            if(return_value.equals("{{id_login}}") ) {

            }
            return_value =  mymodel_pref.get_my_value_string_preference( ctx ,"id_login");
        } //cas SPECIAL


        //cas SPECIAL des NOMS DE CHAMPS
        if( defaultvalue_field.equals("{{_id_login}}") ) {
            Log.v(TAG,"defaultvalue_field est {{_id_login}} "  );
            return_value = mymodel_pref.get_my_value_string_preference( ctx ,"id_login");


        } //cas SPECIAL


        //cas SPECIAL des NOMS DE CHAMPS
        if( defaultvalue_field.equals("{{login_name}}") ) {
            Log.v(TAG,"defaultvalue_field est {{login_name}} "  );

            Log.v(TAG,"value_sqlite  est vide  " );


            String id_login =  mymodel_pref.get_my_value_string_preference( ctx ,"id_login");
            JSONObject json_login =  mymodel_sqlite.get_tbl_sqlite( ctx ,"LOGIN","id",id_login,"","");
            //nom en sqlite
            String name = mymodel_json.StrIsInObj(json_login,"nom");
            Log.v(TAG,"name : " + name );
            return_value = name;

        } //cas SPECIAL





        if( defaultvalue_field.equals("{{get_lg}}") ) {
            Log.v(TAG,"defaultvalue_field  est {{get_lg}} "  );

            return_value = mymodel_locale.get_lg_user( ctx );

        } //cas SPECIAL



        if( defaultvalue_field.equals("{{new_date_only}}") ) {

            return_value = mymodel_date.gen_date_only();

        } //cas SPECIAL




        // Quotes are put back only around a non-empty result. For example, "\"{{get_lg}}\"" gives
        // "\"fr\"", while a miss returns bare "" so callers can test for failure.
        if( !return_value.equals("") ){
            //remet les double quotes si presentes au depart
            if( has_quotes ){
                Log.v(TAG, "remet double quote pour " + return_value );
                return_value=  "\""+return_value+"\"";

            }
        }
        else  {
            Log.v(TAG, "retour vide a pas remis les double quotes pour produire resultat completement vide");
        }


        Log.v ( TAG ,"return specific_simple_end ==> "+   return_value);

        return return_value;

    }



    /**
     * An empty defaultvalue gives "" at once. Otherwise each ";"-separated piece, or the whole
     * value if there is no ";", is passed through replace_by_pref.
     */
    private static String auto_default(Activity ctx, JSONObject field  ){
        //créer le defaut si il y a des préférences [{{mylat}}]
        //seulement les preferences si il les trouve

        String name_field = mymodel_json.StrIsInObj( field , "name");
        //get defaultvalue
        String defaultvalue_field = mymodel_json.StrIsInObj( field , "defaultvalue");

        Log.v( TAG , "auto_default name_field : "+name_field + " , defaultvalue_field : " +defaultvalue_field );



        //obligatoire d'etre vide au debut
        String return_value= "";

        //remplacer par une valeur de preference si possible
        if( defaultvalue_field.equals("")){
            return "";
        }


        String add_value = defaultvalue_field;

        if(!add_value.equals("")){ //non vide

            if (mymodel_string.StrExist(add_value,";")) {//remplacer par  plusieurs

                //remplace chaque valeur par sa preference
                String[] keys = mymodel_string.StrExplode( add_value  , ";");
                int c = keys.length;
                String result_add_value="";
                for( int x=0; x<c; x++) {
                    String x_value = keys[x];
                    //traduit par reference preference
                    String result_value = mymodel_string.replace_by_pref( ctx , x_value );
                    result_add_value= result_add_value+ ( x==0 ? "" : ";" ) + result_value;

                }

                if (!result_add_value.equals("")) {
                    return_value = result_add_value; //remet la valeur qui à été traitée !
                }
            }
            else  { //remplacer par une seule
                Log.v(TAG, "no comma => ... " );
                return_value =  mymodel_string.replace_by_pref( ctx , defaultvalue_field );


            }

        }



        Log.v( TAG , "auto_default return "+name_field + " => " +return_value + " " );


        return return_value;
    }


    private static String auto_default_simple( Activity ctx,  String defaultvalue_field  ){
        //créer le defaut si il y a des préférences [{{mylat}}]
        //seulement les preferences si il les trouve

        Log.v( TAG , "auto_default start");
        Log.v( TAG , "defaultvalue_field : " +defaultvalue_field );



        //obligatoire d'etre vide au debut
        String return_value= "";

        //remplacer par une valeur de preference si possible
        if( defaultvalue_field.equals("")){
            Log.v( TAG , "pas de defaultvalue_field donc retourne valeur vide");
            return "";
        }


        String add_value = defaultvalue_field;

        if(!add_value.equals("")){ //non vide

            // In the ";" form each piece goes only through replace_by_pref. Fixed markers such as
            // {{new_date}} are not expanded inside a list.
            if (mymodel_string.StrExist(add_value,";")) {//remplacer par  plusieurs
                Log.v(TAG, "dans pref il y a un separateur ; ");

                //remplace chaque valeur par sa preference
                String[] keys = mymodel_string.StrExplode( add_value  , ";");
                int c = keys.length;
                String result_add_value="";
                for( int x=0; x<c; x++) {
                    String x_value = keys[x];
                    Log.v(TAG, "part "+x+" => " + x_value+" "  );

                    //traduit par reference preference
                    String result_value= mymodel_string.replace_by_pref( ctx , x_value  );

                    Log.v(TAG, "replace_by_pref x1 iter " + x + "  => " + result_value+" " );

                    String separator;
                    // The separator goes only between pieces, so "a;b" gives "A;B" with no leading
                    // ";".
                    if( x==0){
                        separator = "";
                    }
                    else{
                        separator = ";";
                    }

                    result_add_value = result_add_value+ separator + result_value;

                    Log.v(TAG, "progression add_value x1 => " + result_add_value+" " );
                } //fin for


                if (!result_add_value.equals("")) {
                    //traduit les ";" entre deux valeurs en ; simple
                    Log.v(TAG, "je supprime \";\" entre deux valeurs par simplement ; => : " + result_add_value+" " );
                    // The pieces are joined with ";", so two quoted values come out as "X";"Y".
                    // Replacing the inner "\";\"" leaves one quoted list, "X;Y", so the request
                    // sees a single string.
                    result_add_value =  mymodel_string.StrReplace( result_add_value, "\";\"" , ";" );


                    return_value = result_add_value; //remet la valeur qui à été traitée !
                }
                else{
                    return_value="";
                }


                Log.v(TAG, "add_value => " + result_add_value+" " );


            }
            else  { //remplacer par une seule
                Log.v(TAG, "no comma x2 => ... " );

                //traite les cas specifiques "{{new_date}}"
                return_value=  specific_simple( ctx , add_value );

                //traite les cas pref uniquement
                if( return_value.equals("")) {

                    return_value = mymodel_string.replace_by_pref(ctx, add_value);

                }
                if( return_value.equals("")) {
                    return_value = add_value;
                }


            }

        }



        Log.v( TAG , "auto_default_simple return "+defaultvalue_field + " => " +return_value + " " );


        return return_value;
    }



    /**
     * This rewrites a space-separated request by replacing preference references and {{...}}
     * markers with their current values.
     */
    public static String request_sqlite_transform_default( Activity ctx,  String return_new_request ){

        Log.v(TAG, "request_sqlite_transform_default start => "+return_new_request + " ");

        //decoupe la requete par espace
        String[] key_values = mymodel_string.ExplodeString( return_new_request ," ");

        String return_new_request_2 = "";
        // Tokens are split on spaces. A token holding "=" has only its value side rewritten, while
        // any other token is rewritten whole.
        for (String part : key_values ){

            //transforme par preference seulement si contient pas =
            Boolean egual = mymodel_string.containsIgnoreCase( part ,"=");

            if (egual ){  //donc contient =
                Log.v(TAG, "part contient egal => "+part+" " );
                String part_key="";
                String part_value="";
                String part_changed="";

                //explode
                String[] part_parts = mymodel_string.ExplodeString( part ,"=");
                 if (part_parts.length > 0  ){ //prend premiere part
                     part_key =  part_parts[0];
                     // Only the text before the first "=" and the text after it are used. Anything
                     // after a second "=" is dropped.
                     part_value =  part_parts[1];

                     Log.v(TAG, "part_key =>"+part_key+" - part_value "+ part_value+" " );

                     String part_changed_version_auto_default =  auto_default_simple( ctx , part_value  );
                     part_changed =  part_changed_version_auto_default;
                     Log.v(TAG, "part_changed egual : "+""+" " );
                     String part_changed_total =  part_key+"=" + part_changed;

                     Log.v(TAG, "part_changed KV => : "+part_changed_total+" " );


                     // Key=value tokens are appended with no space added, while other tokens are
                     // padded with one space on each side. So "a=x AND b=y" becomes "a=X AND b=Y",
                     // but two key=value tokens in a row are joined directly.
                     return_new_request_2= return_new_request_2 + part_changed_total ;
                     Log.v(TAG, "return_new_request en cours de construction x1 => : "+return_new_request_2+" " );

                 }



            }//end if egual est defini
            else {
                Log.v(TAG, "contient pas egal ... " );

                String part_changed_version_std =  mymodel_string.replace_by_pref( ctx , part );
                Log.v(TAG, "part_changed "+part_changed_version_std  +" " );

                if( part_changed_version_std.equals("") ){

                    Log.v(TAG, "transformation echouee passe sur cas specifique pour "+part  +" => ... " );
                    Boolean has_quotes = false;
                    String part_original = part;

                    //discrimine quotes
                    if (mymodel_string.containsIgnoreCase( part , "\"" )) {
                        //remplace par rien
                        has_quotes = true;
                        // Quotes are removed before matching because specific_simple compares
                        // whole strings. For example, "\"{{new_date}}\"" must become
                        // "{{new_date}}" to match.
                        part = mymodel_string.StrReplace(part,"\"","");

                    }

                    //traite les cas speciaux
                    part_changed_version_std = specific_simple( ctx , part );
                    if( !part_changed_version_std.equals("")  ){

                        //remets
                        if (has_quotes) {
                            //remet les double quotes
                            part_changed_version_std = "\"" + part_changed_version_std + "\"";

                        }else{
                            part_changed_version_std =  "" + part_changed_version_std ;
                        }

                    }

                    // A token nothing recognises is kept as it is now, so plain SQL words pass
                    // through. A quoted token that was not resolved keeps its original quotes.
                    if( part_changed_version_std.equals("") ){
                        part_changed_version_std= part_original;
                    }


                    Log.v(TAG, "apres specific simple x2 =>" +  part_changed_version_std + "<=");

                }



                //remets la partie std
                return_new_request_2= return_new_request_2 + " " + part_changed_version_std + " "  ;
                Log.v(TAG, "return_new_request en cours de construction x2 => : "+return_new_request_2+" " );


            }
        }
        Log.v(TAG, "return_new_request FIN => "+return_new_request_2 );


        return return_new_request_2;
    }



}
