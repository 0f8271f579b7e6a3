// Stand-in for the app's own server (the real one is not to be had): API.md "Live activities" and column_list.php.
package stubserver;

import static stubserver.Server.fail;
import static stubserver.Server.map;
import static stubserver.Server.ok;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.*;

import stubserver.Feed.Item;
import stubserver.Server.Company;
import stubserver.Server.Handler;
import stubserver.Server.Part;
import stubserver.Server.Req;
import stubserver.Server.User;

/**
 * The live activities in the companies' live columns ({@link PicTexts}). An activity is a live item of {@link Server#items}
 * (made by Feed's add_live.php); what only the activity screens need (watch password and price, picture
 * quality, switches, anchor, dynamics) is kept here beside it.
 */
class Activities {
    private static final String[] WATCH = {"公开", "付费", "口令"};
    private static final String[] STATE = {"未直播", "直播中", "已结束"};
    private static final String[] INTERACTION = {"聊天", "动态", "打赏"};
    /** What an activity has beyond its item. */
    static class Live {
        int quality, money, display, subscribe;
        String password = "", nick, honor = "官方", avatar;
        final List<Dynamic> dynamics = new ArrayList<>();
    }

    /** One dynamic of an activity: text, pictures or a video; complete once its files are in. */
    static class Dynamic {
        int id, type, total;
        boolean top, complete;
        String content = "", video = "", pic = "";
        final List<String> images = new ArrayList<>();
        final Map<Integer, byte[]> trunks = new TreeMap<>();
    }

    private final Server s;
    private final Map<Item, Live> lives = new HashMap<>();
    private int nextDynamic = 1;

    Activities(Server s) { this.s = s; }

    /**
     * After Feed and Lives: add_live.php stays Feed's, and the activity's own settings are kept here too;
     * update_live_status.php stays Lives' for channels and personal lives, and marks an activity live here.
     */
    void install() {
        Handler addLive = s.routes.get(Server.API + "add_live.php");
        s.api("add_live.php", q -> {
            columnName(s.user(q).company, num(q.get("lid"), 0));
            checkMoney(q);
            Object reply = addLive.handle(q);
            @SuppressWarnings("unchecked")
            Map<String, Object> result = (Map<String, Object>) ((Map<String, Object>) reply).get("result");
            Item it = live(s.user(q), String.valueOf(result.get("id")));
            settings(q, it);
            return reply;
        });
        Handler status = s.routes.get(Server.API + "update_live_status.php");
        s.api("update_live_status.php", q -> {
            Item it = find(s.user(q), q.get("id"));
            if (it == null) return status.handle(q);
            it.state = Lives.state(q); // 1 直播中, 0 未直播
            return ok("状态已更新", map());
        });
        s.api("activity_list.php", this::activityList);
        s.api("activity_info.php", this::activityInfo);
        s.api("activity_edit.php", this::activityEdit);
        s.api("activity_stop.php", this::activityStop);
        s.api("activity_del.php", this::activityDel);
        s.api("anchor_info.php", this::anchorInfo);
        s.api("modify_anchor.php", this::modifyAnchor);
        s.api("dynamic_list.php", this::dynamicList);
        s.api("action.php", this::action);
        s.api("publish.php", this::publish);
        s.api("upload_dynamic_image.php", this::uploadDynamicImage);
        s.api("upload_dynamic_video.php", this::uploadDynamicVideo);
    }

    /** The name of a live column of the company; 0 is the public one. */
    private String columnName(Company company, int id) {
        if (id == 0) return "公共栏目";
        for (PicTexts.Column c : s.columns) if (c.id == id && c.company == company && c.type == 0) return c.name;
        throw fail(400, "栏目不存在");
    }

    // ---- activities ----

