/*
 * Checks one point, latitude 40 and longitude 116, two ways. Its level-10 S2 cell id must be the
 * same whether it comes from LatLng.toS2CellId or from the Spark column LatLng.s2Column. A small
 * square polygon around the point must contain it and must not contain a point far away.
 */
package com.brimetix.hmdl.common

import org.apache.spark.sql.SparkSession
import org.apache.spark.sql.functions.col
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test

class LatLngTest {
  @Test def s2Cells(): Unit = {
    val point = LatLng(40, 116)
    assertEquals(3886719728118398976L, point.toS2CellId.parent(10).id)
    val square = LatLng.getPolygon(List(LatLng(39.9, 115.9), LatLng(39.9, 116.1), LatLng(40.1, 116.1), LatLng(40.1, 115.9)))
    assertTrue(square.contains(point.toPoint))
    assertFalse(square.contains(LatLng(31.23, 121.47).toPoint))

    val s = SparkSession.builder.master("local[2]").getOrCreate()
    import s.implicits._
    // s2Column is given the lon column before the lat column, so the row (116.0, 40.0) is the same
    // point as LatLng(40, 116).
    val id = Seq((116.0, 40.0)).toDF("lon", "lat").select(LatLng.s2Column(10, col("lon"), col("lat"))).head.getLong(0)
    assertEquals(3886719728118398976L, id)
  }
}
