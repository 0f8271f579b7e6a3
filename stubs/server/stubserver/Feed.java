// Stand-in for the app's own server (the real one is not to be had): API.md "Feed, work group, columns",
// image_text_info, and the company's items as the uploads put them in.
package stubserver;

import static stubserver.Server.fail;
import static stubserver.Server.map;
import static stubserver.Server.ok;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;

import javax.imageio.ImageIO;

import stubserver.Server.Company;
import stubserver.Server.Part;
import stubserver.Server.Raw;
import stubserver.Server.Req;
import stubserver.Server.User;

/**
 * The items of the companies ({@link Server#items}: picture-texts, videos, lives) and what is built on
 * them: the home feed, likes, the work group (the company's members),
 * the picture-text detail and the web page of each item. Items come in through image_text_add +
 * upload_text_image.php, video_add + upload_source_video.php and add_live.
 */
class Feed {
    static final int PICTURE_TEXT = 1, VIDEO = 2, LIVE = 3;
    private static final String[] WATCH = {"公开", "付费", "口令"};
    private static final String[] INTERACTION = {"评论", "动态", "打赏"};

    /** One item of a company. */
    static class Item {
        int id, type, columnId, state, seat, watch, interaction = 1, isPublish = 1;
        long date;
        User owner;
        String title = "", summary = "", position = "", tag = "", cover = "", video = "";
        /** A video's file path on the phone that sends it, and its price and password (who can see). */
        String path = "", command = "";
        double price;
        final List<Photo> photos = new ArrayList<>();
        final Set<User> likes = new HashSet<>();
        /** Video parts received so far (trunk number -> bytes) and how many are expected. */
        final Map<Integer, byte[]> trunks = new TreeMap<>();
        int total;
    }

    /** One picture of a picture-text and its caption; source is the served URL once uploaded. */
    static class Photo {
        int id, width, height;
        String source = "", content = "";
    }

    private final Server s;
    private int nextPhoto = 1;

    Feed(Server s) { this.s = s; }

    void install() {
        s.api("home.php", this::home);
        s.api("enjoy", this::enjoy);
        s.api("user_group", this::userGroup);
        s.api("image_text_info", this::imageTextInfo);
        s.api("image_text_add", this::imageTextAdd);
        s.api("upload_text_image.php", this::uploadTextImage);
        s.api("video_add", this::videoAdd);
        s.api("upload_source_video.php", this::uploadSourceVideo);
        s.api("add_live.php", this::addLive);
        s.route("/page/", this::page);
    }

    // ---- feed ----

    /** The company's published items, newest first, 10 a page. */
    private Object home(Req q) {
        User u = s.user(q);
        List<Item> mine = new ArrayList<>();
        for (Item it : s.items) {
            // published, and (pictures, video) completely uploaded
            if (it.owner.company == u.company && it.isPublish == 1 && (it.type == LIVE || it.state == 1)) mine.add(0, it);
        }
        List<Object> out = new ArrayList<>();
        for (Item it : page(mine, q)) {
            List<String> photo = new ArrayList<>();
            if (it.type == PICTURE_TEXT) {
                for (Photo p : it.photos) photo.add(p.source);
            } else {
                photo.add(it.cover);
            }
            out.add(map("type", it.type, "sourceid", it.id, "photo", photo, "enjoy", it.likes.contains(u) ? 1 : 0,
                    "number", it.likes.size(), "nickname", it.owner.nickname, "avatar", it.owner.avatar,
                    "position", it.position, "date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(it.date * 1000),
                    "title", it.title, "content", it.summary, "url", url(q, it), "is_publish", "已发布",
                    "is_public", WATCH[it.watch], "seat", it.seat, "interaction_desc2", interactions(it, "/")));
        }
        return ok(out);
    }

    /** 10 of the list for q's page (1, 2, ...). */
    static <T> List<T> page(List<T> all, Req q) {
        int page = q.get("page").isEmpty() ? 1 : Integer.parseInt(q.get("page"));
        int from = Math.min(all.size(), Math.max(page - 1, 0) * 10);
        return all.subList(from, Math.min(all.size(), from + 10));
    }

    /** action 1 likes, 0 unlikes; the item's like count. */
    private Object enjoy(Req q) {
        User u = s.user(q);
        Item it = item(u, q.get("id"));
        if (q.get("action").equals("1")) it.likes.add(u);
        else it.likes.remove(u);
        return ok(map("number", it.likes.size()));
    }

