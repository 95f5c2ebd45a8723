package backend;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the test-results side of the app's backend (part of BackendServer, one of its
 * areas): it keeps the test results the devices send and ranks a student among the students it
 * holds results from.
 * <ul>
 * <li>POST /test_results.json (SyncService): a JSON list of scorecard rows (user_id, uid,
 * publish_id, marks, percentage, submission_time, ...). Each row is kept once per student, paper
 * and submission time; the reply lists "uid$$submission_time" for every row kept, which the app
 * marks as sent.</li>
 * <li>POST /get_user_group_rank.json (the result screen) {"publish_id", "user_id": altelin id}:
 * the group is every student the server holds results from ("published"); "taken" counts those
 * with a result for the publish id, each by the marks of their latest attempt; "rank" is 1 plus
 * the number of them with higher marks than this student (equal marks share a rank), 0 when the
 * student has no result for it. A student is the number after the last "-" of the altelin id, as
 * the app reads it.</li>
 * </ul>
 */
class AssessmentArea implements BackendServer.Area {

    /** The rows kept, by "user_id|uid|submission_time". */
    private final Map<String, Map<String, Object>> results = new LinkedHashMap<>();

    @Override
    public Object answer(BackendServer backend, String path, Map<String, String> p, BackendServer.User user) throws IOException {
        switch (path) {
            case "/test_results.json": return keep(p.get("_json"));
            case "/get_user_group_rank.json": return rank(p.get("publish_id"), p.get("user_id"));
            default: return null;
        }
    }

    @SuppressWarnings("unchecked")
    private List<Object> keep(String rows) {
        if (rows == null) {
            return null;
        }
        List<Object> kept = new ArrayList<>();
        for (Object o : (List<Object>) new BackendServer.Json(rows).value()) {
            Map<String, Object> row = (Map<String, Object>) o;
            String key = row.get("uid") + "$$" + row.get("submission_time");
            results.put(row.get("user_id") + "|" + key, row);
            kept.add(key);
        }
        return kept;
    }

    private Map<String, Object> rank(String publishId, String altelinId) {
        if (publishId == null || altelinId == null) {
            return null;
        }
        String student = altelinId.substring(altelinId.lastIndexOf('-') + 1).replaceFirst("^0+(?=.)", "");
        List<String> group = new ArrayList<>();
        Map<String, Map<String, Object>> latest = new HashMap<>();
        for (Map<String, Object> row : results.values()) {
            String id = String.valueOf(row.get("user_id"));
            if (!group.contains(id)) {
                group.add(id);
            }
            Map<String, Object> before = latest.get(id);
            if (publishId.equals(row.get("publish_id"))
                    && (before == null || number(row.get("submission_time")) > number(before.get("submission_time")))) {
                latest.put(id, row);
            }
        }
        int rank = 0;
        if (latest.containsKey(student)) {
            double marks = number(latest.get(student).get("marks"));
            rank = 1;
            for (Map<String, Object> row : latest.values()) {
                if (number(row.get("marks")) > marks) {
                    rank++;
                }
            }
        }
        return BackendServer.obj("published", group.size(), "taken", latest.size(), "rank", rank);
    }

    private static double number(Object value) {
        return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(String.valueOf(value));
    }
}
