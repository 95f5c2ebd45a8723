/*
 * Lists the current user's inbox messages from a content provider, marks them read and
 * acknowledged, and queues downloads of their attachments. onCreate reads the user id and starts
 * two background passes: correctInbox clears stale queue states, and updateMessagesDB copies
 * finished or failed download statuses into the message rows. It then runs the list query on a
 * worker thread and binds the adapter on the UI thread. A ContentObserver on the download table
 * reruns updateMessagesDB after every download change, so the row controls follow download
 * progress. createDownload writes download rows and the view paths send a launch broadcast; the
 * fields cursor, userid and showHidden are shared by worker threads and the UI thread.
 */
package com.altelin.app.alerts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.altelin.android.lib.pojos.AcknowledgementEntry;
import com.altelin.android.lib.pojos.AssestEntry;
import com.altelin.android.lib.pojos.AssestExtras;
import com.altelin.android.lib.pojos.ContentLogicalEntry;
import com.altelin.android.lib.pojos.ContentPhysicalEntry;
import com.altelin.android.lib.pojos.DownloadEntry;
import com.altelin.android.lib.pojos.MessageEntry;
import com.altelin.android.lib.pojos.TestResultEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The list rows come from the cursor field, which setCursorQuery replaces. Provider work mostly
 * runs on plain threads and returns to the UI through runOnUiThread, so any new UI call from those
 * threads must be wrapped the same way.
 */
