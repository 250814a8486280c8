/*
 * Base class for YouTube player activities: subclasses supply the player provider, and when a
 * result arrives with request code 1 the player is initialized again with the developer key, with
 * this activity as its listener.
 */
package com.veltanix.smarthome.ics1000.activities;

import android.content.Intent;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubePlayer;
import com.veltanix.smarthome.commons.utils.DeveloperKey;

public abstract class YouTubeFailureRecoveryActivity extends YouTubeBaseActivity
		implements YouTubePlayer.OnInitializedListener {

	@Override
	protected void onActivityResult(int requestCode, int actionCode,
			Intent intent) {
		if (requestCode == 1) {
			// Retry initialization of the player
			getYouTubePlayerProvider().initialize(DeveloperKey.DEVELOPER_KEY,
					this);
		}
	}

	protected abstract YouTubePlayer.Provider getYouTubePlayerProvider();

}
