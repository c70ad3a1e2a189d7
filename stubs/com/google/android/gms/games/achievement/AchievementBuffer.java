// Stand-in for com.google.android.gms.games.achievement.AchievementBuffer (Google Play Games
// services, not served by any registry): the achievements of one load.
package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.List;

public final class AchievementBuffer {

    private final List<Achievement> items;

    public AchievementBuffer(List<Achievement> items) {
        this.items = new ArrayList<Achievement>(items);
    }

    public int getCount() {
        return items.size();
    }

    public Achievement get(int position) {
        return items.get(position);
    }
}
