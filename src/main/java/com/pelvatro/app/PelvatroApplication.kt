package com.pelvatro.app

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

/** The application: the root of the Hilt graph (without the Hilt Gradle plugin the base class is named). */
@HiltAndroidApp(Application::class)
class PelvatroApplication : Hilt_PelvatroApplication()
