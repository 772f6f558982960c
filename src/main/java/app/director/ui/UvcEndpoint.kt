package app.director.ui

/** An IN endpoint of one alternate setting of the streaming interface; maxBytes is the bytes per (micro)frame. */
class UvcEndpoint(
    @JvmField val altSetting: Int,
    @JvmField val address: Int,
    @JvmField val maxBytes: Int,
    @JvmField val bulk: Boolean,
)
