/*
 * Base content provider that runs writes through SQLite transactions on the helper a subclass
 * supplies. After each write it turns the URIs the subclass recorded as changed into
 * ContentResolver notifications. Single insert, update and delete open their own transaction
 * unless applyBatch is running on the same thread. In that case they write into the batch's
 * transaction and leave notifying to applyBatch. bulkInsert and bulkUpdate wrap all their rows in
 * one transaction. Subclasses implement the four *InTransaction methods and record changes with
 * addPendingUri, and notifyPendingChanges drains that set.
 */
package com.pritevik.emotion.data;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public abstract class EmotionContentProvider extends ContentProvider {
    /** Log tag */
    private static final String TAG = "EmotionContentProvider";

    /** Thread-local that indicates to {@link #delete}, {@link #insert}, and {@link #update} that they are being called from in the context of a "persisting" {@link #applyBatch} call. */
    private final ThreadLocal<Boolean> inBatch = new ThreadLocal<Boolean>();
    
    /** Timeout before yielding the transaction in applyBatch(), in milliseconds */
    private static final int YIELD_TIMEOUT_MS = 4000;

    /** Maximum number of operations allowed in applyBatch() before yielding the transaction */
    private static final int MAX_OPS_PER_YIELD = 500;

    /** Database opener. */
    private SQLiteOpenHelper dbHelper;
    
    /**
     * Reassigned from dbHelper at the start of every write entry point, and subclasses can use it
     * inside *InTransaction calls. The methods that set it are all synchronized on this provider.
     */
    protected SQLiteDatabase database;

    /**
     * URIs changed since the last flush. Because it is a set, a URI touched by many rows in one
     * transaction is notified once. It is guarded by its own monitor because addPendingUri and
     * notifyPendingChanges are not synchronized methods.
     */
    private Set<Uri> pendingUris;

    @Override
    public boolean onCreate() {
        // pendingUris is created here as well, so addPendingUri and notifyPendingChanges need
        // onCreate to have run first.
        dbHelper = createOpenHelper(getContext());
        pendingUris = new HashSet<Uri>();
        return true;
    }
    
    /**
     * Schedule a uri to be notified.
     * <p>
     * Should be called while inside a transaction after an insert/update/delete.
     */
    protected void addPendingUri(Uri uri) {
        synchronized (pendingUris) {
            pendingUris.add(uri);
        }
    }
    
    /**
     * The result becomes the callerIsSyncAdapter flag passed to subclasses and to
     * notifyPendingChanges; when it is true, notifications go out with syncToNetwork false. This
     * base returns false for every URI.
     */
    public boolean isDeferNotify(Uri uri) {
        return false;
    }

    /**
     * Returns the open helper to use for this query.
     */
    public SQLiteOpenHelper getDbHelper() {
        return dbHelper;
    }
    
    public abstract SQLiteOpenHelper createOpenHelper(Context context);
    public abstract Uri insertInTransaction(Uri uri, ContentValues values, boolean callerIsSyncAdapter);
    public abstract Uri replaceInTransaction(Uri uri, ContentValues values, boolean callerIsSyncAdapter);
    public abstract int updateInTransaction(Uri uri, ContentValues values, String selection, String[] selectionArgs,
            boolean callerIsSyncAdapter);
    public abstract int deleteInTransaction(Uri uri, String selection, String[] selectionArgs,
            boolean callerIsSyncAdapter);

    /**
     * A thread that never entered applyBatch has no value in inBatch, so the null check makes it
     * read as false.
     */
    private boolean isInBatch() {
        return inBatch.get() != null && inBatch.get();
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
		boolean callerIsSyncAdapter = isDeferNotify(uri);
        final boolean isBatch = isInBatch();
        Uri result;
        // The transaction commits in endTransaction only if setTransactionSuccessful was reached.
        // If insertInTransaction throws, the work rolls back, the exception propagates and
        // notifyPendingChanges is skipped.
        if (!isBatch) {
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            try {
                result = insertInTransaction(uri, values, callerIsSyncAdapter);
	            database.setTransactionSuccessful();
            } finally {
	            database.endTransaction();
            }
            notifyPendingChanges(callerIsSyncAdapter);
        } else {
            result = insertInTransaction(uri, values, callerIsSyncAdapter);
        }
        return result;
    }
    
    @Override
    public synchronized int bulkInsert(Uri uri, ContentValues[] values) {
        // values must be non-null. An empty array commits an empty transaction, notifies nothing
        // and returns 0.
        int numValues = values.length;
        boolean callerIsSyncAdapter = isDeferNotify(uri);
        database = dbHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            for (int i = 0; i < numValues; i++) {
            	replaceInTransaction(uri, values[i], callerIsSyncAdapter);
                // If another thread wants the database, this may commit the rows so far and begin
                // a new transaction. A later failure then rolls back only rows after the last
                // yield: with five rows and a yield after row 3, a throw on row 5 keeps rows 1 to
                // 3.
                database.yieldIfContendedSafely();
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        notifyPendingChanges(callerIsSyncAdapter);
        // The returned count is the array length, not the number of rows actually written.
        return numValues;
    }

    /**
     * This is not a ContentProvider override, so it is reached only through a direct reference.
     * All rows share one selection, and selectionArgs[i] binds row i, so selectionArgs needs at
     * least as many entries as values.
     */
    public synchronized int bulkUpdate(Uri uri, ContentValues[] values, String selection, String[][] selectionArgs) {
        int numValues = values.length;
        boolean callerIsSyncAdapter = isDeferNotify(uri);
        database = dbHelper.getWritableDatabase();
        database.beginTransaction();
        try {
            for (int i = 0; i < numValues; i++) {
            	updateInTransaction(uri, values[i], selection, selectionArgs[i], callerIsSyncAdapter);
                database.yieldIfContendedSafely();
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        notifyPendingChanges(callerIsSyncAdapter);
        return numValues;
    }
    
    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		boolean callerIsSyncAdapter = isDeferNotify(uri);
        final boolean isBatch = isInBatch();
        int updated;
        // Same split as insert: its own transaction and notify outside a batch, and a direct write
        // into the batch transaction inside one.
        if (!isBatch) {
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();
            try {
                updated = updateInTransaction(uri, values, selection, selectionArgs, callerIsSyncAdapter);
                database.setTransactionSuccessful();
            } finally {
            	database.endTransaction();
            }
            notifyPendingChanges(callerIsSyncAdapter);
        } else {
            updated = updateInTransaction(uri, values, selection, selectionArgs, callerIsSyncAdapter);
        }
        return updated;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		boolean callerIsSyncAdapter = isDeferNotify(uri);
        final boolean isBatch = isInBatch();        
        int deleted;
        // Same split as insert and update; deleted is whatever deleteInTransaction reports.
        if (!isBatch) {
            database = dbHelper.getWritableDatabase();
            database.beginTransaction();            
            try {
                deleted = deleteInTransaction(uri, selection, selectionArgs, callerIsSyncAdapter);
                database.setTransactionSuccessful();
	        } finally {
	            database.endTransaction();
	        }
	        notifyPendingChanges(callerIsSyncAdapter);
        } else {
        	deleted = deleteInTransaction(uri, selection, selectionArgs, callerIsSyncAdapter);
        }        
        
        return deleted;
    }

    @Override
    public synchronized ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        
        // One transaction covers the whole batch, and every operation's insert, update or delete
        // sees inBatch set and writes into it. synchronized is reentrant, so those calls back into
        // this provider's synchronized methods on the same thread do not block.
        database = this.dbHelper.getWritableDatabase();
        database.beginTransaction();
        // Once any operation's URI is deferred this flag stays true, and the single notify for the
        // whole batch uses it.
        boolean callerIsSyncAdapter = false;
        try {
            inBatch.set(true);
            final int numOperations = operations.size();
            final ContentProviderResult[] results = new ContentProviderResult[numOperations];
            int i = 0;
            int opCount = 0;
            int yieldCount = 0;
            for (; i < numOperations; i++) {
                opCount++;
                // opCount counts the current operation before this check, so at most 500
                // operations may follow a yield point; the 501st throws and rolls back everything
                // since the last yield.
                if (opCount > MAX_OPS_PER_YIELD) {
                    throw new OperationApplicationException(
                            "Too many content provider operations between yield points. "
                                    + "The maximum number of operations per yield point is "
                                    + MAX_OPS_PER_YIELD, yieldCount);
                }
                final ContentProviderOperation operation = operations.get(i);
                if (!callerIsSyncAdapter && isDeferNotify(operation.getUri())) {
                    callerIsSyncAdapter = true;                    
                }
                
                // There is no yield before the first operation. A yield-allowed operation resets
                // opCount even when no yield happens, starting a new window of 500.
                if (i > 0 && operation.isYieldAllowed()) {
                    opCount = 0;
                    // The argument is how long to sleep after actually yielding a contended lock.
                    // True means the work so far was committed and a new transaction began.
                    // yieldCount is passed to the exception as the number of successful yield
                    // points.
                    if (database.yieldIfContendedSafely(YIELD_TIMEOUT_MS)) {
                        yieldCount++;
                    }
                }
                // apply calls back into insert, update or delete here and can read results at
                // lower indexes for back references.
                results[i] = operation.apply(this, results, i);
            }
            database.setTransactionSuccessful();
            return results;
        } finally {
            // Runs whether the batch commits or throws. inBatch is cleared so later calls on this
            // thread open their own transactions, and pending URIs are flushed so they do not
            // carry into the next call.
            inBatch.set(false);
            database.endTransaction();
            notifyPendingChanges(callerIsSyncAdapter);
        }
    }
    
    /**
     * Copies and clears the set under its lock, then notifies outside the lock, so addPendingUri
     * on other threads is not held up. syncToNetwork is true only when the write was not deferred
     * and shouldNotifyUri agrees, which never happens with this base's shouldNotifyUri.
     */
    protected void notifyPendingChanges(boolean callerIsSyncAdapter) {
        Set<Uri> toNotify;
        synchronized (pendingUris) {
            toNotify = new HashSet<Uri>(pendingUris);
            pendingUris.clear();
        }

        Context context = getContext();
        final ContentResolver resolver = context.getContentResolver();
        for (Uri uri : toNotify) {
            resolver.notifyChange(uri, null, !callerIsSyncAdapter && shouldNotifyUri(uri));
        }
    }
    
    /**
     * Override to request syncToNetwork for chosen URIs.
     */
    protected boolean shouldNotifyUri(Uri uri) {
        return false;
    }
    
}
