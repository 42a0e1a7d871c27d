package kr.co.callalin.mdev.android.web;

/**
 * Told when a web page opens a URL of a scheme registered with it (NXPSchemeAction): the scheme
 * or URL that matched, and the data that came with it.
 */
public interface NXPWebSchemeActionListener {
    void actionPerformed(String scheme, String data);
}
