/*
 * Ties this package's DAO classes together for greenDAO. Static helpers create or drop every table
 * in one call. An instance built on an open SQLiteDatabase registers each DAO class, and its
 * sessions build their DAOs from the configurations gathered that way. On a new database, the
 * tables must be created before a session is used.
 */
package callara.client.android.library.db.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO: creates the tables and hands out sessions.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /** Creates all tables that do not exist yet. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        MessageModelDao.createTable(db, ifNotExists);
        ChatModelDao.createTable(db, ifNotExists);
        NoticeModelDao.createTable(db, ifNotExists);
        TaskModelDao.createTable(db, ifNotExists);
        UserModelDao.createTable(db, ifNotExists);
        CountryModelDao.createTable(db, ifNotExists);
        ProvinceModelDao.createTable(db, ifNotExists);
        CityModelDao.createTable(db, ifNotExists);
        DistrictModelDao.createTable(db, ifNotExists);
    }

    /**
     * Drops every table, so all rows in every table are lost. With ifExists false, the first
     * missing table raises an SQL error and the remaining drops do not run.
     */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        MessageModelDao.dropTable(db, ifExists);
        ChatModelDao.dropTable(db, ifExists);
        NoticeModelDao.dropTable(db, ifExists);
        TaskModelDao.dropTable(db, ifExists);
        UserModelDao.dropTable(db, ifExists);
        CountryModelDao.dropTable(db, ifExists);
        ProvinceModelDao.dropTable(db, ifExists);
        CityModelDao.dropTable(db, ifExists);
        DistrictModelDao.dropTable(db, ifExists);
    }

    /**
     * Each registerDaoClass adds that DAO's configuration to daoConfigMap, which both newSession
     * overloads pass on. A DAO left out here has no configuration there, even if createAllTables
     * made its table.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(MessageModelDao.class);
        registerDaoClass(ChatModelDao.class);
        registerDaoClass(NoticeModelDao.class);
        registerDaoClass(TaskModelDao.class);
        registerDaoClass(UserModelDao.class);
        registerDaoClass(CountryModelDao.class);
        registerDaoClass(ProvinceModelDao.class);
        registerDaoClass(CityModelDao.class);
        registerDaoClass(DistrictModelDao.class);
    }

    /**
     * With IdentityScopeType.Session, a row loaded twice within one session comes back as the same
     * cached object; the other overload lets the caller choose the scope.
     */
    @Override
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
