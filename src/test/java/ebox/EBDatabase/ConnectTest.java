/*
 * Checks how getFactory builds its connection URL and reports a failed login, how getTime follows
 * the database clock, and what getFactory does when no JDBC driver class can be loaded. Standard
 * output and error are captured during connecting so the test can prove no password is ever
 * printed.
 */
package ebox.EBDatabase;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import org.junit.Test;

public class ConnectTest
{
  @Test
  public void connectsByInstanceRulesAndNeverShowsThePassword() throws Exception
  {
    // Both streams go into one buffer, so everything printed while connecting can be searched for
    // either password afterwards.
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    PrintStream out = System.out, err = System.err;
    System.setOut(new PrintStream(output, true));
    System.setErr(new PrintStream(output, true));
    try
    {
      // Expected host part for each instance name: null and "x" both give dbhost:1433, TEST gives
      // dbhost followed by a bare backslash, and SQLEXPRESS gives dbhost\SQLEXPRESS.
      String[][] rules = {
        {null, "dbhost:1433"}, {"x", "dbhost:1433"}, {"TEST", "dbhost\\"}, {"SQLEXPRESS", "dbhost\\SQLEXPRESS"}};
      for (String[] rule : rules)
      {
        DBFactory f = Factory.getFactory("dbhost", rule[0], "CONNECT", "sa", "geheim");
        assertEquals("jdbc:microsoft:sqlserver://" + rule[1] + ";User=sa;Password=geheim;DatabaseName=CONNECT;SelectMethod=Cursor",
            ((FactoryBasic) f).getUrl());
        // Each URL must also open a working connection. SELECT 1 is read back as the string "1".
        assertEquals("1", f.getSelect("SELECT 1", new Object[0]));
      }
      try
      {
        // The database named CONNECT was first opened with "geheim", so logging in with "falsch"
        // is refused.
        Factory.getFactory("dbhost", null, "CONNECT", "sa", "falsch");
        fail("wrong password accepted");
      }
      catch (DBException e)
      {
        // The message carries the URL with the password replaced by ***, plus a hint about the
        // password.
        assertTrue(e.getMessage(), e.getMessage().startsWith(
            "No connection. Url:jdbc:microsoft:sqlserver://dbhost:1433;User=sa;Password=***;DatabaseName=CONNECT;"));
        assertTrue(e.getMessage().contains("Wrong password?"));
      }
    }
    finally
    {
      // The streams are restored in finally so a failing assertion cannot leave the JVM's output
      // captured.
      System.setOut(out);
      System.setErr(err);
    }
    assertTrue(output.toString().contains("Password=***"));
    assertFalse(output.toString().contains("geheim"));
    assertFalse(output.toString().contains("falsch"));
  }

  @Test
  public void serverTimeAddsTheOffsetReadFromDual() throws Exception
  {
    DBFactory f = TestData.open("SERVERTIME");
    assertEquals(System.currentTimeMillis(), f.getTime(), 2000);
    // Redefining DUAL so that SYSDATE runs two hours ahead moves getTime by the same two hours,
    // within the same 2000 ms tolerance.
    f.executeUpdate("CREATE OR REPLACE VIEW DUAL AS SELECT DATEADD(HOUR, 2, LOCALTIMESTAMP) AS SYSDATE", new Object[0]);
    assertEquals(System.currentTimeMillis() + 2 * TestData.HOUR, f.getTime(), 2000);
  }

  @Test
  public void withoutDriverGetFactoryEndsInNoDriver() throws Exception
  {
    // The library's own classes alone, without the stand-in driver.
    URL library = Factory.class.getProtectionDomain().getCodeSource().getLocation();
    // The loader sees only the library's code location and the platform classes, so nothing else
    // on the test class path, including the driver, can be found.
    try (URLClassLoader loader = new URLClassLoader(new URL[] {library}, ClassLoader.getPlatformClassLoader()))
    {
      // The method is looked up by reflection because Factory loaded through this loader is a
      // different class from the Factory the test compiled against.
      Method getFactory = loader.loadClass(Factory.class.getName())
          .getMethod("getFactory", String.class, String.class, String.class, String.class, String.class);
      try
      {
        getFactory.invoke(null, "localhost", null, "EBOX", "sa", "secret");
        fail("connected without a driver");
      }
      catch (InvocationTargetException e)
      {
        Throwable cause = e.getCause();
        // The exception's class comes from the other loader, so it is compared by name and its
        // getID is called reflectively. A catch or cast on the test's DBException would not match
        // it.
        assertEquals(DBException.class.getName(), cause.getClass().getName());
        assertEquals(DBException.NODRIVER, cause.getClass().getMethod("getID").invoke(cause));
      }
    }
  }
}
