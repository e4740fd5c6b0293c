// Stand-in for the app's account server (MacrosConfig.BaseUrl + "/MontServer/...Servlet"): a small
// HTTP server on this machine for sign-in, verification codes and password change. Accounts are
// phone=password lines in accounts.properties beside this file. The text message with the
// verification code is stood in for by a line on the given PrintStream (default System.out).
// Run alone: java stubs/host/host/AccountServer.java [port]   (default port 3388)
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

public class AccountServer {
    public static final String DEFAULT_ACCOUNTS = "stubs/host/host/accounts.properties";

    private final File file;
    private final PrintStream sms;
    private final Properties accounts = new Properties();
    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();
    private HttpServer server;

    public AccountServer() throws IOException {
        this(new File(DEFAULT_ACCOUNTS), System.out);
    }

    public AccountServer(File accounts) throws IOException {
        this(accounts, System.out);
    }

    public AccountServer(File accounts, PrintStream sms) throws IOException {
        this.file = accounts;
        this.sms = sms;
        try (InputStream in = new FileInputStream(accounts)) {
            this.accounts.load(in);
        }
    }

    /** A server on a temporary copy of the default accounts: a password change leaves the file as it is. */
    public static AccountServer onCopy(PrintStream sms) throws IOException {
        File copy = File.createTempFile("accounts", ".properties");
        copy.deleteOnExit();
        Files.copy(new File(DEFAULT_ACCOUNTS).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return new AccountServer(copy, sms);
    }

    /** Starts on 127.0.0.1:port (0 = any free port) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/MontServer/LoginServlet", handler(this::login));
        server.createContext("/MontServer/GetVeritifCodeServlet", handler(this::verificationCode));
        server.createContext("/MontServer/ChangePassWordServlet", handler(this::changePassword));
        server.start();
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // The handlers run one at a time on the server's dispatcher thread.
    private String login(Map<String, String> form) {
        String password = accounts.getProperty(form.getOrDefault("keyPhone", ""));
        if (password == null) {
            return reply("0", "This account does not exist");
        }
        if (!password.equals(form.get("keyPassword"))) {
            return reply("0", "Wrong password");
        }
        return "{\"code\":\"1\",\"msg\":\"Signed in\",\"content\":{\"mcuCode\":[\"30\"]}}";
    }

    private String verificationCode(Map<String, String> form) {
        String phone = form.getOrDefault("keyPhone", "");
        if (accounts.getProperty(phone) == null) {
            return reply("0", "This account does not exist");
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(phone, code);
        sms.println("verification code for " + phone + ": " + code);
        return reply("1", "The verification code has been sent");
    }

    private String changePassword(Map<String, String> form) throws IOException {
        String phone = form.getOrDefault("keyPhone", "");
        if (accounts.getProperty(phone) == null) {
            return reply("0", "This account does not exist");
        }
        if (!form.getOrDefault("keyCode", "").equals(codes.get(phone))) {
            return reply("0", "Wrong verification code");
        }
        codes.remove(phone);
        accounts.setProperty(phone, form.getOrDefault("keyPassword", ""));
        try (OutputStream out = new FileOutputStream(file)) {
            accounts.store(out, "Accounts of the account-server stand-in (host.AccountServer), phone=password");
        }
        return reply("1", "The password has been changed");
    }

    // Messages are fixed texts without quotes or backslashes, so they need no JSON escaping.
    private static String reply(String code, String msg) {
        return "{\"code\":\"" + code + "\",\"msg\":\"" + msg + "\"}";
    }

    private interface Servlet {
        String answer(Map<String, String> form) throws IOException;
    }

    /** Reads the form from the request body (as loopj's RequestParams sends it) and answers JSON. */
    private static HttpHandler handler(Servlet servlet) {
        return (HttpExchange exchange) -> {
            Map<String, String> form = new HashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            byte[] answer = servlet.answer(form).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        };
    }

    public static void main(String[] args) throws IOException {
        AccountServer server = new AccountServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 3388);
        System.out.println("account server at " + server.url() + ", accounts in " + DEFAULT_ACCOUNTS);
    }
}
