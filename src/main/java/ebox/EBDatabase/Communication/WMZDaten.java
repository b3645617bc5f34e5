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
 * Die WMZDaten-Pakete die dauerhaft gespeichert werden.
 */
public class WMZDaten extends DBObject {

    /** die statische Variable fuer den statischen Key generator */
    protected static DBKeyGenerator keyGenerator = null;

    /** ID der zugehoerigen Anlage, das Objekt wird bei Bedarf nachgeladen */
    protected long anlagenID = 0;
    /**
     * Cached parent. It is set by the Anlagen constructor, or loaded on first use by getAnlagen
     * from anlagenID.
     */
    protected Anlagen iAnlagen = null;
    /** das Datum */
    protected long datum = 0;
    /** die Primaeradresse */
    protected int primaerAdresse = 0;
    /** ZaehlerID */
    protected String zaehlerID = null;
    /** Rechenwerksnummer */
    protected String rechenwerksNummer = null;
    /** Herstellerkennung */
    protected String herstellerKennung = null;
    /** Datum des WMZ-Wertes */
    protected long datumWMZ = 0;
    /** Zaehlerstand */
    protected double zaehlerstand = 0;
    /** DurchflussMax */
    protected double durchflussMax = 0;
    /** DurchflussMin */
    protected double durchflussMin = 0;
    /** Monatsendwerte */
    protected double monatsEndwert = 0;

    /** Datum fuer den Monatsendwert */
    protected long monatsendDatum = 0;

    /** Stichtagswert */
    protected double stichtagsWert = 0;

    /** Datum des Stichtagswertes */
    protected long stichtagsDatum = 0;

    /** Liste der Rohdaten */
    DBObjectList<WMZRohDaten> wmzRohDatenList = null;

    /** der Name der Hauptdatenbanktabelle */
    public static String mainTable = "WMZDATEN";

    /**
     * Setzt das Datum
     * @param datum
     */
    public void setDatum(long datum) {
        this.datum = datum;
        // Every setter calls setDirty after assigning. init assigns the fields directly, so
        // loading from a ResultSet does not flag the object.
        setDirty();
    }

    /**
     * @return das Datum
     */
    public long getDatum() {
        return datum;
    }

    /**
     * Setzt die PrimaerAdresse
     * @param primaerAdresse
     */
    public void setPrimaerAdresse(int primaerAdresse) {
        this.primaerAdresse = primaerAdresse;
        setDirty();
    }

    /**
     * @return die PrimaerAdresse
     */
    public int getPrimaerAdresse() {
        return primaerAdresse;
    }

    /**
     * setzt die ZaehlerID
     * @param zaehlerID
     */
    public void setZaehlerID(String zaehlerID) {
        this.zaehlerID = zaehlerID;
        setDirty();
    }

    /**
     * @return die ZaehlerID
     */
    public String getZaehlerID() {
        return zaehlerID;
    }

    /**
     * setzt die Rechenwerksnummer
     * @param rechenwerksNummer
     */    public void setRechenwerksNummer(String rechenwerksNummer) {
        this.rechenwerksNummer = rechenwerksNummer;
        setDirty();
    }

    /**
     * @return die Rechenwerksnummer
     */
    public String getRechenwerksNummer() {
        return rechenwerksNummer;
    }

    /**
     * Setzt die Herstellerkennung
     * @param herstellerKennung
     */
    public void setHerstellerKennung(String herstellerKennung) {
        this.herstellerKennung = herstellerKennung;
        setDirty();
    }

    /**
     * @return die Herstellerkennung
     */
    public String getHerstellerKennung() {
        return herstellerKennung;
    }

    /**
     * Setzt das Datum vom WMZ-Wert
     * @param datumWMZ
     */
    public void setDatumWMZ(long datumWMZ) {
        this.datumWMZ = datumWMZ;
        setDirty();
    }

    /**
     * @return das Datum vom WMZ-Wert
     */
    public long getDatumWMZ() {
        return datumWMZ;
    }

    /**
     * Setzt den Zaehlerstand
     * @param zaehlerstand
     */
    public void setZaehlerstand(double zaehlerstand) {
        this.zaehlerstand = zaehlerstand;
        setDirty();
    }

    /**
     * @return den Zaehlerstand
     */
    public double getZaehlerstand() {
        return zaehlerstand;
    }

    /**
     * Setzt den maximalen Durchfluss
     * @param durchflussMax
     */
    public void setDurchflussMax(double durchflussMax) {
        this.durchflussMax = durchflussMax;
        setDirty();
    }

