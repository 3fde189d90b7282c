/*
 * Runs the converter's main screen: it takes a video from the picker, a VIEW/SEND share or an
 * EXTERN_CONVERT intent, turns it into a MediaItem in pendingItems and starts a single
 * ConvertThread. Native code reports back through mapCode as pipe-separated strings carrying
 * stream info, progress, errors and cancellation. Those reports fill durationMs, streamInfo and
 * currentItem, and UI updates are posted to the main thread. Overlays and dialogs let the user
 * pick copy or MP3 output, bitrate, metadata tags and the output path. A bound MainService mirrors
 * progress in a notification, so incoming intents wait in pendingIntent until it connects.
 */
package com.valrolin.mediaconverter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

import ads.mediation.AdEventListener2;
import ads.mediation.AdManager2;
import app.content.UriResolver;
import app.android.ArmVersionChecker;
import app.android.ConnectivityChecker;
import app.android.DialogHelper;
import app.log.CrashReporter;
import com.valrolin.mediaconverter.model.MediaItem;
import com.valrolin.mediaconverter.model.StreamInfo;
import mp3.video.converter.free.R;

/**
 * Implementing CodeMapper is how native conversion callbacks reach mapCode and getLevel;
 * AdEventListener2 supplies the ad lifecycle callbacks that drive adOpen and the deferred exit.
 */
public class MainActivity extends Activity implements AdEventListener2, View.OnClickListener, CodeMapper
{
	/**
	 * Default shared preferences, loaded first in onCreate; they hold the output folder under
	 * "l_folder" and the last seen version code under "l_last_ver_code".
	 */
	SharedPreferences pref;
	TextView progressText, folderText, inputInfoText, inputDetailText, outputInfoText;
	Button encodeButton, outputButton, inputButton, bitrateButton, codecButton, infoButton;
	ProgressBar progressBar;
	RelativeLayout overlayLayout;
	/**
	 * Assigned only in startConvertThread and never cleared in this class, so once non-null it
	 * makes onBackPressed send the task to the background instead of finishing.
	 */
	Thread convertThread;
	
	private AdManager2 adBanner;
	
	private LayoutInflater inflater;
	
	/**
	 * Queue of MediaItem objects waiting for conversion; contains() uses MediaItem's equals to
	 * skip repeats.
	 */
	ArrayList pendingItems = new ArrayList();
	/**
	 * Built lazily by isAcceptedPackage and kept for the activity's lifetime.
	 */
	private ArrayList acceptedPackages;
    /**
     * mainLaunch is true for MAIN, VIEW and SEND launches and false for EXTERN_CONVERT; converting
     * gates default copy options in mapCode and the encode button's behaviour.
     */
    protected boolean mainLaunch, converting;	
    /**
     * durationMs comes from the 'I' info record and is the divisor for the progress percentage;
     * the other two come from each progress record.
     */
    private long durationMs, processedMs, fileSize;
    
	protected MediaItem currentItem;
    StreamInfo streamInfo;
    
	private float bitrateKbps;
	private String processedTime;
	String durationText;
    protected String outputFolder;
    
    protected boolean exitPending = false;
    
    /* service */
    private ServiceConnection serviceConnection;
    private boolean serviceBound;
    /**
     * Stays null until the service connection delivers it; onNewIntent checks it to decide whether
     * to handle or hold an intent.
     */
    MainService mainService;
    /**
     * The latest intent that arrived before the service connected; a newer one replaces it.
     */
    Intent pendingIntent;
    /* Google Ads */
    boolean adOpen = false, exitRequested = false; 
    private boolean adDismissed;
    AnalyticsTracker logger;
    
    /**
     * Intents launched just before finish(), either in onResume or after an ad closes.
     */
    protected ArrayList pendingIntents = new ArrayList();

	protected int welcomeLoadsLeft = 2;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        
        /* get output folder */
        String def;
        
        // Some devices throw when asked for the public music directory, so the fallback builds a
        // Music path under the storage root.
        try
        {
        	def = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath();
        }
        catch(Exception e)
        {
        	def = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Music";
        }
        
       	// A folder saved in "l_folder" wins over the computed default.
       	outputFolder = pref.getString("l_folder", def);
        
        /* create output folder if missing */
        try
        {
        	// mkdirs' result is ignored and any exception is swallowed, so a folder that can't be
        	// created only shows up when output is written.
        	File folder = new File(outputFolder);
        	
        	if(!folder.exists())
        	{
        		folder.mkdirs();
        	} 
        }
        catch(Exception e)
        {
        	
        }
      
