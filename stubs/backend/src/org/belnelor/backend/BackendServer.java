/*
 * Stand-in of the app's backend server, written for this project from the app's callers and
 * ../shared/notes/soap.md. A JDK HttpServer on loopback:
 *   POST /belnelor             the SOAP endpoint (R.string.soap_url); dispatch on the Body's first element
 *   GET  /attachments/<name>   attachments of sent mail (R.string.attachment_base_url)
 *   POST /paypal/nvp           the PayPal NVP endpoint: nothing can be bought, every call fails
 *   GET  /paypal/checkout      the PayPal checkout page: says nothing can be bought here; its two
 *                              buttons call the app's page bridge (Android.redirect(), Android.cancel())
 * Subscriptions answer unpaid ("trial expire") unless a store purchase renews the account
 * (renewParentAccount) or a test calls setPaid.
 *
 * Start on its own: java -cp <classes> org.belnelor.backend.BackendServer [port]   (default 18080)
 */
package org.belnelor.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    public static final int DEFAULT_PORT = 18080;

    private final HttpServer http;
    private final ExecutorService pool;
    private final State state = new State();
    private final Service service = new Service(state);

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/belnelor", this::soap);
        http.createContext("/attachments/", this::attachment);
        http.createContext("/paypal/nvp", this::payPalNvp);
        http.createContext("/paypal/checkout", this::payPalCheckout);
    }

    /** Starts a stand-in with empty state on 127.0.0.1:port (0 picks a free port). */
    public static BackendServer start(int port) {
        try {
            BackendServer s = new BackendServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on 127.0.0.1:" + port, e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        BackendServer s = start(port);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + s.getPort() + "/belnelor");
    }

    // ---- Java API for tests ----

    /** The stored state (parents, children with their mail, contacts, settings, ...), read-only use. */
    public State getState() {
        return state;
    }

    public State.Child getChild(String username) {
        return state.findChild(username);
    }

    public State.Parent getParent(String email) {
        return state.findParent(email);
    }

    /** Creates a parent account (status "trial expire", as createTrialAccount does). */
    public State.Parent addParent(String email, String password, String name) {
        Soap.Request r = new Soap.Request();
        r.params.put("username", Service.partnerUsername);
        r.params.put("password", Service.partnerPassword);
        r.params.put("admin_email", email);
        r.params.put("admin_pass", password);
        r.params.put("admin_name", name);
        service.call("createTrialAccount", r);
        return state.findParent(email);
    }

    /** Creates a child of a parent; gender "G" or "B"; chDomain "13" (@littlebox.example) or "0" (@youngpost.example). */
    public State.Child addChild(String parentEmail, String username, String password, String displayName, String gender, String chDomain) {
        synchronized (state) {
            return service.addChild(state.findParent(parentEmail), username, password, displayName, gender, chDomain);
        }
    }

    /** Marks the account paid: status "active", expiring one year from today. Test code only. */
    public void setPaid(String parentEmail) {
        synchronized (state) {
            State.Parent p = state.findParent(parentEmail);
            p.expireDate = null;
            service.renew(p, 12);
        }
    }

    /**
     * Delivers mail from an address to a child, as mail from outside would arrive: the child's
     * settings apply (held in the queue when it accepts only its contacts, filters). Returns the
     * inbox copy, or null when it was queued for approval.
     */
    public State.Mail deliver(String from, String toChild, String subject, String body) {
        return deliver(from, toChild, subject, body, null, null);
    }

    /** As deliver, with an attachment served at /attachments/&lt;Mail.getAttachment()&gt;. */
    public State.Mail deliver(String from, String toChild, String subject, String body, String attachmentName, byte[] data) {
        synchronized (state) {
            State.Child c = state.findChild(toChild);
            State.Mail m = new State.Mail();
            m.from = from;
            m.senderName = from.contains("@") ? from.substring(0, from.indexOf('@')) : from;
            m.to = c.email;
            m.subject = subject;
            m.body = body;
            if (attachmentName != null) {
                String file = state.newId() + "_" + attachmentName.replaceAll("[^A-Za-z0-9._-]", "_");
                state.attachments.put(file, data);
                m.attachment = file;
            }
            return service.deliverInbound(c, m, true);
        }
    }

    /** Limits a child's sign-in (getChildParent answers "Auth failed: ...") to [fromHour, toHour) local time. */
    public void setAllowedHours(String child, int fromHour, int toHour) {
        synchronized (state) {
            state.findChild(child).allowedHours = new int[]{fromHour, toHour};
        }
    }

    // ---- HTTP ----

    private void soap(HttpExchange ex) throws IOException {
        try (ex) {
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain", "POST a SOAP envelope here".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Soap.Request r;
            try (InputStream in = ex.getRequestBody()) {
                r = Soap.parse(in);
            } catch (Exception e) {
                sendXml(ex, 500, Soap.fault("Client", "Bad request: " + e.getMessage()));
                return;
            }
            String method = Service.canonical(r.method);
            if (method == null) {
                sendXml(ex, 500, Soap.fault("Client", "Unknown operation " + r.method));
                return;
            }
            String reply;
            try {
                reply = Soap.envelope(method, service.call(method, r));
            } catch (RuntimeException e) {
                e.printStackTrace();
                sendXml(ex, 500, Soap.fault("Server", String.valueOf(e)));
                return;
            }
            sendXml(ex, 200, reply);
        }
    }

    private void attachment(HttpExchange ex) throws IOException {
        try (ex) {
            String name = ex.getRequestURI().getPath().substring("/attachments/".length());
            byte[] data = "GET".equals(ex.getRequestMethod()) ? state.getAttachment(name) : null;
            if (data == null) {
                send(ex, 404, "text/plain", "No such attachment".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String type = URLConnection.guessContentTypeFromName(name);
            send(ex, 200, type == null ? "application/octet-stream" : type, data);
        }
    }

    /** Answers every NVP call with ACK=Failure: no payment can be made through this stand-in. */
    private void payPalNvp(HttpExchange ex) throws IOException {
        try (ex) {
            Map<String, String> form = new LinkedHashMap<>();
            try (InputStream in = ex.getRequestBody()) {
                for (String pair : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                                URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                    }
                }
            }
            String method = form.getOrDefault("METHOD", "");
            synchronized (state) {
                state.payPalCalls.add(method);
            }
            Map<String, String> reply = new LinkedHashMap<>();
            reply.put("ACK", "Failure");
            reply.put("TIMESTAMP", Instant.now().toString());
            reply.put("VERSION", form.getOrDefault("VERSION", ""));
            reply.put("L_ERRORCODE0", "10001");
            reply.put("L_SHORTMESSAGE0", "Payments unavailable");
            reply.put("L_LONGMESSAGE0", "Nothing can be bought here: this server takes no payments.");
            reply.put("L_SEVERITYCODE0", "Error");
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : reply.entrySet()) {
                sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                        .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
            }
            send(ex, 200, "text/plain; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void payPalCheckout(HttpExchange ex) throws IOException {
        try (ex) {
            String page = "<html><head><title>Checkout</title></head><body>"
                    + "<p>Nothing can be bought here. This server takes no payments.</p>"
                    + "<button onclick=\"Android.redirect()\">Return to the app</button>"
                    + "<button onclick=\"Android.cancel()\">Cancel</button></body></html>";
            send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void sendXml(HttpExchange ex, int code, String xml) throws IOException {
        send(ex, code, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
