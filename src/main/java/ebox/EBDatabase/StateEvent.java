package ebox.EBDatabase;

import java.util.EventObject;

public class StateEvent extends EventObject
{
  //  Typen
  public final static int STATE_NONE = 0;
  public final static int STATE_CHANGED = 1;
  public final static int OBJ_STORED = 2;
  
  protected int type = STATE_NONE;

  /**
   *
   * StateEvent
   *
   * @param source Source des Events
   * @param Type Art des Events
   */
  public StateEvent(DBObject source,int Type)
  {
    super(source);
    this.type = Type;
  }
  
  public int getType()
  {
    return this.type;
  }
  
  
}
