/*
 * Static string helpers shared by the SQLite model classes. They convert text to numbers, dates,
 * colours and JSON, falling back to 0, null or an empty object on unparsable input, and they wrap
 * String and commons-lang StringUtils calls. The placeholder routines replace {{key}} tokens with
 * values read through mymodel_pref, either raw, double-quoted or as single-quoted SQL literals;
 * mymodel_style uses them to fill text before display. The split helpers take a regular expression
 * as delimiter, so characters such as | or . must be escaped by the caller.
 */
package com.torronia.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mymodel_string {

    static String TAG = "mm_string";

    /**
     * Case-sensitive substring test; txt_sql must not be null. ifstringcontains and
     * containsIgnoreCase ignore case instead.
     */
    public static Boolean StrExist(String txt_sql,String txt_sql_check){
        Log.d(TAG,"StrExist start, detect "+txt_sql_check+" in "+txt_sql);
        Boolean isExist = false;
        if(txt_sql.contains(txt_sql_check)==true){
            isExist = true;
        }
        return isExist;
    }

    /**
     * Reorders a "Y-M-D h:m:s" timestamp into "D-M-Y h:m", dropping the seconds. Parts are taken
     * by position after splitting on the space, the dashes and the colons. A date with fewer than
     * three dash parts becomes empty, and with no time part the result is the date followed by one
     * trailing space.
     */
    public static String StrDateEntoFr(String new_date){
        String date_fr = "";
        String time_fr = "";
        String return_date_fr = "";

        Log.d(TAG,"StrDateEntoFr");

        String[] date_time = new_date.split(" ");

        try{
            date_fr = date_time[0];
        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            time_fr = date_time[1];
        }catch (Exception e){
            e.printStackTrace();
        }

        String[] tmp_date_fr = date_fr.split("-");

        try{
            date_fr = tmp_date_fr[2]+"-"+tmp_date_fr[1]+"-"+tmp_date_fr[0];
        }catch (Exception e){
            e.printStackTrace();
            date_fr = "";
        }

        Log.d(TAG,"date_fr : "+date_fr);
        Log.d(TAG,"time_fr : "+time_fr);

        if(!time_fr.equals("")){
            String[] tmp_time_fr = time_fr.split(":");
            time_fr = tmp_time_fr[0]+":"+tmp_time_fr[1];
        }


        return_date_fr = date_fr+" "+time_fr;
        return return_date_fr;
    }


    /**
     * Reads the key through mymodel_json.StrIsInObj and parses it as a decimal int. Any failure
     * yields 0, so a stored 0 and a missing or non-numeric value look the same to callers.
     */
    public static int JSONStrToInt(JSONObject my_json,String key){
        String result = mymodel_json.StrIsInObj(my_json, key);
        int my_int = 0;
        try {
            my_int = Integer.parseInt(result);
        }catch(NumberFormatException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        return my_int;
    }


    /**
     * A null object gives "" rather than "null".
     */
    public static String JsonObjectToStr(JSONObject jsonObject){
        String StrObj = "";
        if(jsonObject != null) {
            try {
                StrObj = jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return StrObj;
    }

    /**
     * An empty string or text that is not valid JSON gives a new empty JSONObject, so callers
     * always get an object back.
     */
    public static JSONObject StrToJsonObject(String str_json){
        JSONObject JsonObj = new JSONObject();
        if(!str_json.equals(""))
        {
            try {
                JsonObj = new JSONObject(str_json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return JsonObj;
    }

    /**
     * Same fallback as StrToJsonObject: empty or invalid input gives an empty JSONArray.
     */
    public static JSONArray StrToJsonArray(String str_json){
        JSONArray JsonArr = new JSONArray();
        if(!str_json.equals(""))
        {
            try {
                JsonArr = new JSONArray(str_json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return JsonArr;
    }


    /**
     * Color.parseColor accepts "#RRGGBB", "#AARRGGBB" and a few colour names; anything else yields
     * 0, which as an ARGB int is fully transparent black.
     */
    public static int StrToColor(String color_rgb){
        int color = 0;
        try{
            color = Color.parseColor(color_rgb);
        }catch(Exception e){
            e.printStackTrace();
        }
        return color;
    }

    public static String StrReplace(String value, String find, String replace){
        String result = "";

        result = value.replace(find, replace);
        return result;
    }


    /**
     * Only unsigned plain decimals pass the pattern. "12", ".5" and "3.14" parse, while "-1", "1."
     * or "1e3" are blanked and give 0.0; my_str must not be null.
     */
    public static Float StrToFloat(String my_str){
        Float my_float = 0.0f;
        // accept float and integer

        // test si nombre
        String regex = "\\d*\\.?\\d+";
        if(!my_str.matches(regex)){
            my_str = "";
        }

        if(!my_str.equals(""))
        {
            try{
                my_float = Float.parseFloat(my_str);
            }catch(NumberFormatException e){
                e.printStackTrace();
            }
        }

        return my_float;
    }

    /**
     * Picks the pattern by length. Exactly 16 characters ("yyyy-MM-dd HH:mm") parses without
     * seconds; any other length uses the form with seconds. A parse failure is printed and null
     * returned, so callers must check for null.
     */
    public static Date StrToDate(String my_str){
        int nbr_char = StrLength(my_str);
        String format_date = "yyyy-MM-dd' 'HH:mm:ss";
        if(my_str.equals("")){

        }

        if(nbr_char==16){
            format_date = "yyyy-MM-dd' 'HH:mm";
        }

        SimpleDateFormat  dateFormat1 = new SimpleDateFormat(format_date);
        Date return_date = null;

        try {
            return_date = dateFormat1.parse(my_str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return return_date;
    }

    /**
     * Rounds half up to the given decimals by scaling by 10^places, rounding to a long and scaling
     * back: round(1.26, 1) goes 12.6, then 13, then 1.3. Negative places throw
     * IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    // retourne une valeur double à partir d'une chaine
    public static Double StrToDouble(String my_str){
        // A null input is read as 0.0. A number may carry a minus sign (a longitude west of
        // Greenwich, a latitude south of the equator).
        if(my_str==null){
            my_str ="0.0";
        }
        Double my_double = 0.0;
        // accept float and integer

        // test si nombre
        String regex = "-?\\d*\\.?\\d+";
        // Unlike StrToFloat, the pattern allows one leading minus: "-3.5" parses, while "+3",
        // "1e5" or "3." fall back to 0.0.
        if(!my_str.matches(regex)){
            my_str = "";
        }

        if(!my_str.equals(""))
        {
            try{
                my_double = Double.parseDouble(my_str);
            }catch(NumberFormatException e){
                e.printStackTrace();
            }
        }

        return my_double;
    }


    /**
     * Integer.parseInt throws NumberFormatException for null as well as for non-numeric text, so
     * both return 0.
     */
    public static Integer StrToInt(String mystr) {
        Integer myint = 0;
        try{
            myint = Integer.parseInt(mystr);
        }catch(NumberFormatException e){
            e.printStackTrace();
        }
        return myint;
    }



    /**
     * Null and empty both count as length 0.
     */
    public static Integer StrLength(String GivenStr)
    {
        if(GivenStr==null)
        {
         GivenStr = "";
        }
        int length = 0;

        if(GivenStr.equals("")==true)
        {
            length = 0;
        }
        else
        {
            length = GivenStr.length();
        }

        return length;
    }

    /**
     * Eight random letters and digits, uppercased so only 36 distinct symbols remain.
     */
    public static String gen_uuid(){

        String randomalpha = RandomStringUtils.randomAlphanumeric(8).toUpperCase(); // Random chiffre + alpha

        return randomalpha;
    }


    // transforme un stream en chaine
    public static String buffer_to_string(InputStream myStream){
        // Reads the stream line by line with the platform default charset and appends "\n" after
        // every line. So "\r\n" endings become "\n", and the result ends in a newline whenever any
        // line was read. On IOException the lines read so far are returned.
        Log.d(TAG,"buffer_to_string start");
        StringBuilder myStringBuilder = new StringBuilder();
        InputStreamReader myInputStreamReader = new InputStreamReader(myStream);
        BufferedReader myBufferedReader = new BufferedReader(myInputStreamReader);
        String line = null;
        try {
            while ((line = myBufferedReader.readLine()) != null) {
                myStringBuilder.append(line + "\n"); }
            myBufferedReader.close();
        }catch (IOException e){
         e.printStackTrace();
        }
        String var_return = myStringBuilder.toString();
        Log.d(TAG,"buffer_to_string return : "+var_return);
        return var_return;
    }

    /**
     * Truncates to at most keep characters: keepChar("abcdef", 3) is "abc"; shorter strings come
     * back unchanged.
     */
    public static String keepChar(String in, final int keep) {
        String out=in;
        if (in.length() > keep){
            out=in.substring(0, keep);
        }
        return out;
    }

    /**
     * Keeps the part before the first dot and at most keep characters of the part after it:
     * ("12.3456", 2) gives "12.34". A value with no dot gains one, "12" giving "12.", because the
     * missing fraction is caught and left empty. Anything after a second dot is dropped.
     */
    public static String removeafterpoint(String browse_value, int keep)
    {
        String string_entier = "";
        String string_apres = "";
        String string_return = browse_value;
        String[] parsed = browse_value.split("\\.");
        if(parsed.length>0)
        {
            try {
                string_entier = parsed[0];
            }catch(Exception e){
                e.printStackTrace();
            }

            try {
                string_apres = parsed[1];
            }catch(Exception e){
                e.printStackTrace();
            }
            string_return = string_entier+"."+keepChar(string_apres,keep);
        }
        return string_return;

    }


    /**
     * Needs at least two characters; "[abc]" becomes "abc".
     */
    public static String removeFirstAndLastChar(String s)
    {
        s = s.substring(1);
        s = s.substring(0, s.length() - 1);
        return s;
    }


    /**
     * StringUtils.containsIgnoreCase returns false when either argument is null, so null input
     * simply gives false here.
     */
    public static Boolean ifstringcontains(String given_text,String text_to_detect)
    {
        Boolean is_ok = false;
        if(StringUtils.containsIgnoreCase(given_text,text_to_detect))
        {
            is_ok = true;
        }
        return is_ok;
    }

    /**
     * The delimiter is a regular expression and trailing empty pieces are dropped: splitting
     * "a,b,," on "," gives two elements.
     */
    public static String[] StrExplode(String to_split,String by_sign)
    {
        String[] result_split;

        result_split = to_split.split(by_sign);
        return result_split;
    }


    /**
     * Same regex split as StrExplode.
     */
    public static String[] ExplodeString(String to_split,String by_sign)
    {
        String[] result_split;

        result_split = to_split.split(by_sign);
        return result_split;
    }


    /**
     * Returns "" for an empty array or an index outside it instead of throwing.
     */
    public static String GetValueIndex(String[] array_to_explode,int value_index){
        String value_str = "";
        if(array_to_explode.length>0)
        {
            try {
                value_str = array_to_explode[value_index];
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return value_str;
    }

    /**
     * Turns backslash-quote and backslash-apostrophe pairs back into a bare quote and apostrophe;
     * other backslashes stay.
     */
    public static String unescape(String txt)
    {
        String var_return = "";
        var_return = string_replace(txt,"\\\"","\"");
        var_return = string_replace(var_return,"\\'","'");
        return var_return;
    }

    /**
     * Resolves one {{key}} token against preferences, and {{new_date}} is excluded with "". Double
     * quotes in the key are removed for the lookup and, when a value is found, put back around it:
     * {{"k"}} with abc stored under k gives abc wrapped in double quotes. A missing value gives ""
     * without quotes.
     */
    public static String replace_by_pref(Activity mAct,String txt_detected)
    {
        Log.v(TAG,"replace_by_pref start => "+txt_detected);

        if(txt_detected.equals("{{new_date}}")){
            Log.v(TAG,"exclu {{new_date}}");
            return "";
        }

        txt_detected = txt_detected.replace("{{","");
        txt_detected = txt_detected.replace("}}","");

        // if key contain double quote protect it ...
        Boolean is_contain_double_quote = containsIgnoreCase(txt_detected,"\"");
        if(is_contain_double_quote){
            Log.e(TAG,"clé contient double quote je supprime pour reproteger ensuite");
            txt_detected = txt_detected.replace("\"","");
        }else{
            Log.e(TAG,"clé contient pas double quote ...");
        }

        String result_replaced = mymodel_pref.get_my_value_string_preference(mAct,txt_detected);
        if(result_replaced.equals("")){
            Log.e(TAG,"trouve pas valeur pour clé pref => '"+txt_detected+"'");

        }else {
            Log.e(TAG,"trouve valeur pour clé pref => '"+txt_detected+"'");
            // put again protected
            if(is_contain_double_quote) {
                Log.e(TAG,"clé contient double quote je reprotege ensuite");
                result_replaced = "\"" + result_replaced + "\"";
            }
        }

        return result_replaced;
    }


    /**
     * The empty search string is tested first, so it returns true even for a null or empty str;
     * after that, a null or empty str gives false. Pattern.LITERAL makes characters such as . or (
     * in searchStr match only themselves.
     */
    public static boolean containsIgnoreCase(String str, String searchStr)
    {
        if(searchStr.equals("")){
            return true;
        }
        if(str == null || searchStr == null ||  str.equals("")) return false;

        final Pattern p = Pattern.compile(searchStr, Pattern.CASE_INSENSITIVE | Pattern.LITERAL);
        final Matcher m = p.matcher(str);
        return m.find();
    }

    public static String StrToUppercase(String mystr)
    {
        return mystr.toUpperCase();
    }

    public static String Trim(String mystr)
    {
     return mystr.trim();
    }


    public static String RemoveLineBreak(String mystr)
    {
        return  mystr.replace("\n", "").replace("\r", "");
    }

    /**
     * Counts non-overlapping matches from left to right: ("aaa", "aa") gives 1. StringUtils
     * returns 0 for null or empty input.
     */
    public static int CounterCharacter(String mystr,String find_str){
        int result = 0;
        result = StringUtils.countMatches(mystr, find_str);
        return result;
    }

    /**
     * Literal, not regex, replacement of every occurrence.
     */
    public static String string_replace(String txt_entered,String txt_detected,String replaced_by){
        String var_return = "";
        var_return = txt_entered.replace(txt_detected,replaced_by);
        return var_return;
    }


    /**
     * Replaces each {{key}} token (with no } inside) by the preference stored under key; gen_date
     * instead takes a fresh mymodel_date.gen_date value. With quote true, each value is wrapped in
     * single quotes and its own apostrophes doubled so it stays one SQL string literal: a stored
     * l'eau becomes 'l''eau'. With quote false the raw value is inserted.
     */
    public static String replace_str_with_value(Context mContext,String txt_sql,Boolean quote){

        String result_regex = "";
        String result_replaced = "";

        Pattern regex = Pattern.compile("\\{\\{[^\\}]*\\}\\}");
        Matcher matcher = regex.matcher(txt_sql);

        String txt_return = txt_sql;

        // Tokens are found in the original txt_sql but replaced in txt_return, and String.replace
        // swaps every copy. So a repeated token is resolved on its first find, and later finds
        // have nothing left to change. An exception on one token leaves that token in place and
        // moves on to the next.
        while (matcher.find()) {
            try {
                result_regex = txt_sql.substring(matcher.start(), matcher.end());
                String pref_key = result_regex.replace("{{", "");
                pref_key = pref_key.replace("}}", "");
                result_replaced = mymodel_pref.get_my_value_string_preference(mContext, pref_key);

                String protected_str = "";
                if (quote) {
                    protected_str = "'";
                }

                if (pref_key.equals("gen_date")) {
                    result_replaced = mymodel_date.gen_date();
                }

                if (quote && result_replaced != null) {
                    // double les apostrophes pour rester dans la chaine entre quotes
                    result_replaced = result_replaced.replace("'", "''");
                }

                String var_replace = protected_str + result_replaced + protected_str;

                txt_return = txt_return.replace(result_regex, var_replace);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return txt_return;

    }


    public static String trim(String txt)
    {
        String var_return = txt;
        if(txt.length()>=0)
        {
            var_return = txt.trim();
        }
    return var_return;
    }

    /**
     * Invalid bounds are caught and the whole txt comes back unchanged: substr("abc", 1, 5)
     * returns "abc".
     */
    public static String substr(String txt, int start, int end)
    {
        String var_return = txt;
        int txt_length = txt.length();
        try{
            var_return = txt.substring(start,end);
        }catch(Exception e){
            e.printStackTrace();
        }
        return var_return;
    }


    public static String strtolower(String txt)
    {
        String var_return = "";
        var_return = txt.toLowerCase();
        return var_return;
    }

    public static String[] explode(String explode_string,String delimiter){
      return(explode_string.split(delimiter));
    }

    /**
     * Splits on the regex delimiter and converts each piece with mymodel_color.StringRGBAToColor,
     * giving one colour int per piece in the same order.
     */
    public static int[] explode_color(String explode_string,String delimiter){
        Log.i(TAG,"explode_color start");

        String[] tab_explode = explode_string.split(delimiter);
        int[] tab = new int[tab_explode.length];
        for(int i=0; i<tab_explode.length; i++) {
            tab[i] = mymodel_color.StringRGBAToColor(tab_explode[i]);
        }

        return tab;
    }


    /**
     * Splits on single spaces, passes each word through convert_acc_tp_pref and rejoins them with
     * a space after every word, so the result carries one trailing space: "a b" gives "a b ".
     */
    public static String transform_acc_tp_pref(Context mContext,String mystr){

        Log.i(TAG,"transform_acc_tp_pref");


        String[] str = explode(mystr," ");
        String var_return = "";

        for(String str1: str){
           str1 = convert_acc_tp_pref(mContext,str1);
            var_return+=str1+" ";
        }

        Log.i(TAG,"retourne transform_acc_tp_pref => "+var_return);
        return var_return;
    }

    // "STR_ACCESSIBILITY_ELEMENT" :"{{id_selected_filter}} filtre sélectionnée",

    public static String convert_acc_tp_pref(Context mContext,String mystr){
        String var_return="";

        // Only words containing id_selected, in any case, are scanned; others come back unchanged.
        // Each {{key}} in such a word is replaced by its stored preference, so
        // {{id_selected_filter}} becomes the value stored under id_selected_filter. Since . does
        // not match a line break, a word containing a newline is not scanned.
        if(mystr.matches("(?i).*id_selected.*")){
            Log.i(TAG,"detection ok de id_selected");

            Pattern regex = Pattern.compile("\\{\\{(.*?)\\}\\}");
            Matcher matcher = regex.matcher(mystr);
            String str_replaced = mystr;
            while (matcher.find()) {
                Log.i(TAG,"pattern trouvé ! "+matcher.group(1));
                String id_pref = matcher.group(1);
                String my_result = mymodel_pref.get_my_value_string_preference(mContext,id_pref);
                Log.i(TAG,"valeur trouvée dans pref ! "+my_result);
                str_replaced = StrReplace(str_replaced,"{{"+id_pref+"}}",my_result);
                Log.i(TAG,"apres replace ! "+str_replaced);
            }
            var_return = str_replaced;
        }else{
            var_return = mystr;
        }
        return var_return;
    }






}
