/*
 * Turns a Date into a short "N unit(s) ago" phrase by measuring its distance from the current
 * time. Only the largest non-zero unit is kept. Past and future dates give the same text.
 */
package com.mitefen.android.utilities;

import java.util.Calendar;
import java.util.Date;

public class HumanReadableString {

	private static final long MILISECONDS_PER_DAY = 86400000L;
	/**
	 * The value is 3,600,000 ms, one hour. Dividing a millisecond gap by it gives whole hours.
	 */
	private static final long HOURS_PER_DAY = 1000L * 60L * 60L;
	/**
	 * The value is 60,000 ms, one minute.
	 */
	private static final long MINUTES_PER_DAY = 1000L * 60L;

	private static int getTimeBetweenDates(Date startDate, Date endDate,long time_variable) {
		long diff = endDate.getTime() - startDate.getTime();
		int time = (int) Math.floor(diff / time_variable);
		// The division is integer division on long, so the result is already truncated. abs makes
		// dates in the future count the same as dates in the past.
		return Math.abs(time);
	}
	
	public static String ToHumanReadableString(Date dateTime)
	{
		boolean isShort = true;
		int days_between_dates = getTimeBetweenDates(dateTime, Calendar.getInstance().getTime(), MILISECONDS_PER_DAY);
		int hours_between_dates = getTimeBetweenDates(dateTime, Calendar.getInstance().getTime(), HOURS_PER_DAY);
		int minutes_between_dates = getTimeBetweenDates(dateTime, Calendar.getInstance().getTime(), MINUTES_PER_DAY);
		StringBuffer builder = new StringBuffer();

		// Years are 365-day blocks and months are 30-day blocks of the remainder. For example, 50
		// days gives 0 years, 1 month, 2 weeks and 6 days, so the result is "1 month ago".
		int years = (int) (days_between_dates / 365);
		int months = (int) (days_between_dates % 365) / 30;
		int weeks = (int) (days_between_dates % 365 % 30) / 7;
		int days = (int) (days_between_dates % 365 % 30 % 7);
		// Hours and minutes are the remainders within the day and the hour. A gap of 2 h 5 min
		// yields "2 hours ago".
		int hours = (int)(hours_between_dates % 24);
		int minutes = (int)(minutes_between_dates % 60);
		
		int[] test = new int[] { years, months, weeks, days,hours,minutes };
		String[] teststr = new String[] { "year", "month", "week", "day", "hour","minute"};
		for (int i = 0; i < test.length; i++) {
			if (test[i] > 0) {
				builder.append(test[i]);
				builder.append(" ");

				builder.append(teststr[i]);
				if (test[i] != 1) {
					builder.append("s");
				}

				// stop on the first non-zero interval for short string
				// description
				if (isShort)
					break;

				builder.append(", ");
			}
		}

		
		// Gaps under one minute leave every unit at zero, so this fallback gives "0 minutes ago".
		if (builder.length() == 0)
			builder.append("0 minutes");

		String s;
		if (isShort) {
			s = builder.append(" ago").toString();
		} else {
			// delete extra characters, such as the last space and comma
			String nearlyFinal = builder.toString();
			int index = nearlyFinal.indexOf(',');
			if (index != -1)
				nearlyFinal = nearlyFinal.substring(0, index);
			s = nearlyFinal.trim() + " ago";
		}

		return s;
	}
}
