/*
 * Checks the factory's generic query calls, how its connection pool reuses, limits and reopens
 * connections, and how DBKeyGenerator hands out keys per table.
 */
package ebox.EBDatabase;

import static org.junit.Assert.*;

import ebox.EBDatabase.Communication.AdressBuch;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Date;
import org.junit.Test;

public class FactoryTest
{
  @Test
  public void genericQueries() throws Exception
  {
    DBFactory f = TestData.seed("QUERIES");
    long t = 1700000000000L;
    // The returned 1 is the number of rows changed. Date parameters are accepted for date columns.
    assertEquals(1, f.executeUpdate("UPDATE ADRESSBUCH SET CALL_INTERVALL=?, LAST_CALL=? WHERE ADRID=?",
        new Object[] {15, new Date(t), 1L}));
    assertEquals("089-200", f.getSelect("SELECT RUFNUMMER FROM ADRESSBUCH WHERE ADRID=?", new Object[] {1L}));
    // getSelect returns the first column as a string, or null when no row matches.
    assertNull(f.getSelect("SELECT RUFNUMMER FROM ADRESSBUCH WHERE ADRID=?", new Object[] {9L}));
    // Entries 1 and 3 both belong to plant 1, and the integers come back in the query's order.
    assertEquals(Arrays.asList(1, 3), f.getIntegerSelect("SELECT ADRID FROM ADRESSBUCH WHERE ANLID=? ORDER BY ADRID", new Object[] {1L}));
    assertEquals(15, f.getSelectValue("SELECT CALL_INTERVALL FROM ADRESSBUCH WHERE ADRID=?", new Object[] {1L}), 0);
    assertEquals(t, f.getSelectTime("SELECT LAST_CALL FROM ADRESSBUCH WHERE ADRID=?", new Object[] {1L}));
    // A blank AdressBuch tells the call what kind of object to return for the loaded row.
    AdressBuch a = (AdressBuch) f.getSelectObject(new AdressBuch(f), "SELECT * FROM ADRESSBUCH WHERE ADRID=?", new Object[] {2L});
    assertEquals("030-100", a.getRufNummer());
    DBObjectList<AdressBuch> list = f.getSelect(AdressBuch.class, new AdressBuch(f),
        "SELECT * FROM ADRESSBUCH WHERE RUFNUMMER LIKE ? ORDER BY ADRID", new Object[] {"089%"});
    assertEquals(2, list.size());
    // The first entry in ADRID order is ID 1, whose interval was set to 15 above.
    assertEquals(15, list.get(0).getCallInterval());

    // One connection is held out of the pool while a query fails, and it must still be open
    // afterwards.
    Connection inUse = ((FactoryBasic) f).getPoolConnection();
    assertThrows(DBException.class, () -> f.getSelect(AdressBuch.class, new AdressBuch(f), "SELECT * FROM NOTABLE", new Object[0]));
    assertFalse(inUse.isClosed());
    ((FactoryBasic) f).freeConnection(inUse);

    try
    {
      f.executeUpdate("UPDATE NOTABLE SET X=?", new Object[] {1});
      fail("update of a missing table accepted");
    }
    catch (DBException e)
    {
      // The message starts with the SQL statement that failed.
      assertTrue(e.getMessage().startsWith("UPDATE NOTABLE SET X=?"));
    }
  }

  @Test
  public void poolKeepsAtMostThreeIdleAndReconnectsAfterCloseAll() throws Exception
  {
    FactoryBasic f = (FactoryBasic) TestData.open("POOL");
    Connection c = f.getPoolConnection();
    f.freeConnection(c);
    // A connection that was freed is handed out again rather than a new one being opened.
    assertSame(c, f.getPoolConnection());

    // Five connections are in use and freed in order. Only the last three freed are kept idle, and
    // the first two freed are closed.
    Connection[] used = {c, f.getPoolConnection(), f.getPoolConnection(), f.getPoolConnection(), f.getPoolConnection()};
    for (Connection u : used)
      f.freeConnection(u);
    assertEquals(3, f.connectionList.size());
    assertTrue(used[0].isClosed());
    assertTrue(used[1].isClosed());
    assertFalse(used[4].isClosed());

    f.closeAllConnections();
    assertTrue(used[4].isClosed());
    // After closeAllConnections, later calls open fresh connections. POOL was never seeded, so the
    // DELETE removes 0 rows.
    assertEquals("1", f.getSelect("SELECT 1", new Object[0]));
    assertEquals(0, f.executeUpdate("DELETE FROM ADRESSBUCH", new Object[0]));
  }

  /**
   * The timeout stops the test should getNext keep waiting.
   */
  @Test(timeout = 30000)
  public void keysIncreasePerTable() throws Exception
  {
    DBFactory f = TestData.open("KEYS");
    DBKeyGenerator calllog = new DBKeyGenerator(f, "CALLLOG");
    // Each table has its own sequence, starting at 1.
    assertEquals(new Long(1), calllog.getNext());
    assertEquals(new Long(2), calllog.getNext());
    assertEquals(new Long(1), new DBKeyGenerator(f, "ANLAGEN").getNext());
    // A key the database hands out again is skipped.
    f.executeUpdate("UPDATE TABLE_ID SET LAST_ID=? WHERE TABLE_NAME=?", new Object[] {0, "CALLLOG"});
    // After LAST_ID is reset, the next key is 3, above the 2 handed out before.
    assertEquals(new Long(3), calllog.getNext());

    long seq = DBKeyGenerator.getNextSeq2(f, "CALLLOG");
    assertTrue(DBKeyGenerator.getNextSeq2(f, "CALLLOG") > seq);

    // Once the procedure alias is gone, getNext cannot get a key and must throw.
    f.executeUpdate("DROP ALIAS up_GetID_for_Table", new Object[0]);
    assertThrows(DBException.class, calllog::getNext);
  }
}
