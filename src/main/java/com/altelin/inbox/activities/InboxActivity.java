package com.altelin.inbox.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.altelin.android.constants.BuildName;
import com.altelin.android.constants.Constants;
import com.altelin.android.lib.pojos.DownloadEntry;
import com.altelin.android.lib.pojos.MessageEntry;
import com.altelin.app.alerts.R;
import com.altelin.inbox.InboxManager;
import com.altelin.inbox.InboxSlidingTabLayout;
import com.altelin.inbox.fragments.MessagesFragment;
import com.altelin.lib.AltelinSecureFragmentActivity;
import com.altelin.ui.navigation.NavigationDrawer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class InboxActivity extends AltelinSecureFragmentActivity implements View.OnClickListener, MessagesFragment.IInbox{

	private static final String LOG_TAG =  InboxActivity.class.getSimpleName();
	private ViewPager mMessagesPager;
	private PagerSlidingTabStrip mTabIndicator;
	private MessagePagerAdapter mMessagesAdapter;
	private InboxManager mInboxManager;
	private ContentObserver mMessagesObserver;
	private int mTabCount = 0;
	private TextView messageInfoTv;
	private TextView noMessagesInfoTv;
	private ContentObserver mDownloadsObserver;
	private boolean isAssessment = false;
	private AtomicBoolean hasDownloadsStatusChanged = new AtomicBoolean(false);
	private AtomicBoolean mSynchronizerThreadRunning = new AtomicBoolean(false);
	private NavigationDrawer navigationDrawerHandler;

	public enum MessageType {

		ASSESSMENT,CONTENT,NOTIFICATION,REPORTS;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inbox_pager_activity); 
		mInboxManager = new InboxManager(this);
		initialize();
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
			ProgressDialog pd;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pd=ProgressDialog.show(InboxActivity.this, null, "Loading Inbox...");
			}
			@Override
			protected Void doInBackground(Void... params) {
				mInboxManager. syncMessagesDetailsWithDownloadDetails();
				return null;
			}
			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				pd.dismiss();
			}
		};
		asyncTask.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		createDataObservers();
		syncMessages();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unRegisterObservers();
	}

	private void unRegisterObservers(){
		if(mDownloadsObserver != null){
			getContentResolver().unregisterContentObserver(mDownloadsObserver);
		}

		if(mMessagesObserver != null){
			getContentResolver().unregisterContentObserver(mMessagesObserver);
		}		
	}

	private Thread createSynchronizationThread(){
		Thread thread=new Thread(new Runnable() {

			@Override
			public void run() {

				do{
					while(hasDownloadsStatusChanged.get()){
						hasDownloadsStatusChanged.set(false);
						InboxActivity.this.getInboxManager().updateMessagesInDB(InboxActivity.this.getAllDownloadingEntries());
					}

					mSynchronizerThreadRunning.set(false);
				}while(hasDownloadsStatusChanged.get() && mSynchronizerThreadRunning.compareAndSet(false, true));
			}
		});
		return thread;
	}

	private void createDataObservers(){
		if(mDownloadsObserver == null){
			mDownloadsObserver = new ContentObserver(new Handler()){
				@Override
				public void onChange(boolean selfChange) {
					super.onChange(selfChange);

					if(!hasDownloadsStatusChanged.get()){
						hasDownloadsStatusChanged.set(true);
					}

					if(mSynchronizerThreadRunning.compareAndSet(false, true)){
						createSynchronizationThread().start();
					}
				}
			};
		}

		if(mMessagesObserver == null){
			mMessagesObserver = new ContentObserver(new Handler()){
				@Override
				public void onChange(boolean selfChange) {
					super.onChange(selfChange);
					int i = mMessagesPager.getCurrentItem();
					reloadFragment(i);
				}
			};
		}

		getContentResolver().registerContentObserver(MessageEntry.CONTENT_URI, true, mMessagesObserver);

		getContentResolver().registerContentObserver(DownloadEntry.CONTENT_URI, true, mDownloadsObserver);
	}

	public void syncMessages(){
		Intent importantSyncIntent = new Intent("com.b2c.cengage.com.altelin.data.sync.important");
		importantSyncIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		importantSyncIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		sendBroadcast(importantSyncIntent);
		/**
		 * After sync important message, sync all the active apps.
		 */
		Intent appsUpdatedIntent = new Intent("com.b2c.cengage.com.altelin.android.apps.updated");
		appsUpdatedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		appsUpdatedIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		sendBroadcast(appsUpdatedIntent);
	}

	private void initialize(){
		mMessagesPager = (ViewPager)findViewById(R.id.mesages_pager);

		isAssessment = getIntent().getBooleanExtra("ASSESSMENTS", false);

		if(isAssessment){
			mTabCount = 1;
		} else{
			mTabCount = 2;
		}


		View pagerBackGroundView = findViewById(R.id.layout_tabstrip);
		pagerBackGroundView.setBackgroundColor(Color.parseColor("#00a9e0"));

		mTabIndicator = (PagerSlidingTabStrip)findViewById(R.id.message_type_pager_indicator);
		mMessagesAdapter = new MessagePagerAdapter(getSupportFragmentManager());
		mMessagesPager.setAdapter(mMessagesAdapter);

		mTabIndicator.setAllCaps(false);
		mTabIndicator.setTextSize(16);
		mTabIndicator.setTextColor(Color.parseColor("#00a9e0"));
		mTabIndicator.setIndicatorHeight(5); 
		mTabIndicator.setIndicatorColor(Color.WHITE);
		mTabIndicator.setDividerColor(Color.parseColor("#00000000"));
		mTabIndicator.setViewPager(mMessagesPager);
		mMessagesPager.setOffscreenPageLimit(2);

		ImageView prevButton = (ImageView)findViewById(R.id.prevBtn);
		ImageView nextButton = (ImageView)findViewById(R.id.nextBtn);

		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		messageInfoTv = (TextView)findViewById(R.id.msg_count_info);
		noMessagesInfoTv = (TextView)findViewById(R.id.no_messages);

		mTabIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				reloadFragment(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});



	}

	public static void drawActionBar(Activity activity, boolean isAssessment) {
		android.app.ActionBar actionBar = activity.getActionBar();
		actionBar.setCustomView(R.layout.inbox_actionbar_layout);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(Color.parseColor("#00a9e0"));
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setStroke(0, Color.parseColor("#003865"));

		actionBar.setBackgroundDrawable(drawable);

		RelativeLayout actionBarLayout = (RelativeLayout) activity.findViewById(R.id.actionBarBaground);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			actionBarLayout.setBackground(drawable);
		} else {
			actionBarLayout.setBackgroundDrawable(drawable);
		}
		
		com.altelin.ignitor.views.TextView textView = (com.altelin.ignitor.views.TextView) activity.findViewById(R.id.actionBarTitle);

		if(isAssessment){
			textView.setText("My Assessments");
		} else{
			textView.setText("My Messages");
		}
		
		if(Constants.BUILD_NAME == BuildName.GT){
			textView.setTextColor(Color.parseColor("#b6b6b6"));
		}
		
		textView.setFont_Roboto_Regular(activity);
	}

	private void handleHomeButtonClick(){
		finish();
	}

	private void reloadFragment(int position){
		MessagesFragment mf = ((MessagesFragment)mMessagesAdapter.getItem(position));
		mf.reload();
	}

	private void initSideDrawer(){

		navigationDrawerHandler = new NavigationDrawer(this, Constants.NAVIGATION_MENU_ITEMS);
		navigationDrawerHandler.initialize(R.id.drawer_layout, R.id.left_drawer);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public InboxManager getInboxManager() {
		return mInboxManager;
	}

	@Override
	public void updateTabsText(int msgCount) {

		List<Fragment> fragments = mMessagesAdapter.getItemsList();
		int currentPosition = mMessagesPager.getCurrentItem();
		int totalMsgCountInfo = 0;
		for(int i=0; i< fragments.size();i++){
			String tabTitle = ((MessagesFragment)fragments.get(i)).getTitle();
			int msgCountInfo = ((MessagesFragment)fragments.get(i)).getUnreadMsgCount();
			totalMsgCountInfo += msgCountInfo;
			SharedPreferences preferences = getSharedPreferences("UNREAD_MESSAGES", MODE_PRIVATE);
			SharedPreferences.Editor prefEditor;
			prefEditor = preferences.edit();
			if(isAssessment){
				prefEditor.putInt("UNREAD_ASSESSMENT_MESSAGES_COUNT", totalMsgCountInfo);
				prefEditor.commit();	            
			}else{
				prefEditor.putInt("UNREAD_MESSAGES_COUNT", totalMsgCountInfo);
				prefEditor.commit();
			}
			((InboxSlidingTabLayout)mTabIndicator).updateTabText(tabTitle, i, currentPosition, msgCountInfo);
		}
	}

	@Override
	public void updatePaginationInfo() {

		int position = mMessagesPager.getCurrentItem();
		MessagesFragment fragment = (MessagesFragment)mMessagesAdapter.getItem(position);

		if(fragment != null){
			String messageCountInfo = fragment.getMessageCountInfo();
			messageInfoTv.setText(messageCountInfo);
			boolean enableRightButton = fragment.enableRightNavigation();
			boolean enableLeftButton = fragment.enableLeftNavigation();

			refreshButton(R.id.nextBtn, enableRightButton);
			refreshButton(R.id.prevBtn, enableLeftButton);

			int msgCount = fragment.getTotalMessageCount();

			if(msgCount > 0){
				noMessagesInfoTv.setVisibility(View.GONE);
			}else{
				noMessagesInfoTv.setVisibility(View.VISIBLE);
			}

		}
	}

	public void refreshButton(int id,boolean isEnable){
		final ImageView btn = (ImageView)findViewById(id);

		if(isEnable){

			if(id == R.id.nextBtn){
				btn.setImageResource(R.drawable.next_arrow);
			}else{
				btn.setImageResource(R.drawable.previous_arrow);
			}

			btn.setClickable(true);

		}else{

			if(id == R.id.nextBtn){
				btn.setImageResource(R.drawable.next_arrow_disable);
			}else{
				btn.setImageResource(R.drawable.previous_arrow_disable);
			}

			btn.setClickable(false);
		}

	}


	@Override
	public void onClick(View v) {  

		int position = mMessagesPager.getCurrentItem();
		MessagesFragment fragment = (MessagesFragment)mMessagesAdapter.getItem(position);

		if(v.getId() == R.id.prevBtn){
			fragment.showPrevMessages();
		}else if(v.getId() == R.id.nextBtn){
			fragment.showNextMessages();
		}

	}

	private class MessagePagerAdapter extends FragmentPagerAdapter{

		List<Fragment> list = new ArrayList<Fragment>();
		public MessagePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {

			Fragment fragment = null;

			if(isAssessment){

				if(i < list.size()){
					fragment = list.get(i);
				}else{
					fragment = MessagesFragment.create(MessageType.ASSESSMENT);
				}

			}else{

				switch(i){

				case 0:
					if(i < list.size()){
						fragment = list.get(i);
					}else{
						fragment = MessagesFragment.create(MessageType.CONTENT);
					}

					break;

				case 1:

					if(i < list.size()){
						fragment = list.get(i);
					}else{
						fragment = MessagesFragment.create(MessageType.NOTIFICATION);
					}

					break;

				case 2:

					if(i < list.size()){
						fragment = list.get(i);
					}else{
						fragment = MessagesFragment.create(MessageType.REPORTS);
					}

					break;

				}
			}

			if(fragment != null && !list.contains(fragment)){
				list.add(fragment);
			}

			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {

			String pageTitle = "";
			if(isAssessment){
				pageTitle = "Assessment ";
			}else{
				switch(position){

				case 0:
					pageTitle = "Content ";
					break;

				case 1:

					pageTitle = "Notifications ";
					break;

				case 2:

					pageTitle = "Reports ";
					break;

				}
			}

			return pageTitle;
		}

		@Override
		public int getCount() {
			return mTabCount;
		}

		public List<Fragment> getItemsList(){
			return list;
		}
	}

	public HashSet<MessageEntry> getAllDownloadingEntries(){
		List<Fragment> fragments = mMessagesAdapter.getItemsList();
		HashSet<MessageEntry> set = new HashSet<MessageEntry>();
		for(int i=0; i< fragments.size(); i++){
			set.addAll(((MessagesFragment)fragments.get(i)).getDownloadingEntries());
		}
		return set;
	}
}
