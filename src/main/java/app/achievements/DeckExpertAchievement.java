/*
 * Records up to three different card decks the player has beaten a non-human opponent with, and
 * unlocks once all three slots are filled. The slots deck1 to deck3 hold deck indices, with -1
 * meaning empty, and evaluate fills them in order. writeState and readPreferences keep the slots
 * in SharedPreferences and mirror them into the inherited values map under plain keys and under
 * keys that carry the install id. restoreSnapshot merges the slots from a SaveData map with the
 * slots other installs published, so decks used on different devices add up toward three.
 * remainingSteps reports how many filled slots the server's step count has not yet seen.
 */
package app.achievements;

import android.content.SharedPreferences;

import com.google.android.gms.games.achievement.Achievement;

import app.cards.PlayerStats;
import zenvadex.SaveData;
import net.garvilia.game.assopigliatutto.GameScreen;

import java.util.ArrayList;
import java.util.Map;

public class DeckExpertAchievement extends AchievementBase {

    /**
     * Deck index of the first counted win, or -1 while empty; deck2 and deck3 fill only after the
     * slots before them.
     */
    public int deck1 = -1;
    public int deck2 = -1;
    public int deck3 = -1;

    public DeckExpertAchievement()
    {
        achievementId = 1003;
        key = "deck3";
        points = 25;
        title = "Esperto di mazzi";
        englishTitle = "Deck expert";
        description = "Vinci usando tre diversi mazzi.\nValore: +25 punti!";
        englishDescription = "Win using three different decks.\nValue: +25 points!";
        kind = 2;
        externalId = "CgkIy9GE8YUCEAIQCw";
    }

    /**
     * Counts the filled slots and returns how many exceed the server's current steps, or -1 when
     * the achievement is unlocked or the server already has at least that many. Example: slots 0,
     * 2 and -1 are two filled; with current steps 1 the result is 1.
     */
    @Override
    public int remainingSteps(Achievement achievement) {
        if (achievement.getState() == Achievement.STATE_UNLOCKED)
        {
            return -1;
        }
        else
        {
            int steps = achievement.getCurrentSteps();
            int totalSteps = 0;

            if (deck1 != -1)  {  totalSteps++; }
            if (deck2 != -1)  {  totalSteps++; }
            if (deck3 != -1)  {  totalSteps++; }

            if (steps >= totalSteps)
            {
                return -1;
            }
            else
            {
                return totalSteps - steps;
            }
        }
    }

    /**
     * Only a win on a turn that is not the first player's, against an opponent that is not human,
     * is counted; a tie or loss returns false. A deck that fills a new slot returns true and sets
     * dirty so the change gets saved.
     */
    @Override
    public boolean evaluate(GameScreen screen) {
        if (screen.isFirstPlayerTurn())
        {
            return false;
        }
        if (screen.isOpponentHuman())
        {
            return false;
        }
        if (screen.getPlayerScoreValue() <= screen.getOpponentScoreValue())
        {
            return false;
        }

        // Round is with AI and is won
        int deck = screen.getCardTypeIndex();

        // If deck 1 is empty
        if (deck1 == -1)
        {
            deck1 = deck;
            dirty = true;
            return true;
        }
        // Deck already used
        if (deck1 == deck)
        {
            // A deck already in a slot is ignored. Example: wins with decks 2, 2 and 5 put 2 in
            // deck1, skip the second win, then put 5 in deck2.
            return false;
        }
        // If deck 2 is empty
        if (deck2 == -1)
        {
            deck2 = deck;
            dirty = true;
            return true;
        }
        // Deck already used
        if (deck2 == deck)
        {
            return false;
        }
        // Slot 3 empty?
        if (deck3 == -1)
        {
            // When unlocked is already true the third slot is left as it is, yet the call still
            // returns true.
            if (!unlocked)
            {
                deck3 = deck;
                // Man, we got all 3 now
                unlocked = true;
                dirty = true;
            }
            return true;
        }

        // Reached only when the third slot is already filled, so later wins change nothing.
        return false;
    }

    @Override
    public void readPreferences(SharedPreferences prefs) {
        unlocked = prefs.getBoolean( "acdone_" + Integer.toString(achievementId), false);
        if (unlocked)
        {
            values.put("acdone_" + Integer.toString(achievementId), 1);
        }
        else
        {
            values.put("acdone_" + Integer.toString(achievementId), 0);
        }
        // Missing keys fall back to -1, so a fresh install starts with three empty slots.
        deck1 = prefs.getInt("deck1_" + Integer.toString(achievementId), -1);
        deck2 = prefs.getInt("deck2_" + Integer.toString(achievementId), -1);
        deck3 = prefs.getInt("deck3_" + Integer.toString(achievementId), -1);
        values.put("deck1_" + Integer.toString(achievementId), deck1);
        values.put("deck2_" + Integer.toString(achievementId), deck2);
        values.put("deck3_" + Integer.toString(achievementId), deck3);
        // Per-install copies carry the same slots under keys ending with the install id;
        // restoreSnapshot on other installs collects these keys.
        values.put("deck1_" + Integer.toString(achievementId) + "_" + PlayerStats.installId, deck1);
        values.put("deck2_" + Integer.toString(achievementId) + "_" + PlayerStats.installId, deck2);
        values.put("deck3_" + Integer.toString(achievementId) + "_" + PlayerStats.installId, deck3);
    }

