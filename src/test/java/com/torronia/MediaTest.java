package com.torronia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.torronia.gui.Avatar.ViewPagerActivity;
import com.torronia.gui.movieplayer.movieplayerActivity;
import com.torronia.gui.home.HomeActivity;
import com.torronia.mymodelsqlite.mymodel_json;
import com.torronia.mymodelsqlite.mymodel_pref;
import com.torronia.mymodelsqlite.mymodel_tpl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

/** Media jobs: the record's gallery, the movie player and its slideshow. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MediaTest {
	static final String MEDIA = AppRun.ROOT + "/Pictures/5T3p3SQE/5T3p3SQE/OTHER_ROOT/";

	/** The receivers of the previous test's screens must not hear this test's buttons. */
	@Before
	public void newBus() throws Exception {
		Field f = LocalBroadcastManager.class.getDeclaredField("mInstance");
		f.setAccessible(true);
		f.set(null, null);
	}

	private static View cell(AppRun run, int index) {
		GridView grid = (GridView) run.byId("menu_listview");
		return grid.getChildAt(index).findViewById(run.current().getResources().getIdentifier("grid_item_image", "id", run.current().getPackageName()));
	}

	private static SimpleExoPlayer player() throws Exception {
		Field f = movieplayerActivity.class.getDeclaredField("player");
		f.setAccessible(true);
		return (SimpleExoPlayer) f.get(null);
	}

	private static ImageView clickableImage(View v) {
		if (v instanceof ImageView && v.hasOnClickListeners()) return (ImageView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ImageView found = clickableImage(((ViewGroup) v).getChildAt(i));
				if (found != null) return found;
			}
		return null;
	}

	/** The colour at the centre of a view as drawn. */
	static int centre(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b.getPixel(v.getWidth() / 2, v.getHeight() / 2);
	}

	@Test
	public void theGalleryShowsTheRecordFilesFetchedFromTheBackOfficeAndOpensThem() throws Exception {
		AppRun run = CaptureTest.open("Q9PgRec", "Q9PhRec02").tap("Galerie");
		GridView grid = (GridView) run.byId("menu_listview");
		assertEquals(2, grid.getCount());
		assertTrue(new File(MEDIA + "PHOTO/Q9PfImg02.png").isFile());
		assertTrue(new File(MEDIA + "PHOTO/Q9PfMov02.mp4").isFile());
		run.tap("3 colonnes");
		assertEquals(3, grid.getNumColumns());

		run.tap(cell(run, 0));
		assertEquals(ViewPagerActivity.class, run.current().getClass());
		assertEquals(2, ((ViewPager) run.byId("view_pager")).getAdapter().getCount());
		run.back();
		run.tap(cell(run, 1));
		assertEquals(movieplayerActivity.class, run.current().getClass());
		// the record's own video, played from the media folder (another record's video comes first in PHOTO_file)
		assertEquals(MEDIA + "PHOTO/Q9PfMov02.mp4", player().getCurrentMediaItem().playbackProperties.uri.toString());
	}

	@Test
	public void thePlayerStreamsTheSlideshowVideoFromTheBackOfficeAndPlaysTheSlidesWithTheirTimings() throws Exception {
		AppRun run = ListsAndFormsTest.home().tap("Captures").tap("Diaporama");
		run.picture("slideshows");
		// a slideshow that is not the first shows its own picture (orange), not the first one's (green)
		run.tap(AppRun.find(ListsAndFormsTest.row(run, "Consignes de sécurité"), "Ouvrir").get(0));
		run.picture("second-slideshow");
		assertEquals(0xEF6C00, centre(clickableImage(run.byId("linearlayoutParent"))) & 0xFFFFFF);
		run.back();
		run.tap(AppRun.find(ListsAndFormsTest.row(run, "Bienvenue"), "Ouvrir").get(0));
		run.picture("slideshow");
		ImageView image = clickableImage(run.byId("linearlayoutParent"));
		assertTrue(image.getWidth() > 0 && image.getDrawable() != null); // the slideshow's picture is drawn on the page
		run.tap(image);
		assertEquals(movieplayerActivity.class, run.current().getClass());
		SimpleExoPlayer player = player();
		assertEquals("http://127.0.0.1:8765//api/sql/file/download_file.php?current_enterprise=5T3p3SQE&db=SLIDESHOW&id_ele=Q9SfVideo&ext=mp4&type=mysql&title=Q9SfVideo.mp4&db_type=mysql",
				player.getCurrentMediaItem().playbackProperties.uri.toString());
		assertTrue(player.getPlayWhenReady());

		// the slideshow's start button (its name is "startslide") on the player's toolbar
		run.view("Lancer le diaporama").performClick();
		run.picture("player");
		String[] seconds = titlesEachSecond(run);
		assertEquals("Bienvenue", seconds[0]);
		assertEquals("Bienvenue", seconds[2]);
		assertEquals("Consignes de sécurité", seconds[3]); // 3 s
		assertEquals("Consignes de sécurité", seconds[4]);
		assertEquals("Bonne journée", seconds[5]); // 2 s
		assertEquals("Bonne journée", seconds[9]);
		assertEquals("Bienvenue", seconds[10]); // no time: 5 s, then the list starts again

		// back out of the player, open the slideshow again and start it again: it plays on as the first time
		run.back();
		run.tap(clickableImage(run.byId("linearlayoutParent")));
		assertEquals(movieplayerActivity.class, run.current().getClass());
		run.view("Lancer le diaporama").performClick();
		seconds = titlesEachSecond(run);
		run.picture("player_again");
		assertTrue("the slides go on again: " + Arrays.toString(seconds),
				Arrays.asList(seconds).containsAll(Arrays.asList("Bienvenue", "Consignes de sécurité", "Bonne journée")));
	}

	/** The slideshow's title 0.1 s after it starts, then each second for 10 s. */
	private static String[] titlesEachSecond(AppRun run) {
		TextView title = (TextView) run.byId("textview_rainbow");
		String[] seconds = new String[11];
		for (int s = 0; s < seconds.length; s++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(s == 0 ? 100 : 1000));
			seconds[s] = title.getText().toString();
		}
		return seconds;
	}
}
