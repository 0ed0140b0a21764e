/*
 * Service that draws a floating bubble over other apps and lets the user drag it or tap it. On
 * creation it publishes itself in MainApp.mHeadService and sets a repeating alarm that starts
 * itself again every three minutes. gestionBubulle first closes any bubble already shown, then
 * addBubulleforincident builds two overlay windows: a hidden full-width strip (rowclean) and a
 * vertical column (row2) holding a picture, a title and a text. A touch listener on row2 moves the
 * window while dragging, treats a short gesture as a tap, and closes the bubble when it is dragged
 * far enough upward. The window manager and bubble views are static, so the static close methods
 * and RemoveBubulle can reach them without an instance.
 */
package com.torronia.gui.chatHeadService;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.torronia.app.MainApp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class ChatHeadService extends Service implements BackgroundServiceBinder.IMyServiceMethod {
	
	/**
	 * Reused in onCreate to hold the first trigger time of the repeating alarm.
	 */
	Calendar cur_cal = Calendar.getInstance();
    private int nb_receive_not = 0;
    private int nb_receive__mess = 0;
	/**
	 * Shared between addBubulleforincident and the drag listener, which rewrites x and y and
	 * pushes them back with updateViewLayout.
	 */
	private WindowManager.LayoutParams params = null;
	private WindowManager.LayoutParams params_clean = null;
	private WindowManager.LayoutParams params2 = null;
	private WindowManager.LayoutParams params_clean2 = null;
	
	/**
	 * Static and reassigned on each addBubulleforincident call, so close_bulle_formessageincident
	 * can use it; it stays null until a bubble has been built.
	 */
	private static WindowManager windowManager;
	private Intent i;
	private Context mContext;
	/**
	 * The current bubble column; each new bubble replaces this reference after the old one has
	 * been closed.
	 */
	private static LinearLayout row2;
	private static LinearLayout row2_2;
	/**
	 * Full-width strip shown only while the bubble is dragged; close_bulle_forincident hides it
	 * but leaves it attached.
	 */
	private static LinearLayout rowclean;
	private static LinearLayout rowclean_2;
	/**
	 * Set to 0 by both close methods and tested in tuchBubulle_incident.
	 */
	private static int nb_bulle;

	private IBinder mBinder;
	private String mData;
	private int hcalc;
    private ArrayList<HashMap<String, String>> list_message = new ArrayList<HashMap<String, String>>();
  	public static String TAG ="";

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public String getDataFromService() {
		return this.mData;
	}

	public void setDataToService(String pData) {
		this.mData = pData;
	}

	@Override
	public void onCreate() 
	{
		super.onCreate();

		// Static close_bulle_forincident gets its WindowManager through this reference, so it must
		// be set before any bubble is closed.
		MainApp.mHeadService  = this;

        Intent intent = new Intent(this, ChatHeadService.class);
        // PendingIntent that starts this same service, so each alarm firing sends it a new start
        // command.
        PendingIntent pintent = PendingIntent.getService(getApplicationContext(), 0, intent, 0);
        AlarmManager alarm = (AlarmManager)getSystemService(ALARM_SERVICE);


        // The first trigger is now and the repeat interval is 180000 ms, or 3 minutes; RTC_WAKEUP
        // wakes the device for each firing.
        cur_cal.setTimeInMillis(System.currentTimeMillis());
        alarm.setRepeating(AlarmManager.RTC_WAKEUP,
				cur_cal.getTimeInMillis(),
				180000 , pintent);


	}

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.d(TAG, "onStart service CHAT");
    }

    /**
     * Sets the visibility of children 1 and 2 of row2_2, which hold the title and text in the
     * child order addBubulleforincident uses.
     */
    private void hide_text_formessageincident( int nombre, int status)
    {
    	Log.d(TAG, "hide_text_formessageincident");
 		 TextView txt_badge = (TextView)row2_2.getChildAt(1);
 		 TextView txt_badge_2 = (TextView)row2_2.getChildAt(2);
 		 RelativeLayout row_btn = (RelativeLayout)row2_2.getChildAt(0);
 		
		 txt_badge.setVisibility(status);
		 txt_badge_2.setVisibility(status);

		
		 
    	
    }
    
    /**
     * Removes the given view with a WindowManager fetched from the published service instance, and
     * ignores a failure, such as a view that is null or not attached. The second try catches a
     * null rowclean when no bubble has been built yet.
     */
    private static void close_bulle_forincident( LinearLayout vrow2_2 )
    {
    	 
    	Log.d(TAG, "close_bulle_forincident");
    	// Reset before the removal, so the count reads 0 even if the removal fails.
    	nb_bulle = 0;
		 
		 try
		 {
    	    WindowManager wm2 = (WindowManager)MainApp.mHeadService.getSystemService(WINDOW_SERVICE);
			wm2.removeView(vrow2_2); 
			   
		}
		catch(Exception e){}
    
    	try
		 {
 			rowclean.setVisibility(View.INVISIBLE);

  	    }
    	catch(Exception e){Log.d(TAG, "close_bulle_forincident Suppression de la bulle en erreur => "+e.getMessage());}
    	 
    }
    
    /**
     * Every step is inside the try, so a null windowManager or an unattached view is logged
     * instead of thrown.
     */
    private static void close_bulle_formessageincident()
    {
    	try
    	{
    	Log.d(TAG, "close_bulle_formessageincident");
		nb_bulle = 0;

		if( row2_2 != null )
		{
			windowManager.removeView(row2_2);
			rowclean_2.setVisibility(View.INVISIBLE);
		}
    	else
    		Log.d(TAG, "row2_2 est null");
    	 }
    	catch(Exception e){Log.d(TAG, "Suppression de la bulle en erreur (formessageincident) "+e.getMessage());}

    }
    
	 public void tuchBubulle_incident( final String idMessage)
    {

			 	
    	 Log.d(TAG, "tuchBubulle_incident");
			 	
    	 Log.d(TAG, "tuchBubulle_incident id message => "+idMessage);
    	
		 i = null;
		 
		 
         i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

         i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         
         i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		 startActivity(i);

		 try
		 {
		    close_bulle_forincident(row2);
		 }
		 catch(Exception e){}
	  	 

    	if( nb_bulle ==1)
    	{ 
    	  hide_text_formessageincident(0, View.GONE);
    	}

    }

	/**
	 * Static entry point that closes both kinds of bubble, so code without an instance of the
	 * service can clear the screen.
	 */
	public static void RemoveBubulle()
	{
		try
		{
			Log.d(TAG, "suppression widget");

			close_bulle_formessageincident();
			close_bulle_forincident(row2);
		}
		catch(Exception e){Log.d(TAG, "erreur suppression de la bulle");}
	}

	
    /**
     * Closing first ensures only one bubble is on screen. On the first call row2 is null, and
     * close_bulle_forincident absorbs the failure to remove it.
     */
    public  void gestionBubulle( final String idMessage, final String title_message, final String txt_message, final String get_latitude, final String get_longitude, final int pictoID )
    {

    	 //*** Supprime les bulles existantes avant d'en afficher une nouvelle
		 try
		 {
			close_bulle_formessageincident();
			close_bulle_forincident(row2);
		 }
		 catch(Exception e){Log.d(TAG, "erreur suppression de la bulle");}




         Log.d(TAG, "gestionBubulle START ! ======================");

         Log.d(TAG, "id message : "+idMessage);
         Log.d(TAG, "get_id_questionnaire : "+get_longitude);
         Log.d(TAG, "nb_bulle => "+nb_bulle);
         addBubulleforincident(idMessage, title_message, txt_message , pictoID );

    }
    
 
	
	/**
	 * TYPE_SYSTEM_ALERT windows need the draw-over-other-apps permission; without it the addView
	 * calls below fail.
	 */
	public void addBubulleforincident( final String id_message, final String title_message, final String txt_message, final int pictoID )
    {
			 Log.d(TAG, "addBubulleforincident");
			 Log.d(TAG, "id_message => "+id_message);
			 Log.d(TAG, "title_message => "+title_message);
			 Log.d(TAG, "txt_message => "+txt_message);

			 windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
             
             hcalc = MainApp.hcalc;

			 Log.d(TAG, "hcalc => "+hcalc);
			 //** badge draw over other apps
			 this.params = new WindowManager.LayoutParams
					(
							WindowManager.LayoutParams.WRAP_CONTENT,
							WindowManager.LayoutParams.WRAP_CONTENT,
							WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
							WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
							PixelFormat.TRANSLUCENT
					);
			 // x and y start at 0 and are offsets that the drag listener changes; y turns negative
			 // as the bubble is dragged upward.
			 params.gravity = Gravity.CENTER_HORIZONTAL;
			 params.x = 0;
			 params.y = 0;
			 
			 //** drag container draw over other apps
			 this.params_clean = new WindowManager.LayoutParams
					(
							WindowManager.LayoutParams.MATCH_PARENT,
							WindowManager.LayoutParams.WRAP_CONTENT,
							WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
							WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
							PixelFormat.TRANSLUCENT
					);
			 // Anchored at the top-left and spanning the full screen width.
			 params_clean.gravity = Gravity.LEFT | Gravity.TOP;
			 params_clean.x = 0;
			 params_clean.y = 0;
			 
			//** title
			 TextView btn_chg = new TextView(this);

             btn_chg.setText(title_message);
             btn_chg.setTextSize(18);
             btn_chg.setGravity(Gravity.CENTER);

             btn_chg.setShadowLayer(1, 1, 1, Color.parseColor("#000000"));

             btn_chg.setTextColor(Color.parseColor("#FFFFFF"));
             btn_chg.setTextColor(Color.parseColor("#FFFFFF"));

             // ARGB black with alpha 0x99, about 60 percent opaque.
             btn_chg.setBackgroundColor(0x99000000);
             // One third of MainApp.wcalc wide, for example 360 px when wcalc is 1080.
             // TableRow.LayoutParams extends LinearLayout.LayoutParams, so row2 accepts it.
             btn_chg.setLayoutParams(new TableRow.LayoutParams(MainApp.wcalc / 3,ViewGroup.LayoutParams.WRAP_CONTENT));

			 //** txt info
			 TextView txt_chg = new TextView(this);

             txt_chg.setText(txt_message);
             txt_chg.setTextSize(14);
             txt_chg.setGravity(Gravity.CENTER);

             txt_chg.setShadowLayer(1, 1, 1, Color.parseColor("#000000"));
             txt_chg.setBackgroundColor(0x99000000);
             txt_chg.setLayoutParams(new TableRow.LayoutParams(MainApp.wcalc / 3,ViewGroup.LayoutParams.WRAP_CONTENT));

			//** drag container
			 if( rowclean != null )
			 {
				 try
				 {
					 windowManager.removeView(rowclean);
				 }
				 catch(Exception e){Log.d(TAG, "rowclean deja detache");}
			 }
			 rowclean = new LinearLayout(this);
			 rowclean.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			 rowclean.setOrientation(LinearLayout.VERTICAL);
			 try
			 {
				// Starts hidden and is shown only by ACTION_MOVE.
				rowclean.setVisibility(View.INVISIBLE);
			 }
			 catch(Exception e){Log.d(TAG, "ERREUR sur set visibility");}
					
			 windowManager.addView(rowclean, params_clean);
			

			
			//** add container
			 row2 = new LinearLayout(this);
			 row2.setLayoutParams(new ViewGroup.LayoutParams(MainApp.wcalc / 3, MainApp.wcalc / 2 ));
			 row2.setOrientation(LinearLayout.VERTICAL);

	
			 //** calc position x screen
			 int position_x1 = MainApp.wcalc / 3;
			 
			 Log.d(TAG, "wcalc => "+MainApp.wcalc);
			 Log.d(TAG, "position_x1 => "+position_x1);
			 
			 //** picto container
			 RelativeLayout btn_red = new RelativeLayout(this);

			// An invalid pictoID makes setBackgroundResource throw; catching it still shows the
			// bubble, just without a picture.
			try
            {
                Log.d(TAG, "application du picto");
                btn_red.setBackgroundResource(pictoID);
            }
            catch(Exception e){Log.d(TAG, "ERREUR application du picto" );}

			 // Square picture area whose side matches the column width, wcalc / 3.
			 btn_red.setLayoutParams(new ViewGroup.LayoutParams(MainApp.wcalc / 3,MainApp.wcalc / 3 ));
	
			 //** add btn
		   	 row2.addView(btn_red,0);

             //** add badge_txt
		   	 row2.addView(btn_chg,1);

             //** add notification_txt
		   	 row2.addView(txt_chg,2);
		   	 
		   	
		   	//** add badge to window
			 windowManager.addView(row2, params);
			 
			 Log.d(TAG, "FIN AJOUT DU BADGE");
			
	
			 //*** creation du touch listener pour le badge
			 row2.setOnTouchListener(new View.OnTouchListener() 
			 {
				 private int initialX;
				 private int initialY;
				 private float initialTouchX;
				 private float initialTouchY;
				 // Counts move events, not pixels: with 6 ACTION_MOVE events, SCROLL_COUNT reaches
				 // 6, which is above 5, so release is treated as a drag rather than a tap.
				 private final float SCROLL_THRESHOLD = 5;
				 private float SCROLL_COUNT = 0;
				 private boolean isOnClick;
				 private GestureDetector gestureDetector;

				    @Override
				    public boolean onTouch(View v, MotionEvent event) {
					    switch (event.getAction()) {
					    case MotionEvent.ACTION_DOWN:
							Log.d(TAG, "ACTION_DOWN");

						    isOnClick = true;
	            	   		SCROLL_COUNT = 0;
	            	   
					        // The window position and raw screen touch point are stored at
					        // touch-down, so each move uses the total offset from the start
					        // instead of adding small deltas.
					        initialX = params.x;
					        initialY = params.y;
					        initialTouchX = event.getRawX();
					        initialTouchY = event.getRawY();

					        // Returning true for ACTION_DOWN is what makes the view receive the
					        // following MOVE and UP events.
					        return true;
					    case MotionEvent.ACTION_UP:
							Log.d(TAG, "ACTION_UP");

							// The strip is hidden on every release, tap or drag.
							rowclean.setVisibility(View.INVISIBLE);
					    	
					    	if(isOnClick) {
					    	
					    		 //** change activity on touch
					    		tuchBubulle_incident(id_message);
					    		
					    	}

							return true;
					    case MotionEvent.ACTION_MOVE:
							Log.d(TAG, "ACTION_MOVE");


							SCROLL_COUNT += 1;
				    		
				    		if(SCROLL_COUNT >SCROLL_THRESHOLD)
				    			isOnClick = false;
				    		
					        rowclean.setVisibility(View.VISIBLE);

					        // Example: initialX 0, initialTouchX 500 and getRawX 620 give params.x
					        // = 120.
					        params.x = initialX + (int) (event.getRawX() - initialTouchX);
					        params.y = initialY + (int) (event.getRawY() - initialTouchY);

					        try
							{
					        	// Fails if the view has already been removed, for example after a
					        	// close earlier in the same drag; the error is logged.
					        	windowManager.updateViewLayout(v, params);
							}
					        catch(Exception ev)
					        {
					        	Log.d(TAG, "Erreur windowManager.updateViewLayout(v, params) !"+ev.toString());
					        }



                            Log.d(TAG, "hcalc =>=>=>"+MainApp.ScreenHeight+"<=<=<=");
                            Log.d(TAG, "X =>=>=>"+params.x+"<=<=<=");
                            Log.d(TAG, "Y =>=>=>"+params.y+"<=<=<=");

					        
					        //** close bulle
					        int value_limit = MainApp.ScreenHeight / 4;

                            Log.d(TAG, "value_limit =>=>=>"+value_limit);

                            try
                            {
                                if( params.y < 0 - value_limit )
                                {
                                    try
                                    {
                                        Log.d(TAG, "fermeture bulle 1");
                                        close_bulle_forincident( row2 );

                                    }
                                    catch(Exception ev)
                                    {
                                        Log.d(TAG, "Erreur fermeture bulle !"+ev.toString());
                                    }

                                }
                            }
                            catch(Exception e){Log.d(TAG, "Exception hcalc =>=>=>"+e.getMessage());}

					        return true;  
				    	
					    // Any other action, such as ACTION_CANCEL, is logged and not consumed.
					    default:
							Log.d(TAG, "=>=>=>"+event.getAction()+"<=<=<=");
						    return false;
					    }
				    
				    }
			 });
    }

	@Override
	public void addBubulle() {
		
	}
	

}
