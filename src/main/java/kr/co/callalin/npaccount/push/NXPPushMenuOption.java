package kr.co.callalin.npaccount.push;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Arguments for the ad-receive settings popup, passed as a Parcelable so they can go through a
 * Bundle.
 */
public class NXPPushMenuOption implements Parcelable {

    private String title;
    private String pushLabelName;
    private String smsLabelName;
    private String nightPushLabelName;
    private String emailLabelName;
    /**
     * Not set by any constructor; only the setter or a parcel changes it.
     */
    private boolean useExactAlarm = false;

    public static final Creator CREATOR = new Creator() {
        public NXPPushMenuOption createFromParcel(Parcel in) {
            return new NXPPushMenuOption(in);
        }

        public NXPPushMenuOption[] newArray(int size) {
            return new NXPPushMenuOption[size];
        }
    };

    /**
     * All labels start as empty strings, never null.
     */
    public NXPPushMenuOption() {
        title = "";
        pushLabelName = "";
        smsLabelName = "";
        nightPushLabelName = "";
        emailLabelName = "";
    }

    /**
     * 광고 수신 설정 팝업을 구성할 아규먼트 클래스
     * @param title 팝업의 제목
     * @param pushLabelName 광고성 푸시 수신 설정 항목의 이름
     * @param smsLabelName 광고성 SMS 요청 설정 항목의 이름
     */
    public NXPPushMenuOption(String title, String pushLabelName, String smsLabelName) {
        // The night-push and email labels are passed as null and stored as empty strings.
        this(title, pushLabelName, smsLabelName, null, null);
    }
    public NXPPushMenuOption(String title, String pushLabelName, String smsLabelName, String nightPushName) {
        this(title, pushLabelName, smsLabelName, nightPushName, null);
    }
    public NXPPushMenuOption(String title, String pushLabelName, String smsLabelName, String nightPushLabelName, String emailLabelName) {
        // Each null argument becomes an empty string, so getters return non-null values after
        // construction.
        this.title = (title == null)? "": title;
        this.pushLabelName = (pushLabelName == null)? "": pushLabelName;
        this.smsLabelName = (smsLabelName == null)? "": smsLabelName;
        this.nightPushLabelName = (nightPushLabelName == null)? "": nightPushLabelName;
        this.emailLabelName = (emailLabelName == null)? "": emailLabelName;
    }

    private NXPPushMenuOption(Parcel in) {
        readFromParcel(in);
    }

    /**
     * The read order must match writeToParcel field for field; reordering either side shifts every
     * later value.
     */
    private void readFromParcel(Parcel in) {
        title = in.readString();
        pushLabelName = in.readString();
        smsLabelName = in.readString();
        nightPushLabelName = in.readString();
        emailLabelName = in.readString();
        // The flag travels as one byte, 1 for true and 0 for false; any nonzero byte reads as
        // true.
        useExactAlarm = (in.readByte() != 0);
    }

    /**
     * 이메일 수신 설정 이름을 가져오는 메서드
     * @return 이메일 수신 설정 이름
     */
    public String getEmailLabelName() { return emailLabelName; }

    /**
     * 야간 푸시 수신 설정 이름을 가져오는 메서드
     * @return 야간 푸시 수신 설정 이름
     */
    public String getNightPushLabelName() { return nightPushLabelName; }

    /**
     * 일반 푸시 수신 설정 이름을 가져오는 메서드
     * @return 일반 푸시 수신 설정 이름
     */
    public String getPushLabelName() { return pushLabelName; }

    /**
     * SMS 수신설정 이름을 가져오는 메서드
     * @return SMS 수신설정
     */
    public String getSmsLabelName() { return smsLabelName; }

    /**
     * 광고 수신 설정 팝업의 텍스트를 조회하는 메서드
     * @return 광고 수신 설정 팝업의 텍스트
     */
    public String getTitle() { return title; }

    /**
     * Whether the popup is asked to use an exact alarm; false unless set.
     */
    public boolean getUseExactAlarm() { return useExactAlarm; }

    /**
     * 이메일 수신 설정 항목 이름 설정 메서드
     * @param emailLabelName 이메일 수신 설정 항목 이름
     */
    public void setEmailLabelName(String emailLabelName) { this.emailLabelName = emailLabelName; }

    /**
     * Night 푸시 수신 설정 항목 이름 설정 메서드
     * @param nightPushLabelName Night 푸시 수신 설정 항목 이름
     */
    public void setNightPushLabelName(String nightPushLabelName) { this.nightPushLabelName = nightPushLabelName; }

    /**
     * 일반 푸시 수신 설정 항목 이름 설정 메서드
     * @param pushLabelName 일반 푸시 수신 설정 항목 이름
     */
    public void setPushLabelName(String pushLabelName) { this.pushLabelName = pushLabelName; }

    /**
     * SMS 수신 설정 항목 이름 설정 메서드
     * @param smsPushLabelName SMS 수신 설정 항목 이름
     */
    public void setSmsLabelName(String smsPushLabelName) { this.smsLabelName = smsPushLabelName; }

    /**
     * 팝업의 제목 설정 메서드
     * @param title 팝업의 제목
     */
    public void setTitle(String title) { this.title = title; }

    public void setUseExactAlarm(boolean useExactAlarm) { this.useExactAlarm = useExactAlarm; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the contract with readFromParcel.
        dest.writeString(title);
        dest.writeString(pushLabelName);
        dest.writeString(smsLabelName);
        dest.writeString(nightPushLabelName);
        dest.writeString(emailLabelName);
        // A boolean is written as a byte: 1 for true, 0 for false.
        dest.writeByte((byte) (useExactAlarm ? 1 : 0));
    }
}
