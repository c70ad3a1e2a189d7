/*
 * Keeps the player's game statistics and persists them to SharedPreferences. Single-player
 * counters are arrays of five indexed by level and saved under keys with the index appended, next
 * to multiplayer, online, achievement, score and coin totals. Twelve slots pair each score kind
 * with a shared key and a key suffixed by installId; keyForSlot and valueForSlot resolve both by
 * the same index. loadFromScores reads that key scheme back from a SaveData map. installId is
 * static and shared by every instance, and load or save create one when it is empty.
 */
package app.cards;

import android.content.SharedPreferences;

import zenvadex.SaveData;

import java.util.Map;
import java.util.UUID;

public class PlayerStats {
public int[] gamesPerLevel;
public int[] wonPerLevel;
public int[] lostPerLevel;
public int[] pointsPerLevel;
public int[] devicePointsPerLevel;
public int multiGames;
public int multiGamesWon;
public int multiGamesLost;
public int multiPoints;
public int onlineGames;
public int onlineGamesWon;
public int onlineGamesLost;
public int onlinePoints;
public int onlineDevicePoints;
public int achiScore;
public int achiScored;
public int score;
public int coins;
/**
 * Static, so any assignment, including the constructor's reset to "", affects all instances.
 */
public static String installId;
public String[] levelIds;
public String onlineId;

/**
 * Sets every counter to 0 and installId to "". levelIds and onlineId are set only here, so
 * writeDefaults leaves them untouched.
 */
public PlayerStats() {
gamesPerLevel=new int[5];
wonPerLevel=new int[5];
pointsPerLevel=new int[5];
devicePointsPerLevel=new int[5];
lostPerLevel=new int[5];
for (int i = 0; i < 5; i++) {
	gamesPerLevel[i] = 0;
	wonPerLevel[i] = 0;
	lostPerLevel[i] = 0;
	pointsPerLevel[i] = 0;
	devicePointsPerLevel[i]=0;
}
multiGames = 0;
multiGamesWon = 0;
multiGamesLost = 0;
multiPoints = 0;
onlineGames = 0;
onlineGamesWon = 0;
onlineGamesLost = 0;
onlinePoints = 0;
onlineDevicePoints = 0;
achiScore=0;
achiScored=0;
score = 0;
this.coins = 0;
installId="";
levelIds=new String[4];
levelIds[0]=new String("YOUR_LEADERBOARD_ID_1");
levelIds[1]=new String("YOUR_LEADERBOARD_ID_2");
levelIds[2]=new String("YOUR_LEADERBOARD_ID_3");
levelIds[3]=new String("YOUR_LEADERBOARD_ID_4");
onlineId="YOUR_LEADERBOARD_ID_ONLINE";
}

/**
 * Even indices give the shared key; odd ones give the same key plus "_" and installId. Levels 1 to
 * 4 map to easy, med, hard and master. Example: 5 gives "med_" plus installId. Indices outside 0
 * to 11 give "".
 */
public String keyForSlot(int index) {
	String pt = "";
	switch (index) {
	case 0:
		return "achi";
	case 1:
		return "achi"+"_"+installId;
	case 2:
		return "easy";
	case 3:
		return "easy"+"_"+installId;
	case 4:
		return "med";
	case 5:
		return "med"+"_"+installId;
	case 6:
		return "hard";
	case 7:
		return "hard"+"_"+installId;
	case 8:
		return "master";
	case 9:
		return "master"+"_"+installId;
	case 10:
		return "online";
	case 11:
		return "online"+"_"+installId;
	default:
		pt="";
	}
	return pt;
}
/**
 * Uses the same index scheme as keyForSlot. Even indices read the shared totals and odd ones the
 * device-only values, so this method never reads index 0 of the level arrays. Out-of-range indices
 * give -1. Example: 5 gives devicePointsPerLevel[2].
 */
public int valueForSlot(int index) {
	int value = -1;
	switch (index) {
	case 0:
		value=achiScore;
		break;
	case 1:
		value=achiScored;
		break;
	case 2:
		value = pointsPerLevel[1];
		break;
	case 3:
		value = devicePointsPerLevel[1];
		break;
	case 4:
		value = pointsPerLevel[2];
		break;
	case 5:
		value = devicePointsPerLevel[2];
		break;
	case 6:
		value = pointsPerLevel[3];
		break;
	case 7:
		value = devicePointsPerLevel[3];
		break;
	case 8:
		value = pointsPerLevel[4];
		break;
	case 9:
		value = devicePointsPerLevel[4];
		break;
	case 10:
		value = onlinePoints;
		break;
	case 11:
		value = onlineDevicePoints;
		break;

	}
	return value;
}
/**
 * Matches the twelve cases, 0 to 11, handled by keyForSlot and valueForSlot.
 */
public int slotCount() {
	return 12;
}
/**
 * Zeroes the counters, draws a fresh installId and commits through save. The new id replaces the
 * static one shared by all instances.
 */
public void writeDefaults(final SharedPreferences settings) {
	for (int i = 0; i < 5; i++) {
		gamesPerLevel[i] = 0;
		wonPerLevel[i] = 0;
		lostPerLevel[i] = 0;
		pointsPerLevel[i] = 0;
		devicePointsPerLevel[i]=0;
	}
	multiGames = 0;
	multiGamesWon = 0;
	multiGamesLost = 0;
	multiPoints = 0;
	onlineGames = 0;
	onlineGamesWon = 0;
	onlineGamesLost = 0;
	onlinePoints = 0;
	onlineDevicePoints = 0;
	score = 0;
	coins = 0;
	achiScore=0;
	achiScored=0;
	installId=UUID.randomUUID().toString();
	save(settings);
}
/**
 * Both fields take the AppData value, replacing whatever was loaded before.
 */
public void syncAchiScore() {
	achiScored = AppData.getInstance().totalScore();
	achiScore = achiScored;
}

/**
 * Exact keys are matched ignoring case, but contains() is case-sensitive and matches anywhere in
 * the key. Each level total becomes the sum over all "<level>_" keys. Example: easy_A=10 and
 * easy_B=5 with installId A give pointsPerLevel[1]=15 and devicePointsPerLevel[1]=10.
 */
public void loadFromScores(final SaveData sd) {
	Map<String, Integer> vals=sd.getStats();
	// Running sums for the easy, med, hard, master and online keys containing "_". They start at
	// 0, so a level with no such key ends with a total of 0.
	int pnt=0;
	int med=0;
	int dif=0;
	int mas=0;
	int onl=0;
	// Every key is tested against all the blocks below independently, so a match in one block does
	// not skip the later ones.
	for(String key:vals.keySet()) {
		if(key.equalsIgnoreCase("achi")) {
			achiScore=vals.get(key);
		}
		if(key.contains("achi_")) {
			if(key.equalsIgnoreCase("achi"+"_"+installId)) {
				achiScored=vals.get(key);
			} else {
				vals.get(key).intValue();
			}
		}

		if(key.equalsIgnoreCase("easy")) {
			pointsPerLevel[1]=vals.get(key);
		}
		if(key.contains("easy_")) {
			if(key.equalsIgnoreCase("easy"+"_"+installId)) {
				// devicePointsPerLevel and onlineDevicePoints change only when the exact device
				// key is present; otherwise they keep their earlier values.
				devicePointsPerLevel[1]=vals.get(key);
				pnt+=vals.get(key);
			} else {
				pnt+=vals.get(key);
			}
		}

		if(key.equalsIgnoreCase("med")) {
			pointsPerLevel[2]=vals.get(key);
		}
		if(key.contains("med_")) {
			if(key.equalsIgnoreCase("med"+"_"+installId)) {
				devicePointsPerLevel[2]=vals.get(key);
				med+=vals.get(key);
			} else {
				med+=vals.get(key);
			}
		}

		if(key.equalsIgnoreCase("hard")) {
			pointsPerLevel[3]=vals.get(key);
		}
		if(key.contains("hard_")) {
			if(key.equalsIgnoreCase("hard"+"_"+installId)) {
				devicePointsPerLevel[3]=vals.get(key);
				dif+=vals.get(key);
			} else {
				dif+=vals.get(key);

			}
		}

		if(key.equalsIgnoreCase("master")) {
			pointsPerLevel[4]=vals.get(key);
		}
		if(key.contains("master_")) {
			if(key.equalsIgnoreCase("master"+"_"+installId)) {
				devicePointsPerLevel[4]=vals.get(key);
				mas+=vals.get(key);
			} else {
				mas+=vals.get(key);
			}
		}
		if(key.equalsIgnoreCase("online")) {
			onlinePoints=vals.get(key);
		}
		if(key.contains("online_")) {
			if(key.equalsIgnoreCase("online"+"_"+installId)) {
				onlineDevicePoints=vals.get(key);
				onl+=vals.get(key);
			} else {
				onl+=vals.get(key);
			}
		}
	}
	// Runs after the loop, so the achi values read from the map are replaced by the AppData value.
	syncAchiScore();
	 pointsPerLevel[1]=pnt;
	 pointsPerLevel[2]=med;
	 pointsPerLevel[3]=dif;
	 pointsPerLevel[4]=mas;
	 onlinePoints=onl;
}
/**
 * Each missing counter reads as 0. A missing or empty "instid" is replaced by a new random id,
 * which is committed at once so later loads reuse it.
 */
public void load(final SharedPreferences settings) {
	for (int i = 0; i < 5; i++) {
		final String _i = Integer.toString(i);
		gamesPerLevel[i] = settings.getInt("singlegames" + _i, 0);
		wonPerLevel[i] = settings.getInt("singlegameswon" + _i, 0);
		lostPerLevel[i] = settings.getInt("singlegameslost" + _i, 0);
		pointsPerLevel[i] = settings.getInt("singlepoints" + _i, 0);
		devicePointsPerLevel[i] = settings.getInt("singlepointsd" + _i, 0);

	}
	multiGames = settings.getInt("multigames", 0);
	multiGamesWon = settings.getInt("multigameswon", 0);
	multiGamesLost = settings.getInt("multigameslost", 0);
	multiPoints = settings.getInt("multipoints", 0);
	onlineGames = settings.getInt("onlinegames", 0);
	onlineGamesWon = settings.getInt("onlinegameswon", 0);
	onlineGamesLost = settings.getInt("onlinegameslost", 0);
	onlinePoints = settings.getInt("onlinepoints", 0);
	onlineDevicePoints = settings.getInt("onlinepointsd", 0);
	installId=settings.getString("instid", "");
	if(installId.isEmpty()) {
		installId=UUID.randomUUID().toString();
		final SharedPreferences.Editor editor = settings.edit();
		editor.putString("instid",installId);
		editor.commit();
	}
	achiScore= settings.getInt("achiscore", 0);
	achiScored= settings.getInt("achiscored", 0);
	score = settings.getInt("score", 0);
	coins = settings.getInt("coins", 0);
}
/**
 * Writes every field under the keys load reads, in one commit. An empty installId is filled first,
 * so "instid" is never stored empty.
 */
public void save(final SharedPreferences settings) {
	final SharedPreferences.Editor editor = settings.edit();
	for (int i = 0; i < 5; i++) {
		final String _i = Integer.toString(i);
		editor.putInt("singlegames" + _i, gamesPerLevel[i]);
		editor.putInt("singlegameswon" + _i, wonPerLevel[i]);
		editor.putInt("singlegameslost" + _i, lostPerLevel[i]);
		editor.putInt("singlepoints" + _i, pointsPerLevel[i]);
		editor.putInt("singlepointsd" + _i, devicePointsPerLevel[i]);

	}
	editor.putInt("multigames", multiGames);
	editor.putInt("multigameswon", multiGamesWon);
	editor.putInt("multigameslost", multiGamesLost);
	editor.putInt("multipoints", multiPoints);
	editor.putInt("onlinegames", onlineGames);
	editor.putInt("onlinegameswon", onlineGamesWon);
	editor.putInt("onlinegameslost", onlineGamesLost);
	editor.putInt("onlinepoints", onlinePoints);
	editor.putInt("onlinepointsd", onlineDevicePoints);
	if(installId.isEmpty()) { installId=UUID.randomUUID().toString(); }
	editor.putString("instid",installId);
	editor.putInt("achiscore", achiScore);
	editor.putInt("achiscored", achiScored);
	editor.putInt("score", score);
	editor.putInt("coins", coins);
	editor.commit();
}
}
