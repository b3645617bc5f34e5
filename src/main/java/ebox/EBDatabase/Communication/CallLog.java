/*
 * Records one communication event for an AdressBuch entry as a row of CALLLOG, keyed by CALLOGID
 * and linked to the parent through ADRID. The EVENT_ constants are the codes stored in CEID, datum
 * holds epoch milliseconds, and info is free text. The static queries getAll and get build objects
 * through DBFactory with a template, init copies a row into the fields, and insert and update
 * write them back with the parent id taken from getAdressBuch. Log entries have no children, so
 * subList is always empty.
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

public class CallLog extends DBObject {

    /**
     * Event codes 1 to 10, kept in callEventID and written to the CEID column.
     */
    public final static int EVENT_ANWAHL = 1;
    public final static int EVENT_CONNECT = 2;
    public final static int EVENT_START_DATENUEBERTRAGUNG = 3;
    public final static int EVENT_ENDE_DATENUEBERTRAGUNG = 4;
    public final static int EVENT_DISCONNECT = 5;
    public final static int EVENT_FEHLER = 6;
    public final static int EVENT_ANWENDUNGSFEHLER = 7;
    public final static int EVENT_FIRMWARE = 8;
    public final static int EVENT_STICHTAGSDATUM = 9;
    public final static int EVENT_GERAETEKENNUNG = 10;

    /**
     * Shared by every CallLog and built on the first getKeyGenerator call from that instance's
     * factory.
     */
    protected static DBKeyGenerator keyGenerator = null;
	/**
	 * Filled only by init from ADRID; read by getAdressBuch while no parent object is set.
	 */
	protected long adressBuchID = 0;
    protected AdressBuch iAdressBuch = null;
    protected long callEventID = 0;
    protected long datum = 0;
    /**
     * Starts as an empty string, but init takes getString as is, which yields null for an SQL NULL
     * column.
     */
    protected String info = "";

    public void setCallEventID(long callEventID) {
        this.callEventID = callEventID;
        setDirty();
    }

    public long getCallEventID() {
        return callEventID;
    }

    public void setDatum(long datum) {
        this.datum = datum;
        setDirty();
    }

    public long getDatum() {
        return datum;
    }

    public void setInfo(String info) {
        this.info = info;
        setDirty();
    }

    public String getInfo() {
        return info;
    }

    public CallLog(AdressBuch adressBuch) throws DBException, SQLException {
        super(adressBuch.getDBFactory());
        iAdressBuch = adressBuch;
    }

    public CallLog(DBFactory factory) throws DBException, SQLException {
        super(factory);
    }

    public DBKeyGenerator getKeyGenerator() {
        if (keyGenerator == null)
            keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
        return keyGenerator;
    }

    /**
     * CALLLOG is not declared here, so it comes from DBObject or one of its supertypes.
     */
    public int getObjectType() {
        return CALLLOG;
    }

	/**
	 * Loads the parent by adressBuchID on first call. A failure is passed on as a DBException, and
	 * the next call tries again.
	 */
	public AdressBuch getAdressBuch() throws DBException { 
		if (iAdressBuch == null) {
			try {
				iAdressBuch = AdressBuch.get(getDBFactory(), adressBuchID);
			} catch(SQLException e) {
				throw new DBException(mainTable, e);
			}
		}
		return iAdressBuch;
	}
	
    public String getMainTable() {
        return mainTable;
    }

    public String getMainTableID() {
        return "CALLOGID";
    }

    /**
     * The copy keeps the parent when one is known; if creation fails the error is printed and null
     * is returned.
     */
    public DBObject getNew() throws DBException, SQLException {
        CallLog callLog = null;
        try {
            if (iAdressBuch != null)
                callLog = new CallLog(iAdressBuch);
            else
                callLog = new CallLog(getDBFactory());
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (DBException e){
        	e.printStackTrace();
        }
        return callLog;
    }
    
	/**
	 * Only the ids and the event, date and text fields are read; iAdressBuch is not touched, so
	 * the parent is loaded lazily on demand.
	 */
	public void init(ResultSet rs) throws DBException, SQLException {
		super.init(rs);
		id = rs.getLong("CALLOGID");
		adressBuchID = rs.getLong("ADRID");
		callEventID = rs.getLong("CEID");
		datum = getDBTool().getDATE(rs, "DATUM");
		info = rs.getString("INFO");
	}
	
	public long insert() throws DBException {
		// Five placeholders, bound in the same order as the column list: key, parent, event code,
		// date, text.
		String stmnt = insertStmnt+"CALLOGID,"+"ADRID,"+"CEID,"+"DATUM,"+"INFO)"+" VALUES (?,?,?,?,?)";
		Object[] param = new Object[5];
		param[0] = id;
		param[1] = DBTool.readID(getAdressBuch());
		param[2] = callEventID;
		param[3] = new Date(datum);
		param[4] = info;
		return executeInsert(stmnt, param);
	}

	public int update() throws DBException {
		String stmnt = updateStmnt+"ADRID=?"+","+"CEID=?"+","+"DATUM=?"+","+"INFO=?"+" WHERE CALLOGID=?";
		Object[] param = new Object[5];
		param[0] = DBTool.readID(getAdressBuch());
		param[1] = callEventID;
		param[2] = new Date(datum);
		param[3] = info;
		// The key goes last to match WHERE CALLOGID.
		param[4] = id;
		return executeUpdate(stmnt, param);
	}

	/**
	 * Returns every log entry of the given address, with the template bound to that parent.
	 */
	public static DBObjectList<CallLog> getAll(AdressBuch adressBuch) throws DBException, SQLException {
		DBFactory factory = adressBuch.getDBFactory();
		String stmnt = "SELECT * FROM CALLLOG where ADRID=?";
		Object[] param = new Object[1];
		param[0] = adressBuch.getID();
		return factory.getSelect(CallLog.class, new CallLog(adressBuch), stmnt, param);
	}
	
	public static CallLog get(DBFactory factory, long pId) throws DBException, SQLException {
		String stmntGet = "SELECT * FROM CALLLOG WHERE CALLOGID=?";
		Object[] param = new Object[1];
		param[0] = new Long(pId);
		return (CallLog) factory.getSelectObject(new CallLog(factory), stmntGet, param);
	}

	public DBObjectList<DBObject> subList() {
        subList = new DBObjectList<DBObject>();
        return subList;
    }

    public void store() throws SQLException, DBException, DBActionStateException {
        super.store();
    }
    
    public static String mainTable = "CALLLOG";

}
