/*
 * Receives AccountManager task events for SyncActivity and updates its views. A successful login
 * starts a count, and onCount fills in the local and online totals. It stores each total as an
 * Integer tag that later progress events adjust. Download, upload and merge progress each branch
 * on the phase code in counts.added: read and write change the step text, process shows a count,
 * and 14 ends the run. Ending the run removes syncListener, disconnects, shows the result panel,
 * makes the contacts link clickable and calls endSync. Failure events unregister and disconnect,
 * and the sync failures also swap in the load panel.
 */
package com.netease.ca.activity;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.ca.R;
import com.netease.ca.app.AppConfig;
import com.netease.ca.transaction.ContactCounts;
import com.netease.ca.account.AccountManager;
import com.netease.ca.account.TaskListener;
import com.netease.ca.log.Logger;

final class SyncCallback extends TaskListener {
	/**
	 * Every view lookup and every shared field this callback touches goes through this activity:
	 * progressDialog, alertDialog, spinnerAnimation, syncedCount, contactCount and syncListener.
	 */
	private SyncActivity activity = null;

	SyncCallback(SyncActivity acti) {
		activity = acti;
	}

	/**
	 * 获取失败时关闭等待框并提示；
	 */
	@Override
	public final void onLoginFailed(int code) {
		// Unregisters the activity's syncListener and closes the progress dialog. Unlike
		// onCountFailed, it does not call disconnect.
		AccountManager.getInstance().removeListener(activity.syncListener);
		activity.progressDialog.dismiss();
		Toast.makeText(activity, "获取邮箱联系人失败", Toast.LENGTH_LONG).show();
	}

	/**
	 * 收到联系人数量后显示本地与在线的数量；
	 */
	@Override
	public final void onCount(Object count) {
		AccountManager.getInstance().removeListener(activity.syncListener);
		// The online count arrives as an Object and is cast to Integer. A value of another type
		// throws ClassCastException, and a null throws NullPointerException on unboxing.
		activity.syncedCount = (Integer) count;
		// The local total is counted from raw contacts for the configured default sync account
		// name and type.
		activity.contactCount = AccountManager.getInstance().countRawContacts(
				AppConfig.getDefaultSyncAccount(),
				AppConfig.getDefaultSyncAccountType());
		activity.progressDialog.dismiss();
		TextView tv1 = (TextView) activity.findViewById(R.id.totalCount);
		tv1.setText(Integer.toString(activity.contactCount));
		// The Integer tag is the running value that phase_write and merge handlers read back with
		// (Integer) getTag() and adjust. If onCount has not run first, the tag is null and
		// unboxing throws NullPointerException.
		tv1.setTag(activity.contactCount);
		tv1.setVisibility(View.VISIBLE);
		TextView tv2 = (TextView) activity.findViewById(R.id.totolTitle);
		tv2.setVisibility(View.VISIBLE);
		TextView tv3 = (TextView) activity.findViewById(R.id.syncedCount);
		tv3.setText(Integer.toString(activity.syncedCount));
		tv3.setTag(activity.syncedCount);
		tv3.setVisibility(View.VISIBLE);
		TextView tv4 = (TextView) activity.findViewById(R.id.syncedTitle);
		tv4.setVisibility(View.VISIBLE);
		Button btn = (Button) activity.findViewById(R.id.sync_submit);
		// This callback enables the submit button only after both counts are on screen.
		btn.setEnabled(true);
	}

	@Override
	public final void onInitDone() {
		Toast.makeText(activity, "初始化成功", Toast.LENGTH_LONG).show();
	}

	@Override
	public final void onLoggedIn() {
		// Login success starts the online count with the stored password; its result comes back
		// through onCount or onCountFailed.
		AccountManager.getInstance().startCount(
				AppConfig.getPassword());
	}

