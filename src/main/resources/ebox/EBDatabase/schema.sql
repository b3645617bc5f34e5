-- Tables, view and stored procedures that ebox.EBDatabase reads and writes.
-- Keys are BIGINT, dates DATETIME; every date is written as wall-clock time at +01:00
-- (FactoryBasic.getGMTCalendar).

CREATE TABLE ANLAGEN (
  ANLID BIGINT PRIMARY KEY,
  STRASSE VARCHAR(255),
  HAUSNR VARCHAR(255),
  PLZ VARCHAR(255),
  ORT VARCHAR(255)
);

CREATE TABLE ADRESSBUCH (
  ADRID BIGINT PRIMARY KEY,
  ANLID BIGINT,
  RUFNUMMER VARCHAR(255),
  LAST_CALL DATETIME,
  CALL_INTERVALL INT,
  NEXT_CALL DATETIME,
  CALL_VERSUCHE INT,
  MAX_CALL_VERSUCHE INT,
  LETZTE_AUSLESUNG DATETIME
);

CREATE TABLE CALLLOG (
  CALLOGID BIGINT PRIMARY KEY,
  ADRID BIGINT,
  CEID BIGINT,
  DATUM DATETIME,
  INFO VARCHAR(255)
);

CREATE TABLE ANLAGENDATEN (
  ADID BIGINT PRIMARY KEY,
  ADRID BIGINT,
  DATUM DATETIME
);

CREATE TABLE ANLAGENWERTE (
  AWID BIGINT PRIMARY KEY,
  ADID BIGINT,
  DATENKANALID BIGINT,
  WERT FLOAT
);

CREATE TABLE WMZDATEN (
  WDID BIGINT PRIMARY KEY,
  ANLID BIGINT,
  DATUM DATETIME,
  PRIMAERADRESSE INT,
  ZAEHLERID VARCHAR(255),
  RECHENWERKSNUMMER VARCHAR(255),
  HERSTELLERKENNUNG VARCHAR(255),
  DATUMWMZ DATETIME,
  ZAEHLERSTAND FLOAT,
  DURCHFLUSSMAX FLOAT,
  DURCHFLUSSMIN FLOAT,
  MONATSENDWERT FLOAT,
  MONATSENDDATUM DATETIME,
  STICHTAGSWERT FLOAT,
  STICHTAGSDATUM DATETIME
);

CREATE TABLE WMZROHDATEN (
  WRID BIGINT PRIMARY KEY,
  WDID BIGINT,
  DATUM DATETIME,
  WERT FLOAT,
  LFDNR INT,
  TEXT VARCHAR(255),
  FACTOR FLOAT,
  DIF VARCHAR(255),
  DIFE VARCHAR(255),
  VIF VARCHAR(255),
  VIFE VARCHAR(255)
);

CREATE TABLE EBOXSTATUS (
  ESID BIGINT PRIMARY KEY,
  ANLID BIGINT,
  DATUM DATETIME,
  SERIENNUMMER VARCHAR(255),
  KENNUNG VARCHAR(255),
  SOFTWAREVERSION VARCHAR(255),
  ERSTERPERIODENWERT DATETIME,
  LETZTERPERIODENWERT DATETIME,
  GERAETEZEIT DATETIME,
  SUMMESTOERUNGENWEA INT,
  SUMMEMELDUNGEN2 INT
);

CREATE TABLE PRIMAERENERGIEDATEN (
  PDID BIGINT PRIMARY KEY,
  ANLID BIGINT,
  DATUM DATETIME,
  WERT FLOAT,
  DATENKANALID INT
);

CREATE TABLE FUELLSTANDSDATEN (
  FDID BIGINT PRIMARY KEY,
  ANLID BIGINT,
  DATUM DATETIME,
  WERT FLOAT,
  DATENKANALID INT
);

CREATE TABLE Record_Edit (
  TABLE_NAME VARCHAR(255),
  EDITID BIGINT,
  DATUM DATETIME
);

-- The last key handed out per table, for up_GetID_for_Table.
CREATE TABLE TABLE_ID (
  TABLE_NAME VARCHAR(255) PRIMARY KEY,
  LAST_ID BIGINT
);

-- The server's current time, read by FactoryBasic.getServerTime.
CREATE VIEW DUAL AS SELECT LOCALTIMESTAMP AS SYSDATE;

-- Next key for a table: 1, 2, 3 ... per table name.
CREATE ALIAS up_GetID_for_Table AS $$
long getID(java.sql.Connection con, String table) throws java.sql.SQLException {
  try (java.sql.PreparedStatement up = con.prepareStatement("UPDATE TABLE_ID SET LAST_ID=LAST_ID+1 WHERE TABLE_NAME=?");
       java.sql.PreparedStatement in = con.prepareStatement("INSERT INTO TABLE_ID (TABLE_NAME,LAST_ID) VALUES (?,1)");
       java.sql.PreparedStatement get = con.prepareStatement("SELECT LAST_ID FROM TABLE_ID WHERE TABLE_NAME=?")) {
    up.setString(1, table);
    if (up.executeUpdate() == 0) {
      in.setString(1, table);
      in.executeUpdate();
    }
    get.setString(1, table);
    java.sql.ResultSet rs = get.executeQuery();
    rs.next();
    return rs.getLong(1);
  }
}
$$;

-- ADRID of the entry due soonest (NEXT_CALL at or before now, earliest first), 0 when none is
-- due; handed back through the out parameter. Now is taken at +01:00, as the dates are written.
CREATE ALIAS up_ADRESSBUCH_Next_eBox_to_Call AS $$
long next(java.sql.Connection con, Long adrID) throws java.sql.SQLException {
  try (java.sql.PreparedStatement ps = con.prepareStatement("SELECT ADRID FROM ADRESSBUCH WHERE NEXT_CALL<=? ORDER BY NEXT_CALL")) {
    ps.setObject(1, java.time.LocalDateTime.now(java.time.ZoneOffset.ofHours(1)));
    java.sql.ResultSet rs = ps.executeQuery();
    return rs.next() ? rs.getLong(1) : 0;
  }
}
$$;
