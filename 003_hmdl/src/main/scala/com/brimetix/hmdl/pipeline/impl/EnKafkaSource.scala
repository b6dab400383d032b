/*
 * Opens a streaming read of the enterprise Kafka topic with the configured brokers and a
 * per-trigger offset limit, and casts the binary key and value columns to strings for the stages
 * downstream.
 */
package com.brimetix.hmdl.pipeline.impl

import com.brimetix.hmdl.conf.KafkaConfiguration
import com.brimetix.hmdl.pipeline.{EnSource, EnSparkSession}
import com.google.inject.{Inject, Singleton}
import org.apache.spark.sql.{DataFrame, SparkSession}

/**
 * 企标数据源: kafka 中每条 value 为一辆车一帧数据的扁平 json
 */
@Singleton
class EnKafkaSource @Inject()(enSparkSession: EnSparkSession[SparkSession], kafkaConf: KafkaConfiguration) extends EnSource[DataFrame] {
  override def stream(): DataFrame = enSparkSession.session().readStream
    .format("kafka")
    .option("kafka.bootstrap.servers", kafkaConf.bootstrapServers)
    .option("subscribe", kafkaConf.EnTopic)
    .option("maxOffsetsPerTrigger", kafkaConf.maxOffsetsPerTrigger)
    .load()
    .selectExpr("CAST(key AS STRING) key", "CAST(value AS STRING) value")
}
