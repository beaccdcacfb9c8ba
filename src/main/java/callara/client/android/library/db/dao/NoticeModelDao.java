/*
 * Reads and writes NoticeModel objects in the notices table through greenDAO's AbstractDao.
 * DaoMaster calls the static createTable and dropTable. The base class uses bindValues for insert
 * and update statements, readKey and the readEntity overloads to map cursor rows, and
 * updateKeyAfterInsert to give a new notice its row id. The JSON kept in common and user passes
 * through as plain text; only NoticeModel parses it.
 */
package callara.client.android.library.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps NoticeModel to the "notices" table. The column order in Properties, createTable, bindValues and
 * readEntity must stay the same.
 */
public class NoticeModelDao extends AbstractDao<NoticeModel, Long> {

    public static final String TABLENAME = "notices";

    /**
     * Callers build greenDAO queries on this table from these constants, for example a where
     * condition on Status or Time. Their ordinals 0 to 7 are also the column positions that
     * readEntity reads at.
     */
    public static class Properties {
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property NoticeId = new Property(1, long.class, "noticeId", false, "noticeId");
        public final static Property Type = new Property(2, int.class, "type", false, "type");
        public final static Property Content = new Property(3, String.class, "content", false, "content");
        public final static Property Time = new Property(4, long.class, "time", false, "time");
        public final static Property Status = new Property(5, int.class, "status", false, "status");
        public final static Property Common = new Property(6, String.class, "common", false, "common");
        public final static Property User = new Property(7, String.class, "user", false, "user");
    }

    public NoticeModelDao(DaoConfig config) {
        super(config);
    }

    public NoticeModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // content, common and user are nullable TEXT; nothing checks that common and user hold
        // valid JSON. The four numeric columns are NOT NULL, to match their primitive fields.
        db.execSQL("CREATE TABLE " + constraint + "\"notices\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + //
                "\"noticeId\" INTEGER NOT NULL ," + //
                "\"type\" INTEGER NOT NULL ," + //
                "\"content\" TEXT ," + //
                "\"time\" INTEGER NOT NULL ," + //
                "\"status\" INTEGER NOT NULL ," + //
                "\"common\" TEXT ," + //
                "\"user\" TEXT );");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"notices\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, NoticeModel entity) {
        // The statement is reused and null text fields are skipped, so clearing first keeps a
        // previous notice's content, common or user from leaking into this row.
        stmt.clearBindings();
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        // noticeId, type, time and status are primitives and always bound; the int type and status
        // are widened by bindLong.
        stmt.bindLong(2, entity.getNoticeId());
        stmt.bindLong(3, entity.getType());
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }
        stmt.bindLong(5, entity.getTime());
        stmt.bindLong(6, entity.getStatus());
        // Example: a notice with common null and user set leaves index 7 unbound, so it is stored
        // as NULL, and binds the user string at index 8. Reading it back gives a null common,
        // which NoticeModel turns into null beans.
        String common = entity.getCommon();
        if (common != null) {
            stmt.bindString(7, common);
        }
        String user = entity.getUser();
        if (user != null) {
            stmt.bindString(8, user);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads _id from the first column of this entity's block and returns null when that column
        // is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Builds a new notice from the columns starting at offset, for example time at offset + 4. The
     * three text columns are checked with isNull first.
     */
    @Override
    public NoticeModel readEntity(Cursor cursor, int offset) {
        return new NoticeModel(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.getLong(offset + 1),
                cursor.getInt(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.getLong(offset + 4),
                cursor.getInt(offset + 5),
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    /**
     * Overwrites every field of a notice already in memory from the current row, for example after
     * its status changes in the database.
     */
    @Override
    public void readEntity(Cursor cursor, NoticeModel entity, int offset) {
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setNoticeId(cursor.getLong(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTime(cursor.getLong(offset + 4));
        entity.setStatus(cursor.getInt(offset + 5));
        entity.setCommon(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUser(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
    }

    /**
     * Stores the row id of the insert as _id, which for an INTEGER PRIMARY KEY is the new row's
     * key, and returns it to greenDAO.
     */
    @Override
    protected Long updateKeyAfterInsert(NoticeModel entity, long rowId) {
        entity.set_id(rowId);
        return rowId;
    }

    /**
     * A null entity and an entity that has never been inserted both give a null key.
     */
    @Override
    public Long getKey(NoticeModel entity) {
        return entity == null ? null : entity.get_id();
    }

    /**
     * Returning true lets stored notices be changed with update, for example to write a new
     * status.
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
