/*
 * Writes the entire backing array of every buffer to System.out, then flushes once after all.
 */
package ncr.realgate.util;

import java.nio.ByteBuffer;

public class StdOutIoWriter extends IoWriter{

    public StdOutIoWriter()
    {
        super(false);
    }

	protected void writeBuffers(ByteBuffer[] buffs){
		for(int i=0;i<buffs.length;i++){
			byte[] b=buffs[i].array();
			System.out.write(b,0,b.length);
		}
		System.out.flush();
	}
}
