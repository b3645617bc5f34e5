package ebox.EBDatabase;

import static org.junit.Assert.*;

import ebox.EBDatabase.Communication.AdressBuch;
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
    DBObjectList<AdressBuch> all = f.adressBuecher();
    assertEquals(3, all.size());
    assertEquals("030-100", all.get(0).getRufNummer());
    assertEquals("089-100", all.get(1).getRufNummer());
    assertEquals("089-200", all.get(2).getRufNummer());
    assertEquals(new Long(2), f.findAdressBuch("030%").getID());
    assertNull(f.findAdressBuch("040%"));
    AdressBuch a = AdressBuch.get(f, 3);
    assertEquals("089-100", a.getRufNummer());
    assertEquals("Muenchen", a.getAnlagen().getOrt());

    AdressBuch neu = f.createAdressBuch();
    neu.setCallInterval(5);
    neu.store();
    assertEquals(3, TestData.count(f, "ADRESSBUCH"));
  }

  @Test
  public void storesCallScheduling() throws Exception
  {
    long t = 1700000000000L;
    AdressBuch a = AdressBuch.get(f, 1);
    a.setLastCall(t);
    a.setNextCall(t + TestData.HOUR);
    a.setCallInterval(30);
    a.setCallVersuche(2);
    a.setMaxCallVersuche(5);
    a.setLetzeAuslesung(t - TestData.HOUR);
    a.store();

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
    assertEquals(2, f.getNextAdressBuchID());
    f.executeUpdate("UPDATE ADRESSBUCH SET NEXT_CALL=?", new Object[] {new Date(System.currentTimeMillis() + TestData.HOUR)});
    assertEquals(0, f.getNextAdressBuchID());
  }
}
