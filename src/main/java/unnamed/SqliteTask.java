/*
 * A `Runnable` that performs one sqflite operation, chosen by `kind`, on a `Database` and replies
 * through the request. Kinds 1 to 3 delegate to query, insert and update. Kind 0 fetches a page
 * from an open cursor or cancels it, and any other kind calls `execute` while tracking transaction
 * ids. Cursors and the current transaction id are stored on the `Database`, so tasks sharing one
 * database affect each other in the order they run.
 */
package unnamed;

import android.database.Cursor;

import com.tekartik.sqflite.Database;
import com.tekartik.sqflite.SqfliteCursor;
import com.tekartik.sqflite.operation.Operation;

import java.util.HashMap;
import java.util.Map;

public final class SqliteTask implements Runnable {
    public final int kind;
    public final Database database;
    public final TransactionAwareResult request;

    public SqliteTask(Database sqliteDatabase, TransactionAwareResult transactionAwareResult, int i) {
        this.kind = i;
        this.database = sqliteDatabase;
        this.request = transactionAwareResult;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                Database database = this.database;
                TransactionAwareResult request = this.request;
                Map arguments = (Map) request.request.arguments;
                // `cursorId` must be present, because unboxing a missing value throws
                // `NullPointerException` before any reply.
                Integer cursorIdBox = (Integer) arguments.get("cursorId");
                int cursorId = cursorIdBox;
                // `cancel` is true only for `Boolean.TRUE`. An absent or non-boolean value means
                // fetch a page.
                boolean cancel = Boolean.TRUE.equals(arguments.get("cancel"));
                if (SafeParcelHelper.isVerbose(database.logLevel)) {
                    database.logVerbose();
                }
                HashMap cursors = database.cursors;
                if (cancel) {
                    // Cancel closes the cursor if it is still registered and replies null either
                    // way, so an unknown id is not an error here.
                    SqfliteCursor holder = (SqfliteCursor) cursors.get(cursorIdBox);
                    if (holder != null) {
                        database.closeCursor(holder);
                    }
                    request.success(null);
                } else {
                    SqfliteCursor holder = (SqfliteCursor) cursors.get(cursorIdBox);
                    boolean hasMore = false;
                    // The cursor stays open only while more rows remain to be fetched.
                    try {
                        if (holder == null) {
                            throw new IllegalStateException("Cursor " + cursorId + " not found");
                        }
                        Cursor cursor = holder.cursor;
                        // Builds the reply map from the cursor using the holder's `pageSize`.
                        HashMap map = Database.cursorToMap(cursor, holder.pageSize);
                        // `cursorId` is echoed back only while rows remain, which tells the caller
                        // another page can be requested.
                        hasMore = !cursor.isLast() && !cursor.isAfterLast();
                        if (hasMore) {
                            map.put("cursorId", cursorIdBox);
                        }
                        request.success(map);
                    } catch (Exception e) {
                        // On failure the error goes to `handleException`, and the cursor is closed
                        // and `holder` is nulled, so the finally block does not close it a second
                        // time.
                        database.handleException(e, request);
                        if (holder != null) {
                            database.closeCursor(holder);
                            holder = null;
                        }
                    } finally {
                        // Closes the cursor after the last page is sent. While `hasMore` is true
                        // it stays registered for the next call.
                        if (!hasMore && holder != null) {
                            database.closeCursor(holder);
                        }
                    }
                }
                return;
            }
            case 1:
                this.database.query(this.request);
                return;
            case 2:
                this.database.insert(this.request);
                return;
            case 3:
                this.database.update(this.request);
                return;
            default: {
                Database database = this.database;
                Operation request = this.request;
                // `inTransaction` has three states: TRUE, FALSE, or anything else, which is
                // treated as null.
                Object inTransaction = request.getArgument("inTransaction");
                Boolean inTransactionFlag;
                if (inTransaction instanceof Boolean) {
                    inTransactionFlag = (Boolean) inTransaction;
                } else {
                    inTransactionFlag = null;
                }
                // A new transaction starts only when `inTransaction` is TRUE, the request has a
                // transaction id, and that id's value is null.
                boolean enteringTransaction = Boolean.TRUE.equals(inTransactionFlag)
                        && request.hasTransactionId()
                        && (Integer) request.getArgument("transactionId") == null;
                if (enteringTransaction) {
                    // Pre-increment means a counter of 0 yields id 1. The id is assigned before
                    // `execute` runs.
                    database.currentTransactionId = ++database.transactionIdCounter;
                }
                if (!database.execute(request)) {
                    // If `execute` fails while opening a transaction, the new id is dropped.
                    if (enteringTransaction) {
                        database.currentTransactionId = null;
                    }
                } else if (enteringTransaction) {
                    // A successful begin replies with the new id under `transactionId`.
                    HashMap map = new HashMap();
                    map.put("transactionId", database.currentTransactionId);
                    request.success(map);
                } else {
                    // An explicit FALSE clears the current id. Null or a non-boolean leaves it
                    // unchanged.
                    if (Boolean.FALSE.equals(inTransactionFlag)) {
                        database.currentTransactionId = null;
                    }
                    request.success(null);
                }
                return;
            }
        }
    }
}
