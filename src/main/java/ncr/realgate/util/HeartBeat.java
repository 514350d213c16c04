/*
 * Elects one master among hosts that run this same code by exchanging 3-byte UDP packets on a
 * shared port, each holding a command or response byte, the sender's priority and an XOR checksum.
 * The constructor reads every setting from system properties, and start() launches two threads.
 * The Server thread answers commands and records replies; the Checker thread polls each peer in
 * turn. Both threads share currentIndex, responses and priorities under the peers monitor: Checker
 * sends a command and waits, and Server stores the matching reply and wakes it. Checker promotes
 * this node after consecutive winning rounds, Server demotes it on a rival master claim or a
 * higher priority, and listeners hear won or lost.
 */
package ncr.realgate.util;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * システム間の優先権を表す簡易な実装。
 * このクラスを2つ用意して、相互に動作をモニタし合うことでbackup機能は起動します。
 */
public class HeartBeat {
	// 優先権を持つか否か
	private volatile boolean master = false;

	// masterだった時の記録
	private InetAddress lastMaster;

	// サーバーのチェック間隔
	private long tick;
	// サーバーからの応答待ち時間
	private long timeout;

	// 待ち受けるポート(通常は1つ)
	private InetSocketAddress myAddress;
	/**
	 * Used both for the local listening socket and as the destination port of every packet sent,
	 * so all hosts must be configured with the same value.
	 */
	private int port;
	// サーバーのリスト
	private InetSocketAddress[] peers;
	// サーバーリストに対応する優先度。
	// peersと同じ長さを持つ。
	private int[] priorities;
	// peersに対応する応答。
	// 受信したパケットがpeersに対応する場合はIMS/IMMのままだが、
	// 対応しないサーバーから受信した場合は0とする。
	private byte[] responses;
	/**
	 * Index of the peer that Checker is currently polling; Server accepts a response only when it
	 * comes from this peer's address.
	 */
	private int currentIndex;
	// 自動のMASTERか
	private boolean staticMaster;
	// 監視用Thread。
	private Thread server;
	// 監視対象に問い合せをするThread
	private Thread client;
	// 監視用Threadが待ち受けているソケット
	private volatile DatagramSocket serverSocket;

	// 優先権。
	// 超過している間、負けはしない。
	private int priority;

	// 送信責任用
	private Snap snap;
	private IoWriter writer;
	static final String Name = "HeartBet";
	public static final String WELLKNOWN_PORT = "15090";

	/**
	 * Command bytes carry the sender's state: IMM when it already holds master, IMS otherwise; the
	 * RSP_ values report the replier's state the same way.
	 */
	static final byte CMD_IMS = 0;
	static final byte CMD_IMM = 1;
	static final byte RSP_IMS = (byte)0x10;
	static final byte RSP_IMM = (byte)0x11;
	// Cmd | Priority | Checksum
	static final int PACKET_SIZE = 3;
	// 決まったら何回確認するか。
	static final int CONFIRM_LOOP = 2;

