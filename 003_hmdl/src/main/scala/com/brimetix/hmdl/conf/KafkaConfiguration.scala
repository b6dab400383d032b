/*
 * Two classes read the same Kafka keys (topic names, bootstrap servers, per-trigger offset limit,
 * event level) from different sections, "kafka" and "kafkaInput". Both load the configuration when
 * they are built, but each value is parsed only when first read.
 */
package com.brimetix.hmdl.conf

import com.google.inject.Singleton
import com.typesafe.config.{Config, ConfigFactory}

@Singleton
class KafkaConfiguration extends Serializable {
  private val config: Config = ConfigFactory.load()
  lazy val kafkaConfig: Config = config.getConfig("kafka")
  lazy val EnTopic: String = kafkaConfig.getString("enterprise.topic.name")
  lazy val NaTopic: String = kafkaConfig.getString("nation.topic.name")
  lazy val bootstrapServers: String = kafkaConfig.getString("common.bootstrap.servers")
  /**
   * getInt throws if the value is not a number or does not fit in an Int, and the error comes on
   * first access.
   */
  lazy val maxOffsetsPerTrigger: Int = kafkaConfig.getInt("common.maxOffsetsPerTrigger")
  lazy val event_level: Int = kafkaConfig.getInt("common.event_level")
}

/**
 * Same keys as KafkaConfiguration but read from "kafkaInput", so the two sections can hold
 * different topics and servers.
 */
@Singleton
class KafkaInputConfiguration extends Serializable {
  private val config: Config = ConfigFactory.load()
  lazy val kafkaConfig: Config = config.getConfig("kafkaInput")
  lazy val EnTopic: String = kafkaConfig.getString("enterprise.topic.name")
  lazy val NaTopic: String = kafkaConfig.getString("nation.topic.name")
  lazy val bootstrapServers: String = kafkaConfig.getString("common.bootstrap.servers")
  lazy val maxOffsetsPerTrigger: Int = kafkaConfig.getInt("common.maxOffsetsPerTrigger")
  lazy val event_level: Int = kafkaConfig.getInt("common.event_level")
}
