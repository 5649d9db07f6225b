/*
 * Loads seed.json once with Gson, turns the minutes-ago of each news item, prediction and comment
 * into a timestamp, sets each user's Pro expiry and membership, then answers requests from these
 * in-memory lists. api strips a trailing .json and picks a handler by path segment; handlers find
 * the member by the form token (auth, or need where a login is required), look records up by
 * linear scans, change the lists and wrap results with ok. A Fail thrown while answering becomes a
 * failure answer; an unknown path or a missing path segment gives null. The synchronized methods
 * share one lock, so their calls never interleave over the lists or nextId.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in server's state (loaded from seed.json, then changed by requests, kept in memory
 * only) and its API: every answer is built here from that state.
 */
class Store {

    static final int NEWS_PAGE = 2;
    static final int COMMENTS_PAGE = 3;
    static final long MINUTE = 60_000L;
    static final long DAY = 24 * 60 * MINUTE;
    static final String NEVER = "0000-00-00 00:00:00";
    static final List<String> SPORTS = Arrays.asList("NFL", "NBA", "MLB", "NHL");
    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
    /** News and comment times: the app reads them as Los Angeles wall-clock time. */
    static final DateTimeFormatter PST = DT.withZone(ZoneId.of("America/Los_Angeles"));
    static final DateTimeFormatter DAY_FMT = DateTimeFormatter.ofPattern("MM/dd/yy").withZone(ZoneOffset.UTC);
    static final Pattern MENTION = Pattern.compile("@([\\w.]+)");

    static class User {
        String id, username, email, password, token, firstName, lastName, city, state, country, twitterId;
        boolean pro;
        int proDays;
        String proExpires, membership;
        transient byte[] avatar;
        int avatarVersion;
    }

    static class Player {
        String id, name, position, team, sport, jersey, experience, birthDate, college, htwt;
    }

    static class Follow {
        String user, player;
        boolean notifications;
    }

    static class News {
        String id, player, source, title, details, detailsUrl;
        long ago, at;
    }

    static class Line {
        String id, player, typeId, name, predicted, actual, status, vs;
        int week;
    }

    static class Prediction {
        String id, user, line, dir, value, comment;
        long ago, at;
    }

    static class Comment {
        String id, user, player, news, text, prediction;
        long ago, at;
        Set<String> flaggedBy = new HashSet<>();
    }

    static class Source {
        String name, display;
        boolean proOnly;
    }

    static class Position {
        String display, filter;
    }

    static class Category {
        String id, category, icon;
        List<Item> items;
    }

    static class Item {
        String title, url, icon;
    }

    static class Draft {
        String displayName, url;
    }

    static class Seed {
        int week;
        List<User> users;
        List<Player> players;
        List<Follow> follows;
        List<News> news;
        Map<String, List<Source>> sources;
        Map<String, List<Position>> positions;
        List<Line> lines;
        List<Prediction> predictions;
        List<Comment> comments;
        List<Category> resources;
        List<Draft> drafttool;
        JsonObject newslistAds;
        JsonObject config;
    }

