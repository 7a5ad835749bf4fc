/*
 * Keeps one shared, mutable Vector of Google basic consent choices keyed by integer id, along with
 * a flag for whether these consents apply. Callers change it one id at a time or for all owned
 * items at once. They read it back as id/value string pairs, as a GoogleBasicConsents object, or
 * through all-accepted and all-rejected checks. mapping links each GBCConsents key to the id
 * stored in the Vector.
 */
package com.inmobi.cmp.presentation.gbc

import com.inmobi.cmp.core.model.Vector
import com.inmobi.cmp.core.model.gbc.GBCConsents
import com.inmobi.cmp.core.model.gbc.GoogleBasicConsents
import com.inmobi.cmp.core.model.portalconfig.GBCConsentValue
import java.util.Locale

internal object GBCUtil {

    private var isGBCApplicable: Boolean = false
    private var gbcConsents = Vector()

    fun getIsGBCApplicable(): Boolean {
        return isGBCApplicable
    }

    fun setShouldShowGBC(isGBCApplicable: Boolean) {
        this.isGBCApplicable = isGBCApplicable
    }

    fun getAllGbcConsents(): Vector {
        return gbcConsents
    }

    fun getAllConsentAsKeyValuePair() : List<Pair<Int, String>>{
        val consentPair = mutableListOf<Pair<Int, String>>()
        // Each entry becomes an id paired with its enum value, lowercased with Locale.ROOT so the
        // text does not depend on the device locale.
        gbcConsents.forEach { googleId, consent ->
            consentPair.add(
                Pair(googleId,
                    (if (consent) GBCConsentValue.GRANTED else GBCConsentValue.DENIED).value.lowercase(Locale.ROOT)
                )
            )
        }
        return consentPair
    }

    // Copies entries from oldVector that newVector doesn't already hold
    fun getUpdatedVector(oldVector: Vector?, newVector: Vector): Vector {
        // A null oldVector returns newVector unchanged. Otherwise newVector is changed in place
        // and returned.
        oldVector?.let {
            oldVector.forEach { googleId, previousConsent ->
                if (!newVector.contains(googleId)) {
                    if (previousConsent)
                        newVector.set(googleId)
                    else
                        newVector.unset(googleId)
                }
            }
        }
        return newVector
    }

    fun setAllGbcConsents() {
        gbcConsents.setAllOwnedItems()
    }

    fun unsetAllGbcConsents() {
        gbcConsents.unsetAllOwnedItems()
    }

    fun clearAllGBCConsent() {
        gbcConsents.clear()
    }

    fun generateGBCConsents(): GoogleBasicConsents {
        return GoogleBasicConsents(
            AdStorageConsent = getGBCConsentValue(GBCConsents.AD_STORAGE.value),
            AdUserDataConsent = getGBCConsentValue(GBCConsents.AD_USER_DATA.value),
            AdPersonalizationConsent = getGBCConsentValue(GBCConsents.AD_PERSONALIZATION.value),
            AnalyticsStorageConsent = getGBCConsentValue(GBCConsents.ANALYTICS_STORAGE.value)
        )
    }

    fun isAcceptAll(): Boolean {
        // With an empty Vector, no entry changes the flag, so this returns true. isRejectAll also
        // returns true in that case.
        var isAllAccepted = true
        getAllGbcConsents().forEach { _, consent ->
            if (consent == false) {
                isAllAccepted = false
            }
        }
        return isAllAccepted
    }

    fun isRejectAll(): Boolean {
        var isAllRejected = true
        getAllGbcConsents().forEach { _, consent ->
            if (consent) {
                isAllRejected = false
            }
        }
        return isAllRejected
    }

    fun setGBCConsent(googleId: Int, value: GBCConsentValue) {
        // Any value other than GRANTED clears the id.
        if (value == GBCConsentValue.GRANTED)
            gbcConsents.set(googleId)
        else
            gbcConsents.unset(googleId)
    }

    fun mapping(value: String): Int {
        // Keys 1 to 4 match the four consents read in generateGBCConsents. Any other string gives
        // 0.
        return when (value) {
            GBCConsents.AD_STORAGE.value -> 1
            GBCConsents.AD_USER_DATA.value -> 2
            GBCConsents.AD_PERSONALIZATION.value -> 3
            GBCConsents.ANALYTICS_STORAGE.value -> 4
            else -> 0
        }
    }

    private fun getGBCConsentValue(key: String): GBCConsentValue {
        // An id missing from the Vector reads as DENIED, the same as one stored false.
        return if (getAllGbcConsents().contains(mapping(key)) && getAllGbcConsents().get(
                mapping(
                    key
                )
            ) == true
        ) {
            GBCConsentValue.GRANTED
        } else {
            GBCConsentValue.DENIED
        }
    }

}
