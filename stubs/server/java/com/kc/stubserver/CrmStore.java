/*
 * Stand-in for the CRM server (test scope): the store behind CrmServer. It loads crm-seed.json, keeps
 * what the app sends (appointments added and deleted, visits with their uploads, offen flags, call
 * records with their recording files, customers added on the web page, SMS handed over for sending and
 * SMS templates) and computes each JSON answer
 * from the store and the request: search by the filter JSON ("query"), "keyword" or "q", paging by
 * "start", totals, and the contact history of each person from the stored calls and visits.
 */
package com.kc.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

class CrmStore {

    static final String TIME = "yyyy-MM-dd HH:mm:ss";
    /** Date texts the filters may carry; the first ones are what the app's date pickers write. */
    private static final String[] PATTERNS = {"yyyy年MM月dd日 HH:mm", "yyyy年MM月dd日", TIME, "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
    private static final String[] CALL_TYPES = {"", "呼入", "呼出", "未接来电", "未接去电"};
    private static final int PAGE = 20;
    private static final int TALK_PAGE = 100;

    /** A request the store can't serve; the server answers success:false with the message. */
    static class Refusal extends RuntimeException {
        Refusal(String msg) {
            super(msg);
        }
    }

    /** What is kept of an uploaded file part. */
    static class Upload {
        final String field;
        final String filename;
        final int size;

        Upload(String field, String filename, int size) {
            this.field = field;
            this.filename = filename;
            this.size = size;
        }
    }

    String host = "";
    final JsonObject user;
    final JsonObject hangupSms;
    final JsonObject menus;
    final JsonObject filters;
    final List<JsonObject> customers;
    final List<JsonObject> clues;
    final List<JsonObject> colleagues;
    final List<JsonObject> blacklist;
    final List<JsonObject> apps;
    final List<JsonObject> calls = new ArrayList<>();
    final List<JsonObject> appointments = new ArrayList<>();
    final List<JsonObject> talks = new ArrayList<>();
    final List<JsonObject> callFiles = new ArrayList<>();
    final List<JsonObject> smsMessages = new ArrayList<>();
    final List<JsonObject> smsTemplates = new ArrayList<>();
    private int seq = 1;

    CrmStore(Reader seed) {
        JsonObject root = JsonParser.parseReader(seed).getAsJsonObject();
        user = root.getAsJsonObject("user");
        hangupSms = root.getAsJsonObject("hangup_sms");
        menus = root.getAsJsonObject("menus");
        filters = root.getAsJsonObject("filters");
        customers = list(root.getAsJsonArray("customers"));
        clues = list(root.getAsJsonArray("clues"));
        colleagues = list(root.getAsJsonArray("colleagues"));
        blacklist = list(root.getAsJsonArray("blacklist"));
        apps = list(root.getAsJsonArray("apps"));
        for (JsonObject clue : clues) {
            clue.addProperty("createtime", when(str(clue, "createtime")));
        }
        for (JsonObject colleague : colleagues) {
            colleague.addProperty("join_date", when(str(colleague, "join_date")));
        }
        for (JsonObject call : list(root.getAsJsonArray("calls"))) {
            call.addProperty("calltime", when(str(call, "calltime")));
            calls.add(fillCall(call));
        }
        for (JsonObject appo : list(root.getAsJsonArray("appointments"))) {
            appo.addProperty("rv_id", String.valueOf(seq++));
            appo.addProperty("rv_createtime", when(str(appo, "rv_createtime")));
            appo.addProperty("rv_expirytime", when(str(appo, "rv_expirytime")));
            appo.addProperty("name", nameFor(str(appo, "dataid"), str(appo, "rv_phonenumber")));
            appointments.add(appo);
        }
    }

    /**
     * The JSON interfaces by path; null for a path that is none of them.
     */
    JsonObject answer(String path, Map<String, String> p, List<Upload> uploads) {
        switch (path) {
            case "/api/common/search":
                return search(p);
            case "/api/common/filter":
                return filter(need(p, "k"));
            case "/api/common/bespeak":
                return bespeak(p);
            case "/api/common/blacklist":
                return blacklist(p);
            case "/api/common/userinfo":
            case "/api/desk/call_info_detail":
                return userInfo(need(p, "phonenumbers"));
            case "/api/dfzs/filter_clue":
                return filter("clue");
            case "/api/dfzs/filter_newclue":
                return filter("newclue");
            case "/api/dfzs/search_clue":
                return searchClues(p, false);
            case "/api/dfzs/search_newclue":
                return searchClues(p, true);
            case "/api/callrecord/customer_filter_total":
                return customerTotals();
            case "/api/talk":
                return talk(p, uploads);
            case "/api/talk/menu":
                return menu(need(p, "group"));
            case "/api/talk/search_clue":
                if (!"customer".equals(need(p, "k"))) {
                    throw new Refusal("未知的 k: " + p.get("k"));
                }
                return searchCustomers(p, TALK_PAGE);
            case "/api/desk/app_list":
                return ok("", withHost(toArray(apps)));
            case "/api/desk/app_offen_set":
                return setOffen(need(p, "appapkname"), Integer.parseInt(need(p, "offen")));
            case "/api/desk/hangup_sms":
                return ok("", hangupSms);
            case "/api/desk/call_record":
                return addCall(p);
            case "/api/desk/call_file":
                return addCallFile(need(p, "callid"), uploads);
            case "/api/desk/sms_send":
                return addSms(need(p, "messages"), opt(p, "sendtime"));
            case "/api/desk/sms_template":
                return addSmsTemplate(need(p, "content"));
            default:
                return null;
        }
    }

    // ---- search ----

    private JsonObject search(Map<String, String> p) {
        String k = need(p, "k");
        switch (k) {
            case "call": {
                JsonObject query = query(p);
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject call : callsNewestFirst()) {
                    if (matches(call, query, "name", "phonenumber", "organization")) {
                        rows.add(call);
                    }
                }
                return page(rows, p.get("start"), PAGE);
            }
            case "customer":
                return searchCustomers(p, PAGE);
            case "colleague": {
                JsonObject query = query(p);
                List<JsonObject> rows = new ArrayList<>();
                for (JsonObject colleague : colleagues) {
                    JsonObject row = colleagueRow(colleague);
                    if (matches(row, query, "name", "department", "title", "work_mobile", "private_mobile")) {
                        rows.add(row);
                    }
                }
                return page(rows, p.get("start"), PAGE);
            }
            default:
                throw new Refusal("未知的 k: " + k);
        }
    }