	/**
	 * インスタンスを構築する。
	 * このクラスは動作に必要な情報をすべてSystemPropertyより取得するので
	 * 引数なしのコンストラクタを使用します。
	 * @throws IllegalPropertyException 必要な環境変数が設定されていないか、異常値で
	 * あった時にスローされます。
	 */
	public HeartBeat() throws IllegalPropertyException {
		listeners = new HashSet();
		String primary;

		try {
			// Both values are milliseconds: tick is the pause between polling rounds, and timeout
			// is the longest wait for one peer's reply.
			primary = System.getProperty("heartBeat.tick","3000");
			tick = Long.parseLong(primary);
		} catch (NumberFormatException e) {
			throw new IllegalPropertyException("heartBeat.tick",e);
		}
		try {
			primary = System.getProperty("heartBeat.timeout","1800");
			timeout = Long.parseLong(primary);
		} catch (NumberFormatException e) {
			throw new IllegalPropertyException("heartBeat.timeout",e);
		}
		try {
			primary = System.getProperty("heartBeat.port",WELLKNOWN_PORT);
			// A value such as 70000 passes parsing but fails the range check and is reported with
			// the raw property value.
			port = Integer.parseInt(primary);
			if (port < 0 || port > 65535) {
				throw new IllegalPropertyException("heartBeat.port",System.getProperty("heartBeat.port"));
			}
			myAddress = new InetSocketAddress(port);
		} catch (NumberFormatException e) {
			throw new IllegalPropertyException("heartBeat.port",e);
		}
		try {
			// heartBeat.priority has no default, so an absent or non-numeric value stops
			// construction.
			primary = System.getProperty("heartBeat.priority");
			priority = Integer.parseInt(primary);
		} catch (NumberFormatException e) {
			throw new IllegalPropertyException("heartBeat.priority",e);
		} catch (NullPointerException e) {
			throw new IllegalPropertyException("heartBeat.priority",e);
		}

		// When the property is unset the node is static, and then a higher-priority IMS command
		// never demotes a master.
		primary = System.getProperty("heartBeat.static");
		if (primary != null) {
			this.staticMaster = Boolean.valueOf(primary).booleanValue();
		} else {
			this.staticMaster = true;
		}

		// peers, priorities and responses are created together with the same length. peers is
		// empty when the property is unset or empty.
		primary = System.getProperty("heartBeat.peer");
		if (primary != null && primary.length() > 0) {
			// カンマ区切りのホスト名をアドレスに解決する。
			String[] names = primary.split(",");
			// For "hostA,hostB" two addresses are built, both on the configured port; any name
			// that fails to resolve aborts construction.
			peers = new InetSocketAddress[names.length];
			for (int i=0; i<names.length; i++) {
				peers[i] = new InetSocketAddress(names[i], port);
				if (peers[i].isUnresolved()) {
				throw new IllegalPropertyException("heartBeat.peer",names[i]);
				}
			}
			this.priorities = new int[peers.length];
			this.responses = new byte[peers.length];
		} else {
			peers = new InetSocketAddress[0];
			this.priorities = new int[0];
			this.responses = new byte[0];
		}
	}

	/**
	 * クラスのインスタンス間の判定を開始する。
	 * このクラスは自分の属するクラスのインスタンスのみ操作する。
	 * 例外などはSnapInfoにより記録しIoWriter#writeによってエラーを通知する。
	 */
	public void start() {
		// Serverを作って
		Server serverTask = new Server();
		// Both threads are daemons, so they do not keep the JVM alive on their own.
		server = new Thread(serverTask,"HeartBeatServer");
		server.setDaemon(true);
		server.start();

		Checker checkerTask = new Checker();
		client = new Thread(checkerTask,"HeatBeatClient");
		client.setDaemon(true);
		client.start();
	}

	/**
	 * HeartBeatの稼働を停止する。
	 * このクラスは自分の属するクラスのインスタンスのみ操作する。
	 */
	public void stop() {
		// Closing the socket is needed because a blocked receive does not react to interrupt. The
		// close makes receive throw, and the loop then sees the interrupt flag and ends.
		if (server != null) {
			server.interrupt();
			DatagramSocket s = serverSocket;
			if (s != null) {
				s.close();
			}
			server = null;
		}
		if (client != null) {
			client.interrupt();
			client = null;
		}
	}

	/**
	 * 監視しているPeerを取得する
	 * @return Peerの一覧
	 */
	public List getPeers(){
		// Returns a fixed-size list backed by the peers array.
		return Arrays.asList(peers);
	}

	/**
	 * SnapInfoが発生したときに通知する%IoWriterを設定する。
	 * このクラスの稼働中に変更した場合の動作は設定されるものとする。
	 * @param sw 通知先の%IoWriter
	 */
	public void setIoWriter(IoWriter sw) {
		writer = sw;
	}

	/**
	 * SnapInfoが発生したときに作成する%Snapを設定する。
	 * このクラスの稼働中に変更した場合の動作は設定されるものとする。
	 * @param s 設定するSnap
	 */
	public void setSnap(Snap s) {
		snap = s;
	}

