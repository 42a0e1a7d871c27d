// Stand-in for Google Play Games Services v2 (not served): achievements client over the in-process state.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

public class AchievementsClient {
    private final GamesState state;

    AchievementsClient(GamesState state) {
        this.state = state;
    }

    public void increment(String id, int numSteps) {
        state.achievement(id).increment(numSteps);
    }

    public Task<Boolean> incrementImmediate(String id, int numSteps) {
        return Tasks.forResult(state.achievement(id).increment(numSteps));
    }

    public void unlock(String id) {
        state.achievement(id).unlock();
    }

    public Task<Void> unlockImmediate(String id) {
        state.achievement(id).unlock();
        return Tasks.forResult(null);
    }

    public void setSteps(String id, int numSteps) {
        state.achievement(id).setSteps(numSteps);
    }

    public Task<Boolean> setStepsImmediate(String id, int numSteps) {
        return Tasks.forResult(state.achievement(id).setSteps(numSteps));
    }

    /**
     * The task is already complete, and the data is marked stale exactly when forceReload is
     * false; Play Games completes its tasks asynchronously.
     */
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(new ArrayList<>(state.achievements.values())), !forceReload));
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
    }
}
