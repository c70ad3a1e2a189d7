// Stand-in for com.google.android.gms.games.achievement.Achievement (Google Play Games services,
// not served by any registry): one achievement of the player as the in-memory service of stubs/
// had it when it was loaded.
package com.google.android.gms.games.achievement;

public final class Achievement {

    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;
    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;

    private final String achievementId;
    private final int type;
    private final int state;
    private final int totalSteps;
    private final int currentSteps;

    public Achievement(String achievementId, int type, int state, int totalSteps, int currentSteps) {
        this.achievementId = achievementId;
        this.type = type;
        this.state = state;
        this.totalSteps = totalSteps;
        this.currentSteps = currentSteps;
    }

    public String getAchievementId() {
        return achievementId;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    public int getTotalSteps() {
        return totalSteps;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }
}
