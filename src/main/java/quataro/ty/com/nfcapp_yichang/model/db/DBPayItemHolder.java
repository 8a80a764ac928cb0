/*
 * Holds one PayCircleTable order in memory until DBManager.InsertItem writes it. Values arrive
 * through either InsertItem overload or the setters; the int overload rejects status values other
 * than 0 or 1 with DBTypeException, while the boolean overload cannot fail. The three status flags
 * are stored only as 1 or 0 and can be read as ints or as booleans. setsTac normalises the TAC to
 * at most eight characters.
 */
package quataro.ty.com.nfcapp_yichang.model.db;

public class DBPayItemHolder
{
	/**
	 * Integer encodings for true and false, matching the 0/1 values that DBManager's queries use.
	 */
	public static final int TRUE_HERE = 1;
	public static final int FALSE_HERE = 0;
	
	private String sOrderTime = null;
	private String sOrderNO = null;
	private String sOrderSeq = null;
	private String sPublishCardId = null;
	private String sOrderAmount = null;
	private String sPayMethod = null;
	/**
	 * Assigned only through setsTac, so after any set it is non-null and at most eight characters;
	 * it is null before the first set.
	 */
	private String sTac = null;
	private int iOrderPayStatus = 0;
	private int iOrderCircleStatus = 0;
	private int iOrderCompleteStatus = 0;
	private String sBankTN = null;
	/**
	 * Either the text "FROMBACK" or null; see setsFromBack.
	 */
	private String sFromBack = null;

	/**
	 * Checks all three flags before assigning anything, so a rejected call leaves the holder
	 * unchanged. Valid ints are turned into booleans (1 gives true) and passed to the boolean
	 * setters, which store them back as 1 or 0.
	 */
	public void InsertItem(	String OrderTime,
							String OrderNO, 
							String OrderSeq, 
							String PublishCardId, 
							String OrderAmount, 
							String PayMethod, 
							String Tac,
							int iOrderPayStatus, 
							int iOrderCircleStatus,
							int iOrderCompleteStatus,
							String BankTN ) throws DBTypeException
	//用户自定义的int类型只能支持(0|1)，否则抛出异常，调用者捕获并处理
	{
		if (FALSE_HERE != iOrderPayStatus && TRUE_HERE != iOrderPayStatus)
		{
			throw new DBTypeException("sqlite do not have boolean type, user int define int ,"
					+ " so must input 0 or 1!");
		}
		if (FALSE_HERE != iOrderCircleStatus && TRUE_HERE != iOrderCircleStatus)
		{
			throw new DBTypeException("sqlite do not have boolean type, user int define int ,"
					+ " so must input 0 or 1!");
		}
		if (FALSE_HERE != iOrderCompleteStatus && TRUE_HERE != iOrderCompleteStatus)
		{
			throw new DBTypeException("sqlite do not have boolean type, user int define int ,"
					+ " so must input 0 or 1!");
		}
		this.setsOrderTime(OrderTime);
		this.setsOrderNO(OrderNO);
		this.setsOrderSeq(OrderSeq);
		this.setsPublishCardId(PublishCardId);
		this.setsOrderAmount(OrderAmount);
		this.setsPayMethod(PayMethod);
		this.setsTac(Tac);
		this.setiOrderPayStatus((TRUE_HERE == iOrderPayStatus));
		this.setiOrderCircleStatus((TRUE_HERE == iOrderCircleStatus));
		this.setiOrderCompleteStatus((TRUE_HERE == iOrderCompleteStatus));
		this.setsBankTN(BankTN);
	}
	
	/**
	 * Same assignments with the flags given as booleans, so no check is needed and no exception is
	 * declared.
	 */
	public void InsertItem(	String OrderTime,
			String OrderNO, 
			String OrderSeq, 
			String PublishCardId, 
			String OrderAmount, 
			String PayMethod, 
			String Tac,
			boolean isOrderPayStatus, 
			boolean isOrderCircleStatus,
			boolean isOrderCompleteStatus,
			String BankTN )
	{
		this.setsOrderTime(OrderTime);
		this.setsOrderNO(OrderNO);
		this.setsOrderSeq(OrderSeq);
		this.setsPublishCardId(PublishCardId);
		this.setsOrderAmount(OrderAmount);
		this.setsPayMethod(PayMethod);
		this.setsTac(Tac);
		this.setiOrderPayStatus(isOrderPayStatus);
		this.setiOrderCircleStatus(isOrderCircleStatus);
		this.setiOrderCompleteStatus(isOrderCompleteStatus);
		this.setsBankTN(BankTN);
	}


