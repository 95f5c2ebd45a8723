/*
 * Scans QR codes with the camera and opens what each code maps to: a book shelf for course or
 * license-set codes, a single book, or one asset inside a book. A decoded code is first looked up
 * in the local QrInfoManager store; with no record, the portal is queried over HTTP, the reply is
 * stored and the same lookup runs again. When a book or asset is not on the device yet, the
 * activity starts a book sync or a download URL fetch and shows a progress dialog. A broadcast
 * receiver, EventBus events and a polling thread then retry the launch. The fields qrInfo and
 * contentLogical hold the code and asset currently being resolved, and all of these callbacks
 * share them.
 */
package com.altelin.ignitor;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.altelin.android.assetmanagement.AssetDownloadEvent;
import com.altelin.android.assetmanagement.AssetManager;
import com.altelin.android.assetmanagement.AssetMetadata;
import com.altelin.android.constants.FileType;
import com.altelin.android.content.BookDetailsManager;
import com.altelin.android.content.AltelinCatalog;
import com.altelin.android.datamanagers.QrInfoManager;
import com.altelin.android.datamodels.QrInfo;
import com.altelin.android.helpers.ContentLogicalHelper;
import com.altelin.android.lib.pojos.DownloadEntry;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.NetworkHelper;
import com.altelin.android.lib.utils.NetworkUtils;
import com.altelin.android.lib.utils.Utils;
import com.altelin.ignitor.application.IgnitorApplication;
import com.altelin.lib.AltelinSecureActivity;
import com.altelin.lib.VdoStreamEvent;
import com.altelin.lib.WeblinkEvent;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.zxing.Result;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.PriorityQueue;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Acts as the ZXing result handler, so each decoded code arrives in handleResult; after a result
 * the scanner view stops decoding until resumeCameraPreview is called, either by the Scan button
 * or by resumeScannerView.
 */
public class AssestQRScannerActivity extends AltelinSecureActivity implements ZXingScannerView.ResultHandler {
    ZXingScannerView mScannerView;
    private ProgressDialog pd;
    /**
     * Record for the code being resolved. handleResult skips a code equal to its qrCode, and the
     * sync receiver and poll thread read it to retry the launch.
     */
    private QrInfo qrInfo;
    /**
     * Helper for the asset being launched. It is reset to null at each new lookup and set by
     * launchAsset, and download, stream and weblink events are matched against its ids.
     */
    private ContentLogicalHelper contentLogical;
    private View scanAgain;
    /**
     * Volatile because the poll thread reads it while the UI thread resets it; it keeps the same
     * asset from being launched twice by the poll thread.
     */
    private volatile boolean isLaunched;
    private Thread pollThread;
    /**
     * The single message dialog; showMessageDialog and showProgressDialog dismiss it before
     * showing anything new, so at most one of these stays open.
     */
    private AlertDialog mDialog;
    private Context mContext;
    /**
     * A new receiver is created in every onResume and unregistered in onPause, so each
     * registration has exactly one matching unregistration.
     */
    private BroadcastReceiver mReceiver;

