package com.altelin.forum;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.altelin.forum.ForumHelpers.ImagesForum;
import com.altelin.forum.ForumHelpers.NewPosts;
import com.altelin.forum.ForumHelpers.NewTopics;
import com.altelin.forum.ForumHelpers.Posts;

import java.util.ArrayList;
import java.util.List;

/**
 * The forum's offline store: the forums, topics and posts last read from the forum (shown while
 * offline), the comments and topics waiting to be sent, and their pictures.
 */
public class ForumDbHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "altelin_forum.db";
    private static final int DATABASE_VERSION = 1;

    public static final String FORUM_TABLE = "FORUM";
    public static final String TOPIC_TABLE = "TOPIC";
    public static final String POSTS_TABLE = "POSTS";
    public static final String NEW_POSTS_TABLE = "NEW_POSTS";
    public static final String NEW_TOPICS_TABLE = "NEW_TOPICS";
    public static final String IMAGES_TABLE = "IMAGES";

    public ForumDbHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + FORUM_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, userid TEXT, message_type TEXT, forums_json TEXT)");
        db.execSQL("CREATE TABLE " + TOPIC_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, userid TEXT, message_type TEXT, forum_id TEXT, topics_json TEXT)");
        db.execSQL("CREATE TABLE " + POSTS_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, userid TEXT, forum_id TEXT, topic_id TEXT, posts_json TEXT)");
        db.execSQL("CREATE TABLE " + NEW_POSTS_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, topic_id TEXT, posts_json TEXT)");
        db.execSQL("CREATE TABLE " + NEW_TOPICS_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, forum_id TEXT, topics_json TEXT)");
        db.execSQL("CREATE TABLE " + IMAGES_TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, newpost_id INTEGER, post_type TEXT, local_imgpath TEXT, internal_imgpath TEXT, portal_imgpath TEXT, issynced INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The forums list ("all" or "my") last saved for the user, or null. */
    public String GetForumData(String msgType, String userid) {
        return first("SELECT forums_json FROM " + FORUM_TABLE + " WHERE message_type=? AND userid=?", msgType, userid);
    }

    /** A forum's topics ("all" or "my") last saved for the user, or null. */
    public String GetTopicsData(String msgType, String userid, String forumId) {
        return first("SELECT topics_json FROM " + TOPIC_TABLE + " WHERE message_type=? AND userid=? AND forum_id=?", msgType, userid, forumId);
    }

    /** A topic's posts last saved for the user, or null. */
    public String GetPostsData(String userid, String forumId, String topicId) {
        return first("SELECT posts_json FROM " + POSTS_TABLE + " WHERE userid=? AND forum_id=? AND topic_id=?", userid, forumId, topicId);
    }

    /** The same comment already waiting for the topic, or null. */
    public String GetNewPostsData(String topicId, String json) {
        return first("SELECT posts_json FROM " + NEW_POSTS_TABLE + " WHERE topic_id=? AND posts_json=?", topicId, json);
    }

    /** The same topic already waiting for the forum, or null. */
    public String GetNewTopicData(String forumId, String json) {
        return first("SELECT topics_json FROM " + NEW_TOPICS_TABLE + " WHERE forum_id=? AND topics_json=?", forumId, json);
    }

    /** The waiting comment with this id; its fields are null when there is none. */
    public NewPosts GetNewPostDataFrom_Id(int id) {
        List<NewPosts> list = newPosts("_id=?", new String[]{String.valueOf(id)});
        return list.isEmpty() ? new NewPosts() : list.get(0);
    }

    /** The waiting topic with this id; its fields are null when there is none. */
    public NewTopics GetNewTopicDataFrom_id(int id) {
        List<NewTopics> list = newTopics("_id=?", new String[]{String.valueOf(id)});
        return list.isEmpty() ? new NewTopics() : list.get(0);
    }

    public List<NewPosts> GetAllNewPosts() {
        return newPosts(null, null);
    }

    public List<NewTopics> GetAllNewTopics() {
        return newTopics(null, null);
    }

    /** Every saved posts list of the topic for the user. */
    public List<Posts> getAllPostsFromTopicId(String userid, String topicId) {
        List<Posts> list = new ArrayList<Posts>();
        Cursor c = getReadableDatabase().query(POSTS_TABLE, new String[]{"userid", "forum_id", "topic_id", "posts_json"},
                "userid=? AND topic_id=?", new String[]{userid, topicId}, null, null, "_id");
        try {
            while (c.moveToNext()) {
                Posts p = new Posts();
                p.userid = c.getString(0);
                p.forum_id = c.getString(1);
                p.topic_id = c.getString(2);
                p.posts_json = c.getString(3);
                list.add(p);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** The pictures of a waiting comment or topic. */
    public List<ImagesForum> GetAllImages(int newpostId, String postType) {
        return images("newpost_id=? AND post_type=?", new String[]{String.valueOf(newpostId), postType});
    }

    /** The pictures of a waiting comment or topic that are not on the forum yet. */
    public List<ImagesForum> GetAllUnSyncedImages(int newpostId, String postType) {
        return images("newpost_id=? AND post_type=? AND issynced=0", new String[]{String.valueOf(newpostId), postType});
    }

    public int getUnSyncedImagesCount(int newpostId, String postType) {
        return GetAllUnSyncedImages(newpostId, postType).size();
    }

    /** The new row's id, or -1. */
    public long Insert(ContentValues values, String table) {
        return getWritableDatabase().insert(table, null, values);
    }

    public void Insert(List<ContentValues> values, String table) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (ContentValues v : values) {
                db.insert(table, null, v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public int Update(ContentValues values, String table, String where, String[] args) {
        return getWritableDatabase().update(table, values, where, args);
    }

    public int Delete(String table, String where, String[] args) {
        return getWritableDatabase().delete(table, where, args);
    }

    private String first(String sql, String... args) {
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    private List<NewPosts> newPosts(String where, String[] args) {
        List<NewPosts> list = new ArrayList<NewPosts>();
        Cursor c = getReadableDatabase().query(NEW_POSTS_TABLE, new String[]{"_id", "topic_id", "posts_json"}, where, args, null, null, "_id");
        try {
            while (c.moveToNext()) {
                NewPosts p = new NewPosts();
                p._id = c.getInt(0);
                p.topic_id = c.getString(1);
                p.posts_json = c.getString(2);
                list.add(p);
            }
        } finally {
            c.close();
        }
        return list;
    }

    private List<NewTopics> newTopics(String where, String[] args) {
        List<NewTopics> list = new ArrayList<NewTopics>();
        Cursor c = getReadableDatabase().query(NEW_TOPICS_TABLE, new String[]{"_id", "forum_id", "topics_json"}, where, args, null, null, "_id");
        try {
            while (c.moveToNext()) {
                NewTopics t = new NewTopics();
                t._id = c.getInt(0);
                t.forum_id = c.getString(1);
                t.topics_json = c.getString(2);
                list.add(t);
            }
        } finally {
            c.close();
        }
        return list;
    }

    private List<ImagesForum> images(String where, String[] args) {
        List<ImagesForum> list = new ArrayList<ImagesForum>();
        Cursor c = getReadableDatabase().query(IMAGES_TABLE, new String[]{"local_imgpath", "internal_imgpath", "portal_imgpath"}, where, args, null, null, "_id");
        try {
            while (c.moveToNext()) {
                ImagesForum i = new ImagesForum();
                i.local_imgpath = c.getString(0);
                i.internal_imgpath = c.getString(1);
                i.portal_imgpath = c.getString(2);
                list.add(i);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
