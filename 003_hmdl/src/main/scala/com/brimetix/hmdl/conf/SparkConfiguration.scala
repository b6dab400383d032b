/*
 * Loads the spark block of the Typesafe config once per instance and exposes the master, app name
 * and checkpoint directory; each lazy val throws a ConfigException on first access if its key is
 * missing.
 */
package com.brimetix.hmdl.conf

import com.google.inject.Singleton
import com.typesafe.config.{Config, ConfigFactory}

@Singleton
class SparkConfiguration extends Serializable {
  private val config: Config = ConfigFactory.load()
  lazy val sparkConf: Config = config.getConfig("spark")
  lazy val sparkMaster: String = sparkConf.getString("master")
  lazy val appName: String = sparkConf.getString("appName")
  //流式查询的checkpoint目录
  lazy val checkpointLocation: String = sparkConf.getString("checkpointLocation")
}
