// Stand-in for the app's own server (the real one is not to be had): API.md "Picture-text items" (the list,
// edit and delete calls; add, upload and info are in Feed) and column_list.php.
package stubserver;

import static stubserver.Server.fail;
import static stubserver.Server.map;
import static stubserver.Server.ok;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.*;

import stubserver.Feed.Item;
import stubserver.Feed.Photo;
import stubserver.Server.Company;
import stubserver.Server.Req;
import stubserver.Server.User;

/**
 * The columns of the companies ({@link Server#columns}) and the picture-text calls on the items of
 * {@link Server#items}: a column's list, the user's own list, edit, delete of a picture and of items.
 */
class PicTexts {
    private static final String[] KIND = {"直播", "", "视频", "图文"};

    /** A column of a company for one kind of item (type 0 live, 2 video, 3 picture-text). */
    static class Column {
        int id, type;
        Company company;
        String name;
    }

    private final Server s;

    PicTexts(Server s) { this.s = s; }

    void install() {
        s.api("column_list.php", this::columnList);
        s.api("image_text_list", this::imageTextList);
        s.api("image_text_edit", this::imageTextEdit);
        s.api("image_del", this::imageDel);
        s.api("image_text_del", this::imageTextDel);
        s.api("my_photo_list.php", this::myPhotoList);
        s.api("delete_source.php", this::deleteSource);
    }

    /** The name of a column, "" for none (column 0, "my column"). */
    static String columnName(Server s, int id) {
        for (Column c : s.columns) if (c.id == id) return c.name;
        return "";
    }

    /** The company's columns of a type, each with the number of its items; a company starts with two of each. */
    private Object columnList(Req q) {
        User u = s.user(q);
        int type = num(q.get("type"), 3);
        if (type < 0 || type >= KIND.length || KIND[type].isEmpty()) throw fail(400, "栏目类型错误");
        List<Column> mine = new ArrayList<>();
        for (Column c : s.columns) if (c.company == u.company && c.type == type) mine.add(c);
        if (mine.isEmpty()) {
            for (String n : new String[]{"一", "二"}) {
                Column c = new Column();
                c.id = s.columns.size() + 1;
                c.type = type;
                c.company = u.company;
                c.name = KIND[type] + "栏目" + n;
                s.columns.add(c);
                mine.add(c);
            }
        }
        List<Object> out = new ArrayList<>();
        for (Column c : mine) {
            int num = 0;
            for (Item it : s.items) if (it.columnId == c.id && it.owner.company == u.company) num++;
            out.add(map("id", c.id, "name", c.name, "num", String.valueOf(num)));
        }
        return ok(out);
    }

    /** The picture-texts of a column, newest first, 20 a page. */
    private Object imageTextList(Req q) {
        User u = s.user(q);
        int column = num(q.get("id"), -1);
        List<Item> all = new ArrayList<>();
        for (Item it : s.items) {
            if (it.type == Feed.PICTURE_TEXT && it.owner.company == u.company && it.columnId == column) all.add(0, it);
        }
        List<Object> out = new ArrayList<>();
        for (Item it : page(all, q, 20)) {
            out.add(map("id", it.id, "title", it.title,
                    "date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(it.date * 1000), "state", it.state,
                    "desc", it.isPublish == 1 ? "已发布" : "未发布", "number", it.photos.size(), "photo", cover(it)));
        }
        return ok(out);
    }

    /** JSON as image_text_add plus id, photos with id (0 = new): the item's texts and pictures become these. */
    private Object imageTextEdit(Req q) {
        Item it = item(s.user(q), q.get("id"));
        Feed.texts(it, q);
        it.interaction = num(q.get("type"), it.interaction);
        List<Photo> photos = new ArrayList<>();
        List<String> pics = new ArrayList<>();
        int next = nextPhoto();
        for (JsonElement e : q.json.getAsJsonArray("photos")) {
            JsonObject o = e.getAsJsonObject();
            int id = o.has("id") ? o.get("id").getAsInt() : 0;
            Photo p = null;
            for (Photo old : it.photos) if (id != 0 && old.id == id) p = old;
            if (p == null) {
                if (id != 0) throw fail(400, "图片不存在");
                p = new Photo();
                p.id = next++;
                String path = o.has("photo") && !o.get("photo").isJsonNull() ? o.get("photo").getAsString() : "";
                if (!path.isEmpty()) pics.add("" + p.id);
            }
            p.content = o.has("summary") && !o.get("summary").isJsonNull() ? o.get("summary").getAsString() : "";
            photos.add(p);
        }
        it.photos.clear();
        it.photos.addAll(photos);
        if (!pics.isEmpty()) it.state = 0;
        return ok("修改成功", map("sourceid", it.id, "pics", String.join(",", pics)));
    }

    /** Removes one picture (img_id) of an item (id). */
    private Object imageDel(Req q) {
        Item it = item(s.user(q), q.get("id"));
        if (!it.photos.removeIf(p -> String.valueOf(p.id).equals(q.get("img_id")))) throw fail(400, "图片不存在");
        return ok("删除成功", map());
    }

    private Object imageTextDel(Req q) {
        s.items.remove(item(s.user(q), q.get("id")));
        return ok("删除成功", map());
    }

    /** The user's own picture-texts, newest first, 10 a page, with their total. */
    private Object myPhotoList(Req q) {
        User u = s.user(q);
        List<Item> all = new ArrayList<>();
        for (Item it : s.items) if (it.type == Feed.PICTURE_TEXT && it.owner == u) all.add(0, it);
        List<Object> list = new ArrayList<>();
        for (Item it : page(all, q, 10)) {
            list.add(map("sourceid", it.id, "title", it.title, "state", it.state, "photo", cover(it)));
        }
        return ok(map("total", all.size(), "list", list));
    }

    /** Deletes the user's own items of a type (1 picture-text, 2 video, 3 live) listed in sourceid "1,2". */
    private Object deleteSource(Req q) {
        User u = s.user(q);
        int type = num(q.get("type"), 0);
        List<String> ids = Arrays.asList(q.get("sourceid").split(","));
        if (!s.items.removeIf(it -> it.owner == u && it.type == type && ids.contains(String.valueOf(it.id)))) {
            throw fail(400, "内容不存在");
        }
        return ok("删除成功", map());
    }

    // ---- helpers ----

    /** An item of the user's company; 400 when there is none with that id. */
    private Item item(User u, String id) {
        for (Item it : s.items) {
            if (String.valueOf(it.id).equals(id) && it.owner.company == u.company) return it;
        }
        throw fail(400, "内容不存在");
    }

    /** The first uploaded picture of an item, or "". */
    private static String cover(Item it) {
        for (Photo p : it.photos) if (!p.source.isEmpty()) return p.source;
        return "";
    }

    /** A picture id no picture has yet. */
    private int nextPhoto() {
        int max = 0;
        for (Item it : s.items) for (Photo p : it.photos) max = Math.max(max, p.id);
        return max + 1;
    }

    private static int num(String v, int dflt) { return v.matches("-?\\d+") ? Integer.parseInt(v) : dflt; }

    private static <T> List<T> page(List<T> all, Req q, int size) {
        int page = num(q.get("page"), 1);
        int from = Math.min(all.size(), Math.max(page - 1, 0) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }
}
