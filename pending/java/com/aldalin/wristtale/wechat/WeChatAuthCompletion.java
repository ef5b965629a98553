package com.aldalin.wristtale.wechat;

import unnamed.EntryList;
import unnamed.EnumEntries;

/**
 * The three ways a pending WeChat auth can end; the entries list exposes them in declaration
 * order.
 */
public enum WeChatAuthCompletion {
    COMPLETED,
    EXPIRED,
    REJECTED;

    private static final /* synthetic */ EntryList ENTRIES = new EnumEntries(values());

    public static EntryList getEntries() {
        return ENTRIES;
    }
}
