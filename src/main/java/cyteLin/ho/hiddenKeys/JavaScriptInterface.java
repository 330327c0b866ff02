/*
 * Methods the level pages call through "jsAndroid". These calls arrive off the UI thread, so
 * found, openUrl, setStatusText, again and levelOver post a Message to a HiddenKeysActivity
 * Handler. The context must be a HiddenKeysActivity, because every call casts to it.
 */
package cyteLin.ho.hiddenKeys;

import android.content.Context;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;

/**
 * Bridge exposed to the level pages as "jsAndroid".
 */
public class JavaScriptInterface {
	Context mContext;

	JavaScriptInterface(Context c) {
		mContext = c;
	}

	@JavascriptInterface
	public void setProgress(int progress)
	{
		ProgressBar bar=((HiddenKeysActivity)mContext).getProgressBar();
		// The maximum is fixed at 5, so progress is read as a count out of five.
		bar.setMax(5);
		bar.setProgress(progress);
	}

	@JavascriptInterface
	public void found()
	{
		Message msg= new Message();
		msg.obj="";
		((HiddenKeysActivity)mContext).scoresHandler.sendMessage(msg);
	}

	@JavascriptInterface
	public void openUrl(String url)
	{
		Message msg= new Message();
		msg.obj=url;
		((HiddenKeysActivity)mContext).openUrl.sendMessage(msg);
	}

	@JavascriptInterface
	public void setStatusText(String text)
	{
		Message msg= new Message();
		msg.obj=text;
		((HiddenKeysActivity)mContext).mHandler.sendMessage(msg);
	}

	@JavascriptInterface
	public void again(String gameName)
	{
		Message msg= new Message();
		// "rings" restarts at the first local level. Any other name becomes a server page address,
		// which openUrl loads directly because it contains "http".
		if (gameName.equals("rings"))
			msg.obj="lvl1.html";
		else
			msg.obj="http://m.puzzleserver.example/find/"+gameName+"/1.html";
		((HiddenKeysActivity)mContext).openUrl.sendMessage(msg);
	}
	
	@JavascriptInterface
	public void levelOver(int lvl)
	{
		// Level-over reports are dropped once the timer has ended the game.
		if (!GameSettings.isGameOver) {			
			Message msg= new Message();
			msg.obj=String.valueOf(lvl);
			((HiddenKeysActivity)mContext).levelOverHandler.sendMessage(msg);
		}
	}

	@JavascriptInterface
	public String getServerUrl() {
		return GameSettings.serverUrl;
	}

}
