package com.pubmatic.sdk.common.utility

import org.json.JSONObject

/**
 * To add a key-value pair to a [JSONObject] if the value is not null or empty.
 *
 * @param key The key to be added.
 * @param value The value to be added.
 * @return The modified [JSONObject].
 */
fun JSONObject.putIfNotNullOrEmpty(key: String, value: String?) = apply {
  // Only null and "" are skipped; a blank " " is still written.
  if (!value.isNullOrEmpty()) {
    put(key, value)
  }
}

/**
 * To add a key-value pair to a [JSONObject] if the value is not empty.
 * Only adds the value if it contains at least one entry.
 *
 * @param key The key to be added.
 * @param value The value to be added.
 * @return The modified [JSONObject].
 */
fun JSONObject.putIfNotEmpty(key: String, value: JSONObject) = apply {
  // An object without keys is skipped, so no "{}" entry is written.
  if (value.length() > 0) {
    put(key, value)
  }
}