    /** The members of the user's company (its first member is the admin) and the invitation to it. */
    private Object userGroup(Req q) {
        User u = s.user(q);
        List<User> members = new ArrayList<>();
        for (User m : s.users) if (m.company == u.company) members.add(m);
        List<Object> list = new ArrayList<>();
        for (User m : page(members, q)) {
            int number = 0;
            for (Item it : s.items) if (it.owner == m) number++;
            list.add(map("identity", m == members.get(0) ? 2 : 1, "number", number, "phone", m.phone,
                    "photo", m.avatar, "title", m.nickname, "userid", m.id));
        }
        Company c = u.company;
        return ok(map("list", list, "share", map("logo", s.url(q, "/img/company-" + c.id + ".png"),
                "summary", u.nickname + " 邀请你加入" + c.name + "，注册时填企业码 " + c.code,
                "url", s.url(q, "/invite/" + c.id), "title", "邀请你加入" + c.name)));
    }

    private Object imageTextInfo(Req q) {
        Item it = item(s.user(q), q.get("id"));
        List<Object> photos = new ArrayList<>();
        for (Photo p : it.photos) {
            photos.add(map("id", p.id, "source", p.source, "content", p.content, "title", it.title,
                    "width", p.width, "height", p.height));
        }
        return ok(map("title", it.title, "state", it.state, "date", it.date, "summary", it.summary,
                "position", it.position, "column_id", it.columnId,
                "column_name", PicTexts.columnName(s, it.columnId), "tag", it.tag,
                "url", url(q, it), "is_publish", it.isPublish, "interaction", interactions(it, ","),
                "interaction_desc1", interactions(it, ","), "interaction_desc2", interactions(it, "/"),
                "photos", photos));
    }

    /** An item of the user's company; 400 when there is none with that id. */
    private Item item(User u, String id) {
        for (Item it : s.items) {
            if (String.valueOf(it.id).equals(id) && it.owner.company == u.company) return it;
        }
        throw fail(400, "内容不存在");
    }

