/*
 * Guice module that wires the enterprise pipeline. The session and the Kafka source are bound by
 * class, so Guice builds them with their injected configuration. Each model interface is bound
 * with toInstance to an existing Scala object. TypeLiteral is needed because EnSparkSession and
 * EnSource are generic, and a plain class binding cannot carry the type argument.
 */
package com.brimetix.hmdl.module

import com.brimetix.hmdl.core._
import com.brimetix.hmdl.core.impl._
import com.brimetix.hmdl.pipeline.{EnSource, EnSparkSession}
import com.brimetix.hmdl.pipeline.impl.{EnKafkaSource, EnSparkSessionImpl}
import com.google.inject.{AbstractModule, TypeLiteral}
import org.apache.spark.sql.{DataFrame, SparkSession}

/**
 * BranchKafka 的依赖注入: 各算子接口绑定到 core.impl 中的实现
 */
object MainModule extends AbstractModule {
  override def configure(): Unit = {
    bind(new TypeLiteral[EnSparkSession[SparkSession]]() {}).to(classOf[EnSparkSessionImpl])
    bind(new TypeLiteral[EnSource[DataFrame]]() {}).to(classOf[EnKafkaSource])
    bind(classOf[EnStopFeeding]).toInstance(EnStopFeedingImpl)
    bind(classOf[EnCustomThreeLevel]).toInstance(EnCustomThreeLevelImpl)
    bind(classOf[EnEventExtract]).toInstance(EnEventExtractImpl)
    bind(classOf[EnSubEvent]).toInstance(EnSubEventImpl)
    bind(classOf[EnCustomEvent]).toInstance(EnCustomEventImpl)
    bind(classOf[EnCarOverview]).toInstance(EnCarOverviewImpl)
    bind(classOf[EnCarInEleEvent]).toInstance(EnCarInEleEventImpl)
    bind(classOf[EnBatChargeEvent]).toInstance(EnBatChargeEventImpl)
  }
}
