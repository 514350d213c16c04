/*
 * Bean with int setters for corpID and propData and a setter for a NodeBuilderTest.JndiTestClass.
 * foo returns the two ints summed, e.g. 3 and 4 give 7.
 */
package ncr.realgate.platform.tool.real;

public class TestClass {
    
    int corpID;
    int propData;
    NodeBuilderTest.JndiTestClass testObject;
    
    public void setCorpID(int c) {
        this.corpID = c;
    }
    
    public int foo() {
       return corpID + propData;
    }
    
    public  void  setPropData(int data) {
        this.propData = data;
    }
    
    public void setJndiTestClass(NodeBuilderTest.JndiTestClass c) {
        testObject = c;
    }
}
