/*
 * Coordinates a page-reader screen. It holds the page provider, view holder and content, and
 * routes actions from the view to them. Search results build up in searchResultArray across
 * doSearch calls and feed gotoSearchResult. One text-to-speech engine reads page chunks one
 * utterance at a time, chaining through its completion callback, while a second speaks toast
 * messages. Content to open goes through launchFile and launchInPlaceContent to a single in-place
 * player in mPlayerInPlace, which the lifecycle, back and configuration methods drive; text
 * selection locks the screen and shows caliper handles and a magnifier until a highlight or web
 * search ends it.
 */
package com.altelin.android.content.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import c3.e1.w0.NCIS;

import com.altelin.ToolTips.CustomToolTipView;
import com.altelin.Utils.LCalipListener;
import com.altelin.Utils.RCalipListener;
import com.altelin.Utils.SelectionHelper;
import com.altelin.android.assetmanagement.AssetManager;
import com.altelin.android.assetmanagement.AssetMetadata;
import com.altelin.android.constants.Constants;
import com.altelin.android.constants.ContentConstant.ContentTypes;
import com.altelin.android.content.annotations.AnnotationBase;
import com.altelin.android.content.annotations.AnnotationType;
import com.altelin.android.content.annotations.FreeDrawAnnotation;
import com.altelin.android.content.annotations.PathActions;
import com.altelin.android.content.manager.AbstractInplaceContentPlayer.Type;
import com.altelin.android.lib.utils.DeviceUtils;
import com.altelin.android.lib.utils.Log;
import com.altelin.android.lib.utils.ThirdPartyContentLauncher;
import com.altelin.content.InValidContentException;
import com.altelin.lib.IInPlaceConsumer;
import com.altelin.livepage.utils.Chapter;
import com.altelin.livepage.utils.Content;
import com.nhaarman.supertooltips.ToolTip;
import com.radaee.pdf.Chunk;
import com.radaee.pdf.TextWord;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LPController implements IInPlaceConsumer
{
	private static final String TOUCH_MODE = "";
	private static final String TAG = "LPC";
	
	/**
	 * Callbacks the controller needs from its host, plus the preference key and limit that destroy
	 * uses when it saves ttsCount.
	 */
	public static interface LPView
	{
		public Activity getActivity();

		static String PREF_AN_TTSCOUNT = "pdf_an_ttscount";
		public void setSearchString(String searchString);

		/**
		 * Upper bound for ttsCount. destroy only saves counts from 1 to 15 inclusive.
		 */
		static	final int MAX_TTS_COUNT = 15;

		public void resetSwipeCounter();
	}
	
	/**
	 * Loaded once in the constructor and shown on the audio icon while playAudio plays. stopAudio
	 * swaps it back for viewHolder.playButtonIcon.
	 */
	private final Bitmap	pauseButtonIcon;
	/**
	 * Mode that handleOrientation cycles through 0, 1, 2 and back to 0, stored in the ORIENTATION
	 * preferences. setOrientation reloads it, with -1 meaning nothing is stored.
	 */
	public int orientation = 0;
	
	private TextToSpeech tts;
	private MediaPlayer mplayer;
	/**
	 * True while a word selection is active. screenlock sets it and clearScreenLock clears it;
	 * while it is set, removeToolTips keeps the tooltip layer.
	 */
	public boolean locked;
	public SelectionHelper selectionHelper;
	
	
	private LPView		    pdfFragment;

	public PDFContent   	content;
	
	public PageProvider 	pageProvider;
	public LPViewHolder 	viewHolder;
	
	public int 				ttsCount;
	private boolean 		ttsactive;
	/**
	 * Chunks still to be spoken. playNextChunk takes from the front, and stopSpeech empties the
	 * list and nulls it.
	 */
	private ArrayList<Chunk> chunks;
	private HashMap<String, Chunk>	chunkMap;
	private TextToSpeech    ttsToast;
	/**
	 * Set only after the toast engine reports init. Until then playToast stays silent.
	 */
	private boolean         toastSpeechInited;
	private int             currentLogicalPage;
	/**
	 * Most recently constructed controller. Each constructor call overwrites it, so getInstance
	 * returns null before the first one and the latest one afterwards.
	 */
	private static LPController _instance = null;
	private AbstractInplaceContentPlayer mPlayerInPlace;
	
	public void setCurrentPage(int currentPage) { currentLogicalPage = currentPage; }
	
	public AbstractInplaceContentPlayer getmPlayerInPlace() {
		return mPlayerInPlace;
	}

	public LPView getPdfFragment() {
		return pdfFragment;
	}

	/**
	 * The fragment's getActivity must already return an activity, because the pause icon is loaded
	 * from its resources here.
	 */
	public LPController(LPView fragment)
	{
		this.pdfFragment = fragment;
		_instance        = this;
		pauseButtonIcon = ((BitmapDrawable) getActivity().getResources().getDrawable(R.drawable.cmod_audio_pressed)).getBitmap();
		selectionHelper = new SelectionHelper();
	}
	
	public Context getContext()
	{
		return pdfFragment.getActivity();
	}

	@Override
	public Activity getActivity()
	{
		return pdfFragment.getActivity();
	}

	public static LPController getInstance()
	{
		return _instance;
	}

	private String searchHint=null;
	public ArrayList<SearchResultEntry> searchResultArray = new ArrayList<SearchResultEntry>();
	
	public void setSearchHint(String hint){
		this.searchHint=hint;
	}
	
	public String getSearchHint(){
		return searchHint;
	}
	
	public void clearPopups()
	{
		viewHolder.clearPopups();
	}

	/**
	 * Slides the main view in from the right: it starts offset by its full width and reaches 0 in
	 * 200 ms, so a 1080 px view moves from x = 1080 to 0. The page number comes from
	 * setCurrentPage, and tooltips are cleared first unless a selection has locked the screen.
	 */
	public void createNextPageTransition()
	{
		removeToolTips();

		PDFView mMainView         = viewHolder.mMainView;
		mMainView.setLogicalPageNumber(currentLogicalPage);

		TranslateAnimation anim   = new TranslateAnimation(mMainView.getWidth(), 0 , 0 , 0);
		anim.setDuration(200);
		mMainView.getPageImage();
		mMainView.startAnimation(anim);
	}

	/**
	 * Mirror of createNextPageTransition: the page enters from the left, starting at minus the
	 * view width.
	 */
	public void createPrevPageTransition()
	{
		removeToolTips();

		PDFView mMainView         = viewHolder.mMainView;
		mMainView.setLogicalPageNumber(currentLogicalPage);

		TranslateAnimation anim = new TranslateAnimation(-mMainView.getWidth() , 0 , 0 , 0);
		anim.setDuration(200);
		mMainView.getPageImage();
		mMainView.startAnimation(anim);
	}


	public void doSearch(final String hint) {
		doSearch(hint, false);
	}

	/**
	 * Runs a new search when the hint differs from the stored one, or continues the current search
	 * when loadingMore is true. Repeating the same hint without loadingMore does nothing, and
	 * every exception is caught and only printed.
	 */
	public void doSearch(final String hint,Boolean loadingMore) {
		try{
			if(!hint.equals(searchHint) || loadingMore){
				int lastLogicalPageIndex=0;
				// An equal hint only gets here with loadingMore set, so this branch is the
				// load-more case. It resumes from the page of the last stored result: results
				// ending on page 12 make the provider start at 12, and new entries are appended. A
				// new hint instead clears the list and starts at 0.
				if(hint.equals(searchHint)|| loadingMore)
				{
					lastLogicalPageIndex= (!this.searchResultArray.isEmpty()  ) ? this.searchResultArray.get(searchResultArray.size()-1).mLogicalPageNumber:0;
				}
				else
				{
					this.searchResultArray.clear();
				}
					
				final ArrayList<SearchResultEntry> currentSearchResults=pageProvider.searchAllPages(hint.toLowerCase(), lastLogicalPageIndex,loadingMore);

				if(!currentSearchResults.isEmpty())
				{
					// The stored hint is lowercase and changes only when results are found. A new
					// hint with no matches therefore leaves the old hint beside an emptied list.
					// Because the check above compares the raw hint, calling with "Cell" after
					// "cell" runs a fresh search.
					this.searchHint=hint.toLowerCase();
					int counter=1;
					SearchResultEntry addResult;
					for (SearchResultEntry result : currentSearchResults)
					{

						// Copies each entry, carrying over the page, matched text, chapter and
						// topic names, instead of storing the provider's objects.
						addResult=new SearchResultEntry(result.mLogicalPageNumber,result.search_result);
						addResult.mChapterDisplayName=result.mChapterDisplayName;
						addResult.mTopicDisplayName=result.mTopicDisplayName;
						if(searchResultArray==null)
						{
							searchResultArray=new ArrayList<SearchResultEntry>();
						}
						searchResultArray.add(addResult);
						Log.d("PDFFragment- " +
								"Search results logicalPageNumbers:", counter++ + ". " + result.mLogicalPageNumber);

						Log.d("PDFFragment- Search results content", "> " + result.search_result);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public ArrayList<SearchResultEntry> getSearchResult() {
		return searchResultArray;

	}


	/**
	 * Looks up the chapter holding the page; if several match, the last one in the table of
	 * contents sets contentID. An InValidContentException posts an "Invalid Content" toast on the
	 * UI thread and finishes the activity, and other exceptions are only printed. The main view is
	 * then bound to pageProvider, which gets the current hint before jumping to the page.
	 */
	public void gotoSearchResult(int indexPageNumber){
		String file = pageProvider.pdfContent.getFilePath();
		String contentID = null;
		for(Chapter chapter : pageProvider.pdfContent.getBook().getToc().getChapters()){
			if(chapter.isPageInChapter(indexPageNumber)){
				contentID=pageProvider.pdfContent.getBook().getToc().getIDWithChapter(chapter);
			}
		}
		try {
			new PageProvider(file,pageProvider.BW,pageProvider.BH,getActivity(),content,contentID,String.valueOf(DeviceUtils.getUserID(getActivity(), "LivePage")));

		} catch (InValidContentException e) {
			e.printStackTrace();
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(getActivity(), "Invalid Content", Toast.LENGTH_LONG).show();
				}
			});
			getActivity().finish();
		}catch (Exception e) {
			e.printStackTrace();
		}
		viewHolder.mMainView.setPageProvider(pageProvider);
		pageProvider.hint = searchHint;
		pageProvider.gotoPage(indexPageNumber);
	}

	/**
	 * Works as a toggle. If a player is running, it stops it and returns true. Otherwise it starts
	 * the file and returns whether MediaPlayer reports playing. Any failure is caught and printed
	 * and leaves false, which launchFile takes as the cue to open the file externally.
	 */
	public boolean playAudio(String path)
	{
		boolean show = false;
		try
		{
			if (mplayer != null && mplayer.isPlaying())
			{
				stopAudio();
				show = true;
			}
			else
			{
				viewHolder.mAudioIcon.setImageBitmap(pauseButtonIcon);
				
				String audioFilePath = LivePageUtil.getPhysicalPath(path, getActivity());
				InputStream tempSteam = null;
				// In encrypted-chip mode the file is opened through NCIS. Otherwise the path is
				// resolved under Constants.getPowerChipLocation and opened as a plain file.
				if(Constants.CHIP_TYPE_OPEN_ENCRYPTED){
					tempSteam = NCIS.getNCIS(audioFilePath,getActivity().getBaseContext());}
				else{
					audioFilePath = Constants.getPowerChipLocation()+File.separator+audioFilePath;
					tempSteam = new FileInputStream(audioFilePath);
				}
				// Playback needs the stream's file descriptor, so only a FileInputStream goes on.
				// Any other stream is closed and the play icon restored, and the exception thrown
				// just below only reaches the catch so that false is returned.
				if(tempSteam instanceof FileInputStream)
				{
					final FileInputStream playerStream = (FileInputStream)tempSteam;
					Log.e(TAG, "path "+path);

					mplayer = new MediaPlayer();
					try
					{
						mplayer.setDataSource(playerStream.getFD());
					}
					finally
					{
						// MediaPlayer.setDataSource(FileDescriptor) lets the caller close the
						// descriptor as soon as the call returns, so the stream is closed before
						// prepare.
						playerStream.close();
					}
					mplayer.prepare();

					mplayer.start();

					// On completion, stopAudio releases the player and restores the icon. Closing
					// the already-closed FileInputStream again has no effect.
					mplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
					{

						@Override
						public void onCompletion(MediaPlayer mp)
						{		try 
						{
							stopAudio();
							playerStream.close();
						} catch (IOException e) 
					{
							e.printStackTrace();
					}



						}
					});

					// Returning false from onError makes MediaPlayer also call the completion
					// listener, so stopAudio runs after an error too.
					mplayer.setOnErrorListener(new MediaPlayer.OnErrorListener()
					{

						@Override
						public boolean onError(MediaPlayer mp, int what, int extra)
						{		try 
						{
							playerStream.close();
						} catch (IOException e) 
					{
							e.printStackTrace();
					}


							return false;
						}
					});

					show = mplayer.isPlaying();
				}

				else
				{
					if (tempSteam != null)
					{
						tempSteam.close();
					}
					viewHolder.mAudioIcon.setImageBitmap(viewHolder.playButtonIcon);
					throw new UnsupportedEncodingException();
				}
			}

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return  show;
	}

	/**
	 * Besides releasing the player, clears any search highlight and hides the search entry bar.
	 * When mplayer is null, only this UI reset happens.
	 */
	public void stopAudio()
	{
		viewHolder.mMainView.showSearchHL(null);
		viewHolder.searchEntryBar.setVisibility(View.GONE);

		viewHolder.mAudioIcon.setImageBitmap(viewHolder.playButtonIcon);

		try {
			if (mplayer != null) {
				mplayer.stop();
				mplayer.release();
				mplayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace(); 
		}
	}


	/**
	 * Creates two separate engines: tts reads page text and ttsToast speaks toasts, and each is
	 * marked ready by its own init callback. Volume keys are routed to STREAM_MUSIC, the stream
	 * that playNextChunk also asks for.
	 */
	public void initSpeech()
	{
		try
		{
			getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
			tts = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener()
			{
				@Override
				public void onInit(int status)
				{
					speechInitialized();
				}
			});

			ttsToast = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener()
			{
				@Override
				public void onInit(int status)
				{
					initToastSpeech();
				}
			});

		}
		catch (Exception ex)
		{
			Log.e("LPC", "Speech failed to initialize", ex);
		}

	}

	/**
	 * Runs on tts's init callback. It marks the engine active, turns the speakerphone on and
	 * installs the listener that drives reading: each finished utterance removes its highlight and
	 * speaks the next chunk. Both steps run on the UI thread because they touch views.
	 */
	private void speechInitialized()
	{
		ttsactive = true;
		AudioManager audioManager = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);
		audioManager.setSpeakerphoneOn(true);

		tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener()
		{
			@Override
			public void onUtteranceCompleted(String utteranceId)
			{
				getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						removeSpeechHL();
						playNextChunk();
					}
				});

			}
		});


		viewHolder.mMainView.invalidate();
	}

	/**
	 * Empties and drops the chunk queue before stopping the engine, so any later completion
	 * callback finds nothing to continue with and only deselects the speech button.
	 */
	public void stopSpeech()
	{
		if(chunks != null)
		{
			chunks.clear();
		}
		removeSpeechHL();
		chunks = null;
		if(tts != null && tts.isSpeaking())
		{
			tts.stop();
		}
		viewHolder.speechButton.setSelected(false);
	}
	
	/**
	 * Restarts reading from the first chunk of the current page, but only when the engine is ready
	 * and the speech button is selected. chunkMap indexes the chunks by id, the same id each
	 * utterance is given.
	 */
	public void resetSpeech()
	{
		if (tts != null && ttsactive && viewHolder.speechButton.isSelected())
		{
			tts.stop();
			chunkMap = new HashMap<String, Chunk>();
			ArrayList<Chunk> chunks = pageProvider.getContentText();
			for (Chunk ch : chunks)
			{
				chunkMap.put(ch.id, ch);
			}
			this.chunks = chunks;
			playNextChunk();
		}
	}

	/**
	 * Takes the head chunk and speaks it with QUEUE_FLUSH, using the chunk id as utterance id so
	 * the completion listener fires once per chunk and chains to the next. A chunk whose b is
	 * below 70 is dropped unspoken and the next one is tried at once. An empty or null queue, or
	 * no engine, deselects the speech button.
	 */
	private void playNextChunk()
	{
		if (chunks != null && !chunks.isEmpty() && tts != null)
		{
			Chunk ch = chunks.remove(0);
			if(ch.b < 70 )
			{	
				playNextChunk();
			}
			else
			{	
				addSpeechHL(ch);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, ch.id);
				params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
				tts.speak(ch.content, TextToSpeech.QUEUE_FLUSH, params);
			}
		}
		else
		{
			viewHolder.speechButton.setSelected(false);


			if (!content.isEndPage())
			{
			}

		}
	}

	/**
	 * Passes the chunk's l, t, r and b to the main view's speech highlight and redraws at once.
	 */
	private void addSpeechHL(Chunk ch)
	{
		viewHolder.mMainView.addSpeechHL(ch.l, ch.t, ch.r, ch.b);
		viewHolder.mMainView.invalidate();
	}

	/**
	 * Redraws only when the queue is empty but not null, that is after the last chunk. Otherwise
	 * the next addSpeechHL call does the invalidate.
	 */
	private void removeSpeechHL()
	{
		viewHolder.mMainView.removeSpeechHL();
		if(chunks != null && chunks.size() == 0)
		{
			viewHolder.mMainView.invalidate();
		}


	}
	private void initToastSpeech()
	{
		toastSpeechInited = true;
	}

	/**
	 * Speaks a toast only when page reading is not in progress and the toast engine has finished
	 * init, so toasts never cut into reading.
	 */
	private void playToast(String msg)
	{

		if(tts == null || !tts.isSpeaking())
		{
			if(ttsToast != null && toastSpeechInited)
			{
				ttsToast.speak(msg, TextToSpeech.QUEUE_FLUSH, new HashMap<String, String>());
			}
		}
	}
	
	
	public void makeToast(String msg,int duration,boolean play)
	{
		Toast toast = Toast.makeText(getActivity(),msg, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		viewHolder.addToast(toast);
		toast.show();

		if(play)
		{
			playToast(msg);
		}
	}
	
	/**
	 * Stops and shuts down both engines, then saves ttsCount only when it lies in
	 * 1..MAX_TTS_COUNT; values such as 0 or 16 are not written. pageProvider is nulled here, and
	 * onResume checks it for null before use.
	 */
	public void destroy()
	{
		if (tts != null)
		{
			if (tts.isSpeaking())
			{
				tts.stop();
			}
			tts.shutdown();
		}

		if (ttsToast != null)
		{
			if (ttsToast.isSpeaking())
			{
				ttsToast.stop();
			}
			ttsToast.shutdown();
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
		if (ttsCount > 0 && ttsCount <= LPView.MAX_TTS_COUNT)
		{
			prefs.edit().putInt(LPView.PREF_AN_TTSCOUNT, ttsCount).commit();
		}

		tts = null;
		ttsToast = null;
		pageProvider = null;
	}
	
	public void regenerate(boolean zoomchanged)
	{
		pageProvider.generateTiles(zoomchanged);
	}
	
	/**
	 * Removes each free-draw segment whose path, rebuilt at the current scale, passes through (x,
	 * y) according to LPHelper.intersects. Other annotation types under the point are left alone.
	 * Matches are collected first and removed after the loop, because removing during the for-each
	 * would throw ConcurrentModificationException. Tiles are regenerated without a zoom change
	 * once per annotation that lost segments.
	 */
	public void erase(float x, float y)
	{

		List<AnnotationBase> annots = pageProvider.findPaintedAnnots(x, y);
		for(AnnotationBase annot :  annots)
		{
			if(annot.getType() == AnnotationType.FREEDRAW)
			{
				FreeDrawAnnotation drawAnnot = (FreeDrawAnnotation)annot;
				List<FreeDrawAnnotation.Segment> segments       = drawAnnot.getSegments();
				List<FreeDrawAnnotation.Segment>deletes         = new ArrayList<FreeDrawAnnotation.Segment>();


				for(FreeDrawAnnotation.Segment seg : segments)
				{
					PathActions pactions = seg.getPathActions();
					float scale          = pageProvider.getScale();
					Path path            = pactions.toPath(scale);
					if(LPHelper.intersects(path, x, y))
					{
						deletes.add(seg);
					}

				}
				if(!deletes.isEmpty())
				{
					segments.removeAll(deletes);
					regenerate(false);
				}
			}

		}
	}

	
	/* START: Code for handling InPlace content */
	public void launchInPlaceVideoCipher(final Content aContent, final String videoId)
	{
		mPlayerInPlace = new InPlaceVideoCipherPlayer(this,aContent, videoId);
		mPlayerInPlace.initialize();
		mPlayerInPlace.start();
	}

	/**
	 * Stops page reading, then dispatches the content. Third-party content goes to
	 * ThirdPartyContentLauncher with its extras. A physical path ending in .ign is refused with a
	 * toast. Streamable content goes straight to the cipher player.
	 */
	public void launchFile(ContentTypes pContentType, Content aContent)
	{
		stopSpeech();
		// The cast requires getData to return an ExternalFile. Its URI is the logical path that
		// the fallbacks below use.
		Content.ExternalFile extFile = (Content.ExternalFile)aContent.getData();
		String logicalPath = extFile.getUri();
		if(pContentType.equals(ContentTypes.THIRD_PARTY)) {
			String extras = aContent.getThirdPartyExtras();
			ThirdPartyContentLauncher.launch(getContext(), extras);
		} else if(aContent.getPhysicalPath().endsWith(".ign")) {
			Toast.makeText(getActivity(), "This feature is disabled", Toast.LENGTH_SHORT).show();
		} else {
			AssetMetadata metadata = null;
			if(aContent.getIsStreamable().equalsIgnoreCase("true")) {
				launchInPlaceVideoCipher(aContent, aContent.getSrc());
			} else
			{
				// web links and glossary entries have no downloaded asset
				if(aContent.getContentType() != ContentTypes.WEBLINK
						&& aContent.getContentType() != ContentTypes.GLOSSARY) {
					// An asset with no metadata is offered for download and the method returns.
					// Otherwise the metadata overwrites the package flag, src and physical path
					// before the in-place launch is tried.
					AssetManager manager = AssetManager.getInstance();
					metadata = manager.getMetadata(aContent.getLogicalPath(), aContent.getBookId());
					if(metadata == null) {
						new AlertDialog.Builder(getContext())
							.setTitle("Asset is not downloaded")
							.setMessage("Do you want to download this asset?")
							.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) { 
									manager.fetchDownloadUrl(new AssetManager.AssetInfo(aContent.getTargetId(), aContent.getBookId(), aContent.getLogicalPath(), aContent.getGuid(), false));
									
									dialog.dismiss();
								}
							}) 
							.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}) 
							.setIcon(android.R.drawable.ic_dialog_alert) 
							.show();
						return;
					}

					aContent.setIsPackage(metadata.isPackage());
					aContent.setSrc(metadata.getSrc());
					aContent.setPhysicalPath(metadata.getFilePath());
				}

				// Fallback when no in-place player starts. Audio is first tried in playAudio and
				// opened externally only when that returns false; all other content goes to
				// LivePageUtil.openFileContent.
				if (!launchInPlaceContent(aContent))
				{
				    if(pContentType == ContentTypes.AUDIO)
				    {
					if(!playAudio(logicalPath)) {
						LivePageUtil.openFile(getActivity(), logicalPath);
					    }
				    }
				    else
				    {
					LivePageUtil.openFileContent(getActivity(), logicalPath, aContent);	
				    }
				}
			}
		}
	}

	/**
	 * Always closes the current player first, so at most one in-place player is kept. Branches are
	 * tested top to bottom, so a physical path containing "http" and ending in ".mp4" gets the
	 * media player, not the web view. Glossary content shows a tooltip and counts as launched
	 * without any player.
	 */
	public boolean launchInPlaceContent(Content content)
	{

		closePlayer();

		boolean launched = false;
		Type playerType = null;
		String physicalPath = content.getPhysicalPath();


		if (content.getContentType() == ContentTypes.GLOSSARY) {
			showGlossary(content);
			launched = true;	
		}
		else if (physicalPath.endsWith(".ign")) {
			playerType = Type.IGN_VIDEO_PLAYER;
		} else if (physicalPath.endsWith(".mp3")) {

			playerType = Type.AUDIO_PLAYER;
		} else if (physicalPath.endsWith(".ecm")) {

			playerType = Type.CONCEPT_MAP;
		} else if (content.getContentType() == ContentTypes.ASSESSMENT_QUIZ && physicalPath.endsWith(".etx")) {
			playerType = Type.QUIZ;
		} else if (content.getContentType() == ContentTypes.IMAGE_GALLERY) {
			playerType = Type.IMAGE_GALLERY;
		} else if (physicalPath.endsWith(".mp4")) {
			playerType = Type.MEDIA_PLAYER;
		} else if (physicalPath.endsWith(".pdf")) {
			playerType = Type.TEXT_BOOK_READER;
		} else if (content.getContentType() == ContentTypes.WEBLINK || physicalPath.endsWith("html") ||
				physicalPath.endsWith("htm") || physicalPath.contains("http") ||
				physicalPath.contains("www")) {
			playerType = Type.WEBVIEW;
		} else if(content.getIsStreamable().equalsIgnoreCase("true"))
		{
			playerType = Type.VIDEOCIPHER_PLAYER;
		}

		if (playerType != null)
		{

			mPlayerInPlace = getInPlacePlayer(playerType, content);
		}

		// After closePlayer, mPlayerInPlace is non-null only when a player was just built here. If
		// initialize or start throws, a toast is shown and false is returned.
		if (mPlayerInPlace != null)
		{
			try
			{
				mPlayerInPlace.initialize();
				mPlayerInPlace.start();
				launched = true;
			}
			catch (Exception e)
			{
				launched = false;
				Toast.makeText(getActivity(), "Unable to launch in-place player - error occurred", Toast.LENGTH_SHORT).show();
			}
		}

		return launched;
	}
	/**
	 * Maps each Type to its player. The audio player takes its topic name from this controller's
	 * own content's current chapter, not from the content argument. A type with no case gives
	 * null.
	 */
	private AbstractInplaceContentPlayer getInPlacePlayer(Type type, Content content)
	{

		AbstractInplaceContentPlayer player = null;
		switch (type) {
		case AUDIO_PLAYER:
			String topicName =  this.content.getmCurrentChapter().getDisplayName().getDisplayName();
			player = new InPlaceAudioPlayer(this,content,topicName);
			break;
		case IGN_VIDEO_PLAYER:
			player = new InPlaceIgnVideo(this, content);
			break;
		case CONCEPT_MAP:
			player = new InPlaceConceptMap(this, content);
			break;
		case IMAGE_GALLERY:
			player = new InPlaceImageGallery(this, content);
			break;
		case TEXT_BOOK_READER:
			player = new InPlaceReader(this, content);
			break;
		case QUIZ:
			player = new InPlaceQuiz(this, content);
			break;
		case MEDIA_PLAYER:
			player = new InPlaceMediaPlayer(this, content);
			break;
		case WEBVIEW:
			player = new InPlaceWebView(this, content);
			break;
		case VIDEOCIPHER_PLAYER:
			player = new InPlaceVideoCipherPlayer(this, content, content.getSrc());
			break;
		}

		return player;
	}
	
	
	/**
	 * Advances the mode 0 to 1 to 2 to 0 and stores it before setOrientation reloads it. A value
	 * outside 0..2 is stored unchanged.
	 */
	public void handleOrientation()
	{
		if(orientation == 2)
		{
			orientation = 0;
		}
		else if(orientation == 0)
		{
			orientation = 1;
		}
		else if(orientation == 1)
		{
			orientation = 2;

		}
		getActivity().getSharedPreferences("ORIENTATION", Context.MODE_PRIVATE).edit().putInt("orientation", orientation).commit();
		setOrientation();
	}

	/**
	 * Does nothing when no mode is stored (-1). The icon and label name the orientation the next
	 * handleOrientation call will request. Mode 0 requests the sensor orientation and shows
	 * Landscape, which mode 1 requests; mode 1 shows Portrait, which mode 2 requests; mode 2 shows
	 * Auto, matching mode 0's sensor orientation.
	 */
	public void setOrientation()
	{
		ImageView orientationImage= viewHolder.mTopControlBarHolder.orientationImage;

		TextView orientationText = viewHolder.mTopControlBarHolder.orientationText;

		SharedPreferences settings = getActivity().getSharedPreferences("ORIENTATION", Context.MODE_PRIVATE);

		orientation = settings.getInt("orientation", -1);

		if(orientation != -1)
		{
			if(orientation == 0)
			{

				orientationImage.setImageResource(R.drawable.landscape);

				orientationText.setText("Landscape");
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
			if(orientation == 1)
			{

				orientationImage.setImageResource(R.drawable.portraiat);
				orientationText.setText("Portrait");
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}

			else if(orientation == 2)
			{

				orientationImage.setImageResource(R.drawable.auto);

				orientationText.setText("Auto");
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	}
	/* END: Code for handling InPlace content */
	public void onPause()
	{
		if (mPlayerInPlace != null)
		{
			mPlayerInPlace.onPause();
		}
	}

	public void onDestroy()
	{
		if (mPlayerInPlace != null)
		{
			mPlayerInPlace.onDestroy();
		}
	}

	/**
	 * Resumes the in-place player and, unless destroy has nulled it, the page provider.
	 */
	public void onResume()
	{
		if (mPlayerInPlace != null)
		{
			mPlayerInPlace.onResume();
		}

		if (pageProvider != null)
		{
			pageProvider.onResume();
		}
	}

	public LPViewHolder getViewHolder()
	{
		return viewHolder;
	}



	

	public enum Magnifier {
		LEFT, RIGHT
	}

	/**
	 * Moves the selection placeholder for a drag from start to the event position, then snaps both
	 * handles to the resulting selection.
	 */
	public void updateSelection(PointF start, MotionEvent event)
	{

		viewHolder.pdfView.updatePlaceHolder(start, event);
		setCalipersFromSelection();
	}

	/**
	 * Places the handles on the first and last selection rects after scaling them by the page
	 * scale: at scale 2, a rect (10, 20, 30, 40) becomes (20, 40, 60, 80). The magnifier is hidden
	 * whether or not a selection exists.
	 */
	public void setCalipersFromSelection()
	{
		if (viewHolder.pdfView.tempSelection != null)
		{
			List<RectF> selectionRects = viewHolder.pdfView.tempSelection.rects;
			int size = selectionRects.size();
			if (size > 0)
			{
				RectF start = selectionRects.get(0);
				RectF end = selectionRects.get(selectionRects.size() - 1);
				float scale = pageProvider.getScale();

				RectF start1 = new RectF(start.left * scale, start.top * scale, start.right * scale,
						start.bottom * scale);
				RectF end1 = new RectF(end.left * scale, end.top * scale, end.right * scale, end.bottom * scale);

				initializeCalipers(start1, end1);

			}
		}

		viewHolder.magnifierLayout.setVisibility(View.GONE);
	}

	
	
	/**
	 * Starts a selection on the word under (x, y). Any existing selection is removed first and the
	 * helper is reset to the view and handle sizes. The point is shifted by the view's scroll
	 * totals and by adx/ady before the word lookup. Handles, highlight tooltip and screen lock are
	 * set up only when a word is found.
	 */
	public void showCalipers(float x, float y, float adx, float ady)
	{
		//automatically removeCalipers before creating new calipers
		if (locked)
		{
			removeCalipers();
		}
		int maxWidth = viewHolder.pdfView.getWidth(); 
		int  maxHeight = viewHolder.pdfView.getHeight();

		selectionHelper.reset(maxWidth, maxHeight, viewHolder.lCalip.getWidth(), viewHolder.lCalip.getHeight());

		// remove scrollOffset
		WordData wdata = pageProvider
				.findWord(x - viewHolder.pdfView.mTotalX - adx, y - viewHolder.pdfView.mTotalY - ady);
		if (wdata != null)
		{
			viewHolder.pdfView.initPlaceHolder(wdata);
			initializeCalipers(wdata.rect, wdata.rect);
			RectF screenRectF = viewHolder.pdfView.getScreenRectFromPdfViewRectF(wdata.rect);
			showHighlightToolTipView(screenRectF);
			screenlock();
		}
	}

	/**
	 * Converts both rects to screen coordinates and stores the selection ends in selectionHelper:
	 * left edge plus 5 and right edge minus 5, both at the rect bottom. The 40 px handles are
	 * centred under those edges. A start rect with screen left 100 and bottom 200 gives x1 = 105,
	 * y1 = 200 and a left handle at leftMargin 80, topMargin 200.
	 */
	private void initializeCalipers(RectF start, RectF end)
	{
		RectF screenRectFromPdfViewRectF = viewHolder.pdfView.getScreenRectFromPdfViewRectF(start);
		RectF screenRectFromPdfViewRectF1 = viewHolder.pdfView.getScreenRectFromPdfViewRectF(end);
		selectionHelper.x1 = (int) (screenRectFromPdfViewRectF.left + 5); // Top left corner
		selectionHelper.y1 = (int) (screenRectFromPdfViewRectF.bottom);

		selectionHelper.x2 = (int) (screenRectFromPdfViewRectF1.right - 5); // bottom right corner
		selectionHelper.y2 = (int) (screenRectFromPdfViewRectF1.bottom);

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) viewHolder.lCalip.getLayoutParams();
		RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) viewHolder.rCalip.getLayoutParams();
		final int px = 40;

		// set Caliper width and length
		lp.height = px;
		lp.width = px;
		rp.height = px;
		rp.width = px;

		// set Caliper position
		lp.leftMargin = (int) screenRectFromPdfViewRectF.left - px / 2;
		lp.topMargin = (int) (screenRectFromPdfViewRectF.bottom);

		rp.leftMargin = (int) screenRectFromPdfViewRectF1.right - px / 2;
		rp.topMargin = (int) (screenRectFromPdfViewRectF1.bottom);

		// requestLayout applies the new margins and sizes. Fresh touch listeners are attached on
		// every call.
		viewHolder.caliperLayout.setVisibility(View.VISIBLE);
		viewHolder.caliperLayout.requestLayout();
		viewHolder.setrCalipTouchListener(new RCalipListener(this));
		viewHolder.setlCalipTouchListener(new LCalipListener(this));
	}
	




	/**
	 * Undoes showCalipers: unlocks the screen, hides the handles, drops the placeholder and
	 * removes the highlight tooltip.
	 */
	public void removeCalipers()
	{
		clearScreenLock();
		viewHolder.caliperLayout.setVisibility(View.GONE);
		viewHolder.pdfView.removePlaceHolder();
		removeHightlightToolTip();

	}

	/**
	 * Nulls the stored view after removing it, so a second call does nothing.
	 */
	private void removeHightlightToolTip()
	{
		CustomToolTipView highligtToolTip = viewHolder.mTempHighlightToolTipView;
		if (highligtToolTip != null)
		{
			highligtToolTip.remove();
			viewHolder.mTempHighlightToolTipView = null;
		}
	}




	/** Removes all tooltips unless the screen is locked, and marks the current contents as not showing one. */
	private void removeToolTips()
	{
		if (viewHolder.mToolTipFrameLayout != null && !locked)
		{
			if (viewHolder.mToolTipFrameLayout.getChildCount() > 0)
			{
				viewHolder.mToolTipFrameLayout.removeAllViews();
				// The content flags are reset only when views were actually removed.
				for (Content content : this.content.getCurrentContents())
				{
					content.setToolTipShowing(false);
				}
			}
		}
	}



	/**
	 * Rounds the screen rect to integers and keeps the shown tooltip in viewHolder, so
	 * removeHightlightToolTip can take it down later.
	 */
	public void showHighlightToolTipView(RectF rectF)
	{
		Rect rect = new Rect();
		rectF.round(rect);
		ToolTip toolTip = viewHolder.getHighLightToolTip(this);
		viewHolder.mTempHighlightToolTipView = viewHolder.mToolTipFrameLayout.showToolTipForRect(toolTip, rect);
	}

	public void saveHighlightAnnotWithColor(Integer color)
	{
		addHighlightOnSelectedText(color);
		removeCalipers();
	}

	public void setCaliperHandles()
	{
		viewHolder.pdfView.updatePlaceHolder(selectionHelper.x1, selectionHelper.y1, selectionHelper.x2,
				selectionHelper.y2);
	}

	/**
	 * Does nothing with no selection or an empty one. Otherwise the provider stores a HIGHLIGHT
	 * annotation over the selected rects in the given colour.
	 */
	public void addHighlightOnSelectedText(Integer color)
	{
		PDFView.TempSelectionHolder selectionHodler = viewHolder.pdfView.tempSelection;
		if (selectionHodler != null && selectionHodler.rects.size() > 0)
		{
			pageProvider.addHighLightForSelectedText(selectionHodler.rects, AnnotationType.HIGHLIGHT,
					getContext(), color);
		}
	}

	private void  clearScreenLock(){
		locked= false;
		viewHolder.pdfView.unlock();

	}

	private void screenlock(){
		viewHolder.pdfView.lock();
		locked= true;

	}

	
	public Content findHotspot(float x, float y)
	{
		Content content = pageProvider.findHotspot(x, y);
		return content;
	}
	
	@Override
	public int getInPlaceContainerId()
	{
		return viewHolder.getInPlaceContainerId();
	}

	@Override
	public void resetInPlaceContainer()
	{
		viewHolder.resetInPlaceContainer();
	}

	@Override
	public ViewGroup getInPlaceContainerView()
	{
		return viewHolder.getInPlaceContainerView();
	}
	
	/**
	 * Any active in-place player takes the back press. With no player, false lets the caller
	 * handle it.
	 */
	public boolean onBackPressed() 
	{
		boolean backPressedHandled = false;
		if(mPlayerInPlace != null) {
			mPlayerInPlace.onBackPressed();
			backPressedHandled = true;
		}
		return backPressedHandled;
	}
	
	/**
	 * The container is reset even when no player is active.
	 */
	@Override
	public void closePlayer()
	{
		if(mPlayerInPlace != null)
		{
			mPlayerInPlace.close();
			mPlayerInPlace = null;
		}

		resetInPlaceContainer();
	}
	
	/**
	 * The showing flag blocks a second tooltip for the same content. The tooltip sits over the
	 * hotspot rect converted through pageProvider and then to screen coordinates. It is removed
	 * after 7000 ms (7 s), which also clears the flag. Any failure along the way resets the flag,
	 * so a later tap can try again.
	 */
	private void  showGlossary(Content content) {
		if(!content.isToolTipShowing()) {
			try{
				content.setToolTipShowing(true);
				ToolTip toolTip = viewHolder.getGlossaryToolTip(content, this);

				final CustomToolTipView view;
				RectF rectF =  pageProvider.getConvertedHsRectF(content.getHsRect());
				rectF =  viewHolder.pdfView.getScreenRectFromPdfViewRectF(rectF);
				Rect rect = new Rect();
				rectF.round(rect);

				view =  viewHolder.mToolTipFrameLayout.showToolTipForRect(toolTip, rect);
				view.postDelayed(new Runnable() {
					@Override
						public void run() {
							content.setToolTipShowing(false);
							view.remove();
						}
				}, 7000L);
			} catch(Exception e1){
				content.setToolTipShowing(false);
			}
		}
	}
	
	public void onConfigurationChanged(Configuration newConfig)
	{
		if(mPlayerInPlace != null)
		{
			mPlayerInPlace.onConfigurationChanged(newConfig);
		}
	}

	/**
	 * Returns the full display size in pixels from DisplayMetrics, not the container's size.
	 */
	@Override
	public Point getParentSize()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		Point size= new Point(dm.widthPixels,dm.heightPixels);
		return size;
	}
	
	/**
	 * Clearing the hint makes the next doSearch treat any hint as a new search.
	 */
	public void handleSearchBack() {

		setSearchHint(null);
		searchResultArray.clear();
		pageProvider.handleSearchBack();
		viewHolder.searchText.setText("");
		viewHolder.searchBar.setVisibility(View.GONE);

	}

	/**
	 * Lays out the tooltip layer for the current scroll offset and page size before showing
	 * hotspot tooltips. It then draws the page assets and resets the host's swipe counter.
	 */
	public void onPageLoadComplete()
	{
		updateToolTipLayout();

		showInitialToolTips();
		pageProvider.drawTspAssests();    
		pdfFragment.resetSwipeCounter();
	}

	public void updateToolTipLayout()
	{
		PointF pointF      = viewHolder.pdfView.getScrollOffset();
		Point pageOffsets = pageProvider.getSize();
		viewHolder.updateToolTipLayout(pointF,pageOffsets);
	}

	/**
	 * Shows a tooltip for each hotspot that is not a glossary entry and has showInLivePage set,
	 * and marks it as shown. A null list does nothing.
	 */
	private void showInitialToolTips()
	{
		List<Content> hsList = pageProvider.getHotspots();
		if (hsList != null)
		{
			for (Content content : hsList)
			{
				if(!content.getContentType().equals(ContentTypes.GLOSSARY)
						 && content.showInLivePage) {
					showHotspotToolTip(content);
					content.isHsInitialToolTipShown = true;
				}
			}
		}
	}
		
	public void showHotspotToolTip(Content content)
	{
		RectF rectF = pageProvider.getConvertedHsRectF(content.getHsRect());
		rectF =  viewHolder.pdfView.getScreenRectFromPdfViewRectF(rectF);
		Rect rect = new Rect();
		rectF.round(rect);
		viewHolder.showHotspotToolTip(content, rect);
	}

	/**
	 * Reads the selected text first, so a selection must exist. When online, a web view player
	 * with no content is initialized and asked to search that text, and the selection ends. When
	 * offline, only a toast appears and the selection stays.
	 */
	public void webSearch(InPlaceWebView.SearchType type)
	{
		PDFView.TempSelectionHolder selectionHodler = viewHolder.pdfView.tempSelection;
		String str  = selectionHodler.getSelectionText();
		if(DeviceUtils.isConnectivityEnabled(getActivity()))
		{
			mPlayerInPlace = new InPlaceWebView(this);
			mPlayerInPlace.initialize();
			((InPlaceWebView)mPlayerInPlace).search(str,type);
			removeCalipers();
		}
		else
		{
			Toast.makeText(getActivity(),"Please connect to internet and try again",Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Centres the magnifier horizontally on the dragged handle, 5 px above it: a handle at (200,
	 * 300) with a 100 by 60 magnifier puts it at (150, 235). The word shown is the first or last
	 * selected rect, chosen by comparing y1 and y2 to see whether the handles have crossed. Each
	 * rect must be a TextWord for the cast.
	 */
	public void showMagnifier(Magnifier calipPosition)
	{
		List<RectF> rects = viewHolder.pdfView.tempSelection.rects;
		if(rects.size()>0) {
			viewHolder.magnifierLayout.setVisibility(View.VISIBLE);
			int w=viewHolder.magnifierLayout.getWidth();
			int h=viewHolder.magnifierLayout.getHeight();

			if(calipPosition.equals( Magnifier.LEFT))
			{
				float x=viewHolder.lCalip.getX();
				float y=viewHolder.lCalip.getY();
				x=(int)x-(w/2);
				y=(int)y-h-5;
				viewHolder.magnifierLayout.setX((int)x);
				viewHolder.magnifierLayout.setY((int)y);

				if(selectionHelper.y1<=selectionHelper.y2){
					viewHolder.magnifierTextView.setText(((TextWord)rects.get(0)).w);
				}
				else{
					viewHolder.magnifierTextView.setText(((TextWord)rects.get(rects.size()-1)).w);
				}


			}
			else
			{   float x=viewHolder.rCalip.getX();
				float y=viewHolder.rCalip.getY();
				x=(int)x-(w/2);
				y=(int)y-h-5;
				viewHolder.magnifierLayout.setX((int)x);
				viewHolder.magnifierLayout.setY((int)y);

				if(selectionHelper.y1>=selectionHelper.y2){
					viewHolder.magnifierTextView.setText(((TextWord)rects.get(0)).w);
				}
				else{
					viewHolder.magnifierTextView.setText(((TextWord)rects.get(rects.size()-1)).w);
				}



			}
		}
	}

}
