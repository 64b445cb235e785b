/*
 * Drives the voice recorder's main screen under Robolectric by clicking its image buttons, then
 * checks their clickability and backgrounds, the sound-line animation, the progress bar, toasts
 * and the recorder and player shadows. Each test starts from a fresh launch made in launch(). The
 * activity counts seconds on its own thread, mThreadProgress, and its effects show on screen only
 * after the main looper runs, so tick and recordFor sleep for real time and then idle the looper.
 * Tests reach into the activity's fields (recorder, recording, mymax, mThreadProgress, t) to swap
 * in a recorder or shorten the cap. A take's file is named after the text of textView1 and sits
 * under Saves.VoiceRecorder in external storage.
 */
package com.weltaza.voicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.TimerTask;

@RunWith(org.robolectric.RobolectricTestRunner.class)
public class MainActivityTest {

	private Intent launch;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	// Starts the app as a phone's launcher does: through the manifest's launcher intent.
	@Before
	public void launch() {
		Application app = RuntimeEnvironment.getApplication();
		launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup() takes the activity through create, start, resume and becoming visible, so every
		// test begins on a fully shown idle screen.
		controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
		activity = controller.get();
	}

	@Test
	public void launcherStartsIdleScreenAndLoadsBanner() throws Exception {
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		// At launch only the record button (ImageView06) can be clicked; play (ImageView04) and
		// stop (ImageView01) show their disabled drawables.
		assertButton(R.id.ImageView06, true, R.drawable.rbutton);
		assertButton(R.id.ImageView04, false, R.drawable.nonplay);
		assertButton(R.id.ImageView01, false, R.drawable.nonstop);
		assertEquals(View.INVISIBLE, view(R.id.ImageView10).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.ImageView08).getVisibility());
		assertEquals(R.drawable.soundline1, soundLineResource());

		AdView banner = (AdView) ((RelativeLayout) activity.findViewById(R.id.ads1)).getChildAt(0);
		// Polls at most 100 times, 20 ms apart, giving the ad timer about 2 s to call loadAd; the
		// stub banner's text is the only sign that a load happened.
		for (int i = 0; i < 100 && banner.getText().length() == 0; i++) {
			tick(20);
		}
		assertTrue("the timer loads the banner", banner.getText().length() > 0);

