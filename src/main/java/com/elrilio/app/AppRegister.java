/*
 * Counts how many times the app has run on this device and gates it behind an SMS registration
 * check against a web service. The constructor recovers the run count from a hashed marker in a
 * hidden file on external storage. checkApp uses that count to continue, count another trial run
 * or wait on the server. connectService calls the KichHoat method, and its Status reply drives the
 * dialogs, the SMS intent and save. Dialog buttons route back into openSMS, alertAbout and
 * connectService, and the outcome reaches the OnCheckListener through onContinute or onFinishApp.
 * The host Activity must forward onActivityResult so the return from the SMS screen finishes or
 * continues the app.
 */
package com.elrilio.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Button;

import com.velnozo.apps.R;
import com.elrilio.Environment;
import com.elrilio.Security;
import com.elrilio.StringHelper;
import com.elrilio.dialog.Alert;
import com.elrilio.dialog.BaseDialog;
import com.elrilio.telephone.SimInfo;
import com.elrilio.web.Web;
import com.elrilio.web.WebMethod;
import com.elrilio.xml.XmlElement;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 用来处理应用程序的登录
 */
public class AppRegister
{
	/**
	 * Request codes that openSMS passes to startActivityForResult; onActivityResult turns MUST
	 * into finishing the app and OPT into continuing it.
	 */
	public static final int RESULT_REGISTER_MUST = 0x0900;
	public static final int RESULT_REGISTER_OPT = 0x0901;
	
	/**
	 * Values for the go argument of connectService, read in the Status 1 branch: GO_ABOUT opens
	 * alertAbout, GO_REGISTER opens openSMS, and any other value shows alertTrailEnd.
	 */
	public static final int GO_NONE = -1;
	public static final int GO_REGISTER = 0;
	public static final int GO_ABOUT = 1;
	public static final int GO_CHECK_AGAIN = 2;

	private Activity mActivity;
	/**
	 * Run counter: 0 until a stored marker matches, 1..mMaxTrail during the trial, and 100 once
	 * the server has answered Status 2.
	 */
	private int run = 0;
	/**
	 * Last Status read from the server; it is reset to -1 when the device is offline.
	 */
	private int regStatus = -1;
	/**
	 * Becomes true once any reply has arrived; from then on button handlers reuse sendIntent and
	 * Aritle instead of calling the server again.
	 */
	private boolean isConnectToServer = false;
	private int mMaxTrail = 3;
	private String appInfo = ""; // 程式的基本资料，以 Package Name 与 DeviceID
									// 组成。
	private String appKey = "";
	/**
	 * Path of the per-device marker file, set in the constructor and rewritten by save.
	 */
	private String fileKeyStore = "";
	/**
	 * SMS compose intent built from the server reply; it stays null until the first reply arrives.
	 */
	private Intent sendIntent;
	private boolean checkSIM = false;

	/**
	 * 显示免责声明的资料
	 */
	public String Aritle = "";
	/**
	 * Makes checkApp act once per instance, but it is set only on the run 100 branch and the
	 * in-trial branch.
	 */
	private boolean isCheckApp = false;
	private OnCheckListener checkListener;

	/**
	 * @param activity
	 *            输入应用程序主画面对象
	 * @param key
	 *            本应用程序的SMS登录Key
	 * @param maxTrail
	 *            允许免费试用的次数，当超过此数目后，为强迫登录
	 * @throws Exception
	 */
	@SuppressLint("NewApi")
	public AppRegister(Activity activity, String key, int maxTrail,
			boolean checkSIM, OnCheckListener listener) throws Exception
	{
		this.mActivity = activity;
		this.appKey = key;
		this.mMaxTrail = maxTrail;
		this.checkSIM = checkSIM;
		this.checkListener = listener;

		try
		{
			// appInfo joins the package name to the TelephonyManager device ID. It seeds both the
			// marker file name and the per-run hashes. Any exception in this block falls to the
			// catch and leaves run at 0.
			PackageInfo pki = mActivity.getPackageManager().getPackageInfo(
					mActivity.getPackageName(), 0);
			TelephonyManager tm = (TelephonyManager) activity
					.getSystemService(Context.TELEPHONY_SERVICE);
			appInfo = pki.packageName + ".PID" + tm.getDeviceId();
			String data = "";
			// The file name is a hash of appInfo prefixed with a dot, so each package and device
			// pair gets its own hidden file.
			this.fileKeyStore = Environment.getExternalStorageDirectory()
					+ "/eFox/."
					+ Security.toMD5("keystores." + this.appInfo);
			
			// 建立 eFox 目录与档案。
			File fo = new File(Environment.getExternalStorageDirectory()
					+ "/eFox");
			if (!fo.exists() || !fo.isDirectory())
			{
				fo.mkdirs();
			}
			
			File f = new File(fileKeyStore);
			if (!f.exists() || !f.isFile())
				f.createNewFile();

			// A new or empty file leaves data empty; parsing it then throws, and the catch keeps
			// run at 0 for a first start.
			DataInputStream in = new DataInputStream(new FileInputStream(f));
			if (in.available() > 0)
				data = in.readUTF();
			else
				run = 0;
			in.close();
			
			// This local shadows the appKey field. The JSON key is the upper-case hash of the
			// package name, not the SMS key passed to the constructor.
			String appKey = Security.toMD5(mActivity.getPackageName())
					.toUpperCase(Locale.US);
			JSONObject jo = new JSONObject(data);
			if (!jo.isNull(appKey))
			{
				String keyRun = jo.getString(appKey);
				// Only a hash is stored, so the count is recovered by hashing each candidate from
				// 1 to mMaxTrail and comparing. For example, with mMaxTrail 3 and a stored hash of
				// appInfo + ".r2", the loop matches at i = 2 and run becomes 2.
				for (int i = 1; i <= mMaxTrail; i++)
				{
					String run = Security.toMD5(this.appInfo + ".r" + i)
							.toUpperCase(Locale.US);
					if (keyRun.equals(run))
					{
						Log.i("system.app", "AppRegister {run: " + i + "}");
						this.run = i;
						return;
					}
				}
			}
		} catch (Exception e)
		{
			// 这段不用进行任何处理。
		}
	}

