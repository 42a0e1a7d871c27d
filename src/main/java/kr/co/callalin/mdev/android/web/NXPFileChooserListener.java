package kr.co.callalin.mdev.android.web;

/**
 * Gets the path or URI of the file the user chose, null when nothing was chosen.
 */
public interface NXPFileChooserListener {
    void onReceiveResult(String filePath);
}
