package ebox.EBDatabase;

import java.util.Date;

/**
 * Opens a factory on its own stand-in database and puts in two plants and three address book
 * entries, as the program that keeps them would.
 */
public class TestData
{
  public static final long HOUR = 3600000;

  public static DBFactory open(String database) throws DBException
  {
    return Factory.getFactory("localhost", null, database, "sa", "secret");
  }

  /** Entry 2 is due soonest, entry 1 is due, entry 3 is not due yet. */
  public static DBFactory seed(String database) throws DBException
  {
    DBFactory f = open(database);
    long now = System.currentTimeMillis();
    f.executeUpdate("DELETE FROM ADRESSBUCH", new Object[0]);
    f.executeUpdate("DELETE FROM ANLAGEN", new Object[0]);
    String anlage = "INSERT INTO ANLAGEN (ANLID,STRASSE,HAUSNR,PLZ,ORT) VALUES (?,?,?,?,?)";
    f.executeUpdate(anlage, new Object[] {1L, "Bahnhofstrasse", "2", "80331", "Muenchen"});
    f.executeUpdate(anlage, new Object[] {2L, "Am Markt", "5", "10115", "Berlin"});
    String eintrag = "INSERT INTO ADRESSBUCH (ADRID,ANLID,RUFNUMMER,NEXT_CALL) VALUES (?,?,?,?)";
    f.executeUpdate(eintrag, new Object[] {1L, 1L, "089-200", new Date(now - HOUR)});
    f.executeUpdate(eintrag, new Object[] {2L, 2L, "030-100", new Date(now - 2 * HOUR)});
    f.executeUpdate(eintrag, new Object[] {3L, 1L, "089-100", new Date(now + HOUR)});
    return f;
  }

  public static int count(DBFactory f, String table) throws DBException
  {
    return f.getIntegerSelect("SELECT COUNT(*) FROM " + table, new Object[0]).get(0);
  }
}
