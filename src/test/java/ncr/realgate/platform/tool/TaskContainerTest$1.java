package ncr.realgate.platform.tool;

/**
 * Method that supplies only the name "nodef".
 */
class TaskContainerTest$1
  implements TaskManager.Method
{
  private final TaskContainerTest test;

  TaskContainerTest$1(TaskContainerTest test) {
    this.test = test;
  }
  
  public String getName() {
    return "nodef";
  }
}
