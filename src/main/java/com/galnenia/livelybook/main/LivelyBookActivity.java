/*
 * Shows a paged picture book. onResume posts onShow, which creates a Handler and runs the loading
 * routine. That routine loads images, jumps to the saved page and tells the handler either that
 * loading succeeded (arg1 0) or that a needed SD card is missing (arg1 -1). On success the toolbar
 * is restored, and unless MagazineConfig already records an ad click, the banner is shown with a
 * red hint and a 61-second countdown. Back and next are refused with a hint until that flag is
 * set, either by touching the banner or by the countdown ending. Every page change goes through
 * moveToPage.
 */
package com.galnenia.livelybook.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennevia.AdView;
import com.galnenia.livelybook.resource.ImageResource;
import com.galnenia.livelybook.util.Application;
import com.galnenia.livelybook.util.MagazineConfig;
import com.galnenia.livelybook.view.ImagePageWidget;

import java.util.ArrayList;

public class LivelyBookActivity extends Activity{
	
	private final boolean REGISTER_FLAG = true;
	private ImagePageWidget __view;
	ImageView __backBtn = null;
	ImageView __nextBtn = null;
	TextView __indexView = null;
	TextView __hintView = null;
	CountDownTimer __timer;	
	/**
	 * Toolbar visibility the user chose; reloaded from MagazineConfig on every resume and flipped
	 * by the public showOrHideToolbar().
	 */
	private boolean __showFlag = true;
	/**
	 * While true, both navigation buttons ignore clicks; set from outside through setBusy.
	 */
	private boolean __busy;
	
	Handler __handler = null;
	AdView __adView = null;
	TextView __secondsView = null;
	/**
	 * Seconds left on the countdown label; reset to 61 whenever the timer starts and decremented
	 * before display.
	 */
	int __maxSeconds = 61;
	/**
	 * Player for the current page's sound; replaced on each playAudio call.
	 */
	private MediaPlayer __player = null;
		
