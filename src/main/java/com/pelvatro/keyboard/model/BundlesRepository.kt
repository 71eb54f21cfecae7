/*
 * Supplies the bundle list for the current language and remembers which bundle the user picked.
 * getBundles asks the network API first and turns any failure into a list built from local names,
 * so callers get a list rather than an error. The chosen id is kept in user preferences and marks
 * the matching remote bundle as selected on the next load.
 */
package com.pelvatro.keyboard.model

import com.pelvatro.keyboard.data.UserPreferences
import com.pelvatro.keyboard.data.api.BundlesApi
import com.pelvatro.keyboard.data.model.Bundle
import com.pelvatro.keyboard.data.model.BundlesResponse
import com.pelvatro.keyboard.util.LanguageCodeProvider
import javax.inject.Inject
import kotlin.coroutines.cancellation.CancellationException

class BundlesRepository @Inject constructor(
    private val bundlesApi: BundlesApi,
    private val languageProvider: LanguageCodeProvider,
    private val userPreferences: UserPreferences
) {

    suspend fun getBundles(): List<BundleModel> {
        // The fallback is a lambda, so the local list is built only on the paths that need it.
        val shouldReturnLocalData = {
            // fallback to local data if any issues
            getLocalBundles()
        }

        return try {
            val response = bundlesApi.getBundles(languageProvider.getLanguageCode(userPreferences))

            // return early local data before parsing the body if any failure
            if (!response.isSuccessful) return shouldReturnLocalData()

            // A successful response with a null body also falls back.
            val responseBody = response.body() ?: return shouldReturnLocalData()
            val domain = responseBody.toDomainModel()

            domain ?: shouldReturnLocalData()
        } catch (e: CancellationException) {
            // Rethrown so that coroutine cancellation is not swallowed by the fallback.
            throw e
        } catch (t: Throwable) {
            // Any other error from the call or the mapping gives the local list.
            shouldReturnLocalData()
        }
    }

    private fun getLocalBundles(): List<BundleModel> {
        val localData = PelvatroPOCDB.getTags()
        return localData.toDomainModel()
    }

    private fun List<String>.toDomainModel(): List<BundleModel> {
        return this.map { bundleName ->
            mapBundle(bundleName)
        }
    }

    private fun BundlesResponse.toDomainModel(): List<BundleModel> {
        // Read once per response. For example, a stored id of b2 selects only the bundle whose id
        // is b2.
        val selectedBundleId = userPreferences.getSelectedBundleId()
        return bundles.map { bundle ->
            mapBundle(bundle, selectedBundleId)
        }
    }

    private fun mapBundle(bundle: Bundle, selectedBundleId: String?) = BundleModel(
        id = bundle.id,
        name = bundle.name,
        description = bundle.description,
        announcement = bundle.announcement.orEmpty(),
        price = bundle.price.toString(),
        isSelected = bundle.id == selectedBundleId,
        imgUrl = bundle.imgUrl
    )

    /**
     * Local entries carry only a name, so they are never selected.
     */
    private fun mapBundle(bundleName: String) = BundleModel(
        id = "",
        name = bundleName,
        description = "",
        announcement = "",
        price = "",
        imgUrl = "",
        isSelected = false,
    )

    fun saveSelectedBundle(bundle: BundleModel?) {
        if (bundle != null) {
            userPreferences.saveSelectedBundleId(bundle.id)
        } else {
            userPreferences.saveSelectedBundleId("")
        }
    }

    fun clearSelectedBundle() {
        userPreferences.clearSelectedBundle()
    }
}
