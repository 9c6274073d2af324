/*
 * Packs the app's logs into a timestamped zip on external storage, then either reports its path or
 * uploads it to a report server and remembers the issue id the server returns. Both actions run
 * exportLog(int[]) on an AsyncTask background thread. That method writes a status code into a
 * one-element array and returns the zip path or null. Each onPostExecute then maps the code to a
 * dialog id for showDialog, which onCreateDialog turns into an AlertDialog. zipPackagePath,
 * serviceId and mLogDate are written by background work and read later by the dialogs. A
 * successful upload stores the issue id and date in the activity's preferences, and updateTips
 * shows them when the screen is created and after each upload.
 */
package com.garsadex.ssl.miniconnect.activities;

import com.garsadex.ssl.miniconnect.config.ServerConfig;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.miniconnect.R;
import com.garsadex.ssl.service.setting.SystemConfiguration;
import com.garsadex.ssl.service.utils.network.HttpConnect;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class ExportLogActivity extends AppCompatActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private static final String TAG = "ExportLogActivity";

	/**
	 * Fallback report address, used only when SystemConfiguration gives a null or empty bug report
	 * URL; it is passed through ServerConfig.url before use.
	 */
	private static final String LOG_SERVER_URL = "http://update.example/sslupdate/easyapp_report.php";
	/**
	 * The %s is filled with the current time in yyyy-MM-dd_HH-mm-ss form, so each export gets its
	 * own file name unless two exports fall in the same second.
	 */
	private static final String ZIP_LOG_NAME = "androidLog_%s.zip";

	/**
	 * Keys in this activity's own getPreferences store, written by updateLogRecord and read by
	 * updateTips.
	 */
	private static final String PREF_LAST_ID = "Log.lastId";
	private static final String PREF_LAST_TIME = "Log.lastTime";
	/**
	 * Dialog ids passed to showDialog; onCreateDialog turns each one into a message.
	 */
	private static final int DIALOG_SEND_FAIL = 1;
	private static final int DIALOG_SEND_SUCCESS = 2;
	private static final int DIALOG_PACK_SUCCESS = 3;
	private static final int DIALOG_PACK_FAIL = 4;
	private static final int DIALOG_PACK_SDCARD_FAIL = 5;
	private static final int DIALOG_SEND_NO_FILE = 6;
	private static final int DIALOG_LOG_UPLOAD_DISABLED = 7;
	/**
	 * Set on the background thread by the export task and read by the DIALOG_PACK_SUCCESS message
	 * after onPostExecute.
	 */
	String zipPackagePath = "";
	/**
	 * Issue id parsed from the server reply; a non-empty value is what makes an upload count as
	 * successful.
	 */
	String serviceId = "";

	ProgressDialog mDialog = null;

	// 打包log包时的错误码
	int EXPORT_LOG_PACK_FAIL = -2;
	/**
	 * Status codes exportLog writes into result[0]: -2 means packing failed, -1 means external
	 * storage is not mounted, and 0 means success.
	 */
	int EXPORT_LOG_PACK_SDCARD_FAIL = -1;
	// 打包log包时的成功码
	private int EXPORT_LOG_PACK_SUCCESS = 0;

	private long[] mHits = new long[10];

	private SwitchCompat mLogSwitch;

	private ImageView mBackIv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_export_log);
		this.initView();
		this.updateTips();
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		mBackIv = (ImageView) findViewById(R.id.titlebar_iv_left);
		mBackIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		RelativeLayout exportLog = (RelativeLayout) findViewById(R.id.re_settings_log_export);
		RelativeLayout submitLog = (RelativeLayout) findViewById(R.id.re_settings_log_submit);
		RelativeLayout seriaNumber = (RelativeLayout) this
				.findViewById(R.id.re_settings_log_serial_num);
		mLogSwitch = (SwitchCompat) findViewById(R.id.switch_log);
		mLogSwitch.setOnCheckedChangeListener(this);
		// 导出日志
		exportLog.setOnClickListener(this);
		// 提交日志
		submitLog.setOnClickListener(this);
		// 查看ID
		seriaNumber.setOnClickListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// isPressed filters out changes made from code, so only a toggle by the user is handled.
		if (!buttonView.isPressed()) {
			return;
		}

		if (buttonView == mLogSwitch) {
			// The switch only logs its new state here; nothing else is changed.
			if (!mLogSwitch.isChecked()) {
				Log.info(TAG, "disable debug log");
			} else {
				Log.info(TAG, "enable debug log");
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.re_settings_log_submit:// 提交日志
			this.sendLog();
			break;
		case R.id.re_settings_log_export:// 导出日志
			this.exportLog();
			break;
		// The serial number row has a listener but takes no action.
		case R.id.re_settings_log_serial_num:
			break;
		default:
			break;
		}

	}

	/**
	 * 导出log日志
	 */
	private void exportLog() {
		Log.info(TAG, "begin to export log.");
		mDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		mDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
		mDialog.setTitle("");
		mDialog.setMessage(getString(R.string.log_exporting));
		mDialog.setCancelable(false);
		mDialog.show();

		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... arg0) {
				// The array carries the status code out of exportLog, whose return value is
				// already the zip path.
				final int[] resultHolder = new int[1];
				zipPackagePath = exportLog(resultHolder);
				return resultHolder[0];
			}

			@Override
			protected void onPostExecute(Integer result) {
				mDialog.dismiss();
				// -2 shows the pack failure, -1 the storage failure, and any other code (0) the
				// success dialog with zipPackagePath.
				if (result == null || EXPORT_LOG_PACK_FAIL == result) {
					showDialog(DIALOG_PACK_FAIL);
				} else if (EXPORT_LOG_PACK_SDCARD_FAIL == result) {
					showDialog(DIALOG_PACK_SDCARD_FAIL);
				} else {
					showDialog(DIALOG_PACK_SUCCESS);
				}
			}
		}.execute();
	}

	/**
	 * 上传日志
	 */
	private void sendLog() {
		// Cleared first, so an id from an earlier upload cannot make this one look successful.
		serviceId = "";
		String state = Environment.getExternalStorageState();
		Log.debug(TAG,
				String.format("external storage state:%s.", state));
		// Checked here before the task starts, so no progress dialog appears when storage is
		// unmounted.
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			// 提示需要sdcard
			showDialog(DIALOG_PACK_SDCARD_FAIL);
			Log.warn(TAG, "can not opration sdcard");
			return;
		}
		final AsyncTask<Void, Void, Integer> task = new AsyncTask<Void, Void, Integer>() {
			String response = null;
			String zipLogPath = null;
			// 0x1010 differs from the -2, -1 and 0 codes, so onPostExecute can tell a missing zip
			// apart from a packing failure.
			static final int ZIP_ERROR = 0x1010;

			@Override
			protected Integer doInBackground(Void... params) {
				final int[] resultHolder = new int[1];
				zipLogPath = exportLog(resultHolder);
				// A null path means exportLog failed; its -1 or -2 code is passed on unchanged.
				if (zipLogPath == null) {
					return resultHolder[0];
				}
				File zipFile = new File(zipLogPath);
				if (!zipFile.exists()) {
					return ZIP_ERROR;
				}

				Log.info(TAG, String.format("begin to send log:%s.",
						zipFile));

				HttpConnect httpConnect = new HttpConnect();
				httpConnect.addRequestHeader("Content-Type",
						"application/x-www-form-urlencoded");
				httpConnect.addRequestHeader("ACCEPT-CHARSET", "gzip");
				httpConnect.setUploadFile(zipFile);
				try {
					String logServerUrl = SystemConfiguration.getInstance()
							.getBugReportUrl();
					if (logServerUrl == null || logServerUrl.equals("")) {
						logServerUrl = ServerConfig.url(LOG_SERVER_URL);
					}
					Log.info(TAG, String.format("send log to:%s",
							logServerUrl));
					response = httpConnect.requestStringWithURL(logServerUrl,
							null);
				} catch (Exception e) {
					Log.warn(TAG, "fail to send log.", e);
					// The temporary zip is deleted whether the request throws or returns.
					deleteTempFile();
					return null;
				}

				deleteTempFile();

				if (response == null || response.equals("")) {
					Log.warn(TAG, "fail to request service.");
					return null;
				}

				// Keeps only the text from the first "{" to the last "}". For example,
				// ok{"result":"success","issue_id":"42"} becomes the JSON object. With no braces,
				// substring throws, the catch logs it, and the empty serviceId below gives null.
				int start = response.indexOf("{");
				int end = response.lastIndexOf("}");

				try {
					final String replyString = response.substring(start, end + 1);
					JSONObject json = new JSONObject(replyString);
					String result = json.getString("result");
					// "error" fails at once; any other result value falls through to the serviceId
					// check.
					if (TextUtils.equals(result, "success")) {
						serviceId = json.getString("issue_id");
					} else if (TextUtils.equals(result, "error")) {
						return null;
					}
				} catch (Exception e) {
					Log.error(TAG, "upload error. %s ", response, e);
				}

				// Null leads to the send-failure dialog; only a non-empty issue_id reaches 0.
				if (serviceId == null || serviceId.equals("")) {
					return null;
				}

				return 0;
			}

			@Override
			protected void onPostExecute(Integer result) {
				mDialog.dismiss();
				// ZIP_ERROR is tested first, because the later comparisons cannot tell it apart
				// from success.
				if (result != null && result == ZIP_ERROR) {
					showDialog(DIALOG_SEND_NO_FILE);
				} else if (result == null || EXPORT_LOG_PACK_FAIL == result) {
					showDialog(DIALOG_SEND_FAIL);
				} else if (EXPORT_LOG_PACK_SDCARD_FAIL == result) {
					showDialog(DIALOG_PACK_SDCARD_FAIL);
				} else {
					// Reached only with code 0, so serviceId is non-empty here.
					updateLogRecord(serviceId);
					showDialog(DIALOG_SEND_SUCCESS);
				}
			}

			// Removes the zip after upload; it does nothing if exportLog returned no path.
			private void deleteTempFile() {
				if (zipLogPath != null) {
					new File(zipLogPath).delete();
				}
			}
		};

		mDialog = new ProgressDialog(ExportLogActivity.this);
		mDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
		mDialog.setTitle("");
		mDialog.setMessage(getString(R.string.log_submiting));
		// Cancelling the dialog cancels the task; AsyncTask then calls onCancelled instead of
		// onPostExecute.
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				task.cancel(true);
			}
		});
		mDialog.show();
		task.execute();

	}

	/**
	 * Time of the latest export in yyyy-MM-dd HH:mm:ss form, set by exportLog and shown in the
	 * upload success dialog.
	 */
	public String mLogDate = "";

	/**
	 * 把log打包成sdcard上的zip文件，返回其路径，结果码写入result[0]
	 */
	String exportLog(int[] result) {

		// One Date feeds both the file name and mLogDate, so the two timestamps always match.
		Calendar nowTime = Calendar.getInstance();
		Date data = nowTime.getTime();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		SimpleDateFormat mlogdateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		// 提交日志的时间
		mLogDate = mlogdateFormat.format(data);
		// 每次导出的zip包名字不一样，以时间起名
		String zipLogName = String.format(ZIP_LOG_NAME,
				format.format(data));
		// Checked again here because the export button calls this without checking storage first.
		String state = Environment.getExternalStorageState();
		Log.debug(TAG,
				String.format("external storage state:%s.", state));
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			// 提示需要sdcard
			Log.error(TAG, "can not opration sdcard");
			result[0] = EXPORT_LOG_PACK_SDCARD_FAIL;
			return null;
		}
		File dir = Environment.getExternalStorageDirectory();
		File zipFile = new File(dir.getAbsolutePath() + File.separatorChar
				+ zipLogName);
		// An existing file with the same name, as from an earlier export in the same second, is
		// reused instead of created.
		if (!zipFile.exists()) {
			try {
				boolean createResult = zipFile.createNewFile();
				if (!createResult) {
					result[0] = EXPORT_LOG_PACK_FAIL;
					return null;
				}
			} catch (Exception e) {
				Log.error(TAG, "fail to zipFile.createNewFile", e);
				result[0] = EXPORT_LOG_PACK_FAIL;
				return null;
			}
		}

		String exportPathName = zipFile.toString();
		Log.info(TAG, String.format("export path name:%s.",
				exportPathName));
		try {
			// Log.zipLogs fills the zip; any exception is reported as a packing failure.
			Log.zipLogs(zipFile);
		} catch (Exception e) {
			Log.warn(TAG, "fail to export log:Exception.", e);
			result[0] = EXPORT_LOG_PACK_FAIL;
			return null;
		}
		result[0] = EXPORT_LOG_PACK_SUCCESS;
		return exportPathName;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Log.info(TAG, "onCreateDialog id=" + id);
		// Each case builds and shows a new AlertDialog through showNormalDialog or
		// showSendLogSuccess.
		switch (id) {
		case DIALOG_SEND_FAIL:
			showNormalDialog(getString(R.string.log_submit_fail));
			break;
		case DIALOG_SEND_SUCCESS: // 上传成功
			showSendLogSuccess();
			break;
		case DIALOG_PACK_FAIL:
			showNormalDialog(getString(R.string.log_pack_fail));
			break;
		case DIALOG_PACK_SDCARD_FAIL:
			showNormalDialog(getString(R.string.log_write_sdcard_fail));
			break;
		case DIALOG_PACK_SUCCESS: {
			// The pack success text takes the zip path as its format argument.
			showNormalDialog(String.format(getString(R.string.log_pack_success),
					zipPackagePath));
			break;
		}
		case DIALOG_SEND_NO_FILE:
			showNormalDialog(getString(R.string.log_no_log_file));
			break;
		case DIALOG_LOG_UPLOAD_DISABLED:
			showNormalDialog(getString(R.string.log_upload_disabled));
			break;
		default:
			break;
		}

		return null;
	}

	/**
	 * 上传logSuccess给出的提示对话框
	 */
	public void showSendLogSuccess() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.mipmap.ic_launcher);
		builder.setCancelable(false);
		builder.setTitle(R.string.log_commit_success);
		// Two CRLF-separated lines: the log number label followed by serviceId, and the commit
		// date label followed by mLogDate.
		builder.setMessage(String.format("%s\r\n%s\r\n", getString(
				R.string.log_number) + serviceId, getString(
				R.string.commit_log_date) + mLogDate));
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * 提示框
	 */
	public void showNormalDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.mipmap.ic_launcher);
		builder.setCancelable(false);
		builder.setTitle(R.string.dialog_notice);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (id == DIALOG_SEND_SUCCESS) {
			AlertDialog alert = (AlertDialog) dialog;
			alert.setMessage(getString(R.string.log_submit_success, serviceId));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only when the activity is finishing, so an upload or export still running is not
		// interrupted on a plain stop.
		if (isFinishing() && mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	/*
	 * 提交日志成功后提示重新更新
	 */
	private void updateTips() {
		// 第一次进时为空
		SharedPreferences setting = getPreferences(Activity.MODE_PRIVATE);
		// Empty defaults mark a first visit, which shows the first-time text instead of "time /
		// id".
		String prevLogID = setting.getString(PREF_LAST_ID, "");
		String prevLogTime = setting.getString(PREF_LAST_TIME, "");
		TextView tipsView = (TextView) findViewById(R.id.tv_settings_log_about);
		// Cleared before appending, so repeated calls from updateLogRecord do not pile up text.
		tipsView.setText("");
		if (TextUtils.isEmpty(prevLogID)) {
			tipsView.append(getText(R.string.log_first_time));
		} else {
			tipsView.append(String.format("%s / %s", prevLogTime,
					prevLogID));
		}
		return;
	}

	final void updateLogRecord(String logID) {
		// A medium date format follows the device locale and stores only the day, not the time.
		DateFormat formatter = DateFormat.getDateInstance(DateFormat.MEDIUM);
		String time = formatter.format(new Date());
		SharedPreferences setting = getPreferences(Activity.MODE_PRIVATE);
		SharedPreferences.Editor settingEdit = setting.edit();
		settingEdit.putString(PREF_LAST_ID, logID.trim());
		settingEdit.putString(PREF_LAST_TIME, time);
		// commit writes synchronously, so updateTips reads the new values right away.
		settingEdit.commit();
		updateTips();
	}
}
