/*
 * Maps HAUserChange objects to and from rows of HAUSER_CHANGE through greenDAO's AbstractDao.
 * SQLite has no boolean type, so muted, uploaded and encrypted are written as 1 or 0 and read back
 * with non-zero tests. Nullable columns (id, device id, kind, timestamp) are left unbound when
 * null on write and checked with isNull on read. Properties ordinals, CREATE TABLE columns, bind
 * indexes (ordinal + 1) and cursor offsets (offset + ordinal) must stay in step.
 */
package gr.welrelin.evotion.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "HAUSER_CHANGE".
 */
public class HAUserChangeDao extends AbstractDao<HAUserChange, Long> {

    public static final String TABLENAME = "HAUSER_CHANGE";

    /**
     * Properties of entity HAUserChange.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The column name has doubled underscores, so code should take it from this property's
         * columnName rather than retype it.
         */
        public final static Property Hearing_AID_ID = new Property(1, String.class, "hearing_AID_ID", false, "HEARING__AID__ID");
        public final static Property Changed = new Property(2, String.class, "changed", false, "CHANGED");
        public final static Property Value = new Property(3, int.class, "value", false, "VALUE");
        /**
         * boolean properties sit in NOT NULL INTEGER columns holding 1 or 0.
         */
        public final static Property Muted = new Property(4, boolean.class, "muted", false, "MUTED");
        public final static Property Timestamp = new Property(5, Long.class, "timestamp", false, "TIMESTAMP");
        public final static Property Uploaded = new Property(6, boolean.class, "uploaded", false, "UPLOADED");
        public final static Property Encrypted = new Property(7, boolean.class, "encrypted", false, "ENCRYPTED");
    }

    public HAUserChangeDao(DaoConfig config) {
        super(config);
    }

    public HAUserChangeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is kept instead of making the statement fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY is the rowid alias, so an insert with no id gets the next row
        // id.
        db.execSQL("CREATE TABLE " + constraint + "\"HAUSER_CHANGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"HEARING__AID__ID\" TEXT," + // 1: hearing_AID_ID
                "\"CHANGED\" TEXT," + // 2: changed
                "\"VALUE\" INTEGER NOT NULL ," + // 3: value
                "\"MUTED\" INTEGER NOT NULL ," + // 4: muted
                "\"TIMESTAMP\" INTEGER," + // 5: timestamp
                "\"UPLOADED\" INTEGER NOT NULL ," + // 6: uploaded
                "\"ENCRYPTED\" INTEGER NOT NULL );"); // 7: encrypted
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HAUSER_CHANGE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HAUserChange entity) {
        // Nulls are skipped rather than bound, so old bindings on a reused statement must be
        // cleared, or they would carry over into this row.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // A null device id or kind leaves its index unbound, which stores NULL.
        String hearing_AID_ID = entity.getHearing_AID_ID();
        if (hearing_AID_ID != null) {
            stmt.bindString(2, hearing_AID_ID);
        }

        String changed = entity.getChanged();
        if (changed != null) {
            stmt.bindString(3, changed);
        }
        stmt.bindLong(4, entity.getValue());
        // For example, muted true is bound as 1 at index 5 and false as 0.
        stmt.bindLong(5, entity.getMuted() ? 1L: 0L);

        // timestamp stays null until HAUserChange.collected runs; until then the column is NULL.
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(6, timestamp);
        }
        stmt.bindLong(7, entity.getUploaded() ? 1L: 0L);
        stmt.bindLong(8, entity.getEncrypted() ? 1L: 0L);
    }

    /**
     * Same bindings for Android's SQLiteStatement, so keep both overloads identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, HAUserChange entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String hearing_AID_ID = entity.getHearing_AID_ID();
        if (hearing_AID_ID != null) {
            stmt.bindString(2, hearing_AID_ID);
        }

        String changed = entity.getChanged();
        if (changed != null) {
            stmt.bindString(3, changed);
        }
        stmt.bindLong(4, entity.getValue());
        stmt.bindLong(5, entity.getMuted() ? 1L: 0L);

        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            stmt.bindLong(6, timestamp);
        }
        stmt.bindLong(7, entity.getUploaded() ? 1L: 0L);
        stmt.bindLong(8, entity.getEncrypted() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the first column of this entity in the cursor row, and a NULL _id gives a null
        // key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public HAUserChange readEntity(Cursor cursor, int offset) {
        // Booleans are read with getShort(...) != 0, so 1 gives true and 0 false, while any other
        // non-zero value also gives true.
        HAUserChange entity = new HAUserChange( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // hearing_AID_ID
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // changed
            cursor.getInt(offset + 3), // value
            cursor.getShort(offset + 4) != 0, // muted
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // timestamp
            cursor.getShort(offset + 6) != 0, // uploaded
            cursor.getShort(offset + 7) != 0 // encrypted
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, HAUserChange entity, int offset) {
        // Overwrites every field of an existing instance, using the same conversions as the other
        // readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHearing_AID_ID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setChanged(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setValue(cursor.getInt(offset + 3));
        entity.setMuted(cursor.getShort(offset + 4) != 0);
        entity.setTimestamp(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setUploaded(cursor.getShort(offset + 6) != 0);
        entity.setEncrypted(cursor.getShort(offset + 7) != 0);
     }

    @Override
    protected final Long updateKeyAfterInsert(HAUserChange entity, long rowId) {
        // Since _id is the rowid alias, the insert's rowId is the key written back to the entity.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(HAUserChange entity) {
        // Returns null for a null entity, whereas hasKey below would throw instead.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(HAUserChange entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows AbstractDao updates for this entity.
        return true;
    }

}
