/*
 * Bulk-writes SyncRecord entries into the categoryFile table with a single compiled REPLACE
 * statement inside one transaction, so a batch is stored entirely or not at all. A true result
 * means every record was written and committed.
 */
package com.pritevik.emotion.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteStatement;

import com.pritevik.emotion.data.db.base.DatabaseBase;
import com.pritevik.emotion.model.SyncRecord;

import java.util.ArrayList;

public class RankInfoManager extends DatabaseBase {
    private static final String TAG = "EmotionTagCardDb";

    private static RankInfoManager instance;

    public synchronized static RankInfoManager getInstance(Context context) {
        if (instance == null) {
            instance = new RankInfoManager(context);
        }
        return instance;
    }

    public RankInfoManager(Context context) {
        super(context);
    }

    /**
     * 存储标签数据
     * @param infoArray 标签信息
     */
    public boolean replaceSyncRecords(ArrayList<SyncRecord> infoArray) {
        boolean result = false;
        SQLiteStatement stmt = null;

        try {
            // A row that conflicts on a unique key is deleted and replaced wholesale by the bound
            // values, not merged.
            String sql = "replace into categoryFile(_id,name,part_list,current,gender,date,version) values(?,?,?,?,?,?,?)";
            stmt = writableDb.compileStatement(sql);
            writableDb.beginTransaction();
            for (SyncRecord info : infoArray) {
                stmt.bindLong(1, info.getId());
                // Null strings are bound as empty strings because bindString does not accept null.
                stmt.bindString(2, info.getName() == null ? "" : info.getName());
                stmt.bindString(3, info.getPartList() == null ? "" : info.getPartList());
                stmt.bindLong(4, info.getCurrent());
                stmt.bindLong(5, info.getGender());
                stmt.bindLong(6, info.getDate());
                stmt.bindLong(7, info.getVersion());

                long insert = stmt.executeInsert();
                // A negative result returns false early. endTransaction in the finally block then
                // rolls back the rows already written in this batch, since
                // setTransactionSuccessful was never reached.
                if (insert < 0) {
                    return result;
                }
            }
            writableDb.setTransactionSuccessful();
            // An empty list commits nothing and returns true. Any exception leaves the result
            // false and the batch rolled back.
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (stmt != null) {
                    stmt.close();
                }
                if (writableDb != null) {
                    writableDb.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

}
