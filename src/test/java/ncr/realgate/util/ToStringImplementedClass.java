/*
 * Test fixture with simple fields whose toString returns a fixed message.
 */
package ncr.realgate.util;

/**toString()が実装されたクラス．
 * 
 */
class ToStringImplementedClass {
	String strValue="string";
	int intValue = 32;
	byte[] b = {1,2,3,4,5};

	public String toString(){
  	return "this is an instance of ToStringImplementedClass";
  }
}