	/**
	 * 储存目前的执行次数
	 */
	public void save()
	{
		// Rewrites the whole file. It reads any existing JSON so other keys survive, then stores
		// the hash for the current run under the package key. Errors are only printed.
		try
		{
			// 建立 eFox 目录与档案。
			File dir = new File(Environment.getExternalStorageDirectory()
					+ "/eFox");
			if (!dir.exists() || !dir.isDirectory())
			{
				dir.mkdirs();
			}
			File f = new File(this.fileKeyStore);
			if (!f.exists() || !f.isFile())
				f.createNewFile();

			JSONObject jo = null;
			DataInputStream in = new DataInputStream(new FileInputStream(f));
			if (in.available() > 0)
				jo = new JSONObject(in.readUTF());
			in.close();

			String app = Security.toMD5(mActivity.getPackageName()).toUpperCase(
					Locale.US);
			// The run number itself is never written, only its hash, which the constructor
			// recovers by rehashing.
			String keyRun = Security.toMD5(this.appInfo + ".r" + this.run)
					.toUpperCase(Locale.US);
			if (jo == null)
				jo = new JSONObject();
			jo.put(app, keyRun);

			DataOutputStream out = new DataOutputStream(new FileOutputStream(f));
			out.writeUTF(jo.toString());
			out.flush();
			out.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * These hooks forward to the listener when one is set; with no listener they do nothing, so
	 * the app neither finishes nor continues.
	 */
	protected void onFinishApp()
	{
		if (checkListener != null)
			checkListener.onFinishApp();
	}

	/**
	 * Returns the inverse of the listener's answer and shows alertAbout when the listener
	 * declines. With no listener it returns true and shows no dialog.
	 */
	protected boolean onAbout(boolean bl)
	{
		boolean isController = false;
		if (checkListener != null)
		{
			isController = checkListener.onAbout();
			if (!isController)
				alertAbout(bl);
		}
		return !isController;
	}

	protected void onContinute()
	{
		if (checkListener != null)
			checkListener.onContinute();
	}

	@SuppressLint("NewApi")
	public void checkApp()
	{
		if (!this.isCheckApp)
		{
			// 若没有SIM卡。那登录就没有意义。
			SimInfo simInfo = new SimInfo(this.mActivity);
			// With no SIM, the app continues without any server call and without setting
			// isCheckApp.
			if (!simInfo.hasSIMCard())
				onContinute();
			else if (run == 100)
			{
				// Run 100 marks a registered install: the app continues at once and the server is
				// still asked, with the progress dialog shown. If the reply is Status 1, run 100
				// exceeds mMaxTrail, so it is cut back to mMaxTrail, saved, and the trial-end
				// dialog appears.
				this.isCheckApp = true;
				onContinute();
				connectService(true, -1); // 例行性检查是否注死。
			} else if (run < 0 || run >= this.mMaxTrail)
				connectService(true, -1); // 要求显示按钮
			else
			{
				// The trial is still open, so this run is counted and saved before the server is
				// contacted in the background without the progress dialog; run 1 with mMaxTrail 3
				// becomes 2. A negative run, or one that has reached mMaxTrail, took the previous
				// branch instead, which continues only through the server reply.
				this.isCheckApp = true;
				this.run++;
				save();
				connectService(false, -1); // 背景下检查是否需要注死。
				onContinute();
			}
		}
	}

	public int getRunNumber()
	{
		return this.run;
	}

	/**
	 * This changes only the in-memory count; call save to persist it.
	 */
	public void setRunNumber(int num)
	{
		this.run = num;
	}

	private void connectService(boolean request, final int go)
	{
		// The progress dialog is shown only when request is true and is dismissed on the offline,
		// error, exception and completed paths, so background checks stay invisible.
		@SuppressWarnings({ "deprecation", "static-access" })
		final ProgressDialog pd = new ProgressDialog(this.mActivity);
		if (request)
			pd.show();
		try
		{
			// 注意检查网路是否可动
			if (!Environment.isOnline(this.mActivity))
			{
				this.regStatus = -1;
				pd.dismiss();
				if (request)
					alertNoConnection();
			} else
			{
				SimInfo simInfo = new SimInfo(this.mActivity);
				String phoneNumber = "";
				// The mobile parameter is both SIM values joined by a space on dual-SIM devices;
				// otherwise it is SIM1's value, or SIM2's when SIM1's is empty.
				if (simInfo.isDualSIM())
					phoneNumber = simInfo.getImeiSIM1() + " "
							+ simInfo.getImeiSIM2();
				else
					phoneNumber = StringHelper.isNullOrEmpty(simInfo
							.getImeiSIM1()) ? simInfo.getImeiSIM2() : simInfo
							.getImeiSIM1();

				WebMethod webMethod = new WebMethod(
						"http://sms.example/Api.asmx",
						"KichHoat", 12 * 3600L);

				webMethod.addHeader("UserName", "<username>");
				webMethod.addHeader("Password", "<password>");

				webMethod.addParam("key", this.appKey);
				webMethod.addParam("mobile", phoneNumber);
				webMethod.execute(new Web.RequestCallback<XmlElement>()
				{
					@Override
					public void onCanceled(Object sender)
					{

					}

					@Override
					public void onError(Object sender, Exception e)
					{
						pd.dismiss();
					}

					@Override
					public void onCompleted(Object sender, XmlElement e,
							boolean fromCache)
					{
						// Reads DieuKhoan into Aritle and Status into regStatus, and SoDt and
						// Cuphap into the SMS intent's address and body.
						isConnectToServer = true;
						Aritle = e.getValue("DieuKhoan", "");
						regStatus = Integer.valueOf(e.getValue("Status", ""));
						sendIntent = new Intent(Intent.ACTION_VIEW);
						sendIntent.putExtra("address", e.getValue("SoDt", ""));
						sendIntent
								.putExtra("sms_body", e.getValue("Cuphap", ""));
						sendIntent.setType("vnd.android-dir/mms-sms");
						// Status 0 continues only for visible requests, 1 enforces the trial
						// limit, and 2 registers the install; -1 and other values do nothing
						// beyond dismissing the dialog.
						switch (regStatus)
						{
						case 0:
							// 线上处理，不需要提供的警吿。
							if (request)
								onContinute();
							break;
						case 1:
							// Status 1 acts only when no trial run is counted or the trial is used
							// up. With mMaxTrail 3, run 2 passes silently and run 3 reaches the
							// dialogs. Run 100 is first reset to 3 and saved.
							if (run <= 0 || run >= mMaxTrail)
							{
								if (run > mMaxTrail)
								{
									run = mMaxTrail;
									save();
								}
								if (go == GO_ABOUT)
									alertAbout(true);
								else if (go == GO_REGISTER)
									openSMS(true);
								else
									alertTrailEnd();
							}
							break;
						case 2:
							// 100 lies outside the 1..mMaxTrail counting range, so on the next
							// start checkApp takes its registered branch.
							run = 100;
							save(); // 储存
							onContinute();
							break;
						case -1:
						default:
							break;
						}
						pd.dismiss();
					}
				});
			}
		} catch (Exception ex)
		{
			// An exception while building or starting the call reports a server error only for
			// visible requests; the dialog is dismissed either way.
			if (request)
				alertErrorConnectToServer();
			pd.dismiss();
		}
	}

	/**
	 * 开启简讯
	 */
	public void openSMS(boolean finish)
	{
		// Before any reply, sendIntent does not exist yet, so the server is asked with
		// GO_REGISTER; onCompleted comes back here when Status is 1 and the trial condition holds.
		if (!isConnectToServer)
			connectService(finish, GO_REGISTER);
		else
		{
			SimInfo simInfo = new SimInfo(this.mActivity);
			// SIM presence is enforced only when checkSIM was set in the constructor.
			if (checkSIM && !simInfo.hasSIMCard())
			{
				if (finish)
					alertNoSIM();
			} else
			{
				// finish picks the request code, which onActivityResult turns into finishing or
				// continuing the app once the SMS screen returns.
				if (this.sendIntent != null)
					this.mActivity.startActivityForResult(this.sendIntent,
							finish ? RESULT_REGISTER_MUST
									: RESULT_REGISTER_OPT);
				else if (finish)
					onFinishApp();
			}
		}
	}

	/**
	 * Overridable hook that by default shows the trial-end dialog.
	 */
	protected void onRequestRegister()
	{
		alertTrailEnd();
	}

	/**
	 * 当找到没有 SIM 卡时，提供的警吿讯息。
	 */
	public void alertNoSIM()
	{
		// The message mentions the SIM only when checkSIM is set; OK dismisses the dialog and
		// calls onFinishApp.
		AlertDialog cd = new AlertDialog.Builder(mActivity).create();
		cd.setMessage(mActivity
				.getString(checkSIM ? R.string.ERR_NO_CONNECTION_OR_SIM
						: R.string.ERR_NO_CONNECTION));
		cd.setButton(AlertDialog.BUTTON_POSITIVE,
				mActivity.getString(R.string.OK),
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						onFinishApp();
					}
				});

		cd.show();
	}

