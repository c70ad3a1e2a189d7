/*
 * Holds the game's configuration as public fields and moves it to and from SharedPreferences.
 * writeDefaults fills every key once with starting values, some of them random, and commits. load
 * then copies the stored values into the fields, using a fallback for each key that is absent.
 * loadAssOver and save touch only the "assover" key, so that one value can change without
 * rewriting the rest. Until load runs, the fields keep Java defaults (0, false, null).
 */
package app.cards;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

import net.garvilia.game.assopigliatutto.AssoPigliatutto;
import ui.GameBase;

public class GameSettings extends GameBase {
/**
 * Points target. writeDefaults stores ASSO_OVER_POINTS here, but load falls back to 0 when the key
 * is absent.
 */
public int assover;
public int apads;
public int gamesToWin;
public int difficulty;
/**
 * Stored "cardtype" index, which load maps onto cardTypeName for the values 0 to 12.
 */
public int cardTypeIndex;
public String cardTypeName;
public int cardBack;
public int table;
// AI opponent
public int oppAvatar;
public int oppGender;
public String oppName;
public String oppFlag;
// multiplayer opponent
public int mulAvatar;
public int mulGender;
public String mulName;
public String mulFlag;
public int mulRules;
// player
public int plAvatar;
public int plGender;
public String plName;
public String plFlag;
public int reserved;
// local multi mode
public int localMulti;
public boolean onlineGame;
public boolean kolyGame;
public int serverMulti;
// the link handshake's seed (SERV^), set by the menu: both devices shuffle the same deck with it
public int seed;
public static final int ASSO_OVER_POINTS = 1000;
// optional rules
public boolean rebello;
public boolean napula;
public boolean sbarazzino;
// sound settings
public boolean music;
public boolean sfx;

/**
 * commit() writes synchronously, so the values are stored before this returns. "firstlaunch" is
 * written false here together with the other defaults.
 */
public void writeDefaults(final SharedPreferences settings, final Context c) {
	final SharedPreferences.Editor editor = settings.edit();
	editor.putInt("assover", ASSO_OVER_POINTS);
	editor.putInt("gamestowin", 11);
	editor.putInt("difficulty", 1);
	editor.putInt("cardtype", 0);
	editor.putInt("cardback", 1);
	editor.putInt("table", 0);
	editor.putInt("APads", 0);
	editor.putBoolean("rebello", false);
	editor.putBoolean("napula", false);
	editor.putBoolean("sbarazzino", false);
	final Random r = new Random();
	// nextInt(2) gives 0 or 1. The avatars use nextInt(31)+1, which gives 1 to 31.
	editor.putInt("pl_gender", r.nextInt(2));
	editor.putInt("pl_avatar", r.nextInt(31) + 1);
	// The locale's country code, lowercased, becomes the player's flag. It can be empty, and load
	// replaces an empty flag with "us".
	final String country = c.getResources().getConfiguration().locale
                .getCountry();
	editor.putString("pl_flag", country.toLowerCase());
	int n_rand = r.nextInt(10000);
	// Only the player's default name depends on the language flag; the other default names are
	// fixed.
	if (AssoPigliatutto.isItalian) {
		editor.putString("pl_name", "Anonimo");
	} else {
		editor.putString("pl_name", "Anonymous");
	}
	n_rand = r.nextInt(2);
	editor.putInt("opp_gender", n_rand);
	n_rand = r.nextInt(2);
	editor.putInt("mul_gender", n_rand);
	final int opp_avatar = r.nextInt(31) + 1;
	editor.putString("opp_name", "Droid");
	editor.putString("mul_name", "Unknown");
	editor.putInt("opp_avatar", opp_avatar);
	editor.putInt("mul_avatar", r.nextInt(31) + 1);
	editor.putString("opp_flag", "flag_cpu");
	editor.putString("mul_flag", "flag_unk");
	editor.putInt("mul_rules", 0);
	editor.putInt("loc_multi", -1);
	editor.putBoolean("kolygame", false);
	editor.putBoolean("onlgame", false);
	editor.putInt("server_multi", -1);
	editor.putBoolean("music", true);
	editor.putBoolean("sfx", true);
	editor.putBoolean("firstlaunch", false);
	editor.commit();
}
/**
 * Reads just "assover", with 0 when it is missing, and leaves every other field as it was.
 */
public void loadAssOver(final SharedPreferences settings) {
    assover = settings.getInt("assover", 0);
}
/**
 * Each fallback applies only when its key is absent, and some fallbacks differ from writeDefaults.
 * For example, avatars fall back to 0, where writeDefaults picks 1 to 31.
 */
public void load(final SharedPreferences settings) {
	// load settings from preferences
	assover = settings.getInt("assover", 0);
	apads = settings.getInt("APads", 0);
	gamesToWin = settings.getInt("gamestowin", 11);
	table = settings.getInt("table", 0);
	cardBack = settings.getInt("cardback", 1);
	difficulty = settings.getInt("difficulty", 1);
	oppAvatar = settings.getInt("opp_avatar", 0);
	oppGender = settings.getInt("opp_gender", 0);
	mulAvatar = settings.getInt("mul_avatar", 0);
	mulGender = settings.getInt("mul_gender", 0);
	mulRules = settings.getInt("mul_rules", 0);
	plAvatar = settings.getInt("pl_avatar", 0);
	plGender = settings.getInt("pl_gender", 0);
	localMulti = settings.getInt("loc_multi", -1);
	kolyGame = settings.getBoolean("kolygame", false);
	onlineGame = settings.getBoolean("onlgame", false);
	serverMulti = settings.getInt("server_multi", -1);
	final int ct = settings.getInt("cardtype", 0);
	// Values outside 0 to 12 leave cardTypeName unchanged, while cardTypeIndex still takes the raw
	// value. Example: 13 keeps the previous name and sets cardTypeIndex to 13.
	if (ct == 0)
		cardTypeName = "poker";
	else if (ct == 1)
		cardTypeName = "toscane";
	else if (ct == 2)
		cardTypeName = "napoletane";
	else if (ct == 3)
		cardTypeName = "sici";
	else if (ct == 4)
		cardTypeName = "roma";
	else if (ct == 5)
		cardTypeName = "piace";
	else if (ct == 6)
		cardTypeName = "trieste";
	else if (ct == 7)
		cardTypeName = "trento";
	else if (ct == 8)
		cardTypeName = "lomba";
	else if (ct == 9)
		cardTypeName = "sarde";
	else if (ct == 10)
		cardTypeName = "trevi";
	else if (ct == 11)
		cardTypeName = "genova";
	else if (ct == 12)
		cardTypeName = "piemonte";
	cardTypeIndex = ct;

	// A stored empty flag is replaced by "us", the same as a missing one.
	String c = settings.getString("pl_flag", "us");
	if (c.isEmpty())
		c = "us";
	plFlag = c;

	oppFlag = settings.getString("opp_flag", "flag_cpu");
	mulFlag = settings.getString("mul_flag", "flag_unk");
	final Random rand = new Random();
	int n_rand = rand.nextInt(10000);
	if (AssoPigliatutto.isItalian)
		plName = settings.getString("pl_name", "Anonimo");
	else
		plName = settings.getString("pl_name", "Anonymous");
	oppName = settings.getString("opp_name", "Droid");
	mulName = settings.getString("mul_name", "Unknown");
	rebello = settings.getBoolean("rebello", false);
	napula = settings.getBoolean("napula", false);
	sbarazzino = settings.getBoolean("sbarazzino", false);
	music = settings.getBoolean("music", true);
	sfx = settings.getBoolean("sfx", true);
}
/**
 * Writes "assover", the one value the menu changes before handing the settings to the game.
 */
public void save(final SharedPreferences settings) {
	settings.edit().putInt("assover", assover).commit();
}
}
