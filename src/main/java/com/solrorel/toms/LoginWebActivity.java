/*
 * Shows a web portal in a WebView and lets the page's scripts talk to the activity through a
 * JavaScript bridge object. Page scripts call bridge methods to set the activity result, finish,
 * load another URL or show a toast, and each call is posted to the UI thread. The WebView client
 * keeps links to other hosts out of the WebView and records load errors in perror. After each page
 * finishes, it hides or shows the WebView according to the page title and that flag.
 * Pull-to-refresh reloads the page, and Back walks the WebView history before leaving.
 */
package com.solrorel.toms;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.solrorel.toms.app.AppActivity;
import com.smart.data.Nson;

public class LoginWebActivity extends AppActivity {

	private WebView myWebView;
	private SwipeRefreshLayout swipeRefreshLayout;
    private Bitmap bitBitmap = null;
	/**
	 * Set by onReceivedError and read, then cleared, by onPageFinished; it lives on the activity
	 * so the inner client can share it.
	 */
	private boolean perror = false; 
	private static final String HOME = "https://portal.example/app/tomcat";
	
	@Override
	public void onBackPressed() { 
		// Back moves through the pages visited inside the WebView first and only leaves the
		// activity when there is no history left.
		if(myWebView.canGoBack()) {
			myWebView.goBack();
		} else { 
			super.onBackPressed();
		} 
	}
	
