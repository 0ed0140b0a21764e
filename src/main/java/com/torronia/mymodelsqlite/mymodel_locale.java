/*
 * Turns the device or app locale into the short language codes used elsewhere. get_lg reads the
 * system locale and keeps only the language part, and get_lg_user returns that value unless a
 * login id is stored, in which case it returns "fr". local_web and local read the app's resources
 * configuration and map a few known locales to web or three-letter codes, falling back to "en" or
 * an empty string.
 */
package com.torronia.mymodelsqlite;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import com.torronia.app.MainApp;

import java.util.Locale;

public class mymodel_locale {
    static public String TAG = "mm_locale";

    public static String get_lg(){
        String locales="";
        Locale locale;
        // Before Android N only the single locale field exists; from N on, the first entry of the
        // locale list is the primary one. Resources.getSystem() gives the device setting, not any
        // app-level override.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N){locale =  Resources.getSystem().getConfiguration().locale;} else {locale = Resources.getSystem().getConfiguration().getLocales().get(0);}
        if (locales.equals("")){
            locales = locale.toString();
        }
        // retire la partie après le _ genre de "en_US" a "en"
        if (locales.contains("_")){
            // Only the text before the first underscore is kept, so "fr_FR" gives "fr", and a
            // plain "de" is returned unchanged.
            locales = locales.split("_")[0];
        }
        return locales;
    }

    public static String get_lg_user(Context context){
        String locales = "";
        String test_id_login= mymodel_pref.get_my_value_string_preference(context,MainApp.key_id_login_pref);
        // An empty stored login id means nobody is signed in.
        if (test_id_login.equals("")){
            locales = get_lg();
        } else {
            // en mode user on oblige a etre en français
            locales = "fr";
        }
    return locales;
    }
public static String local_web(Context context){
    // "en" is returned for any locale not matched below and also when reading the configuration
    // throws. Matches are exact, so "fr_CA" yields "en"; German maps to the three-letter "deu".
    String lang = "en";
    try {
    Resources res = context.getResources();
    Configuration conf = res.getConfiguration();
    Locale locale = conf.locale;
        Log.d(TAG, "language_locale => " + locale);
        String LocaleString = locale.toString();
        if (LocaleString.equals("en_US")){
            lang="en";
        }
        if (LocaleString.equals("en_EN")){
            lang="en";
        }
        if (LocaleString.equals("fr_FR")){
            lang="fr";
        }
        if (LocaleString.equals("de_DE")){
            lang="deu";
        }
if (lang.equals("")) {lang = "";}

    } catch (Exception e) {
        Log.d(TAG, "ERREUR  fonction local_web => " + e.getMessage());
    }
    return lang;
}
    static public String local(Context context){
        Locale loc = context.getResources().getConfiguration().locale;
        // getISO3Language gives three-letter codes, so "eng", "fra" and "deu" pass through and any
        // other language, e.g. "spa", yields an empty string.
        String lang = loc.getISO3Language();
        Log.d(TAG, "language detected : "+lang);
        String tag_lang_locale_return="eng";
        if (!lang.equals("eng")) {tag_lang_locale_return="";}
        if (lang.equals("fra")) {tag_lang_locale_return="fra";}
        if (lang.equals("deu")) {tag_lang_locale_return="deu";}
        if (tag_lang_locale_return.equals("")) {tag_lang_locale_return = "";}
        return tag_lang_locale_return;
    }


}
