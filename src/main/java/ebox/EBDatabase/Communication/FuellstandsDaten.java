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
 * One level reading of the FUELLSTANDSDATEN table. It is keyed by FDID and belongs to an Anlagen
 * row through ANLID and to a data channel.
 */
public class FuellstandsDaten extends DBObject
{
  /**
   * This field is static, so every FuellstandsDaten shares one generator. It is built from the
   * factory of the first instance that asks.
   */
  protected static DBKeyGenerator keyGenerator = null;
  /**
   * Only init sets this. It is read only when getAnlagen has to load the plant.
   */
  protected long anlagenID = 0;
  protected Anlagen iAnlagen = null;
  protected long datum = 0;
  protected double wert = 0;
  public static String mainTable = "FUELLSTANDSDATEN";
  int datenKanalID = 0;
  public FuellstandsDaten (Anlagen anlagen) throws DBException,SQLException
  {
    super(anlagen.getDBFactory());
    iAnlagen = anlagen;
  }

  public FuellstandsDaten (DBFactory factory) throws DBException,SQLException
  {
        super(factory);
  }

  public void setDatum(long Datum)
  { 
      datum = Datum; setDirty();   
  }

  public long getDatum()
  { 
      return datum; 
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

  public void setWert(double wert)
  { 
      this.wert = wert; 
      setDirty();   
  }

  public double getWert()
  { 
      return wert; 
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
    return FUELLSTANDSDATEN;
  }

    public Anlagen getAnlagen() throws DBException
    {
        if (iAnlagen == null)
        {
            try
            {
                // A failed lookup is passed on as a DBException, so no store writes an empty
                // plant reference. The next call tries again.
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
    return "FDID";
  }

  /**
   * Methode erzeugt ein neues Objekt der eigenen Objektklasse
   */
  public DBObject getNew() throws DBException,SQLException
  {
    FuellstandsDaten fuellstandsDaten = null;
    try
    {
        // The new object keeps the same Anlagen when one is known. If construction throws, null is
        // returned after printing the trace.
        if (iAnlagen != null)
            fuellstandsDaten = new FuellstandsDaten(iAnlagen);
        else
            fuellstandsDaten = new FuellstandsDaten(getDBFactory());
    }
      catch (SQLException e) { e.printStackTrace(); }
      catch (DBException e) { e.printStackTrace(); }
    return fuellstandsDaten;
  }

  /**
   * Methode soll die konkrete Instanz aus den Daten des
   * ResultSets füllen
   * @param rs ResultSet Hauptabfrage
   */
  public void init(ResultSet rs) throws DBException,SQLException
  {
      // The base class reads its columns first. The remaining fields come from this table.
      super.init(rs);
      id = rs.getLong("FDID");
      anlagenID  = rs.getLong("ANLID");
      // DATUM arrives as a long through getDATE and is wrapped in Date again when written.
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
     // Five columns and five placeholders; the param array below must follow this order.
     String stmnt = insertStmnt + "FDID,ANLID,DATUM,WERT,DATENKANALID)" +
        " VALUES (?,?,?,?,?)";
     // ANLID is read from getAnlagen(), not from anlagenID. A datum of 0 is written as the epoch
     // instant.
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
        " WHERE FDID=?";
    // id comes last to fill WHERE FDID=?.
    Object[] param = {
                     DBTool.readID(getAnlagen()),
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
  public static DBObjectList<FuellstandsDaten> getAll(Anlagen anlagen) throws
      DBException,SQLException
  {
    DBFactory factory = anlagen.getDBFactory();
    // Returns all readings of the plant, across every data channel, unordered.
    String stmnt = "SELECT * FROM " + mainTable + " where ANLID=?";
    Object[] param = {anlagen.getID()};
    return factory.getSelect(FuellstandsDaten.class,new FuellstandsDaten(anlagen),stmnt,param);
  }

  public static FuellstandsDaten get(DBFactory factory,long pId) throws DBException,SQLException
  {
    String stmntGet = "SELECT * FROM " + " " + mainTable + " WHERE FDID=?";
    Object[] param = {new Long(pId)};
    return (FuellstandsDaten)factory.getSelectObject(new FuellstandsDaten(factory),stmntGet, param);
  }

  /**
   * Keine abhängigen Objekte, liefert eine leere Liste
   *
   * @return leere Liste
   */
  public DBObjectList<DBObject> subList()
  {
    // Builds a fresh empty list on each call and stores it in subList.
    subList = new DBObjectList<DBObject>();
    return subList;
  }

  public static FuellstandsDaten find(Anlagen anlagen,long time) throws DBException,SQLException
  {
    DBFactory factory = anlagen.getDBFactory();
    // Needs an exact DATUM match and ignores the data channel. If several channels share the time,
    // the row chosen depends on getSelectObject.
    String stmntGet = "SELECT * FROM " + mainTable + " WHERE ANLID=? and DATUM=?";
    Object[] param = {anlagen.getID(),new Date(time)};
    return  (FuellstandsDaten )factory.getSelectObject(new FuellstandsDaten(anlagen)
    ,stmntGet, param);
  }

  /**
   * Speichert das Objekt.
   * @throws SQLException
   * @throws DBException
   * @throws DBActionStateException
   */
  public void store() throws SQLException,DBException,DBActionStateException
  {
    super.store();
  }

  /**
   * Ermittelt die letzten Fuellstandsdaten zu einer Anlage
   *
   * @param anlagen Anlage
   * @return FuellstandsDaten
   * @throws DBException
   * @throws SQLException
   */
  public static FuellstandsDaten getLast(Anlagen anlagen) throws DBException, SQLException
  {
      DBFactory factory = anlagen.getDBFactory();
      // The newest DATUM comes first. datenKanalID is not filtered, so the latest reading of any
      // channel is taken.
      String stmntGet = "SELECT * FROM "+ mainTable + " "+
                        " WHERE ANLID=? "+
                        "ORDER BY DATUM DESC";
      Object[] param = {anlagen.getID()};
      return  (FuellstandsDaten )factory.getSelectObject(new FuellstandsDaten(anlagen)
                                                        ,stmntGet, param);
  }
}
