/*
 * Builds Spark DataFrames from a configured input read. An index task evaluates index configs
 * level by level, and a transform task turns ordered range keys into consecutive intervals per
 * partition.
 */
package com.brimetix.hmdl.dw.model

import org.apache.spark.sql.expressions.Window
import org.apache.spark.sql.{DataFrame, functions}

abstract class DWTask(_inputConfig: InputConfig,
                      _taskConfig: TaskConfig)
{
  def inputConfig=_inputConfig
  def taskConfig=_taskConfig
  def run:DataFrame
}

case class DWTaskIndex(override val inputConfig: InputConfig,
                       override val taskConfig: TaskConfig,
                       index_list: Seq[IndexConfig]) extends DWTask(inputConfig,taskConfig)
{
  // each level is computed from the previous level's result; indexes of one level are joined on the dims column
  override def run: DataFrame = {
    // levels is a sequence of groups of index configs, consumed in order by the fold below.
    val levels=IndexConfig.levels(inputConfig, index_list)
    // With no levels, the fold returns the raw input unchanged.
    levels.foldLeft(inputConfig.read)((df, configs) => {
      val dfs=configs.map(_.calculate(df))
      // Every level must hold at least one config, since reduce on an empty sequence throws.
      dfs.reduce((df1,df2)=>df1.join(df2,Seq(Columns.dims),"full_outer"))
    })
  }
}

case class DWTaskTransform(override val inputConfig: InputConfig,
                           override val taskConfig: TaskConfig,
                           windowTransform: WindowTransform
                          ) extends DWTask(inputConfig,taskConfig){
  // pairs each range key with the previous one in its partition, giving start/end intervals
  override def run: DataFrame = {
    val t =windowTransform
    inputConfig.read
      .filter(functions.expr(t.split.expression))
      .select(t.partition,t.split.range_key)
      .withColumn("prev",functions.lag(t.split.range_key,1).over(Window.partitionBy(t.partition).orderBy(t.split.range_key)))
      .filter(functions.col("prev").isNotNull)
      .select(functions.col(t.partition),functions.col("prev").as("start"),functions.col(t.split.range_key).as("end"))
  }
}

case class WindowTransform(partition:String,split:WindowSplit)
/**
 * expression is a SQL filter string; range_key names the ordering column.
 */
case class WindowSplit(expression:String,range_key:String)
