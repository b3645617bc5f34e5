package ebox;

import ebox.EBDatabase.DBFactory;
import ebox.EBDatabase.Factory;
import ebox.EBDatabase.Communication.AdressBuch;
import ebox.EBDatabase.Communication.AnlagenDaten;
import ebox.EBDatabase.Communication.AnlagenWerte;
import ebox.EBDatabase.Communication.CallLog;

import java.util.Date;

/**
 * Opens a factory, puts in a plant and two address book entries, asks for the next eBox to call,
 * writes a call log and a plant reading with two values, and prints what it reads back.
 */
public class Example
{
  public static void main(String[] args) throws Exception
  {
    String user = args.length > 0 ? args[0] : "ebox";
    String password = args.length > 1 ? args[1] : "ebox";
    DBFactory factory = Factory.getFactory("localhost", null, "EBOX", user, password);
    long now = factory.getTime();

    // ANLAGEN and ADRESSBUCH are kept by another program; the library refuses inserts into them.
    factory.executeUpdate("INSERT INTO ANLAGEN (ANLID,STRASSE,HAUSNR,PLZ,ORT) VALUES (?,?,?,?,?)",
        new Object[] {1L, "Hauptstrasse", "1", "12345", "Musterstadt"});
    String insert = "INSERT INTO ADRESSBUCH (ADRID,ANLID,RUFNUMMER,NEXT_CALL,CALL_INTERVALL,CALL_VERSUCHE,MAX_CALL_VERSUCHE) VALUES (?,?,?,?,?,?,?)";
    factory.executeUpdate(insert, new Object[] {1L, 1L, "0301111", new Date(now - 3600000), 60, 0, 3});
    factory.executeUpdate(insert, new Object[] {2L, 1L, "0302222", new Date(now + 3600000), 60, 0, 3});

    long next = factory.getNextAdressBuchID();
    AdressBuch adressBuch = AdressBuch.get(factory, next);
    System.out.println("Next eBox to call: " + next + " " + adressBuch.getRufNummer() + ", plant in "
        + adressBuch.getAnlagen().getOrt());

    CallLog callLog = adressBuch.createCallLog();
    callLog.setCallEventID(CallLog.EVENT_ANWAHL);
    callLog.setDatum(now);
    callLog.setInfo("Anwahl");
    callLog.store();

    AnlagenDaten daten = adressBuch.createAnlagenDaten();
    daten.setDatum(now);
    daten.createAnlagenWerte(AnlagenWerte.K_KESSELTEMPERATUR, 65.5);
    daten.createAnlagenWerte(AnlagenWerte.K_AUSSENTEMPERATUR, -3.0);
    daten.store();

    for (CallLog c : CallLog.getAll(adressBuch))
      System.out.println("Call log " + c.getCallEventID() + " " + new Date(c.getDatum()) + " " + c.getInfo());
    AnlagenDaten last = AnlagenDaten.getLast(adressBuch);
    System.out.println("Plant reading " + last.getID() + " " + new Date(last.getDatum()));
    for (AnlagenWerte w : AnlagenWerte.getAll(last))
      System.out.println("  channel " + w.getDatenKanalID() + " = " + w.getWert());
  }
}