		controller.pause().stop().destroy();
		// java.util.Timer refuses new tasks with IllegalStateException once it is cancelled, so
		// this proves that tearing down the activity cancelled t.
		assertThrows("the ad timer is cancelled", IllegalStateException.class, () -> activity.t.schedule(new TimerTask() {
			@Override
			public void run() {
			}
		}, 0));
	}

	@Test
	public void recordStartsMicrophoneTakeAndCountsSeconds() throws Exception {
		// A recorder whose prepare fails: the click must show the error toast, leave the recorder
		// unstarted, keep recording false and leave the buttons as they were at launch.
		activity.recorder = new MediaRecorder() {
			@Override
			public void prepare() throws IOException {
				throw new IOException("storage unavailable");
			}
		};
		view(R.id.ImageView06).performClick();
		assertEquals("the recording could not be started", ShadowToast.getTextOfLatestToast());
		assertEquals(ShadowMediaRecorder.STATE_INITIAL, shadowOf(activity.recorder).getState());
		assertFalse(activity.recording);
		assertButton(R.id.ImageView06, true, R.drawable.rbutton);
		assertButton(R.id.ImageView01, false, R.drawable.nonstop);

		activity.recorder = new MediaRecorder();
		view(R.id.ImageView06).performClick();
		String name = name();
		// The take's name is made of two-digit groups plus one four-digit group, split by dashes
		// and a single space.
		assertTrue(name, name.matches("\\d\\d-\\d\\d-\\d{4} \\d\\d-\\d\\d-\\d\\d"));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Saves.VoiceRecorder").isDirectory());

		ShadowMediaRecorder recorder = shadowOf(activity.recorder);
		assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
		assertEquals(MediaRecorder.OutputFormat.THREE_GPP, recorder.getOutputFormat());
		assertEquals(MediaRecorder.AudioEncoder.AMR_NB, recorder.getAudioEncoder());
		assertEquals(takePath(), recorder.getOutputPath());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());

		assertButton(R.id.ImageView06, false, R.drawable.nonrecord);
		assertButton(R.id.ImageView04, false, R.drawable.nonplay);
		assertButton(R.id.ImageView01, true, R.drawable.sbutton);
		assertSoundLineMoves();

		// Waiting 1.5 s, not a whole number of seconds, keeps the expected count of 2 clear of a
		// step on either side.
		tick(1500);
		assertEquals(2, progressBar().getProgress());

		activity.mymax = 3; // the 20-minute cap, reached sooner
		// The count thread ends by itself once it reaches mymax; join waits up to 5 s, then idling
		// the looper runs the main-thread work that ends the take.
		activity.mThreadProgress.join(5000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("the cap stops the take", ShadowMediaRecorder.STATE_INITIAL, recorder.getState());
		assertFalse(activity.recording);
		assertEquals(View.VISIBLE, view(R.id.ImageView10).getVisibility());
	}

	@Test
	public void stopEndsTakeAndOffersPlaySaveDelete() throws Exception {
		// Records for about 1.5 s and then stops; the bar must keep the count of 2 after the stop.
		recordFor(1500);

		assertEquals(ShadowMediaRecorder.STATE_INITIAL, shadowOf(activity.recorder).getState());
		assertButton(R.id.ImageView06, false, R.drawable.nonrecord);
		assertButton(R.id.ImageView04, true, R.drawable.pbutton);
		assertButton(R.id.ImageView01, false, R.drawable.nonstop);
		for (int id : new int[] {R.id.ImageView10, R.id.ImageView08}) {
			assertEquals(View.VISIBLE, view(id).getVisibility());
			assertTrue(view(id).isClickable());
		}
		assertEquals(2, progressBar().getProgress());
		assertEquals(R.drawable.soundline1, soundLineResource());
	}

	@Test
	public void playRunsTakeForRecordedSecondsThenReenablesButtons() throws Exception {
		recordFor(1500);
		// The shadow player can open only paths registered here; 2000 ms of media with no
		// preparation delay matches the 2-second take.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(takePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		MediaPlayer[] player = new MediaPlayer[1];
		// Captures every player the activity creates, so player[0] always holds the most recent
		// one.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> {
			player[0] = mp;
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as a phone does
		});

		view(R.id.ImageView04).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());
		// During playback the bar's maximum is set to the number of seconds recorded.
		assertEquals(2, progressBar().getMax());
		assertFalse(view(R.id.ImageView10).isClickable());
		assertFalse(view(R.id.ImageView08).isClickable());
		assertSoundLineMoves();

		// The playback count thread ends after the 2 recorded seconds, and idling then applies its
		// final updates.
		activity.mThreadProgress.join(5000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, progressBar().getProgress());
		assertButton(R.id.ImageView04, true, R.drawable.pbutton);
		assertTrue(view(R.id.ImageView10).isClickable());
		assertTrue(view(R.id.ImageView08).isClickable());
		// Advancing the looper's clock by 2 s lets the shadow player finish its 2000 ms of media,
		// after which the activity releases it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("the player is released", ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());

		// A take that can't be read releases its player too.
		ShadowMediaPlayer.addException(DataSource.toDataSource(takePath()), new IOException("unreadable"));
		view(R.id.ImageView04).performClick();
		// player[0] now holds the player from the second click, which the failed data source must
		// also leave released.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player[0]).getState());
	}

	@Test
	public void saveKeepsFileAndReadiesNewTake() throws Exception {
		// Stops at once; the shadow recorder writes no file, so the test creates the take's file
		// itself.
		recordFor(0);
		File take = new File(takePath());
		assertTrue(take.createNewFile());

		// ImageView10 saves the take; the file must stay in place and the screen must return to
		// its idle state.
		view(R.id.ImageView10).performClick();
		assertEquals("the file has been saved in folder - (Saves.VoiceRecorder)", ShadowToast.getTextOfLatestToast());
		assertReadyForNewTake();
		assertTrue(take.exists());
	}

	@Test
	public void deleteRemovesFileAndReadiesNewTake() throws Exception {
		recordFor(0);
		File take = new File(takePath());
		assertTrue(take.createNewFile());

		// ImageView08 deletes the take's file before the screen resets.
		view(R.id.ImageView08).performClick();
		assertFalse(take.exists());
		assertReadyForNewTake();
	}

	@Test
	public void leavingDuringTakeReleasesRecorderAndNextTakeUsesNewOne() throws Exception {
		view(R.id.ImageView06).performClick();
		MediaRecorder first = activity.recorder;
		Thread firstCount = activity.mThreadProgress;

		// Leaving mid-take must release the recorder rather than merely stop it, and must end its
		// count thread.
		controller.pause().stop();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(first).getState());
		firstCount.join(5000);
		assertFalse("the take's count ends", firstCount.isAlive());

		controller.restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertButton(R.id.ImageView06, true, R.drawable.rbutton);
		assertEquals(R.drawable.soundline1, soundLineResource());
		view(R.id.ImageView06).performClick();
		// A released recorder can't be used again, so the next take must run on a new instance.
		assertNotSame(first, activity.recorder);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(activity.recorder).getState());
		tick(1500);
		assertEquals(2, progressBar().getProgress());
	}

	/**
	 * Starts a take, waits the given time, presses stop, then waits for the count thread to finish
	 * and applies what it left on the main looper.
	 */
	private void recordFor(long millis) throws InterruptedException {
		view(R.id.ImageView06).performClick();
		tick(millis);
		view(R.id.ImageView01).performClick();
		activity.mThreadProgress.join(5000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The real-time sleep lets the count thread run, and idling then runs the main-thread work
	 * queued meanwhile.
	 */
	private static void tick(long millis) throws InterruptedException {
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertReadyForNewTake() {
		// After a save or a delete the name label is empty, so takePath would no longer point at
		// the old take.
		assertEquals("", name());
		assertButton(R.id.ImageView06, true, R.drawable.rbutton);
		assertButton(R.id.ImageView04, false, R.drawable.nonplay);
		assertEquals(View.INVISIBLE, view(R.id.ImageView10).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.ImageView08).getVisibility());
		assertEquals(0, progressBar().getProgress());
	}

	private void assertButton(int id, boolean clickable, int drawable) {
		assertEquals(clickable, view(id).isClickable());
		// The shadow drawable records which resource it was inflated from, which tells the enabled
		// and disabled backgrounds apart.
		assertEquals(drawable, shadowOf(view(id).getBackground()).getCreatedFromResId());
	}

	private void assertSoundLineMoves() {
		assertEquals(R.drawable.wavemovement, soundLineResource());
		// Besides the drawable swap, the frame animation has to be running.
		assertTrue(((AnimationDrawable) view(R.id.gifimage0).getDrawable()).isRunning());
	}

	private int soundLineResource() {
		return shadowOf(view(R.id.gifimage0).getDrawable()).getCreatedFromResId();
	}

	private String takePath() {
		// Builds the path from the current name label, so call it while the take's name is still
		// shown.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Saves.VoiceRecorder/" + name() + ".3gpp";
	}

	private String name() {
		return ((TextView) activity.findViewById(R.id.textView1)).getText().toString();
	}

	private ProgressBar progressBar() {
		return (ProgressBar) activity.findViewById(R.id.ProgressBar03);
	}

	private ImageView view(int id) {
		return (ImageView) activity.findViewById(id);
	}
}
