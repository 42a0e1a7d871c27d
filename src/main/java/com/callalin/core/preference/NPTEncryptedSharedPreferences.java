package com.callalin.core.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import androidx.annotation.Nullable;

import com.callalin.core.toylog.ToyLog;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SharedPreferences whose values are stored encrypted (AES/GCM, a random IV per value) in the
 * preference file of the given name. The AES key is made once at random and kept in a key file
 * beside it. Keys stay plain so contains and remove work on them; each value keeps its type.
 */
public class NPTEncryptedSharedPreferences implements SharedPreferences {
    private static final String KEY_FILE_SUFFIX = ".key";
    private static final String KEY_NAME = "aesKey";
    private static final int IV_SIZE = 12;
    private static final int TAG_BITS = 128;

    private final SharedPreferences store;
    private final SecretKeySpec key;

    public NPTEncryptedSharedPreferences(Context context, String name) {
        this.store = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences keyStore = context.getSharedPreferences(name + KEY_FILE_SUFFIX, Context.MODE_PRIVATE);
        String encodedKey = keyStore.getString(KEY_NAME, null);
        byte[] rawKey;
        if (encodedKey == null) {
            rawKey = new byte[32];
            new SecureRandom().nextBytes(rawKey);
            keyStore.edit().putString(KEY_NAME, Base64.encodeToString(rawKey, Base64.NO_WRAP)).commit();
        } else {
            rawKey = Base64.decode(encodedKey, Base64.NO_WRAP);
        }
        this.key = new SecretKeySpec(rawKey, "AES");
    }

    private String encrypt(String type, String plain) {
        try {
            byte[] iv = new byte[IV_SIZE];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
            byte[] sealed = cipher.doFinal((type + ":" + plain).getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[IV_SIZE + sealed.length];
            System.arraycopy(iv, 0, out, 0, IV_SIZE);
            System.arraycopy(sealed, 0, out, IV_SIZE, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            ToyLog.e("encrypt preference value failed. error:" + e.getMessage());
            return null;
        }
    }

    /** Returns {type, plain text}, or null when the value is missing or can't be read. */
    @Nullable
    private String[] decrypt(@Nullable String stored) {
        if (stored == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, in, 0, IV_SIZE));
            String text = new String(cipher.doFinal(in, IV_SIZE, in.length - IV_SIZE), StandardCharsets.UTF_8);
            int colon = text.indexOf(':');
            return new String[]{text.substring(0, colon), text.substring(colon + 1)};
        } catch (Exception e) {
            ToyLog.e("decrypt preference value failed. error:" + e.getMessage());
            return null;
        }
    }

    @Nullable
    private Object read(String key) {
        String[] value = decrypt(store.getString(key, null));
        if (value == null) {
            return null;
        }
        switch (value[0]) {
            case "s": return value[1];
            case "i": return Integer.valueOf(value[1]);
            case "l": return Long.valueOf(value[1]);
            case "f": return Float.valueOf(value[1]);
            case "b": return Boolean.valueOf(value[1]);
            case "set":
                Set<String> set = new HashSet<>();
                for (String item : value[1].split("\u0000")) {
                    if (!item.isEmpty()) set.add(item);
                }
                return set;
            default: return null;
        }
    }

    @Override
    public Map<String, ?> getAll() {
        Map<String, Object> all = new HashMap<>();
        for (String key : store.getAll().keySet()) {
            Object value = read(key);
            if (value != null) all.put(key, value);
        }
        return all;
    }

    @Nullable
    @Override
    public String getString(String key, @Nullable String defValue) {
        Object value = read(key);
        return value instanceof String ? (String) value : defValue;
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
        Object value = read(key);
        return value instanceof Set ? (Set<String>) value : defValues;
    }

    @Override
    public int getInt(String key, int defValue) {
        Object value = read(key);
        return value instanceof Integer ? (Integer) value : defValue;
    }

    @Override
    public long getLong(String key, long defValue) {
        Object value = read(key);
        return value instanceof Long ? (Long) value : defValue;
    }

    @Override
    public float getFloat(String key, float defValue) {
        Object value = read(key);
        return value instanceof Float ? (Float) value : defValue;
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        Object value = read(key);
        return value instanceof Boolean ? (Boolean) value : defValue;
    }

    @Override
    public boolean contains(String key) {
        return store.contains(key);
    }

    @Override
    public Editor edit() {
        return new EncryptedEditor(store.edit());
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        store.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        store.unregisterOnSharedPreferenceChangeListener(listener);
    }

    private final class EncryptedEditor implements Editor {
        private final Editor editor;

        EncryptedEditor(Editor editor) {
            this.editor = editor;
        }

        private Editor put(String key, String type, @Nullable String plain) {
            if (plain == null) {
                editor.remove(key);
            } else {
                editor.putString(key, encrypt(type, plain));
            }
            return this;
        }

        @Override
        public Editor putString(String key, @Nullable String value) {
            return put(key, "s", value);
        }

        @Override
        public Editor putStringSet(String key, @Nullable Set<String> values) {
            return put(key, "set", values == null ? null : String.join("\u0000", values));
        }

        @Override
        public Editor putInt(String key, int value) {
            return put(key, "i", String.valueOf(value));
        }

        @Override
        public Editor putLong(String key, long value) {
            return put(key, "l", String.valueOf(value));
        }

        @Override
        public Editor putFloat(String key, float value) {
            return put(key, "f", String.valueOf(value));
        }

        @Override
        public Editor putBoolean(String key, boolean value) {
            return put(key, "b", String.valueOf(value));
        }

        @Override
        public Editor remove(String key) {
            editor.remove(key);
            return this;
        }

        @Override
        public Editor clear() {
            editor.clear();
            return this;
        }

        @Override
        public boolean commit() {
            return editor.commit();
        }

        @Override
        public void apply() {
            editor.apply();
        }
    }
}
