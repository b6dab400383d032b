/*
 * Declares one interface per model stage, each with a single extract method that turns a DataFrame
 * or Dataset into the stage's output. Some stages take the raw frame DataFrame, others the typed
 * output of an earlier stage. On the enterprise side EnAdapter gives EnSourceData, EnEventExtract
 * turns that into EnEvent, and EnSubEvent cuts that into EnEventSession; the Na traits form the
 * same chain. Stages that need rule or lookup data receive it as a BroadcastWrapper.
 */
package com.brimetix.hmdl.core

import com.brimetix.hmdl.model._
import com.brimetix.hmdl.util.BroadcastWrapper
import org.apache.spark.sql.{DataFrame, Dataset, SparkSession}

/**
 * 各模型算子接口, 实现见 core.impl, 由 module.MainModule 绑定
 */
trait EnStopFeeding {
  def extract(spark: SparkSession, df: DataFrame): Dataset[EnStopFeedingData]
}

/**
 * Takes EnCustomEvent's output type and returns plain strings rather than a model class.
 */
trait EnCustomThreeLevel {
  def extract(spark: SparkSession, ds: Dataset[EnCustomEventData]): Dataset[String]
}

trait EnEventExtract {
  def extract(spark: SparkSession, df: Dataset[EnSourceData]): Dataset[EnEvent]
}

trait EnSubEvent {
  def extract(spark: SparkSession, ds: Dataset[EnEvent]): Dataset[EnEventSession]
}

trait EnCustomEvent {
  def extract(spark: SparkSession, df: DataFrame, rule_data: BroadcastWrapper): Dataset[EnCustomEventData]
}

trait EnCarOverview {
  def extract(spark: SparkSession, df: DataFrame, broadcast: BroadcastWrapper): Dataset[EnCarOverviewData]
}

trait EnCarInEleEvent {
  def extract(spark: SparkSession, df: DataFrame, broadcastWrapper: BroadcastWrapper): Dataset[EnCarInEleEventData]
}

trait EnBatChargeEvent {
  def extract(spark: SparkSession, df: DataFrame, broadcastWrapper: BroadcastWrapper): Dataset[EnBatChargeEventData]
}

trait EnAdapter {
  def extract(spark: SparkSession, df: DataFrame): Dataset[EnSourceData]
}

trait NaAdapter {
  def extract(spark: SparkSession, df: DataFrame): Dataset[NaSourceData]
}

trait NaEventExtract {
  def extract(spark: SparkSession, ds: Dataset[NaSourceData]): Dataset[NaEvent]
}

trait NaSubEvent {
  def extract(spark: SparkSession, ds: Dataset[NaEvent]): Dataset[NaEventSession]
}

trait NaParquet {
  def extract(spark: SparkSession, ds: Dataset[NaSourceData]): DataFrame
}
