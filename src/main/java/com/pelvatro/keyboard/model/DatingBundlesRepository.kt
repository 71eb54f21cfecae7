/*
 * Fetches dating bundles from the server for the user's language code and marks the bundle whose
 * id equals the saved selection. A non-success response, a missing body or any thrown error other
 * than cancellation yields a local list built from PelvatroPOCDB.getTags() instead. The selection
 * is kept only as an id in userPreferences, written by saveSelectedBundle and removed by
 * clearSelectedBundle.
 */
package com.pelvatro.keyboard.model

import com.pelvatro.keyboard.data.UserPreferences
import com.pelvatro.keyboard.data.api.DatingBundlesApi
import com.pelvatro.keyboard.data.model.DatingBundle
import com.pelvatro.keyboard.data.model.DatingBundlesResponse
import com.pelvatro.keyboard.util.LanguageCodeProvider

import javax.inject.Inject
import kotlin.coroutines.cancellation.CancellationException

class DatingBundlesRepository @Inject constructor(
    private val bundlesApi: DatingBundlesApi,
    private val languageProvider: LanguageCodeProvider,
    private val userPreferences: UserPreferences
) {
    suspend fun getBundles(): List<DatingBundleModel> =
        try {
            val languageCode = languageProvider.getLanguageCode(userPreferences)
            val response = bundlesApi.getDatingBundles(languageCode)
            if (response.isSuccessful) {
                response.body()?.let { it.toDomainModel() ?: getLocalBundles() } ?: getLocalBundles()
            } else {
                getLocalBundles()
            }
        } catch (e: CancellationException) {
            throw e
        } catch (_: Throwable) {
            getLocalBundles()
        }

    private fun getLocalBundles(): List<DatingBundleModel> {
        return PelvatroPOCDB.getTags().toDomainModel()
    }

    private fun List<String>.toDomainModel() = map { bundleName ->
        bundleName.mapBundle()
    }

    private fun DatingBundlesResponse.toDomainModel(): List<DatingBundleModel> {
        // The saved id is read once per response, so with saved id "b2" and bundles b1 and b2,
        // only b2 gets isSelected true.
        val selectedBundleId = userPreferences.selectedDatingBundleId
        return bundles.map { bundle ->
            bundle.mapBundle(selectedBundleId)
        }
    }

    private fun DatingBundle.mapBundle(selectedBundleId: String?) = DatingBundleModel(
        id = id,
        name = name,
        row = row,
        isSelected = id == selectedBundleId,
        label = label
    )

    /**
     * Local entries carry no server id, so saving one of them stores an empty id.
     */
    private fun String.mapBundle() = DatingBundleModel(
        id = "",
        name = this,
        row = 0,
        label = "",
        isSelected = false
    )

    fun saveSelectedBundle(bundle: DatingBundleModel?) {
        if (bundle != null) {
            userPreferences.saveSelectedDatingBundleId(bundle.id)
        } else {
            // A null bundle stores an empty id through the save call instead of going through
            // clearSelectedBundle.
            userPreferences.saveSelectedDatingBundleId("")
        }
    }

    fun clearSelectedBundle() {
        userPreferences.clearSelectedDatingBundle()
    }
}
