// Stand-in for the app's own server (the real one is not to be had): API.md "Accounts" and WeChat sign-in.
package stubserver;

import static stubserver.Server.fail;
import static stubserver.Server.map;
import static stubserver.Server.ok;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import stubserver.Server.Company;
import stubserver.Server.Raw;
import stubserver.Server.Req;
import stubserver.Server.User;

/**
 * Accounts, sessions, SMS codes, uploads of single files, the app version, and the stand-in for
 * WeChat's own two web APIs. A WeChat sign-in code names its WeChat user: "wxuser-&lt;name&gt;" gives
 * openid "openid-&lt;name&gt;", unionid "unionid-&lt;name&gt;" and nickname &lt;name&gt;.
 */
class Accounts {
    private final Server s;
    /** WeChat access tokens handed out -> the name of their WeChat user. */
    private final Map<String, String> wxTokens = new HashMap<>();

    Accounts(Server s) { this.s = s; }

    void install() {
        s.api("code", this::code);
        s.api("register.php", this::register);
        s.api("login.php", this::login);
        s.api("login_verify.php", q -> ok(result(s.user(q))));
        s.api("find_passwd.php", this::findPasswd);
        s.api("user_password_modify.php", this::passwordModify);
        s.api("user_info.php", this::userInfo);
        s.api("userinfo_modify.php", this::userInfoModify);
        s.api("file_upload.php", this::fileUpload);
        s.api("wx_login.php", this::wxLogin);
        s.api("wx_register.php", this::wxRegister);
        s.api("wx_bind.php", this::wxBind);
        s.api("wx_unbind.php", this::wxUnbind);
        s.api("version.php", this::version);
        s.route("/sns/oauth2/access_token", this::wxAccessToken);
        s.route("/sns/userinfo", this::wxUserInfo);
        s.route("/invite/", this::invite);
    }

    /** Issues a 6-digit code for the phone; no SMS gateway here, so it goes to the console. */
    private Object code(Req q) {
        String phone = q.get("phone");
        if (!phone.matches("1\\d{10}")) throw fail(400, "手机号码格式不正确");
        String code = String.format("%06d", s.random.nextInt(1000000));
        s.codes.put(phone, code);
        System.out.println("[短信] " + phone + " 的验证码: " + code);
        return ok("验证码已发送", map());
    }

    private void checkCode(String phone, String code) {
        if (!code.equals(s.codes.get(phone))) throw fail(400, "验证码错误");
    }

    /** Enterprise form (phone, password md5(md5()), token) or experience form (username, plain password, type). */
    private Object register(Req q) {
        boolean experience = !q.get("type").isEmpty();
        String phone = experience ? q.get("username") : q.get("phone");
        if (s.byPhone(phone) != null) throw fail(400, "手机号已注册");
        checkCode(phone, q.get("code"));
        String password = experience ? Server.md5(Server.md5(q.get("password"))) : q.get("password");
        return ok("注册成功", signIn(newUser(phone, password, s.company(q.get("token")))));
    }

    private User newUser(String phone, String password, Company company) {
        User u = new User();
        u.id = s.users.size() + 1;
        u.phone = u.username = u.nickname = phone;
        u.password = password;
        u.company = company;
        s.users.add(u);
        return u;
    }

    private Object login(Req q) {
        User u = s.byPhone(q.get("phone"));
        if (u == null) throw fail(400, "手机号未注册");
        if (!u.password.equals(q.get("password"))) throw fail(400, "密码错误");
        String token = q.get("token"); // a branded build sends its company's enterprise code
        if (!token.isEmpty() && !token.equals(u.company.code)) throw fail(400, "该账号不属于此企业");
        return ok("登录成功", signIn(u));
    }

    /** A new session (the previous one expires) and the login result. */
    private Map<String, Object> signIn(User u) {
        u.sessionid = Server.newId();
        return result(u);
    }

    /** The login result, as login, register, login_verify and the WeChat calls answer it. */
    private Map<String, Object> result(User u) {
        return map("userid", "" + u.id, "id", "" + u.id, "nickname", u.nickname, "username", u.username,
                "phone", u.phone, "token", u.company.code, "avatar", u.avatar, "sessionid", u.sessionid,
                "company", u.company.name, "companyid", u.company.id, "company_id", u.company.id);
    }

    private Object findPasswd(Req q) {
        User u = s.byPhone(q.get("phone"));
        if (u == null) throw fail(400, "手机号未注册");
        checkCode(u.phone, q.get("code"));
        if (!q.get("new").equals(q.get("confirm"))) throw fail(400, "两次输入的密码不一致");
        u.password = q.get("new");
        return ok("密码已重置", map());
    }

