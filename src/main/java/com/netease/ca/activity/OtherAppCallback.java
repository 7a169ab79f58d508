/*
 * Handles the outcome of the app-list task for OtherAppActivity. Both callbacks dismiss the
 * loading dialog and unregister the activity's loadListener. On a result of 1, recommend.xml in
 * the recommend folder is parsed with SAX, and activity.appList is rebuilt as one-entry maps under
 * the key "app", leaving out this app's own package. Icon files of entries in oldRecommendData
 * whose icon no longer appears in the new data are then deleted, but only inside that folder. The
 * adapter is refreshed last.
 */
package com.netease.ca.activity;

import com.netease.ca.account.AccountManager;
import com.netease.ca.account.TaskListener;
import com.netease.ca.app.CaApp;
import com.netease.ca.log.Logger;
import com.netease.ca.contact.model.ContactSnapshot;
import com.netease.ca.transaction.AppListXmlHandler;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

final class OtherAppCallback extends TaskListener
{
	private OtherAppActivity activity;

	OtherAppCallback(OtherAppActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onAppListFailed()
	{
		this.activity.loadingDialog.dismiss();
		AccountManager.getInstance().removeListener(this.activity.loadListener);
	}

	@Override
	public final void onAppList(Object data)
	{
		this.activity.loadingDialog.dismiss();
		AccountManager.getInstance().removeListener(this.activity.loadListener);
		// data must be an Integer; any value other than 1 leaves the list and files untouched and
		// the adapter is not notified.
		if(((Integer) data).intValue() == 1)
		{
			try
			{
				File recommendFile = new File(
						new StringBuilder(String.valueOf(CaApp.getInstance().getRecommendPath())).append(
								"recommend.xml").toString());
				// If the file is missing, nothing is parsed or cleared, but the adapter is still
				// notified.
				if(recommendFile.exists())
				{
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					AppListXmlHandler atx = new AppListXmlHandler();
					sp.parse(recommendFile, atx);
					this.activity.recommendData = atx.getResult();
					// Parsing happens before this clear, so a parse failure leaves the previous
					// appList in place.
					this.activity.appList.clear();
					// Entries whose package name is this app's are left out.
					for(ContactSnapshot app : (List<ContactSnapshot>) this.activity.recommendData.apps)
					{
						if(!app.packageName.equalsIgnoreCase(this.activity.getPackageName()))
						{
							Map<String, ContactSnapshot> dataMap = new HashMap<String, ContactSnapshot>();
							dataMap.put("app", app);
							this.activity.appList.add(dataMap);
						}
					}

					// Icons are matched case-insensitively against all new entries, including this
					// app's own. The inner loop reaching size means no match: with old icons a.png
					// and b.png and new icon a.png, only b.png is deleted.
					if(this.activity.oldRecommendData != null)
					{
						for(ContactSnapshot oldApp : (List<ContactSnapshot>) this.activity.oldRecommendData.apps)
						{
							int i = 0;
							for(; i < this.activity.recommendData.apps.size(); i++)
							{
								ContactSnapshot newApp = (ContactSnapshot) this.activity.recommendData.apps.get(i);
								if(oldApp.icon.equalsIgnoreCase(newApp.icon))
								{
									break;
								}
							}

							if(i == this.activity.recommendData.apps.size()) // 删除文件
							{
								String recommendPath = String.valueOf(CaApp.getInstance().getRecommendPath());
								File f = new File(
										new StringBuilder(recommendPath)
												.append(oldApp.icon).toString());
								// Deletion is allowed only when the file's canonical path lies
								// under the folder, so an icon name that resolves outside it
								// through ".." is skipped.
								if(isInsideFolder(recommendPath, f) && f.exists())
								{
									f.delete();
								}
							}
						}
					}
				}
			}
			catch(Exception exception)
			{
				// Any failure, including an IOException from isInsideFolder, is only logged, and
				// execution continues to the adapter refresh.
				Logger.debug("OtherAppActivity", new StringBuilder("parse other app xml err = ").append(
						exception.getMessage()).toString());
			}
			this.activity.adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Canonicalises the folder, with an empty string meaning the current directory, and adds a
	 * trailing separator. This stops "/a/rec" from matching "/a/rec2/x": the base "/a/rec/" is not
	 * a prefix of it.
	 */
	private static boolean isInsideFolder(String folder, File file) throws IOException
	{
		String basePath = new File(folder.length() == 0 ? "." : folder).getCanonicalPath();
		if(!basePath.endsWith(File.separator))
		{
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}
}
