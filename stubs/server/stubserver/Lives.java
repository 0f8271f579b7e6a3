// Stand-in for the app's own server (the real one is not to be had): API.md "Live channels and personal lives".
package stubserver;

import static stubserver.Server.fail;
import static stubserver.Server.map;
import static stubserver.Server.ok;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.Server.Company;
import stubserver.Server.Raw;
import stubserver.Server.Req;
import stubserver.Server.User;

/**
 * A company's live channels (each with its placements, i.e. push addresses) and the users' personal lives.
 * Nothing in the API makes channels, so each company gets two the first time it asks for them. Channels and
 * personal lives take their ids from the server's one counter, which items use too, so update_live_status finds
 * either by its id alone ({@link Activities} marks a live activity). Push addresses point at
 * rtmp://&lt;this host&gt;/live/..., where nothing listens (the app's streamer is a stand-in too).
 */
class Lives {
    private final Server s;
    /** Company id -> its channels. */
    private final Map<Integer, List<Channel>> channels = new LinkedHashMap<>();
    private final List<Live> lives = new ArrayList<>();

    Lives(Server s) { this.s = s; }

    /** A channel; state, living (the name sent) and position are what update_live_status last recorded (0 = idle). */
    private static class Channel {
        int id;
        String name;
        final List<String> placements = new ArrayList<>();
        int state;
        String living = "", position = "";
    }

    /** A personal live; state 1 = ended. */
    private static class Live {
        int sourceid, awardable, paydable, state, views;
        long start;
        String title, price, introduce;
        User owner;
    }

    void install() {
        s.api("live_channel.php", this::channelList);
        s.api("update_live_status.php", this::updateStatus);
        s.api("create_personal_live.php", this::create);
        s.api("my_live_list.php", this::myList);
        s.api("close_personal_live.php", this::close);
        Server.Handler items = s.routes.get(Server.API + "delete_source.php"); // picture-texts and videos
        s.api("delete_source.php", q -> "3".equals(q.get("type")) ? delete(q) : items.handle(q));
        s.route("/live/", this::page);
    }

    private List<Channel> channels(Company c) {
        List<Channel> l = channels.get(c.id);
        if (l == null) {
            channels.put(c.id, l = new ArrayList<>());
            for (int i = 1; i <= 2; i++) {
                Channel ch = new Channel();
                ch.id = s.nextId++;
                ch.name = c.name + " 直播通道" + i;
                for (int j = 1; j <= 3 - i; j++) ch.placements.add("机位" + j);
                l.add(ch);
            }
        }
        return l;
    }

    private Object channelList(Req q) {
        User u = s.user(q);
        List<Object> out = new ArrayList<>();
        for (Channel ch : channels(u.company)) {
            List<Object> placements = new ArrayList<>();
            for (int j = 0; j < ch.placements.size(); j++) {
                placements.add(map("stream_url", push(q, "c" + ch.id + "-" + (j + 1)),
                        "detail_name", ch.placements.get(j)));
            }
            out.add(map("id", ch.id, "name", ch.name, "share_photo", s.url(q, "/img/channel-" + ch.id + ".png"),
                    "share_url", s.url(q, "/live/" + ch.id), "share_summary", u.company.name + "的现场直播",
                    "state", ch.state, "living", ch.living, "position", ch.position, "list", placements));
        }
        return ok(out);
    }

    /** Records the state, name and position on the user's channel of that id; accepts the user's personal lives. */
    private Object updateStatus(Req q) {
        User u = s.user(q);
        int id = id(q.get("id"));
        for (Channel ch : channels(u.company)) {
            if (ch.id == id) {
                ch.state = state(q);
                ch.living = q.get("name");
                ch.position = q.get("position");
                return ok("状态已更新", map());
            }
        }
        live(u, id); // a personal live going on air: nothing more to keep for it
        return ok("状态已更新", map());
    }

