/*
 * Keeps the replacement server's state in memory and turns it into the nested maps that are sent
 * as JSON. Entities live in id-keyed maps, while likes and follows are two-element [from, to]
 * pairs held in lists that has, toggle and col scan. New image and activity ids come from the
 * single counter seq, and the lists built by pins, comments and col put the newest entry first.
 * reset empties every collection, sets seq to 0, reloads the categories from categories.json and
 * stores the decoded default avatar as image 0, the image a user with the default avatar id 0
 * points to. The view builders such as pinItem, boardItem and activity look up the images and
 * users an entity refers to and expect them to exist, since img reads the stored type of whatever
 * image id it is given.
 */
package pl.jaldaria.stub;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * In-memory state of the replacement server: the entities, lookups and their JSON views (maps that Gson writes).
 */
class Data {
    static final String BASE = "http://jaldaria.pl";
    private static final int BIG_WIDTH = 221;
    private static final SecureRandom RND = new SecureRandom();
    private static final String DEFAULT_AVATAR = "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAAAAAByaaZbAAAAIElEQVR42mM4QSJgGNUw"
            + "qmFUw6iGUQ2jGkY1jGoYWRoArcIIasfyKt4AAAAASUVORK5CYII=";

    static class User {
        long id, avatar;
        String login, email = "", salt, hash, location = "", wwwMain = "", wwwFb = "", about = "", fb, nk, gcm;
        int official;
        boolean banned;
    }

    static class Session {
        long user;
        String password, date;
    }

    static class Board {
        long id, owner;
        int category;
        String title, slug;
    }

    static class Pin {
        long id, owner, board, image, repinOf, created = System.currentTimeMillis();
        String title, source = "";
        int views;

        /** A pin whose source is a video page (YouTube or Vimeo) is a movie. */
        boolean movie() {
            return source.matches("(?i)https?://([^/]+\\.)?(youtube\\.com|youtu\\.be|vimeo\\.com)/.*");
        }
    }

    static class Img {
        byte[] data;
        String type;
        int w, h;
    }

    static class Comment {
        long id, pin, user, created = System.currentTimeMillis();
        String content, parent = "";
        final Map<Long, Integer> votes = new HashMap<>();
    }

    static class Tag {
        long pin, user;
        String text;
    }

    static class Activity {
        long id, to, actor, pin, board, created = System.currentTimeMillis();
        String kind, followType = "", comment = "";
        boolean read;
    }

    static class Category {
        int id;
        String title, html_name;
    }

    final List<Category> categories = new ArrayList<>();
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<Long, Board> boards = new LinkedHashMap<>();
    final Map<Long, Pin> pins = new LinkedHashMap<>();
    final Map<Long, Img> images = new HashMap<>();
    final Map<Long, long[]> uploads = new HashMap<>();
    final Map<Long, Comment> comments = new LinkedHashMap<>();
    final List<Tag> tags = new ArrayList<>();
    final List<long[]> likes = new ArrayList<>(), boardFollows = new ArrayList<>(), userFollows = new ArrayList<>();
    final Map<Long, Activity> activities = new LinkedHashMap<>();
    final Set<String> invitations = new HashSet<>();
    long seq;

    synchronized void reset() {
        for (Map<?, ?> m : Arrays.<Map<?, ?>>asList(users, sessions, boards, pins, images, uploads, comments, activities))
            m.clear();
        for (Collection<?> c : Arrays.<Collection<?>>asList(categories, tags, likes, boardFollows, userFollows, invitations))
            c.clear();
        seq = 0;
        try (Reader in = new InputStreamReader(Data.class.getResourceAsStream("/categories.json"), StandardCharsets.UTF_8)) {
            categories.addAll(Arrays.asList(new Gson().fromJson(in, Category[].class)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ImageIO.setUseCache(false);
        images.put(0L, image(Base64.getDecoder().decode(DEFAULT_AVATAR)));
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2)
            m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static int flag(boolean b) {
        return b ? 1 : 0;
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static long num(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    static <T> List<T> page(List<T> l, int page, int per) {
        per = per > 0 ? per : 20;
        int from = (Math.max(page, 1) - 1) * per;
        return from >= l.size() ? new ArrayList<T>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + per)));
    }

    static boolean has(List<long[]> l, long a, long b) {
        for (long[] r : l)
            if (r[0] == a && r[1] == b)
                return true;
        return false;
    }

    /** Adds or removes the pair; true when it is now present. */
    static boolean toggle(List<long[]> l, long a, long b) {
        if (l.removeIf(r -> r[0] == a && r[1] == b))
            return false;
        l.add(new long[]{a, b});
        return true;
    }

    /** The other ends of the pairs whose end {@code by} is v, newest first. */
    static List<Long> col(List<long[]> l, int by, long v) {
        List<Long> out = new ArrayList<>();
        for (long[] r : l)
            if (r[by] == v)
                out.add(0, r[1 - by]);
        return out;
    }

    static String token() {
        byte[] b = new byte[16];
        RND.nextBytes(b);
        return hex(b);
    }

    static String hash(String salt, String password) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b)
            s.append(String.format("%02x", x));
        return s.toString();
    }

