package kr.co.callalin.android.sns;

/**
 * One user of a social provider (a friend entry): the fields the session manager copies into its
 * user info. Gender takes the NPAuthPlugin GENDER_* values.
 */
public class NPAuthUser {
    public String memID;
    public String name;
    public String firstName;
    public String lastName;
    public String pictureURL;
    public String birthDay;
    /**
     * Defaults to GENDER_NONE when no gender is set.
     */
    public int gender = NPAuthPlugin.GENDER_NONE;
    /**
     * The age range bounds are 0 unless set.
     */
    public int agerangeMin;
    public int agerangeMax;
}
