// Replacement for the BukkitDev site (http://dev.bukkit.org/server-mods), not the real one: a small
// HTTP server that makes every page from a folder of projects at each request. Each sub-folder is a
// project: its name is the display name, its slug that name in lower case with everything but
// letters and digits removed, and its .jar and .zip files are its releases, newest (by modification
// time) first. It answers whatever host a request names, so a JVM reaches it through the standard
// proxy settings: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
//   java -cp bukkit-standin.jar bukkitdev.BukkitDevServer <projects folder> <port> [page size]
package bukkitdev;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BukkitDevServer implements HttpHandler {

    private final File projects;
    private final int  pageSize;

    public static void main(String[] args) throws IOException {

        if (args.length < 2) {
            System.out.println("Usage: java -cp bukkit-standin.jar bukkitdev.BukkitDevServer <projects folder> <port> [page size]");
            return;
        }
        HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]), args.length > 2 ? Integer.parseInt(args[2]) : 20);
        System.out.println("BukkitDev replacement serving " + args[0] + " on 127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * Starts the replacement on 127.0.0.1; port 0 takes a free port.
     */
    public static HttpServer start(File projects, int port, int pageSize) throws IOException {

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new BukkitDevServer(projects, pageSize));
        server.start();
        return server;
    }

    public BukkitDevServer(File projects, int pageSize) {

        this.projects = projects;
        this.pageSize = pageSize;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {

        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String[] parts = path.split("/");
        File project = parts.length > 3 && parts[1].equals("media") ? findProject(parts[3]) : parts.length > 2 ? findProject(parts[2]) : null;
        String body = null;
        File download = null;

        if (path.equals("/server-mods") || path.equals("/server-mods/")) {
            String query = exchange.getRequestURI().getQuery();
            body = listing(query != null && query.startsWith("page=") ? Integer.parseInt(query.substring(5)) : 1);
        } else if (project != null && parts[1].equals("server-mods")) {
            String link = base + "/server-mods/" + slug(project.getName()) + "/";
            if (parts.length == 3) {
                body = "<html><body><h1>" + project.getName() + "</h1><a href=\"" + link + "files.rss\">Files</a></body></html>\n";
            } else if (parts.length == 4 && parts[3].equals("files.rss")) {
                body = feed(project, link);
            } else if (parts.length == 5 && parts[3].equals("files") && isRelease(new File(project, parts[4]))) {
                body = "<ul>\n<li class=\"user-action user-action-download\"><a href=\"" + base + "/media/files/" + slug(project.getName()) + "/" + parts[4] + "\">Download</a></li>\n</ul>\n";
            }
        } else if (project != null && parts.length == 5 && parts[1].equals("media") && parts[2].equals("files") && isRelease(new File(project, parts[4]))) {
            download = new File(project, parts[4]);
        }

        byte[] bytes = download != null ? Files.readAllBytes(download.toPath()) : body != null ? body.getBytes("UTF-8") : "Not found\n".getBytes("UTF-8");
        int status = download != null || body != null ? 200 : 404;
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + status);
        exchange.getResponseHeaders().set("Content-Type", download != null ? "application/octet-stream" : "text/html; charset=utf-8");
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
        exchange.close();
    }

    private String listing(int page) {

        List<File> all = projects();
        int pageCount = Math.max(1, (all.size() + pageSize - 1) / pageSize);
        StringBuilder html = new StringBuilder("<html><body>\n<ul class=\"listing-pagination\">\n<li class=\"listing-pagination-pages-total\">\n");
        html.append("<a href=\"/server-mods/?page=" + pageCount + "\">" + pageCount + "</a></li>");
        // The last page has no link to a next one.
        html.append(page < pageCount ? "<li class=\"listing-pagination-pages-next\"><a href=\"/server-mods/?page=" + (page + 1) + "\">Next</a></li>\n</ul>\n" : "\n</ul>\n");
        html.append("<table>\n<tr class=\"odd row-joined-to-next\">\n");
        for (File project : all.subList(Math.min(all.size(), (page - 1) * pageSize), Math.min(all.size(), page * pageSize))) {
            html.append("<td class=\"col-project\"><h2><a href=\"/server-mods/" + slug(project.getName()) + "/\">" + project.getName().replace("&", "&amp;") + "</a></h2></td>\n");
        }
        return html.append("</tr>\n</table>\n</body></html>\n").toString();
    }

    private String feed(File project, String link) {

        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<rss version=\"2.0\"><channel><title>" + project.getName().replace("&", "&amp;") + "</title><link>" + link + "</link>\n");
        for (File release : releases(project)) {
            xml.append("<item><title>" + release.getName().substring(0, release.getName().lastIndexOf('.')) + "</title><link>" + link + "files/" + release.getName() + "/</link></item>\n");
        }
        return xml.append("</channel></rss>\n").toString();
    }

    private List<File> projects() {

        List<File> list = new ArrayList<File>();
        File[] files = projects.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.isDirectory()) {
                list.add(file);
            }
        }
        Collections.sort(list, new Comparator<File>() {

            @Override
            public int compare(File first, File second) {

                return first.getName().compareToIgnoreCase(second.getName());
            }
        });
        return list;
    }

    private File findProject(String slug) {

        for (File project : projects()) {
            if (slug(project.getName()).equalsIgnoreCase(slug)) {
                return project;
            }
        }
        return null;
    }

    private static List<File> releases(File project) {

        List<File> list = new ArrayList<File>();
        for (File file : project.listFiles()) {
            if (isRelease(file)) {
                list.add(file);
            }
        }
        Collections.sort(list, new Comparator<File>() {

            @Override
            public int compare(File first, File second) {

                return Long.compare(second.lastModified(), first.lastModified());
            }
        });
        return list;
    }

    private static boolean isRelease(File file) {

        return file.isFile() && (file.getName().endsWith(".jar") || file.getName().endsWith(".zip"));
    }

    private static String slug(String name) {

        return name.toLowerCase().replaceAll("[^a-z0-9]", "");
    }

}
