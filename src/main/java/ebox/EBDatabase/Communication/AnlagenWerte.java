/*
 * Persists a single channel value of an AnlagenDaten reading set as a row of ANLAGENWERTE, keyed
 * by AWID and linked to the parent through ADID. The K_ constants are the channel numbers stored
 * in DATENKANALID. Objects come from AnlagenDaten.createAnlagenWerte or from the static queries
 * getAll and get, which pass DBFactory a template, and init fills the fields from each row. insert
 * and update read the parent key through getAnlagenDaten, loading the parent by anlagenDatenID
 * when it was not given.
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

public class AnlagenWerte extends DBObject {

    /**
     * Channel numbers written to DATENKANALID; they run without gaps from 1 to 48.
     */
    public final static int K_KESSELTEMPERATUR = 1;
    public final static int K_AUSSENTEMPERATUR = 2;
    public final static int K_RUECKLAUFTEMPERATUR = 3;
    public final static int K_VORLAUFTEMPERATUR = 4;
    public final static int K_WASSERSPEICHERTEMPERATUR = 5;
    public final static int K_UNBENUTZT = 6;
    public final static int K_WAERMEMENGENZAEHLER_01 = 7;
    public final static int K_GASIMPULSE = 8;
    /**
     * The ten WMZ pairs are interleaved: STICHTAGSWERT_WMZ_n is 7 + 2n and RECHENWERK_NR_WMZ_n is
     * 8 + 2n, so WMZ_01 gives 9 and 10 and WMZ_10 gives 27 and 28.
     */
    public final static int K_STICHTAGSWERT_WMZ_01 = 9;
    public final static int K_RECHENWERK_NR_WMZ_01 = 10;
    public final static int K_STICHTAGSWERT_WMZ_02 = 11;
    public final static int K_RECHENWERK_NR_WMZ_02 = 12;
    public final static int K_STICHTAGSWERT_WMZ_03 = 13;
    public final static int K_RECHENWERK_NR_WMZ_03 = 14;
    public final static int K_STICHTAGSWERT_WMZ_04 = 15;
    public final static int K_RECHENWERK_NR_WMZ_04 = 16;
    public final static int K_STICHTAGSWERT_WMZ_05 = 17;
    public final static int K_RECHENWERK_NR_WMZ_05 = 18;
    public final static int K_STICHTAGSWERT_WMZ_06 = 19;
    public final static int K_RECHENWERK_NR_WMZ_06 = 20;
    public final static int K_STICHTAGSWERT_WMZ_07 = 21;
    public final static int K_RECHENWERK_NR_WMZ_07 = 22;
    public final static int K_STICHTAGSWERT_WMZ_08 = 23;
    public final static int K_RECHENWERK_NR_WMZ_08 = 24;
    public final static int K_STICHTAGSWERT_WMZ_09 = 25;
    public final static int K_RECHENWERK_NR_WMZ_09 = 26;
    public final static int K_STICHTAGSWERT_WMZ_10 = 27;
    public final static int K_RECHENWERK_NR_WMZ_10 = 28;
    /**
     * Counter 01 sits apart at 7; counters 02 to 10 follow as 27 + n, so 02 is 29 and 10 is 37.
     */
    public final static int K_WAERMEMENGENZAEHLER_02 = 29;
    public final static int K_WAERMEMENGENZAEHLER_03 = 30;
    public final static int K_WAERMEMENGENZAEHLER_04 = 31;
    public final static int K_WAERMEMENGENZAEHLER_05 = 32;
    public final static int K_WAERMEMENGENZAEHLER_06 = 33;
    public final static int K_WAERMEMENGENZAEHLER_07 = 34;
    public final static int K_WAERMEMENGENZAEHLER_08 = 35;
    public final static int K_WAERMEMENGENZAEHLER_09 = 36;
    public final static int K_WAERMEMENGENZAEHLER_10 = 37;
    /**
     * Tanks 01 to 08 take 37 + n, from 38 up to 45.
     */
    public final static int K_FUELLSTANDSMESSUNG_TANK_01 = 38;
    public final static int K_FUELLSTANDSMESSUNG_TANK_02 = 39;
    public final static int K_FUELLSTANDSMESSUNG_TANK_03 = 40;
    public final static int K_FUELLSTANDSMESSUNG_TANK_04 = 41;
    public final static int K_FUELLSTANDSMESSUNG_TANK_05 = 42;
    public final static int K_FUELLSTANDSMESSUNG_TANK_06 = 43;
    public final static int K_FUELLSTANDSMESSUNG_TANK_07 = 44;
    public final static int K_FUELLSTANDSMESSUNG_TANK_08 = 45;

    /**
     * The three sums follow as 45 + n, giving 46 to 48.
     */
    public final static int K_SUMME_01 = 46;
    public final static int K_SUMME_02 = 47;
    public final static int K_SUMME_03 = 48;

    /**
     * Static fields belong to their declaring class, so this generator is separate from the one in
     * AnlagenDaten but shared by every AnlagenWerte.
     */
    protected static DBKeyGenerator keyGenerator = null;
    /**
     * Set only by init from ADID; getAnlagenDaten falls back to it only while iAnlagenDaten is
     * null.
     */
    protected long anlagenDatenID = 0;
    protected AnlagenDaten iAnlagenDaten = null;
    protected long datenKanalID = 0;
    protected double wert = 0;

    public void setDatenKanalID(long datenKanalID) {
        this.datenKanalID = datenKanalID;
        setDirty();
    }

    public long getDatenKanalID() {
        return datenKanalID;
    }

    public void setWert(double wert) {
        this.wert = wert;
        setDirty();
    }

    public double getWert() {
        return wert;
    }

    public AnlagenWerte(AnlagenDaten anlagenDaten) throws DBException, SQLException {
        super(anlagenDaten.getDBFactory());
        iAnlagenDaten = anlagenDaten;
    }

    public AnlagenWerte(DBFactory factory) throws DBException, SQLException {
        super(factory);
    }

    public DBKeyGenerator getKeyGenerator() {
        if (keyGenerator == null) {
            keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
        }
        return keyGenerator;
    }

    /**
     * Returns the same number as AnlagenDaten.getObjectType.
     */
    public int getObjectType() {
        return 2;
    }

    /**
     * Loads the parent by anlagenDatenID on first call. A failure is passed on as a DBException,
     * and the next call tries again.
     */
    public AnlagenDaten getAnlagenDaten() throws DBException {

        if (iAnlagenDaten == null) {
            try {
                iAnlagenDaten = AnlagenDaten.get(getDBFactory(), anlagenDatenID);
            } catch (SQLException e) {
                throw new DBException(mainTable, e);
            }
        }
        return iAnlagenDaten;
    }

    public String getMainTable() {
        return mainTable;
    }

    public String getMainTableID() {
        return "AWID";
    }

    /**
     * Keeps the parent binding in the new instance when there is one; any failure is printed and
     * null is returned.
     */
    public DBObject getNew() throws DBException, SQLException {
        AnlagenWerte anlagenWerte = null;
        try {
            if (iAnlagenDaten != null) {
                anlagenWerte = new AnlagenWerte(iAnlagenDaten);
            } else {
                anlagenWerte = new AnlagenWerte(getDBFactory());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (DBException e) {
            e.printStackTrace();
        }
        return anlagenWerte;
    }


    /**
     * The row's ADID goes to anlagenDatenID only, so a parent passed to the constructor stays in
     * place.
     */
    public void init(ResultSet rs) throws DBException, SQLException {
        super.init(rs);
        id = rs.getLong("AWID");
        anlagenDatenID = rs.getLong("ADID");
        datenKanalID = rs.getLong("DATENKANALID");
        wert = rs.getDouble("WERT");
    }

    public long insert() throws DBException {
        String stmnt = insertStmnt + "AWID," + "ADID," + "DATENKANALID," + "WERT)" + " VALUES (?,?,?,?)";
        Object[] param = new Object[4];
        param[0] = id;
        // The parent id is read from the parent object rather than from anlagenDatenID, so a value
        // created through createAnlagenWerte gets the id its AnlagenDaten holds at insert time.
        param[1] = DBTool.readID(getAnlagenDaten());
        param[2] = datenKanalID;
        param[3] = wert;
        return executeInsert(stmnt, param);
    }

    public int update() throws DBException {
        String stmnt = updateStmnt + "ADID=?,DATENKANALID=?,WERT=?" + " WHERE AWID=?";
        Object[] param = new Object[4];
        param[0] = DBTool.readID(getAnlagenDaten());
        param[1] = datenKanalID;
        param[2] = wert;
        param[3] = id;
        // The AWID key is bound last to match the WHERE clause.
        return executeUpdate(stmnt, param);
    }

    /**
     * Every returned value belongs to the given reading set; the template is bound to it.
     */
    public static DBObjectList<AnlagenWerte> getAll(AnlagenDaten anlagenDaten) throws DBException, SQLException {
        DBFactory factory = anlagenDaten.getDBFactory();
        String stmnt = "SELECT * FROM ANLAGENWERTE where ADID=?";
        Object[] param = new Object[1];
        param[0] = anlagenDaten.getID();
        return factory.getSelect(AnlagenWerte.class, new AnlagenWerte(anlagenDaten), stmnt, param);
    }

    public static AnlagenWerte get(DBFactory factory, long pId) throws DBException, SQLException {
        String stmntGet = "SELECT * FROM ANLAGENWERTE WHERE AWID=?";
        Object[] param = new Object[1];
        param[0] = new Long(pId);
        return (AnlagenWerte) factory.getSelectObject(new AnlagenWerte(factory), stmntGet, param);
    }

    /**
     * Values have no children of their own, so a new empty list is returned on each call.
     */
    public DBObjectList<DBObject> subList() {
        subList = new DBObjectList<DBObject>();
        return subList;
    }

    public void store() throws SQLException, DBException, DBActionStateException {
        super.store();
    }

    public static String mainTable = "ANLAGENWERTE";

}
