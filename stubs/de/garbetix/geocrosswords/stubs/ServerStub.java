/*
 * Stand-in for two servers that are not here: the OpenStreetMap API (api.openstreetmap.org,
 * /api/0.6/map?bbox=...) and the German Wiktionary (de.wiktionary.org, /wiki/<word>).
 * The app's URLs stay as written: the JVM's proxy setting (http.proxyHost, http.proxyPort)
 * sends their requests here, and the path tells the two apart. It answers from two files:
 * map.osm (a few streets) and wiktionary.txt (words, each with a meaning that links others).
 * Start it by hand with: java stubs/de/garbetix/geocrosswords/stubs/ServerStub.java [port] [folder]
 */
package de.garbetix.geocrosswords.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Small HTTP server that answers the OpenStreetMap API's map call and Wiktionary's word pages.
 */
public class ServerStub {

    private static final Pattern LINK = Pattern.compile("\\[\\[([^\\]|]+)(?:\\|([^\\]]*))?\\]\\]");

    private final HttpServer server;
    private final NodeList osmNodes;
    private final NodeList osmWays;
    private final Map<String, String> meanings = new HashMap<String, String>();

    /**
     * Reads the two data files and starts listening.
     * @param folder Folder with map.osm and wiktionary.txt.
     * @param port Port on this machine, 0 for any free one.
     */
    public ServerStub(File folder, int port) throws Exception {
        Element osm = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(folder, "map.osm")).getDocumentElement();
        osmNodes = osm.getElementsByTagName("node");
        osmWays = osm.getElementsByTagName("way");
        for (String line : Files.readAllLines(new File(folder, "wiktionary.txt").toPath(), StandardCharsets.UTF_8)) {
            int eq = line.indexOf(" = ");
            if (!line.startsWith("#") && eq > 0) {
                meanings.put(line.substring(0, eq), line.substring(eq + 3));
            }
        }
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/api/0.6/map", this::map);
        server.createContext("/wiki/", this::wiki);
        server.start();
    }

    /**
     * Starts a stand-in on a free port and points the JVM's HTTP proxy setting at it.
     * @param folder Folder with the data files.
     * @return The running stand-in.
     */
    public static ServerStub startAsProxy(File folder) throws Exception {
        ServerStub stub = new ServerStub(folder, 0);
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(stub.getPort()));
        return stub;
    }

    /**
     * @return The port it listens on.
     */
    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Stops listening.
     */
    public void stop() {
        server.stop(0);
    }

    /** The OSM API's map call: nodes in the box, ways touching it and all nodes of those ways. */
    private void map(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null || !query.startsWith("bbox=") || query.substring(5).split(",").length != 4) {
            send(exchange, 400, "text/plain", "bbox=minLon,minLat,maxLon,maxLat expected");
            return;
        }
        String[] box = query.substring(5).split(",");
        double minLon = Double.parseDouble(box[0]), minLat = Double.parseDouble(box[1]);
        double maxLon = Double.parseDouble(box[2]), maxLat = Double.parseDouble(box[3]);
        Set<String> inside = new HashSet<String>();
        for (int i = 0; i < osmNodes.getLength(); i++) {
            Element n = (Element) osmNodes.item(i);
            double lat = Double.parseDouble(n.getAttribute("lat"));
            double lon = Double.parseDouble(n.getAttribute("lon"));
            if (lat >= minLat && lat <= maxLat && lon >= minLon && lon <= maxLon) {
                inside.add(n.getAttribute("id"));
            }
        }
        Set<String> needed = new HashSet<String>(inside);
        StringBuilder ways = new StringBuilder();
        for (int i = 0; i < osmWays.getLength(); i++) {
            Element way = (Element) osmWays.item(i);
            NodeList refs = way.getElementsByTagName("nd");
            boolean touches = false;
            for (int j = 0; j < refs.getLength(); j++) {
                touches |= inside.contains(((Element) refs.item(j)).getAttribute("ref"));
            }
            if (touches) {
                ways.append(" <way id=\"").append(way.getAttribute("id")).append("\">\n");
                for (int j = 0; j < refs.getLength(); j++) {
                    String ref = ((Element) refs.item(j)).getAttribute("ref");
                    needed.add(ref);
                    ways.append("  <nd ref=\"").append(ref).append("\"/>\n");
                }
                NodeList tags = way.getElementsByTagName("tag");
                for (int j = 0; j < tags.getLength(); j++) {
                    Element tag = (Element) tags.item(j);
                    ways.append("  <tag k=\"").append(tag.getAttribute("k")).append("\" v=\"")
                            .append(tag.getAttribute("v")).append("\"/>\n");
                }
                ways.append(" </way>\n");
            }
        }
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<osm version=\"0.6\">\n");
        out.append(" <bounds minlat=\"").append(minLat).append("\" minlon=\"").append(minLon)
                .append("\" maxlat=\"").append(maxLat).append("\" maxlon=\"").append(maxLon).append("\"/>\n");
        for (int i = 0; i < osmNodes.getLength(); i++) {
            Element n = (Element) osmNodes.item(i);
            if (needed.contains(n.getAttribute("id"))) {
                out.append(" <node id=\"").append(n.getAttribute("id")).append("\" lat=\"").append(n.getAttribute("lat"))
                        .append("\" lon=\"").append(n.getAttribute("lon")).append("\"/>\n");
            }
        }
        send(exchange, 200, "text/xml", out.append(ways).append("</osm>\n").toString());
    }

    /** A Wiktionary word page: its first meaning, with links written as the wiki writes them. */
    private void wiki(HttpExchange exchange) throws IOException {
        String word = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(6), StandardCharsets.UTF_8);
        String meaning = meanings.get(word);
        if (meaning == null) {
            send(exchange, 404, "text/html", "<html><body>Dieser Eintrag existiert noch nicht!</body></html>\n");
            return;
        }
        Matcher m = LINK.matcher(meaning);
        StringBuffer html = new StringBuffer();
        while (m.find()) {
            String target = m.group(1);
            String text = m.group(2) == null ? target : m.group(2);
            m.appendReplacement(html, Matcher.quoteReplacement("<a href=\"/wiki/"
                    + URLEncoder.encode(target, StandardCharsets.UTF_8) + "\" title=\"" + target + "\">" + text + "</a>"));
        }
        m.appendTail(html);
        send(exchange, 200, "text/html; charset=UTF-8", "<html><head><title>" + word + " – Wiktionary</title></head><body>\n"
                + "<div id=\"bodyContent\">\n"
                + "<h2>" + word + " (Deutsch)</h2>\n"
                + "<p title=\"Sinn und Bezeichnetes (Semantik)\"><i>Bedeutungen:</i></p>\n"
                + "<dl>\n<dd>[1] " + html + "</dd>\n</dl>\n"
                + "<h4>Übersetzungen</h4>\n"
                + "</div>\n</body></html>\n");
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Runs the stand-in until it is stopped.
     * @param args Port (8080 if none) and data folder (stubs if none).
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ServerStub stub = new ServerStub(new File(args.length > 1 ? args[1] : "stubs"), port);
        System.out.println("Stand-in for the OSM API and Wiktionary on port " + stub.getPort()
                + "; run the app with -Dhttp.proxyHost=localhost -Dhttp.proxyPort=" + stub.getPort());
    }
}
