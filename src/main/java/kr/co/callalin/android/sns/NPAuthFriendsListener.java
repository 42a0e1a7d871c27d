/*
 * Delivers one page of friends with its result code, error detail and a flag saying whether
 * another page follows.
 */
package kr.co.callalin.android.sns;

import androidx.annotation.Nullable;

import java.util.List;

public interface NPAuthFriendsListener {
    void onResult(int resultCode, @Nullable String errorDetail, boolean hasNext, @Nullable List<NPAuthUser> friendList);
}
