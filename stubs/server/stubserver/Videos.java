// Stand-in for the app's own server (the real one is not to be had): API.md "Videos", on the item store of Feed.
package stubserver;

import static stubserver.Server.fail;
import static stubserver.Server.map;
import static stubserver.Server.ok;

import java.text.SimpleDateFormat;
import java.util.*;

import stubserver.Feed.Item;
import stubserver.Server.Req;
import stubserver.Server.User;

/**
 * The videos of the companies' columns ({@link PicTexts}): a column's videos with their upload state,
 * a video's details, editing and deleting it, and the user's own videos ("Me -> My videos"). Videos come
 * in through Feed's video_add + upload_source_video.php.
 */
class Videos {
    private static final String[] WATCH = {"公开", "付费", "口令"};

    private final Server s;

    Videos(Server s) { this.s = s; }

    void install() {
        s.api("column_video_list", this::columnVideoList);
        s.api("video_info", this::videoInfo);
        s.api("video_edit", this::videoEdit);
        s.api("videoactivity_del", this::videoDelete);
        s.api("video_list.php", this::myVideos);
        s.api("modify_video_detail.php", this::modifyDetail);
    }

    // ---- a column's videos ----

    /** The videos of a column, newest first, 20 a page, with each part's state. */
    private Object columnVideoList(Req q) {
        User u = s.user(q);
        int column = Feed.num(q.get("id"), -1);
        List<Item> all = new ArrayList<>();
        for (Item it : s.items) {
            if (it.type == Feed.VIDEO && it.owner.company == u.company && it.columnId == column) all.add(0, it);
        }
        int page = Math.max(Feed.num(q.get("page"), 1), 1);
        int from = Math.min(all.size(), (page - 1) * 20);
        List<Object> out = new ArrayList<>();
        for (Item it : all.subList(from, Math.min(all.size(), from + 20))) {
            out.add(map("id", it.id, "title", it.title,
                    "date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(it.date * 1000), "state", it.state,
                    "desc", it.summary, "duration", "--", "size", size(it), "photo", it.cover, "path", it.path,
                    "trunk", trunks(it)));
        }
        return ok(out);
    }

    /** Part i (1..total): state 2 when the server has it, 0 when it is still to come. */
    private static List<Object> trunks(Item it) {
        List<Object> out = new ArrayList<>();
        for (int i = 1; i <= it.total; i++) out.add(map("state", it.trunks.containsKey(i) ? 2 : 0));
        return out;
    }

    /** The bytes received so far, as "6.2M". */
    private static String size(Item it) {
        long n = 0;
        for (byte[] b : it.trunks.values()) n += b.length;
        return String.format(Locale.ROOT, "%.1fM", n / 1024.0 / 1024.0);
    }

    /** A video of the user's company; 400 when there is none with that id. */
    private Item video(User u, String id) {
        for (Item it : s.items) {
            if (it.type == Feed.VIDEO && String.valueOf(it.id).equals(id) && it.owner.company == u.company) return it;
        }
        throw fail(400, "该视频不存在");
    }

    private Object videoInfo(Req q) {
        Item it = video(s.user(q), q.get("id"));
        return ok(map("title", it.title, "state", it.state, "date", it.date, "coverpicture", it.cover,
                "summary", it.summary, "type", it.watch, "type_desc", WATCH[it.watch], "money", it.price,
                "password", it.command, "position", it.position, "column_id", it.columnId,
                "column_name", PicTexts.columnName(s, it.columnId), "tag", it.tag, "duration", "--", "size", size(it),
                "url", it.video, "is_publish", it.isPublish, "urls", s.url(q, "/page/" + it.id),
                "interaction", Feed.interactions(it, ","), "interaction_desc1", Feed.interactions(it, ","),
                "interaction_desc2", Feed.interactions(it, "/")));
    }

    /** Form: id, title, position, summary, tag, date, column_id, is_publish, options, type, price, command. */
    private Object videoEdit(Req q) {
        Item it = video(s.user(q), q.get("id"));
        Feed.texts(it, q);
        it.interaction = Feed.num(q.get("options"), it.interaction);
        it.watch = Math.min(Math.max(Feed.num(q.get("type"), it.watch), 0), 2);
        it.price = price(q.get("price"), it.price);
        it.command = q.get("command");
        return ok("修改成功", map("id", it.id));
    }

    private static double price(String v, double dflt) {
        return v.matches("\\d+(\\.\\d+)?") ? Double.parseDouble(v) : dflt;
    }

    private Object videoDelete(Req q) {
        Item it = video(s.user(q), q.get("id"));
        s.items.remove(it);
        return ok("删除成功", map());
    }

    // ---- my videos ----

    /** The user's own videos, newest first, 10 a page, and how many there are. */
    private Object myVideos(Req q) {
        User u = s.user(q);
        List<Item> mine = new ArrayList<>();
        for (Item it : s.items) if (it.type == Feed.VIDEO && it.owner == u) mine.add(0, it);
        List<Object> list = new ArrayList<>();
        for (Item it : Feed.page(mine, q)) {
            list.add(map("sourceid", it.id, "title", it.title, "state", it.state, "path", it.path, "photo", it.cover,
                    "url", it.video, "share_photo", it.cover, "trunk", trunks(it), "price", it.price, "views", 0,
                    "income", 0, "content", it.summary, "share_url", s.url(q, "/page/" + it.id)));
        }
        return ok(map("total", mine.size(), "list", list));
    }

    /** sourceid, title, price, content of one of the user's videos. */
    private Object modifyDetail(Req q) {
        User u = s.user(q);
        Item it = video(u, q.get("sourceid"));
        if (it.owner != u) throw fail(400, "只能修改自己的视频");
        if (!q.get("price").matches("\\d+(\\.\\d+)?")) throw fail(400, "价格格式错误");
        it.title = q.get("title");
        it.price = price(q.get("price"), it.price);
        it.summary = q.get("content");
        return ok("保存成功", map("title", it.title, "price", it.price, "content", it.summary,
                "share_url", s.url(q, "/page/" + it.id)));
    }
}
