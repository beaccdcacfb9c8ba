/*
 * Maps UserModel objects to and from the users table for the greenDAO base class. createTable and
 * dropTable manage the schema, and bindValues turns an entity into statement parameters.
 * readEntity and readKey turn a cursor row back into an entity, and updateKeyAfterInsert stores
 * the row id SQLite assigned. Null text fields are left unbound so they are stored as NULL, and
 * they come back as null through isNull checks. uid and relation are primitives and are always
 * written.
 */
package callara.client.android.library.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps UserModel to the "users" table. The column order in Properties, createTable, bindValues and
 * readEntity must stay the same.
 */
public class UserModelDao extends AbstractDao<UserModel, Long> {

    public static final String TABLENAME = "users";

    public static class Properties {
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property Uid = new Property(1, long.class, "uid", false, "uid");
        public final static Property NickName = new Property(2, String.class, "nickName", false, "nickName");
        public final static Property Note = new Property(3, String.class, "note", false, "note");
        public final static Property Relation = new Property(4, int.class, "relation", false, "relation");
        public final static Property User = new Property(5, String.class, "user", false, "user");
        public final static Property Userinfo = new Property(6, String.class, "userinfo", false, "userinfo");
    }

    public UserModelDao(DaoConfig config) {
        super(config);
    }

    public UserModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With an empty prefix the statement fails if users already exists; the IF NOT EXISTS form
        // leaves the existing table and its rows alone.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"users\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + //
                "\"uid\" INTEGER NOT NULL ," + //
                "\"nickName\" TEXT ," + //
                "\"note\" TEXT ," + //
                "\"relation\" INTEGER NOT NULL ," + //
                "\"user\" TEXT ," + //
                "\"userinfo\" TEXT );");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Removes all stored users; with ifExists false, a missing table makes execSQL throw.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"users\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, UserModel entity) {
        // Needed because fields skipped below for being null would otherwise keep a value bound
        // for an earlier entity.
        stmt.clearBindings();
        Long _id = entity.get_id();
        if (_id != null) {
            // A null _id stays NULL, so SQLite assigns the next row id on insert.
            stmt.bindLong(1, _id);
        }
        stmt.bindLong(2, entity.getUid());
        String nickName = entity.getNickName();
        if (nickName != null) {
            // bindString does not accept null, so null text is skipped and stays NULL after
            // clearBindings.
            stmt.bindString(3, nickName);
        }
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(4, note);
        }
        stmt.bindLong(5, entity.getRelation());
        String user = entity.getUser();
        if (user != null) {
            stmt.bindString(6, user);
        }
        String userinfo = entity.getUserinfo();
        if (userinfo != null) {
            stmt.bindString(7, userinfo);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public UserModel readEntity(Cursor cursor, int offset) {
        // TEXT columns may be NULL and are checked; uid and relation are NOT NULL and read
        // directly, at bindValues indices minus one.
        return new UserModel(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.getLong(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.getInt(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    public void readEntity(Cursor cursor, UserModel entity, int offset) {
        // Overwrites every field of the given instance, setting text fields to null where the row
        // holds NULL.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.getLong(offset + 1));
        entity.setNickName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNote(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRelation(cursor.getInt(offset + 4));
        entity.setUser(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUserinfo(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    @Override
    protected Long updateKeyAfterInsert(UserModel entity, long rowId) {
        // The new row id becomes the key, so later updates or deletes of this object address that
        // row.
        entity.set_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(UserModel entity) {
        // Yields null for a null entity and for one not yet inserted.
        return entity == null ? null : entity.get_id();
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
