package com.altelin.ignitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.altelin.android.assetmanagement.AssetManager;
import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.providers.BookDetailsContentProvider;
import com.altelin.android.datamodels.AccessInfo;
import com.altelin.android.lib.pojos.DownloadEntry;
import com.altelin.android.lib.utils.Utils;
import com.altelin.ignitor.adapters.LicenseDetailsAdapter;
import com.altelin.ignitor.application.ContentItem;
import com.altelin.ignitorreader.TinyEpub;
import com.altelin.ignitorreader.ignitorlite.epub.BookController;
import com.altelin.testing.StartedServices;
import com.altelin.testing.TestBackend;
import com.altelin.testing.TestUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import backend.BackendServer;
import backend.ServicesArea;

/**
 * A synced book's licence rows (LicenseDetailsAdapter, the contents screens' licence dialog), and
 * its contents page (TOCActivity) with the drawer of the user's books on the device (BookListDrawer).
 * Then the licence rows of single items.
 */
@RunWith(RobolectricTestRunner.class)
public class BookDrawersTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final StartedServices services = new StartedServices();
    private BackendServer server;
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        server = TestBackend.start();
        ServicesArea.files = tmp.newFolder("content");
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
    }

    private static String status(String requestId) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(DownloadEntry.CONTENT_URI,
                new String[]{"status"}, "request_id=?", new String[]{requestId}, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @SuppressWarnings("unchecked")
    private static View row(RecyclerView.Adapter adapter, RecyclerView list, int i) {
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
        adapter.bindViewHolder(holder, i);
        return holder.itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theContentsPageShowsTheBooksLicenceAndTheUsersOtherBooks() throws Exception {
        // the user's books: one on the device, one whose package is broken and so never on the device
        HomeTest.book(HomeTest.MATHS, "Mathematics for Grade 8", 1700000000L);
        File broken = new File(ServicesArea.files, "books/" + HomeTest.SCIENCE + ".zip");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a zip".getBytes());
        }
        TestUser.signIn(server, "asha.rao@example.com", "Reader#2024");
        ctx.sendBroadcast(new Intent("com.b2c.cengage.com.altelin.data.sync.all"));
        services.until(() -> "corrupted".equals(status(HomeTest.SCIENCE)));

        // the book opened from the shelf, as the contents screens open it
        AltelinContentBuilder.refreshData(ctx);
        AltelinCatalog.getinstance().setCurrentBookId(HomeTest.MATHS);
        File epub = new TinyEpub().write(new File("/data/data/com.b2c.cengage/books/" + HomeTest.MATHS, "maths.epub"));
        new BookController(epub.getPath(), true);
        Intent intent = new Intent(ctx, TOCActivity.class).putExtra("bookpath", epub.getPath()).putExtra("DIRECT_LAUNCH_FROM_SHELF", true);
        TOCActivity toc = Robolectric.buildActivity(TOCActivity.class, intent).setup().get();
        TestBackend.idleUntil(() -> toc.chapterAdapter != null);

        // the book's licence (the rows TopicBrowserActivity's licence dialog shows): the whole book,
        // bought in the store for a year
        RecyclerView rows = new RecyclerView(toc);
        rows.setLayoutManager(new LinearLayoutManager(toc));
        LicenseDetailsAdapter licences = new LicenseDetailsAdapter(toc, HomeTest.MATHS);
        assertEquals(1, licences.getItemCount());
        View licence = row(licences, rows, 0);
        AccessInfo access = AltelinCatalog.getinstance().getCurrentBook().getAccessInfoCacheMap().get(HomeTest.MATHS);
        assertEquals("Mathematics for Grade 8", text(licence, R.id.license_name));
        assertEquals("This whole book has been bought \nValid from " + Utils.getFormattedDate(access.startDate)
                + " - " + Utils.getFormattedDate(access.endDate), text(licence, R.id.license_details));
        assertEquals(access.startDate + 365L * 24 * 3600, access.endDate);
        assertEquals("Update", text(licence, R.id.license_buybtn));
        licence.findViewById(R.id.license_buybtn).performClick();
        Intent store = shadowOf(toc).getNextStartedActivity();
        assertEquals(StoreFragmentActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("/product_by_guid/" + access.purchasedGuid, store.getStringExtra("STORE_URL_EXTENSION"));

        // the books drawer: the course's name, and only the books on the device
        ListView books = toc.findViewById(R.id.booklist_drawer);
        assertEquals("All Books", text(books.getAdapter().getView(0, null, books), R.id.booklist_course_name));
        assertEquals(2, books.getAdapter().getCount());
        assertEquals("Mathematics for Grade 8", text(books.getAdapter().getView(1, null, books), R.id.booklist_element_name));
        books.performItemClick(null, 1, 1);
        Intent contents = shadowOf(toc).getNextStartedActivity();
        assertEquals(ContentsDisplayActivity.class.getName(), contents.getComponent().getClassName());
        assertEquals(HomeTest.MATHS, contents.getStringExtra("KEY_SELECTED_BOOK_ID"));
        assertEquals(HomeTest.MATHS, AltelinCatalog.getinstance().getCurrentBook().getBookId());
    }

    private static AccessInfo access(String guid, String via, boolean enabled, long startOffset, long endOffset) {
        AccessInfo a = new AccessInfo();
        long now = System.currentTimeMillis() / 1000;
        a.guid = guid;
        a.assignedVia = via;
        a.isEnabled = String.valueOf(enabled);
        a.startDate = now + startOffset;
        a.endDate = now + endOffset;
        a.purchasedGuid = "P-" + guid;
        return a;
    }

    private static ContentItem item(String guid, String name) {
        ContentItem item = new ContentItem();
        item.setGuid(guid);
        item.setParentGuid("BOOK");
        item.setName(name);
        return item;
    }

    @Test
    public void itemsBoughtOneByOneShowEachItsOwnLicence() {
        AltelinBook book = new AltelinBook(ctx, "BOOK", "Physics");
        book.setAccessInfoCacheMap(new java.util.HashMap<String, AccessInfo>());
        AltelinCatalog.getinstance().setCurrentBook(book);
        long day = 24 * 3600;
        book.getAccessInfoCacheMap().put("BOOK", access("BOOK", "store", false, -day, day));
        book.getAccessInfoCacheMap().put("I1", access("I1", "store", true, -day, day));
        book.getAccessInfoCacheMap().put("I2", access("I2", "store", true, day, 2 * day));
        book.getAccessInfoCacheMap().put("I3", access("I3", "store", true, -2 * day, -day));
        book.getAccessInfoCacheMap().put("I4", access("I4", "store", false, -day, day));
        ArrayList<ContentItem> items = new ArrayList<>();
        items.add(item("I1", "Motion"));
        items.add(item("I2", "Force"));
        items.add(item("I3", "Energy"));
        items.add(item("I4", "Waves"));

        android.app.Activity screen = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        RecyclerView list = new RecyclerView(screen);
        list.setLayoutManager(new LinearLayoutManager(screen));
        LicenseDetailsAdapter adapter = new LicenseDetailsAdapter(screen, items);
        assertEquals(4, adapter.getItemCount());
        String[] details = {
                "Valid from " + Utils.getFormattedDate(book.getAccessInfoCacheMap().get("I1").startDate) + " - " + Utils.getFormattedDate(book.getAccessInfoCacheMap().get("I1").endDate),
                "Starts on " + Utils.getFormattedDate(book.getAccessInfoCacheMap().get("I2").startDate) + ", valid till " + Utils.getFormattedDate(book.getAccessInfoCacheMap().get("I2").endDate),
                "Expired on " + Utils.getFormattedDate(book.getAccessInfoCacheMap().get("I3").endDate),
                "Not bought yet"};
        String[] buttons = {"Update", "Update", "Renew", "Buy"};
        for (int i = 0; i < 4; i++) {
            View row = row(adapter, list, i);
            assertEquals(items.get(i).getName(), text(row, R.id.license_name));
            assertEquals(details[i], text(row, R.id.license_details));
            assertEquals(buttons[i], text(row, R.id.license_buybtn));
        }
        row(adapter, list, 3).findViewById(R.id.license_buybtn).performClick();
        assertEquals("/product_by_guid/P-I4", shadowOf(screen).getNextStartedActivity().getStringExtra("STORE_URL_EXTENSION"));

        // a book given by the school whose licence is over: the book's row only, and no store button
        book.getAccessInfoCacheMap().put("BOOK", access("BOOK", "school", true, -2 * day, -day));
        adapter = new LicenseDetailsAdapter(screen, items);
        assertEquals(1, adapter.getItemCount());
        View row = row(adapter, list, 0);
        assertEquals("This book has expired on " + Utils.getFormattedDate(book.getAccessInfoCacheMap().get("BOOK").endDate)
                + ". Please contact your Administration.", text(row, R.id.license_details));
        assertEquals(View.GONE, row.findViewById(R.id.license_buybtn).getVisibility());
    }
}
