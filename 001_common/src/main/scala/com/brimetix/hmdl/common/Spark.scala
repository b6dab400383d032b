/*
 * Lazily builds one shared SparkSession, running locally when debug is true and on YARN otherwise,
 * and registers SQL functions on it when it is first created. The province_city_district function
 * maps a longitude/latitude pair to its S2 cell at resident_level and looks that cell up in a
 * broadcast table read by readGeo from the s2_admin.bin resource, whose format writeGeo writes.
 * The other functions convert between epoch milliseconds and date strings.
 */
package com.brimetix.hmdl.common

import java.io.{FileOutputStream, ObjectInputStream, ObjectOutputStream}
import java.text.SimpleDateFormat
import java.util.Date

import org.apache.spark.SparkConf
import org.apache.spark.sql.expressions.UserDefinedFunction
import org.apache.spark.sql.{SQLContext, SparkSession, functions}
import org.apache.spark.sql.functions.udf

object Spark {

  /**
    * S2 单元级别，用于省市区查找
    */
  val resident_level = 10
  /**
   * Read only when session first builds the SparkSession, so it must be set before that call.
   */
  var debug: Boolean = true

  var _session: Option[SparkSession] = Option.empty

  def session: SparkSession = {

    // Once the cache is filled, later calls reuse it and registerUDFs does not run again.
    if (_session.isEmpty) {
      val s = SparkSession.builder
        .config(
          new SparkConf()
            .set("spark.dynamicAllocation.enabled", "true")
            .set("spark.sql.parquet.compression.codec", "gzip")
            .set("spark.sql.crossJoin.enabled", "true")
            .set("spark.serializer", "org.apache.spark.serializer.KryoSerializer")
        ).master(if (debug) "local[*]" else "yarn").getOrCreate()
      registerUDFs(s)
      _session = Option(s)
    }
    _session.get
  }

  def main(args: Array[String]): Unit = {
    val context = session.sqlContext
    import context.implicits._
    Seq((116, 40))
      .toDF("lon", "lat")
      .withColumn("test", functions.expr("province_city_district(lon,lat)"))
      .show(20,false)
  }

  def sparkContext = session.sparkContext

  def sqlcontext = session.sqlContext

  def registerUDFs(s: SparkSession): Unit = {
    // Broadcast so executors share one copy of the lookup map instead of capturing it in each
    // task.
    val geomap = s.sparkContext.broadcast(readGeo)
    //    注册省市区
    s.sqlContext.udf.register("province_city_district",
      udf((lon: Double, lat: Double) => {
        // LatLng takes latitude first, and parent(10) coarsens the cell so its id matches the
        // table keys; a missing key gives None, which Spark returns as null.
        val s2 = new LatLng(lat, lon).toS2CellId.parent(resident_level).id()
        geomap.value.get(s2)
      })
    )

    //    注册解析时间戳
    s.sqlContext.udf.register("yyyyMMdd",
      udf((ts: Long) => {
        // ts is epoch milliseconds, formatted in the JVM's default time zone.
        new SimpleDateFormat("yyyyMMdd").format(new Date(ts))
      })
    )

    //    注册解析yyyy-MM-dd HH:mm:ss字符串为时间戳
    s.sqlContext.udf.register("yyyyMMddHHmmss2long",
      udf((date: String) => {
        val d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date)
        d.getTime
      })
    )

    //    注册解析yyyy-MM-dd HH:mm:ss字符串为yyyyMMdd字符串
    s.sqlContext.udf.register("s2yyyyMMdd",
      udf((date: String) => {
        val d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date)
        new SimpleDateFormat("yyyyMMdd").format(d)
      })
    )

  }

  def writeGeo(s: SparkSession): Unit = {
    val path = this.getClass.getResource("/s2_admin").getPath
    val arr = s.sqlContext.read.parquet(path).collect
      .map { r =>
        (r.getAs[Long]("s2"),
          new Admin(
            r.getAs[String]("province"),
            r.getAs[String]("city"),
            r.getAs[String]("area")
          ))
      }
    // Written to the working directory, while readGeo reads from the classpath.
    val outputStream = new ObjectOutputStream(new FileOutputStream("s2_admin.bin"))
    outputStream.writeObject(arr)
    outputStream.close()
  }

  def readGeo: Map[Long, Admin] = {
    try {
      val stream = new ObjectInputStream(getClass.getResourceAsStream("/s2_admin.bin"))
      val cells = stream.readObject().asInstanceOf[Array[(Long, Admin)]]
      stream.close()
      cells.toMap
    } catch {
      // On any failure the map is empty, so every lookup yields null.
      case e: Throwable => {
        e.printStackTrace()
        Map.empty[Long, Admin]
      }
    }
  }

  def registerUDFList(list: Map[String, UserDefinedFunction]): Unit = {
    list.foreach {
      case (name, item) => {
        session.sqlContext.udf.register(name, item)
      }
    }
  }
}