	/**
	 * 優劣の判定に伴うイベントを受信したい%InfluenceEventのリスナーを追加する。
	 */
	public void addInfluenceListener(InfluenceListener e) {
		assert listeners != null;
		// Null listeners are ignored, and because they are kept in a HashSet, a listener added
		// twice is notified only once.
		if (e != null) {
			synchronized (listeners) {
				listeners.add(e);
			}
		}
	}

	/**
	 * 優劣の判定に伴うイベントを受信したい%InfluenceEventのリスナーを削除する
	 */
	public void removeInfluenceListener(InfluenceListener e) {
		assert listeners != null;
		if (e != null) {
			synchronized (listeners) {
				listeners.remove(e);
			}
		}
	}

	// Copy of the listeners, so a notification is not disturbed by concurrent changes.
	private List snapshotListeners() {
		synchronized (listeners) {
			return new ArrayList(listeners);
		}
	}

	/**
	 * HeartBeat#wonまたは、HeartBeat#lostの発生を任意のクラスで
	 * 受信する%Listenerを提供する。
	 */
	public static interface InfluenceListener extends EventListener {
		/**
		 * 他の%HeartBeatより優位に立った場合に呼び出される。
		 * @param e イベント
		 */
		void won(InfluenceEvent e);
		/**
		 * 他の%HeartBeatより、劣位に立った場合に呼び出される。
		 * @param e イベント
		 */
		void lost(InfluenceEvent e);
	}
	/**
	 * Every access to this set synchronizes on the set itself.
	 */
	private HashSet listeners;

	/**
	 * HeartBeat#wonまたは、HeartBeat#lostが発生したときに通知されるイベント
	 */
	public static class InfluenceEvent extends EventObject {
		public InetAddress getInetAddress(){return address;}
		InetAddress address;
		/**
		 * The source is the owning HeartBeat. The address is the peer that caused a loss, or, for
		 * a win, the last peer seen claiming master, which is null if none ever did.
		 */
		private InfluenceEvent(HeartBeat src, InetAddress addr) {
			super(src);
			address = addr;
		}
	}
	// 定期問い合わせ用
	private class Checker implements Runnable {
		/**
		 * buff is reused for every command: its priority byte is set once here, and only the
		 * command and checksum bytes change per send. loop counts consecutive winning rounds.
		 */
		byte[] buff;
		int loop;
		private Checker(){
			buff = new byte[PACKET_SIZE];
			// 自分のpriorityをセットする。
			buff[1] = (byte)priority; 
			loop = 0;
		}

