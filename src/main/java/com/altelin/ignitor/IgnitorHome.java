package com.altelin.ignitor;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;
import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.AltelinCourse;
import com.altelin.android.content.providers.BookDetailsContentProvider;
import com.altelin.android.datamanagers.UserManager;
import com.altelin.android.downloadmanager.ExecutionService;
import com.altelin.android.lib.pojos.DownloadEntry;
import com.altelin.android.lib.pojos.IgnitorCard;
import com.altelin.android.lib.pojos.MessageEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.FileUtils;
import com.altelin.android.lib.utils.NetworkHelper;
import com.altelin.android.lib.utils.Utils;
import com.altelin.android.videocipher.VdoDownloaderService;
import com.altelin.content.syncmanager.SyncService;
import com.altelin.ignitor.adapters.BookshelfAdapter;
import com.altelin.ignitor.adapters.HomeCardsAdapter;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.ignitor.application.Preferences;
import com.altelin.ignitor.fragments.ContentFragment;
import com.altelin.ignitor.navigation.NavigationDrawer;
import com.altelin.inbox.InboxManager;
import com.altelin.inbox.activities.InboxActivity;
import com.altelin.lightmqtt.MqttService;
import com.altelin.ui.ProgressDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen showing the home cards and the bookshelf.
 */
public class IgnitorHome extends AppCompatActivity {

    Typeface face;
    private NavigationDrawer navigationDrawerHandler;
    private RecyclerView homeCardsList;
    private RecyclerView bookshelfBooksList;
    private int cardCount = 0;
    /**
     * This adapter is static, so every instance of this activity shares it, and the most recent
     * onCreate replaces it.
     */
    private static HomeCardsAdapter homeCardsAdapter;
    private BookshelfAdapter bookshelfAdapter;
    private ArrayList<IgnitorCard> cardsList = new ArrayList<>();
    private ArrayList<String> additionalCardsList = new ArrayList<>();
    private CircleImageView profilePic;
    private TextView profileUserName;
    private TextView profileUserGrade;
    private ContentObserver messagesObserver;
    private BroadcastReceiver mReceiver;
    private HashMap<Integer, AltelinBook> booksList = new HashMap<Integer, AltelinBook>();
    private ActionBarDrawerToggle mDrawerToggle;
    private RelativeLayout inboxLayout;
    private Integer userid;
    private BookDownloadHandler bookdownloadProgress;
    private Toolbar toolbar;
    private boolean isBookshelf = false;
    private DrawerLayout mDrawerLayout;
    private int lastReadPos = 0;
    private ImageView cartStatus;
    private TextView homeTitle;
    private int profilePicId;
    private ImageView homeLogo;
    private ImageView homeNavMenu;
    private int[] profilePicIds = {R.drawable.ic_dp_01, R.drawable.ic_dp_02,
            R.drawable.ic_dp_03, R.drawable.ic_dp_04, R.drawable.ic_dp_05,
            R.drawable.ic_dp_06, R.drawable.ic_dp_07, R.drawable.ic_dp_08,
            R.drawable.ic_dp_09, R.drawable.ic_dp_10};
    private SwipeRefreshLayout swipeRefresh;
    private AltelinCourse course;
    private int booksCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is set before super.onCreate and setContentView, so the window is
        // created without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ignitor_home);

        face = Typeface.createFromAsset(getAssets(), "fonts/Summer_Regular.ttf");

