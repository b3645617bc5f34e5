package ebox.EBDatabase;

import static org.junit.Assert.*;

import ebox.EBDatabase.Communication.Anlagen;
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
    DBObjectList<Anlagen> all = f.anlagen();
    assertEquals(3, all.size());
    assertEquals("030-100", all.get(0).getRufNummer());
    assertEquals("Berlin", all.get(0).getOrt());
    assertEquals("089-100", all.get(1).getRufNummer());
    assertEquals("089-200", all.get(2).getRufNummer());
    assertEquals("Am Markt", Anlagen.get(f, 2).getStrasse());
    assertEquals(new Long(1), Anlagen.find(f, "089-2%").getID());
    assertNull(Anlagen.find(f, "999"));

    Anlagen neu = new Anlagen(f);
    neu.setName("neu");
    neu.store();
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
      assertTrue(e.getMessage().startsWith("UPDATE ANLAGEN SET"));
    }
  }
}
