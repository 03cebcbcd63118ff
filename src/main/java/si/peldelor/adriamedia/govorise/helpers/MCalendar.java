/*
 * Formats and parses timestamps in the pattern yyyyMMdd HH:mm:ss, compares them with the current
 * time, and names months in Slovene.
 */
package si.peldelor.adriamedia.govorise.helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MCalendar {
	public MCalendar() {
	}

	public String getDateNow() {
	    Date date	    = Calendar.getInstance().getTime();
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
	    return sdf.format(date);
	}	
	
	public String getDateYes() {		
	    Calendar tren = Calendar.getInstance();
	    // Goes back two calendar days from now.
	    tren.add(Calendar.DAY_OF_YEAR, -2);
	    Date date	    = tren.getTime();
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
	    return sdf.format(date);
	}
	
	/**
	 * True when the given timestamp lies more than one day before now: one 25 hours old gives
	 * true, one 23 hours old gives false.
	 */
	public boolean difference(String dateString) {
	    Calendar tren = Calendar.getInstance();
	    tren.add(Calendar.DAY_OF_YEAR, -1);
	    Date date	    = tren.getTime();
	    
	    return date.after(getDate(dateString));
	}
	
	public String parseDate(Date date) {
	    return null;
	}
	
	/**
	 * Returns null, after printing the stack trace, when the string does not start with the
	 * pattern.
	 */
	public Date getDate(String dateString) {
		Date date     = null;
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd HH:mm:ss");

		try {
			date = df.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return date;
	}
	
	/**
	 * month is zero-based as in Calendar.MONTH, so 0 gives "januar"; a value outside 0 to 11 makes
	 * the array access throw.
	 */
	public String getMyMonthName(int month) {
		String[] strMonths = new String[]{"januar", "februar", "marec", "april", "maj", "junij", "julij", "avgust", "september", "oktober", "november", "december"};
		return strMonths[month];
	}
}
