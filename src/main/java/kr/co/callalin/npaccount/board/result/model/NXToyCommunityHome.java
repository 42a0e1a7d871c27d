/*
 * Models a community home screen: an id, a layout-type string the nested enum can parse, alternate
 * homes per region, and three places that each group banners and threads.
 */
package kr.co.callalin.npaccount.board.result.model;

import androidx.annotation.Nullable;

import com.callalin.core.util.NXStringUtil;

import java.util.List;

/**
 * 커뮤니티 대표 화면 데이터
 */
public class NXToyCommunityHome {
    public long communityId;
    public String communityHomeType;
    public List<NXToyCommunityHome> regionChangeList;
    public NXToyCommunityHomePlace place1;
    public NXToyCommunityHomePlace place2;
    public NXToyCommunityHomePlace place3;

    public enum NXToyCommunityHomeType {
        TYPE1,
        TYPE2,
        TYPE3,
        TYPE4;

        @Nullable
        public static NXToyCommunityHomeType valueOrNullOf(String name) {
            if (NXStringUtil.isNull(name)) {
                return null;
            }
            for (NXToyCommunityHomeType e : values()) {
                if (name.equals(e.name())) {
                    return e;
                }
            }
            return null;
        }
    }

    public static class NXToyCommunityHomePlace {
        public List<NXToyCommunityBanner> banners;
        public List<NXToyCommunityThread> threads;
    }
}
