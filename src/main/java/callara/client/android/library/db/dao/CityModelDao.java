/*
 * Reads and writes CityModel objects in the citys table through greenDAO's AbstractDao. DaoMaster
 * calls the static createTable and dropTable. The base class calls the instance methods as
 * callbacks: bindValues fills an insert or update statement from an entity, readKey and readEntity
 * build or refresh entities from a cursor, and updateKeyAfterInsert copies the new row id into the
 * entity. A column's cursor position is offset plus its Property ordinal, and its statement index
 * is that ordinal plus one.
 */
package callara.client.android.library.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps CityModel to the "citys" table. The column order in Properties, createTable, bindValues and
 * readEntity must stay the same.
 */
public class CityModelDao extends AbstractDao<CityModel, Long> {

    public static final String TABLENAME = "citys";

    /**
     * Only _id is flagged as the primary key, so it is the column greenDAO uses for load, update
     * and delete by key.
     */
    public static class Properties {
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property CountryID = new Property(1, long.class, "countryID", false, "countryID");
        public final static Property ProvinceID = new Property(2, long.class, "provinceID", false, "provinceID");
        public final static Property CityID = new Property(3, long.class, "cityID", false, "cityID");
        public final static Property Name = new Property(4, String.class, "name", false, "name");
        public final static Property NameTw = new Property(5, String.class, "nameTw", false, "nameTw");
        public final static Property NameUs = new Property(6, String.class, "nameUs", false, "nameUs");
    }

    public CityModelDao(DaoConfig config) {
        super(config);
    }

    public CityModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // SQLite treats an INTEGER PRIMARY KEY column as the rowid, so an insert with _id unbound
        // gets a fresh id. The three id columns are NOT NULL to match their primitive long fields.
        db.execSQL("CREATE TABLE " + constraint + "\"citys\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + //
                "\"countryID\" INTEGER NOT NULL ," + //
                "\"provinceID\" INTEGER NOT NULL ," + //
                "\"cityID\" INTEGER NOT NULL ," + //
                "\"name\" TEXT ," + //
                "\"nameTw\" TEXT ," + //
                "\"nameUs\" TEXT );");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"citys\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CityModel entity) {
        // The statement is reused across entities, so clearing comes first; otherwise a null name
        // left unbound would keep the previous entity's value instead of being stored as NULL.
        stmt.clearBindings();
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        // Example of the index shift: countryID has Property ordinal 1 but is bound at index 2,
        // because statement parameters count from 1.
        stmt.bindLong(2, entity.getCountryID());
        stmt.bindLong(3, entity.getProvinceID());
        stmt.bindLong(4, entity.getCityID());
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
        String nameTw = entity.getNameTw();
        if (nameTw != null) {
            stmt.bindString(6, nameTw);
        }
        String nameUs = entity.getNameUs();
        if (nameUs != null) {
            stmt.bindString(7, nameUs);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column gives a null key rather than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * offset is where this table's columns start in the cursor, which is nonzero when other
     * columns come first. Nullable text columns are checked with isNull, while the NOT NULL id
     * columns are read directly.
     */
    @Override
    public CityModel readEntity(Cursor cursor, int offset) {
        return new CityModel(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.getLong(offset + 1),
                cursor.getLong(offset + 2),
                cursor.getLong(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    /**
     * Uses the same column mapping as the other readEntity but overwrites the fields of an object
     * already in memory, for refreshing it.
     */
    @Override
    public void readEntity(Cursor cursor, CityModel entity, int offset) {
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCountryID(cursor.getLong(offset + 1));
        entity.setProvinceID(cursor.getLong(offset + 2));
        entity.setCityID(cursor.getLong(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setNameTw(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setNameUs(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
    }

    /**
     * Because _id aliases the rowid, rowId is the new row's key; storing it lets later updates and
     * deletes of this object reach that row.
     */
    @Override
    protected Long updateKeyAfterInsert(CityModel entity, long rowId) {
        entity.set_id(rowId);
        return rowId;
    }

    /**
     * A null entity and an entity that has never been inserted both give a null key.
     */
    @Override
    public Long getKey(CityModel entity) {
        return entity == null ? null : entity.get_id();
    }

    /**
     * Returning true lets the base class write changes to existing rows with update.
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
