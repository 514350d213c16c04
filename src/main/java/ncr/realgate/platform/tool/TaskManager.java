/*
 * Declares the contract for registering named tasks and running them: a Task lists Applications,
 * each naming a class and a list of Methods, and callers run a whole task by name, optionally
 * reporting to a TaskListener, or invoke one method of one application and get its result.
 */
package ncr.realgate.platform.tool;

import java.util.List;

public abstract interface TaskManager
{
  /**
   * Declared to fail when an application class or one of its methods cannot be resolved.
   */
  public abstract void registerTask(Task task)
    throws ClassNotFoundException, NoSuchMethodException;

  public abstract void executeTask(String taskName)
    throws Exception;

  public abstract void executeTask(String taskName, TaskListener listener);

  public abstract Object execute(String taskName, String appName, String methodName)
    throws Exception;

  public abstract void setProperty(String name, Object value);

  public abstract void setProperty(Class cls, Object value);

  public static abstract interface TaskListener
  {
    public abstract void instantiated(String appName, Object app);

    public abstract boolean start(String appName, String methodName);

    public abstract boolean end(String appName, String methodName, Object result);

    public abstract boolean abort(String appName, String methodName, Throwable t);
  }

  public static abstract interface Task
  {
    public abstract String getName();

    public abstract List getApplications();
  }

  public static abstract interface Application
  {
    public abstract String getName();

    public abstract String getClassName();

    public abstract List getMethods();
  }

  public static abstract interface Method
  {
    public abstract String getName();
  }
}
