package com.calldorado.base.repository

import com.calldorado.base.models.AdProfileModel
import org.json.JSONArray
import java.util.concurrent.ConcurrentHashMap

/**
 * Stand-in for the Calldorado ads-base profile store (the SDK is served by no registry): keeps
 * each zone's profiles JSON array and hands out freshly parsed profiles, so every waterfall gets
 * its own objects. A profile reads provider, type, adUnit, nickname, template, size, adRetry,
 * waitForInit and timeout (milliseconds).
 */
class AdProfilesRepository {

    private val profilesByZone = ConcurrentHashMap<String, String>()

    /** Throws JSONException on malformed JSON and then keeps the zone's earlier profiles. */
    fun setProfiles(zone: String, profilesJson: String) {
        parse(profilesJson)
        profilesByZone[zone] = profilesJson
    }

    fun getProfiles(zone: String): List<AdProfileModel>? {
        return profilesByZone[zone]?.let { parse(it) }
    }

    private fun parse(profilesJson: String): List<AdProfileModel> {
        val array = JSONArray(profilesJson)
        return (0 until array.length()).map { i ->
            val json = array.getJSONObject(i)
            val profile = AdProfileModel(
                provider = json.optString("provider"),
                type = json.optString("type"),
                adUnit = json.optString("adUnit"),
                nickname = json.optString("nickname"),
                template = json.optInt("template"),
                size = if (json.has("size")) json.getString("size") else null,
                adRetry = json.optBoolean("adRetry"),
                waitForInit = json.optBoolean("waitForInit")
            )
            if (json.has("timeout")) {
                profile.timeout = AdProfileModel.Timeout(json.getLong("timeout"))
            }
            profile
        }
    }
}
