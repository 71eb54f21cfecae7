package com.pelvatro.app.states

import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.Bitmap
import com.pelvatro.app.MyBitmap
import com.pelvatro.app.StateContext
import com.pelvatro.app.welcomescreen.IntroHelper
import com.pelvatro.app.welcomescreen.substates.SubstateAbstract
import com.pelvatro.app.welcomescreen.substates.SubstateStep3OrShortSplashScreen
import com.pelvatro.app.welcomescreen.substates.SubstateWelcomeScreen
import com.pelvatro.app.welcomescreen.substates.SubstateWelcomeScreenTutorial1
import com.pelvatro.app.welcomescreen.substates.SubstateWelcomeScreenTutorial2
import com.pelvatro.app.welcomescreen.substates.SubstateWelcomeScreenTutorial3
import kotlin.math.abs

/**
 * The animated tutorials, drawn on a GameView: tutorial 0 is the welcome tutorial (a short splash
 * once the configuration is finished), 1 to 3 the tutorials of the settings' Tutorials tab. The
 * pages (substates) draw, animate and take the taps.
 */
class StateIntro(sc: StateContext, val tutorial_from_preferences: Boolean, tutorialIndex: Int) : MyState(sc) {
    var width: Int = sc.p.resources.displayMetrics.widthPixels
    var width_f = width.toFloat()
    var height_f = sc.p.resources.displayMetrics.heightPixels.toFloat()
    /** The screen's height in widths: pages place things from 0 (top) to ymax (bottom). */
    var ymax = height_f / width_f
    val myBmps: Array<MyBitmap?> = Array(IntroHelper.Images.size) { loadImage(it) }
    @Volatile
    var substate: SubstateAbstract
    private val gameView: GameView

    init {
        val finished = sc.myPreferences.getBoolean("CONFIGURATION_FINISHED", false)
        substate = when (tutorialIndex) {
            1 -> SubstateWelcomeScreenTutorial1(this)
            2 -> SubstateWelcomeScreenTutorial2(this)
            3 -> SubstateWelcomeScreenTutorial3(this)
            else -> if (finished && !tutorial_from_preferences) SubstateStep3OrShortSplashScreen(this) else SubstateWelcomeScreen(this)
        }
        gameView = GameView(this, sc, PixelFormat.RGBA_8888)
        sc.p.setContentView(gameView)
    }

    /** The image at the index, as large on this screen as its file on a screen |ImagesScales| px wide. */
    private fun loadImage(index: Int): MyBitmap? {
        val source = BitmapFactory.decodeResource(sc.p.resources, IntroHelper.Images[index], BitmapFactory.Options().apply { inScaled = false }) ?: return null
        val w = maxOf(1, (source.width * width / abs(IntroHelper.ImagesScales[index])).toInt())
        val h = maxOf(1, source.height * w / maxOf(1, source.width))
        return MyBitmap(Bitmap.createScaledBitmap(source, w, h, true))
    }

    fun initFromThread(view: GameView) {
        findMaxValues(view)
    }

    fun findMaxValues(view: GameView) {
        if (view.width <= 0 || view.height <= 0) return
        width = view.width
        width_f = width.toFloat()
        height_f = view.height.toFloat()
        ymax = height_f / width_f
    }

    fun anim() = substate.anim()

    fun draw(c: Canvas, width: Int, height: Int) = substate.draw(c, width, height, height.toFloat() / width)

    fun onDown(x: Float, y: Float) = substate.onDown(x, y)

    /** A tap in widths of the screen: a page's button there is clicked. */
    fun onDownRelated(x: Float, y: Float) {
        substate.buttons.firstOrNull { it.isInside(x, y) }?.let { substate.clickedId = it.id }
    }

    fun swipeLeft() = substate.swipeLeft()

    fun swipeRight() = substate.swipeRight()

    fun threadFinished() {}

    /** Back to the Tutorials tab when started from it, else on to the settings. */
    override fun backPressed(): Boolean {
        sc.setState(if (tutorial_from_preferences) StateTutorialsPrefs(sc) else StateSettingsPrefs(sc))
        return true
    }

    fun goToPrefsScreen() {
        sc.p.handler?.post { sc.setState(StateSettingsPrefs(sc)) }
    }

    override fun onClick(id: Int) {}
}
