/*
 * Sends a Message by handing it to the Interaction carried by a MessageImpl;
 * MessageRegister.execute calls this once per matching transaction.
 */
package ncr.realgate.platform.message;

import ncr.realgate.platform.AppContext;
import ncr.realgate.platform.TxException;
import ncr.realgate.util.Trace;

/** 
MessageSend.java
<pre>
　システムメッセージ送信するクラスである。
</pre>
 */
public class MessageSend
{

	/**
　　Message の送信手段
　　*/
	public interface Interaction
	{
		/**
		 * Sending strategy supplied by each MessageImpl.
		 */
		void send(AppContext env, Message message) throws TxException;
	}

	/**
   	<ul>
	<li>Message を送信する。
	</ul>
	 */
	public static void send(AppContext env, Message message) throws TxException
	{
		assert env != null && message != null;
		assert message.getData() != null : "no data";
		Trace.Printer printer = env.createPrinter(MessageSend.class);
		printer.methodEnter("send");
		// ******************************
		// message を出力
		// ******************************
		if(env.isDebugging()) {
			// The payload is traced only in debug mode.
			printer.println("Message", message.getData());
		}

		Interaction interaction = null;
		
		// ******************************
		// MessageImpl の時
		// ******************************
		if(message instanceof MessageImpl) {
			interaction = ((MessageImpl)message).getInteraction();
			interaction.send(env, message);
			printer.methodExit();
			return;
		}

		// ******************************
		// Other
		// ******************************
		throw new UnsupportedOperationException("can't find Interaction");
	}

}
