package cyteLin.ho.hiddenKeys;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;

import gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game here: runs the game server stand-in, points the game at it, opens the menu as
 * Android does and prints what it shows. Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		GameServer server = new GameServer(0);
		GameSettings.serverUrl = server.url();
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		MenuActivityTest.recommendOf(menu);
		for (int id : new int[] { R.id.button1, R.id.btnRelaxed, R.id.btnBadges, R.id.btnHighscores, R.id.btnRecommend }) {
			Button button = (Button) menu.findViewById(id);
			System.out.println("Button " + button.getText() + ": " + (button.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
		}
		View recommend = menu.findViewById(R.id.btnRecommend);
		if (recommend.getVisibility() == View.VISIBLE) {
			recommend.performClick();
			System.out.println("A tap on the recommended game opens " + shadowOf(menu).getNextStartedActivity().getDataString());
		}
		System.out.println("Player id: " + GameSettings.userUq);
		server.stop();
	}
}
