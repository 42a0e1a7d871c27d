package kr.co.callalin.npaccount.board.result.model;

/**
 * The author of a community thread, as the community server sends it.
 */
public class NXToyCommunityUser {
    /**
     * A long, so ids beyond the int range are kept.
     */
    public long userId;
    public String nickname;
    public String profileImageUrl;
}
