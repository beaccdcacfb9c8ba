/*
 * Reads and writes CountryModel objects in the countries table through greenDAO's AbstractDao.
 * DaoMaster calls the static createTable and dropTable. The base class calls bindValues when it
 * runs an insert or update, readKey and the readEntity overloads when it turns cursor rows into
 * objects, and updateKeyAfterInsert once an insert returns its row id. A column's statement index
 * is its Property ordinal plus one, and its cursor column is offset plus the ordinal.
 */
package callara.client.android.library.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps CountryModel to the "countries" table. The column order in Properties, createTable, bindValues and
 * readEntity must stay the same.
 */
public class CountryModelDao extends AbstractDao<CountryModel, Long> {

    public static final String TABLENAME = "countries";

    public static class Properties {
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property CountryID = new Property(1, long.class, "countryID", false, "countryID");
        /**
         * The only numeric property typed as a boxed Long, matching the nullable cityID column and
         * the null checks in bindValues and readEntity.
         */
        public final static Property CityID = new Property(2, Long.class, "cityID", false, "cityID");
        public final static Property Name = new Property(3, String.class, "name", false, "name");
        public final static Property NameTw = new Property(4, String.class, "nameTw", false, "nameTw");
        public final static Property NameUs = new Property(5, String.class, "nameUs", false, "nameUs");
    }

    public CountryModelDao(DaoConfig config) {
        super(config);
    }

    public CountryModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // cityID has no NOT NULL, unlike countryID, so rows whose cityID is null can be stored.
        db.execSQL("CREATE TABLE " + constraint + "\"countries\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + //
                "\"countryID\" INTEGER NOT NULL ," + //
                "\"cityID\" INTEGER ," + //
                "\"name\" TEXT ," + //
                "\"nameTw\" TEXT ," + //
                "\"nameUs\" TEXT );");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"countries\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CountryModel entity) {
        // Null fields are skipped rather than bound, so without clearing, a reused statement would
        // keep an older entity's cityID or names.
        stmt.clearBindings();
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        stmt.bindLong(2, entity.getCountryID());
        // Example: an entity whose cityID is null leaves parameter 3 unbound, so the column is
        // stored as NULL and readEntity returns null for it.
        Long cityID = entity.getCityID();
        if (cityID != null) {
            stmt.bindLong(3, cityID);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
        String nameTw = entity.getNameTw();
        if (nameTw != null) {
            stmt.bindString(5, nameTw);
        }
        String nameUs = entity.getNameUs();
        if (nameUs != null) {
            stmt.bindString(6, nameUs);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads _id from the first column of this entity's block and returns null when that column
        // is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Columns are read at offset plus ordinal, so name is at offset + 3. Each nullable column is
     * checked with isNull so that a NULL cityID stays null and is not read as a number.
     */
    @Override
    public CountryModel readEntity(Cursor cursor, int offset) {
        return new CountryModel(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
                cursor.getLong(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    /**
     * Refreshes an object already in memory from the current row, using the same mapping as the
     * other readEntity.
     */
    @Override
    public void readEntity(Cursor cursor, CountryModel entity, int offset) {
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCountryID(cursor.getLong(offset + 1));
        entity.setCityID(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setNameTw(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setNameUs(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    /**
     * For an INTEGER PRIMARY KEY table the row id is the new row's key, so it is stored as _id and
     * returned to greenDAO.
     */
    @Override
    protected Long updateKeyAfterInsert(CountryModel entity, long rowId) {
        entity.set_id(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CountryModel entity) {
        return entity == null ? null : entity.get_id();
    }

    /**
     * true allows update calls on existing country rows.
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
