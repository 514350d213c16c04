package ncr.realgate.platform.tool;

import java.util.ArrayList;
import java.util.List;

/**
 * Task "test" that returns the caller's application list itself, not a copy.
 */
class TaskContainerTest$3
  implements TaskManager.Task
{
  private final ArrayList apps;
  private final TaskContainerTest test;

  TaskContainerTest$3(TaskContainerTest test, ArrayList apps) {
    this.test = test;
    this.apps = apps;
  }
  
  public String getName() {
    return "test";
  }
  
  public List getApplications() {
    return apps;
  }
}
