// Stand-in for the app's API server (ApiManager.URL, index.php?...&a=<action>) and its SMS/voice code
// gateway (prints "<phone> <code>"). Reached as an HTTP proxy; data from stubs/api/apistub/data.json.
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import javax.imageio.ImageIO;

public class ApiServer {

    private static final String DATA_FILE = "stubs/api/apistub/data.json";
    private static final String SALT = "SIGNATURE_SALT_PLACEHOLDER";
    private static final long CODE_MILLIS = 5 * 60 * 1000;
    private static final int PAGE_SIZE = 10;
    private static final String NONE = "暂无";
    private static final int[] COLORS = {0x4CAF50, 0x2196F3, 0xFF9800, 0x9C27B0, 0xF44336, 0x009688};

    private final HttpServer mServer;
    private final JSONObject mData;
    private final JSONArray mAccounts;
    private final JSONArray mCompanies;
    private final Map<String, String[]> mCodes = new HashMap<>();
    private final Map<String, byte[]> mPictures = new HashMap<>();
    private final List<String> mFeedbacks = new ArrayList<>();
    private final Random mRandom = new Random();

    private ApiServer(int port) throws IOException, JSONException {
        mData = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
        mAccounts = mData.getJSONArray("accounts");
        mCompanies = mData.getJSONArray("companies");
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public static ApiServer start(int port) throws IOException, JSONException {
        return new ApiServer(port);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** The feedbacks received, "<customer_id>: <text>". */
    public List<String> getFeedbacks() {
        return mFeedbacks;
    }

    public void stop() {
        mServer.stop(0);
    }

    public static void main(String[] args) throws Exception {
        ApiServer server = start(Integer.parseInt(args[0]));
        System.err.println("API stand-in on port " + server.getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath();
            if (path.startsWith("/pic/") || path.startsWith("/avatar/")) {
                body = path.startsWith("/pic/") ? placeholder(path) : mPictures.get(path);
                type = path.startsWith("/pic/") ? "image/png" : "image/jpeg";
                if (body == null) {
                    status = 404;
                    body = new byte[0];
                }
            } else {
                String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
                Map<String, String> params = parseForm(new String(readAll(exchange), StandardCharsets.UTF_8));
                JSONObject answer;
                if (!sig(params).equals(params.get("sig"))) {
                    answer = result(99, null);
                } else {
                    answer = call(parseForm(uri.getRawQuery()).get("a"), params, host);
                }
                body = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        return exchange.getRequestBody().readAllBytes();
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> map = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return map;
        }
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            String key = i < 0 ? pair : pair.substring(0, i);
            String value = i < 0 ? "" : pair.substring(i + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    /** The signature as ApiManager.encryptParams makes it. */
    private static String sig(Map<String, String> params) throws Exception {
        List<String> entries = new ArrayList<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (!entry.getKey().equals("sig")) {
                entries.add(entry.getKey() + "=" + entry.getValue());
            }
        }
        entries.sort(null);
        String code = String.join("&", entries) + "&" + SALT;
        byte[] md5 = MessageDigest.getInstance("MD5").digest(code.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, md5));
    }

    private byte[] placeholder(String path) throws IOException {
        byte[] png = mPictures.get(path);
        if (png == null) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int color = COLORS[Math.floorMod(path.hashCode(), COLORS.length)];
            for (int x = 0; x < 64; x++) {
                for (int y = 0; y < 64; y++) {
                    image.setRGB(x, y, color);
                }
            }
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ImageIO.write(image, "png", bos);
            png = bos.toByteArray();
            mPictures.put(path, png);
        }
        return png;
    }

    private static JSONObject result(int code, Object data) throws JSONException {
        JSONObject result = new JSONObject().put("code", code);
        if (data != null) {
            result.put("data", data);
        }
        return result;
    }

    private JSONObject call(String action, Map<String, String> p, String host) throws JSONException {
        JSONObject me = find(mAccounts, "id", p.get("customer_id"));
        JSONObject company = find(mCompanies, "customer_id", p.get("customer_id"));
        int page = p.containsKey("page") ? Integer.parseInt(p.get("page")) : 1;
        switch (String.valueOf(action)) {
            case "Login": {
                JSONObject account = find(mAccounts, "phone", p.get("phone"));
                if (account == null) {
                    return result(2, null);
                }
                if (!account.getString("password").equals(p.get("password"))) {
                    return result(1, null);
                }
                return result(0, copy(account, "id", "phone", "login_type", "staff_unid", "nicename", "avatar", "sex")
                        .put("password", account.getString("im_password")));
            }
            case "Mine":
                if (me == null) {
                    return result(1, null);
                }
                return result(0, copy(me, "id", "phone", "login_type", "nicename", "avatar", "sex", "ali_account",
                        "ali_username", "add_flag").put("password", me.getString("im_password")));
            case "VerificationCode3": {
                String phone = String.valueOf(p.get("phone"));
                if (!phone.matches("1\\d{10}")) {
                    return result(1, null);
                }
                String code = String.format("%06d", mRandom.nextInt(1000000));
                mCodes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis() + CODE_MILLIS)});
                System.out.println(phone + " " + code);
                return result(0, null);
            }
            case "CheckPhone":
                return result(checkCode(p.get("phone"), p.get("code")), null);
            case "BindAli": {
                if (me == null) {
                    return result(1, null);
                }
                int check = checkCode(me.getString("phone"), p.get("code"));
                if (check != 0) {
                    return result(check + 1, null);
                }
                if (isEmpty(p.get("customer_ali")) || isEmpty(p.get("customer_ali_name"))) {
                    return result(1, null);
                }
                me.put("ali_account", p.get("customer_ali")).put("ali_username", p.get("customer_ali_name"));
                return result(0, null);
            }
            case "CheckAli":
                return result(me != null && !me.getString("ali_account").isEmpty() ? 0 : 1, null);
            case "RetrievePassword": {
                JSONObject account = find(mAccounts, "phone", p.get("phone"));
                if (account == null) {
                    return result(5, null);
                }
                int check = checkCode(p.get("phone"), p.get("code"));
                if (check != 0) {
                    return result(check == 2 ? 3 : 4, null);
                }
                if (!String.valueOf(p.get("password")).equals(p.get("re_password"))) {
                    return result(6, null);
                }
                if (isEmpty(p.get("password"))) {
                    return result(1, null);
                }
                account.put("password", p.get("password"));
                return result(0, null);
            }
            case "ChangePwd": {
                JSONObject account = find(mAccounts, "phone", p.get("phone"));
                if (account == null) {
                    return result(2, null);
                }
                if (isEmpty(p.get("new_password"))) {
                    return result(1, null);
                }
                account.put("password", p.get("new_password"));
                return result(0, null);
            }
            case "UpdateUsernicename": {
                JSONObject other = find(mAccounts, "nicename", p.get("nicename"));
                if (me == null || isEmpty(p.get("nicename")) || (other != null && other != me)) {
                    return result(1, null);
                }
                me.put("nicename", p.get("nicename"));
                return result(0, null);
            }
            case "UpdateUserSex":
                if (me == null || isEmpty(p.get("sex"))) {
                    return result(1, null);
                }
                me.put("sex", p.get("sex"));
                return result(0, null);
            case "UpdateUserPic": {
                if (me == null || isEmpty(p.get("avatar"))) {
                    return result(1, null);
                }
                String path = "/avatar/" + me.getString("id") + "-" + mPictures.size() + ".jpg";
                mPictures.put(path, Base64.getMimeDecoder().decode(p.get("avatar")));
                me.put("avatar", "http://" + host + path);
                return result(0, new JSONObject().put("avatar", me.getString("avatar")));
            }
            case "UpdateFeedback":
                if (me == null || isEmpty(p.get("feedback"))) {
                    return result(1, null);
                }
                mFeedbacks.add(me.getString("id") + ": " + p.get("feedback"));
                return result(0, null);
            case "GetStoryList": {
                List<JSONObject> stories = list(mData.getJSONArray("stories"));
                stories.sort(Comparator.comparing((JSONObject s) -> s.optString("time")).reversed());
                JSONArray data = new JSONArray();
                for (JSONObject story : page(stories, page)) {
                    data.put(new JSONObject().put("story_id", story.getInt("id"))
                            .put("story_image", story.getString("image"))
                            .put("story_title", story.getString("title"))
                            .put("create_time", story.getString("time"))
                            .put("story_browse", story.getInt("browse")));
                }
                return result(0, data);
            }
            case "GetStoryDetail": {
                JSONObject story = find(mData.getJSONArray("stories"), "id", p.get("story_id"));
                if (story == null) {
                    return result(1, null);
                }
                story.put("browse", story.getInt("browse") + 1);
                return result(0, new JSONObject().put("story_title", story.getString("title"))
                        .put("create_time", story.getString("time")).put("story_info", story.getString("info")));
            }
            case "CompanyList": {
                String keyword = p.get("keyword");
                if (!isEmpty(keyword)) {
                    addSearch(p.get("customer_id"), 0, keyword);
                }
                JSONArray data = new JSONArray();
                for (JSONObject c : page(companies(p.get("customer_id"), 1, p.get("sort"), keyword), page)) {
                    data.put(companyItem(c));
                }
                return result(0, data);
            }
            case "CheckCompanyList": {
                JSONArray data = new JSONArray();
                for (JSONObject c : page(companies(p.get("customer_id"), 0, p.get("sort"), null), page)) {
                    data.put(copy(c, "company_id", "customer_id", "logo", "fullname", "createtime"));
                }
                return result(0, data);
            }
            case "GetCheckCompanyDetail":
                if (company == null) {
                    return result(1, null);
                }
                return result(0, copy(company, "logo", "fullname", "name", "industry_tags_name", "staff_members",
                        "financing_stage", "url", "province", "city", "area", "type_name", "license"));
            case "CheckCompany":
                if (company == null || company.getInt("status") != 0) {
                    return result(1, null);
                }
                company.put("status", "1".equals(p.get("status")) ? 1 : 2);
                return result(0, null);
            case "GetCompanyDetail": {
                if (company == null) {
                    return result(1, null);
                }
                JSONObject owner = find(mAccounts, "id", company.getString("owner"));
                JSONObject info = copy(company, "customer_id", "company_id", "logo", "fullname", "createtime",
                        "contact_name", "contact_phone", "money", "license")
                        .put("saler", owner == null ? NONE : owner.getString("nicename"));
                List<JSONObject> recharges = recharges(company);
                JSONObject last = recharges.isEmpty() ? null : recharges.get(0);
                JSONObject xiao = new JSONObject().put("total_money", money(sum(company, null)))
                        .put("month_money", money(sum(company, YearMonth.now().toString())))
                        .put("new_money", money(last == null ? 0 : last.getDouble("price")))
                        .put("new_createtime", last == null ? NONE : last.getString("time"))
                        .put("xiao_time", orNone(xiaoTime(company)));
                JSONArray positions = new JSONArray();
                for (JSONObject position : list(company.getJSONArray("positions"))) {
                    positions.put(copy(position, "look_integral", "experience", "education", "province", "city", "salary")
                            .put("position_id", position.getInt("id")).put("position_name", position.getString("name")));
                }
                return result(0, new JSONObject().put("info", info).put("xiao", xiao).put("position", positions));
            }
            case "GetXiaoData": {
                if (company == null) {
                    return result(1, null);
                }
                JSONArray all = new JSONArray();
                for (JSONObject recharge : page(recharges(company), page)) {
                    all.put(new JSONObject().put("month", recharge.getString("time").substring(0, 7))
                            .put("createtime", recharge.getString("time"))
                            .put("total_price", money(recharge.getDouble("price"))));
                }
                Map<String, Double> months = new TreeMap<>();
                for (JSONObject recharge : recharges(company)) {
                    months.merge(recharge.getString("time").substring(0, 7), recharge.getDouble("price"), Double::sum);
                }
                JSONObject data = new JSONObject().put("all", all);
                points(data, "jiedian", months, true);
                if (page != 1) {
                    data.put("jiedian", new JSONArray());
                }
                return result(0, data);
            }
            case "GetSearchList": {
                JSONArray data = new JSONArray();
                List<JSONObject> searches = list(mData.getJSONArray("searches"));
                for (int i = searches.size() - 1; i >= 0; i--) {
                    JSONObject search = searches.get(i);
                    if (search.getString("customer_id").equals(p.get("customer_id"))
                            && search.getString("type").equals(p.get("type"))) {
                        data.put(new JSONObject().put("search_id", search.getInt("id"))
                                .put("search_keyword", search.getString("keyword")));
                    }
                }
                return result(0, data);
            }
            case "DeleteSearch": {
                JSONArray searches = mData.getJSONArray("searches");
                boolean done = isEmpty(p.get("search_id"));
                for (int i = searches.length() - 1; i >= 0; i--) {
                    JSONObject search = searches.getJSONObject(i);
                    if (search.getString("customer_id").equals(p.get("customer_id"))
                            && search.getString("type").equals(p.get("type"))
                            && (isEmpty(p.get("search_id")) || search.getString("id").equals(p.get("search_id")))) {
                        searches.remove(i);
                        done = true;
                    }
                }
                return result(done ? 0 : 1, null);
            }
            case "StaffList": {
                if (me == null) {
                    return result(1, null);
                }
                List<JSONObject> staff = new ArrayList<>();
                if ("1".equals(p.get("star"))) {
                    for (JSONObject account : list(mAccounts)) {
                        if (starred(me, account.getString("id"))) {
                            staff.add(account);
                        }
                    }
                    return result(0, staffItems(page(staff, page), null));
                }
                String keyword = p.get("keyword");
                if (!isEmpty(keyword)) {
                    addSearch(me.getString("id"), 1, keyword);
                }
                for (JSONObject account : list(mAccounts)) {
                    if (account.getString("superior").equals(me.getString("id")) && (isEmpty(keyword)
                            || account.getString("nicename").contains(keyword) || account.getString("staff_unid").contains(keyword))) {
                        staff.add(account);
                    }
                }
                String sort = String.valueOf(p.get("sort"));
                String month = sort.equals("1") ? YearMonth.now().toString() : null;
                if (!sort.equals("0")) {
                    Comparator<JSONObject> bySigned = Comparator.comparingInt(a -> signed(a.optString("id"), month));
                    staff.sort(sort.equals("3") ? bySigned : bySigned.reversed());
                }
                JSONArray up = new JSONArray();
                JSONObject superior = find(mAccounts, "id", me.getString("superior"));
                if (superior != null) {
                    up.put(copy(superior, "id", "avatar", "nicename", "staff_unid"));
                }
                return result(0, new JSONObject().put("up_list", up).put("down_list", staffItems(page(staff, page), month)));
            }
            case "StaffDetail": {
                JSONObject staff = find(mAccounts, "id", p.get("staff_id"));
                if (me == null || staff == null) {
                    return result(1, null);
                }
                return result(0, new JSONObject().put("staff_image", staff.getString("avatar"))
                        .put("staff_nicename", staff.getString("nicename")).put("staff_unid", staff.getString("staff_unid"))
                        .put("star", starred(me, staff.getString("id")) ? 1 : 0));
            }
            case "SetStar": {
                JSONObject staff = find(mAccounts, "id", p.get("staff_id"));
                if (me == null || staff == null) {
                    return result(1, null);
                }
                JSONArray stars = me.getJSONArray("stars");
                if (starred(me, staff.getString("id"))) {
                    for (int i = stars.length() - 1; i >= 0; i--) {
                        if (stars.getString(i).equals(staff.getString("id"))) {
                            stars.remove(i);
                        }
                    }
                } else {
                    stars.put(staff.getInt("id"));
                }
                return result(0, null);
            }
            case "AddStaff": {
                if (me == null || me.getInt("add_flag") != 1) {
                    return result(1, null);
                }
                if (find(mAccounts, "phone", p.get("staff_phone")) != null) {
                    return result(2, null);
                }
                if (!String.valueOf(p.get("staff_phone")).matches("1\\d{10}") || isEmpty(p.get("staff_nicename"))
                        || isEmpty(p.get("staff_pass"))) {
                    return result(3, null);
                }
                int id = 0;
                int unid = 0;
                for (JSONObject account : list(mAccounts)) {
                    id = Math.max(id, account.getInt("id"));
                    unid = Math.max(unid, Integer.parseInt(account.getString("staff_unid")));
                }
                for (JSONObject c : list(mCompanies)) {
                    id = Math.max(id, c.getInt("customer_id"));
                }
                mAccounts.put(new JSONObject().put("id", id + 1).put("phone", p.get("staff_phone"))
                        .put("password", p.get("staff_pass")).put("im_password", "im" + (unid + 1))
                        .put("login_type", "4").put("staff_unid", String.valueOf(unid + 1))
                        .put("nicename", p.get("staff_nicename")).put("avatar", "http://" + host + "/pic/avatar" + (id + 1) + ".png")
                        .put("sex", "保密").put("superior", me.getInt("id")).put("add_flag", 0)
                        .put("ali_account", "").put("ali_username", "").put("stars", new JSONArray()));
                return result(0, String.valueOf(unid + 1));
            }
            case "MsgList": {
                JSONArray data = new JSONArray();
                for (String id : String.valueOf(p.get("customer_ids")).split(",")) {
                    id = id.trim();
                    JSONObject account = find(mAccounts, "id", id);
                    JSONObject c = find(mCompanies, "customer_id", id);
                    if (account != null) {
                        data.put(copy(account, "id", "nicename", "avatar", "login_type")
                                .put("flag", me != null && me.getString("superior").equals(id) ? 1 : 0));
                    } else if (c != null) {
                        data.put(new JSONObject().put("id", c.getInt("customer_id")).put("nicename", c.getString("fullname"))
                                .put("avatar", c.getString("logo")).put("login_type", "1").put("flag", 0));
                    }
                }
                return result(0, data);
            }
            case "GetTicheng": {
                if (me == null) {
                    return result(1, null);
                }
                JSONArray list = new JSONArray();
                for (JSONObject commission : page(commissions(me.getString("id")), page)) {
                    JSONObject c = commission.getJSONObject("company");
                    list.put(copy(c, "logo", "fullname", "contact_phone")
                            .put("total_price", commission.getDouble("price")).put("money", commission.getDouble("money"))
                            .put("type", commission.getString("type")).put("create_time", commission.getString("time")));
                }
                return result(0, new JSONObject().put("money1", money(withdrawable(me))).put("money2", money(frozen(me)))
                        .put("list", list));
            }
            case "Tixian": {
                if (me == null) {
                    return result(1, null);
                }
                int check = checkCode(me.getString("phone"), p.get("code"));
                if (check != 0) {
                    return result(check + 1, null);
                }
                double amount;
                try {
                    amount = Double.parseDouble(p.get("money"));
                } catch (RuntimeException e) {
                    return result(1, null);
                }
                if (amount <= 0 || Math.round(amount * 100) > Math.round(withdrawable(me) * 100)
                        || me.getString("ali_account").isEmpty()) {
                    return result(1, null);
                }
                mData.getJSONArray("withdrawals").put(new JSONObject().put("customer_id", me.getInt("id"))
                        .put("time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")))
                        .put("ali_account", me.getString("ali_account")).put("money", amount).put("status", "处理中"));
                return result(0, null);
            }
            case "TixianList": {
                if (me == null) {
                    return result(1, null);
                }
                List<JSONObject> withdrawals = withdrawals(me.getString("id"));
                withdrawals.sort(Comparator.comparing((JSONObject w) -> w.optString("time")).reversed());
                JSONArray data = new JSONArray();
                for (JSONObject w : page(withdrawals, page)) {
                    data.put(copy(w, "ali_account", "status").put("create_time", w.getString("time"))
                            .put("money", money(w.getDouble("money"))));
                }
                return result(0, data);
            }
            case "GetYeji": {
                if (me == null) {
                    return result(1, null);
                }
                YearMonth lastMonth = yearMonth(p.get("time1"));
                int lastYear = Integer.parseInt(p.get("time2").trim());
                Map<String, Double> months = new TreeMap<>();
                Map<String, Double> years = new TreeMap<>();
                for (int i = 5; i >= 0; i--) {
                    months.put(lastMonth.minusMonths(i).toString(), 0.0);
                }
                for (int i = 2; i >= 0; i--) {
                    years.put(String.valueOf(lastYear - i), 0.0);
                }
                for (JSONObject commission : commissions(me.getString("id"))) {
                    String time = commission.getString("time");
                    months.computeIfPresent(time.substring(0, 7), (k, v) -> v + commission.optDouble("money"));
                    years.computeIfPresent(time.substring(0, 4), (k, v) -> v + commission.optDouble("money"));
                }
                JSONObject data = new JSONObject();
                points(data, "month_jiedian", months, true);
                points(data, "year_jiedian", years, false);
                String month = yearMonth(p.get("time3")).toString();
                String year = p.get("time4").trim();
                return result(0, data.put("customer_count", signed(me.getString("id"), null))
                        .put("customer_month_count", signed(me.getString("id"), month))
                        .put("customer_year_count", signed(me.getString("id"), year)));
            }
            default:
                return result(98, null);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static String orNone(String time) {
        return time.isEmpty() ? NONE : time;
    }

    private static YearMonth yearMonth(String text) {
        String[] parts = text.trim().split("-");
        return YearMonth.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (JSONObject item : list(array)) {
            if (item.optString(key).equals(value)) {
                return item;
            }
        }
        return null;
    }

    private static JSONObject copy(JSONObject from, String... keys) throws JSONException {
        JSONObject to = new JSONObject();
        for (String key : keys) {
            to.put(key, from.get(key));
        }
        return to;
    }

    private static <T> List<T> page(List<T> list, int page) {
        int from = Math.max(page - 1, 0) * PAGE_SIZE;
        return from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(from + PAGE_SIZE, list.size()));
    }

    /** 0 right, 1 no code asked for, 2 wrong, 3 expired. */
    private int checkCode(String phone, String code) {
        String[] sent = mCodes.get(phone);
        if (sent == null) {
            return 1;
        }
        if (System.currentTimeMillis() > Long.parseLong(sent[1])) {
            return 3;
        }
        return sent[0].equals(code) ? 0 : 2;
    }

    private void addSearch(String customerId, int type, String keyword) throws JSONException {
        JSONArray searches = mData.getJSONArray("searches");
        int id = 0;
        for (int i = searches.length() - 1; i >= 0; i--) {
            JSONObject search = searches.getJSONObject(i);
            id = Math.max(id, search.getInt("id"));
            if (search.getString("customer_id").equals(customerId) && search.getInt("type") == type
                    && search.getString("keyword").equals(keyword)) {
                searches.remove(i);
            }
        }
        searches.put(new JSONObject().put("id", id + 1).put("customer_id", Integer.parseInt(customerId))
                .put("type", type).put("keyword", keyword));
    }

    private static boolean starred(JSONObject me, String id) throws JSONException {
        JSONArray stars = me.getJSONArray("stars");
        for (int i = 0; i < stars.length(); i++) {
            if (stars.getString(i).equals(id)) {
                return true;
            }
        }
        return false;
    }

    /** Reviewed companies signed by that account, all of them or those whose createtime starts with prefix. */
    private int signed(String id, String prefix) {
        int count = 0;
        for (int i = 0; i < mCompanies.length(); i++) {
            JSONObject c = mCompanies.optJSONObject(i);
            if (c.optString("owner").equals(id) && c.optInt("status") == 1
                    && (prefix == null || c.optString("createtime").startsWith(prefix))) {
                count++;
            }
        }
        return count;
    }

    private JSONArray staffItems(List<JSONObject> staff, String month) throws JSONException {
        JSONArray items = new JSONArray();
        for (JSONObject account : staff) {
            items.put(new JSONObject().put("staff_id", account.getInt("id")).put("staff_nicename", account.getString("nicename"))
                    .put("staff_image", account.getString("avatar")).put("staff_unid", account.getString("staff_unid"))
                    .put("yue_count", signed(account.getString("id"), month)));
        }
        return items;
    }

    /** sort 0 default, 1 recent consumption, 2 newest; 3 all, 4 paying, 5 not paying (category_array). */
    private List<JSONObject> companies(String owner, int status, String sort, String keyword) throws JSONException {
        List<JSONObject> companies = new ArrayList<>();
        for (JSONObject c : list(mCompanies)) {
            double total = sum(c, null);
            if (c.getString("owner").equals(owner) && c.getInt("status") == status
                    && (isEmpty(keyword) || c.getString("fullname").contains(keyword))
                    && !("4".equals(sort) && total == 0) && !("5".equals(sort) && total > 0)) {
                companies.add(c);
            }
        }
        if ("1".equals(sort)) {
            companies.sort(Comparator.comparing((JSONObject c) -> xiaoTime(c)).reversed());
        } else if ("2".equals(sort)) {
            companies.sort(Comparator.comparing((JSONObject c) -> c.optString("createtime")).reversed());
        }
        return companies;
    }

    private JSONObject companyItem(JSONObject c) throws JSONException {
        int totalIntegral = (int) Math.round(sum(c, null) * mData.getDouble("integral_per_yuan"));
        int used = 0;
        int paid = 0;
        for (JSONObject position : list(c.getJSONArray("positions"))) {
            used += position.getInt("look_integral");
            paid += position.getInt("look_integral") > 0 ? 1 : 0;
        }
        return copy(c, "company_id", "customer_id", "logo", "fullname", "createtime", "contact_name", "contact_phone")
                .put("xiao_count", paid).put("integral", totalIntegral - used)
                .put("position_count", c.getJSONArray("positions").length()).put("xiao_time", orNone(xiaoTime(c)))
                .put("total_money", money(sum(c, null))).put("month_money", money(sum(c, YearMonth.now().toString())))
                .put("total_integral", totalIntegral);
    }

    /** Time of the last paid position, "" when none. */
    private static String xiaoTime(JSONObject c) {
        String time = "";
        JSONArray positions = c.optJSONArray("positions");
        for (int i = 0; i < positions.length(); i++) {
            JSONObject position = positions.optJSONObject(i);
            if (position.optInt("look_integral") > 0 && position.optString("time").compareTo(time) > 0) {
                time = position.optString("time");
            }
        }
        return time;
    }

    /** Recharges, newest first. */
    private static List<JSONObject> recharges(JSONObject c) throws JSONException {
        List<JSONObject> recharges = list(c.getJSONArray("recharges"));
        recharges.sort(Comparator.comparing((JSONObject r) -> r.optString("time")).reversed());
        return recharges;
    }

    private static double sum(JSONObject c, String prefix) throws JSONException {
        double sum = 0;
        for (JSONObject recharge : list(c.getJSONArray("recharges"))) {
            if (prefix == null || recharge.getString("time").startsWith(prefix)) {
                sum += recharge.getDouble("price");
            }
        }
        return sum;
    }

    /** Points {year, month?, money} in key order, with their max and min. */
    private static void points(JSONObject data, String name, Map<String, Double> values, boolean withMonth)
            throws JSONException {
        JSONArray points = new JSONArray();
        double max = values.isEmpty() ? 0 : Double.NEGATIVE_INFINITY;
        double min = values.isEmpty() ? 0 : Double.POSITIVE_INFINITY;
        for (Map.Entry<String, Double> entry : values.entrySet()) {
            double value = Math.round(entry.getValue() * 100) / 100.0;
            JSONObject point = new JSONObject().put("year", Integer.parseInt(entry.getKey().substring(0, 4))).put("money", value);
            if (withMonth) {
                point.put("month", Integer.parseInt(entry.getKey().substring(5, 7)));
            }
            points.put(point);
            max = Math.max(max, value);
            min = Math.min(min, value);
        }
        data.put(name, points).put(name + "_max", max).put(name + "_min", min);
    }

    /** One commission per recharge of the account's reviewed companies, newest first. */
    private List<JSONObject> commissions(String id) throws JSONException {
        List<JSONObject> commissions = new ArrayList<>();
        for (JSONObject c : list(mCompanies)) {
            if (c.getString("owner").equals(id) && c.getInt("status") == 1) {
                List<JSONObject> recharges = recharges(c);
                for (int i = 0; i < recharges.size(); i++) {
                    JSONObject recharge = recharges.get(i);
                    commissions.add(new JSONObject().put("company", c).put("time", recharge.getString("time"))
                            .put("price", recharge.getDouble("price"))
                            .put("money", Math.round(recharge.getDouble("price") * mData.getDouble("commission_rate") * 100) / 100.0)
                            .put("type", i == recharges.size() - 1 ? "首充" : "续费")
                            .put("frozen", recharge.optBoolean("frozen")));
                }
            }
        }
        commissions.sort(Comparator.comparing((JSONObject r) -> r.optString("time")).reversed());
        return commissions;
    }

    private List<JSONObject> withdrawals(String id) throws JSONException {
        List<JSONObject> withdrawals = new ArrayList<>();
        for (JSONObject w : list(mData.getJSONArray("withdrawals"))) {
            if (w.getString("customer_id").equals(id)) {
                withdrawals.add(0, w);
            }
        }
        return withdrawals;
    }

    private double frozen(JSONObject me) throws JSONException {
        double sum = 0;
        for (JSONObject commission : commissions(me.getString("id"))) {
            sum += commission.getBoolean("frozen") ? commission.getDouble("money") : 0;
        }
        return sum;
    }

    private double withdrawable(JSONObject me) throws JSONException {
        double sum = 0;
        for (JSONObject commission : commissions(me.getString("id"))) {
            sum += commission.getBoolean("frozen") ? 0 : commission.getDouble("money");
        }
        for (JSONObject w : withdrawals(me.getString("id"))) {
            sum -= w.getDouble("money");
        }
        return Math.round(sum * 100) / 100.0;
    }
}
