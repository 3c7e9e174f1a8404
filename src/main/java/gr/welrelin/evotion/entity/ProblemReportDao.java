/*
 * Maps ProblemReport objects to the PROBLEM_REPORT table for greenDAO's AbstractDao. The columns
 * are id, error type, record date, description, error code and upload flag, in the order that
 * Property ordinals, bind indexes (ordinal plus one) and cursor offsets follow. The ErrorType enum
 * goes through error_TYPEConverter to a TEXT column on write and back to an enum on read. The
 * boolean flag is stored as the integer 1 or 0. The nullable fields are bound only when set, while
 * the two primitive fields are always bound, which matches their NOT NULL columns.
 */
package gr.welrelin.evotion.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import gr.welrelin.evotion.app.enumeration.ErrorType;
import gr.welrelin.evotion.util.Storage;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PROBLEM_REPORT".
 */
public class ProblemReportDao extends AbstractDao<ProblemReport, Long> {

    public static final String TABLENAME = "PROBLEM_REPORT";

    /**
     * Properties of entity ProblemReport.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * The Property type is String because the column holds the converter's text form, not the
         * ErrorType itself.
         */
        public final static Property Error_TYPE = new Property(1, String.class, "error_TYPE", false, "ERROR__TYPE");
        public final static Property Record_DATE = new Property(2, Long.class, "record_DATE", false, "RECORD__DATE");
        public final static Property Description = new Property(3, String.class, "description", false, "DESCRIPTION");
        /**
         * Primitive int and boolean properties have no null state, so their columns are declared
         * NOT NULL.
         */
        public final static Property Error_CODE = new Property(4, int.class, "error_CODE", false, "ERROR__CODE");
        public final static Property Uploaded = new Property(5, boolean.class, "uploaded", false, "UPLOADED");
    }

    /**
     * Used by both bindValues overloads and both readEntity overloads; convertToDatabaseValue and
     * convertToEntityProperty must round-trip, or a stored report reads back with a different
     * type.
     */
    private final Storage.ErrorTypeConverter error_TYPEConverter = new Storage.ErrorTypeConverter();

    public ProblemReportDao(DaoConfig config) {
        super(config);
    }

    public ProblemReportDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // An insert that leaves ERROR__CODE or UPLOADED unbound would fail the NOT NULL
        // constraint, which is why bindValues binds them unconditionally.
        db.execSQL("CREATE TABLE " + constraint + "\"PROBLEM_REPORT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"ERROR__TYPE\" TEXT," + // 1: error_TYPE
                "\"RECORD__DATE\" INTEGER," + // 2: record_DATE
                "\"DESCRIPTION\" TEXT," + // 3: description
                "\"ERROR__CODE\" INTEGER NOT NULL ," + // 4: error_CODE
                "\"UPLOADED\" INTEGER NOT NULL );"); // 5: uploaded
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PROBLEM_REPORT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ProblemReport entity) {
        // The clear turns every skipped nullable field into NULL instead of leaving a value from
        // the previously bound report.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        ErrorType error_TYPE = entity.getError_TYPE();
        if (error_TYPE != null) {
            // The converter runs only on a non-null type; a null type stays unbound and is stored
            // as NULL.
            stmt.bindString(2, error_TYPEConverter.convertToDatabaseValue(error_TYPE));
        }

        Long record_DATE = entity.getRecord_DATE();
        if (record_DATE != null) {
            stmt.bindLong(3, record_DATE);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }
        // Binds unconditionally because getError_CODE and getUploaded return primitives; true
        // becomes 1 and false becomes 0.
        stmt.bindLong(5, entity.getError_CODE());
        stmt.bindLong(6, entity.getUploaded() ? 1L: 0L);
    }

    /**
     * Mirrors the DatabaseStatement overload for SQLiteStatement, and both must change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ProblemReport entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        ErrorType error_TYPE = entity.getError_TYPE();
        if (error_TYPE != null) {
            stmt.bindString(2, error_TYPEConverter.convertToDatabaseValue(error_TYPE));
        }

        Long record_DATE = entity.getRecord_DATE();
        if (record_DATE != null) {
            stmt.bindLong(3, record_DATE);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }
        stmt.bindLong(5, entity.getError_CODE());
        stmt.bindLong(6, entity.getUploaded() ? 1L: 0L);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, which starts at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ProblemReport readEntity(Cursor cursor, int offset) {
        // The nullable columns pass through isNull first, and the error type is converted back to
        // an enum only when present. The NOT NULL columns are read directly.
        ProblemReport entity = new ProblemReport( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : error_TYPEConverter.convertToEntityProperty(cursor.getString(offset + 1)), // error_TYPE
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // record_DATE
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // description
            cursor.getInt(offset + 4), // error_CODE
            cursor.getShort(offset + 5) != 0 // uploaded
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ProblemReport entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Refills an existing report with the same conversions and order as the constructor path
        // above.
        entity.setError_TYPE(cursor.isNull(offset + 1) ? null : error_TYPEConverter.convertToEntityProperty(cursor.getString(offset + 1)));
        entity.setRecord_DATE(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setError_CODE(cursor.getInt(offset + 4));
        // Any nonzero stored value reads as true, so 1 gives true and 0 gives false.
        entity.setUploaded(cursor.getShort(offset + 5) != 0);
     }

    @Override
    protected final Long updateKeyAfterInsert(ProblemReport entity, long rowId) {
        // Stores the row id SQLite assigned, so a report inserted with a null id knows its key
        // afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ProblemReport entity) {
        // Yields null for a null report and for one without an id.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ProblemReport entity) {
        // Expects a non-null report, and is true once its id is set.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows the base class to update existing rows of this table.
        return true;
    }

}
