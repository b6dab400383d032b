/*
 * Keeps one rule broadcast and one geohash broadcast on the driver, built lazily. Each getter uses
 * double-checked locking so that only one broadcast is made. update rebuilds the rule broadcast
 * from JdbcUtil only when one already exists, after unpersisting the old one. extractGeo reads the
 * whole geohash table over JDBC and collects it to the driver as a map from hashcode to region.
 */
package com.brimetix.hmdl.util

import org.apache.spark.SparkContext
import org.apache.spark.broadcast.Broadcast
import org.apache.spark.sql.SparkSession

import scala.collection.mutable.ArrayBuffer

class BroadcastWrapper extends Serializable {
  var rulebroadcast: Broadcast[ArrayBuffer[RuleData]] = _
  var geoBroadcast: Broadcast[Map[String, String]] = _

  /**
   * Before getInstance has run, rulebroadcast is null, so this does nothing and returns null.
   */
  def update(sc:SparkContext, blocking:Boolean=false): Broadcast[ArrayBuffer[RuleData]] = {
    if (rulebroadcast != null){
      rulebroadcast.unpersist(blocking)
      synchronized{
        rulebroadcast = sc.broadcast(new JdbcUtil().getRuleBroadcast)
      }
    }
    rulebroadcast
  }

  def getRulebroadcast(): Broadcast[ArrayBuffer[RuleData]] = rulebroadcast

  def getInstance(sc: SparkContext): Broadcast[ArrayBuffer[RuleData]] = {
    if (rulebroadcast == null) {
      synchronized {
        if (rulebroadcast == null) {
          rulebroadcast = sc.broadcast(new JdbcUtil().getRuleBroadcast)
        }
      }
    }
    rulebroadcast
  }

  def getGeoBroadCast(sc:SparkContext):Broadcast[Map[String, String]]={
    if (geoBroadcast == null){
      synchronized{
        if (geoBroadcast == null){
          // getOrCreate reuses the active session if there is one, otherwise builds one from the
          // context's configuration.
          val spark = SparkSession.builder().config(sc.getConf).getOrCreate()
          val map = BroadcastWrapper.extractGeo(spark, connectInfoOpt = Option(JdbcConnectInfo.geoHashInfo))
          geoBroadcast = sc.broadcast(map)
        }
      }
    }
    geoBroadcast
  }
}

object BroadcastWrapper {
  def extractGeo(spark: SparkSession, connectInfoOpt: Option[JdbcConnectInfo] = None): Map[String, String] = {
    val connectInfo = connectInfoOpt.getOrElse(JdbcConnectInfo.geoHashInfo)
    val jdbcDF = spark.read.format("jdbc")
      .options(Map("url" -> connectInfo.url,
        "driver" -> connectInfo.driver,
        "dbtable" -> connectInfo.tableName,
        "user" -> connectInfo.user,
        "password" -> connectInfo.password)).load()
    // collect pulls every row to the driver; if a hashcode appears twice, toMap keeps the later
    // row's region.
    jdbcDF.collect().map(s => (s.getAs[String]("hashcode"), s.getAs[String]("region"))).toMap
  }

}