    /** A user's mistake: answered HTTP 200 with result "failure" and this message. */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Fail(String message) {
            super(message);
        }
    }

    final String base;
    final Seed s;
    final Map<String, Map<String, Integer>> votes = new LinkedHashMap<>();
    final Map<String, JsonObject> pushTokens = new LinkedHashMap<>();
    final List<JsonObject> receipts = new ArrayList<>();
    final List<JsonObject> payments = new ArrayList<>();
    final List<String> resets = new ArrayList<>();
    private int nextId = 20000;

    Store(String base) {
        this.base = base;
        try (Reader r = new InputStreamReader(StubServer.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            s = new Gson().fromJson(r, Seed.class);
        } catch (IOException e) {
            throw new IllegalStateException("seed.json unreadable", e);
        }
        long now = System.currentTimeMillis();
        for (News n : s.news) n.at = now - n.ago * MINUTE;
        for (Prediction p : s.predictions) p.at = now - p.ago * MINUTE;
        for (Comment c : s.comments) c.at = now - c.ago * MINUTE;
        for (User u : s.users) {
            u.proExpires = u.pro ? dt(now + u.proDays * DAY) : NEVER;
            u.membership = u.pro ? "subscription" : "free";
        }
    }

    // ---------------------------------------------------------------- routing

    /** The answer to an /Api/ request, or null when no endpoint has that path. */
    synchronized JsonObject api(StubServer.Req r) {
        String p = r.path.endsWith(".json") ? r.path.substring(0, r.path.length() - 5) : r.path;
        try {
            if (p.startsWith("/Api/member/")) {
                switch (p.substring(12)) {
                    case "password-reset": return resetPassword(r);
                    case "account_delete": return deleteAccount(r);
                    default: return null;
                }
            }
            if (!p.startsWith("/Api/v3/")) return null;
            String[] a = p.substring(8).split("/");
            switch (a[0]) {
                case "config": return config(r);
                case "login": return r.form.containsKey("service") ? socialLogin(r) : login(r);
                case "register": return register(r);
                case "newslist": return a.length == 3 ? newsList(r, a[1], null, a[2]) : newsList(r, a[1], a[2], a[3]);
                case "newsitemc": return newsItem(r, a[1]);
                case "playercomments": return playerComments(r, a[1], a[a.length - 1]);
                case "postcomment": return postComment(r);
                case "editcomment": return editComment(r);
                case "deletecomment": return deleteComment(r);
                case "flagcomment": return flag(r, true);
                case "unflagcomment": return flag(r, false);
                case "votenews": return voteNews(r);
                case "vote": return predict(r);
                case "playerprofile": return playerProfile(r, a[1]);
                case "playerprofilenews": return playerNews(r, a[1], a[2]);
                case "addfavplayer": return follow(r);
                case "deletefavplayers": return unfollow(r);
                case "myfavplayers": return followed(r);
                case "notifications": return notifications(r, "enable".equals(a[1]), a[2]);
                case "playerlist": return playerList(a[1]);
                case "lines": return board(r, a[1], true);
                case "experts": return board(r, a[1], false);
                case "resources": return resources(a[1]);
                case "userprofile": return "update".equals(a[1]) ? updateProfile(r) : userProfile(r, a[1]);
                case "log": return "push_token".equals(a[1]) ? pushToken(r) : null;
                case "member": return "pro".equals(a[1]) ? pro(r, a[2]) : null;
                default: return null;
            }
        } catch (Fail f) {
            return failure(f.getMessage());
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- members

    JsonObject config(StubServer.Req r) {
        User u = null;
        try {
            u = auth(r);
        } catch (Fail staleToken) {
            // a stale token still gets the anonymous config, so the app can start
        }
        boolean pro = u != null && u.pro;
        boolean watched = u != null && s.follows.stream().anyMatch(isFollowBy(u));
        JsonObject cfg = s.config;
        JsonObject content = absolute(cfg.get("pro_content").deepCopy()).getAsJsonObject();
        JsonArray options = new JsonArray();
        options.add("subscription_monthly");
        options.add("subscription_yearly");
        JsonObject proConfig = o("pro", pro, "pro_visible", true, "pro_expires_dt", u == null ? NEVER : u.proExpires,
                "pro_extendable", true, "app_key", "", "membership_type", u == null ? "none" : u.membership,
                "submit_receipt_on_launch", false, "has_watched_players", watched, "hide_my_membership", false,
                "pro_extension_options", options, "content", content);
        JsonObject newslist = o("restrict_followed_newslist_to_pro", false);
        JsonObject local = new JsonObject();
        for (String sport : SPORTS) {
            JsonArray sources = new JsonArray();
            for (Source src : sourcesOf(sport)) {
                sources.add(o("source_name", src.name, "display_name", src.display, "icon", img("src", src.name), "pro_only", src.proOnly));
            }
            JsonArray positions = new JsonArray();
            for (Position pos : positionsOf(sport)) positions.add(o("display_name", pos.display, "filter_name", pos.filter));
            newslist.add(sport, o("sources", sources, "positions", positions));
            boolean boards = s.lines.stream().anyMatch(l -> player(l.player).sport.equals(sport));
            local.add(sport, o("lines", o("enabled", boards), "experts", o("enabled", boards)));
        }
        JsonArray submenu = new JsonArray();
        for (Draft d : s.drafttool) submenu.add(o("display_name", d.displayName, "url", abs(d.url)));
        JsonObject drafttool = o("enabled", true, "submenu", submenu);
        JsonObject data = o("refresh", o("disable_auto_refresh", "0", "config_hash", configHash(u)),
                "pro_config", proConfig, "newslist", newslist, "drafttool", drafttool,
                "notifications", cfg.get("notifications").deepCopy(), "rate", cfg.get("rate").deepCopy(),
                "networking", o("timeout_after_s", 15, "long_timeout_after_s", 30, "retry_c", 0, "retry_delays_s", new JsonArray()),
                "menu", o("global", o("drafttool", drafttool.deepCopy()), "local", local), "dev_menu", true);
        return ok("config", "app", data);
    }

    static Predicate<Follow> isFollowBy(User u) {
        return f -> f.user.equals(u.id);
    }

    String configHash(User u) {
        if (u == null) return "anonymous";
        long follows = s.follows.stream().filter(isFollowBy(u)).count();
        return Integer.toHexString(Objects.hash(u.id, u.pro, u.proExpires, u.membership, follows));
    }

    JsonObject login(StubServer.Req r) {
        User u = byEmail(trim(r.form.get("email")));
        if (u == null || !u.password.equals(r.form.get("password"))) throw new Fail("Invalid email or password");
        return loginAnswer(u, "login");
    }

    JsonObject socialLogin(StubServer.Req r) {
        String service = trim(r.form.get("service"));
        String authorization = trim(r.form.get("authorization"));
        String data = trim(r.form.get("user"));
        if (authorization.isEmpty() || "null".equals(authorization)) throw new Fail("Sign-in with " + service + " failed.");
        String email = null;
        String name = null;
        String twitterId = null;
        try {
            JsonObject j = JsonParser.parseString(data).getAsJsonObject();
            email = j.has("email") ? j.get("email").getAsString() : null;
            name = j.has("name") ? j.get("name").getAsString() : j.has("screen_name") ? j.get("screen_name").getAsString() : null;
            // Twitter shares no e-mail: its member is known by the Twitter id
            twitterId = "twitter".equals(service) && j.has("id") ? j.get("id").getAsString() : null;
        } catch (RuntimeException notJson) {
            if (data.contains("@")) email = data;
        }
        User u = null;
        if (twitterId != null) {
            for (User x : s.users) if (twitterId.equals(x.twitterId)) u = x;
            if (name == null) name = "twitter_" + twitterId;
        } else if (email == null || !email.contains("@")) {
            throw new Fail("Your " + service + " account did not share an e-mail address.");
        } else {
            u = byEmail(email);
        }
        if (u == null) {
            String wanted = (name == null ? email.substring(0, email.indexOf('@')) : name).replaceAll("[^\\w.]", "_");
            String candidate = wanted;
            for (int i = 2; byName(candidate) != null; i++) candidate = wanted + i;
            u = newUser(candidate, email == null ? "" : email, UUID.randomUUID().toString());
            u.twitterId = twitterId;
        }
        return loginAnswer(u, "login");
    }

    JsonObject register(StubServer.Req r) {
        String name = trim(r.form.get("screenname"));
        String email = trim(r.form.get("email"));
        String password = nz(r.form.get("password"));
        if (name.isEmpty() || email.isEmpty() || password.isEmpty()) throw new Fail("Please fill in screen name, e-mail and password.");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail("Please enter a valid e-mail address.");
        if (byEmail(email) != null) throw new Fail("This e-mail address is already registered.");
        if (byName(name) != null) throw new Fail("This screen name is taken.");
        if (password.length() < 6) throw new Fail("The password needs at least 6 characters.");
        return loginAnswer(newUser(name, email, password), "register");
    }

    User newUser(String name, String email, String password) {
        User u = new User();
        u.id = String.valueOf(s.users.stream().mapToInt(x -> num(x.id)).max().orElse(500) + 1);
        u.username = name;
        u.email = email;
        u.password = password;
        u.token = "tok-" + u.id + "-" + UUID.randomUUID().toString().substring(0, 8);
        u.firstName = u.lastName = u.city = u.state = u.country = "";
        u.proExpires = NEVER;
        u.membership = "free";
        s.users.add(u);
        return u;
    }

    JsonObject loginAnswer(User u, String type) {
        JsonObject j = ok(type, "member", o("user_id", u.id, "token", u.token, "username", u.username, "email", u.email, "avatar", avatar(u)));
        j.addProperty("token", u.token);
        j.addProperty("username", u.username);
        return j;
    }

    JsonObject resetPassword(StubServer.Req r) {
        String who = trim(r.form.get("reset_user"));
        User u = byEmail(who) != null ? byEmail(who) : byName(who);
        if (u == null) throw new Fail("We couldn't find a member with that e-mail or screen name.");
        resets.add(u.email);
        return ok("password-reset", "member", o("success", true, "sent", true));
    }

    JsonObject deleteAccount(StubServer.Req r) {
        User u = need(r);
        s.users.remove(u);
        s.follows.removeIf(isFollowBy(u));
        s.predictions.removeIf(p -> p.user.equals(u.id));
        s.comments.removeIf(c -> c.user.equals(u.id));
        for (Comment c : s.comments) c.flaggedBy.remove(u.id);
        for (Map<String, Integer> v : votes.values()) v.remove(u.id);
        return ok("account_delete", "member", o("message", "Your account has been deleted."));
    }

    JsonObject userProfile(StubServer.Req r, String id) {
        User viewer = auth(r);
        // the app asks for the own profile by the member's e-mail (ProfileActivity), others by id
        User t = user(id) != null ? user(id) : byEmail(id) != null ? byEmail(id) : viewer;
        if (t == null) throw new Fail("Member not found.");
        return ok("userprofile", "member", profile(t, viewer));
    }

    JsonObject updateProfile(StubServer.Req r) {
        User u = need(r);
        String name = trim(r.form.get("username"));
        if (name.isEmpty()) throw new Fail("Please enter a screen name.");
        if (byName(name) != null && byName(name) != u) throw new Fail("That screen name is taken.");
        String newEmail = trim(r.form.get("new_email"));
        if (!newEmail.isEmpty() && !newEmail.equalsIgnoreCase(u.email)) {
            if (!newEmail.contains("@")) throw new Fail("Please enter a valid e-mail address.");
            if (byEmail(newEmail) != null) throw new Fail("That e-mail address is already registered.");
            u.email = newEmail;
        }
        u.username = name;
        u.firstName = trim(r.form.get("first_name"));
        u.lastName = trim(r.form.get("last_name"));
        u.city = trim(r.form.get("city"));
        u.state = trim(r.form.get("state"));
        u.country = trim(r.form.get("country"));
        byte[] avatar = r.files.get("avatar");
        if (avatar != null && avatar.length > 0) {
            u.avatar = avatar;
            u.avatarVersion++;
        }
        return ok("userprofile", "update", profile(u, u));
    }

    JsonObject profile(User t, User viewer) {
        String location = String.join(", ", Arrays.asList(t.city, t.state, t.country).stream().filter(x -> x != null && !x.isEmpty()).toArray(String[]::new));
        JsonObject user = o("user_id", t.id, "username", t.username, "first_name", t.firstName, "last_name", t.lastName,
                "city", t.city, "state", t.state, "country", t.country, "location", location, "image_url", avatar(t),
                "is_pro", t.pro, "is_owner", viewer != null && viewer.id.equals(t.id));
        List<Prediction> mine = new ArrayList<>();
        for (Prediction p : s.predictions) if (p.user.equals(t.id)) mine.add(p);
        mine.sort(Comparator.comparingLong((Prediction p) -> p.at).reversed());
        long weekAgo = System.currentTimeMillis() - 7 * DAY;
        List<Comment> comments = new ArrayList<>();
        for (Comment c : s.comments) if (c.user.equals(t.id)) comments.add(c);
        Map<String, Integer> bySport = new HashMap<>();
        for (Prediction p : mine) bySport.merge(sportOf(p), 1, Integer::sum);
        String top = bySport.entrySet().stream().max(Map.Entry.comparingByValue()).map(Map.Entry::getKey).orElse("NFL");
        String accuracy = accuracy(mine);
        JsonObject stats = o("prediction_total", mine.size(),
                "predictions_last_week", mine.stream().filter(p -> line(p.line).week == s.week - 1).count(),
                "predictions_last_7days", mine.stream().filter(p -> p.at > weekAgo).count(),
                "comments_total", comments.size(), "comments_last_7days", comments.stream().filter(c -> c.at > weekAgo).count(),
                "overall_accuracy", accuracy, "top_sport", top,
                "top_sport_percent", (mine.isEmpty() ? 0 : 100 * bySport.getOrDefault(top, 0) / mine.size()) + "%",
                "prediction_rating", num(accuracy) >= 60 ? "Expert" : num(accuracy) >= 40 ? "Solid" : "Rookie");
        Map<String, List<Prediction>> byPlayer = new LinkedHashMap<>();
        Map<String, List<Prediction>> byWeek = new LinkedHashMap<>();
        for (Prediction p : mine) {
            Line l = line(p.line);
            byPlayer.computeIfAbsent(l.player, k -> new ArrayList<>()).add(p);
            byWeek.computeIfAbsent(sportOf(p) + "/" + l.week, k -> new ArrayList<>()).add(p);
        }
        JsonArray expertise = new JsonArray();
        for (Map.Entry<String, List<Prediction>> e : byPlayer.entrySet()) {
            Player p = player(e.getKey());
            expertise.add(o("id", p.id, "first_name", first(p), "last_name", last(p), "prediction_count", e.getValue().size(),
                    "prediction_accuracy", accuracy(e.getValue())));
        }
        JsonArray weeks = new JsonArray();
        for (Map.Entry<String, List<Prediction>> e : byWeek.entrySet()) {
            String sport = e.getKey().split("/")[0];
            JsonArray players = new JsonArray();
            for (Prediction pr : e.getValue()) {
                Line l = line(pr.line);
                Player p = player(l.player);
                String status = l.actual.isEmpty() ? "active" : correct(pr, l) ? "correct" : "incorrect";
                players.add(o("player_id", p.id, "first_name", first(p), "last_name", last(p), "team_name", p.team,
                        "image_url", img("player", p.id), "last_member_prediction", o("actual", l.actual, "value", pr.value,
                                "direction", "up".equals(pr.dir) ? "more" : "less", "stat_name", l.name,
                                "comment", predictionComment(pr, viewer), "status", status)));
            }
            weeks.add(o("sport_id", SPORTS.indexOf(sport) + 1, "sport_name", sport, "week", num(e.getKey().split("/")[1]), "players", players));
        }
        return o("user", user, "stats", stats, "player_expertise", expertise, "predictions_by_week", weeks);
    }

    /** The comment posted with a prediction (an object, so the app's parser keeps its mentions). */
    JsonObject predictionComment(Prediction pr, User viewer) {
        for (Comment c : s.comments) if (pr.id.equals(c.prediction)) return commentJson(c, viewer);
        return o("comment", nz(pr.comment));
    }

    JsonObject pushToken(StubServer.Req r) {
        User u = auth(r);
        String device = nz(r.form.get("device_id"));
        pushTokens.put(device, o("user_id", u == null ? null : u.id, "app_id", r.form.get("app_id"), "device_id", device,
                "device_name", r.form.get("device_name"), "push_token", r.form.get("push_token")));
        return ok("push_token", "log", null);
    }

    JsonObject pro(StubServer.Req r, String action) {
        User u = need(r);
        long now = System.currentTimeMillis();
        String message;
        switch (action) {
            case "receipt":
                receipts.add(o("user_id", u.id, "receipt", r.form.get("receipt"), "restore", r.form.get("restore")));
                return ok("pro", "receipt", null);
            case "extend": {
                Matcher m = Pattern.compile("(\\d+)\\s*([a-zA-Z])").matcher(nz(r.form.get("extend_by")));
                boolean found = m.find();
                int n = found ? Integer.parseInt(m.group(1)) : 1;
                char unit = found ? Character.toLowerCase(m.group(2).charAt(0)) : 'm';
                long from = u.pro && !NEVER.equals(u.proExpires) ? Math.max(now, Instant.from(DT.parse(u.proExpires)).toEpochMilli()) : now;
                long days = unit == 'y' ? 365L * n : unit == 'd' ? n : unit == 'w' ? 7L * n : 30L * n;
                u.pro = true;
                u.proExpires = dt(from + days * DAY);
                u.membership = "subscription";
                payments.add(o("user_id", u.id, "extend_by", r.form.get("extend_by"), "payment_token", r.form.get("payment_token"),
                        "payment_dt", r.form.get("payment_dt"), "payment_type", r.form.get("payment_type"), "order_id", r.form.get("order_id")));
                message = "Your Pro membership now runs until " + u.proExpires.substring(0, 10) + ".";
                break;
            }
            case "cancel":
                u.pro = false;
                u.proExpires = NEVER;
                u.membership = "cancelled";
                message = "Your Pro membership has been cancelled.";
                break;
            case "expire":
                u.pro = false;
                u.proExpires = dt(now - DAY);
                u.membership = "expired";
                message = "Your Pro membership has expired.";
                break;
            default:
                return null;
        }
        JsonObject j = ok("pro", action, o("message", message));
        j.addProperty("expected_config_hash", configHash(u));
        return j;
    }

    // ---------------------------------------------------------------- news

    JsonObject newsList(StubServer.Req r, String sportName, String position, String page) {
        User u = auth(r);
        String sport = sport(sportName);
        boolean favorites = "1".equals(r.form.get("only_favorites"));
        if (favorites && u == null) throw new Fail("Please log in to see news of the players you follow.");
        Set<String> excluded = new HashSet<>();
        for (String x : nz(r.query.get("exclude_sources")).replaceAll("[\\[\\]]", "").split(",")) {
            x = x.trim();
            if (!x.isEmpty()) excluded.add(x.substring(x.indexOf('.') + 1).toLowerCase());
        }
        boolean allPositions = position == null;
        List<News> list = new ArrayList<>();
        for (News n : newest(s.news)) {
            Player p = player(n.player);
            if (p.sport.equals(sport) && (allPositions || p.position.equalsIgnoreCase(position))
                    && !excluded.contains(n.source.toLowerCase()) && (!favorites || followOf(u, p.id) != null)) {
                list.add(n);
            }
        }
        int pg = num(page);
        JsonObject data = page(list, pg, NEWS_PAGE, n -> newsJson(n, u), "newslist");
        if (favorites && list.isEmpty()) {
            data.add("alert", o("title", "Followed players", "message", "You are not following any " + sport + " players yet."));
        } else if (pg == 0) {
            // ad slots: the app's own ad, then a Flurry and an AppLovin MAX ("mopub") native ad
            data.add("newslist_ads", absolute(s.newslistAds.deepCopy()));
        }
        if (pg == 0) {
            for (Line l : s.lines) {
                Player p = player(l.player);
                if ("open".equals(l.status) && p.sport.equals(sport) && (allPositions || p.position.equalsIgnoreCase(position))
                        && (!favorites || followOf(u, p.id) != null)) {
                    data.add("predictions", o("player_id", p.id, "player_name", p.name, "player_image_url", img("player", p.id),
                            "position", p.position, "title", lineTitle(l), "status", l.status,
                            "is_favorite", String.valueOf(followOf(u, p.id) != null), "lines", linesJson(l, u)));
                    break;
                }
            }
        }
        return ok("newslist", sport, data);
    }

    JsonObject playerNews(StubServer.Req r, String playerId, String page) {
        User u = auth(r);
        Player p = needPlayer(playerId);
        List<News> list = new ArrayList<>();
        for (News n : newest(s.news)) if (n.player.equals(p.id)) list.add(n);
        return ok("playerprofilenews", p.sport, page(list, num(page), NEWS_PAGE, n -> newsJson(n, u), "newslist"));
    }

    JsonObject newsJson(News n, User u) {
        Player p = player(n.player);
        JsonObject j = o("id", n.id, "pid", p.id, "pname", p.name, "position", p.position, "title", n.title, "details", n.details,
                "source", n.source, "time", DAY_FMT.format(Instant.ofEpochMilli(n.at)), "time_pst", PST.format(Instant.ofEpochMilli(n.at)),
                "is_favorite", String.valueOf(followOf(u, p.id) != null), "player_image_url", img("player", p.id),
                "source_logo", img("src", n.source), "details_url", abs(n.detailsUrl), "sms_text", n.title + " " + base + "/page/news-" + n.id,
                "hash_url", base + "/page/news-" + n.id);
        if (u != null) j.addProperty("current_member_vote", votes.getOrDefault(n.id, new HashMap<>()).getOrDefault(u.id, 0));
        return j;
    }

    JsonObject newsItem(StubServer.Req r, String id) {
        User u = auth(r);
        News n = news(id);
        if (n == null) throw new Fail("This news item is no longer available.");
        Player p = player(n.player);
        Follow f = followOf(u, p.id);
        JsonObject d = newsJson(n, u);
        d.addProperty("newsitem_id", n.id);
        d.addProperty("image_url", img("player", p.id));
        d.addProperty("source_url", base + "/page/source-" + n.source);
        d.addProperty("web_email_text", n.title + " " + base + "/page/news-" + n.id);
        d.addProperty("notifications", f != null && f.notifications);
        if (!d.has("current_member_vote")) d.addProperty("current_member_vote", 0);
        List<Comment> all = commentsOf(p.id);
        JsonObject first = page(all, 0, COMMENTS_PAGE, c -> commentJson(c, u), "comments");
        JsonArray comments = first.getAsJsonArray("comments");
        Comment wanted = comment(r.query.get("include_comment"));
        if (wanted != null && all.indexOf(wanted) >= COMMENTS_PAGE) comments.add(commentJson(wanted, u));
        d.add("comments", comments);
        d.add("comments_pagination", o("page", 0, "total_items", first.get("total_items"), "next_items", first.get("next_items")));
        Line l = lineOf(p.id);
        d.add("statistics", l == null ? new JsonObject() : o("predictions", predictionsJson(l, u)));
        return ok("newsitemc", p.sport, d);
    }

    JsonObject voteNews(StubServer.Req r) {
        User u = need(r);
        News n = news(r.form.get("newsitemId"));
        if (n == null) throw new Fail("This news item is no longer available.");
        int vote = num(r.form.get("vote"));
        if (vote < -1 || vote > 1 || !String.valueOf(vote).equals(trim(r.form.get("vote")))) throw new Fail("Please vote up or down.");
        votes.computeIfAbsent(n.id, k -> new LinkedHashMap<>()).put(u.id, vote);
        return ok("votenews", player(n.player).sport, null);
    }

    // ---------------------------------------------------------------- comments

    JsonObject playerComments(StubServer.Req r, String playerId, String page) {
        User u = auth(r);
        Player p = needPlayer(playerId);
        JsonObject data = page(commentsOf(p.id), num(page), COMMENTS_PAGE, c -> commentJson(c, u), "comments");
        data.addProperty("duration", 0.01);
        return ok("playercomments", p.sport, data);
    }

    JsonObject postComment(StubServer.Req r) {
        User u = need(r);
        Player p = needPlayer(r.form.get("playerid"));
        String text = trim(r.form.get("comment"));
        if (text.isEmpty()) throw new Fail("Please enter a comment.");
        News n = news(r.form.get("newsitem_id"));
        Comment c = addComment(u, p.id, n == null ? "0" : n.id, text, null);
        JsonObject j = ok("postcomment", p.sport, o("success", "true", "message", "Your comment has been posted.", "comment", commentJson(c, u)));
        j.addProperty("user_id", u.id);
        return j;
    }

    Comment addComment(User u, String playerId, String newsId, String text, String predictionId) {
        Comment c = new Comment();
        c.id = String.valueOf(nextId++);
        c.user = u.id;
        c.player = playerId;
        c.news = newsId;
        c.text = text;
        c.prediction = predictionId;
        c.at = System.currentTimeMillis();
        s.comments.add(c);
        return c;
    }

    JsonObject editComment(StubServer.Req r) {
        User u = need(r);
        Comment c = ownComment(u, r.form.get("commentid"), "edit");
        String text = trim(r.form.get("comment"));
        if (text.isEmpty()) throw new Fail("Please enter a comment.");
        c.text = text;
        return ok("editcomment", "comment", null);
    }

    JsonObject deleteComment(StubServer.Req r) {
        User u = need(r);
        s.comments.remove(ownComment(u, r.form.get("commentid"), "delete"));
        return ok("deletecomment", "comment", null);
    }

    Comment ownComment(User u, String id, String verb) {
        Comment c = comment(id);
        if (c == null) throw new Fail("This comment no longer exists.");
        if (!c.user.equals(u.id)) throw new Fail("You can only " + verb + " your own comments.");
        return c;
    }

    JsonObject flag(StubServer.Req r, boolean flag) {
        User u = need(r);
        Comment c = comment(r.form.get("comment_id"));
        if (c == null) throw new Fail("This comment no longer exists.");
        if (flag && c.user.equals(u.id)) throw new Fail("You cannot flag your own comment.");
        if (flag) c.flaggedBy.add(u.id);
        else c.flaggedBy.remove(u.id);
        JsonObject j = ok(flag ? "flagcomment" : "unflagcomment", "comment", null);
        j.addProperty("code", "200");
        j.addProperty("code-message", "OK");
        j.addProperty("message", flag ? "The comment has been flagged." : "The flag has been removed.");
        return j;
    }

    JsonObject commentJson(Comment c, User viewer) {
        User w = user(c.user);
        News n = news(c.news);
        JsonObject j = o("cid", c.id, "comment", c.text, "user_name", w.username, "member_id", w.id, "user_avatar", avatar(w),
                "post_dt", PST.format(Instant.ofEpochMilli(c.at)), "newsitem_id", n == null ? "0" : n.id, "newsitem_title", n == null ? "" : n.title,
                "newsitem_created_dt", PST.format(Instant.ofEpochMilli(n == null ? c.at : n.at)), "is_pro", w.pro,
                "is_self", viewer != null && viewer.id.equals(w.id), "flagged_by_self", viewer != null && c.flaggedBy.contains(viewer.id));
        Prediction pr = prediction(c.prediction);
        if (pr != null) {
            Line l = line(pr.line);
            j.add("prediction", o("id", pr.id, "type_id", l.typeId, "week", String.valueOf(l.week), "year", String.valueOf(Instant.ofEpochMilli(gameTime(l)).atZone(ZoneOffset.UTC).getYear()),
                    "player_id", l.player, "direction", "up".equals(pr.dir) ? "more" : "less", "value", pr.value,
                    "game_time", dt(gameTime(l)), "vs", l.vs));
        }
        JsonArray entities = new JsonArray();
        Matcher m = MENTION.matcher(c.text);
        while (m.find()) {
            User named = byName(m.group(1));
            if (named != null) {
                entities.add(o("username", named.username, "user_id", named.id, "user_avatar", avatar(named), "pos_start", String.valueOf(m.start())));
            }
        }
        j.add("entities", entities);
        return j;
    }

    // ---------------------------------------------------------------- players and predictions

    JsonObject predict(StubServer.Req r) {
        User u = need(r);
        Player p = needPlayer(r.form.get("player_id"));
        String dir = trim(r.form.get("type"));
        if (!dir.equals("up") && !dir.equals("down")) throw new Fail("Please choose higher or lower.");
        String typeId = trim(r.form.get("type_id"));
        Line l = null;
        for (Line x : s.lines) {
            if (x.player.equals(p.id) && "open".equals(x.status) && (typeId.isEmpty() || "null".equals(typeId) || x.typeId.equals(typeId))) l = x;
        }
        if (l == null) throw new Fail(lineOf(p.id) == null ? "There is no line to predict for " + p.name + "." : "Predictions for this line are closed.");
        Prediction old = predictionOf(u, l);
        if (old != null) s.predictions.remove(old);
        String value = trim(r.form.get("line_value"));
        Prediction pr = new Prediction();
        pr.id = String.valueOf(nextId++);
        pr.user = u.id;
        pr.line = l.id;
        pr.dir = dir;
        pr.value = value.matches("-?\\d+(\\.\\d+)?") ? value : l.predicted;
        pr.comment = trim(r.form.get("comment"));
        pr.at = System.currentTimeMillis();
        s.predictions.add(pr);
        JsonObject data = o("success", "true", "message", "Your prediction has been recorded.");
        if (!pr.comment.isEmpty()) {
            News n = news(r.form.get("news_id"));
            data.add("comment", commentJson(addComment(u, p.id, n == null ? "0" : n.id, pr.comment, pr.id), u));
        }
        JsonObject j = ok("vote", p.sport, data);
        j.addProperty("user_id", u.id);
        return j;
    }

    JsonObject predictionsJson(Line l, User u) {
        return o("title", lineTitle(l), "status", l.status, "require_prediction_comment", "false", "lines", linesJson(l, u));
    }

    JsonObject linesJson(Line l, User u) {
        JsonObject j = o("type_id", l.typeId, "name", l.name, "predicted", l.predicted, "actual", l.actual, "title", l.name);
        Prediction pr = u == null ? null : predictionOf(u, l);
        if (pr != null) {
            j.add("last_member_prediction", o("id", pr.id, "direction", "up".equals(pr.dir) ? "higher" : "lower", "value", pr.value, "actual", l.actual));
        }
        return j;
    }

    JsonObject playerProfile(StubServer.Req r, String playerId) {
        User u = auth(r);
        Player p = needPlayer(playerId);
        Follow f = followOf(u, p.id);
        Line l = lineOf(p.id);
        String page = base + "/page/player-" + p.id;
        JsonObject d = o("pid", p.id, "pname", p.name, "team", p.team, "position", p.position, "jersey_num", p.jersey,
                "experience", p.experience, "birth_date", p.birthDate, "college", p.college, "htwt", p.htwt, "sport", p.sport,
                "image_url", img("player", p.id), "is_favorite", f != null ? "True" : "False", "notifications", f != null && f.notifications,
                "news_c", String.valueOf(s.news.stream().filter(n -> n.player.equals(p.id)).count()),
                "comments_c", String.valueOf(commentsOf(p.id).size()), "status", "Active", "active", "1",
                "statistics", l == null ? new JsonObject() : o("predictions", predictionsJson(l, u)),
                "stats", page + "-stats", "gnews", page + "-news", "ytube", page + "-videos", "twitter", page + "-twitter",
                "tumblr", page + "-tumblr", "blog", page + "-blog", "wikibio", page + "-bio");
        return ok("playerprofile", p.sport, d);
    }

    JsonObject playerList(String sportName) {
        String sport = sport(sportName);
        JsonArray players = new JsonArray();
        for (Player p : s.players) if (p.sport.equals(sport)) players.add(o("pid", p.id, "pname", p.name, "position", p.position));
        return ok("playerlist", sport, o("total_items", players.size(), "next_items", 0, "duration", 0.01, "players", players));
    }

    JsonObject follow(StubServer.Req r) {
        User u = need(r);
        Player p = needPlayer(r.form.get("player_id"));
        if (followOf(u, p.id) == null) {
            Follow f = new Follow();
            f.user = u.id;
            f.player = p.id;
            s.follows.add(f);
        }
        return ok("addfavplayer", p.sport, new JsonPrimitive(p.name + " has been added to your followed players."));
    }

    JsonObject unfollow(StubServer.Req r) {
        User u = need(r);
        List<String> ids = Arrays.asList(nz(r.form.get("player_ids")).split("[!,]"));
        long before = s.follows.size();
        s.follows.removeIf(f -> f.user.equals(u.id) && ids.contains(f.player));
        return ok("deletefavplayers", "member", new JsonPrimitive((before - s.follows.size()) + " player(s) removed from your followed players."));
    }

    JsonObject followed(StubServer.Req r) {
        User u = need(r);
        String sport = trim(r.form.get("sport")).isEmpty() ? "" : sport(r.form.get("sport")); // the unset "nothing" is NFL
        List<Player> list = new ArrayList<>();
        for (Follow f : s.follows) {
            Player p = player(f.player);
            if (f.user.equals(u.id) && (sport.isEmpty() || p.sport.equals(sport))) list.add(p);
        }
        list.sort(Comparator.comparing(Store::last));
        JsonArray players = new JsonArray();
        for (int i = 0; i < list.size(); i++) {
            Player p = list.get(i);
            players.add(o("pid", p.id, "pname", p.name, "first_name", first(p), "last_name", last(p), "position", p.position,
                    "sort_id", String.valueOf(i + 1), "image_url", img("player", p.id), "notifications", followOf(u, p.id).notifications));
        }
        return ok("myfavplayers", sport.isEmpty() ? "all" : sport, o("players", players));
    }

    JsonObject notifications(StubServer.Req r, boolean enable, String playerId) {
        User u = need(r);
        Player p = needPlayer(playerId);
        if (!u.pro) throw new Fail("Player notifications are a Pro feature.");
        Follow f = followOf(u, p.id);
        if (f == null) throw new Fail("Follow " + p.name + " first to get notifications.");
        f.notifications = enable;
        return ok("notifications", enable ? "enable" : "disable", o("message", "Notifications for " + p.name + " are " + (enable ? "on." : "off.")));
    }

    /** The lines board (isLines) or the experts board of one game range of a sport. */
    JsonObject board(StubServer.Req r, String sportName, boolean isLines) {
        auth(r);
        String sport = sport(sportName);
        TreeSet<Integer> weeks = new TreeSet<>();
        for (Line l : s.lines) if (player(l.player).sport.equals(sport)) weeks.add(l.week);
        int current = weeks.isEmpty() || weeks.contains(s.week) ? s.week : weeks.last();
        int week = weeks.contains(num(r.query.get("game_range"))) ? num(r.query.get("game_range")) : current;
        JsonObject ranges = new JsonObject();
        for (int w : weeks.isEmpty() ? new TreeSet<>(Arrays.asList(current)) : weeks) ranges.addProperty(String.valueOf(w), "Week " + w);
        JsonArray names = new JsonArray();
        JsonObject groups = new JsonObject();
        for (Position pos : positionsOf(sport)) {
            List<Line> group = new ArrayList<>();
            for (Line l : s.lines) {
                Player p = player(l.player);
                if (l.week == week && p.sport.equals(sport) && p.position.equals(pos.filter)) group.add(l);
            }
            group.sort(Comparator.comparingDouble((Line l) -> dbl(l.predicted)).reversed());
            JsonArray rows = isLines ? lineRows(group) : expertRows(group);
            if (rows.size() == 0) continue;
            names.add(o(pos.filter, pos.display));
            groups.add(pos.filter, rows);
        }
        JsonObject data = o("game_range", String.valueOf(week), "game_ranges_available", ranges,
                "help_text", isLines ? "Lines are our projections; predict higher or lower from a player's page."
                        : "Experts are the members with the best prediction record.",
                "empty_text", isLines ? "No lines for this week yet." : "No predictions for this week yet.",
                "position_names", names, isLines ? "lines" : "experts", groups.size() == 0 ? null : groups); // {} would crash the parser
        return ok(isLines ? "lines" : "experts", sport, data);
    }

    JsonArray lineRows(List<Line> group) {
        JsonArray rows = new JsonArray();
        for (Line l : group) {
            Player p = player(l.player);
            JsonObject row = o("rank", String.valueOf(rows.size() + 1), "opponent", l.vs,
                    "player", o("id", Long.parseLong(p.id), "name", p.name, "image_url", img("player", p.id), "team", p.team),
                    "line", o("name", l.name, "predicted", l.predicted, "actual", l.actual));
            Prediction best = null;
            for (Prediction pr : s.predictions) {
                if (pr.line.equals(l.id) && (best == null || num(accuracyOf(pr.user)) > num(accuracyOf(best.user)))) best = pr;
            }
            if (best != null) {
                User w = user(best.user);
                row.add("expert", o("id", w.id, "username", w.username, "accuracy", accuracyOf(w.id),
                        "total_predictions", predictionsOf(w.id).size(), "last_prediction_dt", dt(best.at)));
            }
            rows.add(row);
        }
        return rows;
    }

    JsonArray expertRows(List<Line> group) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Prediction pr : s.predictions) {
            for (Line l : group) if (pr.line.equals(l.id)) counts.merge(pr.user, 1, Integer::sum);
        }
        List<String> ranked = new ArrayList<>(counts.keySet());
        ranked.sort(Comparator.comparingInt((String id) -> num(accuracyOf(id))).thenComparingInt(counts::get).reversed());
        JsonArray rows = new JsonArray();
        for (String id : ranked) {
            User w = user(id);
            rows.add(o("rank", String.valueOf(rows.size() + 1), "id", w.id, "username", w.username, "accuracy", accuracyOf(w.id),
                    "total_predictions", counts.get(id), "image_url", avatar(w), "is_pro", w.pro));
        }
        return rows;
    }

    JsonObject resources(String sportName) {
        JsonArray categories = new JsonArray();
        for (Category c : s.resources) {
            JsonArray items = new JsonArray();
            for (Item i : c.items) items.add(o("title", i.title, "url", abs(i.url), "icon", abs(i.icon)));
            categories.add(o("id", c.id, "category", c.category, "icon", abs(c.icon), "resources", items));
        }
        return ok("resources", sport(sportName), o("categories", categories));
    }

    // ---------------------------------------------------------------- pages and images

    /** Title and text of a page under /page/, or null. */
    synchronized String[] page(String slug) {
        News n = slug.startsWith("news-") ? news(slug.substring(5)) : null;
        if (n != null) return new String[]{n.title, n.details};
        Player p = slug.startsWith("player-") ? player(slug.substring(7).split("-")[0]) : null;
        if (p != null) return new String[]{p.name, p.position + ", " + p.team + " (" + slug.substring(slug.lastIndexOf('-') + 1) + ")"};
        if (slug.isEmpty()) return null;
        String title = Character.toUpperCase(slug.charAt(0)) + slug.substring(1).replace('-', ' ');
        return new String[]{title, "A page of the server stand-in."};
    }

    /** The uploaded avatar named by an /img/avatar/{id}-{version}.jpg path, or null. */
    synchronized byte[] avatarBytes(String path) {
        Matcher m = Pattern.compile("/img/avatar/(\\w+)-\\d+\\.jpg").matcher(path);
        User u = m.matches() ? user(m.group(1)) : null;
        return u == null ? null : u.avatar;
    }

    /** Everything the requests have changed, for tests to look at. */
    synchronized JsonObject dump() {
        Gson g = new Gson();
        JsonObject j = new JsonObject();
        j.add("users", g.toJsonTree(s.users));
        j.add("follows", g.toJsonTree(s.follows));
        j.add("predictions", g.toJsonTree(s.predictions));
        j.add("comments", g.toJsonTree(s.comments));
        j.add("votes", g.toJsonTree(votes));
        j.add("push_tokens", g.toJsonTree(pushTokens.values()));
        j.add("receipts", g.toJsonTree(receipts));
        j.add("payments", g.toJsonTree(payments));
        j.add("password_resets", g.toJsonTree(resets));
        return j;
    }

    // ---------------------------------------------------------------- helpers

    User auth(StubServer.Req r) {
        String token = r.form.get("token");
        if (token == null || token.isEmpty()) return null;
        for (User u : s.users) if (token.equals(u.token)) return u;
        throw new Fail("Your session has expired - please log in again.");
    }

    User need(StubServer.Req r) {
        User u = auth(r);
        if (u == null) throw new Fail("Please log in first.");
        return u;
    }

    User user(String id) {
        for (User u : s.users) if (u.id.equals(id)) return u;
        return null;
    }

    User byEmail(String email) {
        for (User u : s.users) if (u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    User byName(String name) {
        for (User u : s.users) if (u.username.equalsIgnoreCase(name)) return u;
        return null;
    }

    Player player(String id) {
        for (Player p : s.players) if (p.id.equals(id)) return p;
        return null;
    }

    Player needPlayer(String id) {
        Player p = player(id);
        if (p == null) throw new Fail("Player not found.");
        return p;
    }

    News news(String id) {
        for (News n : s.news) if (n.id.equals(id)) return n;
        return null;
    }

    Comment comment(String id) {
        for (Comment c : s.comments) if (c.id.equals(id)) return c;
        return null;
    }

    Line line(String id) {
        for (Line l : s.lines) if (l.id.equals(id)) return l;
        return null;
    }

    Prediction prediction(String id) {
        for (Prediction p : s.predictions) if (p.id.equals(id)) return p;
        return null;
    }

    Follow followOf(User u, String playerId) {
        if (u == null) return null;
        for (Follow f : s.follows) if (f.user.equals(u.id) && f.player.equals(playerId)) return f;
        return null;
    }

    /** The player's line of the latest week (open, closed or post-game), or null. */
    Line lineOf(String playerId) {
        Line best = null;
        for (Line l : s.lines) if (l.player.equals(playerId) && (best == null || l.week > best.week)) best = l;
        return best;
    }

    Prediction predictionOf(User u, Line l) {
        for (Prediction p : s.predictions) if (p.user.equals(u.id) && p.line.equals(l.id)) return p;
        return null;
    }

    List<Prediction> predictionsOf(String userId) {
        List<Prediction> list = new ArrayList<>();
        for (Prediction p : s.predictions) if (p.user.equals(userId)) list.add(p);
        return list;
    }

    List<Comment> commentsOf(String playerId) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : s.comments) if (c.player.equals(playerId)) list.add(c);
        list.sort(Comparator.comparingLong((Comment c) -> c.at).reversed());
        return list;
    }

    static List<News> newest(List<News> news) {
        List<News> list = new ArrayList<>(news);
        list.sort(Comparator.comparingLong((News n) -> n.at).reversed());
        return list;
    }

    List<Source> sourcesOf(String sport) {
        List<Source> list = s.sources.get(sport);
        if (list != null) return list;
        Source wire = new Source();
        wire.name = "wire";
        wire.display = "Team Wire";
        return Arrays.asList(wire);
    }

    List<Position> positionsOf(String sport) {
        return s.positions.getOrDefault(sport, new ArrayList<>());
    }

    String sportOf(Prediction p) {
        return player(line(p.line).player).sport;
    }

    static boolean correct(Prediction p, Line l) {
        double actual = dbl(l.actual);
        double value = dbl(p.value);
        return "up".equals(p.dir) ? actual > value : actual < value;
    }

    /** Share of decided predictions that came true, e.g. "67%"; "0%" when none is decided. */
    String accuracy(List<Prediction> list) {
        int decided = 0;
        int right = 0;
        for (Prediction p : list) {
            Line l = line(p.line);
            if (!l.actual.isEmpty()) {
                decided++;
                if (correct(p, l)) right++;
            }
        }
        return (decided == 0 ? 0 : Math.round(100f * right / decided)) + "%";
    }

    String accuracyOf(String userId) {
        return accuracy(predictionsOf(userId));
    }

    String lineTitle(Line l) {
        return "Week " + l.week + ": " + l.name + " " + l.vs;
    }

    long gameTime(Line l) {
        return System.currentTimeMillis() + ((l.week - s.week) * 7L + 3) * DAY;
    }

    String img(String kind, String id) {
        return base + "/img/" + kind + "-" + id + ".png";
    }

    String avatar(User u) {
        return u.avatar != null ? base + "/img/avatar/" + u.id + "-" + u.avatarVersion + ".jpg" : img("user", u.id);
    }

    String abs(String path) {
        return path != null && path.startsWith("/") ? base + path : path;
    }

    /** Makes every string that starts with "/" in the tree an absolute URL of this server. */
    JsonElement absolute(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) x.setValue(absolute(x.getValue()));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, absolute(a.get(i)));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/")) {
            return new JsonPrimitive(base + e.getAsString());
        }
        return e;
    }

    static String first(Player p) {
        return p.name.substring(0, p.name.indexOf(' '));
    }

    static String last(Player p) {
        return p.name.substring(p.name.lastIndexOf(' ') + 1);
    }

    static String sport(String name) {
        String upper = name == null ? "" : name.toUpperCase();
        return SPORTS.contains(upper) ? upper : "NFL";
    }

    static String dt(long millis) {
        return DT.format(Instant.ofEpochMilli(millis));
    }

    /** A form value without surrounding blanks; absent and the text "null" (a Java null) give "". */
    static String trim(String v) {
        return v == null || "null".equals(v.trim()) ? "" : v.trim();
    }

    static String nz(String v) {
        return v == null ? "" : v;
    }

    static int num(String v) {
        try {
            return Integer.parseInt(v.replaceAll("[^\\d-]", ""));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static double dbl(String v) {
        try {
            return Double.parseDouble(v);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** A page of a list under key, with next_items (0 on the last page) and total_items. */
    static <T> JsonObject page(List<T> all, int page, int size, Function<T, JsonObject> f, String key) {
        JsonArray items = new JsonArray();
        int from = Math.max(0, page) * size;
        for (int i = from; i < Math.min(all.size(), from + size); i++) items.add(f.apply(all.get(i)));
        int rest = Math.max(0, all.size() - from - size);
        return o("next_items", Math.min(rest, size), "total_items", all.size(), key, items);
    }

    static JsonObject ok(String type, String subtype, JsonElement data) {
        return o("result", "success", "success", true, "return_type", "json", "type", type, "subtype", subtype, "duration", 0.01, "data", data);
    }

    static JsonObject failure(String message) {
        return o("result", "failure", "success", false, "return_type", "json", "duration", 0.01, "message", message);
    }

    /** An object from key/value pairs; null values are left out. */
    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v instanceof JsonElement) j.add(k, (JsonElement) v);
            else if (v instanceof Number) j.addProperty(k, (Number) v);
            else if (v instanceof Boolean) j.addProperty(k, (Boolean) v);
            else if (v != null) j.addProperty(k, v.toString());
        }
        return j;
    }
}
