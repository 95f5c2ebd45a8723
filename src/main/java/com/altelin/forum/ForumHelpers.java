package com.altelin.forum;

/**
 * Rows of the forum's offline store (ForumDbHandler): pictures of a post, comments and topics
 * waiting to be sent, and the saved posts of a topic.
 */
public class ForumHelpers {

    /** A picture of a queued comment or topic: the file picked, its copy in the app, its address on the forum. */
    public static class ImagesForum {
        public String local_imgpath;
        public String internal_imgpath;
        public String portal_imgpath;
    }

    /** A comment written while offline or not yet sent (NEW_POSTS). */
    public static class NewPosts {
        public int _id;
        public String topic_id;
        public String posts_json;
    }

    /** A topic written while offline or not yet sent (NEW_TOPICS). */
    public static class NewTopics {
        public int _id;
        public String forum_id;
        public String topics_json;
    }

    /** The posts of a topic as last read from the forum (POSTS). */
    public static class Posts {
        public String userid;
        public String forum_id;
        public String topic_id;
        public String posts_json;
    }
}
