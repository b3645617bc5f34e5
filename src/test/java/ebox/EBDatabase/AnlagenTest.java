/*
 * Exercises plants and the data rows stored against them: heat meter readings with their raw
 * frames, eBox status, primary energy and fill levels. Plants come only from seed. The tests
 * expect a new plant's store to add nothing and an update of an existing plant to fail with a
 * DBException. Each kind of data row goes through the same steps: store an older and a newer row,
 * list them through the plant, find one by date, get the latest, then change a loaded copy and
 * read it back. Primary energy and fill levels also show that a store needing a plant lookup fails
 * when ANLAGEN cannot be found.
 */
package ebox.EBDatabase;

import static org.junit.Assert.*;

import ebox.EBDatabase.Communication.Anlagen;
import ebox.EBDatabase.Communication.EBoxStatus;
import ebox.EBDatabase.Communication.FuellstandsDaten;
import ebox.EBDatabase.Communication.PrimaerEnergieDaten;
import ebox.EBDatabase.Communication.WMZDaten;
import ebox.EBDatabase.Communication.WMZRohDaten;
import org.junit.Before;
import org.junit.Test;

public class AnlagenTest
{
  private DBFactory f;

  @Before
  public void seed() throws Exception
  {
    f = TestData.seed("ANLAGEN");
  }

  @Test
  public void readsPlantsWithTheirNumbersAndRefusesChanges() throws Exception
  {
    // There are three items for two plants, one per address book entry, in phone number order.
    // 030-100 belongs to plant 2 in Berlin, and 089-100 and 089-200 both belong to plant 1.
    DBObjectList<Anlagen> all = f.anlagen();
    assertEquals(3, all.size());
    assertEquals("030-100", all.get(0).getRufNummer());
    assertEquals("Berlin", all.get(0).getOrt());
    assertEquals("089-100", all.get(1).getRufNummer());
    assertEquals("089-200", all.get(2).getRufNummer());
    assertEquals("Am Markt", Anlagen.get(f, 2).getStrasse());
    // The pattern "089-2%" matches only 089-200, whose entry points to plant 1.
    assertEquals(new Long(1), Anlagen.find(f, "089-2%").getID());
    // Without a wildcard, "999" must equal a number exactly, and none does.
    assertNull(Anlagen.find(f, "999"));

    Anlagen neu = new Anlagen(f);
    neu.setName("neu");
    neu.store();
    // Storing the new plant raises nothing but adds no row, so the two seeded plants remain.
    assertEquals(2, TestData.count(f, "ANLAGEN"));

    Anlagen a = Anlagen.get(f, 1);
    a.setName("geaendert");
    try
    {
      a.store();
      fail("update of ANLAGEN accepted");
    }
    catch (DBException e)
    {
      // The exception message starts with the SQL statement that failed.
      assertTrue(e.getMessage().startsWith("UPDATE ANLAGEN SET"));
    }
  }

  /**
   * A whole-second time, so dates survive the round trip through the database exactly.
   */
  private static final long T = 1700000000000L;

  /** Stores a loaded row while its plant cannot be looked up: the store fails and ANLID stays. */
  private void storeFailsWithoutPlants(DBObject geladen, long anlID) throws Exception
  {
    // Under its new name, ANLAGEN cannot be found by any statement that uses ANLAGEN. The finally
    // block renames it back whether or not the store failed, so later tests on the same database
    // still see it.
    f.executeUpdate("ALTER TABLE ANLAGEN RENAME TO ANLAGEN_WEG", new Object[0]);
    try
    {
      geladen.store();
      fail("stored without looking up its plant");
    }
    catch (DBException e)
    {
    }
    finally
    {
      f.executeUpdate("ALTER TABLE ANLAGEN_WEG RENAME TO ANLAGEN", new Object[0]);
    }
    // ANLID is read straight from the row's own table, named by getMainTable and keyed by
    // getMainTableID, to show that the failed store left the plant reference as it was.
    String select = "SELECT ANLID FROM " + geladen.getMainTable() + " WHERE " + geladen.getMainTableID() + "=?";
    assertEquals(anlID, (long) f.getIntegerSelect(select, new Object[] {geladen.getID()}).get(0));
  }