    @Override
    public void restoreSnapshot(SaveData data) {
        super.restoreSnapshot(data);

        // If unlocked is true after the base restore, the slots become 0, 1 and 2 and no merge is
        // done; remainingSteps only counts the filled slots.
        if (unlocked)
        {
            deck1 = 0;
            deck2 = 1;
            deck3 = 2;
            return;
        }

        Map<String,Integer> stateMap = data.getAchievements();

        // Each slot is read first from its plain key and then from this install's key, so the
        // per-install value wins when both are present.
        if (stateMap.containsKey("deck1_" + Integer.toString(achievementId)))
        {
            deck1 = stateMap.get("deck1_" + Integer.toString(achievementId));
        }

        if (stateMap.containsKey("deck1_" + Integer.toString(achievementId) + "_" + PlayerStats.installId))
        {
            deck1 = stateMap.get("deck1_" + Integer.toString(achievementId) + "_" + PlayerStats.installId);
        }

        if (stateMap.containsKey("deck2_" + Integer.toString(achievementId)))
        {
            deck2 = stateMap.get("deck2_" + Integer.toString(achievementId));
        }

        if (stateMap.containsKey("deck2_" + Integer.toString(achievementId) + "_" + PlayerStats.installId))
        {
            deck2 = stateMap.get("deck2_" + Integer.toString(achievementId) + "_" + PlayerStats.installId);
        }

        if (stateMap.containsKey("deck3_" + Integer.toString(achievementId)))
        {
            deck3 = stateMap.get("deck3_" + Integer.toString(achievementId));
        }

        if (stateMap.containsKey("deck3_" + Integer.toString(achievementId) + "_" + PlayerStats.installId))
        {
            deck3 = stateMap.get("deck3_" + Integer.toString(achievementId) + "_" + PlayerStats.installId);
        }

        // Gathers the slot values every other install published: keys containing deckN_<id>_ other
        // than this install's own key, compared ignoring case.
        ArrayList<Integer> deckSlot1 = new ArrayList<Integer>();
        ArrayList<Integer> deckSlot2 = new ArrayList<Integer> ();
        ArrayList<Integer> deckSlot3 = new ArrayList<Integer> ();
        for (String key : stateMap.keySet())
        {
            if (key.contains("deck1_" + Integer.toString(achievementId) + "_")
                && !key.equalsIgnoreCase("deck1_" + Integer.toString(achievementId) + "_" + PlayerStats.installId))
            {
                deckSlot1.add(stateMap.get(key));
            }

            if (key.contains("deck2_" + Integer.toString(achievementId) + "_")
                    && !key.equalsIgnoreCase("deck2_" + Integer.toString(achievementId) + "_" + PlayerStats.installId))
            {
                deckSlot2.add(stateMap.get(key));
            }

            if (key.contains("deck3_" + Integer.toString(achievementId) + "_")
                    && !key.equalsIgnoreCase("deck3_" + Integer.toString(achievementId) + "_" + PlayerStats.installId))
            {
                deckSlot3.add(stateMap.get(key));
            }
        }

        // The merged list starts with this install's filled slots in slot order; these entries are
        // not checked against each other.
        ArrayList<Integer> cloudDecks = new ArrayList<Integer>();

        if (deck1 != -1)
        {
            cloudDecks.add(new Integer(deck1));
        }
        if (deck2 != -1)
        {
            cloudDecks.add(new Integer(deck2));
        }
        if (deck3 != -1)
        {
            cloudDecks.add(new Integer(deck3));
        }

        // Three filled local slots are enough to unlock without looking at other installs; values
        // also gets the done flag as 1.
        if (cloudDecks.size() >= 3)
        {
            deck1 = cloudDecks.get(0);
            deck2 = cloudDecks.get(1);
            deck3 = cloudDecks.get(2);
            unlocked = true;
            values.put("acdone_" + Integer.toString(achievementId), 1);
            return;
        }

        // Check: if deviceDeck1 does not exist in cloudDecks
        for (int i = 0; i < deckSlot1.size(); i++)
        {
            int deviceDeck1 = deckSlot1.get(i);
            // Empty slots from other installs are skipped. A deck is added only if no entry of the
            // merged list holds it; the == test unboxes the Integer, so indices are compared by
            // value.
            if (deviceDeck1 != -1)
            {
                boolean present = false;
                for (int j = 0; j < cloudDecks.size(); j++)
                {
                    if (cloudDecks.get(j) == deviceDeck1)
                    {
                        // The deck is already present
                        present = true;
                    }
                }

                if (!present)
                {
                    cloudDecks.add(new Integer(deviceDeck1));
                }
            }
        }

        // Slot 2 and then slot 3 values from other installs are merged the same way, after all
        // slot 1 values, which fixes their order in the list.
        for (int i = 0; i < deckSlot2.size(); i++)
        {
            int deviceDeck2 = deckSlot2.get(i);
            if (deviceDeck2 != -1)
            {
                boolean present = false;
                for (int j = 0; j < cloudDecks.size(); j++)
                {
                    if (cloudDecks.get(j) == deviceDeck2)
                    {
                        // The deck is already present
                        present = true;
                    }
                }

                if (!present)
                {
                    cloudDecks.add(new Integer(deviceDeck2));
                }
            }
        }

        for (int i = 0; i < deckSlot3.size(); i++)
        {
            int deviceDeck3 = deckSlot3.get(i);
            if (deviceDeck3 != -1)
            {
                boolean present = false;
                for (int j = 0; j < cloudDecks.size(); j++)
                {
                    if (cloudDecks.get(j) == deviceDeck3)
                    {
                        // The deck is already present
                        present = true;
                    }
                }

                if (!present)
                {
                    cloudDecks.add(new Integer(deviceDeck3));
                }
            }
        }

        // When the merged list holds three or more decks, its first three become the slots and the
        // achievement unlocks. Example: local slots 0, -1, -1 and other installs with 3 in slot 1
        // and 0 in slot 2 give the list 0, 3, so there is no unlock.
        if (cloudDecks.size() >= 3)
        {
            deck1 = cloudDecks.get(0);
            deck2 = cloudDecks.get(1);
            deck3 = cloudDecks.get(2);
            unlocked = true;
            values.put("acdone_" + Integer.toString(achievementId), 1);
            return;
        }
        else
        {
            // Fill the slots with the decks found so far
            deck1 = -1;
            deck2 = -1;
            deck3 = -1;
            // With fewer than three decks the slots are refilled in list order and the rest stay
            // -1; the list 0, 3 gives deck1 0, deck2 3, deck3 -1.
            for (int i = 0; i < cloudDecks.size(); i++)
            {
                if (i == 0)
                {
                    deck1 = cloudDecks.get(0);
                }
                if (i == 1)
                {
                    deck2 = cloudDecks.get(1);
                }
                if (i == 2)
                {
                    deck3 = cloudDecks.get(2);
                }
            }

            return;
        }
    }

