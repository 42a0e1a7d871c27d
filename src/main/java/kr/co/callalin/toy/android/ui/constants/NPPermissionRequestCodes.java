package kr.co.callalin.toy.android.ui.constants;

/**
 * 안드로이드 권한 요청 코드 정의 클래스
 */
public class NPPermissionRequestCodes {
    /**
     * 토이 SDK 권한 요청 코드
     */
    public static final int REQUEST_TOY_PERMISSIONS = 10000;
    
    /**
     * 전화번호 접근 권한 요청 코드
     */
    public static final int REQUEST_PHONE_NUMBER_PERMISSION = 10001;
    
    /**
     * 외부 저장소 읽기 권한 요청 코드
     */
    public static final int REQUEST_READ_EXTERNAL_STORAGE = 10002;
    
    /**
     * 계정 정보 접근 권한 요청 코드
     */
    public static final int REQUEST_GET_ACCOUNT = 10003;
    
    /**
     * 파일 선택기 권한 요청 코드
     */
    public static final int REQUEST_PERMISSIONS_FILE_CHOOSER = 10004;
    
    /**
     * 푸시 알림 권한 요청 코드
     */
    public static final int REQUEST_PUSH_NOTIFICATION = 10005;
}