	/**
	 * Any press on the banner records the ad as clicked, which unlocks page navigation; returning
	 * false leaves the banner free to handle the touch itself.
	 */
	private View.OnTouchListener __adTouch = new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction()==MotionEvent.ACTION_DOWN){				
				MagazineConfig.setClickedAd(true);
			}
			return false;
		}
	};
	
	@Override	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Application context and resources are stored statically before anything else so the
		// Application helpers can use them.
		Application.context=getApplicationContext();
		Application.res=getResources();
        Application.setFullScreen(this);
		setContentView(R.layout.main);	
			
		__view = findViewById(R.id.main_view);
		__backBtn = findViewById(R.id.btn_back);
		__nextBtn = findViewById(R.id.btn_next);
		__indexView = findViewById(R.id.text_index);
		__backBtn.setOnClickListener(__backClick);
		__nextBtn.setOnClickListener(__nextClick);
		
		__adView = findViewById(R.id.admodaad);
		__adView.setOnTouchListener(__adTouch);
						
		__hintView = findViewById(R.id.text_click_hint);
		__secondsView = findViewById(R.id.text_seconds);
	}
	
	@Override	
	public void onResume(){
		super.onResume();
		
		// Banner, hint and countdown always start hidden; the handler decides later whether to
		// show them.
		__adView.setVisibility(View.GONE);
		__hintView.setVisibility(View.GONE);
		
		__showFlag = MagazineConfig.getShowToolbar();	
		__secondsView.setVisibility(View.GONE);
		
		// Runs onShow later through the view's message queue on the main thread, not inside
		// onResume itself.
		__view.post(new Runnable(){
			public void run(){
				onShow();				
			}
		});
	}

	private void onShow(){		
		
		// arg1 0 means resources are ready and -1 means an SD card is needed but absent; other
		// values are ignored.
		__handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
					if (msg.arg1 == 0){		
						
						showOrHideToolbar(__showFlag);
						__view.refresh();
						
						String sPublishId = Application.getPublishId();
						// The publish id must parse as an int, or NumberFormatException is thrown
						// on the main thread.
						int iPublishId = Integer.parseInt(sPublishId);
						__adView.setBannerZoneId(iPublishId);
						
						boolean clicked = MagazineConfig.getClickedAd();
						if (clicked == false)
						{
							__adView.setVisibility(View.VISIBLE);
							__adView.bringToFront();
							
							// reset ad hint
							__hintView.setTextColor(Color.RED);
							__hintView.setText(R.string.info_click_ad);
							__hintView.setVisibility(View.VISIBLE);
							
							
							__adView.bringToFront();
							
							// Ticks every second for 61 seconds; when it finishes it hides the
							// countdown and hint and records the ad as clicked, so navigation
							// unlocks even without a real click.
							__timer = new CountDownTimer(61000,1000){
								@Override
								public void onFinish() {
									__secondsView.setVisibility(View.GONE);
									__hintView.setVisibility(View.GONE);
																		
									MagazineConfig.setClickedAd(true);
								}
	
								@Override
								public void onTick(long arg0) {
									countdown();
								}
							};					
							__maxSeconds = 61;
							
							__timer.start();
						}
					}
					else if (msg.arg1 == -1)
						showError(R.string.error_need_sdcard);
			}
		};
		
		initResource();		
	}
	
	/**
	 * Predecrements, so with __maxSeconds at 61 the first tick shows "60"; the label is brought to
	 * front each tick to stay above the banner.
	 */
	private void countdown(){
		
		String sSeconds = Integer.toString(--__maxSeconds);
		__secondsView.setText(sSeconds);
		
		__secondsView.setVisibility(View.VISIBLE);
		__secondsView.bringToFront();
	}
			
	@Override
	protected void onStop() {
		// A cancelled countdown is not resumed; the next onResume starts a fresh 61-second one if
		// the flag is still unset.
		__view.freeBitmaps();
		
		stopAudio();
		
		if (__timer != null)
			__timer.cancel();
		
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Clearing the flag means the next run of this activity again needs a click or a full
		// countdown.
		MagazineConfig.setClickedAd(false);
		
		super.onDestroy();
	}

	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		super.setRequestedOrientation(requestedOrientation);		
	}

	@Override
	public int getRequestedOrientation() {
		return super.getRequestedOrientation();
	}
	
	@Override
	public void onConfigurationChanged(Configuration _newConfig) {
		// Any exception from the superclass is swallowed.
		try{
	        super.onConfigurationChanged(_newConfig);	        
	    }
		catch (Exception e) {
		}
	}
	
	/**
	 * Passed to Handler.post, so run() executes on the main thread as a plain Runnable, not as a
	 * separate thread. ImageResource must be initialised before moveToPage, which takes page
	 * bitmaps from it.
	 */
	Thread __initThread = new Thread(){
		@Override
		public void run() {		
			ImageResource.Instance().init();
			moveToPage(MagazineConfig.getImageIndex());
			
			// The error message is sent only when storage is absent and the loaded resources
			// actually need it.
			if (Application.SDCardExists() == false && ImageResource.Instance().needSDCard()){
				Message msg = __handler.obtainMessage();
				msg.arg1 = -1;
				__handler.sendMessage(msg);
			}
			else{
				Message msg = __handler.obtainMessage();
				msg.arg1 = 0;
				__handler.sendMessage(msg);				
			}
		
			enableButtons(MagazineConfig.getImageIndex(), 
						  ImageResource.Instance().imageCount());
		}
	};
	
	public void initResource(){		
		// The toolbar stays hidden while loading; the handler's arg1 0 branch restores it from
		// __showFlag.
		showOrHideToolbar(false);		
		__handler.post(__initThread);		
	}		
	
	/**
	 * Toggles the toolbar and persists the new state so the next onResume restores it.
	 */
	public void showOrHideToolbar(){
		showOrHideToolbar(!__showFlag);
		MagazineConfig.setShowToolbar(!__showFlag);		
		__showFlag = !__showFlag;		
	}
	
	private void showOrHideToolbar(boolean show){		
		
		if (show == false){
			__nextBtn.setVisibility(View.GONE);
			__indexView.setVisibility(View.GONE);
			__backBtn.setVisibility(View.GONE);
		}
		else{
			__backBtn.setVisibility(View.VISIBLE);
			__backBtn.bringToFront();
			__indexView.setVisibility(View.VISIBLE);
			__indexView.bringToFront();
			__nextBtn.setVisibility(View.VISIBLE);
			__nextBtn.bringToFront();
		}	
	}
	
	public void setImageProgress(int currentIndex){
		int iTotalCount = __view.ImageCount();
		// Shows a one-based position, e.g. index 2 with 10 images gives "3 / 10".
		String sProgress = String.format("%d / %d", currentIndex + 1, iTotalCount);
		__indexView.setText(sProgress);
		
		enableButtons(currentIndex, iTotalCount);
		
		// Starting the page's sound here means every page change first stops the previous sound.
		playAudio(currentIndex);
	}
	
	private void showDialog(){		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.demo_message);
		builder.setTitle(R.string.demo_title);
		builder.setPositiveButton(R.string.button_ok, 
								new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog,
											            int which) {
										dialog.dismiss();
									}
								});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Pressing OK also finishes the activity, since it is used when the book cannot be loaded.
	 */
	private void showError(int errorDescription){		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(errorDescription);
		builder.setTitle(R.string.error_title);
		builder.setPositiveButton(R.string.button_ok, 
								new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog,
											            int which) {
										dialog.dismiss();
										LivelyBookActivity.this.finish();
									}
								});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	
	/**
	 * Back is off at index 0 or below, next at the last index; e.g. count 5, index 4 disables
	 * next, and a count of 0 or 1 disables both.
	 */
	private void enableButtons(int index, int count){
		if (index <= 0){
			__backBtn.setEnabled(false);
			__backBtn.setImageResource(R.drawable.back_disable);
		}
		else{
			__backBtn.setEnabled(true);
			__backBtn.setImageResource(R.drawable.back);
		}
		
		if (index >= count - 1){
			__nextBtn.setEnabled(false);
			__nextBtn.setImageResource(R.drawable.next_disable);
		}
		else{
			__nextBtn.setEnabled(true);
			__nextBtn.setImageResource(R.drawable.next);
		}
	}
	
	public void setBusy(boolean busy){
		__busy = busy;
	}
	
	private View.OnClickListener __backClick = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			// Busy clicks are dropped; without a recorded ad click only a hint is shown and the
			// page stays put.
			if (__busy == true)
				return;
			
			boolean clicked = MagazineConfig.getClickedAd();
			if (clicked == false)
			{
				Application.showHint(R.string.info_click_ad);				
			}
			else
			{				
				movePageByStep(-1);				
				enableButtons(MagazineConfig.getImageIndex(), 
						      ImageResource.Instance().imageCount());
			}
		}
	};
	
	private View.OnClickListener __nextClick = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			// Same gating as the back button, stepping forward instead.
			if (__busy == true)
				return;
			
			boolean clicked = MagazineConfig.getClickedAd();
			if (clicked == false)
			{
				Application.showHint(R.string.info_click_ad);				
			}
			else
			{				
				movePageByStep(1);				
				enableButtons(MagazineConfig.getImageIndex(), 
						      ImageResource.Instance().imageCount());
			}
		}
	};
		
	
	/**
	 * The new index is passed on unchecked, so staying in range relies on enableButtons disabling
	 * the button at either end.
	 */
	private void movePageByStep(int pageStep){
		int iCurrentIndex = MagazineConfig.getImageIndex();
		iCurrentIndex += pageStep;
		
		moveToPage(iCurrentIndex);
	}
	
	private void moveToPage(int pageIndex){
		ArrayList<Bitmap> bitmaps = ImageResource.Instance().getImages(pageIndex);
		__view.setBitmaps(bitmaps);	
		
		// The index is stored before setImageProgress so replayAudio and the click handlers see
		// the new page.
		MagazineConfig.setImageIndex(pageIndex);
		
		setImageProgress(pageIndex);
	}
	
	public void startUrl(String url){
	 // Blank or whitespace-only URLs are ignored, and failures to start a viewer are swallowed.
	 if (!url.trim().equals("")){
		 try{
	         //start a browser with this url
	         Uri uri = Uri.parse(url);
	         Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	         startActivity(intent);
		 }catch(Exception ex) {}
	 }
	}
	
	
	/**
	 * Plays only when the sound flag is on and the page has a non-blank asset name; any exception
	 * is printed and the page stays silent.
	 */
	public void playAudio(int index){
		stopAudio();
		
		boolean bSound = MagazineConfig.getSoundFlag();
		if (bSound){			
			try{
				String sAudio = ImageResource.Instance().getAudioName(index);
				
				if (!sAudio.trim().equals("")){					
				    __player = new MediaPlayer();
					__player.setOnCompletionListener(__onAudioComplete);
					__player.setLooping(false);
				    
				    AssetManager assetMgr = getAssets();
				    // AssetManager.openFd only works for assets stored uncompressed in the
				    // package.
				    AssetFileDescriptor afd = assetMgr.openFd(sAudio);
					__player.reset();
					__player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					afd.close();
					__player.prepare();
					__player.start();    
				}
			}catch(Exception ex){ex.printStackTrace(); }
		}
	}
	
	/**
	 * When a page's sound ends, its player is stopped and released.
	 */
	private MediaPlayer.OnCompletionListener __onAudioComplete = new MediaPlayer.OnCompletionListener(){
		@Override
		public void onCompletion(MediaPlayer mp) {
			stopAudio();
		}
	};
	
	public void replayAudio(){
		int iIndex = MagazineConfig.getImageIndex();
		playAudio(iIndex);
	}
	
	/**
	 * Exceptions from stop or release are ignored; the field keeps pointing at the released
	 * player.
	 */
	public void stopAudio(){
		if (__player != null){
			try{
				__player.stop();
				__player.release();
			}
			catch(Exception ex){}
		}
	}
	
	
	
	
	/**
	 * Replaces the view's layout params with wrap-content ones aligned to the parent's bottom,
	 * dropping any earlier rules and margins; the two methods below do the same, adding right or
	 * horizontal-centre alignment.
	 */
	private void bringToBottom(View view){
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(				
				RelativeLayout.LayoutParams.WRAP_CONTENT,				
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);		
	
		view.setLayoutParams(lp);
	}
	
	
	private void bringToBottomRight(View view){
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(				
				RelativeLayout.LayoutParams.WRAP_CONTENT,				
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);		
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		view.setLayoutParams(lp);		
	}
	
	private void bringToBottomCenter(View view){
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(				
				RelativeLayout.LayoutParams.WRAP_CONTENT,				
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);		
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		
		view.setLayoutParams(lp);
	}
	
}
