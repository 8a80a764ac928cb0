/*
 * Stores and updates payment-and-load orders in the SQLite table PayCircleTable, using a writable
 * database opened once in the constructor and shared by every method until CloseDB. Each order
 * carries three 0/1 status flags (pay, circle, complete), and the queries select rows by
 * combinations of them, such as paid but not circled (1,0,0) or circled but not completed (1,1,0).
 * InsertItem and UpdateStatusByOrderNO first look up the order number with QueryByOrderNO, so an
 * existing number is not inserted again and updates only touch orders already present.
 * UpdateOrderStatus_FromBack writes a FROMBACK marker that QueryCircleFailByPublishCardID_FromBack
 * then filters on. Every query method returns an open cursor that the caller must close.
 */
package quataro.ty.com.nfcapp_yichang.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import quataro.ty.com.nfcapp_yichang.utils.Logger;

public class DBManager
{
	private final static String TAG = "DbManager";
	/**
	 * Opened in the constructor and reused by every method; after CloseDB closes it, the instance
	 * is no longer usable.
	 */
	private SQLiteDatabase db;
	private DB_SqliteCharge DbHelper;
	
	/**
	 * getWritableDatabase is called only here, so every later call works on this one connection.
	 */
	public DBManager(Context ctx)
	{
		DbHelper = new DB_SqliteCharge(ctx);
		db = DbHelper.getWritableDatabase();
	}
	
	/**
	 * Must be the last call on this instance, since no method reopens db.
	 */
	public void CloseDB()
	{
		db.close();
	}

	/**
	 * Inserts one order only when no row has the same order number; otherwise it just logs the
	 * stored OrderTime and writes nothing. An insert failure is printed and swallowed, so the
	 * caller gets no signal of success or failure.
	 */
	public void InsertItem(DBPayItemHolder DbPayItemHolder)
	{
		Cursor c = QueryByOrderNO(DbPayItemHolder.getsOrderNO());
		if (0 != c.getCount())
		{
			// A fresh cursor sits before the first row, so this move is needed before reading the
			// existing OrderTime.
			c.moveToNext();
			Logger.LOGD(getClass().getName(), "--> insert db  time = " + c.getString(c.getColumnIndex("OrderTime"))
					+ " orderno = " + DbPayItemHolder.getsOrderNO());
			c.close();
		}
		else
		{
			c.close();
			ContentValues cv = new ContentValues();
			cv.put("OrderTime", DbPayItemHolder.getsOrderTime());
			cv.put("OrderNO", DbPayItemHolder.getsOrderNO());
			cv.put("OrderSeq", DbPayItemHolder.getsOrderSeq());
			cv.put("OrderAmount", DbPayItemHolder.getsOrderAmount());
			cv.put("PayMethod", DbPayItemHolder.getsPayMethod());
			cv.put("publish_card_id", DbPayItemHolder.getsPublishCardId());

			// The three status getters return booleans, which Android binds into SQLite as 1 or 0,
			// the same convention the query methods pass as "1" and "0".
			cv.put("OrderPayStatus", DbPayItemHolder.isOrderPayStatus());
			cv.put("OrderCircleStatus", DbPayItemHolder.isOrderCircleStatus());
			cv.put("OrderCompleteStatus", DbPayItemHolder.isOrderCompleteStatus());
			cv.put("tac", DbPayItemHolder.getsTac());
			cv.put("bankTN", DbPayItemHolder.getsBankTN());

			try
			{
				// insertOrThrow raises SQLException on a failed insert instead of returning -1;
				// the catch lets the method go on to the table dump.
				db.insertOrThrow("PayCircleTable", null, cv);
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}

			//show database table row
			c = QueryAll();
			// Debug dump of the whole table, in _id order, after every successful lookup miss; its
			// cost grows with the number of stored rows.
			while (c.moveToNext())
			{
				Logger.LOGD(getClass().getName(), "----> OrderTime = "
								+ c.getString(c.getColumnIndex("OrderTime")) + "\n----> OrderNO = "
								+ c.getString(c.getColumnIndex("OrderNO")) + "\n----> OrderSeq = "
								+ c.getString(c.getColumnIndex("OrderSeq")) + "\n----> OrderAmount = "
								+ c.getString(c.getColumnIndex("OrderAmount")) + "\n----> PayMethod = "
								+ c.getString(c.getColumnIndex("PayMethod")) + "\n----> PublishCardId = "
								+ c.getString(c.getColumnIndex("publish_card_id")) + "\n----> OrderPayStatus = "
								+ c.getInt(c.getColumnIndex("OrderPayStatus")) + "\n----> OrderCircleStatus = "
								+ c.getInt(c.getColumnIndex("OrderCircleStatus")) + "\n----> OrderCompleteStatus = "
								+ c.getInt(c.getColumnIndex("OrderCompleteStatus")));
			}
			c.close();
		}
	}
	
