// Stands in for the app's backend: the /v2/... API at Conf.api_url and the points server that
// E_0_MyData asks. A small HTTP server on loopback that keeps devices, verification codes, blocks,
// infos, contacts, chat rooms, messages, uploaded files, call rooms, unread counts, memberships,
// referrals, coupons, reward points and the current app version in memory, per process.
package backend;

import com.draletia.ditel.BuildConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.Executors;

public final class BackendServer {

    /** One request as the server received it: method, path and all parameters (query and body). */
    public static final class Received {
        public final String method;
        public final String path;
        public final Map<String, String> params;

        Received(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = Collections.unmodifiableMap(new LinkedHashMap<>(params));
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static final class Upload {
        final String fileName;
        final String type;
        final byte[] data;

        Upload(String fileName, String type, byte[] data) {
            this.fileName = fileName;
            this.type = type;
            this.data = data;
        }
    }

    private static final class Device {
        String id, phone, udid = "", token = "", type = "", avatarUrl = "", createdAt, updatedAt;
    }

    private static final class Info {
        String id, typing, content, link, imageUrl, createdAt;
    }

    private static final class Contact {
        String id, owner, friendPhone, alias, state, approvedAt = "", createdAt, updatedAt;
    }

    private static final class ChatRoom {
        String name;
        Set<String> members;
        long lastDate;
    }

    private static final class CallRoom {
        String name, owner, session, voiceChat;
        final Set<String> invited = new LinkedHashSet<>();
        final Set<String> answered = new HashSet<>();
        final Set<String> refused = new HashSet<>();
        boolean ended;
    }

    private static final class Coupon {
        String id, phone, code, description, expiryDate, usedAt = "", createdAt, note = "";
        int discount;
        boolean used;
    }

    private static BackendServer running;

    private final HttpServer server;
    private final String base;
    private final SecureRandom random = new SecureRandom();
    private final String apiKey;
    private int nextId = 1;

    private final Map<String, Device> devices = new LinkedHashMap<>();          // by phone number
    private final Map<String, String> codes = new HashMap<>();                  // phone -> open code
    private final Map<String, String> lastCodes = new HashMap<>();              // phone -> last code sent
    private final Set<String> blocked = new HashSet<>();
    private final List<Info> infos = new ArrayList<>();
    private final List<Contact> contacts = new ArrayList<>();
    private final Map<String, ChatRoom> chatRooms = new LinkedHashMap<>();
    private final Map<String, Upload> files = new HashMap<>();                  // by file id
    private final Map<String, CallRoom> callRooms = new HashMap<>();
    private final Map<String, Map<String, Integer>> unread = new HashMap<>();   // phone -> room -> count
    private final Map<String, Integer> missedCalls = new HashMap<>();
    private final Map<String, String> memberships = new HashMap<>();            // phone -> number
    private final Map<String, String> referrals = new HashMap<>();              // phone -> referral code
    private final List<Coupon> coupons = new ArrayList<>();
    private final Map<String, Integer> points = new HashMap<>();                // full phone -> total
    private String version = BuildConfig.VERSION_NAME;
    private final List<Received> received = new ArrayList<>();

    private BackendServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        apiKey = Integer.toString(100000 + random.nextInt(900000));
    }

