/*
 * Checks DBTool's date formatting and parsing, and the conversion of a timestamp into whole
 * seconds.
 */
package ebox.EBDatabase;

import static org.junit.Assert.*;

import java.sql.Timestamp;
import java.util.TimeZone;
import org.junit.Test;

public class DBToolTest
{
  private static final long T = 1700000000000L;

  @Test
  public void formatsAndParsesDates() throws Exception
  {
    // pt and timeStringToLong round-trip T exactly, and vt is the date part, the first ten
    // characters of pt.
    assertEquals(T, DBTool.timeStringToLong(DBTool.pt(T)));
    assertEquals(DBTool.pt(T).substring(0, 10), DBTool.vt(T));
    assertThrows(IllegalArgumentException.class, () -> DBTool.timeStringToLong("14.11.2023"));

    DBFactory f = TestData.open("DBTOOL");
    DBTool tool = f.getDBTool();
    assertEquals("TO_Date('2023.11.14 23:13:20','YYYY.MM.DD HH24:MI:SS')", tool.pd(T));
    assertEquals("TO_Date('1970.01.01 00:00:00','YYYY.MM.DD HH24:MI:SS')", tool.pd(0));
    assertEquals(T, ((Timestamp) tool.getDATE(T)).getTime());
    // A NULL date column is read as 0.
    assertEquals(0, f.getSelectTime("SELECT CAST(NULL AS DATETIME)", new Object[0]));
  }

  @Test
  public void timeIntMovesAnHourBackAndDropsMilliseconds()
  {
    // The default zone is JVM-wide, so it is saved here and restored in finally to avoid leaking
    // into other tests.
    TimeZone zone = TimeZone.getDefault();
    TimeZone.setDefault(TimeZone.getTimeZone("GMT+01:00"));
    try
    {
      Timestamp stamp = new Timestamp(T + 999);
      // T + 999 ms gives 1700000000, so the 999 ms are dropped and the timestamp itself is left
      // unchanged.
      assertEquals(T / 1000, FactoryBasic.getTimeInt(stamp));
      assertEquals(T + 999, stamp.getTime());
      // Summer time in the default zone changes nothing.
      TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
      long summer = 1690000000000L;
      assertEquals(summer / 1000, FactoryBasic.getTimeInt(new Timestamp(summer)));
    }
    finally
    {
      TimeZone.setDefault(zone);
    }
    // A null timestamp gives 0.
    assertEquals(0, FactoryBasic.getTimeInt(null));
  }
}
