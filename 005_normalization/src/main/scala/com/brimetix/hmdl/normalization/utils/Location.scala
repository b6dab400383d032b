package com.brimetix.hmdl.normalization.utils

import com.google.common.geometry._

/**
 * Calculate Distances Between Real-World Locations via sphere geometry
 */
object Location {
    def distance(ll1:LngLat,ll2:LngLat) = {
      // S2 takes latitude first, the reverse of LngLat's field order.
      val startS2 = S2LatLng.fromDegrees(ll1.lat,ll1.lng)
      val endS2 = S2LatLng.fromDegrees(ll2.lat,ll2.lng)
      // Metres along the sphere, truncated toward zero by toLong.
      startS2.getEarthDistance(endS2).toLong
    }
}

case class LngLat(lng:Double,lat:Double)
