package ncr.realgate.util;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.MessageFormat;
import java.util.Date;

public class StdOutSnap extends Snap{

  /**
	 *
	 * @param newPathName CharSequence
	 */
	public void setPathName(CharSequence newPathName){
	}

  /**
   *
   * @return String
   */
  public String getPathName(){
    return "stdout";
  }

  /**
   * Does nothing, so System.out stays open.
   */
  public void close() {

  }

  protected OutputStream getOut(){
    return System.out;
  }

  /**
   *
   * @param o OutputStream
   * @param s CharSequence
   */
  protected void setOut(OutputStream o,CharSequence s){
  }

  /**
   *
   * @param header ByteBuffer
   * @param data ByteBuffer
   * @param info SnapInfo
   * @return SnapInfo
   */
	protected SnapInfo write(ByteBuffer header,ByteBuffer data,SnapInfo info){
		String s=MessageFormat.format("{0,date,HH:mm:ss.SSS}   ",new Date());
		System.out.println(s);
		byte[] b=new byte[header.limit()-header.position()];
		header.get(b);
		// The first 16 header bytes are skipped, so the header must have at least 16 remaining
		// bytes.
		System.out.write(b,16,b.length-16);
		System.out.println();
		try{
			// The whole backing array of data is written, whatever its position and limit.
			System.out.write(data.array());
		}catch(IOException e){}
		System.out.println();
		return info;
	}
}
