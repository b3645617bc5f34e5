/*
 * Maps one row of the ADRESSBUCH table, keyed by ADRID, holding a phone number, a link to an
 * ANLAGEN row, and call scheduling counters and timestamps. Rows are loaded through the static
 * getAll, get and find queries, which pass a template instance to the factory, and the factory
 * fills the fields through init. Setters mark the object dirty, update writes only the scheduling
 * columns back, and insert is refused. Call logs are loaded lazily on first use and cached.
 * Further methods delete Record_Edit and CALLLOG rows directly, using an age cutoff computed from
 * the current time.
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
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

public class AdressBuch extends DBObject
{
  private DBObjectList<CallLog> callLogList = null;

  /**
   * Static, so one generator serves every AdressBuch; it is built on the first getKeyGenerator
   * call with that instance's factory and kept from then on.
   */
  protected static DBKeyGenerator keyGenerator = null;

  public static java.lang.String mainTable = "ADRESSBUCH";

  /**
   * Times are held as epoch milliseconds; 0 stands for a NULL column, since getDATE returns 0 in
   * that case.
   */
  long lastCall = 0;
  
  int callInterval = 0;

  long nextCall = 0;

  int callVersuche = 0;

  int maxCallVersuche = 0;

  long letzeAuslesung = 0;

  /**
   * Cache for getAnlagen; anlagenID, read from ANLID in init, is the key used to load it.
   */
  Anlagen iAnlagen = null;
  long anlagenID = 0;

  /**
   * Set only by init; no setter or update column writes it.
   */
  String rufNummer = "";

  /**
   * Each scheduling setter calls setDirty after assigning, even when the value is unchanged.
   */
  public void setLastCall(long lastCall)
  {
    this.lastCall = lastCall;
    setDirty();
  }

  public long getLastCall()
  {
    return lastCall;
  }

  public void setCallInterval(int callInterval)
  {
    this.callInterval = callInterval;
    setDirty();
  }

  public int getCallInterval()
  {
    return callInterval;
  }

  public void setNextCall(long nextCall)
  {
    this.nextCall = nextCall;
    setDirty();
  }

  public long getNextCall()
  {
    return nextCall;
  }

  public void setCallVersuche(int callVersuche)
  {
    this.callVersuche = callVersuche;
    setDirty();
  }

  public int getCallVersuche()
  {
    return callVersuche;
  }

  public void setMaxCallVersuche(int maxCallVersuche)
  {
    this.maxCallVersuche = maxCallVersuche;
    setDirty();
  }

  public int getMaxCallVersuche()
  {
    return maxCallVersuche;
  }

  /**
   * Loads on the first call by anlagenID and caches the result. If loading throws, the trace is
   * printed and null is returned; the cache stays null, so the next call tries again.
   */
  public Anlagen getAnlagen()
  {
    if(iAnlagen == null)
    {
      try
      {
        iAnlagen = Anlagen.get(getDBFactory(),anlagenID);
      }
      catch(Exception ex)
      {
        ex.printStackTrace();
      }
    }
    return iAnlagen;
  }
  
  public void setLetzeAuslesung(long letzeAuslesung)
  {
    this.letzeAuslesung = letzeAuslesung;
    setDirty();
  }

  public long getLetzeAuslesung()
  {
    return letzeAuslesung;
  }
  
  public String getRufNummer()
  {
    return rufNummer;
  }
  
  public AdressBuch(DBFactory factory) throws DBException, SQLException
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
    return ADRESSBUCH;
  } 

  public String getMainTable()
  {
    return mainTable;
  }

  public String getMainTableID()
  {
    return "ADRID";
  }

  /**
   * Returns null instead of throwing when the constructor fails, because both exception types are
   * caught and printed.
   */
  public DBObject getNew() throws DBException, SQLException
  {
    AdressBuch adressBuch = null;
    try
    {
      adressBuch = new AdressBuch(getDBFactory());
    }
    catch(java.sql.SQLException e)
    {
      e.printStackTrace();
    }
    catch(DBException e)
    {
      e.printStackTrace();
    }
    return adressBuch;
  }

  /**
   * Exact, case-sensitive name match over the call logs. Returns the first hit or null; logs
   * without a name, such as loaded ones, never match.
   */
  public CallLog getCallLog(String name) throws DBException, java.sql.SQLException
  {
    CallLog callLog = null;
    Iterator<CallLog> it = callLogs().iterator();
    while (it.hasNext() && callLog == null)
    {
      callLog = it.next();
      if(callLog.getName() == null || !callLog.getName().equals(name))
      {
        callLog = null;
      }
    }
    return callLog;
  }
    
  /**
   * Every column named here must be in the result set; all AdressBuch queries select *. Dates go
   * through getDATE, which reads them in a fixed GMT+01:00 calendar and maps NULL to 0.
   */
  public void init(ResultSet rs) throws DBException, SQLException
  {
    super.init(rs);
    id = rs.getLong("ADRID");
    lastCall = getDBTool().getDATE(rs,"LAST_CALL");
    callInterval = rs.getInt("CALL_INTERVALL");
    nextCall = getDBTool().getDATE(rs,"NEXT_CALL");
    callVersuche = rs.getInt("CALL_VERSUCHE");
    maxCallVersuche = rs.getInt("MAX_CALL_VERSUCHE");
    letzeAuslesung = getDBTool().getDATE(rs,"LETZTE_AUSLESUNG");
    rufNummer = rs.getString("RUFNUMMER");
    anlagenID = rs.getLong("ANLID");
  }

  /**
   * Always refuses: it reports through Debug.pe and returns -1 without touching the database, so
   * rows must already exist.
   */
  public long insert() throws  DBException
  {
    Debug.pe("insert in AdressBuch ungültig");
    return -1;
  }

  /**
   * Writes only the six scheduling columns; RUFNUMMER and ANLID are never updated. The parameter
   * order must follow the placeholders: six values, then id for the WHERE clause.
   */
  public int update() throws DBException
  {
    String stmnt = updateStmnt +
      "LAST_CALL=?,CALL_INTERVALL=?, " +	
      "NEXT_CALL=?,CALL_VERSUCHE=?,MAX_CALL_VERSUCHE=?,LETZTE_AUSLESUNG=?" +
      " WHERE ADRID=?";
    Object[] param = new Object[7];
    // A time of 0 becomes the epoch Date, so a NULL read in init is written back as a date rather
    // than as NULL.
    param[0] = new Date(lastCall);
    param[1] = callInterval;
    param[2] = new Date(nextCall);
    param[3] = callVersuche;
    param[4] = maxCallVersuche;
    param[5] = new Date(letzeAuslesung);
    param[6] = id;

    return executeUpdate(stmnt,param);
  }


  public static DBObjectList<AdressBuch> getAll(DBFactory factory) throws DBException, SQLException
  {
    String stmnt = "SELECT * FROM ADRESSBUCH order by RUFNUMMER";
    Object[] param = new Object[0];
    return factory.getSelect(AdressBuch.class,new AdressBuch(factory),stmnt,param);
  }

  public static AdressBuch get(DBFactory factory, long pId) throws DBException, SQLException
  {
    String stmntGet = "SELECT * FROM ADRESSBUCH WHERE ADRID=?";
    Object [ ]param = new Object[ 1 ];
    param[ 0 ] = pId;
    return (AdressBuch) factory.getSelectObject(new AdressBuch(factory), stmntGet, param );
  }

  /**
   * LIKE lets the caller pass SQL wildcards, such as a trailing %; with none, it matches the exact
   * number.
   */
  public static AdressBuch find(DBFactory factory, String rufNummer) throws DBException, SQLException
  {
    String stmntGet = "SELECT * FROM ADRESSBUCH WHERE RUFNUMMER like ?";
    Object[] param = new Object[1];
    param[ 0 ] = rufNummer;
    return (AdressBuch)(factory.getSelectObject(new AdressBuch(factory),stmntGet,param));
  }

  /**
   * Adds the new log to the cached list, loading the list first if needed, so getCallLog and
   * containsCallLog see it at once.
   */
  public CallLog createCallLog() throws DBException, java.sql.SQLException
	{
    CallLog a = new CallLog(this);
		callLogs().add(a);
		return a;
	}

	/**
	 * Stops at the first element equal to callLog by equals.
	 */
	public boolean containsCallLog(CallLog callLog) throws DBException, java.sql.SQLException
	{
  	boolean ret = false;
		Iterator<CallLog> it = callLogs().iterator();
    CallLog d=null;
		while (it.hasNext() && !ret)
		{
    	d = it.next();
      if(d.equals(callLog))ret =true;
		}
    return ret;
	}
  /**
   * Unlike createCallLog, the new object is not added to any list held here.
   */
  public AnlagenDaten createAnlagenDaten() throws DBException, SQLException
  {
    return new AnlagenDaten(this);
  }

	/**
	 * Loaded once per AdressBuch and cached; CALLLOG rows added by other means afterwards are not
	 * seen through this instance.
	 */
	public DBObjectList<CallLog> callLogs() throws DBException, java.sql.SQLException
	{
    if(callLogList == null)
    {
    	callLogList = CallLog.getAll(this);
    }
    return callLogList;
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
   *
   * Eintrag dieses Datensatzes in Record_Edit löschen
   *
   */
  public int releaseRecordEdit() throws DBException
  {
    // LIKE on the table name acts as equality here, since ADRESSBUCH contains no wildcard
    // characters.
    String stmnt = "delete from Record_Edit  WHERE TABLE_NAME like ? and EDITID=?";
    Object[] param = new Object[2];
    param[0] = getMainTable();
    param[1] = id;
    return executeUpdate(stmnt, param);
  }

  /**
   *
   * Alle Einträge dieser Tabelle in Record_Edit löschen
   *
   */
  public int releaseAllRecordEdit() throws DBException
  {
    String stmnt = "delete from Record_Edit  WHERE TABLE_NAME like ?";
    Object[] param = new Object[1];
    param[0] = getMainTable();
    return executeUpdate(stmnt, param);
  }

  /**
   *
   * Eintrag dieses Datensatzes in Record_Edit löschen, wenn älter als older_then_days Tage
   *
   * @param    older_then_days
   */
  public int releaseRecordEdit(int older_then_days) throws DBException
  {
    String stmnt = "delete from Record_Edit  WHERE TABLE_NAME like ? and DATUM<? and EDITID=?";

    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(System.currentTimeMillis());
    // Example: with older_then_days 7, the cutoff is exactly seven days before now, so only rows
    // with DATUM before it are deleted. A value of 0 sets the cutoff to now, and a negative value
    // moves it into the future.
    c.add(Calendar.DAY_OF_YEAR,-older_then_days);

    Object[] param = new Object[3];
    param[0] = getMainTable();
    param[1] = c.getTime();
    param[2] = getID();
    return executeUpdate(stmnt, param);
  }

  /**
   *
   * Alle Einträge dieser Tabelle in Record_Edit löschen, die älter als older_then_days Tage sind
   *
   */
  public int releaseAllRecordEdit(int older_then_days) throws DBException
  {
    // Same cutoff as releaseRecordEdit(int), but applied to every row of this table, not just this
    // record.
    String stmnt = "delete from Record_Edit  WHERE TABLE_NAME like ? and DATUM<?";
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(System.currentTimeMillis());
    c.add(Calendar.DAY_OF_YEAR,-older_then_days);

    Object[] param = new Object[2];
    param[0] = getMainTable();
    param[1] = c.getTime();
    
    return executeUpdate(stmnt, param);
  }
  /**
   *
   * CallLog-Einträge dieses Adressbuch-Eintrags löschen, die älter als older_then_days Tage sind.
   *
   * @param    older_then_days
   */
  public int delCallLog(int older_then_days) throws DBException
  {
    // Deletes directly in CALLLOG by ADRID; a callLogList that is already cached still holds the
    // deleted entries.
    String stmnt = "delete from CALLLOG  WHERE ADRID=? and DATUM<?";
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(System.currentTimeMillis());
    c.add(Calendar.DAY_OF_YEAR,-older_then_days);
    Object[] param = new Object[2];
    param[0] = getID();
    param[1] = c.getTime();
    return executeUpdate(stmnt, param);
  }
}
