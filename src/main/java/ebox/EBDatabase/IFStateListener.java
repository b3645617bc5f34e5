/*
 * Callbacks for a DBObject's state changes and completed stores.
 */
package ebox.EBDatabase;

import java.util.EventListener;

public interface IFStateListener extends EventListener
{
  public void stateChanged(StateEvent event);
  public void objStored(StateEvent event);
}
