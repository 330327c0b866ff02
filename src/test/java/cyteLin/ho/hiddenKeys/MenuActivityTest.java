package cyteLin.ho.hiddenKeys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.UUID;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
	private GameServer server;

	@Before
	public void setUp() throws Exception {
		server = new GameServer(0);
		GameSettings.serverUrl = server.url();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private MenuActivity startMenu() {
		return Robolectric.buildActivity(MenuActivity.class).setup().get();
	}

	@Test
	public void recommendedGameIsShownAndOpened() {
		MenuActivity menu = startMenu();
		View recommend = menu.findViewById(R.id.btnRecommend);

		assertEquals(View.VISIBLE, recommend.getVisibility());
		assertTrue(recommend.getBackground() instanceof BitmapDrawable);
		assertTrue(server.players.contains(GameSettings.userUq));
		recommend.performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(server.url() + "game.php?gid=1", intent.getDataString());
	}

	@Test
	public void recommendIsHiddenWithoutServer() {
		GameSettings.serverUrl = "http://127.0.0.1:1/v2/";
		assertEquals(View.INVISIBLE, startMenu().findViewById(R.id.btnRecommend).getVisibility());
	}

	@Test
	public void recommendIsHiddenWhenItsImageIsMissing() throws Exception {
		HttpServer start = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		start.createContext("/v2/api-start.php", exchange -> {
			byte[] answer = ("<results status=\"ok\"><url>" + server.url() + "game.php?gid=1</url><img_url>"
					+ server.url() + "missing.png</img_url></results>").getBytes();
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		start.start();
		GameSettings.serverUrl = "http://127.0.0.1:" + start.getAddress().getPort() + "/v2/";
		assertEquals(View.INVISIBLE, startMenu().findViewById(R.id.btnRecommend).getVisibility());
		start.stop(0);
	}

	@Test
	public void playerIdIsStoredAndKept() {
		String uq = startMenu().getSharedPreferences("HO2", 0).getString("UQ", "");
		assertEquals(uq, UUID.fromString(uq).toString());
		assertEquals(uq, GameSettings.userUq);
		startMenu();
		assertEquals(uq, GameSettings.userUq);
	}

	@Test
	public void playerIdIsTakenFromAnotherGameOfTheFamily() throws Exception {
		storeIdOfInstalledGame("cyteLin.ho.firstGame", 1, "id-of-first-version");
		assertNotEquals("id-of-first-version", startMenu().getSharedPreferences("HO2", 0).getString("UQ", ""));

		RuntimeEnvironment.getApplication().getSharedPreferences("HO2", 0).edit().clear().commit();
		storeIdOfInstalledGame("cyteLin.ho.otherGame", 2, "id-of-other-game");
		startMenu();
		assertEquals("id-of-other-game", GameSettings.userUq);
	}

	private void storeIdOfInstalledGame(String packageName, int versionCode, String uq) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.dataDir = new File(app.getDataDir().getParentFile(), packageName).getPath();
		shadowOf(app.getPackageManager()).installPackage(info);
		app.createPackageContext(packageName, 0).getSharedPreferences("HO2", 0).edit().putString("UQ", uq).commit();
	}

	@Test
	public void startAndRelaxedOpenTheGameInTheirMode() {
		MenuActivity menu = startMenu();
		menu.findViewById(R.id.button1).performClick();
		assertEquals(HiddenKeysActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertFalse(GameSettings.isRelaxedMode);
		menu.findViewById(R.id.btnRelaxed).performClick();
		assertEquals(HiddenKeysActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertTrue(GameSettings.isRelaxedMode);
	}

	@Test
	public void badgesAndHighscoresShowTheServersPages() {
		MenuActivity menu = startMenu();
		assertEquals(server.url() + "view-badges.php?uuq=" + GameSettings.userUq, pageOpenedBy(menu, R.id.btnBadges));
		assertEquals(server.url() + "view-highscores.php?gid=2&uuq=" + GameSettings.userUq, pageOpenedBy(menu, R.id.btnHighscores));
	}

	private String pageOpenedBy(MenuActivity menu, int button) {
		menu.findViewById(button).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		Activity show = Robolectric.buildActivity(HShowActivity.class, intent).setup().get();
		return shadowOf((WebView) show.findViewById(R.id.hWebView)).getLastLoadedUrl();
	}
}
