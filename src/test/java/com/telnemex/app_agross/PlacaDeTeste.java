package com.telnemex.app_agross;

import static org.junit.Assert.assertNotNull;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

/**
 * The test plays the control board over loopback: it reads what the app sends to port 5554 and
 * answers to port 6554.
 */
class PlacaDeTeste implements AutoCloseable {
    final DatagramSocket socket;

    PlacaDeTeste() throws Exception {
        MyApplication.endereco_placa = "127.0.0.1";
        socket = new DatagramSocket(5554, InetAddress.getLoopbackAddress());
    }

    /** The next command that the app sent, or null when none came within the wait. */
    String recebe(int ms) throws Exception {
        byte[] buf = new byte[64];
        DatagramPacket p = new DatagramPacket(buf, buf.length);
        socket.setSoTimeout(ms);
        try {
            socket.receive(p);
        } catch (SocketTimeoutException e) {
            return null;
        }
        return new String(p.getData(), 0, p.getLength());
    }

    /** Drops what was sent so far and waits for the next command. */
    String proximo() throws Exception {
        while (recebe(50) != null) ;
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        String c = recebe(2000);
        assertNotNull("a placa não recebeu comando", c);
        return c;
    }

    static void responde(String texto) throws Exception {
        try (DatagramSocket s = new DatagramSocket()) {
            byte[] b = texto.getBytes();
            s.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), 6554));
        }
    }

    @Override
    public void close() {
        socket.close();
    }
}
