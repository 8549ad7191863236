package app.melronia.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dalleren.melronia.AppController;

import app.guide.ui.SubscriptionManager;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Housekeeping run at startup, mainly clearing cached channel logos.
 */
public class PeriodicTasks {

	// Esegue alcuni compiti periodici quali ad esempio la cancellazione dei loghi nella cache
	public static void runPeriodicTasks(Context context){

		SharedPreferences prefs = context.getSharedPreferences("com.dalleren.melronia.attivitaperiodiche", Context.MODE_PRIVATE);

		// A forced clear takes priority. The 30-day logo expiry is tried only when no forced clear
		// happened on this run.
		if (!clearCacheOnSchedule(prefs, context)){
			clearCacheIfExpired(prefs, context);
		}
	}

	// Salva la data dell'ultima cancellazione della cache
	private static void saveCacheClearTime(SharedPreferences prefs){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("data_cancellazione_cache", System.currentTimeMillis());
		editor.commit();
	}

	/*
	 * Aggiorna la cache dei loghi periodicamente
	 */
	private static boolean clearCacheIfExpired(SharedPreferences prefs, Context context){
		// Recupera la data di ultima cancellazione cache dalle SharedPreferences

		boolean cacheCancellata = false;

		long dataUltimaCancellazione = prefs.getLong("data_cancellazione_cache", 0);

		// The first run only records the time, so the first expiry clear comes 30 days later.
		if (dataUltimaCancellazione == 0) {
			saveCacheClearTime(prefs);
		} else {
			// Ora attuale nel fuso orario italiano
			Calendar now = Calendar.getInstance(TimeZone.getTimeZone("Europe/Rome"), Locale.ITALIAN);
			int oraAttuale = now.get(Calendar.HOUR_OF_DAY);

			// The long cast is required, since 30 days is 2,592,000,000 ms and exceeds the int
			// maximum of 2,147,483,647. Hours 19 to 21 inclusive in Rome time, 19:00 to 21:59, are
			// skipped.
			if (System.currentTimeMillis() >= dataUltimaCancellazione + ((long)30 * 24 * 60 * 60 * 1000)
					&& !(oraAttuale >= 19 && oraAttuale <= 21  // Non cancella la cache tra le 19 e le 21
							)) {

				// Both logo caches are cleared, the false and the true variant.
				new ChannelLogoLoader(context, false).clearCache();
				cacheCancellata = true;
				new ChannelLogoLoader(context, true).clearCache();

				saveCacheClearTime(prefs);
			}
		}

		return cacheCancellata;
	}

	/**
	 * Ritorna la data di quando è stata effettuata l'installazione dell'applicativo 
	 * prendendolo dal servizio della periferica
	 */
	public static Date getFirstInstallDate(PackageManager aPackManager, String aPackName) {

		try {
			PackageInfo packageInfo = aPackManager.getPackageInfo(aPackName, 0);
			// The install time is read through reflection. Any failure in the lookup returns null.
			long result = PackageInfo.class.getField("firstInstallTime").getLong(packageInfo);
			return new Date(result);
		} catch (PackageManager.NameNotFoundException | IllegalAccessException 
				| NoSuchFieldException | IllegalArgumentException 
				| SecurityException e) {
			return null;
		}
	}

	/**
	 * Clears the request cache and both logo caches whenever getForceClearCacheTime exceeds the
	 * stored value (default 1). Storing the new value makes each value trigger only once. Nothing
	 * runs between 19:00 and 21:59 Rome time.
	 */
	private static boolean clearCacheOnSchedule(SharedPreferences prefs, Context context){
		// Ora attuale nel fuso orario italiano
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("Europe/Rome"), Locale.ITALIAN);
		int oraAttuale = now.get(Calendar.HOUR_OF_DAY);

		if (oraAttuale >= 19 && oraAttuale <= 21  // Non cancella la cache tra le 19 e le 21
						)
			return false;

			long dataAttuale = TimeUtils.getForceClearCacheTime();
			if (dataAttuale > prefs.getLong("force_clear_cache", 1)) {
				SubscriptionManager.getInstance(AppController.getAppContext()).getRequestQueue().getCache().clear();
				new ChannelLogoLoader(context, false).clearCache();
				new ChannelLogoLoader(context, true).clearCache();

				SharedPreferences.Editor editor = prefs.edit();
				editor.putLong("force_clear_cache", dataAttuale);
				editor.commit();
				return true;
			}
		return false;
	}	

	/**
	 * Ritorna la data dell'ultimo aggiornamento dell'applicativo 
	 * prendendolo dal servizio della periferica
	 */
	public static Date getLastUpdateDate(PackageManager aPackManager, String aPackName) {
		try {
			return new Date(aPackManager.getPackageInfo(aPackName,
					PackageManager.GET_PERMISSIONS).lastUpdateTime);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/*
	 *    Controlla se la versione dell'applicativo è cambiata tra l'ultima esecuzione e quella attuale
	 * 
	 */
	public static boolean hasVersionChanged(Activity myActivity){

		boolean result=false;

		// Ultima versione del programma eseguita
		SharedPreferences prefs = myActivity.getPreferences(Context.MODE_PRIVATE);
		// A stored 0 means no run has been recorded yet.
		int ultimaVersioneEseguita = prefs.getInt("verUltimaEsecuzione", 0);

		int currentVer = 0;
		try {
			// If the lookup fails, currentVer stays 0, so a failure on a first run reports no
			// change.
			currentVer = myActivity.getPackageManager().getPackageInfo(myActivity.getPackageName(), 0).versionCode;
		} catch (Exception e) {
		} 

		// Se l'ultima esecuzione del programma è avvenuta con versione differente
		if (ultimaVersioneEseguita !=  currentVer) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("verUltimaEsecuzione",  currentVer);
			// Commit the edits!
			editor.commit();
			result=true;
		}

		return result;
	}
}
