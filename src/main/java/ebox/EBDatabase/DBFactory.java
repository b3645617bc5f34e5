/*
 * Database access that DBObject and DBObjectList use. Objects are saved through synStore, which
 * gets the ordered list DBObject.synStore builds, or removed at once through synStoreDelete.
 * Parameterized statements take their values as an Object[]. The select helpers return objects,
 * lists, integers, single values or a string. getSelectID is the key source behind DBKeyGenerator.
 */
package ebox.EBDatabase;

import ebox.EBDatabase.Communication.AdressBuch;
import ebox.EBDatabase.Communication.Anlagen;

import java.sql.SQLException;
import java.util.ArrayList;

public interface DBFactory {

	public boolean getAutoCommit() throws Exception;

	/**
	 * Gets pre-list objects, then the owner, then all its sub-objects, with keys already created
	 * for inserts; each object's commit runs only after this returns without error.
	 */
	public void synStore(ArrayList<DBObject> pObjectList) throws DBException;

	public void synStoreDelete(DBObject pObject) throws SQLException,DBException, DBActionStateException;

	/**
	 * DBObject.realStore passes false when a store fails with any id other than UNIQUE.
	 */
	public void setConnectOk(boolean pConnectOk);

	public DBTool getDBTool();

	public String getHost();

	/**
	 * DBObject.executeInsert makes the returned value the object's ID.
	 */
	public long executeInsert(DBObject pDBObject, String pStatement, Object[] pParam) throws DBException;

	public int executeUpdate(String pStatement, Object[] pParam) throws DBException;

	public <T extends DBObject> DBObjectList<T> getSelect(Class<T> pDBObjectClass, DBObject pDBObject, String pStatement, Object[] pParam) throws DBException;

	public ArrayList<Integer> getIntegerSelect(String pStatement, Object[] pParam) throws DBException;

	public long getSelectTime(String pStatement, Object[] pParam) throws DBException;

	public double getSelectValue(String pStatement, Object[] pParam) throws DBException;
	
	public long getSelectID(String pTable) throws DBException;
	
	public DBObject getSelectObject(DBObject pDBObject, String pStatement, Object[] pParam) throws DBException;

	public long getNextAdressBuchID() throws DBException;

	public AdressBuch createAdressBuch() throws DBException, SQLException;
	
	public AdressBuch findAdressBuch(String pName) throws DBException, SQLException;

	public DBObjectList<AdressBuch> adressBuecher() throws SQLException, DBException;
	
	public DBObjectList<Anlagen> anlagen() throws SQLException, DBException;

	public long getTime() throws SQLException, DBException;

	/**
	 * DBObject.getUniqueName reads a null result as "no row matched".
	 */
	public String getSelect(String pStatement, Object[] pParam) throws DBException;
  
	public void closeAllConnections();
}
