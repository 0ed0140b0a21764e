package com.torronia.mymodelsqlite;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.torronia.app.MainApp;

import java.util.Iterator;

import org.json.JSONObject;

public class mymodel_simpledownload {
    public static final String TAG = "MM_simpledownload";


    public static void simpledownload(final Context mContextR, JSONObject download_object) {


        Log.i(TAG,"simpledownload start");
        Log.v(TAG,"setup_download : "+download_object);

        final String broadcast_name = mymodel_json.StrIsInObj(download_object,"broadcast_name");
        String broadcast_function = mymodel_json.StrIsInObj(download_object,"broadcast_function");
        final String function_name = mymodel_json.StrIsInObj(download_object,"function_name");
        String url = mymodel_json.StrIsInObj(download_object,"url");
        JSONObject post_data = mymodel_json.ObjIsInObj(download_object,"post_data");

        Log.v(TAG,"post_data : "+post_data);

        Iterator<String> keya = post_data.keys();
        JsonObject json = mymodel_http.CreatePostInfo(mContextR);

        while(keya.hasNext()) {
            String key = (String)keya.next();
            String value = mymodel_json.StrIsInObj(post_data,key);
            Log.i(TAG, key+":"+value);

            json.addProperty(key, value);


        }

        Log.v(TAG,"get_driver_data DATA URL : " + url);

        Ion.with(mContextR)
                .load(url)
                .noCache()
                .setTimeout(MainApp.http_time_out)
                .setJsonObjectBody(json)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result)
                    {


                        if (result == null){
                            Log.v(TAG,"Connexion au serveur impossible, veuillez adresser un mail à " + MainApp.mail_admin);
                        }

                        // on affiche le résultat !
                        if(result != null){
                            Log.v(TAG,"reception données : " + result);
                            JSONObject obj_to_send = new JSONObject();

                            // broadcast par défaut : generic_act si aucun broadcast_name n'est fourni
                            String broadcast_name_final = "";

                            if (!broadcast_name.equals("")){
                                broadcast_name_final = broadcast_name;
                            }else{
                                broadcast_name_final = "generic_act";
                            }

                            mymodel_json.PutStrInObj(obj_to_send, "broadcast_name",broadcast_name_final);
                            mymodel_json.PutStrInObj(obj_to_send, "function_name",function_name);
                            mymodel_json.PutStrInObj(obj_to_send, "result",result+"");

                            mymodel_broadcast.send_broadcast_obj(mContextR,obj_to_send);

                        }

                    }
        });



    }
}
