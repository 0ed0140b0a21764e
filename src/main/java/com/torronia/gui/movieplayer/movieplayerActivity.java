/*
 * Plays a video or cycles through a list of slides, each a video or an image, in a full-screen
 * ExoPlayer view. The lifecycle methods build and release the player. Static fields hold the
 * player, views, slide list and position, so the static slide methods, the broadcast receiver and
 * delayed Handler callbacks can all reach them. On each resume, the item stored in preferences is
 * played through change_movie. A broadcast whose button object is named startslide then starts a
 * chain: mdelay posts change_slide, which shows the slide at new_index and calls mdelay again,
 * until BackDirective sets finish_activity.
 */
package com.torronia.gui.movieplayer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;
import com.hanks.htextview.rainbow.RainbowTextView;
import com.torronia.R;
import com.torronia.app.GenericActivity;
import com.torronia.app.MainApp;
import com.torronia.mymodelsqlite.mymodel_broadcast;
import com.torronia.mymodelsqlite.mymodel_display;
import com.torronia.mymodelsqlite.mymodel_extra;
import com.torronia.mymodelsqlite.mymodel_file;
import com.torronia.mymodelsqlite.mymodel_hardware;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_sqlite;
import com.torronia.mymodelsqlite.mymodel_sync_in;
import com.torronia.mymodelsqlite.mymodel_tpl;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class movieplayerActivity extends GenericActivity implements android.view.View.OnClickListener {

    private static final String TAG = "MoviePlayer";
    /**
     * The three keys are written by onSaveInstanceState and read back in onCreate, so both sides
     * must use the same constants.
     */
    private static final String KEY_PLAY_WHEN_READY = "play_when_ready";
    private static final String KEY_WINDOW = "window";
    private static final String KEY_POSITION = "position";
    private static PlayerView playerView;
    private static SimpleExoPlayer player;
    private static ImageView ivHideControllerButton;
    private static ImageView ivSettings;
    private static DefaultTrackSelector trackSelector;
    /**
     * Position in milliseconds within the window currentWindow; updateStartPosition saves both,
     * and change_movie seeks to them before preparing the next source.
     */
    private static long playbackPosition;
    private static int currentWindow;
    private static DataSource.Factory mediaDataSourceFactory;
    /**
     * Set by BackDirective and checked first in change_slide, so a callback already posted by
     * mdelay stops the chain instead of showing another slide; onCreate resets it.
     */
    private static Boolean finish_activity = false;
    static JSONArray data_slideshow = new JSONArray();
    /**
     * Index in data_slideshow of the slide change_slide will show next; it is reset to 0 when the
     * list wraps.
     */
    static int new_index = 0;
    /**
     * Cached count of data_slideshow, refreshed only by refresh_data.
     */
    static int length_slideshow = 0;
    /**
     * Guards against a second chain of change_slide callbacks: the receiver starts one only while
     * this is false, and start_slideshow returns early once it is true.
     */
    static Boolean slideshow_started = false;
    /**
     * Delay in milliseconds used by the next mdelay; it is 0 until change_slide first sets it, so
     * the first slide after startslide is posted with no wait.
     */
    static int time_milli = 0;
    /**
     * Reassigned in onCreate and onResume so the static methods and callbacks act on the current
     * activity instance.
     */
    static Context mContext;
    static Activity mAct;
    private static RainbowTextView textview_rainbow;
    private static ImageView imageview_rainbow;
    private Timeline.Window window;
    private boolean playWhenReady;
    private String tpl_table_name = "";
    /**
     * Action name used both for the IntentFilter and for the mymodel_broadcast helper, so
     * registration in onResume and removal in onPause must use the same value.
     */
    private String broadcast_name = "generic_act";
    //Broadcast
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "RECEPTION OK BroadcastReceiver movieplayer");
            mymodel_hardware.ScreenOn(mAct);
            Bundle bundle = intent.getExtras();
            if ((bundle != null)) {
                JSONObject button_object = mymodel_extra.GetExtraJson("button_object_str", bundle);
                String function_name = mymodel_json.StrIsInObj(button_object, "function_name");
                String name_btn = mymodel_json.StrIsInObj(button_object, "name");
                Log.i(TAG, "name_btn : " + name_btn);
                // The flag is set before mdelay so a repeated startslide broadcast cannot post a
                // second, parallel chain of slides.
                if ((name_btn.equals("startslide")) && !slideshow_started) {
                    slideshow_started = true;
                    mdelay();//declenchera le defilement
                }
            }
        }
    };
    private TrackGroupArray lastSeenTrackGroupArray;
    private ProgressBar progressBar;
    private boolean shouldAutoPlay;
    private BandwidthMeter bandwidthMeter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        mAct = this;
        mContext = this;
        finish_activity = false;

        // A fresh start plays from the beginning; a recreated activity restores the play flag,
        // window and position saved in onSaveInstanceState.
        if (savedInstanceState == null) {
            playWhenReady = true;
            currentWindow = 0;
            playbackPosition = 0L;
            slideshow_started = false;
        } else {
            playWhenReady = savedInstanceState.getBoolean(KEY_PLAY_WHEN_READY);
            currentWindow = savedInstanceState.getInt(KEY_WINDOW);
            playbackPosition = savedInstanceState.getLong(KEY_POSITION);
        }
        shouldAutoPlay = true;
        bandwidthMeter = new DefaultBandwidthMeter();
        // The same meter is cast to a TransferListener for the data source factory and passed
        // again to the player builder in initializePlayer.
        mediaDataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "mediaPlayerSample"), (TransferListener) bandwidthMeter);
        window = new Timeline.Window();
        ivHideControllerButton = (ImageView) findViewById(R.id.exo_controller);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        textview_rainbow = (RainbowTextView) findViewById(R.id.textview_rainbow);
        imageview_rainbow = (ImageView) findViewById(R.id.imageview_rainbow);
        // Loads the page template for the page id stored in preferences.
        mymodel_tpl.TplLoad(mAct, mymodel_pref.get_my_value_string_preference(mContext, "id_page"), null);
    }

    /**
     * Builds a new player on the player_view, wires the event listener and track selector, then
     * calls change_movie, which returns at once because it gets no item.
     */
    private void initializePlayer() {
        playerView = (PlayerView) findViewById(R.id.player_view);
        playerView.requestFocus();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        // Cleared so the first onTracksChanged of the new player counts as a change and can run
        // the unsupported-track check.
        lastSeenTrackGroupArray = null;
        player = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();
        playerView.setPlayer(player);
        player.addListener(new PlayerEventListener());
        // shouldAutoPlay is true after onCreate and takes the last play-when-ready value saved by
        // releasePlayer.
        player.setPlayWhenReady(shouldAutoPlay);
        //get tpl_tab_name d'origine <=> table webservice concernee
        tpl_table_name = mymodel_pref.get_my_value_string_preference(mAct, "tpl_table_name");
        //get id selected movie
        String id_selected_movie = mymodel_pref.get_my_value_string_preference(mAct, "id_selected_movie");
        //get session
        String id_selected_SESSION = mymodel_pref.get_my_value_string_preference(mAct, "id_selected_SESSION");
        Log.i(TAG, "tpl_table_name => " + tpl_table_name);
        Log.i(TAG, "id_selected_movie => " + id_selected_movie);
        String session = mymodel_pref.get_my_value_string_preference(mAct, "id_selected_SESSION");
        change_movie(mAct, null, session);

    }

    /**
     * Resolves a media file for the given item and prepares it on the shared player, looping it,
     * then shows the player view instead of the slide image. The item must carry table_name and
     * article_id.
     */
    public static void change_movie(Activity thiss, JSONObject id_movie_to_play, String sessionparam) {
        Log.i(TAG, "change video ");
        // initializePlayer passes null here, so it only builds the player; media is loaded later
        // by start_slideshow or change_slide. Nothing is loaded while the player is released.
        if (id_movie_to_play == null || player == null) {
            return;
        }
        thiss.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        String table_name = mymodel_json.StrIsInObj(id_movie_to_play, "table_name");
        String article_id = mymodel_json.StrIsInObj(id_movie_to_play, "article_id");
        //recuperer l'extension de la video
        JSONObject data_movie = mymodel_sqlite.get_tbl_sqlite(thiss, table_name + "_file", "ext|article_id", "mp4|" + article_id, "", "");
        Log.i(TAG, "table_name : " + table_name);
        Log.i(TAG, "data_movie : " + data_movie);
        String id_selected_movie = mymodel_json.StrIsInObj(data_movie, "id");
        String ext_selected_movie = mymodel_json.StrIsInObj(data_movie, "ext");
        Log.i(TAG, "id_selected_movie : " + id_selected_movie);
        Log.i(TAG, "ext_selected_movie : " + ext_selected_movie);
        Uri videouri = null;
        File myfilegeneric = mymodel_file.mkdirspec(table_name, sessionparam);
        String title_fileext_to_gallery = id_selected_movie + "." + ext_selected_movie;
        File myfile = new File(myfilegeneric.getPath() + File.separator + title_fileext_to_gallery);
        // A copy in the table/session folder from mkdirspec is played from disk. Otherwise the URL
        // is built from the sync base address, the app id, the table, the row id and the
        // extension, and the file is streamed.
        if (myfile.exists()) {
            Log.v(TAG, "fichier video existe :) => " + title_fileext_to_gallery);
            videouri = Uri.parse(myfile.getAbsolutePath());

        } else {
            Log.e(TAG, "fichier video existe pas");
            String sync_url_file = MainApp.sync_url_data + "/api/sql/file/download_file.php?current_enterprise=" + MainApp.id_app + "&db=" + table_name + "&id_ele=" + id_selected_movie + "&ext=" + ext_selected_movie + "&type=mysql&title=" + id_selected_movie + "." + ext_selected_movie + "&db_type=mysql";
            Log.e(TAG, "lecture distante : " + sync_url_file);
            videouri = Uri.parse(sync_url_file);
        }

        ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(mediaDataSourceFactory).createMediaSource(MediaItem.fromUri(videouri));
        // The source is repeated 3000 times, so a single video keeps playing while a slide's time
        // runs.
        LoopingMediaSource loopingSource = new LoopingMediaSource(videoSource, 3000);
        // When a window index is stored, the player seeks there first and prepare is told not to
        // reset the position, so the saved playbackPosition survives.
        boolean haveResumePosition = currentWindow != C.INDEX_UNSET;
        if (haveResumePosition) {
            player.seekTo(currentWindow, playbackPosition);
        }
        player.prepare(loopingSource, !haveResumePosition, false);
        updateButtonVisibilities();
        playerView.setVisibility(View.VISIBLE);
        imageview_rainbow.setVisibility(View.GONE);
        playerView.hideController();
        // The listener is set again on every call; tapping the button only hides the controller.
        if (ivHideControllerButton != null)
            ivHideControllerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playerView.hideController();
                }
            });
    }

    /**
     * Saves the position and play flag before releasing, then clears player and trackSelector
     * together so code that checks player can rely on trackSelector too.
     */
    private void releasePlayer() {

        if (player != null) {
            updateStartPosition();
            shouldAutoPlay = player.getPlayWhenReady();
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // From API 24 the player lives from onStart to onStop; on older versions it lives from
        // onResume to onPause. Each release call below matches one of these builds.
        if (Util.SDK_INT > 23) {
            initializePlayer();
        }

    }

    public void onResume() {
        super.onResume();
        mAct = this;
        mContext = this;
        // The null check covers the newer split as well: after onStart has built a player it is
        // non-null here and is not built twice.
        if ((Util.SDK_INT <= 23 || player == null)) {
            initializePlayer();

        }
        try {
            // Registered on every resume and unregistered in onPause, so each pair must stay
            // balanced. Only senders that hold this app's permission reach it.
            registerReceiver(mMessageReceiver, new IntentFilter(broadcast_name), MainApp.permission_app_broadcast, null);
            mymodel_broadcast.create_broadcast(this, broadcast_name, mMessageReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs on every resume; once a slideshow has started it only logs and returns.
        start_slideshow();
    }

    public void onPause() {
        super.onPause();
        // Balances the registration made in onResume.
        unregisterReceiver(mMessageReceiver);
        mymodel_broadcast.remove_broadcast(this, broadcast_name, mMessageReceiver);
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Captures the live player state first so the bundle holds the current position rather
        // than the one from the last release.
        updateStartPosition();
        outState.putBoolean(KEY_PLAY_WHEN_READY, playWhenReady);
        outState.putInt(KEY_WINDOW, currentWindow);
        outState.putLong(KEY_POSITION, playbackPosition);
        super.onSaveInstanceState(outState);
    }

    private void updateStartPosition() {
        // the player may already be released when the state is saved after onStop
        if (player == null) {
            return;
        }
        playbackPosition = player.getCurrentPosition();
        currentWindow = player.getCurrentWindowIndex();
        playWhenReady = player.getPlayWhenReady();
    }

    /**
     * Shows ivSettings only when the current tracks include a video renderer with track groups; it
     * returns early if the view or the player is absent.
     */
    private static void updateButtonVisibilities() {
        if (ivSettings == null) {
            return;
        }

        ivSettings.setVisibility(View.GONE);

        if (player == null) {
            return;
        }

        // trackSelector is non-null whenever player is, because initializePlayer sets both and
        // releasePlayer clears both.
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (trackInfo == null) {
            return;
        }

        // If several video renderers have tracks, the tag ends up holding the index of the last
        // one.
        for (int i = 0; i < trackInfo.getRendererCount(); i++) {
            if (trackInfo.getTrackGroups(i).length != 0) {
                switch (player.getRendererType(i)) {
                    case C.TRACK_TYPE_VIDEO:
                        ivSettings.setVisibility(View.VISIBLE);
                        ivSettings.setTag(i);
                        break;
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 0 is reported as not handled, so it does not trigger the back path below.
        if (keyCode == 0) {
            return false;
            //Enleve la pression de la touche sur la manette Tvbox du service de back
        }
        Log.v(TAG, "keyCode reçu : " + keyCode);
        // Code 4 is KeyEvent.KEYCODE_BACK; it is consumed here and routed to BackDirective, as is
        // onBackPressed.
        if ((keyCode == 4)) {
            //return
            Log.v(TAG, "IS backbutton ");
            BackDirective();
            return true;
        } else {
            Log.v(TAG, "IS NOT backbutton");
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {
        BackDirective();
    }

    /**
     * Clears the edit-mode preference, stops the slide chain and the player, and switches to
     * portrait. After 2000 ms it asks the app service to navigate back one step.
     */
    public void BackDirective() {
        Log.v(TAG, "BackDirective movieplayer  " + tpl_table_name);
        mymodel_pref.put_my_value_string_preference(mContext, "pref_mode_edit_value", "");
        Log.v(TAG, "BackDirective  " + tpl_table_name);
        finish_activity = true;
        slideshow_started = false;
        if (player != null) {
            player.stop();
        }
        mAct.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Because finish_activity is already set during the 2-second wait, any change_slide posted
        // meanwhile returns without showing anything.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                MainApp.service.activityBack(mAct, 1);
            }
        }, 2 * 1000);
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Shows the slide at new_index: its title in the rainbow text view, then either a video
     * through change_movie or an image through the display helper. It then schedules itself again
     * and moves the index on.
     */
    private static void change_slide() {
        Log.v(TAG, "change_slide start");
        if (finish_activity) {
            return;
        }

        JSONObject slide_item = mymodel_json.ObjIsInArrayIndex(data_slideshow, new_index);
        Log.i(TAG, "slide_item : " + slide_item);
        String id_movie = mymodel_json.StrIsInObj(slide_item, "id");
        String id_slide = id_movie;
        String title_fr = mymodel_json.StrIsInObj(slide_item, "title_fr");
        //SHOW TEXT
        textview_rainbow.setText(title_fr);
        textview_rainbow.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        textview_rainbow.setTextSize(30);
        String time_str = mymodel_json.StrIsInObj(slide_item, "time");
        Log.i(TAG, "timeStr : " + time_str);
        int time_int = mymodel_json.IntIsInObj(slide_item, "time");
        Log.i(TAG, "time : " + time_int);
        // A missing or zero time falls back to 5 seconds; a time of 8 gives time_milli 8000.
        if ((time_int == 0)) {
            time_int = 5;
        }
        time_milli = (time_int * 1000);
        //recherche du fichier
        JSONObject data_image = mymodel_sqlite.get_tbl_sqlite(mContext, "SLIDESHOW_file", "article_id", id_slide, "", "");
        Log.i(TAG, "data_image pour id id_slide :  " + id_slide + " : " + data_image);
        String id_image_to_display = mymodel_json.StrIsInObj(data_image, "id");
        //récupere l'ext
        String ext_to_display = mymodel_json.StrIsInObj(data_image, "ext");
        JSONObject attr_slide = new JSONObject();
        mymodel_json.PutStrInObj(attr_slide, "table_name", "SLIDESHOW");
        if (ext_to_display.equals("mp4")) {
            playerView.setVisibility(View.VISIBLE);
            change_movie(mAct, data_image, "");
        } else {
            mymodel_display.img_to_display_motor(null, imageview_rainbow, mAct, mContext, attr_slide, data_image, "");
            playerView.setVisibility(View.GONE);
        }
        //recursif
        mdelay();
        //Declenche le slide suivant
        Log.i(TAG, "new_index : " + new_index + " VS " + length_slideshow);
        // With an empty list the index is left alone, but the call posted above still runs, so the
        // same index is retried every time_milli.
        if ((length_slideshow == 0)) {
            Log.i(TAG, "return");
            return;
        }
        // After the last slide the index wraps: with 3 slides it goes 0, 1, 2, then back to 0, and
        // the list is reloaded before the next call reads it.
        if (new_index == (length_slideshow - 1)) {
            //Actualise les données depuis le réseau
            new_index = 0;
            refresh_data_network();
            //Actualisation des données depuis la base de données locale
            refresh_data();

        } else {
            Log.i(TAG, "passe au suivant");
            new_index = new_index + 1;
        }
    }

    /**
     * Queues a sync of the SLIDESHOW table through the sync helper; refresh_data, called right
     * after, reads the local database, so it may run before this sync has finished.
     */
    public static void refresh_data_network() {
        //Lance la synchronisation des data en utilisant le service et un worker Thread
        String select_table = "SLIDESHOW";
        JSONObject objet_to_send = new JSONObject();
        mymodel_json.PutStrInObj(objet_to_send, "select_table", select_table);
        mymodel_sync_in.QueueSyncInDataInitGCM(mAct, mAct, objet_to_send);
    }

    /**
     * Rebuilds the slide list from the table named in the stored object_selected_movie, ordered by
     * pos ascending, and updates the cached length that change_slide uses to wrap.
     */
    public static void refresh_data() {
        Log.i(TAG, "refresh_data");
        JSONObject object_selected_movie = mymodel_pref.get_my_value_object_preference(mContext, "object_selected_movie");
        String table_name = mymodel_json.StrIsInObj(object_selected_movie, "table_name");
        data_slideshow = mymodel_sqlite.get_tbl_liste_sqlite_json(mContext, table_name, "", "", "pos", "asc", "");
        Log.i(TAG, "data_slideshow : " + data_slideshow);
        length_slideshow = mymodel_json.LengthJSonArray(data_slideshow);
    }

    /**
     * Runs on each resume until a slideshow starts: it reloads the slide list and plays the
     * selected item itself, so a video shows before the startslide broadcast arrives.
     */
    public static void start_slideshow() {
        Log.i(TAG, "start_slideshow");
        if (slideshow_started) {
            Log.i(TAG, "slideshow deja commence");
            return;
        }
        JSONObject object_selected_movie = mymodel_pref.get_my_value_object_preference(mContext, "object_selected_movie");
        String table_name = mymodel_json.StrIsInObj(object_selected_movie, "table_name");
        // the slides of that table are loaded for a later "startslide"
        refresh_data();
        change_movie(mAct, object_selected_movie, "");
    }

    /**
     * new Handler() binds to the calling thread's looper; here that is the main thread, both from
     * the receiver and from the callbacks this posts. The delay is read when mdelay is called.
     */
    public static void mdelay() {
        Log.i(TAG, "mdelay start");
        new Handler().postDelayed(new Runnable() {
            public void run() {
                change_slide();
            }
        }, time_milli);
    }

    /**
     * Updates the activity's progress bar and settings button as the player's state and tracks
     * change.
     */
    private class PlayerEventListener implements Player.EventListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // The progress bar is shown while buffering or idle and hidden once ready or ended.
            switch (playbackState) {
                case Player.STATE_BUFFERING:
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case Player.STATE_ENDED:
                    progressBar.setVisibility(View.GONE);
                    break;
                case Player.STATE_IDLE:
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case Player.STATE_READY:
                    progressBar.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            updateButtonVisibilities();
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            updateButtonVisibilities();
            // Compared by reference, so the unsupported-track check and toast run once for each
            // new track group array rather than on every call.
            if (trackGroups != lastSeenTrackGroupArray) {
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        Toast.makeText(movieplayerActivity.this, "Error unsupported track", Toast.LENGTH_SHORT).show();
                    }
                }
                lastSeenTrackGroupArray = trackGroups;
            }
        }

    }
}
