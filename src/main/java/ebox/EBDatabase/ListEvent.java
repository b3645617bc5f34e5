package ebox.EBDatabase;

import java.util.EventObject;

/**
 * List change event. type is one of the four constants below. index and item describe the affected
 * entry.
 */
public class ListEvent extends EventObject
{
  //  Typen
  public final static int CONTENTS_CHANGED = 0;
  public final static int ITEM_ADDED = 1;
  public final static int ITEM_REMOVED = 2;
  public final static int ITEM_REPLACED = 3;
  
  
  protected int type = CONTENTS_CHANGED;
  protected int index = -1;
  protected Object item = null;

  /**
   *
   * ListEvent
   *
   * @param source Source des Events
   * @param Type Art des Events
   * @param index Index des betroffenen Eintrags
   * @param item Object das hinzugefügt, ersetzt oder gelöscht wurde
   */
  public ListEvent(java.lang.Object source,int Type,int index,Object item)
  {
    // Type is stored unchecked, so values outside 0..3 reach listeners as they are.
    super(source);
    this.type = Type;
    this.index = index;
    this.item = item;
  }
  
  public int getType()
  {
    return this.type;
  }
  
  public int getIndex()
  {
    return this.index;
  }
  
  public Object getItem()
  {
    return this.item;
  }
  
  
}
