// Stand-in for the sqflite plugin's Database: one SQLite database, through Android's SQLite,
// answering sqflite's query, insert, update and execute requests, with its paged cursors and the
// id of the transaction in progress.
package com.tekartik.sqflite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.tekartik.sqflite.operation.Operation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Database {
    public final int id;
    public final String path;
    public int logLevel;
    public final HashMap<Integer, SqfliteCursor> cursors = new HashMap<>();
    public Integer currentTransactionId;
    public int transactionIdCounter;
    private int lastCursorId;
    private SQLiteDatabase sqliteDatabase;

    public Database(String path, int id, int logLevel) {
        this.path = path;
        this.id = id;
        this.logLevel = logLevel;
    }

    public void logVerbose() {
        Log.d("Sqflite", "[" + Thread.currentThread().getName() + "] " + path);
    }

    public void closeCursor(SqfliteCursor cursor) {
        cursors.remove(cursor.cursorId);
        cursor.cursor.close();
    }

    /** Up to pageSize rows (all when null) from the cursor's position: {columns, rows}. */
    public static HashMap cursorToMap(Cursor cursor, Integer pageSize) {
        HashMap<String, Object> result = new HashMap<>();
        List<Object> rows = new ArrayList<>();
        List<String> columns = null;
        while (cursor.moveToNext()) {
            if (columns == null) {
                columns = new ArrayList<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    columns.add(cursor.getColumnName(i));
                }
                result.put("columns", columns);
            }
            List<Object> row = new ArrayList<>();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                switch (cursor.getType(i)) {
                    case Cursor.FIELD_TYPE_INTEGER:
                        row.add(cursor.getLong(i));
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        row.add(cursor.getDouble(i));
                        break;
                    case Cursor.FIELD_TYPE_STRING:
                        row.add(cursor.getString(i));
                        break;
                    case Cursor.FIELD_TYPE_BLOB:
                        row.add(cursor.getBlob(i));
                        break;
                    default:
                        row.add(null);
                }
            }
            rows.add(row);
            if (pageSize != null && rows.size() >= pageSize) {
                break;
            }
        }
        result.put("rows", rows);
        return result;
    }

    public void handleException(Exception exception, Operation operation) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("sql", operation.getArgument("sql"));
        data.put("arguments", operation.getArgument("arguments"));
        operation.error("sqlite_error", exception.getMessage(), data);
    }

    private static Object[] arguments(Operation operation) {
        Object arguments = operation.getArgument("arguments");
        return arguments == null ? new Object[0] : ((List<?>) arguments).toArray();
    }

    private static String[] stringArguments(Operation operation) {
        Object[] arguments = arguments(operation);
        String[] strings = new String[arguments.length];
        for (int i = 0; i < arguments.length; i++) {
            strings[i] = arguments[i] == null ? null : String.valueOf(arguments[i]);
        }
        return strings;
    }

    /** A query's rows; with cursorPageSize, the first page and a cursorId while rows remain. */
    public void query(Operation operation) {
        Cursor cursor = null;
        try {
            cursor = sqliteDatabase.rawQuery((String) operation.getArgument("sql"), stringArguments(operation));
            Integer pageSize = (Integer) operation.getArgument("cursorPageSize");
            HashMap result = cursorToMap(cursor, pageSize);
            if (pageSize != null && !cursor.isLast() && !cursor.isAfterLast()) {
                int cursorId = ++lastCursorId;
                result.put("cursorId", cursorId);
                cursors.put(cursorId, new SqfliteCursor(cursorId, pageSize, cursor));
                cursor = null;
            }
            operation.success(result);
        } catch (Exception e) {
            handleException(e, operation);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Runs the statement; answers the new row id, or null when no row was inserted. */
    public void insert(Operation operation) {
        if (!execute(operation)) {
            return;
        }
        try (Cursor cursor = sqliteDatabase.rawQuery("SELECT changes(), last_insert_rowid()", null)) {
            cursor.moveToFirst();
            // This always answers, whereas sqflite's own Database sends no result when the request
            // asks for none.
            operation.success(cursor.getInt(0) == 0 ? null : cursor.getLong(1));
        } catch (Exception e) {
            handleException(e, operation);
        }
    }

    /** Runs the statement; answers the number of rows changed. */
    public void update(Operation operation) {
        if (!execute(operation)) {
            return;
        }
        try (Cursor cursor = sqliteDatabase.rawQuery("SELECT changes()", null)) {
            cursor.moveToFirst();
            operation.success(cursor.getInt(0));
        } catch (Exception e) {
            handleException(e, operation);
        }
    }

    /** Runs the statement; on failure the error is answered and false returned. */
    public boolean execute(Operation operation) {
        try {
            sqliteDatabase.execSQL((String) operation.getArgument("sql"), arguments(operation));
            return true;
        } catch (Exception e) {
            handleException(e, operation);
            return false;
        }
    }
}
