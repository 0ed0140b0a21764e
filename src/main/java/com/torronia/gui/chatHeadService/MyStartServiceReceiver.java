/*
 * Broadcast receiver that passes the incoming context to Util.scheduleJob on every broadcast it
 * receives. The intent contents are ignored, and onReceive does not touch any of the window or
 * layout fields declared here. Any exception from scheduleJob is caught and its stack trace
 * printed, so a failure does not propagate out of onReceive.
 */
package com.torronia.gui.chatHeadService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class MyStartServiceReceiver extends BroadcastReceiver {
	private WindowManager.LayoutParams params = null;
	private WindowManager.LayoutParams params_clean = null;
	private WindowManager.LayoutParams params2 = null;
	private WindowManager.LayoutParams params_clean2 = null;

    private Intent i;
	private Context mContext;
	private static LinearLayout row2;
    private static LinearLayout rowclean;

	private static LinearLayout row2_2;
	private static LinearLayout rowclean_2;

	private static int nb_bulle;

	private IBinder mBinder;
	private String mData;
	Calendar cur_cal = Calendar.getInstance();
	private int hcalc;
	private static WindowManager windowManager;
	private int nb_receive_not = 0;
	private int nb_receive__mess = 0;

	private ArrayList<HashMap<String, String>> list_message = new ArrayList<HashMap<String, String>>();
	@Override
	public void onReceive(Context context, Intent mIntent) {
		  try
		  {
		    	// Runs inside a try so that an exception from scheduleJob is printed instead of
		    	// propagating out of onReceive.
		    	Util.scheduleJob(context);
		  }
		  catch( Exception e)
		  {
           e.printStackTrace(); 
		  }
	}


}
