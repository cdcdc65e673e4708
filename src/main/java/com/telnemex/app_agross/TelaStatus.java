/*
 * Shows a run-time reading from the board at MyApplication.endereco_placa, fetched once over UDP.
 * Half a second after creation, atualizaString sends dadoEnvio through SendData and client(),
 * which share the request and reply through the fields texto and recebido. client() sends from
 * local port 5554 to the same port on the board, then listens on port 6554 for at most 500 ms.
 * atualizachegou parses the reply into the horimetro label, and fechaSocket then closes any socket
 * left open. The back button is disabled, so only SAIR closes the screen.
 */
package com.telnemex.app_agross;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class TelaStatus extends Activity {

	Button sair;
	String Address = MyApplication.endereco_placa;
	String dadoEnvio = "99,96,1,C";
	DatagramPacket send_packet;
	InetAddress IPAddress;
	byte[] receiveData;
	DatagramPacket receivePacket;
	String texto = null;
	String recebido = null;
	byte[] send_data = new byte[64];
	private DatagramSocket placa_socket;
	private DatagramSocket smart_socket;
	int portasmart = 5554;
	int portaplaca = 6554;
	TextView horimetro, txt_n_abertos;
	String[] separa;
	int hr, minutos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_status);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Permite a comunicação de rede na thread principal
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		horimetro = findViewById(R.id.txt_horimetro);
		txt_n_abertos = findViewById(R.id.txt_n_abertos);

		sair = findViewById(R.id.btn_sair_status);
		sair.setOnClickListener(v -> finish());

		// The Handler posts to the main looper, so the send and the wait for a reply run on the UI
		// thread; the StrictMode policy above makes that allowed.
		new Handler().postDelayed(() -> {
			atualizaString();
			fechaSocket();
		}, 500);

	}

	private void atualizaString() {
		SendData(dadoEnvio);
		atualizachegou(recebido);
	}


	/**
	 * A null reply leaves the label unchanged. A reply whose first field is "99" shows fields 2
	 * and 3 as hours and minutes without padding, so 5 and 7 display as 5:7.
	 */
	private void atualizachegou(String str) {
		if(str!=null) {
			separa = str.split(",");
			if (separa[0].equals("99")) {
				hr = Integer.parseInt(separa[2]);
				minutos = Integer.parseInt(separa[3]);
				horimetro.setText(hr+":"+minutos);
			}
		}
	}

	private void client() throws IOException {
		// Cleared first, so a failed exchange leaves null instead of an earlier reply.
		recebido = null;
		try {
			smart_socket = new DatagramSocket(portasmart);
			IPAddress = InetAddress.getByName(Address);
			smart_socket.setReuseAddress(true);
			send_data = texto.getBytes();
			send_packet = new DatagramPacket(send_data, texto.length(), IPAddress, portasmart);
			smart_socket.send(send_packet);
			smart_socket.close();

			receiveData = new byte[64];
			receivePacket = new DatagramPacket(receiveData, receiveData.length);
			placa_socket = new DatagramSocket(portaplaca);
			// If nothing arrives within 500 ms, receive throws, the catch below runs and recebido
			// stays null; placa_socket is then still open until fechaSocket closes it.
			placa_socket.setSoTimeout(500);
			placa_socket.receive(receivePacket);
			if (receivePacket != null) {
				recebido = new String(receivePacket.getData());
			}

			texto = null;
			receiveData = null;
			placa_socket.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void SendData(String data) {
		texto = data;
		try {
			client();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Closes sockets that client() left open when it left through an exception.
	 */
	private void fechaSocket() {
		try {
			if(placa_socket!=null) {
				placa_socket.close();
			}
			if(smart_socket!=null) {
				smart_socket.close();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		Toast.makeText(getApplicationContext(), "Pressione o botão 'SAIR' para encerrar!", Toast.LENGTH_SHORT).show();
	}
}
