/*
 * Formats dates and times to fixed patterns and parses pattern-matching strings back into Date or
 * Timestamp. Each call builds its own SimpleDateFormat, so no formatter state is shared between
 * calls or threads. The named-month and AM/PM helpers pin Locale.ENGLISH, while the mask-based
 * helpers use the device default locale. Formatting helpers that check for null return "" for a
 * null date, and parse helpers throw ParseException on input that does not fit the mask.
 */
package quataro.ty.com.nfcapp_yichang.utils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DataUtil {

	/**
	 * Default pattern for convertStringToTimestamp(String) and convertTimestampToString, e.g.
	 * "03.05.2024 14:30:00".
	 */
	public static final String TIMESTAP_FORMAT = "MM.dd.yyyy HH:mm:ss";

	public static final String DATA_FORMAT = "MM.dd.yyyy";

	public static final String DATA_FORMAT_NORMAL = "yyyy-MM-dd";

	public static final String YYYYMMDD = "yyyyMMdd";
	public static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
	
	/**
	 * Three y letters still print the full year, since a four-digit year exceeds the three-digit
	 * minimum width, e.g. "2024-03-05".
	 */
	public static final String DATA_FORMAT2 = "yyy-MM-dd";

	public static Timestamp getNowTimestamp() {
		return new Timestamp(new Date().getTime());
	}
	
	/**
	 * Formats the timestamp it is given, not the current time; a null argument gives "".
	 */
	public static String getCurrentDateForSAP(Timestamp date) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(DATA_FORMAT2);
		String returnString = "";
		if (date != null) {
			returnString = dateFormat.format(date);
		}
		return returnString;
	}


	/**
	 * Locale.ENGLISH makes MMM an English month abbreviation, e.g. "05-Mar-2024".
	 */
	public static String getddMMMYYYY() {
		String format = "dd-MMM-yyyy";
		SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
		String returnTime = dateFormat.format(getNowTimestamp());
		return returnTime;
	}

	public static String getYYYYMMddHHmmss() {
		String format = "yyyyMMddHHmmss";
		SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
		String returnTime = dateFormat.format(getNowTimestamp());
		return returnTime;
	}

	/**
	 * SSSS pads milliseconds to four digits, so 45 ms gives "...0045" and the result is 18
	 * characters long.
	 */
	public static String getYYYYMMddHHmmssSSSS() {
		String format = "yyyyMMddHHmmssSSSS";
		SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
		String returnTime = dateFormat.format(getNowTimestamp());
		return returnTime;
	}

	/**
	 * Produces a compact form such as "05Mar24".
	 */
	public static String getddMMMYY(Date date) {
		String format = "ddMMMyy";
		SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
		String returnTime = dateFormat.format(date);
		return returnTime;
	}

	public static String getddMMYY(Date date) {
		String format = "dd/MM/yyyy";
		SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
		String returnTime = dateFormat.format(date);
		return returnTime;
	}

	/**
	 * hh is the 12-hour clock and a appends AM or PM, e.g. "05/03/2024 02:30PM".
	 */
	public static String getddMMMYYAPM(Date date) {
		String format = "dd/MM/yyyy hh:mma";
		SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
		String returnTime = dateFormat.format(date);
		return returnTime;
	}

	public static String gethhmmAPM(Date date) {
		String format = "hh:mma";
		SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
		String returnTime = dateFormat.format(date);
		return returnTime;
	}

	public static String getHHmm(Date date) {
		String format = "HH:mm";
		SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
		String returnTime = dateFormat.format(date);
		return returnTime;
	}

	
	public static String getddMMYYYYByDate(Date date) {
		String format = "dd/MM/yyyy";
		SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
		String returnTime = dateFormat.format(date);
		return returnTime;
	}

	/**
	 * The formatter is lenient by default, so with mask "MM.dd.yyyy" the input "13.01.2024" rolls
	 * over to January 2025 instead of failing.
	 */
	public static Date convertStringToDate(String aMask, String strDate) throws ParseException {

		SimpleDateFormat df = new SimpleDateFormat(aMask);

		try {
			Date date = df.parse(strDate);
			return (date);
		} catch (ParseException pe) {
			throw pe;
		}

	}

	/**
	 * Leniency is turned off, so out-of-range fields such as month 13 raise ParseException instead
	 * of rolling over.
	 */
	public static Date convertStringToDateWithLenient(String aMask, String strDate) throws ParseException {

		SimpleDateFormat df = new SimpleDateFormat(aMask);
		df.setLenient(false);

		try {
			Date date = df.parse(strDate);
			return (date);
		} catch (ParseException pe) {
			throw pe;
		}

	}

	/**
	 * Parses with TIMESTAP_FORMAT; a failure is logged and rethrown as a new ParseException
	 * carrying the same message and offset.
	 */
	public static Date convertStringToTimestamp(String strDate) throws ParseException {
		try {
			return convertStringToTimestamp(getDateTimePattern(), strDate);
		} catch (ParseException pe) {
			Logger.LOGD(DataUtil.class.getName(), "Could not convert '" + strDate + "' to a date, throwing exception");
			pe.printStackTrace();
			throw new ParseException(pe.getMessage(), pe.getErrorOffset());
		}
	}

	/**
	 * The parsed Date's milliseconds become the Timestamp, so the precision is whatever the mask
	 * parsed.
	 */
	public static Timestamp convertStringToTimestamp(String aMask, String strDate) throws ParseException {

		SimpleDateFormat df = new SimpleDateFormat(aMask);
		try {
			Date _date = df.parse(strDate);
			Timestamp date = new Timestamp(_date.getTime());
			return (date);
		} catch (ParseException pe) {
			throw new ParseException(pe.getMessage(), pe.getErrorOffset());

		}
	}

	public static String getDatePattern() {
		return DATA_FORMAT;
	}

	public static String getDateTimePattern() {
		return TIMESTAP_FORMAT;
	}

	public static String convertDateToString(Date aDate) {
		return getDateTime(getDatePattern(), aDate);
	}
	public static String convertDateToStringBYNormalFormat(Date aDate) {
		return getDateTime(DATA_FORMAT_NORMAL, aDate);
	}
	public static String convertTimestampToString(Date aDate) {
		return getDateTime(getDateTimePattern(), aDate);
	}

	/**
	 * A null date is logged and yields ""; otherwise the date is formatted with the mask in the
	 * default locale.
	 */
	public static String getDateTime(String aMask, Date aDate) {

		String returnValue = "";
		if (aDate == null) {
			Logger.LOGD(DataUtil.class.getName(), "aDate is null!");
		} else {

			SimpleDateFormat df = new SimpleDateFormat(aMask);
			returnValue = df.format(aDate);
		}
		return (returnValue);
	}



	public static Timestamp getCurrentDate() {
		Timestamp aDate = new Timestamp(System.currentTimeMillis());
		return aDate;
	}

	/**
	 * Formats time first, then date, e.g. "14:30 05/03/2024"; a null date gives "".
	 */
	public static String getTopupDateTimeString(Date date) {
		String dateString = "";
		if (date != null) {
			String format = "HH:mm dd/MM/yyyy";
			dateString = getDateTime(format, date);
		}
		return dateString;
	}

	public static String getAddDateTimeString(Date date) {
		String dateString = "";
		if (date != null) {
			String format = "HH:mm:ss";
			// Moves the passed Date forward by 601200 ms (10 min 1.2 s) in place, so the caller's
			// object changes too; 14:30:00 prints as 14:40:01.
			date.setTime(date.getTime() + 601200);
			dateString = getDateTime(format, date);
		}
		return dateString;
	}

	/**
	 * Prints sample outputs; convertDateToString below sees currentDate already shifted by
	 * getAddDateTimeString.
	 */
	public static void main(String[] args) {
		Date currentDate = getCurrentDate();

		System.out.println(currentDate);
		System.out.println(getHHmm(currentDate));
		System.out.println("---------" + getTopupDateTimeString(currentDate));
		System.out.println("=========" + getAddDateTimeString(currentDate));

		System.out.println(convertDateToString(currentDate));

		System.out.println(getddMMMYYYY());

		System.out.println(getddMMMYY(new Date()));

		Date curr = new Date();
		System.out.println(getddMMMYY(curr));

		System.out.println(getYYYYMMddHHmmss());

	}
}
