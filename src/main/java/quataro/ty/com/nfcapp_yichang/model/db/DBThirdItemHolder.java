/*
 * Holds one ThirdPayTable order for DBManagerThird.InsertItem. The int InsertItem overload checks
 * that both status flags are 0 or 1 and throws DBTypeException otherwise, while the boolean
 * overload maps true to 1 and false to 0. Each flag can be read as an int or, through
 * isStatus_Circle and isStatus_Circle_Report, as a boolean that is true only for 1. setTac applies
 * the same rules as DBPayItemHolder: fixed values for null or empty input, and the last eight
 * characters of longer input.
 */
package quataro.ty.com.nfcapp_yichang.model.db;

public class DBThirdItemHolder
{
	public static final int TRUE_HERE = 1;
	public static final int FALSE_HERE = 0;
	
	private String Order_Time = null;
	private String Order_NO = null;
	private String Order_Seq = null;
	private String Order_Amount = null;
	private String Publish_CardNO = null;
	private String BankCardID = null;
	/**
	 * 0 or 1 when set through InsertItem or set_isStatus_Circle; setStatus_Circle stores any int
	 * it is given.
	 */
	private int Status_Circle = 0;
	private int Status_Circle_Report = 0;
	private String Tac = null;
	
	/**
	 * Both flags are checked before any field is assigned, so a rejected call changes nothing;
	 * valid values are stored directly as ints.
	 */
	public void InsertItem(	String OrderTime,
							String OrderNO,
							String OrderSeq,
							String OrderAmount,
							String PublishCardNO,
							String BankCardID,
							int StatusCircle,
							int StatusCircleReport,
							String Tac) throws DBTypeException
	{
		if (FALSE_HERE != StatusCircle && TRUE_HERE != StatusCircle)
		{
			throw new DBTypeException("sqlite do not have boolean type, user int define int ,"
					+ " so must input 0 or 1!");
		}
		if (FALSE_HERE != StatusCircleReport && TRUE_HERE != StatusCircleReport)
		{
			throw new DBTypeException("sqlite do not have boolean type, user int define int ,"
					+ " so must input 0 or 1!");
		}
		this.setOrder_Time(OrderTime);
		this.setOrder_NO(OrderNO);
		this.setOrder_Seq(OrderSeq);
		this.setOrder_Amount(OrderAmount);
		this.setPublish_CardNO(PublishCardNO);
		this.setBankCardID(BankCardID);
		this.setStatus_Circle(StatusCircle);
		this.setStatus_Circle_Report(StatusCircleReport);
		this.setTac(Tac);
	}
	
	/**
	 * Boolean flags need no check and are converted to 1 or 0 through set_isStatus_Circle and
	 * set_isStatus_Circle_Report.
	 */
	public void InsertItem(	String OrderTime,
			String OrderNO,
			String OrderSeq,
			String OrderAmount,
			String PublishCardNO,
			String BankCardID,
			boolean isStatusCircle,
			boolean isStatusCircleReport,
			String Tac) 
	{
	this.setOrder_Time(OrderTime);
	this.setOrder_NO(OrderNO);
	this.setOrder_Seq(OrderSeq);
	this.setOrder_Amount(OrderAmount);
	this.setPublish_CardNO(PublishCardNO);
	this.setBankCardID(BankCardID);
	this.set_isStatus_Circle(isStatusCircle);
	this.set_isStatus_Circle_Report(isStatusCircleReport);
	this.setTac(Tac);
}

	public String getOrder_Time()
	{
		return Order_Time;
	}

	public void setOrder_Time(String order_Time)
	{
		Order_Time = order_Time;
	}

	public String getOrder_NO()
	{
		return Order_NO;
	}

	public void setOrder_NO(String order_NO)
	{
		Order_NO = order_NO;
	}

	public String getOrder_Seq()
	{
		return Order_Seq;
	}

	public void setOrder_Seq(String order_Seq)
	{
		Order_Seq = order_Seq;
	}

	public String getOrder_Amount()
	{
		return Order_Amount;
	}

	public void setOrder_Amount(String order_Amount)
	{
		Order_Amount = order_Amount;
	}

	public String getPublish_CardNO()
	{
		return Publish_CardNO;
	}

	public void setPublish_CardNO(String publish_CardNO)
	{
		Publish_CardNO = publish_CardNO;
	}

	public String getBankCardID()
	{
		return BankCardID;
	}

	public void setBankCardID(String bankCardID)
	{
		BankCardID = bankCardID;
	}

	public int getStatus_Circle()
	{
		return Status_Circle;
	}
	
	public boolean isStatus_Circle()
	{
		return ( TRUE_HERE == Status_Circle);
	}

	/**
	 * No range check here; isStatus_Circle treats any value but 1 as false.
	 */
	public void setStatus_Circle(int status_Circle)
	{
		Status_Circle = status_Circle;
	}
	public void set_isStatus_Circle(boolean isStatus_Circle)
	{
		if( true == isStatus_Circle )
		{
			this.setStatus_Circle(TRUE_HERE);
		}
		else
		{
			this.setStatus_Circle(FALSE_HERE);
		}
	}
	public int getStatus_Circle_Report()
	{
		return Status_Circle_Report;
	}
	
	public boolean isStatus_Circle_Report()
	{
		return (  TRUE_HERE == Status_Circle_Report );
	}

	public void setStatus_Circle_Report(int status_Circle_Report)
	{
		Status_Circle_Report = status_Circle_Report;
	}
	
	public void set_isStatus_Circle_Report( boolean isStatus_Circle_Report )
	{
		if( true == isStatus_Circle_Report )
		{
			this.setStatus_Circle_Report(TRUE_HERE);
		}
		else
		{
			this.setStatus_Circle_Report(FALSE_HERE);
		}
	}

	public String getTac()
	{
		return Tac;
	}

	/**
	 * Null gives "00000000", an empty string gives "12345678", and "AB12CD34EF" (10 characters)
	 * keeps its last eight, "12CD34EF"; input of eight characters or fewer is kept as is.
	 */
	public void setTac(String tac)
	{
		String temp = tac;
		if(null == temp)
			temp = "00000000";
		if(true == temp.isEmpty())
			temp = "12345678";
		if(temp.length() > 8)
			temp = temp.substring(temp.length() - 8);
		Tac = temp;
	}

}
