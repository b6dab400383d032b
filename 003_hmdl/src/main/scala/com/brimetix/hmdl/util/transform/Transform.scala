/*
 * Adds implicit helpers for time strings and for printing streaming Datasets to the console. A
 * time string is read as epoch milliseconds when it has 13 characters, epoch seconds when it has
 * 10, and otherwise as yyyy-MM-dd HH:mm:ss text. Row Datasets become JSON strings and then use the
 * String-Dataset console sink.
 */
package com.brimetix.hmdl.util.transform

import java.text.SimpleDateFormat
import java.util.Date

import org.apache.spark.sql.streaming.OutputMode
import org.apache.spark.sql.{Dataset, Row}
import org.apache.spark.sql.streaming.StreamingQuery
import scala.language.implicitConversions


object Transform {
  val df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  implicit class LongUtils(l:Long){
    def milli2DateStr(): String ={
      df.format(new Date(l))
    }
  }
  implicit class StringUtils(s:String) {
    /**
     * Both sides are truncated to whole seconds, so "1700000000500".minus("1700000000") gives 0.
     */
    def minus(minus:String): Long ={
      s.toSeconds - minus.toSeconds
    }
    def toSeconds: Long ={
      if(s.length == 13){
        s.toLong/1000
      } else if(s.length == 10){
        s.toLong
      }else{
        df.parse(s).getTime/1000
      }
    }
    def toMilliSeconds: Long = {
      if(s.length == 13){
        s.toLong
      } else if(s.length == 10){
        s.toLong*1000
      }else{
        df.parse(s).getTime
      }
    }
  }
  implicit class DataFrameUtils2(dataFrame : Dataset[Row]) {
    def toConsole() : StreamingQuery = {
      dataFrame.toJSON.toConsole
    }
  }

  implicit class DataFrameUtils(dataFrame : Dataset[String]) {
    def toConsole() : StreamingQuery = {
      // Update mode prints only the rows changed in each trigger, and truncate false shows each
      // line in full.
      dataFrame.writeStream
        .outputMode(OutputMode.Update)
        .format("console")
        .option("truncate","false")
        .start()
    }
  }
}
