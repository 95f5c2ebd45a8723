package net.sqlcipher;

/**
 * Stand-in for SQLCipher's SQLException (see database/SQLiteDatabase).
 */
public class SQLException extends android.database.SQLException {

    public SQLException(String message) {
        super(message);
    }
}
