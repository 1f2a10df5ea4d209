/*
 * Extension functions write navigation flags, a store id and a string code into an android Bundle
 * under fixed keys, and read them back; each writer returns the same Bundle so calls can chain.
 */
package pl.norririo.framework.mall_framework.extensions

import android.os.Bundle

fun Bundle.showCar(): Bundle {
    putBoolean("SHOW_CAR",true)
    return this
}

fun Bundle.shouldShowCar(): Boolean {
    return getBoolean("SHOW_CAR")
}

fun Bundle.navigateToCar(): Bundle {
    putBoolean("NAVIGATE_TO_CAR",true)
    return this
}

fun Bundle.withStoreId(storeId: Int): Bundle {
    putInt("NAVIGATE_TO_STORE",storeId)
    return this
}

fun Bundle.getStoreId(): Int {
    // Falls back to -1 when no store id was put.
    return getInt("NAVIGATE_TO_STORE",-1)
}

fun Bundle.shouldNavigateToCar(): Boolean {
    return getBoolean("NAVIGATE_TO_CAR")
}

fun Bundle.withSpriteCode(code: String): Bundle {
    putString("NAVIGATE_TO_SPRITE",code)
    return this
}

fun Bundle.getSpriteCode(): String {
    return getString("NAVIGATE_TO_SPRITE","")
}
