/*
 * Implements DBFactory on top of FactoryBasic and adds entry points that create, find and list
 * address book and plant rows by delegating to their static queries. The constructor is protected,
 * so getFactory is the way to obtain one, and it connects before returning.
 */
package ebox.EBDatabase;

import ebox.EBDatabase.Communication.AdressBuch;
import ebox.EBDatabase.Communication.Anlagen;

import java.sql.SQLException;

public class Factory extends FactoryBasic implements DBFactory
{
  private boolean serviceIsActive = false;

  protected Factory(String host, String instance, String dataBase, String user, String password) throws DBException
  {
    super(host,instance, dataBase, user, password);
  }

  public AdressBuch createAdressBuch() throws DBException, SQLException
  {
    return new AdressBuch(this);
  }

  public AdressBuch findAdressBuch(String rufNummer) throws DBException, SQLException
  {
    return AdressBuch.find(this,rufNummer);
  }

  public DBObjectList<AdressBuch> adressBuecher() throws SQLException,DBException{
    return AdressBuch.getAll(this);
  }

  public DBObjectList<Anlagen> anlagen() throws SQLException,DBException{
    return Anlagen.getAll(this);
  }

  /**
   * If connect throws, no factory is returned to the caller.
   */
  public static DBFactory getFactory(String host, String instance, String dataBase, String user, String password) throws DBException
  {
    Factory factory = new Factory(host,instance, dataBase, user, password);
    factory.connect();
    return factory;
  }
}