    /** The activities of a column (0 = the public one) of the user's company, newest first, 10 a page. */
    private Object activityList(Req q) {
        User u = s.user(q);
        int column = num(q.get("id"), -1);
        columnName(u.company, column);
        List<Item> mine = new ArrayList<>();
        for (Item it : s.items) {
            if (it.type == Feed.LIVE && it.owner.company == u.company && it.columnId == column) mine.add(0, it);
        }
        int page = Math.max(num(q.get("page"), 1), 1);
        List<Object> out = new ArrayList<>();
        for (int i = (page - 1) * 10; i < Math.min(mine.size(), page * 10); i++) {
            Item it = mine.get(i);
            out.add(map("id", it.id, "name", it.title, "coverpicture", it.cover, "state", it.state,
                    "desc", it.summary, "date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(it.date * 1000)));
        }
        return ok(out);
    }

    private Object activityInfo(Req q) {
        User u = s.user(q);
        Item it = live(u, q.get("id"));
        Live l = lives.get(it);
        List<Object> seats = new ArrayList<>();
        for (int i = 1; i <= it.seat; i++) {
            seats.add(map("seat_id", i, "seat_url", "rtmp://" + q.host.split(":")[0] + "/live/act" + it.id + "_" + i));
        }
        String names = interactions(it.interaction, "/");
        return ok(map("id", it.id, "title", it.title, "state", STATE[it.state], "date", it.date,
                "coverpicture", it.cover, "summary", it.summary, "seat", seats, "type", it.watch,
                "type_desc", WATCH[it.watch], "money", l.money, "password", l.password,
                "interaction", interactions(it.interaction, ","), "interaction_desc1", names,
                "interaction_desc2", names, "display", l.display, "subscribe", l.subscribe, "lid", it.columnId,
                "lid_desc", columnName(u.company, it.columnId), "url", s.url(q, "/page/" + it.id),
                "quality", l.quality));
    }

    /** The bits 1 聊天, 2 动态, 4 打赏 as "1,2" (sep ",") or as names "聊天/动态". */
    private static String interactions(int bits, String sep) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            if ((bits & (1 << i)) == 0) continue;
            if (b.length() > 0) b.append(sep);
            b.append(sep.equals(",") ? String.valueOf(1 << i) : INTERACTION[i]);
        }
        return b.toString();
    }

    /** The same form as add_live.php plus id. */
    private Object activityEdit(Req q) {
        User u = s.user(q);
        Item it = live(u, q.get("id"));
        if (q.get("title").isEmpty()) throw fail(400, "请输入活动名称");
        columnName(u.company, num(q.get("lid"), 0));
        checkMoney(q);
        it.title = q.get("title");
        it.summary = q.get("summary");
        it.date = num(q.get("start"), (int) it.date);
        it.cover = q.get("photo");
        it.seat = Math.min(Math.max(num(q.get("seat"), 1), 1), 5);
        it.watch = Math.min(Math.max(num(q.get("type"), 0), 0), 2);
        it.interaction = num(q.get("interaction"), 1);
        it.columnId = num(q.get("lid"), 0);
        settings(q, it);
        return ok("修改成功", map("id", it.id));
    }

    /** What add_live.php and activity_edit.php send that the item has no place for. */
    private void settings(Req q, Item it) {
        Live l = lives.get(it);
        if (l == null) {
            lives.put(it, l = new Live());
            l.nick = it.owner.nickname;
            l.avatar = it.owner.avatar;
        }
        l.quality = num(q.get("quality"), 0);
        l.money = it.watch == 1 ? Integer.parseInt(q.get("money")) : 0;
        l.password = it.watch == 2 ? q.get("password") : "";
        l.display = num(q.get("display"), 0);
        l.subscribe = num(q.get("subscribe"), 0);
    }

    /** Paid watching needs a whole amount. */
    private static void checkMoney(Req q) {
        if (q.get("type").equals("1") && !q.get("money").matches("\\d+")) throw fail(400, "请输入正确的金额");
    }

    /** type 0 asks whether it may end, type 1 ends it. */
    private Object activityStop(Req q) {
        Item it = live(s.user(q), q.get("id"));
        if (it.state == 2) throw fail(400, "活动已结束");
        if (!q.get("type").equals("1")) return ok("结束后将不能再直播，确定结束吗？", map());
        it.state = 2;
        return ok("活动已结束", map());
    }

    private Object activityDel(Req q) {
        Item it = live(s.user(q), q.get("id"));
        s.items.remove(it);
        lives.remove(it);
        return ok("删除成功", map());
    }

    /** A live activity of the user's company; 400 when there is none with that id. */
    private Item live(User u, String id) {
        Item it = find(u, id);
        if (it == null) throw fail(400, "活动不存在");
        return it;
    }

    /** A live activity of the user's company; null when there is none with that id. */
    private Item find(User u, String id) {
        for (Item it : s.items) {
            if (it.type == Feed.LIVE && String.valueOf(it.id).equals(id) && it.owner.company == u.company) return it;
        }
        return null;
    }

    /** What is kept beside a live activity of the user's company. */
    private Live liveOf(User u, String id) { return lives.get(live(u, id)); }

    // ---- anchor and dynamics ----

    private Object anchorInfo(Req q) {
        Live l = liveOf(s.user(q), q.get("id"));
        return ok(map("avatar", l.avatar, "nick", l.nick, "honor", l.honor));
    }

    private Object modifyAnchor(Req q) {
        Live l = liveOf(s.user(q), q.get("id"));
        if (q.get("nick").isEmpty() || q.get("honor").isEmpty()) throw fail(400, "请输入昵称和头衔");
        l.nick = q.get("nick");
        l.honor = q.get("honor");
        l.avatar = q.get("avatar");
        return ok("设置成功", map());
    }

