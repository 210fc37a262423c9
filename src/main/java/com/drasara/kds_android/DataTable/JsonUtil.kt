package com.drasara.kds_android.DataTable

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper

//this is using Jackson for converting objects to and from JSON and for formatting JSON to pretty print format
object JsonUtil {
    /**
     * Unknown JSON fields are skipped instead of throwing, so payloads with extra properties still
     * deserialize.
     */
    private val mapper = jacksonObjectMapper().configure(
        DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
        false
    )

    fun formatToDisplay(original: String): String {
        // Malformed input throws here instead of returning the original text unformatted.
        val jsonInput: JsonNode = mapper.readTree(original)

        return jsonInput.toPrettyString()
    }

    fun toJson(from: Any): String {
        return mapper.writeValueAsString(from)
    }

    fun <T> fromJson(from: String, type: Class<T>): T {
        return mapper.readValue(from, type)
    }

}
