package com.torronia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.torronia.gui.GenericForm.GenericFormActivity;
import com.torronia.gui.home.HomeActivity2;
import com.torronia.mymodelsqlite.mymodel_pref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The start: the launcher as Android runs it. `mvn test -Dtest=StartTest` is the start command (README). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

	@Test
	public void launcherOpensTheLoginPageWithItsFields() throws Exception {
		AppRun run = AppRun.fresh().launch();
		System.out.println(run.screen());
		System.out.println("picture: " + run.picture("start"));
		assertEquals(GenericFormActivity.class, run.current().getClass());
		View root = run.current().getWindow().getDecorView();
		assertFalse(AppRun.find(root, "Login").isEmpty());
		assertFalse(AppRun.find(root, "Password").isEmpty());
	}

	@Test
	public void withoutLoginRequiredTheHomeOpens() throws Exception {
		AppRun run = AppRun.fresh().launch();
		File param = new File(AppRun.ROOT + "/Pictures/5T3p3SQE/5T3p3SQE/config/param_smartphone_data.json");
		String json = new String(Files.readAllBytes(param.toPath()), StandardCharsets.UTF_8);
		Files.write(param.toPath(), json.replaceAll("\"login_required\"\\s*:\\s*\"true\"", "\"login_required\":\"false\"").getBytes(StandardCharsets.UTF_8));
		AppRun.newProcess();
		run.launch();
		assertEquals(HomeActivity2.class, run.current().getClass());
		assertEquals("noconnected", mymodel_pref.get_my_value_string_preference(run.current(), "id_login"));
	}
}
