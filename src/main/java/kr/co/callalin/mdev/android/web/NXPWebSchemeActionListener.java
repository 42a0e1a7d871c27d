package kr.co.callalin.mdev.android.web;

/**
 * Run when a web view meets a URL with the registered scheme; gets the scheme and the rest of
 * the URL after it.
 */
public interface NXPWebSchemeActionListener {
    void actionPerformed(String scheme, String schemeData);
}
