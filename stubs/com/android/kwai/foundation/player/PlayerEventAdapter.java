/*
 * A stand-in of the kwai player library's listener adapter, written from its callers: a
 * PlayerListener that screens subclass for the events they want.
 */
package com.android.kwai.foundation.player;

public abstract class PlayerEventAdapter implements PlayerListener {
}
