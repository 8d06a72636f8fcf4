/*
 * The guide's SQLite database is opened through one shared helper, created lazily on the
 * application context. On first creation, onCreate reads the schema asset whole, splits it at each
 * ';' and runs each non-blank piece as its own statement. query runs raw SQL on the readable
 * database and hands the open cursor to the caller.
 */
package de.teldatix.android.eyeguidecf.guide2015.data.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.teldatix.android.eyeguidecf.EyeGuideCFApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The guide database. Its tables are created from the schema in the assets.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "guide.db";
    private static final String SCHEMA_FILE = "schema.sql";
    private static final int DATABASE_VERSION = 1;

    /**
     * Null until the first getInstance call.
     */
    private static DatabaseHelper instance;

    private final Context context;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Synchronized, so two threads calling at once cannot build two helpers.
     */
    public static synchronized DatabaseHelper getInstance() {
        if (instance == null) {
            instance = new DatabaseHelper(EyeGuideCFApp.getInstance());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            InputStream in = context.getAssets().open(SCHEMA_FILE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // The loop stops when read returns -1 at the end of the asset.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            // Splitting at ';' means no single statement may itself contain a semicolon, such as
            // inside a string literal.
            for (String statement : out.toString("UTF-8").split(";")) {
                // Skips empty pieces, such as whitespace after the last ';'.
                if (statement.trim().length() > 0) {
                    db.execSQL(statement);
                }
            }
        } catch (IOException e) {
            // onCreate cannot throw IOException, so it is rethrown unchecked and opening the
            // database fails.
            throw new IllegalStateException("guide schema missing", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Each '?' in sql takes the next value of args; the caller must close the returned cursor.
     */
    public Cursor query(String sql, String... args) {
        return getReadableDatabase().rawQuery(sql, args);
    }
}
