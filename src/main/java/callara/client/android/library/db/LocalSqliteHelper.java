/*
 * Gives each account its own database file, named from a fixed prefix and the account uuid. It
 * caches one DAO session per uuid so that later calls reuse the open connection.
 */
package callara.client.android.library.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import callara.client.android.library.BaseApplication;
import callara.client.android.library.db.dao.DaoMaster;
import callara.client.android.library.db.dao.DaoSession;

import java.util.HashMap;
import java.util.Map;

/**
 * One database per account (named by the account's uuid) holding its chats, messages, notices,
 * users and tasks; getInstance gives that database's DAO session, opened once.
 */
public class LocalSqliteHelper extends SQLiteOpenHelper {

    private static final Map<String, DaoSession> sSessions = new HashMap<String, DaoSession>();

    /**
     * Synchronized so that two threads asking for a new uuid at once cannot open the file twice.
     * The helper itself is not kept, only the session over its database.
     */
    public static synchronized DaoSession getInstance(String accountUuid) {
        DaoSession session = sSessions.get(accountUuid);
        if (session == null) {
            LocalSqliteHelper helper = new LocalSqliteHelper(BaseApplication.app, "petstar_" + accountUuid + ".db");
            session = new DaoMaster(helper.getWritableDatabase()).newSession();
            sSessions.put(accountUuid, session);
        }
        return session;
    }

    private LocalSqliteHelper(Context context, String name) {
        super(context, name, null, DaoMaster.SCHEMA_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DaoMaster.createAllTables(db, true);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Uses the same if-not-exists flag as onCreate, so only tables not yet present are added,
        // and existing tables keep their rows and columns.
        DaoMaster.createAllTables(db, true);
    }
}
