// Stand-in for the calls API server, which can't be had here: answers GET /calls-api from a folder.
// Run: java stubs/calls-api/CallsApi.java PORT FOLDER. Each file under FOLDER is one call: its
// subfolder's name is the station, its path under FOLDER the filename, its modification time the
// timestamp; newest first, computed on each request.
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CallsApi {
    public static void main(String[] args) throws IOException {
        Path folder = Paths.get(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/calls-api", exchange -> {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String calls;
            try (Stream<Path> files = Files.walk(folder)) {
                calls = files.filter(Files::isRegularFile)
                        .sorted(Comparator.comparingLong((Path file) -> file.toFile().lastModified()).reversed())
                        .map(file -> "{\"station\":" + quote(file.getParent().getFileName().toString())
                                + ",\"filename\":" + quote(folder.relativize(file).toString().replace('\\', '/'))
                                + ",\"timestamp\":" + quote(format.format(new Date(file.toFile().lastModified()))) + "}")
                        .collect(Collectors.joining(","));
            }
            byte[] body = ("{\"status\":\"ok\",\"calls\":[" + calls + "]}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("Calls API on http://127.0.0.1:" + server.getAddress().getPort() + "/calls-api");
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
