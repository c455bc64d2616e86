// Stand-in for the company transport backend and Google's geocode/distancematrix web services;
// not the real service. This class holds the state (seeded from seed.txt, the rest made by calls)
// and the rules of every endpoint; StandIn does the network part.
package standin;

import static standin.Json.obj;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.*;
import java.util.*;
import java.util.regex.*;

final class Backend {
    /** What goes back: HTTP status, content type, body. */
    record Reply(int code, String type, byte[] body) {
        static Reply json(int code, Object v) {
            return new Reply(code, "application/json; charset=utf-8", Json.write(v).getBytes(StandardCharsets.UTF_8));
        }
        static Reply text(int code, String s) {
            return new Reply(code, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Malformed input: answered with 500 {"ResponseCode":"0500"}. */
    static final class Bad extends RuntimeException {
        private static final long serialVersionUID = 1L;
        Bad(String why) { super(why, null, false, false); }
    }

    static final int ASSIGNED = 1, ON_BOARD = 2, DROPPED = 3, CLOSED = 4, CANCELLED = 5;
    static final double NEARBY_KM = 10, SPEED_KMH = 30;
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("d/M/yyyy");
    static final DateTimeFormatter SCHEDULE = DateTimeFormatter.ofPattern("d/M/yyyy H:mm");

    record Port(int id, String name) {}
    record Station(int id, int port, String name, double lat, double lng) {}
    record Contact(int port, String contact, String person) {}

    static final class Vehicle {
        String id, regNo, type, driverId, driverName, driverMobile;
        int port;
        double lat, lng;
        LocalDateTime seenAt = LocalDateTime.now();
        Request busyWith;
        boolean ambulance() { return type.equalsIgnoreCase("Ambulance"); }
    }

    static final class User {
        String id, name, password, mobile, email, empCode, token = "";
        int port;
        byte[] photo;
        String imageUrl() { return photo == null ? "" : "~/photos/" + id + ".jpg"; }
    }

    static final class Request {
        String id, from, to, distance, estimatedTime, cancelComment, ratingComment;
        User user;
        Vehicle vehicle;
        int status = ASSIGNED, rating;
        double fromLat, fromLng, toLat, toLng;
        LocalDateTime schedule, boarded, dropped;
        boolean driverNotified;
        boolean open() { return status == ASSIGNED || status == ON_BOARD; }
        LocalDateTime start() { return boarded != null ? boarded : schedule; }
    }

    private final Object lock = new Object();
    private final Random random = new SecureRandom();
    private String minVersion = "1.0";
    private final Map<Integer, Port> ports = new LinkedHashMap<>();
    private final List<Station> stations = new ArrayList<>();
    private final List<Vehicle> vehicles = new ArrayList<>();
    private final List<Contact> contacts = new ArrayList<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> otps = new HashMap<>();
    private final Map<String, Request> requests = new LinkedHashMap<>();
    private final List<String[]> comments = new ArrayList<>();
    private int nextUser = 1, nextRequest = 1001;

    /** Loads seed.txt from a directory (or the file itself). */
    static Backend load(Path seed) throws IOException {
        Path file = Files.isDirectory(seed) ? seed.resolve("seed.txt") : seed;
        Backend b = new Backend();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "minversion" -> b.minVersion = f[1];
                case "port" -> b.ports.put(Integer.parseInt(f[1]), new Port(Integer.parseInt(f[1]), f[2]));
                case "station" -> b.stations.add(new Station(Integer.parseInt(f[1]), Integer.parseInt(f[2]), f[3],
                        Double.parseDouble(f[4]), Double.parseDouble(f[5])));
                case "contact" -> b.contacts.add(new Contact(Integer.parseInt(f[1]), f[2], f[3]));
                case "vehicle" -> {
                    Vehicle v = new Vehicle();
                    v.id = f[1]; v.regNo = f[2]; v.type = f[3]; v.driverId = f[4]; v.driverName = f[5];
                    v.driverMobile = f[6]; v.port = Integer.parseInt(f[7]);
                    v.lat = Double.parseDouble(f[8]); v.lng = Double.parseDouble(f[9]);
                    b.vehicles.add(v);
                }
                default -> throw new IOException("unknown seed record: " + line);
            }
        }
        return b;
    }

    // routing on host + path

