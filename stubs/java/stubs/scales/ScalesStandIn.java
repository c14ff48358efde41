package stubs.scales;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * STAND-IN for Shtrih-M "POS2" scales behind their HTTP gateway (a device), for runs and tests
 * without the scales. A plain HTTP/1.1 server on loopback that answers GET /system/pos2 as
 * main.Scales.ShtrihM.scalesShtrihM reads it: one JSON line such as
 * {"pos2_dev_state":"W=1,250kg STABLE"} carrying the weight last put on it with setWeight.
 *
 * Start: java -cp target/classes stubs.scales.ScalesStandIn [port [kg]]
 */
public class ScalesStandIn {

    private final int requestedPort;
    private ServerSocket serverSocket;
    private Thread acceptThread;
    private volatile double weight;

    public ScalesStandIn(int port) {
        requestedPort = port;
    }

    public static void main(String[] args) throws Exception {
        ScalesStandIn standIn = new ScalesStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8091);
        if (args.length > 1) {
            standIn.setWeight(Double.parseDouble(args[1]));
        }
        standIn.start();
        System.out.println("Scales stand-in on 127.0.0.1:" + standIn.getPort() + ", weight " + standIn.weight + " kg");
        standIn.acceptThread.join();
    }

    public void start() throws IOException {
        serverSocket = new ServerSocket(requestedPort, 50, InetAddress.getLoopbackAddress());
        acceptThread = new Thread(this::acceptLoop, "scales-stand-in");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        try {
            serverSocket.close();
            acceptThread.join(5000); // the socket may take a connection until its accept thread has left it
        } catch (IOException | InterruptedException e) {
            // already closed
        }
    }

    /** The weight on the platform, in kg. */
    public void setWeight(double kg) {
        weight = kg;
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                serve(socket);
            } catch (IOException e) {
                // closed by stop(), or the client went away
            }
        }
    }

    private void serve(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
        String requestLine = in.readLine();
        String line;
        while ((line = in.readLine()) != null && !line.isEmpty()) {
            // headers are not needed
        }
        String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
        String status;
        String body;
        if (parts.length > 1 && parts[0].equals("GET") && parts[1].equals("/system/pos2")) {
            status = "200 OK";
            body = "{\"pos2_dev_state\":\"W=" + String.format(Locale.ROOT, "%.3f", weight).replace('.', ',') + "kg STABLE\"}\n";
        } else {
            status = "404 Not Found";
            body = "";
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        OutputStream os = socket.getOutputStream();
        os.write(("HTTP/1.1 " + status + "\r\nContent-Type: application/json\r\nContent-Length: " + out.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        os.write(out);
        os.flush();
    }
}
