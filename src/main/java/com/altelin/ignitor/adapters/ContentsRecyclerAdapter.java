/*
 * Shows a book's chapters as expandable RecyclerView rows, each with an icon, a name, award
 * badges, a download or delete button and a nested list of the chapter's children. Each nested
 * list gets its own ContentsChildRecyclerAdapter, cached by chapter guid and reused when the row
 * is bound again. Expanded or collapsed state is kept per guid in childOpen, so recycled holders
 * show the right state. Download events reach the adapter through postUpdate, which passes them on
 * to every cached child adapter. Partial rebinds carrying an Integer progress payload switch a row
 * between its downloading text and its delete button.
 */
package com.altelin.ignitor.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.altelin.android.assetmanagement.AssetDownloadEvent;
import com.altelin.android.assetmanagement.AssetManager;
import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.constants.FileType;
import com.altelin.android.content.AltelinBook;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.datamanagers.BadgesInfoManager;
import com.altelin.android.datamodels.BadgesInfo;
import com.altelin.android.lib.utils.NetworkUtils;
import com.altelin.ignitor.ContentsDisplayActivity;
import com.altelin.ignitor.R;
import com.altelin.ignitor.application.ContentItem;
import com.altelin.ui.tools.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContentsRecyclerAdapter extends RecyclerView.Adapter<ContentsRecyclerAdapter.ContentsDisplayItem> {

    /**
     * Labels for the options popup; the click handler matches the tapped row's text against them
     * case-insensitively to pick the action.
     */
    private static final String DOWNLOAD = "Download";
    private static final String DELETE = "Delete";
    /**
     * Used to inflate rows, load fonts, show toasts and dialogs, and is cast to
     * ContentsDisplayActivity by reloadAdapter.
     */
    private Context mContext;
    private String bookPackageLocation;
    /**
     * Direct children of the book node; one row is bound per element, in list order.
     */
    private ArrayList<ContentItem> childListItems;
    private AltelinBook currentBook;
    /**
     * Chapter guids in row order, built once by prepareGuidList from the list given to the
     * constructor.
     */
    private ArrayList<String> chaptersGuidList;
    /**
     * Per-guid expanded flag that survives holder recycling; a guid missing from the map is bound
     * as collapsed.
     */
    private HashMap<String, Boolean> childOpen = new HashMap<>();
    /**
     * Maps chapter guid to award names; stays null with the three-argument constructor, which
     * turns badge display off.
     */
    private HashMap<String, ArrayList<String>> guidAwardMap;
    /**
     * One child adapter per chapter guid, created on first bind so the nested list's own state and
     * download progress persist across rebinds.
     */
    private HashMap<String, ContentsChildRecyclerAdapter> childRecyclerAdaptersMap;
    /**
     * Filled during binding with book badges that match a bound chapter and have is_notified equal
     * to 0.
     */
    ArrayList<BadgesInfo> badgesOfChapter = new ArrayList<>();
    /**
     * Set only by the four-argument constructor; never null once set, because checkForNewBadges
     * swaps a null result for an empty list.
     */
    ArrayList<BadgesInfo> badgesOfBook;
    /**
     * Gets the chapter name once for each badge added to badgesOfChapter, so both lists grow
     * together.
     */
    ArrayList<String> awardedAssetNamesList = new ArrayList<>();

    /**
     * Row icons; onBindViewHolder indexes this with position % 10, so the icons repeat every ten
     * rows.
     */
    private int[] contentIconIds = {
            R.drawable.ch_01,
            R.drawable.ch_02,
            R.drawable.ch_03,
            R.drawable.ch_04,
            R.drawable.ch_05,
            R.drawable.ch_06,
            R.drawable.ch_07,
            R.drawable.ch_08,
            R.drawable.ch_09,
            R.drawable.ch_10,
            R.drawable.ch_11
};

    /**
     * The three-argument form leaves guidAwardMap and badgesOfBook null; onBindViewHolder checks
     * guidAwardMap before any badge work, so badgesOfBook is never read in that case.
     */
    public ContentsRecyclerAdapter(Context context, ContentItem bookNode, String bookPackageLocation) {
        this.mContext     = context;
        childListItems    = bookNode.getChildrenArrayList();
        // Must run after childListItems is assigned, since it walks that list to seed
        // chaptersGuidList and childOpen.
        prepareGuidList();
        childRecyclerAdaptersMap = new HashMap<>();
        this.bookPackageLocation = bookPackageLocation;
        // The book record is looked up by the node's book id; onBindViewHolder later reads its
        // book type.
        currentBook = AltelinCatalog.getinstance().getBookWithId(bookNode.getBookId());
    }

    public ContentsRecyclerAdapter(Context context, ContentItem bookNode, String bookPackageLocation, HashMap<String, ArrayList<String>> guidAwardMap) {
        this.mContext     = context;
        childListItems    = bookNode.getChildrenArrayList();
        prepareGuidList();
        childRecyclerAdaptersMap = new HashMap<>();
        this.bookPackageLocation = bookPackageLocation;
        currentBook = AltelinCatalog.getinstance().getBookWithId(bookNode.getBookId());
        this.guidAwardMap = guidAwardMap;
        // Runs after currentBook is set, because checkForNewBadges asks for badges by that book's
        // id.
        badgesOfBook = checkForNewBadges();
    }

    /**
     * Gets the badges stored for the current book from BadgesInfoManager, casting the result to
     * ArrayList and turning null into an empty list so later loops need no null check.
     */
    private ArrayList<BadgesInfo> checkForNewBadges() {

        BadgesInfoManager manager = new BadgesInfoManager();
        ArrayList<BadgesInfo> badgesArrayList = (ArrayList<BadgesInfo>) manager.getBadges(currentBook.getBookId());

        if (badgesArrayList == null) {
            badgesArrayList = new ArrayList<>();
        }

        return badgesArrayList;

    }

    /**
     * Adds every book badge whose trimmed guid equals the chapter's trimmed guid, has is_notified
     * 0, and is not already in badgesOfChapter. The contains check keeps repeated binds of the
     * same row from adding a badge twice. For example, a badge with guid " g7 " matches a chapter
     * with guid "g7".
     */
    private void addToChaptersBadgesList(ContentItem item) {

        String guid = item.getGuid();

        for (int i = 0 ; i < badgesOfBook.size() ; i++) {
            if (badgesOfBook.get(i).guid.trim().equals(guid.trim()) && badgesOfBook.get(i).is_notified == 0
                    && !badgesOfChapter.contains(badgesOfBook.get(i))) {
                awardedAssetNamesList.add(item.getName());
                badgesOfChapter.add(badgesOfBook.get(i));
            }
        }

    }

    /**
     * Seeds every chapter as collapsed and records its guid, in the order of childListItems.
     */
    private void prepareGuidList() {
        chaptersGuidList = new ArrayList<>();
        for (ContentItem item : childListItems) {
            chaptersGuidList.add(item.getGuid());
            childOpen.put(item.getGuid(), false);
        }
    }

    /**
     * Swaps in a new book node and redraws every row; chaptersGuidList and childOpen are not
     * rebuilt, so guids new to this node bind collapsed.
     */
    public void setBookNode(ContentItem bookNode) {
        childListItems    = bookNode.getChildrenArrayList();
        currentBook = AltelinCatalog.getinstance().getBookWithId(bookNode.getBookId());
        notifyDataSetChanged();
    }

    @Override
    public ContentsDisplayItem onCreateViewHolder(ViewGroup parent, int viewType) {

        View rowItemView = LayoutInflater.from(mContext).inflate(R.layout.content_item_layout, parent, false);
        return new ContentsDisplayItem(rowItemView);

    }

    /**
     * With no payload this falls back to the full two-argument bind. Otherwise the first payload
     * must be an Integer percent. Values from 1 to 99 hide the button and show the downloading
     * text, exactly 100 restores the button with the delete icon, and any other value leaves the
     * row as it is.
     */
    @Override
    public void onBindViewHolder(final ContentsDisplayItem holder, int position, List<Object> payloads) {
        if (payloads == null || payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {

            int progress = (int) payloads.get(0);

            if (progress > 0 && progress < 100) {
                holder.downloadDeleteBtn.setVisibility(View.GONE);
                holder.downloadingText.setVisibility(View.VISIBLE);
            } else if (progress == 100) {
                holder.downloadingText.setVisibility(View.GONE);
                holder.downloadDeleteBtn.setVisibility(View.VISIBLE);
                holder.downloadDeleteBtn.setImageResource(R.drawable.delete_icon_new);
            }

        }
    }

    @Override
    public void onBindViewHolder(final ContentsDisplayItem holder, int position) {

        // The row's position in childListItems is also its position in the adapter.
        final ContentItem chapterNode = childListItems.get(position);
        // For example, position 13 gives index 3, so it shows ch_04 like position 3.
        holder.contentIcon.setImageResource(contentIconIds[(position%10)]);
        holder.contentName.setText(chapterNode.getName());

        // This build gets a custom asset font at size 22, loaded again on each bind.
        if(Constants.BUILD_NAME == BuildName.CENGAGE) {

            Typeface custom_font = Typeface.createFromAsset(mContext.getAssets(), "fonts/Summer_Regular.ttf");
            holder.contentName.setTypeface(custom_font);
            holder.contentName.setTextSize(22);
        }


        // All three badges are hidden first because holders are recycled, and a row could
        // otherwise keep a badge from an earlier chapter.
        holder.badgesLayout.findViewById(R.id.master_badge).setVisibility(View.GONE);
        holder.badgesLayout.findViewById(R.id.excellence_badge).setVisibility(View.GONE);
        holder.badgesLayout.findViewById(R.id.completion_badge).setVisibility(View.GONE);
        // Badge work happens only when an award map was given and lists this chapter; award names
        // match case-insensitively.
        if(guidAwardMap != null && guidAwardMap.containsKey(chapterNode.getGuid())) {
            addToChaptersBadgesList(chapterNode);
            ArrayList<String> awardNames = guidAwardMap.get(chapterNode.getGuid());
            for(String awardName : awardNames) {
                if(awardName.equalsIgnoreCase("master")){
                    holder.badgesLayout.findViewById(R.id.master_badge).setVisibility(View.VISIBLE);
                }
                if(awardName.equalsIgnoreCase("execellence")){
                    holder.badgesLayout.findViewById(R.id.excellence_badge).setVisibility(View.VISIBLE);
                }
                if(awardName.equalsIgnoreCase("completion")){
                    holder.badgesLayout.findViewById(R.id.completion_badge).setVisibility(View.VISIBLE);
                }
            }
        }

        // Tapping the name or the arrow toggles the nested list. The list's tag holds 0 for
        // collapsed and 1 for expanded, and childOpen is updated so the state survives rebinding.
        holder.contentName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if ((int) holder.childItemsRecycler.getTag() == 0) {

                    childOpen.put(chapterNode.getGuid(), true);

                    holder.childItemsRecycler.setVisibility(View.VISIBLE);
                    holder.headerBorder.setVisibility(View.VISIBLE);
                    holder.collapseExpandBtn.setImageResource(R.drawable.collapse_arrow);
                    holder.childItemsRecycler.setTag(1);

                } else {

                    childOpen.put(chapterNode.getGuid(), false);

                    holder.childItemsRecycler.setVisibility(View.GONE);
                    holder.headerBorder.setVisibility(View.GONE);
                    holder.collapseExpandBtn.setImageResource(R.drawable.expand_arrow);
                    holder.childItemsRecycler.setTag(0);
                }
            }
        });

        // Does the same toggle as tapping the chapter name, so either control opens or closes the
        // list.
        holder.collapseExpandBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if ((int) holder.childItemsRecycler.getTag() == 0) {

                    childOpen.put(chapterNode.getGuid(), true);

                    holder.childItemsRecycler.setVisibility(View.VISIBLE);
                    holder.headerBorder.setVisibility(View.VISIBLE);
                    holder.collapseExpandBtn.setImageResource(R.drawable.collapse_arrow);
                    holder.childItemsRecycler.setTag(1);

                } else {

                    childOpen.put(chapterNode.getGuid(), false);

                    holder.childItemsRecycler.setVisibility(View.GONE);
                    holder.headerBorder.setVisibility(View.GONE);
                    holder.collapseExpandBtn.setImageResource(R.drawable.expand_arrow);
                    holder.childItemsRecycler.setTag(0);
                }
            }
        });

        // A chapter with any downloads opens the delete dialog with deleteAll 0, which removes all
        // of its download ids. Otherwise, when a network is available, it asks AssetManager for a
        // download URL and swaps the button image for an animated progress GIF. Without a network
        // it only shows a toast.
        holder.downloadDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AssetManager manager = AssetManager.getInstance();

                if (chapterNode.isCompletelyDownloaded() || chapterNode.getDownloadCount() > 0) {
                    showDeleteDialog(holder, chapterNode, view, manager, 0);
                } else {

                    if (!NetworkUtils.hasNetworkConectivity(mContext)) {
                        Toast.makeText(mContext, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                    } else {

                        AssetManager.AssetInfo assetInfo = new AssetManager.AssetInfo( chapterNode.getTargetId(), chapterNode.getBookId(), chapterNode.getUri(), chapterNode.getGuid(), false );
                        manager.fetchDownloadUrl(assetInfo);

                        Glide.with(mContext)
                                .asGif()
                                .load(R.raw.cloud_download_progress)
                                .into( holder.downloadDeleteBtn );

                    }
                }
            }
        });

        // The first bind of a guid creates and caches its child adapter. Later binds refresh that
        // same adapter with the current chapter node instead of building a new one.
        if (!childRecyclerAdaptersMap.containsKey(chapterNode.getGuid())) {

            ContentsChildRecyclerAdapter adapter = new ContentsChildRecyclerAdapter(mContext, chapterNode, bookPackageLocation, holder.childItemsRecycler);
            childRecyclerAdaptersMap.put(chapterNode.getGuid(), adapter);

        } else {
            childRecyclerAdaptersMap.get(chapterNode.getGuid()).setChapterNode(chapterNode);
        }

        holder.childItemsRecycler.setAdapter(childRecyclerAdaptersMap.get(chapterNode.getGuid()));


        // The tag is reset here and then set again from childOpen below; the click handlers cast
        // it to int, so it must be set before any tap.
        holder.childItemsRecycler.setTag(0);
        holder.childItemsRecycler.setNestedScrollingEnabled(false);

        // The saved state decides visibility, the arrow image and the tag together, so all three
        // stay in step after recycling.
        Boolean isNodeOpen = childOpen.get(chapterNode.getGuid());

        if(isNodeOpen != null && isNodeOpen) {
            holder.childItemsRecycler.setVisibility(View.VISIBLE);
            holder.headerBorder.setVisibility(View.VISIBLE);
            holder.collapseExpandBtn.setImageResource(R.drawable.collapse_arrow);
            holder.childItemsRecycler.setTag(1);
        } else {
            holder.childItemsRecycler.setVisibility(View.GONE);
            holder.headerBorder.setVisibility(View.GONE);
            holder.collapseExpandBtn.setImageResource(R.drawable.expand_arrow);
            holder.childItemsRecycler.setTag(0);
        }

        // The branches run in order. An inaccessible chapter greys its name and hides the button;
        // a chapter with any download shows normal text and a delete icon; any other accessible
        // chapter greys its name and shows the cloud download icon.
        if(!chapterNode.isAccessible()) {
            disableText(holder);
            holder.downloadDeleteBtn.setVisibility(View.GONE);
        } else if(chapterNode.isCompletelyDownloaded() || chapterNode.getDownloadCount() >= 1) {
            enableText(holder);
            holder.downloadDeleteBtn.setImageResource(R.drawable.delete_icon_new);
            holder.downloadDeleteBtn.setVisibility(View.VISIBLE);
        } else {
            disableText(holder);
            holder.downloadDeleteBtn.setImageResource(R.drawable.cloud_download);
            holder.downloadDeleteBtn.setVisibility(View.VISIBLE);
        }

        // These later checks can still hide the button set above. A chapter with no children hides
        // it unless the book type is "epub", and any chapter whose name contains "Videos"
        // (case-sensitive) hides it too.
        if (chapterNode.getChildrenArrayList().size() == 0 && !currentBook.getBookType().equalsIgnoreCase("epub")) {
            holder.downloadDeleteBtn.setVisibility(View.GONE);
        }

        if(chapterNode.getName().contains("Videos")){
            holder.downloadDeleteBtn.setVisibility(View.GONE);
        }

    }

    /**
     * Greys the chapter name; this build keeps it fully opaque, while other builds also fade it to
     * 60 percent.
     */
    private void disableText(ContentsDisplayItem holder) {
        holder.contentName.setTextColor(Color.GRAY);

        if(Constants.BUILD_NAME == BuildName.CENGAGE) {
            holder.contentName.setAlpha(1.0f);
        } else {
            holder.contentName.setAlpha(0.6f);
        }

    }

    /**
     * Resets both colour and alpha, since a recycled holder may have been greyed by disableText.
     */
    private void enableText(ContentsDisplayItem holder) {
        holder.contentName.setTextColor(Color.BLACK);
        holder.contentName.setAlpha(1.0f);
    }

    /**
     * Only logs the guid, progress and status under the "progress" tag.
     */
    public void updateProgress(String guid, int progress, String status) {

        Log.d("progress", guid + " : " + String.valueOf(progress) + " : " + status);
        chaptersGuidList.indexOf(guid);

    }

    @Override
    public int getItemCount() {
        return childListItems.size();
    }

    /**
     * Holds the row's views; the nested list gets its vertical LinearLayoutManager here, once per
     * holder rather than on each bind.
     */
    class ContentsDisplayItem extends RecyclerView.ViewHolder {

        ImageView contentIcon, downloadDeleteBtn, collapseExpandBtn;
        TextView contentName, downloadingText;
        View headerBorder;
        RecyclerView childItemsRecycler;
        LinearLayout badgesLayout;


        public ContentsDisplayItem(View itemView) {
            super(itemView);

            contentIcon        = itemView.findViewById(R.id.content_icon);
            contentName        = itemView.findViewById(R.id.content_name);
            collapseExpandBtn  = itemView.findViewById(R.id.collapse_expand_btn);
            downloadDeleteBtn  = itemView.findViewById(R.id.download_delete_btn);
            downloadingText    = itemView.findViewById(R.id.downloading_text);
            headerBorder       = itemView.findViewById(R.id.header_border);

            childItemsRecycler = itemView.findViewById(R.id.child_items_list);
            badgesLayout = itemView.findViewById(R.id.badges_layout);
            childItemsRecycler.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));

        }
    }

    public void updateStatus(ContentItem node) {

    }

    /**
     * Logs every event field, then sends the event's guid and progress to every cached child
     * adapter. Only chapters bound at least once have an adapter to receive them.
     */
    public void postUpdate(AssetDownloadEvent event) {

        Log.d("event Data Track", "guid : " + event.guid);
        Log.d("event Data Track", "targetId : " + event.targetId);
        Log.d("event Data Track", "bookId : " + event.bookId);
        Log.d("event Data Track", "type : " + event.type);
        Log.d("event Data Track", "status : " + event.status);
        Log.d("event Data Track", "message : " + event.message);
        Log.d("event Data Track", "progress : " + event.progress);
        Log.d("event Data Track", "LINE GAP : ---------------------------------------------");

        if(!chaptersGuidList.contains(event.guid)) {

        }

        for (ContentsChildRecyclerAdapter childRecyclerAdapter : childRecyclerAdaptersMap.values()) {
            childRecyclerAdapter.updateDownloadProgress(event.guid, event.progress);
        }

    }

    /**
     * Hides the options button for items not from the static content provider, for weblinks, and
     * for VIDEO_CIPHER files. Otherwise it attaches a popup offering Download and Delete.
     */
    private void showOptionsMenu(final ImageView optionsButton, final ContentItem contentItem) {

        if (!contentItem.isFromStaticContentProvider() || contentItem.getType().equalsIgnoreCase("weblink")) {
            optionsButton.setVisibility(View.GONE);
        } else {

            if (contentItem.getFileType() == FileType.VIDEO_CIPHER) {
                optionsButton.setVisibility(View.GONE);
            } else {
                optionsButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        final ListPopupWindow listPopupWindow = new ListPopupWindow(mContext);
                        listPopupWindow.setModal(true);


                        String[] items = new String[]{DOWNLOAD, DELETE};
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, items) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {

                                // The option that does not apply is greyed, and its linksClickable
                                // flag is cleared. That flag is what the click handler checks, so
                                // a downloaded item greys Download and an item not yet downloaded
                                // greys Delete.
                                TextView textView = (TextView) super.getView(position, convertView, parent);
                                textView.setBackgroundColor(mContext.getResources().getColor(android.R.color.white));
                                if (contentItem.isDownloaded()) {
                                    if (position == 0) {
                                        textView.setTextColor(Color.LTGRAY);
                                        textView.setLinksClickable(false);
                                    } else {
                                        textView.setTextColor(Color.BLACK);
                                        textView.setLinksClickable(true);
                                    }
                                } else {
                                    if (position == 0) {
                                        textView.setTextColor(Color.BLACK);
                                        textView.setLinksClickable(true);
                                    } else {
                                        textView.setTextColor(Color.LTGRAY);
                                        textView.setLinksClickable(false);
                                    }
                                }
                                return textView;
                            }
                        };


                        listPopupWindow.setContentWidth(Utils.dpToPx(120));
                        listPopupWindow.setAdapter(adapter);
                        listPopupWindow.setAnchorView(optionsButton);
                        //  assign item click handling logic to ListPopupwindow
                        listPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                                AssetManager manager = AssetManager.getInstance();

                                // The action is chosen from the tapped row's text. Download
                                // fetches a URL only if that row was left clickable, and the popup
                                // is dismissed whatever was picked.
                                String text = ((TextView) view).getText().toString();
                                if (text.equalsIgnoreCase(DOWNLOAD)) {

                                    if (((TextView) view).getLinksClickable()) {
                                        AssetManager.AssetInfo assetInfo = new AssetManager.AssetInfo(contentItem.getTargetId(), contentItem.getBookId(), contentItem.getUri(), contentItem.getGuid(), false);
                                        manager.fetchDownloadUrl(assetInfo);
                                    }


                                } else if (text.equalsIgnoreCase(DELETE)) {
                                }
                                listPopupWindow.dismiss();
                            }

                        });
                        listPopupWindow.show();
                    }
                });
            }
        }

    }

    /**
     * deleteAll 0 deletes every download id of the chapter at once; any other value deletes a single
     * file, or the whole package at bookPackageLocation, and then reloads the activity's adapter.
     */
    private void showDeleteDialog(final ContentsDisplayItem holder, final ContentItem contentItem, View view, final AssetManager manager, final Integer deleteAll) {
        // This build uses the custom dialog layout with its own colours and button labels; every
        // other build uses a standard AlertDialog.
        if(Constants.BUILD_NAME == BuildName.ORIENT_BLACK_SWAN) {
            final Dialog logoutDialog = new Dialog(mContext);
            logoutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            logoutDialog.setContentView(R.layout.logout_custom_dialog);
            LinearLayout titleLayout = (LinearLayout) logoutDialog.findViewById(R.id.logoutTitleLayout);

            TextView tv = (TextView) logoutDialog.findViewById(R.id.Do_you_want_logout);
            tv.setText("Are you sure you want to delete the selected item?");
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
            titleLayout.setBackgroundColor(Color.parseColor("#00a9e0"));

            Button okButton = (Button) logoutDialog.findViewById(R.id.logout_ok_button);
            okButton.setBackgroundColor(Color.parseColor("#003865"));
            okButton.setText("DELETE");

            Button cancelButton = (Button) logoutDialog.findViewById(R.id.logout_cancel_button);
            cancelButton.setBackgroundColor(Color.parseColor("#003865"));
            cancelButton.setText("CANCEL");

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With deleteAll 0 the dialog closes without calling reloadAdapter. The
                    // single-file and package paths reload the activity's adapter after
                    // dismissing.
                    if (deleteAll == 0) {
                        manager.deleteAssetFiles(contentItem.getDownloadIds(), contentItem.getBookId());
                        logoutDialog.dismiss();
                    } else {

                        if (contentItem.isPackage()) {
                            // A package is deleted at bookPackageLocation, and the book id is
                            // passed for both the target and the book.
                            manager.deleteAssetFile(bookPackageLocation, contentItem.getBookId(), contentItem.getBookId(), true);
                            logoutDialog.dismiss();
                        } else {
                            manager.deleteAssetFile(contentItem.getParentPath(), contentItem.getTargetId(), contentItem.getBookId(), true);
                            logoutDialog.dismiss();
                        }
                        reloadAdapter();

                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    logoutDialog.dismiss();
                }
            });

            logoutDialog.show();

        }
        else {
            // The package check comes first, so a package shows the whole-book message even when
            // deleteAll is 0.
            String message = "";

            if (contentItem.isPackage()) {
                message = "Are you sure you want to delete? This will delete the entire book";
            } else {
                if (deleteAll == 0) {
                    message = "Are you sure you want to delete the entire chapter?";
                } else {
                    message = "Are you sure you want to delete?";
                }

            }


            // The positive button is labelled Cancel and does nothing, while the negative button
            // does the delete. AlertDialog closes itself after either button is tapped.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("Delete selected item?")
                    .setMessage(message)
                    .setPositiveButton("Cancel", new
                            DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    //cancel pressed
                                }
                            })
                    .setNegativeButton("Delete", new
                            DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // The same deletion as the custom dialog's OK button: every
                                    // download id of the chapter for deleteAll 0, otherwise the
                                    // package or single file followed by a reload.
                                    if (deleteAll == 0) {
                                        manager.deleteAssetFiles(contentItem.getDownloadIds(), contentItem.getBookId());
                                    } else {

                                        if (contentItem.isPackage()) {
                                            manager.deleteAssetFile(bookPackageLocation, contentItem.getBookId(), contentItem.getBookId(), true);
                                        } else {
                                            manager.deleteAssetFile(contentItem.getParentPath(), contentItem.getTargetId(), contentItem.getBookId(), true);
                                        }
                                        reloadAdapter();
                                    }
                                }
                            });
            builder.setCancelable(true)
                    .create()
                    .show();
        }
    }

    /**
     * Needs mContext to be a ContentsDisplayActivity, because the cast fails for any other
     * context.
     */
    private void reloadAdapter() {
        ((ContentsDisplayActivity) mContext).reloadAdapter();
    }
}
