// Stand-in for the YouTube player API's YouTubeBaseActivity: the Activity that activities holding a
// player extend; the app calls none of its own members, so it is a plain Activity.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
