/*
 * Tests the menu against a GameServer started on a free local port before each test and stopped
 * after it, with GameSettings.serverUrl pointed at that server. The recommended-game button is
 * filled in after the menu is already shown, so tests poll the main looper through recommendOf
 * until the button is either hidden or has its image drawn in. Tests that need a delayed or
 * different answer to api-start.php put their own HttpServer in front through startServer. Other
 * tests cover the player id kept in the HO2 preferences, the mode set by the two play buttons, and
 * the server pages opened for badges and highscores.
 */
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
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
	private GameServer server;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which url() then reports.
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

	/** Runs the main looper until the menu has its answer on the recommended game: the button hidden or the image drawn in. */
	static View recommendOf(Activity menu) throws InterruptedException {
		View recommend = menu.findViewById(R.id.btnRecommend);
		// Polls up to 500 times at 10 ms each, about five seconds, because the server's answer
		// takes real time and each idle runs whatever the menu has posted in the meantime. If the
		// button stays visible without its image, the loop uses up its tries and returns the
		// button as it is.
		for (int i = 0; i < 500 && recommend.getVisibility() == View.VISIBLE && !imageDrawnIn(recommend); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return recommend;
	}

	/** Whether the downloaded image is drawn into the frame of the button's background. */
	private static boolean imageDrawnIn(View recommend) {
		Bitmap background = ((BitmapDrawable) recommend.getBackground()).getBitmap();
		// Robolectric describes a bitmap by what was drawn into it; this check wants the 163 by
		// 163 image that GameServer serves, drawn at offset (8,8) in the button's background.
		return shadowOf(background).getDescription().contains("Bitmap at (8,8) with height=163 and width=163");
	}

	/** Serves api-start.php, recommending the stand-in's game with the image at imgUrl, once the gate is open. */
	private HttpServer startServer(String imgUrl, CountDownLatch gate) throws IOException {
		HttpServer start = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		start.createContext("/v2/api-start.php", exchange -> {
			try {
				// Holding the answer until the gate opens, or for at most 5 s, lets a test look at
				// the menu before the server replies; an interrupt just sends the answer at once.
				gate.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			// The game link still points at the main server; only the image URL comes from the
			// test.
			byte[] answer = ("<results status=\"ok\"><url>" + server.url() + "game.php?gid=1</url><img_url>" + imgUrl
					+ "</img_url></results>").getBytes();
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		start.start();
		// Setting serverUrl after setUp replaces the main server's address for the rest of the
		// test, so the menu sends api-start.php here.
		GameSettings.serverUrl = "http://127.0.0.1:" + start.getAddress().getPort() + "/v2/";
		return start;
	}

	@Test
	public void recommendedGameIsShownAndOpened() throws InterruptedException {
		MenuActivity menu = startMenu();
		View recommend = recommendOf(menu);

		assertEquals(View.VISIBLE, recommend.getVisibility());
		assertTrue(imageDrawnIn(recommend));
		// The menu must have sent the stored player id to api-start.php.
		assertTrue(server.players.contains(GameSettings.userUq));
		recommend.performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(server.url() + "game.php?gid=1", intent.getDataString());
	}

	@Test
	public void menuIsShownBeforeTheServerAnswers() throws Exception {
		CountDownLatch gate = new CountDownLatch(1);
		HttpServer start = startServer(server.url() + "recommend.png", gate);
		MenuActivity menu = startMenu();
		// The menu has been built and shown while the server still waits at the gate, so the image
		// cannot be drawn in yet.
		assertFalse(imageDrawnIn(menu.findViewById(R.id.btnRecommend)));
		gate.countDown();
		assertTrue(imageDrawnIn(recommendOf(menu)));
		start.stop(0);
	}

	@Test
	public void recommendIsHiddenWithoutServer() throws InterruptedException {
		GameSettings.serverUrl = "http://127.0.0.1:1/v2/";
		assertEquals(View.INVISIBLE, recommendOf(startMenu()).getVisibility());
	}

	@Test
	public void recommendIsHiddenWhenItsImageIsMissingOrNoImage() throws Exception {
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on Android: data that is no image decodes to null
		// GameServer answers missing.png with a 404 and game.php with an HTML page that is not an
		// image, and in both cases the button must end up hidden.
		for (String img : new String[] { "missing.png", "game.php?gid=1" }) {
			// A latch that starts at zero lets the server answer at once.
			HttpServer start = startServer(server.url() + img, new CountDownLatch(0));
			assertEquals(img, View.INVISIBLE, recommendOf(startMenu()).getVisibility());
			start.stop(0);
		}
	}

	@Test
	public void playerIdIsStoredAndKept() {
		String uq = startMenu().getSharedPreferences("HO2", Context.MODE_PRIVATE).getString("UQ", "");
		// Parsing the id and printing it back must give the same text, so the stored id has to be
		// a UUID in canonical form.
		assertEquals(uq, UUID.fromString(uq).toString());
		assertEquals(uq, GameSettings.userUq);
		// A second menu start must reuse the stored id rather than create a new one.
		startMenu();
		assertEquals(uq, GameSettings.userUq);
	}

	@Test
	public void playerIdIsTakenFromAnotherGameOfTheFamily() throws Exception {
		storeIdOfInstalledGame("cyteLin.ho.firstGame", 1, "id-of-first-version");
		// The id stored by cyteLin.ho.firstGame at versionCode 1 must not be adopted.
		assertNotEquals("id-of-first-version", startMenu().getSharedPreferences("HO2", Context.MODE_PRIVATE).getString("UQ", ""));

		// Clearing HO2 makes the next menu look for an id again instead of keeping the one it just
		// created.
		RuntimeEnvironment.getApplication().getSharedPreferences("HO2", Context.MODE_PRIVATE).edit().clear().commit();
		storeIdOfInstalledGame("cyteLin.ho.otherGame", 2, "id-of-other-game");
		startMenu();
		// The id stored by another installed package at versionCode 2 must be adopted.
		assertEquals("id-of-other-game", GameSettings.userUq);
	}

	private void storeIdOfInstalledGame(String packageName, int versionCode, String uq) throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// Gives the installed package its own data directory next to this app's, where its HO2
		// preferences are written.
		info.applicationInfo.dataDir = new File(app.getDataDir().getParentFile(), packageName).getPath();
		shadowOf(app.getPackageManager()).installPackage(info);
		app.createPackageContext(packageName, 0).getSharedPreferences("HO2", Context.MODE_PRIVATE).edit().putString("UQ", uq).commit();
	}

	@Test
	public void startAndRelaxedOpenTheGameInTheirMode() {
		MenuActivity menu = startMenu();
		menu.findViewById(R.id.button1).performClick();
		// Each play button must start HiddenKeysActivity and set the static isRelaxedMode: false
		// for button1 and true for btnRelaxed.
		assertEquals(HiddenKeysActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertFalse(GameSettings.isRelaxedMode);
		menu.findViewById(R.id.btnRelaxed).performClick();
		assertEquals(HiddenKeysActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertTrue(GameSettings.isRelaxedMode);
	}

	@Test
	public void badgesAndHighscoresShowTheServersPages() {
		MenuActivity menu = startMenu();
		// Both pages carry the player id, and highscores also carries gid 2, the same game id the
		// score page uses.
		assertEquals(server.url() + "view-badges.php?uuq=" + GameSettings.userUq, pageOpenedBy(menu, R.id.btnBadges));
		assertEquals(server.url() + "view-highscores.php?gid=2&uuq=" + GameSettings.userUq, pageOpenedBy(menu, R.id.btnHighscores));
	}

	private String pageOpenedBy(MenuActivity menu, int button) {
		menu.findViewById(button).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		// The URL is read from the HShowActivity built from the menu's intent, since that activity
		// is what loads the page into its WebView.
		Activity show = Robolectric.buildActivity(HShowActivity.class, intent).setup().get();
		return shadowOf((WebView) show.findViewById(R.id.hWebView)).getLastLoadedUrl();
	}
}