	@Override 
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.defwebactivity);
		setTitleUp("TOMCAT BARCODE"); 
		
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
		myWebView = (WebView) findViewById(R.id.wview);
		WebSettings webSettings = myWebView.getSettings();
		
	    webSettings.setJavaScriptEnabled(true);
	    webSettings.setAllowFileAccessFromFileURLs(true);
	    webSettings.setAllowUniversalAccessFromFileURLs(true);
        // Registered before the first loadUrl so the page's scripts can reach the bridge from the
        // first page onward.
        myWebView.addJavascriptInterface(new WebAppInterface(this), "Tomcat");

	    // The client gets the refresh layout so it can stop the refresh indicator once a page
	    // finishes.
	    myWebView.setWebViewClient(new AppWebViewClients(swipeRefreshLayout));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
		/** 
		 * SwipeRefreshLayout 
		 */ 
		
	    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
	        @Override
	        public void onRefresh() {
	            // A reload ends in onPageFinished again, which is where the refreshing indicator
	            // is turned off.
	            myWebView.reload();
	        }
	    }); 
	    
	       myWebView.loadUrl(HOME);

	}
	 

	
	public class AppWebViewClients extends WebViewClient { 
		private SwipeRefreshLayout swipeRefreshLayout; 
		public AppWebViewClients(SwipeRefreshLayout swipeRefreshLayout){
			this.swipeRefreshLayout = swipeRefreshLayout; 
		}
		
		  @Override
		  public boolean shouldOverrideUrlLoading(WebView view, String url) {
		  // Only the portal's own pages load here, where the Tomcat bridge is; others open outside.
		  if (!Uri.parse(HOME).getHost().equalsIgnoreCase(Uri.parse(url).getHost())) {
			  // Uri.getHost returns null for a URL without an authority, and
			  // equalsIgnoreCase(null) is false, so such URLs are also handed to ACTION_VIEW;
			  // returning true keeps them out of the WebView.
			  startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			  return true;
		  }
		  // Same-host pages are loaded here and the view is made visible again, in case an earlier
		  // error page had hidden it.
		  view.loadUrl(url); 
		  view.setVisibility(View.VISIBLE);
		  return true;
		  } 

		  @Override
		  public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
		        super.onReceivedError(view, errorCode, description, failingUrl) ;
		        Log.i("Web",description);
				if (description.contains("net::ERR_INTERNET_DISCONNECTED")) {
					perror = true;
					 
				} 
				// Marks the current load as failed so the following onPageFinished keeps the
				// WebView hidden.
				perror = true;
		    }
		  
		  @Override  
		  public void onPageFinished(WebView view, String url) {
			  super.onPageFinished(view, url);
				Log.i("Web",view.getTitle()); 
				// The title checks run before perror, so a known error title shows its toast even
				// when onReceivedError also fired.
				if (view.getTitle().contains("Web page not available")) {
					Toast.makeText(view.getContext(), "Periksa Jaringan Internet anda", Toast.LENGTH_SHORT).show();	
					view.setVisibility(View.INVISIBLE); 
				 
				} else if (view.getTitle().contains("404 Not Found")) {
					view.setVisibility(View.INVISIBLE);
					Toast.makeText(view.getContext(), "Terjadi Kendala di Server", Toast.LENGTH_SHORT).show();	 
					
				} else if (perror) { 
					view.setVisibility(View.INVISIBLE);
				}else {
					view.setVisibility(View.VISIBLE); 
					// getStringExtra returns "" when the extra is missing, so the title bar keeps
					// its text unless "autotitle" is "true", and an empty page title is never
					// copied.
					if (getStringExtra("autotitle").equalsIgnoreCase("true")) {
						if (!view.getTitle().equalsIgnoreCase("")) { 
							TextView textView = (TextView) findViewById(R.id.txtTitle);
							textView.setText(view.getTitle());
						}
				   }  	 
				} 
				// The refresh indicator is stopped after every page, whether it failed or not.
				if(swipeRefreshLayout != null)
			  		swipeRefreshLayout.setRefreshing(false);  
				
				// Clearing the flag here limits an error to the page that produced it.
				perror = false;
						 
							
		  } 
	} 
	
	/**
	 * Returns "" instead of null, so callers can call equalsIgnoreCase on the result without a
	 * null check.
	 */
	public String getStringExtra(String data) { 
		if (getIntent() != null) {
			if (getIntent().getStringExtra(data) !=  null)
				return getIntent().getStringExtra(data); 
		}  
		return "";
	}

	/**
	 * Serializes a freshly created Nson object, so no data from the activity goes into it.
	 */
	public String getSession() {
		Nson nson = Nson.newObject();
		return nson.toJson();
	}
	
	   public class WebAppInterface {
	        Context mContext;
	        WebAppInterface(Context c) {
	            mContext = c;
	        }
	        
	        @JavascriptInterface
	        public void finish() {
	        	// Bridge methods are called off the main thread, so every UI or activity call is
	        	// posted with runOnUiThread.
	        	runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
			        	LoginWebActivity.this.finish();
					}
				});
	        }
	        
	        @JavascriptInterface
	        public void result(int rescode) { 
	        	runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
			        	setResult(rescode);
					}
				});
	        } 
	        @JavascriptInterface
	        public void result(int rescode, String rest) {
	        	runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						final Intent intent = new Intent();
						// Each top-level key of the JSON becomes a string extra; for example
						// '{"id":"7"}' gives an extra "id" with the value "7".
						Nson nson = Nson.readJson(rest);
						Nson keys = nson.getObjectKeys();
						for (int i = 0; i < keys.size(); i++) { 
							intent.putExtra(keys.getData(i).asString(), nson.getData(keys.getData(i).asString()).asString());
						}
			        	setResult(rescode, intent);					
			        	}
				});
	        }    
	        @JavascriptInterface
	        public void onlogin(final String result) {
	        	runOnUiThread(new Runnable() {
					
					@Override
					public void run() { 
						Intent intent = new Intent();
						intent.putExtra("result", result);
						LoginWebActivity.this.setResult(RESULT_OK, intent);
						// This unqualified finish() resolves to WebAppInterface.finish(), which
						// posts a second runnable that finishes the activity.
						finish();
					}
				});
	        } 
	        @JavascriptInterface
	        public void loadUrl(final String obj) {	        	 
	        	runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						LoginWebActivity.this.myWebView.loadUrl(obj);
					}
				});
	        }  
	        @JavascriptInterface
	        public void alert(final String obj) { 
	        	runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
			            // mContext is the activity passed in at registration.
			            Toast.makeText(mContext, obj, Toast.LENGTH_SHORT).show();					
					}
				});
	        }  

	        public String getSession(){ 
	        	Nson nson = Nson.newObject(); 
	            return nson.toJson();
	        }
	}  
 
	  
}
