/*
 * Holds a table of drawable resources for the intro, integer constants giving each resource's
 * position in that table, and a parallel table of per-image values read at the same index. All
 * three must stay in step, so adding or reordering an image means updating Images, ImagesScales
 * and the index constants together.
 */
package com.pelvatro.app.welcomescreen

import com.pelvatro.app.R

class IntroHelper {
    companion object {
        /**
         * Declared before the array, but it belongs to the same 0..17 index series as the
         * constants below.
         */
        val CLOUD_1 = 0
        val Images = arrayOf(
            R.drawable.cloud_1,
            R.drawable.human_on_mars,
            R.drawable.background_1,
            R.drawable.cloud_2,
            R.drawable.welcome,
            R.drawable.wave,
            R.drawable.jupiter_1,
            R.drawable.saturn,
            R.drawable.logo_pelvatro,
            R.drawable.star,
            R.drawable.star_yellow,
            R.drawable.cloud_4,
            R.drawable.woman_on_jupiter,
            R.drawable.mars_2,
            R.drawable.lets_over_the_moon,
            R.drawable.tutorial_star,
            R.drawable.tutorial_star_blue,
            R.drawable.tutorial_star_yellow
        )
        val HUMAN_ON_MARS = 1
        val BACKGROUND_1 = 2
        val CLOUD_2 = 3
        val WELCOME = 4
        val WAVE = 5
        val JUPITER = 6
        val SATURN = 7
        val PELVATRO = 8
        val STAR = 9
        val STAR_YELLOW = 10
        val CLOUD_4 = 11
        val WOMAN_ON_JUPITER = 12
        val MARS2 = 13
        val LETS_OVER_THE_MOON = 14
        val TUTORIAL_STAR = 15
        val TUTORIAL_STAR_BLUE = 16
        val TUTORIAL_STAR_YELLOW = 17
        /**
         * Holds one entry per image in Images order, 18 in all; entry i applies to Images[i].
         */
        val ImagesScales = arrayOf(
                1080f,
                1080f,
                -1080f,
                1280f,
                560f,
                1080f,
                1080f,
                1080f,
                860f,
                1080f,
                1080f,
                1080f,
                1080f,
                1080f,
                660f,
                1080f,
                1080f,
                1080f
        )
    }
}
