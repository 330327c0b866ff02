/*
 * Runs one game session. onCreate loads a random level page from the assets folder into a WebView
 * and exposes JavaScriptInterface to it as "jsAndroid". The page's calls reach the Handler fields,
 * which run on the thread that created the activity; they count finds, open URLs and switch
 * levels. Timed mode starts a five-minute MyCount once the "Ready?" dialog is answered, and ends
 * by setting GameSettings.isGameOver and loading the server score page. Relaxed mode has no timer
 * and ends after 50 finds.
 */
package cyteLin.ho.hiddenKeys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class HiddenKeysActivity extends Activity {
	
	/**
	 * Assigned in onCreate and later written by MyCount on each tick and when it finishes.
	 */
	TextView txtTimer;
	
	@Override
	public void onBackPressed() {				
		if (counter!=null) counter.cancel();
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
		

		txtTimer=(TextView) findViewById(R.id.txtTimer);

        WebView wv=(WebView) findViewById(R.id.webView1);		
		wv.getSettings().setDatabaseEnabled(false);
		wv.getSettings().setPluginsEnabled(true);
		wv.getSettings().setBuiltInZoomControls(false);		
		wv.getSettings().setSupportMultipleWindows(false);
		wv.getSettings().setSupportZoom(false);
		
		wv.getSettings().setJavaScriptEnabled(true);
		
		wv.getSettings().setUserAgentString("cytelin.hog");

		
		JavaScriptInterface jsi=new JavaScriptInterface(this);
		wv.addJavascriptInterface(jsi, "jsAndroid");
		
		// Math.random() is in [0, 1), so multiplying by maxLevel 20 and taking the ceiling gives
		// level numbers up to 20; for example 0.42 gives 8.4, then lvl9.html.
		int goTo=(int) Math.ceil(Math.random()*GameSettings.maxLevel);
		wv.loadUrl(getGameUrl()+"lvl"+goTo+".html");
		
		
		AdView av=new AdView(this, AdSize.BANNER, GameSettings.adMobId);
		FrameLayout layout = (FrameLayout)findViewById(R.id.frameLayout1);
		layout.addView(av);
		AdRequest request = new AdRequest();
		av.loadAd(request);
		
		
		// One alpha animation fades both the layout and the WebView from transparent to 95% over
		// 2.5 seconds, and fill-after holds them at 95%.
		AlphaAnimation alpha = new AlphaAnimation(0F, 0.95F);      
		alpha.setDuration(2500); 
		alpha.setFillAfter(true);
		RelativeLayout ar=(RelativeLayout) findViewById(R.id.RelativeLayout1);
		ar.startAnimation(alpha);
		wv.startAnimation(alpha);				
		
		// Relaxed mode shows a found-object count out of 50 instead of a clock, leaves the WebView
		// enabled and starts no timer.
		if (GameSettings.isRelaxedMode) {
			TextView v=(TextView) findViewById(R.id.txtScore);
			v.setText("Objects: 0/50");
			
			txtTimer.setText("Relaxed Mode");
			
			GameSettings.isGameOver=false;
		}
		else
		{
            // The WebView stays disabled until the dialog is answered; OK and cancel run the same
            // steps, so backing out of the dialog still starts the game.
            wv.setEnabled(false);
			new AlertDialog.Builder(this)
                            .setMessage("Ready?")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {                
								@Override
								public void onClick(DialogInterface dialog, int which) {
									GameSettings.isGameOver = false;									
									// 300000 ms with 1000 ms ticks is a five-minute countdown
									// whose label updates once a second.
									counter = new MyCount(300000, 1000);
									counter.start();
									
									WebView w=(WebView) findViewById(R.id.webView1);
									w.setEnabled(true);
									
									TextView v=(TextView) findViewById(R.id.txtScore);
									v.setText("Score: 0");
								}			
							})
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {									
								@Override
								public void onCancel(DialogInterface dialog) 
								{
									GameSettings.isGameOver = false;									
									counter = new MyCount(300000, 1000);
									counter.start();
									
									WebView w=(WebView) findViewById(R.id.webView1);
									w.setEnabled(true);
									
									TextView v=(TextView) findViewById(R.id.txtScore);
									v.setText("Score: 0");
								}
							})
                            .show();		
			
		}
	}
	
	/**
	 * Base for local level files; openUrl and levelOverHandler prepend it to bare file names.
	 */
	public String getGameUrl() {
		return "file:///android_asset/";
	}
	
	public WebView getBrowser(){
		return (WebView)findViewById(R.id.webView1);
	}
	
	
	public Activity getActivity(){
		return this;
	}
	
	public ProgressBar getProgressBar(){
		return (ProgressBar)findViewById(R.id.progressBar1);
	}

	
	/**
	 * Receives the messages posted by setStatusText; the body does nothing with them.
	 */
	public Handler mHandler = new Handler() {	
		public void handleMessage(Message msg) {
				
		}
		
	};
	
	public Handler openUrl = new Handler() {	
		public void handleMessage(Message msg) {
			WebView w=getBrowser();
			String url=(String) msg.obj;
			// Any URL not containing "http" is treated as a file name and resolved against
			// getGameUrl(), so "lvl1.html" loads the bundled level.
			if (url.indexOf("http")==-1)
				w.loadUrl(getGameUrl()+url);
			else
				w.loadUrl(url);
		}
		
	};
	
	public Handler levelOverHandler = new Handler() {	
		public void handleMessage(Message msg) {	
				WebView wv=getBrowser();
				
				// In relaxed mode, after 50 finds, the next finished level shows a game-over
				// dialog whose OK closes the activity. Every other case, including all of timed
				// mode, loads a new level.
				if ((GameSettings.isRelaxedMode)&&(scores>49)) {					
					wv.setEnabled(false);
					new AlertDialog.Builder(getActivity())
                                .setMessage("Game Over\n\nPress OK to return to the menu.")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {                
									@Override
									public void onClick(DialogInterface dialog, int which) {
										finish();                       			
									}			
								})                            
                                .show();
				}
				else
				{
					// msg.obj holds the finished level number as text, as sent by
					// JavaScriptInterface.levelOver.
					int lvl=Integer.valueOf((String) msg.obj);
					int newLvl=lvl;
					// pick a different random level than the one just finished
					while (newLvl==lvl) {
						newLvl=(int) Math.ceil(Math.random()*GameSettings.maxLevel);
					}
					wv.loadUrl(getGameUrl()+"lvl"+newLvl+".html");
				}
		}
		
	};
	
	public Handler scoresHandler = new Handler() {	
		public void handleMessage(Message msg) {
				// Finds reported after the timer has run out are ignored; scores starts at 0 for
				// each activity instance.
				if (!GameSettings.isGameOver) {
					scores++;
					TextView v=(TextView) findViewById(R.id.txtScore);
					if (GameSettings.isRelaxedMode)
						v.setText("Objects: " + String.valueOf(scores)+"/50");
					else
						v.setText("Score: " + String.valueOf(scores));
				}
		}
		
	};
	
	int status=0;
	ImageView img=null;
	ImageView p2=null;
	RelativeLayout aLayout;
	public int scores=0;
	/**
	 * Stays null until the timed game starts, which is why onBackPressed and onDestroy check it
	 * before cancelling.
	 */
	public MyCount counter=null;
	
	@Override
	public void onDestroy() {
		if (counter!=null) counter.cancel();
		super.onDestroy();
	}	
	
	
	/**
	 * Inner, not static, so the callbacks can reach txtTimer, scores and findViewById on the
	 * running activity.
	 */
	public class MyCount extends CountDownTimer{     
		
        public MyCount(long millisInFuture, long countDownInterval) {           
            super(millisInFuture, countDownInterval);       
        }       
        
        @Override       
        public void onFinish() {            
        	// At time-out the label shows dashes, and isGameOver stops further scoring and level
        	// changes. The server score page then receives the user id, game id and final score.
        	txtTimer.setText("Time: ---");
        	
        	GameSettings.isGameOver=true;

        	WebView wv=(WebView) findViewById(R.id.webView1);
        			
    		wv.loadUrl(GameSettings.serverUrl+"show-score.php?uuq="+GameSettings.userUq+"&gid="+GameSettings.gameId+"&score="+scores);        	
        }       
        
        @Override       
        public void onTick(long millisUntilFinished) {           
        	// Integer division truncates; for example 185400 ms left gives 185 s, which is 3 min
        	// and 5 s, shown as "Time: 3m 5s".
        	int time=(int) ((millisUntilFinished) / 1000);
        	int min=time/60;
        	int sec=time-min*60;        	
        	
            txtTimer.setText("Time: "+min+"m "+sec+"s");       
        }    
    }
}