	/**
	 * 下载进度回调；
	 */
	@Override
	public final void onDownloadProgress(Object update) {
		// ContactCounts fields carry more than their names say. added holds the phase code (3
		// read, 4 write, 6 process, 14 done), deleted holds the number shown in the message, and
		// failed holds the amount by which a counter tag changes.
		ContactCounts counts = (ContactCounts) update;

		if (counts.added == 3) { // phase_read
			TextView tv = (TextView) activity
					.findViewById(R.id.step_instroduction);
			tv.setText(R.string.merge_token_down_read_des_text);
			TextView dt = (TextView) activity
					.findViewById(R.id.positive_introduction);

			String totolStr = activity.getResources().getString(
					R.string.merge_introduction_down_read_text, counts.deleted);// 添加联系人字体颜色变化
			SpannableString spStr = new SpannableString(totolStr);
			// Colors the text between the first and the last space. For example, with "共 25 个",
			// indexOf gives 1, so the start is 2, and lastIndexOf gives 4, so the span covers
			// "25". The formatted string needs at least two spaces; otherwise the end falls before
			// the start and setSpan throws.
			spStr.setSpan(new ForegroundColorSpan(0xff449f11),
					totolStr.indexOf(' ') + 1, totolStr.lastIndexOf(' '),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			dt.setText(spStr);

			Logger.error("SyncActivity", "download " + "phase_read " + counts.deleted);
		} else if (counts.added == 4) { // phase_write
			TextView tv = (TextView) activity
					.findViewById(R.id.step_instroduction);
			tv.setText(R.string.merge_token_down_write_des_text);

			TextView dt = (TextView) activity
					.findViewById(R.id.positive_introduction);

			String rdStr = activity.getResources().getString(
					R.string.merge_introduction_down_write_text, counts.deleted);// 添加联系人字体颜色变化
			SpannableString spStr1 = new SpannableString(rdStr);
			spStr1.setSpan(new ForegroundColorSpan(0xff449f11),
					rdStr.indexOf(' ') + 1, rdStr.lastIndexOf(' '),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			dt.setText(spStr1);

			TextView tv2 = (TextView) activity.findViewById(R.id.totalCount);
			// Subtracts failed from the local total tag and floors the result at zero. For
			// example, a tag of 120 with failed 5 gives 115, and failed 130 gives -10, clamped to
			// 0. Text and tag are both rewritten, so the next phase_write subtracts from the new
			// value.
			int count = ((Integer) tv2.getTag()) - counts.failed;
			count = count < 0 ? 0 : count;
			tv2.setText(new StringBuilder().append(count).toString());
			tv2.setTag(count);
			Logger.error("SyncActivity", "download " + "phase_write " + counts.deleted);
		} else if (counts.added == 6) { // phase_process
			// With a zero count the process phase also swaps the total phase icon, recolors the
			// count and changes the step text. With a nonzero count only the number and the
			// message change.
			if (counts.deleted == 0) {
				ImageView img = (ImageView) activity
						.findViewById(R.id.sync_totol_phase_icon);
				img.setImageResource(R.drawable.result_icon);

				TextView tv2 = (TextView) activity.findViewById(R.id.totalCount);
				tv2.setTextColor(activity.getResources().getColor(
						R.color.local_sync_result_tv_color));
				// Only the text changes here; the tag keeps whatever value phase_write last
				// stored.
				tv2.setText(new StringBuilder().append(counts.deleted)
						.toString());

				TextView tv = (TextView) activity.findViewById(R.id.step_instroduction);
				tv.setText(R.string.merge_token_over_des_text);

				TextView dt = (TextView) activity
						.findViewById(R.id.positive_introduction);

				String text = activity.getResources().getString(
						R.string.merge_introduction_over_text, counts.deleted);// 添加联系人字体颜色变化
				SpannableString spStr = new SpannableString(text);
				spStr.setSpan(new ForegroundColorSpan(0xff449f11),
						text.indexOf(' ') + 1, text.lastIndexOf(' '),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				dt.setText(spStr);
			} else {
				TextView tv2 = (TextView) activity.findViewById(R.id.totalCount);
				tv2.setText(new StringBuilder().append(counts.deleted)
						.toString());

				TextView dt = (TextView) activity
						.findViewById(R.id.positive_introduction);

				String text = activity.getResources().getString(
						R.string.merge_introduction_over_text, counts.deleted);// 添加联系人字体颜色变化
				SpannableString spStr = new SpannableString(text);
				spStr.setSpan(new ForegroundColorSpan(0xff449f11),
						text.indexOf(' ') + 1, text.lastIndexOf(' '),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				dt.setText(spStr);
			}
			Logger.error("SyncActivity", "download " + "phase_process " + counts.deleted);
		} else if (counts.added == 14) { // 全部完成
			// The finish code unregisters syncListener and disconnects before rebuilding the
			// screen.
			AccountManager.getInstance().removeListener(activity.syncListener);
			AccountManager.getInstance().disconnect();
			// Guards both a dialog that was never created and one already closed.
			if (activity.alertDialog != null && activity.alertDialog.isShowing()) {
				activity.alertDialog.dismiss();
			}
			LinearLayout layout = (LinearLayout) activity
					.findViewById(R.id.sync_result_console);
			layout.setVisibility(View.GONE);
			LinearLayout layout2 = (LinearLayout) activity
					.findViewById(R.id.sync_done_result);
			layout2.setVisibility(View.VISIBLE);
			TextView result = (TextView) activity
					.findViewById(R.id.sync_result_info);
			String text = activity.getResources().getString(
					R.string.sync_result_online_des, activity.syncedCount);// 添加联系人字体颜色变化
			SpannableString spStr = new SpannableString(text);
			spStr.setSpan(new ForegroundColorSpan(0xff449f11),
					text.indexOf(' ') + 1, text.lastIndexOf(' '),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			result.setText(spStr);
			// The animation is stopped only if it is still running.
			if (activity.spinnerAnimation.isRunning()) {
				activity.spinnerAnimation.stop();
			}
			ImageView img2 = (ImageView) activity
					.findViewById(R.id.sync_done_result_ind);
			img2.setImageDrawable(activity.getResources().getDrawable(
					R.drawable.sync_over_face));
			ImageView totalImg = (ImageView) activity.findViewById(R.id.sync_totol_phase_icon);
			totalImg.setVisibility(View.GONE);
			ImageView addImg = (ImageView) activity.findViewById(R.id.sync_added_phase_icon);
			addImg.setVisibility(View.GONE);
			TextView totalTv = (TextView) activity.findViewById(R.id.totalCount);
			// After a download, the local total view shows the online count.
			totalTv.setText(Integer.toString(activity.syncedCount));
			
			// 添加span给联系人添加span
			TextView gotoContacts = (TextView) activity
					.findViewById(R.id.goto_contacts);
			// The cast needs the view's text to be a plain String. The span covers characters 5 to
			// 12 with the end excluded, so the text must be at least 12 characters long or setSpan
			// throws.
			String c_str = (String) gotoContacts.getText();
			SpannableString sp = new SpannableString(c_str);
			ClickableSpan cs = new DownloadContactsSpan(this);
			sp.setSpan(cs, 5, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ForegroundColorSpan forS = new ForegroundColorSpan(0xff06589f);
			sp.setSpan(forS, 5, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			gotoContacts.setText(sp);
			// LinkMovementMethod is what routes taps to the ClickableSpan; without it, touching
			// the link does nothing.
			gotoContacts.setMovementMethod(LinkMovementMethod.getInstance());

			// 开启定时器
			activity.endSync();
		}
	}

	/**
	 * 上传进度回调；
	 */
	@Override
	public final void onUploadProgress(Object adds) {
		// Upload mirror of onDownloadProgress; the phase codes match but counts apply to syncedCount
		// instead of totalCount.
		ContactCounts counts = (ContactCounts) adds;
		if (counts.added == 3) { // phase_read
			TextView tv = (TextView) activity
					.findViewById(R.id.step_instroduction);
			tv.setText(R.string.merge_token_down_read_des_text);
			TextView dt = (TextView) activity
					.findViewById(R.id.positive_introduction);

			String upread = activity.getResources().getString(
					R.string.merge_introduction_down_read_text, counts.deleted);// 添加联系人字体颜色变化
			SpannableString spStr1 = new SpannableString(upread);
			spStr1.setSpan(new ForegroundColorSpan(0xff449f11), upread.indexOf(' ') + 1,
					upread.lastIndexOf(' '),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			dt.setText(spStr1);

			Logger.error("SyncActivity", "upload " + "phase_read " + counts.deleted);
		} else if (counts.added == 4) { // phase_write
			TextView tv = (TextView) activity
					.findViewById(R.id.step_instroduction);
			tv.setText(R.string.merge_token_down_write_des_text);
			TextView dt = (TextView) activity
					.findViewById(R.id.positive_introduction);

			String upwrite = activity.getResources().getString(
					R.string.merge_introduction_down_write_text, counts.deleted);// 添加联系人字体颜色变化
			SpannableString spStr1 = new SpannableString(upwrite);
			spStr1.setSpan(new ForegroundColorSpan(0xff449f11), upwrite.indexOf(' ') + 1,
					upwrite.lastIndexOf(' '),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			dt.setText(spStr1);

			TextView tv2 = (TextView) activity.findViewById(R.id.syncedCount);
			// Upload phase_write applies the same clamped subtraction as download, but to the
			// syncedCount tag. For example, a tag of 8 with failed 3 gives 5.
			int count = ((Integer) tv2.getTag()) - counts.failed;
			count = count < 0 ? 0 : count;
			tv2.setText(new StringBuilder().append(count).toString());
			tv2.setTag(count);
			Logger.error("SyncActivity", "upload " + "phase_write " + counts.deleted);
		} else if (counts.added == 6) { // phase_process
			// A zero count swaps the added phase icon rather than the total one, and changes the
			// step text.
			if (counts.deleted == 0) {
				ImageView img = (ImageView) activity
						.findViewById(R.id.sync_added_phase_icon);
				img.setImageResource(R.drawable.result_icon);
				TextView tv2 = (TextView) activity.findViewById(R.id.syncedCount);
				tv2.setTextColor(activity.getResources().getColor(
						R.color.local_sync_result_tv_color));
				// The tag is not updated here, so later adjustments start from the phase_write
				// value.
				tv2.setText(new StringBuilder().append(counts.deleted).toString());

				TextView tv = (TextView) activity.findViewById(R.id.step_instroduction);
				tv.setText(R.string.merge_token_over_des_text);
				TextView dt = (TextView) activity
						.findViewById(R.id.positive_introduction);
				
				String text = activity.getResources().getString(
						R.string.merge_introduction_over_text, counts.deleted);// 添加联系人字体颜色变化
				SpannableString spStr = new SpannableString(text);
				spStr.setSpan(new ForegroundColorSpan(0xff449f11),
						text.indexOf(' ') + 1, text.lastIndexOf(' '),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				dt.setText(spStr);
			} else {
				TextView tv2 = (TextView) activity.findViewById(R.id.syncedCount);
				tv2.setText(new StringBuilder().append(counts.deleted).toString());

				TextView dt = (TextView) activity
						.findViewById(R.id.positive_introduction);

				String upprocess = activity.getResources().getString(
						R.string.merge_introduction_over_text, counts.deleted);// 添加联系人字体颜色变化
				SpannableString spStr1 = new SpannableString(upprocess);
				spStr1.setSpan(new ForegroundColorSpan(0xff449f11), upprocess.indexOf(' ') + 1,
						upprocess.lastIndexOf(' '),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				dt.setText(spStr1);
			}
			Logger.error("SyncActivity", "upload " + "phase_process " + counts.deleted);
		} else if (counts.added == 14) { // 全部完成
			// Here disconnect runs before the listener is removed, the reverse of the download and
			// merge finish code.
			AccountManager.getInstance().disconnect();

			AccountManager.getInstance().removeListener(activity.syncListener);

			if (activity.alertDialog != null && activity.alertDialog.isShowing()) {
				activity.alertDialog.dismiss();
			}
			LinearLayout layout = (LinearLayout) activity
					.findViewById(R.id.sync_result_console);
			layout.setVisibility(View.GONE);
			LinearLayout layout2 = (LinearLayout) activity
					.findViewById(R.id.sync_done_result);
			layout2.setVisibility(View.VISIBLE);

			TextView result = (TextView) activity
					.findViewById(R.id.sync_result_info);
			String text = activity.getResources().getString(
					R.string.sync_result_online_des, activity.contactCount);// 添加联系人字体颜色变化
			SpannableString spStr = new SpannableString(text);
			spStr.setSpan(new ForegroundColorSpan(0xff449f11),
					text.indexOf(' ') + 1, text.lastIndexOf(' '),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			result.setText(spStr);

			if (activity.spinnerAnimation.isRunning()) {
				activity.spinnerAnimation.stop();
			}

			ImageView img2 = (ImageView) activity
					.findViewById(R.id.sync_done_result_ind);
			img2.setImageDrawable(activity.getResources().getDrawable(
					R.drawable.cloud_sync_over_coript));
			ImageView totalImg = (ImageView) activity.findViewById(R.id.sync_totol_phase_icon);
			totalImg.setVisibility(View.GONE);
			ImageView addImg = (ImageView) activity.findViewById(R.id.sync_added_phase_icon);
			addImg.setVisibility(View.GONE);
			TextView totalTv = (TextView) activity.findViewById(R.id.syncedCount);
			// After an upload, the online count view shows the local total.
			totalTv.setText(Integer.toString(activity.contactCount));

			// 添加span给联系人添加span
			TextView gotoContacts = (TextView) activity
					.findViewById(R.id.goto_contacts);
			String c_str = (String) gotoContacts.getText();
			SpannableString sp = new SpannableString(c_str);
			// Same fixed 5–12 span and String cast rules as the download link; the span object is
			// given this callback.
			ClickableSpan cs = new UploadContactsSpan(this);
			sp.setSpan(cs, 5, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ForegroundColorSpan forS = new ForegroundColorSpan(0xff06589f);
			sp.setSpan(forS, 5, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			gotoContacts.setText(sp);
			gotoContacts.setMovementMethod(LinkMovementMethod.getInstance());

			// 开启定时器
			activity.endSync();
		}
	}

	/**
	 * 合并进度回调；
	 */
	@Override
	public final void onMergeProgress(Object update) {
		// Merge read and write phases only change the step and message text. Unlike download and
		// upload, phase_write leaves the counter tags alone.
		ContactCounts counts = ((ContactCounts) update);
		if (counts.added == 3) { // phase_read
			TextView tv = (TextView) activity
					.findViewById(R.id.step_instroduction);
			tv.setText(R.string.merge_token_down_read_des_text);
			TextView dt = (TextView) activity
					.findViewById(R.id.positive_introduction);

			String text = activity.getResources().getString(
					R.string.merge_introduction_down_read_text, counts.deleted);// 添加联系人字体颜色变化
			SpannableString spStr = new SpannableString(text);
			spStr.setSpan(new ForegroundColorSpan(0xff449f11),
					text.indexOf(' ') + 1, text.lastIndexOf(' '),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			dt.setText(spStr);
			Logger.error("SyncActivity", "merge " + "phase_read " + counts.deleted);
		} else if (counts.added == 4) { // phase_write
			TextView tv = (TextView) activity
					.findViewById(R.id.step_instroduction);
			tv.setText(R.string.merge_token_down_write_des_text);
			TextView dt = (TextView) activity
					.findViewById(R.id.positive_introduction);
			
			String upread = activity.getResources().getString(
					R.string.merge_introduction_down_write_text, counts.deleted);// 添加联系人字体颜色变化
			SpannableString spStr1 = new SpannableString(upread);
			spStr1.setSpan(new ForegroundColorSpan(0xff449f11), upread.indexOf(' ') + 1,
					upread.lastIndexOf(' '),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			dt.setText(spStr1);
			
			Logger.error("SyncActivity", "merge " + "phase_write " + counts.deleted);
		} else if (counts.added == 6) { // phase_process
			// A zero count changes the step text, but no phase icon changes in the merge flow.
			if (counts.deleted == 0) {
				TextView tv = (TextView) activity
						.findViewById(R.id.step_instroduction);
				tv.setText(R.string.merge_token_over_des_text);

				TextView dt = (TextView) activity
						.findViewById(R.id.positive_introduction);
				String text = activity.getResources().getString(
						R.string.merge_introduction_over_text, counts.deleted);// 添加联系人字体颜色变化
				SpannableString spStr = new SpannableString(text);
				spStr.setSpan(new ForegroundColorSpan(0xff449f11),
						text.indexOf(' ') + 1, text.lastIndexOf(' '),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				dt.setText(spStr);

			} else {
				TextView dt = (TextView) activity
						.findViewById(R.id.positive_introduction);
				String text = activity.getResources().getString(
						R.string.merge_introduction_over_text, counts.deleted);// 添加联系人字体颜色变化
				SpannableString spStr = new SpannableString(text);
				spStr.setSpan(new ForegroundColorSpan(0xff449f11),
						text.indexOf(' ') + 1, text.lastIndexOf(' '),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				dt.setText(spStr);
			}

			// After the message, counts.updated selects a counter and counts.failed gives the
			// amount. Cases 8 and 11 subtract, floored at zero, from totalCount and syncedCount.
			// Cases 9 and 12 add with no ceiling. Any other value leaves both counters unchanged.
			// For example, a tag of 40 with case 8 and failed 3 gives 37; case 9 with failed 5
			// then gives 42.
			switch (counts.updated) {
			case 8: { // PHASE_MERGE_DOWN_DEL
				TextView tv2 = (TextView) activity.findViewById(R.id.totalCount);
				int tv2dec = ((Integer) tv2.getTag()) - counts.failed;
				tv2dec = tv2dec < 0 ? 0 : tv2dec;
				tv2.setText(new StringBuilder().append(tv2dec).toString());
				tv2.setTag(tv2dec);
				Logger.error("SyncActivity", "merge PHASE_MERGE_DOWN_DEL " + counts.failed);
				break;
			}
			case 9: { // PHASE_MERGE_DONW_ADD
				TextView tv2 = (TextView) activity.findViewById(R.id.totalCount);
				// The addition has no upper clamp; the tag simply grows by failed.
				int tv2add = ((Integer) tv2.getTag()) + counts.failed;
				tv2.setText(new StringBuilder().append(tv2add).toString());
				tv2.setTag(tv2add);
				Logger.error("SyncActivity", "merge PHASE_MERGE_DONW_ADD " + counts.failed);
				break;
			}
			case 11: { // PHASE_MERGE_UP_DEL
				TextView tv2 = (TextView) activity.findViewById(R.id.syncedCount);
				int tv2dec = ((Integer) tv2.getTag()) - counts.failed;
				tv2dec = tv2dec < 0 ? 0 : tv2dec;
				tv2.setText(new StringBuilder().append(tv2dec).toString());
				tv2.setTag(tv2dec);
				Logger.error("SyncActivity", "merge PHASE_MERGE_UP_DEL " + counts.failed);
				break;
			}
			case 12: { // PHASE_MERGE_UP_ADD
				TextView tv2 = (TextView) activity.findViewById(R.id.syncedCount);
				int tv2add = ((Integer) tv2.getTag()) + counts.failed;
				tv2.setText(new StringBuilder().append(tv2add).toString());
				tv2.setTag(tv2add);
				Logger.error("SyncActivity", "merge PHASE_MERGE_UP_ADD " + counts.failed);
				break;
			}
			}

			Logger.error("SyncActivity", "merge " + "phase_process " + counts.deleted);
		} else if (counts.added == 14) { // 全部完成
			AccountManager.getInstance().removeListener(activity.syncListener); 
			AccountManager.getInstance().disconnect();
			if (activity.alertDialog != null && activity.alertDialog.isShowing()) {
				activity.alertDialog.dismiss();
			}
			// Merge completion recounts local raw contacts rather than using stored counts. It
			// shows that one number c in the result message and in both count views.
			int c = AccountManager
					.getInstance()
					.countRawContacts(AppConfig.getDefaultSyncAccount(),
							AppConfig.getDefaultSyncAccountType());
			LinearLayout layout = (LinearLayout) activity
					.findViewById(R.id.sync_result_console);
			layout.setVisibility(View.GONE);
			LinearLayout layout2 = (LinearLayout) activity
					.findViewById(R.id.sync_done_result);
			layout2.setVisibility(View.VISIBLE);

			TextView result = (TextView) activity
					.findViewById(R.id.sync_result_info);
			String text = activity.getResources().getString(
					R.string.sync_result_online_des, c);// 添加联系人字体颜色变化
			SpannableString spStr = new SpannableString(text);
			spStr.setSpan(new ForegroundColorSpan(0xff449f11),
					text.indexOf(' ') + 1, text.lastIndexOf(' '),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			result.setText(spStr);

			if (activity.spinnerAnimation.isRunning()) {
				activity.spinnerAnimation.stop();
			}
			ImageView img2 = (ImageView) activity
					.findViewById(R.id.sync_done_result_ind);
			img2.setImageDrawable(activity.getResources().getDrawable(
					R.drawable.init_over_coript_small));
			ImageView totalImg = (ImageView) activity.findViewById(R.id.sync_totol_phase_icon);
			totalImg.setVisibility(View.GONE);
			ImageView addImg = (ImageView) activity.findViewById(R.id.sync_added_phase_icon);
			addImg.setVisibility(View.GONE);
			TextView totalTv = (TextView) activity.findViewById(R.id.totalCount);
			totalTv.setText(Integer.toString(c));
			TextView addTv = (TextView) activity.findViewById(R.id.syncedCount);
			// Both views get c, since after a merge the local and online sides are shown as equal.
			addTv.setText(Integer.toString(c));

			// 添加span给联系人添加span
			TextView gotoContacts = (TextView) activity
					.findViewById(R.id.goto_contacts);
			String c_str = (String) gotoContacts.getText();
			SpannableString sp = new SpannableString(c_str);
			// The clickable span wraps this callback, with the same 5–12 range and String cast
			// rules as the other finish branches.
			ClickableSpan cs = new MergeContactsSpan(this);
			sp.setSpan(cs, 5, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ForegroundColorSpan forS = new ForegroundColorSpan(0xff06589f);
			sp.setSpan(forS, 5, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			gotoContacts.setText(sp);
			gotoContacts.setMovementMethod(LinkMovementMethod.getInstance());

			// 开启定时器
			activity.endSync();
		}

	}

	@Override
	public final void onInitFailed() {
		// An init failure only unregisters, disconnects and shows a toast; no panel or animation
		// changes.
		AccountManager.getInstance().removeListener(activity.syncListener);
		AccountManager.getInstance().disconnect();
		Toast.makeText(activity, "初始化失败", Toast.LENGTH_LONG).show();
	}

	/**
	 * 下载结束时显示结果面板；
	 */
	@Override
	public final void onDownloadFailed() {
		// Download failure unregisters and disconnects, then hides the console and shows
		// load_panel instead of the result panel. It also stops the spinner, hides both phase
		// icons and calls endSync, as the finish code does.
		AccountManager.getInstance().removeListener(activity.syncListener);
		AccountManager.getInstance().disconnect();

		if (activity.alertDialog != null && activity.alertDialog.isShowing()) {
			activity.alertDialog.dismiss();
		}

		LinearLayout start = (LinearLayout) activity
				.findViewById(R.id.sync_result_console);
		start.setVisibility(View.GONE);
		LinearLayout layout = (LinearLayout) activity
				.findViewById(R.id.load_panel);
		layout.setVisibility(View.VISIBLE);
		if (activity.spinnerAnimation.isRunning()) {
			activity.spinnerAnimation.stop();
		}
		ImageView img2 = (ImageView) activity
				.findViewById(R.id.sync_done_result_ind);
		img2.setImageDrawable(activity.getResources().getDrawable(
				R.drawable.sync_over_face));
		ImageView totalImg = (ImageView) activity
				.findViewById(R.id.sync_totol_phase_icon);
		totalImg.setVisibility(View.GONE);
		ImageView addImg = (ImageView) activity
				.findViewById(R.id.sync_added_phase_icon);
		addImg.setVisibility(View.GONE);
		activity.endSync();
	}

	/**
	 * 合并结束时显示结果面板；
	 */
	@Override
	public final void onUploadFailed() {
		// Same as onDownloadFailed, differing only in the result drawable.
		AccountManager.getInstance().removeListener(activity.syncListener);
		AccountManager.getInstance().disconnect();
		if (activity.alertDialog != null && activity.alertDialog.isShowing()) {
			activity.alertDialog.dismiss();
		}
		LinearLayout start = (LinearLayout) activity
				.findViewById(R.id.sync_result_console);
		start.setVisibility(View.GONE);
		LinearLayout layout = (LinearLayout) activity
				.findViewById(R.id.load_panel);
		layout.setVisibility(View.VISIBLE);
		if (activity.spinnerAnimation.isRunning()) {
			activity.spinnerAnimation.stop();
		}
		ImageView img2 = (ImageView) activity
				.findViewById(R.id.sync_done_result_ind);
		img2.setImageDrawable(activity.getResources().getDrawable(
				R.drawable.init_over_coript_small));
		ImageView totalImg = (ImageView) activity
				.findViewById(R.id.sync_totol_phase_icon);
		totalImg.setVisibility(View.GONE);
		ImageView addImg = (ImageView) activity
				.findViewById(R.id.sync_added_phase_icon);
		addImg.setVisibility(View.GONE);
		// endSync is reached on failure as well as on completion, so both outcomes leave the
		// activity in the same ended state.
		activity.endSync();
	}

	/**
	 * 上传结束时显示结果面板；
	 */
	@Override
	public final void onMergeFailed() {
		// Same as onDownloadFailed, differing only in the result drawable.
		AccountManager.getInstance().removeListener(activity.syncListener);
		AccountManager.getInstance().disconnect();
		if (activity.alertDialog != null && activity.alertDialog.isShowing()) {
			activity.alertDialog.dismiss();
		}
		LinearLayout start = (LinearLayout) activity
				.findViewById(R.id.sync_result_console);
		start.setVisibility(View.GONE);
		LinearLayout layout = (LinearLayout) activity
				.findViewById(R.id.load_panel);
		layout.setVisibility(View.VISIBLE);
		if (activity.spinnerAnimation.isRunning()) {
			activity.spinnerAnimation.stop();
		}
		ImageView img2 = (ImageView) activity
				.findViewById(R.id.sync_done_result_ind);
		img2.setImageDrawable(activity.getResources().getDrawable(
				R.drawable.cloud_sync_over_coript));
		ImageView totalImg = (ImageView) activity
				.findViewById(R.id.sync_totol_phase_icon);
		totalImg.setVisibility(View.GONE);
		ImageView addImg = (ImageView) activity
				.findViewById(R.id.sync_added_phase_icon);
		addImg.setVisibility(View.GONE);
		activity.endSync();
	}
	
	@Override
	public final void onCountFailed() {
		// A count failure also closes the progress dialog opened for the count. The submit button
		// is not touched, because in this callback only onCount enables it.
		AccountManager.getInstance().removeListener(activity.syncListener);
		AccountManager.getInstance().disconnect();
		activity.progressDialog.dismiss();
		Toast.makeText(activity, "获取邮箱联系人失败", Toast.LENGTH_LONG).show();
	}
}
