package conn;

import com.telnemex.app_agross.MyApplication;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * A thread that sends its text as one UDP datagram to the board on port 5554. The board answers
 * on port 6554, where Server listens.
 */
public class Client extends Thread {
	private String texto;

	public Client(String texto) {
		this.texto = texto;
	}

	@Override
	public void run() {
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			byte[] dados = texto.getBytes();
			socket.send(new DatagramPacket(dados, dados.length, InetAddress.getByName(MyApplication.endereco_placa), 5554));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(socket!=null)
				socket.close();
		}
	}
}