  @Test
  public void storesHeatMeterDataAndRawFrames() throws Exception
  {
    Anlagen anlage = Anlagen.get(f, 1);
    WMZDaten alt = anlage.createWMZDaten();
    alt.setDatum(T - TestData.HOUR);
    alt.store();
    WMZDaten w = anlage.createWMZDaten();
    w.setDatum(T);
    w.setDatumWMZ(T - 2 * TestData.HOUR);
    w.setZaehlerID("Z1");
    w.setZaehlerstand(123.4);
    w.store();

    assertEquals(2, anlage.wmzDaten().size());
    assertEquals("Z1", WMZDaten.get(f, w.getid()).getZaehlerID());
    // find matches on Datum and returns the older reading.
    assertEquals(alt.getID(), WMZDaten.find(anlage, T - TestData.HOUR).getID());
    // findDatumWMZ matches on the meter's own date, T minus two hours, which only w carries.
    assertEquals(w.getID(), WMZDaten.findDatumWMZ(anlage, T - 2 * TestData.HOUR).getID());
    assertEquals(w.getID(), WMZDaten.getLast(anlage).getID());
    WMZDaten geladen = WMZDaten.get(f, w.getid());
    geladen.setZaehlerstand(200);
    geladen.store();
    assertEquals(200, WMZDaten.get(f, w.getid()).getZaehlerstand(), 0);

    // A raw frame hangs off a stored heat meter reading and is listed through it.
    WMZRohDaten roh = w.createWMZRohDaten();
    roh.setText("frame");
    roh.setWert(1.5);
    roh.store();
    assertEquals(1, WMZRohDaten.getAll(w).size());
    WMZRohDaten rohGeladen = WMZRohDaten.get(f, roh.getid());
    assertEquals("frame", rohGeladen.getText());
    rohGeladen.setLfdNr(3);
    rohGeladen.store();
    assertEquals(3, WMZRohDaten.get(f, roh.getid()).getLfdNr());
  }

  @Test
  public void storesEBoxStatus() throws Exception
  {
    Anlagen anlage = Anlagen.get(f, 2);
    EBoxStatus alt = anlage.createEBoxStatus();
    alt.setDatum(T - TestData.HOUR);
    alt.store();
    EBoxStatus s = anlage.createEBoxStatus();
    s.setSeriennummer("SN1");
    s.setDatum(T);
    s.store();

    assertEquals(2, anlage.eBoxStatus().size());
    assertEquals("SN1", EBoxStatus.get(f, s.getid()).getSeriennummer());
    assertEquals(alt.getID(), EBoxStatus.find(anlage, T - TestData.HOUR).getID());
    assertEquals(s.getID(), EBoxStatus.getLast(anlage).getID());
    EBoxStatus geladen = EBoxStatus.get(f, s.getid());
    geladen.setSummeStoerungenWEA(4);
    geladen.store();
    assertEquals(4, EBoxStatus.get(f, s.getid()).getSummeStoerungenWEA());
  }

  @Test
  public void storesPrimaryEnergy() throws Exception
  {
    Anlagen anlage = Anlagen.get(f, 1);
    // The values given to createPrimaerEnergieDaten are enough for store to write the row, with no
    // setter call in between.
    PrimaerEnergieDaten alt = anlage.createPrimaerEnergieDaten(1, T - TestData.HOUR, 10.0);
    alt.store();
    PrimaerEnergieDaten p = anlage.createPrimaerEnergieDaten(2, T, 12.5);
    p.store();

    assertEquals(2, anlage.primaerEnergieDaten().size());
    assertEquals(12.5, PrimaerEnergieDaten.get(f, p.getid()).getWert(), 0);
    assertEquals(alt.getID(), PrimaerEnergieDaten.find(anlage, T - TestData.HOUR).getID());
    assertEquals(p.getID(), PrimaerEnergieDaten.getLast(anlage).getID());
    PrimaerEnergieDaten geladen = PrimaerEnergieDaten.get(f, p.getid());
    geladen.setWert(13);
    geladen.store();
    assertEquals(13, PrimaerEnergieDaten.get(f, p.getid()).getWert(), 0);
    // A fresh copy is changed so its store has something to write while ANLAGEN is hidden.
    PrimaerEnergieDaten ohneAnlage = PrimaerEnergieDaten.get(f, p.getid());
    ohneAnlage.setWert(14);
    storeFailsWithoutPlants(ohneAnlage, 1);
  }

  @Test
  public void storesFillLevels() throws Exception
  {
    Anlagen anlage = Anlagen.get(f, 2);
    // The first argument is the data channel, as getDatenKanalID later reads 39 back for l.
    FuellstandsDaten alt = anlage.createFuellstandsDaten(38, T - TestData.HOUR, 80.0);
    alt.store();
    FuellstandsDaten l = anlage.createFuellstandsDaten(39, T, 75.0);
    l.store();

    assertEquals(2, anlage.fuellstandsDaten().size());
    assertEquals(39, FuellstandsDaten.get(f, l.getid()).getDatenKanalID());
    assertEquals(alt.getID(), FuellstandsDaten.find(anlage, T - TestData.HOUR).getID());
    assertEquals(l.getID(), FuellstandsDaten.getLast(anlage).getID());
    FuellstandsDaten geladen = FuellstandsDaten.get(f, l.getid());
    geladen.setWert(70);
    geladen.store();
    assertEquals(70, FuellstandsDaten.get(f, l.getid()).getWert(), 0);
    // Same check as for primary energy, here for a row of plant 2.
    FuellstandsDaten ohneAnlage = FuellstandsDaten.get(f, l.getid());
    ohneAnlage.setWert(60);
    storeFailsWithoutPlants(ohneAnlage, 2);
  }
}
