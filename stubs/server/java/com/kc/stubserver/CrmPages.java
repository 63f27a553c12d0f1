/*
 * Stand-in for the CRM server (test scope): the web pages of CrmServer as plain small HTML built from
 * CrmStore: the web host's home "/", customer_show (id, hide), call_record_detail (number, hide) and
 * customer_add (a form that adds a customer when posted). hide=1 masks the middle digits of numbers.
 */
package com.kc.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

class CrmPages {

    private final CrmStore store;

    CrmPages(CrmStore store) {
        this.store = store;
    }

    /** The page for this path, or null when the path is no page. */
    String page(String path, Map<String, String> p, String method) {
        boolean hide = "1".equals(p.get("hide"));
        switch (path) {
            case "/":
                return home();
            case "/web/customer_show":
                return customer(CrmStore.need(p, "id"), hide);
            case "/web/call_record_detail":
                return callRecords(CrmStore.need(p, "number"), hide);
            case "/web/customer_add":
                if (!"POST".equals(method)) {
                    return addForm("");
                }
                if (isBlank(p.get("name")) || isBlank(p.get("phone"))) {
                    return addForm("请填写姓名和手机号");
                }
                JsonObject added = store.addCustomer(p.get("name").trim(), value(p, "sex"), value(p, "organization"),
                        value(p, "title"), p.get("phone").trim(), value(p, "tags"));
                return customer(CrmStore.str(added, "id"), false);
            default:
                return null;
        }
    }

    private String home() {
        StringBuilder sb = new StringBuilder();
        sb.append("<p>").append(esc(CrmStore.str(store.user, "name"))).append("，你好</p><p>客户 ").append(store.customers.size())
                .append(" 位 · 通话记录 ").append(store.calls.size()).append(" 条 · 预约 ").append(store.appointments.size())
                .append(" 个</p><p><a href=\"/web/customer_add\">新增客户</a></p><ul>");
        for (JsonObject c : store.customers) {
            sb.append("<li><a href=\"/web/customer_show?from=app&amp;id=").append(esc(CrmStore.str(c, "id"))).append("\">")
                    .append(esc(CrmStore.str(c, "name"))).append("</a> ").append(esc(CrmStore.str(c, "organization"))).append("</li>");
        }
        return doc("客户管理", sb.append("</ul>").toString());
    }

    private String customer(String id, boolean hide) {
        JsonObject c = store.customer(id);
        if (c == null) {
            return doc("客户不存在", "<p>没有编号为 " + esc(id) + " 的客户</p>");
        }
        JsonObject row = store.customerRow(c);
        StringBuilder phones = new StringBuilder();
        for (JsonElement e : c.getAsJsonArray("phones")) {
            String entry = e.getAsString();
            int colon = entry.indexOf(':');
            phones.append(phones.length() == 0 ? "" : "<br>").append(esc(entry.substring(0, colon + 1)))
                    .append(esc(mask(entry.substring(colon + 1), hide)));
        }
        StringBuilder sb = new StringBuilder("<table>");
        sb.append(tr("电话", phones.toString()));
        sb.append(tr("公司", esc(CrmStore.str(c, "organization")))).append(tr("职位", esc(CrmStore.str(c, "title"))));
        sb.append(tr("性别", esc(CrmStore.str(c, "sex")))).append(tr("标签", esc(CrmStore.str(c, "tags"))));
        sb.append(tr("负责人", esc(CrmStore.str(c, "allot_user_name"))));
        sb.append(tr("最后联系", esc(CrmStore.str(row, "cus_last_contact_time") + " " + CrmStore.str(row, "cus_last_contact_type"))));
        sb.append(tr("下次联系", esc(CrmStore.str(row, "cus_next_contact_time") + " " + CrmStore.str(row, "cus_next_contact_type"))));
        sb.append("</table><h3>预约</h3><ul>");
        for (JsonObject appo : store.appointmentsOf(c)) {
            sb.append("<li>").append(esc(CrmStore.str(appo, "rv_expirytime"))).append(" ").append(esc(CrmStore.str(appo, "rv_memo"))).append("</li>");
        }
        sb.append("</ul><h3>通话记录</h3><ul>");
        for (JsonObject call : store.callsNewestFirst()) {
            if (CrmStore.hasNumber(c, CrmStore.str(call, "phonenumber"))) {
                sb.append(callItem(call, hide));
            }
        }
        sb.append("</ul><h3>面访</h3><ul>");
        for (JsonObject talk : store.talks) {
            if (CrmStore.str(talk, "customer_id").equals(id)) {
                sb.append("<li>").append(esc(CrmStore.str(talk, "starttime"))).append(" 至 ").append(esc(CrmStore.str(talk, "stoptime")))
                        .append("，录音 ").append(talk.getAsJsonArray("files").size()).append(" 段</li>");
            }
        }
        return doc(CrmStore.str(c, "name"), sb.append("</ul>").toString());
    }

