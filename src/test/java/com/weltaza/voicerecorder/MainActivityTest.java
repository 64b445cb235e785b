package com.weltaza.voicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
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
		controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
		activity = controller.get();
	}

	@Test
	public void launcherStartsIdleScreenAndLoadsBanner() throws Exception {
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		assertButton(R.id.ImageView06, true, R.drawable.rbutton);
		assertButton(R.id.ImageView04, false, R.drawable.nonplay);
		assertButton(R.id.ImageView01, false, R.drawable.nonstop);
		assertEquals(View.INVISIBLE, view(R.id.ImageView10).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.ImageView08).getVisibility());
		assertEquals(R.drawable.soundline1, soundLineResource());

		AdView banner = (AdView) ((RelativeLayout) activity.findViewById(R.id.ads1)).getChildAt(0);
		for (int i = 0; i < 100 && banner.getText().length() == 0; i++) {
			tick(20);
		}
		assertTrue("the timer loads the banner", banner.getText().length() > 0);
	}

	@Test
	public void recordStartsMicrophoneTakeAndCountsSeconds() throws Exception {
		view(R.id.ImageView06).performClick();
		String name = name();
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

		tick(1500);
		assertEquals(2, progressBar().getProgress());
	}

	@Test
	public void stopEndsTakeAndOffersPlaySaveDelete() throws Exception {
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
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(takePath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		MediaPlayer[] player = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = mp);

		view(R.id.ImageView04).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player[0]).getState());
		assertEquals(2, progressBar().getMax());
		assertFalse(view(R.id.ImageView10).isClickable());
		assertFalse(view(R.id.ImageView08).isClickable());
		assertSoundLineMoves();

		activity.mThreadProgress.join(5000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, progressBar().getProgress());
		assertButton(R.id.ImageView04, true, R.drawable.pbutton);
		assertTrue(view(R.id.ImageView10).isClickable());
		assertTrue(view(R.id.ImageView08).isClickable());
	}

	@Test
	public void saveKeepsFileAndReadiesNewTake() throws Exception {
		recordFor(0);
		File take = new File(takePath());
		assertTrue(take.createNewFile());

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

		view(R.id.ImageView08).performClick();
		assertFalse(take.exists());
		assertReadyForNewTake();
	}

	@Test
	public void leavingDuringTakeReleasesRecorderAndNextTakeUsesNewOne() {
		view(R.id.ImageView06).performClick();
		MediaRecorder first = activity.recorder;

		controller.pause().stop();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(first).getState());

		controller.restart().resume();
		view(R.id.ImageView06).performClick();
		assertNotSame(first, activity.recorder);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(activity.recorder).getState());
	}

	private void recordFor(long millis) throws InterruptedException {
		view(R.id.ImageView06).performClick();
		tick(millis);
		view(R.id.ImageView01).performClick();
		activity.mThreadProgress.join(5000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tick(long millis) throws InterruptedException {
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void assertReadyForNewTake() {
		assertEquals("", name());
		assertButton(R.id.ImageView06, true, R.drawable.rbutton);
		assertButton(R.id.ImageView04, false, R.drawable.nonplay);
		assertEquals(View.INVISIBLE, view(R.id.ImageView10).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.ImageView08).getVisibility());
		assertEquals(0, progressBar().getProgress());
	}

	private void assertButton(int id, boolean clickable, int drawable) {
		assertEquals(clickable, view(id).isClickable());
		assertEquals(drawable, shadowOf(view(id).getBackground()).getCreatedFromResId());
	}

	private void assertSoundLineMoves() {
		assertEquals(R.drawable.wavemovement, soundLineResource());
		assertTrue(((AnimationDrawable) view(R.id.gifimage0).getDrawable()).isRunning());
	}

	private int soundLineResource() {
		return shadowOf(view(R.id.gifimage0).getDrawable()).getCreatedFromResId();
	}

	private String takePath() {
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
