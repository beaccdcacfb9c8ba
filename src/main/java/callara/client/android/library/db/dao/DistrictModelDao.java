/*
 * Maps DistrictModel objects to rows of the districts table for greenDAO. createTable and
 * dropTable manage the table itself. bindValues writes an entity's fields into a statement,
 * readEntity and readKey turn a cursor row back into an entity or its key, and
 * updateKeyAfterInsert copies the new row id into the entity. Every method's column index matches
 * the ordinal in Properties, so they must change together.
 */
package callara.client.android.library.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "districts".
 */
public class DistrictModelDao extends AbstractDao<DistrictModel, Long> {

    public static final String TABLENAME = "districts";

    /**
     * Properties of entity DistrictModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 7 are the cursor positions used by readEntity, and ordinal plus one gives
         * the bind index in bindValues.
         */
        public final static Property _id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property CountryID = new Property(1, long.class, "countryID", false, "countryID");
        public final static Property ProvinceID = new Property(2, long.class, "provinceID", false, "provinceID");
        public final static Property CityID = new Property(3, long.class, "cityID", false, "cityID");
        public final static Property DistrictID = new Property(4, long.class, "districtID", false, "districtID");
        public final static Property Name = new Property(5, String.class, "name", false, "name");
        public final static Property NameTw = new Property(6, String.class, "nameTw", false, "nameTw");
        public final static Property NameUs = new Property(7, String.class, "nameUs", false, "nameUs");
    }


    public DistrictModelDao(DaoConfig config) {
        super(config);
    }
    
    public DistrictModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "districts"
        // (...), so calling it on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"districts\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: _id
                "\"countryID\" INTEGER NOT NULL ," + // 1: countryID
                "\"provinceID\" INTEGER NOT NULL ," + // 2: provinceID
                "\"cityID\" INTEGER NOT NULL ," + // 3: cityID
                "\"districtID\" INTEGER NOT NULL ," + // 4: districtID
                "\"name\" TEXT NOT NULL ," + // 5: name
                "\"nameTw\" TEXT NOT NULL ," + // 6: nameTw
                "\"nameUs\" TEXT NOT NULL );"); // 7: nameUs
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"districts\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DistrictModel entity) {
        // Earlier bindings are cleared first, so that a null _id cannot leave the previous
        // entity's key bound at parameter 1.
        stmt.clearBindings();
 
        Long _id = entity.get_id();
        // A null _id leaves parameter 1 unbound, which SQLite treats as NULL. The INTEGER PRIMARY
        // KEY column then takes a new row id on insert.
        if (_id != null) {
            stmt.bindLong(1, _id);
        }
        stmt.bindLong(2, entity.getCountryID());
        stmt.bindLong(3, entity.getProvinceID());
        stmt.bindLong(4, entity.getCityID());
        stmt.bindLong(5, entity.getDistrictID());
        // SQLite parameters start at 1, so each index is the column's ordinal plus one. The three
        // names must be non-null, because the columns are NOT NULL and Android's bindString
        // rejects null.
        stmt.bindString(6, entity.getName());
        stmt.bindString(7, entity.getNameTw());
        stmt.bindString(8, entity.getNameUs());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Checking isNull first returns a null key instead of the 0 that getLong would give.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DistrictModel readEntity(Cursor cursor, int offset) {
        // Creates a new entity from columns offset to offset+7; the overload below fills an
        // existing object instead.
        DistrictModel entity = new DistrictModel( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // _id
            cursor.getLong(offset + 1), // countryID
            cursor.getLong(offset + 2), // provinceID
            cursor.getLong(offset + 3), // cityID
            cursor.getLong(offset + 4), // districtID
            cursor.getString(offset + 5), // name
            cursor.getString(offset + 6), // nameTw
            cursor.getString(offset + 7) // nameUs
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DistrictModel entity, int offset) {
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCountryID(cursor.getLong(offset + 1));
        entity.setProvinceID(cursor.getLong(offset + 2));
        entity.setCityID(cursor.getLong(offset + 3));
        entity.setDistrictID(cursor.getLong(offset + 4));
        entity.setName(cursor.getString(offset + 5));
        entity.setNameTw(cursor.getString(offset + 6));
        entity.setNameUs(cursor.getString(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DistrictModel entity, long rowId) {
        // In a table with an INTEGER PRIMARY KEY, the insert's row id is the _id value, so it is
        // stored on the entity and also returned as its key.
        entity.set_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DistrictModel entity) {
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows update calls on entities of this type.
        return true;
    }
    
}
