package com.torronia;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LoginTest {

	@Test
	public void aSeededUserLogsInAndTheSyncLeadsHome() throws Exception {
		AppRun run = AppRun.fresh().launch();
		run.type("Login", "demo").type("Password", "demo").tap("Se connecter");
		System.out.println(run.screen());
		run.picture("login");
	}
}
