/*
 * Checks how objects are stored and deleted: deletion through store, forceDelete and list removal,
 * with the events that go to list and state listeners. It also covers the rules for changing an
 * object's store action, name lookup and hashCode ordering, and synStore writing a set of objects
 * in one transaction. Each test starts from seeded entries and counts CALLLOG rows straight from
 * the database.
 */
package ebox.EBDatabase;

import static org.junit.Assert.*;

import ebox.EBDatabase.Communication.AdressBuch;
import ebox.EBDatabase.Communication.CallLog;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;

public class StoreTest
{
  private DBFactory f;

  @Before
  public void seed() throws Exception
  {
    f = TestData.seed("STORE");
  }

  /**
   * Setting the info marks the new log as changed. A new object with nothing set cannot be stored.
   */
  private CallLog log(AdressBuch a, String info) throws Exception
  {
    CallLog c = a.createCallLog();
    c.setInfo(info);
    return c;
  }

  private int logs(long adrID) throws Exception
  {
    // Counts in the database, independent of any objects held in memory.
    return f.getIntegerSelect("SELECT COUNT(*) FROM CALLLOG WHERE ADRID=?", new Object[] {adrID}).get(0);
  }

  @Test
  public void deletesStoredRowsAndDropsThemFromTheirLists() throws Exception
  {
    AdressBuch a = AdressBuch.get(f, 1);
    CallLog eins = log(a, "eins"), zwei = log(a, "zwei"), drei = log(a, "drei");
    // Storing the entry also stores its three new call logs.
    a.store();
    CallLog ungespeichert = log(a, "neu");
    assertEquals(3, logs(1));

    final List<String> events = new ArrayList<String>();
    DBObjectList<CallLog> list = new DBObjectList<CallLog>();
    list.addChangeListener(new IFListListener()
    {
      public void contentsChanged(ListEvent e) {}
      public void itemAdded(ListEvent e) { events.add("added"); }
      public void itemRemoved(ListEvent e) { events.add("removed"); }
      public void itemReplaced(ListEvent e) {}
    });
    eins.addStateListener(new IFStateListener()
    {
      public void stateChanged(StateEvent e) { events.add("changed"); }
      public void objStored(StateEvent e) { events.add("stored"); }
    });
    // The second add of the same object is refused.
    assertTrue(list.addDistinct(eins));
    assertFalse(list.addDistinct(eins));
    eins.deleteOnStore();
    eins.store();
    // Deleting through store fires the list and state events and takes the object out of every
    // list that held it.
    assertTrue(events.containsAll(Arrays.asList("added", "changed", "stored", "removed")));
    assertTrue(list.isEmpty());
    assertNull(CallLog.get(f, eins.getid()));

    // forceDelete removes the row at once, without a store call.
    zwei.forceDelete();
    assertNull(CallLog.get(f, zwei.getid()));

    DBObjectList<CallLog> rest = new DBObjectList<CallLog>();
    rest.add(drei);
    rest.add(ungespeichert);
    // removeAll deletes drei from the database and from the entry's list. The never-stored log is
    // only dropped from this list and stays in the entry's.
    rest.removeAll();
    assertTrue(rest.isEmpty());
    assertEquals(0, logs(1));
    assertEquals(Arrays.asList(ungespeichert), a.callLogs());
  }

  @Test
  public void findsByNameAndOrdersByHashCode() throws Exception
  {
    AdressBuch a = AdressBuch.get(f, 1);
    CallLog ohneName = log(a, "ohne"), zwei = log(a, "zwei");
    zwei.setName("zwei");
    DBObjectList<CallLog> list = new DBObjectList<CallLog>();
    list.add(ohneName);
    list.add(zwei);
    assertSame(zwei, list.getByName("zwei"));
    assertNull(list.getByName("drei"));

    // With these values, a compare by subtraction would wrap around: Integer.MAX_VALUE minus -2
    // gives -2147483647. The test expects the signs to follow the true order.
    ohneName.hashCode = Integer.MAX_VALUE;
    zwei.hashCode = -2;
    assertTrue(ohneName.compareTo(zwei) > 0);
    assertTrue(zwei.compareTo(ohneName) < 0);
  }

  @Test
  public void storeActionRules() throws Exception
  {
    AdressBuch a = AdressBuch.get(f, 1);
    try
    {
      // A new object with nothing set is refused by store.
      a.createCallLog().store();
      fail("untouched new object stored");
    }
    catch (DBActionStateException e)
    {
    }

    CallLog neu = log(a, "neu");
    try
    {
      // A new object's INSERT cannot be turned into UPDATE.
      neu.setStoreAction(DBObject.ACTION_UPDATE);
      fail("INSERT became UPDATE");
    }
    catch (DBActionStateException e)
    {
    }
    neu.deleteOnStore();
    try
    {
      // Once DELETE is set, the store action cannot be set again.
      neu.deleteOnStore();
      fail("DELETE changed");
    }
    catch (DBActionStateException e)
    {
    }
    // A never-stored object marked for delete writes nothing and is invalid afterwards.
    neu.store();
    assertFalse(neu.isValid());
    assertEquals(0, logs(1));

    CallLog gespeichert = log(a, "alt");
    gespeichert.store();
    try
    {
      // A loaded object's UPDATE cannot be turned into INSERT.
      CallLog.get(f, gespeichert.getid()).setStoreAction(DBObject.ACTION_INSERT);
      fail("UPDATE became INSERT");
    }
    catch (DBActionStateException e)
    {
    }
  }

  @Test
  public void synStoreWritesTheWholeSetOrNothing() throws Exception
  {
    AdressBuch a = AdressBuch.get(f, 2);
    CallLog x = log(a, "x"), y = log(a, "y");
    // Ids are created before synStore is called.
    x.createID();
    y.createID();
    f.synStore(new ArrayList<DBObject>(Arrays.asList(x, y)));
    assertEquals(2, logs(2));
    // After synStore, a stored object's next store is an update.
    assertEquals(DBObject.ACTION_UPDATE, y.getStoreAction());

    // 300 characters are too long for the column, so this insert fails.
    CallLog ok = log(a, "ok"), zuLang = log(a, "x".repeat(300));
    ok.createID();
    zuLang.createID();
    // The main connection is closed, so the transaction starts on a new one.
    f.closeAllConnections();
    try
    {
      f.synStore(new ArrayList<DBObject>(Arrays.asList(ok, zuLang)));
      fail("text longer than its column stored");
    }
    catch (DBException e)
    {
      assertTrue(e.getMessage().contains("INSERT INTO CALLLOG"));
    }
    // The failed set left nothing behind: still only the two earlier rows, and no row for ok.
    assertEquals(2, logs(2));
    assertNull(CallLog.get(f, ok.getid()));
  }
}
