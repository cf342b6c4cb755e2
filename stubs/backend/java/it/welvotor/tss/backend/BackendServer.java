// Stand-in for the app's backend (REST API and web portal), which can't be had here: a small working
// server over a data file, for the tests and the start example.
package it.welvotor.tss.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Serves the REST API the interfaces in it.welvotor.tss.rest.api declare and the web portal's
 * /Account/Login and /Lms/PlayCourse on one port of 127.0.0.1. JSON keys are the app's
 * (@SerializedName); dates go out as "yyyy-MM-dd'T'HH:mm:ss'Z'" (UTC).
 */
public class BackendServer {

    public static final String SESSION_COOKIE = "PortalSession";

    private static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter OFFSET_NO_COLON = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS]XX");
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Gson GSON = new GsonBuilder().registerTypeAdapter(Date.class, new DateAdapter()).disableHtmlEscaping().create();

    private static final int ALERT = 0, NEWS = 1, REQUEST = 2, STATUS = 3;
    private static final int ARRIVED = 3, CANCELLED = 4;

    private final Data data;
    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, Handler> api = new HashMap<>();
    /**
     * Requests that fail, by method and lower-case path ("post /api/device/deviceinfo"): answered with
     * the status given, or for 0 with no answer at all (the connection is closed), as when the network drops.
     */
    public final Map<String, Integer> faults = new ConcurrentHashMap<>();

    public static BackendServer start(File dataFile) throws IOException {
        return start(dataFile, 0);
    }

    public static BackendServer start(File dataFile, int port) throws IOException {
        Data data;
        try (Reader reader = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(reader, Data.class);
        }
        long now = System.currentTimeMillis();
        for (Data.Item item : data.alerts) item.date = at(item.date, item.hoursAgo, now);
        for (Data.Item item : data.news) item.date = at(item.date, item.hoursAgo, now);
        for (Data.UserStatus status : data.userStatuses) status.date = at(status.date, status.hoursAgo, now);
        for (Data.SupportRequest request : data.supportRequests) {
            request.date = at(request.date, request.hoursAgo, now);
            request.resolutionDate = at(request.resolutionDate, request.resolvedHoursAgo, now);
        }
        return new BackendServer(data, port);
    }

    /** Data file path, optional port (default: a free one). Prints the base URL and runs until killed. */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: BackendServer <data.json> [port]");
            System.exit(2);
        }
        BackendServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(server.baseUrl());
    }

    private BackendServer(Data data, int port) throws IOException {
        this.data = data;
        routes();
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "backend");
            thread.setDaemon(true);
            return thread;
        });
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(executor);
        server.createContext("/", this::exchange);
        server.start();
    }

    /** "http://127.0.0.1:PORT/" */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The live state: what the data file held and what the requests changed. */
    public Data data() {
        return data;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---------------------------------------------------------------- dispatch

    private interface Handler {
        JsonElement handle(Call call);
    }

    /** One API request: the caller, its token and its body. */
    private class Call {
        Data.User user;
        Data.Token token;
        JsonObject body;

        /** The device named in the body, created on first sight and bound to the caller. */
        Data.Device device() {
            String id = str(body, "DeviceId");
            if (id == null) id = str(body, "deviceId");
            Data.Device device = data.devices.computeIfAbsent(id == null ? "" : id, key -> {
                Data.Device created = new Data.Device();
                created.deviceId = key;
                return created;
            });
            device.user = user.email;
            return device;
        }
    }

    private static class HttpError extends RuntimeException {
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            // From the raw target: java.net.URI reads "//Account/Login" as a host and a path.
            String path = ex.getRequestURI().toString().replaceFirst("[?#].*", "").replaceAll("/{2,}", "/");
            byte[] in = ex.getRequestBody().readAllBytes();
            Integer fault = faults.get(ex.getRequestMethod().toLowerCase(Locale.ROOT) + " " + path.toLowerCase(Locale.ROOT));
            if (fault != null) {
                if (fault > 0) sendJson(ex, fault, message("An error has occurred."));
                return;
            }
            synchronized (data) {
                if (path.equalsIgnoreCase("/token")) {
                    token(ex, in);
                } else if (path.equalsIgnoreCase("/Account/Login")) {
                    portalLogin(ex, in);
                } else if (path.equalsIgnoreCase("/Lms/PlayCourse")) {
                    playCourse(ex);
                } else {
                    api(ex, path, in);
                }
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", GSON.toJson(message("An error has occurred.")));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path, byte[] in) throws IOException {
        Handler handler = api.get(path.toLowerCase(Locale.ROOT));
        if (handler == null) {
            sendJson(ex, 404, message("No HTTP resource was found that matches the request URI."));
            return;
        }
        if (!ex.getRequestMethod().equals("POST")) {
            sendJson(ex, 405, message("The requested resource does not support http method '" + ex.getRequestMethod() + "'."));
            return;
        }
        Call call = new Call();
        call.token = authorized(ex.getRequestHeaders().get("Authorization"));
        call.user = call.token == null ? null : user(call.token.user);
        if (call.user == null) {
            ex.getResponseHeaders().add("WWW-Authenticate", "Bearer");
            sendJson(ex, 401, message("Authorization has been denied for this request."));
            return;
        }
        try {
            JsonElement json = JsonParser.parseString(new String(in, StandardCharsets.UTF_8));
            call.body = json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
            JsonElement reply = handler.handle(call);
            if (reply == null) send(ex, 200, null, null);
            else sendJson(ex, 200, reply);
        } catch (HttpError e) {
            sendJson(ex, e.code, message(e.getMessage()));
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException | NumberFormatException e) {
            sendJson(ex, 400, message("The request is invalid. " + e.getMessage()));
        }
    }

    /** The token of the first "Authorization: <type> <token>" that names a live access token. */
    private Data.Token authorized(List<String> headers) {
        if (headers == null) return null;
        Date now = new Date();
        for (String header : headers) {
            String[] parts = header.trim().split("\\s+");
            if (parts.length != 2 || !parts[0].equalsIgnoreCase("bearer")) continue;
            for (Data.Token token : data.tokens) {
                if (token.accessToken.equals(parts[1]) && token.expires.after(now)) return token;
            }
        }
        return null;
    }

    private void routes() {
        api.put("/api/account/logout", c -> {
            data.tokens.remove(c.token);
            return null;
        });
        api.put("/api/account/saveuserpolicies", this::saveUserPolicies);
        api.put("/api/device/deviceinfo", c -> {
            Data.Device device = c.device();
            device.info = c.body;
            device.settingsPending = false;
            return obj("Settings", settings(c.user));
        });
        api.put("/api/device/laststate", this::lastState);
        api.put("/api/device/devicesettings", this::deviceSettings);
        api.put("/api/device/notified", this::notified);
        api.put("/api/device/userstatus", this::userStatus);
        api.put("/api/device/getuserstatuses", this::getUserStatuses);
        api.put("/api/device/infos", c -> {
            Data.Device device = c.device();
            return withSettings(c, obj(
                    "Alerts", array(newest(data.alerts).stream().limit(5).collect(Collectors.toList()), a -> itemJson(a, ALERT, device.readAlerts)),
                    "News", array(newest(data.news).stream().limit(5).collect(Collectors.toList()), n -> itemJson(n, NEWS, device.readNews))));
        });
        api.put("/api/alerts/list", c -> itemList(c, data.alerts, ALERT, "Alerts"));
        api.put("/api/alerts/details", c -> itemDetail(c, data.alerts, ALERT));
        api.put("/api/news/list", c -> itemList(c, data.news, NEWS, "News"));
        api.put("/api/news/details", c -> itemDetail(c, data.news, NEWS));
        api.put("/api/supportrequest/list", this::supportList);
        api.put("/api/supportrequest/add", this::supportAdd);
        api.put("/api/supportrequest/detail", this::supportDetail);
        api.put("/api/reports/countrieslist", this::countriesList);
        api.put("/api/reports/getcountrypdf", this::countryPdf);
        api.put("/api/tracking/start", this::trackingStart);
        api.put("/api/tracking/update", this::trackingUpdate);
        api.put("/api/tracking/stop", this::trackingStop);
        api.put("/api/travelstate/update", this::travelUpdate);
        api.put("/api/travelstate/getcurrent", this::travelCurrent);
        api.put("/api/courses/list", c -> array(data.courses, course -> obj("CourseId", course.id, "CourseName", course.name)));
    }

    // ---------------------------------------------------------------- /token

    private void token(HttpExchange ex, byte[] in) throws IOException {
        if (!ex.getRequestMethod().equals("POST")) {
            sendJson(ex, 405, message("The requested resource does not support http method '" + ex.getRequestMethod() + "'."));
            return;
        }
        Map<String, String> form = urlForm(new String(in, StandardCharsets.UTF_8));
        String grant = form.get("grant_type");
        Data.User user;
        if ("password".equals(grant)) {
            user = credentials(form.get("username"), form.get("password"));
            if (user == null) {
                sendJson(ex, 400, obj("error", "invalid_grant", "error_description", "The user name or password is incorrect."));
                return;
            }
        } else if ("refresh_token".equals(grant)) {
            Data.Token old = data.tokens.stream().filter(t -> t.refreshToken != null && t.refreshToken.equals(form.get("refresh_token")))
                    .findFirst().orElse(null);
            user = old == null ? null : user(old.user);
            if (user == null) {
                sendJson(ex, 400, obj("error", "invalid_grant", "error_description", "The refresh token is invalid or has been revoked."));
                return;
            }
            // A refresh token stays good until logout, so requests that find the same expired token at
            // once can each refresh it.
        } else {
            sendJson(ex, 400, obj("error", "unsupported_grant_type"));
            return;
        }
        Data.Token token = new Data.Token();
        token.accessToken = random();
        token.refreshToken = random();
        token.user = user.email;
        token.issued = new Date(System.currentTimeMillis() / 1000 * 1000);
        token.expires = new Date(token.issued.getTime() + data.tokenLifetimeSec * 1000L);
        data.tokens.add(token);
        sendJson(ex, 200, obj(
                "access_token", token.accessToken,
                "token_type", "bearer",
                "expires_in", data.tokenLifetimeSec,
                "refresh_token", token.refreshToken,
                "userName", user.email,
                ".issued", DateTimeFormatter.RFC_1123_DATE_TIME.format(token.issued.toInstant().atZone(ZoneOffset.UTC)),
                ".expires", DateTimeFormatter.RFC_1123_DATE_TIME.format(token.expires.toInstant().atZone(ZoneOffset.UTC))));
    }

    // ---------------------------------------------------------------- account and device

    private JsonElement saveUserPolicies(Call c) {
        JsonElement consents = c.body.get("Consents");
        if (consents != null && consents.isJsonArray()) {
            for (JsonElement element : consents.getAsJsonArray()) {
                JsonObject consent = element.getAsJsonObject();
                Long id = lng(consent, "Id");
                if (id == null) continue;
                if (Boolean.TRUE.equals(bool(consent, "HasAgreed"))) c.user.agreedConsents.add(id);
                else c.user.agreedConsents.remove(id);
            }
        }
        settingsChanged(c.user);
        return null;
    }

    private JsonElement deviceSettings(Call c) {
        Data.Device device = c.device();
        String language = str(c.body, "Language");
        if (language != null) c.user.language = language;
        Boolean stateLoc = bool(c.body, "StateLoc");
        if (stateLoc != null) device.stateLoc = stateLoc;
        settingsChanged(c.user);
        return null;
    }

    /** Stores the position and answers with what the device has not been told yet. */
    private JsonElement lastState(Call c) {
        Data.Device device = c.device();
        device.lastState = c.body;
        List<Data.Item> alerts = newest(data.alerts).stream().filter(a -> !device.toldAlerts.contains(a.id)).collect(Collectors.toList());
        List<Data.UserStatus> statuses = pendingStatuses(c.user.email).stream()
                .filter(s -> !device.toldStatuses.contains(s.id)).collect(Collectors.toList());
        List<Data.SupportRequest> replies = data.supportRequests.stream()
                .filter(r -> c.user.email.equalsIgnoreCase(r.user) && r.resolutionDate != null && !device.toldRequests.contains((long) r.id))
                .collect(Collectors.toList());
        return withSettings(c, obj("Notifications", obj(
                "Alerts", array(alerts, a -> itemJson(a, ALERT, device.readAlerts)),
                "UserStatus", array(statuses, this::statusJson),
                "SupportReqs", array(replies, r -> supportJson(r, c.user, device)))));
    }

    /** Marks the confirmed items told, so LastState leaves them out. */
    private JsonElement notified(Call c) {
        Data.Device device = c.device();
        Integer infoType = integer(c.body, "InfoType");
        Set<Long> told = infoType == null ? null
                : infoType == ALERT ? device.toldAlerts
                : infoType == REQUEST ? device.toldRequests
                : infoType == STATUS ? device.toldStatuses : null;
        JsonElement values = c.body.get("ConfirmValue");
        if (told != null && values != null && values.isJsonArray()) {
            for (JsonElement element : values.getAsJsonArray()) {
                JsonObject value = element.getAsJsonObject();
                if (Boolean.TRUE.equals(bool(value, "Value")) && lng(value, "Id") != null) told.add(lng(value, "Id"));
            }
        }
        return obj("Settings", settings(c.user));
    }

    private JsonElement userStatus(Call c) {
        Data.StatusReply reply = new Data.StatusReply();
        Long id = lng(c.body, "UserStatusId");
        reply.userStatusId = id == null ? 0 : id;
        reply.status = str(c.body, "Status");
        reply.deviceId = c.device().deviceId;
        reply.user = c.user.email;
        reply.timeStamp = date(c.body, "TimeStamp");
        data.userStatusReplies.add(reply);
        return null;
    }

    /** The user's status checks not yet answered. */
    private JsonElement getUserStatuses(Call c) {
        String userId = str(c.body, "UserId");
        return array(pendingStatuses(userId == null ? c.user.email : userId), this::statusJson);
    }

    private List<Data.UserStatus> pendingStatuses(String email) {
        return data.userStatuses.stream()
                .filter(s -> email.equalsIgnoreCase(s.user))
                .filter(s -> data.userStatusReplies.stream().noneMatch(r -> r.userStatusId == s.id && email.equalsIgnoreCase(r.user)))
                .collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- alerts and news

    private JsonElement itemList(Call c, List<Data.Item> items, int infoType, String key) {
        Data.Device device = c.device();
        Set<Long> read = infoType == ALERT ? device.readAlerts : device.readNews;
        Date from = date(c.body, "DateFrom");
        String state = str(c.body, "State");
        Integer category = integer(c.body, "Category");
        String text = str(c.body, "Text");
        Double latitude = dbl(c.body, "Latitude");
        Double longitude = dbl(c.body, "Longitude");
        boolean localized = !Boolean.FALSE.equals(bool(c.body, "sendPosition")) && latitude != null && longitude != null;
        Predicate<Data.Item> filter = item -> (from == null || (item.date != null && !item.date.before(from)))
                && readState(state, read.contains(item.id))
                && (category == null || item.category == category)
                && contains(text, item.title, item.desc, item.content, item.country, item.code)
                && (!localized || item.latitude == null || item.longitude == null
                    || km(latitude, longitude, item.latitude, item.longitude) <= data.localizedRadiusKm);
        List<Data.Item> page = page(c.body, newest(items).stream().filter(filter).collect(Collectors.toList()));
        return withSettings(c, obj(key, array(page, item -> itemJson(item, infoType, read))));
    }

    /** One alert or news item; reading it marks it read for the device. */
    private JsonElement itemDetail(Call c, List<Data.Item> items, int infoType) {
        Long id = lng(c.body, "Id");
        Data.Item item = items.stream().filter(i -> id != null && i.id == id).findFirst()
                .orElseThrow(() -> new HttpError(404, (infoType == ALERT ? "Alert " : "News ") + id + " not found."));
        Data.Device device = c.device();
        Set<Long> read = infoType == ALERT ? device.readAlerts : device.readNews;
        read.add(item.id);
        return withSettings(c, itemJson(item, infoType, read));
    }

    private JsonObject itemJson(Data.Item item, int infoType, Set<Long> read) {
        return obj("Id", item.id, "InfoType", infoType, "Category", item.category, "Title", item.title, "Desc", item.desc,
                "Content", item.content, "Link", item.link, "Country", item.country, "Code", item.code, "Date", item.date,
                "Readed", read.contains(item.id), "CheckStatus", infoType == ALERT ? item.checkStatus : null);
    }

    private JsonObject statusJson(Data.UserStatus status) {
        return obj("Id", status.id, "InfoType", STATUS, "Category", status.category, "Title", status.title, "Desc", status.desc,
                "Country", status.country, "Code", status.code, "CheckStatus", status.checkStatus, "Date", status.date);
    }

    // ---------------------------------------------------------------- support requests

    /** The requests of the caller's company, the caller's own marked IsCurrentUser. */
    private JsonElement supportList(Call c) {
        Data.Device device = c.device();
        Date from = date(c.body, "DateFrom");
        String state = str(c.body, "State");
        boolean hideResolved = Boolean.TRUE.equals(bool(c.body, "HideResolved"));
        String text = str(c.body, "Text");
        List<Data.SupportRequest> requests = data.supportRequests.stream()
                .filter(r -> visible(r, c.user))
                .filter(r -> from == null || (r.date != null && !r.date.before(from)))
                .filter(r -> readState(state, device.readRequests.contains((long) r.id)))
                .filter(r -> !hideResolved || r.resolutionDate == null)
                .filter(r -> contains(text, r.description, r.countryCode))
                .sorted(Comparator.comparing((Data.SupportRequest r) -> r.date, Comparator.nullsLast(Comparator.reverseOrder())))
                .collect(Collectors.toList());
        return withSettings(c, obj("Requests", array(page(c.body, requests), r -> supportJson(r, c.user, device))));
    }

    private JsonElement supportAdd(Call c) {
        Data.Device device = c.device();
        Data.SupportRequest request = new Data.SupportRequest();
        request.id = (int) ++data.lastId;
        request.user = c.user.email;
        request.deviceId = device.deviceId;
        request.countryCode = str(c.body, "CountryCode");
        request.description = str(c.body, "Description");
        request.date = new Date();
        data.supportRequests.add(request);
        device.readRequests.add((long) request.id);
        Data.Tracking tracking = data.trackings.stream()
                .filter(t -> device.deviceId.equals(t.deviceId) && t.stop == null).reduce((a, b) -> b).orElse(null);
        return withSettings(c, obj("TrackingId", tracking == null ? null : tracking.id, "RequestId", request.id));
    }

    private JsonElement supportDetail(Call c) {
        Integer id = integer(c.body, "Id");
        Data.SupportRequest request = data.supportRequests.stream().filter(r -> id != null && r.id == id && visible(r, c.user))
                .findFirst().orElseThrow(() -> new HttpError(404, "Support request " + id + " not found."));
        c.device().readRequests.add((long) request.id);
        Data.User author = user(request.user);
        return withSettings(c, obj("Content", request.description,
                "User", author == null ? request.user : author.name + " " + author.surname,
                "InsertDate", request.date, "ResolutionDate", request.resolutionDate, "Id", request.id,
                "Company", author == null ? null : author.company, "Country", request.countryCode,
                "Phone", author == null ? null : author.phone));
    }

    private JsonObject supportJson(Data.SupportRequest request, Data.User user, Data.Device device) {
        return obj("Id", request.id, "InfoType", REQUEST, "Category", request.category, "Desc", request.description,
                "Country", request.countryCode, "Code", String.valueOf(request.id),
                "Readed", device.readRequests.contains((long) request.id),
                "IsCurrentUser", user.email.equalsIgnoreCase(request.user), "Date", request.date);
    }

    private boolean visible(Data.SupportRequest request, Data.User user) {
        Data.User author = user(request.user);
        return user.email.equalsIgnoreCase(request.user)
                || (author != null && author.company != null && author.company.equals(user.company));
    }

    /** The caller's latest request still open: it keeps tracking locked. */
    private Integer openRequest(Data.User user) {
        return data.supportRequests.stream().filter(r -> user.email.equalsIgnoreCase(r.user) && r.resolutionDate == null)
                .map(r -> r.id).reduce((a, b) -> b).orElse(null);
    }

    // ---------------------------------------------------------------- country reports

    /**
     * The reports changed after UpdateDate (a zone-less "yyyy-MM-dd'T'HH:mm:ss", read as UTC) named in
     * the given language; UpdateDate in the reply is the server's time, the bound for the next call.
     * Deleted reports are left out here and answered Deleted by GetCountryPdf.
     */
    private JsonElement countriesList(Call c) {
        String language = str(c.body, "LanguageCode");
        String lang = language == null ? c.user.language : language;
        Date since = date(c.body, "UpdateDate");
        Date now = new Date(System.currentTimeMillis() / 1000 * 1000);
        List<Data.Country> changed = data.countries.stream()
                .filter(country -> !country.deleted && (since == null || (country.updateDate != null && country.updateDate.after(since))))
                .collect(Collectors.toList());
        return withSettings(c, obj("LanguageCode", lang, "UpdateDate", now, "Countries", array(changed, country -> obj(
                "Description", country.names.getOrDefault(lang, country.names.values().stream().findFirst().orElse(null)),
                "Rating", country.rating, "UpdateDate", country.updateDate, "Id", country.id, "Downloaded", false))));
    }

    private JsonElement countryPdf(Call c) {
        Integer id = integer(c.body, "Id");
        Data.Country country = data.countries.stream().filter(x -> id != null && x.id == id).findFirst().orElse(null);
        if (country == null || country.deleted) return withSettings(c, obj("Id", id, "Deleted", true));
        return withSettings(c, obj("Id", country.id, "Deleted", false, "FileName", country.fileName, "ByteStream", country.pdf));
    }

    // ---------------------------------------------------------------- tracking

    private JsonElement trackingStart(Call c) {
        Data.Tracking tracking = new Data.Tracking();
        tracking.id = (int) ++data.lastId;
        tracking.deviceId = c.device().deviceId;
        tracking.user = c.user.email;
        tracking.start = c.body;
        data.trackings.add(tracking);
        return trackingState(c, tracking.id);
    }

    private JsonElement trackingUpdate(Call c) {
        Data.Tracking tracking = tracking(integer(c.body, "Id"));
        tracking.segments.add(c.body);
        return trackingState(c, tracking.id);
    }

    /** Stops the tracking RefId names, or with no RefId every open tracking of the device. */
    private JsonElement trackingStop(Call c) {
        Integer refId = integer(c.body, "RefId");
        if (refId != null && refId > 0) {
            Data.Tracking tracking = tracking(refId);
            tracking.stop = c.body;
            return trackingState(c, tracking.id);
        }
        String deviceId = c.device().deviceId;
        data.trackings.stream().filter(t -> deviceId.equals(t.deviceId) && t.stop == null).forEach(t -> t.stop = c.body);
        return trackingState(c, null);
    }

    private Data.Tracking tracking(Integer id) {
        return data.trackings.stream().filter(t -> id != null && t.id == id).findFirst()
                .orElseThrow(() -> new HttpError(404, "Tracking " + id + " not found."));
    }

    private JsonElement trackingState(Call c, Integer trackingId) {
        return withSettings(c, obj("TrackingId", trackingId, "RequestId", openRequest(c.user)));
    }

    // ---------------------------------------------------------------- travel state

    /** Adds the step to the travel RefId names; RefId 0 with step 0 (started) opens a new travel. */
    private JsonElement travelUpdate(Call c) {
        Integer step = integer(c.body, "TravelStep");
        if (step == null) throw new HttpError(400, "TravelStep is required.");
        Data.Device device = c.device();
        Integer refId = integer(c.body, "RefId");
        Data.Travel travel;
        if (refId != null && refId > 0) {
            travel = travel(refId);
        } else if (step == 0) {
            travel = new Data.Travel();
            travel.id = (int) ++data.lastId;
            travel.deviceId = device.deviceId;
            travel.user = c.user.email;
            data.travels.add(travel);
        } else {
            travel = currentTravel(device);
            if (travel == null) throw new HttpError(400, "No travel in progress.");
        }
        Data.TravelItem item = new Data.TravelItem();
        Date when = date(c.body, "TimeStamp");
        item.date = when == null ? new Date() : when;
        item.travelStep = step;
        item.latitude = dbl(c.body, "Latitude");
        item.longitude = dbl(c.body, "Longitude");
        travel.items.add(item);
        return travelJson(c, travel);
    }

    /** The travel RefId names, or the device's travel in progress (Id 0 and no items when none). */
    private JsonElement travelCurrent(Call c) {
        Integer refId = integer(c.body, "RefId");
        return travelJson(c, refId != null && refId > 0 ? travel(refId) : currentTravel(c.device()));
    }

    private Data.Travel travel(int id) {
        return data.travels.stream().filter(t -> t.id == id).findFirst()
                .orElseThrow(() -> new HttpError(404, "Travel " + id + " not found."));
    }

    private Data.Travel currentTravel(Data.Device device) {
        return data.travels.stream().filter(t -> device.deviceId.equals(t.deviceId) && !t.items.isEmpty())
                .filter(t -> {
                    int last = t.items.get(t.items.size() - 1).travelStep;
                    return last != ARRIVED && last != CANCELLED;
                }).reduce((a, b) -> b).orElse(null);
    }

    private JsonElement travelJson(Call c, Data.Travel travel) {
        List<Data.TravelItem> items = travel == null ? new ArrayList<>() : travel.items;
        return withSettings(c, obj("Id", travel == null ? 0 : travel.id, "StateItems", array(items, i -> obj(
                "Date", i.date, "TravelStep", i.travelStep,
                "Latitude", i.latitude == null ? null : String.valueOf(i.latitude),
                "Longitude", i.longitude == null ? null : String.valueOf(i.longitude)))));
    }

    // ---------------------------------------------------------------- settings

    private JsonObject settings(Data.User user) {
        Data.Config config = data.settings;
        Data.Company company = data.companies.stream().filter(x -> x.name != null && x.name.equals(user.company)).findFirst().orElse(null);
        JsonArray policies = array(data.policies, p -> obj("Title", p.title, "Description", p.description,
                "PolicyUserConsentModels", array(p.consents, m -> obj("Id", m.id, "RequireAgree", m.requireAgree,
                        "DeclarationDescription", m.declarationDescription, "UserHasAgreed", user.agreedConsents.contains(m.id)))));
        boolean agreed = data.policies.stream().flatMap(p -> p.consents.stream())
                .allMatch(m -> !m.requireAgree || user.agreedConsents.contains(m.id));
        return obj("StatusIntervalSec", config.statusIntervalSec, "TrakingIntervalSec", config.trakingIntervalSec,
                "PointsIntervalSec", config.pointsIntervalSec, "AccuracyFilter", config.accuracyFilter, "LogLevel", config.logLevel,
                "SupportPhoneNumber", config.supportPhoneNumber, "CompanyLogo", company == null ? null : company.logo,
                "EnvDesc", config.envDesc, "ResetPasswordUrl", config.resetPasswordUrl,
                "Languages", array(config.languages, BackendServer::string),
                "UserInfo", obj("Email", user.email, "Name", user.name, "Surname", user.surname, "Company", user.company,
                        "TravelerCode", user.travelerCode, "Language", user.language,
                        "Roles", array(user.roles, BackendServer::string), "Claims", array(user.claims, BackendServer::string)),
                "PoliciesAgreed", agreed, "Policies", policies);
    }

    /** Adds the settings to a reply when they changed since the device last got them. */
    private JsonObject withSettings(Call c, JsonObject reply) {
        Data.Device device = c.device();
        if (device.settingsPending) {
            reply.add("Settings", settings(c.user));
            device.settingsPending = false;
        }
        return reply;
    }

    private void settingsChanged(Data.User user) {
        for (Data.Device device : data.devices.values()) {
            if (user.email.equals(device.user)) device.settingsPending = true;
        }
    }

    // ---------------------------------------------------------------- web portal

    private void portalLogin(HttpExchange ex, byte[] in) throws IOException {
        if (ex.getRequestMethod().equals("GET")) {
            sendHtml(ex, 200, loginPage(null));
            return;
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String body = new String(in, StandardCharsets.UTF_8);
        Map<String, String> form = type != null && type.startsWith("multipart/form-data") ? multipart(body, type) : urlForm(body);
        String formToken = form.get("__RequestVerificationToken");
        if (formToken == null || !data.formTokens.remove(formToken)) {
            sendHtml(ex, 400, page("Bad request", "<p>The anti-forgery token is missing or invalid.</p>"));
            return;
        }
        Data.User user = credentials(form.get("Email"), form.get("Password"));
        if (user == null) {
            sendHtml(ex, 200, loginPage("Invalid login attempt."));
            return;
        }
        String session = random();
        data.webSessions.put(session, user.email);
        ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; path=/; HttpOnly");
        sendHtml(ex, 200, page("Welcome", "<p>Signed in as " + html(user.email) + "</p>"));
    }

    /** The login form with a new anti-forgery token, in the markup CoursesWebView reads it from. */
    private String loginPage(String error) {
        String formToken = random();
        data.formTokens.add(formToken);
        return page("Log in", (error == null ? "" : "<p class=\"error\">" + html(error) + "</p>\n")
                + "<form action=\"/Account/Login\" method=\"post\">\n"
                + "<input name=\"__RequestVerificationToken\" type=\"hidden\" value=\"" + formToken + "\" />\n"
                + "<input name=\"Email\" type=\"email\" />\n"
                + "<input name=\"Password\" type=\"password\" />\n"
                + "<button type=\"submit\">Log in</button>\n"
                + "</form>");
    }

    private void playCourse(HttpExchange ex) throws IOException {
        String session = null;
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
            for (String cookie : header.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(SESSION_COOKIE)) session = pair[1];
            }
        }
        String query = ex.getRequestURI().getRawQuery();
        if (session == null || !data.webSessions.containsKey(session)) {
            String back = "/Lms/PlayCourse" + (query == null ? "" : "?" + query);
            ex.getResponseHeaders().add("Location", "/Account/Login?ReturnUrl=" + URLEncoder.encode(back, StandardCharsets.UTF_8));
            send(ex, 302, null, null);
            return;
        }
        String courseId = urlForm(query == null ? "" : query).get("courseId");
        Data.Course course = data.courses.stream().filter(x -> String.valueOf(x.id).equals(courseId)).findFirst().orElse(null);
        if (course == null) {
            sendHtml(ex, 404, page("Not found", "<p>No course " + html(String.valueOf(courseId)) + ".</p>"));
            return;
        }
        sendHtml(ex, 200, page(course.name, "<h1>" + html(course.name) + "</h1>\n<p>Course " + course.id + ", playing for "
                + html(data.webSessions.get(session)) + ".</p>"));
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>" + html(title) + "</title></head>\n<body>\n"
                + body + "\n</body></html>\n";
    }

    // ---------------------------------------------------------------- helpers

    private Data.User user(String email) {
        return data.users.stream().filter(u -> u.email.equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    private Data.User credentials(String email, String password) {
        Data.User user = email == null ? null : user(email);
        return user != null && user.password.equals(password) ? user : null;
    }

    private static List<Data.Item> newest(List<Data.Item> items) {
        return items.stream().sorted(Comparator.comparing((Data.Item i) -> i.date, Comparator.nullsLast(Comparator.reverseOrder())))
                .collect(Collectors.toList());
    }

    /** Page (from 1; 0 counts as 1) of Size items (default 10). */
    private static <T> List<T> page(JsonObject body, List<T> items) {
        Integer page = integer(body, "Page");
        Integer size = integer(body, "Size");
        int n = size == null || size <= 0 ? 10 : size;
        int from = (Math.max(page == null ? 1 : page, 1) - 1) * n;
        return from >= items.size() ? new ArrayList<>() : items.subList(from, Math.min(from + n, items.size()));
    }

    /** State "READED" or "UNREADED"; anything else (null, "null") is every item. */
    private static boolean readState(String state, boolean read) {
        return "READED".equals(state) ? read : !"UNREADED".equals(state) || !read;
    }

    private static boolean contains(String text, String... fields) {
        if (text == null || text.trim().isEmpty()) return true;
        String needle = text.trim().toLowerCase(Locale.ROOT);
        for (String field : fields) {
            if (field != null && field.toLowerCase(Locale.ROOT).contains(needle)) return true;
        }
        return false;
    }

    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Date at(Date date, Double hoursAgo, long now) {
        return date != null || hoursAgo == null ? date : new Date(now - (long) (hoursAgo * 3600000));
    }

    private static String random() {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, String> urlForm(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return form;
    }

    /** multipart/form-data fields (okhttp's MultipartBody.FORM, as CoursesServiceImpl sends them). */
    private static Map<String, String> multipart(String body, String contentType) {
        Map<String, String> form = new LinkedHashMap<>();
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!boundary.find()) return form;
        Pattern name = Pattern.compile("name=\"([^\"]*)\"");
        for (String part : body.split(Pattern.quote("--" + boundary.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            Matcher m = name.matcher(part.substring(0, split));
            if (!m.find()) continue;
            String value = part.substring(split + 4);
            form.put(m.group(1), value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
        }
        return form;
    }

    private static JsonObject message(String text) {
        return obj("Message", text);
    }

    /** A JSON object from key, value pairs; null values are left out, as Gson does. */
    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String key = (String) keysAndValues[i];
            Object value = keysAndValues[i + 1];
            if (value == null) continue;
            if (value instanceof JsonElement) o.add(key, (JsonElement) value);
            else if (value instanceof Number) o.addProperty(key, (Number) value);
            else if (value instanceof Boolean) o.addProperty(key, (Boolean) value);
            else if (value instanceof Date) o.addProperty(key, UTC.format(((Date) value).toInstant()));
            else o.addProperty(key, value.toString());
        }
        return o;
    }

    private static <T> JsonArray array(Collection<T> items, Function<T, JsonElement> json) {
        JsonArray array = new JsonArray();
        for (T item : items) array.add(json.apply(item));
        return array;
    }

    private static JsonElement string(String value) {
        return new JsonPrimitive(value);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** A number, also when sent as a string (the app's enums are "0", "1"...); "null" is none. */
    private static Integer integer(JsonObject o, String key) {
        Double d = dbl(o, key);
        return d == null ? null : d.intValue();
    }

    private static Long lng(JsonObject o, String key) {
        Double d = dbl(o, key);
        return d == null ? null : d.longValue();
    }

    private static Double dbl(JsonObject o, String key) {
        String s = str(o, key);
        return s == null || s.isEmpty() || s.equals("null") ? null : Double.valueOf(s);
    }

    private static Boolean bool(JsonObject o, String key) {
        String s = str(o, key);
        return s == null ? null : Boolean.valueOf(s);
    }

    private static Date date(JsonObject o, String key) {
        String s = str(o, key);
        return s == null ? null : parseDate(s);
    }

    /** ISO dates with or without a zone (none: UTC), or milliseconds since the epoch. */
    private static Date parseDate(String s) {
        try {
            return Date.from(OffsetDateTime.parse(s).toInstant());
        } catch (DateTimeParseException ignored) {
        }
        try {
            return Date.from(OffsetDateTime.parse(s, OFFSET_NO_COLON).toInstant());
        } catch (DateTimeParseException ignored) {
        }
        try {
            return Date.from(LocalDateTime.parse(s).toInstant(ZoneOffset.UTC));
        } catch (DateTimeParseException ignored) {
        }
        try {
            return new Date(Long.parseLong(s));
        } catch (NumberFormatException e) {
            throw new JsonParseException("Not a date: " + s);
        }
    }

    private static void sendJson(HttpExchange ex, int code, JsonElement json) throws IOException {
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(json));
    }

    private static void sendHtml(HttpExchange ex, int code, String html) throws IOException {
        send(ex, code, "text/html; charset=utf-8", html);
    }

    private static void send(HttpExchange ex, int code, String contentType, String body) throws IOException {
        byte[] out = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        if (contentType != null) ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        if (out.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
    }

    /** Dates in the data file, written the way the replies write them. */
    private static class DateAdapter extends TypeAdapter<Date> {
        @Override
        public void write(JsonWriter out, Date value) throws IOException {
            if (value == null) out.nullValue();
            else out.value(UTC.format(value.toInstant()));
        }

        @Override
        public Date read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            return parseDate(in.nextString());
        }
    }
}
