package com.torronia.Service.api_server_local.sync_command;

import android.content.Context;
import android.util.Log;

import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_network;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONArray;
import org.json.JSONObject;

public class sync_command {

    public static String TAG = "sync_command";

    /**
     * Route /sync_command.php: the rows of sync_command_data whose name is the parameter "name"
     * (init, init_login, init_login_session, out_login, dl_in ...), read as get_form does for the
     * driver. Without a name every row is returned.
     */
    public static NanoHTTPD.Response sync_command(NanoHTTPD.IHTTPSession session, Context mContextR) {

        Log.d(TAG, "DEBUT API sync_command.php");

        JSONObject parm_obj = mymodel_network.get_parm_nano(session.getParms());
        Log.d(TAG, "paramsObj : " + parm_obj);

        String command_name = mymodel_json.StrIsInObj(parm_obj, "name");
        Log.v(TAG, "command_name : " + command_name);

        JSONArray data_command = mymodel_json.get_tbl_liste_json_full(mContextR, "sync_command_data.json", "name", command_name, "", "");
        Log.v(TAG, "data_command : " + data_command);

        String answer = mymodel_json.ArrayToStr(data_command);

        NanoHTTPD.Response retour = NanoHTTPD.newFixedLengthResponse(answer);
        retour.setMimeType("application/json; charset=UTF-8");
        return retour;
    }
}
