/*
 * Wraps JDBC access to one SQL Server database: it builds the connection URL, keeps a main
 * connection for writes and transactions, a separate key connection for ID procedure calls, and a
 * pool of DBConnection entries for reads. executeInsert and executeUpdate run on the main
 * connection, so a caller that switches it to manual commit with setAutoCommit(false) groups their
 * statements until doCommit or rollback ends the transaction. The query helpers borrow a pool
 * connection through getPoolConnection and hand it back through freeConnection in their finally
 * blocks, which also trims old and surplus entries. Every statement helper binds parameters the
 * same way: null as an INTEGER null, a java.util.Date as a Timestamp in a fixed GMT+01:00
 * calendar, anything else through setObject. A sampled server clock gives the offset that getTime
 * adds to the local clock.
 */
package ebox.EBDatabase;

import ebox.Debug;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;


public class FactoryBasic
{ 	 
	/**
	 * Client millis of the last server-time sample; starting at 0 makes the first getTime call
	 * take a sample.
	 */
	private long timeChange = 0;
	
	protected String instance = null;
	protected String dataBase = null;
  
	protected String driver = null;
	protected String url = null;
	protected String user = null;
	protected String password = null;

	/**
	 * Main connection, shared by getConnection, the transaction methods, executeInsert and
	 * executeUpdate; its auto-commit mode is the transaction state.
	 */
	private Connection con = null;
	/**
	 * Kept apart from con and the pool so ID procedure calls do not run inside a transaction on
	 * the main connection.
	 */
	private Connection keyCon = null;
	/**
	 * Starts true, but getConnection still tests con for null or closed first, so the first call
	 * opens a connection anyway.
	 */
	private boolean connect_ok = true;
	private boolean keyConnect_ok = true;
	protected long serverTime = 0;
	protected long clientTime = 0;
	/**
	 * Server millis minus client millis at the last sample; negative when the server clock is
	 * behind.
	 */
	protected long deltaTime = 0;
	/**
	 * Each entry pairs a connection with a FREE/USED status and a created time in seconds.
	 */
	protected List<DBConnection> connectionList = Collections.synchronizedList(new ArrayList<DBConnection>());

	protected String host = "localhost";
	
	protected DBTool dbTool = null;
	
	public DBTool getDBTool() {
		return(dbTool);
	}
	
	
	public FactoryBasic(String host, String instance, String dataBase, String user, String password)
	{
		this.host = host;
		this.instance = instance;
		this.dataBase = dataBase;
		
		try
		{
			// Kept in driver so connect() can load the class again and report a missing driver as
			// DBException.NODRIVER.
			driver = "com.microsoft.jdbc.sqlserver.SQLServerDriver";
			Class.forName("com.microsoft.jdbc.sqlserver.SQLServerDriver");
			// A null instance or one shorter than 2 characters selects the default port 1433;
			// "test" gives the host followed by a backslash and no instance name; any other name
			// is appended after the backslash.
			if (instance == null)
			{
				url = "jdbc:microsoft:sqlserver://"+host+":1433;User="+user+";Password="+password+";DatabaseName="+dataBase+";SelectMethod=Cursor";
			}
			else if (instance.length() < 2)
			{
				url = "jdbc:microsoft:sqlserver://"+host+":1433;User="+user+";Password="+password+";DatabaseName="+dataBase+";SelectMethod=Cursor";
			}
			else if (instance.equalsIgnoreCase("test"))
			{
				url = "jdbc:microsoft:sqlserver://"+host+"\\;User="+user+";Password="+password+";DatabaseName="+dataBase+";SelectMethod=Cursor";
			}
			else                                 
			{
				url = "jdbc:microsoft:sqlserver://"+host+"\\"+instance+";User="+user+";Password="+password+";DatabaseName="+dataBase+";SelectMethod=Cursor";
			}
			// Only the masked form goes to the log, since the URL itself carries the password.
			Debug.p("URL:"+getMaskedUrl());
		}
		catch (Exception e)
		{
			// A failure here is only printed; url then stays null and getNewConnection fails later
			// instead of the constructor.
			e.printStackTrace();
		}
		// Stored after the URL is built; the URL already holds these credentials, and
		// getNewConnection passes both the URL and these fields to DriverManager.
		this.user = user;
		this.password = password;
		// The cast succeeds only when this object is also a DBFactory; for a plain FactoryBasic it
		// throws ClassCastException from the constructor.
		if (dbTool == null) dbTool = new DBTool((DBFactory) this);
	}
	
	// url with the password hidden, for log and error output
	private String getMaskedUrl()
	{
		if (url == null) return null;
		// Everything from ";Password=" up to the next semicolon is replaced, so
		// ";User=a;Password=abc;DatabaseName=x" logs as ";User=a;Password=***;DatabaseName=x".
		return url.replaceAll(";Password=[^;]*", ";Password=***");
	}

 
  public String getHost() {
	  return(host);
  }
 
  

  
  /**
   * New credentials take effect for this and every later getNewConnection call; the password
   * inside the URL text stays as built by the constructor.
   */
  public void connect(String user, String password) throws SQLException, DBException
  {
  	this.user = user;
  	this.password = password;
  	connect();
  }


