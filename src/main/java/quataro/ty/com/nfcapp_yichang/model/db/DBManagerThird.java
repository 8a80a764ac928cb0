/*
 * Keeps third-party payment orders in the SQLite table ThirdPayTable, using a writable database
 * opened in the constructor and shared by all methods until CloseDB. Rows carry two 0/1 flags,
 * circle and completion, with no pay flag. InsertItem adds an order only when QueryByOrderNO finds
 * none, UpdateStatusByOrderNO changes flags only on an existing order, and QueryByReportFail lists
 * circled but uncompleted orders. Its column names (orderNO, order_time, publishcardNO) differ
 * from PayCircleTable's, so selections cannot be shared with DBManager.
 */
package quataro.ty.com.nfcapp_yichang.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import quataro.ty.com.nfcapp_yichang.utils.Logger;

public class DBManagerThird
{
	private final static String TAG = "DbManager_Third";
	/**
	 * Shared by every method; CloseDB ends its use.
	 */
	private SQLiteDatabase db;
	private DB_SqliteCharge DbHelper;
	
	public DBManagerThird(Context context)
	{
		DbHelper = new DB_SqliteCharge(context);
		db = DbHelper.getWritableDatabase();
	}

	public void CloseDB()
	{
		db.close();
	}
	
	/**
	 * If the order number already exists it logs the stored order_time and inserts nothing.
	 * Otherwise it writes the row, prints and swallows an SQLException from the insert, and then
	 * logs the whole table row by row.
	 */
	public void InsertItem(DBThirdItemHolder thirdItemHolder) throws SQLException
	{
			Cursor cursor = QueryByOrderNO(thirdItemHolder.getOrder_NO());
			if( 0 != cursor.getCount() )
			{
				// A fresh cursor starts before the first row, so this move is needed before
				// reading.
				cursor.moveToNext();
				Log.d("insert db", " time "+cursor.getString(cursor.getColumnIndex("order_time")));
				Log.d("insert db", "order time "+cursor.getString(cursor.getColumnIndex("order_time")));
				cursor.close();
			}
			else
			{
				cursor.close();
				ContentValues cv = new ContentValues();
				cv.put("order_time", thirdItemHolder.getOrder_Time());
				cv.put("orderNO", thirdItemHolder.getOrder_NO());
				cv.put("orderseq", thirdItemHolder.getOrder_Seq());
				cv.put("orderamount", thirdItemHolder.getOrder_Amount());
				cv.put("publishcardNO", thirdItemHolder.getPublish_CardNO());
				cv.put("bankcardid", thirdItemHolder.getBankCardID());
				// The int flags are written as the holder stores them, 0 or 1 when set through its
				// InsertItem methods.
				cv.put("OrderCircleStatus", thirdItemHolder.getStatus_Circle());
				cv.put("OrderCompleteStatus", thirdItemHolder.getStatus_Circle_Report());
				cv.put("tac", thirdItemHolder.getTac());
				try
				{
					db.insertOrThrow("ThirdPayTable", null, cv);
				}
				catch( SQLException exception )
				{
					exception.printStackTrace();
				}
				
				// Full-table query with no ordering, used only for the debug log below.
				cursor = db.query("ThirdPayTable",
								null,
								null,
								null,
								null,
								null,
								null
						);
				while (cursor.moveToNext())
				{
					Logger.LOGD(getClass().getName(),
							"----> OrderTime =  "
									+ cursor.getString(cursor.getColumnIndex("order_time")) + "\n----> OrderNO =  "
									+ cursor.getString(cursor.getColumnIndex("orderNO")) + "\n----> OrderSeq =  "
									+ cursor.getString(cursor.getColumnIndex("orderseq")) + "\n----> OrderAmount = "
									+ cursor.getString(cursor.getColumnIndex("orderamount")) + "\n----> PublishCardNO = "
									+ cursor.getString(cursor.getColumnIndex("bankcardid")) + "\n----> CircleStatus = "
									+ cursor.getString(cursor.getColumnIndex("OrderCircleStatus")) + "\n----> ReportStatus = "
									+ cursor.getString(cursor.getColumnIndex("OrderCompleteStatus")) + "\n----> TAC = "
									+ cursor.getString(cursor.getColumnIndex("tac"))
									+ "\nsame nuber: "
									+ cursor.getCount()
					);
				}
				cursor.close();
			}
	}
	
	/**
	 * Matches on orderNO; a null argument becomes the text "null" through the concatenation. The
	 * caller closes the returned cursor.
	 */
	public Cursor QueryByOrderNO( String sOrderNO )
	{
		String selection = "orderNO=?";
		String[] selectionArgs = { "" + sOrderNO };
		String OrderBy = "_id ASC";
		return db.query("ThirdPayTable", null, selection, selectionArgs, null,
				null, OrderBy);
	}

	/**
	 * Circled (1) but not completed (0) orders, by ascending _id.
	 */
	public Cursor QueryByReportFail()
	{
		String selection = "OrderCircleStatus=? AND "
				+ "OrderCompleteStatus=?";
		String[] selectionArgs = { "1", "0" };
		String OrderBy = "_id ASC";
		return db.query("ThirdPayTable", null, selection, selectionArgs, null,
				null, OrderBy);
	}

	/**
	 * Both flags are checked before any read, so a bad value leaves the table unchanged. An
	 * unknown order number is only logged. tac is updated only when circle is 1, otherwise the
	 * stored value stays; the update applies to every row with that order number.
	 */
	public void UpdateStatusByOrderNO(	String sOrderNO,
										int iCircleStatus,
										int iReportStatus,
										String sTAC) throws DBTypeException, IllegalArgumentException
	//用户自定义的int类型只能支持(0|1)，否则抛出异常，调用者捕获并处理
	//如果circleStatus 成功，但sTAC为空，则抛出非法参数异常
	{		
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
			cv.put("OrderCircleStatus", iCircleStatus);
			cv.put("OrderCompleteStatus", iReportStatus);
			if (1 == iCircleStatus)
			{
				if (null == sTAC || "".equals(sTAC))
				{
					// Raised after the lookup and before the write, so nothing is changed.
					throw new IllegalArgumentException("tac can not be null or empty when circle is complete!");
				}
				cv.put("tac", sTAC);
			}
			String where = "orderNO=?";
			String[] whereValue =
			{	sOrderNO};
			int row = db.update("ThirdPayTable", cv, where, whereValue);
			Logger.LOGD(TAG, "update row = " + row);
		}
		
	}

}
