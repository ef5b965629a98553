/*
 * Declares three completion values, COMPLETED, EXPIRED and REJECTED, and exposes them as a Kotlin
 * EnumEntries list built once from values().
 */
package com.aldalin.wristtale.wechat;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum WeChatAuthCompletion {
    COMPLETED,
    EXPIRED,
    REJECTED;

    private static final EnumEntries<WeChatAuthCompletion> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<WeChatAuthCompletion> getEntries() {
        return ENTRIES;
    }
}
