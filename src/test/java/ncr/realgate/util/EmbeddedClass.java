/*
 * Test fixture with a SimpleClass field between two string fields.
 */
package ncr.realgate.util;

/**埋め込まれたインスタンス変数のあるクラス．
 * 
 */
class EmbeddedClass {
	String start = "start";
	private SimpleClass simple = new SimpleClass();
	String end="end";
}
