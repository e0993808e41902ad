package com.mitefen.android.api.models;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * Holds a menu planner date as a yyyy-MM-dd string together with the
 * matching Date object.
 */
public class MenuPlannerDate implements Serializable {
  private static final long serialVersionUID = -9103283754802946558L;

  String dateString;

  private Date date;

  public MenuPlannerDate(String dateString) {
    setDateString(dateString);
  }

  public MenuPlannerDate(Date date) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    // The time of day passed in is dropped, because setDateString rebuilds the Date from the
    // string.
    setDateString(calandarAsDateString(cal));
  }

  public MenuPlannerDate(Calendar cal) {
    setDateString(calandarAsDateString(cal));
  }

  /**
   * Expects yyyy-MM-dd. Fewer than three parts throws ArrayIndexOutOfBoundsException, and
   * non-digits throw NumberFormatException.
   */
  private void setDateString(String dateString) {
    this.dateString = dateString;
    Calendar cal = Calendar.getInstance();
    String[] dateStringElements = dateString.split("-");
    cal.set(Calendar.YEAR, Integer.parseInt(dateStringElements[0]));
    // The string month is 1-based and Calendar's is 0-based, hence the -1.
    cal.set(Calendar.MONTH, Integer.parseInt(dateStringElements[1]) - 1);
    cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateStringElements[2]));
    // Hour, minute and second keep the current time, so two objects for the same day can hold
    // different Date values.
    this.date = cal.getTime();
  }

  @Override
  public String toString() {
    // So you can use it in tostring and where a date is expected.
    return this.dateString;
  }

  /**
   * Returns true if the date represented by the object is the same as the
   * date provided.
   */
  public boolean equals(Calendar day) {
    // Compares by calendar day only, via the formatted strings.
    String calendarString = calandarAsDateString(day);
    return this.dateString.equals(calendarString);
  }

  /**
   * Outputs a calendar object with the date represented by this object.
   */
  public Calendar toCalendar() {
    Calendar cal = Calendar.getInstance();
    cal.setTime(this.date);
    return cal;
  }
  
  /**
   * Returns the date object which this holds
   * @return Date which this represents
   */
  public Date toDate() {
    // Returns the internal Date itself, so changing it does not update dateString.
    return this.date;
  }

  /**
   * Converts a given calendar date into a date string that we can use for the
   * menu planner.
   * 
   * @return a date in yyyy-MM-dd format
   */
  private static String calandarAsDateString(Calendar cal) {
    // MONTH is 0-based, hence the +1: month index 2 with day 5 gives "-03-05". The year is not
    // padded.
    return cal.get(Calendar.YEAR) + "-"
        + leftZeroPad(cal.get(Calendar.MONTH) + 1, 2) + "-"
        + leftZeroPad(cal.get(Calendar.DAY_OF_MONTH), 2);
  }

  /**
   * Left pads a number with 0's if it isn't above a certain length.
   */
  private static String leftZeroPad(int i, int length) {
    String outString = "" + i;
    // Only pads; longer numbers pass through unchanged.
    while (outString.length() < length) {
      outString = "0" + outString;
    }
    return outString;
  }
}
