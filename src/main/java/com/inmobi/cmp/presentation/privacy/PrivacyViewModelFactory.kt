/*
 * Builds a PrivacyViewModel from ServiceLocator dependencies, taking the reject-button flag and
 * the vendor total from the portal config's core settings.
 */
package com.inmobi.cmp.presentation.privacy

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.inmobi.cmp.di.ServiceLocator

internal class PrivacyViewModelFactory : ViewModelProvider.Factory {
    /**
     * A new PrivacyViewModel is built on each call from the ServiceLocator's current values,
     * whatever modelClass is passed, and returned through an unchecked cast to T.
     */
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return PrivacyViewModel(
            tcModel = ServiceLocator.getTCModel(),
            portalConfigRepository = ServiceLocator.getPortalConfigRepository(),
            consentRepository = ServiceLocator.getConsentRepository(),
            disagreeButtonShowing = ServiceLocator.getPortalConfig().coreConfig.initScreenRejectButtonShowing,
            initScreen = ServiceLocator.getTranslationsTextRepository().getInitScreenTexts(),
            totalVendors = ServiceLocator.getPortalConfig().coreConfig.totalVendors,
            gbcPurposeResponse = ServiceLocator.getGBCPurpose()
        ) as T
    }
}