	public String getsOrderTime()
	{
		return sOrderTime;
	}

	public void setsOrderTime(String sOrderTime)
	{
		this.sOrderTime = sOrderTime;
	}

	public String getsOrderNO()
	{
		return sOrderNO;
	}

	public void setsOrderNO(String sOrderNO)
	{
		this.sOrderNO = sOrderNO;
	}

	public String getsOrderSeq()
	{
		return sOrderSeq;
	}

	public void setsOrderSeq(String sOrderSeq)
	{
		this.sOrderSeq = sOrderSeq;
	}

	public String getsPublishCardId()
	{
		return sPublishCardId;
	}

	public void setsPublishCardId(String sPublishCardId)
	{
		this.sPublishCardId = sPublishCardId;
	}

	public String getsOrderAmount()
	{
		return sOrderAmount;
	}

	public void setsOrderAmount(String sOrderAmount)
	{
		this.sOrderAmount = sOrderAmount;
	}

	public String getsPayMethod()
	{
		return sPayMethod;
	}

	public void setsPayMethod(String sPayMethod)
	{
		this.sPayMethod = sPayMethod;
	}

	public String getsTac()
	{
		return sTac;
	}

	/**
	 * Null becomes "00000000" and an empty string becomes "12345678"; longer input keeps only its
	 * last eight characters, e.g. "AB12CD34EF" (10 characters) becomes "12CD34EF". Input of eight
	 * characters or fewer is stored unchanged.
	 */
	public void setsTac(String sTac)
	{
		String sTempTac = sTac;
		if(null == sTempTac)
			sTempTac = "00000000";
		if(true == sTempTac.isEmpty())
			sTempTac = "12345678";
		if(sTempTac.length() > 8)
			sTempTac = sTempTac.substring(sTempTac.length() - 8);
		this.sTac = sTempTac;
	}

	public void setiOrderPayStatus(boolean isOrderPayStatus)
	{
		if (isOrderPayStatus)
		{
			this.iOrderPayStatus = TRUE_HERE;
		}
		else
		{
			this.iOrderPayStatus = FALSE_HERE;
		}
	}

	public int getiOrderPayStatus()
	{
		return iOrderPayStatus;
	}
	
	/**
	 * True only when the stored value is 1.
	 */
	public boolean isOrderPayStatus()
	{
		return (iOrderPayStatus == TRUE_HERE);
	}
	
	public void setiOrderCircleStatus(boolean isOrderCircleStatus)
	{
		if (isOrderCircleStatus)
		{
			this.iOrderCircleStatus = TRUE_HERE;
		}
		else
		{
			this.iOrderCircleStatus = FALSE_HERE;
		}
	}
	
	public int getiOrderCircleStatus()
	{
		return iOrderCircleStatus;
	}
	
	public boolean isOrderCircleStatus()
	{
		return (iOrderCircleStatus == TRUE_HERE);
	}
	
	public void setiOrderCompleteStatus(boolean isOrderCompleteStatus)
	{
		if (isOrderCompleteStatus)
		{
			this.iOrderCompleteStatus = TRUE_HERE;
		}
		else
		{
			this.iOrderCompleteStatus = FALSE_HERE;
		}
	}
	
	public int getiOrderCompleteStatus()
	{
		return iOrderCompleteStatus;
	}
	
	public boolean isOrderCompleteStatus()
	{
		return (iOrderCompleteStatus == TRUE_HERE);
	}

	public String getsBankTN()
	{
		return sBankTN;
	}

	public void setsBankTN(String sBankTN)
	{
		this.sBankTN = sBankTN;
	}
	
	public String getsFromBack()
	{
		return sFromBack;
	}

	/**
	 * Stores the literal that DBManager's FROMBACK query matches, or null when false.
	 */
	public void setsFromBack(boolean isFromBack)
	{
		if(isFromBack)
			this.sFromBack = "FROMBACK";
		else
			this.sFromBack = null;
	}
	
}
