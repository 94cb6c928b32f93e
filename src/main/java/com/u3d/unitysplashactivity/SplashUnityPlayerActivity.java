/*
 * Shows a splash layout over the Unity player at launch, plays a logo sound after a delay read
 * from resources, and fades the splash out once the engine has asked for it and the sound has
 * ended. Three shared flags (isAudioRunning, waitFadeOut, isFadeOutRunning) link HideSplash with
 * the sound's completion listener, so whichever of the two happens last starts the fade. The
 * fade's end removes the view and releases the player. The remaining public methods read asset or
 * expansion-zip files into byte arrays, report the locale's country and language and the Android
 * ID, clear notifications whenever the activity starts or resumes, and show a one- or two-button
 * alert that reports clicks through callbacks.
 */
package com.u3d.unitysplashactivity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.firebase.MessagingUnityPlayerActivity;
import com.u3d.IGameCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Each lifecycle override calls super first, and mUnityPlayer, the view container the splash is
 * added to and removed from, comes from the parent activity.
 */
public class SplashUnityPlayerActivity extends MessagingUnityPlayerActivity {
    static final String TAG = "com.u3d.unitysplash";
    private View splashView = null;
    ImageView logoView = null;
    MediaPlayer mediaPlayer = null;
    boolean isAudioRunning = true; // 音频未播放完成前一直为true
    boolean isFadeOutRunning = false; // 渐变隐藏动画未结束前一直为true
    boolean waitFadeOut = false; // 音频播放完成后，才会执行渐变隐藏

