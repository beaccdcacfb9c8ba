package callara.client.android.library.db;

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

/**
 * The shared database of countries, provinces, cities and districts, for every account.
 */
public class LocalCountrySqliteHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "countries.db";

    private static LocalCountrySqliteHelper sInstance;

    private final DaoSession mDaoSession;

    public static synchronized LocalCountrySqliteHelper getCountriesInstance() {
        if (sInstance == null) {
            sInstance = new LocalCountrySqliteHelper(BaseApplication.app);
        }
        return sInstance;
    }

    private LocalCountrySqliteHelper(Context context) {
        super(context, DB_NAME, null, DaoMaster.SCHEMA_VERSION);
        mDaoSession = new DaoMaster(getWritableDatabase()).newSession();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        CountryModelDao.createTable(db, true);
        ProvinceModelDao.createTable(db, true);
        CityModelDao.createTable(db, true);
        DistrictModelDao.createTable(db, true);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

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
