/*
 * Maps rows of the EBOXSTATUS table, each a status record tied to a plant through the ANLID
 * column, onto persistent objects built on DBObject. init fills the fields from a ResultSet, and
 * insert and update write them back through parameter arrays whose order must match their column
 * lists. The static queries read rows for one plant, by id, by exact date, or newest first. Times
 * are kept as millisecond longs and become java.util.Date objects only when bound as parameters.
 * The plant is either given to the constructor or loaded later from anlagenID by getAnlagen, which
 * insert and update both call.
 */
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

public class EBoxStatus extends DBObject
{
  /**
   * Static, so one generator is shared by every EBoxStatus instance. It is built from the factory
   * of whichever instance first calls getKeyGenerator.
   */
  protected static DBKeyGenerator keyGenerator = null;
  /**
   * Filled from ANLID by init; it is only read again when getAnlagen has to load the plant.
   */
  protected long anlagenID = 0;
  protected Anlagen iAnlagen = null;
  protected long datum = 0;
  protected String seriennummer = null;
  protected String kennung = null;
  protected String softwareVersion = null;
  protected long ersterPeriodenWert = 0;
  protected long letzterPeriodenWert = 0;
  protected long geraeteZeit = 0;
  protected int summeStoerungenWEA = 0;
  protected int summeMeldungen2 = 0;
  public static String mainTable = "EBOXSTATUS";

  public EBoxStatus (Anlagen anlagen) throws DBException,SQLException
  {
    // The object uses the plant's factory, so status rows are read and written through the same
    // factory as their plant.
    super(anlagen.getDBFactory());
    iAnlagen = anlagen;
  }

  public EBoxStatus (DBFactory factory) throws DBException,SQLException
  {
      super(factory);
  }    

  public void setDatum(long datum)
  { 
      this.datum = datum; 
      // Marks the object as changed so the inherited store logic knows there is something to
      // write.
      setDirty();   
  }

  public long getDatum()
  { 
      return datum; 
  }
    
  public void setSummeStoerungenWEA(int summeStoerungenWEA)
  { 
      this.summeStoerungenWEA = summeStoerungenWEA; 
      setDirty();   
  }

  public int getSummeStoerungenWEA()
  { 
      return summeStoerungenWEA; 
  }
  
  public void setSummeMeldungen2(int summeMeldungen2)
  { 
      this.summeMeldungen2 = summeMeldungen2; 
      setDirty();   
  }

  public int getSummeMeldungen2()
  { 
      return summeMeldungen2; 
  }
    
  
  /**
   * Only assigns the field; no setDirty call is made here, unlike setDatum and the two sum
   * setters.
   */
  public void setSeriennummer(String seriennummer)
  { 
      this.seriennummer = seriennummer; 
  }

  public String getSeriennummer()
  { 
      return seriennummer; 
  }
  public void setKennung(String kennung)
  { 
      this.kennung = kennung; 
  }

  public String getKennung()
  { 
      return kennung; 
  }
  public void setSoftwareVersion(String softwareVersion)
  { 
      this.softwareVersion = softwareVersion; 
  }

  public String getSoftwareVersion()
  { 
      return softwareVersion; 
  }

    public long getErsterPeriodenWert()
    {
        return ersterPeriodenWert;
    }
    
    /**
     * Only assigns the field, without setDirty.
     */
    public void setErsterPeriodenWert(long ersterPeriodenWert)
    {
        this.ersterPeriodenWert = ersterPeriodenWert;
    }
    
    public long getLetzterPeriodenWert()
    {
        return letzterPeriodenWert;
    }
    
    public void setLetzterPeriodenWert(long letzterPeriodenWert)
    {
        this.letzterPeriodenWert = letzterPeriodenWert;
    }
    
    public long getGeraeteZeit()
    {
        return geraeteZeit;
    }
    
    public void setGeraeteZeit(long geraeteZeit)
    {
        this.geraeteZeit = geraeteZeit;
    }
    
