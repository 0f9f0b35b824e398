/* Stands in for the engine's native libraries that hold no natives reachable here (c++_shared, yuv, sndtouch, yzffmpeg, yzijksdl, yzijkplayer, MobileFXV2). */
