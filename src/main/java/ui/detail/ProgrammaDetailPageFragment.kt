/*
 * Shows the full detail page for one TV programme passed in through the fragment arguments,
 * filling a collapsing-header layout with images, channel data, rating, extra info and a row of
 * action icons. onCreateView reads the "programmaTV" parcelable into programma and inflates the
 * layout. It returns no view when the channel map or the arguments are missing, and
 * onActivityCreated then does all setup only if a view exists. Images are fetched with Volley
 * ImageRequests queued on SubscriptionManager, and a failed load collapses the header. The last
 * setup step, updateProgressBar, chooses between a live progress bar and a plain time range, and
 * can hide views that earlier steps made visible.
 */
package ui.detail

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.RectF
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.Space
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import com.android.volley.VolleyError
import com.dalleren.melronia.CanalePalinsestoActivity
import com.dalleren.melronia.PuntateActivity
import com.dalleren.melronia.biz.AdBannerManager
import com.dalleren.melronia.biz.GuideTimeUtils
import com.dalleren.melronia.entities.ProgrammaTV
import com.dalleren.melronia.fr.R
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.android.volley.toolbox.ImageRequest
import app.melronia.core.CalendarManager
import app.melronia.core.ChannelLogoLoader
import app.melronia.core.ChannelNumberFormatter
import app.melronia.core.ChannelRepository
import app.melronia.core.AppLogger
import app.melronia.core.AppSettings
import app.melronia.core.NotificationRepository
import app.melronia.core.ShareHelper
import app.melronia.core.WikipediaHelper
import app.melronia.core.CalendarEventHelper
import app.melronia.core.LiveStreamHelper
import app.melronia.core.GoogleSearchHelper
import app.melronia.core.ImdbHelper
import app.melronia.core.MyMoviesHelper
import app.guide.ui.SubscriptionManager
import config.AppConfig
import prefs.Analytics
import logging.BannerLogger
import java.net.MalformedURLException
import java.net.URL
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Holds the programme in programma and reads it back in the click and touch handlers, several of
 * them with !!, so it has to be set in onCreateView before the view is set up.
 */
class ProgrammaDetailPageFragment : Fragment() {

    /**
     * Filled from the "programmaTV" argument in onCreateView; null before that.
     */
    private var programma: ProgrammaTV? = null

    /**
     * Created only when the inflated layout contains a bannerContainer view; otherwise stays null.
     */
    private var adBanner: AdBannerManager? = null


    /**
     * Loads the full-width header image only when the programme has linkImmagine,
     * AppSettings.showImages() is on, and the pref_download_immagini preference allows a download
     * on the current connection. Each rejected case hides the whole app bar, so the page then
     * starts directly with the content. pr must not be null, because it is dereferenced with !! at
     * the first check.
     */
    private fun setupImage(pr: ProgrammaTV?, imageView: ImageView, appBarLayout: AppBarLayout, collapsingToolbarLayout: CollapsingToolbarLayout) {
        // immagine full screen
        if (pr!!.linkImmagine.isNotEmpty() && AppSettings.showImages()) {
            // scarico l'immagine solo se la preferenza e la connessione lo consentono
            val prefs = Analytics.getPreferences(activity)
            // Falls back to AppConfig.DEFAULT_DOWNLOAD_IMMAGINI when the preference was never set.
            val operatorePreferenza = prefs.getString("pref_download_immagini", AppConfig.DEFAULT_DOWNLOAD_IMMAGINI)

            // The value "wifi" needs a Wi-Fi connection, while "sempre", "always", "immer" or
            // "siempre" need any network. Any other value gives false. Case is ignored, so "WiFi"
            // counts as "wifi". For example, "always" on mobile data gives true, while "wifi" on
            // mobile data gives false and the header is hidden.
            val scaricaImmagine: Boolean = if (operatorePreferenza.equals("wifi", ignoreCase = true)) {
                CalendarManager.isWifiConnected(activity)
            } else {
                (operatorePreferenza.equals("sempre", ignoreCase = true)
                        || operatorePreferenza.equals("always", ignoreCase = true)
                        || operatorePreferenza.equals("immer", ignoreCase = true)
                        || operatorePreferenza.equals("siempre", ignoreCase = true)) && CalendarManager.isNetworkAvailable(activity)
            }

            if (scaricaImmagine) {

                var link = pr.linkImmagine
                if (!(link.lowercase().startsWith("http://") || link.lowercase().startsWith("https://"))) {
                    link = "http://$link"
                }
                // The image is requested through the URL that buildImcacheUrl builds from the
                // link, not through the raw link itself.
                val imcacheUrl = CalendarManager.buildImcacheUrl(link)

                // The built URL is checked against Patterns.WEB_URL; when it does not match, no
                // request is made and the app bar is hidden.
                if (Patterns.WEB_URL.matcher(imcacheUrl).matches()) {
                    // l'url è valido e lo carico nella ImageView
                    loadImage(imcacheUrl, imageView)
                }else{
                    appBarLayout.visibility= View.GONE
                }
            }else{
                // The preference or the current connection does not allow the download.
                appBarLayout.visibility= View.GONE
            }
        }else{
                // There is no image link, or images are turned off in the settings.
                appBarLayout.visibility= View.GONE
        }
    }

