/*
 * Shifts GPS coordinates and resolves them to administrative regions by geohash lookup. ll2Area
 * chains the steps: getAdjustedLocation moves the point, getGeoHash encodes it as a cell string,
 * and getAddress looks that cell up in a map of cell to an underscore-joined region string.
 * extractGeo builds that map once from a JDBC table through Spark and keeps it in geoMap, so later
 * calls reuse it.
 */
package com.brimetix.hmdl.normalization.utils

import ch.hsr.geohash.GeoHash
import org.apache.spark.broadcast.Broadcast
import org.apache.spark.sql.SparkSession

object GPSUtil {

  /**
   * Geohash length in characters; five characters give cells of roughly 4.9 km on a side.
   */
  val MAXRANGE = 5

  def getAdjustedLocation(ll: LonLat): LonLat = {
    val (lon, lat) = getAdjustedLocation(ll.lon, ll.lat)
    LonLat(lon, lat)
  }

  // Converts WGS-84 coordinates to GCJ-02, rounded to 6 decimals; outside China's bounding box returns (0.0, 0.0)
  def getAdjustedLocation(lon: Double, lat: Double): (Double, Double) = {

    // Points outside this box are not shifted, and (0.0, 0.0) flows on into the geohash lookup
    // like any other point.
    if (lon > 73.66 && lon < 135.05 && lat > 3.86 && lat < 53.55) {
      val pi = 3.14159265358979324
      val a = 6378245.0
      val ee = 0.00669342162296594323

      val x = lon - 105.0
      val y = lat - 35.0

      // Both offsets are polynomial-plus-sine series in x and y, the distances from the point
      // (105, 35); the sine terms are added in three steps, each scaled by 2/3.
      var d_lat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
      d_lat = d_lat + (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0
      d_lat = d_lat + (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0
      d_lat = d_lat + (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0

      var d_lon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
      d_lon = d_lon + (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0
      d_lon = d_lon + (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0
      d_lon = d_lon + (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0

      val radLat = lat / 180.0 * pi

      var magic = Math.sin(radLat)
      magic = 1 - ee * magic * magic
      val sqrtMagic = Math.sqrt(magic)
      // Scales the raw offsets into degrees with latitude-dependent factors; the longitude factor
      // also divides by cos(radLat).
      d_lat = (d_lat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi)
      d_lon = (d_lon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi)

      val mgLon = lon + d_lon
      val mgLat = lat + d_lat

      (mgLon.formatted("%.6f").toDouble, mgLat.formatted("%.6f").toDouble)
    } else {
      (0.0, 0.0)
    }

  }

  /**
   * Takes latitude before longitude. A cell missing from the map yields three empty strings; a
   * value such as "A_B_C" yields ("A", "B", "C"), and a value with fewer than three parts throws
   * ArrayIndexOutOfBoundsException.
   */
  def getAddress(lat: Double, lon: Double, geohash: Map[String, String]): (String, String, String) = {
    val hashcode = getGeoHash(lat: Double, lon: Double)
    val province_city_county = geohash.getOrElse(hashcode, "")
    if (province_city_county == "") ("", "", "")
    else {
      val address = province_city_county.split("_")
      (address(0), address(1), address(2))
    }
  }

  def getGeoHash(lat: Double, lon: Double): String = {
    GeoHash.withCharacterPrecision(lat, lon, MAXRANGE).toBase32
  }

  def ll2Area(ll: LonLat, geo: Broadcast[Map[String, String]], isDebug: Boolean = false): LonLatAdmin = {
    // The shifted coordinates are both geohashed and returned, so the region matches the returned
    // point.
    val (_lon, _lat) = getAdjustedLocation(ll.lon, ll.lat)
    val tuple = getAddress(_lat, _lon, geo.value)
    LonLatAdmin(LonLat(_lon, _lat), Admin(tuple._1, tuple._2, tuple._3))
  }

  case class LonLat(lon: Double, lat: Double)

  case class LonLatAdmin(ll: LonLat, Admin: Admin)

  case class Admin(province: String, city: String, district: String)

  case class JdbcConnectInfo(url: String, driver: String, user: String, password: String, tableName: String)

  var geoMap: Option[Map[String, String]] = Option.empty

  def geoHashInfo(): JdbcConnectInfo = {
    val url = "jdbc:mysql://db.example:3306/example_db?useUnicode=true&characterEncoding=utf-8&autoReconnect=true&failOverReadOnly=false&useSSL=false&rewriteBatchedStatements=true"
    val driver = "com.mysql.jdbc.Driver"
    val user = "root"
    val password = "<password>"
    //地址匹配的hashcode表
    val geohash_table = "geohash"
    JdbcConnectInfo(url, driver, user, password, geohash_table)
  }

  def extractGeo(spark: SparkSession, connectInfoOpt: Option[JdbcConnectInfo] = Option.empty): Map[String, String] = {
    // Only the first call reads the table; afterwards connectInfoOpt is ignored.
    if (geoMap.isEmpty) {
      val connectInfo: JdbcConnectInfo = connectInfoOpt.getOrElse(geoHashInfo())
      val jdbcDF = spark.read.format("jdbc")
        .options(
          Map("url" -> connectInfo.url,
            "driver" -> connectInfo.driver,
            "dbtable" -> connectInfo.tableName,
            "user" -> connectInfo.user,
            "password" -> connectInfo.password)).load()
      // The whole table is collected to the driver; with duplicate hashcodes, toMap keeps the last
      // row.
      geoMap = Option(jdbcDF.collect().map(x => (x.getAs[String]("hashcode"), x.getAs[String]("region"))).toMap)
    }
    geoMap.get
  }

  /**
   * Prints the five-character geohash of a sample point.
   */
  def main(args: Array[String]): Unit = {
    println(getGeoHash(22.911107, 113.495436))

    val spark = SparkSession.builder()
      .master("local[*]")
      .getOrCreate()

  }
}
