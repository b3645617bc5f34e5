package ebox.EBDatabase;

import java.util.ArrayList;

public class WatchDog extends Thread
{
    DBFactory iFactory = null;
    java.util.ArrayList<IFWatchDog> listener = new ArrayList<IFWatchDog>();

    public WatchDog(DBFactory factory)
    {
      super();
      iFactory = factory;
    }
    
   
    public void addListener(IFWatchDog l)
    {
      listener.add(l);
    }

    /**
     * Touches the connection every 10000 ms, i.e. 10 s. Any exception is printed, a new factory
     * with the same settings is created and handed to every listener, and the loop goes on. An
     * interrupt ends the thread.
     */
    public void run()
    {
      while(true)
      {
        try
        {
          // Verbindung regelmäßig ansprechen
          iFactory.getAutoCommit();
          sleep(10000);
        }
        catch(InterruptedException ie)
        {
          return;
        }
        catch(Exception ex)
        {
          ex.printStackTrace();
          try
          {
            FactoryBasic old = (FactoryBasic) iFactory;
            iFactory = Factory.getFactory(old.host, old.instance, old.dataBase, old.user, old.password);
            for (IFWatchDog l : listener) l.newFactoryCreated(iFactory);
          }
          catch (DBException dbEx)
          {
            dbEx.printStackTrace();
          }
        }
      }          
    }
}
