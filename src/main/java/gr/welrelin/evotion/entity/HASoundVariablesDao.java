/*
 * Maps HASoundVariables objects to and from rows of HASOUND_VARIABLES through greenDAO's
 * AbstractDao. Four places fix the column order and must agree: the Properties ordinals, the
 * CREATE TABLE columns, the bind indexes and the cursor offsets. Property ordinal n is bind index
 * n+1 and cursor column offset+n. On insert a null id is left unbound, SQLite assigns the row id,
 * and updateKeyAfterInsert writes it back; after that, getKey and hasKey report it.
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
 * DAO for table "HASOUND_VARIABLES".
 */
public class HASoundVariablesDao extends AbstractDao<HASoundVariables, Long> {

    /**
     * createTable and dropTable repeat this name inside their SQL, so a rename has to change all
     * three.
     */
    public static final String TABLENAME = "HASOUND_VARIABLES";

    /**
     * Properties of entity HASoundVariables.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks the primary key, the one value that readKey, getKey and hasKey deal
         * with.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * A nullable Long whose column has no NOT NULL, so a row can exist without a link.
         */
        public final static Property HAEnvironmentDataId = new Property(1, Long.class, "HAEnvironmentDataId", false, "HAENVIRONMENT_DATA_ID");
        /**
         * Primitive double and int properties match NOT NULL columns and are read back without any
         * null check.
         */
        public final static Property SPL = new Property(2, double.class, "SPL", false, "SPL");
        public final static Property LEQ = new Property(3, double.class, "LEQ", false, "LEQ");
        public final static Property LEX16h = new Property(4, double.class, "LEX16h", false, "LEX16H");
        public final static Property Tc = new Property(5, double.class, "Tc", false, "TC");
        public final static Property Time = new Property(6, int.class, "time", false, "TIME");
        public final static Property TTSflag = new Property(7, int.class, "TTSflag", false, "TTSFLAG");
        public final static Property PTSflag = new Property(8, int.class, "PTSflag", false, "PTSFLAG");
        public final static Property PTSTTSflag = new Property(9, int.class, "PTSTTSflag", false, "PTSTTSFLAG");
    }

    public HASoundVariablesDao(DaoConfig config) {
        super(config);
    }

    public HASoundVariablesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left as it is instead of making CREATE TABLE
        // fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes _id SQLite's rowid alias, which is why an insert with no id
        // bound gets a fresh key.
        db.execSQL("CREATE TABLE " + constraint + "\"HASOUND_VARIABLES\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"HAENVIRONMENT_DATA_ID\" INTEGER," + // 1: HAEnvironmentDataId
                "\"SPL\" REAL NOT NULL ," + // 2: SPL
                "\"LEQ\" REAL NOT NULL ," + // 3: LEQ
                "\"LEX16H\" REAL NOT NULL ," + // 4: LEX16h
                "\"TC\" REAL NOT NULL ," + // 5: Tc
                "\"TIME\" INTEGER NOT NULL ," + // 6: time
                "\"TTSFLAG\" INTEGER NOT NULL ," + // 7: TTSflag
                "\"PTSFLAG\" INTEGER NOT NULL ," + // 8: PTSflag
                "\"PTSTTSFLAG\" INTEGER NOT NULL );"); // 9: PTSTTSflag
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HASOUND_VARIABLES\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, HASoundVariables entity) {
        // Null values are skipped instead of bound, so bindings left from a previous entity on a
        // reused statement must be cleared first.
        stmt.clearBindings();

        // A null id means a new row; leaving index 1 unbound stores NULL and lets SQLite pick the
        // key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long HAEnvironmentDataId = entity.getHAEnvironmentDataId();
        if (HAEnvironmentDataId != null) {
            stmt.bindLong(2, HAEnvironmentDataId);
        }
        // Bind indexes are 1-based, so property ordinal 2 (SPL) goes to index 3.
        stmt.bindDouble(3, entity.getSPL());
        stmt.bindDouble(4, entity.getLEQ());
        stmt.bindDouble(5, entity.getLEX16h());
        stmt.bindDouble(6, entity.getTc());
        // int values are widened to long for bindLong, and readEntity narrows them back with
        // getInt.
        stmt.bindLong(7, entity.getTime());
        stmt.bindLong(8, entity.getTTSflag());
        stmt.bindLong(9, entity.getPTSflag());
        stmt.bindLong(10, entity.getPTSTTSflag());
    }

    /**
     * Same bindings for Android's own SQLiteStatement, so the two overloads must be changed
     * together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, HASoundVariables entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long HAEnvironmentDataId = entity.getHAEnvironmentDataId();
        if (HAEnvironmentDataId != null) {
            stmt.bindLong(2, HAEnvironmentDataId);
        }
        stmt.bindDouble(3, entity.getSPL());
        stmt.bindDouble(4, entity.getLEQ());
        stmt.bindDouble(5, entity.getLEX16h());
        stmt.bindDouble(6, entity.getTc());
        stmt.bindLong(7, entity.getTime());
        stmt.bindLong(8, entity.getTTSflag());
        stmt.bindLong(9, entity.getPTSflag());
        stmt.bindLong(10, entity.getPTSTTSflag());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's first column sits in the cursor row, so offset+0 is _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public HASoundVariables readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's parameter order, which is also the column order; a
        // NULL in a primitive column is not checked here.
        HASoundVariables entity = new HASoundVariables( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // HAEnvironmentDataId
            cursor.getDouble(offset + 2), // SPL
            cursor.getDouble(offset + 3), // LEQ
            cursor.getDouble(offset + 4), // LEX16h
            cursor.getDouble(offset + 5), // Tc
            cursor.getInt(offset + 6), // time
            cursor.getInt(offset + 7), // TTSflag
            cursor.getInt(offset + 8), // PTSflag
            cursor.getInt(offset + 9) // PTSTTSflag
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, HASoundVariables entity, int offset) {
        // Overwrites all ten fields of an existing instance instead of making a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHAEnvironmentDataId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setSPL(cursor.getDouble(offset + 2));
        entity.setLEQ(cursor.getDouble(offset + 3));
        entity.setLEX16h(cursor.getDouble(offset + 4));
        entity.setTc(cursor.getDouble(offset + 5));
        entity.setTime(cursor.getInt(offset + 6));
        entity.setTTSflag(cursor.getInt(offset + 7));
        entity.setPTSflag(cursor.getInt(offset + 8));
        entity.setPTSTTSflag(cursor.getInt(offset + 9));
     }

    @Override
    protected final Long updateKeyAfterInsert(HASoundVariables entity, long rowId) {
        // Because _id is the rowid alias, the insert's rowId is the new key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(HASoundVariables entity) {
        // Tolerates a null entity, unlike hasKey, which throws NullPointerException on null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(HASoundVariables entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets AbstractDao run updates on these entities.
        return true;
    }

}
