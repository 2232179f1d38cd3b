/*
 * Stand-in for the logic of droid's backend (the contract in shared/api/droid-api.md): accounts,
 * the catalogue loaded from data/catalog.json, and each user's likes, follows, reviews, ratings,
 * bookmarks, listening history, purchases, subscriptions, gifts, invites, promo codes, surveys and
 * popups, all kept in memory. Paid items are never granted over HTTP: this stand-in holds no store
 * key, so no receipt verifies; only the free SKU, a ticket's balance or a gift unlocks a book.
 */
package stubs.droidserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Holds all server state in plain maps and lists with no locking of their own, so every entry
 * point that reads or changes them (handle, grantPurchase, grantSubscription) is synchronized on
 * this instance.
 */
final class Api {
    /**
     * A book whose sku equals this string is available to every caller, and verify records it as a
     * "free" Buy without any receipt.
     */
    static final String FREE = "com.elretix.bookstore.free";

    /**
     * Carries the HTTP status to return along with the message; route code throws it anywhere to
     * abort a request, and it leaves handle unchanged.
     */
    static final class Err extends RuntimeException {
        final int code;

        Err(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /**
     * One owned book. how is "paid", "free", "ticket" or "gift". sub is the id of the ticket Sub
     * used, or 0, which no Sub has because seq starts at 1. ticketType is 1 for a "saled" ticket
     * book, 2 for a "personal" one, 0 otherwise.
     */
    static final class Buy {
        /**
         * Epoch seconds at creation; the purchases route lists the newest first by this value.
         */
        long at = now();
        String how, token;
        int sub, ticketType;
        /**
         * Set on the giver's Buy when the book is gifted, and on the receiver's Buy when a gift is
         * redeemed, so neither copy can be gifted again; the giver keeps the book.
         */
        boolean gifted;
    }

    /**
     * Per-book listening record. chapter, part and time hold the last reported position; full
     * holds the seconds credited so far; last is the timestamp of the latest event.
     */
    static final class Hist {
        int chapter, part, playChapter;
        long time, full, last;
        /**
         * Describe the span opened by a play event; playAt is null while no span is open, and
         * player uses that to decide whether to credit time.
         */
        Long playPos, playAt;
    }

    /**
     * start and end are epoch seconds; the subscription counts as active only while end is later
     * than now().
     */
    record Sub(int id, String subtype, long start, long end) {
    }

    /**
     * kind is always "Author" or "Group"; the id comes from the shared seq counter.
     */
    record Follow(int id, String kind, int target) {
    }

    static final class Review {
        int id, user, target;
        String type, text;
        long at = now();
    }

    static final class Gift {
        int id, from, book;
        /**
         * Null until the gift code is redeemed through the promo code route; afterwards it holds
         * the receiver's user id and blocks a second redemption.
         */
        Integer to;
        String code;
    }

    static final class User {
        int id;
        /**
         * key is 32 hex characters from a random UUID without dashes; it goes into media URLs as
         * ?k= and is looked up in keys to authorize downloads without a bearer token.
         */
        String email, pw, name, surname, birthday, cid, key = UUID.randomUUID().toString().replace("-", "");
        byte[] avatar;
        int resets;
        Integer invitedBy;
        long day, night;
        /**
         * The six notification flags must stay first and in this order, because the config POST
         * handler only updates the first six keys; keys added later, such as the firebase token,
         * stay out of that range.
         */
        JsonObject config = o("pushes_system_enable", true, "pushes_groups_enable", true, "pushes_promo_enable", true,
                "email_system_enable", true, "email_groups_enable", true, "email_promo_enable", true);
        /**
         * Keyed by book id, so a user holds at most one Buy per book and a new grant replaces the
         * old one.
         */
        final Map<Integer, Buy> buys = new LinkedHashMap<>();
        /**
         * Entries look like "Audiobook:7", the catalog type and id; the recommended and likes
         * routes parse the number after the colon.
         */
        final Set<String> likes = new LinkedHashSet<>();
        final List<Follow> follows = new ArrayList<>();
        /**
         * marks holds bookmark objects in creation order; sales holds the personal discounts that
         * promo codes add.
         */
        final List<JsonObject> marks = new ArrayList<>(), sales = new ArrayList<>();
        final Map<Integer, Hist> hist = new LinkedHashMap<>();
        final List<Sub> subs = new ArrayList<>();
        /**
         * Ids of surveys already answered and popups already shown, so each is offered to a user
         * once.
         */
        final Set<Integer> surveys = new HashSet<>(), popups = new HashSet<>();
        final Set<String> promos = new HashSet<>();
    }

    /**
     * URL prefix for every link this class builds; it is expected to end with a slash, since links
     * are appended straight after it and the sources route drops its last character.
     */
    final String base;
    private final JsonObject cat;
    private final Map<Integer, JsonObject> books = new LinkedHashMap<>(), authors = new LinkedHashMap<>(),
            groups = new LinkedHashMap<>();
    /**
     * Filled only for catalog books that name an epub file; book(User, JsonObject) reads the
     * length for every "Book" entry, so each of those needs one.
     */
    private final Map<Integer, byte[]> epubs = new HashMap<>();
    /**
     * Generated media keyed by cover stem, "s" plus the sample stem, or "a" plus the chapter id;
     * the prefixes keep the three kinds apart, and entries are built once and reused.
     */
    private final Map<String, byte[]> cache = new HashMap<>();
    /**
     * tokens maps bearer tokens, customers maps device customer ids, emails maps lower-cased
     * addresses and keys maps media keys, each to the owning User; a user can appear under several
     * tokens.
     */
    private final Map<String, User> tokens = new HashMap<>(), customers = new HashMap<>(), emails = new HashMap<>(),
            keys = new HashMap<>();
    private final List<User> users = new ArrayList<>();
    private final List<Review> reviews = new ArrayList<>();
    /**
     * ratings is keyed "Type:bookId:userId" with values 1 to 5; queries counts search strings,
     * seeded from the catalog; promoUses counts redemptions per code; prepurchases counts
     * "type:id" pairs as sent.
     */
    private final Map<String, Integer> ratings = new HashMap<>(), queries = new HashMap<>(), promoUses = new HashMap<>(),
            prepurchases = new HashMap<>();
    private final List<Gift> gifts = new ArrayList<>();
    /**
     * Invite id to owner user id; ids are assigned from 5000 upwards in creation order.
     */
    private final Map<Integer, Integer> invites = new HashMap<>();
    private final List<JsonObject> surveyAnswers = new ArrayList<>();
    /**
     * Catalog sales expire a set number of minutes after this instant, so restarting the server
     * restarts them.
     */
    private final long started = now();
    /**
     * seq gives ids to bookmarks, reviews, follows, subscriptions, gifts and promo sales alike, so
     * these ids never collide; user ids start at 1001.
     */
    private int seq = 1, nextUser = 1001;

    /**
     * Reads catalog.json from dir and the epub files from its epub subfolder; the books, authors
     * and groups maps keep catalog order because they are LinkedHashMaps.
     */
    Api(Path dir, String base) throws java.io.IOException {
        this.base = base;
        cat = JsonParser.parseString(Files.readString(dir.resolve("catalog.json"))).getAsJsonObject();
        for (JsonObject b : arr(cat, "books")) {
            books.put(i(b, "id"), b);
            if (b.has("epub")) epubs.put(i(b, "id"), Media.epub(dir.resolve("epub").resolve(s(b, "epub"))));
        }
        arr(cat, "authors").forEach(a -> authors.put(i(a, "id"), a));
        arr(cat, "groups").forEach(g -> groups.put(i(g, "id"), g));
        cat.getAsJsonObject("queries").entrySet().forEach(e -> queries.put(e.getKey(), e.getValue().getAsInt()));
        // Seeded accounts get the next user ids in catalog order and a password, but no customer
        // id.
        for (JsonObject a : arr(cat, "users")) {
            User u = newUser(s(a, "email"), null);
            u.pw = s(a, "password");
            u.name = s(a, "name");
            u.surname = s(a, "surname");
        }
    }

    /**
     * Epoch seconds; every stored time in this class uses this unit.
     */
    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ---- requests -------------------------------------------------------------------------------

    synchronized DroidServer.Resp handle(DroidServer.Req r) throws java.io.IOException {
        // Media paths return raw bytes and skip user resolution by header; all other paths go
        // through route, and any Err it throws passes out of handle.
        if (r.path.startsWith("media/")) return media(r);
        // who runs before route, so even a failing request can create an anonymous customer user
        // as a side effect.
        return DroidServer.Resp.json(200, route(r, who(r)));
    }

    /**
     * Resolves the caller in order: a known bearer token, then the customer_id header, which
     * creates an anonymous user the first time it is seen, then a throwaway User.
     */
    private User who(DroidServer.Req r) {
        String a = r.h.get("authorization");
        // substring(7) drops the seven characters of "Bearer "; an unknown token falls through to
        // the customer id instead of failing.
        if (a != null && a.startsWith("Bearer ") && tokens.containsKey(a.substring(7).trim())) {
            return tokens.get(a.substring(7).trim());
        }
        String c = r.h.get("customer_id");
        if (c != null && !c.isEmpty()) return customers.computeIfAbsent(c, k -> newUser(null, k));
        return new User(); // anonymous without a device id: nothing it does is kept
    }

    /**
     * Adds the user to users and keys, and to emails when an address is given; entries in
     * customers are added by the callers through computeIfAbsent.
     */
    private User newUser(String email, String cid) {
        User u = new User();
        u.id = nextUser++;
        u.email = email;
        u.cid = cid;
        users.add(u);
        keys.put(u.key, u);
        if (email != null) emails.put(email.toLowerCase(), u);
        return u;
    }

    /**
     * Anonymous device users and the throwaway user have no email, so routes wrapped in reg answer
     * them with 401.
     */
    private static User reg(User u) {
        if (u.email == null) throw new Err(401, "Please sign in first");
        return u;
    }

    /**
     * Paths arrive without a leading slash; the two prefix routes are checked before the switch
     * because the switch only matches whole paths.
     */
    private JsonObject route(DroidServer.Req r, User u) {
        String p = r.path;
        // 21 is the length of "v6/statistics/player/", leaving only the event name; 4 is the
        // length of "-/s/".
        if (p.startsWith("v6/statistics/player/")) return player(r, u, p.substring(21));
        if (p.startsWith("-/s/")) return subscriptionRequest(p.substring(4));
        switch (p) {
            case "", "sources": {
                JsonArray src = cat.has("sources") ? cat.getAsJsonArray("sources") : new JsonArray();
                return o("sources", src, "hosts", List.of(base.substring(0, base.length() - 1)));
            }
            case "v6/users/register": return register(r);
            case "v6/users/login": {
                // String.valueOf turns a missing email into "null", which matches no account, so a
                // missing field gets the normal failure message.
                User x = emails.get(String.valueOf(r.q("email")).trim().toLowerCase());
                // Accounts created through Google have a null password and can never sign in here.
                if (x == null || x.pw == null || !x.pw.equals(r.q("password"))) return o("message", "Wrong email or password");
                return token(x, "Signed in");
            }
            case "v6/users/login/google": {
                String email = jwtEmail(r.q("client_id"));
                if (email == null) return o("message", "Google sign-in failed");
                User x = emails.get(email.toLowerCase());
                // A first Google sign-in creates a new account with that email and no password.
                return token(x != null ? x : newUser(email, null), "Signed in with Google");
            }
            case "v6/users/login/facebook": return o("message", "Facebook sign-in is not available");
            case "v6/users/reset": {
                User x = emails.get(String.valueOf(r.q("email")).trim().toLowerCase());
                if (x == null) return o("status", "error", "message", "No account with this email");
                // Only the counter changes; no message leaves the server.
                x.resets++;
                return o("status", "ok", "message", "Password reset instructions were sent to " + x.email);
            }
            case "v6/users/profile": return o("object", profile(reg(u)));
            case "v6/users/save": return save(r, reg(u));
            case "v6/users/delete": {
                // Nothing is removed unless confirm is exactly "true".
                if (!"true".equals(r.q("confirm"))) return o("status", "error", "message", "Not confirmed");
                reg(u);
                // The account leaves users, emails, tokens and keys, so its media links stop
                // working; reviews stay, and review() then names the author "Deleted user".
                users.remove(u);
                emails.remove(u.email.toLowerCase());
                tokens.values().removeIf(x -> x == u);
                keys.remove(u.key);
                return o("status", "ok");
            }
            case "v6/users/config": {
                if (r.method.equals("POST")) {
                    // parseBoolean makes any value but "true" (in any case) false; flags not sent
                    // keep their value.
                    for (String k : new ArrayList<>(u.config.keySet()).subList(0, 6)) {
                        if (r.f.containsKey(k)) u.config.addProperty(k, Boolean.parseBoolean(r.f.get(k)));
                    }
                    if (r.f.containsKey("android_firebase_token")) {
                        u.config.addProperty("android_firebase_token", r.f.get("android_firebase_token"));
                    }
                }
                return o("config", u.config);
            }
            case "v6/users/history": {
                List<JsonObject> l = new ArrayList<>();
                // Newest last_playing_at first, via the negated timestamp.
                u.hist.entrySet().stream().sorted(Comparator.comparingLong(e -> -e.getValue().last)).forEach(e -> {
                    Hist h = e.getValue();
                    l.add(o("listen", o("chapter", h.chapter, "part", h.part, "time", h.time, "full_time", h.full,
                            "last_playing_at", h.last), "target", book(u, books.get(e.getKey()))));
                });
                return o("history", l);
            }
            case "v6/users/statistics": return statistics(u);
            case "v6/users/purchases": {
                // function=count returns only the number, without building the book objects.
                if ("count".equals(r.q("function"))) return o("objects_count", u.buys.size());
                return o("objects", u.buys.entrySet().stream().sorted(Comparator.comparingLong(e -> -e.getValue().at))
                        .map(e -> book(u, books.get(e.getKey()))).collect(Collectors.toList()));
            }
            case "v6/users/subscribes":
                return o("objects", u.subs.stream().map(s -> ticket(u, s)).collect(Collectors.toList()));
            case "v6/users/tickets": {
                // active returns the last unexpired ticket in list order, which is also the last
                // one granted.
                Sub cur = active(u, "ticket");
                return o("tickets", u.subs.stream().filter(s -> s.subtype.equals("ticket")).map(s -> ticket(u, s))
                        .collect(Collectors.toList()), "current", cur == null ? new JsonObject() : ticket(u, cur));
            }
            case "v6/users/sales": return o("objects", sales(u));
            case "v6/users/gifts":
                // received lists gifts redeemed by this user; sended lists every gift this user
                // created, redeemed or not.
                return o("received", gifts.stream().filter(g -> g.to != null && g.to == u.id).map(g -> gift(u, g))
                        .collect(Collectors.toList()), "sended", gifts.stream().filter(g -> g.from == u.id)
                        .map(g -> gift(u, g)).collect(Collectors.toList()));
            case "v6/subscriptions":
                return o("objects", arr(cat, "subscriptions").stream().map(Api::subscription).collect(Collectors.toList()));
            case "v6/storefront": return storefront(u);
            case "v6/groups": return groupsRoute(r, u);
            case "v6/authors": {
                // need answers 404 when the id is missing or unknown; -1 is the default for an
                // absent parameter.
                JsonObject a = need(authors, r.qi("id", -1));
                List<JsonObject> l = filter(r, books.values().stream().filter(b -> ints(b, "authors").contains(i(a, "id"))));
                return o("object", o("id", i(a, "id"), "name", s(a, "name"), "pictures", pics(s(a, "color")),
                        "objects", page(r, l).stream().map(b -> book(u, b)).collect(Collectors.toList())));
            }
            case "v6/audiobooks", "v6/books": {
                String type = p.equals("v6/books") ? "Book" : "Audiobook";
                // With an id, the single book must also have the type named by the path, otherwise
                // book() answers 404.
                if (r.q("id") != null) return o("object", book(u, book(r.qi("id", -1), type)));
                return list(u, r, null, books.values().stream().filter(b -> type.equals(s(b, "type"))).collect(Collectors.toList()));
            }
            case "v6/audiobooks/new":
                // The newest flagged books come first; "published" values are compared as plain
                // strings.
                return list(u, r, "New", audiobooks().filter(b -> bool(b, "new"))
                        .sorted(Comparator.comparing((JsonObject b) -> s(b, "published")).reversed()).collect(Collectors.toList()));
            case "v6/audiobooks/free":
                return list(u, r, "Free", audiobooks().filter(b -> FREE.equals(s(b, "sku"))).collect(Collectors.toList()));
            case "v6/audiobooks/bestsellers":
                // Ranked by how many users own the book, most first, with ties broken by average
                // rating, highest first.
                return list(u, r, "Bestsellers", audiobooks().sorted(Comparator.comparingLong((JsonObject b) ->
                        -users.stream().filter(x -> x.buys.containsKey(i(b, "id"))).count())
                        .thenComparing(b -> -rating(b)[0])).collect(Collectors.toList()));
            case "v6/audiobooks/forticket":
                return list(u, r, "For the ticket", audiobooks().filter(b -> b.has("ticket")).collect(Collectors.toList()));
            case "v6/audiobooks/recommended": {
                // The user's books are those bought, listened to or liked; their groups form the
                // taste set, and each unbought book is ranked by how many of its groups are in it,
                // then by rating. With taste {3, 5}, a book in groups [3, 5, 9] scores 2 and one
                // in [9] scores 0.
                Set<Integer> mine = new HashSet<>(u.buys.keySet());
                mine.addAll(u.hist.keySet());
                u.likes.forEach(k -> mine.add(Integer.parseInt(k.substring(k.indexOf(':') + 1))));
                Set<Integer> taste = new HashSet<>();
                mine.stream().map(books::get).filter(b -> b != null).forEach(b -> taste.addAll(ints(b, "groups")));
                return list(u, r, "Recommended", books.values().stream().filter(b -> !u.buys.containsKey(i(b, "id")))
                        .sorted(Comparator.comparingLong((JsonObject b) -> -ints(b, "groups").stream().filter(taste::contains).count())
                                .thenComparing(b -> -rating(b)[0])).collect(Collectors.toList()));
            }
            case "v6/audiobooks/similar": {
                // Scores each other book as shared groups plus twice shared authors, so one shared
                // group and one shared author give 3; books scoring 0 are dropped and the rest
                // sorted highest first.
                JsonObject t = need(books, r.qi("target_id", -1));
                return list(u, r, "Similar", books.values().stream().filter(b -> b != t)
                        .map(b -> Map.entry(b, ints(b, "groups").stream().filter(ints(t, "groups")::contains).count()
                                + 2 * ints(b, "authors").stream().filter(ints(t, "authors")::contains).count()))
                        .filter(e -> e.getValue() > 0).sorted(Comparator.comparingLong(e -> -e.getValue()))
                        .map(Map.Entry::getKey).collect(Collectors.toList()));
            }
            // Only audiobooks have playlists; a "Book" id answers 404.
            case "v6/bundles/playlist": return playlist(u, book(r.qi("id", -1), "Audiobook"));
            case "v6/bundles/content": {
                JsonObject b = book(r.qi("id", -1), "Audiobook"), files = new JsonObject();
                // Text files exist only for audiobooks flagged "text"; the names match the html
                // field of the playlist chapters, and the URLs carry the caller's media key.
                if (bool(b, "text")) {
                    for (JsonObject c : chapters(b)) {
                        files.add(String.valueOf(i(c, "id")), o("name", "ch" + i(c, "id") + ".html",
                                "url", base + "media/text/" + i(b, "id") + "/" + i(c, "id") + ".html?k=" + u.key));
                    }
                }
                return o("files", o("content", files));
            }
            case "v6/search": {
                // An empty query is not counted and matches every book, since every string
                // contains "".
                String q = String.valueOf(r.q("query")).trim().toLowerCase();
                if (!q.isEmpty()) queries.merge(q, 1, Integer::sum);
                return list(u, r, null, books.values().stream().filter(b -> match(b, q)).collect(Collectors.toList()));
            }
            case "v6/search/queries":
                // The ten most frequent queries, most frequent first.
                return o("queries", queries.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).limit(10)
                        .map(e -> o("query", e.getKey())).collect(Collectors.toList()));
            case "v6/likes":
                return o("objects", o("like", u.likes.stream().map(k -> books.get(Integer.parseInt(k.split(":")[1])))
                        .filter(b -> b != null).map(b -> book(u, b)).collect(Collectors.toList())));
            case "v6/likes/like", "v6/likes/dislike": {
                // The key for the returned count uses target_type as sent, while a like stores the
                // catalog's type, so counts line up only when the request names the exact type.
                String key = r.q("target_type") + ":" + r.qi("target_id", -1);
                if (p.endsWith("/like")) {
                    JsonObject b = book(r.qi("target_id", -1), r.q("target_type"));
                    u.likes.add(s(b, "type") + ":" + i(b, "id"));
                } else {
                    u.likes.remove(key);
                }
                // The count covers every user who likes the item, not only the caller.
                return o("status", "ok", "likes_count", o("like", users.stream().filter(x -> x.likes.contains(key)).count()));
            }
            case "v6/news": {
                int tag = r.qi("tag", -1);
                // tag -1, the default, means no tag filter; news are sorted newest first by their
                // "created" string, then paged.
                List<JsonObject> l = arr(cat, "news").stream().filter(n -> tag < 0 || ints(n, "tags").contains(tag))
                        .sorted(Comparator.comparing((JsonObject n) -> s(n, "created")).reversed()).collect(Collectors.toList());
                return o("objects", page(r, l).stream().map(n -> news(u, n)).collect(Collectors.toList()));
            }
            case "v6/bookmarks": {
                int t = r.qi("target_id", -1);
                // With a target_id only that book's bookmarks are returned; otherwise they are
                // grouped per book in first-seen order, and each group takes its target from its
                // first bookmark.
                if (t >= 0) return o("bookmarks", u.marks.stream().filter(m -> targetId(m) == t).collect(Collectors.toList()));
                Map<Integer, List<JsonObject>> by = u.marks.stream().collect(Collectors.groupingBy(Api::targetId,
                        LinkedHashMap::new, Collectors.toList()));
                return o("objects", by.values().stream().map(l -> o("target", l.get(0).get("target"), "bookmarks", l))
                        .collect(Collectors.toList()));
            }
            case "v6/bookmarks/create": {
                // Scans every part for the chapter id; if ids repeat, the last match wins. The
                // stored time is clamped to 0 or more.
                JsonObject b = book(r.qi("target_id", -1), "Audiobook"), part = null, ch = null;
                for (JsonObject pt : arr(b, "parts")) {
                    for (JsonObject c : arr(pt, "chapters")) {
                        if (i(c, "id") == r.qi("chapter", -1)) {
                            part = pt;
                            ch = c;
                        }
                    }
                }
                if (ch == null) throw new Err(404, "No such chapter");
                JsonObject m = o("id", seq++, "type", "Audiobook", "title", s(b, "title"), "part", i(part, "id"),
                        "chapter", i(ch, "id"), "part_title", s(part, "title"), "chapter_title", s(ch, "title"),
                        "time", Math.max(0, r.qi("time", 0)), "target", o("id", i(b, "id"), "type", "Audiobook", "title", s(b, "title")));
                u.marks.add(m);
                return o("bookmark", m);
            }
            case "v6/bookmarks/delete": {
                // removeIf reports whether anything matched, which decides between "deleted" and
                // 404.
                if (!u.marks.removeIf(m -> i(m, "id") == r.qi("id", -1))) throw new Err(404, "No such bookmark");
                return o("status", "deleted");
            }
            case "v6/reviews": {
                int uid = r.qi("user_id", -1), t = r.qi("target_id", -1);
                String type = r.q("target_type");
                // A user_id parameter selects all reviews by that user; otherwise reviews of the
                // given target id and type are selected. Newest first either way.
                return o("objects", reviews.stream().filter(v -> r.q("user_id") != null ? v.user == uid
                                : v.target == t && v.type.equals(type)).sorted(Comparator.comparingLong(v -> -v.at))
                        .map(v -> review(u, v)).collect(Collectors.toList()));
            }
            case "v6/reviews/create": {
                JsonObject b = book(r.qi("target_id", -1), r.q("target_type"));
                String text = String.valueOf(r.q("text")).trim();
                // book() runs first, so an unknown book answers 404 before an anonymous caller
                // gets 401.
                reg(u);
                if (text.isEmpty()) throw new Err(400, "The review is empty");
                // One review per user and book: an existing review is reused and its text replaced
                // instead of adding a second one.
                Review v = reviews.stream().filter(x -> x.user == u.id && x.target == i(b, "id") && x.type.equals(s(b, "type")))
                        .findFirst().orElseGet(() -> {
                            Review n = new Review();
                            n.id = seq++;
                            n.user = u.id;
                            n.target = i(b, "id");
                            n.type = s(b, "type");
                            reviews.add(n);
                            return n;
                        });
                v.text = text;
                return o("objects", List.of(review(u, v)));
            }
            case "v6/reviews/edit", "v6/reviews/delete": {
                // reg runs inside the filter only for a review whose id matches, so an anonymous
                // caller gets 404 unless such a review exists.
                Review v = reviews.stream().filter(x -> x.id == r.qi("id", -1) && x.user == reg(u).id).findFirst()
                        .orElseThrow(() -> new Err(404, "No such review of yours"));
                if (p.endsWith("delete")) reviews.remove(v);
                else v.text = String.valueOf(r.q("text")).trim();
                return o("objects", p.endsWith("delete") ? List.of() : List.of(review(u, v)));
            }
            case "v6/ratings/set": {
                JsonObject b = book(r.qi("target_id", -1), r.q("target_type"));
                // One rating per user and book, replaced on each call and clamped to 1..5: 9
                // becomes 5, 0 becomes 1, and a missing rating counts as 5.
                ratings.put(s(b, "type") + ":" + i(b, "id") + ":" + reg(u).id, Math.max(1, Math.min(5, r.qi("rating", 5))));
                return o("objects", List.of());
            }
            case "v6/follows":
                return o("objects", u.follows.stream().map(this::follow).collect(Collectors.toList()));
            case "v6/follows/create", "v6/follows/delete": {
                // Any target_type other than "Author" is treated as a group.
                String kind = "Author".equals(r.q("target_type")) ? "Author" : "Group";
                int t = r.qi("target_id", -1);
                if (p.endsWith("delete")) {
                    // Deleting checks only the user's own list, not whether the author or group
                    // still exists.
                    if (!u.follows.removeIf(f -> f.kind().equals(kind) && f.target() == t)) throw new Err(404, "Not followed");
                    return o("status", "deleted");
                }
                // need gives 404 for an unknown target; a repeated follow changes nothing and
                // still answers ok.
                need(kind.equals("Author") ? authors : groups, t);
                if (u.follows.stream().noneMatch(f -> f.kind().equals(kind) && f.target() == t)) u.follows.add(new Follow(seq++, kind, t));
                return o("status", "ok");
            }
            case "v6/verify/android": return verify(r, u);
            case "v6/recovery/android": return restore(r, u);
            case "v6/statistics/prepurchase/create":
                // Only counts the interest; the key is built from the raw parameters, absent ones
                // included as "null".
                prepurchases.merge(r.q("target_type") + ":" + r.q("target_id"), 1, Integer::sum);
                return o("status", "ok");
            case "v6/promocodes": return promo(u, String.valueOf(r.q("code")).trim());
            case "v6/invites/create": {
                reg(u);
                // Each user keeps one invite. A new id is 5000 plus the map size before the put,
                // and 4999 plus the size after it is the same number: an empty map gives 5000.
                int id = invites.entrySet().stream().filter(e -> e.getValue() == u.id).map(Map.Entry::getKey).findFirst()
                        .orElseGet(() -> {
                            invites.put(5000 + invites.size(), u.id);
                            return 4999 + invites.size();
                        });
                return o("status", "created", "invite", o("id", id, "link", base + "-/i/" + id));
            }
            case "v6/invites/attach": {
                Integer owner = invites.get(r.qi("id", -1));
                if (owner == null) return o("status", "error", "message", "Invitation not found");
                if (owner == u.id) return o("status", "error", "message", "You can't accept your own invitation");
                if (u.invitedBy != null) return o("status", "error", "message", "You have already accepted an invitation");
                u.invitedBy = owner;
                return o("status", "ok", "message", "Invitation accepted");
            }
            case "v6/gifts/create": {
                JsonObject b = book(r.qi("target_id", -1), r.q("target_type"));
                // Only a bought book not yet gifted can be given; the Buy stays with the giver,
                // marked gifted, so the giver keeps access.
                Buy buy = reg(u).buys.get(i(b, "id"));
                if (buy == null || buy.gifted) throw new Err(403, "Only a book you bought and have not gifted can be gifted");
                buy.gifted = true;
                Gift g = new Gift();
                g.id = seq++;
                g.from = u.id;
                g.book = i(b, "id");
                // "G" followed by the first 8 characters of a random UUID in upper case; redeemed
                // through the promo code route.
                g.code = "G" + UUID.randomUUID().toString().substring(0, 8).toUpperCase();
                gifts.add(g);
                return o("status", "created", "gift", gift(u, g));
            }
            case "v6/popups": {
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject pp : arr(cat, "popups")) {
                    // Set.add returns false for an id already shown, so each popup is returned to
                    // a user once only.
                    if (u.popups.add(i(pp, "id"))) {
                        l.add(o("id", i(pp, "id"), "type", s(pp, "type"), "title", s(pp, "title"), "request", s(pp, "request"),
                                "pictures", pics(s(pp, "color"))));
                    }
                }
                return o("objects", l);
            }
            case "v6/surveys":
                // Catalog surveys minus those the user has answered.
                return o("objects", arr(cat, "surveys").stream().filter(v -> !u.surveys.contains(i(v, "id"))).collect(Collectors.toList()));
            case "v6/surveys/response": {
                JsonObject v = arr(cat, "surveys").stream().filter(x -> i(x, "id") == r.qi("survey_id", -1)).findFirst()
                        .orElseThrow(() -> new Err(404, "No such survey"));
                Set<Integer> items = arr(v, "items").stream().map(x -> i(x, "id")).collect(Collectors.toSet());
                // response must be a JSON array of objects with an id; every id is checked before
                // anything is stored, so one unknown item rejects the whole answer.
                JsonArray ans = JsonParser.parseString(String.valueOf(r.q("response"))).getAsJsonArray();
                for (JsonElement a : ans) {
                    if (!items.contains(a.getAsJsonObject().get("id").getAsInt())) throw new Err(400, "Unknown survey item");
                }
                surveyAnswers.add(o("survey", i(v, "id"), "user", u.id, "response", ans));
                u.surveys.add(i(v, "id"));
                return o("objects", List.of());
            }
            default: throw new Err(404, "No route " + p);
        }
    }

