/*
 * Drives the splash activity on Robolectric's clock through start-up, the logo sound and
 * HideSplash. At each stage it prints the player view's children and the audio state. Nothing is
 * asserted, so its output is what gets read.
 */
package com.u3d.unitysplashactivity;

import static com.u3d.unitysplashactivity.SplashUnityPlayerActivityTest.AUDIO_MILLIS;
import static com.u3d.unitysplashactivity.SplashUnityPlayerActivityTest.idle;
import static com.u3d.unitysplashactivity.SplashUnityPlayerActivityTest.unityPlayer;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game's launcher activity in Robolectric and does the engine's part: it lets the logo
 * sound play out, then calls HideSplash. Run it with: mvn -q test -Dtest=SplashStart
 */
@RunWith(RobolectricTestRunner.class)
public class SplashStart {
    @Test
    public void start() {
        // This has to come before setup, which drives the activity through create, start and
        // resume.
        SplashUnityPlayerActivityTest.registerLogoAudio();
        SplashUnityPlayerActivity activity = Robolectric.buildActivity(SplashUnityPlayerActivity.class).setup().get();
        ViewGroup player = unityPlayer(activity);
        System.out.println("Launched: the Unity view holds " + player.getChildCount() + " view, the splash "
                + player.getChildAt(0).getClass().getSimpleName());
        idle(500);
        System.out.println("After logo_audio_delay: logo sound playing = " + activity.mediaPlayer.isPlaying());
        // Advances past AUDIO_MILLIS and 50 more, so the next line reads the state after the sound
        // has finished.
        idle(AUDIO_MILLIS + 50);
        System.out.println("Logo sound ended: audio running = " + activity.isAudioRunning);
        // Called directly on the test thread, outside any engine callback.
        activity.HideSplash();
        idle(600);
        // A null mediaPlayer after the fade is read as the player having been released.
        System.out.println("After HideSplash and the fade: the Unity view holds " + player.getChildCount()
                + " views; player released = " + (activity.mediaPlayer == null));
    }
}
