/*
 * Maps SettingsData objects to the two-column SETTINGS_DATA table for greenDAO's AbstractDao: a
 * nullable row id and a NOT NULL event duration. Binding, reading and the cursor offsets all
 * follow that order, with the id at position 0 and the duration at position 1. When an insert
 * leaves the id null, SQLite assigns it and updateKeyAfterInsert copies it back into the entity.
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
 * DAO for table "SETTINGS_DATA".
 */
public class SettingsDataDao extends AbstractDao<SettingsData, Long> {

    public static final String TABLENAME = "SETTINGS_DATA";

    /**
     * Properties of entity SettingsData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The property name is "Id" with a capital letter, matching the entity's getId and setId;
         * the column is still _id.
         */
        public final static Property Id = new Property(0, Long.class, "Id", true, "_id");
        /**
         * An int property has no null state, so the column is NOT NULL and is bound on every
         * write.
         */
        public final static Property EventDuration = new Property(1, int.class, "eventDuration", false, "EVENT_DURATION");
    }

    public SettingsDataDao(DaoConfig config) {
        super(config);
    }

    public SettingsDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes _id the SQLite row id, assigned automatically when left NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"SETTINGS_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: Id
                "\"EVENT_DURATION\" INTEGER NOT NULL );"); // 1: eventDuration
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SETTINGS_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SettingsData entity) {
        // The clear ensures an entity with a null id leaves parameter 1 NULL instead of reusing an
        // earlier binding.
        stmt.clearBindings();

        Long Id = entity.getId();
        if (Id != null) {
            stmt.bindLong(1, Id);
        }
        // Bound without a check because getEventDuration returns a primitive int.
        stmt.bindLong(2, entity.getEventDuration());
    }

    /**
     * Same bindings as the DatabaseStatement overload, for SQLiteStatement.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SettingsData entity) {
        stmt.clearBindings();

        Long Id = entity.getId();
        if (Id != null) {
            stmt.bindLong(1, Id);
        }
        stmt.bindLong(2, entity.getEventDuration());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public SettingsData readEntity(Cursor cursor, int offset) {
        // Only the id needs an isNull check; the duration column is NOT NULL and is read with
        // getInt directly.
        SettingsData entity = new SettingsData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // Id
            cursor.getInt(offset + 1) // eventDuration
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SettingsData entity, int offset) {
        // Refills an existing instance from the same two positions.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEventDuration(cursor.getInt(offset + 1));
     }

    @Override
    protected final Long updateKeyAfterInsert(SettingsData entity, long rowId) {
        // Writes the assigned row id back, so the entity can be updated afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(SettingsData entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SettingsData entity) {
        // Expects a non-null entity, and is true once an id has been assigned.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