        if (savedInstanceState != null) {
            isBookshelf = savedInstanceState.getBoolean("isBookShelf");
        }

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            TextView appVersion = findViewById(R.id.app_version_name);
            appVersion.setText("v" + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Reaching home marks the login as completed and no longer the first one.
        getSharedPreferences("LOGIN_PREFS", Context.MODE_PRIVATE).edit().putBoolean("FIRST_LOGIN", false).apply();
        getSharedPreferences("LOGIN_PREFS", Context.MODE_PRIVATE).edit().putBoolean("LOGGED_IN", true).apply();

        userid = DeviceUtils.getUserID(this, this.getClass()
                .getSimpleName());

        // The last decimal digit of the user id picks one of the ten default avatars, so the index
        // is always 0 to 9 and matches the ten entries of profilePicIds. For example, user id 1234
        // gives 4, which is ic_dp_05.
        profilePicId = Integer.parseInt(String.valueOf(userid.toString().charAt(userid.toString().length() - 1)));

        homeTitle = findViewById(R.id.home_title);
        homeNavMenu = findViewById(R.id.home_navigation_menu);
        homeNavMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In bookshelf mode this button shows a back icon and returns to the home cards
                // instead of toggling the drawer.
                if (isBookshelf) {
                    toggleBookShelf(false);
                } else {
                    navigationDrawerHandler.toggleDrawerState();
                }
            }
        });

        profilePic = findViewById(R.id.profile_icon);
        setProfilePicture();

        // COURSE_PREP builds do not open the profile screen from the picture.
        if (BuildName.COURSE_PREP != Constants.BUILD_NAME) {
            profilePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent profileIntent = new Intent(IgnitorHome.this, NewProfileActivity.class);
                    startActivity(profileIntent);
                }
            });
        }

        profileUserName = findViewById(R.id.profile_user_name);
        profileUserGrade = findViewById(R.id.profile_user_grade);

        if (Constants.BUILD_NAME == BuildName.CENGAGE) {
            profileUserName.setTypeface(face);
            profileUserName.setTextSize(24);
            profileUserGrade.setTextSize(20);
            profileUserName.setTextColor(Color.parseColor("#FFFFFF"));
            profileUserGrade.setTypeface(face);
        } else if (Constants.BUILD_NAME == BuildName.COURSE_PREP) {
            profileUserName.setTextColor(Color.parseColor("#FFFFFF"));
        }

        swipeRefresh = findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.primary_color);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ((IgnitorApplication) getApplication()).sendSyncAllBroadcast();
                // The spinner is stopped after a fixed 2500 ms, whether or not the sync has
                // finished.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefresh.setRefreshing(false);
                    }
                }, 2500);
            }
        });

        // Refresh and load the course details
        AltelinContentBuilder.refreshData(this);
        course = AltelinContentBuilder.getAltelinCourse(this);
        // Book count and book map come from the course that was refreshed just above.
        booksCount = course.getBookMapByIndex().size();

        // start all the services
        startServices();

        booksList = course.getBookMapByIndex();

        homeCardsList = findViewById(R.id.home_cards_list);
        // The last-read book is looked up only when the course has books; otherwise the adapter
        // gets null.
        homeCardsAdapter = new HomeCardsAdapter(this, cardsList, booksCount, booksList.size() > 0 ? booksList.get(lastReadPos) : null);
        homeCardsList.setAdapter(homeCardsAdapter);
        homeCardsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        bookshelfBooksList = findViewById(R.id.bookshelf_books_list);
        bookshelfAdapter = new BookshelfAdapter(this, booksList);
        bookshelfBooksList.setAdapter(bookshelfAdapter);
        // The span count is recomputed from the current width, here and in onConfigurationChanged.
        bookshelfBooksList.setLayoutManager(new GridLayoutManager(this, getNoOfColumns(this), GridLayoutManager.VERTICAL, false));

        // The saved bookshelf state is applied first. When an intent is present, its
        // SHOW_BOOK_SHELF extra (default false) is applied after it and decides the final state.
        toggleBookShelf(isBookshelf);

        Intent i = getIntent();
        if (i != null) {
            boolean showBookshelf = i.getBooleanExtra("SHOW_BOOK_SHELF", false);
            String[] books = i.getStringArrayExtra("BOOKS_LIST");
            toggleBookShelf(showBookshelf);

            if (showBookshelf) {
                if (books != null) {
                    // The filtered map is keyed 0..n-1 in the order of the BOOKS_LIST extra,
                    // matching the index keys the adapter gets from getBookMapByIndex.
                    Map<Integer, AltelinBook> filteredBooks = new HashMap<Integer, AltelinBook>();
                    for (int k = 0; k < books.length; k++) {
                        filteredBooks.put(k, course.getBookById(books[k]));
                    }
                    bookshelfAdapter.setBooksList(filteredBooks);
                }
            }
        }

        inboxLayout = (RelativeLayout) findViewById(R.id.inbox_layout);
        addInboxButton(inboxLayout);
        initSideDrawer();

        syncBooks();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Restored in onCreate so the bookshelf stays open across recreation.
        outState.putBoolean("isBookShelf", isBookshelf);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


    private void startSyncService() {
        Intent i = new Intent(this, SyncService.class);
        i.setAction("com.b2c.cengage.com.altelin.data.sync.all");
        i.putExtras(i);
        startService(i);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation or a size change alters the width in dp, so the grid is rebuilt with a new
        // column count.
        bookshelfBooksList.setLayoutManager(new GridLayoutManager(this, getNoOfColumns(this), GridLayoutManager.VERTICAL, false));
    }

    public static int getNoOfColumns(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        // The column count is the screen width in dp divided by 135 and rounded down. For example,
        // 1080 px at density 3.0 is 360 dp, which gives 2 columns. 1280 px at density 2.0 is 640
        // dp, which gives 4 columns.
        int noofCols = (int) ((dm.widthPixels / dm.density) / 135);
        return noofCols;
    }

    private void startServices() {
        startSyncService();
        startDownloadService();
        startExecutionService();
        startVdoDownloadService();
        MqttService.actionStart(this);
    }

    private void startDownloadService() {
        Intent service = new Intent();
        service.setPackage("com.b2c.cengage");
        service.setAction("com.b2c.cengage.com.altelin.start.download.service");
        startService(service);
    }

    private void startExecutionService() {
        Intent service = new Intent(this, ExecutionService.class);
        startService(service);
    }

    private void startVdoDownloadService() {
        Intent intent = new Intent(this, VdoDownloaderService.class);
        startService(intent);
    }

    private void setProfilePicture() {
        String token = Preferences.getInstance(IgnitorApplication.getContext()).getAutologinToken();
        String profilePicUrl = Preferences.getInstance(IgnitorApplication.getContext()).getUserProfileImageURL();
        String imgUrl;
        // COURSE_PREP builds always load the center logo asynchronously. Other builds use the
        // stored profile image when one is set, or the avatar chosen from the user id.
        if (BuildName.COURSE_PREP == Constants.BUILD_NAME) {
           new profilePicAsyncTask().execute();
        } else if (profilePicUrl != null && !profilePicUrl.trim().isEmpty() && !profilePicUrl.equalsIgnoreCase("-")) {
            imgUrl = DeviceUtils.getServerAddress(this) + profilePicUrl;
            // The image request carries the auto-login token as its Authorization header.
            GlideUrl url = new GlideUrl(imgUrl, new LazyHeaders.Builder()
                    .addHeader("Authorization", token)
                    .build());
            Glide.with(this)
                    .load(url)
                    .into(profilePic);
        } else {
            profilePic.setImageResource(profilePicIds[profilePicId]);
        }
    }

    /**
     * Stores the assessment unread count separately from the total of content, notification and
     * report messages.
     */
    private void setupInbox() {
        InboxManager inboxManager = new InboxManager(this);
        SharedPreferences prefs = getSharedPreferences(
                "UNREAD_MESSAGES", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putInt("UNREAD_ASSESSMENT_MESSAGES_COUNT", inboxManager.getUnreadMessageCount(InboxActivity.MessageType.ASSESSMENT));
        int unReadMsgsTotal = inboxManager.getUnreadMessageCount(InboxActivity.MessageType.CONTENT) + inboxManager.getUnreadMessageCount(InboxActivity.MessageType.NOTIFICATION)
                + inboxManager.getUnreadMessageCount(InboxActivity.MessageType.REPORTS);
        prefEditor.putInt("UNREAD_MESSAGES_COUNT", unReadMsgsTotal);
        prefEditor.apply();
    }

    /**
     * Prepare the basic cards list for the home screen depending on the build,
     * then check the store for additional cards
     */
    private void prepareBasicCardsList() {
        IgnitorCard qrScanCard = new IgnitorCard();
        qrScanCard.name = "qrScanCard";
        qrScanCard.imageId = R.drawable.qrcode_card_icon;

        IgnitorCard bookShelfCard = new IgnitorCard();
        bookShelfCard.name = "bookShelfCard";

        IgnitorCard redeemCard = new IgnitorCard();
        redeemCard.name = "redeemCard";
        redeemCard.imageId = R.drawable.redeem_card_icon;

        IgnitorCard myStoreCard = new IgnitorCard();
        myStoreCard.name = "myStoreCard";
        myStoreCard.imageId = R.drawable.store_card_icon;

        // Card order differs by build. The bookshelf card always comes first, and COURSE_PREP
        // shows only the bookshelf card.
        if (Constants.BUILD_NAME == BuildName.ORIENT_BLACK_SWAN) {
            cardsList.add(bookShelfCard);
            cardsList.add(myStoreCard);
            cardsList.add(redeemCard);
        } else if (Constants.BUILD_NAME == BuildName.NIIT || Constants.BUILD_NAME == BuildName.GENERIC) {
            cardsList.add(bookShelfCard);
            cardsList.add(redeemCard);
            cardsList.add(qrScanCard);
        } else if (Constants.BUILD_NAME == BuildName.CENGAGE) {
            cardsList.add(bookShelfCard);
            cardsList.add(redeemCard);
        } else if (Constants.BUILD_NAME == BuildName.COURSE_PREP) {
            cardsList.add(bookShelfCard);
        }

        // NIIT and GENERIC builds show only the basic cards. Every other build also fetches extra
        // cards from the store.
        if(Constants.BUILD_NAME != BuildName.NIIT && Constants.BUILD_NAME != BuildName.GENERIC) {
            new CheckForNewCardsAsyncTask().execute();
        }
    }

    /**
     * Add the card to home adapter at specified pos
     * @param imageUrl - remote url for the card image
     * @param card - specific card to be added
     * @param pos - position of card to be added in home list
     */
    public void addCardToHome(String imageUrl, IgnitorCard card, int pos) {
        if(!additionalCardsList.contains(imageUrl)) {
            // Additional cards go after the first three slots, so card position 0 lands at list
            // index 3. pos + 3 must not exceed cardsList.size(), or ArrayList.add throws. A card
            // whose imageUrl was already added is skipped, but the adapter is still notified.
            cardsList.add(pos + 3, card);
            additionalCardsList.add(imageUrl);
        }

        homeCardsAdapter.notifyDataSetChanged();
    }

    private void refreshHomeCards() {
        // Only cardsList is rebuilt here. additionalCardsList keeps its image URLs across
        // refreshes, so addCardToHome will not add a card again once its URL has been recorded.
        cardsList.clear();
        prepareBasicCardsList();
    }

    /**
     * Launch an activity using ComponentName and start
     *
     * @param packageName package of the activity
     * @param className fully qualified class name of the activity
     */
    private void launchActivity(String packageName, String className) {
        try {
            Intent mIntentLaunch = new Intent("android.intent.action.MAIN");
            mIntentLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mIntentLaunch.setComponent(new ComponentName(packageName, className));

            if (className.equalsIgnoreCase("com.altelin.ignitor.AnnotationsActivity")) {
                mIntentLaunch.putExtra("isFromHome", true);
            }
            startActivity(mIntentLaunch);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void launchHome() {
        toggleBookShelf(false);
    }

    private void drawActionBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.custom_action_bar_layout);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);

        homeLogo = (ImageView) getSupportActionBar().getCustomView().findViewById(com.altelin.ignitor.R.id.home_logo);
        homeLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleBookShelf(false);
            }
        });

        homeTitle = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.home_title);
        cartStatus = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.cart_status);
        cartStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchActivity("com.b2c.cengage", "com.altelin.ignitor.StoreFragmentActivity");
            }
        });
    }

    private void initSideDrawer() {
        if (DeviceUtils.isTeacherLogin(this)) {
            // Teachers get a different menu. Both menus use the avatar chosen from the user id.
            navigationDrawerHandler = new NavigationDrawer(this, Constants.NAVIGATION_MENU_ITEMS_TEACHER, profilePicIds[profilePicId]);
        } else {
            navigationDrawerHandler = new NavigationDrawer(this, Constants.NAVIGATION_MENU_ITEMS, profilePicIds[profilePicId]);
        }
        navigationDrawerHandler.initialize(this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu items are handled only by the drawer toggle, which needs initSideDrawer to have
        // run.
        return navigationDrawerHandler.mDrawerToggle.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        try {
            // syncState keeps the drawer toggle icon in step with the drawer's restored open or
            // closed state.
            navigationDrawerHandler.mDrawerToggle.syncState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void addInboxButton(RelativeLayout actionBarLayout) {
        View.inflate(this, R.layout.inbox_btn_layout, actionBarLayout);
        setUnreadMessagesCount(actionBarLayout);
        RelativeLayout msgIconTotal = (RelativeLayout) actionBarLayout.findViewById(R.id.msg_icon_layout);
        RelativeLayout assessmentMsgIconTotal = (RelativeLayout) actionBarLayout.findViewById(R.id.layout_assessment_icon);
        final ImageView iv = (ImageView) actionBarLayout.findViewById(R.id.msg_icon);
        final ImageView ivAm = (ImageView) actionBarLayout.findViewById(R.id.assessment_msg_icon);
        if(Constants.BUILD_NAME==BuildName.GT){
            iv.setImageResource(R.drawable.gt_messages);
            ivAm.setImageResource(R.drawable.gt_messages);
        }

        msgIconTotal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                launchInboxActivity("com.b2c.cengage", "com.altelin.inbox.activities.InboxActivity", false);
            }
        });
        // The default touch handling runs first, so clicks still fire. The view's transparency
        // then changes with the touch event.
        msgIconTotal.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean defaultResult = v.onTouchEvent(event);
                Utils.makeButtonTransparent(v, event, 0.7);
                return defaultResult;
            }
        });

        assessmentMsgIconTotal.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                launchInboxActivity("com.b2c.cengage", "com.altelin.inbox.activities.InboxActivity", true);
            }
        });
        assessmentMsgIconTotal.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean defaultResult = v.onTouchEvent(event);
                Utils.makeButtonTransparent(v, event, 0.7);
                return defaultResult;
            }
        });

        // The observer is built on a Handler of the main thread. onChange starts a thread that
        // only posts the badge refresh back to the UI thread, where the views are touched.
        messagesObserver = new ContentObserver(new Handler()) {

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                Thread thread = new Thread(new Runnable() {

                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                setUnreadMessagesCount(actionBarLayout);
                            }
                        });
                    }
                });

                thread.start();
            }
        };
        // This registration happens in onCreate. onPause unregisters the same observer and
        // onResume registers it again.
        getContentResolver().registerContentObserver(MessageEntry.CONTENT_URI, true, messagesObserver);
    }

    public void setUnreadMessagesCount(RelativeLayout actionBarLayout) {
        SharedPreferences prefs = getSharedPreferences(
                "UNREAD_MESSAGES", Context.MODE_PRIVATE);

        int unReadMessages = getUnreadMessages();
        setCount(actionBarLayout, unReadMessages);

        int unReadAssessmentMessages = getUnreadAssessmentMessages();
        setAssessmentMessagesCount(actionBarLayout, unReadAssessmentMessages);
    }

    private int getUnreadAssessmentMessages() {
        String message_where = "recipient_id=? and state=? and (message_type=? or message_type=? )";
        // Rows with state "0" of type Mocktest or Assessment count toward the assessment badge.
        String[] message_args = {userid + "", "0", "Mocktest", "Assessment"};
        Cursor cursor = getContentResolver().query(MessageEntry.CONTENT_URI, MessageEntry.PROJECTION, message_where,
                message_args, "created_at desc");
        int count = 0;
        if (cursor != null) {
            Log.d("Message", "Assessment Msg count: " + cursor.getCount());
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    private int getUnreadMessages() {
        String message_where = "recipient_id=? and state=? and (message_type=? or message_type=? or message_type=? or message_type=? )";
        // Rows with state "0" of type Content, Report, Centerreport or Alert count toward the
        // general message badge.
        String[] message_args = {userid + "", "0", "Content", "Report", "Centerreport", "Alert"};
        Cursor cursor = getContentResolver().query(MessageEntry.CONTENT_URI, MessageEntry.PROJECTION, message_where,
                message_args, "created_at desc");
        int count = 0;
        if (cursor != null) {
            Log.d("Message", "Msg count: " + cursor.getCount());
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    @SuppressLint("NewApi")
    public static void setCount(RelativeLayout actionBarLayout, int unReadMessages) {
        RelativeLayout outerLayout = (RelativeLayout) actionBarLayout.findViewById(R.id.msg_count_outer);
        Log.e("Message", "Setting count: " + unReadMessages);
        if (unReadMessages > 0) {
            String unreadMessagesText;
            // Counts below ten are zero-padded to two digits, so 7 shows as "07" and 12 shows as
            // "12". A count of zero or less hides the badge.
            if (unReadMessages < 10) {
                unreadMessagesText = "0" + unReadMessages;
            } else {
                unreadMessagesText = unReadMessages + "";
            }
            TextView msgCountTextView = (TextView) outerLayout.findViewById(R.id.msg_count);
            outerLayout.setVisibility(View.VISIBLE);
            msgCountTextView.setText(unreadMessagesText);

            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.parseColor("#000000"));
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(2);

            // JELLY_BEAN (API 16) and above use the "ping" drawable. Older versions fall back to
            // the black rounded rectangle built above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                outerLayout.setBackgroundResource(R.drawable.ping);
            } else {
                outerLayout.setBackgroundDrawable(drawable);
            }
        } else {
            outerLayout.setVisibility(View.GONE);
        }
    }

    @SuppressLint("NewApi")
    public static void setAssessmentMessagesCount(RelativeLayout actionBarLayout,
                                                  int unReadMessages) {
        RelativeLayout assessmentOuterLayout = (RelativeLayout) actionBarLayout
                .findViewById(R.id.assessment_msg_count_outer);
        Log.e("Message", "Setting count: " + unReadMessages);

        if (unReadMessages > 0) {
            String unreadMessagesText;
            if (unReadMessages < 10) {
                unreadMessagesText = "0" + unReadMessages;
            } else {
                unreadMessagesText = unReadMessages + "";
            }
            TextView assessmentMsgCountTextView = (TextView) assessmentOuterLayout
                    .findViewById(R.id.assessment_msg_count);
            assessmentOuterLayout.setVisibility(View.VISIBLE);

            assessmentMsgCountTextView.setText(unreadMessagesText);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(Color.parseColor("#000000"));
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(2);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                assessmentOuterLayout.setBackgroundResource(R.drawable.ping);
            } else {
                assessmentOuterLayout.setBackgroundDrawable(drawable);
            }
        } else {
            assessmentOuterLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        // Clearing the application's handler stops download progress messages from reaching this
        // activity while it is paused. onResume installs a fresh handler.
        bookdownloadProgress = null;
        try {
            ((IgnitorApplication) getApplicationContext()).bookDownloadProgress = bookdownloadProgress;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (messagesObserver != null)
            getContentResolver().unregisterContentObserver(messagesObserver);
        // This pairs with the registerReceiver in handleBroadcast, which creates a new receiver on
        // each onResume.
        unregisterReceiver(mReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        ((IgnitorApplication) getApplication()).sendSyncAllBroadcast();

        bookdownloadProgress = new BookDownloadHandler();
        try {
            ((IgnitorApplication) getApplicationContext()).bookDownloadProgress = bookdownloadProgress;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (messagesObserver != null)
            getContentResolver().registerContentObserver(MessageEntry.CONTENT_URI,
                    true, messagesObserver);

        handleBroadcast();
        AltelinContentBuilder.refreshData(this);
        updateBookSelfAdapter();

        String[] profileDetails = UserManager.getProfileDetails();
        profileUserName.setText(profileDetails[0]);
        // profileDetails holds the user name at index 0 and the grade at index 1.
        profileUserGrade.setText("Class " + profileDetails[1]);
        setProfilePicture();
        refreshHomeCards();

        super.onResume();
    }


    private void launchInboxActivity(String packageName, String className, boolean assessments) {
        try {
            Intent mIntentLaunch = new Intent("android.intent.action.MAIN");
            mIntentLaunch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mIntentLaunch.setComponent(new ComponentName(packageName, className));
            mIntentLaunch.putExtra("ASSESSMENTS", assessments);
            startActivity(mIntentLaunch);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches between the home cards and the bookshelf. Opening the shelf reloads its books
     * first.
     */
    public void toggleBookShelf(boolean toShow) {
        this.isBookshelf = toShow;

        if (toShow) {
            updateBookSelfAdapter();
            homeCardsList.setVisibility(View.GONE);
            bookshelfBooksList.setVisibility(View.VISIBLE);
            profilePic.setVisibility(View.GONE);
            profileUserName.setVisibility(View.GONE);
            profileUserGrade.setVisibility(View.GONE);
            homeTitle.setText("My Bookshelf");
            homeNavMenu.setImageResource(R.drawable.back_button_white);
        } else {
            homeCardsList.setVisibility(View.VISIBLE);
            bookshelfBooksList.setVisibility(View.GONE);
            profilePic.setVisibility(View.VISIBLE);
            profileUserName.setVisibility(View.VISIBLE);
            profileUserGrade.setVisibility(View.VISIBLE);
            if (Constants.BUILD_NAME == BuildName.CENGAGE) {
                homeTitle.setText("Cengage App");
                homeTitle.setTypeface(face);
                homeTitle.setTextSize(20);
            } else if (Constants.BUILD_NAME == BuildName.COURSE_PREP) {
                homeTitle.setText("Course Prep");
            } else {
                homeTitle.setText(R.string.home_title);
            }
            homeNavMenu.setImageResource(R.drawable.home_menu_icon);
        }
    }

    private void updateBookSelfAdapter() {
        AltelinCourse mcourse = AltelinContentBuilder.getAltelinCourse(this);
        booksList = mcourse.getBookMapByIndex();
        booksCount = booksList.size();

        homeCardsAdapter.setBookCount(booksList.size());
        bookshelfAdapter.setBooksList(booksList);

        // The empty-shelf message shows only while the bookshelf is visible and the adapter holds
        // no books.
        if (isBookshelf && bookshelfAdapter.getItemCount() == 0) {
            findViewById(R.id.no_books_filter_text).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.no_books_filter_text).setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        if (isBookshelf) {
            toggleBookShelf(false);
        } else {
            super.onBackPressed();
        }
    }

    private void syncBooks() {
        // FLAG_INCLUDE_STOPPED_PACKAGES lets this broadcast reach receivers in packages that are
        // in the stopped state.
        Intent service = new Intent("com.b2c.cengage.com.altelin.sync.books");
        service.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        service.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        sendBroadcast(service);
    }

    /**
     * Handle the broadcast and refresh the adapter/update the views with new data
     */
    private void handleBroadcast() {
        // Fires when book info changes. It reloads course data and redraws the book count and the
        // bookshelf.
        IntentFilter intentFilter = new IntentFilter("com.altelin.books.info.updated");
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                AltelinContentBuilder.refreshData(IgnitorHome.this);
                booksList = AltelinContentBuilder.getAltelinCourse(IgnitorHome.this).getBookMapByIndex();
                homeCardsAdapter.updateBookCount("");
                bookshelfAdapter.setBooksList(booksList);
            }
        };
        registerReceiver(mReceiver, intentFilter);
    }

    private void handleIntent(int position) {
        final AltelinBook book = AltelinCatalog.getinstance().getCurrentCourse().getBookFromBookMapByIndex(position);
        Boolean canBookShow = false;
        // The book opens when the device reports it as a valid book, or when the chip type is not
        // open-encrypted.
        if (DeviceUtils.isValidBook(this, book.getBookId()) || !Constants.CHIP_TYPE_OPEN_ENCRYPTED)
            canBookShow = true;
        if (canBookShow) {
            File bookFile = new File(book.getBookFilePath());
            if (bookFile.exists()) {
                Intent i = new Intent(this, TopicBrowserActivity.class);
                i.putExtra("showCourses", false);
                i.putExtra("selected_book_index", position);
                String mBookId = course.getBookMapByIndex().get(position).getBookId();
                i.putExtra("KEY_SELECTED_BOOK_ID", mBookId);
                i.putExtra("KEY_CONTENT_CATEGORY", "MY BOOKS");
                startActivity(i);
            } else {
                String bookPath = book.getBookFilePath();
                // A recorded path outside the app's books directory is first checked in the
                // background by BookDBUpdate. A path inside it, whose file is missing, goes
                // straight to download.
                if (!bookPath.startsWith("/data/data/com.b2c.cengage/books/")) {
                    BookUpdate update = new BookUpdate();
                    update.status = false;
                    update.tempBook = book;
                    update.index = position;
                    new BookDBUpdate().execute(update);
                } else {
                    handleDownload(book);
                }
            }
        }
    }

    private void handleDownload(AltelinBook ebook) {
        Cursor cursor = null;
        String TAG = "Course Screen Activity";
        String currentUserId = DeviceUtils.getAltelinID(this, TAG);
        Cursor cr = null;
        try {
            cursor = getContentResolver()
                    .query(BookDetailsContentProvider.CONTENT_URI,
                            BookDetailsContentProvider.projection,
                            "user_id LIKE ? and book_id LIKE ?",
                            new String[]{currentUserId, ebook.getBookId()}, null);
            if (cursor != null) {
                cursor.moveToFirst();

                String bookID = cursor.getString(cursor
                        .getColumnIndex("book_id"));
                String hash_value = cursor.getString(cursor
                        .getColumnIndex("hash_value"));

                // A leading slash is prepended to the stored url. Because of the concatenation
                // this value is never null, so the check below always passes.
                String url = "/" + cursor
                        .getString(cursor.getColumnIndex("url"));

                long size = cursor.getLong(cursor
                        .getColumnIndex("size"));
                // The creation time is stored in seconds since the epoch, not milliseconds.
                long created_at = Calendar.getInstance().getTimeInMillis() / 1000;

                String processAfterDownload = "true";

                if (Utils.isPackage(bookID)) {
                    processAfterDownload = "true";
                }
                if (url != null) {
                    JSONObject tempDict = new JSONObject();
                    try {
                        tempDict.put("is_book", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    DownloadEntry temp = null;
                    // With no hash value, the download request is keyed by the book id. Otherwise
                    // it is keyed by the hash value and "check_hash" is added to the extra JSON.
                    // The same key is used to look up, update or insert the DownloadEntry row.
                    if (hash_value == null || hash_value.equalsIgnoreCase("")) {
                        cr = getContentResolver().query(DownloadEntry.CONTENT_URI, DownloadEntry.PROJECTION,
                                "user_id LIKE ? and request_id LIKE ?",
                                new String[]{DeviceUtils.getUserID(this, ContentFragment.class.getName()) + "",
                                        bookID}, null);
                        temp = new DownloadEntry(0, bookID, bookID + ".zip", "", size, created_at,
                                created_at, url, null, tempDict.toString(), "start_download",
                                DeviceUtils.getUserID(this, TAG) + "", processAfterDownload, 0, 0l, null,
                                "/data/data/com.b2c.cengage/books/", 0l);
                    } else {
                        try {
                            tempDict.put("check_hash", true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        cr = getContentResolver().query(DownloadEntry.CONTENT_URI, DownloadEntry.PROJECTION,
                                "user_id LIKE ? and request_id LIKE ?",
                                new String[]{DeviceUtils.getUserID(this, ContentFragment.class.getName()) + "",
                                        hash_value}, null);
                        temp = new DownloadEntry(0, hash_value, bookID + ".zip", "", size, created_at,
                                created_at, url, null, tempDict.toString(), "start_download",
                                DeviceUtils.getUserID(this, TAG) + "", processAfterDownload, 0, 0l, null,
                                "/data/data/com.b2c.cengage/books/", 0l);
                    }
                    // The book is extracted into a folder under the app's books directory, named
                    // after the book id without its extension.
                    temp.extract_des_dir = "/data/data/com.b2c.cengage/books/" + FileUtils.getNameWithoutExtension(bookID);
                    temp.broadcastIntent = "com.altelin.android.books.updated";
                    ContentValues values = temp.getVlaues();

                    if (cr != null) {
                        if (cr.getCount() > 0) {
                            try {
                                cr.moveToFirst();
                                String status = cr.getString(cr
                                        .getColumnIndex("status"));
                                // An existing row is overwritten only when its status is neither
                                // "start_download" nor "execution", so a download that is already
                                // queued or running is not reset. A null status also leaves the
                                // row unchanged.
                                if (status != null
                                        && !status
                                        .equalsIgnoreCase("start_download")
                                        && !status
                                        .equalsIgnoreCase("execution")) {
                                    if (hash_value == null
                                            || hash_value
                                            .equalsIgnoreCase("")) {
                                        getContentResolver()
                                                .update(DownloadEntry.CONTENT_URI,
                                                        values,
                                                        "request_id=? and user_id=?",
                                                        new String[]{
                                                                bookID,
                                                                DeviceUtils
                                                                        .getUserID(
                                                                                this,
                                                                                ContentFragment.class
                                                                                        .getName())
                                                                        + ""});
                                    } else {
                                        getContentResolver()
                                                .update(DownloadEntry.CONTENT_URI,
                                                        values,
                                                        "request_id=? and user_id=?",
                                                        new String[]{
                                                                hash_value,
                                                                DeviceUtils
                                                                        .getUserID(
                                                                                this,
                                                                                ContentFragment.class
                                                                                        .getName())
                                                                        + ""});
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // No matching row exists, so a new download entry is inserted.
                            try {
                                getContentResolver().insert(DownloadEntry.CONTENT_URI,
                                        values);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // The download service is started after the entry is written, even when no row was
                // updated, so any queued entry gets picked up.
                Intent service = new Intent();
                service.setAction("com.b2c.cengage.com.altelin.start.download.service");
                service.setPackage("com.b2c.cengage");
                startService(service);
            }
        } catch (SQLException e) {
            com.altelin.android.lib.utils.Log.e(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            if (cr != null) {
                cr.close();
                cr = null;
            }
        }
    }

    /**
     * Carries a book and its bookshelf index into BookDBUpdate, and carries the existence result
     * back out in status.
     */
    class BookUpdate {
        AltelinBook tempBook;
        boolean status = false;
        int index;
    }

    /**
     * Runs the file existence check off the main thread behind a progress dialog. onPostExecute
     * then either opens the book or starts its download.
     */
    class BookDBUpdate extends AsyncTask<BookUpdate, Void, BookUpdate> {
        ProgressDialog tempDialog = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            tempDialog = new ProgressDialog(IgnitorHome.this);
            tempDialog.setMessage("processing...");
            tempDialog.show();
        }

        @Override
        protected BookUpdate doInBackground(BookUpdate... params) {
            int count = params.length;
            if (count > 0) {
                AltelinBook temp = params[0].tempBook;
                params[0].status = doesBookExists(temp);
            }
            return params[0];
        }

        @Override
        protected void onPostExecute(BookUpdate result) {
            super.onPostExecute(result);
            if (tempDialog != null && tempDialog.isShowing()) {
                tempDialog.dismiss();
            }
            if (result.status) {
                Intent i = new Intent(IgnitorHome.this, TopicBrowserActivity.class);
                i.putExtra("showCourses", false);
                i.putExtra("selected_book_index", result.index);
                String mBookId = course.getBookMapByIndex().get(result.index).getBookId();
                i.putExtra("KEY_SELECTED_BOOK_ID", mBookId);
                i.putExtra("KEY_CONTENT_CATEGORY", "MY BOOKS");
                startActivity(i);
            } else {
                final AltelinBook book = AltelinCatalog.getinstance().getCurrentCourse().getBookFromBookMapByIndex(result.index);
                handleDownload(book);
            }
        }
    }

    /**
     * Returns true when the file at the recorded path exists. Otherwise it tries books/<bookId>
     * under the app directory; if that exists, the stored path is rewritten to point there and
     * true is returned. False means neither location holds the book.
     */
    private boolean doesBookExists(AltelinBook eb) {
        boolean status = true;

        String bookPath = eb.getBookFilePath();
        File bFile = new File(bookPath);
        if (!bFile.exists()) {
            bookPath = "/data/data/com.b2c.cengage/books/" + eb.getBookId();
            File tempFile = new File(bookPath);
            if (tempFile.exists()) {
                updateBookDetails(eb);
            } else {
                status = false;
            }
        }
        return status;
    }

    /**
     * Points the book's details row at the app's books directory and flags it as a new book, for
     * the current user only.
     */
    private void updateBookDetails(AltelinBook book) {
        ContentValues cV = new ContentValues();
        cV.put("book_path", "/data/data/com.b2c.cengage/books/");
        cV.put("is_new_book", "true");
        String userID = DeviceUtils.getAltelinID(this, "Content Fragment");
        getContentResolver().update(BookDetailsContentProvider.CONTENT_URI, cV,
                "user_id like ? and book_id like ? ",
                new String[]{userID, book.getBookId()});
    }

    public void setLastReadPos(int position) {
        lastReadPos = position;
        // booksList is keyed by bookshelf index, so position must be one of its keys.
        homeCardsAdapter.setLastReadBook(booksList.get(position));
    }

    class BookDownloadHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // BOOK_DOWNLOAD_CODE carries a download percentage in arg1 and the book id under
                // "bookid". A value strictly between 0 and 100 marks the book as downloading. Any
                // other value, such as 0 or 100, clears the flag, reloads course data and
                // refreshes the home card's book count.
                case IgnitorApplication.BOOK_DOWNLOAD_CODE: {
                    int progress = msg.arg1;
                    String mBookId = msg.getData().getString("bookid", null);
                    AltelinBook ebook = AltelinCatalog.getinstance()
                            .getCurrentCourse().getBookById(mBookId);
                    com.altelin.android.lib.utils.Log.e("DownloadBookStatus----------------", progress
                            + "----------" + mBookId);
                    try {
                        if (progress > 0 && progress < 100) {
                            ebook.setDownloading(true);
                            ebook.setBookDownloadingPercentage(progress);
                        } else {
                            ebook.setDownloading(false);
                            AltelinContentBuilder.refreshData(IgnitorApplication.getContext());

                            // The home card is told which book finished, after course data has
                            // been reloaded.
                            homeCardsAdapter.updateBookCount(ebook.getBookId());

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Async task fetching additional cards for the home screen
     * from the store's cards_data endpoint
     */
    private class CheckForNewCardsAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            String mUrl = Constants.store.getBaseUrl() + "/cards_data";
            String response = NetworkHelper.getJsonResponse(IgnitorHome.this, mUrl);
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                // A malformed response or a missing field raises JSONException and ends the loop.
                // Cards parsed before that point stay in the list. Cards are appended to the end;
                // their position value is only stored on the card.
                JSONArray cardsArray = new JSONArray(s);

                for (int i = 0; i < cardsArray.length(); i++) {
                    JSONObject cardObject = cardsArray.getJSONObject(i);
                    IgnitorCard card = new IgnitorCard();
                    card.name = cardObject.getString("card_type");
                    card.imageUrl = cardObject.getString("image_url");
                    card.position = cardObject.getInt("position");
                    card.title = cardObject.getString("title");
                    card.description = cardObject.getString("description");
                    card.launchUrl = cardObject.getString("launch_url");
                    card.cardBackgrndColor = cardObject.getString("bg_color");
                    card.cardBtnColor = cardObject.getString("button_color");
                    card.cardBtnText = cardObject.getString("button_text");
                    card.cardDescTextColor = cardObject.getString("desc_text_color");
                    card.cardTitleTextColor = cardObject.getString("title_text_color");

                    cardsList.add(card);
                    // The adapter is notified after each card, so cards appear as they are parsed.
                    homeCardsAdapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the user's center profile and shows its "center_logo" as the profile picture;
     * an empty response shows the app logo instead
     */
    private class profilePicAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            String mUrl = DeviceUtils.getServerAddress(getApplicationContext()) + "/api/v2/user/user_center_profile";
            String response = NetworkHelper.getJsonResponse(IgnitorHome.this, mUrl);
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
                try {
                    // An empty response shows the app logo instead of the center logo.
                    if("".equals(s))
                    {
                        profilePic.setImageResource(R.drawable.app_logo);
                    } else {
                        JSONObject json1 = new JSONObject(s);
                        String url = json1.getString("center_logo");
                        // center_logo is a path, which is resolved against the server address.
                        url = DeviceUtils.getServerAddress(getApplicationContext()) + url;
                        Glide.with(getApplicationContext())
                                .load(url)
                                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA))
                                .into(profilePic);
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }
        }
    }
}
