// Stand-in for the sqflite plugin's SqfliteCursor: an open query cursor read page by page.
package com.tekartik.sqflite;

import android.database.Cursor;

public final class SqfliteCursor {
    public final int cursorId;
    public final int pageSize;
    public final Cursor cursor;

    public SqfliteCursor(int cursorId, int pageSize, Cursor cursor) {
        this.cursorId = cursorId;
        this.pageSize = pageSize;
        this.cursor = cursor;
    }
}
