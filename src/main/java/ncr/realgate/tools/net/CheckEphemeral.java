/*
 * Opens a given number of server sockets on system-chosen ports, tracks the lowest and highest
 * port seen in static fields, then closes them all and prints the range with the count.
 */
package ncr.realgate.tools.net;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** <p>エフェメラルポートの割り当て範囲を調べるためのユーティリティクラスです</p>
 * main()の引数でループ回数を指定します(-d で割り当てたポートを表示します)
 * <p>※ ループ回数を指定しなければ200回ソケット割り当てを行います。</p>
 */
public class CheckEphemeral {

	ServerSocket sock;

	static int min=Integer.MAX_VALUE, max=Integer.MIN_VALUE;
	static boolean debug = false;
	CheckEphemeral() throws IOException {
		// Port 0 makes the system pick a free ephemeral port.
		sock= new ServerSocket(0);
		if(min>sock.getLocalPort()) min=sock.getLocalPort();
		if(max<sock.getLocalPort()) max=sock.getLocalPort();
		if(debug) System.out.println("allocated port="+sock.getLocalPort());
	}
	void close() {
		try {sock.close();}catch(IOException iox) {/*do nothing*/}
	}
	public static void main(String[] args) throws IOException {
		int loop = 200;
		for(int i=0;i<args.length;i++) {
			if(args[i].equals("-d")) debug=true;
			else
				if(args[i].matches("\\d+")) loop = Integer.parseInt(args[i]);
		}
		List ll = new ArrayList();
		// All sockets stay open until the loop ends, so each pick is a distinct port.
		for(int i=0;i<loop;i++) ll.add(new CheckEphemeral());
		Iterator i = ll.iterator();
		while(i.hasNext()) ((CheckEphemeral)i.next()).close();
		System.out.println("min="+min+", max="+max+", per="+loop);
	}
}
