package kr.co.callalin.mdev.android.web;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Web screen configuration information.<br>
 *
 * <pre>
 * {@code
 *
 * NXPWebInfo webInfo = new NXPWebInfo(url);
 * webInfo.setTitle(title);
 * webInfo.setHeader(key, value);
 *
 * }
 * </pre>
 */
public class NXPWebInfo {

    /**
     * URL to load
     */
    private String url;

    /**
     * A flag to use the title bar
     */
    private boolean titleBar = true;

    /**
     * Web page title to set to the title bar
     */
    private String title;

    /**
     * Event flag for website
     */
    private boolean eventWeb;

    /**
     * for post data
     */
    private String postData;

    /**
     * Header information
     */
    private Map<String, String> headers;

    /**
     * Completion URL (URL to consider completion of access)
     */
    private String completionUrl;

    /**
     * Marked transient so serializers that skip transient fields leave the listeners out. Stays
     * null until addSchemeAction is first called.
     */
    private transient List<NXPSchemeAction> schemeActions;

    /**
     * Leaves url null until setUrl is called.
     */
    @Deprecated
    public NXPWebInfo() {
    }

    /**
     * Constructor
     * 
     * @param url
     *            URL to load
     */
    public NXPWebInfo(String url) {
        this.url = url;
    }

    /**
     * Has no effect; the flag is not stored.
     */
    @Deprecated
    public void setFullScreen(boolean fullScreen) {
    }

    /**
     * Add a scheme action for web view.<br>
     * 
     * @param scheme
     * @param schemeActionListener
     */
    public void addSchemeAction(@NonNull String scheme, @Nullable NXPWebSchemeActionListener schemeActionListener) {
        // Created lazily, so getSchemeActions returns null when no action was ever added.
        if (schemeActions == null) {
            schemeActions = new ArrayList<>();
        }
        // Duplicates are kept; adding the same scheme twice stores two entries.
        this.schemeActions.add(new NXPSchemeAction(scheme, schemeActionListener));
    }

    /**
     * Specifies the completion URL (URL to consider completion of access)<br>
     * 
     * @param url
     *            Event page url
     */
    public void setCompletionUrl(@Nullable String url) {
        completionUrl = url;
    }

    /**
     * Sets the event flag for the web page.<br>
     * 
     * @param eventweb
     *            Event flag for website
     */
    public void setEventWeb(boolean eventweb) {
        eventWeb = eventweb;
    }

    /**
     * Sets a header value to request with a URL request<br>
     *
     * @param key
     * @param value
     */
    public void setHeader(@NonNull String key, String value) {
        // LinkedHashMap keeps headers in insertion order. Setting an existing key replaces its
        // value but keeps its place.
        if (headers == null) {
            headers = new LinkedHashMap<>();
        }
        this.headers.put(key, value);
    }

    /**
     * Sets the POST data for the web page.
     * 
     * @param postData
     *            String : 값
     */
    public void setPostData(@Nullable String postData) {
        this.postData = postData;
    }

    /**
     * Sets the header values to request with a URL request<br>
     *
     * @param headers
     */
    public void setHeaders(@NonNull Map<String, String> headers) {
        // Replaces any headers added by setHeader and keeps the caller's map itself, so later
        // setHeader calls write into that map.
        this.headers = headers;
    }

    /**
     * Set whether to use the title bar<br>
     *
     * @param hasTitleBar
     */
    public void setTitleBar(boolean hasTitleBar) {
        titleBar = hasTitleBar;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Set the title bar's title string to display the web screen<br>
     *
     * @param title
     *            Web page title to set to the title bar
     */
    public void setTitle(@Nullable String title) {
        this.title = title;
    }

    /**
     * Retrieve the completion URL<br>
     * URL to consider completion of access<br>
     *
     * @return URL to consider completion of access
     */
    @Nullable
    public String getCompletionUrl() {
        return completionUrl;
    }

    /**
     * Retrieves HTTP header information<br>
     *
     * @return HTTP header information
     */
    public Map<String, String> getHeaders() {
        // Null until a header is set.
        return headers;
    }

    /**
     * web post data
     * 
     * @return post data
     */
    public String getPostData() {
        return postData;
    }

    /**
     * Retrieve the scheme Action list
     *
     * @return The Scheme Action list.
     *
     */
    public List<NXPSchemeAction> getSchemeActions() {
        // Null until a scheme action is added.
        return schemeActions;
    }

    /**
     * Retrieve the title to be displayed on the title bar on the web screen<br>
     *
     * @return Web screen title to display on the title bar
     */
    public String getTitle() {
        return title;
    }

    /**
     * Retrieve URL<br>
     *
     * @return URL to load
     */
    public String getUrl() {
        return url;
    }

    /**
     * Returns whether to show the title bar<br>
     *
     * @return A flag to use the title bar
     */
    public boolean hasTitleBar() {
        return titleBar;
    }

    /**
     * Retrieves an event flag for determining whether it is an event web site<br>
     *
     * @return Event flag for website
     */
    public boolean isEventWeb() {
        return eventWeb;
    }

    @Override
    public String toString() {
        // The text includes the post data and header values in full.
        return "url:" + url +
               " titleBar:" + titleBar +
               " title:" + title +
               " eventWeb:" + eventWeb +
               " postData:" + postData +
               " headers:" + headers +
               " schemeActions:" + schemeActions;


    }
}
