/*
 * Stand-in for Microsoft's SQL Server JDBC driver and for the SQL Server itself, neither of which
 * can be had here. It takes jdbc:microsoft:sqlserver: URLs and hands on to an H2 in-memory
 * database (MSSQLServer mode) named by the URL's DatabaseName, which lives as long as the JVM.
 * Host, port and instance are not used. The first open of a name runs the shipped schema.
 */
package com.microsoft.jdbc.sqlserver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLServerDriver implements Driver
{
  private static final String PREFIX = "jdbc:microsoft:sqlserver:";
  private static final Pattern DATABASE = Pattern.compile(";DatabaseName=([^;]*)", Pattern.CASE_INSENSITIVE);
  private static final Set<String> created = new HashSet<String>();

  static
  {
    try
    {
      DriverManager.registerDriver(new SQLServerDriver());
    }
    catch (SQLException e)
    {
      throw new ExceptionInInitializerError(e);
    }
  }

  public boolean acceptsURL(String url)
  {
    return url != null && url.startsWith(PREFIX);
  }

  public Connection connect(String url, Properties info) throws SQLException
  {
    if (!acceptsURL(url)) return null;
    Matcher m = DATABASE.matcher(url);
    if (!m.find()) throw new SQLException("No DatabaseName in " + PREFIX + " URL", "08001", 4060);
    String name = m.group(1);
    Connection con = DriverManager.getConnection("jdbc:h2:mem:" + name + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1",
        info.getProperty("user"), info.getProperty("password"));
    synchronized (created)
    {
      if (created.add(name))
        try (Statement schema = con.createStatement())
        {
          schema.execute("RUNSCRIPT FROM 'classpath:/ebox/EBDatabase/schema.sql'");
        }
    }
    return con;
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
  {
    return new DriverPropertyInfo[0];
  }

  public int getMajorVersion() { return 1; }

  public int getMinorVersion() { return 0; }

  public boolean jdbcCompliant() { return false; }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException
  {
    throw new SQLFeatureNotSupportedException();
  }
}
