package ebox.EBDatabase.Communication;

import ebox.EBDatabase.DBActionStateException;
import ebox.EBDatabase.DBException;
import ebox.EBDatabase.DBFactory;
import ebox.EBDatabase.DBKeyGenerator;
import ebox.EBDatabase.DBObject;
import ebox.EBDatabase.DBObjectList;
import ebox.EBDatabase.DBTool;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

/**
 * One primary energy value of the PRIMAERENERGIEDATEN table. It is keyed by PDID and linked to an
 * Anlagen row through ANLID and to a data channel.
 */
public class PrimaerEnergieDaten extends DBObject
{
  /**
   * This field is static and shared by all instances. It is created once, from the factory of the
   * first caller.
   */
  protected static DBKeyGenerator keyGenerator = null;
  /**
   * Only init sets this. getAnlagen uses it when iAnlagen is still null.
   */
  protected long anlagenID = 0;
  protected int datenKanalID = 0;
  protected Anlagen iAnlagen = null;
  protected long datum = 0;
  protected double wert = 0;
  public static String mainTable = "PRIMAERENERGIEDATEN";

  public PrimaerEnergieDaten (Anlagen anlagen) throws DBException,SQLException
  {
    super(anlagen.getDBFactory());
    iAnlagen = anlagen;
  }

  public PrimaerEnergieDaten (DBFactory factory) throws DBException,SQLException
  {
    super(factory);
  }

  public void setDatum(long datum)
  { 
      this.datum = datum; 
      setDirty();   
  }
   
  public long getDatum()
  { 
      return datum; 
  }
  
  public void setWert(double wert)
  { 
      this.wert = wert; 
      setDirty();   
  }

  public double getWert()
  { 
      return wert; 
  }

  public void setDatenKanalID(int datenKanalID)
  { 
      this.datenKanalID = datenKanalID; 
      setDirty();
  }

  public int getDatenKanalID()
  { 
      return datenKanalID; 
  }

  /**
   * Liefert den Schlüsselgenerator, beim ersten Aufruf
   * wird er angelegt
   */
  public DBKeyGenerator getKeyGenerator()
  {
      if (keyGenerator == null)
          keyGenerator = new DBKeyGenerator(getDBFactory(),getMainTable());

    return keyGenerator;
  }

  public int getObjectType()
  {
    return PRIMAERENERGIEDATEN;
  }

    public Anlagen getAnlagen() throws DBException
    {
        if (iAnlagen == null)
        {
            try
            {
                // A failed lookup is passed on as a DBException, so no store writes an empty
                // plant reference. A later call repeats the lookup.
                iAnlagen = Anlagen.get(getDBFactory(),anlagenID);
            }
            catch (SQLException e) { throw new DBException(mainTable, e); }
        }
        return iAnlagen;
    }

  /**
   * Methode soll die Tablle zurückliefern, in der die
   * Daten stehen
   * @return Name der Tabelle
   */
  public String getMainTable()
  {
    return mainTable;
  }

  /**
   * Hier soll der Name der ID des Objektes zurück gegeben
   * werden
   */
  public String getMainTableID()
  {
    return "PDID";
  }

  /**
   * Methode erzeugt ein neues Objekt der eigenen Objektklasse
   */
  public DBObject getNew() throws DBException,SQLException
  {
    PrimaerEnergieDaten primaerEnergieDaten = null;
    try
    {
        // The plant is handed on when already known, saving a lookup. A failing constructor yields
        // null after the trace is printed.
        if (iAnlagen != null)
            primaerEnergieDaten = new PrimaerEnergieDaten(iAnlagen);
        else
            primaerEnergieDaten = new PrimaerEnergieDaten(getDBFactory());
    }
      catch (SQLException e) { e.printStackTrace(); }
      catch (DBException e) { e.printStackTrace(); }
    return primaerEnergieDaten;
  }

  /**
   * Methode soll die konkrete Instanz aus den Daten des
   * ResultSets füllen
   * @param rs ResultSet Hauptabfrage
   */
  public void init(ResultSet rs) throws DBException,SQLException
  {
      // The base class reads its columns first. id is then taken from PDID.
      super.init(rs);
      id = rs.getLong("PDID");
      anlagenID = rs.getLong("ANLID");
      // DATUM is held as a long via getDATE and turned into a Date on write.
      datum  = getDBTool().getDATE(rs,"DATUM");
      wert  = rs.getDouble("WERT");
      datenKanalID = rs.getInt("DATENKANALID");
  }

