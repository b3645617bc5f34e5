/*
 * Checks that when a factory's connections are closed, a running WatchDog builds a new factory
 * with the same URL and passes it to its registered listener.
 */
package ebox.EBDatabase;

import static org.junit.Assert.*;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class WatchDogTest
{
  @Test
  public void handsANewFactoryToItsListenersWhenTheConnectionFails() throws Exception
  {
    DBFactory alt = TestData.open("WATCHDOG");
    // The queue lets the test thread wait up to 10 seconds for the callback made on the watchdog's
    // own thread.
    final BlockingQueue<DBFactory> neue = new ArrayBlockingQueue<DBFactory>(10);
    WatchDog watchDog = new WatchDog(alt);
    watchDog.addListener(new IFWatchDog()
    {
      public void newFactoryCreated(DBFactory factory)
      {
        neue.add(factory);
      }
    });
    alt.closeAllConnections();
    // As a daemon, the watchdog thread does not keep the JVM alive after the test.
    watchDog.setDaemon(true);
    watchDog.start();

    DBFactory neu = neue.poll(10, TimeUnit.SECONDS);
    assertNotNull(neu);
    assertNotSame(alt, neu);
    assertEquals("jdbc:microsoft:sqlserver://localhost:1433;User=sa;Password=secret;DatabaseName=WATCHDOG;SelectMethod=Cursor",
        ((FactoryBasic) neu).getUrl());
    assertEquals("1", neu.getSelect("SELECT 1", new Object[0]));
    // The new factory must work and be in auto-commit mode.
    assertTrue(neu.getAutoCommit());
  }
}
