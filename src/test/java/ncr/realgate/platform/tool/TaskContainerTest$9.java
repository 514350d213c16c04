package ncr.realgate.platform.tool;

import junit.framework.Assert;

class TaskContainerTest$9
  implements TaskManager.TaskListener
{
  private final TaskContainerTest test;

  TaskContainerTest$9(TaskContainerTest test) {
    this.test = test;
  }
  
  public void instantiated(String appName, Object app) {
    test.inst++;
    // The first instantiation must be "testclass" and every later one "String".
    if (test.inst == 1) {
      Assert.assertEquals("testclass", appName);
    } else
      Assert.assertEquals("String", appName);
  }
  
  public boolean start(String appName, String methodName) {
    test.start++;
    return true;
  }
  
  public boolean end(String appName, String methodName, Object rtnObject) {
    test.end++;
    // Results are expected by call order: 1 is "hello", 2 is "bye" and 3 is Integer 0. Calls after
    // the third are not checked.
    if (test.end == 3) {
      Assert.assertEquals(new Integer(0), rtnObject);
    } else if (test.end == 2) {
      Assert.assertEquals("bye", rtnObject);
    } else if (test.end == 1)
      Assert.assertEquals("hello", rtnObject);
    return true;
  }
  
  public boolean abort(String appName, String methodName, Throwable t) {
    return true;
  }
}
