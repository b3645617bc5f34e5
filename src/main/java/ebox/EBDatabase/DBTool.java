/*
 * Converts epoch milliseconds into date strings and JDBC timestamps for SQL. pt and vt produce
 * strings in the host zone, pd produces Oracle TO_Date expressions, and getDATE reads timestamps
 * through a fixed GMT+01:00 calendar. The calendar, formatter and parse position are created
 * lazily per instance and then reused, so one formatter is shared across all calls on a tool.
 */
package ebox.EBDatabase;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DBTool implements Serializable
{
  protected DBFactory factory = null;
  
  public DBTool(DBFactory pFactory)
  {
    super();
    factory = pFactory;
  }

  ParsePosition iParsePosition = null;
  protected ParsePosition getParsePosition()
  {
    if (iParsePosition == null)
    {
      iParsePosition = new ParsePosition(0);
    }
    return iParsePosition;
  }

  SimpleDateFormat iSimpleDateFormat = null;
  /**
   * Each DBTool has its own formatter, used under pd's lock. Its fixed GMT+01:00 calendar makes
   * output independent of the host zone and daylight saving.
   */
  protected SimpleDateFormat getSimpleDateFormat()
  {
    if (iSimpleDateFormat == null)
    {
      iSimpleDateFormat = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
      iSimpleDateFormat.setCalendar(getGMTCalendar());
    }
    return iSimpleDateFormat;
  }

  protected SimpleDateFormat getSimpleDateFormat(String format)
  {
    if (iSimpleDateFormat == null)
    {
      iSimpleDateFormat = new SimpleDateFormat(format);
      iSimpleDateFormat.setCalendar(getGMTCalendar());
    }
    return iSimpleDateFormat;
  }

  /**
   * Returns null for a null object; otherwise returns its ID.
   */
  public static Object readID(DBObject obj)
  {
    Object ret = null;
    if (obj != null)
    {
      ret = obj.getID();
    }
    return ret;
  }

  /**
   * Uses the host's default zone, so the same time can give different strings on different
   * machines.
   */
  public static String pt(long time)
  {
    Date d = new Date(time);
    TimeZone z = TimeZone.getDefault();
    Calendar c = Calendar.getInstance(z, Locale.GERMANY);
    SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    sd.setCalendar(c);
    return sd.format(d);
  }

  /**
   * Builds a TO_Date SQL expression. Synchronized because this tool's formatter keeps state while
   * formatting.
   */
  public synchronized String pd(long time)
  {
    String stamp = null;
    if (time != 0)
    {
      // Example: time 3600000, one hour after the epoch, formats in GMT+01:00 as 1970.01.01
      // 02:00:00.
      stamp = "TO_Date('" + getSimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(new Date(time)) + "','YYYY.MM.DD HH24:MI:SS')";
    }
    else
    {
      // Time 0 is written directly as midnight rather than passed through the formatter.
      stamp = "TO_Date('1970.01.01 00:00:00','YYYY.MM.DD HH24:MI:SS')";
    }
    return stamp;
  }

  public static String vt(long time)
  {
    Date d = new Date(time);
    TimeZone z = TimeZone.getDefault();
    Calendar c = Calendar.getInstance(z, Locale.GERMANY);
    SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
    sd.setCalendar(c);
    return sd.format(d);
  }

  /**
   * Timestamp.valueOf accepts only yyyy-[m]m-[d]d hh:mm:ss[.f...] and throws
   * IllegalArgumentException otherwise; the string is read in the host zone.
   */
  public static long timeStringToLong(String timeString)
  {
    Timestamp time = Timestamp.valueOf(timeString);
    if (time != null)
    {
      return time.getTime();
    }
    return 0;
  }
  
  protected Calendar gmtCalendar = null;
  public Calendar getGMTCalendar()
  {
    if (gmtCalendar == null)
    {
      // A fixed offset, so no daylight saving shift ever applies.
      gmtCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+01:00"), Locale.GERMANY);
    }    
    return gmtCalendar;
  }

  public Object getDATE(long time)
  {
    return getDATE(new Date(time));
  }

  /**
   * A NULL column gives 0, matching the 0 used elsewhere for a missing time.
   */
  public long getDATE(ResultSet rs,int index) throws SQLException
  {
    long ret=0;
    Timestamp d = rs.getTimestamp(index,getGMTCalendar());
    if(d!=null)
    {
      ret = d.getTime();
    }
    return ret;
  }

  public long getDATE(ResultSet rs,String column) throws SQLException
  {
    long ret=0;
    Timestamp d = rs.getTimestamp(column,getGMTCalendar());
    if(d!=null)
    {
      ret = d.getTime();
    }
    return ret;
  }

  public static Timestamp getDATE(Date du)
  {
    return new Timestamp(du.getTime());
  }

} // class end
