/*
 * A launcher screen that sets up three interstitial ad sources, shows tappable store links for
 * listed packages that are not installed, and keeps those icons animated from a background thread.
 * onCreate counts launches in SharedPreferences. Every third launch it chains DownloadTask, which
 * reads a short remote text to pick a package, into DownloadTask2, which fetches an image for
 * HouseAdsDialog; other launches show a StartApp splash. showAds tries the AppNext interstitial
 * first on API 14+ and falls back to AdMob. The shake thread runs while shakingIcons is true and
 * it is the current shakeThread; onPause clears the flag and onResume starts a replacement.
 */
package us.cybetix.level.smokers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.splash.SplashConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FirstRun extends Activity {
	public static final String STARTAPPID="YOUR_STARTAPP_APP_ID";
	public static final String APPNEXTID="YOUR_APPNEXT_PLACEMENT_ID";
	public static final String ADMOBID="YOUR_ADMOB_AD_UNIT_ID";
	private Animation showFromTop,bounce,upDown;
	private static Thread shakeThread;
	private LinearLayout houseapps;
	/**
	 * Starts true so that the onResume following onCreate sees a thread already running and does
	 * not start a second one.
	 */
	private boolean shakingIcons=true;
	/**
	 * Flipped after every posted animation, so bounce and upDown alternate across icons.
	 */
	private boolean animationType=true; 
	/**
	 * Read in parallel with iconsInOrder by index in onCreate, so both arrays must keep the same
	 * length and order.
	 */
	public static String[] packagesInOrder =
		{"us.kitchen.weight.smokers","us.modern.thermometer.smokers","us.whistle.phone.finder.smokers","us.smokers.megazoom",
		"us.virtual.beer.alcohol.free.smokers","us.smokers.fakecall","us.clap.phone.finder.smokers","us.smokers.spideronphone",
	    "us.clothes.body.scanner.naked.smokers","us.universalapps.smoke.virtual.cigarette","us.universalapps.virtua.lighter.cigarette",
	    "us.sandtimer.hourglass.smokers"};
	
	public static int[] iconsInOrder =
				{R.drawable.weight,R.drawable.thermo,R.drawable.whistlephonefinder,R.drawable.zoom,R.drawable.beer,R.drawable.fakecall,
				 R.drawable.clapphone,R.drawable.spider,R.drawable.bodyscan,R.drawable.cigarette,R.drawable.lighter,
				 R.drawable.hourglass};
	
	/**
	 * onCreate always adds at least one view here, either the fallback image or the first missing
	 * package, so the shake runnable never calls nextInt with zero.
	 */
	private List<ImageView> iconsViews=new ArrayList<ImageView>();
	
	/**
	 * Created on the main thread, so runnables posted from the shake thread run on the UI thread,
	 * where views may be animated.
	 */
	private Handler mHandler=new Handler();
	
	private int timeBetweenShakes=5000;
	
	/**
	 * Alias of the activity for use inside anonymous listeners, where this would refer to the
	 * listener.
	 */
	private Context c=this; 
	
	private StartAppAd startAppAd = new StartAppAd(this);
	
	/**
	 * getPackageInfo throws NameNotFoundException for an absent package, so found becomes true
	 * only when the lookup succeeds.
	 */
	private boolean isPackageInstalled(String packagename, Context context) {
		 boolean found=false;
			 PackageManager pm = context.getPackageManager();
			    try {
			        pm.getPackageInfo(packagename,PackageManager.GET_ACTIVITIES);
			        found=true;
			    } catch (NameNotFoundException e) {
			        found=false;
			    }
			    return found;
			}
	
	@Override
	protected void onPause() {
		// A thread that is sleeping finishes its sleep, posts one more animation, and then fails
		// the loop check and exits.
		shakingIcons=false;
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		if(!shakingIcons){//If thread is already working, don't create other
		shakingIcons=true;//enable threads
		// Any older thread still sleeping compares this field with itself, so once it points to
		// the new thread the old one leaves its loop even though shakingIcons is true again.
		shakeThread=null;
		if(bounce!=null && iconsViews!=null){
				shakeThread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						// Both conditions are required: the flag stops the loop on pause, and the
						// identity check stops threads that have been replaced.
						while(shakingIcons && shakeThread==Thread.currentThread()){
							try {
							Thread.sleep(timeBetweenShakes);	
							mHandler.post(new Runnable() {
				    			 @Override
								public void run() {
				    				int tmp=new Random().nextInt(iconsViews.size());  					
				    				if(animationType){
					    				iconsViews.get(tmp).startAnimation(bounce);
					    			}else{
					    				iconsViews.get(tmp).startAnimation(upDown);
					    			}
				    				animationType=!animationType;
								}
				    		});
							} catch (Exception e) {
								
							}
						}
					}
				});
				shakeThread.start();
	    	}
		}
		super.onResume();
	}
	
	private InterstitialAd mInterstitialAd;
	
	@SuppressWarnings("deprecation")
	private void showAds(){
	    // interstitial_Ad is created only on API 14 and above in onCreate, so older devices use
	    // only AdMob.
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)  {
	    	  if(interstitial_Ad.isAdLoaded()){
	    		  	interstitial_Ad.showAd(); 
	    			// Requests the next AppNext ad right after showing one, so the next call can
	    			// find it loaded.
	    			interstitial_Ad.loadAd();
	    	  }else{
	    		  // AdMob is shown only if ready, but new AdMob and AppNext requests are made
	    		  // either way, preparing both for the next call.
	    		  if (mInterstitialAd.isLoaded()) {
				     mInterstitialAd.show();
				  }
				  AdRequest adRequest = new AdRequest.Builder()
					.build();
				  mInterstitialAd.loadAd(adRequest);
				  interstitial_Ad.loadAd();
	    	  }
	    }else{
		  if (mInterstitialAd.isLoaded()) {
		     mInterstitialAd.show();
		  }
		  AdRequest adRequest = new AdRequest.Builder()
			.build();
		  mInterstitialAd.loadAd(adRequest);
	    }
	  }
	
	private SharedPreferences prefs;
	@Override
	public void onBackPressed(){
		// StartApp is told about the back press before the default handling finishes the activity.
		startAppAd.onBackPressed();
		super.onBackPressed();
	}
	
	private Interstitial interstitial_Ad;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
			    WindowManager.LayoutParams.FLAG_FULLSCREEN,
			    WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	    StartAppSDK.init(this, STARTAPPID, BuildConfig.DEBUG);
	    prefs=this.getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
	    // The launch counter is read before being incremented, so counts 0, 3, 6 take the house-ad
	    // path; for example, a count of 4 gives 4 % 3 = 1 and shows the splash.
	    long runned=prefs.getLong("runned", 0);
	    if(runned%3==0){
		    DownloadTask downloadTask = new DownloadTask(this);
		    downloadTask.execute("http://houseads.example/promo.html");
	    }else{
	    	StartAppAd.showSplash(this, savedInstanceState,
	   		    new SplashConfig()
	   		        .setTheme(SplashConfig.Theme.GLOOMY));
	    }
	    // commit writes synchronously, so the new count is stored before the layout is built.
	    prefs.edit().putLong("runned", prefs.getLong("runned", 0)+1).commit();
		setContentView(R.layout.activity_launcher);
		//Google Ads and AppNext
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(ADMOBID);
		AdRequest adRequest = new AdRequest.Builder()
		.build();
		mInterstitialAd.loadAd(adRequest);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
		      interstitial_Ad = new Interstitial(this, APPNEXTID);
		      interstitial_Ad.loadAd();
		      // If AppNext fails to load, AdMob is shown when ready and then reloaded, just like
		      // the fallback in showAds.
		      interstitial_Ad.setOnAdErrorCallback(new OnAdError() {
		          @Override
		          public void adError(String error){
		    		  if (mInterstitialAd.isLoaded()) {
		    		     mInterstitialAd.show();
		    		  }
		    		  AdRequest adRequest = new AdRequest.Builder()
		    			.build();
		    		  mInterstitialAd.loadAd(adRequest);
		          }});
		}
		final ImageView level = (ImageView) findViewById(R.id.imageView1);
		final ImageView share = (ImageView) findViewById(R.id.imageView2);
		level.setOnClickListener(new View.OnClickListener() {
    		 @Override
			public void onClick(View v) {
				startActivity(new Intent(c, L.class));
			}
		});
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
					sharingIntent.setType("text/plain");
					// Shares the store page link of this app's own package.
					String shareBody = "https://play.google.com/store/apps/details?id="+c.getPackageName();
					sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name));
					sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
					startActivity(Intent.createChooser(sharingIntent, "Share via"));
				}catch(Exception ex){
					showAds();
				}
			}});	
		//LOAD HOUSEADS	

		showFromTop = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.show_from_corner);	
		bounce = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
		upDown= AnimationUtils.loadAnimation(getApplicationContext(), R.anim.up_down);
	    houseapps=(LinearLayout) findViewById(R.id.houseapps);
	    // These two lists are filled together, so index i in one matches index i in the other.
	    final List<String> packagesNotInstalled=new ArrayList<String>();
	    final List<Integer> iconsNotInstalled=new ArrayList<Integer>();
	    for(int i=0;i<packagesInOrder.length;i++){
	    	if(isPackageInstalled(packagesInOrder[i],getApplicationContext())==false){
	    		packagesNotInstalled.add(packagesInOrder[i]);
	    		iconsNotInstalled.add(iconsInOrder[i]);
	    	}
	    }
	    
	    // Every listed package is installed, so a single full-size image is shown in place of the
	    // store icons.
	    if(packagesNotInstalled.size()==0){  	
		    	final ImageView imageView=new ImageView(this);
		    	imageView.setImageResource(R.drawable.appdayoff);
		    	LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
		    			LayoutParams.FILL_PARENT,
		    			    LayoutParams.FILL_PARENT,
		                    1);  
		    	parms.setMargins(30, 30, 30, 30);
		    	imageView.setLayoutParams(parms);
		    	// Swaps the pressed and released drawables and shows an ad on release; returning
		    	// true keeps the view receiving ACTION_UP after ACTION_DOWN.
		    	imageView.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction()==MotionEvent.ACTION_DOWN){
							imageView.setImageResource(R.drawable.appdayon);
						}else if(event.getAction()==MotionEvent.ACTION_UP){
							imageView.setImageResource(R.drawable.appdayoff);
							showAds();
						}
						return true;
					}
				});
				iconsViews.add(imageView);
				houseapps.addView(imageView);
				houseapps.startAnimation(showFromTop);	    		
	    }else{ 	
			    for(int i=0;i<packagesNotInstalled.size();i++){
			    	// Only the first four missing packages get icons; for example, with six
			    	// missing, indices 0 to 3 are shown and 4 and 5 are skipped.
			    	if(i<4){
				    	ImageView imageView=new ImageView(this);
				    	imageView.setImageResource(iconsNotInstalled.get(i));
				    	LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
				                    0,
				                    LayoutParams.WRAP_CONTENT,
				                    1);  
				    	parms.setMargins(30, 30, 30, 30);    	
				    	imageView.setLayoutParams(parms);
				    	// Copies i into a final local so the listener can use it.
				    	final int tmp=i;
				    	imageView.setOnClickListener(new View.OnClickListener() {
				    		 @Override
							public void onClick(View v) {
				    			try{
									Intent i = new Intent(Intent.ACTION_VIEW);
							    	// The market URI opens the store page; if no app handles it,
							    	// startActivity throws and an ad is shown instead.
							    	i.setData(Uri.parse("market://details?id="+packagesNotInstalled.get(tmp)));
							        startActivity(i);
				    			}catch (Exception e) {
				    				showAds();
								}
							}
						});
						//Add icon to screen and prepare it for animation
				    	iconsViews.add(imageView);				    	
				    	houseapps.addView(imageView);
				    	houseapps.startAnimation(showFromTop);	    		    	
			    	}
			    }
	    }
	    	// First shake thread, with the same loop as the one restarted in onResume.
	    	shakeThread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					while(shakingIcons && shakeThread==Thread.currentThread()){
						try {
						Thread.sleep(timeBetweenShakes);
						mHandler.post(new Runnable() {
			    			 @Override
							public void run() {
			    				int tmp=new Random().nextInt(iconsViews.size());
			    				if(animationType){
				    				iconsViews.get(tmp).startAnimation(bounce);
				    			}else{
				    				iconsViews.get(tmp).startAnimation(upDown);
				    			}
			    				animationType=!animationType;
							}
			    		});
						} catch (Exception e) {
							
						}
					}
				}
			});
			shakeThread.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_settings){
			HelpDialog alert=new HelpDialog();
        	// The first menu item shows the help dialog; the second opens this app's store page.
        	alert.showDialog(FirstRun.this);
		}
		else if(item.getItemId() == R.id.action_settings2){
			try{
				Intent i = new Intent(Intent.ACTION_VIEW);
		    	i.setData(Uri.parse("market://details?id="+getPackageName()));
		        startActivity(i);
			}catch (Exception e) {
				showAds();
			}
		}else
        return super.onOptionsItemSelected(item);
		// Reached only for the two handled items, marking them as consumed.
		return true;
	}
	
	/**
	 * Fetches a short text in the background and, on the UI thread, starts DownloadTask2 for the
	 * package it names if that package is missing.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, String> {
		 
		private Context context;
		 
	    public DownloadTask(Context c){
	        context = c;
	    }
	    @Override
	    protected String doInBackground(String... sUrl) {       
	        InputStream is = null;
	        // Caps the response at 1000 characters.
	        int len = 1000;               
	        try {
	            URL url = new URL(sUrl[0]);
	            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	            // Waits up to 15 seconds to connect and 10 seconds for each read.
	            conn.setReadTimeout(10000);
	            conn.setConnectTimeout(15000);
	            conn.setRequestMethod("GET");
	            conn.setDoInput(true);
	            conn.connect();
	            is = conn.getInputStream();
	            String contentAsString = readIt(is, len);
	            return contentAsString;     
	        } catch(Exception e){
	        	// Any failure yields null, which onPostExecute ignores.
	        	return null;
	        }finally {
	            if (is != null) {
	                try {
	                    is.close();
	                } catch (IOException e) { 	
	                }
	            }
	        }
	    }
	    public String readIt(InputStream stream, int len) throws IOException, UnsupportedEncodingException {
	        Reader reader = new InputStreamReader(stream, "UTF-8"); 
	        char[] buffer = new char[len];
	        int n=0, read;
	        while(n<len && (read=reader.read(buffer, n, len-n))>0) n+=read;
	        return new String(buffer, 0, n);
	    }    
	    @Override
	    protected void onPostExecute(String result) {   
	    	if(result!=null && result.length()>0){
	    		try{
			    // Takes the first space-separated token and the text after its first '='; for
			    // example, "pkg=a.b.c more" gives "a.b.c". A token without '=' throws, which is
			    // caught below.
			    String p=result.split(" ")[0].split("=")[1];
	    		if(isPackageInstalled(p,context)==false){  
			    	DownloadTask2 downloadTask = new DownloadTask2(p,context);
			        downloadTask.execute("http://houseads.example/promo.png");
	    		}
	    		}catch (Exception e) {
				}
	    	}  
	    }

	    /**
	     * Same check as the activity's method, using the context passed to this task.
	     */
	    private boolean isPackageInstalled(String packagename, Context context) {
			 boolean found=false;
				 PackageManager pm = context.getPackageManager();
				    try {
				        pm.getPackageInfo(packagename,PackageManager.GET_ACTIVITIES);
				        found=true;
				    } catch (NameNotFoundException e) {
				        found=false;
				    }
				    return found;
		}

	}
	
	/**
	 * Downloads an image on a background thread and hands it to HouseAdsDialog along with the
	 * package chosen by DownloadTask.
	 */
	private class DownloadTask2 extends AsyncTask<String, Integer, Bitmap> {
		 
		private Context context;
		private String pack;
		 
	    public DownloadTask2(String p,Context c){
	        context = c;
	        pack=p;
	    }
	    
	    @Override
	    protected Bitmap doInBackground(String... sUrl) {
	    	HttpURLConnection connection = null;
	    	InputStream input = null;
	    	try {
	               URL url = new URL(sUrl[0]);
	               connection = (HttpURLConnection) url
	                       .openConnection();
	               connection.setDoInput(true);
	               connection.connect();
	               input = connection.getInputStream();
	               // decodeStream returns null when the data cannot be decoded, which leads to no
	               // dialog.
	               Bitmap myBitmap = BitmapFactory.decodeStream(input);
	               return myBitmap;
	           } catch (IOException e) {
	               e.printStackTrace();
	               return null;
	           } finally {
	               if (input != null) {
	                   try {
	                       input.close();
	                   } catch (IOException e) {
	                   }
	               }
	               // The stream is closed first, then the connection is released.
	               if (connection != null) connection.disconnect();
	           }
	    }
	    @Override
	    protected void onPostExecute(Bitmap result) {   
	    	// The context is the launching activity; no dialog is shown if the result is null or
	    	// the activity is already finishing.
	    	if(result!=null && ((Activity) context).isFinishing()==false){
	    		HouseAdsDialog alert=new HouseAdsDialog();
	        	alert.showDialog((Activity) context, pack,result);
	    	}  
	    }
	}
}
