/*
 * Keeps the game's achievements in one list and runs each bulk operation over every entry in index
 * order. The constructor leaves the list empty, so populate has to run first: until then every
 * loop does nothing and totalScore returns 0. After populate, load reads each achievement's stored
 * progress from SharedPreferences and restoreAll reads it from a SaveData snapshot. applyToGroup
 * evaluates the still-open achievements of one kind against a GameScreen, and totalScore adds up
 * the points of those unlocked. save and writeDefaults write the state back, with writeDefaults
 * resetting every entry through one editor.
 */
package app.cards;

import android.content.SharedPreferences;

import app.achievements.AchievementBase;
import app.achievements.DeckExpertAchievement;
import app.achievements.DeckMasterAchievement;
import app.achievements.ExtraTimeAchievement;
import app.achievements.AverageGamerAchievement;
import app.achievements.MasterAchievement;
import app.achievements.OnlineAchievement;
import app.achievements.RuleAchievement;
import app.achievements.SocialAchievement;
import app.achievements.SurvivorAchievement;
import app.achievements.SweeperAchievement;
import app.achievements.BellAchievement;
import app.achievements.Wins10Achievement;
import app.achievements.Wins100Achievement;
import app.achievements.Wins250Achievement;
import app.achievements.Wins1000Achievement;

import zenvadex.SaveData;

import net.garvilia.game.assopigliatutto.GameScreen;

import java.util.ArrayList;

public class EntityList {
    /**
     * Public and read by index through getItem, so the order populate adds entries in is the index
     * order callers see. It starts null, but the constructor always replaces it with an empty
     * list.
     */
    public ArrayList<AchievementBase> items = null;

    public EntityList() {
        this.items = new ArrayList<>();
    }

    public AchievementBase getItem(int i) {
        // An index at or past the end gives null instead of throwing; a negative index is not
        // checked here, so ArrayList.get throws IndexOutOfBoundsException.
        if (i >= this.items.size()) {
            return null;
        }
        return this.items.get(i);
    }

    public int count() {
        return this.items.size();
    }

    /**
     * Only items of the kind that are neither unlocked nor dirty are evaluated. Calling refresh
     * clears the dirty flags and makes items eligible again.
     */
    public void applyToGroup(GameScreen gameScreen, int kind) {
        for (int i = 0; i < this.items.size(); i++) {
            if (!this.items.get(i).unlocked && !this.items.get(i).dirty && this.items.get(i).kind == kind) {
                this.items.get(i).evaluate(gameScreen);
            }
        }
    }

    public void populate() {
        // Clearing first means a second call replaces the fifteen entries instead of doubling
        // them, but it also drops any progress already loaded, so load or restoreAll must follow.
        this.items.clear();
        this.items.add(new OnlineAchievement());
        this.items.add(new SocialAchievement());
        this.items.add(new RuleAchievement());
        this.items.add(new BellAchievement());
        this.items.add(new DeckExpertAchievement());
        this.items.add(new DeckMasterAchievement());
        this.items.add(new SurvivorAchievement());
        this.items.add(new SweeperAchievement());
        this.items.add(new ExtraTimeAchievement());
        this.items.add(new Wins10Achievement());
        this.items.add(new AverageGamerAchievement());
        this.items.add(new Wins100Achievement());
        this.items.add(new Wins250Achievement());
        this.items.add(new MasterAchievement());
        this.items.add(new Wins1000Achievement());
    }

    public void load(SharedPreferences sharedPreferences) {
        for (int i = 0; i < this.items.size(); i++) {
            this.items.get(i).load(sharedPreferences);
        }
    }

    /**
     * All resets go into one editor and are written by a single synchronous commit, so the stored
     * defaults for every achievement change together.
     */
    public void writeDefaults(SharedPreferences sharedPreferences) {
        SharedPreferences.Editor edit = sharedPreferences.edit();
        for (int i = 0; i < this.items.size(); i++) {
            this.items.get(i).reset(edit);
        }
        edit.commit();
    }

    /**
     * Only unlocked entries count. For example, with two unlocked entries worth 10 and 25 points
     * and the rest locked, the result is 35; an empty list gives 0.
     */
    public int totalScore() {
        int total = 0;
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).unlocked) {
                total += this.items.get(i).points;
            }
        }
        return total;
    }

    public void restoreAll(SaveData saveData) {
        for (int i = 0; i < this.items.size(); i++) {
            this.items.get(i).restoreSnapshot(saveData);
        }
    }

    /**
     * Clears the flag on every entry, unlocked ones included, which lets applyToGroup evaluate
     * entries it skipped before.
     */
    public void refresh() {
        for (int i = 0; i < this.items.size(); i++) {
            this.items.get(i).clearDirty();
        }
    }

    /**
     * Each achievement gets the SharedPreferences itself and handles its own writing; unlike
     * writeDefaults, no shared editor or single commit is made here.
     */
    public void save(SharedPreferences sharedPreferences) {
        for (int i = 0; i < this.items.size(); i++) {
            this.items.get(i).save(sharedPreferences);
        }
    }
}
