/*
 * Gives HBase connection settings and table names from the "hbase" section of the loaded
 * configuration as lazily parsed strings.
 */
package com.brimetix.hmdl.conf

import com.google.inject.Singleton
import com.typesafe.config.{Config, ConfigFactory}

/**
 * Guice hands out one shared instance per injector, so the configuration is loaded only once
 * there.
 */
@Singleton
class HbaseConfiguration extends Serializable{
  private val config: Config = ConfigFactory.load()
  lazy val hbaseConfig: Config = config.getConfig("hbase")

  /**
   * The keys with dots are paths into nested objects, so "zookeeper.quorum" reads quorum inside a
   * zookeeper block under hbase.
   */
  lazy val hbaseUrl = hbaseConfig.getString("zookeeper.quorum")
  lazy val hbaseZnode = hbaseConfig.getString("zookeeper.znode.parent")
  lazy val en_source_table = hbaseConfig.getString("en_source_table")
  lazy val na_source_table = hbaseConfig.getString("na_source_table")
  lazy val na_last_table = hbaseConfig.getString("na_last_table")
  lazy val en_last_table = hbaseConfig.getString("en_last_table")
  lazy val driving_trip = hbaseConfig.getString("driving_trip")
}