    private Object passwordModify(Req q) {
        User u = s.user(q);
        if (!u.password.equals(q.get("old"))) throw fail(400, "原密码错误");
        if (!q.get("new").equals(q.get("confirm"))) throw fail(400, "两次输入的密码不一致");
        u.password = q.get("new");
        return ok("修改成功", map());
    }

    private Object userInfo(Req q) {
        User u = s.user(q);
        Company c = u.company;
        return ok(map("nickname", u.nickname, "username", u.username, "avatar", u.avatar, "phone", u.phone,
                "isWeixinBind", u.openid.isEmpty() ? 0 : 1, "company", c.name, "companyid", c.id,
                "share", map("url", s.url(q, "/invite/" + c.id), "title", "邀请你加入" + c.name,
                        "summary", u.nickname + " 邀请你加入" + c.name + "，注册时填企业码 " + c.code,
                        "logo", s.url(q, "/img/company-" + c.id + ".png"))));
    }

    private Object userInfoModify(Req q) {
        User u = s.user(q);
        if (!q.get("nickname").isEmpty()) u.nickname = q.get("nickname");
        if (!q.get("avatar").isEmpty()) u.avatar = q.get("avatar");
        return ok("修改成功", result(u));
    }

    private Object fileUpload(Req q) throws Exception {
        Server.Part f = q.file("file");
        if (f == null) throw fail(400, "没有收到文件");
        return ok("上传成功", map("url", s.save(q, f)));
    }

    private Object wxLogin(Req q) {
        User u = s.byOpenid(q.get("openid"));
        if (u == null) throw fail(500, "该微信尚未绑定账号，请先绑定手机号");
        return ok("登录成功", signIn(u));
    }

    /** Links the WeChat user to the phone's account, or makes that account, and logs in. */
    private Object wxRegister(Req q) {
        String phone = q.get("phone");
        checkCode(phone, q.get("code"));
        User u = s.byPhone(phone);
        if (u == null) {
            u = newUser(phone, Server.newId(), s.company(q.get("token"))); // no password yet: find_passwd sets one
            if (!q.get("nick_name").isEmpty()) u.nickname = q.get("nick_name");
            u.avatar = q.get("photo");
        }
        u.openid = q.get("openid");
        return ok("绑定成功", signIn(u));
    }

    private Object wxBind(Req q) {
        User u = s.user(q);
        User other = s.byOpenid(q.get("openid"));
        if (other != null && other != u) throw fail(400, "该微信已绑定其他账号");
        u.openid = q.get("openid");
        return ok("绑定成功", map());
    }

    private Object wxUnbind(Req q) {
        s.user(q).openid = "";
        return ok("解绑成功", map());
    }

    /** The newest build the server knows; set by -Dstub.version, -Dstub.version_code, -Dstub.version_url. */
    private Object version(Req q) {
        return ok(map("version", System.getProperty("stub.version", "0.1"),
                "code", Integer.getInteger("stub.version_code", 1),
                "url", System.getProperty("stub.version_url", s.url(q, "/files/app.apk"))));
    }

    // ---- WeChat's web APIs (not wrapped in {code, status, ...}) ----

    private Object wxAccessToken(Req q) {
        String code = q.get("code");
        if (!code.matches("wxuser-.+")) return map("errcode", 40029, "errmsg", "invalid code");
        String name = code.substring("wxuser-".length()), token = Server.newId();
        wxTokens.put(token, name);
        return map("access_token", token, "expires_in", 7200, "openid", "openid-" + name,
                "scope", "snsapi_userinfo", "unionid", "unionid-" + name);
    }

    private Object wxUserInfo(Req q) throws Exception {
        String name = wxTokens.get(q.get("access_token"));
        if (name == null || !q.get("openid").equals("openid-" + name)) {
            return map("errcode", 40014, "errmsg", "invalid access_token");
        }
        return map("openid", "openid-" + name, "nickname", name, "unionid", "unionid-" + name,
                "headimgurl", s.url(q, "/img/wx-" + URLEncoder.encode(name, "UTF-8") + ".png"));
    }

    /** The page the user_info share url points at. */
    private Object invite(Req q) {
        for (Company c : s.companies.values()) {
            if (!q.path.equals("/invite/" + c.id)) continue;
            String html = "<html><head><meta charset=\"utf-8\"><title>邀请你加入" + c.name + "</title></head>"
                    + "<body><h3>邀请你加入" + c.name + "</h3>"
                    + "<p>注册时填企业码 <b>" + c.code + "</b> 即可加入。</p></body></html>";
            return new Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
        return Raw.text(404, "no such company");
    }
}
