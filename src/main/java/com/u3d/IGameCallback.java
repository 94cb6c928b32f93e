/*
 * Has a single no-argument method, so a Java lambda can implement it.
 */
package com.u3d;

/** A callback that the game hands in; the Java side calls it when the event it waits for happens. */
public interface IGameCallback {
    void call();
}
