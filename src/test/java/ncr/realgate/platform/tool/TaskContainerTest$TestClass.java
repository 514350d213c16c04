package ncr.realgate.platform.tool;

import ncr.realgate.util.IoWriter;

public class TaskContainerTest$TestClass
{
  IoWriter iow;
  TaskContainerTest testProg;
  
  public TaskContainerTest$TestClass() {}
  
  public void setIoWriter(IoWriter i)
  {
    iow = i;
  }
  
  public void setTestProgram(TaskContainerTest t) {
    testProg = t;
    // Besides storing the test, this calls setSpecifiedPropertySet(true) on it.
    testProg.setSpecifiedPropertySet(true);
  }
  
  public void testMethod() {
    // Writes the values TaskContainerTest$8 asserts on. It throws NullPointerException if
    // setIoWriter was never called.
    iow.write(' ', "TESTTEST", "AA", "TEST Message");
  }
  
  public String helloMethod() {
    return "hello";
  }
  
  public String byeMethod() {
    return "bye";
  }
  
  public String abendMethod() {
    // Always throws, with the message "dead" that TaskContainerTest$11 checks in abort.
    throw new IllegalArgumentException("dead");
  }
  
  public String objMethod(TaskContainerTest t) {
    return t.getTestMessage();
  }
}
