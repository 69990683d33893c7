// Stand-in for the push portal's news and banner service (SOAP checkUpdates) and the file server of
// its banner and news packages, for the tests and the start command; part of the stand-in server
// program, not the real service.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * POST /news/checkUpdates takes the app's QueryUpdatesRequest (a list type "banner" or "news" and
 * its content: the batch id the app shows, or the time of its newest news) and answers the
 * banners of the current batch when the app has another one, and the news changed after that
 * time. GET /news/files/&lt;name&gt; serves the zip packages the answer lists, with their MD5 in the
 * answer: a banner's image zip holds default/banner_p.png, a content or news zip
 * &lt;language|default&gt;/main.html.
 */
public final class NewsServer implements HttpHandler {
    public static final String CHECK_URL = StandInServer.BASE + "/news/checkUpdates";
    static final String FILES = "/news/files/";
    /** The time format of the news dates, in and out. */
    public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss Z";

    /** A banner to publish: its image (for every language) and, for cmd "file", its content pages. */
    public static final class Banner {
        final int id;
        final String cmd;
        final String url;
        final byte[] image;
        final Map<String, String> pages = new LinkedHashMap<>();

        /** @param cmd "file", "url", "system" or "none"; url is the link of "url"/"system" */
        public Banner(int id, String cmd, String url, byte[] image) {
            this.id = id;
            this.cmd = cmd;
            this.url = url;
            this.image = image;
        }

        /** The content page of a cmd "file" banner ("default" or a language). */
        public Banner page(String language, String html) {
            pages.put(language, html);
            return this;
        }
    }

    /** A news item: title and subtitle per language ("en", "zh-Hans", "zh-Hant"), both non-empty. */
    public static final class News {
        final int id;
        final String cmd;
        final String url;
        final Map<String, String[]> texts = new LinkedHashMap<>();
        final Map<String, String> pages = new LinkedHashMap<>();
        String status = "Added";
        Date date;
        String file;

        public News(int id, String cmd, String url) {
            this.id = id;
            this.cmd = cmd;
            this.url = url;
        }

        public News text(String language, String title, String subTitle) {
            texts.put(language, new String[] { title, subTitle });
            return this;
        }

        /** The page of a cmd "file" item ("default" or a language). */
        public News page(String language, String html) {
            pages.put(language, html);
            return this;
        }
    }

    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, String> checksums = new ConcurrentHashMap<>();
    private final Set<String> corrupted = ConcurrentHashMap.newKeySet();
    private final List<String> checks = new CopyOnWriteArrayList<>();
    private final List<String> downloads = new CopyOnWriteArrayList<>();
    private final Map<Integer, News> news = new ConcurrentHashMap<>();
    private volatile List<Banner> banners = List.of();
    private volatile String[] bannerFiles = new String[0];
    private volatile int batchId;
    private volatile Date bannerDate = new Date();
    private int version;

    /** Replaces the banners by a new batch; returns its id. */
    public synchronized int publishBanners(Banner... list) {
        batchId++;
        bannerDate = new Date();
        String[] names = new String[list.length * 2];
        for (int i = 0; i < list.length; i++) {
            Banner banner = list[i];
            String prefix = "banner" + banner.id + "_b" + batchId;
            names[2 * i] = store(prefix + "_image.zip", zip(Map.of("default", banner.image), "banner_p.png"));
            if ("file".equalsIgnoreCase(banner.cmd)) {
                names[2 * i + 1] = store(prefix + "_content.zip", zip(pages(banner.pages), "main.html"));
            }
        }
        bannerFiles = names;
        banners = List.of(list);
        return batchId;
    }

    public int batchId() {
        return batchId;
    }

    /** Adds or updates a news item; it is dated now. */
    public synchronized void putNews(News item) {
        item.status = news.containsKey(item.id) ? "Updated" : "Added";
        item.date = later();
        if ("file".equalsIgnoreCase(item.cmd)) {
            item.file = store("news" + item.id + "_v" + (++version) + ".zip", zip(pages(item.pages), "main.html"));
        }
        news.put(item.id, item);
    }