        progressText = (TextView)findViewById(R.id.tv_progress);
        inputInfoText = (TextView)findViewById(R.id.tv_input_file_info);
        inputDetailText = (TextView)findViewById(R.id.tv_input_file_detail);
        outputInfoText = (TextView)findViewById(R.id.tv_output_file_info);
        progressBar = (ProgressBar)findViewById(R.id.pb_convert);
        overlayLayout = (RelativeLayout)findViewById(R.id.layout_overlay);
        
		/* init layout inflater */
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        /* init click listener */
        encodeButton = (Button)findViewById(R.id.btn_encode);
        encodeButton.setOnClickListener(this);   
        
        outputButton = (Button)findViewById(R.id.btn_output);
        outputButton.setOnClickListener(this);    
        
        inputButton = (Button)findViewById(R.id.btn_input);
        inputButton.setOnClickListener(this);
        
        bitrateButton = (Button)findViewById(R.id.btn_bitrate);
        bitrateButton.setOnClickListener(this);
        
        codecButton = (Button)findViewById(R.id.btn_codec);
        codecButton.setOnClickListener(this);
        
        infoButton = (Button)findViewById(R.id.btn_info);
        infoButton.setOnClickListener(this);
        
        logger = AnalyticsTracker.getInstance();
        
        /* init settings Button */
        findViewById(R.id.main_iv_setting).setOnClickListener(this);
        
        /* set title with version*/
        try
        {
        	TextView main_tv_title = (TextView)findViewById(R.id.main_tv_title);
        	main_tv_title.setText(String.format("%s ver. %s",
        			getString(R.string.app_name),
        			AppConfig.appVersionName));
        }
        catch(Exception e) {}
        
        // Native code is set up only on ARMv7-capable devices; other CPUs get a fatal alert that
        // names Build.CPU_ABI.
        boolean isArmSupported = ArmVersionChecker.supportsArmV7();
                
        if (isArmSupported)
        {
            try {
            	// Catching Throwable also catches link errors from loading the native library; on
            	// failure the error is tracked, a reinstall warning is shown and onCreate returns
            	// before the service is bound.
            	NativeBridge.setDelegate(this);
			}catch (Throwable e){
				
				logger.trackError((byte) 4, String.format("JNI/%s/%s", Build.MODEL, e.toString()));

				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
				
				// The CPU check result is stored only once, so 'X' is tracked just on the first
				// failing launch.
				if (!pref.contains("l_check_cpu")) {
					pref.edit().putBoolean("l_check_cpu", isArmSupported).commit();
					logger.trackArch('X');
				}				
				showReinstallWarning();
				return;
			}
            
            // Starts ConfigFetchThread with this activity before the ad setup and the service
            // binding.
            startNativeInit();
            
            Intent intent = getIntent();
            String action = intent.getAction();
            
            // Ads are set up for any non-null action except EXTERN_CONVERT, which gets them only
            // with a CMD extra of -1; without them adBanner stays null, which is why every later
            // ad call checks it.
            if (action != null && (!action.equals("EXTERN_CONVERT") 
            		|| intent.getIntExtra("CMD", 0) == -1))
            {
            	 /* google ads */
                AdManager2.intervalSecondsOverride = 1;
                AdManager2.admobUnitId = "YOUR_ADMOB_UNIT_ID";
                AdManager2.inmobiAppId = "YOUR_INMOBI_APP_ID";
                AdManager2.inmobiSlotId = "YOUR_INMOBI_SLOT_ID"; 
                AdManager2.mobfoxKey = "YOUR_MOBFOX_KEY";
                AdManager2.mobfoxId = "YOUR_MOBFOX_ID";
                AdManager2.mopubKey = "YOUR_MOPUB_KEY";
                AdManager2.mopubBannerKey = "YOUR_MOPUB_BANNER_KEY";
                AdManager2.mopubLargeKey = "YOUR_MOPUB_LARGE_KEY";
                AdManager2.mopubIdKey = "YOUR_MOPUB_ID_KEY";
                AdManager2.mmediaKey = "YOUR_MMEDIA_KEY";
                AdManager2.mmediaId = "YOUR_MMEDIA_ID";
                AdManager2.mmediaVideoId = "YOUR_MMEDIA_VIDEO_ID";
                AdManager2.smaatoKey = "YOUR_SMAATO_KEY"; 
                
                adBanner = new AdManager2(this, (LinearLayout)findViewById(R.id.main_ad_layout), null,
                		(App) this.getApplicationContext(), 100);
                adBanner.setListener(this);
                
            }

            // Controls start disabled until a track has been loaded.
            setUiState(false, false);
            
            // Kept so the service connection can handle the launch intent once the service is
            // bound.
            pendingIntent = getIntent();

            bindConvertService();
            
        } else {     
    		String message = String.format("%s\n(%s)", 
    				getString(R.string.s_not_supported),
    				Build.CPU_ABI
    			);
    		
            showAlert(message, true);
        }

