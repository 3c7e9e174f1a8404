/*
 * Maps WatchData readings to the eleven-column WATCH_DATA table for greenDAO's AbstractDao. The
 * id, two dates and six readings are nullable and are bound only when set, while the uploaded and
 * encrypted flags are always bound as 1 or 0. Property ordinals, bind indexes (ordinal plus one)
 * and cursor offsets (offset plus ordinal) all follow the column order in createTable, so
 * inserting or reordering a column means changing every one of these in step. An id left null on
 * insert is filled in by SQLite and copied back through updateKeyAfterInsert.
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
 * DAO for table "WATCH_DATA".
 */
public class WatchDataDao extends AbstractDao<WatchData, Long> {

    public static final String TABLENAME = "WATCH_DATA";

    /**
     * Properties of entity WatchData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Both date properties are Long and stored as nullable INTEGER columns; the table keeps
         * them as plain numbers without interpreting them.
         */
        public final static Property Measurement_DATE = new Property(1, Long.class, "measurement_DATE", false, "MEASUREMENT__DATE");
        /**
         * Each reading is a String and is stored as TEXT exactly as given, so the table enforces
         * no numeric format or range on it.
         */
        public final static Property Heart_RATE = new Property(2, String.class, "heart_RATE", false, "HEART__RATE");
        public final static Property Blood_PRESSURE = new Property(3, String.class, "blood_PRESSURE", false, "BLOOD__PRESSURE");
        public final static Property Respiratory_RATE = new Property(4, String.class, "respiratory_RATE", false, "RESPIRATORY__RATE");
        public final static Property Temperature = new Property(5, String.class, "temperature", false, "TEMPERATURE");
        public final static Property Skin_CONDUCTANCE = new Property(6, String.class, "skin_CONDUCTANCE", false, "SKIN__CONDUCTANCE");
        public final static Property Oxygenation = new Property(7, String.class, "oxygenation", false, "OXYGENATION");
        public final static Property Record_DATE = new Property(8, Long.class, "record_DATE", false, "RECORD__DATE");
        /**
         * The two boolean properties map to NOT NULL integer columns holding 1 or 0.
         */
        public final static Property Uploaded = new Property(9, boolean.class, "uploaded", false, "UPLOADED");
        public final static Property Encrypted = new Property(10, boolean.class, "encrypted", false, "ENCRYPTED");
    }

    public WatchDataDao(DaoConfig config) {
        super(config);
    }

    public WatchDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY is the SQLite row id, which is auto-assigned when an insert
        // leaves it NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"WATCH_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"MEASUREMENT__DATE\" INTEGER," + // 1: measurement_DATE
                "\"HEART__RATE\" TEXT," + // 2: heart_RATE
                "\"BLOOD__PRESSURE\" TEXT," + // 3: blood_PRESSURE
                "\"RESPIRATORY__RATE\" TEXT," + // 4: respiratory_RATE
                "\"TEMPERATURE\" TEXT," + // 5: temperature
                "\"SKIN__CONDUCTANCE\" TEXT," + // 6: skin_CONDUCTANCE
                "\"OXYGENATION\" TEXT," + // 7: oxygenation
                "\"RECORD__DATE\" INTEGER," + // 8: record_DATE
                "\"UPLOADED\" INTEGER NOT NULL ," + // 9: uploaded
                "\"ENCRYPTED\" INTEGER NOT NULL );"); // 10: encrypted
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WATCH_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WatchData entity) {
        // The clear is needed because a skipped null reading must end up NULL rather than keep the
        // value bound for the previous row.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // Bind indexes run from 1 to 11, one above each Property ordinal; measurement_DATE has
        // ordinal 1 and therefore index 2.
        Long measurement_DATE = entity.getMeasurement_DATE();
        if (measurement_DATE != null) {
            stmt.bindLong(2, measurement_DATE);
        }

        String heart_RATE = entity.getHeart_RATE();
        if (heart_RATE != null) {
            stmt.bindString(3, heart_RATE);
        }

        String blood_PRESSURE = entity.getBlood_PRESSURE();
        if (blood_PRESSURE != null) {
            stmt.bindString(4, blood_PRESSURE);
        }

        String respiratory_RATE = entity.getRespiratory_RATE();
        if (respiratory_RATE != null) {
            stmt.bindString(5, respiratory_RATE);
        }

        String temperature = entity.getTemperature();
        if (temperature != null) {
            stmt.bindString(6, temperature);
        }

        String skin_CONDUCTANCE = entity.getSkin_CONDUCTANCE();
        if (skin_CONDUCTANCE != null) {
            stmt.bindString(7, skin_CONDUCTANCE);
        }

        String oxygenation = entity.getOxygenation();
        if (oxygenation != null) {
            stmt.bindString(8, oxygenation);
        }

        Long record_DATE = entity.getRecord_DATE();
        if (record_DATE != null) {
            stmt.bindLong(9, record_DATE);
        }
        // The flags are bound unconditionally because their getters return primitives, so the NOT
        // NULL columns are always satisfied.
        stmt.bindLong(10, entity.getUploaded() ? 1L: 0L);
        stmt.bindLong(11, entity.getEncrypted() ? 1L: 0L);
    }

    /**
     * Identical to the DatabaseStatement overload, for SQLiteStatement; both must be kept in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, WatchData entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long measurement_DATE = entity.getMeasurement_DATE();
        if (measurement_DATE != null) {
            stmt.bindLong(2, measurement_DATE);
        }

        String heart_RATE = entity.getHeart_RATE();
        if (heart_RATE != null) {
            stmt.bindString(3, heart_RATE);
        }

        String blood_PRESSURE = entity.getBlood_PRESSURE();
        if (blood_PRESSURE != null) {
            stmt.bindString(4, blood_PRESSURE);
        }

        String respiratory_RATE = entity.getRespiratory_RATE();
        if (respiratory_RATE != null) {
            stmt.bindString(5, respiratory_RATE);
        }

        String temperature = entity.getTemperature();
        if (temperature != null) {
            stmt.bindString(6, temperature);
        }

        String skin_CONDUCTANCE = entity.getSkin_CONDUCTANCE();
        if (skin_CONDUCTANCE != null) {
            stmt.bindString(7, skin_CONDUCTANCE);
        }

        String oxygenation = entity.getOxygenation();
        if (oxygenation != null) {
            stmt.bindString(8, oxygenation);
        }

        Long record_DATE = entity.getRecord_DATE();
        if (record_DATE != null) {
            stmt.bindLong(9, record_DATE);
        }
        stmt.bindLong(10, entity.getUploaded() ? 1L: 0L);
        stmt.bindLong(11, entity.getEncrypted() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset marks the first column of this entity in the cursor row, which is the key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public WatchData readEntity(Cursor cursor, int offset) {
        // Each nullable column is tested with isNull so that a missing reading becomes null. The
        // flags at offset+9 and offset+10 are read with getShort, and any nonzero value counts as
        // true.
        WatchData entity = new WatchData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // measurement_DATE
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // heart_RATE
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // blood_PRESSURE
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // respiratory_RATE
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // temperature
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // skin_CONDUCTANCE
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // oxygenation
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // record_DATE
            cursor.getShort(offset + 9) != 0, // uploaded
            cursor.getShort(offset + 10) != 0 // encrypted
        );
        // The constructor arguments follow the column order, so the constructor's parameter order
        // has to match it as well.
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, WatchData entity, int offset) {
        // Refills an existing instance field by field, in the same offsets as the constructor
        // path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMeasurement_DATE(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setHeart_RATE(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBlood_PRESSURE(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setRespiratory_RATE(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTemperature(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSkin_CONDUCTANCE(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setOxygenation(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setRecord_DATE(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        // A stored 1 reads as true and a stored 0 as false, as do any other nonzero and zero
        // values respectively.
        entity.setUploaded(cursor.getShort(offset + 9) != 0);
        entity.setEncrypted(cursor.getShort(offset + 10) != 0);
     }

    @Override
    protected final Long updateKeyAfterInsert(WatchData entity, long rowId) {
        // Copies the row id SQLite assigned back into the entity, so later updates target that
        // row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(WatchData entity) {
        // Yields null for a null entity and for one not yet saved.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WatchData entity) {
        // Expects a non-null entity, and is true once the id is set.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class issue updates, for example after the uploaded or
        // encrypted flag changes.
        return true;
    }

}