	/**
	 * A null order number becomes the text "null" through the concatenation, so it only matches
	 * rows holding that text. Rows come back by ascending _id.
	 */
	public Cursor QueryByOrderNO(String OrderNO)
	{
		String selection = "OrderNO=?";
		String[] selectionArgs = { "" + OrderNO };
		String OrderBy = "_id ASC";
		return db.query("PayCircleTable", null, selection, selectionArgs, null,
				null, OrderBy);
	}
	
	public Cursor QueryAll()
	{		
		String OrderBy = "_id ASC";
		return db.query("PayCircleTable", null, null, null, null,
				null, OrderBy);
	}
	
	/**
	 * Selects orders that are paid and circled but not yet completed (pay=1, circle=1,
	 * complete=0).
	 */
	public Cursor QueryByReportFail()
	{
		String selection = "OrderPayStatus=? AND "
				+ "OrderCircleStatus=? AND "
				+ "OrderCompleteStatus=?";
		String[] selectionArgs = { "1", "1", "0" };
		String OrderBy = "_id ASC";
		return db.query("PayCircleTable", null, selection, selectionArgs, null,
				null, OrderBy);
	}
	
	/**
	 * Selects one card's orders that are paid but neither circled nor completed (1,0,0).
	 */
	public Cursor QueryCircleFailByPublishCardID(String sPublishCardID)
	{
		String selection = "publish_card_id=? AND "
				+ "OrderPayStatus=? AND "
				+ "OrderCircleStatus=? AND "
				+ "OrderCompleteStatus=?";
		String[] selectionArgs = { sPublishCardID, "1", "0", "0" };
		String OrderBy = "_id ASC";
		return db.query("PayCircleTable", null, selection, selectionArgs, null,
				null, OrderBy);
	}
	
	/**
	 * All three flags are checked before the database is touched, so a bad value changes nothing.
	 * If no row has the order number it only logs; otherwise it overwrites the three flags on
	 * every row with that number. tac is written only when circle is 1, so with circle 0 the
	 * stored tac is left as it was.
	 */
	public void UpdateStatusByOrderNO(	String sOrderNO,
										int iPayStatus,
										int iCircleStatus,
										int iReportStatus,
										String sTacINDefineCard) throws DBTypeException, IllegalArgumentException
	//用户自定义的int类型只能支持(0|1)，否则抛出异常，调用者捕获并处理
	//如果circleStatus 成功，但sTacINDefineCard为空，则抛出非法参数异常
	{
		if (0 != iPayStatus && 1 != iPayStatus)
		{
			throw new DBTypeException("sqlite do not have boolean type, user int define int ,"
					+ " so must input 0 or 1!");
		}		
		if (0 != iCircleStatus && 1 != iCircleStatus)
		{
			throw new DBTypeException("sqlite do not have boolean type, user int define int ,"
					+ " so must input 0 or 1!");
		}
		if (0 != iReportStatus && 1 != iReportStatus)
		{
			throw new DBTypeException("sqlite do not have boolean type, user int define int ,"
					+ " so must input 0 or 1!");
		}
		Cursor c = QueryByOrderNO(sOrderNO);
		if (0 == c.getCount())
		{
			Logger.LOGD(TAG, "find null" + sOrderNO);
			c.close();
		}
		else
		{
			c.close();
			ContentValues cv = new ContentValues();
			cv.put("OrderPayStatus", iPayStatus);
			cv.put("OrderCircleStatus", iCircleStatus);
			cv.put("OrderCompleteStatus", iReportStatus);
			if (1 == iCircleStatus)
			{
				if (null == sTacINDefineCard || "".equals(sTacINDefineCard))
				{
					// Thrown after the lookup but before db.update, so no flag is written when the
					// TAC is missing.
					throw new IllegalArgumentException("tac can not be null or empty when circle is complete!");
				}
				cv.put("tac", sTacINDefineCard);
			}
			String where = "OrderNO=?";
			String[] whereValue =
			{	sOrderNO};
			// The changed-row count is only logged, not returned.
			int row = db.update("PayCircleTable", cv, where, whereValue);
			Logger.LOGD(TAG, "update row = " + row);
		}
		
	}
	
