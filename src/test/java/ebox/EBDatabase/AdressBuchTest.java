/*
 * Exercises address book entries on a database that seed refills before each test with two plants
 * and three entries: entry 2 is due soonest, entry 1 is due, and entry 3 is due in an hour. The
 * tests cover reading and searching entries, storing call scheduling, choosing the next entry to
 * call, and the call logs, plant readings and Record_Edit rows tied to an entry. Seed only empties
 * ANLAGEN and ADRESSBUCH. Rows written to other tables stay in the named in-memory database for
 * later tests, so each test counts only rows it can account for.
 */
package ebox.EBDatabase;

import static org.junit.Assert.*;

import ebox.EBDatabase.Communication.AdressBuch;
import ebox.EBDatabase.Communication.AnlagenDaten;
import ebox.EBDatabase.Communication.AnlagenWerte;
import ebox.EBDatabase.Communication.CallLog;
import java.util.Date;
import org.junit.Before;
import org.junit.Test;

public class AdressBuchTest
{
  private DBFactory f;

  @Before
  public void seed() throws Exception
  {
    f = TestData.seed("ADRESSBUCH");
  }

  @Test
  public void readsEntriesAndRefusesInsert() throws Exception
  {
    // The list is expected in phone number order, not ADRID order: 030-100 is ID 2, 089-100 is ID
    // 3 and 089-200 is ID 1.
    DBObjectList<AdressBuch> all = f.adressBuecher();
    assertEquals(3, all.size());
    assertEquals("030-100", all.get(0).getRufNummer());
    assertEquals("089-100", all.get(1).getRufNummer());
    assertEquals("089-200", all.get(2).getRufNummer());
    // The argument is a LIKE pattern. "030%" matches only entry 2, and a pattern that matches
    // nothing gives null rather than an exception.
    assertEquals(new Long(2), f.findAdressBuch("030%").getID());
    assertNull(f.findAdressBuch("040%"));
    AdressBuch a = AdressBuch.get(f, 3);
    assertEquals("089-100", a.getRufNummer());
    // The entry resolves its plant through ANLID, so entry 3 with ANLID 1 reports the plant in
    // Muenchen.
    assertEquals("Muenchen", a.getAnlagen().getOrt());

    // A new entry is changed and then stored. The test expects no exception and no new row, so the
    // table still holds the three seeded entries.
    AdressBuch neu = f.createAdressBuch();
    neu.setCallInterval(5);
    neu.store();
    assertEquals(3, TestData.count(f, "ADRESSBUCH"));
  }

  @Test
  public void storesCallScheduling() throws Exception
  {
    // This time is a whole second, so the stored times read back unchanged even though
    // milliseconds are dropped when times are read.
    long t = 1700000000000L;
    AdressBuch a = AdressBuch.get(f, 1);
    a.setLastCall(t);
    a.setNextCall(t + TestData.HOUR);
    a.setCallInterval(30);
    a.setCallVersuche(2);
    a.setMaxCallVersuche(5);
    a.setLetzeAuslesung(t - TestData.HOUR);
    a.store();

    // A fresh load reads every field from the database rather than from the object set up above.
    AdressBuch b = AdressBuch.get(f, 1);
    assertEquals(t, b.getLastCall());
    assertEquals(t + TestData.HOUR, b.getNextCall());
    assertEquals(30, b.getCallInterval());
    assertEquals(2, b.getCallVersuche());
    assertEquals(5, b.getMaxCallVersuche());
    assertEquals(t - TestData.HOUR, b.getLetzeAuslesung());
  }

  @Test
  public void nextEBoxIsTheOneDueSoonest() throws Exception
  {
    // Entries 1 and 2 are both overdue. Entry 2, an hour further past due, wins.
    assertEquals(2, f.getNextAdressBuchID());
    f.executeUpdate("UPDATE ADRESSBUCH SET NEXT_CALL=?", new Object[] {new Date(System.currentTimeMillis() + TestData.HOUR)});
    // With every NEXT_CALL an hour ahead, no entry is due, and 0 stands for none.
    assertEquals(0, f.getNextAdressBuchID());
  }

