package com.callalin.core.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * NXCollections 유틸리티
 *
 */
public class NXCollectionsUtil {

    /**
     * Collection이 null이거나 비어 있는지 여부를 반환한다.
     *
     * @param list 체크할 Collection
     * @return null이거나 비어 있을 경우 {@code true}
     */
    public static <T extends Collection<?>> boolean isNullOrEmpty(@Nullable T list) {
        // Accepts any Collection subtype, so the same check works for lists, sets and queues.
        return list == null || list.isEmpty();
    }

    /**
     * List가 null일 경우 빈 List를 리턴한다.
     *
     * @param list 체크할 List
     * @return null이 아닌 리스트
     */
    @NonNull
    public static <T> List<T> getOrEmptyList(@Nullable List<T> list) {
        // The empty list returned for null is immutable, so callers that add to the result will
        // fail; a non-null list is returned as is, not copied.
        return list == null ? Collections.<T>emptyList() : list;
    }

    /**
     * Set이 null일 경우 빈 Set을 리턴한다.
     *
     * @param list 체크할 List
     * @return null이 아닌 Set
     */
    @NonNull
    public static <T> Set<T> getOrEmptySet(@Nullable Collection<T> list) {
        // Always returns a new set, unlike getOrEmptyList. Duplicates are dropped, and changes to
        // the result do not reach the input.
        return list == null ? Collections.<T>emptySet() : new HashSet<>(list);
    }
}
