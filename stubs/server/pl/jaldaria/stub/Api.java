/*
 * handle URL-decodes the path segments and builds a Req, which resolves the caller only when the
 * u_login, u_password, u_login_date and u_login_checksum params match a stored session and the
 * user is not banned. The request then goes to the image route or to route, which tries each
 * pattern in turn and returns the body of the first match. Most failures still answer 200, with a
 * status and an error message in the JSON. A null from route becomes a 404, and an activities call
 * without a login becomes a 401. handle, ban, source and gcmId synchronize on the same instance,
 * so they run one at a time.
 */
package pl.jaldaria.stub;

import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The replacement server's endpoints: the REST contract of pl.jaldaria.api.JaldariaServer, answered from Data.
 */
class Api extends Data {
    private static final String NEED_LOGIN = "Musisz być zalogowany";
    private static final int PER_PAGE = 20;

    static class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    /** One request: method, decoded path segments, query and form params, and the logged user (or null). */
    private class Req {
        final String method;
        final String[] seg;
        final Map<String, String> p;
        final User me;
        final List<String> args = new ArrayList<>();

        Req(String method, String[] seg, Map<String, String> p) {
            this.method = method;
            this.seg = seg;
            this.p = p;
            Session s = sessions.get(p.get("u_login_checksum"));
            User u = s == null || !s.password.equals(p.get("u_password")) || !s.date.equals(p.get("u_login_date"))
                    ? null : users.get(s.user);
            me = u != null && !u.banned && u.login.equalsIgnoreCase(p.get("u_login")) ? u : null;
        }

        /** Matches "VERB /path/with/*"; the segments under * become args. */
        boolean on(String route) {
            String[] r = route.split(" "), rs = r[1].split("/");
            if (!r[0].equals(method) || rs.length != seg.length)
                return false;
            args.clear();
            for (int i = 0; i < rs.length; i++)
                if (rs[i].equals("*"))
                    args.add(seg[i]);
                else if (!rs[i].equals(seg[i]))
                    return false;
            return true;
        }

        String s(String k) {
            return p.get(k);
        }

        long l(String k) {
            return num(p.get(k));
        }

        int page() {
            return (int) Math.max(l("page"), 1);
        }

        /** A free-text query: the plain param, else its base64 twin. */
        String query(String k) {
            String q = s(k);
            if (empty(q) && s(k + "64") != null)
                q = new String(Base64.getMimeDecoder().decode(s(k + "64")), StandardCharsets.UTF_8);
            return q == null ? "" : q.trim().toLowerCase();
        }
    }

    synchronized Reply handle(String method, String rawPath, Map<String, String> params) throws UnsupportedEncodingException {
        String[] seg = rawPath.split("/", -1);
        for (int i = 0; i < seg.length; i++)
            seg[i] = URLDecoder.decode(seg[i], "UTF-8");
        Req r = new Req(method, seg, params);
        if (r.on("GET /img/*/*/*")) {
            Img i = images.get(num(r.args.get(1).replaceFirst("^w_", "")));
            return i == null ? json(404, status("0", "Nie ma takiego obrazu")) : new Reply(200, i.type, i.data);
        }
        Object out = route(r);
        return out == null ? json(404, status("0", "Nie ma takiego zasobu")) : out instanceof Reply ? (Reply) out : json(200, out);
    }

