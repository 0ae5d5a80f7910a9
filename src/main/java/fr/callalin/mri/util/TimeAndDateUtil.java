package fr.callalin.mri.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date texts used in storage paths, virtual folder names and progress messages.
 *
 */
public class TimeAndDateUtil
{
	/**
	 * The date as "yyyy-MM-dd", the date folder of the storage and thumbnail paths.
	 */
	public static String getDateFor(Date date)
	{
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	/**
	 * The date with hour and minute, as "yyyy-MM-dd HH.mm" (no slash: it is used as a folder name).
	 */
	public static String getDateHourMinuteStringFor(Date date)
	{
		return new SimpleDateFormat("yyyy-MM-dd HH.mm").format(date);
	}

	/**
	 * A duration in seconds as "1d 2h 3m 4s"; leading zero parts are left out.
	 */
	public static String getDaysHoursMinutesSecondsStringFor(long seconds)
	{
		long days = seconds / 86400;
		long hours = (seconds % 86400) / 3600;
		long minutes = (seconds % 3600) / 60;
		String result = "";
		if (days > 0) {
			result += days + "d ";
		}
		if (days > 0 || hours > 0) {
			result += hours + "h ";
		}
		if (days > 0 || hours > 0 || minutes > 0) {
			result += minutes + "m ";
		}
		return result + (seconds % 60) + "s";
	}

	public static Date addDays(Date date, int days)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTime();
	}
}