    /**
     * The complete dynamics of an activity: the pinned ones all in "top", the others newest first, 10 a page
     * in "message"; "page" is the page to ask for next.
     */
    private Object dynamicList(Req q) {
        Live l = liveOf(s.user(q), q.get("id"));
        int page = Math.max(num(q.get("page"), 1), 1);
        List<Object> top = new ArrayList<>(), others = new ArrayList<>();
        for (int i = l.dynamics.size() - 1; i >= 0; i--) {
            Dynamic d = l.dynamics.get(i);
            if (!d.complete) continue;
            Map<String, Object> m = map("id", d.id, "nick", l.nick, "honor", l.honor, "content", d.content,
                    "avatar", l.avatar);
            if (d.type == 2) {
                List<Object> images = new ArrayList<>();
                for (String url : d.images) images.add(map("small", url));
                m.put("images", images);
            } else if (d.type == 3) {
                m.put("video", map("pic", d.pic, "url", d.video));
            }
            (d.top ? top : others).add(m);
        }
        List<Object> message = others.subList(Math.min(others.size(), (page - 1) * 10),
                Math.min(others.size(), page * 10));
        return ok(map("page", page + 1, "message", message, "top", top));
    }

    /** action 1 pins, 2 unpins, 3 deletes a dynamic. */
    private Object action(Req q) {
        User u = s.user(q);
        for (Item it : s.items) {
            Live l = lives.get(it);
            if (l == null || it.owner.company != u.company) continue;
            for (Dynamic d : l.dynamics) {
                if (!String.valueOf(d.id).equals(q.get("id"))) continue;
                switch (q.get("action")) {
                    case "1": d.top = true; return ok("已置顶", map());
                    case "2": d.top = false; return ok("已取消置顶", map());
                    case "3": l.dynamics.remove(d); return ok("已删除", map());
                    default: throw fail(400, "操作不正确");
                }
            }
        }
        throw fail(400, "动态不存在");
    }

    /** type 1 text (complete at once), 2 pictures, 3 a video of total parts (complete when the files are in). */
    private Object publish(Req q) {
        Live l = liveOf(s.user(q), q.get("id"));
        Dynamic d = new Dynamic();
        d.type = num(q.get("type"), 0);
        if (d.type < 1 || d.type > 3) throw fail(400, "动态类型不正确");
        d.content = q.get("content");
        if (d.type == 1 && d.content.isEmpty()) throw fail(400, "内容不能为空");
        d.total = num(q.get("total"), 1);
        d.id = nextDynamic++;
        d.complete = d.type == 1;
        l.dynamics.add(d);
        return ok("发布成功", map("sourceid", d.id));
    }

    private Dynamic dynamic(User u, String id, int type) {
        for (Item it : s.items) {
            Live l = lives.get(it);
            if (l == null || it.owner.company != u.company) continue;
            for (Dynamic d : l.dynamics) if (String.valueOf(d.id).equals(id) && d.type == type) return d;
        }
        throw fail(400, "动态不存在");
    }

    /** multipart file[]: the pictures of a picture dynamic (3 at most). */
    private Object uploadDynamicImage(Req q) throws Exception {
        Dynamic d = dynamic(s.user(q), q.get("sourceid"), 2);
        List<Part> files = q.files.containsKey("file[]") ? q.files.get("file[]") : new ArrayList<>();
        if (files.isEmpty() || files.size() > 3) throw fail(400, "图片数量不正确");
        for (Part f : files) d.images.add(s.save(q, f));
        d.complete = true;
        return ok("上传成功", map("sourceid", d.id));
    }

    /** One part (trunk 1..total) of a video dynamic; when all are in, the video is served and complete. */
    private Object uploadDynamicVideo(Req q) throws Exception {
        Dynamic d = dynamic(s.user(q), q.get("sourceid"), 3);
        int trunk = num(q.get("trunk"), 0);
        if (q.file("file") == null || trunk < 1 || trunk > d.total) throw fail(400, "分片错误");
        d.trunks.put(trunk, q.file("file").bytes);
        if (d.trunks.size() == d.total && !d.complete) {
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            for (byte[] b : d.trunks.values()) all.write(b);
            d.video = s.save(q, new Part("dynamic-" + d.id + ".mp4", all.toByteArray()));
            d.pic = s.url(q, "/img/dynamic-" + d.id + ".png");
            d.complete = true;
        }
        List<Object> states = new ArrayList<>();
        for (int i = 1; i <= d.total; i++) states.add(map("trunk", i, "state", d.trunks.containsKey(i) ? 2 : 0));
        return ok(map("sourceid", d.id, "trunk", states));
    }

    private static int num(String v, int dflt) { return v.matches("-?\\d+") ? Integer.parseInt(v) : dflt; }
}
