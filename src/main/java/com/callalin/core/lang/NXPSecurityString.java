/*
 * Holds characters in its own char array, copied from the constructor argument, so the contents
 * can be overwritten with clear() instead of staying in an immutable String. It implements
 * CharSequence over that array, and equals and hashCode are both derived from the array's
 * contents.
 */
package com.callalin.core.lang;

import android.text.GetChars;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.toylog.ToyLog;

import java.util.Arrays;

public class NXPSecurityString implements CharSequence {
    private char[] value;

    private NXPSecurityString() {}

    @Override
    public char charAt(int index) throws IndexOutOfBoundsException {
        if(index<value.length) {
            return value[index];
        }
        throw new IndexOutOfBoundsException("values.length:"+value.length+", index:"+index);
    }

    public void clear(){
        // The array keeps its length after clearing, so length() does not change, and two cleared
        // values of equal length compare as equal.
        Arrays.fill(value, '\0');
    }

    public boolean equals(@Nullable Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof NXPSecurityString))
            return false;
        NXPSecurityString that = (NXPSecurityString)obj;
        return Arrays.equals(this.value, that.value);
    }

    /**
     * Returns the backing array itself, not a copy, so writes through it change this object and a
     * later clear() zeroes what the caller holds.
     */
    public char[] getchars(){
        return value;
    }

    public int hashCode() {
        return value == null ? 0 : Arrays.hashCode(value);
    }

    @Override
    public int length() {
        return this.value.length;
    }

    @Override
    public CharSequence subSequence(int start, int end) throws IndexOutOfBoundsException {
        // The third argument of append is a count, hence end-start; the result is a StringBuilder
        // holding a copy of that range.
        return new StringBuilder().append(value, start, end-start);
    }

    @NonNull
    @Override
    public String toString(){
        // The error is logged on every call because the String built here is a copy that clear()
        // cannot wipe.
        ToyLog.e("NXPSecurityString.toString() method use!!!!!");
        return new String(value);
    }

    public NXPSecurityString(@NonNull char[] value) {
        this.value = Arrays.copyOf(value, value.length);
    }
    public NXPSecurityString(@NonNull GetChars value) {
        this.value = new char[value.length()];
        value.getChars(0,value.length(),this.value,0);
    }
}
