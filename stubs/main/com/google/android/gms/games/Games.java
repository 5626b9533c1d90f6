// Stand-in for Google Play Games (not to be had here): sign-out, unlocks and scores are logged, and
// the screens to show are plain intents that carry what was asked.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {
	public static final String API = "games";
	public static final String SCOPE_GAMES = "games";

	/**
	 * Only logs; the real calls act through the connected client, which these ignore.
	 */
	public static void signOut(GoogleApiClient client) {
		Log.d("games", "signOut");
	}

	public static final class Achievements {
		public static void unlock(GoogleApiClient client, String id) {
			Log.d("games", "unlock " + id);
		}

		public static Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent("games.SHOW_ACHIEVEMENTS");
		}
	}

	public static final class Leaderboards {
		public static final String EXTRA_LEADERBOARD_ID = "leaderboard_id";

		public static void submitScore(GoogleApiClient client, String id, long score) {
			Log.d("games", "submitScore " + id + " " + score);
		}

		public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			return new Intent("games.SHOW_LEADERBOARDS");
		}

		public static Intent getLeaderboardIntent(GoogleApiClient client, String id) {
			return new Intent("games.SHOW_LEADERBOARD").putExtra(EXTRA_LEADERBOARD_ID, id);
		}
	}
}
