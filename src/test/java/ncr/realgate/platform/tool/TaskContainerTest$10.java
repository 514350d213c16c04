package ncr.realgate.platform.tool;

import junit.framework.Assert;

class TaskContainerTest$10
  implements TaskManager.TaskListener
{
  private final TaskContainerTest test;

  TaskContainerTest$10(TaskContainerTest test) {
    this.test = test;
  }
  
  /**
   * Counts instantiations on the test and requires the application name "testclass".
   */
  public void instantiated(String appName, Object app) {
    test.inst++;
    Assert.assertEquals("testclass", appName);
  }
  
  public boolean start(String appName, String methodName) {
    test.start++;
    return true;
  }
  
  public boolean end(String appName, String methodName, Object rtnObject) {
    test.end++;
    // Returns false on the first end callback only, and true on every later one.
    return test.end != 1;
  }
  
  public boolean abort(String appName, String methodName, Throwable t) {
    return true;
  }
}
