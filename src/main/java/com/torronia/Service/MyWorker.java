package com.torronia.Service;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.torronia.app.GenericActivity;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_session_forget;

import org.json.JSONObject;

/**
 * Periodic job (every 15 minutes, GenericActivity.startWorker): mission reminders and remaining
 * time, then keeps the GPS service running while a mission of the agenda is in progress.
 */
public class MyWorker extends Worker {

    public static final String TAG = "MyWorker";

    public MyWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context mContext = getApplicationContext();
        Log.v(TAG, "worker doWork start");

        // rappel si la mission a commencé sans pointage d'entrée, sinon temps restant
        JSONObject data_d = mymodel_session_forget.remind_session_context(mContext);
        Log.v(TAG, "worker remind_session_context : " + data_d);
        mymodel_session_forget.time_left(mContext, data_d);

        // service gps maintenu tant qu'une session est en cours
        JSONObject current_session = mymodel_session_forget.find_current_session(mContext);
        Log.v(TAG, "worker current_session : " + current_session);
        String id_session = mymodel_json.StrIsInObj(current_session, "id");
        if (id_session.equals("")) {
            Log.v(TAG, "pas de session en cours donc arrête service gps (désactivé)");
        } else {
            Log.v(TAG, "il y a session en cours donc démarre service gps");
            JSONObject res_gps = GenericActivity.start_gps_service(mContext);
            Log.v(TAG, "worker start_gps_service : " + res_gps);
        }

        return Result.success();
    }
}
