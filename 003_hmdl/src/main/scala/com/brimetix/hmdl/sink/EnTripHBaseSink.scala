/*
 * Writes driving-trip records from a Spark streaming query into an HBase table, one Put per
 * accepted record. Spark calls open once per partition and epoch, then process for each row, then
 * close. open fills the shared connection and table fields that process and close use, so neither
 * works before open succeeds. process picks the row key and hands the Put to putData, which fills
 * every column under family "d".
 */
package com.brimetix.hmdl.sink

import com.brimetix.hmdl.conf.HbaseConfiguration
import com.brimetix.hmdl.model.EnTripData
import org.apache.hadoop.conf.Configuration
import org.apache.hadoop.hbase.TableName
import org.apache.hadoop.hbase.client._
import org.apache.hadoop.hbase.util.Bytes
import org.apache.hadoop.hbase.HBaseConfiguration
import org.apache.spark.sql.ForeachWriter

class EnTripHBaseSink() extends ForeachWriter[EnTripData] {

  /**
   * Set in open and left uninitialised until then; close uses the connection being non-null as its
   * sign that open ran.
   */
  var connection: Connection = _
  var enTripDataTableNameObj: TableName = _
  var enTripTable: Table = _

  /**
   * Reads the quorum, znode parent and table name from HbaseConfiguration on every call, so each
   * partition gets its own connection; returning true tells Spark to process this partition's
   * rows.
   */
  def open(partitionId: Long, version: Long): Boolean = {
    //环境配置对象
    val hbaseConf = new HbaseConfiguration()
    val hbase_url = hbaseConf.hbaseUrl
    val hbase_znode = hbaseConf.hbaseZnode
    val en_trip_table = hbaseConf.driving_trip

    //HBase 连接配置
    val conf: Configuration = HBaseConfiguration.create()
    conf.set("hbase.zookeeper.quorum", hbase_url)
    conf.set("zookeeper.znode.parent", hbase_znode)
    // The connection is created here and released only in close.
    connection = ConnectionFactory.createConnection(conf)

    enTripDataTableNameObj = TableName.valueOf(en_trip_table)
    enTripTable = connection.getTable(enTripDataTableNameObj)
    true
  }

  def process(d: EnTripData) = {
    // Only records with a trip end timestamp above zero are written; get on the Options here and
    // in putData needs each used field to be defined.
    if (d.vin != null && d.tripEndTimeStamp.get>0) {
      val reversed_vin: String = d.vin.get.reverse
      // Row key is the reversed vin, an underscore, then the trip start time, e.g. vin "LX01"
      // gives "10XL_" followed by the start time, so one vehicle's trips sit together in key
      // order.
      val put = new Put(Bytes.toBytes(reversed_vin + "_" + d.tripStartTime.get))
      val puts = putData(put, d)
      enTripTable.put(puts)
    }
  }

  /**
   * Closes the table before the connection it came from.
   */
  def close(errorOrNull: Throwable): Unit = {
    if (connection != null) {
      enTripTable.close()
      connection.close()
    }

  }

  /**
    * 指定put队数据进行封装
    */
  def putData(put: Put, d: EnTripData): Put = {
    // Text fields are written as they are, while numeric fields go through String.valueOf, so they
    // are stored as decimal text rather than binary numbers.
    put.addColumn(Bytes.toBytes("d"), Bytes.toBytes("vin"), Bytes.toBytes(d.vin.get))
    put.addColumn(Bytes.toBytes("d"), Bytes.toBytes("trip_start_time"), Bytes.toBytes(d.tripStartTime.get))
    put.addColumn(Bytes.toBytes("d"), Bytes.toBytes("trip_end_time"), Bytes.toBytes(d.tripEndTime.get))
    put.addColumn(Bytes.toBytes("d"), Bytes.toBytes("duration"), Bytes.toBytes(String.valueOf(d.duration.get)))
    put.addColumn(Bytes.toBytes("d"), Bytes.toBytes("start_soc"), Bytes.toBytes(String.valueOf(d.startSoc.get)))
    put.addColumn(Bytes.toBytes("d"), Bytes.toBytes("end_soc"), Bytes.toBytes(String.valueOf(d.endSoc.get)))
    put.addColumn(Bytes.toBytes("d"), Bytes.toBytes("soc"), Bytes.toBytes(String.valueOf(d.soc.get)))
    put.addColumn(Bytes.toBytes("d"), Bytes.toBytes("start_mileage"), Bytes.toBytes(String.valueOf(d.startMileage.get)))
    put.addColumn(Bytes.toBytes("d"), Bytes.toBytes("end_mileage"), Bytes.toBytes(String.valueOf(d.endMileage.get)))
    put.addColumn(Bytes.toBytes("d"), Bytes.toBytes("mileage"), Bytes.toBytes(String.valueOf(d.mileage.get)))
    put.addColumn(Bytes.toBytes("d"), Bytes.toBytes("start_longitude"), Bytes.toBytes(String.valueOf(d.startLongitude.get)))
    put.addColumn(Bytes.toBytes("d"), Bytes.toBytes("start_latitude"), Bytes.toBytes(String.valueOf(d.startLatitude.get)))
    put.addColumn(Bytes.toBytes("d"), Bytes.toBytes("start_province"), Bytes.toBytes(d.startProvince.get))
    put.addColumn(Bytes.toBytes("d"), Bytes.toBytes("start_city"), Bytes.toBytes(d.startCity.get))
    put.addColumn(Bytes.toBytes("d"), Bytes.toBytes("start_district"), Bytes.toBytes(d.startDistrict.get))
    put.addColumn(Bytes.toBytes("d"), Bytes.toBytes("end_longitude"), Bytes.toBytes(String.valueOf(d.endLongitude.get)))
    put.addColumn(Bytes.toBytes("d"), Bytes.toBytes("end_latitude"), Bytes.toBytes(String.valueOf(d.endLatitude.get)))
    put.addColumn(Bytes.toBytes("d"), Bytes.toBytes("end_province"), Bytes.toBytes(d.endProvince.get))
    put.addColumn(Bytes.toBytes("d"), Bytes.toBytes("end_city"), Bytes.toBytes(d.endCity.get))
    put.addColumn(Bytes.toBytes("d"), Bytes.toBytes("end_district"), Bytes.toBytes(d.endDistrict.get))
    put.addColumn(Bytes.toBytes("d"), Bytes.toBytes("low_speed_num"), Bytes.toBytes(String.valueOf(d.lowSpeedNum.get)))
    put.addColumn(Bytes.toBytes("d"), Bytes.toBytes("med_speed_num"), Bytes.toBytes(String.valueOf(d.medSpeedNum.get)))
    put.addColumn(Bytes.toBytes("d"), Bytes.toBytes("high_speed_num"), Bytes.toBytes(String.valueOf(d.highSpeedNum.get)))
    put.addColumn(Bytes.toBytes("d"), Bytes.toBytes("avg_speed"), Bytes.toBytes(String.valueOf(d.avgSpeed.get)))
    put.addColumn(Bytes.toBytes("d"), Bytes.toBytes("samping_gps"), Bytes.toBytes(d.sampingGps.get))
    put
  }
}