    Reply handle(String host, String path, Map<String, String> f) {
        synchronized (lock) {
            try {
                return route(host.toLowerCase(Locale.ROOT), path, f);
            } catch (Bad e) {
                return Reply.json(500, obj("ResponseCode", "0500"));
            }
        }
    }

    private Reply route(String host, String path, Map<String, String> f) {
        if (host.equals("profileapi.example") && path.startsWith("/photos/")) return photo(path);
        String key = host + path.toLowerCase(Locale.ROOT).replaceAll("/+$", "");
        return switch (key) {
            case "transitapi.example/api/transitapi/getappversionupgrade" -> version(f);
            case "transitapi.example/api/transitapi/riderforgotpswd_sms" -> forgotPassword(f);
            case "transitapi.example/api/transitapi/insertusersuprotcomment" -> supportComment(f);
            case "transitapi.example/api/transitapi/checkpreviousrequestuser" -> previousRequest(f);
            case "transitapi.example/api/transitapi/getdriverassgined" -> driverAssigned(f);
            case "employee-transport.example/api/transportapi/getusersuprotcontact" -> supportContacts(f);
            case "employee-transport.example/api/transportapi/getallports" -> allPorts();
            case "transport-api.example/api/companyapi/getallgeofencesbyport" -> geofences(f);
            case "transport-api.example/api/companyapi/userloginandroid" -> login(f);
            case "transport-api.example/api/companyapi/requestforotp_new" -> requestOtp(f);
            case "cabs-api.example/api/employeeapi/getnearbyvehiclesuser" -> nearbyVehicles(f);
            case "cabs-api.example/api/employeeapi/userregister" -> register(f);
            case "api.transport.example/api/transportapi/uservehiclerequestandroid" -> requestVehicle(f, false, false);
            case "api.example/api/serviceapi/uservehiclerequestandroid" -> requestVehicle(f, false, true);
            case "api.example/api/serviceapi/uservehiclerequestambulance" -> requestVehicle(f, true, false);
            case "api.example/api/serviceapi/drivercabcancelnofi" -> notifyDriver(f);
            case "api.transport.example/api/transportapi/userassignedcab" -> assignedCab(f);
            case "api.transport.example/api/transportapi/updateuserpassowd" -> changePassword(f);
            case "tripapi.example/api/employeeapi/usercabtriprating" -> rate(f);
            case "tripapi.example/api/employeeapi/userpasschanged" -> resetPassword(f);
            case "tripapi.example/api/employeeapi/updateuserprofile" -> updateProfile(f);
            case "tripapi.example/api/employeeapi/getuserupcommingtrips" -> upcomingTrips(f);
            case "cabapi.example/api/cabapi/getusertriphistorydatewise" -> tripHistory(f);
            case "cabapi.example/api/cabapi/usercancellrequestcomment" -> cancel(f);
            case "maps.googleapis.com/maps/api/geocode/json" -> geocode(f);
            case "maps.googleapis.com/maps/api/distancematrix/json" -> distanceMatrix(f);
            default -> Reply.json(404, obj("ResponseCode", "0404"));
        };
    }

    // helpers

    private static Reply ok(Object v) { return Reply.json(200, v); }
    private static Reply list(Object... elements) { return ok(List.of(elements)); }
    private static Reply code(String c) { return list(obj("RESPONSECODE", c)); }

    /** The field as sent; missing is malformed. */
    private static String req(Map<String, String> f, String k) {
        String v = f.get(k);
        if (v == null) throw new Bad("missing " + k);
        return v;
    }

    /** The field trimmed; missing or blank is malformed. */
    private static String need(Map<String, String> f, String k) {
        String v = req(f, k).trim();
        if (v.isEmpty()) throw new Bad("empty " + k);
        return v;
    }

    private static String opt(Map<String, String> f, String k) { return f.getOrDefault(k, "").trim(); }

    private static int num(String s) {
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { throw new Bad(s); }
    }

    private static double dbl(String s) {
        try { return Double.parseDouble(s.trim()); } catch (NumberFormatException e) { throw new Bad(s); }
    }

    private static String one(double d) { return String.format(Locale.ROOT, "%.1f", d); }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371.0 * 2 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private Station nearestStation(double lat, double lng) {
        return stations.stream().min(Comparator.comparingDouble(s -> km(lat, lng, s.lat, s.lng))).orElse(null);
    }

    private String portName(int id) { Port p = ports.get(id); return p == null ? "" : p.name; }

