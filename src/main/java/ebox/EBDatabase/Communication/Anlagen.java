/*
 * Maps one row of ANLAGEN, keyed by ANLID, with its address and a phone number taken from the
 * joined ADRESSBUCH row. Writes are refused: insert and update both report through Debug.pe. Each
 * static query inner-joins ANLAGEN and ADRESSBUCH on ANLID, so a plant with no address book row is
 * never returned. The class also hands out lists and new objects for measurement and status
 * records tied to this plant. Some of these lists are cached after the first load; others are
 * queried again on every call.
 */
package ebox.EBDatabase.Communication;

import ebox.Debug;
import ebox.EBDatabase.DBActionStateException;
import ebox.EBDatabase.DBException;
import ebox.EBDatabase.DBFactory;
import ebox.EBDatabase.DBKeyGenerator;
import ebox.EBDatabase.DBObject;
import ebox.EBDatabase.DBObjectList;

import java.sql.ResultSet;
import java.sql.SQLException;

public class Anlagen extends DBObject
{
  private DBObjectList<CallLog> callLogList = null;

  private DBObjectList<WMZDaten> wmzDatenList = null;

  private DBObjectList<EBoxStatus> eBoxStatusList = null;

  private DBObjectList<PrimaerEnergieDaten> primaerEnergieDatenList = null;

  private DBObjectList<FuellstandsDaten> fuellstandsDatenList = null;

  /**
   * Declared again here, so Anlagen has its own static generator, separate from the one in
   * AdressBuch.
   */
  protected static DBKeyGenerator keyGenerator = null;

  public static java.lang.String mainTable = "ANLAGEN";

  String strasse = null;
  
  String hausNr = null;
  
  String plz = null;
  
  String ort = null;

  /**
   * Filled from the RUFNUMMER column that each query here selects from ADRESSBUCH.
   */
  String rufNummer = null;

  public String getStrasse()
  {
    return strasse;
  }
  
  public String getRufNummer()
  {
    return rufNummer;
  }
  
  public String getHausNr()
  {
    return hausNr;
  }
    
  public String getPLZ()
  {
    return plz;
  }
  
  public String getOrt()
  {
    return ort;
  }
  
  public Anlagen(DBFactory factory) throws DBException, SQLException
  {
    super(factory);
  }

  public DBKeyGenerator getKeyGenerator()
  {
    if (keyGenerator == null)
    {
      keyGenerator = new DBKeyGenerator(getDBFactory(),getMainTable());
    }
    return keyGenerator;
  }

  public int getObjectType()
  {
    return ANLAGEN;
  } 

  public String getMainTable()
  {
    return mainTable;
  }

  public String getMainTableID()
  {
    return "ANLID";
  }

  public DBObject getNew() throws DBException, SQLException
  {
    Anlagen anlagen = null;
    try
    {
      anlagen = new Anlagen(getDBFactory());
    }
    catch(java.sql.SQLException e)
    {
      e.printStackTrace();
    }
    catch(DBException e)
    {
      e.printStackTrace();
    }
    return anlagen;
  }

  /**
   * Needs the RUFNUMMER column, so the result set must come from one of the joined queries in this
   * class.
   */
  public void init(ResultSet rs) throws DBException, SQLException
  {
    super.init(rs);
    id = rs.getLong("ANLID");
    strasse = rs.getString("STRASSE");
    hausNr = rs.getString("HAUSNR");
    plz = rs.getString("PLZ");
    ort = rs.getString("ORT");
    rufNummer = rs.getString("RUFNUMMER");
  }

  public long insert() throws  DBException
  {
    Debug.pe("insert in Anlagen ungültig");
    return -1;
  }

  /**
   * Runs updateStmnt with no parameters after reporting through Debug.pe; no field of this class
   * is written.
   */
  public int update() throws DBException
  {
    String stmnt = updateStmnt;
    Object[] param = new Object[0];

    Debug.pe("update in Anlagen ungültig");

    return executeUpdate(stmnt,param);
  }

