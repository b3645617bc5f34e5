/*
 * ArrayList of DBObjects that also listens to each element's state. objStored takes out an element
 * once its commit has made it invalid, and the mutators send ListEvents to IFListListeners. The
 * add methods differ: add(E) registers as listener but sends no event; addDistinct skips
 * duplicates and sends one; add(int, E) sends an event and registers even when it skipped a
 * duplicate. addExpress and addSub neither register nor send. store and removeAll drive each
 * element's store.
 */
package ebox.EBDatabase;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * List that registers itself as state listener on added elements and drops elements that become
 * invalid on commit. Change listeners get ITEM_ADDED, ITEM_REMOVED and ITEM_REPLACED events.
 */
public class DBObjectList<E extends DBObject> extends ArrayList<E> implements IFStateListener {

  /**
   * Created on first use and set back to null when its last listener is removed.
   */
  List<IFListListener> listeners = null;
  public boolean testFlag = false;

  private String name = null;

  public void setName(String pName) {
    name = pName;
  }

  public String getName() {
    return name;
  }

  public DBObjectList() {
    super();
  }

  public DBObjectList(int pInitCap) {
    super(pInitCap);
  }

  public DBObjectList(Collection<? extends E> pList) {
    super(pList);
  }

  public DBObjectList(DBObjectList<? extends E> pList) {
    super(pList);
  }

  public void addChangeListener(IFListListener pListener) {
    if (listeners == null) {
      listeners = Collections.synchronizedList(new ArrayList<IFListListener>());
    }
    listeners.add(pListener);

  }

  public void removeChangeListener(IFListListener pListener) {
    if (listeners != null) {
      listeners.remove(pListener);
      if (listeners.isEmpty()) {
        listeners = null;
      }
    }
  }

  public synchronized void store() throws SQLException, DBException {
    int i = size();
    DBObject obj = null;
    while (i > 0) {
      // The index is taken from the current size, so it still works when a stored element leaves
      // the list: with A, B, C, i=3 reads index 0; if A's delete removes it, i=2 again reads index
      // 0, which is B.
      obj = get(this.size() - i);
      obj.store();
      i--;
    }
  }

  public void add(int pIndex, E pObj) {
    // contains uses DBObject.equals, which compares hash codes.
    if (!contains(pObj)) {
      super.add(pIndex, pObj);
    }
    pObj.addStateListener(this);

    if (listeners != null) {
      Iterator<IFListListener> iter = listeners.iterator();
      ListEvent e = new ListEvent(this, ListEvent.ITEM_ADDED, pIndex, pObj);
      while (iter.hasNext()) {
        IFListListener listener = iter.next();
        listener.itemAdded(e);
      }
    }
  }

  public boolean addExpress(E pElement) {
	  return super.add(pElement);
  }

  public boolean add(E pObj) {
    boolean isAdded = super.add(pObj);
    if (isAdded) {
      pObj.addStateListener(this);
    }

    return isAdded;
  }
  public boolean addDistinct(E pObj) {
    int index = this.size();
    boolean isAdded = false;
    if (!contains(pObj)) {
      isAdded = super.add(pObj);
    }
    if (isAdded) {
      pObj.addStateListener(this);

      if (listeners != null) {
        Iterator<IFListListener> iter = listeners.iterator();
        ListEvent e = new ListEvent(this, ListEvent.ITEM_ADDED, index, pObj);
        while (iter.hasNext()) {
          IFListListener listener = iter.next();
          listener.itemAdded(e);
        }
      }
    }
    return isAdded;
  }


  /**
   * The list stays registered as listener on the removed element.
   */
  public E remove(int pIndex) {
    E element = super.remove(pIndex);
    if (listeners != null) {
      Iterator<IFListListener> iter = listeners.iterator();
      ListEvent e = new ListEvent(this, ListEvent.ITEM_REMOVED, pIndex, element);
      while (iter.hasNext()) {
        IFListListener listener = iter.next();
        listener.itemRemoved(e);
      }
    }
    return element;
  }

