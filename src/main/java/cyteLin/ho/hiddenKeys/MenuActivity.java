/*
 * The entry menu. onCreate stores the user id from Utils in GameSettings.userUq, starts showAds on
 * a background thread, and wires buttons: two set GameSettings.isRelaxedMode before opening
 * HiddenKeysActivity, two pass "badges" or "highscores" to HShowActivity. showAds posts to the
 * server and reads the XML reply for url and img_url. It then downloads the image and draws it
 * onto the recommend button's background bitmap. The button is hidden, or its new background set,
 * through runOnUiThread.
 */
package cyteLin.ho.hiddenKeys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import cyteLin.ho.HoLibrary.Utils;

public class MenuActivity extends Activity {
	
	/**
	 * Returns the response stream only for HTTP 200. Any other status, or an exception after the
	 * connection is opened (including a failed HttpURLConnection cast), yields null, so callers
	 * must check. Exceptions from building the URL or opening the connection propagate as
	 * IOException.
	 */
	private InputStream OpenHttpConnection(String strURL) throws IOException{        
		InputStream inputStream = null;        
		URL url = new URL(strURL);        
		URLConnection conn = url.openConnection();         
		try{            
			HttpURLConnection httpConn = (HttpURLConnection)conn;            
			httpConn.setRequestMethod("GET");            
			httpConn.connect();             
			if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {                
				inputStream = httpConn.getInputStream();            
			}        
		}         
		catch (Exception ex)         {        }         
		return inputStream;    
	} 
	
