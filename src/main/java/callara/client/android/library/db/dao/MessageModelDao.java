/*
 * Reads and writes MessageModel objects in the messages table through greenDAO's AbstractDao.
 * DaoMaster calls the static createTable and dropTable. The base class calls bindValues to fill
 * insert and update statements, readKey and the readEntity overloads to map cursor rows, and
 * updateKeyAfterInsert to give a newly inserted entity its row id. Fourteen columns have to line
 * up: Property ordinals run 0 to 13, cursor columns are offset plus the ordinal, and statement
 * indices run 1 to 14.
 */
package callara.client.android.library.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps MessageModel to the "messages" table. The column order in Properties, createTable, bindValues and
 * readEntity must stay the same.
 */
public class MessageModelDao extends AbstractDao<MessageModel, Long> {

    public static final String TABLENAME = "messages";

    /**
     * isSend, type, status, targetType and tag1 are int properties, and messageId, flag, time and
     * targetId are long; both kinds are stored as INTEGER columns.
     */
    public static class Properties {
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property MessageId = new Property(1, long.class, "messageId", false, "messageId");
        public final static Property Flag = new Property(2, long.class, "flag", false, "flag");
        public final static Property IsSend = new Property(3, int.class, "isSend", false, "isSend");
        public final static Property Type = new Property(4, int.class, "type", false, "type");
        public final static Property Msg = new Property(5, String.class, "msg", false, "msg");
        public final static Property Time = new Property(6, long.class, "time", false, "time");
        public final static Property Status = new Property(7, int.class, "status", false, "status");
        public final static Property TargetId = new Property(8, long.class, "targetId", false, "targetId");
        public final static Property TargetType = new Property(9, int.class, "targetType", false, "targetType");
        public final static Property User = new Property(10, String.class, "user", false, "user");
        public final static Property Attachment = new Property(11, String.class, "attachment", false, "attachment");
        public final static Property AttachmentBackUp = new Property(12, String.class, "attachmentBackUp", false, "attachmentBackUp");
        public final static Property Tag1 = new Property(13, int.class, "tag1", false, "tag1");
    }

    public MessageModelDao(DaoConfig config) {
        super(config);
    }

    public MessageModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only msg, user, attachment and attachmentBackUp may be NULL. Every other column is NOT
        // NULL and backs a primitive field, which always has a value to bind.
        db.execSQL("CREATE TABLE " + constraint + "\"messages\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + //
                "\"messageId\" INTEGER NOT NULL ," + //
                "\"flag\" INTEGER NOT NULL ," + //
                "\"isSend\" INTEGER NOT NULL ," + //
                "\"type\" INTEGER NOT NULL ," + //
                "\"msg\" TEXT ," + //
                "\"time\" INTEGER NOT NULL ," + //
                "\"status\" INTEGER NOT NULL ," + //
                "\"targetId\" INTEGER NOT NULL ," + //
                "\"targetType\" INTEGER NOT NULL ," + //
                "\"user\" TEXT ," + //
                "\"attachment\" TEXT ," + //
                "\"attachmentBackUp\" TEXT ," + //
                "\"tag1\" INTEGER NOT NULL );");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"messages\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MessageModel entity) {
        // The statement is reused, and the four text fields are bound only when non-null; clearing
        // first makes a null field store NULL instead of the previous message's text.
        stmt.clearBindings();
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        // The primitive columns are always bound. bindLong widens the int getters such as
        // getIsSend, and readEntity reads those columns back with getInt.
        stmt.bindLong(2, entity.getMessageId());
        stmt.bindLong(3, entity.getFlag());
        stmt.bindLong(4, entity.getIsSend());
        stmt.bindLong(5, entity.getType());
        // Example of the index shift: msg has Property ordinal 5, is bound at index 6 and is read
        // at offset + 5.
        String msg = entity.getMsg();
        if (msg != null) {
            stmt.bindString(6, msg);
        }
        stmt.bindLong(7, entity.getTime());
        stmt.bindLong(8, entity.getStatus());
        stmt.bindLong(9, entity.getTargetId());
        stmt.bindLong(10, entity.getTargetType());
        String user = entity.getUser();
        if (user != null) {
            stmt.bindString(11, user);
        }
        String attachment = entity.getAttachment();
        if (attachment != null) {
            stmt.bindString(12, attachment);
        }
        String attachmentBackUp = entity.getAttachmentBackUp();
        if (attachmentBackUp != null) {
            stmt.bindString(13, attachmentBackUp);
        }
        // tag1 is the last column, at index 14. A new column has to be appended here with the next
        // index and match Properties, createTable and both readEntity methods.
        stmt.bindLong(14, entity.getTag1());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads _id from the first column of this entity's block and returns null when that column
        // is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Builds a new message from the columns starting at offset. Only the four nullable text
     * columns are checked with isNull; the NOT NULL columns are read directly as long or int.
     */
    @Override
    public MessageModel readEntity(Cursor cursor, int offset) {
        return new MessageModel(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.getLong(offset + 1),
                cursor.getLong(offset + 2),
                cursor.getInt(offset + 3),
                cursor.getInt(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.getLong(offset + 6),
                cursor.getInt(offset + 7),
                cursor.getLong(offset + 8),
                cursor.getInt(offset + 9),
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10),
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11),
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12),
                cursor.getInt(offset + 13));
    }

    /**
     * Overwrites every field of a message already in memory from the current row, using the same
     * positions as the other readEntity.
     */
    @Override
    public void readEntity(Cursor cursor, MessageModel entity, int offset) {
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMessageId(cursor.getLong(offset + 1));
        entity.setFlag(cursor.getLong(offset + 2));
        entity.setIsSend(cursor.getInt(offset + 3));
        entity.setType(cursor.getInt(offset + 4));
        entity.setMsg(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTime(cursor.getLong(offset + 6));
        entity.setStatus(cursor.getInt(offset + 7));
        entity.setTargetId(cursor.getLong(offset + 8));
        entity.setTargetType(cursor.getInt(offset + 9));
        entity.setUser(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setAttachment(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setAttachmentBackUp(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setTag1(cursor.getInt(offset + 13));
    }

    /**
     * The row id returned by the insert is the key of the INTEGER PRIMARY KEY column. It is stored
     * as _id so that later updates and deletes of this object reach the same row.
     */
    @Override
    protected Long updateKeyAfterInsert(MessageModel entity, long rowId) {
        entity.set_id(rowId);
        return rowId;
    }

    /**
     * A null entity and an entity that has never been inserted both give a null key.
     */
    @Override
    public Long getKey(MessageModel entity) {
        return entity == null ? null : entity.get_id();
    }

    /**
     * Returning true lets the base class write changes to stored messages with update.
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
