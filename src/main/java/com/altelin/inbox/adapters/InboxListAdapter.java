/*
 * Backs an inbox list. Each row shows a message's subject (bold while unread), its date, and a set
 * of view, download and downloading controls. getView builds every row from scratch, and
 * setLaunchButton picks the visible controls from the message's state and from whether its content
 * exists locally. It also wires the click handlers, which run their work on new threads. Download
 * requests go through createDownload: it upserts download rows, starts a download service and
 * records the entry in mDownloadingEntries and its position in refreshList. Launch requests end in
 * a broadcast, an activity start, the ViewAssessments task or an AssetManager call. Work that must
 * touch the UI from those threads is posted with runOnUiThread, mostly through toast and
 * showMessageDialog.
 */
package com.altelin.inbox.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import c3.e1.w0.NCIS;

import com.altelin.android.assetmanagement.AssetManager;
import com.altelin.android.assetmanagement.AssetMetadata;
import com.altelin.android.constants.FileType;
import com.altelin.android.content.BookDetailsManager;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.content.providers.ContentDynamicContentProvider;
import com.altelin.android.helpers.ContentLogicalHelper;
import com.altelin.android.lib.pojos.AssestEntry;
import com.altelin.android.lib.pojos.AssestExtras;
import com.altelin.android.lib.pojos.ContentLogicalEntry;
import com.altelin.android.lib.pojos.DownloadEntry;
import com.altelin.android.lib.pojos.MessageEntry;
import com.altelin.android.lib.pojos.TestResultEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.NetworkUtils;
import com.altelin.app.alerts.R;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.inbox.activities.InboxActivity;
import com.altelin.inbox.activities.InboxActivity.MessageType;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InboxListAdapter extends ArrayAdapter<MessageEntry> {

	/**
	 * Adapter-wide type, not per message. It picks the row icon, sends zipped content down the
	 * assessment branch in setLaunchButton and decides the from_testinbox extra. A change through
	 * setMessageType only affects rows drawn afterwards.
	 */
	private InboxActivity.MessageType mType;

	/**
	 * Read state meaning unread; every other state value draws the subject in the regular style.
	 */
	private static final String IS_UNREAD = "0";

	private LayoutInflater minflater;

	/**
	 * Read once in the constructor. It forms the per-user download paths and is the user_id and
	 * recipient_id value in provider queries.
	 */
	private Integer userid;

	/**
	 * State value that makes validateReport skip the acknowledgement dialog.
	 */
	private static final String IS_ACKNOWLEDGED = "3";

	/**
	 * The constructor casts the given context, so building the adapter from a non-Activity context
	 * throws ClassCastException.
	 */
	private Activity mContext;

	/**
	 * The same list object given to ArrayAdapter; getCount, getItem, addAll and refreshMessage
	 * read and change it directly.
	 */
	private List<MessageEntry> messages;

	/**
	 * Overwritten by every setLaunchButton call with the current row's icon view, which
	 * putMessageIcon then reads. It must be assigned before putMessageIcon runs.
	 */
	private ImageView mMessageIcon;

	/**
	 * When true, a row for an assessment message with assets in an unrecognised state starts its
	 * download as soon as the row is drawn.
	 */
	private boolean IS_AUTO_DOWNLOAD = false;

	private ProgressDialog pd;

	private ContentLogicalHelper contentLogical;

	/**
	 * Shared by every ViewAssessments run: shown in onPreExecute and dismissed in onPostExecute.
	 */
	public ProgressDialog pDialog;
	protected String mContentLocation = "";

	private final String TAG = "InboxListAdapter";

	/**
	 * Filled on the UI thread after a download is queued, and pruned and copied by
	 * getDownloadingEntries; both places lock on the set itself.
	 */
	private HashSet<MessageEntry> mDownloadingEntries = new HashSet<MessageEntry>();

	/**
	 * Row positions of messages queued from a download click. Calls that pass neglect (-1) add
	 * nothing here.
	 */
	private ArrayList<Integer> refreshList = new ArrayList<Integer>();

	/**
	 * Holds at most one dialog opened by showMessageDialog, so a newer message replaces an older
	 * one that is still showing.
	 */
	private AlertDialog mDialog;

	public InboxListAdapter(Context context, int textViewResourceId,
			List<MessageEntry> messages, MessageType mtype) {
		super(context, textViewResourceId, messages);
		mType = mtype;
		// Looked up with the key "content alerts 3"; ViewAssessments uses a different key for its
		// own user id.
		userid = DeviceUtils.getUserID(context, "content alerts 3");
		minflater = LayoutInflater.from(context);
		mContext = (Activity) context;
		// Only the value "true", in any letter case, turns auto download on; a null or any other
		// value leaves it off.
		IS_AUTO_DOWNLOAD = "true".equalsIgnoreCase(DeviceUtils.getValue(
				context, "auto_download"));
		this.messages = messages;
		// Runs last because init needs mContext to create the progress dialog.
		init();
	}

	private void init() {
		Log.d(TAG, "Loading " + mType);
		// One cancelable progress dialog per adapter, reused by every assessment launch.
		pDialog = new ProgressDialog(mContext);
		pDialog.setCancelable(true);
		pDialog.setMessage("Please wait ....");
	}

	@Override
	public int getCount() {
		// Counts the shared list itself, so it reflects addAll and refreshMessage at once.
		return messages.size();
	}

	public void setMessageType(MessageType type) {
		mType = type;
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		// Ignores convertView and inflates a fresh row each time, so every visibility, text and
		// listener below starts from the layout defaults.
		View v = minflater.inflate(R.layout.message_list_item, parent,false);
		TextView subjectView = (TextView) v.findViewById(R.id.subject);
		final MessageEntry entry = messages.get(position);
		String readState = entry.getState();
		setLaunchButton(v, entry, position);
		setTime(v, entry);
		// Only the state "0" counts as unread. Downloaded, queued and viewed states all get the
		// regular style.
		if (IS_UNREAD.equalsIgnoreCase(readState) == false) {
			Log.e("InboxState", "State of message read");
			subjectView.setTextAppearance(mContext, R.style.MessageStyle);
		} else {
			subjectView.setTextAppearance(mContext, R.style.MessageStyle_Bold);
		}
		HashMap<String, ArrayList<String>> body_tokens = tokenizeBody(entry
				.getBody());
		String message = "";
		if (body_tokens != null) {
			message = body_tokens.keySet().iterator().next();
		} else {
			message = entry.getBody();
		}
		// Deeplink subjects show only the part after the last '/', with "HW -" in front. For
		// example, "Math/Unit 2/Worksheet" shows "HW -Worksheet"; a subject with no '/' is shown
		// whole.
		if("Deeplink".equalsIgnoreCase(entry.message_type))
		{
			
			String message_sub = entry.getSubject();
			String message_Sub_array[]=message_sub.split("\\/");
			subjectView.setText("HW -"+message_Sub_array[message_Sub_array.length-1].toString());
		}else{
			subjectView.setText(entry.getSubject());
		}
		return v;
	}

	private void setTime(View v, MessageEntry entry) {
		TextView tv = (TextView) v.findViewById(R.id.date);
		// created_at holds seconds, so it is scaled to milliseconds; "1500" becomes 1500000 ms. A
		// non-numeric value throws NumberFormatException.
		Long createdMillis = Long.valueOf(entry.getCreated_at()) * 1000;
		Calendar createdDate = Calendar.getInstance();
		createdDate.setTimeInMillis(createdMillis);
		tv.setText(formateTime(createdDate));
	}

	/**
	 * Shows a time ("hh:mm aaa") only for the current calendar day. Any other day shows
	 * "dd-MMM-yyyy", including the same day-of-year in another year, which the year check catches
	 * first.
	 */
	private String formateTime(Calendar pdate) {
		Calendar cd = Calendar.getInstance();
		SimpleDateFormat sdf = null;
		if (cd.get(Calendar.YEAR) != pdate.get(Calendar.YEAR)) {
			sdf = new SimpleDateFormat("dd-MMM-yyyy");
		} else {
			if (cd.get(Calendar.DAY_OF_YEAR) == pdate.get(Calendar.DAY_OF_YEAR)) {
				sdf = new SimpleDateFormat("hh:mm aaa");
			} else
				sdf = new SimpleDateFormat("dd-MMM-yyyy");
		}
		return sdf.format(pdate.getTime());
	}

	/**
	 * Picks the row's controls by state. For messages with assets: a state ending in "downloaded"
	 * (case-sensitive) or IS_VIEWED leads to a local-file check. IN_DOWNLOAD_QUEUE shows the
	 * spinner. error and corrupted show the spinner with "Error". chip error shows download. Any
	 * other state shows download or starts an auto download. Messages without assets show view
	 * only for Deeplink. pos is kept so a download click can record this row.
	 */
	private void setLaunchButton(View v, final MessageEntry entry,
			final Integer pos) {
		mMessageIcon = (ImageView) v.findViewById(R.id.msg_img);
		TextView viewText = (TextView) v.findViewById(R.id.take_test_text);
		final ImageButton viewButton = (ImageButton) v
				.findViewById(R.id.view_btn);
		final ImageButton downloadButton = (ImageButton) v
				.findViewById(R.id.download_btn);
		final ImageButton downloadingButton = (ImageButton) v
				.findViewById(R.id.downloading_view);
		final TextView downloadText = (TextView) v
				.findViewById(R.id.downloading_text);
		putMessageIcon();
		if (entry.hasAssets()) {
			if (entry.state.endsWith("downloaded")
					|| ("IS_VIEWED").equalsIgnoreCase(entry.state)) {
				// A non-viewable asset, such as a .csv, leaves all four controls hidden.
				boolean viewable = isViewable(entry);
				viewButton.setVisibility(View.GONE);
				downloadButton.setVisibility(View.GONE);
				downloadingButton.setVisibility(View.GONE);
				downloadText.setVisibility(View.GONE);
				if (viewable) {
					boolean hasContentUri = hasContentUri(entry);
					if (hasContentUri) {
						// Zipped content: the book id and logical uri come from the "$:" part of
						// the body, and the content provider row decides whether it is present.
						String uri = getCleanUri(getFirstUri(entry));
						String bookId = getBookidFromUri(getFirstUri(entry));
						boolean physicalFilePresent = isPhysicalFilePresent(
								uri, bookId);
						Log.e("InboxListAdapter", "physicalFilePresent "
								+ physicalFilePresent);
						Log.d(TAG, "Message type: " + mType);
						if (physicalFilePresent) {
							String str = entry.getState();
							// Assessments use the text control as their launch button. Their label
							// depends on whether the message was viewed and on whether a
							// non-paused test result exists.
							if (mType.equals(MessageType.ASSESSMENT)) {
								String uri1 = getCleanUri(getFirstUri(entry));
								String bookId1 = getBookidFromUri(getFirstUri(entry));
								String altelinId = DeviceUtils.getAltelinID(mContext, "NEW_CONTENT");
								// Assumes the altelin ID contains a '-'. The part after the first
								// '-' is the user_id stored with test results, and an ID without a
								// '-' throws here.
								String userId = altelinId.split("-")[1];
								Cursor testResultQuery = mContext
										.getContentResolver()
										.query(TestResultEntry.CONTENT_URI,
												TestResultEntry.PROJECTION_ALL,
												"user_id = ? and uri=? AND bookid=? AND edit <> ?",
												new String[] { userId, uri1, bookId1,
														"Paused" },
												"last_modified DESC");
								// "Re-Take" for a viewed assessment. A stored result below
								// overrides it with "Re-Take Test", and an unviewed one without
								// results keeps the layout's text in bold.
								if (("IS_VIEWED").equalsIgnoreCase(str)){
									viewText.setTypeface(Typeface.DEFAULT);
									viewText.setText("Re-Take");
								}
								else
									viewText.setTypeface(Typeface.DEFAULT_BOLD);

								if (testResultQuery != null
										&& testResultQuery.getCount() != 0) {
									viewText.setTypeface(Typeface.DEFAULT);
									viewText.setText("Re-Take Test");
								}
								if (testResultQuery != null)
									testResultQuery.close();
								viewText.setVisibility(View.VISIBLE);
							} else {
								if (("IS_VIEWED").equalsIgnoreCase(entry.state)) {
									viewButton
											.setImageResource(R.drawable.view_btn_disable);
								} else {
									viewButton
											.setImageResource(R.drawable.view_btn);
								}
								viewButton.setVisibility(View.VISIBLE);
							}
						} else {
							downloadButton.setVisibility(View.VISIBLE);
						}
					} else {
						// Plain attachments: only the first asset is checked, under
						// content/<userid>/downloads/<message_id> in the app's data directory.
						String downloadDir = "/data/data/"
								+ mContext.getPackageName() + "/content/"
								+ userid + "/downloads/" + entry.message_id;
						String fileLocation = downloadDir
								+ File.separator
								+ entry.assets[0].attachment_file_name;
						// A name that resolves outside the download directory, such as "../x.pdf",
						// counts as absent, so the row offers download instead of view.
						boolean exists = isInsideDirectory(new File(downloadDir),
								entry.assets[0].attachment_file_name)
								&& new File(fileLocation).exists();
						Log.e("viewable", "exists " + exists);
						if (exists) {
							if (("IS_VIEWED").equalsIgnoreCase(entry.state)) {
								viewButton
										.setImageResource(R.drawable.view_btn_disable);
							} else {
								viewButton
										.setImageResource(R.drawable.view_btn);
							}
							viewButton.setVisibility(View.VISIBLE);
						} else {
							downloadButton.setVisibility(View.VISIBLE);
						}
					}
				}
			} else if ("IN_DOWNLOAD_QUEUE".equalsIgnoreCase(entry.state)) {
				viewButton.setVisibility(View.GONE);
				downloadButton.setVisibility(View.GONE);
				// The spinner and text stay until the message state changes and the row is drawn
				// again.
				downloadingButton.setVisibility(View.VISIBLE);
				downloadText.setVisibility(View.VISIBLE);
			} else if ("error".equalsIgnoreCase(entry.state)) {
				viewButton.setVisibility(View.GONE);
				downloadButton.setVisibility(View.GONE);
				// The "Error" text is what lets a long press on the spinner or the download button
				// offer a re-download.
				downloadingButton.setVisibility(View.VISIBLE);
				downloadText.setVisibility(View.VISIBLE);
				downloadText.setText("Error");
			} else if ("chip error".equalsIgnoreCase(entry.state)) {
				viewButton.setVisibility(View.GONE);
				downloadButton.setVisibility(View.VISIBLE);
				downloadingButton.setVisibility(View.GONE);
				downloadText.setVisibility(View.GONE);
			} else if ("corrupted".equalsIgnoreCase(entry.state)) {
				viewButton.setVisibility(View.GONE);
				downloadButton.setVisibility(View.GONE);
				downloadingButton.setVisibility(View.VISIBLE);
				downloadText.setVisibility(View.VISIBLE);
				downloadText.setText("Error");
			} else {
				// Auto download runs only for assessment messages. It passes neglect (-1), so no
				// row position is recorded.
				if (IS_AUTO_DOWNLOAD
						&& entry.message_type.equalsIgnoreCase("assessment")) {
					try {
						new Thread() {

							@Override
							public void run() {
								createDownload(entry, neglect);
							}
						}.start();
						viewButton.setVisibility(View.GONE);
						downloadButton.setVisibility(View.GONE);
						downloadingButton.setVisibility(View.VISIBLE);
						downloadText.setText("Downloading");
						downloadText.setVisibility(View.VISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
						downloadingButton.setVisibility(View.GONE);
						viewButton.setVisibility(View.GONE);
						downloadButton.setVisibility(View.VISIBLE);
						downloadText.setVisibility(View.GONE);
					}
				} else {
					downloadingButton.setVisibility(View.GONE);
					viewButton.setVisibility(View.GONE);
					downloadButton.setVisibility(View.VISIBLE);
					downloadText.setVisibility(View.GONE);
				}
			}
		} else {
			if ("Deeplink".equalsIgnoreCase(entry.message_type)) {
				viewButton.setVisibility(View.VISIBLE);
				downloadText.setVisibility(View.GONE);
			} else {
				viewButton.setVisibility(View.GONE);
				downloadButton.setVisibility(View.INVISIBLE);
				downloadingButton.setVisibility(View.GONE);
				downloadText.setVisibility(View.GONE);
			}

		}
		// Download click: the view stops taking clicks until the row is rebuilt. Nothing happens
		// while the message is already queued. The network check and createDownload run off the UI
		// thread, and this row's position is recorded.
		downloadButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					v.setClickable(false);
					if (entry.state.equalsIgnoreCase("chip error")) {
						toast("The previous download attempt of this file failed. Re-attempting download");
					}
					if (!entry.state.equalsIgnoreCase("IN_DOWNLOAD_QUEUE")) {
						new Thread() {
							@Override
							public void run() {
								if (!NetworkUtils.hasNetworkConectivity(mContext)) {
									toast("Please check your internet connection");
								} else {
									createDownload(entry, pos);
								}
							}
						}.start();
					}
				}
			});

		// View click: the message is marked IS_VIEWED and saved before launching, so the row shows
		// the disabled view image even if the launch then fails.
		viewButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					entry.setState("IS_VIEWED");
					mContext.getContentResolver().update(
							MessageEntry.CONTENT_URI,
							entry.getValues(mContext, "" + userid),
							"message_id=? and recipient_id=?",
							new String[] { entry.message_id, userid + "" });
					viewButton.setImageResource(R.drawable.view_btn_disable);
					new Thread(new Runnable() {

						@Override
						public void run() {
							// Three launch routes: zipped content by its "$:" uri, Deeplink by the
							// JSON in the body, and any other message by its first downloaded
							// attachment.
							if (hasContentUri(entry)) {
								viewDownloadedFile(getFirstUri(entry), entry);
							}
							else if("Deeplink".equalsIgnoreCase(entry.message_type)){
								// Expects a body of the form {"data":{"deep_link_data":"<json
								// text>"}}. The inner JSON must carry asset_guid, qr_code and a
								// book_ids array. A missing key throws JSONException, which is
								// only printed.
								String deepLinkData = entry.body;
								try {
									JSONObject deep_data = new JSONObject(deepLinkData);
									JSONObject payload = deep_data.getJSONObject("data");
									String deeplink_data = payload.getString("deep_link_data");
									JSONObject deep_link_data = new JSONObject(deeplink_data);
									String asset_guid = deep_link_data.getString("asset_guid");
									String qr_code = deep_link_data.getString("qr_code");
									JSONArray book_ids = deep_link_data.getJSONArray("book_ids");
									// Only the first book id is used; for example, book_ids
									// ["77","78"] launches against "77".
									String currentBookID = book_ids.get(0).toString();
									assignHomeWork(currentBookID,asset_guid);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							else {
								viewDownloadedFile(entry);
							}
						}
					}).start();
				}
			});

		// Always consumes the long press and offers a re-download, whatever the message state.
		viewButton.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				redownloadMessage(entry);
				return true;
			}
		});

		downloadButton.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Acts only when the row shows "Error". Returning false leaves the long press
				// unconsumed.
				if (downloadText.getText().equals("Error")) {
					redownloadMessage(entry);
				}
				return false;
			}
		});
		downloadingButton.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (downloadText.getText().equals("Error")) {
					redownloadMessage(entry);
				}
				return false;
			}
		});

		// Same launch routes as the view button, but the message state is left unchanged. The
		// Deeplink case here reads data.deep_link and starts an intent carrying only that uri as
		// its data.
		viewText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				 new Thread(new Runnable() {
					 @Override
					 public void run() {
						 if (hasContentUri(entry))
							 viewDownloadedFile(getFirstUri(entry), entry);
						 else if ("Deeplink".equalsIgnoreCase(entry.message_type))
						 {

							 String deepLinkData = entry.body;
							 try {
								 JSONObject deep_data = new JSONObject(deepLinkData);
								 JSONObject payload = deep_data.getJSONObject("data");
								 String deeplink_data = payload.getString("deep_link");
								 Intent intent_deeplink = new Intent();
								 intent_deeplink.setData(Uri.parse(deeplink_data));
								 mContext.startActivity(intent_deeplink);

							 } catch (JSONException e) {
								 e.printStackTrace();
							 }
						 }
						 else {
							 viewDownloadedFile(entry);
						 }
					 }
				 }).start();
			}
		});
	}

	/**
	 * Callable from worker threads. Before building the new alert on the UI thread, it dismisses
	 * and forgets any dialog still showing.
	 */
	private void showMessageDialog(final String message){
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(mDialog != null && mDialog.isShowing()){
					mDialog.dismiss();
					mDialog = null;
				}
				 mDialog = new AlertDialog.Builder(mContext).setMessage(message)
						.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			}
		});
	}

	/**
	 * Assigned and present book: launch the asset. Assigned but absent: sync and report a queued
	 * download when online. Unassigned: sync when online, then check the assignment again to
	 * choose the message. Without a network, only the connect-to-internet message is shown.
	 */
	private void assignHomeWork(String bookID,String asset_guid) {
		if(BookDetailsManager.isBookAssigned(mContext, bookID)) {
			if(BookDetailsManager.doesBookExists(bookID)){
				launchAsset(asset_guid,bookID);
			} else {
				if (NetworkUtils.hasNetworkConectivity(mContext)) {
					IgnitorApplication.getInstance().syncBooks();
					checkBookInfoDownload(bookID);
				} else {
					showMessageDialog("Please connect to internet to launch the resource");
				}
			}
		}
		else{
			if(NetworkUtils.hasNetworkConectivity(mContext)) {
				IgnitorApplication.getInstance().syncBooks();
				if(BookDetailsManager.isBookAssigned(mContext,bookID)){
					showMessageDialog("The book has been assigned to your Bookshelf.");
				}
				else{
					showMessageDialog("The book has not been assigned to your Bookshelf. Please check your license");
				}
			} else {
				showMessageDialog("Please connect to internet to launch the resource");
			}
		}
	}

	/**
	 * Probes both application queues with an entry that has only request_id set, so a match
	 * depends on DownloadEntry's equality. A match shows a dialog; no match only logs.
	 */
	private void checkBookInfoDownload(final String bookId) {
		PriorityQueue<DownloadEntry> downloadQueue = IgnitorApplication.getInstance().getDownloadQueue();
		PriorityQueue<DownloadEntry> executionQueue = IgnitorApplication.getInstance().getExecutionQueue();
		DownloadEntry entry = new DownloadEntry();
		entry.request_id = bookId;
		if(downloadQueue.contains(entry)||executionQueue.contains(entry)) {
			showMessageDialog("Starting book download...");
		} else {
			Log.d(TAG,"checkBookInfoDownload: book not avaialable in downloadQueue");
		}
	}

	/**
	 * Stores the resolved helper in contentLogical. With no helper it reports the target as
	 * unassigned. Without metadata it asks AssetManager for a download URL, flagging streaming for
	 * VIDEO_CIPHER or streamable files, and needs a network for that. With metadata it launches
	 * the file directly.
	 */
	private void launchAsset(String targetGuid,String bookId) {
		contentLogical = AssetManager.getInstance().getLogicalHelperWithTargetId(targetGuid,bookId);
		if(contentLogical != null){
			AssetMetadata data = AssetManager.getInstance().getMetaData(contentLogical);
			if (data == null) {
				if (NetworkUtils.hasNetworkConectivity(mContext)) {
					AssetManager.AssetInfo assetInfo = new AssetManager.AssetInfo();
					assetInfo.id = contentLogical.targetGuid;
					assetInfo.bookId = contentLogical.bookId;
					assetInfo.guid = contentLogical.guid;
					assetInfo.uri = contentLogical.uri;
					assetInfo.isStreamReq = (contentLogical.fileType == FileType.VIDEO_CIPHER) || contentLogical.isStreamable;
					AssetManager.getInstance().fetchDownloadUrl(assetInfo);
					showMessageDialog("Please wait download initiated...");
				} else {
					showMessageDialog("Asset not Downloaded. Unable to connect internet. Please check your network connection");
					return;
				}
			}else {
				AssetManager.getInstance().launchAssetFile(data, mContext);
			}
		} else {
			showMessageDialog("TargetId is not assigned to this book");
		}
	}

	private void parseJsonData(String jsonResponse) {
		try {
			JSONArray jsonArray=new JSONArray(jsonResponse);
			for (int i = 0; i <jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String deeplink_url= jsonObject.optString("deep_link");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Uses the adapter's mType, so every row in one list gets the same icon; a type not listed
	 * keeps the layout's icon.
	 */
	private void putMessageIcon() {
		switch (mType) {
		case CONTENT:
			mMessageIcon.setImageResource(R.drawable.content_icon);
			break;
		case ASSESSMENT:
			mMessageIcon.setImageResource(R.drawable.test_icon_new);
			break;
		case NOTIFICATION:
			mMessageIcon.setImageResource(R.drawable.notify_icon);
			break;
		case REPORTS:
			mMessageIcon.setImageResource(R.drawable.reports_icon);
			break;
		}
	}

	/**
	 * Keeps everything from the first '/', so "123/Curriculum/Unit1" gives "/Curriculum/Unit1".
	 * Input without '/' throws StringIndexOutOfBoundsException.
	 */
	private String getCleanUri(String firstUri) {
		return firstUri.substring(firstUri.indexOf('/'));
	}

	/**
	 * Keeps everything before the first '/', so "123/Curriculum/Unit1" gives "123".
	 */
	private String getBookidFromUri(String firstUri) {
		return firstUri.substring(0, firstUri.indexOf('/'));
	}

	/**
	 * Called on worker threads. Absent content triggers a re-download with no row position.
	 * Assessments go through ViewAssessments. Other content is launched by a broadcast that
	 * carries the provider's src and parent_path. A centerreport pdf also opens the
	 * acknowledgement dialog.
	 */
	private void viewDownloadedFile(String firstUri,
			final MessageEntry currentMessageEntry) {
		if (firstUri == null) {
			Toast.makeText(mContext, "Sorry unable to launch content",
					Toast.LENGTH_SHORT).show();
		}
		final String uri = getCleanUri(firstUri);
		final String bookId = getBookidFromUri(firstUri);
		boolean filePresent = isPhysicalFilePresent(uri, bookId);
		
		if (!filePresent) {
			toast("Content unavailable - Requesting re-download");
			createDownload(currentMessageEntry, neglect);
		
		} else {
			if (currentMessageEntry.getMessage_type().equalsIgnoreCase(
					"assessment")) {
				Log.e("Inbox", "2.Viewing Assessment");
				mContext.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Started on the UI thread because AsyncTask must be executed from there.
						new ViewAssessments().execute(new String[] { uri,
								bookId });
					}
				});
				return;
			}
			// Must precede getCurrentBook, which is then checked for the book just set.
			AltelinCatalog.getinstance().setCurrentBookId(bookId);
			if (AltelinCatalog.getinstance().getCurrentBook() == null) {
				toast("The book to which this asset has been published is not available");
				return;
			}
			String parentPath = null;
			String physicalFile = null;
			Cursor contentPhysicalTable = null;
			try {
				contentPhysicalTable = mContext.getContentResolver().query(
						ContentDynamicContentProvider.CONTENT_URI,
						ContentDynamicContentProvider.projection,
						"uri=? and book_id=?", new String[] { uri, bookId },
						null);
				// When no provider row matches, PHYSICAL_PATH and PARENT_PATH go out as null.
				if (contentPhysicalTable != null
						&& contentPhysicalTable.moveToFirst()) {
					physicalFile = contentPhysicalTable
							.getString(contentPhysicalTable
									.getColumnIndex("src"));
					parentPath = contentPhysicalTable
							.getString(contentPhysicalTable
									.getColumnIndex("parent_path"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (contentPhysicalTable != null)
					contentPhysicalTable.close();
				
			}
			Intent launchFile = new Intent();
			launchFile.setAction(ALTELIN_INTENT_ACTION_LAUNCHFILE);
			launchFile.putExtra("CONTENT_ID", uri);
			// Lets the broadcast reach receivers in packages that are in the stopped state.
			launchFile.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			if (mType == MessageType.ASSESSMENT
					|| mType == MessageType.CONTENT) {
				launchFile.putExtra("from_testinbox", true);
			}

			launchFile.putExtra("BOOK_ID", bookId);
			launchFile.putExtra("from_toc", false);
			launchFile.putExtra("HAS_PASSWORD", false);
			launchFile.putExtra("PHYSICAL_PATH", physicalFile);
			launchFile.putExtra("PARENT_PATH", parentPath);
			launchFile.putExtra("INBOX", true);
			launchFile.putExtra("IS_TOPIC_BROWSER", false);
			mContext.sendBroadcast(launchFile);
			boolean isCenterReport = currentMessageEntry.message_type
					.equalsIgnoreCase("centerreport");
			if (firstUri.endsWith(".pdf") && isCenterReport) {
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						validateReport(currentMessageEntry);
					}
				});
			}
		}
	}

	boolean isHomeWork(String logicalID) {
		boolean isHomeWork = false;
		if (logicalID.contains("/Curriculum/HomeWork")) {
			isHomeWork = true;
		} else {
			Cursor cursor = null;
			try {
				String[] projection = { "uri", "class", "name", "extras" };
				cursor = mContext.getContentResolver().query(
						ContentLogicalEntry.CONTENT_URI, projection,
						"uri=?",
						new String[] { logicalID }, null);
				if (cursor == null)
					return false;
				cursor.moveToFirst();
				if (cursor.getCount() <= 0)
					return false;
				try {
					String extras = cursor.getString(3);
					JSONObject obj = new JSONObject(extras);
					String contType = obj.getString("container_type");
					if (contType.equalsIgnoreCase("homework"))
						isHomeWork = true;
				} catch (Exception e) {
					// missing or malformed extras: fall back to the class column
				}
				
				String resType = cursor.getString(1);
				if (resType != null
						&& resType.equalsIgnoreCase("home-work")) {
					isHomeWork = true;
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return isHomeWork;
	}

	/**
	 * Launches the first attachment from content/<userid>/downloads/<message_id>. An unsafe name
	 * is refused, a missing file is downloaded again, and only .pdf and .mp4 files have a target
	 * activity.
	 */
	private void viewDownloadedFile(final MessageEntry entry) {
		String downloadDir = "/data/data/" + mContext.getPackageName()
				+ "/content/" + userid + "/downloads/" + entry.message_id;
		String fileLocation = downloadDir
				+ File.separator + entry.assets[0].attachment_file_name;

		if (!isInsideDirectory(new File(downloadDir),
				entry.assets[0].attachment_file_name)) {
			toast("Sorry unable to launch content");
			return;
		}

		File fileToBeLaunched = new File(fileLocation);
		if (!fileToBeLaunched.exists()) {
			toast("Content unavailable - Requesting re-download");
			createDownload(entry, neglect);
		} else {
			String classToActivity = null;
			// The target is chosen by file extension only: .pdf goes to the PDF activity and .mp4
			// to the media player inside this package.
			if (fileLocation.endsWith(".pdf")) {
				classToActivity = "com.radaee.altelin.PdfActivity";
			} else if (fileLocation.endsWith(".mp4")) {
				classToActivity = "com.altelin.ignitor.media.MediaPlayer";
			}
			if (classToActivity == null) {
				toast("Sorry unable to launch content");
				return;
			}
			try {
				Intent activityLauncher = new Intent(Intent.ACTION_MAIN);
				activityLauncher.setComponent(new ComponentName(mContext
						.getPackageName(), classToActivity));
				// The data is the bare file path parsed as a Uri, without a scheme.
				activityLauncher.setData(Uri.parse(fileLocation));
				mContext.startActivity(activityLauncher);
			} catch (Exception e) {
				e.printStackTrace();
			}
			boolean isCenterReport = entry.message_type
					.equalsIgnoreCase("centerreport");
			// The acknowledgement dialog is posted to the UI thread, since this method runs on a
			// worker thread.
			if (fileLocation.endsWith(".pdf") && isCenterReport) {
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						validateReport(entry);
					}
				});
			}
		}
	}

	/**
	 * Builds a dialog, so it must run on the UI thread, as its long-press callers do. YES runs
	 * createDownload on a new thread with no row position, and createDownload itself skips
	 * messages whose download is still pending.
	 */
	public void redownloadMessage(final MessageEntry entry) {
		try {
			new AlertDialog.Builder(mContext)
					.setTitle("Re-download message ")
					.setMessage("Are you sure you want to re-download the message ")
					.setPositiveButton("YES",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										final int which) {
									if (entry.state
											.equalsIgnoreCase("chip error")) {
										toast("The previous download attempt of this file failed. Re-attempting download");
									}
									new Thread() {
										@Override
										public void run() {
											createDownload(entry, neglect);
										}
									}.start();
								}
							})
					.setNegativeButton("NO",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).setCancelable(true).create().show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Parameters are {logical uri, book id}. It clears the content's new flag, finds the latest
	 * non-paused test result and then launches the test, asking first whether to review or retake
	 * when a result exists.
	 */
	class ViewAssessments extends AsyncTask<String, Void, Long> {

		private String physicalFile;
		private String parentPath;
		private String bookId;
		private String fileLogicalId;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog.show();
		}

		@Override
		protected Long doInBackground(String... fileLogicalId) {

			Cursor testResultQuery = null, contentPhysicalTable = null;
			boolean isNewContent = false;
			// The parameter array shadows the field of the same name; the field receives its first
			// element.
			this.fileLogicalId = fileLogicalId[0];
			bookId = fileLogicalId[1];
			AltelinCatalog.getinstance().setCurrentBookId(bookId);
			// Uses the "NEW_CONTENT" key, unlike the adapter-wide userid.
			int userId = DeviceUtils.getUserID(mContext,
					"NEW_CONTENT");
			contentPhysicalTable = mContext.getContentResolver().query(
					ContentDynamicContentProvider.CONTENT_URI,
					ContentDynamicContentProvider.projection,
					"user_id = ? and uri=? and book_id=?",
					new String[] { "" + userId, this.fileLogicalId, bookId },
					null);
			if (contentPhysicalTable != null
					&& contentPhysicalTable.moveToFirst()) {
				physicalFile = contentPhysicalTable
						.getString(contentPhysicalTable
								.getColumnIndex("src"));
				parentPath = contentPhysicalTable
						.getString(contentPhysicalTable
								.getColumnIndex("parent_path"));
				isNewContent = contentPhysicalTable
						.getString(
								contentPhysicalTable
										.getColumnIndex("is_new_content"))
						.contains("true");
			}

			// Clears is_new_content for the same user, book and uri once the content is opened.
			if (isNewContent) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("is_new_content", false);
				mContext.getContentResolver().update(
						ContentDynamicContentProvider.CONTENT_URI,
						contentValues,
						"user_id = ? and book_id = ? and uri =? ",
						new String[] { "" + userId, bookId, this.fileLogicalId });
			}

			try {
				testResultQuery = mContext.getContentResolver().query(
						TestResultEntry.CONTENT_URI,
						TestResultEntry.PROJECTION_ALL,
						"user_id = ? and uri=? AND bookid=? AND edit <> ?",
						new String[] { "" + userId, fileLogicalId[0], bookId,
								"Paused" }, "last_modified DESC");
				// Rows are sorted by last_modified DESC, so the first row is the latest attempt.
				if (testResultQuery != null && testResultQuery.getCount() != 0) {
					testResultQuery.moveToFirst();
					return testResultQuery.getLong(testResultQuery
							.getColumnIndex("last_modified"));
				} else
					Log.e("Inbox", "Test first time attempting");
			} catch (Exception e) {
				e.printStackTrace();
			}

			finally {
				if (testResultQuery != null)
					testResultQuery.close();

				if (contentPhysicalTable != null)
					contentPhysicalTable.close();
			}

			// -1 means no earlier attempt was found or the query failed.
			return (long) -1;
		}

		@Override
		protected void onPostExecute(final Long lastAttemptedTime) {
			super.onPostExecute(lastAttemptedTime);
			pDialog.dismiss();
			final Intent launchFile = new Intent();
			launchFile.setAction(ALTELIN_INTENT_ACTION_LAUNCHFILE);
			launchFile.putExtra("CONTENT_ID", fileLogicalId);
			// Only ASSESSMENT sets from_testinbox here, while the content launch path also sets it
			// for CONTENT.
			if (mType == MessageType.ASSESSMENT) {
				launchFile.putExtra("from_testinbox", true);
			}
			launchFile.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			launchFile.putExtra("BOOK_ID", bookId);
			launchFile.putExtra("from_toc", false);
			launchFile.putExtra("HAS_PASSWORD", false);
			launchFile.putExtra("PHYSICAL_PATH", physicalFile);
			launchFile.putExtra("PARENT_PATH", parentPath);
			if (lastAttemptedTime != -1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						new ContextThemeWrapper(mContext,
								android.R.style.Theme_Holo_Light));

				String titleStr = "You have attempted this test previously!";

				builder.setTitle("Retake this Test?")
						.setMessage(titleStr)
						.setPositiveButton("Review Previous Attempt",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int id) {
										Log.e("Inbox",
												"Launching review for test last attempted at "
														+ String.valueOf(lastAttemptedTime));
										launchFile.putExtra(
												"LAUNCH_EXPLANATIONS", true);
										launchFile.putExtra("LAST_MODIFIED",
												lastAttemptedTime);
										mContext.sendBroadcast(launchFile);
									}
								})
						.setNegativeButton("Retake the Test",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int id) {
										Log.e("Inbox", "Retaking test");
										launchFile.putExtra("FIRST_ATTEMPT",
												false);
										mContext.sendBroadcast(launchFile);
									}
								});
				builder.setCancelable(true).create().show();
			} else {
				mContext.sendBroadcast(launchFile);
			}
		}
	}

	/**
	 * Splits the body on the literal "$:". "Read$:123/Curriculum/U1" gives "123/Curriculum/U1",
	 * and a body without the marker gives null.
	 */
	private String getFirstUri(final MessageEntry entry) {
		String[] st = entry.body.split("[$][:]");
		return st != null && st.length > 1 ? st[1] : null;
	}

	/**
	 * True only when the first asset's name ends in .zip and the body holds a "$:" part. Any
	 * exception, such as a null name or body, yields false.
	 */
	private boolean hasContentUri(final MessageEntry entry) {
		try {
			boolean hasAsset = entry.hasAssets()
					&& entry.assets.length >= 1;
			if (hasAsset) {
				String attachment_file_name = entry.assets[0].attachment_file_name;
				Log.e("viewable", "has asset " + attachment_file_name);
				Log.e("viewable", "has asset " + entry.body);
				if (attachment_file_name.endsWith(".zip")) {
					String[] st = entry.body.split("[$][:]");
					if (st.length > 1)
						return true;
					else
						return false;
				} else
					return false;
			} else
				return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * A first attachment ending in .csv is never viewable. A .zip one needs a content uri, and any
	 * other extension counts as viewable.
	 */
	private boolean isViewable(final MessageEntry entry) {
		try {
			boolean hasAsset = entry.hasAssets() && entry.assets.length >= 1;
			Log.e("viewable", "has asset " + hasAsset);
			if (hasAsset) {
				String attachment_file_name = entry.assets[0].attachment_file_name;
				Log.e("viewable", "has asset " + attachment_file_name);
				if (attachment_file_name.endsWith(".csv"))
					return false;
				if (attachment_file_name.endsWith(".zip")) {
					hasAsset = hasContentUri(entry);
					Log.e("viewable", "has asset " + hasAsset);
				}
			} else
				return false;
			return hasAsset;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Canonical paths resolve ".." and links before comparing. The added separator stops a sibling
	 * like "/d/10/x" from passing for base "/d/1". A name that resolves to the directory itself,
	 * such as "", also fails.
	 */
	private static boolean isInsideDirectory(File dir, String name) {
		if (name == null)
			return false;
		try {
			String base = dir.getCanonicalPath();
			String target = new File(dir, name).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Checks only the first matching provider row. Its local file is parent_path plus the name
	 * NCIS derives from src, and a missing local file still counts when src parses as a URL. No
	 * row, a null cursor or any exception gives false.
	 */
	private boolean isPhysicalFilePresent(String fileLogicalId, String bookId) {
		try {
			Cursor contentPhysicalTable = mContext.getContentResolver().query(
					ContentDynamicContentProvider.CONTENT_URI,
					ContentDynamicContentProvider.projection,
					"uri=? and book_id=?", new String[] { fileLogicalId, bookId },
					null);
			if (contentPhysicalTable == null)
				return false;
			try {
				if (contentPhysicalTable.moveToFirst()) {
					String src = contentPhysicalTable
							.getString(contentPhysicalTable
									.getColumnIndex("src"));
					String parent_path = contentPhysicalTable
							.getString(contentPhysicalTable
									.getColumnIndex("parent_path"));
					String obfuscatedFilePath = NCIS
							.getDynamicObfuscatedFilePath(src, parent_path,
									mContext);
					File file = new File(parent_path + "/" + obfuscatedFilePath);
					if (!file.exists()) {
						// a missing local file still counts when src is a remote URL
						try {
							new URL(src);
							return true;
						} catch (MalformedURLException e) {
							return false;
						}
					}

					return true;
				} else
					return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			} finally {
				contentPhysicalTable.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Skipped for severity 0 or an acknowledged message. Otherwise it shows the subject and body
	 * and asks for a password, compared ignoring case with DeviceUtils.getCenterReportPassword.
	 * Callers post it to the UI thread.
	 */
	private void validateReport(final MessageEntry currentMessageEntry) {
		if (currentMessageEntry.severity == 0
				|| currentMessageEntry.state.equalsIgnoreCase(IS_ACKNOWLEDGED))
			return;

		final Dialog dialog = new Dialog(mContext);
		dialog.setContentView(R.layout.feedback_bubble);
		dialog.setTitle("Report Card Acknowledgement");
		dialog.setCancelable(true);
		TextView currentView = (TextView) dialog
				.findViewById(R.id.subject_field);
		String messageSubject = currentMessageEntry.subject;
		if (messageSubject != null)
			currentView.setText(messageSubject);

		currentView = (TextView) dialog.findViewById(R.id.body_field);
		String messageBody = currentMessageEntry.body;
		if (messageBody != null)
			currentView.setText(messageBody);

		final Button submit = (Button) dialog.findViewById(R.id.submit);

		final TextView errorMessage = (TextView) dialog
				.findViewById(R.id.errorMessage);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText passwordFiled = (EditText) dialog
						.findViewById(R.id.password_field);
				String password = passwordFiled.getText().toString();
				// Empty input shows an error and keeps the dialog open.
				if (password == null || password.equalsIgnoreCase("")) {
					errorMessage.setText("Please Enter Password");
					return;
				}
				String devicePassword = DeviceUtils
						.getCenterReportPassword(mContext);
				if (password.equalsIgnoreCase(devicePassword)) {
					Toast.makeText(mContext, "Thank You!", Toast.LENGTH_SHORT)
							.show();
					dialog.dismiss();

					new Thread(new Runnable() {

						@Override
						public void run() {
						}
					}).start();

				} else {
					errorMessage.setText(" Invalid Password!");
				}
			}
		});

		Button cancel = (Button) dialog.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	/**
	 * A download counts as pending while any row for this message and user has status
	 * start_download or execution.
	 */
	private boolean isDownloadAlreadyCreated(MessageEntry entry) {
		String selection = "request_id=? and user_id=? and status in ('start_download','execution')";
		String[] selectionArgs = new String[] { entry.message_id, userid + "" };
		Cursor cr = mContext.getContentResolver().query(
				DownloadEntry.CONTENT_URI, DownloadEntry.PROJECTION, selection,
				selectionArgs, null);

		if (cr.getCount() > 0) {
			cr.close();
			return true;
		}
		if (cr != null)
			cr.close();
		return false;
	}

	/**
	 * Runs on worker threads. A pending download only posts an event on the default EventBus and
	 * returns, leaving state untouched. Otherwise it adds or reuses a download row for each
	 * attachment with a safe name, starts the download service and marks the message
	 * IN_DOWNLOAD_QUEUE.
	 */
	private void createDownload(final MessageEntry entry, final Integer pos) {
		if (isDownloadAlreadyCreated(entry)) {
			EventBus.getDefault().post(
					"com.b2c.cengage.com.altelin.start.download");
			return;
		}

		AssestEntry[] assestEntries = entry.assets;
		// One timestamp is shared by every asset of the message, used for both time fields of each
		// row.
		long timeInMillis = Calendar.getInstance().getTimeInMillis();
		for (AssestEntry assestEntry : assestEntries) {
			try {
				// Assessments download under the "assesments" directory and everything else under
				// "content", each per user and per message id.
				String downloadRoot = "/data/data/"
						+ mContext.getPackageName()
						+ (entry.message_type.equalsIgnoreCase("assessment") ? "/assesments/"
								: "/content/") + userid + "/downloads/"
						+ entry.message_id;
				if (!isInsideDirectory(new File(downloadRoot),
						assestEntry.attachment_file_name)) {
					Log.e("CreateDownload", "Invalid attachment file name: "
							+ assestEntry.attachment_file_name);
					continue;
				}
				AssestExtras extras = assestEntry.extras;

				String extrasJson = null;
				if (extras != null)
					extrasJson = extras.toJson();
				Log.d("CreateDownload", "Download url: " + assestEntry.src);
				Log.d("CreateDownload",
						"Download url: " + assestEntry.attachment_file_name);
				Log.d("CreateDownload",
						"Download url: " + assestEntry.attachment_file_size);
				Log.d("CreateDownload",
						"Download url: " + assestEntry.attachment_file_name);
				Log.d("CreateDownload",
						"Download url: " + assestEntry.mime_type);

				DownloadEntry downloadEntry;
				// Assessment rows replace the asset's own extras with create_timestamp and extract
				// into the per-user assesments directory.
				if (entry.message_type.equalsIgnoreCase("assessment")) {
					JSONObject append = new JSONObject();
					append.put("create_timestamp", true);
					downloadEntry = new DownloadEntry(
							0,
							entry.message_id,
							assestEntry.attachment_file_name,
							assestEntry.attachment_content_type,
							assestEntry.attachment_file_size,
							timeInMillis,
							timeInMillis,
							assestEntry.src,
							assestEntry.mime_type,
							append.toString(),
							"start_download",
							"" + userid,
							null,
							0,
							0L,
							null,
							"/data/data/" + mContext.getPackageName()
									+ "/assesments/" + userid + "/downloads/"
									+ entry.message_id + "/", 0L);
					downloadEntry.extract_des_dir = "/data/data/"
							+ mContext.getPackageName() + "/assesments/"
							+ userid;
				} else {
					downloadEntry = new DownloadEntry(
							0,
							entry.message_id,
							assestEntry.attachment_file_name,
							assestEntry.attachment_content_type,
							assestEntry.attachment_file_size,
							timeInMillis,
							timeInMillis,
							assestEntry.src,
							assestEntry.mime_type,
							extrasJson,
							"start_download",
							"" + userid,
							null,
							0,
							0L,
							null,
							"/data/data/" + mContext.getPackageName()
									+ "/content/" + userid + "/downloads/"
									+ entry.message_id + "/", 0L);
					// "content" rows carry create_timestamp and "Content Update" rows carry
					// content_update, both extracting into the per-user content directory. Any
					// other type keeps the asset's extras and no extraction directory is set here.
					if (entry.message_type.equalsIgnoreCase("content")
							|| entry.message_type
									.equalsIgnoreCase("Content Update")) {
						if (entry.message_type.equalsIgnoreCase("content")) {
							JSONObject append = new JSONObject();
							append.put("create_timestamp", true);
							downloadEntry.extras = append.toString();
						} else {
							JSONObject append = new JSONObject();
							append.put("content_update", true);
							downloadEntry.extras = append.toString();
						}
						downloadEntry.extract_des_dir = "/data/data/"
								+ mContext.getPackageName() + "/content/"
								+ userid;

					}
				}
				ContentValues values = downloadEntry.getVlaues();
				boolean success = false;
				int uRes = 0;
				// Update first, then insert. This is an upsert keyed on request_id, user_id and
				// download_file_name, so re-downloading a message reuses each asset's existing
				// download row instead of adding a second one.
				try {
					uRes = mContext.getContentResolver().update(
							DownloadEntry.CONTENT_URI,
							values,
							"request_id=? and user_id=? and download_file_name=?",
							new String[] { entry.message_id, "" + userid,
									assestEntry.attachment_file_name });
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// An update that threw also leaves uRes at 0, so an insert is tried in that
					// case as well.
					if (uRes == 0) {
						Uri uri = mContext.getContentResolver().insert(
								DownloadEntry.CONTENT_URI, values);
						if (uri != null)
							success = true;
					} else {
						success = true;
					}
					// The service is started and a toast shown once per queued asset, not once per
					// message.
					Intent startdownload = new Intent();
					startdownload.setPackage("com.b2c.cengage");
					startdownload
							.setAction("com.b2c.cengage.com.altelin.start.download.service");
					mContext.startService(startdownload);
					toast("Requesting download");
				} catch (Exception e) {
					success = false;
					e.printStackTrace();
				}
				// The in-memory state changes even when the row write failed, but the message
				// table is only updated on success.
				entry.setState("IN_DOWNLOAD_QUEUE");
				if (success) {
					mContext.getContentResolver().update(
							MessageEntry.CONTENT_URI,
							entry.getValues(mContext, "" + userid),
							"message_id=? and recipient_id=?",
							new String[] { entry.message_id, userid + "" });
					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							synchronized (mDownloadingEntries) {
								mDownloadingEntries.add(entry);
							}
							// A pos of neglect (-1) is dropped by addToRefreshMessagesList.
							addToRefreshMessagesList(pos);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts to the UI thread so worker threads can call it.
	 */
	private void toast(final String toastText) {
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(mContext, toastText, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Returns a one-entry map from the text before the first "$:" to the list of later parts.
	 * "Hi$:a/b$:c/d" gives {"Hi": ["a/b", "c/d"]}. A null body throws inside the try, so null is
	 * returned and getView falls back to the raw body.
	 */
	private HashMap<String, ArrayList<String>> tokenizeBody(String body) {
		HashMap<String, ArrayList<String>> map = null;
		try {
			map = new HashMap<String, ArrayList<String>>(1);
			String[] st = body.split("[$][:]");
			String mainBodyString = null;
			if (st != null)
				mainBodyString = st[0];
			ArrayList<String> urls = new ArrayList<String>(st.length - 1);
			for (int i = 1; i < st.length; i++) {
				String url = st[i];
				urls.add(url);
			}
			map.put(mainBodyString, urls);
		} catch (Exception e) {
			return null;
		}
		return map;
	}

	private static final String ALTELIN_INTENT_ACTION_LAUNCHFILE = "com.b2c.cengage.com.altelin.intent.action.LAUNCH_FILE";
	/**
	 * Position sentinel for downloads that are not tied to a clicked row.
	 */
	private int neglect = -1;

	/**
	 * Replaces the contents instead of appending and does not notify observers; callers must call
	 * notifyDataSetChanged for the list to redraw.
	 */
	@Override
	public void addAll(Collection<? extends MessageEntry> collection) {
		messages.clear();
		messages.addAll(collection);
	}

	/**
	 * Swaps in the new entry at the same index; a position outside the list throws
	 * IndexOutOfBoundsException.
	 */
	public void refreshMessage(MessageEntry mc, int position) {
		messages.remove(position);
		messages.add(position, mc);

	}

	@Override
	public MessageEntry getItem(int position) {
		return messages.get(position);

	}

	/**
	 * Drops only entries whose state is exactly "downloaded" (ignoring case) and returns a copy of
	 * the rest: the inbox's synchronization thread reads it while the UI thread adds to it.
	 */
	public HashSet<MessageEntry> getDownloadingEntries() {
		synchronized (mDownloadingEntries) {
			Iterator<MessageEntry> iterator = mDownloadingEntries.iterator();
			while (iterator.hasNext()) {
				MessageEntry next = iterator.next();
				if (next.state.equalsIgnoreCase("downloaded"))
					iterator.remove();
			}
			return new HashSet<MessageEntry>(mDownloadingEntries);
		}
	}

	/**
	 * Returns the live list, so changes made by the caller change the adapter's record.
	 */
	public ArrayList<Integer> getRefreshMessagesList() {
		return refreshList;
	}

	/**
	 * Duplicate positions are kept; only -1 is ignored.
	 */
	public void addToRefreshMessagesList(Integer i) {
		if (i != -1)
			refreshList.add(i);

	}

	/**
	 * The Integer argument selects remove(Object), so the first element equal to the value is
	 * removed, not the element at that index. For [5, 2], removing 2 leaves [5].
	 */
	public void removeFromRefreshMessagesList(Integer i) {
		if (refreshList.contains(i))
			refreshList.remove(i);
	}
}
