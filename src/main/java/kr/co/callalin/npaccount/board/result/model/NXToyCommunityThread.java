/*
 * Holds one community thread as public fields, together with its attached files, an emotion record
 * tied to a user and thread, and a thread-type string that the nested enum turns into NORMAL or
 * SURVEY.
 */
package kr.co.callalin.npaccount.board.result.model;

import androidx.annotation.Nullable;

import com.callalin.core.util.NXStringUtil;

import java.util.List;

public class NXToyCommunityThread {

    public enum NXToyCommunityThreadType {
        NORMAL,
        SURVEY;

        @Nullable
        public static NXToyCommunityThreadType valueOrNullOf(String name) {
            if (NXStringUtil.isNull(name)) {
                return null;
            }
            for (NXToyCommunityThreadType e: NXToyCommunityThreadType.values()) {
                if (name.equals(e.name())) {
                    return e;
                }
            }
            return null;
        }
    }

    public static class NXToyCommunityThreadFile {
        public long fileId;
        public long threadId;
        public String orgFilename;
        public String filePath;
        /**
         * The size is kept as a string, not a number.
         */
        public String fileSize;
        public String url;
    }

    public static class NXToyCommunityThreadEmotion {
        public long userId;
        public long threadId;
        public String emotion;
    }

    public long boardId;
    public String release;
    public String boardTitle;
    public String title;
    public String summary;
    public String content;
    public String thumbnailImageUrl;
    public long userId;
    public long threadId;
    public int readCount;
    public int reportCount;
    public int commentCount;
    public int likeCount;
    public int pictureCount;
    public int videoCount;
    public List<String> tags;
    public NXToyCommunityUser user;
    public String createDate;
    public List<NXToyCommunityThreadFile> files;
    public boolean isSticky;
    public NXToyCommunityThreadEmotion threadEmotion;
    /**
     * Raw type text; pass it to NXToyCommunityThreadType.valueOrNullOf to get the enum constant.
     */
    public String threadType;
}
