package stubs.ikkm;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * STAND-IN for the iKKM fiscal register's web-api (a device), for runs and tests without the device.
 * A plain HTTP/1.1 server on loopback, written on a ServerSocket because the register answers its
 * result and error ids in the HTTP reason phrase, which kktIKKM reads with response.message().
 *
 * It keeps the register's state: the document counter (reason phrase of /apicheck/?beep=true), the
 * web-api key (every request must send it as form field "key"; each registered cheque answers a new
 * 8-character key as its body, and the old key is then refused with old-web-api-key), the shift
 * (opened by the first cheque, closed by /apizreport/), the cheque number in the shift and the card
 * transactions (/apibank/ purchase, and refund of a purchase named by its bankRef, read back through
 * /dump/bank/N/trackdocument). It checks that the itemdata lines of a cheque add up to its sum. Errors are 400 with an id of
 * main.KKT.iKKM.Constants.ERROR_MAP as the reason phrase.
 *
 * Start (after a build): mvn -B -o -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt, then
 * java -cp target/classes:$(cat target/cp.txt) stubs.ikkm.IkkmStandIn [port, 8090 by default]; it prints
 * the KKT setting that points at it (type it on the iKKM settings screen).
 */
public class IkkmStandIn {

    private static final String[] DOC_TYPES = {"buy", "sale", "saleReturn", "buyReturn"};

    private final int requestedPort;
    private ServerSocket serverSocket;
    private final Random random = new Random();

    private String key = newKey();
    private final Set<String> oldKeys = new HashSet<>();
    private int documentCounter;
    private boolean shiftOpen;
    private int shiftNumber;
    private int lastClosedChequeId;
    private int refCounter;
    private final Map<String, String> refnumByTrackDocument = new HashMap<>();
    private List<Map<String, String>> lastItems = Collections.emptyList();
    private String failNext;

    public IkkmStandIn(int port) {
        requestedPort = port;
    }

    public static void main(String[] args) throws Exception {
        IkkmStandIn standIn = new IkkmStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        standIn.start();
        System.out.println("iKKM stand-in; KKT setting: webapi:key=" + standIn.getKey() + "&url=127.0.0.1:"
                + standIn.getPort() + "&cashierId=1&cashierName=Кассир");
        Thread.currentThread().join();
    }

