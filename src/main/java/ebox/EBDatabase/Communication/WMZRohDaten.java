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
 * Die Rohdaten eines Frames.
 */
public class WMZRohDaten extends DBObject {

    /** die statische Variable fuer den statischen Key generator */
    protected static DBKeyGenerator keyGenerator = null;

    /** ID der zugehoerigen WMZDaten, das Objekt wird bei Bedarf nachgeladen */
    protected long wmzDatenID = 0;
    /**
     * Cached parent. It is set by the WMZDaten constructor, or loaded on first use by getWMZDaten
     * from wmzDatenID.
     */
    protected WMZDaten iWMZDaten = null;

    /** das Datum */
    protected long datum = 0;

    /**
     * These columns are stored as given. DIF, DIFE, VIF and VIFE are kept as strings and never
     * parsed here.
     */
    protected double wert = 0.0;
    protected int lfdNr = 0;
    protected String text = null;
    protected double factor = 0.0;
    protected String dif = null;
    protected String dife = null;
    protected String vif = null;
    protected String vife = null;

    /** der Name der Hauptdatenbanktabelle */
    public static String mainTable = "WMZROHDATEN";

    /**
     * @return das Datum
     */
    public long getDatum() {
        return datum;
    }

    /**
     * Setzt das Datum
     * @param datum
     */
    public void setDatum(long datum) {
        this.datum = datum;
        // Every setter calls setDirty. init assigns the fields directly and flags nothing.
        setDirty();
    }

    /**
     * @return die laufende Nummer
     */
    public int getLfdNr() {
        return lfdNr;
    }

    /**
     * Setzt die laufende Nummer
     * @param lfdNr
     */
    public void setLfdNr(int lfdNr) {
        this.lfdNr = lfdNr;
        setDirty();
    }

    /**
     * @return der Wert
     */
    public double getWert() {
        return wert;
    }

    /**
     * Setzt den Wert
     * @param wert
     */
    public void setWert(double wert) {
        this.wert = wert;
        setDirty();
    }

    /**
     * @return der Text
     */
    public String getText() {
        return text;
    }

    /**
     * Setzt den Text
     * @param text
     */
    public void setText(String text) {
        this.text = text;
        setDirty();
    }

    /**
     * @return der Factor
     */
    public double getFactor() {
        return factor;
    }

    /**
     * Setzt den Factor
     * @param factor
     */
    public void setFactor(double factor) {
        this.factor = factor;
        setDirty();
    }

    /**
     * @return der DIF
     */
    public String getDIF() {
        return dif;
    }

    /**
     * Setzt den DIF
     * @param dif
     */
    public void setDIF(String dif) {
        this.dif = dif;
        setDirty();
    }

    /**
     * @return der DIFE
     */
    public String getDIFE() {
        return dife;
    }

    /**
     * Setzt den DIFE
     * @param dife
     */
    public void setDIFE(String dife) {
        this.dife = dife;
        setDirty();
    }

    /**
     * @return der VIF
     */
    public String getVIF() {
        return vif;
    }

    /**
     * Setzt den VIF
     * @param vif
     */
    public void setVIF(String vif) {
        this.vif = vif;
        setDirty();
    }

    /**
     * @return der VIFE
     */
    public String getVIFE() {
        return vife;
    }

    /**
     * Setzt den VIFE
     * @param vife
     */
    public void setVIFE(String vife) {
        this.vife = vife;
        setDirty();
    }

    /** 
     * Konstruktor, um spaeter eine neue Instanz zu erzeugen.
     * Werden neue Objekte, die innerhalb eines Objektes vorkommen
     * so benoetigen diese den Verweis auf das Hauptobjekt <code>wmzDaten</code>
     * @param wmzDaten
     */
    public WMZRohDaten(WMZDaten wmzDaten) throws DBException, SQLException {
        // wmzDaten must not be null, since its factory is read before the reference is kept.
        super(wmzDaten.getDBFactory());
        this.iWMZDaten = wmzDaten;
    }

    /**
     * Leaves the parent null. getWMZDaten then loads by wmzDatenID, which is 0 unless init has
     * filled it.
     */
    public WMZRohDaten(DBFactory factory) throws DBException, SQLException {
        super(factory);
    }

    /** 
     * das objekteigene statische Feld fuer den Key generator
     * @return der Key generator
     */
    @Override
    public DBKeyGenerator getKeyGenerator() {
        // Static and shared by all WMZRohDaten, separate from the generator in WMZDaten. It is
        // bound to the factory of the first caller.
        if (keyGenerator == null) {
            keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
        }
        return keyGenerator;
    }

    /** 
     * der Objekttyp
     * @return 9
     */
    @Override
    public int getObjectType() {
        return 9;
    }

    /**
     * Das WMZDaten-Objekt
     * @return eine instanz von WMZDaten
     */
    public WMZDaten getWMZDaten() throws DBException {
        // Loading failures are passed on as a DBException, so insert and update fail instead of
        // writing an empty parent reference.
        if (this.iWMZDaten == null) {
            try {
                this.iWMZDaten = WMZDaten.get(getDBFactory(), wmzDatenID);
            } catch (SQLException ex) {
                throw new DBException(getMainTable(), ex);
            }
        }
        return this.iWMZDaten;
    }

    /**
     * Liefert den Namen der Haupttabelle zurueck.
     * @return der Name der Haupttabelle als String
     */
    @Override
    public String getMainTable() {
        return mainTable;
    }

    /**
     * Liefert den Namen des/der Keys der Haupttabelle zurueck.
     * @return der Name des Keys
     */
    @Override
    public String getMainTableID() {
        return "WRID";
    }

