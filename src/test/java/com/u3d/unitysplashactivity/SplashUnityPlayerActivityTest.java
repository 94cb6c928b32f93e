/*
 * Drives SplashUnityPlayerActivity under Robolectric and steps the main looper's clock with idle
 * to walk through the splash. The splash covers the game, the logo sound starts after a delay, and
 * a hide waits for the sound, then fades the splash out and releases the media player. Every
 * launch first registers the logo sound's duration with ShadowMediaPlayer, so the fake player can
 * play it and finish it. Helpers find the splash as a child of the Unity player and count log
 * lines by message, which is how the tests observe steps inside the activity. Other tests cover
 * asset and OBB reads, notification clearing, locale lookups and alert dialogs.
 */
package com.u3d.unitysplashactivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SplashUnityPlayerActivityTest {
    /**
     * Length of the fake logo sound; tests idle past it, usually with a 50 ms margin, to let the
     * sound finish.
     */
    static final int AUDIO_MILLIS = 300;

    /**
     * Holds the OBB zip files made by a test and deletes them after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Registers the logo sound with Robolectric's media player, as the host would know it. */
    static void registerLogoAudio() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        int rawId = RuntimeEnvironment.getApplication().getResources().getIdentifier("logo_audio", "raw", pkg);
        // The key must match the activity's data source exactly for the info to be found; a
        // duration of AUDIO_MILLIS and zero preparation delay let the sound end once the looper
        // has idled that long.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + pkg + "/" + rawId),
                new ShadowMediaPlayer.MediaInfo(AUDIO_MILLIS, 0));
    }

    static void idle(long millis) {
        // idleFor runs every task due within that simulated span, so postDelayed callbacks fire
        // with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static long logged(String message) {
        // Counts exact message matches under the activity's TAG, so a result of 1 shows that a
        // branch ran once and only once.
        return ShadowLog.getLogsForTag(SplashUnityPlayerActivity.TAG).stream().filter(log -> log.msg.equals(message)).count();
    }

    static ViewGroup unityPlayer(SplashUnityPlayerActivity activity) {
        // The content view's first child is the UnityPlayer, and views laid over the game are its
        // children, with the splash at index 0.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private SplashUnityPlayerActivity launch() {
        registerLogoAudio();
        // setup drives create, start, resume and visible in order.
        return Robolectric.buildActivity(SplashUnityPlayerActivity.class).setup().get();
    }

    @Test
    public void launchLaysTheSplashOverTheGameAndPlaysTheLogoSoundAfterTheDelay() {
        SplashUnityPlayerActivity activity = launch();
        assertEquals(1, unityPlayer(activity).getChildCount());
        // No player exists before the delay has passed.
        assertNull(activity.mediaPlayer);

        // A playing player at 500 ms shows the delay is no longer than that.
        idle(500);
        assertTrue(activity.mediaPlayer.isPlaying());
        idle(AUDIO_MILLIS + 50);
        assertFalse(activity.isAudioRunning);
    }

    @Test
    public void hideWaitsForTheSoundThenFadesTheSplashOutAndReleasesThePlayer() {
        SplashUnityPlayerActivity activity = launch();
        idle(500);
        activity.HideSplash();
        // Half the sound's length later, the sound is still playing.
        idle(AUDIO_MILLIS / 2);
        View splash = unityPlayer(activity).getChildAt(0);
        assertNull("shown while the sound plays", splash.getAnimation());

        // By now the sound has ended and the fade has had time to run.
        idle(AUDIO_MILLIS);
        assertEquals(0, unityPlayer(activity).getChildCount());
        assertEquals("removed at the fade's end", 1, logged("HideSplash onAnimationEnd"));
        assertNull(activity.mediaPlayer);
    }

    @Test
    public void aHideDuringTheFadeDoesNothing() {
        SplashUnityPlayerActivity activity = launch();
        // 500 + 300 + 50 = 850 ms, so the sound is already over when both hides arrive.
        idle(500 + AUDIO_MILLIS + 50);
        activity.HideSplash();
        activity.HideSplash();
        idle(600);
        assertEquals(0, unityPlayer(activity).getChildCount());
        // The second call, made before the first has finished, must not start another fade.
        assertEquals(1, logged("HideSplash run"));
    }

    @Test
    public void aHideFromTheGameThreadAsTheSoundEndsIsNotLost() throws Exception {
        SplashUnityPlayerActivity activity = launch();
        idle(500);
        CountDownLatch seenPlaying = new CountDownLatch(1);
        CountDownLatch soundEnded = new CountDownLatch(1);
        // Holds the game thread just after HideSplash has seen the sound still playing.
        ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
            @Override
            public void println(String line) {
                if (line.contains("HideSplash Error, isAudioRunning")) {
                    seenPlaying.countDown();
                    try {
                        // The timeout keeps the game thread from blocking forever if the main
                        // thread never counts down.
                        soundEnded.await(300, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
        };
        // Calls HideSplash off the main thread, as the engine would.
        Thread game = new Thread(activity::HideSplash);
        game.start();
        // From here the game thread is parked after seeing the sound still running.
        seenPlaying.await();
        // Lets the sound end on the main looper while the game thread is held, which recreates the
        // race.
        idle(AUDIO_MILLIS + 50);
        soundEnded.countDown();
        game.join();
        // Resets the shared stream so later tests do not log into this blocking hook.
        ShadowLog.stream = null;
        idle(600);
        assertEquals(0, unityPlayer(activity).getChildCount());
    }

    @Test
    public void destroyReleasesAPlayerStillHeld() {
        registerLogoAudio();
        ActivityController<SplashUnityPlayerActivity> controller =
                Robolectric.buildActivity(SplashUnityPlayerActivity.class).setup();
        idle(500);
        assertNotNull(controller.get().mediaPlayer);
        // ActivityController needs pause and stop before destroy; the player is still held at 500
        // ms because the sound is playing.
        controller.pause().stop().destroy();
        assertNull(controller.get().mediaPlayer);
    }

    @Test
    public void loadStreamFileReadsAnAssetOrGivesNull() throws Exception {
        SplashUnityPlayerActivity activity = launch();
        // The path is relative to the working directory, which is the module folder when Gradle
        // runs the tests.
        byte[] expected = java.nio.file.Files.readAllBytes(new File("src/main/assets/placeholder.txt").toPath());
        assertArrayEquals(expected, activity.LoadStreamFile("placeholder.txt"));
        assertNull(activity.LoadStreamFile("missing.txt"));
    }

    @Test
    public void loadStreamFileFromObbReadsAnEntryOrGivesNull() throws Exception {
        SplashUnityPlayerActivity activity = launch();
        File obb = folder.newFile("main.obb");
        // Builds a real zip with one entry for the method to open.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            zip.putNextEntry(new ZipEntry("data/level1.bin"));
            zip.write("level one".getBytes(StandardCharsets.UTF_8));
        }
        assertArrayEquals("level one".getBytes(StandardCharsets.UTF_8),
                activity.LoadStreamFileFromObb(obb.getPath(), "data/level1.bin"));
        assertNull(activity.LoadStreamFileFromObb(obb.getPath(), "data/missing.bin"));
        // newFile makes an empty file, which is not a valid zip, so opening it fails and the
        // method gives null instead of throwing.
        assertNull(activity.LoadStreamFileFromObb(folder.newFile("broken.obb").getPath(), "data/level1.bin"));
    }

    @Test
    public void startAndResumeClearPostedNotifications() {
        registerLogoAudio();
        ActivityController<SplashUnityPlayerActivity> controller =
                Robolectric.buildActivity(SplashUnityPlayerActivity.class).create();
        Notification notification = new Notification.Builder(controller.get(), "game").build();
        controller.get().getNotificationManager().notify(1, notification);
        controller.start();
        assertEquals(0, shadowOf(controller.get().getNotificationManager()).size());

        // Resuming and pausing again lets a notification posted after onStart be checked against
        // onResume alone.
        controller.resume().pause();
        controller.get().getNotificationManager().notify(2, notification);
        controller.resume();
        assertEquals(0, shadowOf(controller.get().getNotificationManager()).size());
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void deviceInfoComesFromTheFirstLocaleAndTheSettings() {
        SplashUnityPlayerActivity activity = launch();
        Settings.System.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", activity.getAndroidId());
        assertEquals("FR", activity.GetSystemLocal());
        assertEquals("fr", activity.GetSystemLanguage());
    }

    @Test
    public void alertButtonsDismissTheDialogAndCallTheirCallbacks() {
        SplashUnityPlayerActivity activity = launch();
        List<String> calls = new ArrayList<>();

        // Null cancel text means the dialog gets no visible negative button.
        activity.ShowMySystemAlert("Update", "A new version is out", "OK", null, null, null);
        AlertDialog okOnly = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("A new version is out", shadowOf(okOnly).getMessage());
        assertEquals("Update", shadowOf(okOnly).getTitle());
        assertEquals(View.GONE, okOnly.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        okOnly.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button click posts the dismissal to the main looper, so the dialog only closes once
        // the looper runs.
        idle(0);
        assertFalse(okOnly.isShowing());

        activity.ShowMySystemAlert("Quit", "Leave the game?", "Yes", () -> calls.add("ok"), "No", () -> calls.add("cancel"));
        AlertDialog both = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        both.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(both.isShowing());
        // Only the pressed button's callback runs.
        assertEquals(List.of("cancel"), calls);
    }
}
