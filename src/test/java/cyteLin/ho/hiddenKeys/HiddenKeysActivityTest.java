/*
 * Drives the hidden-keys game under Robolectric by starting it from a menu button and then playing
 * it through the object the activity registers on its WebView as jsAndroid, calling found,
 * levelOver, openUrl, again and setProgress just as a page script would. Time moves only when the
 * main looper is idled, so timer ticks and any work the bridge posts run at those points and not
 * when a bridge call returns. Loaded pages are checked by URL only, never by content. The last
 * test reads each level page from the assets and checks its script call.
 */
package cyteLin.ho.hiddenKeys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HiddenKeysActivityTest {
	private static final Pattern LEVEL_URL = Pattern.compile("file:///android_asset/(lvl(\\d+)\\.html)");

	private HiddenKeysActivity game;
	private JavaScriptInterface jsAndroid;

	@Before
	public void setUp() {
		// GameSettings is static and outlives each test, and MenuActivityTest sets its own
		// address, so the server address is set again before every test.
		GameSettings.serverUrl = "http://127.0.0.1:1/v2/";
	}

	private void startFromMenu(int button) {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		menu.findViewById(button).performClick();
		// The click only records the intent on the menu's shadow; building HiddenKeysActivity from
		// that recorded intent is what starts the game in the mode the button chose.
		game = Robolectric.buildActivity(HiddenKeysActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		// Holding the jsAndroid object lets the tests make the same calls the level pages' script
		// makes.
		jsAndroid = (JavaScriptInterface) shadowOf(game.getBrowser()).getJavascriptInterface("jsAndroid");
	}

	private static void idle(Duration time) {
		// Advances the main looper by the given virtual time; with Duration.ZERO it runs only what
		// is already due, such as work posted by bridge calls.
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	private String text(int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	private String url() {
		return shadowOf(game.getBrowser()).getLastLoadedUrl();
	}

	/** The level number of the page the game shows, after checking that the page is in the assets. */
	private int level() throws IOException {
		Matcher m = LEVEL_URL.matcher(url());
		assertTrue(url(), m.matches());
		// Opening the asset throws IOException when no such page exists, so a URL that names a
		// missing level fails the test.
		game.getAssets().open(m.group(1)).close();
		int lvl = Integer.parseInt(m.group(2));
		assertTrue(lvl >= 1 && lvl <= GameSettings.maxLevel);
		return lvl;
	}

	private void findKeys(int count) {
		// Each found call counts one key; the idle afterwards runs anything the calls posted
		// before the score text is read.
		for (int i = 0; i < count; i++) jsAndroid.found();
		idle(Duration.ZERO);
	}

	@Test
	public void timedGameCountsFindsUntilTimeIsUp() throws IOException {
		startFromMenu(R.id.button1);
		int lvl = level();
		AlertDialog ready = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Ready?", shadowOf(ready).getMessage().toString());
		ready.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// One second into the five-minute timer the display reads 4m 59s, that is 300 s minus 1 s.
		idle(Duration.ofSeconds(1));
		assertEquals("Score: 0", text(R.id.txtScore));
		assertEquals("Time: 4m 59s", text(R.id.txtTimer));

		findKeys(3);
		assertEquals("Score: 3", text(R.id.txtScore));
		// Ending the level that is shown must load a different level page.
		jsAndroid.levelOver(lvl);
		idle(Duration.ZERO);
		assertNotEquals(lvl, level());

		// Five more minutes run past the end because one second has already passed; the game must
		// then load the score page with gid 2 and the 3 keys found.
		idle(Duration.ofMinutes(5));
		assertEquals("Time: ---", text(R.id.txtTimer));
		assertEquals(GameSettings.serverUrl + "show-score.php?uuq=" + GameSettings.userUq + "&gid=2&score=3", url());
		// Once time is up, further finds and level ends are ignored, so the score stays at 3 and
		// the score page stays loaded.
		findKeys(1);
		jsAndroid.levelOver(1);
		idle(Duration.ZERO);
		assertEquals("Score: 3", text(R.id.txtScore));
		assertTrue(url().contains("show-score.php"));
	}

	@Test
	public void cancellingReadyStartsTheTimerAndBackStopsIt() {
		startFromMenu(R.id.button1);
		// Cancelling the Ready dialog also starts the timer: 61 s later the display reads 300 s
		// minus 61 s, which is 3m 59s.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		idle(Duration.ofSeconds(61));
		assertEquals("Time: 3m 59s", text(R.id.txtTimer));
		// After back, five more minutes leave the display unchanged, which shows the timer has
		// stopped ticking.
		game.onBackPressed();
		idle(Duration.ofMinutes(5));
		assertEquals("Time: 3m 59s", text(R.id.txtTimer));
	}

	@Test
	public void relaxedGameEndsAfterFiftyObjects() throws IOException {
		startFromMenu(R.id.btnRelaxed);
		// Relaxed mode counts objects out of 50 and shows no timer.
		assertEquals("Objects: 0/50", text(R.id.txtScore));
		assertEquals("Relaxed Mode", text(R.id.txtTimer));
		findKeys(49);
		assertEquals("Objects: 49/50", text(R.id.txtScore));
		int lvl = level();
		jsAndroid.levelOver(lvl);
		idle(Duration.ZERO);
		// At 49 objects, ending a level opens no dialog and only loads another level.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNotEquals(lvl, level());

		// The 50th object ends the game at the next level end with a Game Over dialog, and its
		// positive button must finish the activity.
		findKeys(1);
		jsAndroid.levelOver(level());
		idle(Duration.ZERO);
		AlertDialog over = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(over).getMessage().toString().startsWith("Game Over"));
		over.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(Duration.ZERO);
		assertTrue(game.isFinishing());
	}

	@Test
	public void bridgeOpensPagesAndShowsProgress() throws InterruptedException {
		startFromMenu(R.id.button1);
		jsAndroid.openUrl("lvl3.html");
		idle(Duration.ZERO);
		assertEquals("file:///android_asset/lvl3.html", url());
		jsAndroid.openUrl("http://127.0.0.1:1/v2/view-badges.php");
		idle(Duration.ZERO);
		assertEquals("http://127.0.0.1:1/v2/view-badges.php", url());
		// The bridge is called from a separate thread, as a WebView does; the URL does not change
		// until the main looper idles, so the page load is posted rather than done in the call.
		Thread bridge = new Thread(() -> jsAndroid.again("rings"));
		bridge.start();
		bridge.join();
		assertEquals("http://127.0.0.1:1/v2/view-badges.php", url());
		idle(Duration.ZERO);
		assertEquals("file:///android_asset/lvl1.html", url());

		// The bar's maximum is 5, one step for each of the five keys a level page hides.
		jsAndroid.setProgress(3);
		ProgressBar bar = game.getProgressBar();
		assertEquals(5, bar.getMax());
		assertEquals(3, bar.getProgress());
	}

	@Test
	public void everyLevelPageHidesFiveKeysAndNamesItsLevel() throws IOException {
		for (int lvl = 1; lvl <= GameSettings.maxLevel; lvl++) {
			try (InputStream page = RuntimeEnvironment.getApplication().getAssets().open("lvl" + lvl + ".html")) {
				// With the delimiter \A, which matches only at the start of input, Scanner returns
				// the whole page as one token.
				String html = new Scanner(page).useDelimiter("\\A").next();
				// Each page must call level with its own number and five x,y pairs, one pair and
				// then four more, for example level(3, [10,20, 30,40, 50,60, 70,80, 90,100]).
				assertTrue(html, html.matches("(?s).*level\\(" + lvl + ", \\[\\d+,\\d+(, \\d+,\\d+){4}\\]\\).*"));
			}
		}
	}
}