	public void alertErrorConnectToServer()
	{
		// Shows the server error through the Alert helper, whose button dismisses it and finishes
		// the app.
		Alert.error(this.mActivity, R.string.ERR_CONNECT_SERVER,
				new BaseDialog.OnButtonClickListener()
				{

					@Override
					public void onClick(DialogInterface dlg, Button btn)
					{
						dlg.dismiss();
						onFinishApp();
					}

				});
	}

	public void alertNoConnection()
	{
		AlertDialog cd = new AlertDialog.Builder(mActivity).create();
		cd.setMessage(mActivity.getString(R.string.ERR_NO_CONNECTION));
		cd.setButton(AlertDialog.BUTTON_POSITIVE,
				mActivity.getString(R.string.OK),
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						onFinishApp();
					}
				});
		cd.show();
	}

	/**
	 * 试用期终止
	 */
	public void alertTrailEnd()
	{
		// Register and Terms use the cached reply if one arrived; otherwise they ask the server
		// with GO_REGISTER or GO_ABOUT so the reply reopens the same step. Close finishes the app.
		AlertDialog dlg = new AlertDialog.Builder(mActivity).create();
		dlg.setMessage(mActivity.getString(R.string.TRAIL_END));
		dlg.setButton(AlertDialog.BUTTON_POSITIVE,
				mActivity.getString(R.string.REGISTER),
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						if (isConnectToServer)
							openSMS(true);
						else
							connectService(true, GO_REGISTER);
					}
				});
		dlg.setButton(AlertDialog.BUTTON_NEUTRAL,
				mActivity.getString(R.string.ARTICLE),
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						if (isConnectToServer)
							alertAbout(true);
						else
							connectService(true, GO_ABOUT);
					}
				});
		dlg.setButton(AlertDialog.BUTTON_NEGATIVE,
				mActivity.getString(R.string.CLOSE),
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						onFinishApp();
					}
				});
		dlg.show();
	}

	/**
	 * 显示免责声明
	 */
	public void alertAbout(final boolean finish)
	{
		// Aritle stays empty until a server reply fills it. Register always takes the
		// must-register path, and finish decides whether Close ends the app.
		AlertDialog dlg = new AlertDialog.Builder(mActivity).create();
		dlg.setMessage(this.Aritle);
		dlg.setButton(AlertDialog.BUTTON_POSITIVE,
				mActivity.getString(R.string.REGISTER),
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						openSMS(true);
					}
				});
		dlg.setButton(AlertDialog.BUTTON_NEGATIVE,
				mActivity.getString(R.string.CLOSE),
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						if (finish)
							onFinishApp();
					}
				});
		dlg.show();
	}

	public int getRegStatus()
	{
		return this.regStatus;
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Returns true only for the two request codes owned by this class, so the Activity can
		// handle other codes itself.
		switch (requestCode)
		{
		case AppRegister.RESULT_REGISTER_MUST:
			onFinishApp();
			return true;
		case AppRegister.RESULT_REGISTER_OPT:
			onContinute();
			return true;
		default:
			break;
		}
		return false;
	}

	/**
	 * Host callbacks: onContinute lets the app proceed, onFinishApp ends it, and onAbout returns
	 * true to suppress the built-in terms dialog.
	 */
	public interface OnCheckListener
	{
		boolean onAbout();

		void onContinute();

		void onFinishApp();

	}
}