    /**
     * Fade-out runs only once audio has finished. While audio is still playing this sets
     * waitFadeOut, and onCompletion calls back in. isFadeOutRunning makes repeat calls during the
     * fade return at once. The engine calls it on its own thread, so it holds the activity's lock,
     * as onCompletion does, and a hide can't slip past the sound's end.
     */
    public synchronized void HideSplash() {
        // A null view is only logged here and the call goes on; the posted main-thread step checks
        // the view again and skips its body when it is null.
        if(splashView == null) {
            Log.e(TAG, "HideSplash Error, splashView == null");
        }

        if (isFadeOutRunning) {
            Log.e(TAG, "HideSplash Error, isFadeOutRunning");
            return;
        }

        if (isAudioRunning) {
            Log.e(TAG, "HideSplash Error, isAudioRunning");
            waitFadeOut = true;
            return;
        }

        // 开始结束动画
        isFadeOutRunning = true;
        // Tear-down shared by the two ways a fade can end, the animation's end or a missing
        // animation resource; it is the only place in this method that clears isFadeOutRunning.
        final Runnable OnFinished = new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "HideSplash OnFinished");
                if (splashView != null) {
                    Log.e(TAG, "HideSplash remove splashView");
                    mUnityPlayer.removeView(splashView);
                    splashView = null;
                    logoView = null;
                }
                if (mediaPlayer != null) {
                    Log.e(TAG, "HideSplash stop mediaPlayer");
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                isFadeOutRunning = false;
            }
        };
        final Context context = this;
        // View changes must run on the main thread, and this method may be entered from another
        // thread, so the fade is posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (splashView != null) {
                    Log.e(TAG, "HideSplash run");
                    int fadeOutId = getResources().getIdentifier("splash_fadeout", "anim", getPackageName());
                    // getIdentifier returns 0 when no such resource exists; the splash is then
                    // torn down at once with no fade.
                    if (fadeOutId == 0) {
                        Log.e(TAG, "fadeOutId anim is null");
                        isAudioRunning = false;
                        OnFinished.run();
                        return;
                    }
                    Animation anim = AnimationUtils.loadAnimation(context, fadeOutId);
                    splashView.startAnimation(anim);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            Log.e(TAG, "HideSplash onAnimationStart");
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            Log.e(TAG, "HideSplash onAnimationEnd");
                            OnFinished.run();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                            Log.e(TAG, "HideSplash onAnimationRepeat");
                        }
                    });
                }
            }
        });
    }

    /**
     * Opens a path relative to the assets root; a missing file or read error gives null instead of
     * throwing.
     */
    public byte[] LoadStreamFile(String filePath) {
        try {
            AssetManager am = getAssets();
            InputStream istream = am.open(filePath);
            return readbytes(istream);
        }
        catch(IOException e) {
            return null;
        }
    }

    /**
     * Opens the expansion zip at obbPath and reads the entry filePath; a null stream is turned
     * into null by readbytes, and an IOException also yields null.
     */
    public byte[] LoadStreamFileFromObb(String obbPath, String filePath) {
        try {
            ZipResourceFile zipfile = new ZipResourceFile(obbPath);
            InputStream istream = zipfile.getInputStream(filePath);
            return readbytes(istream);
        }
        catch(IOException e) {
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Flags are reset on each creation so state from an earlier instance can't hold or skip
        // the fade.
        isAudioRunning = true;
        waitFadeOut = false;

        // 加载启动封面
        LayoutInflater inflater = LayoutInflater.from(this);
        splashView = inflater.inflate(getResources().getIdentifier("game_splash_config", "drawable", getPackageName()), null);
        // With no splash view there is nothing to wait for, so isAudioRunning is cleared and a
        // later HideSplash goes straight to its fade step.
        if (splashView == null) {
            isAudioRunning = false;
            Log.e(TAG, "splashView is null");
            return;
        }
        mUnityPlayer.addView(splashView);

        // logo音频播放延迟
        int logoAudioDelayId = getResources().getIdentifier("logo_audio_delay", "string", getPackageName());
        // Without the delay string no sound is scheduled; clearing isAudioRunning lets HideSplash
        // fade at once.
        if (logoAudioDelayId == 0) {
            Log.e(TAG, "logo_audio_delay is null");
            isAudioRunning = false;
            return;
        }
        // The string is a count of milliseconds for postDelayed, e.g. "500" starts the sound half
        // a second after creation; text that is not an integer makes parseInt throw
        // NumberFormatException.
        int audioDelay = Integer.parseInt(getString(logoAudioDelayId));
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                playMediaPlayer();
            }
        }, audioDelay);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Notifications are cleared each time the activity becomes visible, and again on every
        // resume below.
        CancelAllNotifications();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CancelAllNotifications();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player when the activity is destroyed before the fade's tear-down has done
        // so.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void playMediaPlayer() {
        try {
            // The guard keeps a repeat call from creating a second player.
            if (mediaPlayer == null) {
                Log.e(TAG, "playMediaPlayer ");
                mediaPlayer = MediaPlayer.create(this, getResources().getIdentifier("logo_audio", "raw", getPackageName()));
                // MediaPlayer.create returns null when the resource can't be prepared; the sound
                // is then treated as finished.
                if (mediaPlayer == null) {
                    Log.e(TAG, "playMediaPlayer mediaPlayer == null");
                    isAudioRunning = false;
                    return;
                }
                mediaPlayer.setLooping(false);
                mediaPlayer.start();
                // onCompletion takes the same lock as HideSplash before it clears isAudioRunning.
                // Example: the engine calls HideSplash at 1 s while the sound runs until 3 s; the
                // first call only sets waitFadeOut, and at 3 s this listener calls HideSplash
                // again, which now starts the fade.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        Log.e(TAG, "playMediaPlayer onCompletion");
                        synchronized (SplashUnityPlayerActivity.this) {
                            isAudioRunning = false;
                            if(waitFadeOut) {
                                Log.e(TAG, "playMediaPlayer waitFadeOut");
                                HideSplash();
                            }
                        }
                    }
                });
            }
        }
        catch (Exception e) {
            Log.e(TAG, "Exception On initMediaPlayer");
            Log.e(TAG, String.valueOf(e.getLocalizedMessage()));
            e.printStackTrace();
            // A failure to play is handled like completion, so a hide that was already requested
            // still goes ahead.
            synchronized (this) {
                isAudioRunning = false;
                if(waitFadeOut) {
                    HideSplash();
                }
            }
        }
    }

    /**
     * Reads in 1024-byte chunks until read returns -1, e.g. a 2500-byte stream arrives as 1024,
     * 1024 and 452; the stream is closed in both outcomes, and null input or a read error returns
     * null.
     */
    private static byte[] readbytes(InputStream is) {
        if(is == null) {
            return null;
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        try {
            while ((len = is.read(buffer, 0, 1024)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            byte[] data = outputStream.toByteArray();
            outputStream.close();
            is.close();
            return data;
        }
        catch(IOException e) {
            try {
                is.close();
            } catch(IOException ignored) {
            }
            return null;
        }
    }

    /**
     * Returns an empty string if the lookup throws.
     */
    public String getAndroidId() {
        try {
            return Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch(Exception e) {
            return "";
        }
    }

    /**
     * Takes the first locale of the current configuration, or null if reading it throws.
     */
    Locale getLocal() {
        Locale locale = null;
        try {
            locale = getResources().getConfiguration().getLocales().get(0);
        } catch (Exception e) {
        }
        return locale;
    }
    /**
     * Country code of that locale, e.g. "US" for en-US; an empty string when no locale is
     * available.
     */
    public String GetSystemLocal(){
        String local = "";
        try {
            Locale locale = getLocal();
            if (locale != null) {
                local = locale.getCountry();
            }
        } catch (Exception e) {
        }
        return local;
    }
    public NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * getSystemService may return null, so the cancel is guarded.
     */
    public void CancelAllNotifications() {
        NotificationManager notificationManager = getNotificationManager();
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
    }

    /**
     * Language code of the same locale, e.g. "en"; an empty string when no locale is available.
     */
    public String GetSystemLanguage() {
        String language = "";
        try {
            Locale locale = getLocal();
            if (locale != null) {
                language = locale.getLanguage();
            }
        } catch (Exception e) {
        }
        return language;
    }
    /**
     * The positive button is always added, the negative one only when cancelBtnText is non-null;
     * each click dismisses the dialog first, then runs its callback if one was given.
     */
    public void ShowMySystemAlert(String title, String alertMsg, String okBtnText, final IGameCallback okCall, String cancelBtnText, final IGameCallback cancelCall) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(alertMsg);

        builder.setPositiveButton(okBtnText, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int mode) {
                dialog.dismiss();
                if (okCall != null) {
                    okCall.call();
                }
            }
        });
        if (cancelBtnText != null) {
            builder.setNegativeButton(cancelBtnText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (cancelCall != null) {
                        cancelCall.call();
                    }
                }
            });
        }
        AlertDialog ad = builder.create();
        ad.show();
    }
}