    private JsonObject searchCustomers(Map<String, String> p, int pageSize) {
        JsonObject query = query(p);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject customer : quick(p.get("q"))) {
            JsonObject row = customerRow(customer);
            if (matches(row, query, "cus_name", "cus_organization", "cus_phonenumber", "cus_tags", "cus_title")) {
                rows.add(row);
            }
        }
        return page(rows, p.get("start"), pageSize);
    }

    /** Clues as UserInfo rows; the new ones are those nobody has called or visited yet. */
    private JsonObject searchClues(Map<String, String> p, boolean onlyNew) {
        JsonObject query = query(p);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject clue : clues) {
            JsonObject row = info(clue, 0, 0);
            if ((!onlyNew || str(row, "link_times").equals("0"))
                    && matches(row, query, "contact_name", "contact_organization", "phone_number", "contact_title")) {
                rows.add(row);
            }
        }
        return page(rows, p.get("start"), PAGE);
    }

    /** The customers of a quick search: all, or q = reservation (with appointments), mine, share. */
    List<JsonObject> quick(String q) {
        if (q == null || q.isEmpty()) {
            return customers;
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject customer : customers) {
            boolean in;
            switch (q) {
                case "reservation":
                    in = !appointmentsOf(customer).isEmpty();
                    break;
                case "mine":
                    in = str(customer, "allot_user_id").equals(str(user, "userid"));
                    break;
                case "share":
                    in = customer.has("share") && customer.get("share").getAsBoolean();
                    break;
                default:
                    throw new Refusal("未知的 q: " + q);
            }
            if (in) {
                out.add(customer);
            }
        }
        return out;
    }

    private JsonObject customerTotals() {
        JsonObject total = new JsonObject();
        total.addProperty("mine", quick("mine").size());
        total.addProperty("reservation", quick("reservation").size());
        total.addProperty("share", quick("share").size());
        JsonArray data = new JsonArray();
        data.add(total);
        return ok("", data);
    }

    /** The filter JSON of "query" ({groupkey: tagvalue, ..., "keyword": text}), with a "keyword" param added. */
    private static JsonObject query(Map<String, String> p) {
        JsonObject query = new JsonObject();
        String raw = p.get("query");
        if (raw != null && !raw.trim().isEmpty()) {
            try {
                JsonElement parsed = JsonParser.parseString(raw);
                if (!parsed.isJsonObject()) {
                    throw new Refusal("query 不是 JSON 对象: " + raw);
                }
                query = parsed.getAsJsonObject();
            } catch (JsonParseException e) {
                throw new Refusal("query 不是 JSON: " + raw);
            }
        }
        if (p.get("keyword") != null) {
            query.addProperty("keyword", p.get("keyword"));
        }
        return query;
    }

    /**
     * An empty value asks nothing. "keyword" must be in one of the keyword fields; a value
     * "start 到 end" is a time range the row's field must lie in (end minute included); any other
     * value must be one of the row's comma-separated values for that key.
     */
    private static boolean matches(JsonObject row, JsonObject query, String... keywordFields) {
        for (Map.Entry<String, JsonElement> e : query.entrySet()) {
            String value = e.getValue().isJsonNull() ? "" : e.getValue().getAsString().trim();
            if (value.isEmpty()) {
                continue;
            }
            String field = str(row, e.getKey());
            if (e.getKey().equals("keyword")) {
                boolean hit = false;
                for (String key : keywordFields) {
                    hit |= str(row, key).contains(value);
                }
                if (!hit) {
                    return false;
                }
            } else if (value.contains(" 到 ")) {
                String[] range = value.split(" 到 ");
                if (field.isEmpty() || millis(field) < millis(range[0]) || millis(field) > millis(range[1]) + 59999) {
                    return false;
                }
            } else {
                boolean hit = false;
                for (String one : field.split(",")) {
                    hit |= one.trim().equals(value);
                }
                if (!hit) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Pages of pageSize from start = 1, 2, ...; without start every row. total counts every row. */
    private static JsonObject page(List<JsonObject> rows, String start, int pageSize) {
        List<JsonObject> part = rows;
        if (start != null && !start.isEmpty()) {
            int from = Math.min(rows.size(), (Math.max(1, Integer.parseInt(start)) - 1) * pageSize);
            part = rows.subList(from, Math.min(rows.size(), from + pageSize));
        }
        JsonObject answer = ok("", toArray(part));
        answer.addProperty("total", rows.size());
        answer.addProperty("pageSize", pageSize);
        answer.addProperty("pagesize", pageSize);
        return answer;
    }

    private JsonObject filter(String kind) {
        JsonArray groups = filters.getAsJsonArray(kind);
        if (groups == null) {
            throw new Refusal("没有这类筛选条件: " + kind);
        }
        return ok("", groups);
    }

    private JsonObject menu(String group) {
        JsonArray menu = menus.getAsJsonArray(group);
        if (menu == null) {
            throw new Refusal("没有这个菜单组: " + group);
        }
        return ok("", withHost(menu));
    }

    // ---- rows ----

    JsonObject customerRow(JsonObject c) {
        JsonObject row = new JsonObject();
        row.addProperty("cus_id", str(c, "id"));
        row.addProperty("cus_name", str(c, "name"));
        row.addProperty("cus_organization", str(c, "organization"));
        row.addProperty("cus_tags", str(c, "tags"));
        row.addProperty("cus_sex", str(c, "sex"));
        row.addProperty("cus_title", str(c, "title"));
        row.addProperty("cus_face_url", str(c, "face"));
        row.addProperty("cus_phonenumber", join(c.getAsJsonArray("phones")));
        String[] contact = contacts(c);
        row.addProperty("cus_last_contact_time", contact[1]);
        row.addProperty("cus_last_contact_type", contact[2]);
        JsonObject next = nextAppointment(c);
        row.addProperty("cus_next_contact_time", next == null ? "" : str(next, "rv_expirytime"));
        row.addProperty("cus_next_contact_type", next == null ? "" : "预约");
        for (String key : new String[]{"create_user_id", "create_user_name", "allot_user_id", "allot_user_name"}) {
            row.addProperty(key, str(c, key));
        }
        return row;
    }

    private static JsonObject colleagueRow(JsonObject c) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"name", "work_mobile", "private_mobile", "department", "title", "join_date"}) {
            row.addProperty(key, str(c, key));
        }
        return row;
    }

    /** A person (customer, clue, colleague or just a number) as the UserInfo the app parses. */
    private JsonObject info(JsonObject p, int isCustomer, int dataType) {
        JsonObject row = new JsonObject();
        row.addProperty("data_id", p.has("id") ? p.get("id").getAsLong() : 0);
        row.addProperty("contact_name", str(p, "name"));
        row.addProperty("contact_sex", str(p, "sex"));
        row.addProperty("contact_title", str(p, "title"));
        row.addProperty("contact_organization", p.has("department") ? str(p, "department") : str(p, "organization"));
        row.addProperty("phone_number", join(numbers(p)));
        row.addProperty("phone_area", str(p, "area"));
        row.addProperty("wechat_number", str(p, "wechat"));
        row.addProperty("contact_face", str(p, "face"));
        row.addProperty("link_user", p.has("allot_user_name") ? str(p, "allot_user_name") : str(user, "name"));
        String[] contact = contacts(p);
        row.addProperty("link_times", contact[0]);
        row.addProperty("link_lasttime", contact[1]);
        row.addProperty("link_lasttype", contact[2]);
        row.addProperty("iscustomer", isCustomer);
        row.addProperty("data_type", dataType);
        row.addProperty("isUpload", false);
        if (p.has("createtime")) {
            row.addProperty("create_time", str(p, "createtime"));
        }
        return row;
    }

    /**
     * For each number: the customers (iscustomer 1, data_type 1 for VIPs), clues and colleagues
     * (data_type 2) who have it, or the bare number when nobody has it.
     */
    private JsonObject userInfo(String phoneNumbers) {
        JsonArray data = new JsonArray();
        for (String number : phoneNumbers.split(",")) {
            if (number.trim().isEmpty()) {
                continue;
            }
            int before = data.size();
            for (JsonObject c : customers) {
                if (hasNumber(c, number)) {
                    data.add(info(c, 1, c.has("vip") ? c.get("vip").getAsInt() : 0));
                }
            }
            for (JsonObject c : clues) {
                if (hasNumber(c, number)) {
                    data.add(info(c, 0, 0));
                }
            }
            for (JsonObject c : colleagues) {
                if (hasNumber(c, number)) {
                    data.add(info(c, 0, 2));
                }
            }
            if (data.size() == before) {
                JsonObject stranger = new JsonObject();
                stranger.addProperty("work_mobile", number.trim());
                data.add(info(stranger, 0, 0));
            }
        }
        return ok("", data);
    }

    /** {times, last time, last type} of a person's calls and visits. */
    String[] contacts(JsonObject p) {
        int times = 0;
        String last = "";
        String type = "";
        for (JsonObject call : calls) {
            if (hasNumber(p, str(call, "phonenumber"))) {
                times++;
                if (str(call, "calltime").compareTo(last) > 0) {
                    last = str(call, "calltime");
                    type = "电话";
                }
            }
        }
        for (JsonObject talk : talks) {
            if (p.has("id") && str(talk, "customer_id").equals(str(p, "id"))) {
                times++;
                if (str(talk, "starttime").compareTo(last) > 0) {
                    last = str(talk, "starttime");
                    type = "面访";
                }
            }
        }
        return new String[]{String.valueOf(times), last, type};
    }

    List<JsonObject> callsNewestFirst() {
        List<JsonObject> sorted = new ArrayList<>(calls);
        Collections.sort(sorted, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return str(b, "calltime").compareTo(str(a, "calltime"));
            }
        });
        return sorted;
    }

    List<JsonObject> appointmentsOf(JsonObject customer) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject appo : appointments) {
            if (str(appo, "dataid").equals(str(customer, "id")) || hasNumber(customer, str(appo, "rv_phonenumber"))) {
                out.add(appo);
            }
        }
        return out;
    }

    JsonObject nextAppointment(JsonObject customer) {
        String now = now();
        JsonObject next = null;
        for (JsonObject appo : appointmentsOf(customer)) {
            String at = str(appo, "rv_expirytime");
            if (at.compareTo(now) > 0 && (next == null || at.compareTo(str(next, "rv_expirytime")) < 0)) {
                next = appo;
            }
        }
        return next;
    }

    JsonObject customer(String id) {
        for (JsonObject c : customers) {
            if (str(c, "id").equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** The first customer, clue or colleague with this number, or null. */
    JsonObject person(String number) {
        List<JsonObject> everyone = new ArrayList<>(customers);
        everyone.addAll(clues);
        everyone.addAll(colleagues);
        for (JsonObject p : everyone) {
            if (hasNumber(p, number)) {
                return p;
            }
        }
        return null;
    }

    private String nameFor(String dataId, String number) {
        JsonObject p = customer(dataId);
        if (p == null) {
            p = person(number);
        }
        return p == null ? "" : str(p, "name");
    }

    /** Fills name, organization and area of a call from whoever has its number. */
    private JsonObject fillCall(JsonObject call) {
        JsonObject p = person(str(call, "phonenumber"));
        if (p != null) {
            if (str(call, "name").isEmpty()) {
                call.addProperty("name", str(p, "name"));
            }
            if (str(call, "organization").isEmpty()) {
                call.addProperty("organization", p.has("department") ? str(p, "department") : str(p, "organization"));
            }
            if (str(call, "mobilearea").isEmpty()) {
                call.addProperty("mobilearea", str(p, "area"));
            }
        }
        for (String key : new String[]{"name", "organization", "mobilearea"}) {
            call.addProperty(key, str(call, key));
        }
        if (str(call, "call_secs").isEmpty()) {
            call.addProperty("call_secs", "0");
        }
        call.addProperty("callid", String.valueOf(seq++));
        return call;
    }

    // ---- what the app sends ----

    private JsonObject bespeak(Map<String, String> p) {
        String k = need(p, "k");
        switch (k) {
            case "add": {
                String phone = need(p, "rt_phonenumber");
                String time = need(p, "rt_time");
                millis(time);
                JsonObject appo = new JsonObject();
                appo.addProperty("rv_id", String.valueOf(seq++));
                appo.addProperty("rv_phonenumber", phone);
                appo.addProperty("rv_memo", opt(p, "rt_memo"));
                appo.addProperty("rv_createtime", now());
                appo.addProperty("rv_expirytime", time);
                appo.addProperty("name", nameFor(opt(p, "dataid"), phone));
                appo.addProperty("dataid", opt(p, "dataid"));
                appo.addProperty("datatype", opt(p, "datatype"));
                appo.addProperty("plan_id", 0);
                appointments.add(appo);
                JsonObject data = new JsonObject();
                data.addProperty("rv_id", str(appo, "rv_id"));
                return ok("预约成功", data);
            }
            case "delete": {
                String id = need(p, "rvid");
                for (JsonObject appo : appointments) {
                    if (str(appo, "rv_id").equals(id)) {
                        appointments.remove(appo);
                        return ok("删除成功");
                    }
                }
                throw new Refusal("没有这个预约: " + id);
            }
            case "list": {
                List<JsonObject> sorted = new ArrayList<>(appointments);
                Collections.sort(sorted, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return str(a, "rv_expirytime").compareTo(str(b, "rv_expirytime"));
                    }
                });
                return page(sorted, null, sorted.size());
            }
            default:
                throw new Refusal("未知的 k: " + k);
        }
    }

    private JsonObject blacklist(Map<String, String> p) {
        if (!"list".equals(need(p, "k"))) {
            throw new Refusal("未知的 k: " + p.get("k"));
        }
        long maxId = opt(p, "maxid").isEmpty() ? 0 : Long.parseLong(p.get("maxid"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : blacklist) {
            if (row.get("blackListId").getAsLong() > maxId) {
                rows.add(row);
            }
        }
        return page(rows, null, rows.size());
    }

    /** Visits: k=start opens one under its serial number, k=stop closes it, k=upload adds a recording. */
    private JsonObject talk(Map<String, String> p, List<Upload> uploads) {
        String k = need(p, "k");
        if (!k.equals("start") && !k.equals("stop") && !k.equals("upload")) {
            throw new Refusal("未知的 k: " + k);
        }
        String serial = need(p, "talk_serialnumber");
        JsonObject talk = null;
        for (JsonObject t : talks) {
            if (str(t, "talk_serialnumber").equals(serial)) {
                talk = t;
            }
        }
        if (k.equals("start")) {
            talk = new JsonObject();
            talk.addProperty("talk_id", String.valueOf(seq++));
            talk.addProperty("talk_serialnumber", serial);
            talk.addProperty("customer_id", need(p, "customer_id"));
            talk.addProperty("starttime", now());
            talk.addProperty("stoptime", "");
            talk.add("files", new JsonArray());
            talks.add(talk);
        } else if (talk == null) {
            throw new Refusal("没有这个面访: " + serial);
        } else if (k.equals("stop")) {
            talk.addProperty("stoptime", now());
        } else {
            Upload upload = needUpload(uploads);
            JsonObject file = new JsonObject();
            file.addProperty("filename", p.containsKey("filename") ? p.get("filename") : upload.filename);
            file.addProperty("filetime", opt(p, "filetime"));
            file.addProperty("filesecs", opt(p, "filesecs"));
            file.addProperty("file_important", opt(p, "file_important"));
            file.addProperty("file_help", opt(p, "file_help"));
            file.addProperty("size", upload.size);
            talk.getAsJsonArray("files").add(file);
        }
        JsonObject data = new JsonObject();
        data.addProperty("talk_id", str(talk, "talk_id"));
        data.addProperty("talk_serialnumber", serial);
        data.addProperty("files", talk.getAsJsonArray("files").size());
        return ok("", data);
    }

    private JsonObject setOffen(String apkName, int offen) {
        for (JsonObject app : apps) {
            if (str(app, "apkname").equals(apkName)) {
                app.addProperty("offen", offen);
                return ok("保存成功");
            }
        }
        throw new Refusal("没有这个应用: " + apkName);
    }

    private JsonObject addCall(Map<String, String> p) {
        JsonObject call = new JsonObject();
        call.addProperty("phonenumber", need(p, "phonenumber"));
        call.addProperty("calltype", need(p, "calltype"));
        call.addProperty("calltime", need(p, "calltime"));
        call.addProperty("call_secs", opt(p, "call_secs"));
        call.addProperty("name", opt(p, "name"));
        call.addProperty("organization", opt(p, "organization"));
        call.addProperty("mobilearea", opt(p, "mobilearea"));
        calls.add(fillCall(call));
        JsonObject data = new JsonObject();
        data.addProperty("callid", str(call, "callid"));
        return ok("", data);
    }

    private JsonObject addCallFile(String callId, List<Upload> uploads) {
        for (JsonObject call : calls) {
            if (str(call, "callid").equals(callId)) {
                Upload upload = needUpload(uploads);
                JsonObject file = new JsonObject();
                file.addProperty("fileid", String.valueOf(seq++));
                file.addProperty("callid", callId);
                file.addProperty("filename", upload.filename);
                file.addProperty("size", upload.size);
                callFiles.add(file);
                JsonObject data = new JsonObject();
                data.addProperty("fileid", str(file, "fileid"));
                return ok("", data);
            }
        }
        throw new Refusal("没有这条通话记录: " + callId);
    }

    /** SMS to send: a JSON array of {name, phone, content}, each kept with the send time (empty: now). */
    private JsonObject addSms(String raw, String sendTime) {
        if (!sendTime.isEmpty()) {
            millis(sendTime);
        }
        JsonArray messages;
        try {
            messages = JsonParser.parseString(raw).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new Refusal("messages 不是 JSON 数组: " + raw);
        }
        List<JsonObject> added = new ArrayList<>();
        for (JsonElement e : messages) {
            JsonObject m = e.getAsJsonObject();
            if (str(m, "phone").isEmpty() || str(m, "content").isEmpty()) {
                throw new Refusal("短信缺少号码或内容: " + m);
            }
            JsonObject sms = new JsonObject();
            sms.addProperty("sms_id", String.valueOf(seq++));
            sms.addProperty("name", str(m, "name"));
            sms.addProperty("phone", str(m, "phone"));
            sms.addProperty("content", str(m, "content"));
            sms.addProperty("sendtime", sendTime.isEmpty() ? now() : sendTime);
            sms.addProperty("createtime", now());
            added.add(sms);
        }
        if (added.isEmpty()) {
            throw new Refusal("没有要发送的短信");
        }
        smsMessages.addAll(added);
        JsonObject data = new JsonObject();
        data.addProperty("count", added.size());
        return ok("已提交" + added.size() + "条短信", data);
    }

    private JsonObject addSmsTemplate(String content) {
        JsonObject template = new JsonObject();
        template.addProperty("template_id", String.valueOf(seq++));
        template.addProperty("content", content);
        template.addProperty("createtime", now());
        smsTemplates.add(template);
        JsonObject data = new JsonObject();
        data.addProperty("template_id", str(template, "template_id"));
        return ok("模板已保存", data);
    }

    /** A customer added on the customer_add page, owned by the signed-in user. */
    JsonObject addCustomer(String name, String sex, String organization, String title, String phone, String tags) {
        int id = 1000;
        for (JsonObject c : customers) {
            id = Math.max(id, Integer.parseInt(str(c, "id")));
        }
        JsonObject c = new JsonObject();
        c.addProperty("id", String.valueOf(id + 1));
        c.addProperty("name", name);
        c.addProperty("sex", sex);
        c.addProperty("title", title);
        c.addProperty("organization", organization);
        c.addProperty("tags", tags);
        JsonArray phones = new JsonArray();
        phones.add("手机:" + phone);
        c.add("phones", phones);
        for (String key : new String[]{"create_user", "allot_user"}) {
            c.addProperty(key + "_id", str(user, "userid"));
            c.addProperty(key + "_name", str(user, "name"));
        }
        customers.add(c);
        return c;
    }

    // ---- helpers ----

    static JsonObject ok(String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("msg", msg);
        return answer;
    }

    static JsonObject ok(String msg, JsonElement data) {
        JsonObject answer = ok(msg);
        answer.add("data", data);
        return answer;
    }

    static JsonObject fail(String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("msg", msg);
        return answer;
    }

    static String need(Map<String, String> p, String key) {
        String value = p.get(key);
        if (value == null || value.isEmpty()) {
            throw new Refusal("缺少参数 " + key);
        }
        return value;
    }

    private static String opt(Map<String, String> p, String key) {
        return p.containsKey(key) ? p.get(key) : "";
    }

    private static Upload needUpload(List<Upload> uploads) {
        if (uploads.isEmpty()) {
            throw new Refusal("缺少上传的文件");
        }
        return uploads.get(0);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The plain numbers of a person: "phones" entries without their "label:", and the mobiles. */
    static List<String> numbers(JsonObject p) {
        List<String> out = new ArrayList<>();
        if (p.has("phones")) {
            for (JsonElement e : p.getAsJsonArray("phones")) {
                out.add(e.getAsString().substring(e.getAsString().indexOf(':') + 1));
            }
        }
        for (String key : new String[]{"work_mobile", "private_mobile"}) {
            if (!str(p, key).isEmpty()) {
                out.add(str(p, key));
            }
        }
        return out;
    }

    static boolean hasNumber(JsonObject p, String number) {
        String wanted = norm(number);
        for (String n : numbers(p)) {
            if (!wanted.isEmpty() && norm(n).equals(wanted)) {
                return true;
            }
        }
        return false;
    }

    /** Digits only, without a leading 86 country code: "+86 138-1234-5678" and "13812345678" are one number. */
    private static String norm(String number) {
        String digits = number.replaceAll("\\D", "");
        return digits.length() == 13 && digits.startsWith("86") ? digits.substring(2) : digits;
    }

    static String callType(String type) {
        return type.matches("[1-4]") ? CALL_TYPES[Integer.parseInt(type)] : type;
    }

    private static String join(Iterable<?> values) {
        StringBuilder sb = new StringBuilder();
        for (Object v : values) {
            sb.append(sb.length() == 0 ? "" : ",").append(v instanceof JsonElement ? ((JsonElement) v).getAsString() : v);
        }
        return sb.toString();
    }

    private static List<JsonObject> list(JsonArray array) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    private static JsonArray toArray(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        for (JsonObject row : rows) {
            array.add(row);
        }
        return array;
    }

    private JsonArray withHost(JsonArray array) {
        return JsonParser.parseString(array.toString().replace("{host}", host)).getAsJsonArray();
    }

    static String now() {
        return new SimpleDateFormat(TIME).format(new Date());
    }

    /** Seed times "-2 09:30:00" / "+3 10:00:00" are that many days before / after today; others stay. */
    private static String when(String time) {
        if (!time.startsWith("-") && !time.startsWith("+")) {
            return time;
        }
        int space = time.indexOf(' ');
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, Integer.parseInt(time.substring(0, space)));
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + time.substring(space);
    }

    private static long millis(String time) {
        for (String pattern : PATTERNS) {
            try {
                return new SimpleDateFormat(pattern).parse(time.trim()).getTime();
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        throw new Refusal("看不懂的时间: " + time);
    }
}