    @Override
    public DBObject getNew() throws DBException, SQLException {
        // Returns an empty instance with the same parent if one is set, or null if construction
        // throws.
        WMZRohDaten wmzRohDaten = null;
        try {
            if (iWMZDaten != null) {
                wmzRohDaten = new WMZRohDaten(iWMZDaten);
            } else {
                wmzRohDaten = new WMZRohDaten(getDBFactory());
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (DBException ex) {
            ex.printStackTrace();
        }
        return wmzRohDaten;
    }

    /**
     * Initialisiert diese Instanz dieser Klasse mit den &uuml;bergebenen
     * Werten <code>ResultSet</code>.
     * @param rs das ResultSet
     */
    @Override
    public void init(ResultSet rs) throws DBException, SQLException {
        super.init(rs);

        // WDID is the key of the parent WMZDaten row, read into wmzDatenID for lazy loading.
        this.id = rs.getLong("WRID");
        this.wmzDatenID = rs.getLong("WDID");
        this.datum = getDBTool().getDATE(rs, "DATUM");
        this.wert = rs.getDouble("WERT");
        this.lfdNr = rs.getInt("LFDNR");
        this.text = rs.getString("TEXT");
        this.factor = rs.getDouble("FACTOR");
        this.dif = rs.getString("DIF");
        this.dife = rs.getString("DIFE");
        this.vif = rs.getString("VIF");
        this.vife = rs.getString("VIFE");
    }

    /**
     * Laedt dieses Objekt in die Datenbank.
     * @return die neue ID
     */
    @Override
    public long insert() throws DBException {

        // The column list and the 11 placeholders must stay in the same order as param[0..10].
        String stmnt = insertStmnt +
                "WRID,WDID,DATUM,WERT,LFDNR,TEXT," +
                "FACTOR,DIF,DIFE,VIF,VIFE)" +
                " VALUES (?,?,?,?,?, ?,?,?,?,?, ?)";

        Object[] param = new Object[11];
        param[0] = new Long(id);
        // The parent key is taken from the WMZDaten object, so an unset parent is fetched by
        // wmzDatenID first.
        param[1] = DBTool.readID(getWMZDaten());
        // A datum of 0 is written as the epoch instant, not NULL.
        param[2] = new Date(datum);
        param[3] = new Double(wert);
        param[4] = new Integer(lfdNr);
        param[5] = text;
        param[6] = new Double(factor);
        param[7] = dif;
        param[8] = dife;
        param[9] = vif;
        param[10] = vife;

        return executeInsert(stmnt, param);
    }

    /**
     * Aktualisiert die Daten in der Datenbank.
     * @return die Anzahl der veraenderten Daten
     */
    @Override
    public int update() throws DBException {

        String stmnt = updateStmnt +
                "WDID=?,DATUM=?," +
                "WERT=?,LFDNR=?,TEXT=?," +
                "FACTOR=?,DIF=?,DIFE=?,VIF=?,VIFE=?" +
                " WHERE WRID=?";

        // Indexes 0..9 follow the SET order, and index 10 is WRID for the WHERE clause.
        Object[] param = new Object[11];
        param[0] = DBTool.readID(getWMZDaten());
        param[1] = new Date(datum);
        param[2] = new Double(wert);
        param[3] = new Integer(lfdNr);
        param[4] = text;
        param[5] = new Double(factor);
        param[6] = dif;
        param[7] = dife;
        param[8] = vif;
        param[9] = vife;
        param[10] = new Long(id);

        return executeUpdate(stmnt, param);
    }

    /**
     * F&uuml;hrt eine Select-Anweisung auf die Datenbank durch.
     * @param wmzDaten die uebergeordneten WMZDaten
     * @return eine Liste von WMZRohDaten-Objekten
     */
    public static DBObjectList<WMZRohDaten> getAll(WMZDaten wmzDaten) throws DBException, SQLException {
        DBFactory factory = wmzDaten.getDBFactory();
        // Returns all raw rows of one WMZDaten in no stated order.
        String stmnt = "SELECT * FROM " + mainTable + " where WDID=?";
        Object[] param = new Object[1];
        param[0] = wmzDaten.getID();
        // The prototype carries wmzDaten, so each loaded row already knows its parent without
        // another query.
        return factory.getSelect(WMZRohDaten.class, new WMZRohDaten(wmzDaten), stmnt, param);
    }

    /** liefert eine exacte Kopie dieses Objektes (aus der DB)
     * @param factory DBFactory die fabrik
     * @param pId long der Schluessel
     * @return das gelesene Objekt
     */
    public static WMZRohDaten get(DBFactory factory, long pId) throws DBException, SQLException {
        // erstelle ein ResultSet mit den uebergebenen Werten.
        String stmntGet = "SELECT * FROM " + mainTable + " WHERE WRID=?";

        Object[] param = new Object[1];
        param[0] = new Long(pId);

        // Built with the factory only, so the parent is loaded on demand.
        return (WMZRohDaten) factory.getSelectObject(new WMZRohDaten(factory), stmntGet, param);
    }

    /**
     * Liste der untergeordneten Objekte.
     * @return eine List von DBObject
     */
    @Override
    public DBObjectList<DBObject> subList() {
        // Always a new empty list, because raw data has no child objects.
        subList = new DBObjectList<DBObject>();
        return subList;
    }

    @Override
    public void store() throws SQLException, DBException, DBActionStateException {
        // Only delegates to the superclass.
        super.store();
    }
}
