/*
 * Tracks consent-screen interactions for one process-wide session and forwards them to the
 * tracking module from ServiceLocator. displayConsentUi starts a new session ID, pushes a start
 * event and sends an init log on a background coroutine. The handle and track methods push
 * interaction events. consentAllAcceptation pushes a click and returns a LiveData that reads the
 * stored TC string and the non-IAB consent string, then emits the result of the done log. The
 * consent maps are public, mutable shared state that this object declares but never reads or
 * writes itself.
 */
package com.inmobi.cmp.core.model.tracking

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData

import com.inmobi.cmp.data.storage.SharedStorageKeys
import com.inmobi.cmp.di.ServiceLocator
import com.inmobi.cmp.presentation.gbc.GBCUtil

import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * As a Kotlin object, one instance holds this state for the whole process, so it lasts across
 * every screen that uses it.
 */
internal object UI {

    /**
     * Set at object init and replaced on each displayConsentUi call, so getSessionId returns a
     * value even before any consent UI is shown.
     */
    private var sessionID: UUID = UUID.randomUUID()

    /**
     * These variables are used in order to track changes in the User Interface.
     * They are used as a temporary state holder for the interactions to be tracked.
     */
    var tracking: Tracking =
        ServiceLocator.getTrackingModule()
    /**
     * Maps keyed by integer id to a choice, one map per consent category.
     */
    val legitimatePurposesConsents = mutableMapOf<Int, Boolean>()
    val vendorLegitimateInterest = mutableMapOf<Int, Boolean>()
    val purposesConsents = mutableMapOf<Int, Boolean>()
    val specialFeatures = mutableMapOf<Int, Boolean>()
    val vendorConsents = mutableMapOf<Int, Boolean>()
    val nonIabConsents = mutableMapOf<Int, Boolean>()


    /**
     * These call are responsible for sending to the backend ALL acceptations.
     */
    fun consentAllAcceptation(actionTag: UIInteractions, regulation: Regulation): LiveData<String> {
        // optin is nullable: SAVE_AND_EXIT sends null, neither a full accept nor a full reject.
        // Any interaction not listed is logged with the PARTIAL_CONSENT tag and optin false.
        val optin: Boolean?
        val tag: String
        when (actionTag) {
            UIInteractions.ACCEPT_ALL -> {
                optin = true
                tag = UIInteractions.ACCEPT_ALL.toString()
            }
            UIInteractions.REJECT_ALL -> {
                optin = false
                tag = UIInteractions.REJECT_ALL.toString()
            }
            UIInteractions.SAVE_AND_EXIT -> {
                optin = null
                tag = UIInteractions.SAVE_AND_EXIT.toString()
            }
            else -> {
                optin = false
                tag = UIInteractions.PARTIAL_CONSENT.toString()
            }
        }
        // Pushed at once, before the LiveData is built, so the click is recorded even if nothing
        // ever observes the result.
        tracking.pushEvent(tag, "click")

        // The liveData block runs only once it is observed, so both preferences are read then, not
        // when this method is called.
        return liveData {
            val tcString =
                ServiceLocator.getStorage().getStringPreference(SharedStorageKeys.TC_STRING)
            val nonIabConsentString =
                ServiceLocator.getStorage()
                    .getStringPreference(SharedStorageKeys.NON_IAB_CONSENT_ENCODED)

            emit(
                tracking.sendDoneLog(
                    optIn = optin,
                    tcString = tcString,
                    consentEncodedV2 = nonIabConsentString,
                    regulation = regulation
                )
            )
        }
    }

    /**
     * new Tracker Logs: Event triggered when the consent UI is displayed
     * Rule1: session ID is generated and shared a long side all interactions
     */
    fun displayConsentUi(regulation: Regulation, mandatory: Boolean = false) {
        // Regulations without a branch keep CHANGE_OF_CONSENT and are tracked under their own
        // regulation.
        var displayType = DisplayType.CHANGE_OF_CONSENT
        var trackingRegulation = regulation
        when (regulation) {
            Regulation.GDPR -> {
                displayType =
                    if (mandatory) DisplayType.MANDATORY else DisplayType.CHANGE_OF_CONSENT
            }
            Regulation.CCPA -> {
                displayType = DisplayType.CCPA
            }
            Regulation.GBC -> {
                displayType = DisplayType.GBC
            }
            // Combined regulations are tracked as GBC. For example, GDPRWITHGBC with mandatory
            // true gives GBC_MANDATORY, logged under GBC.
            Regulation.GDPRWITHGBC -> {
                displayType =
                    if (mandatory) DisplayType.GBC_MANDATORY else DisplayType.GBC_CHANGE_OF_CONSENT
                trackingRegulation = Regulation.GBC
            }
            Regulation.CCPAWITHGBC -> {
                displayType = DisplayType.GBC_US_OPT_OUT
                trackingRegulation = Regulation.GBC
            }
            else -> {}
        }
        // The value is the tracking regulation's string form followed by "_1". CCPAWITHGBC is
        // therefore reported under GBC, not CCPA.
        tracking.pushEvent(UIInteractions.START_ON_PAGE.value, "${trackingRegulation}_1")
        // The new ID is made after the start event is pushed and before the init log is launched.
        sessionID = UUID.randomUUID()
        // GlobalScope launches a fire-and-forget job that no lifecycle owns, so the caller never
        // sees whether the init log succeeds.
        GlobalScope.launch(Dispatchers.IO) {
            tracking.sendInitLog(trackingRegulation, displayType)
        }
    }

