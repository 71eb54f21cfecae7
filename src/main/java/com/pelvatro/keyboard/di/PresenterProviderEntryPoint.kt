/*
 * Hilt entry point that lets code outside injection read the presenter from the singleton
 * component.
 */
package com.pelvatro.keyboard.di

import com.pelvatro.keyboard.presenter.PelvatroInputPresenter
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@EntryPoint
@InstallIn(SingletonComponent::class)
interface PresenterProviderEntryPoint {
    val presenter: PelvatroInputPresenter
}
