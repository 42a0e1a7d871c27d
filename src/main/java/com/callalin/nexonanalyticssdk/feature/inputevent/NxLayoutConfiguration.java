/*
 * Holds eight ints that are fixed at construction. compareToValues lets a caller test a fresh set
 * of bounds against a stored one without building a new object, and toString prints all eight for
 * logging.
 */
package com.callalin.nexonanalyticssdk.feature.inputevent;

/**
 * The bounds of one layout pass (left, top, right, bottom) and the bounds before it; a size alone
 * is held as a layout from 0,0 to width,height.
 */
public class NxLayoutConfiguration {
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;
    private final int oldLeft;
    private final int oldTop;
    private final int oldRight;
    private final int oldBottom;

    /**
     * The previous bounds are all zero here, so NxLayoutConfiguration(1080, 1920) holds 0, 0,
     * 1080, 1920 with old bounds 0, 0, 0, 0.
     */
    public NxLayoutConfiguration(int width, int height) {
        this(0, 0, width, height, 0, 0, 0, 0);
    }

    public NxLayoutConfiguration(int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.oldLeft = oldLeft;
        this.oldTop = oldTop;
        this.oldRight = oldRight;
        this.oldBottom = oldBottom;
    }

    /**
     * True when all eight values equal this configuration's.
     */
    public boolean compareToValues(int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Arguments go in the constructor's order. For the 1080 by 1920 size form, only (0, 0,
        // 1080, 1920, 0, 0, 0, 0) returns true, so a pass whose old bounds differ counts as
        // different.
        return this.left == left && this.top == top && this.right == right && this.bottom == bottom
                && this.oldLeft == oldLeft && this.oldTop == oldTop && this.oldRight == oldRight && this.oldBottom == oldBottom;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }

    public int getOldLeft() {
        return oldLeft;
    }

    public int getOldTop() {
        return oldTop;
    }

    public int getOldRight() {
        return oldRight;
    }

    public int getOldBottom() {
        return oldBottom;
    }

    @Override
    public String toString() {
        // Lists the fields in constructor order.
        return "NxLayoutConfiguration{" +
                "left=" + left + ", top=" + top + ", right=" + right + ", bottom=" + bottom +
                ", oldLeft=" + oldLeft + ", oldTop=" + oldTop + ", oldRight=" + oldRight + ", oldBottom=" + oldBottom +
                '}';
    }
}
