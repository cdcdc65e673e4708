// Stand-in for the wagon's control board (a device, not rebuilt here), run with
// `java stubs/placa/Placa.java`. It listens on UDP 5554 and answers each command, after a short
// pause, to the sender's address on port 6554, as the board does. The load on the scale (kg) and
// the error code are typed on standard input: a number sets the load, "erro N" the error code.
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class Placa {
    static double carga, zero, fator = 1;
    static int erro, bits, pesoSalvo;
    static long misturaMs, ligadaDesde = -1;

    public static void main(String[] args) throws Exception {
        Thread teclado = new Thread(Placa::leEntrada);
        teclado.setDaemon(true);
        teclado.start();
        DatagramSocket socket = new DatagramSocket(5554);
        System.out.println("Placa: ouvindo UDP 5554");
        byte[] buf = new byte[64];
        while (true) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            socket.receive(p);
            String resposta = responde(new String(p.getData(), 0, p.getLength()).trim());
            if (resposta == null)
                continue;
            Thread.sleep(50);
            byte[] r = resposta.getBytes();
            socket.send(new DatagramPacket(r, r.length, p.getAddress(), 6554));
        }
    }

    static synchronized String responde(String comando) {
        String[] c = comando.split(",");
        long agora = System.currentTimeMillis();
        if (c.length >= 3 && c[0].equals("10") && c[1].equals("10")) {
            bits = Integer.parseInt(c[2]);
            // Output bit 0 is the mixer: the hour meter counts while it is on.
            if ((bits & 1) != 0 && ligadaDesde < 0)
                ligadaDesde = agora;
            if ((bits & 1) == 0 && ligadaDesde >= 0) {
                misturaMs += agora - ligadaDesde;
                ligadaDesde = -1;
            }
            return "20,20," + leitura() + "," + (bits & 0x3FF) + "," + erro + ",C";
        }
        if (c.length >= 5 && c[0].equals("99") && (c[1].equals("98") || c[1].equals("99"))) {
            if (c[1].equals("99")) {
                if (c[3].equals("1"))
                    zero = carga;
                if (c[4].equals("1") && c[2].matches("\\d+")) {
                    pesoSalvo = Integer.parseInt(c[2]);
                    if (carga != zero)
                        fator = pesoSalvo / (carga - zero);
                }
            }
            return "99,98," + leitura() + "," + pesoSalvo + ",C";
        }
        if (c.length >= 2 && c[0].equals("99") && c[1].equals("96")) {
            long ms = misturaMs + (ligadaDesde >= 0 ? agora - ligadaDesde : 0);
            long minutos = ms / 60000;
            return "99,96," + minutos / 60 + "," + minutos % 60 + ",C";
        }
        return null;
    }

    static long leitura() {
        return Math.round((carga - zero) * fator);
    }

    static void leEntrada() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
            for (String linha; (linha = in.readLine()) != null; ) {
                linha = linha.trim();
                synchronized (Placa.class) {
                    if (linha.startsWith("erro "))
                        erro = Integer.parseInt(linha.substring(5).trim());
                    else if (!linha.isEmpty())
                        carga = Double.parseDouble(linha);
                }
                System.out.println("Placa: carga " + carga + " kg, erro " + erro);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
