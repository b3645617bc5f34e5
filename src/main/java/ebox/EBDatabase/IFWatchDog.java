package ebox.EBDatabase;

/**
 * Registered on a WatchDog through addListener.
 */
public interface IFWatchDog
{
  /**
   *
   * Wird aufgerufen, wenn eine neue Factory erzeugt wurde.
   *
   * @param   factory   neue Factory
   */
  public void newFactoryCreated(DBFactory factory);
}