    /**
     * @return den maximalen Durchfluss
     */
    public double getDurchflussMax() {
        return durchflussMax;
    }

    /**
     * Setzt den minimalen Durchfluss
     * @param durchflussMin
     */
    public void setDurchflussMin(double durchflussMin) {
        this.durchflussMin = durchflussMin;
        setDirty();
    }

    /**
     * @return den minimalen Durchfluss
     */
    public double getDurchflussMin() {
        return durchflussMin;
    }

    /**
     * Setzt den Monatsendwert
     * @param monatsEndwert
     */
    public void setMonatsEndwert(double monatsEndwert) {
        this.monatsEndwert = monatsEndwert;
        setDirty();
    }

    /**
     * @return den Monatsendwert
     */
    public double getMonatsEndwert() {
        return monatsEndwert;
    }

    /**
     * Setzt das Monatsendwert Datum
     * @param monatsendDatum
     */
    public void setMonatsendDatum(long monatsendDatum) {
        this.monatsendDatum = monatsendDatum;
        setDirty();
    }

    /**
     * @return das Monatsendwert Datum
     */
    public long getMonatsendDatum() {
        return monatsendDatum;
    }

    /**
     * Setzt den Stichtagswert
     * @param stichtagsWert
     */
    public void setStichtagsWert(double stichtagsWert) {
        this.stichtagsWert = stichtagsWert;
        setDirty();
    }

    /**
     * @return den Stichtagswert
     */
    public double getStichtagsWert() {
        return stichtagsWert;
    }

    /**
     * Setzt das Stichtagswert-Datum
     * @param stichtagsDatum
     */
    public void setStichtagsDatum(long stichtagsDatum) {
        this.stichtagsDatum = stichtagsDatum;
        setDirty();
    }

    /**
     * @return das Stichtagswert-Datum
     */
    public long getStichtagsDatum() {
        return stichtagsDatum;
    }

    /**
     * Liste der Rohdaten, wird leer neu angelegt
     * @return DBObjectList&lt;WMZRohDaten&gt;
     */
    public DBObjectList<WMZRohDaten> wmzRohDaten() throws DBException, SQLException {
        // Each call replaces the field with a new empty list and nothing is read from the
        // database. Any list returned earlier is no longer referenced here; use WMZRohDaten.getAll
        // to load stored rows.
        wmzRohDatenList = new DBObjectList<WMZRohDaten>();
        return wmzRohDatenList;
    }

    /** 
     * Konstruktor, um spaeter eine neue Instanz zu erzeugen.
     * Werden neue Objekte, die innerhalb eines Objektes vorkommen
     * so benoetigen diese den Verweis auf das Hauptobjekt <code>anlagen</code>
     * @param anlagen
     */
    public WMZDaten(Anlagen anlagen) throws DBException, SQLException {
        // anlagen must not be null, since its factory is read before the reference is kept.
        super(anlagen.getDBFactory());
        this.iAnlagen = anlagen;
    }

    /**
     * Leaves iAnlagen null. getAnlagen then loads by anlagenID, which stays 0 unless init has
     * filled it.
     */
    public WMZDaten(DBFactory factory) throws DBException, SQLException {
        super(factory);
    }

    /** 
     * das objekteigene statische Feld fuer den Key generator
     * @return der Key generator
     */
    @Override
    public DBKeyGenerator getKeyGenerator() {
        // The generator is static and shared by every WMZDaten. It is built with the factory and
        // table of whichever instance asks first.
        if (keyGenerator == null) {
            keyGenerator = new DBKeyGenerator(getDBFactory(), getMainTable());
        }
        return keyGenerator;
    }

    /** 
     * der Objekttyp
     * @return WMZDATEN
     */
    @Override
    public int getObjectType() {
        return WMZDATEN;
    }

    /**
     * @return eine neue Instanz von WMZRohDaten
     */
    public WMZRohDaten createWMZRohDaten() throws DBException, SQLException {
        return new WMZRohDaten(this);
    }

    /**
     * Das Anlagen-Objekt
     * @return eine instanz von Anlagen
     */
    public Anlagen getAnlagen() throws DBException {
        // Loading failures are passed on as a DBException, so insert and update fail instead of
        // writing an empty plant reference.
        if (this.iAnlagen == null) {
            try {
                this.iAnlagen = Anlagen.get(getDBFactory(), anlagenID);
            } catch (SQLException ex) {
                throw new DBException(getMainTable(), ex);
            }
        }
        return this.iAnlagen;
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
        return "WDID";
    }

