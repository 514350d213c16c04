/*
 * Test fixture whose no-argument constructor links two instances into a reference cycle.
 */
package ncr.realgate.util;

/**インスタンス変数がローカルループありのクラス．
 * 
 */
class LoopedClass {
	private String start = "start";
	private LoopedClass embedded;
	private String end = "end";
	
	LoopedClass(boolean aFlag){
	}
	LoopedClass(){
		embedded = new LoopedClass(false);
		embedded.embedded = this;
	}
}
