/*
 * Decides when to ask the user to rate the app and shows that request as a dialog.
 * shouldShowRateDialog keeps a launch counter and a first-launch time in a private preferences
 * file, and once both thresholds are met it calls showRateDialog with its own editor, so the
 * dialog's buttons write their flags into the same file. Either flag, voted or dontshowagain,
 * makes every later shouldShowRateDialog call return false at once. The vote button builds a
 * store-specific view intent from AppConfig.storeType and uses isPackageInstalled to pick between
 * a store client link and a web page for one store type.
 */
package app.melronia.core;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalleren.melronia.fr.R;

import java.util.List;

import config.AppConfig;

public class AppRater {
	/**
	 * Counts one launch per call that gets past the two flags and returns true only when
	 * showRateDialog was called. For the store types that showRateDialog skips, the result can be
	 * true with no dialog shown.
	 */
	public static boolean shouldShowRateDialog(Context mContext) {
		boolean result=false;

		final SharedPreferences prefs = mContext.getSharedPreferences("com.dalleren.melronia.apprater", Context.MODE_PRIVATE);

		// Both flag checks return before the counter is touched, so once a flag is set the launch
		// count stops growing.
		if (prefs.getBoolean("dontshowagain", false))
			return false;

		if (prefs.getBoolean("voted", false))
			return false;

		// Increment launch counter
		SharedPreferences.Editor editor = prefs.edit();
		long launch_count = prefs.getLong("launch_count", 0);

		launch_count++;
		editor.putLong("launch_count", launch_count);

		// Get date of first launch
		long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		// Zero means no first-launch time is stored yet, so the first counted call records the
		// current time.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}

		// Wait at least 20 launches and 7 days before opening
		if (launch_count >= 20) {
			// The product 7*24*60*60*1000 is 604800000 ms and still fits in an int. Example: on
			// the 20th counted call, 8 days after the first, both tests pass and the dialog opens.
			if (System.currentTimeMillis() >= date_firstLaunch +
					(7 * 24 * 60 * 60 * 1000)) {
				showRateDialog(mContext, editor);
				result=true;
			}
		}

		// Runs after show() returns, because the dialog does not block; the buttons commit their
		// flags later through this same editor.
		editor.commit();

		return result;
	}

	/**
	 * Scans every installed package by name and returns false if the list or the name is null.
	 */
	private static boolean isPackageInstalled(Context mContext, String nomePackage) {
		List<PackageInfo> appList = null;
		final PackageManager pm = mContext.getPackageManager();
		appList = pm.getInstalledPackages(0);

		if (appList == null || nomePackage == null) 
			return false;

		for (final PackageInfo appInfo : appList) {
			if (nomePackage.equals(appInfo.packageName))
				return true;
		}
		return false;
	}

	/**
	 * editor may be null; the vote and no-thanks buttons then only dismiss and persist nothing.
	 */
	public static void showRateDialog(
			final Context mContext,
			final SharedPreferences.Editor editor) {

		// Tipi di store per cui la richiesta di voto non viene mostrata
		if (AppConfig.storeType == 5) {
			return;
		} else if (AppConfig.storeType == 7) {
			return;
		} else if (AppConfig.storeType == 8) {
			return;
		} else if (AppConfig.storeType == 9) {
			return;
		}

		final float scala = mContext
				.getResources().getDisplayMetrics().density;

		final Dialog dialog = new Dialog(mContext);
		dialog.setTitle(mContext.getString(R.string.title_rate));

		LinearLayout ll = new LinearLayout(mContext);
		ll.setOrientation(LinearLayout.VERTICAL);

		// Converts 15 dp to pixels, rounding to nearest: at density 2.0 this gives (int)30.5 = 30
		// px.
		int mPadding = (int)(15 * scala + 0.5f);
		ll.setPadding(mPadding, mPadding, mPadding, mPadding);

		ImageView immagine = new ImageView(mContext);
		immagine.setImageResource(R.drawable.ic_5stars);
		immagine.setPadding(0, 0, 0, mPadding);
		ll.addView(immagine);

		TextView messaggio = new TextView(mContext);
		String msg = mContext.getString(R.string.rate_request);
		if (AppConfig.storeType == 1)
			msg += " su Play Store. ";
		else
			msg += ". ";
		msg += mContext.getString(R.string.rate_request2);
		messaggio.setText(msg);
		messaggio.setHorizontalScrollBarEnabled(false);
		messaggio.setSingleLine(false);
		messaggio.setPadding(8, 0, 8, 10);
		ll.addView(messaggio);

		Button vota = new Button(mContext);
		vota.setText(mContext.getString(R.string.rate_to) + " " + RegionConfig.getAppName());
		vota.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppLogger.logEvent("dialog_voto_votato", "Dialog voto: votato");

				Intent i = new Intent(Intent.ACTION_VIEW);
				switch (AppConfig.storeType) {
				case 1:
				case 6:
					i.setData(Uri.parse("market://details?id=" + 
							mContext.getPackageName()));
					break;
				case 2:
					i.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" 
							+ mContext.getPackageName()));
					break;
				case 5:
					break;
				case 3:
					i.setData(Uri.parse("samsungapps://ProductDetail/" + 
							mContext.getPackageName()));
					break;
				case 4:
					if (isPackageInstalled(mContext, "com.slideme.sam.manager")) {
						i.setData(Uri.parse("sam://details?id=" + 
								mContext.getPackageName()));
					} else {
						i.setData(Uri.parse("http://slideme.org/app/" + 
								mContext.getPackageName()));
					}
					break;
				default:
					i.setData(Uri.parse("market://details?id=" + 
							mContext.getPackageName()));
					break;
				}
				// Needed to start an activity from a context that may not be an Activity.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					mContext.startActivity(i);
				} catch (ActivityNotFoundException e) {
					Log.e("AppRater", "no app for " + i.getData());
				}
				if (editor != null) {
					editor.putBoolean("voted", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		ll.addView(vota);

		Button ricordamiPiuTardi = new Button(mContext);
		ricordamiPiuTardi.setText(mContext.getString(R.string.remind_me_later));
		// Writes nothing, so the counter is already past 20 and the first-launch time is still
		// old; the very next counted call shows the dialog again.
		ricordamiPiuTardi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppLogger.logEvent("dialog_voto_ricordamelo_piu_tardi", "Dialog voto: ricordamelo più tardi");
				dialog.dismiss();
			}
		});
		ll.addView(ricordamiPiuTardi);

		Button nonInteressa = new Button(mContext);
		nonInteressa.setText(mContext.getString(R.string.no_thanks));
		nonInteressa.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppLogger.logEvent("dialog_voto_non_chiedermelo_piu", "Dialog voto: non chiedermelo più");
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		ll.addView(nonInteressa);

		dialog.setContentView(ll);        
		dialog.show();  
		AppLogger.logEvent("dialog_voto_visualizzato", "Dialog voto: visualizzato");
	}

}
