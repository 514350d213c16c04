package ncr.realgate.platform.tool;

import java.util.ArrayList;
import java.util.List;

/**
 * Application "app" with class name "no.no". It returns the caller's method list itself, not a
 * copy.
 */
class TaskContainerTest$2
  implements TaskManager.Application
{
  private final ArrayList methods;
  private final TaskContainerTest test;

  TaskContainerTest$2(TaskContainerTest test, ArrayList methods) {
    this.test = test;
    this.methods = methods;
  }
  
  public String getName() {
    return "app";
  }
  
  public String getClassName() {
    return "no.no";
  }
  
  public List getMethods() {
    return methods;
  }
}
