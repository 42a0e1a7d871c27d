package kr.co.callalin.android.sns.google;

/**
 * One Play Games achievement as handed to the game in JSON (KEY_ACH_LIST).
 */
public class NPGoogleGameAchievement {
    public String achievementID;
    public String name;
    public int type;
    public int state;
    public int currentSteps;
    public int totalSteps;
}
