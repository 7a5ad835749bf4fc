/*
 * Backs the privacy consent screen by serving its translated texts and handling the accept-all and
 * reject-all choices. Each choice first changes every consent in the shared TCModel, then persists
 * it through the consent repository, then applies the matching GBC consents and sends their logs.
 * It finally returns the LiveData produced by the UI tracking call. The publisher logo is fetched
 * off the main thread and handed back through a callback.
 */
package com.inmobi.cmp.presentation.privacy

import android.view.View
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.inmobi.cmp.core.model.TCModel
import com.inmobi.cmp.core.model.gbc.GBCPurposeResponse
import com.inmobi.cmp.core.model.tracking.Regulation
import com.inmobi.cmp.core.model.tracking.UI
import com.inmobi.cmp.core.model.tracking.UIInteractions
import com.inmobi.cmp.data.model.InitScreen
import com.inmobi.cmp.data.repository.ConsentRepository
import com.inmobi.cmp.data.repository.PortalConfigRepository
import com.inmobi.cmp.presentation.gbc.GBCUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class PrivacyViewModel(
    private val tcModel: TCModel,
    internal val portalConfigRepository: PortalConfigRepository,
    private val consentRepository: ConsentRepository,
    private val disagreeButtonShowing: Boolean,
    private val initScreen: InitScreen,
    val totalVendors: Int?,
    private val gbcPurposeResponse: GBCPurposeResponse,
) : ViewModel() {
    fun agreeButtonClick(): LiveData<String?> {
        // The model must be updated before saveConsent so that the saved consent reflects
        // acceptance of everything.
        tcModel.setAll()
        consentRepository.saveConsent()
        consentRepository.setAllGBCConsentsAndSendLogs()

        // Reports the accept-all interaction under GDPR; the caller observes the returned
        // LiveData.
        return UI.consentAllAcceptation(UIInteractions.ACCEPT_ALL, Regulation.GDPR)
    }

    fun disagreeButtonClick(): LiveData<String?> {
        // Mirrors agreeButtonClick: the consents are cleared before saving, so the stored state is
        // full rejection.
        tcModel.unsetAll()
        consentRepository.saveConsent()
        consentRepository.unsetAllGBCConsentsAndSendLogs()

        return UI.consentAllAcceptation(
            UIInteractions.REJECT_ALL, Regulation.GDPR
        )
    }

    fun getAgreeButtonText(): String = initScreen.accept

    val title: String
        get() = initScreen.title

    fun getBody(): String {
        val body = initScreen.body

        // The GBC banner description is appended with no separator, so for example "Body." plus
        // "GBC." becomes "Body.GBC.".
        return if (GBCUtil.isGBCApplicable) {
            body + gbcPurposeResponse.banner.description
        } else {
            body
        }
    }

    fun getConsentLinkText(): String = initScreen.consentLink

    fun getDisagreeButtonText(): String = initScreen.reject

    /**
     * GONE rather than INVISIBLE, so a hidden reject button takes no layout space.
     */
    fun getDisagreeButtonVisibility(): Int =
        if (disagreeButtonShowing) View.VISIBLE else View.GONE

    fun getOptionButtonText(): String = initScreen.settings

    fun getPrivacyPolicyLink(): String? = initScreen.privacyPolicyLink

    fun getPrivacyPolicyLinkText(): String? = initScreen.privacyPolicyLinkText

    fun getPublisherLogo(result: (logo: String?) -> Unit) {
        // The callback runs on an IO thread, so view updates inside it must be moved to the main
        // thread; the job is cancelled when the ViewModel is cleared.
        viewModelScope.launch(Dispatchers.IO) {
            result(portalConfigRepository.getPublisherLogo())
        }
    }
}