    /**
     * Saves the flag and all three slots, -1 included, to preferences and mirrors them into values
     * under both the plain keys and this install's keys, so a later snapshot carries this device's
     * decks.
     */
    @Override
    public void writeState(SharedPreferences.Editor preferencesEditor) {
        preferencesEditor.putBoolean("acdone_" + Integer.toString(achievementId), unlocked);
        if (unlocked)
        {
            values.put("acdone_" + Integer.toString(achievementId), 1);
        }
        else
        {
            values.put("acdone_" + Integer.toString(achievementId), 0);
        }
        preferencesEditor.putInt("deck1_" + Integer.toString(achievementId), deck1);
        preferencesEditor.putInt("deck2_" + Integer.toString(achievementId), deck2);
        preferencesEditor.putInt("deck3_" + Integer.toString(achievementId), deck3);
        values.put("deck1_" + Integer.toString(achievementId), deck1);
        values.put("deck2_" + Integer.toString(achievementId), deck2);
        values.put("deck3_" + Integer.toString(achievementId), deck3);
        values.put("deck1_" + Integer.toString(achievementId)+ "_" + PlayerStats.installId, deck1);
        values.put("deck2_" + Integer.toString(achievementId)+ "_" + PlayerStats.installId, deck2);
        values.put("deck3_" + Integer.toString(achievementId)+ "_" + PlayerStats.installId, deck3);
    }

    /**
     * Writes false for the flag and -1 for every slot to preferences and to values, under both the
     * plain keys and the per-install keys.
     */
    @Override
    public void reset(SharedPreferences.Editor preferenceEditor) {
        preferenceEditor.putBoolean("acdone_" + Integer.toString(achievementId), false);
        values.put("acdone_" + Integer.toString(achievementId), 0);
        preferenceEditor.putInt("deck1_" + Integer.toString(achievementId), -1);
        preferenceEditor.putInt("deck2_" + Integer.toString(achievementId), -1);
        preferenceEditor.putInt("deck3_" + Integer.toString(achievementId), -1);
        values.put("deck1_" + Integer.toString(achievementId), -1);
        values.put("deck2_" + Integer.toString(achievementId), -1);
        values.put("deck3_" + Integer.toString(achievementId), -1);
        values.put("deck1_" + Integer.toString(achievementId)+ "_" + PlayerStats.installId, -1);
        values.put("deck2_" + Integer.toString(achievementId)+ "_" + PlayerStats.installId, -1);
        values.put("deck3_" + Integer.toString(achievementId)+ "_" + PlayerStats.installId, -1);
    }
}