  /**
   * Methode soll die konkrete Instanz in die Datenbank
   * speichern.
   * @return id des neuen Datensatzes
   */
  public long insert() throws DBException
  {
     // Five columns and five placeholders; keep the param order aligned with this list.
     String stmnt = insertStmnt + "PDID,ANLID,DATUM,WERT,DATENKANALID)" +
        " VALUES (?,?,?,?,?)";

     // ANLID comes from getAnlagen(), so a loaded row looks its plant up here. A datum of 0 is
     // stored as the epoch instant.
     Object[] param = {new Long(id),
                       DBTool.readID(getAnlagen()),
                       new Date(datum),
                       new Double(wert),
                       new Integer(datenKanalID),
                      };
     return executeInsert(stmnt,param);
  }

  /**
   * Update der DB aufgrund der Instanzvariablen
   */
  public int update() throws DBException
  {
    String stmnt = updateStmnt + "ANLID=?,DATUM=?,WERT=?,DATENKANALID=?" +
        " WHERE PDID=?";
    // The trailing id fills WHERE PDID=?.
    Object[] param = {DBTool.readID(getAnlagen()),
                      new Date(datum),
                      new Double(wert),
                      new Integer(datenKanalID),
                      new Long(id),
                      };
    return executeUpdate(stmnt,param);
  }

  /**
   * Methode liefert aus der Datenbank eine Liste mit
   * den Objekten der Anlage.
   * @return Liste der Objekte
   */
  public static DBObjectList<PrimaerEnergieDaten> getAll(Anlagen anlagen) throws
      DBException,SQLException
  {
    DBFactory factory = anlagen.getDBFactory();
    // All rows of the plant, every channel, with no ORDER BY.
    String stmnt = "SELECT * FROM " + mainTable + " where ANLID=?";
    Object[] param = {anlagen.getID()};
    return factory.getSelect(PrimaerEnergieDaten.class,new PrimaerEnergieDaten(anlagen),stmnt,param);
  }

  public static PrimaerEnergieDaten get(DBFactory factory,long pId) throws DBException,SQLException
  {
    String stmntGet = "SELECT * FROM " + " " + mainTable + " WHERE PDID=?";
    Object[] param = {new Long(pId)};
    return (PrimaerEnergieDaten)factory.getSelectObject(new PrimaerEnergieDaten(factory),stmntGet, param);
  }

  /**
   * Keine abhängigen Objekte, liefert eine leere Liste
   *
   * @return leere Liste
   */
  public DBObjectList<DBObject> subList()
  {
    // Each call replaces subList with a new empty list.
    subList = new DBObjectList<DBObject>();
    return subList;
  }

  public static PrimaerEnergieDaten find(Anlagen anlagen,long time) throws DBException,SQLException
  {
    DBFactory factory = anlagen.getDBFactory();
    // Matches DATUM exactly and does not filter by data channel.
    String stmntGet = "SELECT * FROM " + mainTable + " WHERE ANLID=? and DATUM=?";
    Object[] param = {anlagen.getID(),new Date(time)};
    return  (PrimaerEnergieDaten )factory.getSelectObject(new PrimaerEnergieDaten(anlagen)
    ,stmntGet, param);
  }

  public void store() throws SQLException,DBException,DBActionStateException
  {
    super.store();
  }

    /**
     * Liefert die letzten primärenergiedaten einer Anlage.
     *
     * @param anlagen Anlagen
     * @return PrimaerEnergieDaten
     * @throws DBException
     * @throws SQLException
     */
  public static PrimaerEnergieDaten getLast(Anlagen anlagen) throws DBException, SQLException
  {
      DBFactory factory = anlagen.getDBFactory();
      // Sorted newest DATUM first, over all data channels of the plant.
      String stmntGet = "SELECT * FROM " + mainTable + " "+
          " WHERE ANLID=? "+
          "ORDER BY DATUM DESC";
      Object[] param = {anlagen.getID()};
      return  (PrimaerEnergieDaten )factory.getSelectObject(new PrimaerEnergieDaten(anlagen)
      ,stmntGet, param);
  }
}
