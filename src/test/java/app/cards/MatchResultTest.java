/*
 * Robolectric tests that end a match on a GameScreen and check what it leaves in the "achi"
 * preferences. The @Before method fills AppData from those preferences and loads the game
 * settings. It then gives the screen its settings and both preference files, loads its player
 * stats and starts a match. Each test then sets the two totals directly, calls endMatch, and reads
 * the results back through a fresh EntityList or raw preference keys.
 */
package app.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import net.garvilia.game.assopigliatutto.GameScreen;
import zenvadex.SaveData;

/**
 * The end of a match, against the computer or online, as GameScreen records it: achievements
 * updated and kept in the preferences (the stats: GameMatchTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MatchResultTest {
    private SharedPreferences statsPrefs;
    private SharedPreferences achiPrefs;
    private GameScreen screen;

    @Before
    public void match() {
        Context context = RuntimeEnvironment.getApplication();
        statsPrefs = context.getSharedPreferences("stats", Context.MODE_PRIVATE);
        achiPrefs = context.getSharedPreferences("achi", Context.MODE_PRIVATE);
        AppData.init();
        AppData.getInstance().load(achiPrefs);
        GameSettings settings = new GameSettings();
        settings.load(context.getSharedPreferences("game", Context.MODE_PRIVATE));
        screen = new GameScreen();
        screen.setListener(settings);
        screen.statsPrefs = statsPrefs;
        screen.achiPrefs = achiPrefs;
        // Player stats are loaded from the same "stats" file the screen writes to, before
        // startMatch runs.
        screen.playerStats.load(statsPrefs);
        screen.startMatch();
    }

    @Test
    public void extraTimeWinUnlocksAndIsKeptInPrefs() {
        // both sides past 11, the player ahead
        screen.players[0].total = 13;
        screen.players[1].total = 12;
        screen.endMatch();

        // A fresh EntityList loaded from the preferences checks what was stored, not what AppData
        // holds in memory.
        EntityList reloaded = new EntityList();
        reloaded.populate();
        reloaded.load(achiPrefs);
        for (int i = 0; i < reloaded.count(); i++) {
            String name = reloaded.getItem(i).englishTitle;
            // extra time and the one-point win (survivor) unlock; ten wins need ten matches
            boolean expected = name.equals("Extra Time") || name.equals("Survivor");
            // Each check passes the title as its message, and every achievement other than the two
            // expected must still be locked.
            assertEquals(name, expected, reloaded.getItem(i).unlocked);
        }
        assertTrue(achiPrefs.getBoolean("acdone_1007", false));
        assertEquals(1, achiPrefs.getInt("games_1008", 0));
    }

    @Test
    public void onlineWinCountsForTheWinsAndIsClearedByAReset() {
        // a match won on the online server
        screen.settings.kolyGame = true;
        screen.settings.serverMulti = 1;
        // With totals of 12 to 5 the player wins; the loop below expects each of the six counters
        // to reach 1 from this single win.
        screen.players[0].total = 12;
        screen.players[1].total = 5;
        screen.endMatch();
        int[] wins = { 1008, 1009, 1010, 1011, 1012, 1013 };
        for (int id : wins) {
            assertEquals("games_" + id, 1, achiPrefs.getInt("games_" + id, 0));
        }

        // reset as on a first launch, then the cloud save's restore and save
        AppData.getInstance().writeDefaults(achiPrefs);
        AppData.getInstance().load(achiPrefs);
        SaveData data = new SaveData();
        data.loadFromEntities(AppData.getInstance());
        // The restore and save round trip must carry the zeroed counters through rather than
        // restore older values.
        AppData.getInstance().restoreAll(data);
        AppData.getInstance().save(achiPrefs);
        for (int id : wins) {
            // The default −1 makes a missing key fail the check, so the counters must have been
            // written back as 0, not removed.
            assertEquals("games_" + id, 0, achiPrefs.getInt("games_" + id, -1));
        }
    }
}
