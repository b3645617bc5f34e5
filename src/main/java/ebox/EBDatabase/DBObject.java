/*
 * Base class for a database row: an id, name, description and timestamp, plus a store action
 * (NONE, INSERT, UPDATE, DELETE) and dirty, valid and removed flags. Setters call setDirty, which
 * moves a fresh object from NONE to INSERT; init from a ResultSet sets UPDATE. store runs
 * synStore, which collects pre-list objects, the object itself and all sub-objects, creates keys
 * for those pending insert, hands the list to the factory and then commits each one. commit turns
 * INSERT into UPDATE, makes deleted objects invalid and tells listeners such as DBObjectList.
 * Subclasses supply the table names, the insert and update SQL, the key generator and the
 * sub-list.
 */
package ebox.EBDatabase;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public abstract class DBObject implements Comparable, Serializable {

  protected String name = null;
  protected String description = null;
  protected long timeStamp = 0;

  /**
   * Shared by every instance and filled once from the first factory asked, so later objects get
   * that same tool whatever factory they hold.
   */
  protected static DBTool dbTool = null;

  public final static int ADRESSBUCH = 1;
  public final static int CALLLOG = 2;
  public final static int CALLEVENT = 3;
  public final static int ANLAGEN = 4;
  public final static int ANLAGENDATEN = 5;
  public final static int ANLAGENWERTE = 6;
  public final static int DATENKANAELE = 7;
  public final static int RECORD_EDIT = 8;
  public static final int WMZDATEN = 9;
  public static final int WMZROHDATEN = 10;
  public static final int EBOXSTATUS = 11;
  public static final int PRIMAERENERGIEDATEN = 12;
  public static final int FUELLSTANDSDATEN = 13;

  public abstract int getObjectType();

  public final static int ACTION_NONE = 0;
  public final static int ACTION_INSERT = 1;
  public final static int ACTION_UPDATE = 2;
  public final static int ACTION_DELETE = 3;
  private int storeAction = ACTION_NONE;
  /**
   * Indexed by the action constants, for error messages.
   */
  private static final String[] ACTIONS = { "ACTION_NONE", "ACTION_INSERT", "ACTION_UPDATE", "ACTION_DELETE" };

  protected DBObjectList<DBObject> subList = null;
  protected DBObjectList<DBObject> preList = null;

  /**
   * Cleared once a delete is stored or committed; realStore does nothing for an invalid object.
   */
  private boolean isValid = true;
  private boolean isDirty = false;
  /**
   * Set when an INSERT object is switched to DELETE, so realStore sends no DELETE for a row it
   * never inserted.
   */
  private boolean removed = false;
  /**
   * Cached by hashCode; 0 means not yet computed.
   */
  protected int hashCode = 0;
  protected DBFactory iFactory = null;
  protected Long id = new Long(0);
  List<IFStateListener> listeners = null;
  /**
   * Statement prefixes built in the constructor from getMainTable().
   */
  protected String insertStmnt = null;
  protected String updateStmnt = null;


  /**
   * Builds "DELETE FROM <table> WHERE <id column>=?" with this id and returns the row count; going
   * through executeUpdate clears the dirty flag.
   */
  public int delete() throws DBException {

	String deleteStmnt = "DELETE FROM " + getMainTable() + " WHERE " + getMainTableID() + "=?";

	Object[] param = new Object[1];
	param[0] = id;

	return executeUpdate(deleteStmnt, param);
  }

  protected DBObject(DBFactory pDBFactory) {
	iFactory = pDBFactory;
	// getMainTable() is called while the subclass constructor has not yet run, so it must not rely
	// on the subclass's instance fields.
	insertStmnt = "INSERT INTO " + getMainTable() + " (";
	updateStmnt = "UPDATE " + getMainTable() + " SET ";
  }

  /**
   * If the factory throws, the trace is printed and null may be returned.
   */
  public DBTool getDBTool() {
	if (dbTool == null) {
	  try {
		dbTool = iFactory.getDBTool();
	  } catch (Exception ex) {
		ex.printStackTrace();
	  }
	}
	return dbTool;
  }


  public DBFactory getDBFactory() {
	return iFactory;
  }


  public String getName() {
	if (name != null) {
	  // Each read replaces U+00AC with the euro sign U+20AC in the field itself, without marking
	  // the object dirty.
	  name = name.replace('\u00ac', '\u20ac');
	}
	return name;
  }

  public void setName(String pName) {
	name = pName;
	setDirty();
  }

  public String getDescription() {
	if (description != null) {
	  description = description.replace('\u00ac', '\u20ac');
	}
	return description;
  }

  public void setDescription(String pDescription) {
	description = pDescription;
	setDirty();
  }

  /**
   * True for UPDATE or DELETE, so an object switched from INSERT to DELETE also counts.
   */
  public boolean exists() {
	if (storeAction == ACTION_UPDATE || storeAction == ACTION_DELETE) {
	  return true;
	} else {
	  return false;
	}
  }

  /**
   * The list is created on first use and set back to null when its last listener is removed.
   */
  public synchronized void addStateListener(IFStateListener pListener) {
	if (listeners == null) {
	  listeners = Collections.synchronizedList(new ArrayList<IFStateListener>());
	}
	listeners.add(pListener);
  }

  public synchronized void removeStateListener(IFStateListener pListener) {
	if (listeners != null) {
	  listeners.remove(pListener);
	  if (listeners.isEmpty()) {
		listeners = null;
	  }
	}
  }

  public long getid() {
	return id.longValue();
  }

  public Long getID() {
	return id;
  }

  public void setID(long pID) {
	id = new Long(pID);
  }

  public void setID(Long pID) {
	id = pID;
  }

  /**
   * Throws if the action is already DELETE; once DELETE is set, exists() is true, so the factory
   * deletes the row at once.
   */
  public void forceDelete() throws SQLException, DBException, DBActionStateException {
	setStoreAction(DBObject.ACTION_DELETE);
	if (exists()) {
	  storeDelete();
	}
  }

  /**
   * Only marks the object; the row goes at the next store.
   */
  public void deleteOnStore() throws DBActionStateException {
	setStoreAction(DBObject.ACTION_DELETE);
  }

  /**
   * NONE may change to any action. INSERT may change only to DELETE, and UPDATE only to DELETE
   * while the id is positive. Nothing may follow DELETE. Listeners get a STATE_CHANGED StateEvent
   * after the change.
   */
  protected synchronized void setStoreAction(int pStoreAction) throws DBActionStateException {
	switch (storeAction) {
	  case ACTION_INSERT:
		if (pStoreAction != ACTION_DELETE) {
		  throw new DBActionStateException("changing action state " + ACTIONS[ACTION_INSERT] + " not allowed");
		} else {
		  // The row was never written, so realStore will skip its DELETE.
		  removed = true;
		}
		break;
	  case ACTION_UPDATE:
		// The guard applies only to a positive id, so an UPDATE object with id 0 may change to any
		// action.
		if (pStoreAction != ACTION_DELETE && this.getid() > 0) {
		  throw new DBActionStateException("changing action state " + ACTIONS[ACTION_UPDATE] + " to " + ACTIONS[pStoreAction] + " not allowed");
		}
		break;
	  case ACTION_DELETE:
		throw new DBActionStateException("changing action state " + ACTIONS[ACTION_DELETE] + " not allowed");
	}
	// NONE has no case above, so it may become any action.
	storeAction = pStoreAction;
	if (listeners != null) {
	  Iterator<IFStateListener> iter = listeners.iterator();
	  // Listeners run while this object's lock is held.
	  StateEvent e = new StateEvent(this, StateEvent.STATE_CHANGED);
	  while (iter.hasNext()) {
		IFStateListener listener = iter.next();
		listener.stateChanged(e);
	  }
	}
  }

  public synchronized int getStoreAction() {
	return storeAction;
  }

  public void store() throws SQLException, DBException, DBActionStateException {

	synStore();

	isDirty = false;
	if (storeAction == ACTION_INSERT) {
	  storeAction = ACTION_UPDATE;
	}
  }

  public void storeDelete() throws SQLException, DBException, DBActionStateException {
	iFactory.synStoreDelete(this);
  }

  /**
   * Runs the SQL for the current action: insert or update only when dirty, delete unless removed,
   * after which the object is invalid. NONE throws, and an invalid object is skipped.
   */
  public void realStore() throws DBException, DBActionStateException {
	if (isValid) {
	  try {
		switch (storeAction) {
		  case ACTION_INSERT:
			if (isDirty) {
			  insert();
			}
			break;
		  case ACTION_UPDATE:
			if (isDirty) {
			  update();
			}
			break;
		  case ACTION_DELETE:
			if (!removed) {
			  delete();
			}
			isValid = false;
			break;
		  default:
			throw new DBActionStateException(getMainTable() + ": unknown action state " + storeAction + " " + hashCode());
		}
		isDirty = false;
	  } catch (DBException ex) {
		// Any failure other than a unique-key clash marks the factory's connection not ok before
		// it is rethrown.
		if (ex.getID() != DBException.UNIQUE) {
		  iFactory.setConnectOk(false);
		  throw ex;
		} else {
		  throw ex;
		}
	  }
	}
  }

  protected void setValid(boolean pValid) {
	isValid = pValid;
  }

  public boolean isValid() {
	return isValid;
  }

  /**
   * From any state other than NONE the action stays as it is and only the flag is set.
   */
  public synchronized void setDirty() {
	if (storeAction == ACTION_NONE) {
	  try {
		setStoreAction(ACTION_INSERT);
	  } catch (Exception ex) {
		ex.printStackTrace();
	  }
	}
	isDirty = true;
  }

  /**
   * Sets the flag alone, without changing the action.
   */
  public synchronized void setDirty(boolean pDirty) {
	isDirty = pDirty;
  }

  public boolean isDirty() {
	return isDirty;
  }

  /**
   * Called after the factory has stored the object. An INSERT becomes an UPDATE; a DELETE makes
   * the object invalid, so lists get it through objStored and drop it. Listeners get an OBJ_STORED
   * StateEvent.
   */
  public synchronized void commit() throws DBActionStateException {
	switch (storeAction) {
	  case ACTION_INSERT:
		storeAction = ACTION_UPDATE;
		break;
	  case ACTION_UPDATE:
		break;
	  case ACTION_DELETE:
		isValid = false;
		break;
	  default:
		throw new DBActionStateException(this + " commit : unknown action state");
	}
	isDirty = false;
	if (listeners != null) {
	  Iterator<IFStateListener> iter = listeners.iterator();
	  StateEvent e = new StateEvent(this, StateEvent.OBJ_STORED);
	  while (iter.hasNext()) {
		IFStateListener listener = iter.next();
		listener.objStored(e);
	  }
	}
  }

  public void reload() throws DBException {
  }



  /**
   * Computed once. With a positive id it hashes table name plus id, so table "T" with id 42 hashes
   * "T42". Otherwise it uses the identity hash, which then stays even after createID sets an id.
   */
  public int hashCode() {
	if (hashCode == 0) {
	  if (getid() > 0) {
		hashCode = (getMainTable() + getID()).hashCode();
	  } else {
		hashCode = super.hashCode();
	  }
	}
	return hashCode;

  }

  /**
   * Equality is equal hash codes, so two instances of one table with the same positive id are
   * equal.
   */
  public boolean equals(Object pObject) {
	return compareTo(pObject) == 0;
  }

  public int compareTo(Object pObject) {
	int ret = -1;
	if (pObject != null) {
	  // Orders by hash code; a null argument gives -1.
	  ret = Integer.compare(hashCode(), pObject.hashCode());
	}
	return ret;
  }


  /**
   * Takes the next key from the subclass's generator, which only hands out keys greater than the
   * last one it gave.
   */
  public void createID() throws DBException {
	setID(getKeyGenerator().getNext());
  }


  public int executeUpdate(String pStmnt, Object[] pParam) throws DBException {
	int count = iFactory.executeUpdate(pStmnt, pParam);
	isDirty = false;
	return count;
  }

  /**
   * The value the factory returns becomes this object's id.
   */
  public long executeInsert(String pStmnt, Object[] pParam) throws DBException {
	long i = iFactory.executeInsert(this, pStmnt, pParam);
	isDirty = false;
	setID(i);
	return i;
  }


  public abstract String getMainTable();

  public abstract String getMainTableID();

  public abstract long insert() throws DBException;

  public abstract int update() throws DBException;


  public abstract DBObjectList<DBObject> subList();

  protected DBObjectList<DBObject> preList() throws DBException {
	return null;
  }


  public abstract DBObject getNew()  throws DBException, SQLException;


  @SuppressWarnings("unchecked")
  public <T extends DBObject> T getInstance(Class<T> c) throws DBException, SQLException {
    // The Class argument only fixes T; the result is whatever getNew() builds.
    return (T) getNew();
  }

  public void init(ResultSet pRS) throws SQLException, DBException {
    // A loaded row counts as existing. This throws if the object is already DELETE, or already
    // UPDATE with a positive id.
    setStoreAction(ACTION_UPDATE);
  }

  public long getTimeStamp() {
	return timeStamp;
  }

  public void setTimeStamp(long pTimeStamp) {
	setDirty();
	timeStamp = pTimeStamp;
  }

  public void delSubList() {
  	subList = null;
  }


  protected void init(ResultSet pRS, String pMainTable)  throws SQLException, DBException {
    // Reads the id from the column named by pMainTable.
    id = new Long(pRS.getLong(pMainTable));
    setStoreAction(ACTION_UPDATE);
  }




  /**
   * Depth-first: each child is followed by all its descendants, so A with children B (holding C)
   * and D gives B, C, D. Every subList() must return a non-null list.
   */
  public DBObjectList<DBObject> allSubObjects() {

    DBObjectList<DBObject>  list = new DBObjectList<DBObject>();
    DBObject o = null;

    Iterator<DBObject> it = subList().iterator();
    while (it.hasNext()) {
      o = it.next();
      if (o.subList().size() > 0) {
        list.add(o);
        list.addAll(o.allSubObjects());
      } else {
      	list.add(o);
      }
    }
    return list;
  }

  /**
   * Tries the bare name, then "name 2", "name 3" and so on, matching case-insensitively with LIKE,
   * until getSelect returns null, and returns the name found free: a free "Plan" gives "Plan",
   * while taken "Plan" and "Plan 2" give "Plan 3". A failed lookup is printed and passed on.
   */
  public String getUniqueName(String pNameBasic) throws DBException {
	  int i = 1;
	  try {
		String stmntGet = "SELECT * FROM "+getMainTable()+" WHERE upper(Name) like upper(?)";
		Object [] param = new Object[1];
		param[0] = pNameBasic;
		while (getDBFactory().getSelect(stmntGet, param)
				  != null) {
		 param[0] = pNameBasic + " " + (++i);
		}
	  } catch (Exception ex) {
		ex.printStackTrace();
		// The try block throws only DBException, so the caught Exception can be rethrown under
		// this throws clause.
		throw ex;
	  }
	  return i == 1 ? pNameBasic : pNameBasic + " " + i;
	}

  public static Object readID(DBObject pObject) {
	Object ret = null;
	if (pObject != null) {
	  ret = pObject.getID();
	}
	return ret;
  }

  /**
   * Zero maps to null. Going through String.valueOf keeps the decimal text, so 0.1 gives exactly
   * 0.1 and not its binary expansion.
   */
  protected BigDecimal getBigDeci(double pVal) {
	if (pVal == 0) {
	  return null;
	}
	return new BigDecimal(String.valueOf(pVal));
  }

  protected BigDecimal getBigDeci(int pVal) {
	if (pVal == 0) {
	  return null;
	}
	return new BigDecimal(String.valueOf(pVal));
  }

  public static void p(String pStr) {
	System.out.println(pStr);
  }

  public static void pt(long pTime) {
	System.out.println(pTime + " = " + new Date(pTime));
  }

  /**
   * Returns the raw field, without the replacement getName applies, and may be null.
   */
  public String toString() {
	return name;
  }

  public abstract DBKeyGenerator getKeyGenerator();

  /**
   * Marks the object stored without commit or listener events.
   */
  protected synchronized void setStored() {
	storeAction = ACTION_UPDATE;
	isDirty = false;
  }


  /**
   * The list order is pre-list, this object, then its sub-objects. Keys are created before the
   * factory call, so each object has its id when the factory runs. No object is committed if the
   * factory throws.
   */
  public synchronized void synStore() throws DBException {
	ArrayList<DBObject> transactionSet = new ArrayList<DBObject>();
	DBObject o = null;
	Iterator<DBObject> it;
	Iterator<DBObject> itp;

	if (preList() != null) {
	  itp = preList().iterator();
	  while (itp.hasNext()) {
		o = itp.next();
		if (o.getStoreAction() == ACTION_INSERT) {
		  o.createID();
		}
		transactionSet.add(o);
	  }
	}

	if (getStoreAction() == ACTION_INSERT) {
	  createID();
	}
	transactionSet.add(this);
	it = allSubObjects().iterator();
	while (it.hasNext()) {
	  o = it.next();
	  if (o.getStoreAction() == ACTION_INSERT) {
		o.createID();
	  }
	  transactionSet.add(o);
	}

	getDBFactory().synStore(transactionSet);
	for (DBObject db : transactionSet) {
	  db.commit();
	}

	// Drops the cached sub-list field once the objects are stored.
	delSubList();
  }


  /**
   * Shared by all instances: timing() sets the start, and timing(text) prints the milliseconds
   * since then and restarts.
   */
  protected static long t1 = 0;
  protected static long t2 = 0;

  public static void timing() {
	t1 = System.currentTimeMillis();
  }

  public static void timing(String pText) {
	t2 = System.currentTimeMillis();
	System.out.println(pText + " " + (t2 - t1));
	t1 = System.currentTimeMillis();
  }


}
