// Stand-in for the TP renderer's display and scale modes (com.jaltatia.render.common).
package com.jaltatia.render.common

enum class DisplayMode(val value: Int) {
    FisheyeWinPlaneTop(1),
    FisheyeWinPlaneTopQuad(2),
    Fisheye180D(3),
    Fisheye360D(4),
    FisheyeCylinder(5),
    FisheyeWinPlaneWall(6),
    FisheyeLongitude(7),
    FisheyeWinLatitude(8)
}

enum class ScaleMode { Fill, AspectFit }