    static String ago(long t) {
        long s = (System.currentTimeMillis() - t) / 1000;
        return s < 60 ? "przed chwilą" : s < 3600 ? s / 60 + " min temu" : s < 86400 ? s / 3600 + " godz. temu" : s / 86400 + " dni temu";
    }

    static String slug(String title) {
        String s = Normalizer.normalize(title.toLowerCase(Locale.ROOT).replace('ł', 'l'), Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "").replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
        return s.isEmpty() ? "tablica" : s;
    }

    User user(String login) {
        for (User u : users.values())
            if (u.login.equalsIgnoreCase(login))
                return u;
        return null;
    }

    User byEmail(String email) {
        for (User u : users.values())
            if (!u.email.isEmpty() && u.email.equalsIgnoreCase(email))
                return u;
        return null;
    }

    Board board(long owner, String slug) {
        for (Board b : boards.values())
            if (b.owner == owner && b.slug.equalsIgnoreCase(slug))
                return b;
        return null;
    }

    /** A board by "/login/slug", with or without scheme and host. */
    Board boardByUrl(String url) {
        String[] s = url == null ? new String[0] : url.replaceFirst("^[a-zA-Z]+://[^/]+", "").replaceAll("^/+|/+$", "").split("/+");
        User u = s.length == 2 ? user(s[0]) : null;
        return u == null ? null : board(u.id, s[1]);
    }

    /** A pin by its key: the id, maybe after ".../p/" and followed by anything. */
    Pin pinByKey(String key) {
        if (key == null)
            return null;
        int i = key.lastIndexOf("/p/");
        String k = (i >= 0 ? key.substring(i + 3) : key).replaceFirst("^(\\d+).*", "$1");
        return k.matches("\\d{1,18}") ? pins.get(Long.parseLong(k)) : null;
    }

    Category category(int id) {
        for (Category c : categories)
            if (c.id == id)
                return c;
        return null;
    }

    /** Pins matching f, newest first. */
    List<Pin> pins(Predicate<Pin> f) {
        List<Pin> l = new ArrayList<>();
        for (Pin p : pins.values())
            if (f.test(p))
                l.add(0, p);
        return l;
    }

    List<Pin> popular(List<Pin> l) {
        l.sort((a, b) -> score(b) - score(a));
        return l;
    }

    private int score(Pin p) {
        return col(likes, 1, p.id).size() + 2 * repins(p).size() + comments(p).size();
    }

    List<Pin> repins(Pin p) {
        return pins(q -> q.repinOf == p.id);
    }

    List<Comment> comments(Pin p) {
        List<Comment> l = new ArrayList<>();
        for (Comment c : comments.values())
            if (c.pin == p.id)
                l.add(0, c);
        return l;
    }

    /** Decodes a base64 image (whitespace and a data: prefix allowed); null when it is no known image. */
    Img image(String base64) {
        String s = base64 == null ? "" : base64.replaceAll("\\s", "").replaceFirst("^data:[^,]*;base64,", "");
        try {
            return image(Base64.getDecoder().decode(s));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static Img image(byte[] d) {
        String h = new String(d, 0, Math.min(d.length, 12), StandardCharsets.ISO_8859_1);
        Img i = new Img();
        i.data = d;
        i.type = h.startsWith("\u00ff\u00d8\u00ff") ? "image/jpeg" : h.startsWith("\u0089PNG") ? "image/png"
                : h.startsWith("GIF8") ? "image/gif" : h.startsWith("RIFF") && h.endsWith("WEBP") ? "image/webp"
                : h.startsWith("BM") ? "image/bmp" : null;
        if (i.type == null)
            return null;
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(d))) {
            Iterator<ImageReader> it = ImageIO.getImageReaders(in);
            if (it.hasNext()) {
                ImageReader r = it.next();
                r.setInput(in);
                i.w = r.getWidth(0);
                i.h = r.getHeight(0);
                r.dispose();
            }
        } catch (IOException | RuntimeException ignored) {
            // size unknown: square thumbs
        }
        return i;
    }

    long store(Img i) {
        images.put(++seq, i);
        return seq;
    }

    String img(String kind, long id, String name) {
        return BASE + "/img/" + kind + "/" + id + "/" + name + "." + images.get(id).type.substring(6).replace("jpeg", "jpg");
    }