  public void connect() throws DBException
  {
    try
    {
      Class.forName(driver);
    }
    catch (ClassNotFoundException ce)
    {
      throw new DBException("No Database-Driver", DBException.NODRIVER);
    }
    // The previous main connection, if any, is replaced without being closed here.
    con = getNewConnection();
  }

  
  public Connection getNewConnection() throws DBException
  {
    Connection c = null;
    boolean ok = false;
    int count = 0;
    do
    {
      try
      {
        count++;
        // Both the URL credentials and the user/password arguments reach the driver.
        c = DriverManager.getConnection(url, user, password);
        ok = true;
      }
      catch (SQLException se)
      {
      	// Codes 0 and 17002 are not logged here because the branches below handle them as
      	// retryable.
      	if ((se.getErrorCode() != 0) &&
      	    (se.getErrorCode() != 17002))
      	    System.err.println("se.getErrorCode():"+se.getErrorCode());
        // Codes 17002, 1033 and 1034 only wait 2 seconds; ok stays false and no exception is
        // thrown.
        if ((se.getErrorCode() == 17002) && (count < 15))
          try { Thread.sleep(2000); }catch(Exception e) {}
        else if ((se.getErrorCode() == 1033) || (se.getErrorCode() == 1034))
          try { Thread.sleep(2000); }catch(Exception e) {}
        else if (se.getErrorCode() != 0)
        {
        	se.printStackTrace();
          try { Thread.sleep(2000); }catch(Exception e) {}
          ok = false;
          throw new DBException("No connection. Url:"+getMaskedUrl()+" User:"+user+". Wrong password? ErrorCodeID:"+se.getErrorCode());
        }
        else
        {
          // Error code 0 waits 3000 ms times the attempt count, so 3000 ms on the first attempt.
          try { Thread.sleep(3000*count); }catch(Exception e) {}
          ok = false;
        }
      }
    }
    while ((!ok) && (count < 1)); 
    // Null for the waited-on error codes; callers such as getConnection retry by calling again.
    return c;
  }

  
  public String getDriver() { return driver; }


  public String getUrl() { return url; }
  
  public String getUserName() { return user; }
  public void setUserName(String user) { this.user = user; }

  /**
   * Like setUserName, affects later connection attempts only; an open connection keeps its login.
   */
  public void setPassword(String password) { this.password = password; }
  
  /**
   * Setting false makes the next getConnection open a fresh main connection even when the current
   * one is open; the old one is not closed.
   */
  public void setConnectOk(boolean c) { this.connect_ok = c; }
  
  
  public Connection getConnection() throws SQLException, DBException
  {
  	int i = 0;
  	// A null or closed main connection forces a reconnect, whatever connect_ok held before.
  	if (con == null)
  	{
  		connect_ok = false;
  	}
  	else if (con.isClosed())
  		connect_ok = false;
  	if (!connect_ok)
  	{
  		// Up to 100 attempts; with error code 0 each one waits about 3 seconds inside
  		// getNewConnection plus 10 ms here, about 301 seconds in the worst case.
  		while (!connect_ok && (i <100))
  		{
  			// A DBException from getNewConnection leaves this loop and the method at once.
  			con = getNewConnection();
  			if ((con != null) && !con.isClosed())
  				connect_ok = true;
  			try{
  				Thread.sleep(10);
  			}catch(InterruptedException e){}
  			i++;
  		}  		
  	}
    // Null after 100 failed attempts, so callers get a NullPointerException on first use rather
    // than an SQLException.
    return con;
  }

  
  /**
   * Keeps a separate connection and its own keyConnect_ok flag for ID requests.
   */
  public Connection getKeyConnection() throws SQLException, DBException
  {
  	int i = 0;
  	// Same reopen rule as getConnection, but on keyCon and keyConnect_ok, so the main connection
  	// is never touched here.
  	if (keyCon == null) keyConnect_ok = false;
  	else if (keyCon.isClosed()) keyConnect_ok = false;
  	if (!keyConnect_ok)
  	{
  		while (!keyConnect_ok && (i <100))
  		{
  			keyCon = getNewConnection();
  			if ((keyCon != null) && !keyCon.isClosed())
  				keyConnect_ok = true;
  			try{
  				Thread.sleep(10);
  			}catch(InterruptedException e){}
  			i++;
  		}  		
  	}
    return keyCon;
  }

  

  /**
   * On failure a new main connection is opened, closeAllConnections then closes the pool and that
   * main connection, and the requested mode is applied to the main connection getConnection
   * reopens.
   */
  public synchronized void setAutoCommit(boolean flag) throws DBException, SQLException
  {
	  try
	  {
		  // Requires con to be opened first by connect or getConnection; a null con raises
		  // NullPointerException, which the SQLException handler below does not catch.
		  con.setAutoCommit(flag);
	  }
	  catch (SQLException ex)
	  {
		  con = getNewConnection();
		  closeAllConnections();
		  getConnection().setAutoCommit(flag);
	  }	  
  }

  public synchronized boolean getAutoCommit() throws Exception
  {
    // Same precondition as setAutoCommit: con must already be open.
    return con.getAutoCommit();
  }


