/*
 * Test fixture holding a string, an int and a byte array.
 */
package ncr.realgate.util;

/**シンプルなクラス．
 *
 */
class SimpleClass{
	String strValue="string";
	int intValue = 32;
	byte[] b = {1,2,3,4,5};
}
