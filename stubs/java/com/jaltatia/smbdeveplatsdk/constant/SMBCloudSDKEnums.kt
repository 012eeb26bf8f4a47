// Stand-in for the TP cloud SDK's constant enums (stream resolution, talk mode, saved media type).
package com.jaltatia.smbdeveplatsdk.constant

enum class Resolution(val value: Int) { VGA(0), HD(1), THIRD(2) }

enum class TalkMode(val value: Int) { HalfDuplex(0), FullDuplex(1) }

enum class MediaFileType(val value: Int) { Video(0), Picture(1) }
