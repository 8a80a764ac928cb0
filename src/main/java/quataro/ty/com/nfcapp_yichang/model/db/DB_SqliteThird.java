/*
 * Holds the schema of the third-party payment table, which has no helper of its own.
 * DB_SqliteCharge runs the SQL from Create() in its onCreate and the SQL from Upgrage() in its
 * onUpgrade. The column constants are public so that query code uses the same names.
 */
package quataro.ty.com.nfcapp_yichang.model.db;

import android.util.Log;

public class DB_SqliteThird {

    private static final String TAG = "DbOpenHelper_Third_Huma";

    public static final int Version=1;
    /**
     * 数据库和表命名
     */
    private static final String DB = "quataro.ty.com.nfcapp_yichang.Model.DB.db";
    public static final String TABLE = "ThirdPayTable";
    public static final String ID = "_id";
    public static final String ORDERTIME = "order_time";
    public static final String ORDERNO = "orderNO";
    public static final String ORDERSEQ = "orderseq";
    public static final String ORDERAMOUNT="orderamount";
    public static final String PUBLISHCARDNO="publishcardNO";
    public static final String BANKCARDID="bankcardid";
    public static final String ORDERCIRCLESTATUS="OrderCircleStatus";
    public static final String ORDERCOMPLETESTATUS="OrderCompleteStatus";
    public static final String TAC = "tac";

    /**
     * Builds and returns the CREATE statement on each call without touching any database, so the
     * caller has to execute it; IF NOT EXISTS makes a repeated run do nothing.
     */
    public static final String Create() {
        StringBuilder third = new StringBuilder();
        third.append("CREATE TABLE IF NOT EXISTS ");
        third.append(DB_SqliteThird.TABLE);
        third.append("(");
        third.append(ID + " INTEGER PRIMARY KEY AUTOINCREMENT,");
        // order_time, orderamount and publishcardNO are NOT NULL, so an insert that lacks any of
        // them fails.
        third.append(ORDERTIME + " VARCHAR(50) NOT NULL,");
        // SQLite does not enforce VARCHAR lengths; the UNIQUE constraint only rejects a repeated
        // order number or sequence.
        third.append(ORDERNO + " VARCHAR(40) UNIQUE,");
        third.append(ORDERSEQ + " VARCHAR(40) UNIQUE,");
        third.append(ORDERAMOUNT + " VARCHAR(10) NOT NULL,");
        third.append(PUBLISHCARDNO + " VARCHAR(20) NOT NULL,");
        third.append(DB_SqliteThird.BANKCARDID+" VARCHAR(20),");
        third.append(DB_SqliteThird.ORDERCIRCLESTATUS+" INTEGER DEFAULT 0,");
        third.append(DB_SqliteThird.ORDERCOMPLETESTATUS+" INTEGER DEFAULT 0,");
        third.append(DB_SqliteThird.TAC+" VARCHAR(10)");
        third.append(");");
        Log.d(TAG, "create table:"+TABLE);
        return third.toString();


    }

    /**
     * The table name is written out here, so it has to change together with TABLE.
     */
    public static final String Upgrage() {
        return "DROP TABLE IF EXISTS ThirdPayTable;";
    }
}