    fun getSessionId() = sessionID.toString()

    /**
     * These functions are for handling Interactions when the user
     * interact with All Legitimate Interest Vendors.
     */
    fun handleAllLegitimate(navigationTag: UIInteractions) {
        ServiceLocator.getTCModel().vendorLegitimateInterests
        tracking.pushEvent(navigationTag.toString(), "_legitimatePurposesConsents")
    }

    /**
     * These calls are for detecting any interactions with the user
     */
    fun handleConsent(index: Int, type: DataType) {
        // Both stay null when no branch matches, and then nothing is pushed.
        var vendorTrackingString: String? = null
        var id: String? = null
        when (type) {
            DataType.NON_IAB -> {
                ServiceLocator.getPortalConfig().nonIabVendorsInfo.nonIabVendorList
                // For example, index 3 gives the id NON_IAB_VENDOR's value plus "_3" and the
                // pushed value "_nonIabConsents_3".
                id = UIInteractions.NON_IAB_VENDOR.value + "_" + index
                vendorTrackingString = "_nonIabConsents"
            }
            DataType.VENDORS -> {
                id = UIInteractions.VENDOR.value + "_" + index
                vendorTrackingString = "_vendorConsents"
            }
            DataType.PURPOSES -> {
                id = UIInteractions.PURPOSE.toString() + "_" + index
                vendorTrackingString = "_purposesConsents"
            }
            DataType.LEGITIMATE_PURPOSES -> {
                id = UIInteractions.LEGITIMATE_PURPOSE.toString() + "_" + index
                vendorTrackingString = "_legitimatePurposesConsents"
            }
            DataType.LEGITIMATE_VENDORS -> {
                id = UIInteractions.LEGITIMATE_VENDOR.toString() + "_" + index
                vendorTrackingString = "_vendorLegitimateInterest"
            }
            DataType.SPECIAL_FEATURES -> {
                id =
                    UIInteractions.SPECIAL_FEATURE.toString() + "_" + index
                vendorTrackingString = "_specialFeaturesConsents"
            }
            DataType.SPECIAL_PURPOSES -> {
                id =
                    UIInteractions.SPECIAL_FEATURE.toString() + "_" + index
                vendorTrackingString = "_specialPurposesConsents"
            }
            DataType.STACKS -> {
                id = UIInteractions.STACK.toString() + "_" + index
                handleStackConsent(index)
                vendorTrackingString = "_stacksConsents"
            }
            DataType.GOOGLE -> {
                ServiceLocator.getTCModel().googleVendorConsents
                id = UIInteractions.GOOGLE_PARTNER.toString() + "_" + index
                vendorTrackingString = "_googleConsents"
            }
            else -> {}
        }
        if (vendorTrackingString != null) {
            tracking.pushEvent(id ?: "", vendorTrackingString + "_" + index)
        }
    }

    fun handleStackConsent(index: Int) {
        TODO("Not yet implemented")
    }

    /**
     * Sends every GBC consent as key-value pairs under the GBC regulation, and suspends until the
     * call returns.
     */
    suspend fun sendGBCDoneLogs() {
        tracking.sendGBCDoneLog(Regulation.GBC, GBCUtil.getAllConsentAsKeyValuePair())
    }

    fun trackEvent(identifier: String, value: String) {
        tracking.pushEvent(identifier, value)
    }

    /**
     * The target page is pushed as an event before the navigation log is sent, so the log follows
     * the page change.
     */
    suspend fun trackNavigation(regulation: Regulation, nextPage: Int) {
        tracking.pushEvent(UIInteractions.GO_TO_PAGE.value, nextPage.toString())
        tracking.sendNavigationLog(regulation = regulation)
    }

}