    /** The interaction bits 1 评论, 2 动态, 4 打赏 as "1,2" (sep ",") or as names "评论/动态" (sep "/"). */
    static String interactions(Item it, String sep) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            if ((it.interaction & (1 << i)) == 0) continue;
            if (b.length() > 0) b.append(sep);
            b.append(sep.equals(",") ? String.valueOf(1 << i) : INTERACTION[i]);
        }
        return b.toString();
    }

    /** What a tap on the item opens: the video file for a video, else the item's page. */
    private String url(Req q, Item it) {
        return it.type == VIDEO ? it.video : s.url(q, "/page/" + it.id);
    }

    // ---- items coming in ----

    private Item newItem(Req q, int type) {
        Item it = new Item();
        it.id = s.nextId++;
        it.type = type;
        it.owner = s.user(q);
        it.date = System.currentTimeMillis() / 1000;
        s.items.add(it);
        return it;
    }

    /** What adding and editing an item send alike; an absent column_id, is_publish or date keeps the item's. */
    static void texts(Item it, Req q) {
        it.title = q.get("title");
        it.summary = q.get("summary");
        it.position = q.get("position");
        it.tag = q.get("tag");
        it.date = num(q.get("date"), (int) it.date);
        it.columnId = num(q.get("column_id"), it.columnId);
        it.isPublish = num(q.get("is_publish"), it.isPublish);
    }

    static int num(String v, int dflt) { return v.matches("-?\\d+") ? Integer.parseInt(v) : dflt; }

    /** JSON: title, summary, position, tag, date, is_publish, column_id, type, photos [{photo, summary}]. */
    private Object imageTextAdd(Req q) {
        Item it = newItem(q, PICTURE_TEXT);
        texts(it, q);
        it.interaction = num(q.get("type"), 1);
        List<String> pics = new ArrayList<>();
        for (JsonElement e : q.json.getAsJsonArray("photos")) {
            JsonObject o = e.getAsJsonObject();
            Photo p = new Photo();
            p.id = nextPhoto++;
            p.content = o.has("summary") && !o.get("summary").isJsonNull() ? o.get("summary").getAsString() : "";
            it.photos.add(p);
            if (o.has("photo") && !o.get("photo").isJsonNull() && !o.get("photo").getAsString().isEmpty()) {
                pics.add("" + p.id);
            }
        }
        it.state = pics.isEmpty() ? 1 : 0;
        return ok(map("sourceid", it.id, "pics", String.join(",", pics)));
    }

    /** multipart file[] for the photos listed in pics (in that order); the item is then complete. */
    private Object uploadTextImage(Req q) throws Exception {
        Item it = item(s.user(q), q.get("sourceid"));
        List<Part> files = q.files.containsKey("file[]") ? q.files.get("file[]") : new ArrayList<>();
        String[] ids = q.get("pics").split(",");
        it.state = 2; // failed until all the pictures are in
        if (files.size() != ids.length) throw fail(400, "图片数量不符");
        for (int i = 0; i < ids.length; i++) {
            for (Photo p : it.photos) {
                if (!String.valueOf(p.id).equals(ids[i])) continue;
                BufferedImage img = ImageIO.read(new ByteArrayInputStream(files.get(i).bytes));
                if (img == null) throw fail(400, "不是图片");
                p.source = s.save(q, files.get(i));
                p.width = img.getWidth();
                p.height = img.getHeight();
            }
        }
        it.state = 1;
        return ok("上传成功", map());
    }

    /** Form: title, position, summary, tag, date, total, options, column_id, is_publish, type. */
    private Object videoAdd(Req q) {
        Item it = newItem(q, VIDEO);
        texts(it, q);
        it.total = num(q.get("total"), 1);
        it.interaction = num(q.get("options"), 1);
        it.watch = Math.min(Math.max(num(q.get("type"), 0), 0), 2);
        it.path = q.get("path");
        it.price = q.get("price").matches("\\d+(\\.\\d+)?") ? Double.parseDouble(q.get("price")) : 0;
        it.command = q.get("command");
        it.cover = s.url(q, "/img/video-" + it.id + ".png");
        return ok(map("sourceid", it.id));
    }

    /** One part (trunk 1..total) of a video; when all are in, the video is served and complete. */
    private Object uploadSourceVideo(Req q) throws Exception {
        Item it = item(s.user(q), q.get("sourceid"));
        int trunk = num(q.get("trunk"), 0);
        if (q.file("file") == null || trunk < 1 || trunk > it.total) throw fail(400, "分片错误");
        it.trunks.put(trunk, q.file("file").bytes);
        if (it.trunks.size() == it.total && it.state == 0) {
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            for (byte[] b : it.trunks.values()) all.write(b);
            it.video = s.save(q, new Part("video-" + it.id + ".mp4", all.toByteArray()));
            it.state = 1;
        }
        List<Object> states = new ArrayList<>();
        for (int i = 1; i <= it.total; i++) states.add(map("trunk", i, "state", it.trunks.containsKey(i) ? 2 : 0));
        return ok(map("trunk", states));
    }

    /** A live activity: title, summary, start, photo (cover), seat, type, interaction, lid. */
    private Object addLive(Req q) {
        Item it = newItem(q, LIVE);
        it.title = q.get("title");
        it.summary = q.get("summary");
        it.date = num(q.get("start"), (int) it.date);
        it.cover = q.get("photo");
        it.seat = num(q.get("seat"), 1);
        it.watch = Math.min(Math.max(num(q.get("type"), 0), 0), 2);
        it.interaction = num(q.get("interaction"), 1);
        it.columnId = num(q.get("lid"), 0);
        return ok("创建成功", map("id", it.id));
    }

    // ---- web pages ----

    /** /page/&lt;id&gt;: the item as a web page (what preview and share open). */
    private Object page(Req q) {
        Item it = null;
        for (Item i : s.items) if (q.path.equals("/page/" + i.id)) it = i;
        if (it == null) return Raw.text(404, "no such item");
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(esc(it.title))
                .append("</title></head><body><h3>").append(esc(it.title)).append("</h3><p>")
                .append(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(it.date * 1000)).append(" ")
                .append(esc(it.position)).append("</p><p>").append(esc(it.summary)).append("</p>");
        if (!it.cover.isEmpty()) b.append("<img src=\"").append(esc(it.cover)).append("\" width=\"100%\">");
        if (!it.video.isEmpty()) b.append("<video src=\"").append(esc(it.video)).append("\" controls width=\"100%\"></video>");
        for (Photo p : it.photos) {
            if (!p.source.isEmpty()) b.append("<img src=\"").append(esc(p.source)).append("\" width=\"100%\">");
            b.append("<p>").append(esc(p.content)).append("</p>");
        }
        b.append("</body></html>");
        return new Raw(200, "text/html; charset=utf-8", b.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String t) {
        return t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
