package com.altelin.inbox.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.lib.pojos.MessageEntry;
import com.altelin.app.alerts.R;
import com.altelin.inbox.InboxManager;
import com.altelin.inbox.activities.InboxActivity;
import com.altelin.inbox.adapters.InboxListAdapter;
import com.altelin.inbox.views.InboxListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Shows one message type's inbox as a list that loads pages of mLimit entries and appends each new
 * page to the same adapter. The host activity must implement IInbox.
 */
public class MessagesFragment extends Fragment implements InboxListView.PullToRefreshListener{
    private static final String LOG_TAG = "MessagesFragment";
    public static final String KEY_MESSAGE_TYPE = "MessageType";
    private InboxListAdapter mAdapter;
    private InboxListView inboxListView;
    private InboxActivity.MessageType mType;
    private int mCurrentPage = 0;
    private int mLimit = 100;
    private IInbox inbox;
    private RelativeLayout footer;
    private FrameLayout footerView;
    private boolean scroll = true;
    private int mMaxPageLimit;
    private LayoutInflater minflater;

    public MessagesFragment() {
        // Required empty public constructor
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Bundle args = getArguments();
        mType = (InboxActivity.MessageType) args.getSerializable(KEY_MESSAGE_TYPE);

        View view = inflater.inflate(R.layout.message_fragment, container,
                false);

        minflater = LayoutInflater.from(getActivity());
        footerView = (FrameLayout) minflater.inflate(R.layout.footer_view, null,
                false);
        footer = (RelativeLayout) footerView.findViewById(R.id.footer);

        int count = inbox.getInboxManager().getTotalNumberOfMessages(mType);
        // Integer division gives the highest page index allowed. For example, 250 messages / 100 =
        // 2, so pages 0, 1 and 2 may be requested.
        mMaxPageLimit = count / mLimit;

        inboxListView = ((InboxListView) view);
        inboxListView.addFooterView(footerView);

        // A retained fragment's new view gets a new adapter, made for the new activity.
        mAdapter = null;
        loadMessagesForPage(mCurrentPage);

        inboxListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Fires when the last visible row index equals (mCurrentPage + 1) * 10. On page 0
                // that is row 10; after one more page it is row 20.
                if ((firstVisibleItem + visibleItemCount - 1) == (mCurrentPage + 1)
                        * 10) {

                    // The flag stops the repeated onScroll calls made during the 350 ms wait from
                    // starting more timers or loading more pages.
                    if (scroll == true) {
                        scroll = false;
                        footer.setVisibility(View.VISIBLE);
                        // Shows the footer for 350 ms before asking for the next page.
                        new CountDownTimer(350, 350) {

                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                footer.setVisibility(View.GONE);
                                showNextMessages();
                                scroll = true;
                            }
                        }.start();
                    }
                }
                inbox.updatePaginationInfo();
            }
        });

        inboxListView.setPullToRefreshListener(this);
        inboxListView.setPullToRefreshListener(this);
        inboxListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // List positions are one ahead of adapter positions, so this maps the clicked row
                // back to its entry.
                int adapterPosition = position - 1;
                try {
                    final MessageEntry  currentMessageEntry = mAdapter.getItem(adapterPosition);
                    showDialogForMessage(position, currentMessageEntry);
                    // Entries of type "centerreport" are never marked read or acknowledged here.
                    if(!currentMessageEntry.message_type.equalsIgnoreCase("centerreport")){
                        // Marks the entry read off the UI thread, then reloads the current page.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                inbox.getInboxManager().setMessageReadAndAcknowledged(currentMessageEntry);
                                loadMessagesForPage(mCurrentPage);
                            }
                        }).start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }

    /* Keep the fragment instance across configuration changes */
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void onResume() {
        super.onResume();
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }


    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // inbox is used as soon as the view is created, so an activity that does not implement
        // IInbox fails here instead.
        if (!(activity instanceof IInbox)) {
            throw new ClassCastException(activity.toString()
                    + " must implemenet Inbox Interface");
        }
        inbox = (IInbox) activity;
    }

    /**
     * Contract the host activity provides: access to the manager, and callbacks to refresh
     * pagination and tab text.
     */
    public interface IInbox {
        public InboxManager getInboxManager();

        public void updatePaginationInfo();

        public void updateTabsText(int unreadCount);
    }

    private void loadMessagesForPage(final int page) {

        final InboxManager ibm = inbox.getInboxManager();

        new AsyncTask<Void, Void, List<MessageEntry>>() {
            @Override
            protected List<com.altelin.android.lib.pojos.MessageEntry> doInBackground(
                    Void... v) {

                List<MessageEntry> list = null;

                list = ibm.getMessageListOfPage(mType, page, mLimit);

                return list;
            }

            @Override
            protected void onPostExecute(List<MessageEntry> list) {
                super.onPostExecute(list);

                // The first result creates and attaches the adapter. Later results are appended to
                // it.
                if (mAdapter == null) {
                    mAdapter = new InboxListAdapter(getActivity(),
                            R.layout.message_list_item, list, mType);
                    inboxListView.setAdapter(mAdapter);
                } else {
                    mAdapter.setMessageType(mType);
                    mAdapter.addAll(list);
                    mAdapter.notifyDataSetChanged();
                }

                inbox.updatePaginationInfo();
                inbox.updateTabsText(list.size());
            }
        }.execute();
    }

    private void refreshMessageAtPosition(final int pos) {

        final InboxManager ibm = inbox.getInboxManager();
        new AsyncTask<Void, Void, MessageEntry>() {
            @Override
            protected MessageEntry doInBackground(Void... v) {
                MessageEntry entry = null;
                entry = ibm.getMessageAtPosition(mType, pos);
                return entry;
            }

            @Override
            protected void onPostExecute(MessageEntry entry) {
                super.onPostExecute(entry);
                // Only entries now in the "downloaded" state update the row. The unread count
                // shown on the tab drops by one.
                if (entry.getState()
                        .equalsIgnoreCase("downloaded")) {
                    inbox.updateTabsText(getUnreadMsgCount() - 1);
                    mAdapter.refreshMessage(entry, pos);
                    mAdapter.notifyDataSetChanged();
                    mAdapter.removeFromRefreshMessagesList(pos);
                }
            }
        }.execute();
    }

    private void showDialogForMessage(int position, MessageEntry currentMessageEntry) {
        final Dialog dialog;
        LinearLayout.LayoutParams headingParams = null;
        int firstDisplayedItemPosition = inboxListView.getFirstVisiblePosition();
        int[] location = new int[2];
        // getChildAt counts from the first visible row, not from the top of the list.
        inboxListView.getChildAt(position - firstDisplayedItemPosition)
                .getLocationOnScreen(location);
        // Rows whose top is within 240 px of the screen top get a dialog opening below them. Lower
        // rows get one opening above.
        if (location[1] <= 240) {
            dialog = new Dialog(getActivity(), R.style.Theme_Transparent_Bottom);
        } else {
            dialog = new Dialog(getActivity(), R.style.Theme_Transparent_Top);
        }
        dialog.setCanceledOnTouchOutside(true);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout dialogLayout = (LinearLayout) inflater.inflate(
                R.layout.message_dialog_layout, null);
        dialog.setContentView(dialogLayout);
        final TextView heading = (TextView)dialogLayout.findViewById(R.id.message_dialog_layout_heading);
        final TextView textview = (TextView) dialogLayout.findViewById(R.id.message_dialog_layout_textview);
        textview.setMovementMethod(LinkMovementMethod.getInstance());

        String body = currentMessageEntry.getBody();
        // On success the map holds a single key, the text before the first "$:".
        HashMap<String, ArrayList<String>> retValue = tokenizeBody(body);
        if(retValue == null){
            textview.setText("" + body);
        } else {
            String tokenizedBody = retValue.keySet().iterator().next();
            textview.setText("" + tokenizedBody);
        }


        dialog.getWindow().setLayout(300,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        if(body != null) {
            WindowManager.LayoutParams wmlp = dialog.getWindow()
                    .getAttributes();
            Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay();
            if (location[1] <= 240) {
                wmlp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                // Places the dialog just below the row top. A row at y = 100 gives an offset of
                // 112.
                wmlp.y = 0 + location[1] + 12;
                headingParams = (LinearLayout.LayoutParams)heading.getLayoutParams();
                final float scale = getActivity().getResources().getDisplayMetrics().density;
                // Converts 20 dp to pixels with rounding. At density 2.0 this is 40 px.
                headingParams.topMargin   =   ((int)(20 * scale + 0.5f));
            } else {
                wmlp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                // With bottom gravity, y is measured up from the screen bottom, so the dialog's
                // bottom edge sits at the row's top. With height 1280 and row top 900, y = 380.
                wmlp.y = 0 + display.getHeight() - location[1];
                headingParams = (LinearLayout.LayoutParams)textview.getLayoutParams();
                final float scale = getActivity().getResources().getDisplayMetrics().density;
                headingParams.bottomMargin=   ((int)(20 * scale + 0.5f));
            }
            dialog.getWindow().setAttributes(wmlp);
            // The dialog appears only when the body has non-whitespace text.
            if(body!=null && !body.isEmpty() && ! ("".equalsIgnoreCase(body.trim())))
                dialog.show();
        }
    }

    /**
     * Splits on the literal "$:". "Hi$:a$:b" gives {"Hi": [a, b]}, and a body without the marker
     * gives {body: []}. Any exception, such as a null body, returns null.
     */
    private HashMap<String,ArrayList<String>> tokenizeBody(String body){
        HashMap<String,ArrayList<String>> map;
        try {
            map = new HashMap<String, ArrayList<String>>(1);
            String[] st = body.split("[$][:]");
            String mainBodyString = null;
            if (st != null) {
                mainBodyString = st[0];
            }
            ArrayList<String> urls = new ArrayList<>(st.length - 1);
            for (int i = 1; i < st.length; i++) {
                String url = st[i];
                urls.add(url);
            }
            map.put(mainBodyString, urls);
        } catch (Exception e){
            map = null;
        }
        return map;
    }

    public static Fragment create(InboxActivity.MessageType type) {

        MessagesFragment fragment = new MessagesFragment();
        Bundle b = new Bundle();
        b.putSerializable(KEY_MESSAGE_TYPE, type);
        // mType is also stored in the arguments, so onCreateView can read it back after the
        // fragment is recreated.
        fragment.mType = type;
        fragment.setArguments(b);
        return fragment;
    }

    public String getTitle() {
        String s;
        switch (mType) {
            case ASSESSMENT:
                s = (Constants.BUILD_NAME == BuildName.AAKASH) ? "CLASS TEST" : "Assessment";
                break;
            case CONTENT:
                s = "Content";
                break;
            case NOTIFICATION:
                s = "Notifications";
                break;
            case REPORTS:
                s = "Reports";
                break;
            default:
                s = "";
                break;
        }
        return s;
    }

    private void setInboxActivity(IInbox inbox) {
        this.inbox = inbox;
    }

    public void showNextMessages() {
        // Stops at mMaxPageLimit. Each accepted call loads one more page and appends it.
        if (mCurrentPage < mMaxPageLimit) {
            loadMessagesForPage(++mCurrentPage);
        }
    }

    public void showPrevMessages() {
    }

    public int getTotalMessageCount() {
        int totalCount = inbox.getInboxManager().getTotalNumberOfMessages(
                mType);
        return totalCount;
    }

    public String getMessageCountInfo() {
        int totalCount = inbox.getInboxManager().getTotalNumberOfMessages(
                mType);
        String s;
        if (totalCount > 0) {
            int start = (mCurrentPage * mLimit) + 1;
            int x = inboxListView.getFirstVisiblePosition();
            // A first visible position of 0 is shown as 1, so the range reads "1-…".
            x = (x == 0) ? 1 : x;
            int y = inboxListView.getLastVisiblePosition();
            int i = start + mLimit - 1;
            // Keeps the upper bound of the range from exceeding the total count.
            y = y > totalCount ? totalCount : y;
            s = x + "-" + y + " of " + totalCount;
        } else {
            s = "";
        }
        return s;
    }

    public boolean enableRightNavigation() {
        return mCurrentPage < mMaxPageLimit;
    }

    public boolean enableLeftNavigation() {
        return mCurrentPage > 0;
    }

    public void reload() {
        if (mAdapter != null) {
            // Re-queries every position the adapter has queued for refresh. Each position runs its
            // own background task.
            for (int position : refreshMessagesList()) {
                refreshMessageAtPosition(position);
            }
        }
    }

    public ArrayList<Integer> refreshMessagesList() {
        return mAdapter.getRefreshMessagesList();
    }

    public SpannableStringBuilder getTabTitleText() {
        String str = getTitle();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(str + " ");
        int count = getUnreadMsgCount();

        if (count > 0) {
            SpannableString countStr = new SpannableString("" + count);
            countStr.setSpan(new ForegroundColorSpan(Color.WHITE), 0,
                    countStr.length(), 0);
            countStr.setSpan(new BackgroundColorSpan(Color.RED), 0,
                    countStr.length(), 0);
            builder.append(countStr);
        }
        return builder;
    }

    public int getUnreadMsgCount() {
        int unreadCount = inbox.getInboxManager().getUnreadMessageCount(mType);
        return unreadCount;
    }

    public HashSet<MessageEntry> getDownloadingEntries() {
        // Returns an empty set before the first page has loaded.
        return mAdapter != null ? mAdapter.getDownloadingEntries() : new HashSet<MessageEntry>();
    }

    @Override
    public void pullToRefresh() {
        try {
            // Any failure, such as no attached activity or a host that is not an InboxActivity, is
            // only printed.
            InboxActivity activity = (InboxActivity) getActivity();
            activity.syncMessages();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
