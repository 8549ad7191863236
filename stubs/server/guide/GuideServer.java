/*
 * Serves JSON and PNG over HTTP from a pipe-separated data file. The constructor splits each line
 * into channel rows, keyed by id, and schedule rows kept in file order. handle sends each path to
 * a builder. programmes turns a channel's rows into one day, with epoch times and ids derived from
 * the date and the row's position. The same rows stand for every date asked for, and logos and
 * pictures are drawn rather than loaded.
 */
package guide;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * STAND-IN for the guide's web service: a small HTTP server on 127.0.0.1 that answers the app's
 * requests from guide-data.txt (channels and a daily schedule), computing every answer from the
 * query. Run: java stubs/server/guide/GuideServer.java [port] [data file]
 */
public class GuideServer {

    private static final int C_ID = 1, C_NAME = 2, C_GROUP = 3, C_COLOUR = 4, C_LCN = 5, C_HIDDEN = 6, C_LIVE = 7;
    private static final int P_CHANNEL = 1, P_TIME = 2, P_TITLE = 3, P_SUBTITLE = 4, P_GENRE = 5, P_SUBGENRE = 6,
            P_TYPE = 7, P_RATING = 8, P_STARS = 9, P_SCORE = 10, P_SEASON = 11, P_SERIES = 12, P_YEAR = 13,
            P_COUNTRY = 14, P_DIRECTOR = 15, P_CAST = 16, P_IMAGE = 17, P_POSTER = 18, P_TRAILER = 19, P_WEB = 20,
            P_MYMOVIES = 21, P_DESCRIPTION = 22;
    private static final int SERIES_DAYS = 7;

    private final Map<String, String[]> channels = new LinkedHashMap<>();
    private final List<String[]> schedule = new ArrayList<>();

