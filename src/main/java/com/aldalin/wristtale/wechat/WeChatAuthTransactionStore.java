package com.aldalin.wristtale.wechat;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

/**
 * The one WeChat sign-in in flight and its result, kept in SharedPreferences so that both survive
 * the process: WeChat may answer into a newly started process, and Dart collects the result later.
 * A new instance is made for every call, so nothing is kept in memory. begin() makes an
 * unguessable state; WeChat's answer is taken only with that state and before it expires. Every
 * failed read or write is an IllegalStateException.
 */
public final class WeChatAuthTransactionStore {
    /** A sign-in that WeChat has not answered within this time no longer blocks a new one. */
    public static final long LIFETIME_MS = 10 * 60 * 1000L;
    private static final String PREFS_NAME = "wechat_auth";
    private static final String KEY_STATE = "pending_state";
    private static final String KEY_BEGAN_AT = "pending_began_at";
    private static final String KEY_HAS_RESULT = "result";
    private static final String KEY_CODE = "result_code";
    private static final String KEY_ERROR_CODE = "result_error_code";
    private static final String KEY_ERROR_MESSAGE = "result_error_message";
    private static final SecureRandom RANDOM = new SecureRandom();

    private final SharedPreferences prefs;

    public WeChatAuthTransactionStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the new state, or null while an unexpired sign-in is pending. A result not yet
     * consumed belongs to an earlier sign-in and is dropped.
     */
    public String begin() {
        // Every call makes a new instance, so the lock is on the class, not the instance, and all
        // calls in this process share it.
        synchronized (WeChatAuthTransactionStore.class) {
            if (pendingState() != null && !expired()) {
                return null;
            }
            // Sixteen random bytes become a 32-character lowercase hex state. For example, byte
            // 0x0a becomes "0a".
            byte[] bytes = new byte[16];
            RANDOM.nextBytes(bytes);
            StringBuilder state = new StringBuilder();
            for (byte b : bytes) {
                state.append(String.format("%02x", b));
            }
            // One commit drops any old result and writes the new state and start time, so a failed
            // commit leaves the earlier values in place.
            save(withoutResult(prefs.edit()).putString(KEY_STATE, state.toString())
                    .putLong(KEY_BEGAN_AT, System.currentTimeMillis()));
            return state.toString();
        }
    }

    /** Ends the pending sign-in if it is this one, so the next begin() is not refused. */
    public void cancel(String state) {
        synchronized (WeChatAuthTransactionStore.class) {
            // A null or different state leaves the pending sign-in untouched.
            if (state != null && state.equals(pendingState())) {
                save(prefs.edit().remove(KEY_STATE).remove(KEY_BEGAN_AT));
            }
        }
    }

    /**
     * Stores WeChat's answer for the pending sign-in. An answer with another state (or none
     * pending) is REJECTED and changes nothing; one that comes too late ends the sign-in unstored.
     */
    public WeChatAuthCompletion complete(String state, StoredWeChatAuthResult result) {
        synchronized (WeChatAuthTransactionStore.class) {
            String pending = pendingState();
            // A null state is always rejected, because pending.equals(null) is false.
            if (pending == null || !pending.equals(state)) {
                return WeChatAuthCompletion.REJECTED;
            }
            // The state is removed whether the answer is stored or has expired, so each state is
            // accepted at most once.
            SharedPreferences.Editor editor = prefs.edit().remove(KEY_STATE).remove(KEY_BEGAN_AT);
            if (expired()) {
                save(editor);
                return WeChatAuthCompletion.EXPIRED;
            }
            // The result is written in the same commit that ends the pending sign-in. Android's
            // putString with a null value removes the key, which is then read back as null.
            save(editor.putBoolean(KEY_HAS_RESULT, true).putString(KEY_CODE, result.getCode())
                    .putString(KEY_ERROR_CODE, result.getErrorCode())
                    .putString(KEY_ERROR_MESSAGE, result.getErrorMessage()));
            return WeChatAuthCompletion.COMPLETED;
        }
    }

    /** Returns the stored result and removes it, or null when there is none. */
    public StoredWeChatAuthResult consumeResult() {
        synchronized (WeChatAuthTransactionStore.class) {
            StoredWeChatAuthResult result;
            try {
                // A value stored under one of these keys with another type throws
                // ClassCastException, which is rethrown as IllegalStateException.
                if (!prefs.getBoolean(KEY_HAS_RESULT, false)) {
                    return null;
                }
                result = new StoredWeChatAuthResult(prefs.getString(KEY_CODE, null),
                        prefs.getString(KEY_ERROR_CODE, null), prefs.getString(KEY_ERROR_MESSAGE, null));
            } catch (ClassCastException e) {
                throw new IllegalStateException("WeChat auth result could not be read", e);
            }
            // The result is removed only after it has been read. If the commit fails, this throws
            // and the result stays for a later call.
            save(withoutResult(prefs.edit()));
            return result;
        }
    }

    /**
     * Drops any stored result and leaves the pending sign-in as it is.
     */
    public void clearResult() {
        synchronized (WeChatAuthTransactionStore.class) {
            save(withoutResult(prefs.edit()));
        }
    }

    private String pendingState() {
        try {
            return prefs.getString(KEY_STATE, null);
        } catch (ClassCastException e) {
            throw new IllegalStateException("WeChat auth state could not be read", e);
        }
    }

    private boolean expired() {
        try {
            // A missing start time reads as 0, so the age is huge and the sign-in counts as
            // expired. A negative age, from a clock that moved back, also counts as expired.
            long age = System.currentTimeMillis() - prefs.getLong(KEY_BEGAN_AT, 0L);
            return age < 0 || age > LIFETIME_MS;
        } catch (ClassCastException e) {
            throw new IllegalStateException("WeChat auth state could not be read", e);
        }
    }

    private static SharedPreferences.Editor withoutResult(SharedPreferences.Editor editor) {
        return editor.remove(KEY_HAS_RESULT).remove(KEY_CODE).remove(KEY_ERROR_CODE).remove(KEY_ERROR_MESSAGE);
    }

    private static void save(SharedPreferences.Editor editor) {
        // commit() writes synchronously and returns false on failure, which becomes an exception
        // here.
        if (!editor.commit()) {
            throw new IllegalStateException("WeChat auth state could not be saved");
        }
    }
}
