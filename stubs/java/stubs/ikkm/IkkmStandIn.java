package stubs.ikkm;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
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
 * 8-character key as its body, and the old key is then refused with 400 old-web-api-key), the shift
 * (opened by the first cheque, closed by /apizreport/), the cheque number in the shift and the card
 * transactions (/apibank/ purchase and refund, read back through /dump/bank/N/trackdocument). It
 * checks the cheque: sum, payment and the itemdata lines, which must add up to the cheque sum. Error
 * answers are 400 with an id of main.KKT.iKKM.Constants.ERROR_MAP as the reason phrase.
 *
 * Start: java -cp target/classes stubs.ikkm.IkkmStandIn [port [key]]
 */
public class IkkmStandIn {

    private static final String ALPHABET = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final String[] DOC_TYPES = {"buy", "sale", "saleReturn", "buyReturn"};
    private static final String[] DOC_PARAM_ERRORS = {"buy-param-error", "sale-param-error", "saleRet-param-error", "buyRet-param-error"};

    private final int requestedPort;
    private ServerSocket serverSocket;
    private Thread acceptThread;
    private final Random random = new Random();

    // register state
    private String key;
    private final Set<String> oldKeys = new HashSet<>();
    private final String cashierId = "1";
    private final String cashierName = "Кассир";
    private final String factorySerialNumber = "0000000000000001";
    private int documentCounter;
    private boolean shiftOpen;
    private int shiftNumber;
    private int lastClosedChequeId;
    private int chequeCount;
    private int zReportCount;
    private int reconciliationCount;
    private int refCounter;
    private final Map<String, String> bankByTrackDocument = new HashMap<>();
    private final Map<String, Double> purchaseRestByRefnum = new HashMap<>();
    private String lastRefnum;
    private String lastDocType;
    private double lastDocSum;
    private String lastPayment;
    private List<Map<String, String>> lastItems = Collections.emptyList();
    private String lastError;
    private String failNext;

    public IkkmStandIn(int port) {
        requestedPort = port;
        key = newKey();
    }

    public static void main(String[] args) throws Exception {
        IkkmStandIn standIn = new IkkmStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        if (args.length > 1) {
            standIn.setKey(args[1]);
        }
        standIn.start();
        System.out.println("iKKM stand-in on 127.0.0.1:" + standIn.getPort() + ", web-api key " + standIn.getKey());
        System.out.println("KKT setting: webapi:key=" + standIn.getKey() + "&url=127.0.0.1:" + standIn.getPort()
                + "&cashierId=" + standIn.cashierId + "&cashierName=" + standIn.cashierName);
        standIn.acceptThread.join();
    }