	/**
	 * Acts only if a pending (1,0,0) row exists for this card and order number. It then sets
	 * FROMBACK on every row whose order number, pay method, amount and card all equal the
	 * arguments; that filter does not repeat the status conditions, and a mismatch in PayType or
	 * OrderAmount updates 0 rows.
	 */
	public void UpdateOrderStatus_FromBack(String OrderNO, String PayType, String OrderAmount, String CardNO)
	{
		Cursor c = QueryCircleFailByPublishCardIDAndOrderNO(CardNO, OrderNO);
		if (0 == c.getCount())
		{
			Logger.LOGD(TAG, "find null" + OrderNO);
			c.close();
		}
		else
		{
			// Prints each pending row to standard output, then the four arguments joined by
			// underscores.
			while (c.moveToNext())
			{
				System.out.println("----> OrderTime = "
								+ c.getString(c.getColumnIndex("OrderTime")) + "\n----> OrderNO = "
								+ c.getString(c.getColumnIndex("OrderNO")) + "\n----> OrderSeq = "
								+ c.getString(c.getColumnIndex("OrderSeq")) + "\n----> OrderAmount = "
								+ c.getString(c.getColumnIndex("OrderAmount")) + "\n----> PayMethod = "
								+ c.getString(c.getColumnIndex("PayMethod")) + "\n----> PublishCardId = "
								+ c.getString(c.getColumnIndex("publish_card_id")) + "\n----> OrderPayStatus = "
								+ c.getInt(c.getColumnIndex("OrderPayStatus")) + "\n----> OrderCircleStatus = "
								+ c.getInt(c.getColumnIndex("OrderCircleStatus")) + "\n----> OrderCompleteStatus = " 
								+ c.getInt(c.getColumnIndex("OrderCompleteStatus"))
								+ "\n----> BankTN = "
								+ c.getString(c.getColumnIndex("bankTN"))
								+ "\n----> FromBack = "
								+ c.getString(c.getColumnIndex("FROMBACK")));
			}
			System.out.println("====>" + OrderNO + "_" + PayType + "_" + OrderAmount + "_" + CardNO);
			c.close();
			
			ContentValues cv = new ContentValues();
			// The same literal is the value QueryCircleFailByPublishCardID_FromBack filters on.
			cv.put("FROMBACK", "FROMBACK");
			
			String where = "OrderNO=? AND " +
					"PayMethod=? AND " +
					"OrderAmount=? AND " +
					"publish_card_id=?";
			
			String[] whereValue =
			{	OrderNO, PayType, OrderAmount, CardNO };
			
			int row = db.update("PayCircleTable", cv, where, whereValue);
			Logger.LOGD(TAG, "update row from back = " + row);
		}
	}
	
	/**
	 * QueryCircleFailByPublishCardID narrowed by order number; UpdateOrderStatus_FromBack uses it
	 * as its existence check.
	 */
	public Cursor QueryCircleFailByPublishCardIDAndOrderNO(String sPublishCardID, String sOrderNO)
	{
		String selection = "publish_card_id=? AND "
				+ "OrderNO=? AND "
				+ "OrderPayStatus=? AND "
				+ "OrderCircleStatus=? AND "
				+ "OrderCompleteStatus=?";
		String[] selectionArgs = { sPublishCardID, sOrderNO, "1", "0", "0" };
		String OrderBy = "_id ASC";
		return db.query("PayCircleTable", null, selection, selectionArgs, null,
				null, OrderBy);
	}

	/**
	 * Pending (1,0,0) rows for a card that UpdateOrderStatus_FromBack has already marked; rows
	 * whose FROMBACK is NULL never match "=?".
	 */
	public Cursor QueryCircleFailByPublishCardID_FromBack(String sPublishCardID)
	{
		String selection = "publish_card_id=? AND "
				+ "OrderPayStatus=? AND "
				+ "OrderCircleStatus=? AND "
				+ "OrderCompleteStatus=? AND "
				+ "FROMBACK=?";
		String[] selectionArgs = { sPublishCardID, "1", "0", "0", "FROMBACK" };
		String OrderBy = "_id ASC";
		return db.query("PayCircleTable", null, selection, selectionArgs, null,
				null, OrderBy);
	}
}