  public synchronized void commit()
  {
	  try {
	        // Under JDBC, switching auto-commit on while a transaction is open commits it, so this
	        // both commits and returns the main connection to auto-commit.
	        setAutoCommit(true);
	    }
	    catch (SQLException e) { e.printStackTrace(); }
	    catch (DBException e) { e.printStackTrace(); }
  }



  public long getTime()
  {
  	long currentTime = getIntTime();
    // timeChange is the last sample moment, so any call in a later millisecond queries the server
    // again.
    if (timeChange < currentTime)
    {
      try { setServerTime(); }catch(Exception e) {e.printStackTrace();}
    }
    // With the server 5000 ms ahead, deltaTime is 5000 and a local 12:00:00.000 is reported as
    // 12:00:05.000.
    return  currentTime + deltaTime;
  }




  protected long setServerTime() throws SQLException
  {
    // If this query throws, serverTime, deltaTime and timeChange keep their earlier values and
    // getTime keeps using the old offset.
    serverTime = getServerTime();
    clientTime = System.currentTimeMillis();
    // Server 10:00:05.000 and client 10:00:00.000 give deltaTime = 5000.
    deltaTime = serverTime - clientTime;
    timeChange = clientTime;
    return serverTime;
  }




  public synchronized Connection getPoolConnection() throws SQLException
  {
		DBConnection dbc = null;
		Connection con = null;
		Iterator<DBConnection> it = connectionList.iterator();
		// Scan stops at the first FREE entry, so earlier entries are reused before later ones.
		while (it.hasNext() && (con == null))
		{  
			dbc = it.next();
			// The first free entry found is claimed.
			if (dbc.status == DBConnection.FREE)
			{
				dbc.status = DBConnection.USED;
				con = dbc.connection;
				// created is reset on every claim, so the 500-second age limit in freeConnection
				// counts from the last claim, not from opening.
				dbc.created = (int)(getIntTime()/1000);
				break;
			}
		}
		if (con == null)
		{
			try
			{
				// A new entry is added only when no entry is free; a null connection from
				// getNewConnection is still added and then replaced below.
				con = getNewConnection();
				dbc = new DBConnection(con);
				dbc.created = (int)(getIntTime()/1000);
				dbc.status  = DBConnection.USED;
				connectionList.add(dbc);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// With dbc null, a connection obtained below is returned but not recorded in
				// connectionList.
				dbc = null;
			}
		}
		try
		{
			// A missing or closed connection is replaced by a fresh one before returning; the
			// fresh one takes its place in the pool entry claimed or created above.
			if ((con == null) || (con != null && con.isClosed()))
			{
				con = getNewConnection();
				if (dbc != null) dbc.connection = con;
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
      // Any failure while checking or replacing closes the whole pool and the main connection; con
      // may then be null or closed.
      closeAllConnections();
		}
		return con;
  }



	public long getIntTime()
	{
    return System.currentTimeMillis();
	}




	
	/**
	 * Pool connections are closed one by one and close errors ignored, so one broken connection
	 * does not stop the rest.
	 */
	public synchronized void closeAllConnections()
	{
		DBConnection dbc = null;
		try
		{
			Iterator<DBConnection> it = connectionList.iterator();
			while (it.hasNext())
			{          
				dbc = it.next();
				try{
					dbc.connection.close();
				}catch(Exception ex){}
			}
			connectionList.clear();
			// getConnection first reopens the main connection if it is null or closed, then it is
			// closed; the next getConnection sees it closed and opens a new one.
			getConnection().close();      
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}




	public synchronized void freeConnection(Connection con)
	{
		DBConnection dbc = null;
		// Cutoff in seconds: entries whose created time is more than 500 seconds in the past are
		// closed.
		int lim = (int)(getIntTime()/1000)-500;
		int i = connectionList.size();
		int freeSize = 0;
		// Walking from the end means a remove at index i-1 leaves the lower indexes still to visit
		// in place.
		while (i > 0)
		{          
			dbc = connectionList.get(i-1);
			// Matching is by reference, so only the exact Connection object handed out becomes
			// FREE.
			if (dbc.connection == con) dbc.status = DBConnection.FREE;
			// Age is checked whatever the status, so an entry still USED but claimed over 500
			// seconds ago is closed and removed too.
			if (dbc.created < lim)
			{          
				try{
					dbc.connection.close();
				}catch(Exception ex){}
				connectionList.remove(dbc);
			}
			// At most 3 free entries survive, counted from the end: with 5 young free entries,
			// indexes 4, 3 and 2 stay, 1 and 0 are closed.
			if (dbc.status == DBConnection.FREE)
			{
				freeSize++;
				if (freeSize > 3)
				{
					try{ dbc.connection.close(); } catch(Exception ex){}
					connectionList.remove(dbc);
				}
			}      
			i--;
		}
	}




	public long getServerTime() throws SQLException
	{
		long tRet = 0;
		Statement stmnt = null;
		ResultSet rs = null;
		Connection con = null;
		try
		{
			con = getPoolConnection();
			stmnt = con.createStatement();
			// tRet stays 0 when no row comes back; a failure propagates after the finally block
			// has run.
			rs = stmnt.executeQuery("SELECT SYSDATE FROM DUAL");
			if (rs.next())
			{                                   
				Timestamp time = rs.getTimestamp(1);
				tRet = time.getTime();
			}
			rs.close();
		}
		finally
		{
			if (stmnt != null)
			{
				try
				{
					stmnt.close();
				}
				catch (Exception ex)
				{
                        ex.printStackTrace();
				}
				stmnt = null;
			}
			// Runs on success and failure; with a null con no entry matches, but the age and
			// surplus trimming still runs.
			freeConnection(con);
		}
		stmnt = null;
		rs = null;
		
		return tRet;
	}




  private void rollback(DBObjectList transactionSet) throws SQLException
  {
    boolean autoCommit = false;
    // If the mode cannot be read, autoCommit stays false and a rollback is still tried.
    try{ autoCommit = getAutoCommit(); }catch(Exception ex) {ex.printStackTrace();}
    if (!autoCommit)
    {
      // Rolls back only the main connection; work done on pool or key connections is not affected.
      con.rollback();
      con.setAutoCommit(true);
    }
    // Cleared even when no rollback ran, so the list never carries objects into the next
    // transaction.
    transactionSet.clear();
  }



  private synchronized void doCommit(DBObjectList<DBObject> transactionSet) throws SQLException, DBException
  {
    DBObject obj = null;
    for (Iterator<DBObject> transIter = transactionSet.iterator(); transIter.hasNext(); )
    {
    	obj = transIter.next();
      try
      {
        // Each object's own commit runs before the database commit; a DBActionStateException is
        // printed and the remaining objects still run.
        obj.commit();
      }
      catch (DBActionStateException actionEx)
      {
        actionEx.printStackTrace();
      }
    }
    boolean autoCommit = false;
    // An unreadable mode leaves autoCommit false, so the database commit below is still attempted.
    try{ autoCommit = getAutoCommit(); }catch(Exception ex) {}
    if (!autoCommit)
    {
      getConnection().commit();
    }
   // Runs whether or not a commit was issued, leaving the main connection in auto-commit for later
   // single statements.
   getConnection().setAutoCommit(true);
    transactionSet.clear();
  }






  	/**
  	 * Stores all objects in one transaction and rolls back on failure; a duplicate-key DBException
  	 * ends quietly after the rollback, other DBExceptions are rethrown and an SQLException is
  	 * passed on as a DBException.
  	 */
  	public synchronized void synStore(ArrayList<DBObject> oList) throws DBException
  	{      
  		DBObject o = null;
  		// Wraps the caller's list so rollback and doCommit clear the wrapper; whether oList is
  		// touched depends on DBObjectList.
  		DBObjectList<DBObject> list = new DBObjectList<DBObject>(oList);
  		try
  		{
  			// Puts the main connection into manual commit before any realStore, so statements
  			// through executeInsert and executeUpdate join one transaction.
  			setAutoCommit(false);
  			Iterator<DBObject> it = list.iterator();
  			while (it.hasNext())
  			{
  				o = it.next();
  				o.realStore();
  			}
  			// Only reached when every realStore succeeded.
  			doCommit(list);      
  		}
  		catch (DBException dbEx)
  		{
  		  try { rollback(list); }catch(SQLException se){se.printStackTrace();}
        // After the rollback a UNIQUE error returns normally, so callers cannot tell a duplicate
        // from a stored set.
        if (dbEx.getID() != DBException.UNIQUE) throw dbEx;
  		}
  		catch (SQLException sqlEx)
  		{
        try { rollback(list); } catch (SQLException se) { se.printStackTrace(); }
        throw new DBException("synStore", sqlEx);
  		}
  	}



  public synchronized void synStoreDelete(DBObject dbObject) throws DBException
  {
  	DBObjectList<DBObject> transactionSet = new DBObjectList<DBObject>();

  	try
  	{
  		setAutoCommit(false);
  		// The parent joins the transaction list first so doCommit calls its commit before those of
  		// its sub-objects.
  		transactionSet.addExpress(dbObject);
  		dbObject.realStore();
  		for (DBObject o : dbObject.allSubObjects())
  		{
        // Sub-objects are deleted in the same transaction as the parent.
        o.setStoreAction(DBObject.ACTION_DELETE);
        transactionSet.addExpress(o);
        o.realStore();
      }
  		doCommit(transactionSet);
  	}
  	catch (SQLException sqlEx)
  	{
  		try
  		{
        sqlEx.printStackTrace();
  			rollback(transactionSet);        
  		}
  		catch (SQLException se) {se.printStackTrace();  }
  		throw new DBException("synStoreDelete", sqlEx);
  	}
  	catch (DBException dbEx)
  	{
  		try
  		{
        dbEx.printStackTrace();
  			rollback(transactionSet);
  		}
  		catch (SQLException se) {se.printStackTrace();}
      throw dbEx;
  	}
    finally
    {
      // Runs after success and failure, so the sub-object list is dropped either way.
      dbObject.delSubList();
      // Leaves the main connection in auto-commit even when the try block failed before doCommit.
      commit();
    }
  }




  /**
   * Converts a timestamp to whole seconds since the epoch, 0 for null. 12:00 at +01:00 (11:00 UTC)
   * is moved to 11:00 at +01:00, that text is read back as 11:00 GMT, and the result is the
   * seconds of 11:00 UTC, whatever the default zone and daylight saving.
   */
  public static int getTimeInt(Timestamp time)
  {
    if (time != null)
    {
      // A copy is moved; the caller's Timestamp object stays as it is.
      time = new Timestamp(time.getTime()-3600000);
      TimeZone z = TimeZone.getTimeZone("GMT+01:00");
      Calendar c = Calendar.getInstance(z, Locale.GERMANY);
      // The zeros are literal text, not pattern letters, so the string always ends in ".000000000"
      // and milliseconds are dropped.
      SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.000000000");
      sd.setCalendar(c);
      String temp = sd.format(time);
      // Read back as GMT by a formatter of its own, so the JVM-wide default zone is left alone.
      SimpleDateFormat gmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
      // Parsing stops after the seconds; the literal fraction is left unread.
      java.util.Date d = gmt.parse(temp, new java.text.ParsePosition(0));
      // Integer division drops the milliseconds: 1500 ms gives 1 second.
      return (int)(d.getTime()/1000);
    }
    return 0;
  }


  public synchronized long executeInsert(DBObject pObj, String sqlStatement, Object[] paramArray) throws DBException
  {
    PreparedStatement stmnt = null;
    long ret = 0;

    try
    {
      // The main connection is used, so the insert belongs to any transaction opened by
      // setAutoCommit(false).
      Connection con = getConnection();

      stmnt = con.prepareStatement(sqlStatement);
      Object obj;
      for (int i = 0; i < paramArray.length; i++)
      {
        obj = paramArray[i];
        if (obj == null)
        {
          // Every null is bound as an INTEGER null, whatever the column type.
          stmnt.setNull(i+1, Types.INTEGER);
        }
        else if (obj instanceof java.util.Date)
        {
          // The calendar tells the driver to read the time in GMT+01:00: a Date at 11:00 UTC is
          // sent as 12:00.
          stmnt.setTimestamp(i+1, new java.sql.Timestamp(((java.util.Date)obj).getTime()), getGMTCalendar());
        }
        else
        {
          stmnt.setObject(i+1, obj);
        }
      }
      stmnt.executeUpdate();
      // The result comes from the object's getid(), not from a key generated by the statement.
      ret = pObj.getid();
    }
    catch (SQLException e)
    {
    	// A duplicate is recognized by the UNIQUE error code or by the text "doppeltem" in the
    	// message; only other errors print the parameters and trace.
    	if ((e.getErrorCode() != DBException.UNIQUE) && (e.getMessage().indexOf("doppeltem") < 0)) 
      {
      	printObjects(paramArray);
    		e.printStackTrace();
    		throw new DBException(e.getMessage()+"\n"+sqlStatement, DBException.UNKNOWN);
      }
    	else throw new DBException(e.getMessage()+"\n"+sqlStatement, DBException.UNIQUE);
    }
		finally{
			if (stmnt != null)
			{
				try
				{
					stmnt.close();
				}
				catch (Exception ex) {ex.printStackTrace(); }
				stmnt = null;
			}
		}
    return ret;
  }

  /**
   * Fixed offset GMT+01:00 with no daylight saving; a fresh Calendar per call so no mutable
   * instance is shared between statements.
   */
  public static Calendar getGMTCalendar() {
  	Calendar gmtCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+01:00"), java.util.Locale.GERMANY);
  	return(gmtCalendar);
  }
  



  /**
   * Prints each parameter as "index.:value" on one stderr line, to pair with the failing statement
   * text.
   */
  private static void printObjects(Object[] o)
  {
    for (int i = 0; i < o.length; i++)
    {
      System.err.print(i + ".:" + o[i] + " ");    	
    }
    System.err.println();
  }



  public int executeUpdate(String sqlStatement, Object[] paramArray) throws DBException
  {
    PreparedStatement stmnt = null;
    int rowsAffected = 0;
    try
    {
      // Runs on the main connection without synchronizing on the factory, so it joins any
      // transaction open there.
      Connection con = getConnection();

      stmnt = con.prepareStatement(sqlStatement);
      Object obj;
      for (int i = 0; i < paramArray.length; i++)
      {
        obj = paramArray[i];
        if (obj == null)
        {
          stmnt.setNull(i+1, Types.INTEGER);
        }
        else if (obj instanceof java.util.Date)
        {
          stmnt.setTimestamp(i+1, new java.sql.Timestamp(((java.util.Date)obj).getTime()), getGMTCalendar());
        }
        else
        {
          stmnt.setObject(i+1, obj);
        }
      }
      // The driver's row count is returned unchanged; 0 when nothing matched.
      rowsAffected = stmnt.executeUpdate();
    }
    catch (SQLException se)
    {
      System.err.println("Statement: "+sqlStatement);
      throw new DBException(sqlStatement, se);
    }
    finally
    {
      if (stmnt != null)
      {
        try
        {
          stmnt.close();
        }
        catch (Exception ex) {ex.printStackTrace(); }
        stmnt = null;
      }
    }
    return rowsAffected;
  }


  public DBObjectList<DBObject> getSelect(DBObject dbObject, String pStmnt, Object[] paramArray) throws DBException
  {
    // Delegates to the static form with this factory as the connection source.
    return getDBSelect(this, dbObject, pStmnt, paramArray);
  }

  
	public <T extends DBObject>DBObjectList<T> getSelect(Class<T> c, DBObject dbObject, String pStmnt, Object[] paramArray) throws DBException
	{
	  return getDBSelect(this, c, dbObject, pStmnt, paramArray);
	}
	
  
  
  
  /**
   * Each row becomes an object through dbObject.getNew() and init. On SQLException the connection
   * used is closed and a DBException is thrown; the finally block still runs freeConnection.
   */
  public static DBObjectList<DBObject> getDBSelect(FactoryBasic dbFactory, DBObject dbObject, String pStmnt, Object[] paramArray) throws DBException
  {
    PreparedStatement stmnt = null;
    DBObjectList<DBObject> list = new DBObjectList<DBObject>();
    Connection connect = null;
    try
    {
      // Reads go through the pool, so they do not see uncommitted work on the main connection.
      connect = dbFactory.getPoolConnection();
      stmnt = connect.prepareStatement(pStmnt);
      Object obj;
      for (int i = 0; i < paramArray.length; i++)
      {
        obj = paramArray[i];
        if (obj == null)
        {
          stmnt.setNull(i+1, Types.INTEGER);
        }
        else if (obj instanceof java.util.Date)
        {
          stmnt.setTimestamp(i+1, new java.sql.Timestamp(((java.util.Date)obj).getTime()), getGMTCalendar());
        }
        else
        {
          stmnt.setObject(i+1, obj);
        }
      }
            
      ResultSet rs = stmnt.executeQuery();
      while (rs.next())
      {
        // getNew supplies a fresh object of the template's kind; the template itself is never
        // filled or added.
        DBObject set = dbObject.getNew();
        set.init(rs);
        list.add(set);
      }
    }
    catch (SQLException se)
    {
      System.err.println("stmnt: "+pStmnt);
      printObjects(paramArray);
      se.printStackTrace();
      // The closed connection is still marked FREE by freeConnection; the next getPoolConnection
      // that claims it sees it closed and replaces it.
      try { connect.close(); } catch (Exception ex) {}
      throw new DBException(pStmnt, se);
    }
    finally
    {
    	if (stmnt != null)
    	{
        try
        {
          stmnt.close();
        }
        catch (Exception ex) {ex.printStackTrace(); }
        stmnt = null;          
    	}
      // freeConnection marks the entry FREE and trims the pool; it must run for every borrowed
      // connection, or the entry stays USED.
      dbFactory.freeConnection(connect);
    }
    return list;
  }


  public static <T extends DBObject>DBObjectList<T> getDBSelect(FactoryBasic dbFactory, Class<T> c, DBObject dbObject, String pStmnt, Object[] paramArray) throws DBException
  {
    PreparedStatement stmnt = null;
    DBObjectList<T> list = new DBObjectList<T>();
    Connection connect = null;
    try
    {
      connect = dbFactory.getPoolConnection();
      stmnt = connect.prepareStatement(pStmnt);
      Object obj;
      for (int i = 0; i < paramArray.length; i++)
      {
        obj = paramArray[i];
        if (obj == null)
        {
          stmnt.setNull(i+1, Types.INTEGER);
        }
        else if (obj instanceof java.util.Date)
        {
          stmnt.setTimestamp(i+1, new java.sql.Timestamp(((java.util.Date)obj).getTime()), getGMTCalendar());
        }
        else
        {
          stmnt.setObject(i+1, obj);
        }
      }
      
      ResultSet rs = stmnt.executeQuery();
      while (rs.next())
      {
        // getInstance(c) supplies each row's object of the requested type T.
        T set = dbObject.getInstance(c);
        set.init(rs);
        list.add(set);
      }
    }
    catch (SQLException se)
    {
      System.err.println("stmnt: "+pStmnt);
      printObjects(paramArray);
      se.printStackTrace();
      try { connect.close(); } catch (Exception ex) {}
      throw new DBException(pStmnt, se);
    }
    finally
    {
    	if (stmnt != null)
    	{
        try
        {
          stmnt.close();
        }
        catch (Exception ex) {ex.printStackTrace(); }
        stmnt = null;          
    	}
      dbFactory.freeConnection(connect);
    }
    return list;
  }

  


  /**
   * First column of every row as an Integer; on SQLException the connection used is closed and a
   * DBException is thrown.
   */
  public ArrayList<Integer> getIntegerSelect(String pStmnt, Object[] paramArray) throws DBException
  {
    PreparedStatement stmnt = null;
    ArrayList<Integer> list = new ArrayList<Integer>();
    Connection connect = null;
    try
    {
      connect = getPoolConnection();
      stmnt = connect.prepareStatement(pStmnt);
      Object obj;
      for (int i = 0; i < paramArray.length; i++)
      {
        obj = paramArray[i];
        if (obj == null)
        {
          stmnt.setNull(i+1, Types.INTEGER);
        }
        else if (obj instanceof java.util.Date)
        {
          stmnt.setTimestamp(i+1, new java.sql.Timestamp(((java.util.Date)obj).getTime()), getGMTCalendar());
        }
        else
        {
          stmnt.setObject(i+1, obj);
        }
      }
      ResultSet rs = stmnt.executeQuery();
      while (rs.next())
      {
        // getInt returns 0 for an SQL NULL, so NULL values appear as 0 in the list.
        list.add(new Integer(rs.getInt(1)));
      }
    }
    catch (SQLException se)
    {
      System.err.println("stmnt: "+pStmnt);
      printObjects(paramArray);
      se.printStackTrace();
      try { connect.close(); } catch (Exception ex) {}
      throw new DBException(pStmnt, se);
    }
   finally
   {
     if (stmnt != null)
     {
        try
        {
          stmnt.close();
        }
        catch (Exception ex) {ex.printStackTrace(); }
        stmnt = null;
     }
     // Frees the pool entry even after the connection was closed in the catch block.
     freeConnection(connect);
	}
    return list;
  }


  public long getSelectTime(String pStmnt, Object[] paramArray) throws DBException
  {
    return getSelectTime(this, pStmnt, paramArray);
  }
  
  
  public static long getSelectTime(FactoryBasic dbFactory, String pStmnt, Object[] paramArray) throws DBException
  {
    PreparedStatement stmnt = null;
    Connection connect = null;
    long ret = 0;
    try
    {
      connect = dbFactory.getPoolConnection();
      stmnt = connect.prepareStatement(pStmnt);
      Object obj;
      for (int i = 0; i < paramArray.length; i++)
      {
        obj = paramArray[i];
        if (obj == null)
        {
          stmnt.setNull(i+1, Types.INTEGER);
        }
        else if (obj instanceof java.util.Date)
        {
          stmnt.setTimestamp(i+1, new java.sql.Timestamp(((java.util.Date)obj).getTime()), getGMTCalendar());
        }
        else
        {
          stmnt.setObject(i+1, obj);
        }
      }
            
      ResultSet rs = stmnt.executeQuery();
      // 0 when the query yields no row.
      if (rs.next()) ret = dbFactory.getDBTool().getDATE(rs, 1);
     
    }
    catch (SQLException se)
    {
      // Unlike getDBSelect, a failure here does not close the connection; it goes back to the pool
      // as it is.
      System.err.println("stmnt: "+pStmnt);
      se.printStackTrace();
      throw new DBException(pStmnt, se);
    }
   finally
   {
     if (stmnt != null)
     {
        try
        {
          stmnt.close();
        }
        catch (Exception ex) {ex.printStackTrace(); }
        stmnt = null;
     }
     dbFactory.freeConnection(connect);
	}
    return ret;
  }
  
  public long getSelectID(String pTable) throws DBException
  {
    return getSelectID(this, pTable);
  }

  public long getNextAdressBuchID() throws DBException
  {
    return getNextAdressBuchID(this);
  }
  
  
  /**
   * Synchronized on the class, so ID requests from all factories run one at a time. Uses the key
   * connection, which is not pooled and stays open; an SQLException becomes a DBException.
   */
  public static synchronized long getSelectID(FactoryBasic dbFactory, String pTable) throws DBException
  {
    CallableStatement stmnt = null;
    Connection connect = null;
    long ret = 0;
    try
    {
      // The key connection is not pooled, so it is not freed in the finally block and stays open
      // for the next call.
      connect = dbFactory.getKeyConnection();
      // The table name is passed as the procedure's only input parameter.
      stmnt = connect.prepareCall("{call up_GetID_for_Table(?)}");
      stmnt.setString(1, pTable);
           
      ResultSet rs = stmnt.executeQuery();
      // Reads the first column of the first row; 0 when the procedure returns no row.
      if (rs.next()) ret = rs.getLong(1);
     
    }
    catch (SQLException se)
    {
      System.err.println("Key stmnt: "+pTable);
      se.printStackTrace();
      throw new DBException("Key stmnt: "+pTable, se);
    }
   finally
   {
     if (stmnt != null)
     {
        try
        {
          stmnt.close();
        }
        catch (Exception ex) {ex.printStackTrace(); }
        stmnt = null;
     }
	}
    return ret;
  }
  
  public static long getNextAdressBuchID(FactoryBasic dbFactory) throws DBException
  {
    CallableStatement stmnt = null;
    Connection connect = null;
    long ret = 0;
    try
    {
      // Unlike getSelectID, this call borrows a pool connection and frees it in the finally block.
      connect = dbFactory.getPoolConnection();
      stmnt = connect.prepareCall("{call up_ADRESSBUCH_Next_eBox_to_Call(?)}");

      // The procedure hands back the ID in its first parameter, read as BIGINT; an SQLException
      // becomes a DBException.
      stmnt.registerOutParameter(1, Types.BIGINT);
     
      stmnt.execute();
      // The out parameter is read after execute; an SQL NULL gives 0.
      ret = stmnt.getLong(1);
    }
    catch (SQLException se)
    {
      se.printStackTrace();
      throw new DBException("up_ADRESSBUCH_Next_eBox_to_Call", se);
    }
   finally
   {
     if (stmnt != null)
     {
        try
        {
          stmnt.close();
        }
        catch (Exception ex) {ex.printStackTrace(); }
        stmnt = null;
     }
     dbFactory.freeConnection(connect);
	}
    return ret;
  }

  
  
  public double getSelectValue(String pStmnt, Object[] paramArray) throws DBException
  {
    PreparedStatement stmnt = null;
    Connection connect = null;
    double set = 0;
    try
    {
      // Borrowed from the pool; a failure is rethrown without closing the connection before it is
      // freed.
      connect = getPoolConnection();
      stmnt = connect.prepareStatement(pStmnt);
      Object obj;
      for (int i = 0; i < paramArray.length; i++)
      {
        obj = paramArray[i];
        if (obj == null)
        {
          stmnt.setNull(i+1, Types.INTEGER);
        }
        else if (obj instanceof java.util.Date)
        {
          stmnt.setTimestamp(i+1, new java.sql.Timestamp(((java.util.Date)obj).getTime()), getGMTCalendar());
        }
        else
        {
          stmnt.setObject(i+1, obj);
        }
      }
            
      ResultSet rs = stmnt.executeQuery();
    
      // Only the first column of the first row is read; 0 when there is no row.
      if (rs.next()) set = rs.getDouble(1);
      
    }
    catch (SQLException se)
    {
      System.err.println("stmnt: "+pStmnt);
      se.printStackTrace();
      throw new DBException(pStmnt, se);
    }
   finally
   {
     if (stmnt != null)
     {
        try
        {
          stmnt.close();
        }
        catch (Exception ex) {ex.printStackTrace(); }
        stmnt = null;
     }
     freeConnection(connect);
	}
    return set;
  }

  
  
  public DBObject getSelectObject(DBObject dbObject, String pStmnt, Object[] paramArray) throws DBException
  {
    return getDBSelectObject(this, dbObject, pStmnt, paramArray);
  }


  
  
  public static DBObject getDBSelectObject(FactoryBasic dbFactory, DBObject dbObject, String pStmnt, Object[] paramArray) throws DBException
  {
    PreparedStatement stmnt = null;
    DBObject ret = null;
    Connection connect = null;
    try
    {
      connect = dbFactory.getPoolConnection();
      stmnt = connect.prepareStatement(pStmnt);
      Object obj;
      for (int i = 0; i < paramArray.length; i++)
      {
        obj = paramArray[i];
        if (obj == null)
        {
          stmnt.setNull(i+1, Types.INTEGER);
        }
        else if (obj instanceof java.util.Date)
        {
          stmnt.setTimestamp(i+1, new java.sql.Timestamp(((java.util.Date)obj).getTime()), getGMTCalendar());
        }
        else
        {
          stmnt.setObject(i+1, obj);
        }
      }
      ResultSet rs = stmnt.executeQuery();
      // Only the first row is used; null when there is none.
      if (rs.next())
      {
        // The template only supplies getNew; a new object receives the row.
        ret = dbObject.getNew();
        ret.init(rs);
      }
    }
    catch (SQLException se)
    {
      se.printStackTrace();
      try { connect.close(); } catch (Exception ex) {}
      throw new DBException(pStmnt, se);
    }
   finally
   {
     if (stmnt != null)
     {
        try
        {
          stmnt.close();
        }
        catch (Exception ex) {ex.printStackTrace(); }
        stmnt = null;
     }
     dbFactory.freeConnection(connect);
	}
    return ret;
  }

  
  /**
   * Returns the first column of the first row as text, or null when there is no row; a failure
   * closes the connection used and throws a DBException.
   */
  public String getSelect(String pStmnt, Object[] paramArray) throws DBException
  {
    PreparedStatement stmnt = null;
    String ret = null;
    Connection connect = null;
    try
    {
      connect = getPoolConnection();
      stmnt = connect.prepareStatement(pStmnt);
      Object obj;
      for (int i = 0; i < paramArray.length; i++)
      {
        obj = paramArray[i];
        if (obj == null)
        {
          stmnt.setNull(i+1, Types.INTEGER);
        }
        else if (obj instanceof java.util.Date)
        {
          stmnt.setTimestamp(i+1, new java.sql.Timestamp(((java.util.Date)obj).getTime()), getGMTCalendar());
        }
        else
        {
          stmnt.setObject(i+1, obj);
        }
      }
      ResultSet rs = stmnt.executeQuery();
      if (rs.next())
      {
      	// getString returns null for an SQL NULL, so a NULL value and no row both give null.
      	ret = rs.getString(1);
      }
    }
    catch (SQLException se)
    {
      se.printStackTrace();
      try { connect.close(); } catch (Exception ex) {}
      throw new DBException(pStmnt, se);
    }
   finally
   {
     if (stmnt != null)
     {
        try
        {
          stmnt.close();
        }
        catch (Exception ex) {ex.printStackTrace(); }
        stmnt = null;
     }
     freeConnection(connect);
	}
    return ret;
  }


   	
	
}