    private Object create(Req q) {
        User u = s.user(q);
        if (q.get("title").trim().isEmpty()) throw fail(400, "请输入直播名称");
        if (!q.get("start_time").matches("\\d+")) throw fail(400, "开始时间不正确");
        Live l = new Live();
        l.paydable = "1".equals(q.get("paydable")) ? 1 : 0;
        l.price = l.paydable == 1 ? q.get("price") : "0";
        if (!l.price.matches("\\d+(\\.\\d+)?")) throw fail(400, "价格不正确");
        if (q.get("introduce").trim().isEmpty()) throw fail(400, "请输入直播介绍");
        l.sourceid = s.nextId++;
        l.owner = u;
        l.title = q.get("title");
        l.start = Long.parseLong(q.get("start_time"));
        l.awardable = "1".equals(q.get("awardable")) ? 1 : 0;
        l.introduce = q.get("introduce");
        lives.add(l);
        return ok("创建成功", json(q, l));
    }

    private Map<String, Object> json(Req q, Live l) {
        return map("sourceid", l.sourceid, "title", l.title, "views", l.views,
                "date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(l.start * 1000),
                "state", l.state, "income", 0.0, "stream_url", push(q, "p" + l.sourceid),
                "share_url", s.url(q, "/live/" + l.sourceid),
                "share_photo", s.url(q, "/img/live-" + l.sourceid + ".png"), "introduce", l.introduce,
                "awardable", l.awardable, "paydable", l.paydable, "price", l.price);
    }

    /** The user's lives, newest first, 10 a page. */
    private Object myList(Req q) {
        User u = s.user(q);
        List<Live> mine = new ArrayList<>();
        for (Live l : lives) if (l.owner == u) mine.add(0, l);
        int page = Math.max(1, id(q.get("page").isEmpty() ? "1" : q.get("page")));
        List<Object> list = new ArrayList<>();
        for (int i = (page - 1) * 10; i < Math.min(mine.size(), page * 10); i++) list.add(json(q, mine.get(i)));
        return ok(map("total", mine.size(), "list", list));
    }

    private Object close(Req q) {
        live(s.user(q), id(q.get("sourceid"))).state = 1;
        return ok("直播已结束", map());
    }

    /** Type 3 (lives) only: the other types are pictures-texts and videos, not kept here. */
    private Object delete(Req q) {
        User u = s.user(q);
        Set<Live> gone = new HashSet<>();
        for (String id : q.get("sourceid").split(",")) gone.add(live(u, id(id.trim())));
        lives.removeAll(gone);
        return ok("删除成功", map());
    }

    private Live live(User u, int id) {
        for (Live l : lives) if (l.sourceid == id && l.owner == u) return l;
        throw fail(400, "直播不存在");
    }

    /** The state update_live_status sends: type 1 busy, 0 idle; none = busy. */
    static int state(Req q) { return q.get("type").isEmpty() ? 1 : id(q.get("type")); }

    private static int id(String v) {
        if (!v.matches("-?\\d+")) throw fail(400, "参数错误: " + v);
        return Integer.parseInt(v);
    }

    private static String push(Req q, String name) {
        return "rtmp://" + q.host.replaceAll(":\\d+$", "") + "/live/" + name;
    }

    /** The share / replay page of a channel or personal live. */
    private Object page(Req q) {
        String id = q.path.substring("/live/".length());
        String title = null, body = null;
        for (Live l : lives) {
            if (("" + l.sourceid).equals(id)) {
                title = l.title;
                body = (l.state == 1 ? "直播已结束，回放" : "直播") + "：" + l.introduce;
            }
        }
        for (List<Channel> l : channels.values()) {
            for (Channel ch : l) {
                if (("" + ch.id).equals(id)) {
                    title = ch.name;
                    body = ch.state == 1 ? "直播中：" + ch.living : "暂未直播";
                }
            }
        }
        if (title == null) return Raw.text(404, "no such live");
        String html = "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h3>" + title + "</h3><p>" + body + "</p></body></html>";
        return new Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
