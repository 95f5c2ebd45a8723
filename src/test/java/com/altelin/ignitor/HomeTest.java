package com.altelin.ignitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altelin.android.assetmanagement.AssetManager;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.providers.BookDetailsContentProvider;
import com.altelin.android.lib.pojos.ConfigEntry;
import com.altelin.android.lib.pojos.DownloadEntry;
import com.altelin.android.lib.pojos.MessageEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.NetworkUtils;
import com.altelin.android.videocipher.VdoDownloaderService;
import com.altelin.android.downloadmanager.ExecutionService;
import com.altelin.content.syncmanager.SyncService;
import com.altelin.ignitor.application.Preferences;
import com.altelin.inbox.activities.InboxActivity;
import com.altelin.testing.StartedServices;
import com.altelin.testing.TestBackend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import backend.BackendServer;
import backend.ServicesArea;

/** The home screen, reached from the launcher by signing in: cards, bookshelf, book update, badges. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    static final String MATHS = "3f2b9c1e-5a47-4d2e-9b1a-7c0e8d4f6a21";
    static final String SCIENCE = "8a6d2e4f-1b3c-4e5f-a7b9-0c2d4e6f8a10";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final StartedServices services = new StartedServices();
    private BackendServer server;
    private ActivityController<IgnitorHome> controller;
    private IgnitorHome home;

    @Before
    public void startBackend() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        server = TestBackend.start();
        ServicesArea.files = tmp.newFolder("content");
        // the device's download port setting; no books left from an earlier user of the device
        Context ctx = RuntimeEnvironment.getApplication();
        ConfigEntry.updateConfig(ctx, new ConfigEntry("download_server_port", String.valueOf(server.port()), "server", null));
        ctx.getContentResolver().delete(BookDetailsContentProvider.CONTENT_URI, null, null);
        ctx.getContentResolver().delete(DownloadEntry.CONTENT_URI, null, null);
        Field single = AssetManager.class.getDeclaredField("assetManager");
        single.setAccessible(true);
        single.set(null, null);
    }

    @After
    public void stop() {
        services.destroyAll();
        server.stop();
        RuntimeEnvironment.getApplication().getContentResolver().delete(MessageEntry.CONTENT_URI, "message_id like ?", new String[]{"home-%"});
    }

    /** Signs in from the launcher with e-mail and password; the home screen the sign-in opens. */
    static ActivityController<IgnitorHome> signInToHome(String email, String password) throws Exception {
        Intent next = SignInJobsTest.started(SignInJobsTest.password(SignInJobsTest.emailStep(email), password));
        assertEquals(SignInJobsTest.HOME, next.getComponent());
        return Robolectric.buildActivity(IgnitorHome.class, next).setup();
    }

    /**
     * A book of the store's content folder (its package, and the time of its contents), which
     * this device fetched before: its files are in the app's books folder.
     */
    static void book(String guid, String title, long updateInfo) throws Exception {
        byte[] pack = pack("books/", guid, title, updateInfo);
        byte[] time = String.valueOf(updateInfo).getBytes(StandardCharsets.UTF_8);
        File onDevice = new File("/data/data/com.b2c.cengage/books/" + guid);
        onDevice.mkdirs();
        Files.write(new File(onDevice, "bookpackage.json").toPath(), pack);
        Files.write(new File(onDevice, "updateinfo.txt").toPath(), time);
    }

    /** The book's package (FOLDER/GUID.zip in the content folder); its bookpackage.json. */
    static byte[] pack(String folder, String guid, String title, long updateInfo) throws Exception {
        File zip = new File(ServicesArea.files, folder + guid + ".zip");
        zip.getParentFile().mkdirs();
        byte[] pack = ("{\"bookId\":\"" + guid + "\",\"displayName\":\"" + title + "\"}").getBytes(StandardCharsets.UTF_8);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("bookpackage.json"));
            out.write(pack);
            out.putNextEntry(new ZipEntry("updateinfo.txt"));
            out.write(String.valueOf(updateInfo).getBytes(StandardCharsets.UTF_8));
        }
        return pack;
    }

    private void open() throws Exception {
        controller = signInToHome("asha.rao@example.com", "Reader#2024");
        home = controller.get();
    }

    /** The book's package unpacked on the device (its last file there). */
    static boolean onDevice(String guid) {
        return new File("/data/data/com.b2c.cengage/books/" + guid + "/updateinfo.txt").exists();
    }

    private static String status(String requestId) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(DownloadEntry.CONTENT_URI,
                new String[]{"status"}, "request_id=?", new String[]{requestId}, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Item i of a list of the screen, drawn as the list draws it. */
    @SuppressWarnings("unchecked")
    private View item(int listId, int i) {
        RecyclerView list = home.findViewById(listId);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private Intent nextActivity() {
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void signingInOpensHomeWithItsCardsAndServices() throws Exception {
        open();
        RecyclerView cards = home.findViewById(R.id.home_cards_list);
        // the store's books the user cannot read yet come as extra cards
        TestBackend.idleUntil(() -> cards.getAdapter().getItemCount() == 5);
        assertEquals("Cengage App", text(home.getWindow().getDecorView(), R.id.home_title));
        assertEquals("Asha Rao", text(home.getWindow().getDecorView(), R.id.profile_user_name));
        assertEquals("Class 8", text(home.getWindow().getDecorView(), R.id.profile_user_grade));
        // the avatar of the user id's last digit
        int userId = DeviceUtils.getUserID(home, "test");
        int[] avatars = {R.drawable.ic_dp_01, R.drawable.ic_dp_02, R.drawable.ic_dp_03, R.drawable.ic_dp_04, R.drawable.ic_dp_05,
                R.drawable.ic_dp_06, R.drawable.ic_dp_07, R.drawable.ic_dp_08, R.drawable.ic_dp_09, R.drawable.ic_dp_10};
        assertEquals(avatars[userId % 10], shadowOf(((android.widget.ImageView) home.findViewById(R.id.profile_icon)).getDrawable()).getCreatedFromResId());

        assertEquals("0 Books", text(item(R.id.home_cards_list, 0), R.id.book_shelf));
        assertEquals("Redeem License", text(item(R.id.home_cards_list, 1), R.id.card_title));
        View store = item(R.id.home_cards_list, 2);
        assertEquals("Mathematics for Grade 8", text(store, R.id.card_title));
        assertEquals("Buy", text(store, R.id.install));
        assertEquals("English Reader for Grade 9", text(item(R.id.home_cards_list, 4), R.id.card_title));

        // the services and broadcasts home starts
        Application app = RuntimeEnvironment.getApplication();
        List<String> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction());
        }
        assertTrue(started.toString(), started.contains(SyncService.class.getName())
                && started.contains("com.b2c.cengage.com.altelin.start.download.service")
                && started.contains(ExecutionService.class.getName()) && started.contains(VdoDownloaderService.class.getName()));
        List<String> sent = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            sent.add(i.getAction());
        }
        assertTrue(sent.toString(), sent.contains("com.b2c.cengage.com.altelin.sync.books")
                && sent.contains("com.b2c.cengage.com.altelin.data.sync.all"));

        // the cards' taps; with no books the shelf and the last read book say so
        store.performClick();
        assertEquals("https://127.0.0.1:" + server.port() + "/product_by_guid/" + MATHS, nextActivity().getData().toString());
        item(R.id.home_cards_list, 1).performClick();
        assertEquals(QrScannerActivity.class.getName(), nextActivity().getComponent().getClassName());
        View shelfCard = item(R.id.home_cards_list, 0);
        shelfCard.performClick();
        assertEquals("Sorry, No books available", ShadowToast.getTextOfLatestToast());
        shelfCard.findViewById(R.id.last_read).performClick();
        assertEquals("Sorry, No books available", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_cards_list).getVisibility());
    }

    @Test
    public void theShelfHoldsTheBooksTheSyncBringsAndOpensThem() throws Exception {
        book(MATHS, "Mathematics for Grade 8", System.currentTimeMillis() / 1000 + 3600);
        open();
        // the sync tells home the user has the book; the store no longer offers it
        services.until(() -> "1 Books".equals(text(item(R.id.home_cards_list, 0), R.id.book_shelf)));
        RecyclerView cards = home.findViewById(R.id.home_cards_list);
        TestBackend.idleUntil(() -> cards.getAdapter().getItemCount() == 4);

        View shelfCard = item(R.id.home_cards_list, 0);
        shelfCard.findViewById(R.id.last_read).performClick();
        assertEquals("You have not accessed any content before.Click on the book icon to access content", ShadowToast.getTextOfLatestToast());
        shelfCard.performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.bookshelf_books_list).getVisibility());
        assertEquals("My Bookshelf", text(home.getWindow().getDecorView(), R.id.home_title));
        View maths = item(R.id.bookshelf_books_list, 0);
        assertEquals("Mathematics for Grade 8", text(maths, R.id.book_title));
        assertEquals("0% Completed", text(maths, R.id.percentage_text));
        assertEquals(View.GONE, maths.findViewById(R.id.book_update_button).getVisibility());

        // a book opens its contents and becomes the last read book
        maths.performClick();
        assertEquals(ContentsDisplayActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals(MATHS, AltelinCatalog.getinstance().getCurrentBook().getBookId());
        assertEquals(MATHS, Preferences.getInstance(home).getLastReadBookId());

        // back on home later: the sync brings a new book to the open shelf
        book(SCIENCE, "General Science for Grade 7", System.currentTimeMillis() / 1000 + 3600);
        controller.pause().resume();
        services.until(() -> home.<RecyclerView>findViewById(R.id.bookshelf_books_list).getAdapter().getItemCount() == 2);

        home.onBackPressed();
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_cards_list).getVisibility());
        AltelinCatalog.getinstance().setCurrentBook(null);
        item(R.id.home_cards_list, 0).findViewById(R.id.last_read).performClick();
        assertEquals(ContentsDisplayActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals(MATHS, AltelinCatalog.getinstance().getCurrentBook().getBookId());
    }

    @Test
    public void aRedeemedBookReachesTheShelfAndTheStoreNoLongerOffersIt() throws Exception {
        // the store's package of the book the key gives (the content folder's books are every user's)
        pack("store/", MATHS, "Mathematics for Grade 8", System.currentTimeMillis() / 1000);
        open();
        RecyclerView cards = home.findViewById(R.id.home_cards_list);
        TestBackend.idleUntil(() -> cards.getAdapter().getItemCount() == 5);

        // the Redeem card's screen: the key typed and submitted, then back home
        item(R.id.home_cards_list, 1).performClick();
        controller.pause();
        QrScannerActivity redeem = Robolectric.buildActivity(QrScannerActivity.class, nextActivity()).setup().get();
        String[] key = {"MTH8", "4K2P", "9QZX", "7T3L"};
        int[] fields = {R.id.et1, R.id.et2, R.id.et3, R.id.et4};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) redeem.findViewById(fields[i])).setText(key[i]);
        }
        redeem.findViewById(R.id.submit_btn).performClick();
        TestBackend.idleUntil(() -> shadowOf(redeem).getResultCode() == Activity.RESULT_OK);
        controller.resume();

        // the sync brings the book onto the shelf; the store offers only the other two
        services.until(() -> "1 Books".equals(text(item(R.id.home_cards_list, 0), R.id.book_shelf)) && onDevice(MATHS));
        TestBackend.idleUntil(() -> cards.getAdapter().getItemCount() == 4);
        assertEquals("General Science for Grade 7", text(item(R.id.home_cards_list, 2), R.id.card_title));
        assertEquals("English Reader for Grade 9", text(item(R.id.home_cards_list, 3), R.id.card_title));
    }

    @Test
    public void aBookWithANewerEditionOnTheServerIsUpdated() throws Exception {
        book(MATHS, "Mathematics for Grade 8", 1700000000L);
        open();
        services.until(() -> "1 Books".equals(text(item(R.id.home_cards_list, 0), R.id.book_shelf)));
        item(R.id.home_cards_list, 0).performClick();

        View maths = item(R.id.bookshelf_books_list, 0);
        assertEquals(View.VISIBLE, maths.findViewById(R.id.book_update_button).getVisibility());
        maths.findViewById(R.id.book_update_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("There is an update available for this book. Would you like to update?",
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();   // "Update"
        // the old edition is removed (by a shell command) before the new one comes
        TestBackend.idleUntil(() -> !new File("/data/data/com.b2c.cengage/books/" + MATHS).exists());
        // the book's package is queued again, and fetched and unpacked anew
        services.until(() -> status(MATHS) != null && !DownloadEntry.STATUS_START_DOWNLOAD.equals(status(MATHS))
                && !DownloadEntry.STATUS_EXECUTION.equals(status(MATHS)) && onDevice(MATHS));
        // the shelf takes the fetched package: the book keeps its row, with its title and Update
        services.until(() -> "Mathematics for Grade 8".equals(text(item(R.id.bookshelf_books_list, 0), R.id.book_title)));
        assertEquals(View.VISIBLE, item(R.id.bookshelf_books_list, 0).findViewById(R.id.book_update_button).getVisibility());
    }

    @Test
    public void updatingABookWithNoEnabledRecordKeepsItsPackage() throws Exception {
        book(MATHS, "Mathematics for Grade 8", 1700000000L);
        open();
        services.until(() -> "1 Books".equals(text(item(R.id.home_cards_list, 0), R.id.book_shelf)));
        item(R.id.home_cards_list, 0).performClick();
        services.until(services::workDone);
        // with no enabled record of the book, Update leaves its package on the device
        home.getContentResolver().delete(BookDetailsContentProvider.CONTENT_URI, null, null);
        item(R.id.bookshelf_books_list, 0).findViewById(R.id.book_update_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        Thread.sleep(1000);   // time for a removal by shell command
        assertTrue("the book's package is still on the device", onDevice(MATHS));
    }

    @Test
    public void theProfilePictureIsTheUsersPhoto() throws Exception {
        open();
        ImageView picture = home.findViewById(R.id.profile_icon);
        picture.performClick();
        Intent edit = nextActivity();
        assertEquals(NewProfileActivity.class.getName(), edit.getComponent().getClassName());

        // a photo from the gallery, uploaded on the profile screen
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        NewProfileActivity profile = Robolectric.buildActivity(NewProfileActivity.class, edit).setup().get();
        profile.findViewById(R.id.contact_image).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        TestBackend.idleUntil(() -> Preferences.getInstance(home).getUserProfileImageURL() != null);

        // back on home: the photo, fetched from the server with the user's token
        controller.pause().resume();
        TestBackend.idleUntil(() -> picture.getDrawable() instanceof BitmapDrawable
                && shadowOf(picture.getDrawable()).getCreatedFromResId() <= 0);
    }

    @Test
    public void theInboxButtonsCountTheUnreadMessages() throws Exception {
        open();
        String user = String.valueOf(DeviceUtils.getUserID(home, "test"));
        message("home-1", "Content", "0", user);
        message("home-2", "Alert", "0", user);
        message("home-3", "Report", "1", user);
        message("home-4", "Mocktest", "0", user);
        message("home-5", "Content", "0", "99");
        RelativeLayout inbox = home.findViewById(R.id.inbox_layout);
        TestBackend.idleUntil(() -> inbox.findViewById(R.id.msg_count_outer).getVisibility() == View.VISIBLE);
        assertEquals("02", text(inbox, R.id.msg_count));
        assertEquals("01", text(inbox, R.id.assessment_msg_count));

        inbox.findViewById(R.id.layout_assessment_icon).performClick();
        Intent tests = nextActivity();
        assertEquals(InboxActivity.class.getName(), tests.getComponent().getClassName());
        assertTrue(tests.getBooleanExtra("ASSESSMENTS", false));
        inbox.findViewById(R.id.msg_icon_layout).performClick();
        assertFalse(nextActivity().getBooleanExtra("ASSESSMENTS", true));
    }

    @Test
    public void aMessageTheServerHoldsReachesTheInboxAndOpeningItMarksItRead() throws Exception {
        open();
        // home's sync stores the user's message (not another user's) and tells the server so
        services.until(() -> "0".equals(messageState("MSG-2001")) && "delivered".equals(serverStatus("MSG-2001")));
        assertEquals(null, messageState("MSG-2002"));

        // the message icon opens the inbox, which lists it; opening it marks it read
        home.findViewById(R.id.msg_icon_layout).performClick();
        controller.pause();
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class, nextActivity()).setup().get();
        ListView content = (ListView) inbox.<ViewPager>findViewById(R.id.mesages_pager).getChildAt(0);
        TestBackend.idleUntil(() -> content.getAdapter() != null && content.getAdapter().getCount() == 3);
        ShadowLooper.idleMainLooper();
        assertEquals("Chapter 1 of Mathematics for Grade 8", text(content.getChildAt(1), R.id.subject));
        content.performItemClick(content.getChildAt(1), 1, 0);
        TestBackend.idleUntil(() -> "3".equals(messageState("MSG-2001")));
        // and on the server, once the sync of the home screen sends the acknowledgement
        controller.resume();
        services.until(() -> "read".equals(serverStatus("MSG-2001")));
    }

    private static String messageState(String messageId) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MessageEntry.CONTENT_URI,
                new String[]{"state"}, "message_id=?", new String[]{messageId}, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The message's status on the server, from the user's messages it answers the app (all, from time 0). */
    private static String serverStatus(String messageId) throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        String path = "/users/get_user_messages/" + DeviceUtils.getUserID(ctx, "test") + "/0.json";
        FutureTask<String> fetch = new FutureTask<>(() -> NetworkUtils.executePostDataResponse(null, null, new JSONObject(), path, ctx));
        new Thread(fetch).start();
        TestBackend.idleUntil(fetch::isDone);
        JSONArray messages = new JSONArray(fetch.get());
        for (int i = 0; i < messages.length(); i++) {
            if (messageId.equals(messages.getJSONObject(i).getString("message_id"))) {
                return messages.getJSONObject(i).getString("status");
            }
        }
        return null;
    }

    private static void message(String id, String type, String state, String user) {
        MessageEntry m = new MessageEntry();
        m.message_id = id;
        m.message_type = type;
        m.subject = "Subject " + id;
        m.body = "Body";
        m.state = state;
        m.created_at = String.valueOf(System.currentTimeMillis() / 1000);
        m.updated_at = m.created_at;
        m.saveToDataBase(RuntimeEnvironment.getApplication(), user, true);
    }
}
