// Stands in for the school portal's login and PHP endpoints: each answer is computed from the request and the data
// model loaded from seed.json, where "daysAgo" and "day" (of this month) become dates relative to today.
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.Month;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

class Portal {

    static final DateTimeFormatter DMY = DateTimeFormatter.ofPattern("dd-MM-yyyy"), YMD = DateTimeFormatter.ofPattern("yyyy-M-d"),
            DAY = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH),
            EVT = new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern("dd-MMM-yyyy").toFormatter(Locale.ENGLISH);
    static final Map<String, String[]> NEED = new HashMap<>();

    static {
        for (String s : new String[]{"validateApiKeyAPI admNo apiKey appVersion", "getAttendanceAPI admNo instCode branchCode",
                "getAttendanceDetailsAPI admNo instCode branchCode", "getAttendanceYearDetailsAPI admNo instCode branchCode",
                "changePasswordAPI admNo oldPassword newPassword", "getReachUsInfoAPI", "getClassTermTestAPI admNo instCode branchCode",
                "getMarksAPI admNo termCode testCode degree instCode branchCode", "getEventDatesAPI admNo eventMonth eventYear",
                "getEventDetailsAPI admNo eventDate", "getStudFeedbackListAPI admNo instCode branchCode", "getFeedbackAssignedToListAPI admNo instCode branchCode",
                "postStudFeedbackAPI admNo parentID reqType assignedTo subject message updatedBy instCode branchCode",
                "getStudFeedbackDetailsAPI admNo parentID instCode branchCode",
                "leaveRequestAPI admNo fromDate fromSession toDate toSession reason instCode branchCode", "getReceiptsAPI admNo branchCode",
                "getFeeDetailsAPI admNo branchCode", "getReceiptDetailsAPI receiptNum branchCode", "getGallerySummaryAPI admNo instCode branchCode",
                "getGalleryImageListAPI admNo instCode branchCode eventID", "getGalleryVideoListAPI admNo instCode branchCode eventID",
                "getNotificationAPInew admNo", "getPushNotificationsAPI admNo instCode branchCode", "getAssignmentsAPI admNo instCode branchCode assignmentDate",
                "getTimeTableAPI admNo instCode branchCode", "getStudentProfileAPI admNo apiKey instCode branchCode", "switchStudentAPI admNo",
                "checkSwitchUserPasswordAPI fromStudent toStudent", "getRouteForStudent admNo",
                "getCurrentBusLocationAPI admNo instCode branchCode locationID pickupDrop", "createGeoAlertsAPI admNo geofenceName locationID enterExit"}) {
            String[] w = s.split(" ");
            NEED.put(w[0], Arrays.copyOfRange(w, 1, w.length));
        }
    }

    JsonObject data;

    Portal() throws IOException {
        reset();
    }

    synchronized void reset() throws IOException {
        load(JsonParser.parseString(new String(Files.readAllBytes(Paths.get(PortalServer.DIR + "seed.json")), "UTF-8")).getAsJsonObject());
    }

    synchronized void load(JsonObject d) {
        dates(d);
        data = d;
    }

    synchronized String data() {
        return data.toString();
    }

    synchronized JsonObject login(Map<String, String> q) {
        if (q.getOrDefault("admNo", "").isEmpty() || q.getOrDefault("password", "").isEmpty()) return fail("Enter the admission number and password");
        JsonObject st = find(students(), "admNo", q.get("admNo")), sc = school(s(st, "instCode"));
        if (st == null || !s(st, "password").equals(q.get("password"))) return fail("Invalid admission number or password");
        return ok("admNo", s(st, "admNo"), "apiKey", s(st, "apiKey"), "instCode", s(sc, "instCode"), "branchCode", s(sc, "branchCode"),
                "logoUrl", url(sc, s(sc, "logo")), "schoolName", s(sc, "name"), "studentName", s(st, "studentName"),
                "imageUrl", url(sc, s(st, "photo")), "class", s(st, "class"), "section", s(st, "section"));
    }

    synchronized JsonObject answer(String name, String inst, Map<String, String> q) {
        String[] need = NEED.get(name);
        if (need == null) return null;
        for (String k : need) if (q.getOrDefault(k, "").isEmpty()) return fail("Missing parameter " + k);
        String adm = q.containsKey("admNo") ? q.get("admNo") : q.get("fromStudent");
        JsonObject st = adm == null ? null : find(students(), "admNo", adm);
        if (adm != null && st == null) return fail("Student not found");
        JsonObject sc = school(st != null ? s(st, "instCode") : inst);
        if (sc == null) return fail("School not found");
        if (q.containsKey("apiKey") && !q.get("apiKey").equals(s(st, "apiKey"))) return fail("Invalid API key");
        try {
            return endpoint(name, q, st, sc);
        } catch (RuntimeException e) {
            return fail("Invalid request: " + e.getMessage());
        }
    }

    JsonObject endpoint(String name, Map<String, String> q, JsonObject st, JsonObject sc) {
        LocalDate today = LocalDate.now();
        JsonArray rows = new JsonArray();
        switch (name) {
            case "validateApiKeyAPI": {
                JsonObject app = data.getAsJsonObject("app");
                int v = Integer.parseInt(q.get("appVersion"));
                return ok("appVersion", v < app.get("current").getAsInt() ? "notupdated" : "updated",
                        "forceUpdate", v < app.get("lowest").getAsInt() ? "true" : "false");
            }
            case "getAttendanceAPI": {
                TreeMap<LocalDate, String> d = days(st, sc);
                if (d.isEmpty()) return fail("NO Attendance details found for this student!!!");
                int y = num(q.get("year"), today.getYear()), m = num(q.get("month"), today.getMonthValue());
                TreeSet<Integer> ys = new TreeSet<>(Collections.reverseOrder());
                for (LocalDate x : d.keySet()) ys.add(x.getYear());
                JsonArray years = new JsonArray();
                for (int x : ys) years.add(o("Year", x));
                Collection<String> month = part(d, y, m).values();
                if (month.isEmpty()) return fail("Attendance details not found for this month!!!", "YEARS", years);
                String t = d.get(today);
                return ok("numOfSession", s(sc, "sessions"), "showTodaysAttendance", t == null ? "No" : "Yes", "YEARS", years,
                        "todayAttendance", o("morningAttendance", mark(t, 0), "afternoonAttendance", mark(t, 1)),
                        "attendanceSummary", summary(month), "yearSummary", summary(part(d, y, -1).values()));
            }
            case "getAttendanceDetailsAPI":
                for (Map.Entry<LocalDate, String> e : part(days(st, sc), num(q.get("year"), today.getYear()), num(q.get("month"), today.getMonthValue())).entrySet())
                    rows.add(o("date", e.getKey().format(DMY), "morningAttendance", mark(e.getValue(), 0), "afternoonAttendance", mark(e.getValue(), 1),
                            "teacherCode", s(st, "classTeacher")));
                return list(rows, "attendanceDetails", "No attendance details found for this month");
            case "getAttendanceYearDetailsAPI":
                for (int m = 1; m <= 12; m++) {
                    Collection<String> v = part(days(st, sc), num(q.get("year"), today.getYear()), m).values();
                    if (v.isEmpty()) continue;
                    JsonObject sm = summary(v);
                    rows.add(o("month", Month.of(m).getDisplayName(TextStyle.FULL, Locale.ENGLISH), "totalTaken", s(sm, "totalClasses"),
                            "totalPresent", s(sm, "totalPresent"), "presentPercentage", s(sm, "percentagePresent")));
                }
                return list(rows, "attendanceDetails", "No attendance details found for this year");
            case "changePasswordAPI":
                if (!q.get("oldPassword").equals(s(st, "password"))) return fail("Current password is invalid");
                st.addProperty("password", q.get("newPassword"));
                return ok();
            case "getReachUsInfoAPI":
                return pick(sc, ok("additionalDetails", a(sc, "contacts")), "schoolAddress", "schoolEmail", "schoolPhone", "facebook", "twitter", "linkedin");
            case "getClassTermTestAPI":
                if (a(sc, "classes").size() == 0) return fail("No data found");
                return ok("classes", a(sc, "classes"), "terms", a(sc, "terms"), "tests", a(sc, "tests"));
            case "getMarksAPI":
                for (JsonElement e : a(st, "marks")) {
                    JsonObject m = obj(e);
                    if (s(m, "class").equals(q.get("degree")) && s(m, "term").equals(q.get("termCode")) && s(m, "test").equals(q.get("testCode")))
                        for (Map.Entry<String, JsonElement> x : m.getAsJsonObject("marks").entrySet()) {
                            String[] v = x.getValue().getAsString().split("/");
                            rows.add(o("subject", x.getKey(), "marks", v[0], "maxMarks", v[1], "grade", grade(100 * Integer.parseInt(v[0]) / Integer.parseInt(v[1]))));
                        }
                }
                return list(rows, "marksDetails", "No marks found");
            case "getEventDatesAPI": {
                JsonArray hol = new JsonArray();
                for (JsonElement e : a(sc, "events")) {
                    LocalDate d = date(obj(e));
                    if (d.getYear() != Integer.parseInt(q.get("eventYear")) || d.getMonthValue() != Integer.parseInt(q.get("eventMonth"))) continue;
                    if (s(obj(e), "eventType").equals("HOLIDAY")) hol.add(o("holiday", d.format(DAY)));
                    else rows.add(o("eventDate", d.format(DAY)));
                }
                return rows.size() + hol.size() == 0 ? fail("No events found for this month") : ok("Events", rows, "Holidays", hol);
            }
            case "getEventDetailsAPI": {
                LocalDate d = LocalDate.parse(q.get("eventDate"), EVT);
                for (JsonElement e : a(sc, "events"))
                    if (date(obj(e)).equals(d)) rows.add(pick(obj(e), o("eventDate", d.format(DAY)), "eventName", "eventType", "eventDesc"));
                return list(rows, "Events", "No events on this date");
            }
            case "getStudFeedbackListAPI": {
                JsonArray fb = data.getAsJsonArray("feedback");
                for (int i = fb.size() - 1; i >= 0; i--) {
                    JsonObject f = obj(fb.get(i)), first = obj(f.getAsJsonArray("messages").get(0));
                    if (s(f, "admNo").equals(s(st, "admNo")))
                        rows.add(o("requestType", s(f, "reqType"), "createdOn", date(first).format(DMY), "assignedTo", title(sc, s(f, "assignedTo")),
                                "subject", s(f, "subject"), "message", s(first, "message"), "parentID", s(f, "parentID"), "assignedToKey", s(f, "assignedTo")));
                }
                return list(rows, "feedbackRequestDetails", "No feedback found");
            }
            case "getFeedbackAssignedToListAPI":
                return list(a(sc, "assignees"), "assigneeList", "No data found");
            case "postStudFeedbackAPI": {
                if (find(a(sc, "assignees"), "roleID", q.get("assignedTo")) == null) return fail("Unknown assignee");
                JsonArray fb = data.getAsJsonArray("feedback");
                JsonObject f = thread(st, q.get("parentID"));
                if (q.get("parentID").equalsIgnoreCase("NEW")) {
                    f = o("parentID", "FB" + (fb.size() + 1), "admNo", s(st, "admNo"), "reqType", q.get("reqType"), "assignedTo", q.get("assignedTo"),
                            "subject", q.get("subject"), "messages", new JsonArray());
                    fb.add(f);
                }
                if (f == null) return fail("Feedback not found");
                f.getAsJsonArray("messages").add(o("by", q.get("updatedBy"), "message", q.get("message"), "date", today.toString()));
                return ok("parentID", s(f, "parentID"));
            }
            case "getStudFeedbackDetailsAPI": {
                JsonObject f = thread(st, q.get("parentID"));
                if (f == null) return fail("Feedback not found");
                for (JsonElement e : f.getAsJsonArray("messages")) {
                    String by = s(obj(e), "by");
                    rows.add(o("assignedTo", by.equals(s(st, "admNo")) ? title(sc, s(f, "assignedTo")) : s(st, "admNo"), "message", s(obj(e), "message"),
                            "updatedOn", date(obj(e)).format(DMY), "updatedBy", by));
                }
                return ok("feedbackCompleteDetails", rows);
            }
            case "leaveRequestAPI": {
                LocalDate from = LocalDate.parse(q.get("fromDate"), YMD), to = LocalDate.parse(q.get("toDate"), YMD);
                if (to.isBefore(from) || !(q.get("fromSession") + q.get("toSession")).matches("[FMA]{2}")) return fail("Invalid dates or sessions");
                data.getAsJsonArray("leaveRequests").add(o("admNo", s(st, "admNo"), "fromDate", from.toString(), "fromSession", q.get("fromSession"),
                        "toDate", to.toString(), "toSession", q.get("toSession"), "reason", q.get("reason")));
                return ok();
            }
            case "getReceiptsAPI":
                for (JsonElement e : a(st, "payments")) {
                    int sum = 0;
                    for (Map.Entry<String, JsonElement> x : obj(e).getAsJsonObject("items").entrySet()) sum += x.getValue().getAsInt();
                    rows.add(o("receiptNo", s(obj(e), "receiptNo"), "receiptDate", date(obj(e)).format(DMY), "totalAmount", sum));
                }
                return list(rows, "receiptsAll", "No receipts found");
            case "getFeeDetailsAPI": {
                int pending = 0;
                for (JsonElement e : a(st, "fees")) {
                    String head = s(obj(e), "feeHead");
                    int fee = obj(e).get("totalFee").getAsInt(), paid = 0;
                    for (JsonElement p : a(st, "payments")) if (obj(p).getAsJsonObject("items").has(head)) paid += obj(p).getAsJsonObject("items").get(head).getAsInt();
                    pending += fee - paid;
                    rows.add(o("feeHead", head, "totalFee", fee, "feePaid", paid, "feeBalance", fee - paid, "fLastDate", fee == paid ? "" : date(obj(e)).format(DMY)));
                }
                return rows.size() == 0 ? fail("No fee details found") : ok("totalPendingFee", pending, "studFeeDetails", rows);
            }
            case "getReceiptDetailsAPI":
                for (JsonElement w : students())
                    for (JsonElement e : a(obj(w), "payments")) {
                        JsonObject p = obj(e);
                        if (!s(p, "receiptNo").equals(q.get("receiptNum"))) continue;
                        for (Map.Entry<String, JsonElement> x : p.getAsJsonObject("items").entrySet())
                            rows.add(o("headDesc", x.getKey(), "frecdate", date(p).format(DMY), "fdegree", className(school(s(obj(w), "instCode")), obj(w)),
                                    "fnettotal", s(find(a(obj(w), "fees"), "feeHead", x.getKey()), "totalFee"), "famount", x.getValue().getAsString()));
                        return pick(p, ok("paymentInstrumentDate", date(p).format(DMY), "ReceiptDetails", rows), "paymentMode", "paymentInstrumentNumber", "bankName");
                    }
                return fail("Receipt not found");
            case "getGallerySummaryAPI":
                for (JsonElement e : a(sc, "albums"))
                    rows.add(pick(obj(e), o("eventDate", s(obj(e), "date") + " " + s(obj(e), "time"), "totalImagesCount", a(obj(e), "images").size(),
                            "totalVideoCount", a(obj(e), "videos").size()), "eventID", "eventName", "eventDescription"));
                return list(rows, "albumsList", "No albums found");
            case "getGalleryImageListAPI":
            case "getGalleryVideoListAPI": {
                boolean img = name.contains("Image");
                JsonObject al = find(a(sc, "albums"), "eventID", q.get("eventID"));
                if (al == null) return fail("Album not found");
                for (JsonElement e : a(al, img ? "images" : "videos")) rows.add(img ? put(obj(e).deepCopy(), "imageID", rows.size() + 1) : e);
                return list(rows, img ? "imagesList" : "videosList", img ? "No images found" : "No videos found");
            }
            case "getNotificationAPInew":
                for (JsonElement e : a(st, "notices"))
                    rows.add(pick(obj(e), o("sentdate", date(obj(e)).format(DAY), "elapsedtime", ago(date(obj(e))), "attachment", a(obj(e), "attachment")),
                            "from", "subject", "message", "messageID", "viewedFlag"));
                return list(rows, "msgDetails", "No notices found");
            case "getPushNotificationsAPI":
                for (JsonElement e : a(st, "pushes"))
                    rows.add(o("message", s(obj(e), "message"), "sentdate", date(obj(e)).format(DAY), "elapsedtime", ago(date(obj(e)))));
                return list(rows, "msgDetails", "No notifications found");
            case "getAssignmentsAPI": {
                LocalDate d = LocalDate.parse(q.get("assignmentDate"), YMD);
                for (JsonElement e : a(sc, "assignments")) {
                    if (!s(obj(e), "class").equals(s(st, "class")) || !date(obj(e)).equals(d)) continue;
                    JsonArray att = a(obj(e), "attachment").deepCopy();
                    if (att.size() == 0) att.add("");
                    rows.add(pick(obj(e), o("date", d.format(DMY), "attachment", att), "assignment", "Subject", "assignmentID"));
                }
                return list(rows, "Assignments", "No assignment found for this date");
            }
            case "getTimeTableAPI": {
                JsonObject tt = sc.getAsJsonObject("timeTables").getAsJsonObject(s(st, "class") + s(st, "section"));
                if (tt != null) for (Map.Entry<String, JsonElement> day : tt.entrySet()) {
                    JsonArray l = day.getValue().getAsJsonArray();
                    for (int i = 0; i < l.size(); i++) {
                        String[] t = a(sc, "periods").get(i).getAsString().split("-"), w = l.get(i).getAsString().split("/");
                        rows.add(o("day", day.getKey(), "Period", i + 1, "fromTime", t[0], "toTime", t[1], "subject", w[0], "teacher", w[1]));
                    }
                }
                return list(rows, "timeTable", "No timetable found");
            }
            case "getStudentProfileAPI":
                return ok("studentDetails", put(st.getAsJsonObject("profile").deepCopy(), "studentName", s(st, "studentName"), "section", s(st, "section"),
                        "degree", s(st, "class"), "degreeName", className(sc, st)));
            case "switchStudentAPI":
                for (JsonElement e : students()) {
                    JsonObject x = obj(e);
                    if (x != st && s(x, "family").equals(s(st, "family")))
                        rows.add(pick(x, o("imageUrl", url(school(s(x, "instCode")), s(x, "photo"))), "studentName", "class", "section", "admNo", "apiKey", "instCode"));
                }
                return list(rows, "userInfo", "No family member found");
            case "checkSwitchUserPasswordAPI": {
                JsonObject to = find(students(), "admNo", q.get("toStudent"));
                if (to == null || !s(to, "family").equals(s(st, "family"))) return fail("Student not found in this family");
                if (s(to, "password").equals(s(st, "password"))) return o("statusCode", "1", "statusMessage", "PASSWORDS MATCH");
                return o("statusCode", "1", "statusMessage", "PASSWORDS ARE DIFFERENT");
            }
            case "getRouteForStudent": {
                JsonObject bus = st.getAsJsonObject("bus");
                if (bus == null) return fail("Transport facility not availed");
                JsonObject r = find(a(sc, "routes"), "routeID", s(bus, "routeID")), stop = find(a(r, "stops"), "id", s(bus, "stop"));
                JsonObject res = ok("PickupAvailed", s(bus, "pickup"), "DropAvailed", s(bus, "drop"));
                for (String k : new String[]{"pickup", "drop"}) {
                    JsonObject t = r.getAsJsonObject(k);
                    if (s(bus, k).equals("YES")) res.add(k.equals("pickup") ? "PickupDetails" : "DropDetails", o("locationID", s(stop, "id"),
                            "routeID", s(r, "routeID"), "routeName", s(r, "routeName"), k + "Location", s(stop, "name"), "Active", s(t, "Active"),
                            "tripStartTime", s(t, "start"), "tripEndTime", s(t, "end")));
                }
                return res;
            }
            case "getCurrentBusLocationAPI":
                return bus(st, sc, q.get("pickupDrop").equalsIgnoreCase("P"));
            case "createGeoAlertsAPI":
                data.getAsJsonArray("geoAlerts").add(o("admNo", s(st, "admNo"), "geofenceName", q.get("geofenceName"), "locationID", q.get("locationID"),
                        "enterExit", q.get("enterExit"), "time", LocalDateTime.now().withNano(0).toString()));
                return ok();
        }
        return null;
    }

    /** The bus moves from stop to stop in equal times over the trip window; before it waits at the first point, after it at the last. */
    JsonObject bus(JsonObject st, JsonObject sc, boolean pickup) {
        JsonObject bus = st.getAsJsonObject("bus");
        if (bus == null) return new JsonObject();
        JsonObject r = find(a(sc, "routes"), "routeID", s(bus, "routeID")), t = r.getAsJsonObject(pickup ? "pickup" : "drop");
        JsonObject home = find(a(r, "stops"), "id", s(bus, "stop"));
        List<JsonObject> stops = new ArrayList<>();
        for (JsonElement e : a(r, "stops")) stops.add(obj(e));
        if (!pickup) Collections.reverse(stops);
        List<JsonObject> path = new ArrayList<>(stops);
        path.add(pickup ? path.size() : 0, o("lat", s(sc, "lat"), "lng", s(sc, "lng")));
        double from = minutes(s(t, "start")), to = minutes(s(t, "end")), now = LocalTime.now().toSecondOfDay() / 60.0;
        double f = Math.max(0, Math.min(1, (now - from) / (to - from))), pos = f * (path.size() - 1);
        int i = Math.min((int) pos, path.size() - 2);
        JsonObject p = path.get(i), n = path.get(i + 1);
        double u = pos - i, dy = (d(n, "lat") - d(p, "lat")) * 110.57, dx = (d(n, "lng") - d(p, "lng")) * 111.32 * Math.cos(Math.toRadians(d(p, "lat")));
        double speed = f > 0 && f < 1 ? Math.sqrt(dx * dx + dy * dy) * 60 * (path.size() - 1) / (to - from) : 0;
        JsonArray rows = new JsonArray();
        for (int k = 0; k < stops.size(); k++) {
            JsonObject x = stops.get(k);
            rows.add(o("latitude", s(x, "lat"), "longitude", s(x, "lng"), "locationName", s(x, "name"), "myHome", x == home ? "YES" : "NO",
                    "stopCovered", (pickup ? k : k + 1) < pos || f >= 1 ? "YES" : "NO", "order", k + 1));
        }
        return ok("CURRENTBUSLOCATION", o("Latitude", String.format(Locale.US, "%.6f", d(p, "lat") + u * (d(n, "lat") - d(p, "lat"))),
                        "Longitude", String.format(Locale.US, "%.6f", d(p, "lng") + u * (d(n, "lng") - d(p, "lng"))),
                        "Speed", Math.round(speed) + " km/h", "LocationTime", LocalTime.now().withNano(0).toString()),
                "SCHOOLLOCATION", o("Latitude", s(sc, "lat"), "Longitude", s(sc, "lng")),
                "STUDENTHOME", o("latitude", s(home, "lat"), "longitude", s(home, "lng"), "locationName", s(home, "name")),
                "ROUTES", rows, "VEHICLEDETAILS", r.getAsJsonObject("vehicle"));
    }

    /** Day records (one letter a session: P, A or N) from the first of the month "months" ago to today: present on weekdays and Saturdays
     *  that are no holiday, changed by "except" (days ago -> letters). */
    TreeMap<LocalDate, String> days(JsonObject st, JsonObject sc) {
        TreeMap<LocalDate, String> r = new TreeMap<>();
        JsonObject at = st.getAsJsonObject("attendance");
        if (at == null) return r;
        LocalDate today = LocalDate.now();
        Set<LocalDate> off = new HashSet<>();
        for (JsonElement e : a(sc, "events")) if (s(obj(e), "eventType").equals("HOLIDAY")) off.add(date(obj(e)));
        for (LocalDate d = today.withDayOfMonth(1).minusMonths(at.get("months").getAsInt() - 1); !d.isAfter(today); d = d.plusDays(1))
            if (d.getDayOfWeek() != DayOfWeek.SUNDAY && !off.contains(d)) r.put(d, "PP".substring(0, sc.get("sessions").getAsInt()));
        for (Map.Entry<String, JsonElement> e : at.getAsJsonObject("except").entrySet())
            r.put(today.minusDays(Integer.parseInt(e.getKey())), e.getValue().getAsString());
        return r;
    }

    static TreeMap<LocalDate, String> part(TreeMap<LocalDate, String> d, int y, int m) {
        TreeMap<LocalDate, String> r = new TreeMap<>();
        for (Map.Entry<LocalDate, String> e : d.entrySet())
            if (e.getKey().getYear() == y && (m < 0 || e.getKey().getMonthValue() == m)) r.put(e.getKey(), e.getValue());
        return r;
    }

    static JsonObject summary(Collection<String> days) {
        int p = 0, a = 0;
        for (String x : days)
            for (char c : x.toCharArray()) {
                if (c == 'P') p++;
                if (c == 'A') a++;
            }
        int t = p + a, pp = t == 0 ? 0 : Math.round(100f * p / t);
        return o("totalClasses", t, "totalPresent", p, "totalAbsent", a, "percentagePresent", pp, "percentageAbsent", t == 0 ? 0 : 100 - pp);
    }

    static String mark(String day, int session) {
        if (day == null) return "NA";
        if (session >= day.length()) return "";
        return day.charAt(session) == 'P' ? "Present" : day.charAt(session) == 'A' ? "Absent" : "NA";
    }

    static String grade(int p) {
        return p >= 90 ? "A+" : p >= 75 ? "A" : p >= 60 ? "B" : p >= 45 ? "C" : p >= 35 ? "D" : "E";
    }

    static String ago(LocalDate d) {
        long n = ChronoUnit.DAYS.between(d, LocalDate.now());
        return n == 0 ? "Today" : n == 1 ? "1 day ago" : n + " days ago";
    }

    static void dates(JsonElement e) {
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) dates(x);
        if (!e.isJsonObject()) return;
        JsonObject o = e.getAsJsonObject();
        for (Map.Entry<String, JsonElement> x : o.entrySet()) dates(x.getValue());
        LocalDate t = LocalDate.now();
        if (o.has("daysAgo")) o.addProperty("date", t.minusDays(o.get("daysAgo").getAsInt()).toString());
        if (o.has("day")) o.addProperty("date", t.withDayOfMonth(Math.min(o.get("day").getAsInt(), t.lengthOfMonth())).toString());
    }

    JsonArray students() {
        return data.getAsJsonArray("students");
    }

    JsonObject school(String inst) {
        return find(data.getAsJsonArray("schools"), "instCode", inst);
    }

    JsonObject thread(JsonObject st, String parentID) {
        for (JsonElement e : data.getAsJsonArray("feedback"))
            if (s(obj(e), "parentID").equals(parentID) && s(obj(e), "admNo").equals(s(st, "admNo"))) return obj(e);
        return null;
    }

    static String title(JsonObject sc, String roleID) {
        return s(find(a(sc, "assignees"), "roleID", roleID), "title");
    }

    static String className(JsonObject sc, JsonObject st) {
        JsonObject c = find(a(sc, "classes"), "classID", s(st, "class"));
        return c == null ? s(st, "class") : s(c, "className");
    }

    static String url(JsonObject sc, String path) {
        return "https://school-portal.example/" + s(sc, "instCode") + "/parent/" + path;
    }

    static int num(String s, int empty) {
        return s == null || s.isEmpty() ? empty : Integer.parseInt(s);
    }

    static double minutes(String hm) {
        return Integer.parseInt(hm.split(":")[0]) * 60 + Integer.parseInt(hm.split(":")[1]);
    }

    static double d(JsonObject o, String k) {
        return o.get(k).getAsDouble();
    }

    static JsonObject obj(JsonElement e) {
        return e.getAsJsonObject();
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static JsonArray a(JsonObject o, String k) {
        return o != null && o.has(k) ? o.getAsJsonArray(k) : new JsonArray();
    }

    static LocalDate date(JsonObject o) {
        return LocalDate.parse(s(o, "date"));
    }

    static JsonObject find(JsonArray a, String k, String v) {
        for (JsonElement e : a) if (s(obj(e), k).equals(v)) return obj(e);
        return null;
    }

    static JsonObject pick(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) to.addProperty(k, s(from, k));
        return to;
    }

    static JsonObject put(JsonObject r, Object... kv) {
        for (int i = 0; i < kv.length; i += 2)
            r.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : new JsonPrimitive(String.valueOf(kv[i + 1])));
        return r;
    }

    static JsonObject o(Object... kv) {
        return put(new JsonObject(), kv);
    }

    static JsonObject ok(Object... kv) {
        return put(o("statusCode", "1", "statusMessage", "Success"), kv);
    }

    static JsonObject fail(String message, Object... kv) {
        return put(o("statusCode", "0", "statusMessage", message), kv);
    }

    static JsonObject list(JsonArray rows, String key, String none) {
        return rows.size() == 0 ? fail(none) : ok(key, rows);
    }
}
