package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * One Google Play Games achievement, as the game provider writes it to JSON.
 */
public class NXToyAchievment extends NXClassInfo {
    public String achievementID;
    public String name;
    public int type;
    public int state;
    /**
     * currentSteps and totalSteps read 0 on a new instance until written.
     */
    public int currentSteps;
    public int totalSteps;
}
