// Stands in for the app's servers (study-planner, app-server, api, backend, service, lesson-service
// and app.example): accounts, profiles, avatars, backups, transaction logs, motivational phrases,
// /loadApp, and the licence server, which refuses every activation and purchase and never reports
// a future expiry. All data lives in memory. Start: java stubs/server/StandInServer.java [port]
// (default 8765); point the app at it with -Ddarsyar.server=http://127.0.0.1:PORT.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

    static final String[] PHRASES_FA = {
            "موفقیت مجموع تلاش‌های کوچکی است که هر روز تکرار می‌شوند.",
            "امروز همان فردایی است که دیروز نگرانش بودی؛ از آن بهترین استفاده را ببر.",
            "هر صفحه‌ای که امروز می‌خوانی، یک قدم به هدفت نزدیک‌ترت می‌کند.",
            "برای شروع لازم نیست عالی باشی، ولی برای عالی شدن باید شروع کنی.",
            "سختی‌های امروز، قدرت فردای توست.",
            "نظم، پلی است میان هدف‌ها و دستاوردها.",
            "کسی که از یک قدم کوچک نترسد، راه‌های بزرگ را طی می‌کند."};
    static final String[] PHRASES_EN = {
            "Success is the sum of small efforts, repeated day in and day out.",
            "You don't have to be great to start, but you have to start to be great.",
            "Discipline is the bridge between goals and accomplishment."};
    /** Modules sold for supply: id -> {Persian name, price in toman}. */
    static final Map<Integer, String[]> MODULES = Map.of(
            1, new String[]{"فعال‌سازی کامل برنامه", "50000"},
            2, new String[]{"همه گزارش‌ها", "20000"},
            3, new String[]{"پشتیبان‌گیری", "10000"},
            4, new String[]{"یادداشت‌ها", "10000"},
            5, new String[]{"تایمر", "10000"});

    static class User {
        int id, supply;
        Integer course;
        String name, mob, mail, salt, passHash, referralCode, avatar = "", expiry = "";
        final Map<String, byte[]> avatars = new HashMap<>();
        final List<String[]> transactions = new ArrayList<>(); // {description, amount, date, token}
        final List<String[]> backups = new ArrayList<>();      // {id, date, time, data}
    }

    private final int requestedPort;
    private HttpServer http;
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextBackupId = 1;

    public StandInServer(int port) {
        requestedPort = port;
    }

    public static void main(String[] args) {
        StandInServer s = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        s.start();
        System.out.println("Stand-in server on http://127.0.0.1:" + s.getPort()
                + "  (run the app with -Ddarsyar.server=http://127.0.0.1:" + s.getPort() + ")");
    }

    public void start() {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) parseMultipart(body, type, p, files);
            else parseForm(new String(body, StandardCharsets.UTF_8), p);
            boolean en = "En".equals(p.get("language"));
            User u = tokens.get(p.getOrDefault("token", ""));
            if (path.startsWith("/incsupply/") || path.startsWith("/packageList/")) {
                page(ex, tokens.get(path.substring(path.lastIndexOf('/') + 1)), en);
                return;
            }
            switch (path) {
                case "/user/register": register(ex, p, en); return;
                case "/user/login": login(ex, p, en); return;
                case "/user/img": avatarImage(ex, p); return;
                case "/getMotivationalPhrase":
                    String[] list = en ? PHRASES_EN : PHRASES_FA;
                    send(ex, "text/plain", list[random.nextInt(list.length)].getBytes(StandardCharsets.UTF_8));
                    return;
                case "/loadApp": loadApp(ex, p, u); return;
            }
            if (u == null) {
                reply(ex, false, "INVALID_TOKEN", en ? "Please log in again." : "لطفاً دوباره وارد حساب کاربری شوید.");
                return;
            }
            switch (path) {
                case "/user/getForEditProfile": send(ex, "application/json", userJson(u).getBytes(StandardCharsets.UTF_8)); return;
                case "/user/editProfile": editProfile(ex, p, u, en); return;
                case "/user/changePassword": changePassword(ex, p, u, en); return;
                case "/user/changeAvatar": changeAvatar(ex, files.get("avatar"), u, en); return;
                case "/user/getExpiryDateTime": reply(ex, true, u.expiry, ""); return;
                case "/transactionLog/getList": transactions(ex, parseInt(p.get("page")), u); return;
                case "/user/activeAccount":
                    log(u, (en ? "Market purchase (" : "خرید از بازار (") + p.get("market") + (en ? "): not confirmed" : "): تأیید نشد"), 0, p.get("trToken"));
                    reply(ex, false, "", en ? "The market did not confirm this purchase; the account was not activated." : "خرید شما از سوی بازار تأیید نشد و حساب فعال نشد.");
                    return;
                case "/product/getmodule": getModule(ex, p, en); return;
                case "/product/buymodule": buyModule(ex, p, u, en); return;
                case "/user/getsupply": send(ex, "text/plain", String.valueOf(u.supply).getBytes(StandardCharsets.UTF_8)); return;
                case "/create_backup": createBackup(ex, p, u, en); return;
                case "/get_latest_backup_summary": latestBackup(ex, u, en); return;
                case "/get_backup_data": backupData(ex, p, u, en); return;
            }
            send(ex, 404, "text/plain", ("No such service: " + path).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- accounts ----

    private void register(HttpExchange ex, Map<String, String> p, boolean en) throws IOException {
        String name = p.getOrDefault("name", "").trim(), mob = p.getOrDefault("mob", "").trim(), pass = p.getOrDefault("pass", "");
        if (name.isEmpty() || normMobile(mob) == null) {
            reply(ex, false, "", en ? "Name and a valid mobile number are required." : "نام و شماره موبایل معتبر لازم است.");
        } else if (pass.length() < 6) {
            reply(ex, false, "", en ? "The password must have at least 6 characters." : "رمز عبور باید دست‌کم ۶ حرف باشد.");
        } else if (find(mob) != null) {
            reply(ex, false, "", en ? "This mobile number is already registered." : "این شماره موبایل قبلاً ثبت شده است.");
        } else {
            User u = new User();
            u.id = users.size() + 1;
            u.name = name;
            u.mob = mob;
            u.course = parseInt(p.get("courseId"));
            setPassword(u, pass);
            u.referralCode = "DY" + (10000 + u.id);
            users.add(u);
            reply(ex, true, userJson(u, newToken(u)), "");
        }
    }

    private void login(HttpExchange ex, Map<String, String> p, boolean en) throws IOException {
        User u = find(p.getOrDefault("mob", "").trim());
        if (u == null || !hash(u.salt, p.getOrDefault("pass", "")).equals(u.passHash))
            reply(ex, false, "", en ? "Wrong mobile number, e-mail or password." : "شماره موبایل، ایمیل یا رمز عبور اشتباه است.");
        else
            reply(ex, true, userJson(u, newToken(u)), "");
    }

    private void editProfile(HttpExchange ex, Map<String, String> p, User u, boolean en) throws IOException {
        String name = p.getOrDefault("name", "").trim(), mob = p.getOrDefault("mob", "").trim(), mail = p.getOrDefault("mail", "").trim();
        User other = find(mob), otherMail = mail.isEmpty() ? null : find(mail);
        if (name.isEmpty() || normMobile(mob) == null)
            reply(ex, false, "", en ? "Name and a valid mobile number are required." : "نام و شماره موبایل معتبر لازم است.");
        else if ((other != null && other != u) || (otherMail != null && otherMail != u))
            reply(ex, false, "", en ? "This mobile number or e-mail belongs to another account." : "این شماره موبایل یا ایمیل متعلق به حساب دیگری است.");
        else {
            u.name = name;
            u.mob = mob;
            u.mail = mail.isEmpty() ? null : mail;
            u.course = parseInt(p.get("courseId"));
            reply(ex, true, "", "");
        }
    }

    private void changePassword(HttpExchange ex, Map<String, String> p, User u, boolean en) throws IOException {
        String newPass = p.getOrDefault("newPass", "");
        if (!hash(u.salt, p.getOrDefault("oldPass", "")).equals(u.passHash))
            reply(ex, false, "", en ? "The current password is wrong." : "رمز عبور فعلی اشتباه است.");
        else if (newPass.length() < 6)
            reply(ex, false, "", en ? "The new password must have at least 6 characters." : "رمز عبور جدید باید دست‌کم ۶ حرف باشد.");
        else if (!newPass.equals(p.get("confirmPass")))
            reply(ex, false, "", en ? "The new password and its confirmation differ." : "رمز عبور جدید با تکرار آن یکسان نیست.");
        else {
            setPassword(u, newPass);
            reply(ex, true, "", "");
        }
    }

    private void changeAvatar(HttpExchange ex, byte[] image, User u, boolean en) throws IOException {
        if (image == null || image.length == 0) {
            reply(ex, false, "", en ? "No image was received." : "تصویری دریافت نشد.");
            return;
        }
        u.avatar = u.id + "_" + Long.toHexString(random.nextLong() & Long.MAX_VALUE) + ".jpg";
        u.avatars.put(u.avatar, image);
        reply(ex, true, u.avatar, "");
    }

    /** GET /user/img?i=userId&w=width&a=avatarName: the stored bytes, scaled down to w if wider. */
    private void avatarImage(HttpExchange ex, Map<String, String> p) throws IOException {
        Integer id = parseInt(p.get("i"));
        User u = id != null && id >= 1 && id <= users.size() ? users.get(id - 1) : null;
        byte[] img = u == null ? null : u.avatars.get(p.getOrDefault("a", ""));
        if (img == null) {
            send(ex, 404, "text/plain", "no image".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Integer w = parseInt(p.get("w"));
        try {
            java.awt.image.BufferedImage src = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(img));
            if (src != null && w != null && w > 0 && src.getWidth() > w) {
                int h = Math.max(1, src.getHeight() * w / src.getWidth());
                java.awt.image.BufferedImage dst = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_ARGB);
                java.awt.Graphics2D g = dst.createGraphics();
                g.setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION, java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                g.drawImage(src, 0, 0, w, h, null);
                g.dispose();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                javax.imageio.ImageIO.write(dst, "png", out);
                img = out.toByteArray();
            }
        } catch (IOException | RuntimeException ignored) {
            // bytes that no reader decodes are served as uploaded
        }
        boolean png = img.length > 3 && img[1] == 'P' && img[2] == 'N' && img[3] == 'G';
        send(ex, png ? "image/png" : "image/jpeg", img);
    }

    // ---- licence, supply, transactions ----

    private void loadApp(HttpExchange ex, Map<String, String> p, User u) throws IOException {
        String token = p.getOrDefault("token", "");
        String inner;
        if (u == null && !token.isEmpty()) inner = envelope(false, "INVALID_TOKEN", "");
        else inner = envelope(true, "{" + (u == null ? "" : "\"e\":" + q(u.expiry) + ",\"r\":" + q(u.referralCode) + ",")
                + "\"ad\":1,\"adr\":1}", "");
        String json = "{\"messageType\":0,\"message\":\"\",\"accessDenied\":0,\"adsTypeService\":0,\"data\":" + q(inner) + "}";
        send(ex, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private void getModule(HttpExchange ex, Map<String, String> p, boolean en) throws IOException {
        Integer id = parseInt(p.get("modulesId"));
        String[] m = id == null ? null : MODULES.get(id);
        if (m == null) reply(ex, false, "", en ? "No such module." : "این بخش وجود ندارد.");
        else reply(ex, true, "{\"pn\":" + q(m[0]) + ",\"p\":" + q(m[1]) + "}", "");
    }

    private void buyModule(HttpExchange ex, Map<String, String> p, User u, boolean en) throws IOException {
        Integer id = parseInt(p.get("modulesId"));
        String[] m = id == null ? null : MODULES.get(id);
        if (m == null) {
            reply(ex, false, "", en ? "No such module." : "این بخش وجود ندارد.");
            return;
        }
        log(u, (en ? "Buying " : "خرید ") + m[0] + (en ? ": not done" : ": انجام نشد"), Integer.parseInt(m[1]), "");
        reply(ex, false, "", en ? "The purchase was not done; your supply is unchanged." : "خرید انجام نشد و موجودی شما تغییری نکرد.");
    }

    /** Newest first; with a page number, only that page of 10. */
    private void transactions(HttpExchange ex, Integer page, User u) throws IOException {
        StringBuilder sb = new StringBuilder("[");
        int end = u.transactions.size() - (page == null ? 0 : Math.max(page - 1, 0) * 10);
        for (int i = end - 1; i >= (page == null ? 0 : Math.max(end - 10, 0)); i--) {
            String[] t = u.transactions.get(i);
            if (sb.length() > 1) sb.append(',');
            sb.append("{\"de\":").append(q(t[0])).append(",\"a\":").append(t[1])
                    .append(",\"d\":").append(q(t[2])).append(",\"t\":").append(q(t[3])).append('}');
        }
        send(ex, "application/json", sb.append(']').toString().getBytes(StandardCharsets.UTF_8));
    }

    private void log(User u, String description, int amount, String token) {
        String[] now = now();
        u.transactions.add(new String[]{description, String.valueOf(amount), now[0] + " " + now[1], token == null ? "" : token});
    }

    // ---- backups ----

    private void createBackup(HttpExchange ex, Map<String, String> p, User u, boolean en) throws IOException {
        String data = p.getOrDefault("data", "").trim();
        if (!data.startsWith("{") || !data.endsWith("}")) {
            reply(ex, false, "", en ? "The backup data is not valid." : "اطلاعات پشتیبان معتبر نیست.");
            return;
        }
        String[] now = now();
        u.backups.add(new String[]{String.valueOf(nextBackupId++), now[0], now[1], data});
        reply(ex, true, "", "");
    }

    private void latestBackup(HttpExchange ex, User u, boolean en) throws IOException {
        if (u.backups.isEmpty()) {
            reply(ex, false, "", en ? "There is no backup of your data on the server." : "هیچ پشتیبانی از اطلاعات شما روی سرور نیست.");
            return;
        }
        String[] b = u.backups.get(u.backups.size() - 1);
        reply(ex, true, "{\"i\":" + b[0] + ",\"d\":" + q(b[1]) + ",\"t\":" + q(b[2]) + "}", "");
    }

    private void backupData(HttpExchange ex, Map<String, String> p, User u, boolean en) throws IOException {
        for (String[] b : u.backups)
            if (b[0].equals(p.get("backupId"))) {
                send(ex, "application/json", b[3].getBytes(StandardCharsets.UTF_8));
                return;
            }
        reply(ex, false, "", en ? "Backup not found." : "پشتیبان پیدا نشد.");
    }

    /** The page the app opens in a browser to raise the supply or buy a package. */
    private void page(HttpExchange ex, User u, boolean en) throws IOException {
        String text = u == null ? "لطفاً ابتدا وارد حساب کاربری شوید."
                : "موجودی شما: " + u.supply + " تومان. پرداخت در این سرور جایگزین انجام نمی‌شود.";
        send(ex, "text/html", ("<!DOCTYPE html><html dir=\"rtl\"><head><meta charset=\"utf-8\"></head><body><p>"
                + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    // ---- helpers ----

    private User find(String mobOrMail) {
        String mob = normMobile(mobOrMail);
        for (User u : users)
            if ((mob != null && mob.equals(normMobile(u.mob))) || (u.mail != null && u.mail.equalsIgnoreCase(mobOrMail)))
                return u;
        return null;
    }

    /** 09121234567, +989121234567 and 00989121234567 all give 9121234567; anything else null. */
    static String normMobile(String mob) {
        Matcher m = Pattern.compile("^(?:0098|\\+98|0)(9[0-9]{9})$").matcher(mob == null ? "" : mob);
        return m.matches() ? m.group(1) : null;
    }

    private String newToken(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u);
        return t;
    }

    private void setPassword(User u, String pass) {
        u.salt = Long.toHexString(random.nextLong());
        u.passHash = hash(u.salt, pass);
    }

    static String hash(String salt, String pass) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((salt + ":" + pass).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String userJson(User u) {
        return userJson(u, null);
    }

    private String userJson(User u, String token) {
        return "{\"i\":" + q(String.valueOf(u.id)) + ",\"n\":" + q(u.name) + ",\"o\":" + q(u.mob)
                + (token == null ? "" : ",\"t\":" + q(token)) + ",\"e\":" + q(u.expiry) + ",\"rc\":" + q(u.referralCode)
                + ",\"a\":" + q(u.avatar) + (u.mail == null ? "" : ",\"ma\":" + q(u.mail))
                + (u.course == null ? "" : ",\"ci\":" + u.course) + "}";
    }

    /** Today as a Solar Hijri date "yyyy/MM/dd" and the time "HH:mm". */
    static String[] now() {
        LocalDateTime t = LocalDateTime.now();
        int[] j = toJalali(t.getYear(), t.getMonthValue(), t.getDayOfMonth());
        return new String[]{String.format("%04d/%02d/%02d", j[0], j[1], j[2]), String.format("%02d:%02d", t.getHour(), t.getMinute())};
    }

    static int[] toJalali(int gy, int gm, int gd) {
        int[] monthStart = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + monthStart[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm = days < 186 ? 1 + (int) days / 31 : 7 + (int) (days - 186) / 30;
        int jd = days < 186 ? 1 + (int) days % 31 : 1 + (int) (days - 186) % 30;
        return new int[]{(int) jy, jm, jd};
    }

    static Integer parseInt(String s) {
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String envelope(boolean success, String data, String error) {
        return "{\"success\":" + success + ",\"data\":" + q(data) + ",\"error\":" + q(error) + "}";
    }

    private void reply(HttpExchange ex, boolean success, String data, String error) throws IOException {
        send(ex, "application/json", envelope(success, data, error).getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange ex, String type, byte[] body) throws IOException {
        send(ex, 200, type, body);
    }

    private void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type.startsWith("image/") ? type : type + "; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** A JSON string literal. */
    static String q(String s) {
        if (s == null) return "null";
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Text parts go to params, parts with a filename to files (by field name). */
    static void parseMultipart(byte[] body, String contentType, Map<String, String> params, Map<String, byte[]> files) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) return;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headerEnd < 0 || next < 0) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int end = next - 2; // the CRLF before the delimiter
            byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, end));
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                if (headers.contains("filename=")) files.put(name.group(1), content);
                else params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
