// Stand-in for the YouTube player API's YouTubeInitializationResult: the outcome of starting the player
// service; only the constant the stand-in gives (the service is this in-process stand-in, so it is there).
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS
}