  public boolean remove(Object pObj) {
    boolean isRemoved = false;
    // indexOf matches by hash-code equality, and removal goes through remove(int), so listeners
    // hear of it.
    int index = super.indexOf(pObj);
    if (index != -1) {
      remove(index);
      isRemoved = true;
    }
    return isRemoved;
  }

  /**
   * A replacement is reported through itemAdded with type ITEM_REPLACED and carries the replaced
   * element.
   */
  public E set(int pIndex, E pObj) {
    E replacedObj = super.set(pIndex, pObj);
    if (listeners != null) {
      Iterator<IFListListener> iter = listeners.iterator();
      ListEvent e = new ListEvent(this, ListEvent.ITEM_REPLACED, pIndex, replacedObj);
      while (iter.hasNext()) {
        IFListListener listener = iter.next();
        listener.itemAdded(e);
      }
    }
    return replacedObj;
  }

  public boolean addAll(Collection<? extends E> pCollection) {
    int index = this.size();
    boolean isAdded = super.addAll(pCollection);
    if (isAdded && listeners != null) {
      Iterator<IFListListener> iter = listeners.iterator();
      // One event carries the whole collection and its start index; the added elements are not
      // registered as listeners.
      ListEvent e = new ListEvent(this, ListEvent.ITEM_ADDED, index, pCollection);
      while (iter.hasNext()) {
        IFListListener listener = iter.next();
        listener.itemAdded(e);
      }
    }
    return isAdded;
  }
  public void addAllDistinct(DBObjectList<? extends E> pList) {
    // Goes through add(E), so each new element is registered but no event is sent.
    for (E o :pList) {
      if (!contains(o)) {
        add(o);
      }
    }
  }
  /**
   * Only dirty elements are added, and duplicates are not checked.
   */
  public void addDirty(DBObjectList<? extends E> pList) {
	  if (pList != null) {
		for (E o :pList) {
		  if (o.isDirty()) {
		  	add(o);
		  }
		}
	  }
	}

  public void removeAll() throws SQLException, DBException {
    DBObject obj = null;
    int i = size();

    // Walks from the end so removals leave the indexes still to visit in place. Unsaved elements
    // are removed at once, and existing ones are marked for delete and then stored.
    while (i > 0) {
      i --;
      obj = get(i);
      if (!obj.exists()) {
        remove(obj);
      }else {
        obj.deleteOnStore();
      }
    }

    store();
    // Elements left after store, whose objStored has not removed them, are cleared without events.
    super.clear();
  }

  public void stateChanged(StateEvent pStateEvent) {

  }
  public void objStored(StateEvent pStateEvent) {

    // Invalid after commit means a delete was stored, so the element leaves the list.
    DBObject obj = (DBObject)pStateEvent.getSource();

    if (!obj.isValid()) {
      remove(obj);
    }
  }

  public boolean inList(DBObject pObj) {
    boolean ret = false;
    Iterator<E> it = iterator();
    DBObject o = null;
    while (it.hasNext() && !ret) {
      o = it.next();
      // Matches by DBObject.equals and stops at the first hit.
      if (pObj.equals(o)) {
        ret = true;
      }
    }
    return ret;
  }

  public DBObject getByName(String pName) {
    Iterator<E> it = iterator();
    DBObject o = null;
    while (it.hasNext() && o == null) {
      o = it.next();
      // Exact, case-sensitive match on getName(); elements without a name are skipped and null is
      // returned when none match.
      if (o.getName() == null || !o.getName().equals(pName)) {
        o = null;
      }
    }
    return o;
  }

  /**
   * Adds without registering as listener and without events; a null collection or element is
   * ignored.
   */
  public void addSub(Collection<? extends E> pCollection) {
  	if (pCollection != null) {
	  super.addAll(pCollection);
    }
  }

  public void addSub(E pObj) {
  	if (pObj != null) {
      super.add(pObj);
    }
  }


}
