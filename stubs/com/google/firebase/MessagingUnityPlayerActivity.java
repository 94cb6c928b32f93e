package com.google.firebase;

import com.unity3d.player.UnityPlayerActivity;

/**
 * Stand-in for Firebase's Unity messaging activity, which no registry here serves. It adds nothing
 * to the Unity activity.
 */
public class MessagingUnityPlayerActivity extends UnityPlayerActivity {
}
