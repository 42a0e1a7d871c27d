package com.callalin.core.requestpostman.constants;

/**
 * Each constant pairs a name with the int code that reaches callers through value or getCode().
 * Codes are not in numeric order, and a few numbers appear on more than one constant. When that
 * happens, declaration order decides which constant a number resolves to.
 */
public enum NXToyErrorCode {

    /**
     * Negative codes sit below SUCCESS (0), so a check for failure must test for any nonzero
     * value, not only positive ones.
     */
    TOYSERVER_TOO_BUSY(-30), // 토이 서버 과부하
    TOYSERVER_CONSOLE_MAINTENANCE(-9), // 토이 콘솔에서 토이의 상태를 Maintenance로 세팅
    TOYSERVER_UNSUPPORTED_AUTHORIZATION_METHOD(-23), // 지원하지 않는 Authorization 을 사용
    TOY_SDK_INTERNAL_LOGIC_ERROR(-1021), // 로직 오류에 의한 예외처리
    SDK_API_INVALID_PARAMETER(-2), // 잘못된 SDK API 호출방식으로 예외가 발생함
    /**
     * Zero is the only code here that means success. Lookup of 0 always yields this constant,
     * because no other entry uses 0.
     */
    SUCCESS(0), // 성공
    CAN_NOT_FOUND_SVC_USER(1101), // SVC유저를 찾을 수 없습니다.
    INVALID_NPSN(1102), // NPSN이 유효하지 않습니다.
    USING_NPSN_USER(1201), // 이미 가입된 NPSN유저 입니다.
    USING_NPSN_USER_NEED_RESOLVE(1202), // 이미 가입된 NPSN유저 입니다. 다른 계정 로그인 복구가 필요합니다.
    NPSN_NOT_FOUND(1203), // 등록된 정보를 찾을 수 없습니다.
    AUTH_BANNED_USER(1204), // 주의계정으로 로그인 불가
    INACTIVE_ACCOUNT(1205), // 비활성화 계정 (2개월 이상 로그인 하지 않은 계정)
    NSRRS_COMMON_BLOCK(1207), // 해킹으로 분류된 블록 사용자(주의계정)에 대한 리스크 관리 서비스 정책 도입에 따라 발생하는 블록 처리
    WITHDRAWAL_PROCESSING_BY_THE_USER(1301), // 회원탈퇴정보가 있습니다.
    WITHDRAWAL_PROCESSING_FAILED(1302), // 회원탈퇴처리가 실패하였습니다.
    EMAIL_LOGIN_PASSWORD_INVALID(1405), // 비밀번호가 유효하지 않습니다
    NEED_AUTH(2012), // 실명 인증이 필요합니다.
    UNREGISTERED_NEXON_MEMBERSHIP(2013), // 넥슨 멤버십에 가입되지 않았습니다.
    NEED_TPA_AUTH(2019), // Third Party Agreement 이미 해지되었거나 등록하지 않음
    KRPC_AUTH_NOT_VERIFIED_USER(2023), // 실명인증이 되지 않은 타 성인인증 회원
    NEED_CHANNELING_AGREE(2091), // 본인 확인 동의가 필요합니다.
    ACCOUNT_DELETION_IN_PROGRESS(2404), // 현재 계정 삭제가 진행되고 있는 사용자입니다.
    TOYSERVER_AUTH_NOT_VALID(5001), // 유효하지 않은 아이디 혹은 패스워드 입니다.
    TOYSERVER_TOKEN_EXPIRED(5002), // 토이 서버 토큰 만료됨
    TOYSERVER_EXTERNAL_TOKEN_EXPIRED(5003), // 외부 통신 간 인증 서버의 토큰 만료
    NEED_OTP_AUTHENTICATION(5101), // OTP 인증 필요
    ERROR_CODE_CAN_NOT_ISSUED(8001), // 인증코드 발급에 실패
    ERROR_CODE_ALRADY_MIGRATION_NPSN(8002), // 이미 사용중인 계정
    ERROR_CODE_SAME_PLATFORM_CAN_NOT_MIGRATION(8003), // 같은 플랫폼 클라이언트로 시도함
    LOGIN_HISTORY_NO_DATA(8200), // 해당 계정의 로그인 정보가 없음
    LOGIN_HISTORY_EXCEED_NPSN(8201), // 5개 이상의 계정을 요청함
    GAMES_NOT_FOUND_META_INFO(9101), // 메타 정보가 없습니다.
    GAMES_INVALID_META_INFO(9102), // 유효하지 않는 Meta정보 입니다.
    GAMES_EXCEED_META_LENGTH(9103), // Meta의 item의 길이가 20자를 초과하였습니다.
    GAMES_EXCEED_META_ATTRIBUTES(9104), // Meta의 attributes 사이즈가 5를 초과하였습니다.
    GAMES_META_VALUE_NOT_STRING(9105), // Meta의 value 타입이 String이 아닙니다.
    CODE_ID_FOR_VENDOR_FAIL_INFO(9201), // 등록 뷰를 생성할 수 없습니다.
    CODE_ID_FOR_VENDOR_FAIL_CONTEXT(9202), // 등록 뷰를 생성할 수 없습니다.
    CODE_ID_FOR_VENDOR_EXCEPTION(9203), // 네트워크 오류
    CODE_ID_FOR_VENDOR_CANCEL(9204),
    TRUSTED_DEVICE_CAN_NOT_REGISTER_ANYMORE(9301), // 디바이스를 등록할 수 없습니다. (5개까지)
    TRUSTED_DEVICE_GUEST_UNSUPPORTED(9302), // 게스트 계정은 디바이스 등록이 불가능합니다.
    TRUSTED_DEVICE_URL_ENCODING_FAILED(9303), // URL 인코딩 실패
    TRUSTED_DEVICE_INTERNAL_ERROR(9304), // 내부 오류
    PARSE_ERR1(10001), // 서버 전송 parse에러
    PARSE_ERR2(10002), // Response Json Parse 에러
    PARSE_ERR3(10003), // 디바이스 정보 Parse 에러
    INVALID_NETWORK(10004), // 네트워크 연결 에러
    INVALID_ARGS(10005), // 잘못된 인자값
    LOGIN_USER_CANCELED(10006), // login() 호출 중 유저가 cancel 한 경우.
    NETWORK_CANCELED(10007), // 네트워크 Cancel
    NETWORK_TIMEOUT(10008), // 네트워크 타임아웃
    NETWORK_UNAVAILABLE(10009), // 네트워크 미 연결
    NETWORK_CONNECTION_LOST(10010), // 네트워크 통신 불가
    ALREADY_LOGIN(10011), // 로그인 후 다시 로그인 시도하는 경우.
    RECOVERY_USER_WRONG_ID_PW_ERROR(10012), // 잘못된 아이디, 패스워드 입력 인증
    RECOVERY_USER_CANCELED(10013), // 계정 복구 도중 유저가 cancel 한 경우.
    LOGOUT_USER_CANCELED(10014), // 로그아웃 중 유저가 cancel 한 경우.
    PARSE_ERR4(10016), // Mapping 정보 JSON String으로부터 Object로 파싱
    PARSE_ERR5(10017), // Mapping 정보 Object로부터 JSON String으로 파싱
    TOYSERVER_INTERNAL_SERVER_ERROR(10019), // 토이 서버의 내부 로직 오류
    NEED_ADDITIONAL_ACTION(10024), // 추가적인 인증 필요
    LAST_NEXONSN_NOT_FOUND(10050), // 최근 사용한 넥슨 SN이 없을 때
    PUT_COUPON_USER_CANCELED(10101), // 쿠폰 등록 도중 유저가 cancel 한 경우.
    SETTLEMENT_FUND_USER_CANCELED(10102), // 기부금 영수증 신청창 유저 cancel
    SETTLEMENT_FUND_DISAGREE(10103), // 기부금 영수증 발급 신청 동의를 하지 않음
    MEMBERSHIP_INFO_NOT_FOUND(10104), // 구독 Transaction 정보 요청 오류(오류코드 확인하여 오류 파라미터 문제에 대한 디버그 메시지 출력)
    PENDING_AUTH_NOT_FOUND(10105), // Validate 요청 오류(오류코드 확인하여 오류 파라미터 문제에 대한 디버그 메시지 출력)
    PROVIDER_NOT_FOUND(10115), // 토이에서 사용하지 않는 프로바이더를 사용하려고 시도
    SERVICE_INFORMATION_NOT_FOUND(10119), // 서비스 정보가 없음
    UNSUPPORTED_ENVIRONMENT(10120), // Toy SDK Coporate 환경에서 지원하지 않는 API 호출
    /**
     * The billing block starts at six digits (100010 and up), while server-side billing codes
     * further down use five digits (24001 to 29053). The two ranges do not overlap.
     */
    BILLING_UNKNOWN_ERR(100010),
    BILLING_NETWORK_ERR(100011),
    BILLING_INTERNAL_PARSE_ERR(100012),
    PARAMETER_INVALID_ERR(100013),
    SERVER_RESPONSE_INVALID_ERR(100014),
    BILLING_EXCEED_RETRY_ERR(100015),
    BILLING_STORE_INITIALIZE_FAIL(100050),
    BILLING_STORE_USER_SETTING_ERR(100051), // 구글 스토어에 유저 설정 문제 (하지만 결제 안될 정도 아님)
    BILLING_STORE_LIBRARY_NOT_FOUND(100052), // 특정 결제타입의 라이브러리가 없는 경우 (AndroidManifest.xml과 Billing Factory 관련)
    BILLING_STORE_NEED_TO_UPDATE_ERR(100053), // 구글 스토어 버전이 오래되어서 스토어를 업데이트 해야하는 상황
    BILLING_STORE_NEED_TO_LOGIN(100054), // 구글 스토어에 로그인 해야되는 상황
    BILLING_STORE_NOT_SUPPORT_COUNTRY(100055), // 결제가 차단된 지역일 경우
    BILLING_STORE_NOT_SUPPORT_ERR(100060), // 해당 결제 타입을 지원할 수 없음
    BILLING_INVALID_TRANSACTION_STATE_ERR(100100),
    BILLING_PARAMETER_INVALID_ERR(100101),
    BILLING_INVALID_STARTING_ORDER_STATE_ERR(100102),
    BILLING_UNKNOWN_ORDER_STATE_ERR(100103),
    BILLING_INVALID_FAIL_STATE_ERR(100104),
    BILLING_RESTORE_DELIVERY_ERR(100105),
    BILLING_RESTORE_PARTIAL_DELIVERY_ERR(100106),
    BILLING_RESTORE_EMPTY_TRANSACTIONS_ERR(100107),
    BILLING_PAYMENT_DELIVERY_ERR(100108),
    BILLING_PREORDER_NO_REWARD(100109),
    BILLING_PREORDER_REWARD_DELIVERY_ERR(100110),
    BILLING_VENDOR_PURCHASE_USER_CANCEL(100200),
    BILLING_ITEM_NOT_VENDOR_CONSUMED_ERR(100201),
    BILLING_VENDOR_PARAMETER_INVALID_ERR(100202),
    BILLING_VENDOR_UNHANDLED_ERR(100203),
    BILLING_VENDOR_NOT_INITIALIZED_ERR(100204),
    BILLING_VENDOR_ANOTHER_IN_PROGRESS_ERR(100205),
    BILLING_VENDOR_EMPTY_PRODUCT_IDENTIFIERS_ERR(100210),
    BILLING_VENDOR_UNREGISTERED_PRODUCT_ERR(100211),
    BILLING_VENDOR_CAN_NOT_MAKE_PAYMENT_ERR(100212),
    BILLING_VENDOR_NOT_AVAILABLE_TO_PURCHASE_ERR(100213),
    BILLING_VENDOR_PURCHASE_PENDING_ERR(100214),
    BILLING_VENDOR_NOT_FOUND_TRANSACTION_ERR(100215),
    BILLING_VENDOR_ERR(100300),
    BILLING_VENDOR_SERVICE_UNAVAILABLE_ERR(100301),
    BILLING_VENDOR_UNAVAILABLE_ERR(100302),
    BILLING_VENDOR_ITEM_UNAVAILABLE_ERR(100303),
    BILLING_VENDOR_DEVELOPER_ERR(100304),
    BILLING_VENDOR_ITEM_NOT_OWNED(100305),
    BILLING_VENDOR_ACCOUNT_INVALID_ERR(100306),
    BILLING_VENDOR_PAYMENT_METHOD_ERR(100307),
    BILLING_SECURITY_ERR(100308),
    BILLING_VENDOR_UNDEFINED_ERR(100309),
    BILLING_IAB_NOT_INITIALIZED_ERR(100310),
    BILLING_IAB_IN_PROGRESS_ERR(100311),
    BILLING_VENDOR_SERVICE_TIMEOUT(100312),
    BILLING_VENDOR_FEATURE_NOT_SUPPORTED(100313),
    BILLING_VENDOR_SERVICE_DISCONNECTED(100314),
    BILLING_VENDOR_PURCHASE_PENDING_TRANSACTION(100315),
    BILLING_VENDOR_PURCHASE_UNHANDLED_TRANSACTION(100316),
    BILLING_APPLE_ERR_UNKNOWN(100400),
    BILLING_APPLE_ERR_CLIENT_INVALID(100401),
    BILLING_APPLE_ERR_PAYMENT_INVALID(100402),
    BILLING_APPLE_ERR_PAYMENT_NOT_ALLOWED(100403),
    BILLING_APPLE_ERR_PRODUCT_NOT_AVAILABLE(100404),
    BILLING_APPLE_ERR_INVALID_TRANSACTION_STATE(100405),
    BILLING_APPLE_NOT_FOUND_VENDOR_TRANSACTION(100406),
    BILLING_APPLE_TRANSACTION_FINISH_FAILED(100407),
    BILLING_APPLE_FAILED_REFRESH_RECEIPT(100408),
    BILLING_APPLE_FAILED_VALIDATE_PRODUCT_ERR(100409),
    BILLING_APPLE_CANT_LOAD_RECEIPT(100410),
    BILLING_APPLE_NOT_VALID_PURCHASE_IDENTIFIER(100411),
    BILLING_APPLE_NOT_VALID_PURCHASE_RECEIPT(100412),
    BILLING_APPLE_TRANSACTION_FAILED_TO_RESTORE_COMPLETED(100413),
    BILLING_APPLE_NOT_ENTITLED(100414),
    BILLING_APPLE_NETWORK_ERR(100415),
    BILLING_APPLE_SYSTEM_ERR(100416),
    BILLING_APPLE_INVALID_QUANTITY(100417),
    BILLING_APPLE_PROMOTION_FETCH_ORDER_FAILED(100420),
    BILLING_APPLE_PROMOTION_UPDATE_ORDER_FAILED(100421),
    BILLING_APPLE_PROMOTION_FETCH_VISIBILITY_FAILED(100422),
    BILLING_APPLE_PROMOTION_UPDATE_VISIBILITY_FAILED(100423),
    BILLING_APPLE_CLOUD_SERVICE_PERMISSION_DENIED(100450),
    BILLING_APPLE_CLOUD_SERVICE_NETWORK_CONNECTION_FAILED(100451),
    BILLING_APPLE_CLOUD_SERVICE_REVOKED(100452),
    BILLING_APPLE_PRIVACY_ACKNOWLEDGEMENT_REQUIRED(100453),
    BILLING_APPLE_UNAUTHORIZED_REQUEST_DATA(100454),
    BILLING_APPLE_INVALID_OFFER_IDENTIFIER(100455),
    BILLING_APPLE_INVALID_SIGNATURE(100456),
    BILLING_APPLE_MISSING_OFFER_PARAMS(100457),
    BILLING_APPLE_INVALID_OFFER_PRICE(100458),
    BILLING_APPLE_OVERLAY_CANCELLED(100459),
    BILLING_APPLE_OVERLAY_INVALID_CONFIGURATION(100460),
    BILLING_APPLE_OVERLAY_TIME_OUT(100461),
    BILLING_APPLE_INELIGIBLE_FOR_OFFER(100462),
    BILLING_APPLE_UNSUPPORTED_PLATFORM(100463),
    BILLING_APPLE_OVERLAY_PRESENTED_IN_BACKGROUND_SCENE(100464),
    /**
     * This constant is declared after the six-digit billing codes but carries a five-digit value.
     * Reordering the list does not change any lookup result here, since 24001 is used only once.
     */
    BILLING_NEED_TO_RESTORE_ERR(24001), // 서버에서 미처 저장하지 못한 영수증이 결제대행사(google/apple/oneStore)에 남아있는 경우
    BILLING_FAILED_PURCHASE_VERIFY(24100), // 서버 결제 검증 실패 시
    BILLING_NOT_CONSUMED_RECEIPT(24701), // 소비되지 않은 영수증
    BILLING_ALREADY_CONSUMED_RECEIPT(24702), // 이미 소비된 영수증
    BILLING_PURCHASE_CANCELED(24703), // 결제 취소
    BILLING_EXCEED_LIMIT_PURCHASE(24705), // 충전 한도 초과(결제 진행 시)
    BILLING_NOT_FOUND_STAMP_ID(24706), // 붕어빵 신청은 완료되었으나 넥슨캐시 적립 정보가 없는 경우
    BILLING_NOT_FOUND_LIMIT_CONDITION(24708), // 충전 한도 체크 조건을 문제 발생
    BILLING_INVALID_PARAMETER(28001), // 영수창 검증 시 잘못된 파라미터가 요청.
    BILLING_INVALID_PURCHASE_DATA(29009), // 플랫폼에 정당하지 않은 영수증
    BILLING_INVALID_TRANSACTION_FLOW(29013), //처리할 수 없는 주문 정보입니다.
    BILLING_ALREADY_USED_RECEIPT(29015), // 이미 사용된 영수증
    BILLING_INVALID_ORDER_ID(29018), // 잘못된 주문 정보(google 자체 문제로 보임)
    BILLING_ALREADY_OWNED(29020), // 이미 정기결제(subs)가 되어있음
    BILLING_INVALID_SUBSCRIPTION_ID(29023), // 유효하지 않은 구독 아이디
    BILLING_INVALID_SUBSCRIPTION_RECEIPT(29024), // 유효하지 않은 구독 영수증
    BILLING_EXPIRE_ORDER_ID(29027), // 기간이 만료된 구독 영수증
    BILLING_ALREADY_FINISHED_UUID(29049), // 이미 미결제 상태로 완료된 구매임
    BILLING_NOT_MATCHING_USER_ID(29050), // 넥슨 유저 아이디가 매칭되지 않음
    BILLING_INVALID_QUANTITY(29052), // 잘못된 수량
    BILLING_QUANTITY_EXCESS(29053), // 수량 초과
    ARENA_AUTH_ALREADY_EXIST_ID(21001), // 해당 아이디 존재(아렌나 계정이나 메이플 계정으로 사용 가능)
    ARENA_AUTH_ALREADY_EXIST_ID_IN_OTHER_MEMBERSHIP(21002), // 해당 아이디 존재(타멤버십 계정으로 사용 가능)
    ARENA_AUTH_INVALID_ID_FORMAT(21004), // 잘못된 아이디 형식
    ARENA_AUTH_NOT_AVAILABLE_ID(21005), // 사용할 수 없는 아이디(전용 아이디에 사용하지 못함)
    ARENA_AUTH_WRONG_VERIFICATION_CODE(21006), // 잘못된 이메일 인증 번호 입력
    ARENA_AUTH_INVALID_VERIFICATION_CODE(21007), // 아렌나 이메일 인증 번호가 유효하지 않음
    ARENA_AUTH_NEED_ARENA_VERIFICATION(21008), // 넥슨 아이디 이메일 인증 필요(아직 미지원)
    ARENA_AUTH_WRONG_PASSWORD(21013), // 잘못된 패스워드 입력
    ARENA_AUTH_PASSWORD_RESET_REQUIRED(21014), // 해당 아렌나 아이디의 패스워드를 변경해야 함(최근 사용하지 않는 아이디의 경우)
    ARENA_AUTH_REACTIVATION_REQUIRED(21015), // 해당 아렌나 아이디(좀비 계정)의 재활성화가 필요
    ARENA_AUTH_PASSWORD_CURRENTLY_IN_USE(21018), // 현재 사용중인 패스워드로는 변경할 수 없음
    ARENA_AUTH_NOT_VERIFIED_USER(21033), // 실명인증이 되지 않은 계정
    APPLE_AUTH_NOT_CONNTECTED(22001), // 애플 로그인을 실행하지 않거나 완료하지 못해 토큰을 받지 못한 경우 애플 기능 이용시
    APPLE_AUTH_USER_CANCELED(22002), // 애플 로그인 중 유저가 cancel 한 경우.
    APPLE_AUTH_ALREADY_IN_PROGRESS(22003), // 실행중인 로그인 인증이 있는 경우.
    APPLE_AUTH_GET_ACCESSTOKEN_FAILED(22004), // 토큰 request를 성공했으나 유효한 토큰이 없음.
    APPLE_AUTH_PARSE_ERROR(22005), // 애플 SDK 파라미터 Parse 에러
    APPLE_AUTH_INTERNAL_ERROR(22006), // 애플 SDK 용 로직 오류시 리턴
    APPLE_AUTH_SERVER_ERROR(22007), // 애플 로그인 실패 시 리턴 오류 메시지(오류코드 확인하여 오류 파라미터 문제에 대한 디버그 메시지 출력)
    APPLE_AUTH_UNSUPPORTED_PROVIDER_TYPE(22008), // 애플이 아닌, 지원하지 않는 타입의 프로바이더를 사용하려고 시도하는 경우
    APPLE_AUTH_SDK_RESPONSE_DATA_INVALID(22009), // 애플 SDK로부터 받은 응답 데이터가 유효하지 않은 경우 (SDK로부터 받으면 안되는 데이터)
    APPLE_AUTH_NOT_SUPPORTED_VERSION(22010), // 지원되지 않는 애플 버전에서 Sign in with Apple 로그인을 시도하는 경우
    APPLE_SDK_AUTH_ERROR_UNKNOWN(23001), // 애플 로그인 중 unknown 에러가 발생한 경우.
    APPLE_SDK_AUTH_ERROR_CANCELED(23002), // 애플 로그인 중에 유저가 cancel 한 경우.
    APPLE_SDK_AUTH_INVALID_RESPONSE(23003), // 애플 로그인 sdk로 부터 받은 응답값이 유효하지 않은 경우.
    APPLE_SDK_AUTH_ERROR_NOT_HANDLED(23004), // 애플 로그인 요청이 적절하지 않아 애플 sdk가 핸들링 해주지 않은 경우.
    APPLE_SDK_AUTH_ERROR_FAILED(23005), // 애플 로그인 요청이 실패한 경우.
    TWITCH_PRIME_SERVER_ERROR(31204), // TWITCH Prime 인증 시 서버 내부 오류
    TWITCH_PRIME_SERVER_UNAUTHORIZED_OFFER(31205), // TWITCH Prime 인증 시 비등록 Offer
    TWITCH_PRIME_SERVER_INTERNAL_ERROR(31206), // TWITCH Prime 인증 시 서버 내부 오류
    NAVERCHN_LOGIN_READ_CLIENT_INFO_ERR(32001), // AndroidManifest.xml에 Client 정보에 대한 에러
    NAVERCHN_NOT_EXIST_CLIENT_INFO_ERR(32002), // AndroidManifest.xml에 Client 정보가 없는 경우
    NAVERCHN_LOGIN_FAILED(32003), // 네어버 아이디로 로그인 하지 못한 경우
    NAVERCHN_REFRESH_TOKEN_FAILED(32004), // Refresh ACCESS TOKEN을 하지 못한 경우 (네어버 아이디로 재 로그인 필요)
    NAVERCHN_LOGIN_USER_CANCELED(32005), // 네어버 아이디 로그인 중 취소 콜백이 발생한 경우
    NAVERCHN_TOKEN_EXPIRED(32006), // login후 얻은 네이버 access token이 유효하지 않음
    NAVERCHN_GET_TOKEN_FAILED(32007), // 네이버아이디 로그인을 실패한 경우
    NAVERCHN_NOT_CONNECTED(32008), // 네이버아이디 Login 을 실행하지 않거나 완료하지 못해 access token을 받지 못한 경우 네이버아이디 기능 이용시
    NAVERCHN_FORCE_DESTROYED(32009), // SDK Logout 명시적으로 호출시
    NAVERCHN_CONTEXT_LOST(32010), // Login Process 중 갑자기 저장 되어 있던 callback이 사라짐.
    NAVERCHN_OAUTH_INSTANCE_LOST(32011), // 네이버 로그인 SDK 콜백시 OAuth 인스턴스가 사라짐
    COMMUNITY_NOT_AVAILABLE(33900), // 커뮤니티를 사용할 수 없는 유저입니다.
    COMMUNITY_UNKNOWN_ERROR(33901), // 알 수 없는 예외
    COMMUNITY_INVALID_PARAMETER(33904), // 커뮤니티 파라미터 오류
    COMMUNITY_DATA_INTEGRITY_VIOLATION(33907), // 데이터 무결성 위배 오류
    COMMUNITY_NO_CONTENTS(33908), // 커뮤니티 컨텐츠 없음
    COMMUNITY_UNAUTHORIZED(33914), // 권한 없음
    COMMUNITY_REGION_CHANGE_FAIL(33915), // 권한 없음, 지역 이동
    COMMUNITY_RESTRICT_COUNTRY(33920), // 접근 제한 지역 에러
    COMMUNITY_MAINTENANCE(33999), // 현재 커뮤니티 점검 중입니다.
    COMMUNITY_ALREADY_REGISTERED_NICKNAME(34000), // 이미 존재하는 닉네임입니다.
    COMMUNITY_ALREADY_CREATED_USER(34001), // 이미 가입된 유저. 프로필 설정을 할 수 없음
    COMMUNITY_INCLUDE_INAPPROPRIATE_WORD(34002), // 부적합한 단어가 포함 된 문자열 입니다.
    COMMUNITY_INVALID_ACCESS(34003), // 잘못된 접근 입니다.
    COMMUNITY_BANNED_USER(34004), // 차단된 사용자 입니다.
    COMMUNITY_NOT_CREATED_USER(34005), // 프로필 설정이 되지 않은 사용자 입니다.
    COMMUNITY_ES_REQUEST_FAILED(34006), // ES 연동 시 요청 중 실패
    COMMUNITY_INCLUDE_UNSAFE_WORD(34007), // 부적합한 단어가 포함 된 문자열 입니다.
    COMMUNITY_ALREADY_STARTED(34008), // 이미 해당 설문에 응답을 한 경우
    COMMUNITY_INVALID_SURVEY_DATE(34009), //  만료 기간이 지난 설문에 답변을 등록하려는 경우
    COMMUNITY_ALREADY_REGISTERED_SURVEY(34010), // 등록 가능한 설문의 숫자를 초과한 경우.
    COMMUNITY_ALREADY_REPORTED(34011), // 이미 신고를 한 유저
    KAKAO_SERVER_UNKNOWN_ERROR(36000), // 지정되지 않은 애러 카카오톡 서버와 통신 중 알 수 없는 예외
    KAKAO_SERVER_NO_PERMISSION(36001), // PERMISSION 권한이 없음.
    KAKAO_SERVER_AUTHENTICATION_ERROR(36002), // AUTHENTICATION 실패.
    KAKAO_SERVER_NOT_ACCEPTABLE(36003), // 메시지 유형이 잘못 됨. (유효한 메시지 속성이 없음)
    KAKAO_SERVER_INTERNAL_SERVER_ERROR(36004), // 서버 내부 애러
    KAKAO_SERVER_SERVICE_UNAVAILABLE(36005), // 서버에 연결할 수 없음.
    KAKAO_SERVER_MESSAGE_TOO_LONG(36006), // 메시지 길이가 너무 김.
    KAKAO_SERVER_BAD_REQUEST(36007), // 유효한 요청이 아님/메시지 유형이 다른 메시지 속성과 일치하지 않음/파라미터의 값이 잘못됨
    KAKAO_SERVER_INVALID_LINK(36008), // 유효한 link가 아님
    KAKAO_SERVER_CREATION_EXCEEDED(36009), // 그룹 채팅방 생성 횟수 초과
    KAKAO_SERVER_MEMBER_EXCEEDED(36010), // 그룹 채팅방 멤버 수 초과
    KAKAO_SERVER_FEATURES_NOT_SUPPORTED(36011), // 특정 기능을 지원하지 않는 클라이언트 버전
    KAKAO_SERVER_EXISTS_SAME_GUILD(36012), // 이전에 이미 팀 채팅방이 만들어져 있음
    KAKAO_SERVER_NOT_EXISTS_GUILD(36013), // 현재 팀 채팅방이 없음
    KAKAO_SERVER_NOT_EXISTS_MEMBER(36014), // 요청한 팀 멤버가 존재하지 않음
    KAKAO_SERVER_NOT_KAKAO_USER(36015), // 카카오톡 사용자가 아님
    KAKAO_SERVER_HOST_NOT_MATCHED(36016), // 호스트 권환이 없거나 호스트 없는 그룹
    KAKAO_SERVER_NOT_SUPPORTED_BY_HOST(36017), // 호스트 클라이언트버전이 해당 기능을 지원하지 않음
    KAKAO_SERVER_REQUEST_EXCEEDED(36018), // 호출량 초과제한 (최대 10초동안 발생한 누적 API에 대해 제한하고 있으며 30초 동안 API호출이 없는 경우에만 해제됨)
    KAKAO_SERVER_CHARACTER_LENGTH_EXCEEDED(36019), // 많은 팀원들의 별명으로 인해 최대 호출 가능한 문자열 길이 초과
    CODE_ON_PURCHASING_WITH_GOOGLE_ID(40001),
    CODE_GOOGLE_ID_NOT_MAPPED_TO_ACCOUNT(40002),
    CODE_MAPPED_GOOGLE_ID_ALREADY_EXISTS(40003),
    CODE_GOOGLE_ID_MAPPED_TO_ANOTHER_ACCOUNT(40004),
    CODE_REGISTER_GOOGLE_ID_TO_DEVICE(40010),
    CODE_NEXONCOM_SIGNUP_FAILED(40012),
    CODE_POLICY_RESERVED(50000), // Policy 에러시 일반적으로 발생하는 에러
    CODE_POLICY_SETTING_NOT_FOUND(50001), // 설정 데이터가 없으면 발생하는 에러(기본 설정 데이터가 없으면 발생)
    CODE_POLICY_PUSH_SETTING_NOT_FOUND(50002), // 푸시 설정 데이터가 없으면 발생하는 에러
    CODE_POLICY_SETTING_AGREE_TERMSOFUSE_IS_NEEDED(50003), // 이용약관 동의가 필요하면 발생하는 에러(기본 설정 데이터가 없으면 발생)
    CODE_POLICY_SETTING_EMAIL_NOT_COLLECTIBLE(50004), // 이메일 정보 수집이 허용되지 않음.
    CODE_POLICY_NONRECIPIENT_USER(50010), // 서버 푸시를 받을 수 없는 사용자
    CODE_POLICY_AD_MESSAGE_SETTING_NOT_FOUND(50011), // 서버 푸시 설정정보를 찾을 수 없음
    CODE_NOT_SUPPORTED(90000), // 해당 기능을 지원(제공)하지 않는 경우 발생하는 에러
    NOT_REGISTERED_BANNER(90001), // 일반적으로 발생하는 에러
    HAVENT_SHOW_BANNER(90002), // 불특정한 경우에 발생하는 에러
    FAILED_GET_GOOGLE_ACCOUNT(90010), // Google 계정 정보를 얻지 못하였습니다.
    USER_CANCEL_LINK_GOOGLE_ACCOUNT(90011), // User가 구글 계정 연동중 연동을 취소 했습니다.
    NOT_LOGINED_NEXON_COM(90012), // 넥슨닷컴 계정이 없습니다.
    GOOGLE_PLAY_SERVICE_UNAVAILABLE(90013), // Google Play 서비스를 사용할 수 없습니다.
    UNAUTHORIZED_LOGIN_TYPE(90014), // 지원하지 않는 ProviderType 입니다
    NOT_FOUND_LOGIN_INFO(90015), // 로그인 정보를 찾을 수 없습니다.
    TEMP_SNS_NOT_CONNECTED(90016), // 유저가 로그인 정보 요청후에 연결이 끊기면 발생하는 에러
    NEED_TO_GET_USER_INFO(90017), // 로그인 중 로그인 정보를 얻어야 되는 경우 발생하는 에러
    GLOBAL_ACCOUNT_NOT_SUPPORTED(90018), // 넥슨 글로벌 계정가입 불가
    SIGNUP_NEXON_ACCOUNT_FAILED(90019), // 넥슨 계정가입 오류
    UNREGISTER_NEXON_ACCOUNT_FAILED(90020), // 넥슨 계정 회원탈퇴 오류
    UNREGISTER_NEXON_ACCOUNT_CANCEL(90021), // 넥슨 계정 회원탈퇴 취소
    NOT_USED_GUEST_USER_OR_NOT_LOGINED_USER(90022), // 사용할 수 없는 기능입니다. - GUEST 사용자 또는 로그인을 하지 않음
    NOT_USED_UNREGISTER_NEXON_ATL_2_USER(90023), // 사용할 수 없는 기능입니다. - ATL2 계정이 아닌 사용자
    PROCESSING_UNREGISTER_NEXON_ACCOUNT(90024), // 계정 처리 중입니다. 넥슨계정을 탈퇴
    NOT_VERIFIED_REAL_NAME(90025), // 실명인증 받지 않은 유저임
    NOT_SUPPORTED_ACCOUNT_TYPE(90026), // 한글도 아니고, 일본도 아닌 계정인 경우 발생
    ALREADY_RUNNING_IN_ANOTHER_PROCESS(90027), // 다른 프로세스에서 서비스 호출 중임
    FAILED_QUERY_MAIN_AUTH_LEVEL(90028), // 현재 유저가 속한 계정유형을 얻지 못한 경우
    NEXON_ACCOUNT_WITHDRAWAL_NOT_SUPPORTED(90029), // 넥슨계정 회원 탈퇴가 수행될 수 없는 경우
    /**
     * This constant and the next both carry 90030. Because this one is declared first,
     * convertIntErrorCodeToEnumErrorCode(90030) always returns this constant and never the next
     * one.
     */
    CODE_NOT_USED_SHOWTODAY(90030),  // 오늘 다시 보지 않기를 사용하지 않는 공지/업데이트 요청 시 발생하는 에러
    /**
     * This shares 90030 with the line above, so lookup by number never returns it. It can only be
     * reached by direct reference, where equalsValue(90030) and getCode() still behave as
     * expected.
     */
    NOT_USED_SHOWTODAY(90030),  // 오늘 다시 보지 않기를 사용하지 않는 공지/업데이트 요청 시 발생하는 에러
    /**
     * This constant and the next both carry 90040. As the first one declared, this is what lookup
     * of 90040 returns.
     */
    CODE_NOT_USED_SHOWWEB(90040),  // 웹브라우저 호출을 사용하지 않는 공지/업데이트 시 발생하는 에러
    /**
     * This shares 90040 with the line above and is never produced by lookup. Moving it above that
     * line would change which of the two constants callers receive.
     */
    NOT_USED_SHOWWEB(90040),  // 웹브라우저 호출을 사용하지 않는 공지/업데이트 시 발생하는 에러
    EMPTY_BATCH_NOTICE(90050), // 일괄공지 정보가 없을 때 발생하는 에러
    ARENA_CS_PAGE_CLOSED(90060), // 아렌나 CS 페이지가 닫혀 있을 때 발생하는 에러
    ALREADY_USING_EMAIL(90100), // email로 가입된 사용자가 같은 아이디로 가입하려는 경우 발생
    BACKUP_NOT_GUEST_USER(90101), // 게스트 사용자가 아니어서 계정 연동(백업)을 할 수 없음
    RESTORE_NOT_SIGNUP(90102), // 가입정보가 없습니다.
    RESTORE_CODE_INVALID(90103), // 인증번호가 일치하지 않거나 유효기간 만료입니다.
    BACKUP_CANCEL(90104), // 계정 연동 중 취소 하였습니다.
    RESTORE_CANCEL(90105), // 계정 복구 중 취소 하였습니다.
    RESTORE_FAIL_EMAIL_MIGRATION(90106), // 이메일로 계정 인증 처리를 하지 않은 상태인데 관련 처리를 진행할 경우
    BACKUP_FAIL_EMAIL_USING(90107), // 계정 연동 실패, 해당 계정으로 이메일로 가입된 계정이 있음.
    BACKUP_INVALID_PARAMETER(90108), // 부적절한 파라미터로 요청
    FACEBOOK_LOGIN_FAIL(90501), // 페이스북 로그인 실패
    FACEBOOK_GRAPHAPI_FAIL(90502), // 그라프 API 호출 실패
    FACEBOOK_INVALID_APPID_OR_HASHKEY(90503),  // 페이스북 AppId 혹은 hash Key 오류
    FACEBOOK_UNKNOWN_ERR(90504), // 기타 알 수 있는 에러
    FACEBOOK_ME_FAILED(90505), // facebook /me를 호출해서 정보 얻어오기 실패
    FACEBOOK_LOAD_FBSESSION_FAILED_IN_ON_ACT_RESULT(90506), // UiLifecycleHelper onCreate를 하지 않았거나, onActivityResult를 제대로 호출해주지 않은 경우
    FACEBOOK_GET_WRITE_PERM_FAILED(90507), // 퍼미션 얻기 실패
    FACEBOOK_SESSION_CLOSED_DURING_FEED(90508), // feed 진행시 세션이 끊긴 경우
    FACEBOOK_NOT_CONNECT(90509), // 페이스북 로그인 상태가 아님
    FACEBOOK_GET_ACCESSTOKEN_FAILED(90510), // 페이스북 엑세스 토큰 가져오기 실패
    FACEBOOK_LOGIN_USER_CANCELED(90511), // 페이스북 로그인 중 유저 취소
    FACEBOOK_WITHDRAWAL_USER(90512), // SNS 인증 성공, Nexon 계정정보가 없는 유저 (사망자 처리시 발생 가능)
    FACEBOOK_PERM_CHECK_ERROR(90513), // 권한 확인시 알수없는 에러가 발생됨
    FACEBOOK_PERM_NOT_GRANTED(90514), // 아직 해당 권한을 부여받지 못함 (재 인증 필요)
    FACEBOOK_PERM_REGISTER_ERROR(90515), // 권한 등록시 알수없는 에러가 발생됨
    FACEBOOK_PERM_REGISTER_CANCEL(90516), // 권한 등록시 취소된 경우
    FACEBOOK_FETCH_DEFERRED_APPLINKDATA_ERROR(90517), // fetchDeferredAppLinkData 작업중 에러
    FACEBOOK_APP_INVITE_ERROR(90518), // 페이스북 친구초대시 에러 발생, 로그로 자세한 내용 확인 필요
    FACEBOOK_SHARE_ERROR(90519), // 페이스북 게시하기시 에러 발생, 로그로 자세한 내용 확인 필요
    FACEBOOK_SHARE_IMAGE_ERROR(90520), // 페이스북 이미지 가져오기 실패
    FACEBOOK_NOT_ASSOCIATED_BUSINESS(90521), // 페이스북 개발자 계정과 사업자 계정간 연동이 되어있지 않음
    FACEBOOK_INVALID_META_DATA(90522), // 페이스북 이벤트 전송시 메타데이터 오류
    SHARE_NOT_INSTALLED(90550),  // 공유 타겟 어플리케이션이 설치되어 있지 않음
    GOOGLE_GET_PERSON_FAILED(90601), // google plus api 사용해서 Person Object를 얻어내기 실패
    GOOGLE_GET_TOKEN_FAILED(90602), // 구글에서 로그인하고 게임에서 사용할 access token 가져오기 실패
    GOOGLE_GET_USERINFO_CONNECT_FAILED(90603), // getUserInfo() 호출 중 구글 미접속
    GOOGLE_GET_FRIENDS_CONNECT_FAILED(90604), // getFriendsList() 호출 중 구글 미접속
    GOOGLE_GAME_LOAD_ACHEIVE_FAIL(90605),
    GOOGLE_GET_FRIENDS_LOAD_DATA_FAILED(90606), // 게임서비스 컨넥션 끊김으로 인하여 친구 데이터 요청 실패
    GOOGLE_EXPIRE_TOKEN(90607), // 구글 엑세스 토큰이 expire되었음
    GOOGLE_LOGIN_GET_USERINFO_FAIL(90608), // 구글 로그인하고, 로그인한 유저 정보 가져오기 실패
    GOOGLE_GET_USERINFO_FAIL(90609), // 구글 플레이 서비스 로그인 이후에 호출하는 getUserInfo함수의 인증 실패
    GOOGLE_LOGIN_FAIL(90610), // 구글 플레이 서비스 로그인 실패
    GOOGLE_NOT_CONNECTED(90611), // 구글 플레이 서비스 계정 연결 실패
    GOOGLE_RECOVERABLE_ERROR(90612), // 구글 플레이 서비스 Recoverable Error
    GOOGLE_NOT_SUPPORT_DEVICE(90613), // 지원하지 않는 디바이스
    GOOGLE_LOAD_CURRENT_PLAYER_SCORE_FAIL(90614),
    GOOGLE_CAPTURE_STATE_ALREADY_START(90615),
    GOOGLE_PLAYER_STATS_FAIL(90616), // 본인의 통계 정보 가져오기 실패
    GOOGLE_PLAYER_STATS_NULL(90617), // 본인의 통계 정보가 결과 값이 {} 일때 처리
    GOOGLE_GET_ADVERTISING_FAILED(90618), // AdvertisingId 가져오기 실패 및 null
    GOOGLE_GAME_LOAD_ACHIEVE_FAIL(90619), // 성과 가져오기 실패
    GOOGLE_GAME_RECONNECT_REQUIRED(90620), // 구글게임서비스 재접속필요
    GOOGLE_GAME_SIGN_IN_FAILED(90621), // 구글게임서비스 로그인 실패
    GOOGLE_GAME_LICENSE_FAILED(90622), // 구글게임서비스 라이선스 체크 실패
    GOOGLE_GAME_APP_MISCONFIGURED(90623), // 구글게임서비스 구글콘솔의 서비스 설정 필요
    GOOGLE_GAME_LEFT_ROOM(90624), // 실시간 Room에서 나온 상태입니다
    GOOGLE_GAME_NETWORK_FAILURE(90625), // 게임서비스 비즈니스오류 또는 서버접속에러
    GOOGLE_GAME_SEND_REQUEST_FAILED(90626), // 실시간 Room에 요청 전송이 실패한 경우
    GOOGLE_GAME_INVALID_ROOM(90627), // 실시간 Room에 요청 전송시 room 아이디가 잘못되었습니다.
    GOOGLE_LOGIN_USER_CANCEL(90628), // 계정선택시 사용자 취소 리턴.
    GOOGLE_GAME_UNLOCK_ACHIEVEMENT_IMMEDIATE_FAIL(90629), // 성과 잠금해제(즉시) 실패
    GOOGLE_GAME_INCREMENT_ACHIEVEMENT_IMMEDIATE_FAIL(90630), // 수치성과 증가(즉시) 실패
    GOOGLE_GAME_SET_STEPS_ACHIEVEMENT_IMMEDIATE_FAIL(90631), // 수치성과 단계설정(즉시) 실패
    GOOGLE_GAME_SHOW_ACHIEVEMENT_FAIL(90632), // 업적 UI 보기 실패
    GOOGLE_GAME_SUBMIT_SCORE_IMMEDIATE_FAIL(90633), // 리더보드 점수제출(즉시) 실패
    GOOGLE_GAME_SHOW_LEADERBOARD_FAIL(90634), // 리더보드 UI 보기 실패
    GOOGLE_GAME_SHOW_ALL_LEADERBOARD_FAIL(90635), // 모든 리더보드 UI 보기 실패
    /**
     * Deprecated constants remain in values(), so their codes still resolve through lookup like
     * any other entry.
     */
    @Deprecated
    GOOGLE_GAME_SCREEN_CAPTURE_FAIL(90636), // 스크린캡쳐 지원 불가
    GOOGLE_GAME_RESPONSE_REMOTE_EXCEPTION(90637), // Google Play Game Service RemoteException - 서비스 연결 끊김 경우 exception 발생이 될 경우 처리
    GOOGLE_GAME_FRIENDS_RESOLUTION_REQUIRED_EXCEPTION(90638), // friends.load 수행에 대해 해당 계정이 권한이 없음 예외처리입니다.
    GOOGLE_GAME_LOGOUT_FAIL(90639), // 구글 게임서비스 로그아웃시 에러상황 (NPE에러 방어목적)
    GOOGLE_GAME_DISCONNECT_FAIL(90640), // 구글 게임서비스 로그아웃 이후에 disconnect 호출시 에러상황
    TWITTER_AUTH_FAIL(90801), // 인증 실패
    TWITTER_ALREADY_AUTH_FAIL(90802), // 이미 인증되어있다.
    TWITTER_NOT_ENABLED(90803), // ENABLED 값이 false일 때
    TWITTER_GET_REQUEST_TOKEN_FAIL(90804), // getRequestToken 과정에서 에러
    TWITTER_SHOW_USER_FAILED(90805), // 인증 후 유저 정보 가져오기 실패
    TWITTER_NEED_CHECK_TWITTER_SETTING(90806), // 트위터 포스팅 관련 체크(트위터 계정 상태 등)
    TWITTER_TOKEN_SETUP_FAIL(90807), // 토큰 강제 설정후 platfromtype을 바꾸지 못하였거나, 설정을 못하였을때
    TWITTER_GET_TOKEN_FAIL(90808), // 저장된 토큰 가져오기 실패
    TWITTER_GET_FRIENDS_FAIL(90809), // 트위터 친구 정보 가져오기 실패
    TWITTER_USER_CANCELED(90810),  // 사용자 트위터 연동 취소
    TWITTER_LOGIN_USER_CANCELED(90811), // 트위터 로그인 중 사용자 취소
    TWITTER_POST_FAILED(90812), // 트위터 포스팅 실패
    TWITTER_INVALID_TOKEN(90813), // 트위터 토큰정보가 어플리케이션의 토큰과 일치 하지 않음
    GET_FRIENDS_FAILED(91001), // 친구 정보 가져오기 실패
    SNS_NOT_CONNECTED(91002), // SNS가 연결되어있지 않음
    SNS_ALREADY_LOGIN(91003), // 이미 로그인된 SNS임
    SNS_DONT_DISCONNECT_LOGINED_SNS(91004), // 현재 로그인된 SNS 연동해제 불가능
    SNS_DONT_CONNECT_WITH_GUEST(91005), // 게스트 계정으로 SNS 연동 불가능
    SNS_GET_USERINFO_FAILED(91006), // 유저 정보 가져오기 실패
    SNS_INVITE_FAILED(91007),   // 초대하기 실패
    NEXON_OTP_INPUT_EXCEED(91300), // 넥슨 OTP 인증 입력 5회 초과
    NEXON_OTP_EXCEED_THE_PERIOD(91301), // 넥슨 OTP 인증 토큰의 유효기간이 초과
    NEXON_OTP_SERIAL_CODE_CHANGED(91302), // 넥슨 OTP 시리얼 코드가 변경
    NEXON_OTP_SERIAL_CODE_ALREADY_USING(91303), // 넥슨 OTP 시리얼 코드가 이미 등록되어있는 기기
    NEXON_OTP_UNDER_MAINTENANCE(91304), // 넥슨 OTP 점검중
    NEXON_OTP_REQUEST_TOKEN_DECRYPT_FAILED(91305), // 넥슨 OTP 요청토큰 복호화에 실패한 경우
    NEXON_OTP_COMPLETION_TOKEN_DECRYPT_FAILED(91306), // 넥슨 OTP 완료토큰 복호화에 실패한 경우
    NEXON_OTP_SERIAL_NUMBER_NOT_FOUND(91307), // 넥슨 OTP 공급 오류
    NEXON_OTP_UNKNOWN(91310), // 넥슨 OTP 현재 상태 알 수 없음 (개발자 등록 필요, 사용이 불가능함)
    NEXON_OTP_DEVICE_AUTH_TOKEN_TIMEOUT(91320), // 넥슨 OTP Device auth token 타임아웃
    NEXON_OTP_DEVICE_REGISTRATION_TIMEOUT(91321), // 넥슨 OTP Device 등록용 시도횟수를 초과한 경우
    NEXON_OTP_DEVICE_EXCEED_AVAILABLE_DEVICE(91322), // 넥슨 OTP 디바이스 토큰 복구가 가능한 기기의 수를 초과하였습니다.
    NEXON_OTP_DEVICE_AUTH_TOKEN_DECRYPTION_FAILED(91323), // 넥슨 OTP Device auth token 복호화 에러(디바이스 토큰 복구시에도 사용될 수 있습니다.)
    NEXON_OTP_DEVICE_PAGE_TOKEN_DECRYPTION_FAILED(91324), // 넥슨 OTP Device page token 복호화 에러
    NEXON_OTP_DEVICE_AUTH_IDENTIFIER_MISMATCH(91325), // 넥슨 OTP Device auth identifier 불일치
    NEXON_OTP_DEVICE_GAME_CODE_MISMATCH(91326), // 넥슨 OTP Device 게임코드 불일치
    NEXON_OTP_DEVICE_ALREADY_REGISTERED_DEVICE(91327), // 넥슨 OTP 이미 디바이스가 등록됨
    NEXON_OTP_DEVICE_UNKNOWN(91330),  // 넥슨 OTP Device 기타 오류
    NEXON_OTP_SCHEME_SETTING_INVALID(91350),  // 넥슨 OTP Scheme에 문제가 있는 경우
    NEXON_OTP_SCHEME_PARSING_FAILED(91351),  // 넥슨 OTP Scheme Parsing Error
    NEXON_OTP_INTERNAL_ERROR(91352),  // 넥슨 OTP Device Method에서 내부 오류가 발생한 경우
    ACCOUNT_REACTIVATION_USER_CANCEL(91500), // 계정 재활성화중 유저 취소
    CHECK_MAINTENANCE_INVALID_GAME_SERVER_CODE(91510),  // 점검 중인 세부 서버 정보가 없습니다.
    PERMISSION_DENIED(92000), // 접근이 거절되었습니다.
    GET_SERVICE_INFO_FAIL(92001), // 지정 계정으로의 로그인, 키 팝업 등으로 블로킹이 되었다가 강제로 stack에 돌아갔을 경우 발생되는 에러
    UNSUPPORTED(92002), // 현재 국가/글로벌에서는 사용할 수 없는 기능입니다.
    FACEBOOK_NOT_SUPPORT(90200), // 해당 기능은 지원되지 않습니다.
    FACEBOOK_USER_CANCEL(90201),
    FACEBOOK_UNKNOWN_ERROR(90202),
    FACEBOOK_INVITE_FAIL(90203), // 페이스북에 친구를 Invite하는 과정에 오류
    FAILED_FIND_POLICY(93000), // 해당 정보를 찾을 수 없는 경우 발생하는 에러(공통)
    FAILED_GET_PHONE_NUMBER(93001), // 글로벌 휴대폰 번호 문제로 가입이 안될 경우
    NOT_GLOBAL_OR_NOT_KOREA(93002), // 현재 유저가 지역이 한국이면서 글로벌 회원이 아닌 경우
    NXNET_AUTH_FAIL(94001), // 메시지(멤셋 인증 실패)
    NXNET_INVALID_METHOD(94002), // HTTP Method가 올바르지 않음(발급 받은 URL이 잘못 되었을 경우 발생)
    /**
     * NXNET_INVALID_ACCESS on the next line also uses 94003. This constant is declared first, so
     * lookup of 94003 resolves here.
     */
    NXNET_INVALID_ENDPOINT(94003), // 유효하지 않은 엔드포인트
    /**
     * This shares 94003 with NXNET_INVALID_ENDPOINT and is never returned by lookup. Code that
     * switches on the returned constant will see only the endpoint variant.
     */
    NXNET_INVALID_ACCESS(94003), // URI엑세스 토큰 오류
    NXNET_INVALID_JSON_FORMAT(94004),  // JSON Format이 올바르지 않음(1.HTTP Method가 POST 또는 PATCH가 아닐 경우 발생 2.HTTP Request Body가 JSON Format이 아닐 경우 발생)
    NXNET_INVALID_OR_MISSING_PARAMETER(94005), // 필수 파라미터가 누락 되었거나 잘못됨
    NXNET_INVALID_ACCESS_IP(94006), // 엑세스 IP 오류
    NXNET_INVALID_USER_ID(94007), // 존재하지 않,유효하지 않음 넥슨 계정
    NXNET_INVALID_CLIENTID_OR_SECRET_KEY(94008), // 유효하지 않은 Client ID 또는 Secret Key(OAuth Provider Service)
    NXNET_INVALID_REQUEST_HEADER(94009), // 유효하지 않은 요청 헤더 형식(OAuth Provider Service)
    NXNET_TOKEN_REQUIRED(94010), // Authorization 헤더 필수(Access Token)
    NXNET_INVALID_ACCESS_TOKEN(94011), // 유효하지 않은 엑세스 토큰(OAuth Provider Service)
    NXNET_SCOPE_RESTRICTION(94012), // Scope 제한(OAuth Provider Service)
    NXNET_ACCESS_LEVEL_RESTRICTION(94013), // Access Level 제한(OAuth Provider Service)
    NXNET_INVALID_TICKET(94014), // 유효하지 않은 티켓(Launcher에서 로그인이 위변조 된 경우 발생)
    NXNET_SERVER_OR_SYSTEM_ERROR(94015), // 서버 또는 시스템에러(상세내용은 로그확인 필요)
    NXNET_EMAIL_VERIFICATION_REQUIRED(94016), // 해당 유저에 대한 이메일 인증 필요(DevCenter 디버깅 페이지 전용)
    NXNET_EXPIRE_ACCESS_TOKEN(94017), // 유효기간이 만료된 엑세스 토큰(OAuth Provider Service)
    NXNET_ALREADY_LOGGED_IN_DIFFERENT_IP(94018), // ID로 이미 다른 IP에서 로그인 중
    NXNET_UNKNOWN(94019), // 알 수 없는 오류
    NXNET_INVALID_REFRESH_TOKEN(94020),  // 유효하지 않은 리프레쉬 토큰
    NXNET_NOT_CONNECT(94021),  // 서버에 접속할 수 없음
    NXNET_USER_CANCELED(94022),  // 사용자 Cancel 처리
    PROMOTION_DATA_EMPTY(95001), // 프로모션 데이터가 없어 예외처리 발생 시
    PROMOTION_IMAGE_LOAD_FAIL(95002), // 이미지 로드 실패 시
    OFFERWALL_INCORRECT_CALL(95101), // 업체에 잘못된 파라미터를 넘겼을 경우
    WEBVIEW_UNKNOWN_ERROR(95200), // 웹뷰에서 알 수 없는 에러가 발생합니다.
    WEBVIEW_UNSUPPORTED_AUTH_SCHEME(95201), // 지원하지 않는 사용자 인증 수단
    WEBVIEW_FAILED_AUTHENTICATION(95202), // 사용자 인증 실패
    WEBVIEW_FAILED_PROXY_AUTHENTICATION(95203), // Proxy 설정 시 인증 실패
    WEBVIEW_IO_ERROR(95204), // 서버와 I/O 오류
    WEBVIEW_REDIRECT_LOOP(95205), // 리다이렉트 과다 발생
    WEBVIEW_UNSUPPORTED_SCHEME(95206), // 지원하지 않는 URL scheme
    WEBVIEW_FAILED_SSL_HANDSHAKE(95207), // SSL handshake 실패
    WEBVIEW_BAD_URL(95208), // 예외 URL
    WEBVIEW_FILE_ERROR(95209), // 파일 IO 오류
    WEBVIEW_FILE_NOT_FOUND(95210), // 파일을 찾지 못함
    WEBVIEW_TOO_MANY_REQUESTS(95211), // 너무 많은 요청 처리 시 발생
    WEBVIEW_UNSAFE_RESOURCE(95212), // 안전하지 않은 콘텐츠를 로드하려고 할 때 발생
    EVE_INVALID_EVE_INFO(95300), // EVE 관련 파라미터 오류
    EVE_SERVER_RESOURCE_ERROR(95301), // EVE 요청에 대한 리소스 오류
    EVE_SERVER_AUTHENTICATION_ERROR(95302), // EVE 요청 인증 오류 발생
    EVE_INVALID_PLACEMENT_ID(95303), // 유효하지 않은 placementId 사용
    EVE_PAGE_FAILED(95304), // EVE 페이지 요청이 실패한 경우
    EVE_DO_NOT_SHOW_TODAY(95305), // 오늘 다시보지 않기 때문에 광고를 보여주지 않습니다.
    EVE_SERVER_ERROR(95400), // EVE 서버 에러
    MAILBOX_SERVER_NOT_AVAILABLE(95500), // mailbox server error; server codes 1, 4 and 8 are added to it
    MAILBOX_NOT_INITIALIZED(95600), // mailbox not initialized
    MAILBOX_NO_MORE_MAIL_LIST(95601), // no next page of mails
    MAILBOX_NOT_FOUND_QUERY_INFO(95602), // lastKeys not issued by this mailbox
    MAILBOX_INVALID_PARAMETER(95603), // invalid mailbox parameter
    /**
     * The deprecated VKONTAKTE entries (90301 to 90306) are still matched by lookup. Removing them
     * would make those numbers fall through to UNKNOWN_ERROR.
     */
    @Deprecated
    VKONTAKTE_NOT_CONNECT(90301),
    @Deprecated
    VKONTAKTE_USER_CANCEL(90302),
    @Deprecated
    VKONTAKTE_GET_ACCESSTOKEN_FAILED(90303),
    @Deprecated
    VKONTAKTE_UNKNOWN_ERR(90304),
    @Deprecated
    VKONTAKTE_WITHDRAWAL_OR_BANNED_USER(90305),
    @Deprecated
    VKONTAKTE_TOO_MANY_REQUEST_PER_SECOND(90306),
    CODE_SNS_NOT_SUPPORT(90400), // 해당 기능은 지원되지 않습니다.
    CODE_SNS_USER_CANCEL(90401), // 로그인 중인 상황에서 취소 시
    AMAZON_NOT_CONNECTED(91100), // 아마존계정 연결 실패
    AMAZON_LOGIN_CANCELED(91101), // 아마존 로그인 중 사용자 취소
    AMAZON_LOGIN_FAILED(91102), // 아마존 로그인 실패
    AMAZON_GET_TOKEN_FAILED(91103), // 아마존 토큰 가져오기 실패
    AMAZON_GET_USERINFO_FAILED(91104), // 유저 정보 가져오기 실패
    KAKAO_CONNECTION_NOT_SUPPORTED(91200), // 현재는 지원하지 않는 SNS 입니다.
    KAKAO_NETWORK_ERROR(91201), // 네트워크 통신 과정에 오류가 발생했습니다.
    KAKAO_FORBIDDEN(91202), // 금지된 접근입니다.
    KAKAO_LOGIN_CANCELED(91203), // 로그인이 취소되었습니다.
    KAKAO_LOGIN_FAILED(91204), // 로그인 중 에러가 발생했습니다.
    KAKAO_LOGOUT_CANCELED(91205), // 로그아웃이 취소되었습니다.
    KAKAO_LOGOUT_FAILED(91206), // 로그아웃 중 에러가 발생했습니다.
    KAKAO_NOT_CONNECTED(91207), // SNS 계정 연결이 되지 않았습니다.
    KAKAO_NOT_KAKAOTALK_USER(91208), // 카카오톡 사용자가 아닙니다.
    KAKAO_GET_USERINFO_FAILED(91209), // 유저 정보 가져오기 실패
    KAKAO_GET_FRIENDS_FAILED(91210), // 친구 정보 가져오기 실패
    KAKAO_GET_INVITABLE_FRIENDS_FAILED(91211), // 초대가능한 친구 정보 가져오기 실패
    KAKAO_NOT_FOUND_INVITABLE_FRIEND(91212), // 초대할 유저가 없습니다.
    KAKAO_EXCEED_DAILY_USAGE(91213), // 상세 로그에 로깅된 API 호출 횟수 제한 (1일 1회만 전송 가능)
    KAKAO_EXCEED_MONTHLY_USAGE(91214), // 월별 1건으로 제한
    KAKAO_MESSAGE_SETTING_DISABLE(91215), // 사용자가 메시지 수신을 거부하였습니다. (별도의 코드에서 에러처리 되어야 함)
    KAKAO_MESSAGE_SETTINGS_FAILED(91216), // 상단 \"메시지를 받지 않습니다.\" 체크시 별도의 Exception은 발생하지 않고 아래와 같은 상태 코드가 정상 응답됩니다. 4004 \"massage\":\"ok\". ※ SDK버전에서는 아래와 같은 에러로 처리됩니다. 91216 \"massage\":message
    KAKAO_NICKNAME_AGREEMENT_CANCELED(91217),
    KAKAO_GUILD_CHAT_AGREEMENT_CANCELED(91218),
    KAKAO_SEND_INVITE_MESSAGE_FAILED(91219),
    KAKAO_OPEN_CHATTING_TAB_FAILED(91220),
    LINE_UNKNOWN_ERROR(91400), // 라인 연동중의 알 수 없는 에러
    LINE_NOT_CONNECTED(91401), // 라인 계정 연결 끊어짐
    LINE_NETWORK_ERROR(91402), // 네트워크 통신간의 오류
    LINE_LOGIN_USER_CANCELED(91403), // 라인 로그인 반환값이 성공이 아닌경우
    LINE_LOGIN_FAILED(91404), // 라인 로그인 도중 에러가 발생한 경우
    LINE_GET_TOKEN_FAILED(91405), // 라인 Access 토큰 얻기 실패의 경우
    LINE_GET_PROFILE_FAILED(91406), // 라인 프로파일 얻기 실패의 경우
    SAVE_TERMS_OF_AGREE_FAIL(99001),  // 약관 동의 저장 실패
    GET_WITH_DRAWAL_INFO_FAIL(99002),
    GET_WITH_DRAWAL_INFO_DECRYPT_FAIL(99003),
    GET_WITH_DRAWAL_INFO_JSON_PARSE_FAIL(99004),
    USER_CANCEL(99999), // User canceled
    /**
     * At eight digits this is the largest code in the list, but it still fits in an int.
     */
    SNS_POST_FAILED(90909090), // SNS POST FAILED
    /**
     * This is also the fallback returned for any number that matches no constant. After lookup, a
     * real 1004 and an unrecognised code look the same.
     */
    UNKNOWN_ERROR(1004), // SDK 또는 Client에서 발생하는 알 수 없는 에러
    SECOND_PASSWORD_NOT_RELEASED(96000), // 2차 비밀번호 계정이 아님.
    SECOND_PASSWORD_USER_NOT_FOUND(96001), // 2차 비밀번호 계정을 만들지 않은 사용자.
    SECOND_PASSWORD_VERIFY_CANCELLED(96002), // 2차 비밀번호 인증 취소 처리
    SECOND_PASSWORD_VERIFY_REGISTER_CANCELLLED(96003), // 2차 비밀번호를 새로 등록하기 위해 취소 처리.
    SECOND_PASSWORD_VERIFY_PROCESSING_CANCELLED(96004), // 2차 비밀번호가 계속 "2차 비밀번호 확인" 대기 중인 상태에서 취소 처리
    SECOND_PASSWORD_VERIFY_RESET_CANCELLED(96005), // 2차 비밀번호를 재 설정하기 위해 취소 처리.
    SECOND_PASSWORD_VERIFY_SET_CANCELLED(96006), // 이미 월렛 생성된 계정에 대해 처음으로 2차 비밀번호를 설정
    SECOND_PASSWORD_VERIFY_LOCKED_CANCELLED(96007), // 2차 비밀번호가 잠긴 상태에서 취소 처리
    SECOND_PASSWORD_SERVER_ERROR_EMAIL_NOT_FOUDN(70000), //  SPI.7000 에러 : email not found
    SECOND_PASSWORD_SERVER_ERROR_PASSWORD_NOT_FOUDN(70001), //  SPI.7001 에러 : password not found
    SECOND_PASSWORD_SERVER_ERROR_INVLIAD_EMAIL(70002), //  SPI.7002 에러 : invalid email
    SECOND_PASSWORD_SERVER_ERROR_TOKEN_EXPIRED(70003), //  SPI.7003 에러 : Token expired
    SECOND_PASSWORD_SERVER_ERROR_INFO_NOT_FOUND(70004), //  SPI.7004 에러 : Secondary Password Info not found
    SECOND_PASSWORD_SERVER_ERROR_INVALID_PASSWORD(70005), //  SPI.7005 에러 : invalid secondary Password
    SECOND_PASSWORD_SERVER_ERROR_LOCKED(70006), //  SPI.7006 에러 : Locked for too many failed attempts
    SECOND_PASSWORD_SERVER_ERROR_CAN_NOT_REGISTER(70007), //  SPI.7007 에러 : Can't register Secondary Password
    CODE_PUSH_UNKNOWN_ERROR(120000), //  PNS 토큰 획득/등록 처리 중 Unknown 에러 발생
    CODE_PUSH_UNSUPPORTED_VERSION_ERROR(120001), //  현재 SDK 버전에서는 PNS 기능을 지원하지 않음
    CODE_PUSH_NETWORK_ERROR(120002), //  토큰 획득을 위한 PNS - GCM 연동 중 Network 에러 발생
    CODE_PUSH_INTERNAL_PARSE_ERROR(120003), //  PNS의 JSON 파싱 에러
    CODE_PUSH_DEVICE_TOKEN_DOES_NOT_EXIST(120004), //  PNS 토큰 등록이 되지 않음
    CODE_PUSH_SETTING_NIGHT_PUSH_VIOLATION(120005), //  광고성 푸시의 야간 수신 동의가 되어 있지만 실제 야간에 수신여부 설정시 발생하는 에러
    CODE_PUSH_REQUEST_TOKEN_CANCELED(120006), //  PNS Token 획득 실패 또는 FCM 서비스와의 알 수 없는 원인으로 연동이 메시지를 받지 못함
    CODE_PUSH_PARAMETER_INVALID(120010), //  PNS 관련 API 파라미터가 잘못 설정된 경우 발생하는 에러
    CODE_PUSH_POLISH_DOES_NOT_EXIST_IN_DATABASE(30000), // 데이터베이스에 해당 정보가 없음
    URL_CALL_SETTINGS_INVALID_PARAMETER(92100), // URL 호출에 필요한 정보 부족
    URL_CALL_SETTINGS_EMPTY_DATA(92101), // 전달할 필요한 리소스 가 정상적이지 않음
    URL_CALL_SETTINGS_CUSTOM_TAB_NOT_SUPPORTED(92102), // Custom Tabs 를 사용할 수 없음
    URL_CALL_SETTINGS_INVALID_LINK_TYPE(92103), // LinkType 이 String 이 아님
    URL_CALL_SETTINGS_BROWSER_NOT_FOUND(92104), // 허가된 브라우저가 설치되어있지 않음
    BOARA_FAILED(110000), // SPI 통신 중 알 수 없는 오류 상황
    BOARA_INVALID_AUTHORIZATION(110001), // 잘못된 토큰
    BOARA_INVALID_PARAMETER(110002), // 요청 파라미터 오류
    BOARA_NOT_FOUND_RECORD(110003), // 해당 bodyKey 에 해당하는 정보가 데이터베이스에 없음
    BOARA_NOT_FOUND_SENDER(110004), // 발신자 정보를 찾을 수 없음
    BOARA_UNKNOWN(110020), // boara internal error
    NGSM_INVALID_USER(130000), // NFC MIA ANSWER 오류 (유효성 체크)
    NGSM_TOKEN_NOT_EXIST(130001), // NFC 수신기기에 대한 access Token 데이터가 존재하지 않음
    NGSM_TOKEN_VERIFY_NOT_COMPLETED(130002), // Access Token 라이브러리를 이용한 해당 기기의 정품 인증이 되지 않음
    NGSM_NOT_ENABLED(130003), // NFC 수신기기의 기능 ON/OFF 설정 관련 오류 (서버의 Settings 기능)
    NGSM_FEATURE_NOT_SUPPORTED(130004); // 해당 기능은 지원되지 않는 서비스입니다. (서버의 Settings 기능)

