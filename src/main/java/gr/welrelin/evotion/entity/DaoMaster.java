/*
 * Ties greenDAO schema version 1 to the DAOs of twelve entity tables. It registers each DAO for
 * new sessions and creates or drops every table in one call. OpenHelper creates the tables when a
 * database file is first made. DevOpenHelper answers any version upgrade by dropping every table
 * and creating it again, which loses all stored rows.
 */
package gr.welrelin.evotion.entity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helper; a database created under an older version triggers onUpgrade.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists true, tables that already exist are skipped and their rows stay as they
        // are.
        BondedBluetoothDeviceDao.createTable(db, ifNotExists);
        CurrentLocationDao.createTable(db, ifNotExists);
        EnvironmentalDataDao.createTable(db, ifNotExists);
        HAEnvironmentDataDao.createTable(db, ifNotExists);
        HASoundVariablesDao.createTable(db, ifNotExists);
        HAUserChangeDao.createTable(db, ifNotExists);
        KeyChainDao.createTable(db, ifNotExists);
        NotificationMessageDao.createTable(db, ifNotExists);
        ProblemReportDao.createTable(db, ifNotExists);
        SettingsDataDao.createTable(db, ifNotExists);
        TTSNIHLEpisodeDao.createTable(db, ifNotExists);
        WatchDataDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        BondedBluetoothDeviceDao.dropTable(db, ifExists);
        CurrentLocationDao.dropTable(db, ifExists);
        EnvironmentalDataDao.dropTable(db, ifExists);
        HAEnvironmentDataDao.dropTable(db, ifExists);
        HASoundVariablesDao.dropTable(db, ifExists);
        HAUserChangeDao.dropTable(db, ifExists);
        KeyChainDao.dropTable(db, ifExists);
        NotificationMessageDao.dropTable(db, ifExists);
        ProblemReportDao.dropTable(db, ifExists);
        SettingsDataDao.dropTable(db, ifExists);
        TTSNIHLEpisodeDao.dropTable(db, ifExists);
        WatchDataDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the platform database in greenDAO's StandardDatabase.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Registering each DAO class builds the config that sessions made by newSession are given.
        registerDaoClass(BondedBluetoothDeviceDao.class);
        registerDaoClass(CurrentLocationDao.class);
        registerDaoClass(EnvironmentalDataDao.class);
        registerDaoClass(HAEnvironmentDataDao.class);
        registerDaoClass(HASoundVariablesDao.class);
        registerDaoClass(HAUserChangeDao.class);
        registerDaoClass(KeyChainDao.class);
        registerDaoClass(NotificationMessageDao.class);
        registerDaoClass(ProblemReportDao.class);
        registerDaoClass(SettingsDataDao.class);
        registerDaoClass(TTSNIHLEpisodeDao.class);
        registerDaoClass(WatchDataDao.class);
    }

    public DaoSession newSession() {
        // Session scope: within one session, loading the same key again returns the same cached
        // entity object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /** Creates all tables in {@link #onCreate(Database)}. */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // Passes false, so plain CREATE TABLE is used, as this runs only for a new database
            // file.
            createAllTables(db, false);
        }
    }

    /** Drops and recreates all tables on upgrade. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Every table is dropped, so all stored locations, reports and other data are lost on
            // an upgrade.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
