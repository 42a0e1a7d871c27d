package kr.co.callalin.toy.android.ui.baseplate;

public class NPPlateCodes {
    //플레이트 리스트 코드
    public static final String CODE_URL = "url";//인게임 플레이트 url
    public static final String CODE_URL_EXTERN = "url_extern";//외부 플레이트 url
    public static final String CODE_URL_BYPASS_AUTH = "url_bypass_auth";//인증패스 url
    /**
     * Plates with this code are handled by classes inside the library rather than by a URL.
     */
    public static final String CODE_META = "meta_js";//메타클래스 이용(push_sms, account 등 NPA내 구현된 플레이트)
    public static final String CODE_NOTICE = "notice";//공지사항 타이틀
    public static final String CODE_NEXON_CUSTOMER_CENTER = "cc_ncs";//넥슨 고객센터 버튼
    public static final String CODE_CUSTOMER_CENTER = "cc";//자체 고객센터 버튼
    public static final String CODE_TODAY = "today";//오늘 하루 열지 않음
    public static final String CODE_BATCH_NOTICE = "batch_notice";//배치공지
    public static final String CODE_GLOBAL_ACCOUNT_DELETION = "account_withdrawal_global";//해외 게임 회원탈퇴
    public static final String CODE_KRPC_ACCOUNT_DELETION = "account_withdrawal";//국내 PC 회원탈퇴
    public static final String CODE_KAKAO_ACCOUNT = "kakao_account";//Kakao 계정
    public static final String CODE_DATA_BACKUP = "game_data_migration_backup";//계정 데이터 백업
    public static final String CODE_DATA_RESTORE = "game_data_migration_restore";//계정 데이터 복구
    public static final String CODE_FORUM = "forum";//커뮤니티/ 포럼
    public static final String CODE_PUSH_SETTING = "push_sms"; // 접근권한
    public static final String CODE_COMMUNITY = "community"; //커뮤니티
    public static final String CODE_ACCOUNT = "account"; //계정
    public static final String CODE_TERMS = "terms";    //개인정보 처리방침, 이용약관
    public static final String CODE_PROBABILITY = "probability";    //이벤트 아이템(확률형)
    public static final String CODE_FAQ = "faq";
    /**
     * Matches the plate that opens NPGameInfoDialog.
     */
    public static final String CODE_GAMEINFO = "gameinfo";
    //메타 리스트 코드
    public static final String META_PUSH_LABEL = "push_label";//접근권한-푸시 라벨
    public static final String META_EMAIL_LABEL = "email_label";//접근권한-이메일 라벨
    public static final String META_PHONE_LABEL = "phone_label";//접근권한-전화 라벨
    public static final String META_NIGHT_PUSH_LABEL = "night_push_label";//접근권한-야간 푸시 라벨
    public static final String META_URL = "url";//Meta 플레이트URL 
    public static final String META_QUERY = "query";//Meta 쿼리

    //Meta 공통
    public static final String META_USE_EXACT_ALARM = "use_exact_alarm";

    //베이스플레이트 API 쿼리
    public static final String META_AUTH_TYPE = "auth_type";
    /**
     * Spelled to match the grbRating field that NPGameInfoDialog reads from the game info JSON.
     */
    public static final String META_GAME_INFO_RATING = "grbRating";

    //포럼 포럼아이디
    public static final String META_FORUM_ID = "forumId";

}
