package ncr.realgate.platform.tool;

import junit.framework.Assert;

class TaskContainerTest$12
  implements TaskManager.TaskListener
{
  private final TaskContainerTest test;

  TaskContainerTest$12(TaskContainerTest test) {
    this.test = test;
  }
  
  public void instantiated(String appName, Object app) {}
  
  public boolean start(String appName, String methodName) {
    return true;
  }
  
  /**
   * Counts results. The result must be the test message; a non-String result fails the cast.
   */
  public boolean end(String appName, String methodName, Object rtnObject) {
    test.end++;
    Assert.assertEquals("this is a test message", (String)rtnObject);
    return true;
  }
  
  public boolean abort(String appName, String methodName, Throwable t) {
    return true;
  }
}
