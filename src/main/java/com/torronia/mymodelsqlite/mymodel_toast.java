/*
 * Shows feedback messages and a modal popup over an activity. Three helpers wrap the platform
 * Toast and the Toasty library. CustomToast builds a banner inside a caller's FrameLayout,
 * replacing any earlier banner tagged "mToast", and any tap on the banner opens the modal. The
 * modal is one static PopupWindow: start_modale, start_modale_id and the banner listeners each
 * assign a new PopupWindow and then call showSortPopup, which inflates the fragment layout into
 * it. The flags modale_shown and modale_close_ok, set by start_modale_id, RemovePopup and the
 * dismiss listener, keep start_modale_id from opening a second modal while one is marked shown.
 */
package com.torronia.mymodelsqlite;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.torronia.R;

import es.dmoral.toasty.Toasty;

import org.json.JSONArray;
import org.json.JSONObject;

////////////// toast custom
public class mymodel_toast {

    /////////////////////////////////// MODALE
    public static PopupWindow changeSortPopUp;
    /**
     * Popup and banner width in pixels: screen width minus 200. CustomToast and showSortPopup both
     * recompute it; for example, a 1080 px screen gives 880.
     */
    public static int width_modal;
    /**
     * The layout inflated last. Once it is non-null, showSortPopup tries to empty the popup's
     * content view before inflating again.
     */
    private static View layoutPopUp;
    public static String TAG = "mm_toast";
    public static Activity mAct;
    /**
     * modale_shown is true from the moment start_modale_id opens a modal until RemovePopup runs or
     * a dismiss happens while modale_close_ok is false. RemovePopup sets modale_close_ok and
     * showSortPopup clears it.
     */
    public static Boolean modale_close_ok = false, modale_shown = false;

    /////////////////// toasty
    public static void make_toasty(Context mContext, String message, String toast_type) {

        // Only "success", "error" and "warning" show anything; any other toast_type displays
        // nothing.
        if (toast_type.equals("success")) {
            Toasty.success(mContext, message, Toast.LENGTH_SHORT, true).show();
        }
        if (toast_type.equals("error")) {
            Toasty.error(mContext, message, Toast.LENGTH_SHORT, true).show();
        }
        if (toast_type.equals("warning")) {
            Toasty.warning(mContext, message, Toast.LENGTH_SHORT, true).show();
        }

    }

