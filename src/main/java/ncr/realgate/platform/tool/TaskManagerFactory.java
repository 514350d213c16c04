/*
 * Lazily builds one shared factory whose single TaskContainer is returned by every getTaskManager
 * call, so all callers of getInstance share one task manager.
 */
package ncr.realgate.platform.tool;

public class TaskManagerFactory
{
  private TaskManager manager;
  private static TaskManagerFactory taskManagerFactory = null;

  private TaskManagerFactory() {
    manager = new TaskContainer();
  }

  public static TaskManagerFactory getInstance() {
    // the factory class itself is the lock; it is resolved once and cached
    Class lock = (taskManagerFactoryClass == null) ?
        (taskManagerFactoryClass = loadClass("ncr.realgate.platform.tool.TaskManagerFactory")) : taskManagerFactoryClass;
    // Checking for null inside the lock keeps concurrent first calls from creating two factories.
    synchronized (lock) {
      if (taskManagerFactory == null) {
        taskManagerFactory = new TaskManagerFactory();
      }
    }
    assert taskManagerFactory != null;
    return taskManagerFactory;
  }

  public TaskManager getTaskManager()
  {
    assert (manager != null);
    return manager;
  }

  static Class taskManagerFactoryClass;

  static Class loadClass(String className) {
    try
    {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // Converts the checked lookup failure into an unchecked error, keeping the original
      // exception as its cause.
      throw ((NoClassDefFoundError)new NoClassDefFoundError().initCause(e));
    }
  }
}
