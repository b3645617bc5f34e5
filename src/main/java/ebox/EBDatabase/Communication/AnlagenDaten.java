/*
 * Persists one dated set of plant readings for an AdressBuch entry as a row of ANLAGENDATEN, keyed
 * by ADID and linked to its parent through ADRID. The static queries getAll, get, find and getLast
 * hand DBFactory a template object bound to the parent or factory, and init copies each fetched
 * row's columns into fields. insert and update write the fields back, reading the parent's id
 * through getAdressBuch. Child AnlagenWerte built by createAnlagenWerte are collected in
 * anlagenWerteList and handed to the base class through subList.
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

public class AnlagenDaten extends DBObject {

    /**
     * Static, so one generator serves every AnlagenDaten; the first getKeyGenerator call builds it
     * from that instance's factory, and later calls return the same one whatever factory they
     * hold.
     */
    protected static DBKeyGenerator keyGenerator = null;
    /**
     * Set only by init from ADRID; getAdressBuch uses it only while iAdressBuch is still null.
     */
    protected long adressBuchID = 0;
    protected AdressBuch iAdressBuch = null;
    /**
     * Epoch milliseconds; insert, update and find wrap it in java.util.Date before binding it to
     * DATUM.
     */
    protected long datum = 0;
    DBObjectList<AnlagenWerte> anlagenWerteList = null;

    public void setDatum(long datum) {
        this.datum = datum;
        setDirty();
    }

    public long getDatum() {
        return datum;
    }

    /**
     * Creates an empty list on first use and never reads ANLAGENWERTE; stored values have to be
     * fetched with AnlagenWerte.getAll.
     */
    public DBObjectList<AnlagenWerte> anlagenWerte() throws DBException, SQLException {
        if (anlagenWerteList == null)
            anlagenWerteList = new DBObjectList<AnlagenWerte>();
        return anlagenWerteList;
    }

    public AnlagenDaten(AdressBuch adressBuch) throws DBException, SQLException {
        super(adressBuch.getDBFactory());
        iAdressBuch = adressBuch;
    }

    public AnlagenDaten(DBFactory factory) throws DBException, SQLException {
        super(factory);
    }

    public DBKeyGenerator getKeyGenerator() {
        if (keyGenerator == null)
            keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
        return keyGenerator;
    }

    public int getObjectType() {
        return 2;
    }

    /**
     * The child is bound to this object, so its ADID comes from this record's id when it is
     * written; the int channel is widened to the long setter.
     */
    public AnlagenWerte createAnlagenWerte(int datenKanal, double wert) throws DBException, SQLException {
        AnlagenWerte anlagenWerte = new AnlagenWerte(this);
        anlagenWerte.setDatenKanalID(datenKanal);
        anlagenWerte.setWert(wert);
        anlagenWerte().add(anlagenWerte);
        return anlagenWerte;

    }

    /**
     * Loads the parent by adressBuchID on first call. A failure is passed on as a DBException, and
     * the next call tries again.
     */
    public AdressBuch getAdressBuch() throws DBException {
        if (iAdressBuch == null) {
            try {
                iAdressBuch = AdressBuch.get(getDBFactory(), adressBuchID);
            } catch (SQLException e) {
                throw new DBException(mainTable, e);
            }
        }
        return iAdressBuch;
    }

    public String getMainTable() {
        return mainTable;
    }

    public String getMainTableID() {
        return "ADID";
    }

    /**
     * Returns a fresh instance bound to the same parent when one is known; a failure is only
     * printed, and null is returned.
     */
    public DBObject getNew() throws DBException, SQLException {
        AnlagenDaten anlagenDaten = null;
        try {
            if (iAdressBuch != null)
                anlagenDaten = new AnlagenDaten(iAdressBuch);
            else
                anlagenDaten = new AnlagenDaten(getDBFactory());
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (DBException e) {
            e.printStackTrace();
        }
        return anlagenDaten;
    }

    /**
     * Queries the database only, so values added through createAnlagenWerte but not yet stored are
     * not found; a new AnlagenWerte serves as the row template.
     */
    public boolean anlagenWerteExists(long datenKanalID) throws DBException, SQLException {
        String stmntGet = "SELECT * FROM ANLAGENWERTE WHERE ADID=? AND DATENKANALID=?";
        Object[] param = new Object[2];
        param[0] = id;
        param[1] = datenKanalID;
        return getDBFactory().getSelectObject(new AnlagenWerte(this), stmntGet, param) != null;
    }

    /**
     * iAdressBuch is left as it was, so an object built from a parent keeps that parent, and one
     * built from a factory loads it lazily from ADRID.
     */
    public void init(ResultSet rs) throws DBException, SQLException {
        super.init(rs);
        id = rs.getLong("ADID");
        adressBuchID = rs.getLong("ADRID");
        datum = getDBTool().getDATE(rs, "DATUM");
    }

    public long insert() throws DBException {
        String stmnt = insertStmnt + "ADID," + "ADRID," + "DATUM" + ")" + " VALUES (?,?,?)";
        Object[] param = new Object[3];
        param[0] = id;
        // The binding order id, parent id, date follows the column list built above; the parent id
        // may trigger a lookup through getAdressBuch.
        param[1] = DBTool.readID(getAdressBuch());
        param[2] = new Date(datum);
        return executeInsert(stmnt, param);
    }

    public int update() throws DBException {
        String stmnt = updateStmnt + "ADRID=?" + "," + "DATUM=?" + " WHERE ADID=?";
        Object[] param = new Object[3];
        param[0] = DBTool.readID(getAdressBuch());
        param[1] = new Date(datum);
        // The key comes last to match the WHERE clause after the two SET columns.
        param[2] = id;
        return executeUpdate(stmnt, param);
    }

    public static DBObjectList<AnlagenDaten> getAll(AdressBuch adressBuch) throws DBException, SQLException {
        DBFactory factory = adressBuch.getDBFactory();
        String stmnt = "SELECT * FROM ANLAGENDATEN where ADRID=?";
        Object[] param = new Object[1];
        param[0] = adressBuch.getID();
        return factory.getSelect(AnlagenDaten.class, new AnlagenDaten(adressBuch), stmnt, param);
    }

    public static AnlagenDaten get(DBFactory factory, long pId) throws DBException, SQLException {
        String stmntGet = "SELECT * FROM ANLAGENDATEN WHERE ADID=?";
        Object[] param = new Object[1];
        param[0] = new Long(pId);
        return (AnlagenDaten) factory.getSelectObject(new AnlagenDaten(factory), stmntGet, param);
    }

    /**
     * anlagenWerteList is passed as it stands, so it is still null unless anlagenWerte or
     * createAnlagenWerte ran first.
     */
    public DBObjectList<DBObject> subList() {
        subList = new DBObjectList<DBObject>();
        subList.addSub(anlagenWerteList);
        return subList;
    }

    /**
     * Matches DATUM exactly, so a time that differs from the stored value by even one millisecond
     * finds nothing.
     */
    public static AnlagenDaten find(AdressBuch adressBuch, long time) throws DBException, SQLException {
        DBFactory factory = adressBuch.getDBFactory();
        String stmntGet = "SELECT * FROM ANLAGENDATEN WHERE ADRID=? and DATUM=?";
        Object[] param = new Object[2];
        param[0] = adressBuch.getID();
        param[1] = new Date(time);
        return (AnlagenDaten) factory.getSelectObject(new AnlagenDaten(adressBuch), stmntGet, param);

    }

    public void store() throws SQLException, DBException, DBActionStateException {
        super.store();
    }

    public static AnlagenDaten getLast(AdressBuch adressBuch) throws DBException, SQLException {
        DBFactory factory = adressBuch.getDBFactory();
        // Sorting by DATUM descending puts the latest reading set first, which getSelectObject is
        // given to build a single object from.
        String stmntGet = "SELECT * FROM ANLAGENDATEN WHERE ADRID=? ORDER BY DATUM DESC";
        Object[] param = new Object[1];
        param[0] = adressBuch.getID();
        return (AnlagenDaten) factory.getSelectObject(new AnlagenDaten(adressBuch), stmntGet, param);
    }

    /**
     * Public and static, shared with getMainTable and used as the table name in the DBException
     * messages.
     */
    public static String mainTable = "ANLAGENDATEN";
}
