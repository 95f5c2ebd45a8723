package backend;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The forum server of AltelinForumActivity (DeviceUtils.getServerAddressForForum, NetworkUtils'
 * getJsonResponse and postJsonResponse): forums, their topics and the topics' posts, seeded from
 * stubs/backend/forum.json. Topics and replies posted by a signed-in user are stored and answered
 * from then on; "my" lists hold the forums and topics the user has written in.
 *
 * GET  /forums.json, /my_forums_list.json        {"forum_list": {"forums": [forum...]}}
 * GET  /forums/F.json, /my_topics_list/F.json    {"forum": forum, "topics": [topic...]}
 * GET  /forums/F/topics/T.json                   {"topic": topic, "posts": [post...]}
 * POST /forums/F/topics.json  {"title","body"}   the new topic
 * POST /topics/T/posts.json   {"body"}           the new post
 */
class ForumArea implements BackendServer.Area {

    private static final Pattern FORUM = Pattern.compile("/forums/(\\d+)\\.json");
    private static final Pattern MY_TOPICS = Pattern.compile("/my_topics_list/(\\d+)\\.json");
    private static final Pattern TOPIC = Pattern.compile("/forums/(\\d+)/topics/(\\d+)\\.json");
    private static final Pattern NEW_TOPIC = Pattern.compile("/forums/(\\d+)/topics\\.json");
    private static final Pattern NEW_POST = Pattern.compile("/topics/(\\d+)/posts\\.json");

    private final List<Map<String, Object>> forums = new ArrayList<>();
    private final List<Map<String, Object>> topics = new ArrayList<>();
    private final List<Map<String, Object>> posts = new ArrayList<>();

    @SuppressWarnings("unchecked")
    ForumArea() throws IOException {
        Map<String, Object> seed = (Map<String, Object>) new BackendServer.Json(new String(
                Files.readAllBytes(new File("stubs/backend/forum.json").toPath()), StandardCharsets.UTF_8)).value();
        for (Object f : (List<Object>) seed.get("forums")) {
            Map<String, Object> m = (Map<String, Object>) f;
            forums.add(BackendServer.obj("id", m.get("id"), "title", m.get("title"), "description", m.get("description")));
        }
        for (Object t : (List<Object>) seed.get("topics")) {
            Map<String, Object> m = (Map<String, Object>) t;
            Map<String, Object> topic = addTopic(((Number) m.get("forum_id")).longValue(), (String) m.get("title"),
                    (String) m.get("body"), (String) m.get("user"), ((Number) m.get("user_id")).longValue());
            for (Object p : (List<Object>) m.get("posts")) {
                Map<String, Object> post = (Map<String, Object>) p;
                addPost(topic, (String) post.get("body"), (String) post.get("user"), ((Number) post.get("user_id")).longValue());
            }
        }
    }

    @Override
    public Object answer(BackendServer backend, String path, Map<String, String> p, BackendServer.User user) {
        Matcher m;
        if (path.equals("/forums.json")) {
            return BackendServer.obj("forum_list", BackendServer.obj("forums", forumList(null)));
        }
        if (path.equals("/my_forums_list.json")) {
            return user == null ? null : BackendServer.obj("forum_list", BackendServer.obj("forums", forumList(user)));
        }
        if ((m = FORUM.matcher(path)).matches()) {
            return topicsOf(Long.parseLong(m.group(1)), null);
        }
        if ((m = MY_TOPICS.matcher(path)).matches()) {
            return user == null ? null : topicsOf(Long.parseLong(m.group(1)), user);
        }
        if ((m = TOPIC.matcher(path)).matches()) {
            Map<String, Object> topic = find(topics, Long.parseLong(m.group(2)));
            if (topic == null || !topic.get("forum_id").equals(Long.parseLong(m.group(1)))) {
                return null;
            }
            return BackendServer.obj("topic", topic, "posts", postsOf(topic));
        }
        if ((m = NEW_TOPIC.matcher(path)).matches()) {
            long forumId = Long.parseLong(m.group(1));
            if (user == null || find(forums, forumId) == null || blank(p.get("title"))) {
                return null;
            }
            return addTopic(forumId, p.get("title"), p.get("body"), name(user), user.id);
        }
        if ((m = NEW_POST.matcher(path)).matches()) {
            Map<String, Object> topic = find(topics, Long.parseLong(m.group(1)));
            if (user == null || topic == null || blank(p.get("body"))) {
                return null;
            }
            return addPost(topic, p.get("body"), name(user), user.id);
        }
        return null;
    }

    private List<Object> forumList(BackendServer.User user) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> f : forums) {
            int count = 0;
            boolean mine = false;
            for (Map<String, Object> t : topics) {
                if (t.get("forum_id").equals(f.get("id"))) {
                    count++;
                    mine |= user != null && wrote(user, t);
                }
            }
            if (user == null || mine) {
                Map<String, Object> row = new LinkedHashMap<>(f);
                row.put("topics_count", count);
                list.add(row);
            }
        }
        return list;
    }

    private Map<String, Object> topicsOf(long forumId, BackendServer.User user) {
        Map<String, Object> forum = find(forums, forumId);
        if (forum == null) {
            return null;
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> t : topics) {
            if (t.get("forum_id").equals(forumId) && (user == null || wrote(user, t))) {
                list.add(t);
            }
        }
        return BackendServer.obj("forum", forum, "topics", list);
    }

    private List<Object> postsOf(Map<String, Object> topic) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> p : posts) {
            if (p.get("topic_id").equals(topic.get("id"))) {
                list.add(p);
            }
        }
        return list;
    }

    /** The user started the topic or replied in it. */
    private boolean wrote(BackendServer.User user, Map<String, Object> topic) {
        if (topic.get("user_id").equals(user.id)) {
            return true;
        }
        for (Map<String, Object> p : posts) {
            if (p.get("topic_id").equals(topic.get("id")) && p.get("user_id").equals(user.id)) {
                return true;
            }
        }
        return false;
    }

    private Map<String, Object> addTopic(long forumId, String title, String body, String userName, long userId) {
        Map<String, Object> t = BackendServer.obj("id", (long) topics.size() + 1, "forum_id", forumId, "title", title,
                "body", body, "user", userName, "user_id", userId, "posts_count", 0L, "created_at", Instant.now().toString());
        topics.add(t);
        return t;
    }

    private Map<String, Object> addPost(Map<String, Object> topic, String body, String userName, long userId) {
        Map<String, Object> p = BackendServer.obj("id", (long) posts.size() + 1, "topic_id", topic.get("id"), "body", body,
                "user", userName, "user_id", userId, "created_at", Instant.now().toString());
        posts.add(p);
        topic.put("posts_count", (Long) topic.get("posts_count") + 1);
        return p;
    }

    private static Map<String, Object> find(List<Map<String, Object>> rows, long id) {
        for (Map<String, Object> r : rows) {
            if (r.get("id").equals(id)) {
                return r;
            }
        }
        return null;
    }

    private static String name(BackendServer.User user) {
        return blank(user.name) ? (user.email != null ? user.email : "CEN-" + user.id) : user.name;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