    public void start() throws IOException {
        serverSocket = new ServerSocket(requestedPort, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    Thread t = new Thread(() -> serve(socket), "ikkm-stand-in-conn");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "ikkm-stand-in");
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() { return serverSocket.getLocalPort(); }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** The next operation request (/api/, /apizreport/ or /apibank/) answers 400 with this id. */
    public synchronized void failNext(String errorId) { failNext = errorId; }

    public synchronized String getKey() { return key; }

    public synchronized boolean isShiftOpen() { return shiftOpen; }

    /** The itemdata lines of the last registered cheque: name, price, qty, sum, taxid, excise. */
    public synchronized List<Map<String, String>> getLastItems() { return lastItems; }

    private String newKey() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) sb.append("abcdefghijklmnopqrstuvwxyz0123456789".charAt(random.nextInt(36)));
        return sb.toString();
    }

    // HTTP: one request per connection, answered "HTTP/1.1 code reason"

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) return;
            int contentLength = 0;
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty())
                if (line.toLowerCase().startsWith("content-length:")) contentLength = Integer.parseInt(line.substring(15).trim());
            byte[] body = new byte[contentLength];
            int read = 0;
            while (read < contentLength) {
                int n = in.read(body, read, contentLength - read);
                if (n < 0) break;
                read += n;
            }
            String[] parts = requestLine.split(" ");
            String[] answer; // code, reason, body
            try {
                answer = handle(parts.length > 1 ? parts[1] : "/", params(new String(body, 0, read, StandardCharsets.ISO_8859_1)));
            } catch (RuntimeException e) {
                answer = error("internal-error");
            }
            byte[] out = answer[2].getBytes(StandardCharsets.UTF_8);
            OutputStream os = s.getOutputStream();
            os.write(("HTTP/1.1 " + answer[0] + " " + answer[1] + "\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: "
                    + out.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            os.write(out);
            os.flush();
        } catch (IOException e) {
            // the client went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') if (c != '\r') line.write(c);
        return c == -1 && line.size() == 0 ? null : new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static Map<String, String> params(String text) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return params;
    }

    /** Decodes %XX escapes as UTF-8 and "+" as a space, as a server reads a query or a form. */
    private static String decode(String s) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (s.charAt(i) == '+') bytes.write(' ');
            else bytes.write(s.charAt(i)); // read as ISO-8859-1: one char per byte
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String[] ok(String reason, String body) { return new String[]{"200", reason, body}; }

    private static String[] error(String errorId) { return new String[]{"400", errorId, ""}; }

    // the register

    private synchronized String[] handle(String target, Map<String, String> form) {
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        String query = q < 0 ? "" : target.substring(q + 1);
        String sentKey = form.get("key");
        if (sentKey == null || sentKey.isEmpty()) return error("no-web-api-key-provided");
        if (!sentKey.equals(key)) return error(oldKeys.contains(sentKey) ? "old-web-api-key" : "incorrect-web-api-key");
        if (path.equals("/apicheck/")) return ok(String.valueOf(documentCounter), "");
        if (path.equals("/apicheck/getInfo")) {
            Map<String, String> info = new LinkedHashMap<>();
            info.put("cashierID", "1");
            info.put("cashierName", "Кассир");
            info.put("factorySerialNumber", "0000000000000001");
            info.put("currentShiftID", String.valueOf(shiftNumber));
            info.put("lastClosedChequeId", String.valueOf(lastClosedChequeId));
            return ok("OK", new Gson().toJson(info));
        }
        if (path.startsWith("/dump/bank/") && path.endsWith("/trackdocument")) {
            String refnum = refnumByTrackDocument.get(path.substring(11, path.length() - 14));
            return refnum == null ? error("no-last-document")
                    : ok("OK", "{\"transactionResult\":\"success\",\"details\":[{\"result\":\"success\",\"refnum\":\"" + refnum + "\"}]}");
        }
        if (!path.equals("/api/") && !path.equals("/apizreport/") && !path.equals("/apibank/")) return error("incorrect-method");
        if (failNext != null) {
            String id = failNext;
            failNext = null;
            return error(id);
        }
        if (path.equals("/api/")) return register(query);
        if (path.equals("/apizreport/")) {
            documentCounter++;
            shiftOpen = false;
            return ok("OK", "");
        }
        Map<String, String> p = params(query);
        String message = p.get("message");
        if ("reconciliation".equals(message)) return ok("bank-is-opened", "");
        if (!"purchase".equals(message) && !"refund".equals(message) || p.get("trackdocument") == null
                || "refund".equals(message) && !refnumByTrackDocument.containsValue(p.get("bankRef"))) return error("bank-param-error");
        refnumByTrackDocument.put(p.get("trackdocument"), "R" + (++refCounter));
        return ok("bank-is-opened", "");
    }

    private String[] register(String query) {
        int at = query.indexOf("&itemdata=");
        if (at < 0) return error("check-all-params");
        Map<String, String> p = params(query.substring(0, at));
        String docType = null;
        for (String t : DOC_TYPES) if (p.containsKey(t)) docType = t;
        if (docType == null) return error("check-all-params");
        if (!p.containsKey("cash") && !p.containsKey("bank")) return error("payment-params-missed");
        List<Map<String, String>> items;
        double sum = 0;
        try {
            items = new Gson().fromJson(decode(query.substring(at + 10)), new TypeToken<List<Map<String, String>>>() { }.getType());
            for (Map<String, String> item : items) sum += Double.parseDouble(item.get("sum"));
            if (items.isEmpty() || Math.abs(sum - Double.parseDouble(p.get(docType))) > 0.01) return error("check-json-itemdata-amounts");
        } catch (RuntimeException e) {
            return error("check-json-itemdata-amounts");
        }
        if (!shiftOpen) {
            shiftOpen = true;
            shiftNumber++;
            lastClosedChequeId = 0;
        }
        lastClosedChequeId++;
        documentCounter++;
        lastItems = items;
        oldKeys.add(key);
        key = newKey();
        return ok("OK", key);
    }
}
