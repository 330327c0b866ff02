/*
 * Static state shared by all activities and the JavaScript bridge: server address, ids, level
 * count, mode and game-over flags.
 */
package cyteLin.ho.hiddenKeys;

public class GameSettings {
	public static String adMobId="YOUR_ADMOB_PUBLISHER_ID";

	public static int gameId=2;
	public static String serverUrl="http://m.puzzleserver.example/v2/";
	
	public static boolean isRelaxedMode=false;
	
	public static String userUq="";

	public static boolean isGameOver=false;
	
	public static int maxLevel=20;
}