    private final static String TAG = "AssestQRScannerActivity";
    /**
     * Request code checked in onRequestPermissionsResult to recognise the camera request.
     */
    private static final int REQUEST_CAMERA = 1;

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means the onEventMainThread handlers
        // only receive events while the activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onCreate(Bundle state) {
        // Window features must be requested before any content is set, which is why this comes
        // ahead of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(state);
        setContentView(R.layout.activity_asset_scanner);
        mContext = this;
        // the launch broadcast a scanned code sends is taken by FileLauncher, registered in the manifest
    }

    /**
     * Runs on every resume. Views and the back button are looked up only the first time, while the
     * Scan button listener, the progress dialog and the launch flag are reset each time, before
     * the camera starts or permission is asked for.
     */
    private void initialize() {
        if (mScannerView == null) {
            mScannerView = (ZXingScannerView) findViewById(R.id.scanner_view);
            ImageButton backBtn = (ImageButton) findViewById(R.id.back_btn);
            scanAgain = findViewById(R.id.scan_again_layout);
            backBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
        Button btScan = (Button) findViewById(R.id.bt_scan);
        // Hides the retry bar on each resume; showMessageDialog shows it again after a failed
        // launch.
        scanAgain.setVisibility(View.GONE);
        // Pressing Scan clears isLaunched so a later download can launch again, and resumes the
        // preview that was paused after the last decoded result.
        btScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isLaunched = false;
                scanAgain.setVisibility(View.GONE);
                mScannerView.resumeCameraPreview(AssestQRScannerActivity.this);
            }
        });

        if (pd == null) {
            pd = new ProgressDialog(this);
            pd.setCanceledOnTouchOutside(false);
        }

        isLaunched = false;

        mScannerView.setResultHandler(this);
        // On Android 6 and above the camera needs a runtime grant; when it is missing, the camera
        // is started from onRequestPermissionsResult instead of here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkPermission() == false) {
            requestPermission();
        } else {
            mScannerView.startCamera();
            // A code passed in the QR_CODE extra is resolved at once, the same way as a scanned
            // code.
            if (getIntent().getExtras() != null) {
                String qr_code = getIntent().getExtras().getString("QR_CODE");
                if (qr_code != null) {
                    searchAndLaunchAsset(qr_code);
                }
            }
        }

    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }

    private boolean checkPermission() {
        return ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (grantResults.length > 0) {
                    boolean cameraAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    if (cameraAccepted) {
                        mScannerView.startCamera();
                    } else {
                        if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                            String message = "You need to allow access to camera, to play the content";
                            requestPermissionsAgain(message, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestPermissions(new String[]{Manifest.permission.CAMERA},
                                            REQUEST_CAMERA);
                                }
                            });
                        }
                    }
                }
                break;
        }
    }

    /**
     * Cancel has no listener, so it only closes the dialog and no new request is made.
     */
    private void requestPermissionsAgain(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(AssestQRScannerActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        initialize();
        // After a book sync this broadcast arrives; the receiver refreshes catalog data and
        // retries the pending code.
        final IntentFilter intentFilter = new IntentFilter("com.altelin.books.info.updated");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AltelinCatalog.getinstance().refreshAllCourseData(mContext);
                // Book codes rerun the whole lookup. For every other type, launchAsset is retried
                // only when no helper is loaded or the loaded helper is for a different target, so
                // a launch already under way for this target is not started over.
                if (qrInfo != null) {
                    if (qrInfo.assetType.equals(QrInfo.QrAssetType.book.toString())) {
                        searchAndLaunchAsset(qrInfo.qrCode);
                    } else {
                        if (contentLogical == null ||
                                !contentLogical.targetGuid.equals(qrInfo.targetGuid)) {
                            launchAsset(qrInfo.targetGuid, qrInfo.bookId);
                        }
                    }
                }
            }
        };
        registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        // Camera and receiver are released here to pair with startCamera in initialize and
        // registerReceiver in onResume.
        mScannerView.stopCamera();
        unregisterReceiver(mReceiver);
        super.onPause();
    }

    @Override
    public void handleResult(Result rawResult) {
        // Surrounding whitespace is trimmed from the decoded text. A code equal to the one already
        // being resolved is ignored, so holding the camera on the same code does not restart the
        // lookup.
        String qrCode = rawResult.getText().trim();
        if (qrInfo == null || !qrInfo.qrCode.equals(qrCode))
            searchAndLaunchAsset(qrCode);
    }

    /**
     * Takes the first stored record for the code and dispatches on its asset type; with no record
     * it falls back to the portal. contentLogical is cleared first so events for a previous asset
     * no longer match.
     */
    private void searchAndLaunchAsset(String qrCodeAssetId) {
        qrInfo = QrInfoManager.getFirst(qrCodeAssetId);
        contentLogical = null;
        if (qrInfo != null) {
            Log.d(TAG, "handleResult: qrInfo:" + qrInfo.toString());
            switch (QrInfo.getAssetType(qrInfo.assetType)) {
                case licenseset:
                case course:
                    launchBookShelf(qrInfo);
                    break;
                case book:
                    launchBook(qrInfo.bookId);
                    break;
                case asset:
                    // An asset launches only when its book is assigned; otherwise a sync is
                    // started and the progress dialog stays up until the books-updated broadcast
                    // retries the launch.
                    if (BookDetailsManager.isBookAssigned(this, qrInfo.bookId))
                        launchAsset(qrInfo.targetGuid, qrInfo.bookId);
                    else {
                        if (NetworkUtils.hasNetworkConectivity(this)) {
                            IgnitorApplication.getInstance().syncBooks();
                            showProgressDialog("Syncing books...");
                        } else {
                            showMessageDialog("Please connect to internet to launch the resource");
                        }
                    }
                    break;
            }
        } else {
            searchQrInfoOnPortal(qrCodeAssetId);
        }
    }

    /**
     * bookId holds a comma-separated list, e.g. "12,15" gives two ids. The shelf opens as soon as
     * any one of them is assigned, with the full list passed as BOOKS_LIST; CLEAR_TOP with
     * REORDER_TO_FRONT brings an existing home activity forward. A sync is started afterwards
     * whenever there is a network, whether or not the shelf opened.
     */
    private void launchBookShelf(QrInfo qrInfo) {
        String[] book_list = qrInfo.bookId.split(",");
        for (String bookId : book_list) {
            if (BookDetailsManager.isBookAssigned(this, bookId)) {
                Intent intent = new Intent(this, IgnitorHome.class);
                intent.putExtra("SHOW_BOOK_SHELF", true);
                intent.putExtra("BOOKS_LIST", book_list);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
                finish();
                break;
            }
        }
        if (NetworkUtils.hasNetworkConectivity(this)) {
            IgnitorApplication.getInstance().syncBooks();
        }
    }

    /**
     * Three outcomes: an assigned book present on the device is made current and opened in
     * ContentsDisplayActivity; an assigned but missing book triggers a sync and shows progress if
     * its download is queued; an unassigned book only shows the syncing dialog and waits for the
     * books-updated broadcast.
     */
    private void launchBook(String bookId) {
        if (BookDetailsManager.isBookAssigned(this, bookId)) {
            if (BookDetailsManager.doesBookExists(bookId)) {
                AltelinCatalog.getinstance().setCurrentBookId(bookId);
                Intent lastReadIntent = new Intent(this, ContentsDisplayActivity.class);
                startActivity(lastReadIntent);
                finish();
            } else {
                if (NetworkUtils.hasNetworkConectivity(this)) {
                    IgnitorApplication.getInstance().syncBooks();
                    checkBookInfoDownload(bookId);
                } else {
                    showMessageDialog("Please connect to internet to launch the resource");
                }
            }
        } else {
            showProgressDialog("Syncing books...");
        }
    }

    /**
     * Resolves the target into a content helper and stores it in contentLogical, which the event
     * handlers compare against. A null helper means the book's content info is not on the device
     * yet, so only the book download queue is checked.
     */
    private void launchAsset(String targetId, String bookId) {
        contentLogical = AssetManager.getInstance().getLogicalHelperWithTargetId(targetId, bookId);
        if (contentLogical != null) {
            if (contentLogical.classType.equals("chapter")) {
                showMessageDialog("Cannot launch a chapter.");
                Toast.makeText(mContext, "Supported filetypes: Video,Html,Assessments,Pdf", Toast.LENGTH_SHORT).show();
            } else {
                Log.d(TAG, "launchAsset: " + contentLogical.toString());
                AssetMetadata metadata = AssetManager.getInstance().getMetaData(contentLogical);
                // No metadata means the file is not downloaded: a download URL is requested and
                // the progress dialog stays up until AssetDownloadEvent, VdoStreamEvent or
                // WeblinkEvent calls back into this method.
                if (metadata == null) {
                    if (NetworkUtils.hasNetworkConectivity(this)) {
                        AssetManager.AssetInfo asset = new AssetManager.AssetInfo();
                        asset.id = contentLogical.targetGuid;
                        asset.bookId = contentLogical.bookId;
                        asset.guid = contentLogical.guid;
                        asset.uri = contentLogical.uri;
                        // VIDEO_CIPHER files and any asset flagged streamable are sent as stream
                        // requests.
                        asset.isStreamReq = contentLogical.fileType == FileType.VIDEO_CIPHER || contentLogical.isStreamable;
                        AssetManager.getInstance().fetchDownloadUrl(asset);
                        pd.setMessage("Waiting for asset download...");
                        if (!pd.isShowing())
                            pd.show();
                        Log.d(TAG, "launchAsset: call to fetchDownloadUrl " + contentLogical.toString());
                    } else {
                        showMessageDialog("Unable to connect internet. Please check your network connection");
                    }

                } else {
                    // A successful launch finishes this activity; types that canLaunch rejects end
                    // in a message instead.
                    if(canLaunch(metadata)) {
                        AssetManager.getInstance().launchAssetFile(metadata, this);
                        finish();
                    }
                    else{
                        showMessageDialog("Cannot launch this content");
                    }

                }
            }
        } else {
            checkBookInfoDownload(qrInfo.bookId);
            Log.d(TAG, "launchAsset: bookInfo not available.");
        }
    }

    /**
     * The helper's file type wins. When it is NONE, the metadata's type is used, and failing that
     * the text after the last dot in src, e.g. "media/intro.mp4" gives "mp4"; with no dot,
     * lastIndexOf returns -1 and the whole src is passed to getEnum. The result is accepted unless
     * it is null, NONE, ELP, SWF, IGN or MP3.
     */
    private boolean canLaunch(AssetMetadata metaData){
        FileType fileType = contentLogical.fileType;
        if(fileType == FileType.NONE){
            if(metaData.fileType != null && metaData.fileType != FileType.NONE)
                fileType = metaData.fileType;
            else
                fileType = FileType.getEnum(metaData.src.substring(metaData.src.lastIndexOf(".") + 1));
        }

        if(fileType != null && fileType != FileType.NONE &&
                fileType != FileType.ELP && fileType != FileType.SWF &&
                fileType != FileType.IGN && fileType != FileType.MP3)
            return true;

        return false;
    }

    /**
     * A probe entry carrying only request_id is used with contains, so the match depends on
     * DownloadEntry's equals; both the waiting and the executing queue are searched. When the book
     * is not queued, only a log line is written and any dialog already shown stays as it is.
     */
    private void checkBookInfoDownload(String bookId) {
        PriorityQueue<DownloadEntry> downloadQueue = IgnitorApplication.getInstance().getDownloadQueue();
        PriorityQueue<DownloadEntry> executionQueue = IgnitorApplication.getInstance().getExecutionQueue();
        DownloadEntry entryToLook = new DownloadEntry();
        entryToLook.request_id = bookId;

        if (downloadQueue.contains(entryToLook) || executionQueue.contains(entryToLook)) {
            pd.setMessage("Starting book download...");
            if (!pd.isShowing())
                pd.show();
        } else {
            Log.d(TAG, "checkBookInfoDownload: book not avaialable in downloadQueue");
        }
    }

    /**
     * Searches the same two queues with a probe holding the target id. Unlike
     * checkBookInfoDownload, a miss shows a message, posted through runOnUiThread.
     */
    private void checkAssetDownload(String targetId) {
        PriorityQueue<DownloadEntry> downloadQueue = IgnitorApplication.getInstance().getDownloadQueue();
        PriorityQueue<DownloadEntry> executionQueue = IgnitorApplication.getInstance().getExecutionQueue();
        DownloadEntry entryToLook = new DownloadEntry();
        entryToLook.request_id = targetId;
        Log.d(TAG, "checkAssetDownload: entered");
        if (downloadQueue.contains(entryToLook) || executionQueue.contains(entryToLook)) {
            pd.setMessage("Starting download...");
            pd.show();
            Log.d(TAG, "checkAssetDownload: found asset");
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMessageDialog("Asset not available for download..");
                }
            });
            Log.d(TAG, "checkAssetDownload: not found asset");
        }
    }

    /**
     * EventBus calls this on the main thread. Events arriving while no asset is being resolved are
     * dropped, and any exception thrown while handling an event is caught and printed rather than
     * propagated.
     */
    public void onEventMainThread(AssetDownloadEvent data) {
        try {
            if (contentLogical != null) {
                // Progress for the current asset is matched by book id and guid. The other branch
                // matches by target id alone and only for VDO_DOWNLOAD_CODE, and a failure there dismisses
                // the progress dialog and shows the event message.
                if (data.bookId != null && data.targetId != null &&
                        data.bookId.equals(contentLogical.bookId) && data.guid.equals(contentLogical.guid)) {
                    // Only CONTENT_DOWNLOAD_CODE events report progress in this branch; other
                    // codes for the same asset are ignored.
                    if (data.downloadCode == IgnitorApplication.CONTENT_DOWNLOAD_CODE) {
                        int progress = data.progress;
                        publishProgress(progress, "Downloading " + contentLogical.classType.toLowerCase());
                    }
                } else if (contentLogical.targetGuid.equals(data.targetId) &&
                        data.downloadCode == IgnitorApplication.VDO_DOWNLOAD_CODE) {
                    if (data.status == AssetDownloadEvent.Status.DOWNLOAD_FAILED) {
                        pd.dismiss();
                        showMessageDialog(data.message);
                        return;
                    }
                    publishProgress(data.progress, "Downloading video");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the percentage, e.g. "Downloading video... 40%". Only an exact 100 moves on to
     * launching: the book is made current and a polling thread is started, and a thread still
     * alive from an earlier 100 event is left running instead of a second one being created.
     */
    private void publishProgress(int progress, String message) {
        showProgressDialog(message + "... " + progress + "%");
        if (progress == 100) {
            AltelinCatalog.getinstance().setCurrentBookId(contentLogical.bookId);
            showProgressDialog("Launching asset...");
            // Poll once a second until the downloaded asset's metadata is available, then launch it
            if (pollThread != null && pollThread.isAlive())
                return;
            pollThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "publishProgress: downloadComplete" + contentLogical.toString());
                    // Polling stops once qrInfo is cleared, another path has set isLaunched, or the
                    // activity is finishing or destroyed. The
                    // sleep comes before the first metadata read, so launching always waits at
                    // least one second after reaching 100 percent.
                    while (true) {
                        try {
                            Thread.sleep(1000);
                            AssetMetadata metaData = AssetManager.getInstance().getMetaData(contentLogical);
                            if (qrInfo == null || isLaunched || isActivityFinished()) {
                                return;
                            }
                            if (metaData != null) {
                                // The check and set are synchronized on the activity so two
                                // threads reaching this point cannot both launch; the volatile
                                // flag alone would let both read false before either writes true.
                                synchronized (AssestQRScannerActivity.this) {
                                    if (isLaunched)
                                        return;
                                    isLaunched = true;
                                }
                                // Dialog removal and the launch are handed to the UI thread
                                // because this code runs on the poll thread and launchAsset
                                // touches views.
                                removeProgressDialog();
                                final Runnable action = new Runnable() {
                                    @Override
                                    public void run() {
                                        launchAsset(qrInfo.targetGuid, qrInfo.bookId);
                                    }
                                };
                                runOnUiThread(action);
                                return;
                            }
                        } catch (InterruptedException e) {
                            // An interrupt is only printed, and the loop goes on polling.
                            e.printStackTrace();
                        }
                    }
                }
            });
            pollThread.start();
        }
    }

    /**
     * Posted to the UI thread so the poll thread can call it. The dialog is dismissed only while
     * the activity is alive, since dismissing a dialog whose window is gone can throw.
     */
    private void removeProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isActivityFinished() && pd != null) {
                    if (pd.isShowing()) {
                        if (!isFinishing())
                            pd.dismiss();
                    }
                }
            }
        });

    }


    /**
     * Touches views directly, so it must be called on the main thread, as checkAssetDownload does
     * through runOnUiThread. Any earlier message dialog is replaced, the progress dialog is
     * removed and the Scan-again bar is shown so the user can retry.
     */
    private void showMessageDialog(String message) {
        if (!isActivityFinished()) {
            scanAgain.setVisibility(View.VISIBLE);
            removeProgressDialog();
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }
            mDialog = new AlertDialog.Builder(mContext)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * Reuses the logout dialog layout as a one-button message box: title and buttons are
     * recoloured, the OK label is replaced and Cancel is hidden. It is used for the failure
     * message sent by the portal.
     */
    private void showCustomMessageDialog(String message) {
        final Dialog messageDialog = new Dialog(mContext);
        messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        messageDialog.setContentView(R.layout.logout_custom_dialog);

        LinearLayout titleLayout = (LinearLayout) messageDialog.findViewById(R.id.logoutTitleLayout);

        TextView messageText = (TextView) messageDialog.findViewById(R.id.Do_you_want_logout);
        messageText.setText(message);
        messageText.setGravity(Gravity.CENTER_HORIZONTAL);

        titleLayout.setBackgroundColor(Color.parseColor("#00a9e0"));

        Button buttOk = (Button) messageDialog.findViewById(R.id.logout_ok_button);
        buttOk.setText("Ok");
        buttOk.setBackgroundColor(Color.parseColor("#003865"));

        Button buttCancel = (Button) messageDialog.findViewById(R.id.logout_cancel_button);
        buttCancel.setBackgroundColor(Color.parseColor("#003865"));
        buttCancel.setVisibility(View.GONE);

        buttOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.dismiss();
            }
        });

        buttCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageDialog.dismiss();
            }
        });

        messageDialog.show();
    }


    /**
     * Posted to the UI thread, so any thread may call it. An open message dialog is closed first
     * so only one dialog shows, and pd is created here if it does not exist yet.
     */
    public void showProgressDialog(final String message) {
        Runnable action = new Runnable() {
            @Override
            public void run() {
                if (!isActivityFinished()) {
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                    if (pd != null) {
                        pd.setMessage(message);
                        if (!pd.isShowing())
                            pd.show();
                    } else {
                        pd = new ProgressDialog(mContext);
                        pd.setMessage(message);
                        pd.show();
                    }
                }
            }
        };
        runOnUiThread(action);
    }

    private boolean isActivityFinished() {
        // Activity.isDestroyed is only available from API 17.
        return (AssestQRScannerActivity.this.isDestroyed() || AssestQRScannerActivity.this.isFinishing());
    }


    /**
     * Events without a vdoId are ignored. An event for the current guid closes the progress dialog
     * and reruns launchAsset for the same target, which now reads the metadata again.
     */
    public void onEventMainThread(VdoStreamEvent vdoStreamEvent) {
        if (vdoStreamEvent.vdoId != null) {
            if (contentLogical != null) {
                if (contentLogical.guid.equals(vdoStreamEvent.guid)) {
                    if (pd.isShowing())
                        pd.dismiss();
                    launchAsset(contentLogical.targetGuid, contentLogical.bookId);
                }
            }
        }
    }

    /**
     * Same retry as for stream events, triggered by a weblink event that carries a url for the
     * current guid.
     */
    public void onEventMainThread(WeblinkEvent weblinkEvent) {
        if (weblinkEvent.url != null) {
            if (contentLogical != null) {
                if (contentLogical.guid.equals(weblinkEvent.guid)) {
                    if (pd.isShowing())
                        pd.dismiss();
                    launchAsset(contentLogical.targetGuid, contentLogical.bookId);
                }
            }
        }
    }

    /**
     * Without a network only a message is shown; otherwise an AsyncTask asks the portal for the
     * code's assignment, with the progress dialog up from onPreExecute.
     */
    public void searchQrInfoOnPortal(final String qrCode){
        if (!NetworkUtils.hasNetworkConectivity(this)) {
            showMessageDialog("Please connect to internet to launch the resource");
        }else {
            AsyncTask<Void, Void, String> asyncTask = new AsyncTask<Void, Void, String>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showProgressDialog("Searching asset...");
                }

                @Override
                protected String doInBackground(Void... voids) {
                    String serverName = DeviceUtils.getServerAddress(IgnitorApplication.getContext());
                    String urlPath = "/api/v2/user/qr_code_asset_assign?";
                    // The code is URI-encoded so spaces or symbols stay inside one query value,
                    // e.g. "a b" becomes "a%20b".
                    String query = "qr_code="+Uri.encode(qrCode);
                    String requestUri = serverName + urlPath + query;
                    String responseBody = NetworkHelper.getJsonResponse(IgnitorApplication.getContext(),
                            requestUri);
                    return responseBody;
                }

                @Override
                protected void onPostExecute(String response) {
                    super.onPostExecute(response);
                    // A null or empty body is treated as an error and shows the generic message.
                    if(response!=null && !response.isEmpty()) {
                        Log.d(TAG, "onPostExecute: " + response);
                        Gson gson = new Gson();
                        QrInfoResponse qrInfoRespnse = gson.fromJson(response, QrInfoResponse.class);

                        // A book sync starts for every parsed reply, whether the portal reports
                        // success or failure.
                        IgnitorApplication.getInstance().syncBooks();

                        // On failure the portal's own message is shown and the preview resumes
                        // after three seconds; since qrInfo is null at this point, the same code
                        // can be scanned again.
                        if (!qrInfoRespnse.status){
                            showCustomMessageDialog(qrInfoRespnse.message);
                            removeProgressDialog();
                            resumeScannerView();
                        } else {
                            QrInfo qrInfoResult = new QrInfo();
                            qrInfoResult.assetType = qrInfoRespnse.assetType;
                            // The book_ids list is joined with a comma separator, the form that
                            // launchBookShelf splits.
                            qrInfoResult.bookId = Utils.stringJoin(",", qrInfoRespnse.bookIds);
                            qrInfoResult.qrCode = qrInfoRespnse.qrCode;
                            qrInfoResult.targetGuid = qrInfoRespnse.targetGuid;

                            QrInfo insertedQrinfo = QrInfoManager.insertAndGetRecord(qrInfoResult);
                            // A zero id is treated as a failed insert. On success the stored
                            // record is resolved through searchAndLaunchAsset, which now finds it
                            // locally instead of calling the portal again.
                            if (insertedQrinfo != null && insertedQrinfo.id != 0){
                                qrInfo = insertedQrinfo;
                                searchAndLaunchAsset(insertedQrinfo.qrCode);
                            }
                            else{
                                showMessageDialog("Some error occurred, please try again later.");
                            }
                        }
                    }
                    else{
                        showMessageDialog("Some error occurred, please try again later.");
                    }
                }
            };
            asyncTask.execute();
        }
    }

    /**
     * Resumes the paused preview after 3000 ms through the scanner view's handler; nothing happens
     * if the view was never looked up.
     */
    private void resumeScannerView(){
        if (mScannerView != null){
            mScannerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScannerView.resumeCameraPreview(AssestQRScannerActivity.this);
                }
            }, 3000);
        }
    }

    /**
     * Gson target for the portal reply. SerializedName maps the snake_case keys, while status and
     * message match their JSON keys directly; a missing key leaves its field at the default, such
     * as false or null.
     */
    class QrInfoResponse {
        boolean status;
        String message;
        @SerializedName("asset_type")
        String assetType;
        @SerializedName("qr_code")
        String qrCode;
        @SerializedName("asset_guid")
        String targetGuid;

        @SerializedName("book_ids")
        List<String> bookIds;
    }
}
