/*
 * Maps TTSNIHLEpisode objects to the TTSNIHLEPISODE SQLite table through greenDAO's AbstractDao,
 * keyed by a Long _id. createTable and dropTable manage the schema, the two bindValues variants
 * write an entity's fields into a statement, and the readEntity pair builds or refills an entity
 * from a cursor. The two lists and environmentalData have no column type of their own, so the
 * Storage converters turn them into TEXT on write and back on read. Bind positions 1 to 10, cursor
 * offsets 0 to 9 and the Properties ordinals all follow the same column order, so a column change
 * must touch every one of them.
 */
package gr.welrelin.evotion.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import gr.welrelin.evotion.util.Storage;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class TTSNIHLEpisodeDao extends AbstractDao<TTSNIHLEpisode, Long> {

    public static final String TABLENAME = "TTSNIHLEPISODE";
    /**
     * Each list or object column gets its own converter, so each round-trips through TEXT; the two
     * list converters are built the same way.
     */
    private final Storage.ListConverter sensor_DATAConverter = new Storage.ListConverter<>();
    private final Storage.ListConverter haEnvironmentDataConverter = new Storage.ListConverter<>();
    private final Storage.EnvironmentalDataConverter environmentalDataConverter = new Storage.EnvironmentalDataConverter();

    public TTSNIHLEpisodeDao(DaoConfig config) {
        super(config);
    }

    public TTSNIHLEpisodeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Builds the table with _id as INTEGER PRIMARY KEY, which SQLite treats as the rowid, and the
     * two flags as NOT NULL integers; with ifNotExists true, both statements do nothing on a
     * database that already has the table and index.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TTSNIHLEPISODE\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"START__TIME\" TEXT," +
                "\"END__TIME\" TEXT," +
                "\"RECORD__DATE\" TEXT," +
                "\"EPISODE__TYPE\" TEXT," +
                "\"SENSOR__DATA\" TEXT," +
                "\"HA_ENVIRONMENT_DATA\" TEXT," +
                "\"ENVIRONMENTAL_DATA\" TEXT," +
                "\"UPLOADED\" INTEGER NOT NULL ," +
                "\"ENCRYPTED\" INTEGER NOT NULL );");
        // Indexes UPLOADED so lookups by upload state need not scan the whole table.
        db.execSQL("CREATE INDEX " + constraint + "IDX_TTSNIHLEPISODE_UPLOADED ON \"TTSNIHLEPISODE\"" +
                " (\"UPLOADED\" ASC);");
    }

    /**
     * With ifExists false, the statement fails if the table is missing.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TTSNIHLEPISODE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TTSNIHLEpisode entity) {
        // greenDAO reuses statements, and bindings persist until cleared, so without this a null
        // field would keep the previous entity's value instead of being written as NULL.
        stmt.clearBindings();

        // A null Id leaves position 1 unbound, so SQLite assigns the next rowid on insert, and
        // updateKeyAfterInsert copies it back.
        Long Id = entity.getId();
        if (Id != null) {
            stmt.bindLong(1, Id);
        }

        String start_TIME = entity.getStart_TIME();
        if (start_TIME != null) {
            stmt.bindString(2, start_TIME);
        }

        String end_TIME = entity.getEnd_TIME();
        if (end_TIME != null) {
            stmt.bindString(3, end_TIME);
        }

        String record_DATE = entity.getRecord_DATE();
        if (record_DATE != null) {
            stmt.bindString(4, record_DATE);
        }

        String episode_TYPE = entity.getEpisode_TYPE();
        if (episode_TYPE != null) {
            stmt.bindString(5, episode_TYPE);
        }

        // Bind positions are 1-based: sensor_DATA goes to position 6, while readEntity reads it at
        // offset + 5.
        List<WatchData> sensor_DATA = entity.getSensor_DATA();
        if (sensor_DATA != null) {
            stmt.bindString(6, sensor_DATAConverter.convertToDatabaseValue(sensor_DATA));
        }

        List<HAEnvironmentData> haEnvironmentData = entity.getHaEnvironmentData();
        if (haEnvironmentData != null) {
            stmt.bindString(7, haEnvironmentDataConverter.convertToDatabaseValue(haEnvironmentData));
        }

        EnvironmentalData environmentalData = entity.getEnvironmentalData();
        if (environmentalData != null) {
            stmt.bindString(8, environmentalDataConverter.convertToDatabaseValue(environmentalData));
        }
        // Booleans are stored as 1 or 0 and always bound, matching the NOT NULL columns.
        stmt.bindLong(9, entity.getUploaded() ? 1L : 0L);
        stmt.bindLong(10, entity.getEncrypted() ? 1L : 0L);
    }

    /**
     * Same bindings as the variant above, for the platform SQLiteStatement type; the two must be
     * changed together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TTSNIHLEpisode entity) {
        stmt.clearBindings();

        Long Id = entity.getId();
        if (Id != null) {
            stmt.bindLong(1, Id);
        }

        String start_TIME = entity.getStart_TIME();
        if (start_TIME != null) {
            stmt.bindString(2, start_TIME);
        }

        String end_TIME = entity.getEnd_TIME();
        if (end_TIME != null) {
            stmt.bindString(3, end_TIME);
        }

        String record_DATE = entity.getRecord_DATE();
        if (record_DATE != null) {
            stmt.bindString(4, record_DATE);
        }

        String episode_TYPE = entity.getEpisode_TYPE();
        if (episode_TYPE != null) {
            stmt.bindString(5, episode_TYPE);
        }

        List<WatchData> sensor_DATA = entity.getSensor_DATA();
        if (sensor_DATA != null) {
            stmt.bindString(6, sensor_DATAConverter.convertToDatabaseValue(sensor_DATA));
        }

        List<HAEnvironmentData> haEnvironmentData = entity.getHaEnvironmentData();
        if (haEnvironmentData != null) {
            stmt.bindString(7, haEnvironmentDataConverter.convertToDatabaseValue(haEnvironmentData));
        }

        EnvironmentalData environmentalData = entity.getEnvironmentalData();
        if (environmentalData != null) {
            stmt.bindString(8, environmentalDataConverter.convertToDatabaseValue(environmentalData));
        }
        stmt.bindLong(9, entity.getUploaded() ? 1L : 0L);
        stmt.bindLong(10, entity.getEncrypted() ? 1L : 0L);
    }

    /**
     * The key is the first column of the row segment that starts at offset; a NULL there yields
     * null.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Reads the ten columns from offset onward; a NULL text column gives null, a NULL list or
     * object column gives null rather than an empty value, and the flags treat any nonzero value
     * as true.
     */
    @Override
    public TTSNIHLEpisode readEntity(Cursor cursor, int offset) {
        TTSNIHLEpisode entity = new TTSNIHLEpisode( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // Id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // start_TIME
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // end_TIME
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // record_DATE
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // episode_TYPE
                cursor.isNull(offset + 5) ? null : sensor_DATAConverter.convertToEntityProperty(cursor.getString(offset + 5)), // sensor_DATA
                cursor.isNull(offset + 6) ? null : haEnvironmentDataConverter.convertToEntityProperty(cursor.getString(offset + 6)), // haEnvironmentData
                cursor.isNull(offset + 7) ? null : environmentalDataConverter.convertToEntityProperty(cursor.getString(offset + 7)), // environmentalData
                cursor.getShort(offset + 8) != 0, // uploaded
                cursor.getShort(offset + 9) != 0 // encrypted
        );
        return entity;
    }

    /**
     * Refills an existing entity in place with the same column reads as the constructor path.
     */
    @Override
    public void readEntity(Cursor cursor, TTSNIHLEpisode entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStart_TIME(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEnd_TIME(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setRecord_DATE(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEpisode_TYPE(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSensor_DATA(cursor.isNull(offset + 5) ? null : sensor_DATAConverter.convertToEntityProperty(cursor.getString(offset + 5)));
        entity.setHaEnvironmentData(cursor.isNull(offset + 6) ? null : haEnvironmentDataConverter.convertToEntityProperty(cursor.getString(offset + 6)));
        entity.setEnvironmentalData(cursor.isNull(offset + 7) ? null : environmentalDataConverter.convertToEntityProperty(cursor.getString(offset + 7)));
        entity.setUploaded(cursor.getShort(offset + 8) != 0);
        entity.setEncrypted(cursor.getShort(offset + 9) != 0);
    }

    /**
     * Writes the SQLite row id into the entity so later updates and deletes find the same row.
     */
    @Override
    protected final Long updateKeyAfterInsert(TTSNIHLEpisode entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns null for a null entity or for one not yet inserted.
     */
    @Override
    public Long getKey(TTSNIHLEpisode entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TTSNIHLEpisode entity) {
        return entity.getId() != null;
    }

    /**
     * Allows greenDAO to update rows of this table in place.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Column metadata for query building; the list and object columns are typed String because
     * they are stored as converted text.
     */
    public static class Properties {
        /**
         * The only primary-key property, mapped to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "Id", true, "_id");
        public final static Property Start_TIME = new Property(1, String.class, "start_TIME", false, "START__TIME");
        public final static Property End_TIME = new Property(2, String.class, "end_TIME", false, "END__TIME");
        public final static Property Record_DATE = new Property(3, String.class, "record_DATE", false, "RECORD__DATE");
        public final static Property Episode_TYPE = new Property(4, String.class, "episode_TYPE", false, "EPISODE__TYPE");
        public final static Property Sensor_DATA = new Property(5, String.class, "sensor_DATA", false, "SENSOR__DATA");
        public final static Property HaEnvironmentData = new Property(6, String.class, "haEnvironmentData", false, "HA_ENVIRONMENT_DATA");
        public final static Property EnvironmentalData = new Property(7, String.class, "environmentalData", false, "ENVIRONMENTAL_DATA");
        public final static Property Uploaded = new Property(8, boolean.class, "uploaded", false, "UPLOADED");
        public final static Property Encrypted = new Property(9, boolean.class, "encrypted", false, "ENCRYPTED");
    }

}