    public synchronized void start() throws IOException {
        serverSocket = new ServerSocket(requestedPort, 50, InetAddress.getLoopbackAddress());
        acceptThread = new Thread(this::acceptLoop, "ikkm-stand-in");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /** The next operation request (/api/, /apizreport/ or /apibank/) answers 400 with this id. */
    public synchronized void failNext(String errorId) {
        failNext = errorId;
    }

    public synchronized void setKey(String key) {
        this.key = key;
    }

    public synchronized String getKey() { return key; }
    public synchronized int getDocumentCounter() { return documentCounter; }
    public synchronized boolean isShiftOpen() { return shiftOpen; }
    public synchronized int getShiftNumber() { return shiftNumber; }
    public synchronized int getLastClosedChequeId() { return lastClosedChequeId; }
    public synchronized int getChequeCount() { return chequeCount; }
    public synchronized int getZReportCount() { return zReportCount; }
    public synchronized int getReconciliationCount() { return reconciliationCount; }
    /** "buy", "sale", "saleReturn" or "buyReturn" of the last registered cheque. */
    public synchronized String getLastDocType() { return lastDocType; }
    public synchronized double getLastDocSum() { return lastDocSum; }
    /** "cash" or "bank" of the last registered cheque. */
    public synchronized String getLastPayment() { return lastPayment; }
    /** The itemdata lines of the last registered cheque: name, price, qty, sum, taxid, excise. */
    public synchronized List<Map<String, String>> getLastItems() { return lastItems; }
    public synchronized String getLastRefnum() { return lastRefnum; }
    /** The id of the last error answered, null if none. */
    public synchronized String getLastError() { return lastError; }

    private String newKey() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            sb.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        }
        return sb.toString();
    }

    // HTTP

    private static final class Answer {
        final int code;
        final String reason;
        final String body;
        final String contentType;

        Answer(int code, String reason, String body, String contentType) {
            this.code = code;
            this.reason = reason;
            this.body = body;
            this.contentType = contentType;
        }
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                Thread t = new Thread(() -> serve(socket), "ikkm-stand-in-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            int contentLength = 0;
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Content-Length")) {
                    contentLength = Integer.parseInt(line.substring(colon + 1).trim());
                }
            }
            byte[] body = new byte[contentLength];
            int read = 0;
            while (read < contentLength) {
                int n = in.read(body, read, contentLength - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            String[] parts = requestLine.split(" ");
            Answer answer;
            try {
                answer = handle(parts[0], parts.length > 1 ? parts[1] : "/", parseParams(new String(body, 0, read, StandardCharsets.ISO_8859_1)));
            } catch (RuntimeException e) {
                answer = error("internal-error");
            }
            byte[] out = answer.body.getBytes(StandardCharsets.UTF_8);
            String head = "HTTP/1.1 " + answer.code + " " + answer.reason + "\r\n"
                    + "Content-Type: " + answer.contentType + "\r\n"
                    + "Content-Length: " + out.length + "\r\n"
                    + "Connection: close\r\n\r\n";
            OutputStream os = s.getOutputStream();
            os.write(head.getBytes(StandardCharsets.ISO_8859_1));
            os.write(out);
            os.flush();
        } catch (IOException e) {
            // the client went away
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return c == -1 && line.size() == 0 ? null : new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    /** Parses name=value&... with %-escapes decoded; "+" is kept as it is. */
    private static Map<String, String> parseParams(String text) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return params;
    }

    /**
     * Decodes %XX escapes and raw bytes as UTF-8. The client does not encode the URL, so a "%" that starts no
     * escape stays as it is, and so does "+".
     */
    private static String decode(String s) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                bytes.write(c); // the request was read as ISO-8859-1: one char per byte
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private Answer ok(String reason, String body) {
        return new Answer(200, reason, body, "text/plain; charset=utf-8");
    }

    private Answer json(String body) {
        return new Answer(200, "OK", body, "application/json; charset=utf-8");
    }

    private Answer error(String errorId) {
        lastError = errorId;
        return new Answer(400, errorId, "", "text/plain; charset=utf-8");
    }

    // register

    private synchronized Answer handle(String method, String target, Map<String, String> form) {
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        String query = q < 0 ? "" : target.substring(q + 1);

        String sentKey = form.get("key");
        if (sentKey == null || sentKey.isEmpty()) {
            return error("no-web-api-key-provided");
        }
        if (!sentKey.equals(key)) {
            return error(oldKeys.contains(sentKey) ? "old-web-api-key" : "incorrect-web-api-key");
        }
        if (path.equals("/apicheck/")) {
            return ok(String.valueOf(documentCounter), String.valueOf(documentCounter));
        }
        if (path.equals("/apicheck/getInfo")) {
            return json("{\"cashierID\":" + quote(cashierId) + ",\"cashierName\":" + quote(cashierName)
                    + ",\"factorySerialNumber\":" + quote(factorySerialNumber)
                    + ",\"currentShiftID\":" + quote(String.valueOf(shiftNumber))
                    + ",\"lastClosedChequeId\":" + quote(String.valueOf(lastClosedChequeId)) + "}");
        }
        if (path.startsWith("/dump/bank/") && path.endsWith("/trackdocument")) {
            String refnum = bankByTrackDocument.get(path.substring("/dump/bank/".length(), path.length() - "/trackdocument".length()));
            if (refnum == null) {
                return error("no-last-document");
            }
            return json("{\"transactionResult\":\"success\",\"details\":[{\"result\":\"success\",\"refnum\":" + quote(refnum) + "}]}");
        }
        if (!path.equals("/api/") && !path.equals("/apizreport/") && !path.equals("/apibank/")) {
            return error("incorrect-method");
        }
        if (failNext != null) {
            String id = failNext;
            failNext = null;
            return error(id);
        }
        switch (path) {
            case "/api/":
                return register(query);
            case "/apizreport/":
                zReportCount++;
                documentCounter++;
                shiftOpen = false;
                return ok("OK", "");
            default:
                return bank(parseParams(query), form);
        }
    }

    private Answer register(String query) {
        // itemdata is the last parameter and its JSON is sent as it is, so it is everything after it
        int at = query.indexOf("&itemdata=");
        if (at < 0) {
            return error("check-json-itemdata-amounts");
        }
        Map<String, String> params = parseParams(query.substring(0, at));
        int docType = -1;
        for (int i = 0; i < DOC_TYPES.length; i++) {
            if (params.containsKey(DOC_TYPES[i])) {
                docType = i;
            }
        }
        if (docType < 0) {
            return error("check-all-params");
        }
        Double total = number(params.get(DOC_TYPES[docType]));
        if (total == null) {
            return error(DOC_PARAM_ERRORS[docType]);
        }
        if (total < 1) {
            return error("sale-lq-one");
        }
        if (total > 20000000) {
            return error("sale-hq-20mil");
        }
        String payment = params.containsKey("cash") ? "cash" : params.containsKey("bank") ? "bank" : null;
        if (payment == null) {
            return error("payment-params-missed");
        }
        Double paid = number(params.get(payment));
        if (paid == null) {
            return error(payment.equals("cash") ? "cache-param-error" : "bank-param-error");
        }
        if (payment.equals("cash") && paid < total - 0.005) {
            return error("cash-lq-sale");
        }
        if (payment.equals("bank") && Math.abs(paid - total) > 0.005) {
            return error("bank-hq-sale");
        }

        List<Map<String, String>> items = new ArrayList<>();
        double itemsTotal = 0;
        try {
            Object parsed = new Json(decode(query.substring(at + "&itemdata=".length()))).parse();
            for (Object o : (List<?>) parsed) {
                Map<String, String> item = new LinkedHashMap<>();
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                    item.put(e.getKey().toString(), e.getValue() == null ? "" : e.getValue().toString());
                }
                Double price = number(item.get("price"));
                Double qty = number(item.get("qty"));
                Double sum = number(item.get("sum"));
                if (item.get("name") == null || item.get("name").isEmpty() || price == null || qty == null || sum == null
                        || qty <= 0 || Math.abs(price * qty - sum) > 0.01) {
                    return error("check-json-itemdata-amounts");
                }
                if (number(item.get("taxid")) == null) {
                    return error("tax-invlid-num");
                }
                itemsTotal += Math.round(sum * 100) / 100.0;
                items.add(item);
            }
        } catch (RuntimeException e) {
            return error("check-json-itemdata-amounts");
        }
        if (items.isEmpty() || Math.abs(itemsTotal - total) > 0.01 + 1e-9) {
            return error("check-json-itemdata-amounts");
        }

        if (!shiftOpen) {
            shiftOpen = true;
            shiftNumber++;
            lastClosedChequeId = 0;
        }
        lastClosedChequeId++;
        chequeCount++;
        documentCounter++;
        lastDocType = DOC_TYPES[docType];
        lastDocSum = total;
        lastPayment = payment;
        lastItems = Collections.unmodifiableList(items);
        oldKeys.add(key);
        key = newKey();
        return ok("OK", key);
    }

    private Answer bank(Map<String, String> params, Map<String, String> form) {
        String message = params.get("message");
        if ("reconciliation".equals(message)) {
            reconciliationCount++;
            return ok("bank-is-opened", "");
        }
        if (!"purchase".equals(message) && !"refund".equals(message)) {
            return error("incorrect-method");
        }
        Double amount = number(params.get("amount"));
        String trackDocument = params.get("trackdocument");
        if (amount == null || amount <= 0 || trackDocument == null || trackDocument.isEmpty()) {
            return error("bank-param-error");
        }
        if (message.equals("refund")) {
            Double rest = purchaseRestByRefnum.get(params.get("bankRef"));
            if (rest == null || amount > rest + 0.005) {
                return error("bank-param-error");
            }
            purchaseRestByRefnum.put(params.get("bankRef"), rest - amount);
        }
        String refnum = String.format(Locale.ROOT, "%012d", ++refCounter);
        if (message.equals("purchase")) {
            purchaseRestByRefnum.put(refnum, amount);
        }
        bankByTrackDocument.put(trackDocument, refnum);
        lastRefnum = refnum;
        return ok("bank-is-opened", "");
    }

    private static Double number(String s) {
        try {
            return s == null ? null : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    /** Just enough JSON for itemdata: objects, arrays, strings, numbers, true/false/null. */
    private static final class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object parse() {
            Object v = value();
            space();
            if (i != s.length()) {
                throw new IllegalArgumentException("trailing text at " + i);
            }
            return v;
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private void expect(char c) {
            space();
            if (i >= s.length() || s.charAt(i) != c) {
                throw new IllegalArgumentException("'" + c + "' expected at " + i);
            }
            i++;
        }

        private boolean next(char c) {
            space();
            if (i < s.length() && s.charAt(i) == c) {
                i++;
                return true;
            }
            return false;
        }

        private Object value() {
            space();
            if (i >= s.length()) {
                throw new IllegalArgumentException("value expected");
            }
            char c = s.charAt(i);
            if (c == '{') {
                i++;
                Map<String, Object> map = new LinkedHashMap<>();
                if (!next('}')) {
                    do {
                        space();
                        String name = string();
                        expect(':');
                        map.put(name, value());
                    } while (next(','));
                    expect('}');
                }
                return map;
            }
            if (c == '[') {
                i++;
                List<Object> list = new ArrayList<>();
                if (!next(']')) {
                    do {
                        list.add(value());
                    } while (next(','));
                    expect(']');
                }
                return list;
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[]{"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            return Double.valueOf(s.substring(start, i));
        }

        private String string() {
            if (i >= s.length() || s.charAt(i) != '"') {
                throw new IllegalArgumentException("string expected at " + i);
            }
            i++;
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') {
                    return sb.toString();
                }
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'u':
                        sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                        break;
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    default: sb.append(e);
                }
            }
        }
    }
}
