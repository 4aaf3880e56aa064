/*
 * Hosts a Cocos2d-x game whose native code is loaded from two libraries. onCreate passes the
 * storage path, package name and device id to the native side. It also builds the GL view, loads a
 * banner ad and starts an analytics session. The game calls back through OnUserCmd,
 * OnAnalyticsPage, OnAnalyticsEvent and OnDownload. Downloads go through HttpConnection, which
 * reports progress and results back to a Handler. Finished archives are unzipped next to the
 * downloaded file, and the outcome is reported to the GL view as 1 or 0.
 */
package com.bratedex.animegirlsjigsaw;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import edu.gvsu.masl.asynchttp.Decompress;
import edu.gvsu.masl.asynchttp.HttpConnection;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class treasure extends Cocos2dxActivity{ 

    private Cocos2dxGLSurfaceView mGLView; 
    private String PackageName;
    private String VersionName_ = "unkown";
    private String Id_ = "unkown";

	private AdView mAdView;	    
    private GoogleAnalyticsTracker mTracker;
     
    static { 
        // The static block loads both native libraries when the class is loaded, before onCreate
        // can call into native code.
        System.loadLibrary("cocosdenshion"); 
        System.loadLibrary("game"); 
    }  
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        String packageName = getApplication().getPackageName();
        super.setPackageName(packageName);

        // PackageName must be set before getSDPath runs below, because that method's fallback path
        // is built from it.
        PackageName = packageName;
        
        try {
        	VersionName_ = getPackageManager().getPackageInfo(packageName, 0).versionName;
        	// versionName can be null, and a failed lookup leaves the "unkown" default in place.
        	if (VersionName_==null) VersionName_ = "unkown";
		} catch (Exception e) {
		}
		
		try {
			// The device id is appended to analytics event labels in OnAnalyticsEvent.
			Id_ = Settings.System.getString(getContentResolver(), Settings.System.ANDROID_ID);
			if (Id_==null) Id_ = "unkwon";
		} catch (Exception e) {
		}
        
        setEnviroment(getSDPath() , packageName, Id_);    
        
        // Keeps the screen on while this activity's window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        setContentView(R.layout.game_demo);

        mGLView = (Cocos2dxGLSurfaceView) findViewById(R.id.game_gl_surfaceview);
        mGLView.setTextField((Cocos2dxEditText) findViewById(R.id.textField));    
        
        // Create the adView
        mAdView = (AdView)this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest();
      
        mAdView.loadAd(adRequest);
        
        // Google Analytics Tracker
        mTracker = GoogleAnalyticsTracker.getInstance();
        // Starts tracking with a dispatch period of 30 seconds; the session is stopped in
        // onDestroy.
        mTracker.startNewSession("UA-XXXXXXXX-X", 30, this);               

    } 
    
    // 連接時呼叫
	@Override
	protected void onStart() {
		super.onStart();
	}  
	
	//中斷時呼叫
	@Override
	protected void onStop() {
		super.onStop();
	}
    

    @Override
    protected void onDestroy() {
    	super.onDestroy();

		// Google Analytics Tracker
        mTracker.stopSession();
    }
    
    @Override
    protected void onPause() {
    	
        super.onPause();
        // The GL view is paused and resumed together with the activity, so rendering stops while
        // the game is in the background.
        mGLView.onPause(); 
    }
    
    @Override
    protected void onResume() {
    	
        super.onResume();
        mGLView.onResume();        
    } 
    
    @Override 
    protected void OnUserCmd(String cmd) { 
		// Unrecognised commands, and "inapp.restore", are ignored.
		if (cmd.equals("hide_ad")) {
			mAdView.setVisibility(View.INVISIBLE);
		} else
		if (cmd.equals("show_ad")) {
			mAdView.setVisibility(View.VISIBLE);
		} else
		if (cmd.equals("fullversion")) {
			showFullVersion();
		} else
		if (cmd.equals("exit")) {
			exitApp();
		}else
		if (cmd.equals("inapp.restore")) {
			
		}
    }
    
    @Override
    protected void OnAnalyticsPage(String strPage) {
    	// A leading slash is added, so page "menu" is tracked as "/menu".
    	mTracker.trackPageView("/"+strPage);
    }
    
    @Override
    protected void OnAnalyticsEvent(String strEvent) {
    	String[] res = strEvent.split(",");
    	// Only input with exactly three comma-separated parts is tracked; for example,
    	// "level,start,5" gives label "5|version=1.0|id=abc" and value 0, and any other count is
    	// dropped.
    	if (res.length == 3) {
    		res[2] += "|version="+VersionName_+"|id="+Id_ ;
    		mTracker.trackEvent(res[0], res[1], res[2], 0);
    	}
    }
    
    @Override
    protected void OnDownload(String strUrl, String strId) {
    	download(strUrl, strId);
    }
    
    private void exitApp() {
		Dialog dialog = new AlertDialog.Builder(this)
			.setTitle("Jigsaw Puzzle 4 in 1")
			.setMessage("Are you sure you want to exit?")
			.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					mGLView.onPause();
					finish();
					// System.exit ends the process right after finish, so nothing else runs after
					// this click.
					System.exit(0);
				}
			})
			.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
				// The Rate button only closes the dialog.
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).create();

			dialog.show();
    }
    
    private void showFullVersion() {
		Dialog dialog = new AlertDialog.Builder(this)
			.setTitle("Full Version")
			.setMessage("1. 60 levels\n2. No ads")
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) { }
			})
			.create();
		dialog.show();
    }
    
    protected void download( String url, final String id )    
    {
    	try {
	        
	        // new Handler() binds to the calling thread's Looper, so download must be called on a
	        // thread that has one.
	        Handler handle=new Handler() {            
	            @Override
	            public void handleMessage(Message msg) {
	                  
	                switch (msg.what) {
					case 1: // download failed
					{
						// msg.obj holds a comma-separated string whose first field is the id and
						// whose second is the file name; a failure always reports status 0.
						String[] res = ((String)msg.obj).split(",");
						if( res.length >= 2 )
						{
							String szId = res[0];
							mGLView.onDownloadComplete(szId, 0);
						}	
					}
						break;
			
					case 2: // download finished, unzip it
					{	
						String[] res = ((String)msg.obj).split(",");
						if( res.length >= 2 )
						{
							String szId = res[0];
							String szFilename = res[1];
							// The archive is unzipped into its own directory, and the result is
							// reported as 1 for success or 0 for failure.
							Decompress oDecompress = new Decompress(szFilename, getDirFromFile(szFilename));
							if(oDecompress.unzip())
								mGLView.onDownloadComplete(szId, 1);
							else
								mGLView.onDownloadComplete(szId, 0);
						}	
					}
						break;
						
					case 3: // download progress
					{
						String[] res = ((String)msg.obj).split(",");
						if( res.length >= 3 ) {
							
							String szId = res[0];							
							// The third field is parsed as the progress value; messages with fewer
							// than three fields are ignored.
							mGLView.onDownloadProgress(szId, Integer.valueOf(res[2]) );
						}
					}
						break;
					}
	                  
	            }
	        };

        
			HttpConnection oHttpConnection = new HttpConnection(handle);    
			// The download result comes back later through handle, not as a return value.
			oHttpConnection.file(url, id);  
        
	        
    	} catch (Exception ex) {
    	}
    } 
    
    private String getDirFromFile(String szFilename)
    {
		int pos = szFilename.lastIndexOf('/');
		// "/sdcard/a/b.zip" yields "/sdcard/a/" with the trailing slash kept; a name with no slash
		// is returned unchanged.
		if( pos>-1 && pos < szFilename.length() )
		{
			return szFilename.substring(0, pos+1);
		}else			
			return szFilename; 
    }
    
	private String getSDPath(){ 
		
        try{ 
            // External storage is used only while it is mounted; in every other case, and on any
            // exception, the app's /data/data directory is returned.
            boolean sdCardExist = Environment.getExternalStorageState().equals(  
                    Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
            if (sdCardExist) {
                return Environment.getExternalStorageDirectory().toString();  
            }  
        }catch(Exception e){}
        
        return "/data/data/" + PackageName;
    }    
  
    protected void  CreateDir(String szPath)
    {
	  File file= new File(szPath); 
	  // mkdirs also creates missing parent directories, and its result is not checked.
	  if(!file.exists())    
	  { 
	    file.mkdirs();      
	  }
    } 
    
}
