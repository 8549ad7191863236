/*
 * Returns per-country values (app display name, store link and support email) for the app. Each
 * method switches on the lowercased constant "fr", so only the "fr" branch or the default can ever
 * be taken, and the other cases stay as a table for the other country codes.
 */
package app.melronia.core;

public class RegionConfig {

	// Ritorna il nome dell'applicazione in funzione della nazione
	public static String getAppName() {
		// The value set here is overwritten by every branch of the switch, including the default.
		String result = "Demovision";
		// The key is the constant "fr", so this switch always takes the "fr" case below.
		switch ("fr".toLowerCase()) {

		case "uk":
			result = "Demovision UK";
			break;
		case "de":
			result = "Demovision DE";
			break;
		case "pt":
			result = "Demovision PT";
			break;
		// Branch taken at run time: the base name with an FR suffix.
		case "fr":
			result = "Demovision FR";
			break;
		case "es":
			result = "Demovision ES";
			break;
		case "it":
			result = "Demovision IT";
			break;
		case "at":
			result = "Demovision AT";
			break;
		case "ch":
			result = "Demovision CH";
			break;
		case "dk":
			result = "Demovision DK";
			break;
		case "pl":
			result = "Demovision PL";
			break;
		case "fs":
			result = "Demovision Freesat";
			break;
		case "br":
			result = "Demovision BR";
			break;
		case "nl":
			result = "Demovision NL";
			break;
		case "be":
			result = "Demovision BE";
			break;
		case "no":
			result = "Demovision NO";
			break;
		case "se":
			result = "Demovision SE";
			break;
		case "fi":
			result = "Demovision FI";
			break;
		// Without a country suffix; reached only for codes that have no case of their own.
		default:
			result = "Demovision";
			break;
		}
		return result;
	}

	// Ritorna il link allo store in funzione della nazione
	public static String getStoreLink() {
		// Kept as the result for "it" and for unknown codes, whose shared case leaves it
		// unchanged.
		String result = "https://pmj28.app.goo.gl/V9Hh";
		// Same constant key as in getAppName, so the "fr" link is the one returned.
		switch ("fr".toLowerCase()) {
		case "uk":
			result = "https://am2ge.app.goo.gl/u9DC";
			break;
		case "de":
			result = "https://z89uw.app.goo.gl/xzEV";
			break;
		case "fr":
			result = "https://qnq4y.app.goo.gl/yCMn";
			break;
		case "es":
			result = "https://play.google.com/store/apps/details?id="
			+ "com.dalleren.melronia.es2&utm_campaign=app&utm_medium=" +
					"share_link&utm_source=TVGuideES2";
			break;
		case "pt":
			result = "https://qnq4y.app.goo.gl/Gwqv";
			break;
		case "at":
			result = "https://qnq4y.app.goo.gl/k7xH";
			break;
		case "ch":
			result = "https://jhca7.app.goo.gl/LpXW";
			break;
		case "dk":
			result = "https://nupp9.app.goo.gl/kKht";
			break;
		case "pl":
			result = "https://nupp9.app.goo.gl/JxAm";
			break;
		case "fs":
			result = "https://play.google.com/store/apps/details?id="
			+ "com.dalleren.melronia.fs&utm_campaign=app&utm_medium=" +
					"share_link&utm_source=TVGuideBE";
			break;
		case "br":
			result = "https://play.google.com/store/apps/details?id="
			+ "com.dalleren.melronia.br&utm_campaign=app&utm_medium=" +
					"share_link&utm_source=TVGuideBR";
			break;
		case "nl":
			result = "https://play.google.com/store/apps/details?id="
			+ "com.dalleren.melronia.nl&utm_campaign=app&utm_medium=" +
					"share_link&utm_source=TVGuideNL";
			break;
		case "be":
			result = "https://play.google.com/store/apps/details?id="
			+ "com.dalleren.melronia.be&utm_campaign=app&utm_medium=" +
					"share_link&utm_source=TVGuideBE";
			break;
		case "no":
			result = "https://nupp9.app.goo.gl/an15";
			break;
		case "se":
			result = "https://nupp9.app.goo.gl/DfBn";
			break;
		case "fi":
			result = "https://nupp9.app.goo.gl/vqxq";
			break;
		// Falls through into default, which does nothing, so the initial link is returned.
		case "it":
		default:
			break;
		}
		return result;
	}

	// Ritorna la email di supporto al programma
	public static String getSupportEmail() {
		// Also the fallback for every code mapped to the generic support address.
		String result = "support@demovision.example";
		// With the key fixed to "fr", the generic support address is returned.
		switch ("fr".toLowerCase()) {
		case "uk":
			result = "support.uk@demovision.example";
			break;
		case "br":
			result = "support@demovision.example";
			break;
		case "de":
			result = "support.de@demovision.example";
			break;
		case "nl":
			result = "support@demovision.example";
			break;
		case "fr":
			result = "support@demovision.example";
			break;
		case "es":
			result = "support.es@demovision.example";
			break;
		case "pt":
			result = "support@demovision.example";
			break;
		case "it":
			result = "support.it@demovision.example";
			break;
		case "at":
			result = "support.at@demovision.example";
			break;
		case "ch":
			result = "support.ch@demovision.example";
			break;
		case "dk":
			result = "support.dk@demovision.example";
			break;
		case "pl":
			result = "support@demovision.example";
			break;
		case "fs":
			result = "support.uk@demovision.example";
			break;
		case "be":
			result = "support@demovision.example";
			break;
		case "no":
			result = "support.no@demovision.example";
			break;
		case "se":
			result = "support.se@demovision.example";
			break;
		case "fi":
			result = "support.fi@demovision.example";
			break;
		default:
			result = "support@demovision.example";
			break;
		}
		return result;
	}	

}
