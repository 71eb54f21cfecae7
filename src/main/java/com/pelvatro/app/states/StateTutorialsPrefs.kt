/*
 * Builds the tutorials screen as a list with one row per tutorial movie, followed by four fixed
 * intro tutorials, and plays movies in an embedded web view. A row's position chooses its action.
 * Positions below the movie count play that movie's URL, and later positions open StateIntro at
 * the matching page. The constructor also registers this screen as the ReadyInteface callback, and
 * ready() swaps in a fresh instance so rows are rebuilt from the current movie list. Back first
 * closes a visible web view and otherwise finishes the activity.
 */
package com.pelvatro.app.states

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.pelvatro.Constants
import com.pelvatro.app.MyProvider
import com.pelvatro.app.R
import com.pelvatro.app.ReadyInteface
import com.pelvatro.app.StateContext
import com.pelvatro.app.PelvatroInputViewState
import com.pelvatro.app.adapters.TutorialAdapter
import com.pelvatro.app.adapters.TutorialItemModel
import com.pelvatro.keyboard.model.TutorialMovie

class StateTutorialsPrefs(sc: StateContext) : StateAbstractPrefs(sc), TutorialAdapter.MyListener, ReadyInteface {

    /**
     * This list is read once, at construction, and itemClicked indexes into the same list, so row
     * positions stay aligned with the movie rows in data2.
     */
    private val movies = PelvatroInputViewState.get().getTutorialMovies()
    private val data2 = mutableListOf<TutorialItemModel>()

    init {
        super.setActiveTutorials()
        for (movie in movies) {
            // Every movie row gets the same default drawable; only the name and description
            // differ.
            data2.add(TutorialItemModel(R.drawable.primary_video_default, movie.name, movie.description))
        }
        // The fixed rows come after all movie rows, in the order itemClicked expects: offsets 0 to
        // 3 from movies.size.
        data2.add(TutorialItemModel(R.drawable.primary_tutorial_maintutorial, getString(R.string.tutorial0_title), getString(R.string.tutorial0_subtitle), true))
        data2.add(TutorialItemModel(R.drawable.primary_tutorial_basicfunctions, getString(R.string.tutorial1_title), getString(R.string.tutorial1_subtitle)))
        data2.add(TutorialItemModel(R.drawable.primary_tutorial_extrafunctions, getString(R.string.tutorial2_title), getString(R.string.tutorial2_subtitle)))
        data2.add(TutorialItemModel(R.drawable.primary_tutorial_performing, getString(R.string.tutorial3_title), getString(R.string.tutorial3_subtitle)))

        val myAdapter2: TutorialAdapter = TutorialAdapter(data2)
        // The !! throws if recyclerView is still null when this constructor runs.
        recyclerView!!.adapter = myAdapter2
        myAdapter2.setListener(this)
        myAdapter2.notifyDataSetChanged()
        super.handleBannerPremium(true)
        PelvatroInputViewState.get().getTutorialMovies(sc.p, this)
    }

    override fun onClick(id: Int) {
        super.onClick(id)
    }

    override fun backPressed(): Boolean {
        // Loading about:blank before hiding stops the playing page, so audio does not keep running
        // behind the list. Back is always reported as handled.
        if(webView != null && webView!!.visibility == View.VISIBLE){
            webView?.loadUrl("about:blank")
            webView?.visibility = View.GONE
        } else {
            sc.p.finish()
        }
        return true
    }

    override fun itemClicked(adapterPosition: Int) {
        // Example with 2 movies: position 1 plays movies[1], and position 3 gives offset 1, which
        // opens StateIntro at page 1.
        if(adapterPosition < movies.size){
            showMovie(movies[adapterPosition].url)
            return
        }
        when(adapterPosition-movies.size) {
            0 -> {
                MyProvider.get(sc.p).eventsTracker.trackCustom("an_tutorials_main_tutorial_clicked")
                sc.setState(StateIntro(sc, true, 0))
            }
            1 -> {
                MyProvider.get(sc.p).eventsTracker.trackCustom("an_tutorials_basic_function_clicked")
                sc.setState(StateIntro(sc, true, 1))
            }
            2 -> {
                MyProvider.get(sc.p).eventsTracker.trackCustom("an_tutorials_extra_function_clicked")
                sc.setState(StateIntro(sc, true, 2))
            }
            3 -> {
                MyProvider.get(sc.p).eventsTracker.trackCustom("an_tutorials_pelvatro_performing_clicked")
                sc.setState(StateIntro(sc, true, 3))
            }
            4 -> {
                showMovie("https://youtube.com/shorts/3YVfY_gDpCk")
            }
        }
    }

    private fun showMovie(url: String) {
        // The flag is stored before setup, so it is set even when setup fails and the URL opens
        // externally instead.
        sc.myPreferences.setBoolean(Constants.TUTORIAL_MOVIE_SHOWN_KEY, true)
        try{
            webView?.settings?.javaScriptEnabled = true
            webView?.webViewClient = WebViewClient()
            // Hiding the custom view hides the whole web view, so leaving the player's fullscreen
            // also closes the movie.
            webView?.webChromeClient = object : WebChromeClient(){
                override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                }

                override fun onHideCustomView() {
                    webView?.visibility = View.GONE
                }
            }
            val webSettings: WebSettings? = webView?.settings
            webSettings?.domStorageEnabled = true
            webSettings?.useWideViewPort = true
            webSettings?.loadWithOverviewMode = true
            // Lets the video start without a further tap inside the page.
            webSettings?.mediaPlaybackRequiresUserGesture = false
            webView?.visibility = View.VISIBLE
            webView?.loadUrl(url)
        } catch (e: Exception){
            webView?.visibility = View.GONE
            openWebPageInNewTask(sc.p, url)
        }

    }

    override fun ready() {
        // Rebuilds only when movies exist and this screen is still shown. Otherwise the current
        // screen is left untouched.
        if(sc.state === this && PelvatroInputViewState.get().getTutorialMovies().isNotEmpty()){
            sc.setState(StateTutorialsPrefs(sc))
        }
    }
}
