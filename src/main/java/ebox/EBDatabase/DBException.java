/*
 * Checked database exception that carries a numeric id, table names and the exception it wraps.
 * Callers compare getID() with the constants: DBObject.realStore rethrows UNIQUE as it is but
 * marks the factory's connection not ok for any other id.
 */
package ebox.EBDatabase;

public class DBException extends Exception {
	

  /**
   * Stays 0 unless the (String, int) constructor is used.
   */
  protected int id = 0;
  public static int UNKNOWN = 9999990;
  public static int VERSION = 9999991;
  public static int NOT_CONFIRMED = 9999992;
  public static int USER_EXISTS = 9999993;
  public static int PARENT_NOT_FOUND = 2291;
  public static int UNIQUE = 1;
  public static int WORK = 9999994;
  public static int NODRIVER = 9999995;
  public static int WRONG_PASSWORD = 9999996;
  public static int INVALID_USER = 9999997;
  
  /**
   * Only read here; nothing in this class assigns these two names, so they stay null unless a
   * subclass sets them.
   */
  protected String tableName = null;
  protected String parentTableName = null;
  protected Exception orgException = null;
  
  public DBException() {
  	
  }

  /**
   * Returns the text between "constraint (lic." and the next ")", so "... constraint (lic.FK_A)
   * violated" gives "FK_A"; 16 is the marker's length. A marker at index 0 or no match gives "".
   */
  protected String getConstraint(String pError) {
	String lRet = "";
	
	int start = pError.indexOf("constraint (lic.");
	if (start > 0) {
	  int end = pError.indexOf(")", start);
	  if (end > 0) {
		lRet = pError.substring(start + 16, end);
	  }
	}
	return lRet;
  }
  
  
  public DBException(String pText){
    super(pText);
  }

  public DBException(String pText, int pID){
    super(pText);
    id = pID;
  }

  public DBException(String pText, Exception pException){
    // The cause's message is added on a new line, so pException must not be null.
    super(pText + "\n" + pException.getMessage());
    orgException = pException;
  }

  public int getID() {
    return id;
  }

  public String getTableName() {
    return tableName;
  }

  public String getParentTableName() {
    return parentTableName;
  }

  public void setOriginalException(Exception pException) {
    orgException = pException;
  }
  public Exception getOriginalException() {
    return orgException;
  }

}
