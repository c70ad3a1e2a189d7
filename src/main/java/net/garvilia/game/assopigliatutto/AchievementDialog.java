/*
 * Each call to setAchievement builds a new TextView from the achievement at that AppData entry, in
 * Italian or English according to the Activity's language flag.
 */
package net.garvilia.game.assopigliatutto;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import app.achievements.AchievementBase;
import app.cards.AppData;

/**
 * The detail box of one achievement of the profile grid: its title, text and points.
 */
public class AchievementDialog extends Dialog {

    public AchievementDialog(Context context) {
        super(context);
    }

    public void setAchievement(int entry) {
        AchievementBase achievement = AppData.getInstance().getItem(entry);
        TextView text = new TextView(getContext());
        if (AssoPigliatutto.isItalian)
            text.setText(achievement.title + "\n" + achievement.description + "\n" + achievement.points);
        else
            text.setText(achievement.englishTitle + "\n" + achievement.englishDescription + "\n" + achievement.points);
        // Replaces any earlier content, so the same dialog can show another entry.
        setContentView(text);
    }
}
