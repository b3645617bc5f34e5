/*
 * Checked exception for a store-action change or state that DBObject rejects.
 */
package ebox.EBDatabase;

public class DBActionStateException extends DBException {
  public DBActionStateException() {
    super();
  }

  public DBActionStateException(String pText){
    super(pText);
  }
}
