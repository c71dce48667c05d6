/* A stand-in of the Kwai widget library's player view State, written from its callers: what a
 * KwaiPlayerView shows and what a tap on it asks for. */
package com.kwai.android.widget.support.playerview;

public enum State {
  /** Not playing; a tap asks to play. */
  READY_TO_PLAY,
  /** Playing; a tap asks to pause. */
  READY_TO_PAUSE,
  /** Paused by the user; a tap asks to play. */
  PAUSING,
  /** Finished; a tap asks to replay. */
  READY_TO_REPLAY,
  /** Failed; a tap asks to retry. */
  READY_TO_RETRY,
  LOADING,
  /** Playing with every widget hidden. */
  CLEAR
}