		// Reached on the ARMv7 success path and on the unsupported-CPU path; because the key is
		// written once, 'T' or 'F' is tracked only on the first launch.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		if (!pref.contains("l_check_cpu")) {
			pref.edit().putBoolean("l_check_cpu", isArmSupported).commit();
			logger.trackArch(isArmSupported ? 'T' : 'F');
		}
    }    
    
    @Override 
    protected void onNewIntent(Intent intent) {
    	
    	if (mainService != null)
    		handleIntent(intent);
    	else
    		pendingIntent = intent;    		
    }
    
	/**
     * This method is for handling incoming intent
     * @param intent 
     */
    public void handleIntent(Intent intent) 
    {
    	// A null intent closes the activity outright.
    	if (intent == null) {
    		finish();
    		
    		return;
    	}
    	
        final String action = intent.getAction();
        
        if (action == null)
        {
    		return;
    	}
    	
    	MediaItem item = null;
		
		/* android.intent.action.MAIN */
		if (action.equals(Intent.ACTION_MAIN)) {
			
			mainLaunch = true;
			
			// The welcome page appears once per new version code, and only when online; offline
			// launches leave the stored code unchanged, so the page is retried next time. A fresh
			// install reads 0, which differs from any real version code.
			int versionCode = (pref.getInt("l_last_ver_code", 0));
			
			if ((versionCode != AppConfig.appVersionCode)) {
				
				if (ConnectivityChecker.isConnected(this))
				{
					showWelcome();     	 
			    	// Runs before the stored code is overwritten, so it still sees the previous
			    	// version.
			    	migratePrefs(versionCode);
					pref.edit().putInt("l_last_ver_code", AppConfig.appVersionCode)
								.remove("l_cfg_exp")
								.commit();
				}
			}
		}
			
		/* EXTERN_CONVERT */
		if (action.equals("EXTERN_CONVERT"))
		{
			mainLaunch = false;
			
			item = new MediaItem(intent);
		}
		
		/* VIEW / SEND */
		if (action.equals(Intent.ACTION_VIEW) 
				|| action.equals(Intent.ACTION_SEND))
		{
			mainLaunch = true;
			
			// VIEW and SEND queue through openSelectedFile and addInput, not through the item
			// variable.
			openSelectedFile(intent);
		}
		
		// Duplicates are not queued again; a new item starts the worker, which is a no-op if one
		// exists.
		if (item != null && !pendingItems.contains(item)) 
		{
			pendingItems.add(item);
			startConvertThread();
		}
		
		// Clears the activity's intent so a later getIntent() won't process the same request
		// twice.
		this.setIntent(null);
    }  
    
    private void migratePrefs(int versionCode) {
    	
		// Any install older than 29, including a fresh one reading 0, loses the "mn" key.
		if (versionCode < 29)
		{
			pref.edit().remove("mn").commit();
		}
    }

	/**
	 * Loads the release page from AppConfig.host with the device language and app version, with
	 * JavaScript on. The close button gets WelcomeCloseListener, and DelayedStopTask is posted on
	 * the main thread after 4000 ms.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void showWelcome() {
		
    	final WebView wv = (WebView)findViewById(R.id.welcome_wv);
    	final Button btn = (Button)findViewById(R.id.welcome_btn_close);
    	
    	wv.getSettings().setJavaScriptEnabled(true);
    	wv.setWebViewClient(new TrackingWebViewClient(this, btn, wv));

    	wv.loadUrl(
    			String.format("%s/mc/rel.jsp?l=%s&ver=%s", 
    				AppConfig.host,
    				getBaseContext().getResources().getConfiguration().locale.getLanguage(),
    				AppConfig.appVersionName));
    	
    	btn.setOnClickListener(new WelcomeCloseListener(this, wv, btn));
    	
    	final Handler h = new Handler();
    	
    	h.postDelayed(new DelayedStopTask(this), 4000L);
    	
		wv.setVisibility(View.VISIBLE);
		btn.setVisibility(View.VISIBLE);
	}

	/**
	 * Loading about:blank first stops the page's content before the view is hidden.
	 */
	protected void hideWelcome() {
		final WebView wv = (WebView)findViewById(R.id.welcome_wv);
		wv.loadUrl("about:blank");
		wv.setVisibility(View.GONE);
		findViewById(R.id.welcome_btn_close).setVisibility(View.GONE);
	}
    
    /**
     * Set UI states 
     * @param encodeEnabled
     */
	public void setUiState(final boolean trackLoaded, final boolean encodeEnabled) 
    { 
    	// Posted to the UI thread so native callbacks and worker threads can call this safely.
    	runOnUiThread(new ControlsEnabler(this, trackLoaded, encodeEnabled));
    }

	private void startConvertThread() 
	{
		// At most one worker is ever created; later items rely on it to drain pendingItems.
		if(convertThread == null) 
		{
			convertThread = new ConvertThread(this);
			convertThread.start();
		}
	}
	
	protected boolean isAcceptedPackage(String source) {
		
		boolean found = false;
		
		if (source != null)
		{
			if (acceptedPackages == null)
			{
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
				acceptedPackages = new ArrayList();
				// The list is the "mc.vp" preference plus fixed package names, split on '|'.
				// StringTokenizer skips empty tokens, so the joining '|' adds no blank entry.
				// Later changes to the preference are not seen once the list is cached.
				StringTokenizer st = new StringTokenizer(
						pref.getString("mc.vp", "").concat("|devian.tubemate.home|devian.tubemate.slide|devian.tubemate.a2|devian.tubemate.amazon"), "|");
				
				while (st.hasMoreTokens()) 
					acceptedPackages.add(st.nextToken());
			}
			
			// A null source always returns false without building the list.
			found = acceptedPackages.contains(source);
		}
				
		return found;
	}	

	protected int probeInputs() {
		
		// Cleared so the 'S' callbacks from this probe can refill it.
		streamInfo = null;

		final ArrayList args = new ArrayList();
		
		args.add("ffmpeg");
		
		// Each input adds a "-i path" pair; one input "/v/a.mp4" gives {"ffmpeg", "-i",
		// "/v/a.mp4"}.
		for (String input : currentItem.inputPaths) {
			
			args.add("-i");	
			args.add(input);
		}
			
		String[] argArray = new String[args.size()];
		args.toArray(argArray);
		
		// The native call's return code is passed straight back to the caller.
		return NativeBridge.e(argArray);
	}
	
	@Override
	public int mapCode(int type, String param)
	{
		// Only the 'C' info record returns a nonzero code (5); every other path returns 0.
		int rc = 0;
		
		final StringTokenizer st = new StringTokenizer(param, "|");
		
		// Type 1 carries info, 2 progress, 3 an error and 5 a cancellation; UI work is posted
		// because this may run off the main thread.
		switch(type) {
			case 1:
				// The first token's first character selects the info record; the remaining tokens
				// are key=value pairs.
				final char infoType =  st.nextToken().charAt(0);
				final Properties metadata = parseProperties(st);
				int code;
				
				switch(infoType) {
					case 'I':
						String durationString = metadata.getProperty("duration");
						durationMs = durationString != null ? Long.parseLong(durationString) : 0;
						durationText= metadata.getProperty("dur_time");
						code = 0;
						break;
						
					case 'S':			
						// Only audio streams are kept, and each later one overwrites streamInfo,
						// so the last audio stream reported wins.
						if (metadata.getProperty("type").equals("audio")) {
							streamInfo = new StreamInfo(metadata);
							
							// codecMode -1 during a conversion means no codec was chosen, so the
							// copy defaults are derived from the stream's codec.
							if(currentItem.codecMode == -1 && converting) {
								useCopyOutput(); /* set default copy options */
							}
							
							runOnUiThread(new RefreshInfoTask(this));
						}
						code = 0;
						break;		
						
					case 'C':
						code = 5;
						durationMs = 0;
						break;
						
					case 'M':
						
						final String title = metadata.getProperty("title");
						final String album = metadata.getProperty("album");
						final String artist = metadata.getProperty("artist");
						// Tags are taken from the source only if the user hasn't set options and
						// all three exist. Title X, album Y and artist Z give
						// "|-metadata|title=X|-metadata|album=Y|-metadata|artist=Z".
						// parseProperties later reads this back, skipping the "-metadata" tokens
						// because they have no '='.
						if (currentItem.options == null && title != null && album != null && artist != null)
						{
							currentItem.options = (title != null ? "|-metadata|title=" + title : "")
									+ (album != null ? "|-metadata|album=" + album : "")
									+ (artist != null ? "|-metadata|artist=" + artist : "");
							code = 0;
							
						}
						else
							code = 0;
						
						break;
						
					default:
						code = 0;
				}
				rc = code;
				break;
			case 2:
				if (currentItem != null) {
					
					/* setup progress message */
					processedMs = Long.parseLong(st.nextToken());
		    		processedTime = st.nextToken();
		    		fileSize = Long.parseLong(st.nextToken());
					bitrateKbps = Float.parseFloat(st.nextToken());
					
					// The multiply is done in long before dividing: 50000 ms processed of 200000
					// gives 50000*100/200000 = 25.
					currentItem.progress = (int)(
							durationMs != 0 ? processedMs * 100 / durationMs : 0);
						
					currentItem.statusMessage = String.format(
							"%s / %s (%d%%), %d bytes, %.1f kb/s", 
							processedTime, 
							durationText, 
							currentItem.progress, 
							fileSize, 
							bitrateKbps
						);
					// The notification is refreshed through the service; the on-screen text is
					// updated by posting to the progress view's thread.
					mainService.refreshProgress();
					progressText.post(new ProgressUpdateTask(this));
				}
				break;	
			case 3:
				char errorChar;
				
				String str = st.nextToken();
				
				// A one-character first token is the error code and the next token follows it;
				// anything longer falls back to 'G'. "E|..." gives 'E', while "failed|..." gives
				// 'G'.
				if (str.length() == 1)
				{
					errorChar = str.charAt(0);
					str = st.nextToken();
				} 
				else 
				{
					errorChar = 'G';
				}
				
				runOnUiThread(new ShowErrorTask(this, errorChar));
    		    break;   
    		    
			case 5:
				// The whole raw parameter string is handed to the cancel task.
				runOnUiThread(new ShowCanceledTask(this, param));
				break;
    			
			default:
		}
		
		return rc;
	}
	
	private Properties parseProperties(final StringTokenizer st) {
		
		final Properties metadata = new Properties();
		
		while(st.hasMoreTokens()) 
		{
			final String entry = st.nextToken();
			final int e = entry.indexOf('=');
			
			// Tokens with no '=' or a leading '=' are skipped. Splitting at the first '=' lets
			// values keep '=': "title=a=b" maps title to "a=b". A repeated key overwrites the
			// earlier value.
			if(e <= 0) continue;

			metadata.put(entry.substring(0, e), entry.substring(e + 1));
		}
		
		return metadata;
	}

	@Override
	public void onClick(final View view) {
		
		switch (view.getId()) {
			case R.id.btn_input:
				pickInputFile();
				break;
			case R.id.btn_output:
				// The output button doubles as a Play button once its label equals w_play.
				if (outputButton.getText().equals(getString(R.string.w_play)))
				{
					openInPlayer(currentItem.outputPath);
					break; 
				}
				showOutputPathEditor();
		    	break;
			case R.id.btn_codec:
				showCodecPicker();
				break;
			case R.id.btn_bitrate:
				showBitratePicker();
				break;
			case R.id.btn_info:
				showInfoEditor();
		    	break;
			case R.id.btn_encode:
				// During a conversion, pressing only clears converting (loading an interstitial if
				// ads exist); otherwise it calls native f(2).
				if (converting) {
					
					if (adBanner != null)
					{
						adBanner.loadInterstitial();
					}
					converting = false;
					
				} else 
					NativeBridge.f(2);				
				break;
			case R.id.main_iv_setting:
				showFolderSettings();
				break;
			default:
		}
	}
	
	private void openInPlayer(final String path) {
        try 
        {
        	Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("file://" + path), "audio/*");
			startActivity(intent);
		}
        catch (final Exception e) 
		{
			showAlert(getString(R.string.error_play), false);
		}
	}
	
	@Override 
	public void onBackPressed() {
		
		// Back closes an open overlay first. With a worker running it only sets exitPending
		// mid-conversion, or otherwise moves the task to the background instead of finishing.
		if (overlayLayout.getChildCount() > 0) {
			
			overlayLayout.removeAllViews();
			overlayLayout.setVisibility(View.GONE);
			
		} else {
			
			if(convertThread != null) {
				
				if(converting)	
				{
					exitPending = true; 
				}		
				else 
					moveTaskToBack(true);
				
			} else 
				super.onBackPressed();
		}
	}

	private void showInfoEditor() {
		
		// With no item loaded, every control is disabled except the input button.
		if (currentItem == null)
		{
			setUiState(false, false);
			inputButton.setEnabled(true);
			
			return;
		}
		
		overlayLayout.setVisibility(View.VISIBLE);
		final RelativeLayout.LayoutParams onTopRule = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		onTopRule.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		onTopRule.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		// Each call adds another child to the overlay; back removes all of them at once.
		overlayLayout.addView(inflater.inflate(R.layout.info, null), onTopRule);
		
		final EditText titleInput = (EditText)overlayLayout.findViewById(R.id.etTitle);
		final EditText albumInput = (EditText)overlayLayout.findViewById(R.id.etAlbum);
		final EditText artistInput = (EditText)overlayLayout.findViewById(R.id.etArtist);
		
		// Existing options are parsed back into the three fields, so the user's earlier edits or
		// the source's own tags reappear.
		if (currentItem.options != null) {
			
			final StringTokenizer st = new StringTokenizer(currentItem.options,"|");
			
			final Properties metaData = parseProperties(st);
			
			titleInput.setText(metaData.getProperty("title"));
			albumInput.setText(metaData.getProperty("album"));
			artistInput.setText(metaData.getProperty("artist"));
		}
					
		/* Metadata OK */
		overlayLayout.findViewById(R.id.btnOK).setOnClickListener(new MetadataSubmitListener(
				this, titleInput, albumInput, artistInput));
	}	  
	    
	private void showFolderSettings() {

		overlayLayout.setVisibility(View.VISIBLE);
		final RelativeLayout.LayoutParams onTopRule = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		onTopRule.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		onTopRule.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		overlayLayout.addView(inflater.inflate(R.layout.setting_folder, null), onTopRule);

		// folderText is shared with showFolderPicker, so the picker reads whichever overlay set it
		// last.
		folderText = ((TextView)overlayLayout.findViewById(R.id.etFolder));
		
		folderText.setText(pref.getString("l_folder", outputFolder));
					
		/* folder OK */
		overlayLayout.findViewById(R.id.btnOK).setOnClickListener(new FolderInputSubmitListener(this));
			
		/* folder select */
		overlayLayout.findViewById(R.id.btnSelect).setOnClickListener(new MainButtonClickListener(this));	
	}

	protected void showFolderPicker() {
		// Requires folderText to have been set by one of the folder overlays.
		final String folder = folderText.getText().toString();
		
		final FolderChooserDialog dlg = new FolderChooserDialog(
				this, 
				getString(R.string.w_select),
				folder,
				"/mp3",
				Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT);
		
		dlg.setOnDismissListener(new FolderDialogDismissListener(this, dlg));
		
		DialogHelper.show(dlg);
	}
	
	private void showOutputPathEditor() {
		
		// Editing needs both a loaded item and an output path.
		if (currentItem == null || currentItem.outputPath == null)
		{
			setUiState(false, false);
			inputButton.setEnabled(true);
			
			return;
		}

		overlayLayout.setVisibility(View.VISIBLE);
		final RelativeLayout.LayoutParams onTopRule = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		onTopRule.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		onTopRule.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		overlayLayout.addView(inflater.inflate(R.layout.path, null), onTopRule);
		
		final EditText fileInput = (EditText)overlayLayout.findViewById(R.id.etFileName);		
		folderText = ((TextView)overlayLayout.findViewById(R.id.etFolder));
		
		final File currentFile = new File(currentItem.outputPath);	
		
		fileInput.setText(currentFile.getName());	
		// The output path is split into the file name and its parent folder for separate editing.
		folderText.setText(currentFile.getParent()); /* path without filename */
		
		/* save OK */
		overlayLayout.findViewById(R.id.btnOK).setOnClickListener(new SaveFileClickListener(this, fileInput, currentFile));
			
		overlayLayout.findViewById(R.id.btnSelect).setOnClickListener(new SecondaryButtonClickListener(this));	
	}

	public String sanitizeFileName(String fileName) {
		
		// Null or empty names are returned unchanged.
		if (fileName == null || fileName.length() == 0)
		{
			return fileName;
		}
		
		// A leading '"' marks HTML-encoded text, so the rest is decoded: "\"Rock &amp; Roll" gives
		// "Rock & Roll".
		if (fileName.charAt(0) == '"')
			fileName = Html.fromHtml(fileName.substring(1)).toString();
				
		// Path-unsafe characters become '-', '(', ')', '_' or '\'', and a few symbols are dropped:
		// "a:b/c?" gives "a-b-c-" and "x#y=z" gives "xyz".
		return fileName
			.replace('"', '\'')
			.replace(':', '-')
			.replace('/', '-')
			.replace('\\', '-')
			.replace('?', '-')
			.replace('*', '-')
			.replace('<', '(')
			.replace('>', ')')
			.replace('|', '_')
			.replace("#", "")
			.replace("@", "")
			.replace(";", "")
			.replace("$", "")
			.replace("!", "")
			.replace("+", "")
			.replace("=", "");			
	}
	
	private void showCodecPicker() {
		
		// The codec list needs the probed audio stream, because the copy label shows its codec.
		if (currentItem == null || currentItem.outputPath == null || streamInfo == null)
		{
			setUiState(false, false);
			inputButton.setEnabled(true);
			
			return;
		}
		
	    final String[] codecText = new String[]{
	    		String.format("Copy(%s)", streamInfo.codec.toUpperCase(Locale.ENGLISH)), 
	    		"MP3"};

	    AlertDialog.Builder codecBox = new AlertDialog.Builder(this);
		codecBox.setIcon(R.drawable.mc_icon);
		codecBox.setTitle(R.string.w_codec);

		codecBox.setItems(codecText, new OptionChoiceListener(this, codecText));
		codecBox.create().show();
	}
	
	void applyOutputMode(int codecIndex) {
		
		switch (codecIndex) {
			// Copy keeps the source bitrate, so the bitrate button only shows it and is disabled.
			case 0:
				useCopyOutput();
				bitrateButton.setText(streamInfo.bitrate + " kb/s");
				bitrateButton.setEnabled(false);
				break;

			case 1:
				currentItem.prefixOptions = null;
				// An MP3 output goes to outputFolder/base.mp3 with no prefix options.
				currentItem.outputPath = String.format("%s/%s.mp3", outputFolder, baseName(currentItem.inputPaths[0]));
				bitrateButton.setText(streamInfo.bitrate + " kb/s (VBR)");
				bitrateButton.setEnabled(true);
				break;
		}
		
		// Encoding is blocked when the output would overwrite the first input: input
		// "/sdcard/Music/a.mp3" with outputFolder "/sdcard/Music" and MP3 chosen gives the same
		// path, so encode is disabled.
		encodeButton.setEnabled(!currentItem.outputPath.equals(currentItem.inputPaths[0]));
		outputInfoText.setText(currentItem.outputPath);
	}
	
	private void showBitratePicker() {
		
		if (currentItem == null || currentItem.outputPath == null)
		{
			setUiState(false, false);
			inputButton.setEnabled(true);
			
			return;
		}
		
	    final String[] bitrateText = new String[]{"245 kb/s (VBR)", "192  kb/s (VBR)",
	    		"128  kb/s (VBR)", "254 kb/s (CBR)", "192 kbps/s (CBR)", "128 kbps/s (CBR)"};

	    AlertDialog.Builder encodeBox = new AlertDialog.Builder(this);
		encodeBox.setIcon(R.drawable.mc_icon);
		encodeBox.setTitle(R.string.w_codec);
		
		// The listener receives the six labels together with two three-entry arrays, {0, 2, 5} and
		// {254, 192, 128}.
		encodeBox.setItems(bitrateText, new AudioQualityListener(this, 
				new int[] { 0, 2, 5},
				new int[] { 254, 192, 128},
				bitrateText));
		
		encodeBox.create().show();
	}

	protected void useCopyOutput() {
		// Drops video and copies the audio stream untouched.
		currentItem.prefixOptions = "|-vn|-acodec|copy";
		// AAC goes into an .m4a file and any other codec gets .mp3: input "/v/clip.mp4" with codec
		// "aac" gives outputFolder/clip.m4a. Needs streamInfo to be set.
		currentItem.outputPath = String.format("%s/%s.%s", 
				outputFolder, 
				baseName(currentItem.inputPaths[0]),
				streamInfo.codec.equals("aac") ? "m4a" : "mp3"); //aac
	}

	private String baseName(String path) {
		
		final int lastSep = path.lastIndexOf(File.separator);
		final int lastDot = path.lastIndexOf('.');
		
		// Strips the folder and the last extension, ignoring a dot that sits in a folder name:
		// "/v/x.tar.gz" gives "x.tar" and "/a.b/clip" gives "clip".
		return path.substring(lastSep + 1, lastDot == -1 || lastDot <= lastSep ? path.length() : lastDot);
	}
	
	private void pickInputFile() {
		final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("video/*"); /* video! */
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		try {
			// Request code 1 is the only one onActivityResult acts on; a missing file browser ends
			// in the warn_explorer alert.
			startActivityForResult(intent, 1);
			
		} catch(final Exception e) {
			
			showAlert(getString(R.string.warn_explorer), false);
		}
	}

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled results and other request codes are ignored.
		if(resultCode == RESULT_OK && requestCode == 1) 
		{
			if (data == null) 
			{
    			showAlert(getString(R.string.select_video), false);
    		} 
			else 
    			openSelectedFile(data);
		}
	}

    private void openSelectedFile(final Intent data) {
		
		Uri uri = data.getData();   
		// ACTION_SEND shares put the file in EXTRA_STREAM rather than the data URI.
		if (uri == null) uri = data.getParcelableExtra(Intent.EXTRA_STREAM);
		
		if (uri != null) {
    		final String path = UriResolver.resolve(this, uri);
			
    		// A URI that resolves to no file path shows warn_correct_input and queues nothing.
    		if (path == null || path.length() == 0)
    		{
    			showMessage(R.string.warn_correct_input, path);
    			
    			return;	 
			}
    		addInput(path);
    	}
	}

	private void addInput(final String path) {
		
		final MediaItem item = MediaItem.fromPath(path);
    	
    	if (!pendingItems.contains(item))
    		pendingItems.add(item);
    	
    	// exitPending is set for every queued input, duplicates included.
    	exitPending = true;
    	startConvertThread();
	}

	final void showMessage(final int id, final String param) {
	    	
		// Posted so it can be called from any thread.
		runOnUiThread(new MessageDialogRunnable(this, param, id));
	}
    
	private void startNativeInit() {
		
		final ConfigFetchThread initThread = new ConfigFetchThread(this);
		initThread.start();
	}

	@Override
	protected void onResume() {
		
		/* defereed intents */
		if (pendingIntents.size() > 0) 
		{
			for (Object obj : pendingIntents)
			{
				startActivity((Intent)obj);
			}
			finish();
		}
		
		CrashReporter.log("onResume", null);
		
		if (adBanner != null)
			adBanner.resume();
		super.onResume();
	}
	
	@Override
    protected void onPause() {
		
		CrashReporter.log("onPause", null);
		
		if (adBanner != null)
			adBanner.pause();
		super.onPause();
	}

	void showAlert(final String message, final boolean fatal) {
		new AlertDialog.Builder(this)
			.setTitle(R.string.w_warning)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, new WarningOkListener(this, fatal))
			.show();
	}
	
	private void showReinstallWarning() {
		
		new AlertDialog.Builder(this)
			.setTitle(R.string.w_warning)
			.setMessage(R.string.warn_reinstall)
			.setPositiveButton(android.R.string.ok, new NewVersionOkListener(this))
			.show();
	}
	
	protected void showNewVersionDialog()
	{
		new AlertDialog.Builder(this)
			.setTitle(R.string.w_information)
			.setMessage(R.string.s_new_version)
			.setCancelable(true)
			.setOnCancelListener(new ConvertCancelListener(this))
			.setPositiveButton(android.R.string.ok, new NewVersionOkListener(this))	
			.show();
	}
	
	@Override
	public void onAdShown() {
		adOpen = true; 
		adDismissed = false;
	}

	
	@Override
	public void onAdDismissed() {
		// If the user left through the ad, its dismissal only clears adOpen; the deferred exit
		// happens only after a normal close.
		if (exitRequested && !adDismissed)
		{
			for (Object obj : pendingIntents)
			{
				startActivity((Intent)obj);
			}
			finish();
		}
		else
			adOpen = false;
	}

	@Override
	public void onAdCompleted() {
		adOpen = false;
	}

	@Override
	public void onAdLeftApplication() {
		// Set here and read by onAdDismissed to skip the deferred exit.
		adDismissed = true;
		adOpen = false;
	}

	@Override
	public int getLevel() {
		
		try {
			// Sums the signed bytes of every signing certificate into an int, so the total may be
			// negative and wraps on overflow; it returns 0 when there are no signatures or the
			// package lookup fails.
			PackageInfo pi = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] sigs = pi.signatures;
			
			if (sigs == null)
				return 0;
			
			int signature = 0;
			
			for (Signature sig : sigs) {
				byte[] s = sig.toByteArray();
				for (byte b : s)
					signature += b;
			}
			return signature;
			
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}
	
	private void bindConvertService() {
		
		serviceConnection = new MainServiceConnection(this);
		bindService(new Intent(this, MainService.class), serviceConnection, BIND_AUTO_CREATE);
		
		// The flag is set once binding is requested; unbindMainService clears it before unbinding,
		// so a second call does nothing.
		serviceBound = true;
	}
	
	void unbindMainService() {
		if(serviceBound) {
			serviceBound = false;
			
			unbindService(serviceConnection);
		}
	}
	
	@Override 
	protected void onDestroy() {	
		
		// Unbinds first, then tears down ads and ends the analytics session before the activity is
		// destroyed.
		unbindMainService();
		
		if (adBanner != null)
			adBanner.destroy();
		logger.stopSession();
		CrashReporter.log("onDestroy", null);
		super.onDestroy();
	}
}
