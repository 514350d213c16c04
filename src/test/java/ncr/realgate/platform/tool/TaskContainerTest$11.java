package ncr.realgate.platform.tool;

import junit.framework.Assert;

class TaskContainerTest$11
  implements TaskManager.TaskListener
{
  private final TaskContainerTest test;

  TaskContainerTest$11(TaskContainerTest test) {
    this.test = test;
  }
  
  /**
   * Counts instantiations and requires the application name "testclass".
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
    return true;
  }
  
  /**
   * Counts aborts. The failure's message must be "dead", and its toString() is the assertion text.
   */
  public boolean abort(String appName, String methodName, Throwable t) {
    test.abend++;
    Assert.assertEquals(t.toString(), "dead", t.getMessage());
    return true;
  }
}