	/** Fetches the recommended game from the server and puts its image on the recommend button; runs off the UI thread. */
	public void showAds() {		
	    	// Kept as the reply when the request fails. It still parses, but it has no url
	    	// element, so the button ends up hidden.
	    	String line = "<results status=\"error\"><msg>Can't connect to server</msg></results>";
		    try{
		            DefaultHttpClient httpclient = new DefaultHttpClient();
		            // The user and game ids go in the query string of a POST with no body.
		            HttpPost httppost = new HttpPost(GameSettings.serverUrl+"api-start.php?"+ "uuq="+GameSettings.userUq+"&gid="+GameSettings.gameId);
		            HttpResponse response = httpclient.execute(httppost);
		            HttpEntity entity = response.getEntity();
		            line = EntityUtils.toString(entity);
		    } 		               
		    catch (UnsupportedEncodingException e2) {
			} catch (MalformedURLException e2) {
			} catch (IOException e2 ) {
			}
	    	Document doc;
	        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	        
	        try { 
	        DocumentBuilder db = factory.newDocumentBuilder(); 
	        InputSource is2 = new InputSource(); 
	        is2.setCharacterStream(new StringReader(line)); 
	        doc = db.parse(is2); 
	
	        } catch (ParserConfigurationException e) { 
	        System.out.println("XML parse error: " + e.getMessage()); 
	        return; 
	        } catch (SAXException e) { 
	        System.out.println("Wrong XML file structure: " + e.getMessage()); 
	        return; 
	        } catch (IOException e) { 
	        System.out.println("I/O exeption: " + e.getMessage()); 
	        return; 
	        } 
	    	
	    	NodeList nodes;
	    	nodes = doc.getElementsByTagName("url");
			final Button btnRecommend= (Button)findViewById(R.id.btnRecommend);
			final Runnable hideRecommend=new Runnable() {
				public void run() {
					btnRecommend.setVisibility(View.INVISIBLE);
				}
			};
			// Exactly one url element is required; zero or several hide the recommend button and
			// stop here.
			if ((nodes.getLength()!=1)) {
				runOnUiThread(hideRecommend);
				return;
			}
	    	final String url=nodes.item(0).getChildNodes().item(0).getNodeValue();
	    	
	    	nodes = doc.getElementsByTagName("img_url");
	    	// Once a url is present, the first img_url element is read without a length check.
	    	String imgUrl=nodes.item(0).getChildNodes().item(0).getNodeValue();
			// decodeResource gives an immutable bitmap, and Canvas needs a mutable one, so the
			// button background is copied as ARGB_8888.
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btns_0000_recommend).copy(Bitmap.Config.ARGB_8888, true);
			Bitmap bitmap2;
			try {
				InputStream in=OpenHttpConnection(imgUrl);
				if (in == null) {
					runOnUiThread(hideRecommend);
					return;
				}
				BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				bmOptions.inSampleSize = 1;
				bitmap2 = BitmapFactory.decodeStream(in, null, bmOptions);
				in.close();				
				if (bitmap2 == null) {
					runOnUiThread(hideRecommend);
					return;
				}
				// The click handler is attached only after the image has decoded, and it opens the
				// recommended url with ACTION_VIEW.
				btnRecommend.setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			        	startActivity(browserIntent);				
					}
				});	
			} catch (IOException e1) {
				runOnUiThread(hideRecommend);
				return;
			}

			// draw the downloaded image inside the frame of the button background
			Canvas canvas = new Canvas(bitmap);			
			// Source area: the top-left 163 by 163 pixels of the downloaded image, whatever its
			// real size.
			Rect tmpRect=new Rect();
			tmpRect.left=0;
			tmpRect.top=0;
			tmpRect.right=163;
			tmpRect.bottom=163;
			
			Rect tmpRect2=new Rect();
			// The target square scales with the background width, starting 8/179 in and spanning
			// 163/179. A 179 px background gives (8,8) to (171,171); a 358 px one gives (16,16) to
			// (342,342). The width is used for both axes.
			int imageWidth=bitmap.getWidth()*163/179;
			int imageX=bitmap.getWidth()*8/179;
			tmpRect2.left=imageX;
			tmpRect2.top=imageX;
			tmpRect2.right=imageX+imageWidth;
			tmpRect2.bottom=imageX+imageWidth;
			
			canvas.drawBitmap(bitmap2, tmpRect, tmpRect2, new Paint());
			
			// The drawable is built on the worker thread, but only installed on the button inside
			// runOnUiThread.
			final Drawable drawable = new BitmapDrawable(bitmap);			
			runOnUiThread(new Runnable() {
				public void run() {
					btnRecommend.setBackgroundDrawable(drawable);
				}
			});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);
		Utils u=new Utils();
		// Runs before the thread starts, so userUq is set before showAds builds its query.
		GameSettings.userUq=u.getUq(this);
		
		// showAds does network I/O and bitmap decoding, so it runs on its own thread while the
		// menu stays responsive.
		new Thread(new Runnable() {
			public void run() {
				showAds();
			}
		}).start();
		
		Button next = (Button) findViewById(R.id.button1);
		next.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View view) {
		    	// The mode flag is static and is read by HiddenKeysActivity in onCreate, so it
		    	// must be set before the activity starts.
		    	GameSettings.isRelaxedMode=false;
		        Intent myIntent = new Intent(view.getContext(), HiddenKeysActivity.class);		        
		        startActivityForResult(myIntent, 0);
		    }
		});	
		
		Button btnRelaxed = (Button) findViewById(R.id.btnRelaxed);
		btnRelaxed.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View view) {
		    	GameSettings.isRelaxedMode=true;
		        Intent myIntent = new Intent(view.getContext(), HiddenKeysActivity.class);		        
		        startActivityForResult(myIntent, 0);
		    }
		});	
		
		Button btnBadges = (Button) findViewById(R.id.btnBadges);
		btnBadges.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View view) {		    	
		        // The "type2" extra selects the page that HShowActivity loads.
		        Intent myIntentBa = new Intent(view.getContext(), HShowActivity.class);
		        myIntentBa.putExtra("type2", "badges");
		        startActivityForResult(myIntentBa, 0);
		    }
		});	
		
		Button btnHighscores = (Button) findViewById(R.id.btnHighscores);
		btnHighscores.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View view) {
		    	Intent myIntentHi = new Intent(view.getContext(), HShowActivity.class);
		    	myIntentHi.putExtra("type2", "highscores");
		    	startActivityForResult(myIntentHi, 0);
		    }
		});	
	}
	
}
