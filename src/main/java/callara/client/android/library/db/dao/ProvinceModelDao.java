/*
 * Maps ProvinceModel to the SQLite table provinces through greenDAO's AbstractDao with a Long key.
 * Properties gives each column an ordinal, and createTable declares the columns in that order.
 * bindValues writes them at ordinal+1 because statement bindings are 1-based, and both readEntity
 * methods read them at offset+ordinal from a cursor. After an insert, the row id is written back
 * into the entity.
 */
package callara.client.android.library.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class ProvinceModelDao extends AbstractDao<ProvinceModel, Long> {

    public static final String TABLENAME = "provinces";

    /**
     * Properties of entity ProvinceModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key. Changing any ordinal requires matching changes in
         * createTable, bindValues and both readEntity methods.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property CountryID = new Property(1, long.class, "countryID", false, "countryID");
        public final static Property ProvinceID = new Property(2, long.class, "provinceID", false, "provinceID");
        public final static Property ProvinceName = new Property(3, String.class, "provinceName", false, "provinceName");
        public final static Property ProvinceNameTw = new Property(4, String.class, "provinceNameTw", false, "provinceNameTw");
        public final static Property ProvinceNameUs = new Property(5, String.class, "provinceNameUs", false, "provinceNameUs");
    }


    public ProvinceModelDao(DaoConfig config) {
        super(config);
    }
    
    public ProvinceModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing when the table already exists. Declaring _id
        // as INTEGER PRIMARY KEY makes it SQLite's row id.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"provinces\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: _id
                "\"countryID\" INTEGER NOT NULL ," + // 1: countryID
                "\"provinceID\" INTEGER NOT NULL ," + // 2: provinceID
                "\"provinceName\" TEXT NOT NULL ," + // 3: provinceName
                "\"provinceNameTw\" TEXT NOT NULL ," + // 4: provinceNameTw
                "\"provinceNameUs\" TEXT NOT NULL );"); // 5: provinceNameUs
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"provinces\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ProvinceModel entity) {
        stmt.clearBindings();
 
        // A null _id leaves parameter 1 unbound, so SQLite assigns the row id on insert. The
        // clearBindings call above keeps a reused statement from carrying the previous entity's
        // id.
        Long _id = entity.get_id();
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        stmt.bindLong(2, entity.getCountryID());
        stmt.bindLong(3, entity.getProvinceID());
        // The three name columns are TEXT NOT NULL, so an entity needs non-null names to be
        // stored.
        stmt.bindString(4, entity.getProvinceName());
        stmt.bindString(5, entity.getProvinceNameTw());
        stmt.bindString(6, entity.getProvinceNameUs());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    
    
    /** @inheritdoc */
    @Override
    public ProvinceModel readEntity(Cursor cursor, int offset) {
    	// Reads from offset so the row can start at any cursor column. Only _id is null-checked,
    	// because the other columns are declared NOT NULL.
    	ProvinceModel entity = new ProvinceModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.getLong(offset + 1), // countryID
            cursor.getLong(offset + 2), // provinceID
            cursor.getString(offset + 3), // provinceName
            cursor.getString(offset + 4), // provinceNameTw
            cursor.getString(offset + 5) // provinceNameUs
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ProvinceModel entity, int offset) {
        // Overwrites an existing instance in place instead of allocating a new one.
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCountryID(cursor.getLong(offset + 1));
        entity.setProvinceID(cursor.getLong(offset + 2));
        entity.setProvinceName(cursor.getString(offset + 3));
        entity.setProvinceNameTw(cursor.getString(offset + 4));
        entity.setProvinceNameUs(cursor.getString(offset + 5));
     }
    
    @Override
    protected Long updateKeyAfterInsert(ProvinceModel entity, long rowId) {
        // Stores the row id SQLite assigned, so the entity can later be updated or deleted by key.
        entity.set_id(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ProvinceModel entity) {
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao update existing rows of this entity.
        return true;
    }
    
}
