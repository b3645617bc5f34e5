/*
 * Callbacks for list changes; each receives a ListEvent carrying the change type, index and item.
 */
package ebox.EBDatabase;

import java.util.EventListener;

public interface IFListListener extends EventListener
{
  public void contentsChanged(ListEvent event);
  public void itemAdded(ListEvent event);
  public void itemRemoved(ListEvent event);
  public void itemReplaced(ListEvent event);
}