    // ---- accounts -------------------------------------------------------------------------------

    private JsonObject register(DroidServer.Req r) {
        // Checks an address shape, a password of at least 6 characters and that the address is
        // unused ignoring case, returning an error object rather than throwing.
        String email = String.valueOf(r.q("email")).trim(), pw = r.q("password");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return o("status", "error", "message", "Enter a valid email");
        if (pw == null || pw.length() < 6) return o("status", "error", "message", "The password needs at least 6 characters");
        if (emails.containsKey(email.toLowerCase())) return o("status", "error", "message", "This email is already registered");
        // An anonymous user known by the caller's customer_id becomes the new account, keeping its
        // purchases and history; removing it from customers means that device id makes a fresh
        // anonymous user next time.
        User anon = customers.remove(r.h.getOrDefault("customer_id", ""));
        User u = anon != null ? anon : newUser(null, null);
        u.email = email;
        u.pw = pw;
        emails.put(email.toLowerCase(), u);
        return token(u, "Registered");
    }

    private JsonObject token(User u, String message) {
        // Every sign-in adds a new random token; earlier tokens of the same user stay valid.
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u);
        return o("token", t, "email", u.email, "message", message);
    }

    private static String jwtEmail(String idToken) {
        try {
            // Takes the second dot-separated segment of the token, decodes it as URL-safe Base64
            // and reads its "email" claim.
            String payload = new String(Base64.getUrlDecoder().decode(idToken.split("\\.")[1]), StandardCharsets.UTF_8);
            return JsonParser.parseString(payload).getAsJsonObject().get("email").getAsString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private JsonObject profile(User u) {
        // With no avatar the value is null, and o() leaves pictures out of the response entirely.
        return o("id", u.id, "name", u.name, "surname", u.surname, "birthday", u.birthday, "email", u.email,
                "pictures", u.avatar == null ? null : o("original", base + "media/avatar/" + u.id + ".jpg"));
    }

    private static JsonObject save(DroidServer.Req r, User u) {
        // One change per request, chosen in this order: a photo upload, else a new password, else
        // the name fields.
        if (r.files.containsKey("photo")) {
            if (r.files.get("photo").length == 0) return o("status", "error", "message", "Empty photo");
            u.avatar = r.files.get("photo");
        } else if (r.f.containsKey("password")) {
            if (r.f.get("password").length() < 6) return o("status", "error", "message", "The password needs at least 6 characters");
            u.pw = r.f.get("password");
        } else {
            // A birthday must parse as an ISO date such as yyyy-MM-dd; an absent or empty one
            // clears the stored birthday, while a name or surname not sent keeps its value.
            String bd = r.f.getOrDefault("birthday", "");
            try {
                if (!bd.isEmpty()) LocalDate.parse(bd);
            } catch (RuntimeException e) {
                return o("status", "error", "message", "Birthday must be yyyy-MM-dd");
            }
            u.name = r.f.getOrDefault("name", u.name);
            u.surname = r.f.getOrDefault("surname", u.surname);
            u.birthday = bd.isEmpty() ? null : bd;
        }
        return o("status", "ok");
    }

    private User byEmailOrCustomer(String who) {
        // Looks up an account by email ignoring case, then by customer id; if both fail, who
        // becomes a new customer id, so an unknown email also creates an anonymous customer under
        // that string.
        User u = emails.containsKey(who.toLowerCase()) ? emails.get(who.toLowerCase()) : customers.get(who);
        return u != null ? u : customers.computeIfAbsent(who, k -> newUser(null, k));
    }

    synchronized void grantPurchase(String who, int bookId, String purchaseToken) {
        // Unknown book ids throw 404 before any user is created.
        need(books, bookId);
        Buy b = new Buy();
        b.how = "paid";
        b.token = purchaseToken;
        // Replaces any Buy the user already had for this book; the stored token is what restore
        // later matches.
        byEmailOrCustomer(who).buys.put(bookId, b);
    }

    synchronized void grantSubscription(String who, String subtype, long seconds) {
        // Only "ticket" and "unlimited" are accepted; the subscription runs from now for the given
        // number of seconds.
        if (!subtype.equals("ticket") && !subtype.equals("unlimited")) throw new IllegalArgumentException(subtype);
        byEmailOrCustomer(who).subs.add(new Sub(seq++, subtype, now(), now() + seconds));
    }

    // ---- purchases ------------------------------------------------------------------------------

    private static Sub active(User u, String subtype) {
        // Keeps the last matching subscription whose end is still in the future, in list order, or
        // null.
        return u.subs.stream().filter(s -> s.subtype.equals(subtype) && s.end > now()).reduce((a, b) -> b).orElse(null);
    }

    private static boolean available(User u, JsonObject b) {
        // A book is available if owned, free, or flagged "subscription" while an unlimited
        // subscription is active; ticket books count only once bought with a ticket.
        return u.buys.containsKey(i(b, "id")) || FREE.equals(s(b, "sku"))
                || bool(b, "subscription") && active(u, "unlimited") != null;
    }

    private JsonObject verify(DroidServer.Req r, User u) {
        // Without target_id the request is a subscription receipt, which always fails here.
        if (r.q.get("target_id") == null) {
            return o("status", "error", "message", "The subscription receipt could not be verified");
        }
        JsonObject b = book(r.qi("target_id", -1), r.q.get("target_type"));
        int id = i(b, "id");
        // An owned book answers ok before the customer check, so this path changes nothing.
        if (u.buys.containsKey(id)) return o("status", "ok", "message", "Already yours");
        // Only the throwaway user from who has neither a customer id nor an email.
        if (u.cid == null && u.email == null) return o("status", "error", "message", "Unknown customer");
        Buy buy = new Buy();
        if (FREE.equals(s(b, "sku"))) {
            buy.how = "free";
        } else if (r.f.get("receipt") != null) {
            return o("status", "error", "message", "The receipt could not be verified");
        } else {
            Sub t = active(u, "ticket");
            // Counts the books already taken with this ticket; the fourth fails because three is
            // the limit. A book without a "ticket" field, or a user without an active ticket, also
            // fails.
            long used = t == null ? 0 : u.buys.values().stream().filter(x -> x.sub == t.id()).count();
            if (t == null || !b.has("ticket") || used >= 3) return o("status", "error", "message", "Payment required");
            buy.how = "ticket";
            buy.sub = t.id();
            // "personal" ticket books get type 2 and all others type 1, which ticket() counts
            // separately.
            buy.ticketType = "personal".equals(s(b, "ticket")) ? 2 : 1;
        }
        u.buys.put(id, buy);
        return o("status", "ok");
    }

    /** Moves to this account the purchases whose store token this server already holds from a paid grant. */
    private JsonObject restore(DroidServer.Req r, User u) {
        int n = 0;
        // receipt must be a JSON array of objects; for each purchaseToken, any other user's Buy
        // with the same token moves to this user unless this user already owns that book.
        for (JsonElement e : JsonParser.parseString(String.valueOf(r.q("receipt"))).getAsJsonArray()) {
            JsonElement t = e.getAsJsonObject().get("purchaseToken");
            for (User x : users) {
                // The entries are copied first because matching Buys are removed from x.buys while
                // looping; free, ticket and gift Buys have no token and never match.
                for (Map.Entry<Integer, Buy> b : new ArrayList<>(x.buys.entrySet())) {
                    if (x != u && t != null && t.getAsString().equals(b.getValue().token) && u.buys.putIfAbsent(b.getKey(), b.getValue()) == null) {
                        x.buys.remove(b.getKey());
                        n++;
                    }
                }
            }
        }
        return o("status", "ok", "message", "Restored purchases: " + n);
    }

    private JsonObject promo(User u, String code) {
        // Gift codes are tried first, then catalog promo codes, both ignoring case.
        Gift g = gifts.stream().filter(x -> x.code.equalsIgnoreCase(code)).findFirst().orElse(null);
        if (g != null) {
            if (g.to != null) return o("status", "error", "message", "This gift has already been received");
            if (g.from == u.id) return o("status", "error", "message", "You can't receive your own gift");
            if (u.buys.containsKey(g.book)) return o("status", "error", "message", "You already have this book");
            if (u.cid == null && u.email == null) return o("status", "error", "message", "Unknown customer");
            Buy b = new Buy();
            b.how = "gift";
            // Marked gifted so the received book cannot be gifted again.
            b.gifted = true;
            u.buys.put(g.book, b);
            g.to = u.id;
            return o("status", "ok", "message", "Gift received: " + s(books.get(g.book), "title"));
        }
        JsonObject p = arr(cat, "promocodes").stream().filter(x -> s(x, "code").equalsIgnoreCase(code)).findFirst().orElse(null);
        if (p == null) return o("status", "error", "message", "Promo code not found");
        if (u.promos.contains(s(p, "code"))) return o("status", "error", "message", "You have already used this promo code");
        // A code works once per user and at most max_uses times across all users.
        if (promoUses.getOrDefault(s(p, "code"), 0) >= i(p, "max_uses")) return o("status", "error", "message", "This promo code has run out");
        promoUses.merge(s(p, "code"), 1, Integer::sum);
        u.promos.add(s(p, "code"));
        // The personal sale lasts days times 86400 seconds from now, so days 3 gives now plus
        // 259200.
        u.sales.add(o("id", seq++, "sale", i(p, "sale"), "expired_at", now() + 86400L * i(p, "days"), "use_count", 0,
                "max_use_count", 1, "unlimited", false));
        return o("status", "ok", "message", s(p, "message"));
    }

    private List<JsonObject> sales(User u) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject s : arr(cat, "sales")) {
            // Catalog sales apply to everyone and expire minutes times 60 seconds after server
            // start, so minutes 90 gives started plus 5400.
            l.add(o("id", i(s, "id"), "sale", i(s, "sale"), "expired_at", started + 60L * i(s, "minutes"), "use_count", 0,
                    "max_use_count", 0, "unlimited", true));
        }
        l.addAll(u.sales);
        // Expired entries, catalog and personal alike, are dropped on every read; personal ones
        // stay stored in u.sales.
        l.removeIf(s -> s.get("expired_at").getAsLong() <= now());
        return l;
    }

    /** A subscription-request link (/-/s/<subtype>): the web page where that subscription is bought. */
    private JsonObject subscriptionRequest(String subtype) {
        // An unknown subtype answers 404 instead of returning a link.
        if (arr(cat, "subscriptions").stream().noneMatch(x -> s(x, "subtype").equals(subtype))) throw new Err(404, "No subscription " + subtype);
        return o("url", base + "subscribe/" + subtype);
    }

    private static JsonObject subscription(JsonObject s) {
        // Passes the subscription as both arguments, so its own sku and prices fill the price
        // block.
        return o("subtype", s(s, "subtype"), "title", s(s, "title"), "renewal_time", i(s, "renewal_time"),
                "renewal_title", s(s, "renewal_title"), "description", s(s, "description"), "prices", prices(s, s));
    }

    private JsonObject ticket(User u, Sub s) {
        // The books bought with this ticket, matched by Sub id; saled_books and personal_books
        // count them by ticketType.
        List<Map.Entry<Integer, Buy>> in = u.buys.entrySet().stream().filter(e -> e.getValue().sub == s.id()).collect(Collectors.toList());
        return o("id", s.id(), "saled_books", in.stream().filter(e -> e.getValue().ticketType == 1).count(),
                "personal_books", in.stream().filter(e -> e.getValue().ticketType == 2).count(), "subtype", s.subtype(),
                "expired_at", s.end(), "cancel_in_app", false, "active", s.end() > now(), "cancelled", false,
                "purchases", in.stream().map(e -> book(u, books.get(e.getKey()))).collect(Collectors.toList()),
                "subscription", arr(cat, "subscriptions").stream().filter(x -> s(x, "subtype").equals(s.subtype()))
                        .findFirst().map(Api::subscription).orElse(null));
    }

    private JsonObject gift(User u, Gift g) {
        // The link is base plus "-/" plus the code.
        return o("id", g.id, "code", g.code, "link", base + "-/" + g.code, "target", book(u, books.get(g.book)));
    }

    // ---- catalogue ------------------------------------------------------------------------------

    private java.util.stream.Stream<JsonObject> audiobooks() {
        return books.values().stream().filter(b -> "Audiobook".equals(s(b, "type")));
    }

    private JsonObject book(int id, String type) {
        JsonObject b = need(books, id);
        // A null or empty type skips the type check and accepts any book with that id.
        if (type != null && !type.isEmpty() && !type.equals(s(b, "type"))) throw new Err(404, "No " + type + " " + id);
        return b;
    }

    private static <T> T need(Map<Integer, T> m, int id) {
        T t = m.get(id);
        if (t == null) throw new Err(404, "Not found: " + id);
        return t;
    }

    private static List<JsonObject> chapters(JsonObject b) {
        List<JsonObject> l = new ArrayList<>();
        arr(b, "parts").forEach(p -> l.addAll(arr(p, "chapters")));
        return l;
    }

    private double[] rating(JsonObject b) {
        // The trailing colon keeps book 1 from matching the ratings of book 12.
        String k = s(b, "type") + ":" + i(b, "id") + ":";
        List<Integer> l = ratings.entrySet().stream().filter(e -> e.getKey().startsWith(k)).map(Map.Entry::getValue)
                .collect(Collectors.toList());
        // Returns the average and the count of ratings; a book without ratings gives {0, 0}.
        return new double[]{l.stream().mapToInt(x -> x).average().orElse(0), l.size()};
    }

    private JsonObject pics(String color) {
        // The colour names the cover file with its "#" removed, so "#AA3300" gives
        // media/cover/AA3300.png, and media() later builds the image from that stem.
        String url = base + "media/cover/" + color.replace("#", "") + ".png";
        return o("original", url, "main", url, "color", color);
    }

    private JsonObject book(User u, JsonObject b) {
        int id = i(b, "id");
        String type = s(b, "type");
        Buy buy = u.buys.get(id);
        boolean avail = available(u, b);
        // Duration is the sum of the chapter durations; the audio size is computed per chapter
        // with Media.wavSize and then summed.
        long duration = chapters(b).stream().mapToLong(c -> i(c, "duration")).sum();
        double[] rating = rating(b);
        // Fields whose value is null (file, fragment, available_by_ticket, ticket_purchase_type)
        // are left out by o(). The epub link is given only when the book is available, and it
        // carries the caller's media key.
        return o("id", id, "type", type, "title", s(b, "title"),
                "authors", ints(b, "authors").stream().map(a -> o("id", a, "name", s(authors.get(a), "name"))).collect(Collectors.toList()),
                "actors", s(b, "actors"), "description", s(b, "description"), "purchased", buy != null,
                "pictures", pics(s(b, "color")), "has_text", bool(b, "text") || type.equals("Book"),
                "bundle", type.equals("Book") ? o("size", epubs.get(id).length) : o("duration", duration, "size",
                        chapters(b).stream().mapToLong(c -> Media.wavSize(i(c, "duration"))).sum()),
                "prices", prices(b, b), "my_likes_count", o("like", u.likes.contains(type + ":" + id) ? 1 : 0, "dislike", 0),
                "gifted", buy != null && buy.gifted, "available", avail,
                "likes_count", o("like", users.stream().filter(x -> x.likes.contains(type + ":" + id)).count()),
                "available_by_ticket", b.has("ticket") ? o("saled", "saled".equals(s(b, "ticket")), "personal",
                        "personal".equals(s(b, "ticket"))) : null,
                "ticket_purchase_type", buy != null && buy.ticketType > 0 ? buy.ticketType : null,
                "file", type.equals("Book") && avail ? o("url", base + "media/epub/" + id + ".epub?k=" + u.key, "size",
                        epubs.get(id).length) : null,
                "keywords", s(b, "keywords"), "rating", o("avg", rating[0], "count", (int) rating[1]),
                "available_by_subscription", bool(b, "subscription"), "new", bool(b, "new"),
                "fragment", type.equals("Audiobook") ? o("url", base + "media/sample/" + id + ".wav", "size", Media.wavSize(5)) : null);
    }

    private static JsonObject prices(JsonObject p, JsonObject skuFrom) {
        // original falls back to the current price when ousd or orur is absent.
        return o("android", o("current", o("sku", s(skuFrom, "sku"), "usd", p.get("usd"), "rur", p.get("rur")),
                "original", o("usd", p.has("ousd") ? p.get("ousd") : p.get("usd"), "rur", p.has("orur") ? p.get("orur") : p.get("rur"))));
    }

    private JsonObject playlist(User u, JsonObject b) {
        List<JsonObject> parts = new ArrayList<>();
        for (JsonObject p : arr(b, "parts")) {
            // Each chapter URL carries the caller's media key; html names match those served by
            // the content route.
            parts.add(o("id", i(p, "id"), "title", s(p, "title"), "chapters", arr(p, "chapters").stream().map(c -> o(
                    "id", i(c, "id"), "title", s(c, "title"), "duration", i(c, "duration"), "size", Media.wavSize(i(c, "duration")),
                    "url", base + "media/audio/" + i(b, "id") + "/" + i(c, "id") + ".wav?k=" + u.key,
                    "html", bool(b, "text") ? "ch" + i(c, "id") + ".html" : null)).collect(Collectors.toList())));
        }
        return o("audiobook", book(u, b), "parts", parts);
    }

    private boolean match(JsonObject b, String q) {
        // Title, actors, keywords and description, plus author names and group titles, are
        // searched together as one lower-cased string.
        StringBuilder hay = new StringBuilder(s(b, "title") + " " + s(b, "actors") + " " + s(b, "keywords") + " " + s(b, "description"));
        ints(b, "authors").forEach(a -> hay.append(' ').append(s(authors.get(a), "name")));
        ints(b, "groups").forEach(g -> hay.append(' ').append(s(groups.get(g), "title")));
        // A plain substring match ignoring case, so "tar" matches "Star".
        return hay.toString().toLowerCase().contains(q.toLowerCase());
    }

    /** Applies the app's filters ([{"query"}, {"key","value"}]) and sort ([{"key","invert"}]). */
    private List<JsonObject> filter(DroidServer.Req r, java.util.stream.Stream<JsonObject> in) {
        // Copies into a mutable list because the filters remove entries in place.
        List<JsonObject> l = in.collect(Collectors.toCollection(ArrayList::new));
        // The app may send either "filters" or "filter"; each entry may carry a query, a key and
        // value, or both.
        String fs = r.q("filters") != null ? r.q("filters") : r.q("filter");
        if (fs != null && !fs.isEmpty()) {
            for (JsonElement e : JsonParser.parseString(fs).getAsJsonArray()) {
                JsonObject f = e.getAsJsonObject();
                if (f.has("query")) l.removeIf(b -> !match(b, f.get("query").getAsString()));
                String key = s(f, "key"), v = f.has("value") ? f.get("value").getAsString() : "";
                if ("type".equals(key)) l.removeIf(b -> !v.equals(s(b, "type")));
                // has_text always keeps entries of type "Book".
                if ("has_text".equals(key)) l.removeIf(b -> bool(b, "text") != Boolean.parseBoolean(v) && !"Book".equals(s(b, "type")));
                if ("localization".equals(key)) l.removeIf(b -> !v.equals(s(b, "lang")));
            }
        }
        // ArrayList.sort is stable and each sort entry resorts the whole list, so the last entry
        // decides the order and earlier ones only break its ties.
        if (r.q("sort") != null && !r.q("sort").isEmpty()) {
            for (JsonElement e : JsonParser.parseString(r.q("sort")).getAsJsonArray()) {
                JsonObject so = e.getAsJsonObject();
                Comparator<JsonObject> c = "rating".equals(s(so, "key")) ? Comparator.comparingDouble(b -> rating(b)[0])
                        : Comparator.comparing(b -> s(b, "published"));
                // Keys other than "rating" sort by the "published" string.
                l.sort(bool(so, "invert") ? c.reversed() : c);
            }
        }
        return l;
    }

    private static <T> List<T> page(DroidServer.Req r, List<T> l) {
        // offset defaults to 0 and limit to 15, negative values become 0, and the end is computed
        // as a long so a huge limit cannot overflow. With 20 items, offset 15 and limit 15 give
        // items 15 to 19; an offset of 20 or more gives an empty list.
        int off = Math.max(0, r.qi("offset", 0)), lim = Math.max(0, r.qi("limit", 15));
        return off >= l.size() ? List.of() : l.subList(off, (int) Math.min(l.size(), (long) off + lim));
    }

    private JsonObject list(User u, DroidServer.Req r, String title, List<JsonObject> l) {
        // Filters, then pages, then renders each book for this user.
        return o("title", title, "objects", page(r, filter(r, l.stream())).stream().map(b -> book(u, b)).collect(Collectors.toList()));
    }

    private List<JsonObject> groupBooks(JsonObject g, boolean deep) {
        // With deep, books filed directly under the group's children also count; grandchildren do
        // not.
        Set<Integer> ids = new HashSet<>(List.of(i(g, "id")));
        if (deep) children(g).forEach(c -> ids.add(i(c, "id")));
        return books.values().stream().filter(b -> ints(b, "groups").stream().anyMatch(ids::contains)).collect(Collectors.toList());
    }

    private List<JsonObject> children(JsonObject g) {
        // Only direct children, matched by their "parent" field.
        return groups.values().stream().filter(c -> c.has("parent") && i(c, "parent") == i(g, "id")).collect(Collectors.toList());
    }

    private JsonObject selection(JsonObject g) {
        return o("id", i(g, "id"), "title", s(g, "title"), "type", "Group", "subtype", s(g, "subtype"),
                "description", s(g, "description"), "pictures", pics(s(g, "color")), "count", groupBooks(g, true).size());
    }

    private JsonObject groupsRoute(DroidServer.Req r, User u) {
        // Either parameter names the kind of group.
        String type = r.q("type") != null ? r.q("type") : r.q("subtype");
        if (r.q("id") != null) {
            JsonObject g = need(groups, r.qi("id", -1));
            List<JsonObject> kids = children(g);
            List<JsonElement> items = new ArrayList<>();
            // For a genre with children, the children come first as selections and only books
            // filed on the genre itself follow; otherwise the books of the group and its children
            // are listed. Both share one page.
            boolean withKids = "genre".equals(type) && !kids.isEmpty();
            // A child stays unless the filters text contains "query" but not the child's title.
            if (withKids) kids.stream().filter(k -> r.q("filters") == null || r.q("filters").contains(s(k, "title"))
                    || !r.q("filters").contains("query")).forEach(k -> items.add(selection(k)));
            filter(r, groupBooks(g, !withKids).stream()).forEach(b -> items.add(book(u, b)));
            return o("object", o("id", i(g, "id"), "title", s(g, "title"), "type", "Group", "subtype", s(g, "subtype"),
                    "pictures", pics(s(g, "color")), "objects", page(r, items)));
        }
        // "category" is read as "genre", and a genre listing shows only top-level genres.
        String want = "category".equals(type) ? "genre" : type;
        String fs = r.q("filters");
        // The search text is the query of the first filter entry, used only when the filters text
        // contains "query".
        String q = fs == null || !fs.contains("query") ? "" : JsonParser.parseString(fs).getAsJsonArray().get(0)
                .getAsJsonObject().get("query").getAsString().toLowerCase();
        List<JsonObject> l = groups.values().stream().filter(g -> want == null || want.equals(s(g, "subtype")))
                .filter(g -> !"genre".equals(want) || !g.has("parent")).filter(g -> s(g, "title").toLowerCase().contains(q))
                .collect(Collectors.toList());
        return o("objects", page(r, l).stream().map(this::selection).collect(Collectors.toList()));
    }

    private JsonObject storefront(User u) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : arr(cat, "storefront")) {
            JsonElement objects;
            if ("Banner".equals(s(s, "type"))) {
                // Banner sections list all catalog banners instead of running a request.
                objects = j(arr(cat, "banners").stream().map(b -> o("id", i(b, "id"), "target", b.get("target"),
                        "request", s(b, "request"), "pictures", pics(s(b, "color")))).collect(Collectors.toList()));
            } else {
                // Other sections run their request through route as a GET for the same user,
                // capped at 10, and keep only its "objects" field.
                DroidServer.Req sub = new DroidServer.Req();
                sub.method = "GET";
                String req = s(s, "request");
                sub.path = req.contains("?") ? req.substring(0, req.indexOf('?')) : req;
                if (req.contains("?")) {
                    // Query values are used as written, without URL decoding, and each pair must
                    // contain "=".
                    for (String kv : req.substring(req.indexOf('?') + 1).split("&")) sub.q.put(kv.split("=")[0], kv.split("=")[1]);
                }
                sub.q.put("limit", "10");
                objects = route(sub, u).get("objects");
            }
            out.add(o("title", s(s, "title"), "scroll", s(s, "scroll"), "request", s(s, "request"), "type", s(s, "type"),
                    "big", bool(s, "big"), "objects", objects));
        }
        return o("storefront", out);
    }

    private JsonObject news(User u, JsonObject n) {
        return o("id", i(n, "id"), "type", "news", "title", s(n, "title"), "text", s(n, "text"), "published", true,
                "pictures", pics(s(n, "color")), "created_at", LocalDate.parse(s(n, "created")).atStartOfDay().toEpochSecond(ZoneOffset.UTC),
                "tags", ints(n, "tags").stream().map(t -> o("id", t, "title", s(groups.get(t), "title"))).collect(Collectors.toList()),
                "likes_count", o("like", users.stream().filter(x -> x.likes.contains("News:" + i(n, "id"))).count()),
                "objects", ints(n, "books").stream().map(b -> book(u, books.get(b))).collect(Collectors.toList()));
    }

    private JsonObject review(User viewer, Review v) {
        User a = users.stream().filter(x -> x.id == v.user).findFirst().orElse(null);
        String name = a == null ? "Deleted user" : ((a.name == null ? "" : a.name) + " " + (a.surname == null ? "" : a.surname)).trim();
        // A user with no name shows the part of the email before "@"; a missing author already
        // shows "Deleted user".
        if (name.isEmpty()) name = a.email.substring(0, a.email.indexOf('@'));
        JsonObject b = books.get(v.target);
        return o("id", v.id, "user_id", v.user, "user", o("id", v.user, "full_name", name, "pictures", a == null || a.avatar == null
                        ? null : o("original", base + "media/avatar/" + a.id + ".jpg")),
                "title", s(b, "title"), "text", v.text, "target_rating", ratings.getOrDefault(v.type + ":" + v.target + ":" + v.user, 0),
                "created_at", DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC).format(Instant.ofEpochSecond(v.at)),
                "my_likes_count", o("like", 0), "likes_count", o("like", 0), "target", book(viewer, b));
    }

    private JsonObject follow(Follow f) {
        if (f.kind().equals("Author")) {
            JsonObject a = authors.get(f.target());
            return o("id", f.id(), "type", "Author", "target", o("id", f.target(), "name", s(a, "name"), "pictures", pics(s(a, "color")), "type", "Author"));
        }
        JsonObject g = groups.get(f.target());
        return o("id", f.id(), "type", "Group", "target", o("id", f.target(), "title", s(g, "title"), "pictures", pics(s(g, "color")),
                "type", "series".equals(s(g, "subtype")) ? "Series" : "Group"));
    }

    // ---- listening ------------------------------------------------------------------------------

    /** play opens a listening span; pause/stop closes it, adding the position moved (or wall time). */
    private JsonObject player(DroidServer.Req r, User u, String event) {
        if (!List.of("play", "pause", "stop").contains(event)) throw new Err(404, "No player event " + event);
        JsonObject b = book(r.qi("target_id", -1), "Audiobook");
        Hist h = u.hist.computeIfAbsent(i(b, "id"), k -> new Hist());
        long ts = r.q("timestamp") != null ? Long.parseLong(r.q("timestamp")) : now(), pos = Math.max(0, r.qi("time", 0));
        int chapter = r.qi("chapter", 0);
        if (h.playAt != null) {
            // Credits the distance moved when the chapter is unchanged and the position did not go
            // back; otherwise the wall time since play, never negative. Play at 100 then pause at
            // 160 in the same chapter credits 60 seconds.
            long d = h.playChapter == chapter && pos >= h.playPos ? pos - h.playPos : Math.max(0, ts - h.playAt);
            h.full += d;
            // The whole span counts as day if it started between 06:00 and 21:59 UTC, else as
            // night.
            int hour = Instant.ofEpochSecond(h.playAt).atZone(ZoneOffset.UTC).getHour();
            if (hour >= 6 && hour < 22) u.day += d;
            else u.night += d;
            h.playAt = null;
        }
        // A play opens a new span; a second play first closes the previous span above.
        if (event.equals("play")) {
            h.playAt = ts;
            h.playPos = pos;
            h.playChapter = chapter;
        }
        // The last position is stored on every event, play included.
        h.chapter = chapter;
        h.part = r.qi("part", 0);
        h.time = pos;
        h.last = ts;
        return o("status", "ok");
    }

    private JsonObject statistics(User u) {
        Map<Integer, Long> genres = new HashMap<>();
        // Each listened book adds its seconds plus one to every genre group it has, rolled up to
        // the parent genre, so a book opened but never played still counts.
        u.hist.forEach((id, h) -> ints(books.get(id), "groups").stream().map(groups::get).filter(g -> "genre".equals(s(g, "subtype")))
                .forEach(g -> genres.merge(g.has("parent") ? i(g, "parent") : i(g, "id"), h.full + 1, Long::sum)));
        // Day and night are shares of the total; with no time recorded both are 0.
        long total = u.day + u.night;
        // Only books with credited time count as listened.
        return o("counters", o("listened_audiobooks", u.hist.values().stream().filter(h -> h.full > 0).count(),
                        "listened_time", u.hist.values().stream().mapToLong(h -> h.full).sum()),
                "top", o("genres", genres.entrySet().stream().sorted((a, b) -> Long.compare(b.getValue(), a.getValue())).limit(3)
                        .map(e -> o("id", e.getKey(), "title", s(groups.get(e.getKey()), "title"), "pictures",
                                pics(s(groups.get(e.getKey()), "color")))).collect(Collectors.toList())),
                "activity", o("day", total == 0 ? 0f : (float) u.day / total, "night", total == 0 ? 0f : (float) u.night / total));
    }

    private static int targetId(JsonObject mark) {
        return mark.getAsJsonObject("target").get("id").getAsInt();
    }

    // ---- media ----------------------------------------------------------------------------------

    private DroidServer.Resp media(DroidServer.Req r) throws java.io.IOException {
        // For "media/audio/7/12.wav", p[1] is the kind, p[2] the book id and the stem 12 the
        // chapter; epub paths use the stem as the book id. A file name without a dot throws.
        String[] p = r.path.split("/");
        String name = p[p.length - 1], stem = name.substring(0, name.lastIndexOf('.'));
        switch (p[1]) {
            // Covers are built once per colour stem; an IOException becomes a 500 Err.
            case "cover": return DroidServer.Resp.bytes(cache.computeIfAbsent(stem, k -> {
                try {
                    return Media.png(k);
                } catch (java.io.IOException e) {
                    throw new Err(500, e.getMessage());
                }
            }), "image/png");
            // Samples are cached per book stem but all use the same arguments.
            case "sample": return DroidServer.Resp.bytes(cache.computeIfAbsent("s" + stem, k -> Media.wav(5, 330)), "audio/wav");
            case "avatar": {
                // Avatars need no media key.
                User u = users.stream().filter(x -> String.valueOf(x.id).equals(stem) && x.avatar != null).findFirst()
                        .orElseThrow(() -> new Err(404, "No avatar"));
                return DroidServer.Resp.bytes(u.avatar, "image/jpeg");
            }
            default: break;
        }
        // Every other kind needs the k parameter of a user who can access the book; an unknown or
        // missing key gives null and then 403.
        User u = keys.get(r.q.getOrDefault("k", ""));
        JsonObject b = need(books, Integer.parseInt(p[1].equals("epub") ? stem : p[2]));
        if (u == null || !available(u, b)) throw new Err(403, "This book is not available to you");
        if (p[1].equals("epub")) return DroidServer.Resp.bytes(epubs.get(i(b, "id")), "application/epub+zip");
        JsonObject c = chapters(b).stream().filter(x -> String.valueOf(i(x, "id")).equals(stem)).findFirst()
                .orElseThrow(() -> new Err(404, "No chapter " + stem));
        if (p[1].equals("text")) {
            List<String> text = new ArrayList<>();
            c.getAsJsonArray("text").forEach(e -> text.add(e.getAsString()));
            return DroidServer.Resp.bytes(Media.chapterHtml(s(c, "title"), text, i(c, "duration")).getBytes(StandardCharsets.UTF_8),
                    "text/html; charset=utf-8");
        }
        // Cached by chapter id alone, so two books sharing a chapter id get the same audio.
        return DroidServer.Resp.bytes(cache.computeIfAbsent("a" + i(c, "id"), k -> Media.wav(i(c, "duration"), 220 + 40 * (i(c, "id") % 8))),
                "audio/wav");
    }

    // ---- JSON helpers ---------------------------------------------------------------------------

    /** An object from key/value pairs; null values are left out. */
    static JsonObject o(Object... kv) {
        // Keys and values alternate; a null value leaves the key out altogether, unlike j(null),
        // which writes a JSON null.
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            if (kv[k + 1] != null) o.add((String) kv[k], j(kv[k + 1]));
        }
        return o;
    }

    static JsonElement j(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement e) return e;
        if (v instanceof String s) return new JsonPrimitive(s);
        if (v instanceof Number n) return new JsonPrimitive(n);
        if (v instanceof Boolean b) return new JsonPrimitive(b);
        // Any value not handled above must be a Collection, else the cast throws; each element is
        // converted recursively.
        JsonArray a = new JsonArray();
        ((Collection<?>) v).forEach(x -> a.add(j(x)));
        return a;
    }

    static String s(JsonObject o, String k) {
        // An absent key or a JSON null gives null; numbers come back as text.
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    static int i(JsonObject o, String k) {
        // Throws when the key is absent.
        return o.get(k).getAsInt();
    }

    static boolean bool(JsonObject o, String k) {
        // An absent key reads as false.
        return o.has(k) && o.get(k).getAsBoolean();
    }

    static List<JsonObject> arr(JsonObject o, String k) {
        List<JsonObject> l = new ArrayList<>();
        // An absent key gives an empty list, so optional arrays need no check.
        if (o.has(k)) o.getAsJsonArray(k).forEach(e -> l.add(e.getAsJsonObject()));
        return l;
    }

    static List<Integer> ints(JsonObject o, String k) {
        List<Integer> l = new ArrayList<>();
        if (o.has(k)) o.getAsJsonArray(k).forEach(e -> l.add(e.getAsInt()));
        return l;
    }
}
