/*
 * Binds a TaskContainer to an application context: constructors push the writer, snapshot, system
 * info, trace and this context into it, overrides keep its connection, store info and debug flag
 * in step with the base class, and each TaskManager method forwards to it unchanged.
 */
package ncr.realgate.platform.tool;

import java.sql.SQLException;

import javax.sql.DataSource;
import javax.sql.PooledConnection;

import ncr.realgate.platform.StoreInfo;
import ncr.realgate.platform.SystemInfo;
import ncr.realgate.platform.TransactionBase;
import ncr.realgate.platform.context.ApplicationContextImpl;
import ncr.realgate.platform.context.ResourceLookup;
import ncr.realgate.util.IoWriter;
import ncr.realgate.util.Snap;

public class TaskManagerImpl extends ApplicationContextImpl
  implements TaskManager
{
  TaskContainer taskContainer = new TaskContainer();

  public TaskManagerImpl(int userId, PooledConnection pc, TransactionBase txBase, IoWriter iow, Snap snap, SystemInfo systemInfo, ResourceLookup resourceLookup)
  {
    super(userId, pc, txBase, iow, snap, systemInfo, resourceLookup);

    taskContainer.setIoWriter(iow);
    taskContainer.setSnap(snap);
    taskContainer.setSystemInfo(systemInfo);
    // Registers this context in the container under the AppContext class key, the same keying that
    // setProperty(Class, Object) uses.
    taskContainer.setProperty(appContextCls(), this);
    taskContainer.setTrace(getTrace());
  }

  public TaskManagerImpl(int userId, DataSource ds, TransactionBase txBase, IoWriter iow, Snap snap, SystemInfo systemInfo, ResourceLookup resourceLookup)
  {
    super(userId, ds, txBase, iow, snap, systemInfo, resourceLookup);

    taskContainer.setIoWriter(iow);
    taskContainer.setSnap(snap);
    taskContainer.setSystemInfo(systemInfo);
    taskContainer.setProperty(appContextCls(), this);
    taskContainer.setTrace(getTrace());
  }

  /**
   * Calls none of the container setters, so the container starts without writer, snapshot, system
   * info, context property or trace; newInstance returns a wired instance instead.
   */
  public TaskManagerImpl() {
  }

  public ApplicationContextImpl newInstance(int userId, PooledConnection pc, TransactionBase txBase, IoWriter iow, Snap snap, SystemInfo systemInfo, ResourceLookup resourceLookup)
  {
    return new TaskManagerImpl(userId, pc, txBase, iow, snap, systemInfo, resourceLookup);
  }

  public ApplicationContextImpl newInstance(int userId, DataSource ds, TransactionBase txBase, IoWriter iow, Snap snap, SystemInfo systemInfo, ResourceLookup resourceLookup)
  {
    return new TaskManagerImpl(userId, ds, txBase, iow, snap, systemInfo, resourceLookup);
  }

  /**
   * Runs the base preparation first, then hands the container whatever getConnection returns; if
   * the base throws SQLException the container is left untouched.
   */
  public void prepareConnection() throws SQLException {
    super.prepareConnection();
    taskContainer.setConnection(getConnection());
  }

  /**
   * Clears the container's connection after the base close, so the container no longer holds the
   * connection just closed.
   */
  public void closeConnection(boolean commitable) {
    super.closeConnection(commitable);
    taskContainer.setConnection(null);
  }

  public void setStoreInfo(StoreInfo newStoreInfo) {
    super.setStoreInfo(newStoreInfo);
    taskContainer.setStoreInfo(newStoreInfo);
  }

  /**
   * Any positive level turns container debugging on; zero or a negative level turns it off, e.g. 2
   * gives true, 0 gives false.
   */
  public void setDebugLevel(int level) {
    super.setDebugLevel(level);
    taskContainer.setDebug(level > 0);
  }

  public void registerTask(TaskManager.Task task)
    throws ClassNotFoundException, NoSuchMethodException
  { assert (taskContainer != null);
    taskContainer.registerTask(task);
  }

  public void executeTask(String taskName)
    throws Exception
  {
    assert (taskContainer != null);
    taskContainer.executeTask(taskName);
  }

  public void executeTask(String taskName, TaskManager.TaskListener listener)
  {
    assert (taskContainer != null);
    taskContainer.executeTask(taskName, listener);
  }

  /**
   * Passes the three strings to the container in the order they arrive; only their local names
   * differ from the interface's task, application and method names.
   */
  public Object execute(String name, String taskName, String applicationName)
    throws Exception
  {
    assert (taskContainer != null);
    return taskContainer.execute(name, taskName, applicationName);
  }

  public void setProperty(String name, Object property)
  {
    assert (taskContainer != null);
    taskContainer.setProperty(name, property);
  }

  public void setProperty(Class cls, Object property)
  {
    assert (taskContainer != null);
    taskContainer.setProperty(cls, property);
  }

  static Class appContextClass;

  // resolves the AppContext class once and caches it
  static Class appContextCls()
  {
    if (appContextClass == null) {
      appContextClass = loadClass("ncr.realgate.platform.AppContext");
    }
    return appContextClass;
  }

  /**
   * A missing class becomes a NoClassDefFoundError whose cause is the ClassNotFoundException,
   * matching the factory's helper.
   */
  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      throw ((NoClassDefFoundError)new NoClassDefFoundError().initCause(e));
    }
  }
}
