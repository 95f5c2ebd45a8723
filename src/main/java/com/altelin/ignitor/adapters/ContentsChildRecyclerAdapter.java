/*
 * Shows the flattened contents of one chapter as a list of rows, each with a type icon, a name and
 * a download, cancel or delete button. The list is built from the chapter's assets and its topics'
 * assets and children, with a second list of guids kept in the same order. Binding a row picks the
 * icon and text style and decides whether the button appears. Button taps start a download, cancel
 * one or open a delete dialog. The host calls updateDownloadProgress to refresh a row when its
 * download completes, and calls setChapterNode to switch chapters.
 */
package com.altelin.ignitor.adapters;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.altelin.android.assetmanagement.AssetManager;
import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.lib.utils.NetworkUtils;
import com.altelin.android.videocipher.VdoDownloadEvent;
import com.altelin.ignitor.ContentsDisplayActivity;
import com.altelin.ignitor.R;
import com.altelin.ignitor.application.ContentItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ContentsChildRecyclerAdapter extends RecyclerView.Adapter<ContentsChildRecyclerAdapter.ContentsDisplayItem> {

    /**
     * Used as the parent path when a whole package is deleted from the delete dialog.
     */
    private String bookPackageLocation;
    private Context mContext;
    private ArrayList<ContentItem> childListItems;
    /**
     * Parallel to childListItems: index i holds the guid of the item at adapter position i, so a
     * guid from a download callback maps straight to a row position.
     */
    private ArrayList<String> assetsGuidList;
    /**
     * Kept so updateDownloadProgress can look up the on-screen holder for a position.
     */
    private RecyclerView recyclerView;


    /**
     * The context must be a ContentsDisplayActivity, because a tap on a row name casts it to that
     * class.
     */
    public ContentsChildRecyclerAdapter(Context mContext, ContentItem chapterNode, String bookPackageLocation, RecyclerView childRecycler) {
        this.mContext = mContext;
        this.recyclerView = childRecycler;
        this.childListItems = new ArrayList<>();
        this.assetsGuidList = new ArrayList<>();
        this.bookPackageLocation = bookPackageLocation;
        prepareChildItemsList(chapterNode);
    }

    /**
     * Only one level of topics is expanded, and topics themselves get no rows. For example,
     * chapter assets [A] plus topic T1 with assets [B, C] and children [D] give rows A, B, C, D in
     * that order. The guid list is filled in the same order afterwards to keep the two lists
     * aligned.
     */
    private void prepareChildItemsList(ContentItem chapterNode) {
        childListItems.addAll(chapterNode.getAssetArrayList());
        ArrayList<ContentItem> topics = chapterNode.getChildrenArrayList();
        for (ContentItem topic: topics) {
            childListItems.addAll(topic.getAssetArrayList());
            childListItems.addAll(topic.getChildrenArrayList());
        }
        for (ContentItem item: childListItems) {
            assetsGuidList.add(item.getGuid());
        }
    }

    @Override
    public ContentsDisplayItem onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        // Every row uses the same layout, so viewType is ignored. attachToRoot is false because
        // the RecyclerView attaches the row itself.
        View mMainView = mInflater.inflate(R.layout.content_child_item, parent, false);
        return new ContentsDisplayItem(mMainView);
    }

    /**
     * The lint suppression covers the Resources.getDrawable(int) calls in the download button
     * handler.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void onBindViewHolder(final ContentsDisplayItem holder, int position) {

        final ContentItem childNode = childListItems.get(position);
        String type = childNode.getType();

        setContentIcon(holder, type);

        //Set the content display name in the font sizes specified.
        if (Constants.BUILD_NAME == BuildName.CENGAGE) {
            // The font and the 20sp size are applied only for the matching build; other builds
            // keep the layout's styling.
            Typeface typef = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + "Summer_Regular.ttf");
            holder.contentName.setTypeface(typef);
            holder.contentName.setTextSize(20);
        }
        holder.contentName.setText(childNode.getName());

        //Handle touch action for the item
        holder.contentName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ContentsDisplayActivity) mContext).handleContentItemOnClick(childNode);
            }
        });

        //Handle touch action to download deleteBtn icon
        holder.downloadDeleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Standard call to get downloader instance.
                final AssetManager fd = AssetManager.getInstance();

                // The order of checks matters. A downloaded item always opens the delete dialog.
                // Otherwise, being offline stops everything with a toast, even when the button
                // currently shows the progress animation.
                if (childNode.isDownloaded()) {
                    showDeleteDialog(holder, childNode, view, fd, 1);
                } else if (!NetworkUtils.hasNetworkConectivity(mContext)) {
                    Toast.makeText(mContext, "Please check your internet connection", Toast.LENGTH_SHORT).show();
                }
                else if (holder.downloadDeleteBtn.getDrawable().getConstantState() != mContext.getResources().getDrawable(R.drawable.cloud_download).getConstantState() && !childNode.isDownloaded() && holder.downloadDeleteBtn.getDrawable().getConstantState() != mContext.getResources().getDrawable(R.drawable.delete_icon_new).getConstantState())
                {
                    if(childNode.isStreamable()){
                        // A streamable item is cancelled by posting a CANCEL_DOWNLOAD event on the
                        // default EventBus rather than calling the asset manager directly.
                        VdoDownloadEvent mVdoDownloadEvent = new VdoDownloadEvent();
                        mVdoDownloadEvent.type = VdoDownloadEvent.Type.CANCEL_DOWNLOAD;
                        mVdoDownloadEvent.targetId = childNode.getTargetId();
                        EventBus.getDefault().post(mVdoDownloadEvent);

                    }else if(childNode.isPackage()){
                        // A package is paused by its book id; any other item is paused by its
                        // target id.
                        AssetManager.getInstance().pauseDownload(childNode.getBookId());
                    }else {
                        AssetManager.getInstance().pauseDownload(childNode.getTargetId());
                    }
                    // The button is put back to the download icon so the next tap starts a new
                    // download.
                    holder.downloadDeleteBtn.setImageResource(R.drawable.cloud_download);
                    holder.downloadDeleteBtn.setVisibility(View.VISIBLE);

                } else {
                    // Starts the download by requesting its URL, then swaps the button for the
                    // animated progress GIF. The branch above relies on that GIF to detect a
                    // download in progress.
                    fd.fetchDownloadUrl(new AssetManager.AssetInfo(childNode.getTargetId(), childNode.getBookId(), childNode.getUri(), childNode.getGuid(),false));
                    Glide.with(mContext).asGif().load(R.raw.cloud_download_progress).into(holder.downloadDeleteBtn);
                }
            }
        });


        // Inaccessible items are greyed and get no button. Accessible items are greyed with a
        // download icon until downloaded, then shown normally with a delete icon.
        if (!childNode.isAccessible()) {
            disableText(holder);
            holder.downloadDeleteBtn.setVisibility(View.GONE);
        } else {
            if (!childNode.isDownloaded()) {
                disableText(holder);
                holder.downloadDeleteBtn.setImageResource(R.drawable.cloud_download);
                holder.downloadDeleteBtn.setVisibility(View.VISIBLE);
            } else {
                enableText(holder);
                holder.downloadDeleteBtn.setImageResource(R.drawable.delete_icon_new);
                holder.downloadDeleteBtn.setVisibility(View.VISIBLE);
            }
        }

        // This overrides the visibility set above: packages, items not from the static content
        // provider, streamable items and web links never show the button.
        if (childNode.isPackage() || !childNode.isFromStaticContentProvider() || childNode.isStreamable() || childNode.getType().equalsIgnoreCase("weblink")) {
            holder.downloadDeleteBtn.setVisibility(View.GONE);
        }

        // Streamable items are shown in normal text even when not downloaded, since they are not
        // marked as downloaded.
        if (childNode.isStreamable()) {
            enableText(holder);
        }

        // Holders are recycled, so the progress bar's guid tag is reset on every bind to match the
        // current item.
        holder.downloadProgress.setTag(childNode.getGuid());
    }

    /**
     * Type matching ignores case. Any type not listed, including an empty one, falls back to the
     * textbook icon.
     */
    private void setContentIcon(ContentsDisplayItem holder, String type) {
        if (type.equalsIgnoreCase("live-page")) {
            holder.contentIcon.setImageResource(R.drawable.ic_toc_asset_livepage);
        } else if (type.equalsIgnoreCase("activity")) {
            holder.contentIcon.setImageResource(R.drawable.ic_toc_activity);
        } else if (type.equalsIgnoreCase("assessment-practice-tests")) {
            holder.contentIcon.setImageResource(R.drawable.ic_toc_assessment);
        } else if (type.equalsIgnoreCase("assessment-iit")) {
            holder.contentIcon.setImageResource(R.drawable.ic_toc_asset_assmnt_iit);
        } else if (type.equalsIgnoreCase("audio")) {
            holder.contentIcon.setImageResource(R.drawable.ic_toc_asset_audio);
        } else if (type.equalsIgnoreCase("animation")) {
            holder.contentIcon.setImageResource(R.drawable.ic_toc_play);
        } else if (type.equalsIgnoreCase("video-lecture")) {
            holder.contentIcon.setImageResource(R.drawable.ic_toc_asset_video_lecture);
        } else if (type.equalsIgnoreCase("concept-map")) {
            holder.contentIcon.setImageResource(R.drawable.ic_toc_conceptmap);
        } else if (type.equalsIgnoreCase("glossary")) {
            holder.contentIcon.setImageResource(R.drawable.ic_toc_glossary);
        } else if (type.equalsIgnoreCase("homework")) {
            holder.contentIcon.setImageResource(R.drawable.ic_toc_homework);
        } else if (type.equalsIgnoreCase("text-book") || type.equalsIgnoreCase("worksheet")) {
            holder.contentIcon.setImageResource(R.drawable.ic_toc_pdf);
        } else if (type.equalsIgnoreCase("power-point")) {
            holder.contentIcon.setImageResource(R.drawable.ic_toc_ppt);
        } else if (type.equalsIgnoreCase("tsp")) {
            holder.contentIcon.setImageResource(R.drawable.ic_toc_tsp);
        } else if (type.equalsIgnoreCase("weblink")) {
            holder.contentIcon.setImageResource(R.drawable.ic_toc_weblink);
        } else {
            holder.contentIcon.setImageResource(R.drawable.ic_toc_textbook);
        }
    }

    /**
     * Text is grey in every build. Only the matching build keeps full opacity; the others drop to
     * 60%.
     */
    private void disableText(ContentsDisplayItem holder)
    {
        holder.contentName.setTextColor(Color.GRAY);
        if (Constants.BUILD_NAME == BuildName.CENGAGE){
            holder.contentName.setAlpha(1f);
        }
        else {
            holder.contentName.setAlpha(0.6f);
        }
    }

    private void enableText(ContentsDisplayItem holder)
    {
        holder.contentName.setTextColor(Color.BLACK);
        holder.contentName.setAlpha(1.0f);
    }

    /**
     * indexOf returns the first matching position, or -1 for an unknown guid, which is ignored.
     * findViewHolderForAdapterPosition returns null for rows not currently laid out, so off-screen
     * rows are skipped and pick up the new state when they are next bound. Progress below 100 is
     * only logged. At 100 the row is rebound, so its text and button reflect the item's downloaded
     * state.
     */
    public void updateDownloadProgress(String guid, int progress) {
        int position = assetsGuidList.indexOf(guid);

        if (position >= 0) {
            ContentsDisplayItem contentsChildRecyclerAdapterViewHolder = (ContentsDisplayItem) recyclerView.findViewHolderForAdapterPosition(position);
            if (contentsChildRecyclerAdapterViewHolder != null) {
                Log.d("updateDownloadProgress", "position : " + position + "\n" + "guid : " + guid + "\n" + "progress : " + progress);
                if(progress == 100){
                    notifyItemChanged(position);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return childListItems.size();
    }


    /**
     * Both lists are cleared before rebuilding so positions and guids stay aligned, then every row
     * is rebound.
     */
    public void setChapterNode(ContentItem chapterNode) {
        this.childListItems.clear();
        this.assetsGuidList.clear();
        prepareChildItemsList(chapterNode);
        notifyDataSetChanged();
    }


    /**
     * Holds the views of one row, found once when the row is inflated.
     */
    class ContentsDisplayItem extends RecyclerView.ViewHolder {
        ImageView contentIcon, downloadDeleteBtn;
        TextView contentName,downloadingText;
        ProgressBar downloadProgress;
        public ContentsDisplayItem(View itemView) {
            super(itemView);
            contentIcon = itemView.findViewById(R.id.content_icon);
            contentName = itemView.findViewById(R.id.content_name);
            downloadDeleteBtn = itemView.findViewById(R.id.download_delete_btn);
            downloadingText = itemView.findViewById(R.id.downloading_text);
            downloadProgress = itemView.findViewById(R.id.download_progress);
        }
    }

    /**
     * This function shows the delete dialog, using a custom dialog for the
     * Orient BlackSwan build and a standard alert dialog for the other builds.
     * @param contentItem
     * the item being clicked
     * @param view
     * @param fd
     * Asset manager object.
     * @param deleteAll
     *
     * decides whether to delete entire chapter (0) or just the item being clicked.
     */
    private void showDeleteDialog(ContentsDisplayItem holder, final ContentItem contentItem, View view, final AssetManager fd, final Integer deleteAll) {
        // The custom dialog reuses the logout layout, overwriting its message, colours and button
        // labels for the delete prompt.
        if (Constants.BUILD_NAME == BuildName.ORIENT_BLACK_SWAN) {
            final Dialog logoutDialog = new Dialog(mContext);
            logoutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            logoutDialog.setContentView(R.layout.logout_custom_dialog);

            LinearLayout logoutTitleLayout = logoutDialog.findViewById(R.id.logoutTitleLayout);
            TextView doYouWantLogoutText = logoutDialog.findViewById(R.id.Do_you_want_logout);
            doYouWantLogoutText.setText("Are you sure you want to delete the selected item?");
            doYouWantLogoutText.setGravity(Gravity.CENTER_HORIZONTAL);
            logoutTitleLayout.setBackgroundColor(Color.parseColor("#00a9e0"));

            Button logoutOKBtn = logoutDialog.findViewById(R.id.logout_ok_button);
            logoutOKBtn.setBackgroundColor(Color.parseColor("#003865"));
            logoutOKBtn.setText("DELETE");
            Button logoutCancelButton = logoutDialog.findViewById(R.id.logout_cancel_button);
            logoutCancelButton.setBackgroundColor(Color.parseColor("#003865"));
            logoutCancelButton.setText("CANCEL");

            logoutOKBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A value of 0 deletes every download id of the item in one call. Any other
                    // value deletes the single item and resets the row's button to the download
                    // icon.
                    if (deleteAll.intValue() == 0) {
                        fd.deleteAssetFiles(contentItem.getDownloadIds(), contentItem.getBookId());
                        logoutDialog.dismiss();
                    } else {
                        if (contentItem.isPackage()) {
                            //In case the item being deleted is a package, we just delete the entire package.
                            fd.deleteAssetFile(bookPackageLocation, contentItem.getBookId(), contentItem.getBookId(), true);
                            logoutDialog.dismiss();
                        } else {
                            // Other items are deleted from their own parent path by target id.
                            fd.deleteAssetFile(contentItem.getParentPath(), contentItem.getTargetId(), contentItem.getBookId(), true);
                            logoutDialog.dismiss();
                        }

                        // The dialog has already been dismissed at this point; resetting the icon
                        // lets the row offer a download again without a rebind.
                        holder.downloadDeleteBtn.setImageResource(R.drawable.cloud_download);
                    }
                }
            });

            logoutCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    logoutDialog.dismiss();
                }
            });

            logoutDialog.show();

        }
        else {
            // The package check comes first, so a package shows the whole-book message whatever
            // deleteAll is.
            final String alertDialogMessage;
            if (contentItem.isPackage()) {
                alertDialogMessage = "Are you sure you want to delete? This will delete the entire book";
            } else {
                if (deleteAll.intValue() == 0) {
                    alertDialogMessage = "Are you sure you want to delete the entire chapter?";
                } else {
                    alertDialogMessage = "Are you sure you want to delete?";
                }
            }

            // In this dialog the positive button carries the Cancel label and has an empty
            // handler, so it only closes the dialog. The negative button performs the delete.
            // AlertDialog closes itself after either button.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
            alertDialogBuilder.setTitle("Delete selected item?")
                    .setMessage(alertDialogMessage)
                    .setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    })
                    .setNegativeButton("Delete", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Same deletion rules as the custom dialog: 0 deletes all download
                            // ids, otherwise the package or the single item is deleted and the
                            // button reset.
                            if (deleteAll.intValue() == 0) {
                                fd.deleteAssetFiles(contentItem.getDownloadIds(), contentItem.getBookId());
                            } else {
                                if (contentItem.isPackage()) {
                                    //In case the item being deleted is a package, we just delete the entire package.
                                    fd.deleteAssetFile(bookPackageLocation, contentItem.getBookId(), contentItem.getBookId(), true);
                                } else {
                                    fd.deleteAssetFile(contentItem.getParentPath(), contentItem.getTargetId(), contentItem.getBookId(), true);
                                }

                                holder.downloadDeleteBtn.setImageResource(R.drawable.cloud_download);
                            }
                        }
                    });

            // Final step
            alertDialogBuilder
                    .setCancelable(true)
                    .create()
                    .show();
        }
    }
}