    /**
     * Shows linkWeb as a short underlined label that opens the page when tapped. An empty link or
     * one that java.net.URL cannot parse hides the TextView instead.
     */
    private fun setupWebLink(pr: ProgrammaTV, webLink: TextView) {
        if (pr.linkWeb.isNotEmpty()) {
            try {
                // The URL constructor throws MalformedURLException, for example when the protocol
                // is missing; the catch below handles it.
                val url = URL(pr.linkWeb)
                var text: String
                // A path longer than 15 characters is replaced by the generic web_link string.
                // Otherwise the label is the host plus the path. For example, the path "/show"
                // gives "host/show", and the path "/series/season-two" (18 characters) gives the
                // web_link text.
                if (url.path.length > 15) {
                    text = getString(R.string.web_link)
                } else {
                    text = url.host
                    // A path that is exactly "/" is left out, so only the host shows. An empty
                    // path adds nothing either.
                    if (url.path != "/") {
                        text += url.path
                    }
                }
                webLink.text = text
                // Adds the underline flag with "or", so the flags the TextView already has are
                // kept.
                webLink.paintFlags = webLink.paintFlags or Paint.UNDERLINE_TEXT_FLAG

                // The listener captures the URL parsed above, so a tap opens exactly the address
                // that was validated here.
                webLink.setOnClickListener { view -> openWebLinkInBrowser(url, pr, view) }
            } catch (e: MalformedURLException) {
                // Nel caso in cui l'url sia rotto lo nascondiamo
                webLink.visibility = View.GONE
                // The stack trace is printed only in debug builds; in release builds the failure
                // just hides the link.
                if (AppConfig.DEBUG) {
                    e.printStackTrace()
                }
            }

        } else {
            webLink.visibility = View.GONE
        }
    }

    /**
     * Opens the parsed URL with an ACTION_VIEW intent. If no installed activity can handle the
     * intent, the tap does nothing and shows no message.
     */
    private fun openWebLinkInBrowser(url: URL, pr: ProgrammaTV, view: View) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        prefs.getBoolean("pref_key_use_internal_browser", AppConfig.DEFAULT_INTERNAL_BROWSER)

        val urlString = url.toString()

