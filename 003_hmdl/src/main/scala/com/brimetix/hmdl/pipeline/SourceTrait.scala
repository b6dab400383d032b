/*
 * Traits supplying a streaming DataFrame or a SparkSession; no member signature uses the type
 * parameter M.
 */
package com.brimetix.hmdl.pipeline

import org.apache.spark.sql.{DataFrame, SparkSession}

trait EnSource[M] {
  def stream(): DataFrame
}


trait EnSparkSession[M] {
  def session(): SparkSession
}

trait NaSource[M] {
  def stream(): DataFrame
}

trait NaSparkSession[M] {
  def session(): SparkSession
}
