/*
 * Returns the process's SparkSession through getOrCreate, with the configured master and a default
 * streaming checkpoint directory; nothing is cached, so every session() call goes through the
 * builder.
 */
package com.brimetix.hmdl.pipeline.impl

import com.brimetix.hmdl.conf.SparkConfiguration
import com.brimetix.hmdl.pipeline.EnSparkSession
import com.google.inject.{Inject, Singleton}
import org.apache.spark.sql.SparkSession

@Singleton
class EnSparkSessionImpl @Inject()(sparkConf: SparkConfiguration) extends EnSparkSession[SparkSession] {
  // 未设置checkpoint的查询(如kafka sink)使用该目录
  override def session(): SparkSession = SparkSession
    .builder
    .master(sparkConf.sparkMaster)
    .config("spark.sql.streaming.checkpointLocation", sparkConf.checkpointLocation)
    .getOrCreate()
}
