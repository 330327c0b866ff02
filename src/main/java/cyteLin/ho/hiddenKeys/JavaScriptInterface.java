package cyteLin.ho.hiddenKeys;

import android.content.Context;
import android.os.Message;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * Bridge exposed to the level pages as "jsAndroid".
 */
public class JavaScriptInterface {
	Context mContext;

	JavaScriptInterface(Context c) {
		mContext = c;
	}

	public void setProgress(int progress)
	{
		ProgressBar bar=((HiddenKeysActivity)mContext).getProgressBar();
		bar.setMax(5);
		bar.setProgress(progress);
	}

	public void found()
	{
		Message msg= new Message();
		msg.obj="";
		((HiddenKeysActivity)mContext).scoresHandler.sendMessage(msg);
	}

	public void openUrl(String url)
	{
		Message msg= new Message();
		msg.obj=url;
		((HiddenKeysActivity)mContext).openUrl.sendMessage(msg);
	}

	public void setStatusText(String text)
	{
		Message msg= new Message();
		msg.obj=text;
		((HiddenKeysActivity)mContext).mHandler.sendMessage(msg);
	}

	public void again(String gameName)
	{
		WebView w=((HiddenKeysActivity)mContext).getBrowser();
		if (gameName.equals("rings"))
			w.loadUrl("file:///android_asset/lvl1.html");
		else
			w.loadUrl("http://m.puzzleserver.example/find/"+gameName+"/1.html");
	}
	
	public void levelOver(int lvl)
	{
		if (!GameSettings.isGameOver) {			
			Message msg= new Message();
			msg.obj=String.valueOf(lvl);
			((HiddenKeysActivity)mContext).levelOverHandler.sendMessage(msg);
		}
	}

	public String getServerUrl() {
		return GameSettings.serverUrl;
	}

}
