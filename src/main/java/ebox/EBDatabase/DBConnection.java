/*
 * Pairs a JDBC Connection with a public status flag, FREE or USED, and a created int; a new
 * wrapper starts as USED.
 */
package ebox.EBDatabase;

import java.sql.Connection;

public class DBConnection {
  public static final int FREE = 1;
  public static final int USED = 2;
  public int status = 0;
  public  Connection connection = null;
  public int created = 0;

  public DBConnection(Connection pConnection) {
    connection = pConnection;
    status = DBConnection.USED;
  }
}
