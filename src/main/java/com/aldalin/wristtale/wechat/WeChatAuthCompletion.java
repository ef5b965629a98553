package com.aldalin.wristtale.wechat;

import unnamed.EnumEntries;

/**
 * The three ways a pending WeChat auth can end; the entries list exposes them in declaration
 * order.
 */
public enum WeChatAuthCompletion {
    COMPLETED,
    EXPIRED,
    REJECTED;

    private static final /* synthetic */ kotlin.enums.EnumEntries ENTRIES = new EnumEntries(values());

    public static kotlin.enums.EnumEntries getEntries() {
        return ENTRIES;
    }
}
