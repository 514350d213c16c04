/*
 * Test fixture holding one boolean behind a public setter and a package-private getter.
 */
package ncr.realgate.platform.tool;

class TestClassRoot {
    boolean booleanVal;
    public void setBoolVal(boolean b) {
        booleanVal = b;
    }

    boolean isBoolVal() {
        return booleanVal;
    }
}
