package app.director.ui

/** What [UsbVideoHelper.parseUvcDescriptors] finds in a card's descriptors: the streaming interface, its formats and IN endpoints. */
class UvcConfig(
    @JvmField val interfaceNumber: Int,
    // bcdUVC of the VC header, 0x0100 when the card gives none.
    @JvmField val uvcVersion: Int,
    @JvmField val formats: List<VideoFormat>,
    @JvmField val endpoints: List<UvcEndpoint>,
    @JvmField val superSpeed: Boolean,
)
