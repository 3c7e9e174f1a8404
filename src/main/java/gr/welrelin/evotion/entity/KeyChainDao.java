/*
 * Maps KeyChain objects to and from rows of KEY_CHAIN through greenDAO's AbstractDao, storing each
 * key as TEXT. The Storage converters run in both directions: bindValues calls
 * convertToDatabaseValue on each key, and both readEntity methods call convertToEntityProperty on
 * each column's text. A null key skips its converter on both paths, so the converters never
 * receive null here. Properties ordinals, bind indexes and cursor offsets must stay in step.
 */
package gr.welrelin.evotion.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import gr.welrelin.evotion.util.Storage;

import java.security.PrivateKey;
import java.security.PublicKey;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "KEY_CHAIN".
 */
public class KeyChainDao extends AbstractDao<KeyChain, Long> {

    public static final String TABLENAME = "KEY_CHAIN";

    /**
     * Properties of entity KeyChain.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Typed String, the stored column type, rather than the entity's PublicKey type.
         */
        public final static Property ServerPublicKey = new Property(1, String.class, "serverPublicKey", false, "SERVER_PUBLIC_KEY");
        public final static Property DevicePublicKey = new Property(2, String.class, "devicePublicKey", false, "DEVICE_PUBLIC_KEY");
        /**
         * Also typed String, matching its TEXT column, while the entity field is a PrivateKey.
         */
        public final static Property DevicePrivateKey = new Property(3, String.class, "devicePrivateKey", false, "DEVICE_PRIVATE_KEY");
    }

    /**
     * One converter per key column, created with the DAO and reused for every row it binds or
     * reads.
     */
    private final Storage.PublicKeyConverter serverPublicKeyConverter = new Storage.PublicKeyConverter();
    private final Storage.PublicKeyConverter devicePublicKeyConverter = new Storage.PublicKeyConverter();
    private final Storage.PrivateKeyConverter devicePrivateKeyConverter = new Storage.PrivateKeyConverter();

    public KeyChainDao(DaoConfig config) {
        super(config);
    }

    public KeyChainDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is kept instead of making the statement fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // All three key columns are nullable TEXT; _id as INTEGER PRIMARY KEY is the rowid alias,
        // so an unbound id gets a fresh key.
        db.execSQL("CREATE TABLE " + constraint + "\"KEY_CHAIN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SERVER_PUBLIC_KEY\" TEXT," + // 1: serverPublicKey
                "\"DEVICE_PUBLIC_KEY\" TEXT," + // 2: devicePublicKey
                "\"DEVICE_PRIVATE_KEY\" TEXT);"); // 3: devicePrivateKey
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"KEY_CHAIN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, KeyChain entity) {
        // Null keys are skipped rather than bound, so bindings left on a reused statement must be
        // cleared first.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // Each key is converted to text only when present; a null key leaves its index unbound and
        // the column NULL.
        PublicKey serverPublicKey = entity.getServerPublicKey();
        if (serverPublicKey != null) {
            stmt.bindString(2, serverPublicKeyConverter.convertToDatabaseValue(serverPublicKey));
        }

        PublicKey devicePublicKey = entity.getDevicePublicKey();
        if (devicePublicKey != null) {
            stmt.bindString(3, devicePublicKeyConverter.convertToDatabaseValue(devicePublicKey));
        }

        PrivateKey devicePrivateKey = entity.getDevicePrivateKey();
        if (devicePrivateKey != null) {
            stmt.bindString(4, devicePrivateKeyConverter.convertToDatabaseValue(devicePrivateKey));
        }
    }

    /**
     * Same conversions for Android's SQLiteStatement, so keep both overloads identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, KeyChain entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        PublicKey serverPublicKey = entity.getServerPublicKey();
        if (serverPublicKey != null) {
            stmt.bindString(2, serverPublicKeyConverter.convertToDatabaseValue(serverPublicKey));
        }

        PublicKey devicePublicKey = entity.getDevicePublicKey();
        if (devicePublicKey != null) {
            stmt.bindString(3, devicePublicKeyConverter.convertToDatabaseValue(devicePublicKey));
        }

        PrivateKey devicePrivateKey = entity.getDevicePrivateKey();
        if (devicePrivateKey != null) {
            stmt.bindString(4, devicePrivateKeyConverter.convertToDatabaseValue(devicePrivateKey));
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset points at this entity's first column, so offset+0 is _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public KeyChain readEntity(Cursor cursor, int offset) {
        // A NULL column gives a null key without calling the converter; otherwise the column text
        // is turned back into a key object.
        KeyChain entity = new KeyChain( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : serverPublicKeyConverter.convertToEntityProperty(cursor.getString(offset + 1)), // serverPublicKey
            cursor.isNull(offset + 2) ? null : devicePublicKeyConverter.convertToEntityProperty(cursor.getString(offset + 2)), // devicePublicKey
            cursor.isNull(offset + 3) ? null : devicePrivateKeyConverter.convertToEntityProperty(cursor.getString(offset + 3)) // devicePrivateKey
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, KeyChain entity, int offset) {
        // Overwrites every field of an existing instance, with the same null checks and
        // conversions.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setServerPublicKey(cursor.isNull(offset + 1) ? null : serverPublicKeyConverter.convertToEntityProperty(cursor.getString(offset + 1)));
        entity.setDevicePublicKey(cursor.isNull(offset + 2) ? null : devicePublicKeyConverter.convertToEntityProperty(cursor.getString(offset + 2)));
        entity.setDevicePrivateKey(cursor.isNull(offset + 3) ? null : devicePrivateKeyConverter.convertToEntityProperty(cursor.getString(offset + 3)));
     }

    @Override
    protected final Long updateKeyAfterInsert(KeyChain entity, long rowId) {
        // Since _id is the rowid alias, rowId is the new key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(KeyChain entity) {
        // Returns null for a null entity, whereas hasKey throws on one.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(KeyChain entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows AbstractDao updates for this entity.
        return true;
    }

}