    public GuideServer(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|", -1);
            if (f[0].equals("canale"))
                channels.put(f[C_ID], f);
            else if (f[0].equals("programma"))
                schedule.add(f);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/guide-data.txt");
        HttpServer server = start(port, data);
        System.out.println("guide service on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Starts the service on 127.0.0.1; port 0 takes a free one. */
    public static HttpServer start(int port, Path data) throws IOException {
        GuideServer guide = new GuideServer(data);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", guide::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String path = exchange.getRequestURI().getPath();
        try {
            switch (path) {
                case "/canali":
                    send(exchange, 200, "application/json; charset=utf-8", channelList().getBytes(StandardCharsets.UTF_8));
                    return;
                case "/timeline":
                    send(exchange, 200, "application/json; charset=utf-8", timeline(q).getBytes(StandardCharsets.UTF_8));
                    return;
                case "/programmi":
                    send(exchange, 200, "application/json; charset=utf-8",
                            day(q.get("id"), LocalDate.parse(q.get("data")), base).getBytes(StandardCharsets.UTF_8));
                    return;
                case "/puntate":
                    send(exchange, 200, "application/json; charset=utf-8", episodes(q.get("id"), base).getBytes(StandardCharsets.UTF_8));
                    return;
                case "/logo":
                    String[] c = channels.get(q.get("id"));
                    if (c == null)
                        break;
                    send(exchange, 200, "image/png", logo(c[C_COLOUR], "1".equals(q.get("notte"))));
                    return;
                case "/imcache":
                    send(exchange, 200, "image/png", picture(q.getOrDefault("url", "")));
                    return;
            }
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null)
            return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String channelList() {
        StringBuilder json = new StringBuilder("[");
        for (String[] c : channels.values()) {
            json.append(json.length() > 1 ? "," : "").append("{\"id\":").append(c[C_ID])
                    .append(",\"nome\":").append(str(c[C_NAME])).append(",\"gruppo\":").append(str(c[C_GROUP]))
                    .append(",\"colore\":").append(str(c[C_COLOUR])).append(",\"lcn\":")
                    .append(c[C_LCN].isEmpty() ? "0" : c[C_LCN]).append(",\"nascosto\":").append(c[C_HIDDEN].equals("1"))
                    .append(",\"urlDiretta\":").append(str(c[C_LIVE])).append('}');
        }
        return json.append(']').toString();
    }

    /** Whether the timeline's exclusion flags leave the channel out. */
    private static boolean excluded(Map<String, String> q, String name) {
        String n = name.toLowerCase();
        return ("no".equals(q.get("sky")) && n.startsWith("sky"))
                || ("no".equals(q.get("prima")) && n.equals("sky primafila"))
                || ("no".equals(q.get("premium")) && n.equals("mediaset premium"))
                || ("no".equals(q.get("rsi")) && n.equals("rsi"));
    }

    /** The day's rows of the tab: a group's name, or channel ids joined by commas. */
    private String timeline(Map<String, String> q) {
        LocalDate date = LocalDate.parse(q.get("data"));
        String tab = q.getOrDefault("tab", "");
        List<String> ids = Arrays.asList(tab.split(","));
        StringBuilder json = new StringBuilder("[");
        for (String[] c : channels.values()) {
            if (!(c[C_GROUP].equals(tab) || ids.contains(c[C_ID])) || excluded(q, c[C_NAME]))
                continue;
            for (Map<String, Object> p : programmes(c[C_ID], date)) {
                json.append(json.length() > 1 ? "," : "").append("{\"idCanale\":").append(c[C_ID])
                        .append(",\"nome\":").append(str((String) p.get("titolo")))
                        .append(",\"epochStart\":\"").append(p.get("start")).append("\",\"epochEnd\":\"").append(p.get("end"))
                        .append("\",\"id_programmi\":").append(p.get("idProgramma"))
                        .append(",\"tipologia\":").append(str((String) p.get("tipologia")))
                        .append(",\"genere\":").append(str((String) p.get("genere"))).append('}');
            }
        }
        return json.append(']').toString();
    }

    /** One channel's programmes of a date, each ending when the next begins, the last at midnight. */
    private List<Map<String, Object>> programmes(String channelId, LocalDate date) {
        List<String[]> lines = new ArrayList<>();
        for (String[] p : schedule) {
            if (p[P_CHANNEL].equals(channelId))
                lines.add(p);
        }
        List<Map<String, Object>> day = new ArrayList<>();
        ZoneId zone = ZoneId.systemDefault();
        for (int i = 0; i < lines.size(); i++) {
            String[] p = lines.get(i);
            LocalTime start = LocalTime.parse(p[P_TIME]);
            boolean last = i + 1 == lines.size();
            LocalDate endDate = last ? date.plusDays(1) : date;
            LocalTime end = last ? LocalTime.MIDNIGHT : LocalTime.parse(lines.get(i + 1)[P_TIME]);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("line", p);
            m.put("idProgramma", date.toEpochDay() % 10000 * 1000 + schedule.indexOf(p));
            m.put("titolo", p[P_TITLE]);
            m.put("tipologia", p[P_TYPE]);
            m.put("genere", p[P_GENRE]);
            m.put("data", date.toString());
            m.put("dataFine", endDate.toString());
            m.put("oraInizio", p[P_TIME]);
            m.put("oraFine", end.toString());
            m.put("start", date.atTime(start).atZone(zone).toEpochSecond());
            m.put("end", endDate.atTime(end).atZone(zone).toEpochSecond());
            day.add(m);
        }
        return day;
    }

    private String day(String channelId, LocalDate date, String base) {
        StringBuilder json = new StringBuilder("[");
        for (Map<String, Object> p : programmes(channelId, date))
            json.append(json.length() > 1 ? "," : "").append(full(channelId, p, base));
        return json.append(']').toString();
    }

    /** The series' episodes of the next days, numbered by their date. */
    private String episodes(String series, String base) {
        StringBuilder json = new StringBuilder("[");
        for (int d = 0; d < SERIES_DAYS; d++) {
            LocalDate date = LocalDate.now().plusDays(d);
            for (String channelId : channels.keySet()) {
                for (Map<String, Object> p : programmes(channelId, date)) {
                    if (((String[]) p.get("line"))[P_SERIES].equals(series))
                        json.append(json.length() > 1 ? "," : "").append(full(channelId, p, base));
                }
            }
        }
        return json.append(']').toString();
    }

    private static String link(String link) {
        return link.isEmpty() ? "" : "https://" + link;
    }

    private String full(String channelId, Map<String, Object> p, String base) {
        String[] f = (String[]) p.get("line");
        boolean series = !f[P_SERIES].isEmpty();
        LocalDate date = LocalDate.parse((String) p.get("data"));
        StringBuilder json = new StringBuilder("{\"idProgramma\":").append(p.get("idProgramma"))
                .append(",\"idCanale\":").append(channelId)
                .append(",\"nomeCanale\":").append(str(channels.get(channelId)[C_GROUP]));
        String[][] fields = {
                {"titolo", f[P_TITLE]}, {"sottotitolo", f[P_SUBTITLE]}, {"data", (String) p.get("data")},
                {"dataFine", (String) p.get("dataFine")}, {"oraInizio", (String) p.get("oraInizio")},
                {"oraFine", (String) p.get("oraFine")}, {"genere", f[P_GENRE]}, {"sottogenere", f[P_SUBGENRE]},
                {"bollino", f[P_RATING]}, {"descrizione", f[P_DESCRIPTION]}, {"stagione", f[P_SEASON]},
                {"episodio", series ? String.valueOf(date.getDayOfYear()) : ""}, {"nazione", f[P_COUNTRY]},
                {"regista", f[P_DIRECTOR]}, {"cast", f[P_CAST].replace(';', '|')}, {"idPuntate", f[P_SERIES]},
                {"linkImmagine", f[P_IMAGE]}, {"linkTrailer", link(f[P_TRAILER])}, {"linkWeb", link(f[P_WEB])},
                {"linkMymovies", link(f[P_MYMOVIES])}};
        for (String[] field : fields)
            json.append(",\"").append(field[0]).append("\":").append(str(field[1]));
        if (!f[P_POSTER].isEmpty())
            json.append(",\"linkLocandina\":").append(str(base + "/imcache?url=" + f[P_POSTER]));
        return json.append(",\"voto\":").append(f[P_STARS]).append(",\"valutazione\":").append(f[P_SCORE])
                .append(",\"anno\":").append(f[P_YEAR].isEmpty() ? "0" : f[P_YEAR])
                .append(",\"numeroPuntate\":").append(series ? SERIES_DAYS : 0).append('}').toString();
    }

    private static String str(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\')
                out.append('\\').append(ch);
            else if (ch < 0x20)
                out.append(String.format("\\u%04x", (int) ch));
            else
                out.append(ch);
        }
        return out.append('"').toString();
    }

    private static byte[] png(BufferedImage image) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A disc in the channel's colour, on white by day and on dark grey by night. */
    static byte[] logo(String colour, boolean night) {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(night ? new Color(0x30, 0x30, 0x30) : Color.WHITE);
        g.fillRect(0, 0, 96, 96);
        g.setColor(new Color(Integer.parseInt(colour.isEmpty() ? "777777" : colour, 16)));
        g.fillOval(8, 8, 80, 80);
        g.dispose();
        return png(image);
    }

    /** The image behind an image-cache url: a 16:9 picture in a light colour taken from the link, under dark text. */
    static byte[] picture(String url) {
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(url.hashCode() | 0xc0c0c0));
        g.fillRect(0, 0, 320, 180);
        g.dispose();
        return png(image);
    }
}
