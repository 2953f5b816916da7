/*
 * Stand-in for the REST server behind eu.elnerex.pi_api.RestClientProvider: a server
 * that commands the unattended terminal, which these machines lack. It is not part of the app or
 * SDK. It serves the one call of eu.elnerex.pi_api.UnattendedTerminalApi, POST
 * /unattended/{operation} with a JSON body of amounts, and answers from the request alone (it
 * commands no terminal): the operation, the amounts and currency it was sent, its own transaction
 * number, and result Success, or Failure for a payment whose goods were not delivered
 * ("delivered": false).
 *
 * By hand: java -cp target/classes:<gson jar> standin.rest.StandInRestServer [port]
 * (default 8080, the port RestClientProvider uses; system property standin.host, default 127.0.0.1).
 */
package standin.rest;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public final class StandInRestServer implements AutoCloseable {

    private static final String PATH = "/unattended/";

    private final HttpServer server;
    private final AtomicInteger transactions = new AtomicInteger();

    private StandInRestServer(HttpServer server) {
        this.server = server;
    }

    /** Listens on 127.0.0.1 (or -Dstandin.host) at the port; a port in use throws BindException. */
    public static StandInRestServer start(int port) throws IOException {
        InetAddress host = InetAddress.getByName(System.getProperty("standin.host", "127.0.0.1"));
        StandInRestServer rest = new StandInRestServer(HttpServer.create(new InetSocketAddress(host, port), 0));
        rest.server.createContext(PATH, rest::answer);
        rest.server.start();
        return rest;
    }

    public static void main(String[] args) throws Exception {
        StandInRestServer rest = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.err.println("[stand-in] REST server on " + rest.port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String operation = exchange.getRequestURI().getPath().substring(PATH.length());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!"POST".equals(exchange.getRequestMethod()) || operation.isEmpty() || operation.contains("/")) {
            respond(exchange, 404, "{}");
            return;
        }
        JsonObject answer = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        boolean notDelivered = answer.has("delivered") && !answer.remove("delivered").getAsBoolean();
        answer.addProperty("operation", operation);
        answer.addProperty("result", notDelivered ? "Failure" : "Success");
        answer.addProperty("transactionNumber", String.format("%06d", transactions.incrementAndGet()));
        respond(exchange, 200, answer.toString());
    }

    private static void respond(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