    ////////////// toast interne
    public static void make_toast(Context mContext, String message) {
        // A null context is ignored. Any exception thrown while building or showing the toast is
        // printed instead of thrown, for example when it is called from a thread that has no
        // Looper.
        if (mContext != null) {

            try {
                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    ///////////////// toast custom
    public static void toast(final Context context, final String message, int duration) {

        Log.v(TAG, "start toast " + message);

        try {

            // The custom layout is inflated with no parent because the Toast owns the view. Its
            // toastText view receives the message.
            LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = mLayoutInflater.inflate(R.layout.openmotion_custom_toast, null);

            TextView toastText = (TextView) layout.findViewById(R.id.toastText);
            toastText.setText(message);

            Toast toast = new Toast(context);
            // duration goes straight to Toast.setDuration, so it is expected to be
            // Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
            toast.setDuration(duration);
            toast.setView(layout);
            toast.show();

        } catch (Exception e) {
            Log.e(TAG, "error toast " + e.toString());

        }

    }

    ///////////////// toast custom
    public static void toastStd(final Context context, final String message, int duration) {

        Log.v(TAG, "start toastStd " + message);

        try {

            // Same contract as toast, but with the platform's default look; failures are logged,
            // not thrown.
            Toast.makeText(context, message, duration).show();


        } catch (Exception e) {
            Log.e(TAG, "error toast " + e.toString());

        }

    }


    /***************************************************
     * Creation TOAST Boxes
     **********************************************/


    public static void RemoveToast(FrameLayout mFrame) {
        Log.e(TAG, "RemoveToast start");
        int count_ele = mFrame.getChildCount();
        Log.v(TAG, "count_ele ABC12 : " + count_ele);

        for (int i = 0; i < count_ele; i++) {
            final View v = mFrame.getChildAt(i);
            // si ancien toast, je considere que je vais le remplacer
            if (v instanceof LinearLayout) {
                LinearLayout LinearLayout = (LinearLayout) v;
                // Prefixing with "" turns a null tag into the string "null", so equals can be
                // called without a null check.
                if (("" + LinearLayout.getTag()).equals("mToast")) {
                    Log.v(TAG, "Supprime vue toast pour la recréer");
                    mFrame.removeView(LinearLayout);
                }
            }
        }

    }

    /**
     * Reads only the resource's dimensions. With inJustDecodeBounds set, decodeResource fills
     * outWidth and outHeight in the returned options without allocating pixels.
     */
    public static BitmapFactory.Options getSize(Context mContext, int image) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(mContext.getResources(), image, options);
        return options;
    }

    /**
     * data_toast supplies message, icon (an article_id in graphisme_smartphone_file) and rotation
     * ("true" spins the icon). The banner is a white horizontal row near the top of mFrame that
     * holds an icon frame and the message text.
     */
    public static void CustomToast(final Activity activity, final JSONObject data_toast, final FrameLayout mFrame) {
        Log.v(TAG, "CustomToast start");


        // Removing first keeps a single banner in the frame; otherwise every call would stack
        // another view.
        RemoveToast(mFrame);

        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width_screen = size.x;
        int height_screen = size.y;

        width_modal = width_screen - 200;


        String message = mymodel_json.StrIsInObj(data_toast, "message");
        String icon = mymodel_json.StrIsInObj(data_toast, "icon");
        String rotation = mymodel_json.StrIsInObj(data_toast, "rotation");
        Log.i(TAG, "message : " + message);
        Log.i(TAG, "icon :  " + icon);

        int width_frame_px = mymodel_hardware.get_width_screen(activity);
        // width_frame is the screen width minus 100 px, both converted with PxToDp. dpToPxInt then
        // turns it back into pixels for the layout params below.
        float width_frame = mymodel_tpl.PxToDp(width_frame_px) - mymodel_tpl.PxToDp(100);
        float width_frame_dp = mymodel_gui.dpToPxInt(activity, (int) width_frame);
        int height_frame = 200;


        ////////////////////// top frame toast
        JSONObject data_toast_frame = new JSONObject();
        mymodel_json.PutStrInObj(data_toast_frame, "VID", "mToast");
        mymodel_json.PutStrInObj(data_toast_frame, "width_frame", width_frame_dp + "");
        mymodel_json.PutStrInObj(data_toast_frame, "height_frame", height_frame + "");
        mymodel_json.PutStrInObj(data_toast_frame, "background_color_frame", "#FFFFFF");
        mymodel_json.PutStrInObj(data_toast_frame, "tag", "mToast");

        LinearLayout mToast = mymodel_gui.create_linearlayout_cfg_horizontal(activity, data_toast_frame);

        ///////////////////// gérer positionnement
        int width_frame_px_sub = (int) width_frame_dp;
        // Centres the banner horizontally by using half of the leftover width as the left margin;
        // for example, a 1080 px frame and an 880 px banner give 100. The top offset is fixed at
        // 100 px and the height at 200 px.
        int margin_left = (width_frame_px - width_frame_px_sub) / 2;
        int margin_top = 100;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width_frame_px_sub, height_frame);
        params.leftMargin = margin_left;
        params.topMargin = margin_top;
        mFrame.addView(mToast, params);


        ////////// frame pour image toast
        int width_frame_icon = 20;
        // The icon frame is a 20 dp square with the same tag as the banner. The image inside it is
        // 40 dp, with a 10 dp top and left margin.
        int width_frame_icon_px = mymodel_gui.dpToPxInt(activity, width_frame_icon);
        JSONObject data_toast_frame_icon = new JSONObject();
        mymodel_json.PutStrInObj(data_toast_frame_icon, "VID", "mToast");
        mymodel_json.PutStrInObj(data_toast_frame_icon, "width_frame", width_frame_icon_px + "");
        mymodel_json.PutStrInObj(data_toast_frame_icon, "height_frame", width_frame_icon_px + "");
        mymodel_json.PutStrInObj(data_toast_frame_icon, "background_color_frame", "#FFFFFF");
        mymodel_json.PutStrInObj(data_toast_frame_icon, "tag", "mToast");

        FrameLayout mFrame_toastIcon = mymodel_gui.create_framelayout(activity, data_toast_frame_icon);
        mToast.addView(mFrame_toastIcon);

        // ajout image toast
        FrameLayout.LayoutParams fp_image_toast = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        fp_image_toast.gravity = Gravity.CENTER;


        // The icon value selects the row by article_id. The row found is handed to
        // create_imageview with the "graphisme_smartphone" name and a 40 dp size.
        final JSONObject jsonfile = mymodel_sqlite.get_tbl_sqlite(activity, "graphisme_smartphone_file", "article_id", icon, "", "");
        int how_transparent = mymodel_color.StringRGBAToColor("#FFFFFF");
        int plus2 = mymodel_gui.dpToPxInt(activity, 40);
        final ImageView mImage = mymodel_gui.create_imageview(activity, jsonfile, "graphisme_smartphone", plus2, plus2);

        mImage.setBackgroundColor(how_transparent);

        // Replaces the WRAP_CONTENT params built above with a fixed 40 dp square.
        fp_image_toast = new FrameLayout.LayoutParams(plus2, plus2);
        int mar = mymodel_gui.dpToPxInt(activity, 10);
        fp_image_toast.setMargins(mar, mar, 0, 0);


        mFrame_toastIcon.addView(mImage, fp_image_toast);

        //////////////// animation icone....
        final RotateAnimation rotate = new RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotate.setStartOffset(0);
        rotate.setDuration(2000);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);
        //Observer permettant de connaître lorsque les mesures de l'ImageView sont réalisées
        mImage.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        // The listener removes itself on its first call, so the setup runs once,
                        // after the ImageView has been measured.
                        mImage.getViewTreeObserver().removeOnPreDrawListener(this);
                        int height_image = mImage.getMeasuredHeight();
                        int width_image = mImage.getMeasuredWidth();
                        mImage.setScaleType(ImageView.ScaleType.MATRIX);

                        mImage.setAdjustViewBounds(true);

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width_frame_icon_px, width_image);
                        params.gravity = Gravity.CENTER;
                        // The animation starts only when rotation is exactly "true".
                        if (rotation.equals("true")) {
                            mImage.startAnimation(rotate);
                        }
                        // Returning true lets this frame draw.
                        return true;
                    }
                });


        /* ajout titre */
        int width_toast_titre = (int) (width_frame - 60);


        ////////////// label toast
        JSONObject data_toast_message = new JSONObject();
        mymodel_json.PutStrInObj(data_toast_message, "VID", "mToastText");
        mymodel_json.PutStrInObj(data_toast_message, "width_frame", width_toast_titre + "");
        mymodel_json.PutStrInObj(data_toast_message, "height_frame", "MATCH_PARENT");
        mymodel_json.PutStrInObj(data_toast_message, "frame_color_image", "#FFFFFF");
        mymodel_json.PutStrInObj(data_toast_message, "text_value", message + "");
        TextView mText = mymodel_gui.create_textview_cfg2(activity, data_toast_message);
        mText.setTextColor(Color.BLACK);
        mToast.addView(mText);
        // ajout texte


        JSONObject data_modal = new JSONObject();

        // The modal configuration is written to preferences when the banner is built, before any
        // tap. It goes under DATAform as a string preference and under DataJson as an object
        // preference.
        mymodel_json.PutStrInObj(data_modal, "db", "iti_tmp_user");
        mymodel_json.PutStrInObj(data_modal, "title_fr", "Feuille de route");
        mymodel_json.PutStrInObj(data_modal, "title_modal_fr", "Feuille de route");
        mymodel_json.PutStrInObj(data_modal, "id_modale", "ZP0YPtPx");
        mymodel_json.PutStrInObj(data_modal, "value_id_toolbar", "");
        mymodel_json.PutStrInObj(data_modal, "db_type", "mysql");
        mymodel_json.PutStrInObj(data_modal, "hide_search_input", "true");


        mymodel_pref.put_my_value_string_preference(activity, "DATAform", data_modal.toString());
        mymodel_pref.put_my_value_object_preference(activity, "DataJson", data_modal.toString());

        // The text, image and banner listeners all do the same thing: they replace the shared
        // popup with a new one and show it with empty data. They do not check or set modale_shown.
        mText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i(TAG, "mToast click text");
                JSONObject data = new JSONObject();
                changeSortPopUp = new PopupWindow(activity);
                showSortPopup(activity, data);


            }
        });

        mImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i(TAG, "mToast click image");
                JSONObject data = new JSONObject();
                changeSortPopUp = new PopupWindow(activity);
                showSortPopup(activity, data);
            }
        });


        //////////////// modale
        mToast.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i(TAG, "mToast click mToast");


                JSONObject data = new JSONObject();
                changeSortPopUp = new PopupWindow(activity);
                showSortPopup(activity, data);
            }
        });

    }


    //////////// POPUP

    public static void start_modale(Activity mAct) {

        mymodel_toast.mAct = mAct;


        Log.i(TAG, "start_modale ...");

        // Dismissing a popup that is still showing runs its dismiss listener. That resets
        // current_broadcast_name and, unless RemovePopup flagged the close, clears modale_shown.
        if (changeSortPopUp != null) {
            Log.i(TAG, "essaie fermer popup avant de reouvrir ");
            changeSortPopUp.dismiss();
        }
        if (mAct != null) {
            // Marks the modal as active before it is shown. The dismiss listener set in
            // showSortPopup later writes "generic_act" back.
            mymodel_pref.put_my_value_string_preference(mAct, "current_broadcast_name", "broadcast_fragment_modal");
            JSONObject data = new JSONObject();
            changeSortPopUp = new PopupWindow(mAct);
            showSortPopup(mAct, data);
        }

    }


    public static void prepare_modale_id(final Activity activity, JSONObject data_params, final JSONObject data_modal) {


        Log.i(TAG, "prepare_modale_id ...");


        // The id comes from data_params. With no id, nothing is opened.
        final String id_modale = mymodel_json.StrIsInObj(data_params, "id");
        Log.i(TAG, "id_modale : " + id_modale);

        if (id_modale.equals("")) {
            Log.i(TAG, "arret car id_modale vide :p");
            return;
        }

        // start modale
        String title_remind = mymodel_json.StrIsInObj(data_modal, "title_fr");
        String text_remind = mymodel_json.StrIsInObj(data_modal, "msg_text");
        // text_fr is used when msg_text is empty. Title and text are quote-escaped here but only
        // logged; only id_modale is passed on.
        if (text_remind.equals("")) {
            text_remind = mymodel_json.StrIsInObj(data_modal, "text_fr");
        }

        String _id_toolbar_bottom_remind = mymodel_json.StrIsInObj(data_modal, "_id_toolbar_bottom");
        Log.i(TAG, "title_remind : " + title_remind);
        Log.i(TAG, "text_remind : " + text_remind);
        Log.i(TAG, "_id_toolbar_bottom_remind : " + _id_toolbar_bottom_remind);

        String text_modale = mymodel_string.string_replace(text_remind, "'", "\\'");
        String title_modale = mymodel_string.string_replace(title_remind, "'", "\\'");
        Log.i(TAG, "text_modale : " + text_remind);
        Log.i(TAG, "text_modale_up : " + text_modale);


        // Posting with zero delay on a Handler tied to the calling thread's Looper defers
        // start_modale_id until the current message has finished, instead of running it inline.
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {

                        JSONObject data_modale_id = new JSONObject();
                        mymodel_json.PutStrInObj(data_modale_id, "id_modale", id_modale);
                        start_modale_id(activity, data_modale_id);
                    }
                }, 0);


    }

    public static void start_modale_id(Activity mAct, JSONObject data_params) {

        mymodel_toast.mAct = mAct;

        Log.i(TAG, "start_modale_id ...");

        String id_modale = mymodel_json.StrIsInObj(data_params, "id_modale");
        Log.i(TAG, "id_modale : " + id_modale);

        // The MODALE row found by id is the configuration later stored in preferences. Its
        // _id_toolbar_bottom selects the buttons checked below.
        JSONObject data_modal = mymodel_sqlite.get_tbl_sqlite(mAct, "MODALE", "id", id_modale, "", "");
        Log.i(TAG, "data_modale : " + data_modal);


        String _id_toolbar_bottom_remind = mymodel_json.StrIsInObj(data_modal, "_id_toolbar_bottom");
        int nb_children = 0;


        // Field names and values are paired by position in the "|"-separated lists. _id_toolbar
        // takes the toolbar id, and deleted_on takes the two-quote literal.
        JSONArray data_toolbar_children =
                mymodel_sqlite.get_tbl_liste_sqlite_json(mAct, "TOOLBAR_CHILDREN",
                        "_id_toolbar|deleted_on", _id_toolbar_bottom_remind + "|" + "\"\"", "", "", "");
        nb_children = mymodel_json.LengthJSonArray(data_toolbar_children);


        // With no matching child rows, the method stops here; no popup opens and no message is
        // shown.
        if (nb_children == 0) {
            Log.e(TAG, "arret car pas toolbar children : " + _id_toolbar_bottom_remind);
            return;
        }
        boolean problem = false;
        for (int i = 0; i < nb_children; i++) {
            JSONObject data_children = mymodel_json.ObjIsInArrayIndex(data_toolbar_children, i);
            String icon_children = mymodel_json.StrIsInObj(data_children, "icon");
            icon_children.equals("");
        }

        if (problem) {
            make_toasty(mAct, "Problème création modale", "error");
            return;
        }


        // The loaded row replaces the configuration that CustomToast may have stored under the
        // same two keys.
        mymodel_pref.put_my_value_string_preference(mAct, "DataJson", "" + data_modal);
        mymodel_pref.put_my_value_string_preference(mAct, "DATAform", "" + data_modal);

        // If the current popup is still showing, dismissing it runs its listener, which clears
        // modale_shown when modale_close_ok is false. The check below then lets the new modal
        // open.
        if (changeSortPopUp != null) {
            Log.i(TAG, "essaie fermer popup avant de reouvrir ");
            changeSortPopUp.dismiss();
        }

        // If the flag is still set, a second call returns without showing anything.
        if (modale_shown) {
            Log.i(TAG, "modale deja ouverte");
            return;
        }
        // Set before showing. RemovePopup or the dismiss listener clears it.
        modale_shown = true;

        JSONObject data = new JSONObject();
        if (mAct != null) {
            changeSortPopUp = new PopupWindow(mAct);
            showSortPopup(mAct, data);
        } else {
            Log.e(TAG, "erreur creation popup :p ");
        }


    }


    public static void RemovePopup() {
        Log.i(TAG, "Active RemovePopup");
        // Setting modale_close_ok before dismissing tells the dismiss listener that this close was
        // requested. modale_shown is cleared here directly.
        modale_close_ok = true;
        modale_shown = false;

        if (changeSortPopUp != null) {
            changeSortPopUp.dismiss();
        }
    }

    /**
     * The popup shown before left its fragment in the activity: it goes, otherwise the <fragment>
     * of the popup's layout, inflated again, is refused (duplicate id).
     */
    public static void remove_popup_fragment(Activity context, int id_fragment) {
        // The cast requires context to be a FragmentActivity.
        androidx.fragment.app.FragmentManager fm = ((androidx.fragment.app.FragmentActivity) context).getSupportFragmentManager();
        // commitNow completes the removal synchronously, so the fragment is gone before
        // showSortPopup inflates the layout again.
        if (fm.findFragmentById(id_fragment) != null) fm.beginTransaction().remove(fm.findFragmentById(id_fragment)).commitNow();
    }

    /**
     * Precondition: changeSortPopUp must already hold a PopupWindow, and every caller assigns one
     * just before the call. data is only logged. The popup gets the modal_create_fragment layout,
     * a width of screen width minus 200, half the screen height, a white background and elevation
     * on API 21 and above.
     */
    public static void showSortPopup(final Activity context, JSONObject data) {

        Log.d(TAG, "start showSortPopup gui spinner");
        Log.d(TAG, "" + data);
        // Cleared so that any later dismiss not started by RemovePopup also clears modale_shown.
        modale_close_ok = false;

        final Activity activity = context;

        //Create a View object yourself through inflater
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // The content view of a newly created PopupWindow is null, which the parent check covers;
        // a previous layout's views are removed only when a content view exists.
        if (layoutPopUp != null) {
            ViewGroup parent = (ViewGroup) changeSortPopUp.getContentView();
            if (parent != null) {
                parent.removeAllViews();
            }
        }
        // Must run before the inflate below, which recreates the fragment declared in the layout.
        remove_popup_fragment(context, R.id.fragment_modal);
        // For a new PopupWindow the parent passed here is null, so the layout comes back
        // unattached and is then set as the content view.
        layoutPopUp = inflater.inflate(R.layout.modal_create_fragment, (ViewGroup) changeSortPopUp.getContentView());
        changeSortPopUp.setContentView(layoutPopUp);


        // Get system width and height
        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width_screen = size.x;
        int height_screen = size.y;

        width_modal = width_screen - 200;


        if (Build.VERSION.SDK_INT >= 21) {
            changeSortPopUp.setElevation(10.0f);
        }


        changeSortPopUp.setWidth(width_modal);

        // Half the screen height; for example, 2000 px gives 1000.
        int height_modal = height_screen / 2;
        changeSortPopUp.setHeight(height_modal);
        changeSortPopUp.setOutsideTouchable(false);


        changeSortPopUp.setBackgroundDrawable(new ColorDrawable(Color.WHITE));


        // Returning false leaves every touch to the popup. ACTION_OUTSIDE touches are only
        // recorded in current_broadcast_name.
        changeSortPopUp.setTouchInterceptor(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mymodel_pref.put_my_value_string_preference(activity, "current_broadcast_name", "broadcast_fragment_modale");
                }
                return false;
            }
        });

        changeSortPopUp.getContentView().setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if ((keyCode == KeyEvent.KEYCODE_MENU) && event.getRepeatCount() == 0) {

                    if (event.getAction() == KeyEvent.ACTION_UP) {
                    }
                }
                return false;
            }
        });

        // Runs on every dismissal, including those from start_modale, start_modale_id and
        // RemovePopup. It resets current_broadcast_name to "generic_act" and clears modale_shown
        // only when modale_close_ok is false, because RemovePopup has already cleared it.
        changeSortPopUp.setOnDismissListener(new PopupWindow.OnDismissListener() {

            public void onDismiss() {
                Log.i(TAG, "toast x1 popup on dismiss");
                // affichage default de fragment etc...
                mymodel_pref.put_my_value_string_preference(activity, "current_broadcast_name", "generic_act");

                if (modale_close_ok) {
                    Log.i(TAG, "fermeture annulée");
                } else {
                    modale_shown = false;
                }
            }
        });

        // x centres the popup horizontally; for example, screen 1080 and modal 880 give 100. y is
        // half the modal height, which is a quarter of the screen height, so a 1000 px modal on a
        // 2000 px screen spans 500 to 1500.
        int xPos_pop = width_screen / 2 - width_modal / 2;
        int yPos_pop = height_modal - height_modal / 2;
        // Displaying the popup at the specified location, + offsets.

        changeSortPopUp.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        changeSortPopUp.setAnimationStyle(R.style.AnimationModal);

        // With NO_GRAVITY, x and y are offsets from the window's top-left corner. layoutPopUp only
        // supplies the window token.
        changeSortPopUp.showAtLocation(layoutPopUp, Gravity.NO_GRAVITY, xPos_pop, yPos_pop);
        // Focusability changed after showing takes effect only on the update() call that follows.
        changeSortPopUp.setFocusable(true);
        changeSortPopUp.update();

    }
}