    private static Reply json(int code, Object o) {
        return new Reply(code, "application/json; charset=utf-8",
                new GsonBuilder().disableHtmlEscaping().create().toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> status(String status, String error, Object... kv) {
        Map<String, Object> m = map(kv);
        m.put("status", status);
        m.put("error", error);
        return m;
    }

    private static Map<String, Object> ok(Object... kv) {
        return status("OK", "", kv);
    }

    private static Map<String, Object> needLogin(Object... kv) {
        return status("0", NEED_LOGIN, kv);
    }

    private Object route(Req r) {
        User me = r.me;
        if (r.on("POST /api/auth/login"))
            return login(r.s("login"), r.s("password"));
        if (r.on("POST /api/auth/facebook"))
            return social(r.s("access_token"), true);
        if (r.on("POST /api/auth/nk/authorize"))
            return empty(r.s("code")) ? status("0", "Brak kodu NK", "result", false)
                    : ok("result", true, "nk_data_to_pass", "nk:" + r.s("code").trim());
        if (r.on("POST /api/auth/nk"))
            return social(nkId(r.s("nk_data")), false);
        if (r.on("POST /api/auth/register/email"))
            return register(r, null, false);
        if (r.on("POST /api/auth/register/nk"))
            return register(r, nkId(r.s("nk_data")), false);
        if (r.on("POST /api/auth/register/facebook"))
            return register(r, r.s("access_token"), true);
        if (r.on("GET /api/auth/check"))
            return me == null ? needLogin("logged", 0) : ok("logged", 1);

        if (r.on("GET /api/pins/popular"))
            return pinList(r, popular(pins(p -> true)));
        if (r.on("GET /api/pins/newest"))
            return pinList(r, pins(p -> true));
        if (r.on("GET /api/pins/video"))
            return pinList(r, pins(Pin::movie));
        if (r.on("GET /api/pins/registration"))
            return pinList(r, popular(pins(p -> p.repinOf == 0)));
        if (r.on("GET /api/pins/similar")) {
            int cat = (int) r.l("category_id");
            return ok("data", pinItems(page(popular(pins(p -> boards.get(p.board).category == cat)), r.page(), (int) r.l("per_page")), me));
        }
        if (r.on("GET /api/me/feed"))
            return me == null ? needLogin("pins_data", new ArrayList<>())
                    : pinList(r, pins(p -> has(boardFollows, me.id, p.board) || has(userFollows, me.id, p.owner)));
        if (r.on("GET /api/users/*/pins") || r.on("GET /api/users/*/liked")) {
            User u = user(r.args.get(0));
            if (u == null)
                return status("0", "Nie ma takiego użytkownika", "pins_data", new ArrayList<>());
            if (r.seg[4].equals("pins"))
                return pinList(r, pins(p -> p.owner == u.id));
            List<Pin> liked = new ArrayList<>();
            for (long id : col(likes, 0, u.id))
                liked.add(pins.get(id));
            return pinList(r, liked);
        }
        if (r.on("GET /api/categories/*/pins/popular") || r.on("GET /api/categories/*/pins/newest")) {
            String link = r.args.get(0).replaceFirst("^(\\d+).*", "$1");
            Category c = link.matches("\\d{1,9}") ? category(Integer.parseInt(link)) : null;
            if (c == null)
                return status("0", "Nie ma takiej kategorii", "pins_data", new ArrayList<>());
            List<Pin> l = pins(p -> boards.get(p.board).category == c.id);
            return pinList(r, r.seg[5].equals("popular") ? popular(l) : l);
        }
        if (r.on("GET /api/search/pins")) {
            String q = r.query("q");
            return pinList(r, pins(p -> !q.isEmpty() && p.title.toLowerCase().contains(q)));
        }
        if (r.on("GET /api/tags/pins")) {
            String t = r.query("tag");
            return pinList(r, pins(p -> tag(p, t) != null));
        }

        if (r.on("GET /api/p/*") || r.on("GET /api/p/*/likers") || r.on("GET /api/p/*/repinners")) {
            Pin p = pinByKey(r.args.get(0));
            if (p == null)
                return null;
            List<Long> pinners = new ArrayList<>();
            for (Pin q : repins(p))
                if (!pinners.contains(q.owner))
                    pinners.add(q.owner);
            if (r.seg.length == 5)
                return r.seg[4].equals("likers") ? map("users_liked", persons(col(likes, 1, p.id), me))
                        : map("users_pinned", persons(pinners, me));
            p.views++;
            return pinDetail(p, me, pinners);
        }
        if (r.on("GET /api/pin/*/comments/newest")) {
            Pin p = pins.get(num(r.args.get(0)));
            List<Object> data = new ArrayList<>();
            for (Comment c : page(p == null ? new ArrayList<Comment>() : comments(p), r.page(), (int) r.l("per_page")))
                data.add(comment(c));
            return p == null ? status("0", "Nie ma takiego pina", "data", data) : ok("data", data);
        }
        if (r.on("POST /api/comment/rate")) {
            Comment c = comments.get(r.l("comment_id"));
            if (me == null || c == null || !"like".equals(r.s("rate")) && !"dislike".equals(r.s("rate")))
                return status("0", me == null ? NEED_LOGIN : "Nie można ocenić komentarza");
            c.votes.put(me.id, r.s("rate").equals("like") ? 1 : -1);
            return ok("likes_count", votes(c, 1), "dislikes_count", votes(c, -1));
        }
        if (r.on("POST /api/pin/comment")) {
            Pin p = pinByKey(r.s("pin_key"));
            String text = r.s("content") == null ? "" : r.s("content").trim();
            if (me == null || p == null || text.length() < 3)
                return status("0", me == null ? NEED_LOGIN : p == null ? "Nie ma takiego pina" : "Komentarz jest za krótki");
            Comment c = new Comment();
            c.id = ++seq;
            c.pin = p.id;
            c.user = me.id;
            c.content = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
            User parent = text.matches("(?s)@\\S+ .*") ? user(text.substring(1, text.indexOf(' '))) : null;
            for (Comment o : comments(p))
                if (parent != null && o.user == parent.id)
                    c.parent = parent.login;
            comments.put(c.id, c);
            notify(p.owner, me, "comment", p.id, 0, "", c.content);
            return ok();
        }
        if (r.on("POST /api/pin/like")) {
            Pin p = pins.get(r.l("pin_id"));
            if (me == null || p == null)
                return status("0", me == null ? NEED_LOGIN : "Nie ma takiego pina");
            if (toggle(likes, me.id, p.id)) {
                notify(p.owner, me, "like", p.id, 0, "", "");
                return status("liked", "");
            }
            unnotify(p.owner, me, "like", p.id, 0);
            return status("unliked", "");
        }
        if (r.on("POST /api/pin/delete")) {
            Pin p = pinByKey(r.s("pin_key"));
            if (me == null || p == null || p.owner != me.id)
                return status("error", me == null ? NEED_LOGIN : p == null ? "Nie ma takiego pina" : "To nie jest Twój pin");
            removePin(p);
            return status("deleted", "");
        }
        if (r.on("POST /api/pin/tags/add") || r.on("POST /api/pin/tags/remove"))
            return tagAction(r, pins.get(r.l("pin_id")), r.s("tag") == null ? "" : r.s("tag").trim());
        if (r.on("GET /api/pin/*/edit")) {
            Pin p = pins.get(num(r.args.get(0)));
            if (me == null || p == null || p.owner != me.id)
                return status("0", me == null ? NEED_LOGIN : "Nie możesz edytować tego pina");
            return ok("fields", map("id_board", map("value", p.board), "title", map("value", p.title)));
        }
        if (r.on("POST /api/pin/edit")) {
            Pin p = pins.get(r.l("pin_id"));
            Board b = boards.get(r.l("board_id"));
            if (me == null || p == null || p.owner != me.id || b == null || b.owner != me.id || empty(r.s("title")))
                return status("0", me == null ? NEED_LOGIN : empty(r.s("title")) ? "Podaj tytuł" : "Nie możesz edytować tego pina");
            p.title = r.s("title").trim();
            p.board = b.id;
            return ok();
        }
        if (r.on("POST /api/pin/repin")) {
            Pin o = pins.get(r.l("pin_id"));
            Board b = boards.get(r.l("board_id"));
            if (me == null || o == null || b == null || b.owner != me.id)
                return status("0", me == null ? NEED_LOGIN : o == null ? "Nie ma takiego pina" : "Wybierz swoją tablicę");
            Pin p = newPin(me, b, empty(r.s("title")) ? o.title : r.s("title").trim(), o.image);
            p.repinOf = o.id;
            notify(o.owner, me, "repin", o.id, 0, "", "");
            return ok();
        }
        if (r.on("POST /api/pin/upload")) {
            Img i = image(r.s("image"));
            if (me == null || i == null)
                return map("error", me == null ? NEED_LOGIN : "Nieprawidłowy plik obrazu");
            long img = store(i), item = ++seq;
            uploads.put(item, new long[]{me.id, img});
            return map("error", "", "image", img("p", img, "full"), "item_id", item);
        }
        if (r.on("POST /api/pin/upload/commit")) {
            long[] u = uploads.get(r.l("item_id"));
            Board b = boards.get(r.l("board_id"));
            if (me == null || u == null || u[0] != me.id || r.s("image") != null && !r.s("image").equals(img("p", u[1], "full")))
                return status("0", me == null ? NEED_LOGIN : "Nie ma takiego przesłanego pliku");
            if (b == null || b.owner != me.id)
                return status("0", "Wybierz swoją tablicę");
            uploads.remove(r.l("item_id"));
            newPin(me, b, r.s("title") == null ? "" : r.s("title").trim(), u[1]);
            return ok();
        }

        if (r.on("GET /api/tags/suggest"))
            return tagSuggestions(r.query("q"));
        if (r.on("GET /api/categories"))
            return categories;
        if (r.on("GET /api/users/*/boards/mini")) {
            if (me == null || !me.login.equalsIgnoreCase(r.args.get(0)))
                return status("0", me == null ? NEED_LOGIN : "Brak dostępu", "user_boards", new ArrayList<>());
            List<Object> l = new ArrayList<>();
            for (Board b : boards.values())
                if (b.owner == me.id)
                    l.add(map("id", b.id, "title", b.title, "shared", 0, "hidden", 0));
            return ok("user_boards", l);
        }
        if (r.on("GET /api/users/*/boards") || r.on("GET /api/users/*/boards/followed")) {
            User u = user(r.args.get(0));
            String key = r.seg.length == 5 ? "user_boards" : "boards_data";
            if (u == null)
                return status("0", "Nie ma takiego użytkownika", key, new ArrayList<>());
            List<Board> l = new ArrayList<>();
            if (r.seg.length == 5) {
                for (Board b : boards.values())
                    if (b.owner == u.id)
                        l.add(b);
            } else
                for (long id : col(boardFollows, 0, u.id))
                    l.add(boards.get(id));
            return ok(key, boardItems(page(l, r.page(), PER_PAGE)));
        }
        if (r.on("GET /api/search/boards")) {
            String q = r.query("q");
            List<Board> l = new ArrayList<>();
            for (Board b : boards.values())
                if (!q.isEmpty() && b.title.toLowerCase().contains(q))
                    l.add(b);
            return ok("boards_data", boardItems(page(l, r.page(), PER_PAGE)));
        }
        if (r.on("GET /api/board") || r.on("GET /api/board/pins")) {
            Board b = boardByUrl(r.s("board_url"));
            if (b == null)
                return status("0", "Nie ma takiej tablicy", "pins_data", new ArrayList<>());
            Map<String, Object> m = pinList(r, pins(p -> p.board == b.id));
            if (r.seg.length == 3)
                m.put("board_data", map("id", b.id, "title", b.title, "login", users.get(b.owner).login,
                        "board_followed", flag(me != null && has(boardFollows, me.id, b.id))));
            return m;
        }
        if (r.on("POST /api/board/add") || r.on("POST /api/board/edit")) {
            boolean add = r.seg[3].equals("add");
            Board b = add ? new Board() : boardByUrl(r.s("board_url"));
            String title = r.s("title") == null ? "" : r.s("title").trim();
            Category c = category((int) r.l("category_id"));
            String error = me == null ? NEED_LOGIN : b == null || !add && b.owner != me.id ? "Nie możesz edytować tej tablicy"
                    : title.length() < 3 ? "Tytuł tablicy jest za krótki" : c == null ? "Wybierz kategorię" : null;
            if (error != null)
                return status("0", error, "saved", 0);
            if (add) {
                b.id = ++seq;
                b.owner = me.id;
                String slug = slug(title);
                b.slug = slug;
                for (int n = 2; board(me.id, b.slug) != null; n++)
                    b.slug = slug + "-" + n;
                boards.put(b.id, b);
            }
            b.title = title;
            b.category = c.id;
            return add ? ok() : ok("saved", 1);
        }
        if (r.on("POST /api/board/delete")) {
            Board b = boardByUrl(r.s("board_url"));
            if (me == null || b == null || b.owner != me.id)
                return status("0", me == null ? NEED_LOGIN : "Nie możesz usunąć tej tablicy", "deleted", 0);
            for (Pin p : pins(q -> q.board == b.id))
                removePin(p);
            boards.remove(b.id);
            boardFollows.removeIf(f -> f[1] == b.id);
            activities.values().removeIf(a -> a.board == b.id);
            return ok("deleted", 1);
        }
        if (r.on("POST /api/board/follow")) {
            Board b = boards.get(r.l("board_id"));
            if (me == null || b == null || b.owner == me.id)
                return status("0", me == null ? NEED_LOGIN : b == null ? "Nie ma takiej tablicy" : "To Twoja tablica");
            return follow(me, b);
        }

        if (r.on("GET /api/users/*")) {
            User u = user(r.args.get(0));
            return u == null ? null : profile(u, me);
        }
        if (r.on("POST /api/user/follow")) {
            User u = users.get(r.l("user_id"));
            if (me == null || u == null || u == me)
                return status("0", me == null ? NEED_LOGIN : u == null ? "Nie ma takiego użytkownika" : "Nie możesz obserwować siebie");
            if (toggle(userFollows, me.id, u.id)) {
                notify(u.id, me, "follow", 0, 0, "user", "");
                return status("following", "");
            }
            unnotify(u.id, me, "follow", 0, 0);
            return status("unfollowing", "");
        }
        if (r.on("GET /api/search/users")) {
            String q = r.query("q");
            List<Object> l = new ArrayList<>();
            for (User u : users.values())
                if (!q.isEmpty() && u.login.toLowerCase().contains(q)) {
                    Map<String, Object> m = person(u, me);
                    m.put("followed", m.get("followed").equals(1));
                    l.add(m);
                }
            return ok("userfollow_data", page(l, r.page(), PER_PAGE));
        }
        if (r.on("GET /api/me/profile") || r.on("POST /api/me/profile")) {
            if (me == null)
                return needLogin();
            if (r.method.equals("POST")) {
                me.location = r.p.getOrDefault("location", me.location).trim();
                me.wwwMain = r.p.getOrDefault("www_main", me.wwwMain).trim();
                me.wwwFb = r.p.getOrDefault("www_fb", me.wwwFb).trim();
                me.about = r.p.getOrDefault("about", me.about).trim();
            }
            return ok("fields", map("location", map("value", me.location), "www_main", map("value", me.wwwMain),
                    "www_fb", map("value", me.wwwFb), "about", map("value", me.about)));
        }
        if (r.on("POST /api/me/contacts/check")) {
            if (me == null)
                return needLogin("data", new ArrayList<>());
            List<Long> found = new ArrayList<>();
            for (Map.Entry<String, String> e : r.p.entrySet()) {
                User u = e.getKey().startsWith("emails[") ? byEmail(e.getValue().trim()) : null;
                if (u != null && u != me && !found.contains(u.id))
                    found.add(u.id);
            }
            return ok("data", persons(found, me));
        }
        if (r.on("POST /api/me/contacts/invite")) {
            String email = r.s("email") == null ? "" : r.s("email").trim().toLowerCase();
            String error = me == null ? NEED_LOGIN : !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? "Nieprawidłowy adres e-mail"
                    : byEmail(email) != null ? "Ta osoba już jest w serwisie"
                    : !invitations.add(me.id + " " + email) ? "Zaproszenie zostało już wysłane" : null;
            return error == null ? ok() : status("0", error);
        }
        if (r.on("POST /api/me/avatar")) {
            Img i = image(r.s("image"));
            if (me == null || i == null)
                return status("0", me == null ? NEED_LOGIN : "Nieprawidłowy plik obrazu");
            me.avatar = store(i);
            return ok();
        }
        if (r.on("POST /api/me/gcm")) {
            String type = r.s("type") == null ? "" : r.s("type");
            if (me == null || !type.equals("clear") && !(type.equals("register") && !empty(r.s("registration_id"))))
                return status("0", me == null ? NEED_LOGIN : "Nieprawidłowe żądanie");
            me.gcm = type.equals("clear") ? null : r.s("registration_id");
            return status(type.equals("clear") ? "CLEARED" : "REGISTERED", "");
        }
        if (r.on("POST /api/me/follow-boards-by-pins")) {
            if (me == null)
                return needLogin();
            for (String id : (r.s("pin_ids") == null ? "" : r.s("pin_ids")).split(",")) {
                Pin p = pins.get(num(id.trim()));
                Board b = p == null ? null : boards.get(p.board);
                if (b != null && b.owner != me.id && !has(boardFollows, me.id, b.id))
                    follow(me, b);
            }
            return ok();
        }
        if (r.seg.length > 3 && r.seg[1].equals("api") && r.seg[2].equals("me") && r.seg[3].equals("activities")) {
            if (me == null)
                return json(401, needLogin());
            if (r.on("GET /api/me/activities/counters/total") || r.on("GET /api/me/activities/counters/unread"))
                return counters(me, r.seg[5].equals("unread"));
            if (r.on("GET /api/me/activities/*")) {
                String kind = r.args.get(0).replaceFirst("s$", "");
                if (!kind.matches("like|comment|repin|follow"))
                    return null;
                List<Activity> l = new ArrayList<>();
                for (Activity a : activities.values())
                    if (a.to == me.id && a.kind.equals(kind))
                        l.add(0, a);
                List<Object> data = new ArrayList<>();
                for (Activity a : page(l, r.page(), PER_PAGE))
                    data.add(activity(a));
                return map("data", data, "has_next_page", r.page() * PER_PAGE < l.size());
            }
            if (r.on("POST /api/me/activities/read") || r.on("POST /api/me/activities/remove")) {
                Activity a = activities.get(r.l("activity_id"));
                if (a == null || a.to != me.id)
                    return status("0", "Nie ma takiego powiadomienia");
                if (r.seg[4].equals("read"))
                    a.read = true;
                else
                    activities.remove(a.id);
                return ok();
            }
        }
        return null;
    }

    private Object login(String login, String password) {
        User u = login == null ? null : user(login.trim()) != null ? user(login.trim()) : byEmail(login.trim());
        if (u == null || password == null || !u.hash.equals(hash(u.salt, password)))
            return status("0", "Nieprawidłowy login lub hasło");
        return session(u);
    }

    private Object session(User u) {
        if (u.banned)
            return status("ban", "Twoje konto zostało zablokowane");
        Session s = new Session();
        s.user = u.id;
        s.password = token();
        s.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        String checksum = token();
        sessions.put(checksum, s);
        return ok("auth_params", map("u_login", u.login, "u_password", s.password, "u_login_date", s.date, "u_login_checksum", checksum),
                "short_profile_info", map("id", u.id, "avatar", avatar(u)));
    }

    /** The NK identity inside the data authorizeToNk passed on, or null. */
    private static String nkId(String nkData) {
        return nkData != null && nkData.startsWith("nk:") && nkData.length() > 3 ? nkData.substring(3) : null;
    }

    private User linked(String id, boolean fb) {
        for (User u : users.values())
            if (id.equals(fb ? u.fb : u.nk))
                return u;
        return null;
    }

    private Object social(String id, boolean fb) {
        if (empty(id))
            return status("0", "Nieprawidłowe dane logowania");
        User u = linked(id, fb);
        return u == null ? status("need_register", "To konto nie jest połączone z kontem Jaldaria") : session(u);
    }

    /** Registers by e-mail (path .../email) or with a social identity (Facebook when fb, else NK). */
    private Object register(Req r, String identity, boolean fb) {
        boolean mail = r.seg[4].equals("email");
        String login = r.s("login") == null ? "" : r.s("login").trim(), password = r.s("password");
        String email = mail && r.s("email") != null ? r.s("email").trim() : "";
        String error = mail ? (r.l("rules_accepted") != 1 ? "Musisz zaakceptować regulamin"
                : !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? "Nieprawidłowy adres e-mail"
                : byEmail(email) != null ? "Ten adres e-mail jest już zajęty" : null)
                : empty(identity) ? "Nieprawidłowe dane konta"
                : linked(identity, fb) != null ? "To konto jest już połączone z innym użytkownikiem" : null;
        if (error == null)
            error = !login.matches("[A-Za-z0-9_-]{3,32}") || login.matches("(?i)api|img") ? "Login musi mieć 3-32 znaki: litery, cyfry, _ lub -"
                    : user(login) != null ? "Ten login jest już zajęty"
                    : password == null || password.length() < 3 ? "Hasło musi mieć co najmniej 3 znaki" : null;
        if (error != null)
            return status("error", error);
        User u = new User();
        u.id = ++seq;
        u.login = login;
        u.email = email;
        u.salt = token();
        u.hash = hash(u.salt, password);
        if (fb)
            u.fb = identity;
        else if (!mail)
            u.nk = identity;
        users.put(u.id, u);
        return session(u);
    }

    private Map<String, Object> pinList(Req r, List<Pin> l) {
        return ok("pins_data", pinItems(page(l, r.page(), PER_PAGE), r.me));
    }

    private Pin newPin(User me, Board b, String title, long image) {
        Pin p = new Pin();
        p.id = ++seq;
        p.owner = me.id;
        p.board = b.id;
        p.title = title;
        p.image = image;
        pins.put(p.id, p);
        return p;
    }

    private Map<String, Object> pinDetail(Pin p, User me, List<Long> pinners) {
        User owner = users.get(p.owner);
        Board b = boards.get(p.board);
        Map<String, Object> data = pinItem(p, me);
        List<Object> tagList = new ArrayList<>();
        for (Tag t : tags)
            if (t.pin == p.id)
                tagList.add(map("tag", t.text, "user_id", t.user));
        data.putAll(map("avatar", avatar(owner), "user_login", owner.login, "user_official", owner.official,
                "added", ago(p.created), "board_link", boardLink(b), "board_title", b.title, "category_id", b.category, "tags", tagList));
        List<Pin> more = pins(q -> q.board == p.board && q != p);
        return ok("pin_data", data, "users_liked", persons(col(likes, 1, p.id), me), "users_pinned", persons(pinners, me),
                "more_pins", pinItems(page(more, 1, 10), me));
    }

    private Map<String, Object> comment(Comment c) {
        User u = users.get(c.user);
        return map("id", c.id, "login", u.login, "avatar", avatar(u), "content", c.content, "add_date_ago", ago(c.created),
                "parent_login", c.parent, "likes_count", votes(c, 1), "dislikes_count", votes(c, -1));
    }

    private static int votes(Comment c, int v) {
        return Collections.frequency(c.votes.values(), v);
    }

    private Tag tag(Pin p, String text) {
        for (Tag t : tags)
            if (t.pin == p.id && t.text.equalsIgnoreCase(text))
                return t;
        return null;
    }

    private Object tagAction(Req r, Pin p, String text) {
        User me = r.me, mentioned = text.startsWith("@") ? user(text.substring(1)) : null;
        if (mentioned != null)
            text = "@" + mentioned.login;
        Tag t = p == null ? null : tag(p, text);
        boolean add = r.seg[4].equals("add");
        String error = me == null ? NEED_LOGIN : p == null ? "Nie ma takiego pina"
                : !add ? (t == null ? "Nie ma takiego tagu" : t.user != me.id && p.owner != me.id ? "Możesz usunąć tylko swoje tagi" : null)
                : text.replace("@", "").isEmpty() || text.length() > 50 ? "Nieprawidłowy tag"
                : text.startsWith("@") && mentioned == null ? "Nie ma takiego użytkownika" : t != null ? "Pin ma już ten tag" : null;
        if (error != null)
            return status("0", error);
        if (!add) {
            tags.remove(t);
            return ok();
        }
        t = new Tag();
        t.pin = p.id;
        t.user = me.id;
        t.text = text;
        tags.add(t);
        if (mentioned != null)
            notify(mentioned.id, me, "follow", p.id, 0, "tag_mention", "");
        return ok();
    }

    private List<Object> tagSuggestions(String q) {
        Map<String, Object[]> found = new LinkedHashMap<>();
        for (Tag t : tags)
            if (!q.isEmpty() && !t.text.startsWith("@") && t.text.toLowerCase().startsWith(q)) {
                Object[] e = found.computeIfAbsent(t.text.toLowerCase(), k -> new Object[]{t.text, 0});
                e[1] = (Integer) e[1] + 1;
            }
        List<Object[]> l = new ArrayList<>(found.values());
        l.sort((a, b) -> (Integer) b[1] - (Integer) a[1]);
        List<Object> out = new ArrayList<>();
        for (Object[] e : page(l, 1, 10))
            out.add(map("value", e[0], "items_count", e[1]));
        return out;
    }

    private Object follow(User me, Board b) {
        if (toggle(boardFollows, me.id, b.id)) {
            notify(b.owner, me, "follow", 0, b.id, "board", "");
            return status("following", "");
        }
        unnotify(b.owner, me, "follow", 0, b.id);
        return status("unfollowing", "");
    }

    private Object profile(User u, User me) {
        int boardCount = 0;
        for (Board b : boards.values())
            if (b.owner == u.id)
                boardCount++;
        return ok("user_followed", flag(me != null && has(userFollows, me.id, u.id)), "user_data", map("id", u.id, "login", u.login,
                "liked_count", col(likes, 0, u.id).size(), "pins_count", pins(p -> p.owner == u.id).size(), "boards_count", boardCount,
                "location", u.location, "following_boards_count", col(boardFollows, 0, u.id).size(),
                "following_count", col(userFollows, 0, u.id).size(), "followers_count", col(userFollows, 1, u.id).size(),
                "bigavatar", img("a", u.avatar, "big"), "bio", u.about, "official", u.official));
    }

    private Object counters(User me, boolean unread) {
        Map<String, Object> data = new LinkedHashMap<>();
        for (String kind : new String[]{"like", "comment", "repin", "follow"}) {
            int n = 0;
            for (Activity a : activities.values())
                if (a.to == me.id && a.kind.equals(kind) && !(unread && a.read))
                    n++;
            data.put((unread ? "unread_" : "total_") + kind + "s", n);
        }
        return map("data", data);
    }

    synchronized void ban(String login) {
        User u = user(login);
        if (u == null)
            throw new IllegalArgumentException("no user " + login);
        u.banned = true;
    }

    synchronized void source(long pin, String link) {
        if (!pins.containsKey(pin))
            throw new IllegalArgumentException("no pin " + pin);
        pins.get(pin).source = link;
    }

    synchronized String gcmId(String login) {
        return user(login).gcm;
    }
}
