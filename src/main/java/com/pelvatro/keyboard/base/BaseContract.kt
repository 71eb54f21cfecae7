package com.pelvatro.keyboard.base

import androidx.annotation.CallSuper

/**
 * Minimal presenter contract: a presenter holds a nullable view, set by takeView and cleared by
 * releaseView, and overrides must call super.
 */
interface BaseContract {

    interface View

    abstract class Presenter<T : View> {
        private var _view: T? = null

        val view: T?
            get() = _view

        /**
         * The property view already compiles to a JVM getView(), so this function is renamed on
         * the JVM to avoid a signature clash.
         */
        @JvmName("viewOrNull")
        fun getView(): T? = _view

        @CallSuper
        open fun takeView(view: T) {
            _view = view
        }

        @CallSuper
        open fun releaseView() {
            _view = null
        }
    }

}
