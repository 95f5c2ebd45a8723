package com.altelin.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.altelin.android.lib.pojos.ConfigEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.ignitor.application.Preferences;
import com.altelin.testing.TestBackend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AltelinForumActivityTest {

    private BackendServer server;
    private AltelinForumActivity activity;
    private AltelinForumActivity.webviewHandler page;
    private WebView web;

    /** Signs in as a seeded user at the backend (as the login screen does) and opens the forum. */
    @Before
    public void openForum() throws Exception {
        server = TestBackend.start();
        Context ctx = RuntimeEnvironment.getApplication();
        ConfigEntry.updateConfig(ctx, new ConfigEntry("forum_server_ip", "127.0.0.1", "server", null));
        DeviceUtils.reloadDeviceData(ctx);
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://127.0.0.1:" + server.port() + "/email_user_login.json").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write("{\"user[email]\":\"asha.rao@example.com\",\"user[password]\":\"Reader#2024\"}".getBytes(StandardCharsets.UTF_8));
        }
        JSONObject signIn = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        Preferences.getInstance(ctx).setAutologinToken(signIn.getString("authentication_token"));
        Preferences.getInstance(ctx).setAltelinId(signIn.getJSONObject("user").getString("altelin_id"));

        // The drawers' "Discussions" item
        Intent intent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName("com.b2c.cengage", AltelinForumActivity.class.getName()));
        activity = Robolectric.buildActivity(AltelinForumActivity.class, intent).setup().get();
        web = activity.findViewById(R.id.webView1);
        assertEquals("file:///android_asset/forum/index.html", shadowOf(web).getLastLoadedUrl());
        page = (AltelinForumActivity.webviewHandler) shadowOf(web).getJavascriptInterface("webviewhandler");
    }

    @After
    public void stop() {
        server.stop();
    }

    private void waitForPage(final String call) throws Exception {
        TestBackend.idleUntil(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:" + call));
    }

    private void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        NetworkInfo.DetailedState detail = up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_WIFI, 0, true, state));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_MOBILE, 0, true, state));
    }

    @Test
    public void browseForumsTopicsAndPostsThenPostATopicAndAReply() throws Exception {
        page.getForumsData("all");
        waitForPage("OnForumDataReceived()");
        JSONObject forums = new JSONObject(page.getFroumResponseToJs());
        assertEquals("Mathematics", forums.getJSONArray("forums").getJSONObject(0).getString("title"));

        page.getForumTopics(1, "all");
        waitForPage("OnTopicsDataReceived('1','all')");
        assertEquals("Quadratic equations", new JSONObject(page.getTopicResponseToJs()).getJSONArray("topics").getJSONObject(0).getString("title"));

        page.getTopicPosts(1, 1);
        waitForPage("OnPostDataReceived('1')");
        assertEquals("Halve the coefficient of x and square it.",
                new JSONObject(page.getPostsResponseToJs()).getJSONArray("posts").getJSONObject(0).getString("body"));

        page.postNewTopic(1, "{\"title\":\"Probability\",\"body\":\"Why is P at most 1?\"}", new String[0]);
        waitForPage("OnNewTopicResponseReceived('{");
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("\"title\":\"Probability\""));
        assertTrue(new ForumDbHandler(activity).GetAllNewTopics().isEmpty());

        page.postTopicReplies(1, "{\"body\":\"Thank you!\"}", new String[0]);
        waitForPage("OnNewPostReplyResponseReceived('1')");
        assertEquals("Thank you!", new JSONObject(page.getNewPostReplyResponseToJs()).getString("body"));
        assertTrue(new ForumDbHandler(activity).GetAllNewPosts().isEmpty());
        // the saved posts of the topic now hold the reply too
        assertTrue(new ForumDbHandler(activity).GetPostsData(DeviceUtils.getAltelinID(activity), "1", "1").contains("Thank you!"));

        // The user's own forums and topics, from the server's store.
        page.getForumsData("my");
        TestBackend.idleUntil(() -> page.getFroumResponseToJs() != null && page.getFroumResponseToJs().contains("Mathematics")
                && !page.getFroumResponseToJs().contains("Science"));
        page.getForumTopics(1, "my");
        waitForPage("OnTopicsDataReceived('1','my')");
        JSONObject mine = new JSONObject(page.getTopicResponseToJs());
        assertEquals(2, mine.getJSONArray("topics").length());
    }

    @Test
    public void aTopicTitleWithAnApostropheReachesThePageWhole() throws Exception {
        page.postNewTopic(1, "{\"title\":\"Asha's doubt\",\"body\":\"Why?\"}", new String[0]);
        waitForPage("OnNewTopicResponseReceived('{");
        assertEquals("Asha's doubt", topicHandedToPage().getString("title"));

        // the same post through postImages, with no pictures
        page.postImages(new String[0], 1, -1, "{\"title\":\"Ravi's doubt\",\"body\":\"How?\"}");
        TestBackend.idleUntil(() -> shadowOf(web).getLastLoadedUrl().contains("Ravi"));
        assertEquals("Ravi's doubt", topicHandedToPage().getString("title"));
    }

    /** The topic in the page's last OnNewTopicResponseReceived call, which must be one quoted script string. */
    private JSONObject topicHandedToPage() throws Exception {
        String call = shadowOf(web).getLastLoadedUrl();
        assertTrue(call, call.matches("javascript:OnNewTopicResponseReceived\\('([^'\\\\]|\\\\.)*'\\)"));
        return new JSONObject(call.substring(call.indexOf('\'') + 1, call.length() - 2).replaceAll("\\\\(.)", "$1"));
    }

    @Test
    public void offlineAReplyIsQueuedAndSentWhenBackOnlineAndSavedDataIsShown() throws Exception {
        page.getForumTopics(1, "all");
        waitForPage("OnTopicsDataReceived('1','all')");

        network(false);
        page.getForumTopics(1, "all");
        waitForPage("ShowWarningOnTopicPanel('This data might be old.");
        assertTrue(page.getTopicResponseToJs().contains("Quadratic equations"));
        page.getForumTopics(2, "all");
        waitForPage("ShowWarningOnTopicPanel('No data available");

        page.postTopicReplies(1, "{\"body\":\"Asked offline\"}", new String[0]);
        waitForPage("OnNewPostReplyResponseReceived('1')");
        assertEquals("failed", page.getNewPostReplyResponseToJs());
        assertEquals(1, new ForumDbHandler(activity).GetAllNewPosts().size());

        network(true);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestBackend.idleUntil(() -> new ForumDbHandler(activity).GetAllNewPosts().isEmpty());
        page.getTopicPosts(1, 1);
        TestBackend.idleUntil(() -> page.getPostsResponseToJs() != null && page.getPostsResponseToJs().contains("Asked offline"));
    }

    @Test
    public void aPictureFromTheGalleryIsAttachedToTheReply() throws Exception {
        page.browseImage();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/Pictures/leaf.jpg")));
        assertEquals("javascript:savedPicture('/sdcard/Pictures/leaf.jpg');", shadowOf(web).getLastLoadedUrl());

        network(false);
        page.postTopicReplies(1, "{\"body\":\"See <img src='/sdcard/Pictures/leaf.jpg'>\"}", new String[] {"/sdcard/Pictures/leaf.jpg"});
        waitForPage("OnNewPostReplyResponseReceived('1')");
        ForumDbHandler db = new ForumDbHandler(activity);
        int queued = db.GetAllNewPosts().get(0)._id;
        assertEquals("/sdcard/Pictures/leaf.jpg", db.GetAllUnSyncedImages(queued, "comment").get(0).local_imgpath);
        assertNull(db.GetAllImages(queued, "comment").get(0).portal_imgpath);
    }

    @Test
    public void aVideoOnThePageGoesFullScreenAndBack() {
        View video = new View(activity);
        shadowOf(web).getWebChromeClient().onShowCustomView(video, () -> { });
        assertEquals(View.VISIBLE, ((View) video.getParent()).getVisibility());
        assertEquals(View.GONE, web.getVisibility());

        shadowOf(web).getWebChromeClient().onHideCustomView();
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, web.getVisibility());
    }
}