		public void run() {
			DatagramSocket sock = null;
			// 相手の応答はゼロまたはRSP_IMM/RSP_IMSとする。

			try {
				// Unbound socket on an ephemeral port, used only for sending; replies are
				// addressed to the peer's configured port, so they arrive at the Server thread,
				// not here.
				sock = new DatagramSocket();
			} catch (SocketException e) {
				if (snap != null) {
				Snap.SnapInfo info = snap.write("socket creation",e);
					if (writer != null) {
						writer.write(' ',HeartBeat.Name,"31",
							"クライアントソケット作成エラー",new Snap.SnapInfo[]{info});
					}
				}
				return;
			}
			// With an empty peers array, each round just runs checkMaster and sleeps.
			while (true) {
				// 設定された全てのサービスに確認する。
				for (int i =0; i<peers.length; i++) {
					currentIndex = i;
					// CMD種別を
					buff[0] = master?CMD_IMM:CMD_IMS;
					// チェックサムをセット
					buff[2] = (byte)(buff[0]^buff[1]);
					try {
						DatagramPacket p = new DatagramPacket(buff,0,buff.length,
							peers[currentIndex]);
						// 全部急いで応答を返すことにしたので、読み取り最中のものが
						// もしあっても問題はないが、responsesに送っていいものか
						// 確認しよう。
						synchronized (peers) {
							// 無条件に応答待ちアイドル
							responses[currentIndex] = 0;
							// Clearing the slot before sending means a peer that does not answer
							// within timeout keeps response 0 and priority -1, which checkMaster
							// treats as a loser.
							priorities[currentIndex] = -1;
							sock.send(p);
							// Waiting releases the peers lock so Server can store the reply.
							// Server's notifyAll ends the wait early; otherwise it lasts timeout
							// ms.
							peers.wait(timeout);
							// ここを出た時に受信したときと読み取り時間や比較可能性がある
						}
					} catch (IOException e) {
						if (snap != null) {
						Snap.SnapInfo info = snap.write("send packet",e);
							if (writer != null) {
								writer.write(' ',HeartBeat.Name,"32",
									"送信エラー",new Snap.SnapInfo[]{info});
							}
						}
					} catch (InterruptedException e) {
						// stop()による割り込みなので終了する。
						sock.close();
						return;
					}

				} // endfor
				// 結果を見て、Masterなので無ければそして、それが優位なら教える。
				checkMaster();
				try {
					Thread.sleep(tick);
				} catch (InterruptedException e) {
					break;
				}
			} // end while
			sock.close();
		} // end run()
		/**
		 * Once master, this node never gives up the role here; only Server's handling of incoming
		 * commands clears it.
		 */
		private void checkMaster() {
			if (master == true){
				// とりあえず戦略としてmasterの自主返上は無しとしよう。
				// つまり一旦masterになったら主張しつづけることにする。
				return;
			} else {
				// 次に全員がNOまたは、confirm以上のものが無ければ。
				boolean selected = true;
				for (int i=0; i< responses.length; i++) {
					// 既にMaster決定済みの応答が返ってくれば、その系列のmasterに
					// 一旦ついてみよう。
					if (responses[i] == RSP_IMM) {
						// すでに誰かがmasterになっている
						selected = false;
						break;
					}
					// Ties lose: an own priority of 5 against a reported 5 is not selected. A
					// silent peer's -1 loses to any own priority of 0 or more.
					if (priority <= priorities[i]) {
						// 負けている。
						selected = false;
						break;
					}
				}
				// もし自分がmasterだったら、何回か目に選ばれるぞ作戦。
				if (selected) {
					// With CONFIRM_LOOP 2, two consecutive rounds must pass: pass, pass gives
					// master, while pass, fail, pass leaves loop at 1. With no peers at all, every
					// round passes, so the node becomes master on the second round.
					if (++loop >= CONFIRM_LOOP) {
						master = true;
						notifyWon();
					}
				} else {
					loop = 0;
				}

			}
		}
		private void notifyWon() {
			// won listeners run on the Checker thread, so a slow listener delays the next poll.
			InfluenceEvent evt = new InfluenceEvent(HeartBeat.this,lastMaster);
			for (Iterator i=snapshotListeners().iterator();i.hasNext();) {
				((InfluenceListener)i.next()).won(evt);
			}
		}
	}

