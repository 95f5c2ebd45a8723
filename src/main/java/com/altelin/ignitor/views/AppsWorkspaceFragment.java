package com.altelin.ignitor.views;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The apps of the workspace (AppsWorkspaceActivity) as a grid: each app's icon and name; a tap
 * starts the app.
 */
public class AppsWorkspaceFragment extends Fragment {

	private static final String KEY_PACKAGE_NAMES = "PACKAGE_NAMES";

	public static AppsWorkspaceFragment newInstance(Vector<String> packageNames) {
		Bundle args = new Bundle();
		args.putStringArrayList(KEY_PACKAGE_NAMES, new ArrayList<String>(packageNames));
		AppsWorkspaceFragment fragment = new AppsWorkspaceFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Context context = inflater.getContext();
		final List<String> packages = getArguments().getStringArrayList(KEY_PACKAGE_NAMES);
		GridView grid = new GridView(context);
		grid.setNumColumns(GridView.AUTO_FIT);
		grid.setColumnWidth((int) (96 * context.getResources().getDisplayMetrics().density));
		grid.setAdapter(new AppsAdapter(context, packages));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent launch = context.getPackageManager().getLaunchIntentForPackage(packages.get(position));
				if (launch != null) {
					startActivity(launch);
				}
			}
		});
		return grid;
	}

	private static class AppsAdapter extends BaseAdapter {
		private final Context context;
		private final List<String> packages;

		AppsAdapter(Context context, List<String> packages) {
			this.context = context;
			this.packages = packages;
		}

		@Override
		public int getCount() {
			return packages.size();
		}

		@Override
		public Object getItem(int position) {
			return packages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView label = convertView != null ? (TextView) convertView : new TextView(context);
			label.setGravity(Gravity.CENTER_HORIZONTAL);
			PackageManager pm = context.getPackageManager();
			String packageName = packages.get(position);
			try {
				ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
				label.setText(pm.getApplicationLabel(info));
				label.setCompoundDrawablesWithIntrinsicBounds(null, pm.getApplicationIcon(info), null, null);
			} catch (PackageManager.NameNotFoundException e) {
				label.setText(packageName);
				label.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			return label;
		}
	}
}