  /**
   * Liefert den Schlüsselgenerator, beim ersten Aufruf
   * wird er angelegt
   */
  public DBKeyGenerator getKeyGenerator()
  {
      // Created lazily with the main table name, so its keys are generated for EBOXSTATUS.
      if (keyGenerator == null)
          keyGenerator = new DBKeyGenerator(getDBFactory(),getMainTable());

    return keyGenerator;
  }


  public int getObjectType()
  {
    return EBOXSTATUS;
  }

    public Anlagen getAnlagen() throws DBException
    {
        // If the lookup throws, it is passed on as a DBException, so no store writes an empty
        // plant reference. A later call tries the lookup again.
        if (iAnlagen == null)
        {
            try
            {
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
    // Must match the key column used in init, insert, update and get.
    return "ESID";
  }

  /**
   * Methode erzeugt ein neues Objekt der eigenen Objektklasse
   */
  public DBObject getNew() throws DBException,SQLException
  {
    EBoxStatus eBoxStatus = null;
    try
    {
        // Hands the cached plant on to the new object, so it needs no database lookup in
        // getAnlagen.
        if (iAnlagen != null)
            eBoxStatus = new EBoxStatus(iAnlagen);
        else
            eBoxStatus = new EBoxStatus(getDBFactory());
    }
      catch (SQLException e) { e.printStackTrace(); }
      catch (DBException e) { e.printStackTrace(); }
    // If a constructor throws, the exception is only printed and null is returned.
    return eBoxStatus;
  }

  /**
   * Methode soll die konkrete Instanz aus den Daten des
   * ResultSets füllen
   * @param rs ResultSet Hauptabfrage
   */
  public void init(ResultSet rs) throws DBException,SQLException
  {
      super.init(rs);
      // The key is read from ESID, the name getMainTableID also reports.
      id = rs.getLong("ESID");
      anlagenID  = rs.getLong("ANLID");
      // Date columns are turned into millisecond longs by the DBTool helper, matching the long
      // fields.
      datum  = getDBTool().getDATE(rs,"DATUM");
      seriennummer  = rs.getString("SERIENNUMMER");
      kennung  = rs.getString("KENNUNG");
      softwareVersion  = rs.getString("SOFTWAREVERSION");
      ersterPeriodenWert  = getDBTool().getDATE(rs,"ERSTERPERIODENWERT");
      letzterPeriodenWert  = getDBTool().getDATE(rs,"LETZTERPERIODENWERT");
      geraeteZeit  = getDBTool().getDATE(rs,"GERAETEZEIT");
      summeStoerungenWEA  = rs.getInt("SUMMESTOERUNGENWEA");
      summeMeldungen2  = rs.getInt("SUMMEMELDUNGEN2");
  }

  /**
   * Methode soll die konkrete Instanz in die Datenbank
   * speichern.
   * @return id des neuen Datensatzes
   */
  public long insert() throws DBException
  {
       // insertStmnt supplies the start of the statement; this code appends the 11 column names
       // and the closing parenthesis, followed by 11 placeholders.
       String stmnt = insertStmnt + "ESID,ANLID,DATUM,SERIENNUMMER,KENNUNG," +
        "SOFTWAREVERSION,ERSTERPERIODENWERT,LETZTERPERIODENWERT," +
        "GERAETEZEIT,SUMMESTOERUNGENWEA,SUMMEMELDUNGEN2)" +
        " VALUES (?,?,?,?,?, ?,?,?,?,?, ?)";

     // The order must follow the column list exactly; for example, swapping kennung and
     // seriennummer here would store each value in the other's column. A datum of 0 is bound as a
     // Date at the epoch.
     Object[] param =
        {
            new Long(id),
            DBTool.readID(getAnlagen()),
            new Date(datum),
            seriennummer,
            kennung,
            softwareVersion,
            new Date(ersterPeriodenWert),
            new Date(letzterPeriodenWert),
            new Date(geraeteZeit),
            new Integer(summeStoerungenWEA),
            new Integer(summeMeldungen2),
        };
     return executeInsert(stmnt,param);
  }

  /**
   * Update der DB aufgrund der Instanzvariablen
   */
  public int update() throws DBException
  {
    // Ten columns are set; ESID is not changed and only selects the row.
    String stmnt = updateStmnt + "ANLID=?,DATUM=?," +
        "SERIENNUMMER=?,KENNUNG=?," +
        "SOFTWAREVERSION=?,ERSTERPERIODENWERT=?,LETZTERPERIODENWERT=?," +
        "GERAETEZEIT=?,SUMMESTOERUNGENWEA=?,SUMMEMELDUNGEN2=?" +
        " WHERE ESID=?";
    // The id comes last because it fills the WHERE placeholder after the ten SET values.
    Object[] param =
        {
            DBTool.readID(getAnlagen()),
            new Date(datum),
            seriennummer,
            kennung,
            softwareVersion,
            new Date(ersterPeriodenWert),
            new Date(letzterPeriodenWert),
            new Date(geraeteZeit),
            new Integer(summeStoerungenWEA),
            new Integer(summeMeldungen2),
            id
        };
    return executeUpdate(stmnt,param);
  }

  /**
   * Methode liefert aus der Datenbank eine Liste mit
   * den Objekten der Anlage.
   * @return Liste der Objekte
   */
  public static DBObjectList<EBoxStatus> getAll(Anlagen anlagen) throws
      DBException,SQLException
  {
    DBFactory factory = anlagen.getDBFactory();
    // Returns every row of the plant, with no ordering given.
    String stmnt = "SELECT * FROM " + mainTable + " where ANLID=?";
    Object[] param = {anlagen.getID()};
    // The prototype is built with the plant, so getNew passes that plant on to each object it
    // makes.
    return factory.getSelect(EBoxStatus.class,new EBoxStatus(anlagen),stmnt,param);
  }

  public static EBoxStatus get(DBFactory factory,long pId) throws DBException,SQLException
  {
    // Looks up one row by its key alone, so the result has no plant attached until getAnlagen
    // loads it.
    String stmntGet = "SELECT * FROM " + " " + mainTable + " WHERE ESID=?";
    Object[] param = {new Long(pId)};
    return (EBoxStatus)factory.getSelectObject(new EBoxStatus(factory),stmntGet, param);
  }

  /**
   * Keine abhängigen Objekte, liefert eine leere Liste
   *
   * @return leere Liste
   */
  public DBObjectList<DBObject> subList()
  {
    // Each call replaces the inherited subList field with a new empty list.
    subList = new DBObjectList<DBObject>();
    return subList;
  }

  public static EBoxStatus find(Anlagen anlagen,long time) throws DBException,SQLException
  {
    DBFactory factory = anlagen.getDBFactory();
    // DATUM must equal the given time exactly, for example a time in milliseconds that matches the
    // stored date precisely.
    String stmntGet = "SELECT * FROM " + mainTable + " WHERE ANLID=? and DATUM=?";
    Object[] param = {anlagen.getID(),new Date(time)};
    return  (EBoxStatus )factory.getSelectObject(new EBoxStatus(anlagen)
    ,stmntGet, param);
  }

  public void store() throws SQLException,DBException,DBActionStateException
  {
    super.store();
  }

  /**
   * Ermittelt den EBoxStatus mit dem jüngsten Datum zu einer Anlage
   *
   * @param anlagen Anlagen für die der letzte EBoxStatus geholt werden soll
   * @return EBoxStatus
   * @throws DBException
   * @throws SQLException
   */
  public static EBoxStatus getLast(Anlagen anlagen) throws DBException, SQLException
  {
      DBFactory factory = anlagen.getDBFactory();
      // Sorting by DATUM in descending order puts the newest record of the plant first, and
      // getSelectObject returns one object from that result.
      String stmntGet = "SELECT * FROM "+mainTable+" "+
          " WHERE ANLID=? "+
          "ORDER BY DATUM DESC";
      Object[] param = {anlagen.getID()};
      return  (EBoxStatus )factory.getSelectObject(new EBoxStatus(anlagen)
	,stmntGet, param);
  }
}