    /**
     * This holds the raw code given at declaration. It is public and final, so getCode() is just
     * another way to read it.
     */
    public final int value;

    /**
     * Enum constructors run once per constant at class initialisation. Nothing here checks for
     * duplicate values, so a repeated number is accepted silently.
     */
    NXToyErrorCode(int i) {
        value = i;
    }

    /**
     * This maps an int to the first constant, in declaration order, whose value equals it. It
     * never returns null: an unmatched number, such as 12345, yields UNKNOWN_ERROR. The search is
     * linear over every constant.
     */
    public static NXToyErrorCode convertIntErrorCodeToEnumErrorCode(int i) {
        // values() returns a fresh array on each call, and the loop stops at the first match. This
        // early return is what makes declaration order decide which duplicate wins.
        for (NXToyErrorCode errorCode : NXToyErrorCode.values()) {
            if (errorCode.equalsValue(i)) {
                return errorCode;
            }
        }
        // This is reached only when no constant matched. The caller loses the original number, so
        // keep it separately if it needs to be logged.
        return NXToyErrorCode.UNKNOWN_ERROR;
    }

    /**
     * This is a plain int comparison against this constant's own code. For a duplicated number, it
     * is true on every constant that shares it.
     */
    public boolean equalsValue(int i) {
        return value == i;
    }

    /**
     * This returns the same number as the public value field.
     */
    public int getCode() {
        return value;
    }

}
