package ebox.EBDatabase;

import java.io.Serializable;
import java.sql.SQLException;

public class DBKeyGenerator implements Serializable {
  private  String tableName;
  private  long currentKey = 0;
  private  long maxKey = 0;

  private DBFactory iFactory = null;
  private long lastKey = 0;
  public DBKeyGenerator(DBFactory pFactory, DBObject pObject) {
  	tableName = pObject.getMainTable();
  	iFactory = pFactory;
  }

  public DBKeyGenerator(DBFactory pFactory, String pTableName) {
  	tableName = pTableName;
  	iFactory = pFactory;
  }

  /**
   * Asks the factory again until the key exceeds the last one this instance returned, so keys from
   * one generator strictly increase. On an error the stack trace is printed and a DBException is
   * thrown, so no key is handed out twice.
   */
  public synchronized Long getNext() throws DBException {

	try {
	  currentKey = getNextSeq(iFactory, tableName);
	  while (currentKey <= lastKey) {
	     currentKey = getNextSeq(iFactory, tableName);
	  }
	  lastKey = currentKey;

	} catch (Exception ex) {
	  ex.printStackTrace();
	  throw new DBException("Key " + tableName, ex);
	}
	return new Long(currentKey);
  }

  static long lastSeq = 0;
  /**
   * Milliseconds since a fixed offset, raised to one above the previous value when the clock has
   * not moved, e.g. two calls in the same millisecond give 500 and 501. Strictly increasing within
   * this JVM.
   */
  public static synchronized long getNextSeq2(DBFactory pFactory, String pTable)  throws Exception {
	long nextID = 0;
	try {
		nextID = System.currentTimeMillis() - 1111784153937l;
		if (nextID <= lastSeq) {
			nextID = lastSeq + 1;
		}
		lastSeq = nextID;
	} catch (Exception ex) {
	  ex.printStackTrace();
	  throw ex;
	}
	return nextID;
  }


  public static synchronized long getNextSeq(DBFactory pFactory, String pTable)  throws Exception {
	long nextID = 0;
	try {
		nextID = pFactory.getSelectID(pTable);
	} catch (Exception ex) {
	  ex.printStackTrace();
	  throw ex;
	}
	return nextID;
  }

  public long getCurrent() throws SQLException{
	return currentKey;
  }

}