    private User byMobile(String mobile) {
        return users.values().stream().filter(u -> u.mobile.equals(mobile)).findFirst().orElse(null);
    }

    private String newOtp(String mobile) {
        String otp = String.valueOf(1000 + random.nextInt(9000));
        otps.put(mobile, otp);
        return otp;
    }

    private Request openRequest(User u) {
        return requests.values().stream().filter(r -> r.user == u && r.open()).reduce((a, b) -> b).orElse(null);
    }

    private String averageRating(String driverId) {
        double avg = requests.values().stream().filter(r -> r.rating > 0 && r.vehicle.driverId.equals(driverId))
                .mapToInt(r -> r.rating).average().orElse(0);
        String s = one(avg);
        return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
    }

    /** -1, 0, 1 comparing dotted version numbers ("1.10" > "1.9"); non-digits are ignored. */
    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(part(x, i), part(y, i));
            if (c != 0) return c;
        }
        return 0;
    }

    private static long part(String[] p, int i) {
        String d = i < p.length ? p[i].replaceAll("\\D", "") : "";
        return d.isEmpty() ? 0 : Long.parseLong(d.length() > 18 ? d.substring(0, 18) : d);
    }

    private static String minutes(long m) { return m + (m == 1 ? " min" : " mins"); }

    // app start, accounts, profile

    private Reply version(Map<String, String> f) {
        boolean ok = compareVersions(need(f, "AppVersion"), minVersion) >= 0;
        return list(obj("RESPONSECODE", "0200", "STATUS", String.valueOf(ok), "VERSIONNAME", minVersion));
    }

    /** 0202/0203/0204 when the mobile, employee code or email already belongs to a user; null if free. */
    private String taken(String mobile, String empCode, String email) {
        for (User u : users.values()) if (u.mobile.equals(mobile)) return "0202";
        for (User u : users.values()) if (!empCode.isEmpty() && u.empCode.equalsIgnoreCase(empCode)) return "0203";
        for (User u : users.values()) if (!email.isEmpty() && u.email.equalsIgnoreCase(email)) return "0204";
        return null;
    }

    private Reply requestOtp(Map<String, String> f) {
        String mobile = need(f, "MobileNo"), emp = req(f, "EmpCode").trim(), email = req(f, "EmailId").trim();
        String refused = taken(mobile, emp, email);
        if (refused != null) return code(refused);
        return list(obj("RESPONSECODE", "0200", "OTP", newOtp(mobile)));
    }

    private Reply register(Map<String, String> f) {
        String name = need(f, "APIUserName"), password = req(f, "APIPassword"), mobile = need(f, "MobileNo"),
                email = need(f, "EmailId"), emp = need(f, "EmpCode");
        int port = num(need(f, "PortId"));
        if (password.isBlank() || !ports.containsKey(port)) throw new Bad("password or port");
        if (users.values().stream().anyMatch(u -> u.name.equalsIgnoreCase(name))) return code("0201");
        String refused = taken(mobile, emp, email);
        if (refused != null) return code(refused);
        User u = new User();
        u.id = String.valueOf(nextUser++);
        u.name = name; u.password = password; u.mobile = mobile; u.email = email; u.empCode = emp; u.port = port;
        users.put(u.id, u);
        return list(obj("RESPONSECODE", "0200", "USERID", u.id));
    }

    private Reply login(Map<String, String> f) {
        String mobile = need(f, "MobileNo"), password = req(f, "APIPassword");
        User u = byMobile(mobile);
        if (u == null || !u.password.equals(password)) return code("0201");
        u.token = opt(f, "Token_ID");
        return list(obj("RESPONSECODE", "0200", "USERID", u.id, "USERNAME", u.name, "MOBILENO", u.mobile,
                "EMAILID", u.email, "EMPCODE", u.empCode, "PORTID", String.valueOf(u.port),
                "PORTNAME", portName(u.port), "IMAGEURL", u.imageUrl()));
    }

    private Reply forgotPassword(Map<String, String> f) {
        String mobile = need(f, "MOBILENO");
        if (byMobile(mobile) == null) return ok(obj("ResponseCode", "0201"));
        return ok(obj("ResponseCode", "0200", "ResponseOTP", newOtp(mobile)));
    }

    private Reply resetPassword(Map<String, String> f) {
        String mobile = need(f, "MobileNo"), password = req(f, "APIPassword");
        if (password.isBlank()) throw new Bad("empty password");
        User u = byMobile(mobile);
        if (u == null) return code("0203");
        if (u.password.equals(password)) return code("0201");
        u.password = password;
        return code("0200");
    }

    private Reply changePassword(Map<String, String> f) {
        User u = users.get(req(f, "UserId").trim());
        String fresh = req(f, "NewPassword"), old = req(f, "OldPassword");
        if (fresh.isBlank()) throw new Bad("empty password");
        if (u == null) return code("0203");
        if (!u.password.equals(old)) return code("0201");
        u.password = fresh;
        return code("0200");
    }

    private Reply updateProfile(Map<String, String> f) {
        User u = users.get(req(f, "UserId").trim());
        String image = req(f, "Binarystring").trim(), email = req(f, "EmailId").trim(), name = req(f, "APIUserName").trim();
        byte[] photo = null;
        if (!image.isEmpty() && !image.equals("null")) {
            try {
                photo = Base64.getMimeDecoder().decode(image.replace(' ', '+'));
            } catch (IllegalArgumentException e) {
                throw new Bad("not base64");
            }
            if (imageType(photo) == null) throw new Bad("not a JPEG or PNG");
        }
        if (u == null) return code("0203");
        if (photo != null) u.photo = photo;
        if (!email.isEmpty()) u.email = email;
        if (!name.isEmpty()) u.name = name;
        return list(obj("RESPONSECODE", "0200", "USERNAME", u.name, "EMAILID", u.email, "IMAGEURL", u.imageUrl()));
    }

    static String imageType(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8 && (b[2] & 0xff) == 0xFF) return "image/jpeg";
        if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "image/png";
        return null;
    }

    private Reply photo(String path) {
        Matcher m = Pattern.compile("/photos/(\\d+)\\.jpg").matcher(path);
        User u = m.matches() ? users.get(m.group(1)) : null;
        if (u == null || u.photo == null) return Reply.text(404, "no photo");
        return new Reply(200, imageType(u.photo), u.photo);
    }

    // ports, stations, support

    private Reply allPorts() {
        List<Object> out = new ArrayList<>();
        for (Port p : ports.values()) out.add(obj("PORTID", String.valueOf(p.id), "PORTNAME", p.name));
        return ok(out);
    }

    private Reply geofences(Map<String, String> f) {
        int port = num(need(f, "PortId"));
        String search = opt(f, "SearchParam").toLowerCase(Locale.ROOT);
        List<Object> out = new ArrayList<>();
        for (Station s : stations)
            if (s.port == port && s.name.toLowerCase(Locale.ROOT).contains(search))
                out.add(obj("ID", s.id, "POLYGONNAME", s.name, "LATITUDE", String.valueOf(s.lat), "LONGITUDE", String.valueOf(s.lng)));
        return ok(out);
    }

    private Reply supportContacts(Map<String, String> f) {
        User u = users.get(req(f, "USERID").trim());
        List<Object> out = new ArrayList<>();
        if (u != null)
            for (Contact c : contacts)
                if (c.port == 0) out.add(obj("CONTACT", c.contact, "CONTACTPERSON", c.person));
                else if (c.port == u.port) out.add(obj("PORTNAME", portName(c.port), "CONTACT", c.contact, "CONTACTPERSON", c.person));
        return ok(out);
    }

    private Reply supportComment(Map<String, String> f) {
        String comment = req(f, "Comment");
        User u = users.get(req(f, "USERID").trim());
        if (u == null) return code("0201");
        if (comment.isBlank()) return code("0202");
        comments.add(new String[] {u.id, comment, LocalDateTime.now().format(STAMP)});
        return code("0200");
    }

    // vehicles and requests

    private Reply nearbyVehicles(Map<String, String> f) {
        double lat = dbl(need(f, "Latitude")), lng = dbl(need(f, "Longitude"));
        List<Object> out = new ArrayList<>();
        vehicles.stream().filter(v -> v.busyWith == null && km(lat, lng, v.lat, v.lng) <= NEARBY_KM)
                .sorted(Comparator.comparingDouble(v -> km(lat, lng, v.lat, v.lng)))
                .forEach(v -> out.add(obj("VEHICLEID", v.id, "VEHICLEREGNO", v.regNo, "LATITUDE", String.valueOf(v.lat),
                        "LONGITUDE", String.valueOf(v.lng), "DISTANCE", one(km(lat, lng, v.lat, v.lng)))));
        return ok(out);
    }

    private static double optional(String s) {
        try { return Double.parseDouble(s.trim()); } catch (NumberFormatException e) { return Double.NaN; }
    }

    private Reply requestVehicle(Map<String, String> f, boolean ambulance, boolean mulUser) {
        String uid = req(f, "USERID").trim();
        double fromLat = dbl(need(f, "fromlat")), fromLng = dbl(need(f, "fromlong"));
        double toLat = dbl(need(f, "tolat")), toLng = dbl(need(f, "tolong"));
        LocalDateTime schedule = LocalDateTime.now().withSecond(0).withNano(0);
        String when = opt(f, "SchedureDate");
        if (!when.isEmpty()) schedule = parseSchedule(when);
        User u = users.get(uid);
        if (u == null) return code("0203");
        if (openRequest(u) != null) return code("0202");
        String portField = opt(f, "PORTID");
        int port = portField.matches("\\d+") ? Integer.parseInt(portField) : u.port;
        Vehicle v = vehicles.stream().filter(x -> x.busyWith == null && x.port == port && x.ambulance() == ambulance)
                .min(Comparator.comparingDouble(x -> km(fromLat, fromLng, x.lat, x.lng))).orElse(null);
        if (v == null) return code("0201");

        Request r = new Request();
        r.id = String.valueOf(nextRequest++);
        r.user = u; r.vehicle = v; r.schedule = schedule;
        r.fromLat = fromLat; r.fromLng = fromLng; r.toLat = toLat; r.toLng = toLng;
        r.from = opt(f, "FromLocation");
        if (r.from.isEmpty()) r.from = nearestStation(fromLat, fromLng).name;
        r.to = opt(f, "toLocation");
        if (r.to.isEmpty()) r.to = nearestStation(toLat, toLng).name;
        Matcher m = Pattern.compile("\\d+(\\.\\d+)?").matcher(opt(f, "Distance"));
        double km = m.find() ? Double.parseDouble(m.group()) : km(fromLat, fromLng, toLat, toLng);
        r.distance = one(km);
        r.estimatedTime = opt(f, "EstimatedTime");
        if (r.estimatedTime.isEmpty()) r.estimatedTime = minutes(Math.max(1, Math.round(km / SPEED_KMH * 60)));
        v.busyWith = r;
        requests.put(r.id, r);
        Map<String, Object> out = obj("RESPONSECODE", "0200", "REQUESTID", r.id, "PORTID", String.valueOf(v.port),
                "CONTACTNO", v.driverMobile);
        if (mulUser) { out.put("VEHICELID", v.id); out.put("STAFFID", v.driverId); }
        return list(out);
    }

    private static LocalDateTime parseSchedule(String s) {
        try { return LocalDateTime.parse(s, SCHEDULE); } catch (DateTimeParseException ignored) { }
        try { return LocalDate.parse(s, DAY).atStartOfDay(); } catch (DateTimeParseException e) { throw new Bad(s); }
    }

    private static LocalDate parseDay(String s) {
        try { return LocalDate.parse(s, DAY); } catch (DateTimeParseException e) { throw new Bad(s); }
    }

    private Reply previousRequest(Map<String, String> f) {
        User u = users.get(req(f, "UserId").trim());
        Request r = u == null ? null : openRequest(u);
        if (r == null) return ok(List.of());
        return list(obj("RESPONSECODE", "0200", "REQUESTID", r.id, "STATUS", String.valueOf(r.status),
                "FROMSTATION", r.from, "TOSTATION", r.to));
    }

    private Reply assignedCab(Map<String, String> f) {
        User u = users.get(req(f, "USERID").trim());
        Request r = requests.values().stream().filter(x -> x.user == u && x.status <= DROPPED).reduce((a, b) -> b).orElse(null);
        if (r == null) return code("0201");
        Vehicle v = r.vehicle;
        return list(obj("RESPONSECODE", "0200", "STATUS", String.valueOf(r.status), "REQUESTID", r.id,
                "FROMSTATION", r.from, "TOSTATION", r.to, "VEHICLEREGNO", v.regNo,
                "LASTLOCATIONNAME", nearestStation(v.lat, v.lng).name, "DRIVERNAME", v.driverName, "DRIVERID", v.driverId,
                "MOBILENO", v.driverMobile, "LASTLOCATIONTIME", v.seenAt.format(STAMP), "VEHICLETYPE", v.type,
                "AVDRIVERRATING", averageRating(v.driverId), "ESTIMATED_DISTANCE", r.distance,
                "ESTIMATEDTIME", r.estimatedTime, "IMAGEPATH", "N/A"));
    }

    private Reply driverAssigned(Map<String, String> f) {
        Request r = requests.get(req(f, "REQUESTID").trim());
        if (r == null) return ok(List.of());
        Vehicle v = r.vehicle;
        return list(obj("RESPONSECODE", "0200", "FROMSTATION", r.from, "TOSTATION", r.to, "VEHICLEREGNO", v.regNo,
                "DRIVERNAME", v.driverName, "MOBILENO", v.driverMobile, "VEHICLETYPE", v.type,
                "AVDRIVERRATING", averageRating(v.driverId), "ESTIMATEDTIME", r.estimatedTime, "DISTANCE", r.distance,
                "IMAGEPATH", "N/A"));
    }

    private Reply cancel(Map<String, String> f) {
        String uid = req(f, "USERID").trim();
        Request r = requests.get(req(f, "REQUESTID").trim());
        if (r == null || !r.user.id.equals(uid) || r.status >= CLOSED) return code("0201");
        if (r.status != ASSIGNED) return code("0202");
        r.status = CANCELLED;
        r.cancelComment = opt(f, "Comment");
        r.vehicle.busyWith = null;
        return code("0200");
    }

    private Reply notifyDriver(Map<String, String> f) {
        Request r = requests.get(req(f, "REQUESTID").trim());
        if (r == null || r.status != CANCELLED) return code("0201");
        r.driverNotified = true;
        return code("0200");
    }

    private Reply rate(Map<String, String> f) {
        String uid = req(f, "UserId").trim();
        Request r = requests.get(req(f, "RequestID").trim());
        int rating = (int) dbl(need(f, "Rating"));
        if (r == null || !r.user.id.equals(uid) || r.status != DROPPED || rating < 1 || rating > 5) return code("0203");
        r.rating = rating;
        r.ratingComment = opt(f, "Comment");
        r.status = CLOSED;
        r.vehicle.busyWith = null;
        return code("0200");
    }

    private Reply upcomingTrips(Map<String, String> f) {
        User u = users.get(req(f, "USERID").trim());
        LocalDate day = parseDay(need(f, "Date"));
        List<Object> out = new ArrayList<>();
        requests.values().stream().filter(r -> r.user == u && r.open() && !r.schedule.toLocalDate().isBefore(day))
                .sorted(Comparator.comparing((Request r) -> r.schedule))
                .forEach(r -> out.add(obj("REQUESTID", r.id, "TRIPID", "TRP" + r.id, "TRIPSTARTTIME", r.schedule.format(STAMP),
                        "TRIPSTARTLOCATION", r.from, "TRIPENDLOCATION", r.to, "DISTANCE", r.distance,
                        "ESTIMATEDTIME", r.estimatedTime, "ACTUALTIME", "N/A")));
        return ok(out);
    }

    private Reply tripHistory(Map<String, String> f) {
        User u = users.get(req(f, "USERID").trim());
        LocalDate day = parseDay(need(f, "Date"));
        List<Object> out = new ArrayList<>();
        for (Request r : requests.values()) {
            if (r.user != u || r.status != CLOSED || !r.start().toLocalDate().equals(day)) continue;
            out.add(obj("TRIPID", "TRP" + r.id, "TRIPSTARTLOCATION", r.from, "TRIPSTARTTIME", r.start().format(STAMP),
                    "TRIPENDLOCATION", r.to, "TRIPENDTIME", r.dropped.format(STAMP), "DISTANCE", one(km(r.fromLat, r.fromLng, r.toLat, r.toLng)),
                    "ESTIMATED_DISTANCE", r.distance, "ESTIMATEDTIME", r.estimatedTime,
                    "ACTUALTIME", minutes(Duration.between(r.start(), r.dropped).toMinutes())));
        }
        return ok(out);
    }

    // Google geocode / distancematrix

    /** "lat,lng" → {lat, lng}, or null. */
    private static double[] latLng(String s) {
        String[] p = s == null ? new String[0] : s.trim().split(",");
        if (p.length != 2) return null;
        double lat = optional(p[0]), lng = optional(p[1]);
        if (!(Math.abs(lat) <= 90 && Math.abs(lng) <= 180)) return null;   // also false for NaN
        return new double[] {lat, lng};
    }

    /**
     * Any valid coordinate gets exactly one result, the nearest seeded station with its port name,
     * not a reverse-geocoded street address as the Google service returns. The key parameter is
     * never read, while Google refuses requests that lack a valid key.
     */
    private Reply geocode(Map<String, String> f) {
        double[] p = latLng(f.get("latlng"));
        if (p == null) return ok(obj("status", "INVALID_REQUEST", "results", List.of()));
        Station s = nearestStation(p[0], p[1]);
        if (s == null) return ok(obj("status", "ZERO_RESULTS", "results", List.of()));
        return ok(obj("status", "OK", "results", List.of(obj("formatted_address", s.name + ", " + portName(s.port),
                "place_id", "station-" + s.id, "geometry", obj("location", obj("lat", s.lat, "lng", s.lng))))));
    }

    /**
     * Google's Distance Matrix routes along roads and also returns origin_addresses and
     * destination_addresses. This stub gives straight-line haversine distances with times at a
     * fixed 30 km/h, and its reply has only status and rows.
     */
    private Reply distanceMatrix(Map<String, String> f) {
        List<double[]> from = new ArrayList<>(), to = new ArrayList<>();
        for (String o : opt(f, "origins").split("\\|")) from.add(latLng(o));
        for (String d : opt(f, "destinations").split("\\|")) to.add(latLng(d));
        if (from.contains(null) || to.contains(null)) return ok(obj("status", "INVALID_REQUEST", "rows", List.of()));
        List<Object> rows = new ArrayList<>();
        for (double[] o : from) {
            List<Object> elements = new ArrayList<>();
            for (double[] d : to) {
                double km = km(o[0], o[1], d[0], d[1]);
                long metres = Math.round(km * 1000), seconds = Math.round(km / SPEED_KMH * 3600);
                // Example: 45 km takes 5400 seconds, which is 90 minutes, shown as "1 hour 30
                // mins"; 0.2 km gives 24 seconds, rounded up to "1 min".
                long mins = Math.max(1, Math.round(seconds / 60.0));
                String duration = mins < 60 ? minutes(mins)
                        : (mins / 60) + (mins / 60 == 1 ? " hour" : " hours") + (mins % 60 == 0 ? "" : " " + minutes(mins % 60));
                elements.add(obj("status", "OK",
                        "distance", obj("text", metres < 1000 ? metres + " m" : one(km) + " km", "value", metres),
                        "duration", obj("text", duration, "value", seconds)));
            }
            rows.add(obj("elements", elements));
        }
        return ok(obj("status", "OK", "rows", rows));
    }

    // control path (plays the driver / the SMS)

    Reply control(String path, Map<String, String> q) {
        synchronized (lock) {
            switch (path) {
                case "/control/trip": {
                    Request r = requests.get(q.getOrDefault("request", "").trim());
                    if (r == null) return Reply.text(404, "unknown request");
                    String status = q.getOrDefault("status", "").trim();
                    Vehicle v = r.vehicle;
                    if (status.equals("2") && r.status == ASSIGNED) {
                        r.boarded = LocalDateTime.now();
                        v.lat = r.fromLat; v.lng = r.fromLng; v.seenAt = r.boarded;
                    } else if (status.equals("3") && r.open()) {
                        r.dropped = LocalDateTime.now();
                        if (r.boarded == null) r.boarded = r.dropped;
                        v.lat = r.toLat; v.lng = r.toLng; v.seenAt = r.dropped;
                    } else if (status.equals("2") || status.equals("3")) {
                        return Reply.text(409, "request " + r.id + " is in status " + r.status);
                    } else {
                        return Reply.text(400, "status must be 2 (on board) or 3 (dropped)");
                    }
                    r.status = Integer.parseInt(status);
                    return Reply.text(200, "request " + r.id + " status " + r.status);
                }
                case "/control/otp": {
                    String otp = otps.get(q.getOrDefault("mobile", "").trim());
                    return otp == null ? Reply.text(404, "no OTP for that mobile") : Reply.text(200, otp);
                }
                default:
                    return Reply.text(404, "unknown control path");
            }
        }
    }
}