public class ContentAlerts extends ListActivity {
	protected static final String TAG = "Inbox";
	public static final String MSG_STR_EXTRACTING = "EXTRACTING";
	/**
	 * Starts empty and is not reassigned in this class. It is passed as the location of every read
	 * acknowledgement inserted by setMessageReadAndAcknowledged.
	 */
	protected String mContentLocation = "";
	protected Context context;
	/**
	 * Read in onCreate, onRestart and onResume. It filters every query as recipient_id or user_id
	 * and is part of every download and extraction path built here.
	 */
	protected int userid;
	protected Button mSyncButton;
	protected Button mHideButton;
	/**
	 * Replaced on each setCursorQuery and closed in onDestroy. Background code only reads it
	 * through reQuery, which hops to the UI thread first.
	 */
	private Cursor cursor = null;
	/**
	 * Toggled by the hide button. When true, the list query adds a "state like '.%'" clause, so
	 * only messages whose state starts with a dot are listed.
	 */
	private boolean showHidden = false;
	/**
	 * The state of a message not yet opened. Rows in this state are drawn bold, and
	 * setMessageReadAndAcknowledged acts only on this value.
	 */
	private static final String IS_UNREAD = "0";
	/**
	 * Written by setMessageReadAndAcknowledged. validateReport treats it as "already confirmed"
	 * and shows no password dialog.
	 */
	private static final String IS_ACKNOWLEDGED = "3";
	private SimpleCursorAdapter mAdapter = null;
	/**
	 * The broadcast action that every view path uses to ask a receiver to open content, either by
	 * physical path or by logical id in CONTENT_ID.
	 */
	private static final String ALTELIN_INTENT_ACTION_LAUNCHFILE = "com.b2c.cengage.com.altelin.intent.action.LAUNCH_FILE";
	private ProgressDialog pDialog;
	/**
	 * Set in onCreate from the stored "auto_download" value; only a case-insensitive "true"
	 * enables it. While on, getView starts assessment downloads without a tap.
	 */
	private boolean IS_AUTO_DOWNLOAD = false;
	// Message ids whose auto download was already started by this screen.
	private final HashMap<String, String> autoDownloadRequested = new HashMap<String, String>();
	/**
	 * Registered in onCreate on the download table and unregistered in onDestroy. Any download
	 * change reruns updateMessagesDB.
	 */
	private ContentObserver observer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_layout);
		// Kept so that inner classes and worker threads can reach the activity for paths, toasts
		// and resolvers.
		context = this;
		mSyncButton = (Button) findViewById(R.id.sync_messages);
		mHideButton = (Button) findViewById(R.id.hide_messages);

		userid = DeviceUtils.getUserID(context, "content alerts 3");
		// Both calls start their own threads, so nothing orders them against each other or against
		// the list query started below.
		correctInbox();
		updateMessagesDB();

		// Shown by ViewAssessments while it looks up earlier test attempts, and dismissed in its
		// onPostExecute.
		pDialog = new ProgressDialog(this);
		pDialog.setCancelable(true);
		pDialog.setMessage("Please wait ....");

		// The two columns map in order onto field_I and field_II. The view binder below does the
		// actual text and typeface work.
		String[] columns = new String[] { "subject", "created_at" };

		int[] to = new int[] { R.id.field_I, R.id.field_II };

		// Turns message times into hour, minute, day and short month. It is final because the
		// anonymous binder captures it.
		final SimpleDateFormat sdfDate = new SimpleDateFormat("HH:mm dd MMM");

		String auto_download = DeviceUtils.getValue(context, "auto_download");
		IS_AUTO_DOWNLOAD = "true".equalsIgnoreCase(auto_download);
		// The cursor is still null here because the query has not run yet. setCursorQuery later
		// attaches the real cursor with changeCursor.
		mAdapter = new SimpleCursorAdapter(this, R.layout.content_task_entry,
				cursor, columns, to) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Passing null instead of convertView inflates a fresh row every time. So the
				// visibility changes below never leak from a recycled row into another message.
				View view = super.getView(position, null, parent);
				// Even positions get selector_alter and odd positions get selector.
				// CustomMessageDialog.dismiss repaints rows with the same parity rule.
				if (position % 2 == 0) {
					view.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.selector_alter));
				} else {
					view.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.selector));
				}
				ImageView icon = (ImageView) view
						.findViewById(R.id.download_file_icon);
				TextView downloadingImage = (TextView) view
						.findViewById(R.id.downloading_icon);
				final Button downloadButton = (Button) view
						.findViewById(R.id.entry_download);
				Button viewButton = (Button) view.findViewById(R.id.entry_view);

				// Rebuilds the full message for this row, so each click listener below captures
				// its own entry.
				final MessageEntry entry = getMessageFromCursor((Cursor) this
						.getItem(position));
				// Centerreport and attendance share the attendance icon, and mocktest and
				// assessment share the test icon. Any other type, including unknown ones, gets the
				// content icon.
				if (entry.message_type.equalsIgnoreCase("centerreport")) {
					icon.setImageResource(R.drawable.attendance);
				} else if (entry.message_type.equalsIgnoreCase("attendance")) {
					icon.setImageResource(R.drawable.attendance);
				} else if (entry.message_type.equalsIgnoreCase("content")) {
					icon.setImageResource(R.drawable.content_icon);
				} else if (entry.message_type.equalsIgnoreCase("mocktest")) {
					icon.setImageResource(R.drawable.test);
				} else if (entry.message_type.equalsIgnoreCase("assessment")) {
					icon.setImageResource(R.drawable.test);
				} else {
					icon.setImageResource(R.drawable.content_icon);
				}

				// Messages without attachments keep the layout's default control visibility,
				// because none of the branches below run for them.
				if (entry.hasAssets()) {
					// endsWith accepts any state ending in "downloaded", not only that exact word.
					if (entry.state.endsWith("downloaded")) {
						downloadButton.setVisibility(View.GONE);
						downloadingImage.setVisibility(View.GONE);
						// A downloaded entry that is not viewable (a csv, or a zip whose body has
						// no URI marker) ends up with no download, view or busy control shown.
						boolean viewable = isViewable(entry);
						Log.e("viewable", "viewable " + viewable);
						if (viewable) {
							boolean hasContentUri = hasContentUri(entry);
							Log.e("viewable", "hasContentUri " + hasContentUri);
							// Entries whose body carries a "$:" URI are checked through the
							// physical content table. The others are checked by looking for the
							// downloaded file on disk.
							if (hasContentUri) {
								String fileLocation = getFirstUri(entry);
								boolean physicalFilePresent = isPhysicalFilePresent(fileLocation);
								Log.e("viewable", "physicalFilePresent "
										+ physicalFilePresent);
								if (physicalFilePresent) {
									viewButton.setVisibility(View.VISIBLE);
								} else {
									downloadButton.setVisibility(View.VISIBLE);
								}
							} else {
								// The same path is built by viewDownloadedFile(entry) and matches
								// the download directory in createDownload. For package p, user 7,
								// message m and asset a.pdf the path is
								// /data/data/p/content/7/downloads/m/a.pdf.
								String fileLocation = "/data/data/"
										+ context.getPackageName()
										+ "/content/" + userid + "/downloads/"
										+ entry.message_id + File.separator
										+ entry.assets[0].attachment_file_name;
								File fileToBeLaunched = new File(fileLocation);
								boolean exists = fileToBeLaunched.exists();
								Log.e("viewable", "exists " + exists);
								if (!exists) {
									downloadButton.setVisibility(View.VISIBLE);
								} else {
									viewButton.setVisibility(View.VISIBLE);
								}
							}
						}
					} else if ("IN_DOWNLOAD_QUEUE"
							.equalsIgnoreCase(entry.state)) {
						viewButton.setVisibility(View.GONE);
						downloadButton.setVisibility(View.GONE);
						downloadingImage.setVisibility(View.VISIBLE);
					} else if ("error"
							.equalsIgnoreCase(entry.state)) {
						viewButton.setVisibility(View.GONE);
						downloadButton.setVisibility(View.GONE);
						downloadingImage.setVisibility(View.VISIBLE);
						downloadingImage.setText("Error");
					} else if ("chip error"
							.equalsIgnoreCase(entry.state)) {
						viewButton.setVisibility(View.GONE);
						downloadButton.setVisibility(View.VISIBLE);
						downloadingImage.setVisibility(View.GONE);
					} else if ("corrupted"
							.equalsIgnoreCase(entry.state)) {
						viewButton.setVisibility(View.GONE);
						downloadButton.setVisibility(View.GONE);
						downloadingImage.setVisibility(View.VISIBLE);
						downloadingImage.setText("Error");
					} else {

						// Every other state counts as not downloaded, including the unread state
						// and the empty state that correctInbox writes. With auto download on,
						// only assessments start automatically.
						if (IS_AUTO_DOWNLOAD) {
							if (entry.message_type
									.equalsIgnoreCase("assessment")) {
								try {
									// put returns the earlier value, which is null only the first
									// time an id is seen. getView runs many times for the same
									// row, but each message starts at most one auto download per
									// activity instance.
									if (autoDownloadRequested.put(entry.message_id,
											entry.message_id) == null) {
										Thread t = new Thread() {
											public void run() {
												createDownload(entry);
											}
										};
										t.start();
									}
									viewButton.setVisibility(View.GONE);
									downloadButton.setVisibility(View.GONE);
									downloadingImage
											.setVisibility(View.VISIBLE);
								} catch (Exception e) {
									e.printStackTrace();
									downloadingImage.setVisibility(View.GONE);
									viewButton.setVisibility(View.GONE);
									downloadButton.setVisibility(View.VISIBLE);
								}
							} else {
								downloadingImage.setVisibility(View.GONE);
								viewButton.setVisibility(View.GONE);
								downloadButton.setVisibility(View.VISIBLE);
							}
						} else {
							downloadingImage.setVisibility(View.GONE);
							viewButton.setVisibility(View.GONE);
							downloadButton.setVisibility(View.VISIBLE);
						}

					}
				}

				downloadButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Blocks repeat taps on this row. Since getView inflates a new row each
						// time, the block lasts only until the row is rebuilt.
						v.setClickable(false);
						if ("chip error"
								.equalsIgnoreCase(entry.state)) {
							toast("The previous download attempt of this file failed. Re-attempting download");
						}
						// createDownload does provider I/O, so it runs off the UI thread. Its
						// toasts come back to the UI through runOnUiThread.
						Thread t = new Thread() {
							public void run() {
								createDownload(entry);
							}
						};
						t.start();
					}
				});
				viewButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Viewing may query providers or fall back to createDownload, so it runs
						// on a worker thread as well.
						Thread disp = new Thread(new Runnable() {

							@Override
							public void run() {
								boolean hasContentUri = hasContentUri(entry);
								if (hasContentUri) {
									String fileLocation = getFirstUri(entry);
									viewDownloadedFile(fileLocation, entry);
								} else {
									viewDownloadedFile(entry);
								}
								// This runs after the launch attempt. It only acts while the entry
								// is still in the unread state, so repeated calls do nothing.
								setMessageReadAndAcknowledged(entry);
							}

						});
						disp.start();
					}
				});
				// A long press on the view button offers a forced redownload through a
				// confirmation dialog.
				viewButton
						.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								redownloadMessage(entry);
								return true;
							}
						});
				return view;
			}

		};
		// Returns true for every column, so the default text binding never runs and every bound
		// text gets its weight from the row's read state.
		mAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor cursor,
					int columnIndex) {
				// The state comes from the same row, so both columns of an unread message are
				// drawn bold.
				String readState = cursor.getString(MessageEntry.INDEX_STATE);
				TextView textColumn = (TextView) view;
				if (columnIndex == MessageEntry.INDEX_SUBJECT) { // Subject
					String label = cursor.getString(MessageEntry.INDEX_SUBJECT);
					textColumn.setText(label.trim());
				} else if (columnIndex == MessageEntry.INDEX_CREATED_AT) { // CreateAt
					// created_at is stored in seconds and Date needs milliseconds. For example, a
					// stored 90 becomes 90000 ms, which is 90 seconds after the epoch, before it
					// is formatted.
					long time = cursor.getLong(MessageEntry.INDEX_CREATED_AT);
					Date now = new Date(time * 1000);
					String strDate = sdfDate.format(now);
					textColumn.setText(strDate);
				}
				if (IS_UNREAD.equalsIgnoreCase(readState)) {
					textColumn.setTypeface(null, Typeface.BOLD);
				} else {
					textColumn.setTypeface(null, Typeface.NORMAL);
				}
				return true;
			}
		});
		// The first query runs off the UI thread. Here mAdapter already exists, so setCursorQuery
		// also swaps the cursor into it before the adapter is attached.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				setCursorQuery();
				runOnUiThread(new Runnable() {
					public void run() {
						setListAdapter(mAdapter);
					}
				});
			}
		});
		t.start();

		// The Handler is created on the UI thread, so onChange is delivered there. onChange then
		// hands the database work to a new thread through updateMessagesDB.
		observer = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				super.onChange(selfChange);
				updateMessagesDB();
			}
		};
		// Passing true also reports changes on URIs below the download table's URI.
		getApplicationContext().getContentResolver().registerContentObserver(
				DownloadEntry.CONTENT_URI, true, observer);

		mSyncButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSyncButton.setText("Syncing ...");
				mSyncButton.setEnabled(false);
				mSyncButton.refreshDrawableState();

				// The button is re-enabled after a fixed one second, whether or not the sync
				// broadcasts have been handled by then.
				CountDownTimer aCounter = new CountDownTimer(1000, 1000) {
					public void onTick(long millisUntilFinished) {
					}

					public void onFinish() {
						mSyncButton.setText("Sync Messages");
						mSyncButton.setEnabled(true);
						mSyncButton.refreshDrawableState();
					}
				};
				aCounter.start();
				syncMessages();

			}
		});

		mHideButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button text names the next action: "Un-Hide" while hidden messages are
				// listed, "Hide" otherwise. The list is then queried again with the new filter.
				if (showHidden == false) {
					showHidden = true;
					mHideButton.setText("Un-Hide");
				} else {
					showHidden = false;
					mHideButton.setText("Hide");
				}
				setCursorQueryUI();

			}
		});
		// Every creation of the screen asks for a sync, not only a tap on the sync button.
		syncMessages();
	}

	/**
	 * Removes the observer first so no update pass starts, then closes the list cursor before the
	 * activity is torn down.
	 */
	protected void onDestroy() {
		if (observer != null) {
			getApplicationContext().getContentResolver()
					.unregisterContentObserver(observer);
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		super.onDestroy();
	};

	/**
	 * Runs the query on the UI thread and then requeries the new cursor. It is used when the
	 * filter changes.
	 */
	protected void setCursorQueryUI() {
		runOnUiThread(new Runnable() {
			public void run() {
				setCursorQuery();
				if (cursor != null && !cursor.isClosed()) {
					cursor.requery();
				}
			}
		});
	}

	/**
	 * Used when the body has no content URI. The file is looked up on disk under the user's
	 * download directory. If it is missing the download is requested again; otherwise the physical
	 * path is broadcast with IS_PHYSICAL_PATH set.
	 */
	private void viewDownloadedFile(MessageEntry entry) {

		String fileLocation = "/data/data/" + context.getPackageName()
				+ "/content/" + userid + "/downloads/" + entry.message_id
				+ File.separator + entry.assets[0].attachment_file_name;
		File fileToBeLaunched = new File(fileLocation);
		if (!fileToBeLaunched.exists()) {
			toast("Content unavailable - Requesting re-download");
			createDownload(entry);
		} else {
			Intent launchFile = new Intent();
			launchFile.setAction(ALTELIN_INTENT_ACTION_LAUNCHFILE);
			launchFile.putExtra("IS_PHYSICAL_PATH", true);
			// setFlags replaces all flags. FLAG_INCLUDE_STOPPED_PACKAGES is added afterwards so
			// the broadcast also reaches receivers in packages that are in the stopped state.
			launchFile.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			launchFile.putExtra("CONTENT_ID", fileLocation);
			launchFile.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			sendBroadcast(launchFile);
			boolean isCenterReport = entry.message_type
					.equalsIgnoreCase("centerreport");
			// Only center report PDFs ask for the password acknowledgement. The dialog is built on
			// the UI thread because this method runs on a worker.
			if (fileLocation.endsWith(".pdf") && isCenterReport) {
				runOnUiThread(new Runnable() {
					public void run() {
						validateReport(entry);
					}
				});
			}
		}
	}

	/**
	 * Can be called from any thread, because the toast is always shown on the UI thread.
	 */
	private void toast(final String toastText) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * The regex matches the literal "$:". For a body "Read$:/a/b$:/c/d" this returns "/a/b"; a
	 * body with no marker gives null.
	 */
	private String getFirstUri(MessageEntry entry) {
		String[] st = entry.body.split("[$][:]");
		if (st != null && st.length > 1) {
			return st[1];
		}
		return null;
	}

	/**
	 * Lists the user's messages newest first, leaving out state "4" and four system message types.
	 */
	private void setCursorQuery() {
		try {
			String where = "state<>? and message_type<>? and message_type<>? and message_type<>? and message_type<>? and recipient_id=?";
			String[] selectionArgs = {
					"4",
					"Control Message", "Timetable", "Micro Scheduler",
					"Content Update", userid + "" };
			// The argument array must match the placeholders: six without the hidden filter and
			// seven with it, the last one being ".%".
			if (showHidden) {
				where += " and state like ?";
				selectionArgs = new String[] {
						"4",
						"Control Message", "Timetable", "Micro Scheduler",
						"Content Update", userid + "", ".%" };
			}
			// Each call replaces the field. startManagingCursor hands the new cursor's lifecycle
			// to the activity.
			cursor = getContentResolver().query(MessageEntry.CONTENT_URI,
					MessageEntry.PROJECTION, where, selectionArgs,
					"created_at desc");
			if (cursor != null) {
				cursor.moveToFirst();
				startManagingCursor(cursor);
				if (mAdapter != null) {
					// changeCursor closes the adapter's previous cursor and shows the new one.
					mAdapter.changeCursor(cursor);
					mAdapter.notifyDataSetChanged();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Refreshes the current cursor on the UI thread without building a new query. updateMessagesDB
	 * calls it after copying statuses.
	 */
	protected void reQuery() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (cursor != null && !cursor.isClosed()) {
					cursor.requery();
				}
			}
		});
	}

	/**
	 * Builds a dialog, so it must be called on the UI thread; the long-click listener calls it
	 * there. Only YES starts createDownload, on a worker thread.
	 */
	public void redownloadMessage(final MessageEntry entry) {
		try {
			new AlertDialog.Builder(this)
					.setTitle("Redownload message ")
					.setMessage("Are you sure you want to Redownload message ")
					.setPositiveButton("YES",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (entry.state
											.equalsIgnoreCase("chip error")) {
										toast("The previous download attempt of this file failed. Re-attempting download");

									}
									Thread t = new Thread() {
										public void run() {
											createDownload(entry);
										}
									};
									t.start();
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
	 * Copies each finished or failed download status into the message whose message_id equals the
	 * download's request_id. For example, download m1 with "error" sets message m1 to "error", but
	 * a message already "downloaded" is left unchanged because of the state<>? clause.
	 */
	private void updateMessagesDB() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				String[] projection = new String[] { "request_id",
						"status" };

				Cursor cursorDownloadManager = null;
				try {
					cursorDownloadManager = getContentResolver().query(
							DownloadEntry.CONTENT_URI,
							projection,
							"user_id=? and ( status=? or status=? or status=? or status=? )",
							new String[] { userid + "",
									"downloaded",
									"error",
									"corrupted",
									"chip error" }, null);
					// moveToFirst returns false on an empty result, so the loop is skipped when
					// nothing matches.
					if (cursorDownloadManager != null
							&& cursorDownloadManager.moveToFirst()
							&& cursorDownloadManager.getCount() > 0) {
						while (!cursorDownloadManager.isAfterLast()) {
							try {
								String request_id = cursorDownloadManager
										.getString(0);
								String downloadStatus = cursorDownloadManager
										.getString(1);
								ContentValues values = new ContentValues();
								values.put("state", downloadStatus);
								getContentResolver()
										.update(MessageEntry.CONTENT_URI,
												values,
												"message_id=? and state<>? and recipient_id=?",
												new String[] {
														request_id,
														"downloaded",
														userid + "" });
								cursorDownloadManager.moveToNext();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					// The list is refreshed even when no row matched, so it also picks up changes
					// made elsewhere.
					reQuery();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursorDownloadManager != null) {
						cursorDownloadManager.close();
					}
				}

			}
		});
		t.start();
	}

	/**
	 * Resets messages stuck in IN_DOWNLOAD_QUEUE that have no active download row, meaning none
	 * with status start_download or execution. For example, if m2 is queued but has no such row,
	 * its state becomes empty and the row shows the download button again.
	 */
	void correctInbox() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				Cursor cursorDownloadManager = null;
				String[] projection = new String[] { "request_id",
						"status" };
				// Used as a set of request ids that still have an active download.
				HashMap<String, String> downloadMap = new HashMap<String, String>();
				try {
					cursorDownloadManager = getContentResolver().query(
							DownloadEntry.CONTENT_URI,
							projection,
							"user_id=? and ( status=? or status=? )",
							new String[] { userid + "", "start_download",
									"execution" }, null);
					if (cursorDownloadManager != null
							&& cursorDownloadManager.moveToFirst()
							&& cursorDownloadManager.getCount() > 0) {
						while (!cursorDownloadManager.isAfterLast()) {
							try {
								String request_id = cursorDownloadManager
										.getString(0);
								cursorDownloadManager.moveToNext();
								downloadMap.put(request_id, request_id);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursorDownloadManager != null) {
						cursorDownloadManager.close();
					}

				}
				Cursor inboxCursor = null;
				ArrayList<String> invalidList = new ArrayList<String>();
				try {
					// This is the inbox filter plus state=?, bound to IN_DOWNLOAD_QUEUE. The
					// hidden clause is appended as literal text, so the argument count stays at
					// seven.
					String where = "state<>? and message_type<>? and message_type<>? and message_type<>? and message_type<>? and recipient_id=? and state=?";
					if (showHidden) {
						where += " and state like \".%\"";
					}
					inboxCursor = getContentResolver().query(
							MessageEntry.CONTENT_URI,
							new String[] { "message_id" },
							where,
							new String[] {
									"4",
									"Control Message", "Timetable",
									"Micro Scheduler", "Content Update",
									userid + "", "IN_DOWNLOAD_QUEUE" },
							"created_at desc");
					if (inboxCursor != null && inboxCursor.moveToFirst()
							&& inboxCursor.getCount() > 0) {
						while (!inboxCursor.isAfterLast()) {
							try {
								String message_id = inboxCursor.getString(0);
								inboxCursor.moveToNext();
								if (downloadMap.get(message_id) == null) {
									invalidList.add(message_id);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (inboxCursor != null) {
						inboxCursor.close();
					}

				}
				// Each update repeats the IN_DOWNLOAD_QUEUE condition, so a message whose state
				// changed after the scan is not reset.
				for (String atomString : invalidList) {
					try {
						ContentValues values = new ContentValues();
						values.put("state", "");
						getContentResolver()
								.update(MessageEntry.CONTENT_URI,
										values,
										"message_id=? and state=? and recipient_id=?",
										new String[] { atomString,
												"IN_DOWNLOAD_QUEUE",
												userid + "" });
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		t.start();
	}

	/**
	 * True only when the first asset is a .zip and the body holds at least one "$:" marker. For
	 * example, asset x.zip with body "Lesson$:/p" gives true, while any .pdf asset gives false
	 * whatever the body. Errors give false.
	 */
	private boolean hasContentUri(MessageEntry entry) {
		try {
			boolean hasAsset = entry.hasAssets();
			if (hasAsset) {
				if (entry.assets.length >= 1) {
					String attachment_file_name = entry.assets[0].attachment_file_name;
					Log.e("viewable", "has asset " + attachment_file_name);
					Log.e("viewable", "has asset " + entry.body);
					if (attachment_file_name.endsWith(".zip")) {
						String[] split = entry.body.split("[$][:]");
						if (split.length > 1) {
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * No asset gives false and a .csv gives false. A .zip is viewable only with a body URI, and
	 * any other extension is viewable. Errors give false.
	 */
	private boolean isViewable(MessageEntry entry) {
		try {
			boolean hasAsset = entry.hasAssets() && entry.assets.length >= 1;
			Log.e("viewable", "has asset " + hasAsset);
			if (hasAsset) {
				boolean viewable = true;
				String attachment_file_name = entry.assets[0].attachment_file_name;
				Log.e("viewable", "has asset " + attachment_file_name);
				if (attachment_file_name.endsWith(".csv")) {
					return false;
				}
				if (attachment_file_name.endsWith(".zip")) {
					boolean hasContentUri = hasContentUri(entry);
					Log.e("viewable", "has asset " + hasContentUri);
					return hasContentUri;
				}
				return viewable;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Marks the message read, then writes one download row per asset with status start_download
	 * and the message id as request id. Assessments download and extract under the assesments
	 * tree, content and Content Update extract into the user's content directory, and other types
	 * keep the asset's own extras.
	 */
	private void createDownload(MessageEntry entry) {
		setMessageReadAndAcknowledged(entry);
		AssestEntry[] assestEntries = entry.assets;
		// Taken once, so every asset of one message shares the same create and update time.
		Calendar instance = Calendar.getInstance();
		long timeInMillis = instance.getTimeInMillis();
		for (AssestEntry assestEntry : assestEntries) {
			try {
				String extrasStr = null;
				AssestExtras extras = assestEntry.extras;
				if (extras != null) {
					extrasStr = extras.toJson();
				}
				DownloadEntry downloadEntry = null;
				if (entry.message_type.equalsIgnoreCase("assessment")) {
					// For assessments the asset's own extras are dropped and replaced by a
					// create_timestamp flag.
					JSONObject resetJson = new JSONObject();
					resetJson.put("create_timestamp", true);
					downloadEntry = new DownloadEntry(0, entry.message_id,
							assestEntry.attachment_file_name,
							assestEntry.attachment_content_type,
							assestEntry.attachment_file_size, timeInMillis,
							timeInMillis, assestEntry.src, assestEntry.mime_type,
							resetJson.toString(),
							"start_download", userid + "", null, 0,
							0, null, "/data/data/" + context.getPackageName()
									+ "/assesments/" + userid + "/downloads/"
									+ entry.message_id + "/", 0);
					String des_dir = "/data/data/" + context.getPackageName()
							+ "/assesments/" + userid;
					downloadEntry.extract_des_dir = des_dir;
				} else {
					downloadEntry = new DownloadEntry(0, entry.message_id,
							assestEntry.attachment_file_name,
							assestEntry.attachment_content_type,
							assestEntry.attachment_file_size, timeInMillis,
							timeInMillis, assestEntry.src, assestEntry.mime_type,
							extrasStr, "start_download", userid + "",
							null, 0, 0, null, "/data/data/"
									+ context.getPackageName() + "/content/"
									+ userid + "/downloads/" + entry.message_id
									+ "/", 0);
					if (entry.message_type.equalsIgnoreCase("content")
							|| entry.message_type
									.equalsIgnoreCase("Content Update")) {
						// content gets the create_timestamp flag and Content Update gets
						// content_update. Both replace the extras built by the constructor.
						if (entry.message_type.equalsIgnoreCase("content")) {
							JSONObject resetJson = new JSONObject();
							resetJson.put("create_timestamp", true);
							downloadEntry.extras = resetJson.toString();
						} else {
							JSONObject resetJson = new JSONObject();
							resetJson.put("content_update", true);
							downloadEntry.extras = resetJson.toString();
						}
						String des_dir = "/data/data/" + context.getPackageName()
								+ "/content/" + userid + "";
						downloadEntry.extract_des_dir = des_dir;
					}

				}
				ContentValues values = downloadEntry.getVlaues();
				boolean insertSuccess = false;
				int uRes = 0;
				// This is an upsert keyed by request id, user and file name. Insert only runs when the
				// update matched no row. A failed update counts as zero and falls through to insert.
				try {
					uRes = getContentResolver().update(
							DownloadEntry.CONTENT_URI,
							values,
							"request_id=? and user_id=? and download_file_name=?",
							new String[] { entry.message_id, userid + "",
									assestEntry.attachment_file_name });
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (uRes == 0) {
						Uri uR = getContentResolver().insert(
								DownloadEntry.CONTENT_URI, values);
						if (uR != null) {
							insertSuccess = true;
						}
					} else {
						insertSuccess = true;
					}
					toast("Requesting download");
				} catch (Exception e) {
					insertSuccess = false;
					e.printStackTrace();
				}
				// The state changes in memory in every case, but it is written to the message row
				// only when the download row was stored. A failed store therefore leaves the
				// stored state as it was.
				entry.setState("IN_DOWNLOAD_QUEUE");
				if (insertSuccess) {
					getContentResolver().update(
							MessageEntry.CONTENT_URI,
							entry.getValues(context, userid + ""),
							"message_id=? and recipient_id=?",
							new String[] { entry.message_id, userid + "" });
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Used for entries whose body carries a logical content id. Presence is checked through the
	 * physical table. Assessments go through ViewAssessments, which is started on the UI thread.
	 * Other content is broadcast by logical id, labelled "Do Homework" when isHomeWork agrees.
	 */
	private void viewDownloadedFile(final String fileLogicalId, final MessageEntry currentMessageEntry) {
		if (fileLogicalId == null) {
			Toast.makeText(context, "Sorry, unable to launch content",
					Toast.LENGTH_SHORT).show();
		}
		boolean filePresent = isPhysicalFilePresent(fileLogicalId);
		if (!filePresent) {
			toast("Content unavailable - Requesting re-download");
			createDownload(currentMessageEntry);
		} else {
			if (currentMessageEntry.getMessage_type().equalsIgnoreCase(
					"assessment")) {
				Log.e(TAG, "2.Viewing Assessment");
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						ViewAssessments viewAssessments = new ViewAssessments();
						viewAssessments.execute(fileLogicalId);

					}
				});
			} else {

				Intent launchFile = new Intent();
				launchFile.setAction(ALTELIN_INTENT_ACTION_LAUNCHFILE);
				boolean isHomework = isHomeWork(fileLogicalId);
				if (isHomework) {
					launchFile.putExtra("DISPLAY_LABEL", "Do Homework");
				}
				launchFile.putExtra("CONTENT_ID", fileLogicalId);
				launchFile.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				sendBroadcast(launchFile);
				boolean isCenterReport = currentMessageEntry.message_type
						.equalsIgnoreCase("centerreport");
				if (fileLogicalId.endsWith(".pdf") && isCenterReport) {
					runOnUiThread(new Runnable() {
						public void run() {
							validateReport(currentMessageEntry);
						}
					});
				}

			}
		}
	}

	/**
	 * Only the first row matching the URI is checked, and column 2 is its source. The file counts
	 * as present if that path exists or if the string parses as a URL. No row, a null cursor or a
	 * query error gives false.
	 */
	private boolean isPhysicalFilePresent(String fileLogicalId) {
		boolean fileFound = false;
		Cursor contentPhysicalTable = null;
		try {
			contentPhysicalTable = context.getContentResolver().query(
					ContentPhysicalEntry.DYNAMIC_CONTENT_URI,
					ContentPhysicalEntry.PROJECTION,
					"uri=?",
					new String[] { fileLogicalId }, null);
			if (contentPhysicalTable == null) {
			} else {
				if (contentPhysicalTable.moveToFirst()) {
					String src = contentPhysicalTable
							.getString(2);
					File fileToBeLaunched = new File(src);
					fileFound = fileToBeLaunched.exists();
					if (!fileFound) {
						// A source that is a valid URL counts as present
						try {
							new URL(src);
							fileFound = true;
						} catch (MalformedURLException e) {
							e.printStackTrace();
							fileFound = false;
						}
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (contentPhysicalTable != null) {
				contentPhysicalTable.close();
			}
		}
		return fileFound;
	}
	
	/**
	 * Columns are read by MessageEntry's index constants, except message_id, which is looked up by
	 * name. A null cursor or a read error returns null.
	 */
	protected MessageEntry getMessageFromCursor(Cursor pCursor) {
		MessageEntry messageEntry = null;
		if (pCursor == null) {
			return null;
		}
		try {
			int id = pCursor.getInt(MessageEntry.INDEX_ID);
			String assets = pCursor
					.getString(MessageEntry.INDEX_ATTACHMENTS);
			String recipient_id = pCursor
					.getString(MessageEntry.INDEX_RECIPIENT_ID);
			String subject = pCursor
					.getString(MessageEntry.INDEX_SUBJECT);
			String body = pCursor.getString(MessageEntry.INDEX_BODY);
			String message_type = pCursor
					.getString(MessageEntry.INDEX_MESSAGE_TYPE);
			Integer severity = pCursor
					.getInt(MessageEntry.INDEX_SEVERITY);
			String state = pCursor.getString(MessageEntry.INDEX_STATE);
			String label = pCursor.getString(MessageEntry.INDEX_LABEL);
			String created_at = pCursor
					.getString(MessageEntry.INDEX_CREATED_AT);
			String updated_at = pCursor
					.getString(MessageEntry.INDEX_UPDATED_AT);
			String sender_id = pCursor
					.getString(MessageEntry.INDEX_SENDER_ID);
			String group_id = pCursor.getString(MessageEntry.INDEX_GROUP_ID);
			String message_id = pCursor.getString(pCursor
					.getColumnIndex("message_id"));
			messageEntry = new MessageEntry(id, assets, recipient_id, subject,
					body, message_type, severity, state, label,
					created_at, updated_at, sender_id, group_id, message_id,
					MessageEntry.MessageDirection.RECEIVING, context, userid + "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return messageEntry;
	}

	/**
	 * True when the id contains "/Curriculum/HomeWork". Otherwise the logical entry is looked up:
	 * its extras' container_type equal to "homework", or its class equal to "home-work", both
	 * case-insensitive, make it homework. No row gives false, and bad JSON falls through to the
	 * class check.
	 */
	boolean isHomeWork(String logicalID) {

		if (logicalID.contains("/Curriculum/HomeWork")) {
			return true;
		} else {
			Cursor cursor = null;
			try {
				String[] projection = new String[] { "uri", "class", "name",
						"extras" };
				cursor = getContentResolver().query(
						ContentLogicalEntry.CONTENT_URI, projection,
						"uri=?",
						new String[] { logicalID }, null);
				if (cursor != null) {
					cursor.moveToFirst();
					int count = cursor.getCount();
					if (count > 0) {
						try {
							String extras = cursor
									.getString(3);
							JSONObject json = new JSONObject(extras);
							String string = json.getString("container_type");
							if (string != null
									&& string.equalsIgnoreCase("homework")) {
								return true;
							}
						} catch (Exception e) {
						}
						String string = cursor.getString(1);
						if (string != null
								&& string.equalsIgnoreCase("home-work")) {
							return true;
						}
					} else {
						return false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return false;
	}

	/**
	 * Opens a popup next to the tapped row showing the body text with clickable links and a list
	 * of the body's URIs. The URIs open only for downloaded messages. Non-report messages are
	 * marked read here; center reports wait for the password dialog.
	 */
	protected void onListItemClick(final ListView listView, View currView,
			int position, long id) {
		super.onListItemClick(listView, currView, position, id);
		try {

			Cursor itemAtPosition = (Cursor) listView
					.getItemAtPosition(position);
			final MessageEntry currentMessageEntry = getMessageFromCursor(itemAtPosition);

			int[] location = new int[2];
			int firstDisplayedItemPosition = listView.getFirstVisiblePosition();
			// ListView children cover only the visible rows, so the child index is the adapter
			// position minus the first visible position. For example, position 12 with first
			// visible 10 gives child 2.
			listView.getChildAt(position - firstDisplayedItemPosition)
					.getLocationOnScreen(location);

			final CustomMessageDialog dialog;

			// A row within 240 pixels of the screen top gets the Bottom theme and the popup below
			// it; lower rows get the Top theme and the popup above them.
			if (location[1] <= 240) {
				dialog = new CustomMessageDialog(context,
						R.style.Theme_Transparent_Bottom, position,
						position - firstDisplayedItemPosition);
			} else {
				dialog = new CustomMessageDialog(context,
						R.style.Theme_Transparent_Top, position,
						position - firstDisplayedItemPosition);
			}

			dialog.setCanceledOnTouchOutside(true);

			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final LinearLayout dialogLayout = (LinearLayout) inflater.inflate(
					R.layout.message_dialog_layout, null);

			dialog.setContentView(dialogLayout);

			final TextView textView = (TextView) dialogLayout
					.findViewById(R.id.message_dialog_layout_textview);
			textView.setMovementMethod(LinkMovementMethod.getInstance());

			final String body = currentMessageEntry.getBody();

			HashMap<String, ArrayList<String>> retValue = tokenizeBody(body);

			final ListView contentUris = (ListView) dialog
					.findViewById(R.id.content_uris);
			if (retValue == null) {
				textView.setText("" + body);
			} else {
				// tokenizeBody always returns exactly one key, the text before the first "$:"
				// marker.
				String tokenizedBody = retValue.keySet().iterator().next();
				textView.setText("" + tokenizedBody);
				final ArrayList<String> uris = retValue.get(tokenizedBody);
				if (uris == null || uris.size() <= 0) {
				} else {
					contentUris.setVisibility(View.VISIBLE);
				}

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						context, R.layout.content_uri_entry, uris) {
					@Override
					public View getView(int position, View convertView,
							ViewGroup parent) {
						View view = super.getView(position, null, parent);
						String currStr = getItem(position);
						// A limit of 5 keeps any further slashes in the last part. For
						// "//Content/Maths/Algebra/Ch1" the parts are "", "", "Content", "Maths"
						// and "Algebra/Ch1", so the row reads "Hit Books : Algebra -> Ch1".
						String[] split = currStr.split("/", 5);
						TextView uriText = (TextView) view
								.findViewById(R.id.uri_text);
						String tmpStr = null;
						if (split[2].startsWith("Content")) {
							tmpStr = "Hit Books";
						} else if (split[2].startsWith("Assessment")) {
							tmpStr = "Crack the test";
						} else {
							tmpStr = split[2];
						}
						uriText.setText(tmpStr + " : "
								+ split[split.length - 1].replaceAll("/", " -> "));
						return view;
					}
				};
				contentUris.setAdapter(adapter);
				// Only downloaded messages get the item click, so URIs of other messages are
				// listed but do nothing when tapped.
				if (currentMessageEntry.state
						.endsWith("downloaded")) {
					contentUris
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0,
								View currView, final int position, long id) {
							Thread disp = new Thread(new Runnable() {
								@Override
								public void run() {
									viewDownloadedFile(uris.get(position),
											currentMessageEntry);
								}
							});
							disp.start();
						}
					});
				}
			}

			// The width is a fixed 300 pixels and the height wraps the content.
			dialog.getWindow().setLayout(300, ViewGroup.LayoutParams.WRAP_CONTENT);
			if (body != null) {
				WindowManager.LayoutParams wmlp = dialog.getWindow()
						.getAttributes();
				WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				Display d = wm.getDefaultDisplay();
				int displaySelectedPosition = 0;
				if (location[1] <= 240) {
					wmlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
					// With top gravity, y is the offset from the screen top: the row's top plus
					// 12. With bottom gravity below, y is the display height minus the row's top,
					// measured from the bottom edge.
					wmlp.y = location[1] + displaySelectedPosition + 12;

					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ((TextView) dialogLayout
							.findViewById(R.id.message_dialog_layout_heading))
							.getLayoutParams();
					float scale = getResources().getDisplayMetrics().density;
					// Converts 20 dp to pixels with rounding. At density 1.5 this is (int)(30 +
					// 0.5) = 30 px.
					final int marginInPixelsFromDp = (int) (20.0f * scale + 0.5f);
					params.topMargin = marginInPixelsFromDp;
				} else {
					wmlp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
					wmlp.y = d.getHeight() - location[1] + displaySelectedPosition;

					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ((TextView) dialogLayout
							.findViewById(R.id.message_dialog_layout_textview))
							.getLayoutParams();
					float scale = getResources().getDisplayMetrics().density;
					final int marginInPixelsFromDp = (int) (20.0f * scale + 0.5f);
					params.bottomMargin = marginInPixelsFromDp;
				}
				dialog.getWindow().setAttributes(wmlp);
				if (body != null) {
					// Only a body with non-whitespace text shows the popup. The read marking below
					// still runs either way.
					if (!body.isEmpty() && !"".equalsIgnoreCase(body.trim())) {
						dialog.show();
					}
				}
			}

			if (!currentMessageEntry.message_type
					.equalsIgnoreCase("centerreport")) {
				Thread t = new Thread(new Runnable() {
					public void run() {
						setMessageReadAndAcknowledged(currentMessageEntry);
					}
				});
				t.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a single-entry map from the text before the first marker to the texts after each
	 * marker. "Hi$:/a$:/b" gives {"Hi": ["/a", "/b"]}, a body without a marker gives an empty
	 * list, and a null body gives null.
	 */
	private HashMap<String, ArrayList<String>> tokenizeBody(String body) {
		HashMap<String, ArrayList<String>> map = null;
		try {
			map = new HashMap<String, ArrayList<String>>(1);
			String[] st = body.split("[$][:]");
			ArrayList<String> urls = null;
			String mainBodyString = null;
			if (st != null) {
				mainBodyString = st[0];
			}
			urls = new ArrayList<String>(st.length - 1);
			for (int i = 1; i < st.length; i++) {
				String url = st[i];
				urls.add(url);
			}
			map.put(mainBodyString, urls);
		} catch (Exception e) {
			map = null;
		}
		return map;
	}

	/**
	 * Acts only on an unread entry. It sets the entry to acknowledged with updated_at in seconds,
	 * writes the message row and inserts a read acknowledgement. Because the passed entry is
	 * changed in place, later calls with the same object do nothing.
	 */
	private void setMessageReadAndAcknowledged(MessageEntry currentMessageEntry) {
		try {
			if (currentMessageEntry.state.equalsIgnoreCase(IS_UNREAD)) {
				currentMessageEntry.state = IS_ACKNOWLEDGED;
				currentMessageEntry.updated_at = Calendar.getInstance()
						.getTimeInMillis() / 1000 + "";
				getContentResolver()
						.update(MessageEntry.CONTENT_URI,
								currentMessageEntry.getValues(context, userid
										+ ""),
								"message_id=? and recipient_id=?",
								new String[] {
										currentMessageEntry.message_id,
										userid + "" });

				AcknowledgementEntry acknowledgementEntry = new AcknowledgementEntry(
						currentMessageEntry.message_id,
						AcknowledgementEntry.ACK_MESSAGE_READ, userid + "",
						mContentLocation);
				getContentResolver().insert(AcknowledgementEntry.CONTENT_URI,
						acknowledgementEntry.getValues());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Skipped when severity is 0 or the report is already acknowledged. Otherwise it shows a
	 * dialog whose password is compared, ignoring case, with the stored center report password.
	 * Only a match acknowledges the message, on a worker thread.
	 */
	private void validateReport(MessageEntry currentMessageEntry) {
		if (currentMessageEntry.severity == 0
				|| currentMessageEntry.state.equalsIgnoreCase(IS_ACKNOWLEDGED)) {
			return;
		} else {
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.feedback_bubble);
			dialog.setTitle("Report Card Acknowledgement");
			dialog.setCancelable(true);

			final MessageEntry messageEntry = currentMessageEntry;
			TextView currentView = (TextView) dialog
					.findViewById(R.id.subject_field);
			String messageSubject = messageEntry.subject;
			if (messageSubject != null) {
				currentView.setText(messageSubject);
			}
			currentView = (TextView) dialog.findViewById(R.id.body_field);
			String messageBody = messageEntry.body;
			if (messageBody != null) {
				currentView.setText(messageBody);
			}
			Button submit = (Button) dialog.findViewById(R.id.submit);
			final TextView errorMessage = (TextView) dialog
					.findViewById(R.id.errorMessage);

			dialog.setCanceledOnTouchOutside(true);

			dialog.show();

			submit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					EditText passwordFiled = (EditText) dialog
							.findViewById(R.id.password_field);

					String value = passwordFiled.getText().toString();
					if (value == null || value.equalsIgnoreCase("")) {
						errorMessage.setText("Please Enter Password");
					} else {
						final String password = DeviceUtils
								.getCenterReportPassword(context);
						if (value.equalsIgnoreCase(password)) {
							Toast.makeText(context, "Thank You!",
									Toast.LENGTH_SHORT).show();
							dialog.dismiss();
							Thread t = new Thread(new Runnable() {
								public void run() {
									setMessageReadAndAcknowledged(messageEntry);
								}
							});
							t.start();
						} else {
							errorMessage.setText("Invalid password");
						}
					}
				}

			});
			Button cancel = (Button) dialog.findViewById(R.id.cancel);
			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}

			});
		}
	}

	/**
	 * Sends the two sync broadcasts from a worker thread. The flags are set and then added again,
	 * which leaves FLAG_INCLUDE_STOPPED_PACKAGES on.
	 */
	private void syncMessages() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(
						"com.b2c.cengage.com.altelin.data.sync.important");
				intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				sendBroadcast(intent);

				Intent intent3 = new Intent(
						"com.b2c.cengage.com.altelin.android.apps.updated");
				intent3.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				intent3.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				sendBroadcast(intent3);

			}
		});
		t.start();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			// Only the field changes here; the current list cursor is not queried again by this
			// method.
			this.userid = DeviceUtils.getUserID(context, "content alerts 1");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			this.userid = DeviceUtils.getUserID(context, "content alerts 2");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Remembers the tapped row's child index and adapter position so dismiss can repaint that
	 * row's background with one of two fixed colors, chosen by the same even and odd rule as
	 * getView.
	 */
	private class CustomMessageDialog extends Dialog {
		int selectedPosition = 0;
		int adapterPosition = 0;

		public CustomMessageDialog(Context context, int theme, int position,
				int selectedPosition) {
			super(context, theme);
			this.selectedPosition = selectedPosition;
			adapterPosition = position;

		}

		@Override
		public void dismiss() {
			try {

				final ListView listView = getListView();
				if (listView != null) {
					View childAt = listView.getChildAt(selectedPosition);
					if (childAt != null) {
						if (adapterPosition % 2 == 0) {
							childAt.setBackgroundColor(Color.rgb(208, 216, 232));
						} else {
							childAt.setBackgroundColor(Color.rgb(233, 237, 244));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.dismiss();
		}
	}

	/**
	 * onPreExecute shows the progress dialog. doInBackground finds the newest non-Paused test
	 * result for the URI. onPostExecute either launches the test directly or asks whether to
	 * review the earlier attempt or retake it.
	 */
	class ViewAssessments extends AsyncTask<String, Void, Long> {
		private String fileLogicalId;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog.show();
		}

		@Override
		protected Long doInBackground(String... fileLogicalId) {
			Cursor testResultQuery = null;
			this.fileLogicalId = fileLogicalId[0];
			long lastModified = -1;
			try {
				testResultQuery = getContentResolver()
						.query(TestResultEntry.CONTENT_URI,
								TestResultEntry.PROJECTION_ALL,
								"uri=? AND edit <> ?",
								new String[] { fileLogicalId[0], "Paused" },
								"last_modified DESC");

				// -1 means no earlier attempt, either because no rows matched or because the query
				// failed. onPostExecute checks for this value.
				if (testResultQuery == null || testResultQuery.getCount() == 0) {
					Log.e(TAG, "Test first time attempting");
				} else {
					testResultQuery.moveToFirst();
					lastModified = testResultQuery
							.getLong(testResultQuery
									.getColumnIndex("last_modified"));
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (testResultQuery != null) {
					testResultQuery.close();
				}
			}
			return lastModified;
		}

		@Override
		protected void onPostExecute(final Long lastAttemptedTime) {
			super.onPostExecute(lastAttemptedTime);
			pDialog.dismiss();

			final Intent launchFile = new Intent();
			launchFile.setAction(ALTELIN_INTENT_ACTION_LAUNCHFILE);
			boolean isHomework = isHomeWork(fileLogicalId);
			if (isHomework) {
				launchFile.putExtra("DISPLAY_LABEL", "Do Homework");
			}
			launchFile.putExtra("CONTENT_ID", fileLogicalId);
			launchFile.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

			// For an earlier attempt, "review" adds LAUNCH_EXPLANATIONS and the attempt's
			// last_modified to the launch intent. "Retake" sends the intent without them.
			if (lastAttemptedTime != -1) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						new ContextThemeWrapper(context,
								android.R.style.Theme_Holo_Light));
				String titleStr = "You have attempted this test previously!";
				builder.setTitle("Retake this Test?")
						.setMessage(titleStr)
						.setPositiveButton("Review Previous Attempt",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										Log.e(TAG,
												"Launching review for test last attempted at "
														+ lastAttemptedTime);
										launchFile.putExtra(
												"LAUNCH_EXPLANATIONS", true);
										launchFile.putExtra("LAST_MODIFIED",
												lastAttemptedTime);
										sendBroadcast(launchFile);
									}
								})
						.setNegativeButton("Retake the Test",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										Log.e(TAG, "Retaking test");
										sendBroadcast(launchFile);
									}
								});
				builder.setCancelable(true).create().show();
			} else {
				sendBroadcast(launchFile);
			}
		}
	}

}
