/*
 * Writes and reads an Int multimedia id under one map key; reading gives null if missing.
 */
package pl.norririo.treespot.application_basic.screen.panorama.list

fun HashMap<String, Any>.putMultimediaId(value: Int) {
    put("multimediaId", value)
}

fun HashMap<String, Any>.getMultimediaId(): Int? {
    return get("multimediaId") as? Int
}
