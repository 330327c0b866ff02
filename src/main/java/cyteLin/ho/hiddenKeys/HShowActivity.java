/*
 * Shows a server page of badges or high scores in a WebView, chosen by the "type2" extra that
 * MenuActivity sets. The query carries GameSettings.userUq, plus the game id for high scores. A
 * banner ad is added to the frAds frame.
 */
package cyteLin.ho.hiddenKeys;

import android.app.Activity;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class HShowActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hshow);
		
		WebView wv=(WebView) findViewById(R.id.hWebView);		
		wv.getSettings().setDatabaseEnabled(false);
		wv.getSettings().setPluginsEnabled(true);
		wv.getSettings().setBuiltInZoomControls(false);		
		wv.getSettings().setSupportMultipleWindows(false);
		wv.getSettings().setSupportZoom(false);
		
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setUserAgentString("cytelin.hog");
		
		// With no extras nothing is loaded, and any "type2" value other than "badges" opens the
		// high-score page.
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			String type2=extras.getString("type2");
			if ((type2.equals("badges"))) 
				wv.loadUrl(GameSettings.serverUrl+"view-badges.php?uuq="+GameSettings.userUq);
			else
				wv.loadUrl(GameSettings.serverUrl+"view-highscores.php?gid="+GameSettings.gameId+"&uuq="+GameSettings.userUq);
		}
		
		
		// A zero-length animation with fill-after sets the WebView straight to 95% opacity and
		// keeps it there.
		AlphaAnimation alpha = new AlphaAnimation(0F, 0.95F);      
		alpha.setDuration(0); 
		alpha.setFillAfter(true);           
		wv.startAnimation(alpha);
		
		AdView av=new AdView(this, AdSize.BANNER, GameSettings.adMobId);
		FrameLayout layout = (FrameLayout)findViewById(R.id.frAds);
		layout.addView(av);
		AdRequest request = new AdRequest();
		av.loadAd(request);
	}	
}
