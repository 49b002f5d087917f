// Stand-in for the app's download server, which can't be had: it serves the config and the "db" zip on this machine.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Builds the part databases p1 .. p30 from the sample folder's words.tsv (surah, ayah, uthmani,
 * root, english, urdu; one word a line in reading order), zips them as "db" in a temp dir, and
 * serves GET /config (the folder's config file) and GET /db on the loopback address.
 */
public class StandInServer {

    /**
     * Chapter and verse where each of the 30 parts (juz) begins.
     */
    private static final int[][] PART_STARTS = {
            {1, 1}, {2, 142}, {2, 253}, {3, 93}, {4, 24}, {4, 148}, {5, 82}, {6, 111}, {7, 88}, {8, 41},
            {9, 93}, {11, 6}, {12, 53}, {15, 1}, {17, 1}, {18, 75}, {21, 1}, {23, 1}, {25, 21}, {27, 56},
            {29, 46}, {33, 31}, {36, 28}, {39, 32}, {41, 47}, {46, 1}, {51, 31}, {58, 1}, {67, 1}, {78, 1}
    };

    private final HttpServer httpServer;
    private final File folder;
    private final File tempDir;

    private StandInServer(HttpServer httpServer, File folder, File tempDir) {
        this.httpServer = httpServer;
        this.folder = folder;
        this.tempDir = tempDir;
    }

    public static void main(String[] args) throws IOException, SQLException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        File folder = new File(args.length > 1 ? args[1] : "stubs/server/sample");
        final StandInServer server = start(port, folder);
        // Ctrl-C or kill still removes the temp dir.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                server.stop();
            }
        });
        InetSocketAddress address = server.httpServer.getAddress();
        System.out.println("Stand-in server listening on http://" + address.getHostString() + ":" + address.getPort() + "/ (config, db)");
    }

    public static StandInServer start(int port, File folder) throws IOException, SQLException {
        File tempDir = Files.createTempDirectory("stand-in-server").toFile();
        buildDb(new File(folder, "words.tsv"), tempDir);

        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        final StandInServer server = new StandInServer(httpServer, folder, tempDir);
        httpServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                server.serve(exchange);
            }
        });
        httpServer.start();
        return server;
    }

    public void stop() {
        httpServer.stop(0);
        for (File file : tempDir.listFiles()) {
            file.delete();
        }
        tempDir.delete();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = null;
        String type = null;

        if (exchange.getRequestMethod().equals("GET") && path.equals("/config")) {
            file = new File(folder, "config");
            type = "application/json; charset=utf-8";
        } else if (exchange.getRequestMethod().equals("GET") && path.equals("/db")) {
            file = new File(tempDir, "db");
            type = "application/zip";
        }

        if (file == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }

        byte[] body = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream output = exchange.getResponseBody();
        output.write(body);
        output.close();
        exchange.close();
    }

    /**
     * The part (1 to 30) that holds the given verse.
     */
    private static int partOf(int surah, int ayah) {
        int part = 1;
        for (int i = 0; i < PART_STARTS.length; i++) {
            if (surah > PART_STARTS[i][0] || (surah == PART_STARTS[i][0] && ayah >= PART_STARTS[i][1])) {
                part = i + 1;
            }
        }
        return part;
    }

    /**
     * Writes p1 .. p30, each with table Sheet1 holding the words of its part, and zips them into
     * tempDir/db. Row_id is the word's line number, so it counts up in reading order.
     */
    private static void buildDb(File words, File tempDir) throws IOException, SQLException {
        List<String> lines = Files.readAllLines(words.toPath(), StandardCharsets.UTF_8);

        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(tempDir, "db")))) {
            for (int part = 1; part <= 30; part++) {
                File partFile = new File(tempDir, "p" + part);

                try (Connection conn = DriverManager.getConnection("jdbc:sqlite:" + partFile.getPath())) {
                    try (Statement statement = conn.createStatement()) {
                        statement.execute("CREATE TABLE Sheet1 (\"Row_id\" INTEGER, \"Surah-No\" INTEGER, \"Ayah-No\" INTEGER, "
                                + "\"Uthmani\" TEXT, \"Root\" TEXT, \"English\" TEXT, \"Urdu\" TEXT)");
                    }

                    conn.setAutoCommit(false);
                    try (PreparedStatement insert = conn.prepareStatement("INSERT INTO Sheet1 VALUES (?, ?, ?, ?, ?, ?, ?)")) {
                        // Line 0 is the header.
                        for (int row = 1; row < lines.size(); row++) {
                            if (lines.get(row).isEmpty()) {
                                continue;
                            }

                            String[] fields = lines.get(row).split("\t", -1);
                            int surah = Integer.parseInt(fields[0]);
                            int ayah = Integer.parseInt(fields[1]);
                            if (partOf(surah, ayah) != part) {
                                continue;
                            }

                            insert.setInt(1, row);
                            insert.setInt(2, surah);
                            insert.setInt(3, ayah);
                            insert.setString(4, fields[2]);
                            insert.setString(5, fields[3]);
                            insert.setString(6, fields[4]);
                            insert.setString(7, fields[5]);
                            insert.executeUpdate();
                        }
                    }
                    conn.commit();
                }

                zip.putNextEntry(new ZipEntry(partFile.getName()));
                Files.copy(partFile.toPath(), zip);
                zip.closeEntry();
            }
        }
    }
}
