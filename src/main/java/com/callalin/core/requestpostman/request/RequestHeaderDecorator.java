/*
 * Hook that turns a request's stored headers into the map callers receive.
 */
package com.callalin.core.requestpostman.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

@FunctionalInterface
public interface RequestHeaderDecorator {
    @NonNull
    Map<String, String> getMessageHeader(@Nullable Map<String, String> requestHeader);
}
