/*
 * Screen of recommended apps. setupActivity first fills the list from the saved recommend.xml,
 * parsed with SAX, leaving out this app's own package. It then shows a loading dialog, registers
 * loadListener and asks AccountManager to load apps from the saved list's version. The adapter's
 * view holder reads the same appList as the click handler. Tapping a row opens the app's url with
 * an ACTION_VIEW intent.
 */
package com.netease.ca.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.netease.ca.R;
import com.netease.ca.account.AccountManager;
import com.netease.ca.account.TaskListener;
import com.netease.ca.app.CaApp;
import com.netease.ca.contact.model.ContactGroup;
import com.netease.ca.contact.model.ContactSnapshot;
import com.netease.ca.log.Logger;
import com.netease.ca.transaction.AppListXmlHandler;
import com.netease.ca.view.ContactRowAdapter;
import com.netease.ca.view.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

/**
 * 精品推荐: the recommended apps of the saved list, replaced by a newer list when the server has one.
 */
public class OtherAppActivity extends BaseActivity implements OnItemClickListener {
	LoadingDialog loadingDialog;
	ContactGroup recommendData;
	/**
	 * Stays null when no saved file exists or when parsing throws before a result is taken.
	 */
	ContactGroup oldRecommendData;
	/** One map a row: "app" gives the ContactSnapshot of the app. */
	List appList = new ArrayList();
	ContactRowAdapter adapter;
	TaskListener loadListener = new OtherAppCallback(this);

	@Override
	public final void setupActivity() {
		super.setupActivity();
		setContentView(R.layout.other_app);
		File saved = new File(CaApp.getInstance().getRecommendPath() + "recommend.xml");
		if (saved.exists()) {
			try {
				AppListXmlHandler handler = new AppListXmlHandler();
				SAXParserFactory.newInstance().newSAXParser().parse(saved, handler);
				oldRecommendData = handler.getResult();
				// Each parsed entry becomes one row map under the key "app".
				for (Object app : oldRecommendData.apps) {
					// as the list the server sends: this app is not recommended to itself
					if (((ContactSnapshot) app).packageName.equalsIgnoreCase(getPackageName())) {
						continue;
					}
					Map<String, Object> row = new HashMap<String, Object>();
					row.put("app", app);
					appList.add(row);
				}
			} catch (Exception e) {
				// A parse failure is only logged; rows added before it stay, and the load below
				// still runs.
				Logger.error("OtherAppActivity", "parse saved app list err = " + e.getMessage());
			}
		}
		// The adapter, the view holder and the click handler all use the same appList.
		adapter = new ContactRowAdapter(new AppListViewHolder(this, this, appList), R.layout.other_app_row);
		ListView list = (ListView) findViewById(R.id.app_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);

		loadingDialog = new LoadingDialog(this);
		loadingDialog.setTitle(R.string.please_wait);
		loadingDialog.setMessage(getString(R.string.loading_apps));
		loadingDialog.show();
		AccountManager.getInstance().addListener(loadListener);
		// With no saved list the request is made with version 0.
		AccountManager.getInstance().startLoadApps(oldRecommendData == null ? 0 : oldRecommendData.version);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row's position indexes appList directly, and the app's url is opened with
		// Intent.ACTION_VIEW.
		ContactSnapshot app = (ContactSnapshot) ((Map) appList.get(position)).get("app");
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.url)));
	}
}
