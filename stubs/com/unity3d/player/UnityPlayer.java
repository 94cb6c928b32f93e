/*
 * Children added here stack over one another.
 */
package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the Unity engine's player view; the engine is not rebuilt here. It is a plain
 * FrameLayout, so that views can be laid over the game's surface.
 */
public class UnityPlayer extends FrameLayout {
    public UnityPlayer(Context context) {
        super(context);
    }
}
