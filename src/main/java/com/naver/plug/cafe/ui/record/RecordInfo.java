/*
 * Holds the settings of one video recording (resolution, frame rate, bitrate, audio flag and
 * output file) and can be passed between components as a Parcelable. The constructor takes a
 * resolution and a base bitrate and scales the bitrate down for smaller resolutions. It falls back
 * to the 480 resolution with the 2.2M bitrate when either input is not one of the listed
 * constants. getVideoSize turns the resolution into a frame size that follows the current screen
 * shape and is aligned to 16. getOutputPath picks a timestamped file in the public Movies
 * directory on first use and caches it, so later calls and parceled copies keep the same path.
 */
package com.naver.plug.cafe.ui.record;

import android.graphics.Point;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import com.naver.glink.android.sdk.SdkContext;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordInfo implements Parcelable {
    public static final int RESOLUTION_360 = 360;
    public static final int RESOLUTION_480 = 480;
    public static final int RESOLUTION_720 = 720;

    /**
     * Fifteen minutes in milliseconds: 900,000.
     */
    public static final int DURATION_15_MIN = 15 * 60 * 1000;
    /**
     * 2,200,000 once the float product is truncated to int.
     */
    public static final int BITRATE_2_2M = (int) (2.2f * 1000000);
    public static final int BITRATE_4M = 4 * 1000000;

    private static int DEFAULT_FRAME_RATE = 30;

    private int resolution;
    private int frameRate;
    private int bitrate;
    private boolean audioEnabled;
    private String outputPath;

    /**
     * calculateBitrate runs before validation, and resetToDefault overwrites its result when an
     * input is rejected. For example, (360, BITRATE_4M, true) stores 2,000,000. (1080, BITRATE_4M,
     * false) becomes 480 at about 1,540,000, keeping only the audio flag.
     */
    public RecordInfo(int resolution, int bitrate, boolean audioEnabled) {
        this.resolution = resolution;
        this.audioEnabled = audioEnabled;
        this.frameRate = DEFAULT_FRAME_RATE;

        calculateBitrate(resolution, bitrate);

        // Unsupported resolution or bitrate falls back to the defaults
        switch (resolution) {
            case RESOLUTION_360:
            case RESOLUTION_480:
            case RESOLUTION_720:
                break;
            default:
                resetToDefault();
                return;
        }

        // Reached only when the resolution is supported. A bitrate outside the listed constants
        // still resets the resolution too: (720, 3,000,000) ends up as 480 at about 1,540,000.
        switch (bitrate) {
            case RecordInfo.DURATION_15_MIN:
            case RecordInfo.BITRATE_2_2M:
            case RecordInfo.BITRATE_4M:
                break;
            default:
                resetToDefault();
                break;
        }
    }

    public static RecordInfo createDefault() {
        return new RecordInfo(RESOLUTION_480, BITRATE_2_2M, false);
    }

    private void resetToDefault() {
        this.resolution = RESOLUTION_480;
        this.frameRate = DEFAULT_FRAME_RATE;

        calculateBitrate(this.resolution, BITRATE_2_2M);
    }

    /**
     * 720 keeps the given bitrate, 480 takes 70% and 360 takes 50%. Any other resolution is
     * treated like 480. For example, 480 with BITRATE_4M gives 2,800,000.
     */
    private void calculateBitrate(int resolution, int bitrate) {
        if (resolution == RESOLUTION_720) {
            this.bitrate = bitrate;
        } else if (resolution == RESOLUTION_480) {
            this.bitrate = (int) (bitrate * 0.7f);
        } else if (resolution == RESOLUTION_360) {
            this.bitrate = (int) (bitrate * 0.5f);
        } else {
            this.bitrate = (int) (bitrate * 0.7f);
        }
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getBitrate() {
        return bitrate;
    }

    /**
     * Returns null when the screen size is unknown. The resolution fixes the short side (height in
     * landscape, width in portrait), and the other side follows the screen ratio. For example,
     * portrait 480 on a 1080x1920 screen gives 853.3, truncated to 853 and rounded to 864, so the
     * result is 480x864.
     */
    public Point getVideoSize() {
        Point size = new Point();
        boolean isLandscape = SdkContext.isLandscape();
        Point screenSize = SdkContext.getScreenInfo().getScreenSize();
        if (screenSize == null) return null;

        double width = 0;
        double height = 0;
        if (isLandscape) {
            width = (resolution  / (double) screenSize.y) * (double) screenSize.x;
            height = resolution;
        } else {
            width = resolution;
            height = (resolution / (double) screenSize.x) * (double) screenSize.y;
        }
        size.x = (int) width;
        size.y = (int) height;

        // Round both dimensions up to a multiple of 16
        if (size.x % 16 != 0) {
            size.x = (size.x / 16 + 1) * 16;
        }
        if (size.y % 16 != 0) {
            size.y = (size.y / 16 + 1) * 16;
        }

        return size;
    }

    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    public String getOutputPath() {
        // Computed only on the first call, so the file name's timestamp is fixed then. The
        // directory path and a name beginning with "/" are joined as strings.
        if (outputPath == null) {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            if (!dir.exists()) {
                dir.mkdir();
            }

            outputPath = dir + createFileName();
        }

        return outputPath;
    }

    private String createFileName() {
        return "/NCR_" + formatTimestamp(System.currentTimeMillis()) + ".mp4";
    }

    private String formatTimestamp(long timestamp) {
        Date current = new Date(timestamp);

        // Uses the default time zone and second resolution.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");

        return formatter.format(current);
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one side alone
     * corrupts every later field. The public constructor's validation is skipped, so values arrive
     * exactly as they were stored.
     */
    protected RecordInfo(Parcel in) {
        resolution = in.readInt();
        frameRate = in.readInt();
        bitrate = in.readInt();
        outputPath = in.readString();
        audioEnabled = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resolution);
        dest.writeInt(frameRate);
        dest.writeInt(bitrate);
        dest.writeString(outputPath);
        // The boolean is stored as a single byte, 1 or 0.
        dest.writeByte((byte) (audioEnabled ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RecordInfo> CREATOR = new Creator<RecordInfo>() {
        @Override
        public RecordInfo createFromParcel(Parcel in) {
            return new RecordInfo(in);
        }

        @Override
        public RecordInfo[] newArray(int size) {
            return new RecordInfo[size];
        }
    };
}