  public static DBObjectList<Anlagen> getAll(DBFactory factory) throws DBException, SQLException
  {
    // Because this is an inner join, a plant with several address book rows appears once per row,
    // ordered by PLZ, ORT, STRASSE, then number.
    String stmnt = "SELECT a.*,b.RUFNUMMER FROM ANLAGEN a,ADRESSBUCH b where a.ANLID=b.ANLID  order by PLZ,ORT,STRASSE,RUFNUMMER";
    Object [ ] param = new Object[0];
    return factory.getSelect(Anlagen.class, new Anlagen(factory),stmnt,param );
  }

  public static Anlagen get(DBFactory factory, long pId) throws DBException, SQLException
  {
    String stmntGet = "SELECT a.*,b.RUFNUMMER FROM ANLAGEN a,ADRESSBUCH b where a.ANLID=b.ANLID  and a.ANLID=?";
    Object [ ]param = new Object[ 1 ];
    param[ 0 ] = pId;
    return (Anlagen) factory.getSelectObject(new Anlagen(factory), stmntGet, param );
  }

  public static Anlagen find(DBFactory factory ,String rufNummer) throws DBException, SQLException
  {
    // Uses LIKE, so the caller may pass SQL wildcards.
    String stmntGet = "SELECT a.*,b.RUFNUMMER FROM ANLAGEN a,ADRESSBUCH b where a.ANLID=b.ANLID and RUFNUMMER like ?";
    Object[] param = new Object[1];
    param[ 0 ] = rufNummer;
    return (Anlagen)(factory.getSelectObject(new Anlagen(factory),stmntGet,param));
  }

  public DBObjectList<DBObject> subList()
  {
    // Sublisten aktualisieren
    subList = new DBObjectList<DBObject>();
    subList.addSub(callLogList);
    return subList;
  }

  public void store() throws java.sql.SQLException, DBException, DBActionStateException
  {
    super.store();
  }

	/**
	 * Queries again on every call and replaces the held list, so nothing is cached between calls.
	 */
	public DBObjectList<WMZDaten> wmzDaten() throws DBException, SQLException
	{
    wmzDatenList = WMZDaten.getAll(this);
		return wmzDatenList;
	}

	/**
	 * The new entry is added to the list that wmzDaten has just loaded.
	 */
	public WMZDaten createWMZDaten() throws DBException, SQLException
	{
    WMZDaten a = new WMZDaten(this);
		wmzDaten().add(a);
		return a;
	}
	public DBObjectList<EBoxStatus> eBoxStatus() throws DBException, SQLException
	{
    eBoxStatusList = EBoxStatus.getAll(this);
		return eBoxStatusList;
	}

	public EBoxStatus createEBoxStatus() throws DBException, SQLException
	{
		return new EBoxStatus(this);
	}
	/**
	 * Cached after the first load, unlike wmzDaten and fuellstandsDaten.
	 */
	public DBObjectList<PrimaerEnergieDaten> primaerEnergieDaten() throws DBException, SQLException
	{
    if(primaerEnergieDatenList == null)
    {
      primaerEnergieDatenList = PrimaerEnergieDaten.getAll(this);
    }
		return primaerEnergieDatenList;
	}

	/**
	 * Only builds and fills the object; it is not added to the cached list.
	 */
	public PrimaerEnergieDaten createPrimaerEnergieDaten(int datenKanalID,long datum,double wert) throws DBException, SQLException
	{
    PrimaerEnergieDaten a = new PrimaerEnergieDaten(this);
    a.setDatenKanalID(datenKanalID);
    a.setDatum(datum);
    a.setWert(wert);
		return a;
	}
	public DBObjectList<FuellstandsDaten> fuellstandsDaten() throws DBException, SQLException
	{
    fuellstandsDatenList = FuellstandsDaten.getAll(this);
		return fuellstandsDatenList;
	}

	/**
	 * Like createPrimaerEnergieDaten, this fills the object but puts it in no list.
	 */
	public FuellstandsDaten createFuellstandsDaten(int datenKanalID,long datum,double wert) throws DBException, SQLException
	{
    FuellstandsDaten a = new FuellstandsDaten(this);
    a.setDatenKanalID(datenKanalID);
    a.setDatum(datum);
    a.setWert(wert);
		return a;
	}
}
