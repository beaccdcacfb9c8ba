/*
 * Binds the fields of a ChatModel to a reused statement and reads them back from cursors for the
 * greenDAO base class, which supplies the generic insert, load and query logic. Each Property
 * ordinal is the position of its column: it is the cursor offset in readEntity and one less than
 * the statement index in bindValues.
 */
package callara.client.android.library.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps ChatModel to the "chats" table. The column order in Properties, createTable, bindValues and
 * readEntity must stay the same.
 */
public class ChatModelDao extends AbstractDao<ChatModel, Long> {

    public static final String TABLENAME = "chats";

    public static class Properties {
        /**
         * The id is a nullable Long and the only primary key. The NOT NULL columns map to
         * primitives and the nullable text columns to String.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property ChaterType = new Property(1, int.class, "chaterType", false, "chaterType");
        public final static Property ChaterId = new Property(2, long.class, "chaterId", false, "chaterId");
        public final static Property ChaterName = new Property(3, String.class, "chaterName", false, "chaterName");
        public final static Property ChaterIcon = new Property(4, String.class, "chaterIcon", false, "chaterIcon");
        public final static Property ChaterBody = new Property(5, String.class, "chaterBody", false, "chaterBody");
        public final static Property LastMsg = new Property(6, String.class, "lastMsg", false, "lastMsg");
        public final static Property Time = new Property(7, long.class, "time", false, "time");
        /**
         * Example: IsTop has ordinal 8, so bindValues binds it at index 9 and readEntity reads it
         * at offset + 8.
         */
        public final static Property IsTop = new Property(8, long.class, "isTop", false, "isTop");
    }

    public ChatModelDao(DaoConfig config) {
        super(config);
    }

    public ChatModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on an
        // existing database does nothing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // NOT NULL on the four numeric columns matches the primitives that bindValues always
        // binds. Only _id and the text columns may be NULL, and as an INTEGER PRIMARY KEY, _id is
        // the SQLite row id.
        db.execSQL("CREATE TABLE " + constraint + "\"chats\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + //
                "\"chaterType\" INTEGER NOT NULL ," + //
                "\"chaterId\" INTEGER NOT NULL ," + //
                "\"chaterName\" TEXT ," + //
                "\"chaterIcon\" TEXT ," + //
                "\"chaterBody\" TEXT ," + //
                "\"lastMsg\" TEXT ," + //
                "\"time\" INTEGER NOT NULL ," + //
                "\"isTop\" INTEGER NOT NULL );");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"chats\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ChatModel entity) {
        // The statement is reused across entities. Clearing it first makes every value left
        // unbound here, such as a null name or id, NULL instead of the previous entity's value.
        stmt.clearBindings();
        Long _id = entity.get_id();
        if (_id != null) {
            // A null id is left unbound, so SQLite picks the row id itself.
            stmt.bindLong(1, _id);
        }
        stmt.bindLong(2, entity.getChaterType());
        stmt.bindLong(3, entity.getChaterId());
        String chaterName = entity.getChaterName();
        if (chaterName != null) {
            stmt.bindString(4, chaterName);
        }
        String chaterIcon = entity.getChaterIcon();
        if (chaterIcon != null) {
            stmt.bindString(5, chaterIcon);
        }
        String chaterBody = entity.getChaterBody();
        if (chaterBody != null) {
            stmt.bindString(6, chaterBody);
        }
        String lastMsg = entity.getLastMsg();
        if (lastMsg != null) {
            stmt.bindString(7, lastMsg);
        }
        stmt.bindLong(8, entity.getTime());
        stmt.bindLong(9, entity.getIsTop());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column after offset; a NULL id reads as null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ChatModel readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor; it is not 0 when the row is
        // part of a wider result.
        return new ChatModel(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.getInt(offset + 1),
                cursor.getLong(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
                cursor.getLong(offset + 7),
                cursor.getLong(offset + 8));
    }

    @Override
    public void readEntity(Cursor cursor, ChatModel entity, int offset) {
        // Fills an existing instance field by field, using the same offsets as the constructor
        // form above.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setChaterType(cursor.getInt(offset + 1));
        entity.setChaterId(cursor.getLong(offset + 2));
        entity.setChaterName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setChaterIcon(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setChaterBody(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setLastMsg(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTime(cursor.getLong(offset + 7));
        entity.setIsTop(cursor.getLong(offset + 8));
    }

    @Override
    protected Long updateKeyAfterInsert(ChatModel entity, long rowId) {
        // Copies the new row id into the entity, so a ChatModel inserted without an id then holds
        // the id SQLite gave it.
        entity.set_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ChatModel entity) {
        // A null entity, or an entity that was never inserted, gives a null key.
        return entity == null ? null : entity.get_id();
    }

    @Override
    protected boolean isEntityUpdateable() {
        // True because the in-place readEntity overload above is implemented.
        return true;
    }
}
