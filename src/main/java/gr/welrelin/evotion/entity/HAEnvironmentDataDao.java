/*
 * Maps HAEnvironmentData objects to rows of the HAENVIRONMENT_DATA SQLite table for greenDAO. The
 * bind methods copy an entity's fields into insert or update statement parameters, and the read
 * methods rebuild entities from cursor rows. Properties, createTable, both bindValues overloads
 * and both readEntity methods share one column order, so all of them must change together. The
 * sound parameter list is stored as TEXT through Storage.ListConverter and booleans as 0 or 1. The
 * key is the SQLite row id, copied into the entity after an insert, and an index on UPLOADED is
 * created with the table.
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

/**
 * DAO for table "HAENVIRONMENT_DATA".
 */
public class HAEnvironmentDataDao extends AbstractDao<HAEnvironmentData, Long> {

    public static final String TABLENAME = "HAENVIRONMENT_DATA";

    /**
     * Properties of entity HAEnvironmentData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 7 are the zero-based cursor positions used by readEntity; the bind methods
         * use the same column plus one, because statement parameters start at 1.
         */
        public final static Property Id = new Property(0, Long.class, "Id", true, "_id");
        public final static Property Record_DATE = new Property(1, String.class, "record_DATE", false, "RECORD__DATE");
        public final static Property Hearing_AID_ID = new Property(2, String.class, "hearing_AID_ID", false, "HEARING__AID__ID");
        /**
         * A primitive int, so its column is NOT NULL and is always bound, with 0 for a field never
         * set.
         */
        public final static Property EnvironmentClassificationUnit = new Property(3, int.class, "environmentClassificationUnit", false, "ENVIRONMENT_CLASSIFICATION_UNIT");
        public final static Property SoundParameters = new Property(4, String.class, "soundParameters", false, "SOUND_PARAMETERS");
        public final static Property Type = new Property(5, int.class, "type", false, "TYPE");
        public final static Property Uploaded = new Property(6, boolean.class, "uploaded", false, "UPLOADED");
        public final static Property Encrypted = new Property(7, boolean.class, "encrypted", false, "ENCRYPTED");
    }

    /**
     * Turns the List<Double> of sound parameters into one string for SOUND_PARAMETERS and back;
     * this one instance serves every row the DAO reads or writes.
     */
    private final Storage.ListConverter soundParametersConverter = new Storage.ListConverter();


    public HAEnvironmentDataDao(DaoConfig config) {
        super(config);
    }
    
    public HAEnvironmentDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same IF NOT EXISTS prefix goes on both the table and the UPLOADED index, so a repeat
        // call skips both instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, which SQLite uses as the row id, so an insert with no id
        // bound gets a new unique id. The index on UPLOADED lets queries that filter on that flag
        // avoid scanning the whole table.
        db.execSQL("CREATE TABLE " + constraint + "\"HAENVIRONMENT_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: Id
                "\"RECORD__DATE\" TEXT," + // 1: record_DATE
                "\"HEARING__AID__ID\" TEXT," + // 2: hearing_AID_ID
                "\"ENVIRONMENT_CLASSIFICATION_UNIT\" INTEGER NOT NULL ," + // 3: environmentClassificationUnit
                "\"SOUND_PARAMETERS\" TEXT," + // 4: soundParameters
                "\"TYPE\" INTEGER NOT NULL ," + // 5: type
                "\"UPLOADED\" INTEGER NOT NULL ," + // 6: uploaded
                "\"ENCRYPTED\" INTEGER NOT NULL );"); // 7: encrypted
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "IDX_HAENVIRONMENT_DATA_UPLOADED ON \"HAENVIRONMENT_DATA\"" +
                " (\"UPLOADED\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // In SQLite, dropping the table also removes its UPLOADED index.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HAENVIRONMENT_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HAEnvironmentData entity) {
        // Clearing first matters because a reused statement may still hold the previous entity's
        // values; a null field below is skipped, and only this clear makes it store NULL.
        stmt.clearBindings();
 
        Long Id = entity.getId();
        // A null Id leaves parameter 1 unbound, so SQLite assigns the next row id, which
        // updateKeyAfterInsert copies back.
        if (Id != null) {
            stmt.bindLong(1, Id);
        }
 
        String record_DATE = entity.getRecord_DATE();
        if (record_DATE != null) {
            stmt.bindString(2, record_DATE);
        }
 
        String hearing_AID_ID = entity.getHearing_AID_ID();
        if (hearing_AID_ID != null) {
            stmt.bindString(3, hearing_AID_ID);
        }
        // The int and boolean fields need no null check and are always bound, which their NOT NULL
        // columns require.
        stmt.bindLong(4, entity.getEnvironmentClassificationUnit());
 
        List<Double> soundParameters = entity.getSoundParameters();
        if (soundParameters != null) {
            stmt.bindString(5, soundParametersConverter.convertToDatabaseValue(soundParameters));
        }
        stmt.bindLong(6, entity.getType());
        // true becomes 1 and false 0; readEntity turns any non-zero value back into true.
        stmt.bindLong(7, entity.getUploaded() ? 1L: 0L);
        stmt.bindLong(8, entity.getEncrypted() ? 1L: 0L);
    }

    /**
     * Same binding as the DatabaseStatement overload, for the Android SQLiteStatement type; the
     * two must stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, HAEnvironmentData entity) {
        stmt.clearBindings();
 
        Long Id = entity.getId();
        if (Id != null) {
            stmt.bindLong(1, Id);
        }
 
        String record_DATE = entity.getRecord_DATE();
        if (record_DATE != null) {
            stmt.bindString(2, record_DATE);
        }
 
        String hearing_AID_ID = entity.getHearing_AID_ID();
        if (hearing_AID_ID != null) {
            stmt.bindString(3, hearing_AID_ID);
        }
        stmt.bindLong(4, entity.getEnvironmentClassificationUnit());
 
        List<Double> soundParameters = entity.getSoundParameters();
        if (soundParameters != null) {
            stmt.bindString(5, soundParametersConverter.convertToDatabaseValue(soundParameters));
        }
        stmt.bindLong(6, entity.getType());
        stmt.bindLong(7, entity.getUploaded() ? 1L: 0L);
        stmt.bindLong(8, entity.getEncrypted() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the key is at offset +
        // 0; a NULL _id yields null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public HAEnvironmentData readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's order, which matches the columns; encrypted, for
        // example, is read from column 7 when offset is 0 and from column 10 when offset is 3. A
        // NULL text column gives null without calling the converter.
        HAEnvironmentData entity = new HAEnvironmentData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // Id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // record_DATE
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // hearing_AID_ID
            cursor.getInt(offset + 3), // environmentClassificationUnit
            cursor.isNull(offset + 4) ? null : soundParametersConverter.convertToEntityProperty(cursor.getString(offset + 4)), // soundParameters
            cursor.getInt(offset + 5), // type
            cursor.getShort(offset + 6) != 0, // uploaded
            cursor.getShort(offset + 7) != 0 // encrypted
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HAEnvironmentData entity, int offset) {
        // Overwrites every field of an existing object, using the same column mapping and null
        // handling as the constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRecord_DATE(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setHearing_AID_ID(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEnvironmentClassificationUnit(cursor.getInt(offset + 3));
        entity.setSoundParameters(cursor.isNull(offset + 4) ? null : soundParametersConverter.convertToEntityProperty(cursor.getString(offset + 4)));
        entity.setType(cursor.getInt(offset + 5));
        entity.setUploaded(cursor.getShort(offset + 6) != 0);
        entity.setEncrypted(cursor.getShort(offset + 7) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(HAEnvironmentData entity, long rowId) {
        // Example: an entity inserted with a null Id and stored at row 42 gets Id 42, and 42 is
        // returned as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(HAEnvironmentData entity) {
        // A null entity gives a null key; hasKey below instead calls getId directly, so it needs a
        // non-null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(HAEnvironmentData entity) {
        // True once an Id is set, either by the caller or by updateKeyAfterInsert after an insert.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
