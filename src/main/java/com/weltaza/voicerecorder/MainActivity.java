package com.weltaza.voicerecorder;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity  {
	
	//we need this thread in order to control the progress bar, when it ends it resets the buttons
	public class ThreadProgress extends Thread implements Runnable{
		
		@Override
		public void run() {
			// Runs one tick per second until progressValue reaches mymax or this thread is
			// interrupted. With mymax at 1200 that is 20 minutes; during playback mymax is the
			// recorded length.
			while ( progressValue <mymax && !isInterrupted()){
				try {
					
					Log.d("unicorn", "in while loop");
					// progressValue counts whole seconds, and playrecord reuses it as the playback
					// length.
					progressValue++;

					Message message = new Message();
					message.arg1 = progressValue;
					handler.sendMessage(message);
					Thread.sleep(1000);
					
				} catch (InterruptedException e) {
					e.printStackTrace();
					// An interrupt that arrives during sleep clears the interrupted flag, so the
					// loop would not see it at its next check; breaking here is what ends it.
					break;
				}
			}
			
			// This thread is not the UI thread, so the button and animation changes are posted to
			// the main thread. They apply only when the loop reached mymax: stop, or leaving the
			// screen, interrupts it and resets the screen itself.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (progressValue < mymax) {
						return;
					}
					// A take that runs to the 20-minute cap ends as if stop were pressed.
					if (recording) {
						MainActivity.this.stop(null);
					}
					// Record stays disabled after a take or a playback ends; only save or delete
					// make it clickable again.
					recordb1.setClickable(false);
					recordb1.setBackgroundDrawable(getResources().getDrawable(R.drawable.nonrecord));
					
					playb1.setClickable(true);
					playb1.setBackgroundDrawable(getResources().getDrawable(R.drawable.pbutton));
					
					stopb1.setClickable(false);
					stopb1.setBackgroundDrawable(getResources().getDrawable(R.drawable.nonstop));
					
					saveb.setClickable(true);
					deleteb.setClickable(true);
					
					stopsoundline();
					
				}
			});
			
			MyChronometer.stop();
			stopMe();
			
		}
	}
	
	//we need this variable in order to control and stop the progress bar increment
	int mymax = 0;
	
	//graphic variable
	ImageView recordb1;
	ImageView playb1;
	ImageView stopb1;
	ImageView saveb;
	ImageView deleteb;
	private AdView mAdView;
    
    Chronometer MyChronometer;
    ProgressBar myProgressBar;
    private TextView datetime;
    
    ThreadProgress mThreadProgress;
    // reloads the ad banner; cancelled in onDestroy
    Timer t;
    MediaRecorder recorder = new MediaRecorder();
  
    private ImageView gifimage1;
    
    //int that hold the value for the progress bar
    int progressValue = 0;
	int timerun    = 0;
    
	//recording is true if recording in progress
	boolean recording = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		
		//this is for the soundline simulation	
		gifimage1 = (ImageView) findViewById(R.id.gifimage0);
		// This is the static line shown while nothing is recording or playing.
		gifimage1.setImageResource(R.drawable.soundline1);	
	
		//init and create the advertisement object
		
	    mAdView = new AdView(this);

	    mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

	    mAdView.setAdSize(AdSize.BANNER);
	    
	    //Show the Ads !!!!
	    RelativeLayout layout = (RelativeLayout) findViewById(R.id.ads1);
		
		layout.addView(mAdView);
	    
	    //this is the section that reloads the ads every 30 seconds
	    
	    TimerTask tt = new TimerTask()
	    {                 
	    	
	        public void run()
	        {
	            runOnUiThread(new Runnable()
	            {
	                
	                public void run()
	                {
	    		        //here we init the adview
	    		        
	    			    AdRequest adRequest = new AdRequest.Builder().build();

	    			    mAdView.loadAd(adRequest);
	                }
	            });
	        }                 
	    };

	    t = new Timer();
	    // The first ad load happens at once (delay 0), then every 30000 ms. The task runs on the
	    // Timer's own thread, which is why the load is posted to the UI thread.
	    t.scheduleAtFixedRate(tt, 0, 30000); 
		
		//init the veiw controller
		datetime = (TextView) findViewById(R.id.textView1);
		    
	    //init the progress bar
	    myProgressBar = (ProgressBar) findViewById(R.id.ProgressBar03);    
	    
	    // 1200 one-second ticks give a recording cap of 20 minutes.
	    myProgressBar.setMax(mymax = 1200);
	    myProgressBar.setProgress(progressValue = 0);
	    
	    //init the chronometer
	    MyChronometer = (Chronometer) findViewById(R.id.chronometer1);
	    
	    //init the variables
	    recording = false;
	    
	    //init and set the state of the record button
	    recordb1 = (ImageView) findViewById(R.id.ImageView06);
		recordb1.setClickable(true);
		recordb1.setBackgroundDrawable(getResources().getDrawable(R.drawable.rbutton));
		
		//init and set the state of the play button
		playb1 = (ImageView) findViewById(R.id.ImageView04);
		playb1.setClickable(false);
		playb1.setBackgroundDrawable(getResources().getDrawable(R.drawable.nonplay));
		
		//init and set the state of the stop button
		stopb1 = (ImageView) findViewById(R.id.ImageView01);
		stopb1.setClickable(false);
		stopb1.setBackgroundDrawable(getResources().getDrawable(R.drawable.nonstop));

		saveb = (ImageView) findViewById(R.id.ImageView10);
		deleteb = (ImageView) findViewById(R.id.ImageView08);
		
		//init and set the state of the save and delete button
		saveb.setVisibility(View.INVISIBLE);
		deleteb.setVisibility(View.INVISIBLE);
		
	} //END of onCreate()
	
	public void tamer(View view){

		//here we start thereocorder
		
		Environment.getExternalStorageState();
		
		File folder = new File(Environment.getExternalStorageDirectory() + "/Saves.VoiceRecorder");
		if (!folder.exists()) {
			folder.mkdir();
		}
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyy hh-mm-ss"); 
		String timeStamp= dateFormat.format(new Date());
		String  FileName = Environment.getExternalStorageDirectory().getAbsolutePath() + 
				"/Saves.VoiceRecorder" + "/" + timeStamp +".3gpp";
		
		// The displayed timestamp is the only record of the file name. delete and play rebuild the
		// path from this text plus ".3gpp", so clearing it loses the link to the file.
		datetime.setText(timeStamp);
				
		// MediaRecorder needs this order: source, then output format, then encoder and output
		// file, all before prepare.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);		
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(FileName);

		try {
				recorder.prepare();
				recorder.start();
		} catch (IllegalStateException | IOException e) {
				e.printStackTrace();
				// Nothing is recorded: reset the recorder for the next try and keep the screen ready.
				recorder.reset();
				Toast.makeText(getApplicationContext(), "the recording could not be started", Toast.LENGTH_SHORT).show();
				return;
		}

		// The base is set to now so the chronometer shows zero when it starts.
		MyChronometer.setBase(SystemClock.elapsedRealtime()); 
		MyChronometer.start();
			
		startMe();
			
	    recordb1.setClickable(false);
		recordb1.setBackgroundDrawable(getResources().getDrawable(R.drawable.nonrecord));
		
		playb1.setClickable(false);
		playb1.setBackgroundDrawable(getResources().getDrawable(R.drawable.nonplay));
			
		stopb1.setClickable(true);
		stopb1.setBackgroundDrawable(getResources().getDrawable(R.drawable.sbutton));
			
		startsoundline();
			
		recording=true;

	} //END of tamer()
	
	//on click of delete
	public void delete(View view){
		
		// After save or a pause the text is empty, and the path becomes
		// "/Saves.VoiceRecorder/.3gpp".
		String	datetime1 = datetime.getText().toString();
		
		String  FileName = Environment.getExternalStorageDirectory().getAbsolutePath() + 
				"/Saves.VoiceRecorder" + "/" + datetime1 +".3gpp";
		
		//from selection get the current date and turn it to filename
		File file = new File(FileName);
		file.delete();
		
		recordb1.setClickable(true);
		recordb1.setBackgroundDrawable(getResources().getDrawable(R.drawable.rbutton));
		
		playb1.setClickable(false);
		playb1.setBackgroundDrawable(getResources().getDrawable(R.drawable.nonplay));
		
		stopb1.setClickable(false);
		stopb1.setBackgroundDrawable(getResources().getDrawable(R.drawable.nonstop));
		
		datetime.setText("");
		
		myProgressBar.setMax(mymax =1200);
	    progressValue = 0;
		
	    timerun=0;
	    
	    myProgressBar.setProgress(progressValue);
		
		MyChronometer.setBase(SystemClock.elapsedRealtime());
		
		stopMe();

		saveb.setVisibility(View.INVISIBLE);
		deleteb.setVisibility(View.INVISIBLE);
		
	} //END of delete()
	
	//on click of save
	public void savefile(View v) {
		
		//set the attributes 
		Toast.makeText(getApplicationContext(), "the file has been saved in folder - (Saves.VoiceRecorder)", Toast.LENGTH_SHORT).show();
		
	    recordb1.setClickable(true);
		recordb1.setBackgroundDrawable(getResources().getDrawable(R.drawable.rbutton));
		
		playb1.setClickable(false);
		playb1.setBackgroundDrawable(getResources().getDrawable(R.drawable.nonplay));
		
		stopb1.setClickable(false);
		stopb1.setBackgroundDrawable(getResources().getDrawable(R.drawable.nonstop));
		
		datetime.setText("");
		
		myProgressBar.setMax(mymax=1200);
	    progressValue = 0;
		
	    timerun=0;
	    
	    myProgressBar.setProgress(progressValue);
		
		MyChronometer.setBase(SystemClock.elapsedRealtime());
		
		saveb.setVisibility(View.INVISIBLE);
		deleteb.setVisibility(View.INVISIBLE);
		
	}  //END of savefile()
	
	//on click of stop
    public void stop(View view){
		
	    recordb1.setClickable(false);
		recordb1.setBackgroundDrawable(getResources().getDrawable(R.drawable.nonrecord));
		
		playb1.setClickable(true);
		playb1.setBackgroundDrawable(getResources().getDrawable(R.drawable.pbutton));
			
		stopb1.setClickable(false);
		stopb1.setBackgroundDrawable(getResources().getDrawable(R.drawable.nonstop));
			    
	    // stop throws a RuntimeException when no valid audio was captured. It is swallowed so the
	    // buttons and timer still reset.
	    try {
			recorder.stop();
			// reset returns the recorder to its idle state so the same object can be configured
			// again on the next record.
			recorder.reset();
		} catch (RuntimeException e) {
		}
		
		MyChronometer.stop();
		
		stopMe();
			
		stopsoundline();

		// Save and delete show once a take exists.
		saveb.setVisibility(View.VISIBLE);
		deleteb.setVisibility(View.VISIBLE);

		recording=false;
		
	} //END of stop()

    //on click of play
    public void play(View view){
    	
	    recordb1.setClickable(false);
		recordb1.setBackgroundDrawable(getResources().getDrawable(R.drawable.nonrecord));
		
		playb1.setClickable(false);
		playb1.setBackgroundDrawable(getResources().getDrawable(R.drawable.nonplay));
		
		stopb1.setClickable(false);
		stopb1.setBackgroundDrawable(getResources().getDrawable(R.drawable.nonstop));
		
		//play from date that appears in view text
		
		String	datetime1 = datetime.getText().toString();
		
		String  FileName = Environment.getExternalStorageDirectory().getAbsolutePath() + 
        "/Saves.VoiceRecorder" + "/" + datetime1 +".3gpp";
		
		MediaPlayer mp = new MediaPlayer();
		// Released once playback ends; a playback error also ends in onCompletion.
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				player.release();
			}
		});
		
		try {
			mp.setDataSource(FileName);
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		try {
			mp.prepare();
			mp.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			mp.release();
		} catch (IOException e) {
			e.printStackTrace();
			mp.release();
		}
		
		playrecord();
			
    } //END of play()
    
    public void startMe() {
    	
    	//here we start the thread that increment the progressbar and simulate time
    	progressValue = 0;
        myProgressBar.setProgress(progressValue);
    	mThreadProgress = new ThreadProgress();
    	mThreadProgress.start();
    	
    }  //END of startMe()

    public void stopMe() {
    	
    	// This only sets the interrupt flag. The thread leaves its loop at the next check or sleep
    	// and leaves the buttons to the caller.
    	mThreadProgress.interrupt();
    	myProgressBar.setProgress(progressValue);
    	Log.d("unicorn", "in stop me");
    }  //END of stopMe()
    
   /**
    * The handler is created with the activity on the main thread, so its callback already runs
    * there and the posted Runnable executes straight away.
    */
   Handler handler = new Handler(new Handler.Callback() {
    	
	@Override
	public boolean handleMessage(final Message msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				myProgressBar.setProgress(msg.arg1);
			}
		});
		return false;
		}
    });
   
   /**
    * Playback length comes from the seconds counted while recording. For example, a 45-second take
    * leaves progressValue at 45, so the bar max becomes 45 and fills in 45 ticks.
    */
   public void playrecord(){
	   
	   mymax = progressValue;
	   	
	   myProgressBar.setMax(mymax);
	   progressValue = 0;
       myProgressBar.setProgress(progressValue);
	   
	   // This uses the same loop as recording; when it finishes it re-enables play, save and
	   // delete and stops the wave animation.
	   mThreadProgress = new ThreadProgress();
	   mThreadProgress.start();
	   
	   MyChronometer.setBase(SystemClock.elapsedRealtime()); 
	   MyChronometer.start();
	   
	   //save and delete are disabled while playing
	   saveb.setClickable(false);
	   deleteb.setClickable(false);
	   
	   startsoundline();    
	  
   } //END of playrecord()
    
    public void startsoundline(){
    	// The drawable is replaced before the null check, and the cast below requires wavemovement
    	// to be an AnimationDrawable. setVisible(true, true) puts it back on the first frame and
    	// start() runs it.
    	gifimage1.setImageResource(R.drawable.wavemovement);
		if (gifimage1 != null) {
			gifimage1.setVisibility(View.VISIBLE);
			AnimationDrawable frameAnimation = (AnimationDrawable) gifimage1.getDrawable();
		    frameAnimation.setCallback(gifimage1);
		    frameAnimation.setVisible(true, true);
		    frameAnimation.start();
		} 
    } //END of startsoundline()
	
	public void stopsoundline(){
		if (gifimage1 != null) {
			gifimage1.setVisibility(View.VISIBLE);
			AnimationDrawable frameAnimation = (AnimationDrawable) gifimage1.getDrawable();
		    frameAnimation.setCallback(gifimage1);
		    frameAnimation.setVisible(true, true);
		    frameAnimation.stop();
		    // soundline1 is the idle image set in onCreate, restored once the animation stops.
		    gifimage1.setImageResource(R.drawable.soundline1);
		    } 
	} //END of stopsoundline()
	/***************************this are the overide methdos ****************************/
	
	@Override
	protected void onPause() {
		super.onPause();
		
		myProgressBar.setMax(mymax = 1200);
		progressValue = 0;
		timerun = 0;
		
		myProgressBar.setProgress(progressValue);
		MyChronometer.setBase(SystemClock.elapsedRealtime());
		
		saveb.setVisibility(View.INVISIBLE);
		deleteb.setVisibility(View.INVISIBLE);
		
	    recordb1.setClickable(true);
		recordb1.setBackgroundDrawable(getResources().getDrawable(R.drawable.rbutton));
		
		playb1.setClickable(false);
		playb1.setBackgroundDrawable(getResources().getDrawable(R.drawable.nonplay));
		
		stopb1.setClickable(false);
		stopb1.setBackgroundDrawable(getResources().getDrawable(R.drawable.nonstop));
		
		datetime.setText("");
		
	}  //END of onPause()
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// The recorder is stopped and released only while a take is in progress, and the take's
		// progress thread and sound line end with it. Clearing the flag keeps onDestroy from
		// stopping it a second time.
		if(recording == true){
			recorder.stop();
			recorder.release();
			stopMe();
			stopsoundline();
			recording = false;
		}
		
		myProgressBar.setMax(mymax = 1200);
		progressValue = 0;
		timerun = 0;
		
		myProgressBar.setProgress(progressValue);
		MyChronometer.setBase(SystemClock.elapsedRealtime());
		
		saveb.setVisibility(View.INVISIBLE);
		deleteb.setVisibility(View.INVISIBLE);
		
	}  //END of onStop()
	
	@Override
	protected void onDestroy() {
		
		//we need to stop the recording on destroy
		
		super.onDestroy();
		
		t.cancel();
		
		if(recording == true){
			recorder.stop();
			recorder.release();
		}
		
		myProgressBar.setMax(mymax = 1200);
		progressValue = 0;
		timerun = 0;
		
		myProgressBar.setProgress(progressValue);
		MyChronometer.setBase(SystemClock.elapsedRealtime());
		
		saveb.setVisibility(View.INVISIBLE);
		deleteb.setVisibility(View.INVISIBLE);
		
	}  //END of onDestroy()
	
	@Override
	protected void onStart() {
		
		super.onStart();
		
		myProgressBar.setMax(mymax = 1200);
		progressValue = 0;
		timerun = 0;
		
		myProgressBar.setProgress(progressValue);
		
		recorder = new MediaRecorder();
		
	} //END of onStart()
	
	protected void OnResume(){
		
		//stop the recording if one is in progress
		
		if(recording == true){
			recorder.stop();
			recorder.release();
		}
		
		myProgressBar.setMax(mymax = 1200);
		progressValue = 0;
		timerun = 0;
		
		myProgressBar.setProgress(progressValue);
		MyChronometer.setBase(SystemClock.elapsedRealtime()); 
		
		saveb.setVisibility(View.INVISIBLE);
		deleteb.setVisibility(View.INVISIBLE);
	}  //END of OnResume()
	
} //END of all the code
