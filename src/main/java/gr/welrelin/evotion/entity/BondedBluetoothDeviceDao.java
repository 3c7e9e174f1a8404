/*
 * Maps BondedBluetoothDevice to a two-column SQLite table whose TEXT primary key is the label, so
 * at most one row exists per label. Writes go through bindValues, reads go through readKey or
 * readEntity at a cursor offset, and greenDAO asks getKey or hasKey for the identity of an entity.
 * Because the key is the label and not a row id, inserting another device with the same label hits
 * the primary key.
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
 * DAO for table "BONDED_BLUETOOTH_DEVICE".
*/
public class BondedBluetoothDeviceDao extends AbstractDao<BondedBluetoothDevice, String> {

    public static final String TABLENAME = "BONDED_BLUETOOTH_DEVICE";

    /**
     * Properties of entity BondedBluetoothDevice.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks label as the primary key. Ordinal 0 matches column 0 in createTable
         * and in the cursor reads below.
         */
        public final static Property Label = new Property(0, String.class, "label", true, "LABEL");
        public final static Property Address = new Property(1, String.class, "address", false, "ADDRESS");
    }


    public BondedBluetoothDeviceDao(DaoConfig config) {
        super(config);
    }
    
    public BondedBluetoothDeviceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"BONDED_BLUETOOTH_DEVICE\" (" + //
                "\"LABEL\" TEXT PRIMARY KEY NOT NULL ," + // 0: label
                "\"ADDRESS\" TEXT);"); // 1: address
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BONDED_BLUETOOTH_DEVICE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BondedBluetoothDevice entity) {
        // Bindings are cleared first so that a null field stays unbound, which SQLite treats as
        // NULL, rather than keeping a value from the previous entity.
        stmt.clearBindings();
 
        String label = entity.getLabel();
        if (label != null) {
            // Bind indexes start at 1: label is parameter 1 and address is parameter 2, matching
            // the column order of the table.
            stmt.bindString(1, label);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(2, address);
        }
    }

    /**
     * Does the same as the DatabaseStatement version for the raw SQLiteStatement path; both must
     * keep the same column order.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, BondedBluetoothDevice entity) {
        stmt.clearBindings();
 
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(1, label);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(2, address);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor. For example, with offset 3
        // the label is read from column 3 and the address from column 4.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BondedBluetoothDevice readEntity(Cursor cursor, int offset) {
        BondedBluetoothDevice entity = new BondedBluetoothDevice( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // label
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // address
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BondedBluetoothDevice entity, int offset) {
        entity.setLabel(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setAddress(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(BondedBluetoothDevice entity, long rowId) {
        // The key is the label, so it is already known before the insert; the SQLite rowId is
        // ignored.
        return entity.getLabel();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(BondedBluetoothDevice entity) {
        if(entity != null) {
            return entity.getLabel();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public boolean hasKey(BondedBluetoothDevice entity) {
        // An entity with a null label counts as having no key. A null entity would throw here,
        // unlike getKey, which returns null for it.
        return entity.getLabel() != null;
    }

}
