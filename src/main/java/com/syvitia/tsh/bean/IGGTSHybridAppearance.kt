package com.syvitia.tsh.bean

/**
 * How the game wants the panel's header to look; a null value keeps the default.
 */
class IGGTSHybridAppearance {
    // drawable resource id of the back button
    var backBtnIcon: Int? = null

    // drawable resource id of the exit (close) button
    var exitBtnIcon: Int? = null

    // a colour Color.parseColor accepts, e.g. "#RRGGBB"
    var headerBackgroundColor: String? = null
}
