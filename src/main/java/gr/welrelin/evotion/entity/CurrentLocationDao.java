/*
 * Maps CurrentLocation to the CURRENT_LOCATION table for greenDAO. The Properties ordinals, the
 * column order in createTable, the bind indexes and the cursor offsets all follow one order, id
 * first and encrypted last. On insert, bindValues writes an entity into a statement, leaving the
 * id unbound when it is null so SQLite picks the row id, and updateKeyAfterInsert copies that id
 * back. Reads go through readEntity. Changing a column means changing all four of these places
 * together.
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
 * DAO for table "CURRENT_LOCATION".
 */
public class CurrentLocationDao extends AbstractDao<CurrentLocation, Long> {

    public static final String TABLENAME = "CURRENT_LOCATION";

    /**
     * Properties of entity CurrentLocation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the primary key, mapped to the column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Latitude = new Property(1, double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(2, double.class, "longitude", false, "LONGITUDE");
        /**
         * Raw SQL must use the column name as spelled here, with doubled underscores.
         */
        public final static Property Location_RECORD_TIME = new Property(3, Long.class, "location_RECORD_TIME", false, "LOCATION__RECORD__TIME");
        public final static Property Uploaded = new Property(4, boolean.class, "uploaded", false, "UPLOADED");
        public final static Property Encrypted = new Property(5, boolean.class, "encrypted", false, "ENCRYPTED");
    }

    public CurrentLocationDao(DaoConfig config) {
        super(config);
    }

    public CurrentLocationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY is SQLite's row id, assigned when an insert leaves it NULL.
        // Booleans are stored as INTEGER 0 or 1, and only the record time may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"CURRENT_LOCATION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"LATITUDE\" REAL NOT NULL ," + // 1: latitude
                "\"LONGITUDE\" REAL NOT NULL ," + // 2: longitude
                "\"LOCATION__RECORD__TIME\" INTEGER," + // 3: location_RECORD_TIME
                "\"UPLOADED\" INTEGER NOT NULL ," + // 4: uploaded
                "\"ENCRYPTED\" INTEGER NOT NULL );"); // 5: encrypted
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CURRENT_LOCATION\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CurrentLocation entity) {
        // Clearing first keeps a previous entity's values out of the slots left unbound for a null
        // id or time.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bind indexes start at 1, so each one is the property ordinal plus one.
        stmt.bindDouble(2, entity.getLatitude());
        stmt.bindDouble(3, entity.getLongitude());

        Long location_RECORD_TIME = entity.getLocation_RECORD_TIME();
        if (location_RECORD_TIME != null) {
            stmt.bindLong(4, location_RECORD_TIME);
        }
        stmt.bindLong(5, entity.getUploaded() ? 1L: 0L);
        stmt.bindLong(6, entity.getEncrypted() ? 1L: 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CurrentLocation entity) {
        // Same binding as above, for a plain SQLiteStatement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindDouble(2, entity.getLatitude());
        stmt.bindDouble(3, entity.getLongitude());

        Long location_RECORD_TIME = entity.getLocation_RECORD_TIME();
        if (location_RECORD_TIME != null) {
            stmt.bindLong(4, location_RECORD_TIME);
        }
        stmt.bindLong(5, entity.getUploaded() ? 1L: 0L);
        stmt.bindLong(6, entity.getEncrypted() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor; column offset+0 is _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public CurrentLocation readEntity(Cursor cursor, int offset) {
        // Columns are read in ordinal order; a stored 0 or 1 becomes false or true through
        // getShort != 0.
        CurrentLocation entity = new CurrentLocation( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getDouble(offset + 1), // latitude
            cursor.getDouble(offset + 2), // longitude
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // location_RECORD_TIME
            cursor.getShort(offset + 4) != 0, // uploaded
            cursor.getShort(offset + 5) != 0 // encrypted
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CurrentLocation entity, int offset) {
        // Fills an existing entity in place, with the same reads as above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLatitude(cursor.getDouble(offset + 1));
        entity.setLongitude(cursor.getDouble(offset + 2));
        entity.setLocation_RECORD_TIME(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setUploaded(cursor.getShort(offset + 4) != 0);
        entity.setEncrypted(cursor.getShort(offset + 5) != 0);
     }

    @Override
    protected final Long updateKeyAfterInsert(CurrentLocation entity, long rowId) {
        // Example: an insert with a null id gets row id 7 from SQLite, and the entity's id then
        // becomes 7.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CurrentLocation entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CurrentLocation entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows greenDAO update calls on these entities.
        return true;
    }

}
