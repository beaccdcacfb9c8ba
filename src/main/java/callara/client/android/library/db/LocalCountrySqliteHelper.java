/*
 * Opens one process-wide database of place names. When SQLite first creates it, or when its schema
 * version changes, it builds the four tables and loads them from a CSV asset in one transaction.
 * Rows are read in file order. The parent maps built along the way let each city and district row
 * carry the ids of every level above it. All DAO getters come from a single session over the
 * writable database opened in the constructor.
 */
package callara.client.android.library.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.db.dao.CityModelDao;
import callara.client.android.library.db.dao.CountryModelDao;
import callara.client.android.library.db.dao.DaoMaster;
import callara.client.android.library.db.dao.DaoSession;
import callara.client.android.library.db.dao.DistrictModelDao;
import callara.client.android.library.db.dao.ProvinceModelDao;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * The shared database of countries, provinces, cities and districts, for every account. It is
 * filled on creation from the shipped assets/countries.csv (kind,id,parentId,name,nameTw,nameUs).
 */
public class LocalCountrySqliteHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "countries.db";
    private static final String DATA_FILE = "countries.csv";

    /**
     * Created lazily under the class lock by getCountriesInstance. BaseApplication.app must be set
     * before the first call.
     */
    private static LocalCountrySqliteHelper sInstance;

    private final Context mContext;
    private final DaoSession mDaoSession;

    public static synchronized LocalCountrySqliteHelper getCountriesInstance() {
        if (sInstance == null) {
            sInstance = new LocalCountrySqliteHelper(BaseApplication.app);
        }
        return sInstance;
    }

    private LocalCountrySqliteHelper(Context context) {
        super(context, DB_NAME, null, DaoMaster.SCHEMA_VERSION);
        // Set before getWritableDatabase, because opening a new database runs onCreate and fill,
        // and fill reads the asset through this context.
        mContext = context;
        // The first open may create and fill the whole database, so the first getCountriesInstance
        // call takes that time on the calling thread.
        mDaoSession = new DaoMaster(getWritableDatabase()).newSession();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        CountryModelDao.createTable(db, true);
        ProvinceModelDao.createTable(db, true);
        CityModelDao.createTable(db, true);
        DistrictModelDao.createTable(db, true);
        fill(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change discards every place row and rebuilds it from the asset, so any change
        // the app makes to these tables is lost on upgrade.
        CountryModelDao.dropTable(db, true);
        ProvinceModelDao.dropTable(db, true);
        CityModelDao.dropTable(db, true);
        DistrictModelDao.dropTable(db, true);
        onCreate(db);
    }

    /** Province ids name their country, city ids their province, district ids their city. */
    private void fill(SQLiteDatabase db) {
        // country id of each province, for the city and district rows
        Map<Long, Long> provinceCountry = new HashMap<Long, Long>();
        // Province id of each city, so that a district row can reach its province and, through
        // provinceCountry, its country.
        Map<Long, Long> cityProvince = new HashMap<Long, Long>();
        BufferedReader reader = null;
        // One transaction covers the whole file. Either every row is kept, or, if reading or
        // parsing throws, endTransaction rolls all of it back.
        db.beginTransaction();
        try {
            reader = new BufferedReader(new InputStreamReader(mContext.getAssets().open(DATA_FILE), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Blank lines and lines starting with # carry no row.
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                // The limit of -1 keeps trailing empty fields. A line ending in a comma, such as
                // country,1,0,A,B, still yields six fields, and row[5] is an empty name instead of
                // an index error.
                String[] row = line.split(",", -1);
                // Every row, including a country row, needs numeric id and parent columns;
                // otherwise parseLong throws and the whole fill is rolled back.
                long id = Long.parseLong(row[1]);
                long parentId = Long.parseLong(row[2]);
                ContentValues values = new ContentValues();
                if ("country".equals(row[0])) {
                    values.put(CountryModelDao.Properties.CountryID.columnName, id);
                    values.put(CountryModelDao.Properties.Name.columnName, row[3]);
                    values.put(CountryModelDao.Properties.NameTw.columnName, row[4]);
                    values.put(CountryModelDao.Properties.NameUs.columnName, row[5]);
                    db.insert(CountryModelDao.TABLENAME, null, values);
                } else if ("province".equals(row[0])) {
                    provinceCountry.put(id, parentId);
                    values.put(ProvinceModelDao.Properties.CountryID.columnName, parentId);
                    values.put(ProvinceModelDao.Properties.ProvinceID.columnName, id);
                    values.put(ProvinceModelDao.Properties.ProvinceName.columnName, row[3]);
                    values.put(ProvinceModelDao.Properties.ProvinceNameTw.columnName, row[4]);
                    values.put(ProvinceModelDao.Properties.ProvinceNameUs.columnName, row[5]);
                    db.insert(ProvinceModelDao.TABLENAME, null, values);
                } else if ("city".equals(row[0])) {
                    cityProvince.put(id, parentId);
                    // Reads the map filled by earlier province rows, so a city row must come after
                    // the row of its province.
                    values.put(CityModelDao.Properties.CountryID.columnName, provinceCountry.get(parentId));
                    values.put(CityModelDao.Properties.ProvinceID.columnName, parentId);
                    values.put(CityModelDao.Properties.CityID.columnName, id);
                    values.put(CityModelDao.Properties.Name.columnName, row[3]);
                    values.put(CityModelDao.Properties.NameTw.columnName, row[4]);
                    values.put(CityModelDao.Properties.NameUs.columnName, row[5]);
                    db.insert(CityModelDao.TABLENAME, null, values);
                } else if ("district".equals(row[0])) {
                    // Example: after province 3 (country 1) and city 4 (province 3), a district
                    // with parent 4 gets province 3 from cityProvince and country 1 from
                    // provinceCountry. District rows must therefore follow their city rows.
                    long provinceId = cityProvince.get(parentId);
                    values.put(DistrictModelDao.Properties.CountryID.columnName, provinceCountry.get(provinceId));
                    values.put(DistrictModelDao.Properties.ProvinceID.columnName, provinceId);
                    values.put(DistrictModelDao.Properties.CityID.columnName, parentId);
                    values.put(DistrictModelDao.Properties.DistrictID.columnName, id);
                    values.put(DistrictModelDao.Properties.Name.columnName, row[3]);
                    values.put(DistrictModelDao.Properties.NameTw.columnName, row[4]);
                    values.put(DistrictModelDao.Properties.NameUs.columnName, row[5]);
                    db.insert(DistrictModelDao.TABLENAME, null, values);
                }
            }
            // Reached only when every line was handled without an exception. Without this call,
            // endTransaction discards the inserts.
            db.setTransactionSuccessful();
        } catch (IOException e) {
            // A missing or unreadable asset is rethrown unchecked, so opening the database fails
            // instead of succeeding with empty tables.
            throw new IllegalStateException("no " + DATA_FILE, e);
        } finally {
            // Ends the transaction before closing the reader. A failure to close is ignored,
            // because every row has already been handled.
            db.endTransaction();
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // nothing left to read
                }
            }
        }
    }

    /**
     * The four DAOs share mDaoSession and so use the one writable connection opened in the
     * constructor.
     */
    public CountryModelDao getCountryDao() {
        return mDaoSession.getCountryModelDao();
    }

    public ProvinceModelDao getProvinceModelDao() {
        return mDaoSession.getProvinceModelDao();
    }

    public CityModelDao getCityModelDao() {
        return mDaoSession.getCityModelDao();
    }

    public DistrictModelDao getDistrictModelDao() {
        return mDaoSession.getDistrictModelDao();
    }
}
