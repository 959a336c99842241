// Backend stand-in: the server's store. Seeded from the JSON files in stubs/server/data, where
// "{d}", "{d+1}", "{d-2}" stand for today and the days around it, and changed by what the app sends.
// Everything is a plain java.util Map/List/String/Long/Double/byte[], so tests read it directly:
// Backend.start().trips, .sessions, .positions ... (lock on root while the server may be writing).
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("unchecked")
public class Store {

    public final Map<String, Object> root;
    // seed data
    public final List<Map<String, Object>> drivers, passengers, lines, trips, orders, finalItems, rejectReasons,
            notices, messages, modules, ads;
    public final Map<String, Object> common, version, patch, share;
    // written by the app
    public final List<Map<String, Object>> feedbacks, records, busImages, reportStats, reportErrors;
    /** mobile -> {code, time}: the SMS codes send_auth_msg issued */
    public final Map<String, Map<String, Object>> codes;
    /** ddb_token -> driver id */
    public final Map<String, Long> sessions;
    /** uploaded file name -> bytes, served at http://api.shuttle-app.example/files/name */
    public final Map<String, byte[]> files;
    /** driver id -> GPS fixes received on the socket; driver id -> last status packet */
    public final Map<String, List<Map<String, Object>>> positions;
    public final Map<String, Map<String, Object>> statuses;

    Store(Map<String, Object> root) {
        this.root = root;
        drivers = list("drivers");
        passengers = list("passengers");
        lines = list("lines");
        trips = list("trips");
        orders = list("orders");
        finalItems = list("final_items");
        rejectReasons = list("reject_reasons");
        notices = list("notices");
        messages = list("member_messages");
        modules = list("modules");
        ads = list("ads");
        common = map("common");
        version = map("version");
        patch = map("patch");
        share = map("share");
        feedbacks = list("feedbacks");
        records = list("records");
        busImages = list("bus_images");
        reportStats = list("report_stats");
        reportErrors = list("report_errors");
        codes = (Map<String, Map<String, Object>>) (Map<?, ?>) map("codes");
        sessions = (Map<String, Long>) (Map<?, ?>) map("sessions");
        files = (Map<String, byte[]>) (Map<?, ?>) map("files");
        positions = (Map<String, List<Map<String, Object>>>) (Map<?, ?>) map("positions");
        statuses = (Map<String, Map<String, Object>>) (Map<?, ?>) map("statuses");
    }

    /** Reads every *.json file of dir; their top-level keys make the root map. */
    static Map<String, Object> load(File dir) throws IOException {
        Map<String, Object> root = new LinkedHashMap<>();
        File[] list = dir.listFiles((d, n) -> n.endsWith(".json"));
        if (list == null) throw new IOException("no data folder " + dir.getAbsolutePath());
        Pattern day = Pattern.compile("\\{d([+-]\\d+)?\\}");
        for (File f : list) {
            Matcher m = day.matcher(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                int offset = m.group(1) == null ? 0 : Integer.parseInt(m.group(1).replace("+", ""));
                m.appendReplacement(sb, LocalDate.now().plusDays(offset).toString());
            }
            m.appendTail(sb);
            root.putAll((Map<String, Object>) Json.parse(sb.toString()));
        }
        return root;
    }

    private List<Map<String, Object>> list(String key) {
        return (List<Map<String, Object>>) root.computeIfAbsent(key, k -> new ArrayList<>());
    }

    private Map<String, Object> map(String key) {
        return (Map<String, Object>) root.computeIfAbsent(key, k -> new LinkedHashMap<>());
    }
}