    @Override
    public DBObject getNew() throws DBException, SQLException {
        // Returns an empty instance that keeps the same parent if one is set. It returns null if
        // construction throws SQLException or DBException.
        WMZDaten wmzDaten = null;
        try {
            if (iAnlagen != null) {
                wmzDaten = new WMZDaten(iAnlagen);
            } else {
                wmzDaten = new WMZDaten(getDBFactory());
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        } catch (DBException ex) {
            ex.printStackTrace();
        }
        return wmzDaten;
    }

    /**
     * Initialisiert diese Instanz dieser Klasse mit den &uuml;bergebenen
     * Werten <code>ResultSet</code>.
     * @param rs das ResultSet
     */
    @Override
    public void init(ResultSet rs) throws DBException, SQLException {
        // The superclass state is read first, then the columns of this table. The column names
        // must match those written by insert and update.
        super.init(rs);

        this.id = rs.getLong("WDID");
        this.anlagenID = rs.getLong("ANLID");
        this.datum = getDBTool().getDATE(rs, "DATUM");
        this.primaerAdresse = rs.getInt("PRIMAERADRESSE");
        this.zaehlerID = rs.getString("ZAEHLERID");
        this.rechenwerksNummer = rs.getString("RECHENWERKSNUMMER");
        this.herstellerKennung = rs.getString("HERSTELLERKENNUNG");
        this.datumWMZ = getDBTool().getDATE(rs, "DATUMWMZ");
        this.zaehlerstand = rs.getDouble("ZAEHLERSTAND");
        this.durchflussMax = rs.getDouble("DURCHFLUSSMAX");
        this.durchflussMin = rs.getDouble("DURCHFLUSSMIN");
        this.monatsEndwert = rs.getDouble("MONATSENDWERT");
        this.monatsendDatum = getDBTool().getDATE(rs, "MONATSENDDATUM");
        this.stichtagsWert = rs.getDouble("STICHTAGSWERT");
        this.stichtagsDatum = getDBTool().getDATE(rs, "STICHTAGSDATUM");
    }

    /**
     * Laedt dieses Objekt in die Datenbank.
     * @return die neue ID
     */
    @Override
    public long insert() throws DBException {

        // The column list and the 15 placeholders must stay in the same order as param[0..14].
        String stmnt = insertStmnt +
                "WDID,ANLID,DATUM,PRIMAERADRESSE,ZAEHLERID,"
                + "RECHENWERKSNUMMER,HERSTELLERKENNUNG,DATUMWMZ,ZAEHLERSTAND,"
                + "DURCHFLUSSMAX,DURCHFLUSSMIN,MONATSENDWERT,MONATSENDDATUM,"
                + "STICHTAGSWERT,STICHTAGSDATUM)" +
                " VALUES (?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?)";

        Object[] param = new Object[15];
        param[0] = new Long(id);
        // The parent key comes from the Anlagen object, not from anlagenID, so a missing parent is
        // loaded here first.
        param[1] = DBTool.readID(getAnlagen());
        // Dates are held as epoch milliseconds, so a field left at 0 is written as the epoch
        // instant rather than NULL.
        param[2] = new Date(datum);
        param[3] = new Integer(primaerAdresse);
        param[4] = zaehlerID;
        param[5] = rechenwerksNummer;
        param[6] = herstellerKennung;
        param[7] = new Date(datumWMZ);
        param[8] = new Double(zaehlerstand);
        param[9] = new Double(durchflussMax);
        param[10] = new Double(durchflussMin);
        param[11] = new Double(monatsEndwert);
        param[12] = new Date(monatsendDatum);
        param[13] = new Double(stichtagsWert);
        param[14] = new Date(stichtagsDatum);

        return executeInsert(stmnt, param);
    }

    /**
     * Aktualisiert die Daten in der Datenbank.
     * @return die Anzahl der veraenderten Daten
     */
    @Override
    public int update() throws DBException {

        // WDID is bound last because it fills the WHERE placeholder.
        String stmnt = updateStmnt +
                "ANLID=?,DATUM=?," +
                "PRIMAERADRESSE=?,ZAEHLERID=?," +
                "RECHENWERKSNUMMER=?,HERSTELLERKENNUNG=?,DATUMWMZ=?,ZAEHLERSTAND=?," +
                "DURCHFLUSSMAX=?,DURCHFLUSSMIN=?,MONATSENDWERT=?,MONATSENDDATUM=?," +
                "STICHTAGSWERT=?,STICHTAGSDATUM=? " +
                " WHERE WDID=?";

        // Indexes 0..13 follow the SET order, and index 14 is the key. Adding a column means
        // shifting the key index as well.
        Object[] param = new Object[15];
        param[0] = DBTool.readID(getAnlagen());
        param[1] = new Date(datum);
        param[2] = new Integer(primaerAdresse);
        param[3] = zaehlerID;
        param[4] = rechenwerksNummer;
        param[5] = herstellerKennung;
        param[6] = new Date(datumWMZ);
        param[7] = new Double(zaehlerstand);
        param[8] = new Double(durchflussMax);
        param[9] = new Double(durchflussMin);
        param[10] = new Double(monatsEndwert);
        param[11] = new Date(monatsendDatum);
        param[12] = new Double(stichtagsWert);
        param[13] = new Date(stichtagsDatum);
        param[14] = new Long(id);

        return executeUpdate(stmnt, param);
    }

    /**
     * F&uuml;hrt eine Select-Anweisung auf die Datenbank durch.
     * @param anlagen die Anlage
     * @return eine Liste von WMZDaten-Objekten
     */
    public static DBObjectList<WMZDaten> getAll(Anlagen anlagen) throws DBException, SQLException {
        DBFactory factory = anlagen.getDBFactory();
        // Returns every row of the given Anlagen in no stated order.
        String stmnt = "SELECT * FROM " + mainTable + " where ANLID=?";
        Object[] param = new Object[1];
        param[0] = anlagen.getID();
        // The prototype carries the parent, so getNew hands it on to each object built from the
        // result.
        return factory.getSelect(WMZDaten.class, new WMZDaten(anlagen), stmnt, param);
    }

    /** liefert eine exacte Kopie dieses Objektes (aus der DB)
     * @param factory DBFactory die fabrik
     * @param pId long der Schluessel
     * @return das gelesene Objekt
     */
    public static WMZDaten get(DBFactory factory, long pId) throws DBException, SQLException {
        // erstelle ein ResultSet mit den uebergebenen Werten.
        String stmntGet = "SELECT * FROM  " + mainTable + " WHERE WDID=?";

        Object[] param = new Object[1];
        param[0] = new Long(pId);

        // Built with the factory only, so the parent is loaded lazily through getAnlagen when
        // needed.
        return (WMZDaten) factory.getSelectObject(new WMZDaten(factory), stmntGet, param);
    }

    /**
     * Liste der untergeordneten Objekte.
     * @return eine List von DBObject
     */
    @Override
    public DBObjectList<DBObject> subList() {
        // Always a new empty list, so WMZDaten reports no child objects this way, even if raw data
        // exists.
        subList = new DBObjectList<DBObject>();
        return subList;
    }

    public static WMZDaten find(Anlagen anlagen, long time) throws DBException, SQLException {
        DBFactory factory = anlagen.getDBFactory();
        // DATUM must equal the given millisecond value exactly. A stored time that differs by any
        // amount does not match.
        String stmntGet = "SELECT * FROM " + mainTable + " WHERE ANLID=? and DATUM=?";
        Object[] param = new Object[2];
        param[0] = anlagen.getID();
        param[1] = new Date(time);
        return (WMZDaten) factory.getSelectObject(new WMZDaten(anlagen), stmntGet, param);
    }

    public static WMZDaten findDatumWMZ(Anlagen anlagen, long time) throws DBException, SQLException {
        DBFactory factory = anlagen.getDBFactory();
        // Same exact-match rule as find, but on DATUMWMZ instead of DATUM.
        String stmntGet = "SELECT * FROM " + mainTable + " WHERE ANLID=? and DATUMWMZ=?";
        Object[] param = new Object[2];
        param[0] = anlagen.getID();
        param[1] = new Date(time);
        return (WMZDaten) factory.getSelectObject(new WMZDaten(anlagen), stmntGet, param);
    }

    @Override
    public void store() throws SQLException, DBException, DBActionStateException {
        // Only delegates to the superclass, with no extra steps for this table.
        super.store();
    }

    public static WMZDaten getLast(Anlagen anlagen) throws DBException, SQLException {
        DBFactory factory = anlagen.getDBFactory();
        // Sorted by DATUM descending, so the newest entry of this Anlagen comes first in the
        // result.
        String stmntGet = "SELECT * FROM " + mainTable + " " +
                " WHERE ANLID=? ORDER BY DATUM DESC";
        Object[] param = new Object[1];
        param[0] = anlagen.getID();
        return (WMZDaten) factory.getSelectObject(new WMZDaten(anlagen), stmntGet, param);
    }
}
