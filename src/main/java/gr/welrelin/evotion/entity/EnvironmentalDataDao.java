/*
 * Maps EnvironmentalData objects to rows of the ENVIRONMENTAL_DATA SQLite table for greenDAO. The
 * bind methods copy an entity's fields into insert or update statement parameters, and the read
 * methods rebuild entities from cursor rows. Properties, createTable, both bindValues overloads
 * and both readEntity methods share one column order, so a column added or moved must change in
 * all of them together. The route list and current location become TEXT through the Storage
 * converters on write and are parsed back on read. The key is the SQLite row id, copied into the
 * entity after an insert.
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
 * DAO for table "ENVIRONMENTAL_DATA".
 */
public class EnvironmentalDataDao extends AbstractDao<EnvironmentalData, Long> {

    public static final String TABLENAME = "ENVIRONMENTAL_DATA";

    /**
     * Properties of entity EnvironmentalData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 4 are the zero-based cursor positions used by readEntity; the bind methods
         * use the same column plus one, because statement parameters start at 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Routes = new Property(1, String.class, "Routes", false, "ROUTES");
        public final static Property CurrentLocation = new Property(2, String.class, "currentLocation", false, "CURRENT_LOCATION");
        public final static Property Record_DATE = new Property(3, Long.class, "record_DATE", false, "RECORD__DATE");
        /**
         * A primitive boolean, so its column is NOT NULL and is always bound as 0 or 1.
         */
        public final static Property Uploaded = new Property(4, boolean.class, "uploaded", false, "UPLOADED");
    }

    /**
     * Turns the Routes list of CurrentLocation into one string for the ROUTES column and back;
     * this one instance serves every row the DAO reads or writes.
     */
    private final Storage.ListConverter RoutesConverter = new Storage.ListConverter();
    private final Storage.CurrentLocationConverter currentLocationConverter = new Storage.CurrentLocationConverter();


    public EnvironmentalDataDao(DaoConfig config) {
        super(config);
    }
    
    public EnvironmentalDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so a call on a
        // database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, which SQLite uses as the row id, so an insert with no id
        // bound gets a new unique id.
        db.execSQL("CREATE TABLE " + constraint + "\"ENVIRONMENTAL_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"ROUTES\" TEXT," + // 1: Routes
                "\"CURRENT_LOCATION\" TEXT," + // 2: currentLocation
                "\"RECORD__DATE\" INTEGER," + // 3: record_DATE
                "\"UPLOADED\" INTEGER NOT NULL );"); // 4: uploaded
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ENVIRONMENTAL_DATA\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, EnvironmentalData entity) {
        // Clearing first matters because a reused statement may still hold the previous entity's
        // values; a null field below is skipped, and only this clear makes it store NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, so SQLite assigns the next row id, which
        // updateKeyAfterInsert then copies back into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        List<CurrentLocation> Routes = entity.getRoutes();
        if (Routes != null) {
            stmt.bindString(2, RoutesConverter.convertToDatabaseValue(Routes));
        }
 
        CurrentLocation currentLocation = entity.getCurrentLocation();
        if (currentLocation != null) {
            stmt.bindString(3, currentLocationConverter.convertToDatabaseValue(currentLocation));
        }
 
        Long record_DATE = entity.getRecord_DATE();
        if (record_DATE != null) {
            stmt.bindLong(4, record_DATE);
        }
        // true is stored as 1 and false as 0; readEntity turns any non-zero value back into true.
        stmt.bindLong(5, entity.getUploaded() ? 1L: 0L);
    }

    /**
     * Same binding as the DatabaseStatement overload, for the Android SQLiteStatement type; the
     * two must stay identical and follow the column order.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, EnvironmentalData entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        List<CurrentLocation> Routes = entity.getRoutes();
        if (Routes != null) {
            stmt.bindString(2, RoutesConverter.convertToDatabaseValue(Routes));
        }
 
        CurrentLocation currentLocation = entity.getCurrentLocation();
        if (currentLocation != null) {
            stmt.bindString(3, currentLocationConverter.convertToDatabaseValue(currentLocation));
        }
 
        Long record_DATE = entity.getRecord_DATE();
        if (record_DATE != null) {
            stmt.bindLong(4, record_DATE);
        }
        stmt.bindLong(5, entity.getUploaded() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the key is at offset +
        // 0; a NULL _id yields null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EnvironmentalData readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order, which matches the columns; with
        // offset 2, for example, id comes from column 2 and uploaded from column 6. A NULL text
        // column gives a null field without calling its converter.
        EnvironmentalData entity = new EnvironmentalData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : RoutesConverter.convertToEntityProperty(cursor.getString(offset + 1)), // Routes
            cursor.isNull(offset + 2) ? null : currentLocationConverter.convertToEntityProperty(cursor.getString(offset + 2)), // currentLocation
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // record_DATE
            cursor.getShort(offset + 4) != 0 // uploaded
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EnvironmentalData entity, int offset) {
        // Overwrites every field of an existing object, using the same column mapping and null
        // handling as the constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRoutes(cursor.isNull(offset + 1) ? null : RoutesConverter.convertToEntityProperty(cursor.getString(offset + 1)));
        entity.setCurrentLocation(cursor.isNull(offset + 2) ? null : currentLocationConverter.convertToEntityProperty(cursor.getString(offset + 2)));
        entity.setRecord_DATE(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setUploaded(cursor.getShort(offset + 4) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(EnvironmentalData entity, long rowId) {
        // Example: an entity inserted with a null id and stored at row 42 gets id 42, and 42 is
        // returned as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EnvironmentalData entity) {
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
    public boolean hasKey(EnvironmentalData entity) {
        // True once an id is set, either by the caller or by updateKeyAfterInsert after an insert.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