    private String callRecords(String number, boolean hide) {
        JsonObject caller = new JsonObject();
        caller.addProperty("work_mobile", number);
        JsonObject p = store.person(number);
        StringBuilder sb = new StringBuilder();
        if (p != null) {
            sb.append("<p>").append(esc(CrmStore.str(p, "name"))).append(" ").append(esc(CrmStore.str(p, p.has("department") ? "department" : "organization"))).append("</p>");
        }
        sb.append("<ul>");
        for (JsonObject call : store.callsNewestFirst()) {
            if (CrmStore.hasNumber(caller, CrmStore.str(call, "phonenumber"))) {
                sb.append(callItem(call, hide));
            }
        }
        return doc(mask(number, hide), sb.append("</ul>").toString());
    }

    private String callItem(JsonObject call, boolean hide) {
        StringBuilder sb = new StringBuilder("<li>");
        sb.append(esc(CrmStore.str(call, "calltime"))).append(" ").append(esc(CrmStore.callType(CrmStore.str(call, "calltype"))))
                .append(" ").append(esc(mask(CrmStore.str(call, "phonenumber"), hide))).append(" ").append(esc(CrmStore.str(call, "call_secs"))).append(" 秒");
        for (JsonObject file : store.callFiles) {
            if (CrmStore.str(file, "callid").equals(CrmStore.str(call, "callid"))) {
                sb.append(" 录音 ").append(esc(CrmStore.str(file, "filename")));
            }
        }
        return sb.append("</li>").toString();
    }

    private String addForm(String message) {
        Set<String> known = new LinkedHashSet<>();
        for (JsonObject c : store.customers) {
            for (String tag : CrmStore.str(c, "tags").split(",")) {
                if (!tag.isEmpty()) {
                    known.add(tag);
                }
            }
        }
        StringBuilder tags = new StringBuilder();
        for (String tag : known) {
            tags.append("<option>").append(esc(tag)).append("</option>");
        }
        return doc("新增客户", "<p>" + esc(message) + "</p><form method=\"post\" action=\"/web/customer_add\">"
                + "<p>姓名 <input name=\"name\"></p><p>手机 <input name=\"phone\"></p>"
                + "<p>性别 <select name=\"sex\"><option>男</option><option>女</option></select></p>"
                + "<p>公司 <input name=\"organization\"></p><p>职位 <input name=\"title\"></p>"
                + "<p>标签 <select name=\"tags\"><option value=\"\"></option>" + tags + "</select></p>"
                + "<p><button type=\"submit\">保存</button></p></form>");
    }

    /** Mobiles keep 3 + last 4 digits, other numbers longer than 7 lose the 5th to 7th characters. */
    static String mask(String number, boolean hide) {
        if (!hide) {
            return number;
        }
        if (number.startsWith("1") && number.length() > 10) {
            return number.substring(0, 3) + "****" + number.substring(7);
        }
        return number.length() > 7 ? number.substring(0, 4) + "***" + number.substring(7) : number;
    }

    private static String tr(String label, String html) {
        return "<tr><th>" + label + "</th><td>" + html + "</td></tr>";
    }

    private static String doc(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String value(Map<String, String> p, String key) {
        return p.containsKey(key) ? p.get(key).trim() : "";
    }
}
