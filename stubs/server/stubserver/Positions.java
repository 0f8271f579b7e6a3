// Stand-in for the app's own server (the real one is not to be had): the company's positions.
package stubserver;

import static stubserver.Server.map;
import static stubserver.Server.ok;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.Server.Req;
import stubserver.Server.User;

/**
 * Positions of a company's devices: add_position.php (MyLocationService, one entry per device, moved by
 * each new fix) and list_position.php (LocationFragment: the user's company's positions).
 */
class Positions {
    private final Server s;
    private final List<Map<String, Object>> positions = new ArrayList<>();

    Positions(Server s) { this.s = s; }

    void install() {
        s.api("add_position.php", this::add);
        s.api("list_position.php", this::list);
    }

    /** sessionid, imei, model, location, latitude, longitude → {id}. */
    private Object add(Req q) {
        User u = s.user(q);
        Map<String, Object> p = null;
        for (Map<String, Object> o : positions) {
            if (o.get("companyid").equals(u.company.id) && o.get("imei").equals(q.get("imei"))) p = o;
        }
        if (p == null) {
            p = map("id", "" + (positions.size() + 1), "companyid", u.company.id, "imei", q.get("imei"));
            positions.add(p);
        }
        p.put("name", q.get("location"));
        p.put("model", q.get("model"));
        p.put("latitude", Double.parseDouble(q.get("latitude")));
        p.put("longitude", Double.parseDouble(q.get("longitude")));
        p.put("userid", "" + u.id);
        p.put("date", System.currentTimeMillis() / 1000);
        return ok("添加成功", map("id", p.get("id")));
    }

    private Object list(Req q) {
        User u = s.user(q);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : positions) if (p.get("companyid").equals(u.company.id)) out.add(p);
        return ok(out);
    }
}
