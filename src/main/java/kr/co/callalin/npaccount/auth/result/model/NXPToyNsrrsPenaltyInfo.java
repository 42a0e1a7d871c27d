package kr.co.callalin.npaccount.auth.result.model;

public class NXPToyNsrrsPenaltyInfo
{
    /* 계정 압류 사유 (ex. BLOCK_COUNTRY: IP 접속 차단, BLOCK_PM_BAN: 게임 영구밴, ...)
     (BLOCK_COUNTRY: "IP 접속 차단", BLOCK_PM_BAN: "게임 영구밴", BLOCK_ANONYMOUSIP: "IP 접속 차단", BLOCK_PM_PERIOD: "게임 최대 2주 이하 기간의 서비스 지정 이용 제한이 적용된 상태", BLOCK_PM_PROTECT: "제재 사유에서 법적 보호를 받아, 대응형 계정 압류를 적용하지 않는 게임 영구밴") 	String
     */
    public static final String BLOCK_COUNTRY = "BLOCK_COUNTRY";
    public static final String BLOCK_PM_BAN = "BLOCK_PM_BAN";
    public static final String BLOCK_ANONYMOUSIP = "BLOCK_ANONYMOUSIP";
    public static final String BLOCK_PM_PERIOD = "BLOCK_PM_PERIOD";
    public static final String BLOCK_PM_PROTECT = "BLOCK_PM_PROTECT";

    /**
     * The private no-arg constructor remains for reflective creation.
     */
    private NXPToyNsrrsPenaltyInfo() {

    }

    /**
     * penaltyType is expected to be one of the BLOCK_* constants above, but it is not checked.
     */
    public NXPToyNsrrsPenaltyInfo(String penaltyType) {
        this.penaltyType = penaltyType;
    }

    public String penaltyType;
}