    /** Withdraws a news item: it is answered as Removed, dated now. */
    public synchronized void removeNews(int id) {
        News item = news.get(id);
        if (item != null) {
            item.status = "Removed";
            item.date = later();
        }
    }

    /** From now on the file of this URL is served with other bytes than its listed MD5 says. */
    public void corrupt(String url) {
        corrupted.add(url.substring(url.lastIndexOf('/') + 1));
    }

    /** The URLs of the packages listed for banners (image, then content or null, per banner). */
    public List<String> bannerFileUrls() {
        List<String> urls = new ArrayList<>();
        for (String name : bannerFiles) {
            urls.add(name == null ? null : url(name));
        }
        return urls;
    }

    /** The package URL of a cmd "file" news item, or null. */
    public String newsFileUrl(int id) {
        News item = news.get(id);
        return item == null || item.file == null ? null : url(item.file);
    }

    /** "type:content" of each checkUpdates request, oldest first. */
    public List<String> checks() {
        return new ArrayList<>(checks);
    }

    /** The file names served so far, oldest first. */
    public List<String> downloads() {
        return new ArrayList<>(downloads);
    }

    public synchronized void reset() {
        files.clear();
        checksums.clear();
        corrupted.clear();
        checks.clear();
        downloads.clear();
        news.clear();
        banners = List.of();
        bannerFiles = new String[0];
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith(FILES) && "GET".equals(exchange.getRequestMethod())) {
            file(exchange, path.substring(FILES.length()));
        } else if (path.equals("/news/checkUpdates") && "POST".equals(exchange.getRequestMethod())) {
            checkUpdates(exchange);
        } else {
            StandInServer.send(exchange, 404, "text/plain", "");
        }
    }

    private void file(HttpExchange exchange, String name) throws IOException {
        byte[] bytes = files.get(name);
        if (bytes == null) {
            StandInServer.send(exchange, 404, "text/plain", "");
            return;
        }
        if (corrupted.contains(name)) {
            bytes = bytes.clone();
            bytes[bytes.length / 2] ^= 0x55;
        }
        downloads.add(name);
        StandInServer.send(exchange, 200, "application/zip", bytes);
    }

    private void checkUpdates(HttpExchange exchange) throws IOException {
        Document request;
        try {
            request = StandInServer.xml(StandInServer.body(exchange));
        } catch (Exception e) {
            answer(exchange, "1:malformed request", "");
            return;
        }
        if (request.getElementsByTagName("QueryUpdatesRequest").getLength() == 0) {
            answer(exchange, "2:no QueryUpdatesRequest", "");
            return;
        }
        StringBuilder lists = new StringBuilder();
        NodeList requested = request.getElementsByTagName("list");
        for (int i = 0; i < requested.getLength(); i++) {
            org.w3c.dom.Element list = (org.w3c.dom.Element) requested.item(i);
            String type = text(list, "type");
            String content = text(list, "content");
            checks.add(type + ":" + content);
            if ("banner".equalsIgnoreCase(type)) {
                lists.append(bannerList(content));
            } else if ("news".equalsIgnoreCase(type)) {
                lists.append(newsList(content));
            }
        }
        answer(exchange, "0:OK", lists.toString());
    }

    /** The current batch unless the app has it already (then no items). */
    private synchronized String bannerList(String appBatch) {
        StringBuilder items = new StringBuilder();
        if (!String.valueOf(batchId).equals(appBatch == null ? "" : appBatch.trim())) {
            String date = format(bannerDate);
            for (int i = 0; i < banners.size(); i++) {
                Banner banner = banners.get(i);
                String image = bannerFiles[2 * i];
                String content = bannerFiles[2 * i + 1];
                items.append("<item>").append(element("id", String.valueOf(banner.id)))
                        .append(element("cmd", banner.cmd))
                        .append(element("path", url(image)))
                        .append(element("url", banner.url))
                        .append(content == null ? "" : element("file", url(content)))
                        .append(element("checksum", checksums.get(image)))
                        .append(content == null ? "" : element("fileChecksum", checksums.get(content)))
                        .append(element("date", date))
                        .append("</item>");
            }
        }
        return "<list><type>banner</type><head>" + batchId + "</head><items>" + items + "</items></list>";
    }

    /** The news changed after the app's time; the head is the newest change time. */
    private synchronized String newsList(String appTime) {
        Date since = parse(appTime);
        Date newest = since;
        StringBuilder items = new StringBuilder();
        List<News> all = new ArrayList<>(news.values());
        all.sort((a, b) -> a.date.compareTo(b.date));
        for (News item : all) {
            if (!item.date.after(since)) {
                continue;
            }
            newest = item.date;
            items.append("<item>").append(element("id", String.valueOf(item.id)))
                    .append(element("status", item.status))
                    .append(element("cmd", item.cmd))
                    .append(element("url", item.url))
                    .append(item.file == null ? "" : element("file", url(item.file)))
                    .append(item.file == null ? "" : element("filechecksum", checksums.get(item.file)))
                    .append(element("date", format(item.date)))
                    .append("<msgs>");
            for (Map.Entry<String, String[]> text : item.texts.entrySet()) {
                items.append("<msg>").append(element("language", text.getKey()))
                        .append(element("title", text.getValue()[0]))
                        .append(element("sub", text.getValue()[1])).append("</msg>");
            }
            items.append("</msgs></item>");
        }
        return "<list><type>news</type><head>" + format(newest) + "</head><items>" + items + "</items></list>";
    }

    private static void answer(HttpExchange exchange, String code, String lists) throws IOException {
        StandInServer.send(exchange, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<checkUpdatesResponse xmlns=\"http://pushportal.wifi.ixtetor.com/\">"
                + "<QueryUpdatesResponse xmlns=\"\"><code>" + code + "</code><lists>" + lists + "</lists>"
                + "</QueryUpdatesResponse></checkUpdatesResponse></soap:Body></soap:Envelope>");
    }

    private String store(String name, byte[] bytes) {
        files.put(name, bytes);
        checksums.put(name, StandInServer.md5(bytes));
        return name;
    }

    /** News dates have whole seconds; each change gets a second later than the one before. */
    private Date later() {
        long now = System.currentTimeMillis() / 1000 * 1000;
        long last = 0;
        for (News item : news.values()) {
            last = Math.max(last, item.date.getTime());
        }
        return new Date(Math.max(now, last + 1000));
    }

    private static Map<String, byte[]> pages(Map<String, String> pages) {
        Map<String, byte[]> bytes = new LinkedHashMap<>();
        pages.forEach((language, html) -> bytes.put(language, html.getBytes(StandardCharsets.UTF_8)));
        return bytes;
    }

    private static byte[] zip(Map<String, byte[]> perLanguage, String fileName) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> entry : perLanguage.entrySet()) {
                zip.putNextEntry(new ZipEntry(entry.getKey() + "/" + fileName));
                zip.write(entry.getValue());
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private static String url(String name) {
        return StandInServer.BASE + FILES + name;
    }

    private static String format(Date date) {
        return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(date);
    }

    /** The app's time, or the epoch if it sent none or one that does not parse. */
    private static Date parse(String time) {
        try {
            return new SimpleDateFormat(TIME_FORMAT, Locale.US).parse(time.trim());
        } catch (ParseException | NullPointerException e) {
            return new Date(0);
        }
    }

    private static String text(org.w3c.dom.Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }

    /** Empty values are left out: the app reads an empty element as no value. */
    private static String element(String name, String value) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        return "<" + name + ">" + StandInServer.escape(value) + "</" + name + ">";
    }
}
