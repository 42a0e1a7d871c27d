/*
 * Collects a URL plus optional request headers, two link-URL lists and per-scheme actions for
 * NXPWeb to load or show. The collections start null and are created on first add, so the getters
 * return null until something is added. toString serializes the object to JSON through NXJsonUtil,
 * and NXPWeb's log lines use that string.
 */
package kr.co.callalin.npaccount.web;

import androidx.annotation.NonNull;

import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.web.NXPSchemeAction;
import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener;

public class NXPWebURLRequest {
    private Map<String, String> requestHeader;
    private List<String> inAppWebLinkURLs;
    private List<String> webLinkURLs;
    private Map<String, NXPSchemeAction> schemeActions;

    /**
     * URL to load
     */
    private String url;

    /**
     * The URL is stored as given; the other parts are optional and are added afterwards.
     */
    public NXPWebURLRequest(@NonNull String url) {
        this.url = url;
    }

    /**
     * InAppWebLinkURL 목록에 URL 추가
     *
     * @param url InAppWebLinkURL
     */
    public void addInAppWebLinkURL(@NonNull String url) {
        // A URL rejected by NXStringUtil.isNull is skipped without creating the list.
        if (NXStringUtil.isNull(url)) {
            return;
        }

        if (inAppWebLinkURLs == null) {
            inAppWebLinkURLs = new ArrayList<>();
        }

        // Duplicates are kept; adding the same URL twice stores it twice.
        inAppWebLinkURLs.add(url);
    }

    /**
     * WebLinkURL 목록에 URL 추가
     *
     * @param url WebLinkURLs
     */
    public void addWebLinkURL(@NonNull String url) {
        if (NXStringUtil.isNull(url)) {
            return;
        }

        if (webLinkURLs == null) {
            webLinkURLs = new ArrayList<>();
        }

        webLinkURLs.add(url);
    }

    public List<String> getInAppWebLinkURLs() {
        return inAppWebLinkURLs;
    }

    public Map<String, String> getRequestHeader() {
        return requestHeader;
    }

    public Map<String, NXPSchemeAction> getSchemeActions() {
        return schemeActions;
    }

    public String getUrl() {
        return url;
    }

    public List<String> getWebLinkURLs() {
        return webLinkURLs;
    }

    /**
     * Stores the caller's map itself; null clears any earlier header map.
     */
    public void setRequestHeader(Map<String, String> requestHeader) {
        this.requestHeader = requestHeader;
    }

    /**
     * SchemeAction 설정
     *
     * @param scheme               {@link NXPSchemeAction} 설정할 스킴
     * @param schemeActionListener scheme 동작 시 {@link kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener}
     */
    public void setSchemeAction(@NonNull String scheme, @NonNull NXPWebSchemeActionListener schemeActionListener) {
        if (NXStringUtil.isNull(scheme)) {
            return;
        }

        if (null == schemeActions) {
            schemeActions = new HashMap<>();
        }

        // A second call with the same scheme replaces the earlier action, since the map is keyed
        // by scheme.
        schemeActions.put(scheme, new NXPSchemeAction(scheme, schemeActionListener));
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return NXJsonUtil.toJsonString(this);
    }

}
