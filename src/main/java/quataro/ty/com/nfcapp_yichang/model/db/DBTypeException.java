/*
 * Checked exception raised when an int status flag is not 0 or 1.
 */
package quataro.ty.com.nfcapp_yichang.model.db;

public class DBTypeException extends Exception
{

	public DBTypeException()
	{
		super();
	}

	public DBTypeException(String msg)
	{
		super(msg);
	}

}
