/*
 * Gson deserializer that turns a JSON object into an ApiResponse, copying code, msg and errmsg
 * when present and storing data as raw JSON text rather than a parsed value; keys that are missing
 * or JSON null leave the ApiResponse defaults untouched.
 */
package com.cyvetra.ver2.service

import app.network.ApiResponse
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class JsonResponseDeserializer : JsonDeserializer<ApiResponse<Any>> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): ApiResponse<Any> {
        // Gson throws IllegalStateException here if the response body is not a JSON object, for
        // example a top-level array.
        val jsonObject = json.asJsonObject
        return ApiResponse<Any>().apply {
            if (jsonObject.get("code")?.isJsonNull == false) {
                code = jsonObject.get("code").asInt
            }
            if (jsonObject.get("msg")?.isJsonNull == false) {
                msg = jsonObject.get("msg").asString
            }
            if (jsonObject.get("errmsg")?.isJsonNull == false) {
                errMsg = jsonObject.get("errmsg").asString
            }
            if (jsonObject.get("data")?.isJsonNull == false) {
                // The data object is kept as its JSON text
                if (data == null || data is String) {
                    // Objects, arrays and primitives are all kept as their JSON text.
                    data = jsonObject.get("data").toString()
                }
            }
        }
    }
}
