package ncr.realgate.platform.tool;

import java.util.ArrayList;
import java.util.List;

/**
 * Application "app" whose class is the test class itself. The method list is the caller's list,
 * shared.
 */
class TaskContainerTest$4
  implements TaskManager.Application
{
  private final ArrayList methods;
  private final TaskContainerTest test;

  TaskContainerTest$4(TaskContainerTest test, ArrayList methods) {
    this.test = test;
    this.methods = methods;
  }
  
  public String getName() {
    return "app";
  }
  
  public String getClassName() {
    return "ncr.realgate.platform.tool.TaskContainerTest";
  }
  
  public List getMethods() {
    return methods;
  }
}
