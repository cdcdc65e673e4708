/*
 * Thread that receives UDP datagrams on the given port and passes each one's text to the Handler
 * as message what 1. The loop only ends when receive throws, for example after close() shuts the
 * socket.
 */
package conn;

import android.os.Handler;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class Server extends Thread {
	private DatagramSocket socket;

	private Handler mHandler;

	public Server(int serverPort, Handler m) throws IOException {
		mHandler = m;
		socket = new DatagramSocket(serverPort);
	}

	@Override
	public void run() {

	    byte[] buf = new byte[24];
		DatagramPacket packet = new DatagramPacket(buf, buf.length);

		try {
			while (true) {
				socket.receive(packet);
				// Only the received length is decoded; datagrams over 24 bytes are truncated to
				// the buffer.
				String txt = new String(packet.getData(), 0, packet.getLength());
				mHandler.sendMessage(mHandler.obtainMessage(1, txt));

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void close() {
		if(socket!=null)
			socket.close();
	}

}