    String avatar(User u) {
        return img("a", u.avatar, "avatar");
    }

    String pinLink(Pin p) {
        return BASE + "/p/" + p.id;
    }

    String boardLink(Board b) {
        return BASE + "/" + users.get(b.owner).login + "/" + b.slug;
    }

    Map<String, Object> pinItem(Pin p, User me) {
        Img i = images.get(p.image);
        return map("pin_id", p.id, "title", p.title, "link", pinLink(p), "image_full", img("p", p.image, "full"),
                "thumb_big", img("p", p.image, "big"), "thumb_medium", img("p", p.image, "medium"),
                "thumb_big_height", i.w > 0 ? Math.round(i.h * (float) BIG_WIDTH / i.w) : BIG_WIDTH,
                "global_views", p.views, "global_likes_count", col(likes, 1, p.id).size(),
                "global_comments_count", comments(p).size(), "global_repins_count", repins(p).size(),
                "pin_liked", flag(me != null && has(likes, me.id, p.id)), "is_movie", flag(p.movie()), "source_link", p.source,
                "has_price", 0, "price", 0, "price_diff", 0, "show_pixel", "");
    }

    List<Object> pinItems(List<Pin> l, User me) {
        List<Object> out = new ArrayList<>();
        for (Pin p : l)
            out.add(pinItem(p, me));
        return out;
    }

    Map<String, Object> boardItem(Board b) {
        List<Object> thumbs = new ArrayList<>();
        for (Pin p : pins(p -> p.board == b.id))
            if (thumbs.size() < 9)
                thumbs.add(map("thumb", img("p", p.image, "medium")));
        return map("id", b.id, "hidden", 0, "title", b.title, "cover_file", "", "link", boardLink(b), "pins", thumbs);
    }

    List<Object> boardItems(List<Board> l) {
        List<Object> out = new ArrayList<>();
        for (Board b : l)
            out.add(boardItem(b));
        return out;
    }

    /** A user as the profile lists show one; "followed" is 0/1 (the search list turns it into a boolean). */
    Map<String, Object> person(User u, User me) {
        return map("user_id", u.id, "id", u.id, "login", u.login, "avatar", avatar(u), "email", u.email,
                "followed", flag(me != null && has(userFollows, me.id, u.id)));
    }

    List<Object> persons(List<Long> ids, User me) {
        List<Object> out = new ArrayList<>();
        for (Long id : ids)
            out.add(person(users.get(id), me));
        return out;
    }

    void notify(long to, User actor, String kind, long pin, long board, String followType, String comment) {
        if (to == actor.id)
            return;
        Activity a = new Activity();
        a.id = ++seq;
        a.to = to;
        a.actor = actor.id;
        a.kind = kind;
        a.pin = pin;
        a.board = board;
        a.followType = followType;
        a.comment = comment;
        activities.put(a.id, a);
    }

    void unnotify(long to, User actor, String kind, long pin, long board) {
        activities.values().removeIf(a -> a.to == to && a.actor == actor.id && a.kind.equals(kind) && a.pin == pin && a.board == board);
    }

    Map<String, Object> activity(Activity a) {
        User u = users.get(a.actor);
        Pin p = pins.get(a.pin);
        Board b = boards.get(a.board);
        Map<String, Object> more = map();
        if (p != null)
            more.put("pin_data", map("title", p.title, "thumb", img("p", p.image, "medium")));
        if (a.kind.equals("comment"))
            more.put("comment_content", a.comment);
        if (a.kind.equals("follow"))
            more.put("follow_type", a.followType);
        if (b != null)
            more.put("board_data", map("title", b.title));
        String text = a.kind.equals("like") ? "__USER__ polubił(a) Twój pin __PIN__"
                : a.kind.equals("comment") ? "__USER__ skomentował(a) Twój pin __PIN__"
                : a.kind.equals("repin") ? "__USER__ przypiął(a) Twój pin __PIN__"
                : a.followType.equals("board") ? "__USER__ obserwuje Twoją tablicę __BOARD__"
                : a.followType.equals("user") ? "__USER__ obserwuje Cię" : "__USER__ oznaczył(a) Cię na pinie __PIN__";
        return map("id", a.id, "add_date_nice", ago(a.created), "for_user_read", a.read,
                "action_target_link", p != null ? pinLink(p) : b != null ? boardLink(b) : BASE + "/" + u.login,
                "avatar", avatar(u), "login", u.login, "text", text, "more", more);
    }

    void removePin(Pin p) {
        pins.remove(p.id);
        likes.removeIf(r -> r[1] == p.id);
        comments.values().removeIf(c -> c.pin == p.id);
        tags.removeIf(t -> t.pin == p.id);
        activities.values().removeIf(a -> a.pin == p.id);
    }
}
