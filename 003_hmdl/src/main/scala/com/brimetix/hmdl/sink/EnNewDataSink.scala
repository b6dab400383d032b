/*
 * Copies raw JSON vehicle records from a Spark stream into two HBase tables: the source table gets
 * one row per record, and the latest table gets one row per vin. open builds the connection and
 * both table handles. process turns each record into two Puts with the same cells in family d and
 * buffers them. close writes both buffers, then closes the tables and the connection.
 */
package com.brimetix.hmdl.sink

import java.util

import com.alibaba.fastjson.{JSON, JSONObject}
import com.brimetix.hmdl.conf.HbaseConfiguration
import org.apache.hadoop.hbase.{HBaseConfiguration, TableName}
import org.apache.hadoop.hbase.client.{Connection, ConnectionFactory, Put, Table}
import org.apache.hadoop.hbase.util.Bytes
import org.apache.spark.sql.{ForeachWriter, Row}
import scala.collection.JavaConverters._
import scala.collection.mutable

class EnNewDataSink extends ForeachWriter[Row] {
  var list: util.ArrayList[Put] = _
  var latest_map: mutable.HashMap[String, Put] = _
  var enSourceTable: Table = _
  var enLatestTable: Table = _
  var connection: Connection = _

  override def open(partitionId: Long, version: Long): Boolean = {
    val hbaseConf = new HbaseConfiguration()
    val conf = HBaseConfiguration.create
    conf.set("hbase.zookeeper.quorum", hbaseConf.hbaseUrl)
    conf.set("zookeeper.session.timeout", "5000")
    conf.set("hbase.client.operation.timeout", "10000")
    conf.set("zookeeper.znode.parent", hbaseConf.hbaseZnode)

    connection = ConnectionFactory.createConnection(conf)
    enSourceTable = connection.getTable(TableName.valueOf(hbaseConf.en_source_table))
    enLatestTable = connection.getTable(TableName.valueOf(hbaseConf.en_last_table))
    list = new util.ArrayList[Put]
    latest_map = new mutable.HashMap[String, Put]()
    true
  }

  override def process(value: Row): Unit = {
    val sourceData = value.getAs[String]("value")
    try {
      val jsonData = JSON.parseObject(sourceData)
      // Records with no vin or an empty vin are skipped. A parse or field error is caught and
      // printed, and only that record is dropped.
      if (jsonData.containsKey("vin") && jsonData.getString("vin") != "") {
        val vin = jsonData.getString("vin")
        val ts = jsonData.getLong("ts")
        val reversed_vin = vin.reverse
        // The source row key is the reversed vin, an underscore and ts, e.g. vin AB12 with ts 500
        // gives 21BA_500. The latest-table key is the reversed vin alone.
        val put1 = new Put(Bytes.toBytes(reversed_vin + "_" + ts))
        val put2 = new Put(Bytes.toBytes(reversed_vin))
        val names = jsonData.keySet().toArray().map(x=>x.toString)
        // Fields without "_" are joined with tabs in field-name order into column BRIMETIX; with keys
        // soc, ts and vin the cell is the soc, ts and vin values in that order.
        val veh_data = names
          .filter(_.split("_").length == 1)
          .sortBy(sn => sn).toList.map(jsonData.getString(_)).mkString("\t")

        put1.addColumn(Bytes.toBytes("d"), Bytes.toBytes("BRIMETIX"), Bytes.toBytes(veh_data))
        put2.addColumn(Bytes.toBytes("d"), Bytes.toBytes("BRIMETIX"), Bytes.toBytes(veh_data))

        // Fields containing "_" are grouped by the text before the first "_", and each group
        // becomes one column named after that text. The group's values are tab-joined in
        // field-name order, so BMS_b and BMS_a give column BMS holding BMS_a's value, then
        // BMS_b's.
        names.filter(_.split("_").length > 1)
          .map(x => (x.split("_")(0), x))
          .toStream
          .groupBy(_._1)
          .map { case (name, s) => {
            val other_data = s.map(_._2).sortBy(sn => sn).toList.map(jsonData.getString(_)).mkString("\t")
            put1.addColumn(Bytes.toBytes("d"), Bytes.toBytes(name), Bytes.toBytes(other_data))
            put2.addColumn(Bytes.toBytes("d"), Bytes.toBytes(name), Bytes.toBytes(other_data))
          }
          }
        list.add(put1)
        // A later record for the same vin replaces the earlier Put, so the latest table only
        // receives the last one processed by this writer.
        latest_map.put(reversed_vin, put2)
      }
    } catch {
      case e: Exception =>
        e.printStackTrace()
    }
  }

  override def close(errorOrNull: Throwable): Unit = {
    val length = list.size()
    if (length > 0) {
      try {
        enSourceTable.put(list)
        // The map is filled together with the list, so latest rows are written only when source
        // rows exist.
        if(latest_map.nonEmpty){
          enLatestTable.put(latest_map.values.toList.asJava)
        }
        enLatestTable.close()
        enSourceTable.close()
      } catch {
        // The task fails, so Spark does not count the partition's rows as written.
        case e: Throwable =>
          e.printStackTrace()
          connection.close()
          throw e
      }
    }else {
      // With no buffered rows, only the table handles are closed before the connection.
      enLatestTable.close()
      enSourceTable.close()
    }
    connection.close()
  }
}
