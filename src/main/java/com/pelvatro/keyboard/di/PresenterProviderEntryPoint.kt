package com.pelvatro.keyboard.di

import com.pelvatro.keyboard.presenter.PelvatroInputPresenter

interface PresenterProviderEntryPoint {
    val presenter: PelvatroInputPresenter
}
