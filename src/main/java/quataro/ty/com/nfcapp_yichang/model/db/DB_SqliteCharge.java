/*
 * Opens the app's SQLite database file and builds its schema: a table of charge orders defined
 * here, and a second table whose CREATE and DROP statements come from DB_SqliteThird. Creation and
 * upgrade each run both tables' statements, so the two tables share one file, one version and one
 * lifecycle.
 */
package quataro.ty.com.nfcapp_yichang.model.db;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import quataro.ty.com.nfcapp_yichang.utils.Logger;

public class DB_SqliteCharge extends SQLiteOpenHelper {

    private static final String TAG = "DB_SqliteCharge";

    /**
     * 数据库和表命名
     */
    public static final String DB = "quataro.ty.com.nfcapp_yichang.Model.DB.db";
    public static final String TABLE = "PayCircleTable";


    /**
     * Column names of the order table; onCreate builds the schema from these same constants, so
     * renaming one here changes the column that gets created.
     */
    public static final String ID = "_id";
    public static final String ORDERTIME = "OrderTime";
    public static final String ORDERNO = "OrderNO";
    public static final String ORDERSEQ = "OrderSeq";
    public static final String ORDERAMOUNT="OrderAmount";
    public static final String PUBLISHCARDID="publish_card_id";
    public static final String PAYMETHOD="PayMethod";
    public static final String ORDERPAYSTATUS="OrderPayStatus";
    public static final String ORDERCIRCLESTATUS="OrderCircleStatus";
    public static final String ORDERCOMPLETESTATUS="OrderCompleteStatus";
    public static final String BANKTN="bankTN";
    public static final String TAC = "tac";
    public static final String FROMBACK="FROMBACK";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on an existing database, which drops
     * every stored row in both tables.
     */
    public static final int Version=1;

    public DB_SqliteCharge(Context context) {
        super(context, DB, null, Version);
    }

    /**
     * This and the next constructor pass the fixed DB name and Version to the superclass instead
     * of their own arguments, so every instance opens the same file.
     */
    public DB_SqliteCharge(Context context, String name, SQLiteDatabase.CursorFactory factory,
                           int version) {
        super(context, DB, null, Version);
    }

    public DB_SqliteCharge(Context context, String name, SQLiteDatabase.CursorFactory factory,
                           int version, DatabaseErrorHandler errorHandler) {
        super(context, DB, null, Version, null);

    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuilder sql = new StringBuilder();
        sql.append("CREATE TABLE IF NOT EXISTS ");
        sql.append(TABLE);
        sql.append("(");
        // The key is named _id, the column name Android's cursor adapters require.
        sql.append(ID + " INTEGER PRIMARY KEY AUTOINCREMENT,");
        sql.append(ORDERTIME + " VARCHAR(50),");
        // UNIQUE on OrderNO and OrderSeq makes an insert that repeats either value fail with a
        // constraint error; SQLite still allows several NULLs in a UNIQUE column.
        sql.append(ORDERNO + " VARCHAR(50) UNIQUE,");
        sql.append(ORDERSEQ + " TEXT UNIQUE,");
        // STRING is not a SQLite type name, so by the affinity rules these two columns get NUMERIC
        // affinity, and a numeric-looking value such as "0.10" is stored as the number 0.1.
        sql.append(ORDERAMOUNT + " STRING NOT NULL,");
        sql.append(PUBLISHCARDID+" STRING NOT NULL,");
        sql.append(PAYMETHOD + " VARCHAR(4),");
        // Each of the three status columns holds 0 when an insert leaves it out.
        sql.append(ORDERPAYSTATUS + " INTEGER DEFAULT 0,");
        sql.append(ORDERCIRCLESTATUS + " INTEGER DEFAULT 0,");
        sql.append(ORDERCOMPLETESTATUS + " INTEGER DEFAULT 0,");
        sql.append(BANKTN + " VARCHAR(50) ,");
        sql.append(TAC + " VARCHAR(10),");
        sql.append(FROMBACK + " VARCHAR(10) DEFAULT NULL");
        sql.append(");");
        db.execSQL(sql.toString());
        Logger.LOGD(TAG,"create table :"+TABLE);
        // The third-party table is created in the same transaction as the order table.
        db.execSQL(DB_SqliteThird.Create());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion) {
        StringBuilder sql = new StringBuilder();
        sql.append("DROP TABLE IF EXISTS ");
        sql.append(TABLE + ";");
        db.execSQL(sql.toString());
        db.execSQL(DB_SqliteThird.Upgrage());
        // This has to run after both drops, because IF NOT EXISTS would otherwise keep the old
        // schemas.
        onCreate(db);
    }

}
