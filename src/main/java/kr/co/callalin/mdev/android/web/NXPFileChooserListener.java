package kr.co.callalin.mdev.android.web;

/**
 * Gets the chosen file's URI string, or null when nothing was chosen.
 */
public interface NXPFileChooserListener {
    void onReceiveResult(String filePath);
}