        // creo un intent per aprire il browser esterno al click sull'url
        val intent = Intent(Intent.ACTION_VIEW)
        // The view intent is started as a new task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        // Check if the page exists
        intent.data = Uri.parse(urlString)
        // Asking the package manager first means startActivity is never called for an intent
        // nobody handles. openUrl below takes the other route and catches
        // ActivityNotFoundException.
        if (intent.resolveActivity(requireContext().packageManager) != null) {
            requireActivity().startActivity(intent)
        }
    }


    /**
     * Parses the start (data plus oraInizio), the end (dataFine plus oraFine) and the current
     * time, all with the "yyyy-MM-dd HH:mm" pattern, and asks GuideTimeUtils.getProgressInfo for a
     * max and progress pair. With a result, it shows the bar between separate start and end
     * labels. Without one, it shows a single "start - end" text plus the date. A ParseException
     * leaves every view as it was.
     */
    private fun updateProgressBar(pr: ProgrammaTV) {
        val mySimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
        val calendarNow = Calendar.getInstance()

        try {
            // The current time is formatted and then parsed again to drop seconds and
            // milliseconds, so all three values have minute precision. For example, 20:15:42
            // becomes 20:15.
            val progInfo = GuideTimeUtils.getProgressInfo(mySimpleDateFormat.parse(pr.data.toString() + " " + pr.oraInizio),
                    mySimpleDateFormat.parse(pr.dataFine+ " "+ pr.oraFine),
                    mySimpleDateFormat.parse(mySimpleDateFormat.format(calendarNow.time)))

            // When getProgressInfo returns null, the page switches to the static layout: time
            // range text and date visible, bar and separate time labels hidden.
            if (progInfo == null) {
                view!!.findViewById<ProgressBar>(R.id.programma_dettaglio_progress).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.programma_dettaglio_orario).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.programma_dettaglio_orario).text = CalendarManager.formatOra(
                        pr.oraInizio, activity) + " - " + CalendarManager.formatOra(pr.oraFine, activity)
                view!!.findViewById<TextView>(R.id.programma_dettaglio_ora_inizio).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.programma_dettaglio_ora_fine).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.programma_dettaglio_data).visibility = View.VISIBLE
                // The live-stream button is hidden here even though onActivityCreated may have
                // just made it visible. This method runs last, so its choice wins.
                view!!.findViewById<Button>(R.id.programma_dettaglio_stream_live_button).visibility = View.GONE

                return
            }

            // max is set before progress, because ProgressBar clamps progress to the current max.
            view!!.findViewById<ProgressBar>(R.id.programma_dettaglio_progress).max = progInfo.max
            view!!.findViewById<ProgressBar>(R.id.programma_dettaglio_progress).progress = progInfo.progress
            try {
                // The spoken description is the rounded percentage. For example, progress 45 of
                // max 90 gives "50 %". Any exception here is swallowed and leaves the description
                // unset.
                view!!.findViewById<ProgressBar>(R.id.programma_dettaglio_progress).contentDescription =
                    Math.round(progInfo.progress.toFloat() / progInfo.max * 100).toString() + " %"
            }catch (_:Exception){}

            view!!.findViewById<ProgressBar>(R.id.programma_dettaglio_progress).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.programma_dettaglio_orario).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.programma_dettaglio_ora_inizio).text =CalendarManager.formatOra(
                    pr.oraInizio, activity)
            view!!.findViewById<TextView>(R.id.programma_dettaglio_ora_fine).text =CalendarManager.formatOra(
                    pr.oraFine, activity)
            view!!.findViewById<TextView>(R.id.programma_dettaglio_ora_inizio).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.programma_dettaglio_ora_fine).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.programma_dettaglio_data).visibility = View.GONE
        } catch (e: ParseException) {
            // Parse failures are logged only in debug builds.
            if (AppConfig.DEBUG) {
                Log.d("ProgrDettPageFragment", e.message)
            }
        }

    }
    /**
     * Queues one Volley ImageRequest and is shared by the header image and the small poster. A max
     * width and height of 0 request the bitmap without downscaling, and RGB_565 decodes it at two
     * bytes per pixel with no alpha. The request is queued with the tag "imgProgDett".
     */
    private fun loadImage(imcacheUrl: String?, imageview: ImageView) {
        // requête pour télécharger l'image de la programmation
        val request = ImageRequest(imcacheUrl, { onImageLoaded( imageview, it) }, 0,0,
                null, Bitmap.Config.RGB_565, { error -> onImageError(error) })
        SubscriptionManager.getInstance(context).addToRequestQueue(request, "imgProgDett")
    }
    /**
     * Puts the downloaded bitmap into the target ImageView. In portrait it first scales the image
     * to the view's current width and sets the view height to match. Any exception is logged and
     * collapses the header. Because loadImage serves both images, a failed poster also collapses
     * the header.
     */
    private fun onImageLoaded(imageview: ImageView, response: Bitmap) {
        try {
            // centra l'immagine ed aggiusta il framming
            val orientation = resources.configuration.orientation
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                val imgWidth = response.width.toFloat()
                val imgHeight = response.height.toFloat()
                val imgScrWidth = imageview.width.toFloat()
                // Example: an 800×450 bitmap in a view 1080 px wide gives a scale of 1.35 and a
                // scaled height of 607.5, which is stored as 607 px.
                val scale = imgScrWidth / imgWidth
                val transformationMatrix = imageview.imageMatrix
                val imgScrHeight = imgHeight * scale
                val newdrawableRect = RectF(0f, 0f, imgWidth, imgHeight)
                val viewdrawableRect = RectF(0f, 0f, imgScrWidth, imgScrHeight)
                // The target rectangle has the same aspect ratio as the bitmap, so CENTER fitting
                // reduces to a plain scale with no offset.
                transformationMatrix.setRectToRect(newdrawableRect, viewdrawableRect, Matrix.ScaleToFit.CENTER)
                imageview.imageMatrix = transformationMatrix
                // MATRIX is needed because the other scale types ignore the image matrix.
                imageview.scaleType = ImageView.ScaleType.MATRIX
                // The view's layout height is set to the scaled image height, so the header is
                // exactly as tall as the scaled picture.
                imageview.layoutParams.height = imgScrHeight.toInt()
            }
            // In landscape the bitmap is set with whatever scale type the layout defines.
            imageview.setImageBitmap(response)
        }catch (e: Exception){
            Log.d("image",e.message)
            hideHeader()
        }
    }

    /**
     * Any Volley failure for either image collapses the header.
     */
    private fun onImageError(error: VolleyError) {
        //handle errors
        hideHeader()
    }



    /**
     * nasconde l'header della dettagli in caso di errori con l'immagine
     */
    private fun hideHeader() {
        // Collapses the header by setting the CollapsingToolbarLayout height to 0 instead of
        // changing its visibility, so visibility checks on the app bar still see it as shown. The
        // params object is assigned back, so the new height takes effect. If the fragment view is
        // already gone when a late response arrives, view!! throws and the exception is only
        // logged.
        try {
            val params = view!!.findViewById<CollapsingToolbarLayout>(R.id.collapstoolbarlayout).layoutParams
            params.height=0
            view!!.findViewById<CollapsingToolbarLayout>(R.id.collapstoolbarlayout).layoutParams = params
        } catch (e:Exception){
            BannerLogger.log(e.message)
        }
    }

    /**
     * The trailer image button and the text button both open linkTrailer through openUrl.
     */
    private fun onTrailerImageClick(v: View) {
        openUrl(programma!!.linkTrailer)
    }

    private fun onTrailerButtonClick(v: View) {
        openUrl(programma!!.linkTrailer)
    }

    /**
     * Tapping the channel name or the channel logo opens CanalePalinsestoActivity for this
     * programme's idCanale, passed in the "idCanale" extra.
     */
    private fun onChannelTitleClick(view: View) {
        val canaleIntent =
            Intent(this.activity, CanalePalinsestoActivity::class.java)
        canaleIntent.putExtra("idCanale", programma!!.idCanale)
        startActivity(canaleIntent)
    }

    private fun onChannelLogoClick(v: View) {
        val canaleIntent =
            Intent(this.activity, CanalePalinsestoActivity::class.java)
        canaleIntent.putExtra("idCanale", programma!!.idCanale)
        startActivity(canaleIntent)
    }

    /**
     * Opens any string as an ACTION_VIEW intent in a new task. It does not check the intent first
     * and instead logs ActivityNotFoundException when no app can handle it.
     */
    private fun openUrl(weblink: String) {
        val itWebLink = Intent(Intent.ACTION_VIEW)
        itWebLink.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        itWebLink.data = Uri.parse(weblink)
        try {
            startActivity(itWebLink)
        } catch (e: ActivityNotFoundException) {
            BannerLogger.log(e.message)
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // Returns no view when the channel map is not available yet. With a null view,
        // onActivityCreated returns at once and the page stays empty. The later channel lookups in
        // setup go through this same repository.
        val mappaCanali = ChannelRepository.getInstance(activity).getMapCanali()
        if (mappaCanali == null) {
            BannerLogger.log("getMapCanali()=null")
            return null
        }
        // Inflate the layout for this fragment
        val args = arguments
        if (args != null) {

            // The programme travels as a parcelable under the key "programmaTV".
            programma = args.getParcelable("programmaTV")

            // The layout is inflated with attachToRoot set to false, because the fragment
            // framework attaches the returned view itself.
            return inflater.inflate(R.layout.fragment_programma_dettaglio_page2overlap, container, false)
        } else {
            BannerLogger.log("args=null")
            return null
        }
    }

    /**
     * Setup relies on onCreateView having returned a view and set programma; without a view the
     * page stays empty.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (view == null) return

        // Set a Toolbar to replace the ActionBar.
        (activity as AppCompatActivity?)!!.setSupportActionBar(view!!.findViewById(R.id.toolbar))
        // The toolbar title is cleared after the toolbar is installed as the support action bar.
        view!!.findViewById<Toolbar>(R.id.toolbar).title = ""

        /// AD
        if (view!!.findViewById<View>(R.id.bannerContainer) != null) {
            // The banner is shown only when the layout contains bannerContainer; adBanner stays
            // null otherwise.
            adBanner = AdBannerManager()
            adBanner!!.showBanner(activity, view!!.findViewById<LinearLayout>(R.id.bannerContainer))
        }

        val imageview = view!!.findViewById<ImageView>(R.id.immagine)
        val appBarLayout = view!!.findViewById<AppBarLayout>(R.id.appbarlayout)
        val collapsingToolbarLayout = view!!.findViewById<CollapsingToolbarLayout>(R.id.collapstoolbarlayout)
        // setupImage has to run before the trailer block, because that block reads the app bar
        // visibility that setupImage may set to GONE.
        setupImage(programma, imageview, appBarLayout, collapsingToolbarLayout)

        // immagine piccola locandina
        if (!programma!!.linkLocandina.isNullOrEmpty() && AppSettings.showImages()) {
            // The poster link goes straight to loadImage: no download preference or network check,
            // no scheme prefix and no imcache URL are applied.
            loadImage(programma!!.linkLocandina, view!!.findViewById(R.id.locandina))

        } else {
            view!!.findViewById<ImageView>(R.id.locandina).visibility=View.GONE
        }

        // trailer se disponibile, cliccabile
        if (programma!!.linkTrailer.isNullOrEmpty()) {
            // With no trailer link, both the trailer image and the trailer text button are hidden.
            view!!.findViewById<ImageButton>(R.id.programma_dettaglio_trailer_image).visibility=View.GONE
            view!!.findViewById<Button>(R.id.programma_dettaglio_trailer_button).visibility=View.GONE
        } else {
            view!!.findViewById<ImageButton>(R.id.programma_dettaglio_trailer_image)
                .setOnClickListener { v -> onTrailerImageClick(v) }
            view!!.findViewById<Button>(R.id.programma_dettaglio_trailer_button)
                .setOnClickListener { v -> onTrailerButtonClick(v) }

            // mostrato solo se l'immagine non è presente (skip)
            if (view!!.findViewById<AppBarLayout>(R.id.appbarlayout).visibility != View.GONE) {
                // Only the GONE set by setupImage counts. A header later collapsed by hideHeader
                // keeps its visibility, so the text button stays hidden in that case.
                view!!.findViewById<Button>(R.id.programma_dettaglio_trailer_button).visibility=View.GONE
            }
        }

        // Populate the textviews with the strings
        // canale
        val mappaCanale = ChannelRepository.getInstance(activity)
        // The channel name comes from the repository entry for idCanale, not from the programme
        // itself.
        val tvnomecanale = mappaCanale.getCanale(programma!!.idCanale).getNome()
        view!!.findViewById<TextView>(R.id.programma_dettaglio_channel).text = tvnomecanale


        //make textView clickable link
        view!!.findViewById<TextView>(R.id.programma_dettaglio_channel).paintFlags = view!!.findViewById<TextView>(R.id.programma_dettaglio_channel).paintFlags or Paint.UNDERLINE_TEXT_FLAG

        // onClick of name of channel start the CanalePalinsestoActivity
        view!!.findViewById<TextView>(R.id.programma_dettaglio_channel).setOnClickListener { v -> onChannelTitleClick(v) }

        // The night-mode preference is passed to ChannelLogoLoader below.
        val nightMode = Analytics.getPreferences(context).getBoolean("pref_key_night_mode", AppConfig.DEFAULT_NIGHT_MODE)


        // logo del canale
        if (AppSettings.showImages()) {
            val logoLoader = ChannelLogoLoader(context, nightMode)

            view!!.findViewById<ImageView>(R.id.programma_dettaglio_channel_logo).visibility = View.VISIBLE
            // The logo is shown and loaded only when images are enabled; otherwise it is hidden
            // and has no click handler.
            logoLoader.loadLogo(view!!.findViewById<ImageView>(R.id.programma_dettaglio_channel_logo), programma!!.idCanale)


            view!!.findViewById<ImageView>(R.id.programma_dettaglio_channel_logo).setOnClickListener { v -> onChannelLogoClick(v) }
        } else {
            view!!.findViewById<ImageView>(R.id.programma_dettaglio_channel_logo).visibility = View.GONE
        }

        // numero canale
        if (!AppSettings.showChannelNumber()) {
            (view!!.findViewById<TextView>(R.id.programma_dettaglio_numeroCanale)).visibility = View.GONE
        } else {
            val mappaCanale = ChannelRepository.getInstance(activity)
            // The channel number is formatted by ChannelNumberFormatter.formatLcn from the
            // repository entry.
            val numeroCanaleInStringa = ChannelNumberFormatter.formatLcn(mappaCanale.getCanale(programma!!.idCanale))
            // An empty result hides the field. Any other result is wrapped in parentheses, so "5"
            // shows as "(5)".
            if (numeroCanaleInStringa.isNotEmpty()) {
                (view!!.findViewById<TextView>(R.id.programma_dettaglio_numeroCanale)).text = "($numeroCanaleInStringa)"
            } else {
                (view!!.findViewById<TextView>(R.id.programma_dettaglio_numeroCanale)).visibility = View.GONE
            }
        }

        // categoria canale
        (view!!.findViewById<TextView>(R.id.programma_dettaglio_channel_category_textview)).text = programma!!.nomeCanale

        // bollino
        if (programma!!.bollino == ' ') {
            // A space hides the badge, and so does any character other than 'v', 'g' or 'r'. Each
            // of those three sets its drawable, makes the badge visible and gives it a spoken
            // colour name.
            view!!.findViewById<ImageView>(R.id.programma_dettaglio_bollino).visibility = View.GONE
        } else {
            if (programma!!.bollino == 'v') {
                (view!!.findViewById<ImageView>(R.id.programma_dettaglio_bollino)).setImageResource(R.drawable.ic_verde)
                view!!.findViewById<ImageView>(R.id.programma_dettaglio_bollino).visibility = View.VISIBLE
                view!!.findViewById<ImageView>(R.id.programma_dettaglio_bollino).contentDescription = getString(R.string.green)
            } else if (programma!!.bollino == 'g') {
                (view!!.findViewById<ImageView>(R.id.programma_dettaglio_bollino)).setImageResource(R.drawable.ic_giallo)
                view!!.findViewById<ImageView>(R.id.programma_dettaglio_bollino).visibility = View.VISIBLE
                view!!.findViewById<ImageView>(R.id.programma_dettaglio_bollino).contentDescription = getString(R.string.yellow)
            } else if (programma!!.bollino == 'r') {
                (view!!.findViewById<ImageView>(R.id.programma_dettaglio_bollino)).setImageResource(R.drawable.ic_rosso)
                view!!.findViewById<ImageView>(R.id.programma_dettaglio_bollino).visibility = View.VISIBLE
                view!!.findViewById<ImageView>(R.id.programma_dettaglio_bollino).contentDescription = getString(R.string.red)
            } else {
                view!!.findViewById<ImageView>(R.id.programma_dettaglio_bollino).visibility = View.GONE
            }
        }

        // titolo e sottotitolo
        if (programma!!.titolo == "" && programma!!.sottotitolo == "") {
            (view!!.findViewById<TextView>(R.id.programma_dettaglio_titolo)).visibility = View.GONE
        } else {
            // Title and subtitle are joined with a space and then trimmed, so an empty part leaves
            // no stray space: "Film" plus "" shows "Film". The view is hidden only when both parts
            // are exactly empty.
            val titolo = programma!!.titolo + " " + programma!!.sottotitolo
            (view!!.findViewById<TextView>(R.id.programma_dettaglio_titolo)).text = titolo.trim()
        }

        // data del programma
        val mySimpleDateFormatday = SimpleDateFormat("yyyy-MM-dd")
        // The date stays an empty string when programma.data does not parse as "yyyy-MM-dd".
        var data = ""

        try {
            // A parse failure is swallowed, and the date TextView gets the empty string.
            data = GuideTimeUtils.formatDay(mySimpleDateFormatday.parse(programma!!.data))
        } catch (e: ParseException) {
            // data non valida: resta vuota
        }

        (view!!.findViewById<TextView>(R.id.programma_dettaglio_data)).text = data

        //rating
        if (programma!!.voto == 0.0f) {
            // A voto of exactly 0 hides the rating bar and leaves the title width unchanged.
            view!!.findViewById<RatingBar>(R.id.programma_dettaglio_voto4stelle).visibility = View.GONE
        } else {
            val scale = requireContext().resources.displayMetrics.density
            // The title width is fixed at 200 dp, converted to pixels with rounding. For example,
            // density 2.75 gives 200 × 2.75 + 0.5 = 550.5, which becomes 550 px.
            val pixelsWidthTitle = (200 * scale + 0.5f).toInt()
            (view!!.findViewById<TextView>(R.id.programma_dettaglio_titolo)).layoutParams.width = pixelsWidthTitle
            view!!.findViewById<RatingBar>(R.id.programma_dettaglio_voto4stelle).rating =
                programma!!.voto
            view!!.findViewById<RatingBar>(R.id.programma_dettaglio_voto4stelle).visibility = View.VISIBLE
        }
        // voto
        if (programma!!.valutazione != -1.0f) {
            // Both -1 and 0 hide the valutazione field. Other values show through Float.toString,
            // so 7.5 shows as "7.5".
            if (programma!!.valutazione != 0.0f) {
                (view!!.findViewById<TextView>(R.id.programma_dettaglio_valutazione)).text =programma!!.valutazione.toString()
            } else {
                (view!!.findViewById<TextView>(R.id.programma_dettaglio_valutazione)).visibility = View.GONE
            }
        } else {
            (view!!.findViewById<TextView>(R.id.programma_dettaglio_valutazione)).visibility = View.GONE
        }



        // Descrizione
        var descrizione = programma!!.descrizione.replace("""\\n""".toRegex(),"\\\n")
        (view!!.findViewById<TextView>(R.id.programma_dettaglio_descrizione)).text = descrizione

        // extra
        var extra = ""
        // la stagione è mostrata solo se è definita

        if (programma!!.stagione != "" && programma!!.stagione != null ) {
            // The extra block is built as a small HTML string with bold labels from string
            // resources. Items go on separate lines joined by <br>, except that episode follows
            // season on the same line after a space. For example, season 2, episode 5 and year
            // 1999 give "<b>season:</b> 2 <b>episode:</b> 5<br><b>year:</b> 1999".
            if (extra != "") {
                extra += "<br>"
            }
            val stagioneStr = getString(R.string.stagione)
            extra = extra + "<b>"+stagioneStr + ":</b> " + programma!!.stagione
        }

        // episodio
        if (programma!!.episodio != "" && programma!!.episodio != null) {
            // The episode is joined to the season with a space, not with a line break.
            if (extra != "") {
                extra += " "
            }
            val episodioStr = getString(R.string.episodio)
            extra = extra + "<b>"+episodioStr + ":</b> " + programma!!.episodio
        }

        // anno
        if (programma!!.anno != 0) {
            // A year of 0 means no year and adds nothing.
            if (extra != "") {
                extra += "<br>"
            }
            val annoStr = getString(R.string.anno)
            extra = extra + "<b>"+annoStr + ":</b> " + programma!!.anno
        }

        // nazione
        if (programma!!.nazione != "" && programma!!.nazione != null ) {
            if (extra != "") {
                extra += "<br>"
            }
            val nazioneStr = getString(R.string.nazione)
            extra = extra + "<b>"+nazioneStr + ":</b> " + programma!!.nazione
        }

        // regista
        if (programma!!.regista != "" && programma!!.regista != null) {
            if (extra != "") {
                extra += "<br>"
            }
            val registaStr = getString(R.string.regista)
            extra = extra + "<b>"+registaStr + ":</b> " + programma!!.regista
        }

        // cast
        if (programma!!.cast != "" && programma!!.cast != null ) {
            if (extra != "") {
                extra += "<br>"
            }
            val castStr = getString(R.string.cast)
            // This replace works on a plain string, not a regex, so every "|" in cast becomes ",
            // ": "A|B" shows as "A, B".
            extra = extra + "<b>"+castStr + ":</b> " + programma!!.cast.replace("|", ", ")
        }
        // An empty string hides the view. Otherwise the HTML is parsed in legacy mode, which
        // renders the <b> and <br> tags.
        if (extra != "") {
            (view!!.findViewById<TextView>(R.id.programma_dettaglio_extra)).text = HtmlCompat.fromHtml(extra, HtmlCompat.FROM_HTML_MODE_LEGACY)
        } else {
            view!!.findViewById<TextView>(R.id.programma_dettaglio_extra).visibility = View.GONE
        }



        // link web
        setupWebLink(programma!!, view!!.findViewById<TextView>(R.id.link))


        // lista puntate
        if (programma!!.numeroPuntate > 0) {
            (view!!.findViewById<ImageButton>(R.id.programma_dettaglio_link_puntate)).visibility = View.VISIBLE
            (view!!.findViewById<ImageButton>(R.id.programma_dettaglio_link_puntate)).setOnTouchListener(object:View.OnTouchListener {
                // The episodes icon shows only when numeroPuntate is above 0. Like the other
                // action icons, it uses a raw touch listener that returns true for every event, so
                // the whole gesture is consumed here. The action runs on ACTION_UP wherever the
                // finger was lifted.
                override fun onTouch(v:View, event:MotionEvent):Boolean {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            // While pressed, the background is tinted with a SRC_ATOP colour
                            // filter. ACTION_UP and ACTION_CANCEL clear it again so the icon does
                            // not stay tinted.
                            v.background.setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP)
                            v.invalidate()
                            return true
                        }
                        MotionEvent.ACTION_UP -> {
                            // Opens PuntateActivity with the programme's idPuntate in the
                            // "idPuntate" extra.
                            val elencoEpisodioIntent = Intent(activity, PuntateActivity::class.java)
                            elencoEpisodioIntent.putExtra("idPuntate", programma!!.idPuntate)

                            startActivity(elencoEpisodioIntent)

                            v.background.clearColorFilter()
                            v.invalidate()

                            return true
                        }
                        MotionEvent.ACTION_CANCEL -> {
                            v.background.clearColorFilter()
                            v.invalidate()
                            return true
                        }
                        else -> return true
                    }
                }
            })
        }else{
            (view!!.findViewById<ImageButton>(R.id.programma_dettaglio_link_puntate)).visibility = View.GONE
        }

        // calendario google
        (view!!.findViewById<ImageButton>(R.id.programma_dettaglio_link_calendar)).setOnTouchListener(object:View.OnTouchListener {
            // The calendar icon is always wired, with no visibility check. Lifting the finger
            // passes the programme to CalendarEventHelper.addProgramma and then logs an analytics
            // event.
            override fun onTouch(v:View, event:MotionEvent):Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        v.background.setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP)
                        v.invalidate()
                        return true
                    }
                    MotionEvent.ACTION_UP -> {
                        CalendarEventHelper.addProgramma(
                            activity, programma
                        )

                        AppLogger.logEvent(
                            "aggiungi_a_calendario", "Aggiungi a Calendario"
                        )

                        v.background.clearColorFilter()
                        v.invalidate()

                        return true
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        v.background.clearColorFilter()
                        v.invalidate()
                        return true
                    }
                    else -> return true
                }
            }
        })


        // share media
        (view!!.findViewById<ImageButton>(R.id.programma_dettaglio_link_share_media)).setOnTouchListener(object:View.OnTouchListener {
            // Sharing passes the programme to ShareHelper.shareProgramma and logs a share event
            // with the "share_programma_dettaglio" label.
            override fun onTouch(v:View, event:MotionEvent):Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        v.background.setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP)
                        v.invalidate()
                        return true
                    }
                    MotionEvent.ACTION_UP -> {
                        ShareHelper.shareProgramma(
                            activity, programma
                        )


                        AppLogger.logShare(
                            "share",
                            "share_programma_dettaglio"
                        )

                        v.background.clearColorFilter()
                        v.invalidate()

                        return true
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        v.background.clearColorFilter()
                        v.invalidate()
                        return true
                    }
                    else -> return true
                }
            }
        })

        // pagina su Wikipedia
        (view!!.findViewById<ImageButton>(R.id.programma_dettaglio_link_wikipedia)).setOnTouchListener(object:View.OnTouchListener {
            // Opens the programme's Wikipedia page through WikipediaHelper and logs the link.
            override fun onTouch(v:View, event:MotionEvent):Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        v.background.setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP)
                        v.invalidate()
                        return true
                    }
                    MotionEvent.ACTION_UP -> {
                        WikipediaHelper.openWikipedia(
                            activity, programma
                        )

                        AppLogger.logLink(
                            "link_wikipedia",
                            "Link Wikipedia"
                        )

                        v.background.clearColorFilter()
                        v.invalidate()

                        return true
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        v.background.clearColorFilter()
                        v.invalidate()
                        return true
                    }
                    else -> return true
                }
            }
        })

        // pagina su imdb
        (view!!.findViewById<ImageButton>(R.id.programma_dettaglio_link_imdb)).setOnTouchListener(object:View.OnTouchListener {
            // Opens the programme's IMDb page through ImdbHelper and logs the link.
            override fun onTouch(v:View, event:MotionEvent):Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        v.background.setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP)
                        v.invalidate()
                        return true
                    }
                    MotionEvent.ACTION_UP -> {
                        ImdbHelper.openImdb(
                            activity, programma
                        )

                        AppLogger.logLink("link_imdb", "Link IMDB")

                        v.background.clearColorFilter()
                        v.invalidate()

                        return true
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        v.background.clearColorFilter()
                        v.invalidate()
                        return true
                    }
                    else -> return true
                }
            }
        })

        // pagina su mymovies o altra picture library
        if (programma!!.linkMymovies != null && !programma!!.linkMymovies.isEmpty()
        ) {
            (view!!.findViewById<ImageButton>(R.id.programma_dettaglio_link_mymovies)).setBackgroundResource(R.drawable.ic_mymovies)
            // With a non-empty linkMymovies, this icon shows the MyMovies drawable and opens
            // MyMoviesHelper. Otherwise the same button becomes a search icon that runs
            // GoogleSearchHelper.search.
            view!!.findViewById<ImageButton>(R.id.programma_dettaglio_link_mymovies).contentDescription = "my movies"
            (view!!.findViewById<ImageButton>(R.id.programma_dettaglio_link_mymovies)).setOnTouchListener(object:View.OnTouchListener {
                override fun onTouch(v:View, event:MotionEvent):Boolean {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            v.background.setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP)
                            v.invalidate()
                            return true
                        }
                        MotionEvent.ACTION_UP -> {
                            MyMoviesHelper.openMyMovies(
                                activity, programma
                            )


                            AppLogger.logLink(
                                "link_mymovies",
                                "Link MyMovies"
                            )

                            v.background.clearColorFilter()
                            v.invalidate()

                            return true
                        }
                        MotionEvent.ACTION_CANCEL -> {
                            v.background.clearColorFilter()
                            v.invalidate()
                            return true
                        }
                        else -> return true
                    }
                }
            })
        } else {
            (view!!.findViewById<ImageButton>(R.id.programma_dettaglio_link_mymovies)).setBackgroundResource(R.drawable.ic_search)
            // The fallback search icon takes its spoken description from the title_ricerca string.
            view!!.findViewById<ImageButton>(R.id.programma_dettaglio_link_mymovies).contentDescription = getString(R.string.title_ricerca)
            // pagina su Google
            (view!!.findViewById<ImageButton>(R.id.programma_dettaglio_link_mymovies)).setOnTouchListener(object:View.OnTouchListener {
                override fun onTouch(v:View, event:MotionEvent):Boolean {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            v.background.setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP)
                            v.invalidate()
                            return true
                        }
                        MotionEvent.ACTION_UP -> {
                            GoogleSearchHelper.search(
                                activity, programma
                            )


                            AppLogger.logLink(
                                "link_google",
                                "Link Google"
                            )

                            v.background.clearColorFilter()
                            v.invalidate()

                            return true
                        }
                        MotionEvent.ACTION_CANCEL -> {
                            v.background.clearColorFilter()
                            v.invalidate()
                            return true
                        }
                        else -> return true
                    }
                }
            })
        }

        // set notification
        (view!!.findViewById<ImageButton>(R.id.programma_dettaglio_notification)).setOnTouchListener(object:View.OnTouchListener {
            // Each release creates a new NotificationRepository and calls setNotification with
            // true for this programme. It then shows the notify_set toast and logs the event, and
            // it does this again on every tap.
            override fun onTouch(v:View, event:MotionEvent):Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        v.background.setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP)
                        v.invalidate()
                        return true
                    }
                    MotionEvent.ACTION_UP -> {
                        // attivo una notifica del programma
                        val notificheWorker = NotificationRepository(activity)
                        notificheWorker.setNotification(programma, true)

                        // messaggio "Notifica Impostata"
                        Toast.makeText(
                            activity, getString(R.string.notify_set), Toast.LENGTH_SHORT
                        ).show()
                        // The analytics event is logged after the toast is shown.
                        AppLogger.logEvent(
                            "impostata_notifica",
                            "Impostata notifica"
                        )

                        v.background.clearColorFilter()
                        v.invalidate()
                        return true
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        v.background.clearColorFilter()
                        v.invalidate()
                        return true
                    }
                    else -> return true
                }
            }
        })


        // stream live
        val mappaCanali = ChannelRepository.getInstance(activity)
        // The live-stream URL comes from the channel entry, and both the stream icon and the
        // stream button depend on it.
        val canaleStreamURL = mappaCanali.getCanale(programma!!.idCanale).getUrlPaginaDiretta()

        // Both live controls pass the same captured canaleStreamURL to
        // LiveStreamHelper.openStream.
        if (canaleStreamURL.isNotEmpty()) {
            (view!!.findViewById<ImageButton>(R.id.programma_dettaglio_stream_live)).visibility = View.VISIBLE
            (view!!.findViewById<ImageButton>(R.id.programma_dettaglio_stream_live)).setOnTouchListener(object:View.OnTouchListener {
                override fun onTouch(v:View, event:MotionEvent):Boolean {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            v.background.setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP)
                            v.invalidate()
                            return true
                        }
                        MotionEvent.ACTION_UP -> {
                            LiveStreamHelper.openStream(
                                activity, canaleStreamURL
                            )

                            AppLogger.logLink("link_live", "Link Live")

                            v.background.clearColorFilter()
                            v.invalidate()

                            return true
                        }
                        MotionEvent.ACTION_CANCEL -> {
                            v.background.clearColorFilter()
                            v.invalidate()
                            return true
                        }
                        else -> return true
                    }
                }
            })
        } else {
            (view!!.findViewById<ImageButton>(R.id.programma_dettaglio_stream_live)).visibility = View.GONE
            // The spacer is hidden together with the stream icon.
            view!!.findViewById<Space>(R.id.programma_dettaglio_space).visibility=View.GONE
        }
        if (canaleStreamURL.isNotEmpty()) {
            // The button is made visible here, but updateProgressBar runs next and hides it again
            // when there is no progress info. So it ends up visible only together with the
            // progress bar.
            view!!.findViewById<Button>(R.id.programma_dettaglio_stream_live_button).visibility=View.VISIBLE
            (view!!.findViewById<Button>(R.id.programma_dettaglio_stream_live_button)).setOnTouchListener(object:View.OnTouchListener {
                override fun onTouch(v:View, event:MotionEvent):Boolean {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            v.background.setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP)
                            v.invalidate()
                            return true
                        }
                        MotionEvent.ACTION_UP -> {
                            LiveStreamHelper.openStream(
                                activity,
                                canaleStreamURL
                            )

                            AppLogger.logLink(
                                "button_live",
                                "Button Live"
                            )

                            v.background.clearColorFilter()
                            v.invalidate()

                            return true
                        }
                        MotionEvent.ACTION_CANCEL -> {
                            v.background.clearColorFilter()
                            v.invalidate()
                            return true
                        }
                        else -> return true
                    }
                }
            })
        } else {
            view!!.findViewById<Button>(R.id.programma_dettaglio_stream_live_button).visibility = View.GONE
        }
        // aggiorna la ProgressBar
        updateProgressBar(programma!!)

    }

}