    /**
     * Starts the server once per class loader and points the app at it (the ditel.backend system
     * property, which Conf reads when it is first loaded); later calls return the running one.
     */
    public static synchronized BackendServer start() {
        if (running == null) {
            try {
                BackendServer s = new BackendServer();
                // The server's dispatcher thread takes its daemon flag from the thread that
                // starts it, so it is started from a daemon thread and never keeps the JVM alive.
                Thread starter = new Thread(s.server::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
                running = s;
            } catch (Exception e) {
                throw new IllegalStateException("backend stand-in could not start", e);
            }
        }
        System.setProperty("ditel.backend", running.base);
        return running;
    }

    // ---- for tests: prepare state and read what the app did ----

    /** The last verification code sent to the number, or null. */
    public static String lastCode(String phone) {
        synchronized (start()) {
            return running.lastCodes.get(phone);
        }
    }

    public static void block(String phone) {
        synchronized (start()) {
            running.blocked.add(phone);
        }
    }

    /** Adds an info ("info" for news and banners, "notification" for the big notification); a null imageUrl sends no image. */
    public static String addInfo(String typing, String content, String link, String imageUrl) {
        synchronized (start()) {
            Info i = new Info();
            i.id = running.newId();
            i.typing = typing;
            i.content = content;
            i.link = link;
            i.imageUrl = imageUrl;
            i.createdAt = now();
            running.infos.add(i);
            return i.id;
        }
    }

    /** Removes an info that addInfo added. */
    public static void removeInfo(String id) {
        synchronized (start()) {
            running.infos.removeIf(i -> i.id.equals(id));
        }
    }

    /** Adds a coupon for the number; expiryDate as yyyy-MM-dd'T'HH:mm:ss.SSS'Z'. */
    public static String addCoupon(String phone, String couponCode, String description, int discount,
                                   String expiryDate, boolean used) {
        synchronized (start()) {
            Coupon c = new Coupon();
            c.id = running.newId();
            c.phone = phone;
            c.code = couponCode;
            c.description = description;
            c.discount = discount;
            c.expiryDate = expiryDate;
            c.used = used;
            c.createdAt = now();
            if (used) c.usedAt = c.createdAt;
            running.coupons.add(c);
            return c.id;
        }
    }

    /** Sets the coupon's note, the link that its card opens. */
    public static void setCouponNote(String id, String note) {
        synchronized (start()) {
            for (Coupon c : running.coupons) if (c.id.equals(id)) c.note = note;
        }
    }

    /** Sets the reward points of a number in international form (e.g. 886912345678). */
    public static void setPoints(String phone, int total) {
        synchronized (start()) {
            running.points.put(phone, total);
        }
    }

    /** Sets the app version that app_version reports. */
    public static void setVersion(String version) {
        synchronized (start()) {
            running.version = version;
        }
    }

    /** The requests received so far, oldest first. */
    public static List<Received> requests() {
        synchronized (start()) {
            return new ArrayList<>(running.received);
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            Map<String, Upload> uploads = new HashMap<>();
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            } else if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type, params, uploads);
            }
            // an empty segment inside the path stays (the points path may have an empty country code)
            List<String> seg = new ArrayList<>();
            for (String s : path.substring(1).split("/", -1)) {
                seg.add(URLDecoder.decode(s, StandardCharsets.UTF_8));
            }
            if (seg.size() > 1 && seg.get(seg.size() - 1).isEmpty()) seg.remove(seg.size() - 1);
            synchronized (this) {
                received.add(new Received(method, "/" + String.join("/", seg), params));
                reply = route(method, seg, params, uploads);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = json(500, obj("error", String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(String method, List<String> seg, Map<String, String> p, Map<String, Upload> up) {
        String s0 = seg.get(0);
        int n = seg.size();
        if ("files".equals(s0) && n == 3 && "GET".equals(method)) {
            Upload f = files.get(seg.get(1));
            return f == null ? json(404, obj("error", "File not found")) : new Reply(200, f.type, f.data);
        }
        if ("api".equals(s0) && n == 4 && "points".equals(seg.get(1)) && "GET".equals(method)) {
            Integer total = points.get(seg.get(2) + seg.get(3));
            return json(200, obj("data", obj("reward_points", obj("total", total == null ? 0 : total))));
        }
        if (!"v2".equals(s0) || n < 2) return notFound();
        String r = seg.get(1);
        String s2 = n > 2 ? seg.get(2) : null;
        switch (method + " " + r) {
            case "POST devices":
                if (n == 2) return saveDevice(p, up.get("avatar"));
                if (n == 3 && "verify_phone".equals(s2)) return verifyPhone(p);
                if (n == 3 && "verify_phone_mobile_token".equals(s2)) return verifyCode(p);
                if (n == 3 && "referral_code_exist".equals(s2)) return referralExists(p);
                break;
            case "PATCH devices":
                if (n == 3 && "update_phone_number".equals(s2)) return updatePhoneNumber(p);
                break;
            case "GET devices":
                if (n == 3) return getDevice(s2);
                if (n == 4 && "coupon_list".equals(seg.get(3))) return couponList(s2, p);
                break;
            case "GET tiweBlocks":
                if (n == 2) return blocks(p);
                break;
            case "GET infos":
                if (n == 2) return infos(p);
                break;
            case "GET tiweMemberships":
                if (n == 3 && "list".equals(s2)) return membership(p);
                break;
            case "POST tiweMemberships":
                if (n == 2) return addMembership(p);
                break;
            case "POST tiweReferrals":
                if (n == 2) return addReferral(p);
                break;
            case "GET contacts":
                if (n == 2) return contactList(p);
                break;
            case "POST contacts":
                if (n == 3 && "send_friend_request".equals(s2)) return friendRequest(p);
                break;
            case "PATCH contacts":
                if (n == 3) return updateContact(s2, p);
                break;
            case "DELETE contacts":
                if (n == 3) return deleteContact(s2, p);
                break;
            case "POST messages":
                if (n == 2) return postMessage(p);
                if (n == 3 && "upload".equals(s2)) return upload(p, up.get("attachment"));
                break;
            case "POST chat_rooms":
                if (n == 2) return openChatRoom(p);
                break;
            case "GET chat_rooms":
                if (n == 2) return chatRoomList(p);
                break;
            case "POST rooms":
                if (n == 2) return createCallRoom(p);
                if (n == 4) return callRoomAction(s2, seg.get(3), p);
                break;
            case "POST unread":
                if (n == 3 && "clear".equals(s2)) return clearUnread(p);
                break;
            case "GET app_version":
                if (n == 2) return json(200, obj("version", version));
                break;
            default:
                break;
        }
        return notFound();
    }

    // ---- devices, codes, blocks ----

    private Reply saveDevice(Map<String, String> p, Upload avatar) {
        String phone = p.get("phone_number");
        if (empty(phone)) return missing("phone_number");
        Device d = devices.get(phone);
        boolean created = d == null;
        if (created) {
            d = new Device();
            d.id = newId();
            d.phone = phone;
            d.createdAt = now();
            devices.put(phone, d);
        }
        if (p.get("udid") != null) d.udid = p.get("udid");
        if (p.get("device_token") != null) d.token = p.get("device_token");
        if (p.get("device_type") != null) d.type = p.get("device_type");
        if (avatar != null) d.avatarUrl = store(avatar);
        d.updatedAt = now();
        return json(created ? 201 : 200, obj("message", created ? "Device created" : "Device updated",
                "device", deviceJson(d)));
    }

    private Reply getDevice(String phone) {
        Device d = devices.get(phone);
        return d == null ? json(400, obj("message", "Device not found")) : json(200, obj("device", deviceJson(d)));
    }

    private Reply updatePhoneNumber(Map<String, String> p) {
        String phone = p.get("phone_number");
        String udid = p.get("udid");
        if (empty(phone)) return missing("phone_number");
        if (empty(udid)) return missing("udid");
        Device d = null;
        for (Device x : devices.values()) if (udid.equals(x.udid)) d = x;
        if (d == null) return json(404, obj("message", "Device not found"));
        Device other = devices.get(phone);
        if (other != null && other != d) return json(422, obj("message", "該 Phone Number 已經存在。"));
        devices.remove(d.phone);
        d.phone = phone;
        if (p.get("device_token") != null) d.token = p.get("device_token");
        if (p.get("device_type") != null) d.type = p.get("device_type");
        d.updatedAt = now();
        devices.put(phone, d);
        return json(200, obj("message", "Phone number updated", "device", deviceJson(d)));
    }

    private Map<String, Object> deviceJson(Device d) {
        Integer total = points.get(d.phone);
        return obj("id", d.id, "phone_number", d.phone, "udid", d.udid, "uuid", d.token,
                "fcm_token", d.token, "device_token", d.token, "device_type", d.type,
                "member_number", memberships.getOrDefault(d.phone, ""),
                "referral_code", referrals.getOrDefault(d.phone, ""),
                "profile_image_url", d.avatarUrl, "reward_points", total == null ? 0 : total,
                "created_at", d.createdAt, "updated_at", d.updatedAt);
    }

    private Reply verifyPhone(Map<String, String> p) {
        String phone = p.get("phone_number");
        if (empty(phone)) return missing("phone_number");
        String code = Integer.toString(100000 + random.nextInt(900000));
        codes.put(phone, code);
        lastCodes.put(phone, code);
        System.out.println("backend stand-in: verification code for " + phone + " is " + code);
        return json(200, obj("message", "Verification code sent to " + phone));
    }

    private Reply verifyCode(Map<String, String> p) {
        String phone = p.get("phone_number");
        String token = p.get("mobile_token");
        if (empty(phone)) return missing("phone_number");
        if (token != null && token.equals(codes.get(phone))) {
            codes.remove(phone);
            return json(200, obj("message", "True"));
        }
        return json(200, obj("message", "False"));
    }

    private Reply blocks(Map<String, String> p) {
        String phone = p.get("phone_number");
        if (empty(phone)) return missing("phone_number");
        return json(200, obj("message", blocked.contains(phone) ? "Blocked" : "Not blocked"));
    }

    // ---- infos, memberships, referrals, coupons ----

    private Reply infos(Map<String, String> p) {
        String typing = p.get("typing");
        List<Object> list = new ArrayList<>();
        for (int i = infos.size() - 1; i >= 0; i--) {
            Info info = infos.get(i);
            if (typing != null && !typing.equals(info.typing)) continue;
            Map<String, Object> o = obj("id", info.id, "typing", info.typing, "content", info.content,
                    "link", info.link, "image", info.imageUrl == null ? null : obj("url", info.imageUrl, "thumb", obj("url", info.imageUrl)),
                    "created_at", info.createdAt, "updated_at", info.createdAt);
            // the big notification is one object: the newest one, or an empty object
            if ("notification".equals(typing)) return json(200, o);
            list.add(o);
        }
        return "notification".equals(typing) ? json(200, obj()) : json(200, list);
    }

    private Reply membership(Map<String, String> p) {
        String phone = p.get("phone_number");
        if (empty(phone)) return missing("phone_number");
        Map<String, Object> o = obj("message", "Ok");
        if (memberships.containsKey(phone)) o.put("tiwe_membership", memberships.get(phone));
        return json(200, o);
    }

    private Reply addMembership(Map<String, String> p) {
        String phone = p.get("phone_number");
        String number = p.get("membership_number");
        if (empty(phone)) return missing("phone_number");
        if (empty(number)) return missing("membership_number");
        for (Map.Entry<String, String> e : memberships.entrySet()) {
            if (number.equals(e.getValue()) && !phone.equals(e.getKey())) {
                return json(422, obj("error", "membership_number has already been taken"));
            }
        }
        memberships.put(phone, number);
        return json(200, obj("message", "ok"));
    }

    private Reply referralExists(Map<String, String> p) {
        String phone = p.get("phone_number");
        if (empty(phone)) return missing("phone_number");
        if (!referrals.containsKey(phone)) return json(200, obj("message", "No referral code yet"));
        return json(200, obj("message", "已輸入過推薦碼", "tiwe_referral", referrals.get(phone)));
    }

    private Reply addReferral(Map<String, String> p) {
        String phone = p.get("phone_number");
        String code = p.get("referral_code");
        if (empty(phone)) return missing("phone_number");
        if (empty(code)) return missing("referral_code");
        if (referrals.containsKey(phone)) return json(200, obj("message", "已輸入過推薦碼"));
        if (code.equals(phone)) return json(200, obj("message", "A number cannot refer itself"));
        // the number behind the code was itself referred by this number
        if (phone.equals(referrals.get(code))) return json(200, obj("message", "此號碼為下線"));
        referrals.put(phone, code);
        return json(200, obj("message", "ok"));
    }

    private Reply couponList(String phone, Map<String, String> p) {
        String used = p.get("used");
        Device d = devices.get(phone);
        List<Object> list = new ArrayList<>();
        for (Coupon c : coupons) {
            if (!c.phone.equals(phone) || (used != null && !used.equals(Boolean.toString(c.used)))) continue;
            String status = c.used ? "used" : c.expiryDate.compareTo(now()) < 0 ? "expired" : "available";
            list.add(obj("id", c.id, "device_id", d == null ? "" : d.id, "coupon_code", c.code,
                    "description", c.description, "discount", Integer.toString(c.discount),
                    "used", c.used, "used_at", c.usedAt, "start_at", c.createdAt, "end_at", c.expiryDate,
                    "expiry_date", c.expiryDate, "note", c.note, "coupon_typing", "", "coupon_status", status,
                    "created_at", c.createdAt, "updated_at", c.createdAt));
        }
        return json(200, list);
    }

    // ---- contacts ----

    private Reply contactList(Map<String, String> p) {
        String phone = p.get("phone_number");
        if (empty(phone)) return missing("phone_number");
        List<Object> list = new ArrayList<>();
        for (Contact c : contacts) if (c.owner.equals(phone)) list.add(contactJson(c));
        return json(200, obj("contacts", list));
    }

    private Reply friendRequest(Map<String, String> p) {
        String phone = p.get("phone_number");
        String friend = p.get("friend_phone_number");
        if (empty(phone)) return missing("phone_number");
        if (empty(friend)) return missing("friend_phone_number");
        if (empty(p.get("friend_alias"))) return missing("friend_alias");
        if (findContact(phone, friend) != null) return json(200, obj("message", "該聯絡人已經加入"));
        Contact c = new Contact();
        c.id = newId();
        c.owner = phone;
        c.friendPhone = friend;
        c.alias = p.get("friend_alias");
        c.createdAt = c.updatedAt = now();
        c.state = "pending";
        // a request the other number already sent back makes both contacts approved
        Contact back = findContact(friend, phone);
        if (back != null) {
            c.state = back.state = "approved";
            c.approvedAt = back.approvedAt = c.createdAt;
        }
        contacts.add(c);
        return json(201, obj("message", "新增成功", "contact", contactJson(c)));
    }

    private Reply updateContact(String id, Map<String, String> p) {
        Contact c = ownContact(id, p.get("phone_number"));
        if (c == null) return json(404, obj("message", "Contact not found"));
        if ("".equals(p.get("friend_alias"))) return missing("friend_alias");
        if (p.get("friend_alias") != null) c.alias = p.get("friend_alias");
        c.updatedAt = now();
        return json(200, obj("message", "更新成功", "contact", contactJson(c)));
    }

    private Reply deleteContact(String id, Map<String, String> p) {
        Contact c = ownContact(id, p.get("phone_number"));
        if (c == null) return json(404, obj("message", "Contact not found"));
        contacts.remove(c);
        return json(200, obj("message", "刪除成功"));
    }

    private Contact findContact(String owner, String friend) {
        for (Contact c : contacts) if (c.owner.equals(owner) && c.friendPhone.equals(friend)) return c;
        return null;
    }

    private Contact ownContact(String id, String phone) {
        for (Contact c : contacts) if (c.id.equals(id) && c.owner.equals(phone)) return c;
        return null;
    }

    private Map<String, Object> contactJson(Contact c) {
        Device own = devices.get(c.owner);
        Device friend = devices.get(c.friendPhone);
        return obj("id", c.id, "device_id", own == null ? "" : own.id,
                "friend_device_id", friend == null ? "" : friend.id, "friend_alias", c.alias,
                "friend_phone_number", c.friendPhone, "friend_avatar_url", friend == null ? "" : friend.avatarUrl,
                "state", c.state, "approved_at", c.approvedAt, "created_at", c.createdAt,
                "updated_at", c.updatedAt);
    }

    // ---- chat rooms, messages, files, unread counts ----

    private Reply openChatRoom(Map<String, String> p) {
        String phone = p.get("phone_number");
        if (empty(phone)) return missing("phone_number");
        Set<String> members = new TreeSet<>();
        members.add(phone);
        for (String m : p.getOrDefault("members", "").split(",")) if (!m.trim().isEmpty()) members.add(m.trim());
        if (members.size() < 2) return missing("members");
        for (ChatRoom room : chatRooms.values()) {
            if (room.members.equals(members)) return json(200, obj("chat_room", chatRoomJson(room, phone)));
        }
        ChatRoom room = new ChatRoom();
        room.name = "chat_" + String.join("_", members);
        room.members = members;
        room.lastDate = System.currentTimeMillis() / 1000;
        chatRooms.put(room.name, room);
        return json(201, obj("chat_room", chatRoomJson(room, phone)));
    }

    private Reply chatRoomList(Map<String, String> p) {
        String phone = p.get("phone_number");
        if (empty(phone)) return missing("phone_number");
        List<ChatRoom> rooms = new ArrayList<>();
        for (ChatRoom room : chatRooms.values()) if (room.members.contains(phone)) rooms.add(room);
        rooms.sort((a, b) -> Long.compare(b.lastDate, a.lastDate));
        List<Object> list = new ArrayList<>();
        for (ChatRoom room : rooms) list.add(chatRoomJson(room, phone));
        return json(200, obj("chat_rooms", list));
    }

    /** The room as the given member sees it: the other members and their names. */
    private Map<String, Object> chatRoomJson(ChatRoom room, String phone) {
        List<Object> others = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (String m : room.members) {
            if (m.equals(phone)) continue;
            Device d = devices.get(m);
            others.add(obj("phone_number", m, "profile_image_url", d == null ? "" : d.avatarUrl));
            names.add(m);
        }
        return obj("name", room.name, "nick_name", String.join(",", names), "members", others,
                "last_date", room.lastDate);
    }

    private Reply postMessage(Map<String, String> p) {
        String phone = p.get("phone_number");
        String roomName = p.get("room_name");
        if (empty(phone)) return missing("phone_number");
        if (empty(roomName)) return missing("room_name");
        if (p.get("message") == null) return missing("message");
        ChatRoom room = chatRooms.get(roomName);
        if (room == null) return json(404, obj("error", "Chat room not found"));
        if (!room.members.contains(phone)) return json(403, obj("error", "Not a member of this chat room"));
        room.lastDate = System.currentTimeMillis() / 1000;
        // one unread message more for every other member; the answer lists whom it reached
        List<Object> notified = new ArrayList<>();
        for (String m : room.members) {
            if (m.equals(phone)) continue;
            unread.computeIfAbsent(m, k -> new HashMap<>()).merge(roomName, 1, Integer::sum);
            notified.add(obj("phone_number", m, "unread_messages", unread.get(m).get(roomName)));
        }
        return json(201, notified);
    }

    private Reply upload(Map<String, String> p, Upload attachment) {
        if (attachment == null) return missing("attachment");
        return json(201, obj("file_url", store(attachment)));
    }

    /** Keeps the bytes and returns the URL on this server that serves them back. */
    private String store(Upload u) {
        String id = newId();
        files.put(id, u);
        String name = u.fileName == null || u.fileName.isEmpty() ? "file" : u.fileName;
        return base + "/files/" + id + "/" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private Reply clearUnread(Map<String, String> p) {
        String phone = p.get("phone_number");
        String type = p.get("type");
        if (empty(phone)) return missing("phone_number");
        if ("message".equals(type)) {
            if (empty(p.get("room_name"))) return missing("room_name");
            Map<String, Integer> rooms = unread.get(phone);
            if (rooms != null) rooms.remove(p.get("room_name"));
        } else if ("missed_call".equals(type)) {
            missedCalls.remove(phone);
        } else {
            return json(400, obj("error", "type must be message or missed_call"));
        }
        return json(200, unreadJson(phone));
    }

    private Map<String, Object> unreadJson(String phone) {
        int messages = 0;
        for (int c : unread.getOrDefault(phone, Collections.emptyMap()).values()) messages += c;
        return obj("unread_messages", messages, "missed_calls", missedCalls.getOrDefault(phone, 0));
    }

    // ---- call rooms ----

    private Reply createCallRoom(Map<String, String> p) {
        String phone = p.get("phone_number");
        if (empty(phone)) return missing("phone_number");
        CallRoom room = new CallRoom();
        room.name = "room_" + newId();
        room.owner = phone;
        room.session = "session_" + hex(12);
        room.voiceChat = p.getOrDefault("voice_chat", "false");
        callRooms.put(room.name, room);
        return json(201, roomJson(room, phone));
    }

    private Reply callRoomAction(String name, String action, Map<String, String> p) {
        CallRoom room = callRooms.get(name);
        if (room == null) return json(404, obj("error", "Room not found"));
        String phone = p.getOrDefault("phone_number", "");
        if (room.ended && ("invite".equals(action) || "answer".equals(action))) {
            return json(410, obj("error", "The call has ended"));
        }
        switch (action) {
            case "invite":
                String others = p.getOrDefault("other_phone_numbers", "");
                for (String o : others.split(",")) if (!o.trim().isEmpty()) room.invited.add(o.trim());
                if (room.invited.isEmpty()) return missing("other_phone_numbers");
                return json(200, obj("message", "Calling " + others));
            case "answer":
                if (!phone.isEmpty()) room.answered.add(phone);
                return json(200, roomJson(room, phone));
            case "refuse":
                if (phone.isEmpty()) return missing("phone_number");
                room.refused.add(phone);
                return json(200, obj("message", "refused"));
            case "hangup":
                // the caller hanging up leaves a missed call with every invited number that
                // neither answered nor refused
                if (!room.ended && phone.equals(room.owner)) {
                    for (String m : room.invited) {
                        if (!room.refused.contains(m) && !room.answered.contains(m)) missedCalls.merge(m, 1, Integer::sum);
                    }
                }
                room.ended = true;
                return json(200, obj("message", "hung up"));
            default:
                return notFound();
        }
    }

    private Map<String, Object> roomJson(CallRoom room, String phone) {
        String token = "token_" + room.session + "_" + (phone.isEmpty() ? "guest" : phone) + "_" + hex(8);
        return obj("api_key", apiKey, "room", obj("name", room.name, "tokbox_session", room.session,
                "tokbox_token", token, "voice_chat", room.voiceChat));
    }

    // ---- helpers ----

    private String newId() {
        return Integer.toString(nextId++);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static Reply missing(String name) {
        return json(400, obj("error", name + " is required"));
    }

    private static Reply notFound() {
        return json(404, obj("error", "Not found"));
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Reply json(int status, Object value) {
        StringBuilder sb = new StringBuilder();
        writeJson(sb, value);
        return new Reply(status, "application/json; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void writeJson(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                writeJson(sb, String.valueOf(e.getKey()));
                sb.append(':');
                writeJson(sb, e.getValue());
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object o : (List<?>) v) {
                if (!first) sb.append(',');
                first = false;
                writeJson(sb, o);
            }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : v.toString().toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20 || c > 0x7e) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Multipart body: text parts go to params, file parts (with a filename) to uploads. */
    private static void parseMultipart(byte[] body, String type, Map<String, String> params, Map<String, Upload> uploads) {
        String boundary = attr(type, "boundary");
        if (boundary == null) return;
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        // the first delimiter may start the body without a CRLF before it
        int pos = indexOf(body, Arrays.copyOfRange(delim, 2, delim.length), 0);
        if (pos < 0) return;
        pos += delim.length - 2;
        while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int headStart = pos + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            if (headEnd < 0) return;
            int next = indexOf(body, delim, headEnd + 4);
            if (next < 0) return;
            String name = null, fileName = null, partType = "application/octet-stream";
            for (String line : new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = attr(line, "name");
                    fileName = attr(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    partType = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next);
            if (name != null) {
                if (fileName != null) uploads.put(name, new Upload(fileName, partType, data));
                else params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next + delim.length;
        }
    }

    /** The value of name=value or name="value" in a header line. */
    private static String attr(String header, String name) {
        for (String part : header.split(";")) {
            String t = part.trim();
            if (t.regionMatches(true, 0, name + "=", 0, name.length() + 1)) {
                String v = t.substring(name.length() + 1);
                return v.startsWith("\"") && v.endsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
