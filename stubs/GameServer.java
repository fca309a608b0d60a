/*
 * Stand-in for the game server: a single-file program, `java stubs/GameServer.java [port]`. It
 * listens on 127.0.0.1 (port 18080 by default), prints the path and JSON body of each POST, and
 * answers {"rtn":1,"isOnline":1}, except the two pay calls, which it answers unpaid: {"rtn":0}.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class GameServer {

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			System.out.println(exchange.getRequestMethod() + " " + path + " " + body);
			boolean pay = path.endsWith("pay/messagePay.jsp") || path.endsWith("pay/alipay.jsp");
			byte[] answer = (pay ? "{\"rtn\":0}" : "{\"rtn\":1,\"isOnline\":1}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(answer);
			}
		});
		server.start();
		System.out.println("GameServer listening on 127.0.0.1:" + port);
	}
}