  @Test
  public void writesReadsChangesAndDeletesCallLogs() throws Exception
  {
    // The time is rounded down to a whole second, for example from 1700000000123 to 1700000000000,
    // so getDatum on a reloaded log can equal it exactly.
    long now = System.currentTimeMillis() / 1000 * 1000;
    AdressBuch a = AdressBuch.get(f, 1);
    CallLog alt = a.createCallLog();
    alt.setName("alt");
    alt.setCallEventID(CallLog.EVENT_ANWAHL);
    alt.setDatum(now - 10 * 24 * TestData.HOUR);
    alt.store();
    CallLog neu = a.createCallLog();
    neu.setName("neu");
    neu.setCallEventID(CallLog.EVENT_CONNECT);
    neu.setDatum(now);
    neu.setInfo("verbunden");
    neu.store();
    // Keys come from a per-table generator that only grows, so the log stored second has the
    // larger id.
    assertTrue(neu.getid() > alt.getid());
    // The entry's list in memory still holds the named objects created through it.
    assertSame(neu, a.getCallLog("neu"));
    assertEquals(2, AdressBuch.get(f, 1).callLogs().size());
    // Names are not stored, so loaded logs have none and match no name.
    assertNull(AdressBuch.get(f, 1).getCallLog("neu"));

    CallLog geladen = CallLog.get(f, neu.getid());
    assertEquals(neu.getID(), geladen.getID());
    assertEquals(now, geladen.getDatum());
    // geladen is a separate object from neu, yet the entry's list reports it as contained.
    assertTrue(a.containsCallLog(geladen));
    geladen.setInfo("getrennt");
    geladen.store();
    assertEquals("getrennt", CallLog.get(f, neu.getid()).getInfo());

    // With the argument 5, the log dated ten days back is removed and the one dated now stays. The
    // returned 1 is the number of rows removed.
    assertEquals(1, a.delCallLog(5));
    assertNull(CallLog.get(f, alt.getid()));
    assertNotNull(CallLog.get(f, neu.getid()));
  }

  @Test
  public void storesPlantReadingsWithTheirValues() throws Exception
  {
    long t = 1700000000000L;
    AdressBuch a = AdressBuch.get(f, 2);
    AnlagenDaten alt = a.createAnlagenDaten();
    alt.setDatum(t - TestData.HOUR);
    alt.store();
    AnlagenDaten d = a.createAnlagenDaten();
    d.setDatum(t);
    AnlagenWerte kessel = d.createAnlagenWerte(AnlagenWerte.K_KESSELTEMPERATUR, 60.5);
    d.createAnlagenWerte(AnlagenWerte.K_AUSSENTEMPERATUR, 4.0);
    d.store();

    assertEquals(2, AnlagenDaten.getAll(a).size());
    // find matches the exact date. The reading dated one hour before t is alt.
    assertEquals(alt.getID(), AnlagenDaten.find(a, t - TestData.HOUR).getID());
    // getLast picks the reading with the latest date, which is d at t.
    assertEquals(d.getID(), AnlagenDaten.getLast(a).getID());
    AnlagenDaten geladen = AnlagenDaten.get(f, d.getid());
    // Only the two channels given to createAnlagenWerte exist for the reading. A channel never
    // written reports false.
    assertTrue(geladen.anlagenWerteExists(AnlagenWerte.K_KESSELTEMPERATUR));
    assertFalse(geladen.anlagenWerteExists(AnlagenWerte.K_VORLAUFTEMPERATUR));
    assertEquals(2, AnlagenWerte.getAll(geladen).size());

    // A single value row can be loaded and updated on its own by its id.
    AnlagenWerte w = AnlagenWerte.get(f, kessel.getid());
    assertEquals(60.5, w.getWert(), 0);
    w.setWert(61);
    w.store();
    assertEquals(61, AnlagenWerte.get(f, kessel.getid()).getWert(), 0);
    geladen.setDatum(t + TestData.HOUR);
    geladen.store();
    assertEquals(t + TestData.HOUR, AnlagenDaten.get(f, d.getid()).getDatum());

    // forceDelete removes the reading at once, together with its values, but not the other reading
    // of the same entry.
    d.forceDelete();
    assertNull(AnlagenDaten.get(f, d.getid()));
    assertEquals(0, AnlagenWerte.getAll(d).size());
    assertNotNull(AnlagenDaten.get(f, alt.getid()));
  }

  @Test
  public void releasesJustItsRecordEditRows() throws Exception
  {
    Date alt = new Date(System.currentTimeMillis() - 10 * 24 * TestData.HOUR), jetzt = new Date();
    // Record_Edit is not cleared by seed, so it is emptied here to make the counts below cover
    // only the six rows inserted next.
    f.executeUpdate("DELETE FROM Record_Edit", new Object[0]);
    String insert = "INSERT INTO Record_Edit (TABLE_NAME,EDITID,DATUM) VALUES (?,?,?)";
    Object[][] rows = {{"ADRESSBUCH", 1L, alt}, {"ADRESSBUCH", 1L, jetzt}, {"ADRESSBUCH", 2L, alt},
                       {"ADRESSBUCH", 2L, jetzt}, {"ADRESSBUCH", 3L, jetzt}, {"CALLLOG", 1L, alt}};
    for (Object[] row : rows)
      f.executeUpdate(insert, row);
    AdressBuch eins = AdressBuch.get(f, 1);

    // Trace for entry 1 of ADRESSBUCH. The call with 5 removes only its ten-day-old row, and the
    // call without an argument removes its remaining row. releaseAllRecordEdit(5) then removes the
    // old row of entry 2, and the call without an argument removes the recent rows of entries 2
    // and 3. That leaves only the CALLLOG row, from another table.
    assertEquals(1, eins.releaseRecordEdit(5));
    assertEquals(1, eins.releaseRecordEdit());
    assertEquals(1, eins.releaseAllRecordEdit(5));
    assertEquals(2, eins.releaseAllRecordEdit());
    assertEquals(1, TestData.count(f, "Record_Edit"));
  }
}