	private class Server implements Runnable{
		private byte[] buff, sbuff;
		Server() {
			// The receive buffer is larger than a packet, so an oversized datagram shows a length
			// above 3 and is dropped instead of being cut to 3 bytes.
			buff = new byte[PACKET_SIZE + 5];
			sbuff = new byte[PACKET_SIZE];
			sbuff[1] = (byte)priority;
		}
		public void run() {
			DatagramSocket socket;
			DatagramPacket packet;

			try {
				// Published in serverSocket so that stop() can close it from another thread.
				socket = new DatagramSocket(port);
				serverSocket = socket;
				packet = new DatagramPacket(buff, buff.length);
			} catch (IOException e) {
				if (snap != null) {
				Snap.SnapInfo info = snap.write("socket creation",e);
					if (writer != null) {
						writer.write(' ',HeartBeat.Name,"33",
							"サーバソケット作成エラー",new Snap.SnapInfo[]{info});
					}
				}
				return;
			}
			while(!Thread.currentThread().isInterrupted()) {
				try {
					socket.receive(packet);
					// 長さのチェック
					if (packet.getLength() != PACKET_SIZE) {
						continue;
					}
					// 応答パケットか確認する。
					if (buff[0] == RSP_IMS || buff[0] == RSP_IMM) {
						// 応答、ならばIPアドレスを確認して、残っているか確認。
						synchronized(peers) {
							// 応答は1つのみ受け付ける。前の応答になかった場合
							if (((InetSocketAddress)packet.getSocketAddress()).getAddress().equals(peers[currentIndex].getAddress())) {
								// A reply from any other address is discarded, including a late
								// answer from a previously polled peer.
								responses[currentIndex] = buff[0];
								priorities[currentIndex] = buff[1]; 
								peers.notifyAll();
							}
						}
						continue;
					} // end if 応答パケットならば
					// ここからコマンドパケットとして処理する。
					InetSocketAddress addr =(InetSocketAddress)packet.getSocketAddress();
					// 設定されたサーバー以外からのコマンドは受け付けない。
					if (!isPeer(addr.getAddress())) {
						continue;
					}
					// Masterを認めるフラグなら、そのまま。
					// Priorityの確認をする。
					if (buff[0] == CMD_IMM) {
						// 時間と自分priorityのほうが高いはずだな〜
						// 自分もMASTER主張していれば、switchする。
						if (master) {
							// 戻するっ
							master = false;
							// Another host claims master, so this one steps down and tells
							// listeners; the claimant becomes lastMaster either way.
							notifyLost(addr.getAddress());
						}
						// 新しくmasterになる。
						lastMaster = addr.getAddress();
					} else {
						// STATICでない場合でmasterに対し、優位以上に位置するならば
						if (!staticMaster && (buff[1] > priority)) {
							// 戻する
							if (master) {
								// buff[1] is a signed byte compared with the int priority, so a
								// sender priority of 6 beats an own priority of 5 here.
								master = false;
								notifyLost(addr.getAddress());
							}
						}
						// STATICまたは、優劣が成立しない場合はそのまま。
					}
					// けなげに返事だけは返すことにしようかい。
					sbuff[0] = master?RSP_IMM:RSP_IMS;
					sbuff[2] = (byte)(sbuff[0]^sbuff[1]);
					// The reply goes to the sender's configured port rather than its source port,
					// where its Server matches it against its own currentIndex. sbuff[0] reflects
					// master after the command above has been applied.
					DatagramPacket spacket = new DatagramPacket(sbuff,0,sbuff.length,addr.getAddress(),port);
					try {
						socket.send(spacket);
					} catch (IOException e2) {
						if(snap != null) {
						Snap.SnapInfo info = snap.write("packet transfer",e2);
							if (writer != null) {
								writer.write(' ',HeartBeat.Name,"34",
									"応答電文送信エラー",new Snap.SnapInfo[]{info});
							}
						}
					}
				} catch (SocketTimeoutException e) {
					// Timeouts and receive errors, including the one caused by stop() closing the
					// socket, just loop back to the interrupt check.
					;
				} catch (IOException e) {
					;
				}
			}
			socket.close();
		}
		private void notifyLost(InetAddress a) {
			InfluenceEvent evt = new InfluenceEvent(HeartBeat.this,a);
			for (Iterator i=snapshotListeners().iterator();i.hasNext();) {
				((InfluenceListener)i.next()).lost(evt);
			}
		}
	}

	// 指定されたアドレスがサーバーのリストに含まれるか
	private boolean isPeer(InetAddress a) {
		if (peers == null || a == null) {
			return false;
		}
		for (int i=0; i<peers.length; i++) {
			// Only addresses are compared, so a command sent from any port of a listed host is
			// accepted.
			if (a.equals(peers[i].getAddress())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Environmental propertyの設定が不正であったときにスローされます。
	 */
	public static class IllegalPropertyException extends RuntimeException {
		private IllegalPropertyException(String key) {
			super(key + "が未設定です。");
		}
		private IllegalPropertyException(String key, Exception e) {
			super(key + "が不正です。", e);
		}
		private IllegalPropertyException(String key, String v) {
			super(key + "の値(" + v + ")が不正です。");
		}
	}
}
