/*
 * Maps coordinates into S2 geometry: points to cells, point lists to polygons, and Spark
 * coordinate columns to S2 cell ids at a chosen level.
 */
package com.brimetix.hmdl.common

import com.google.common.geometry._
import org.apache.spark.sql.functions.udf
import org.apache.spark.sql.Column

/**
  * 由经纬度到S2索引的转换
  */
case class LatLng(lat:Double,lng:Double) {

  /***
    * 经纬度转换为S2单元
    */
  def toS2CellId:S2CellId=S2CellId.fromLatLng(S2LatLng.fromDegrees(lat,lng))
  /**
    * 转换为point
    */
  def toPoint:S2Point=S2LatLng.fromDegrees(lat,lng).toPoint

  /**
    * 转换为S2经纬度点
    */
  def toS2LatLng:S2LatLng=S2LatLng.fromDegrees(lat,lng)

}
object LatLng{

  /***
    * 构建Polygon
    */
  def getPolygon(pointList:List[LatLng]):S2Polygon={
    import scala.collection.JavaConversions._
    // JavaConversions lets this Scala list stand in for the Java list that S2Loop needs, keeping
    // the input's vertex order.
    val points= pointList.map(_.toS2LatLng.toPoint)
    new S2Polygon(new S2Loop(points))
  }

  /**
    * 经纬度列转换为指定级别的S2单元id列
    */
  def s2Column(lvl: Int, lng: Column,lat: Column): Column =
    // The lat column is applied first to match the lambda, despite the signature's lng-first
    // order.
    udf((lat: Double, lng: Double) => LatLng(lat, lng).toS2CellId.parent(lvl).id).apply(lat, lng)

}
