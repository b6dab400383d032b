/*
 * Writes a Spark streaming feed of `NaSourceData` records into two HBase tables. Each record that
 * passes the check is stored as a history row keyed by reversed vin plus timestamp, and per
 * vehicle as a single latest row keyed by reversed vin. `open` builds the connection, table
 * handles and empty buffers. `process` only buffers Puts in memory, and `close` sends each table's
 * buffer in one batch and then releases the handles. The mutable fields are the state shared
 * across these three calls, so `open` must run before the other two.
 */
package com.brimetix.hmdl.sink

import java.util

import com.brimetix.hmdl.conf.HbaseConfiguration
import com.brimetix.hmdl.model.NaSourceData
import org.apache.hadoop.conf.Configuration
import org.apache.hadoop.hbase.{HBaseConfiguration, TableName}
import org.apache.hadoop.hbase.client._
import org.apache.hadoop.hbase.util.Bytes
import org.apache.spark.sql.ForeachWriter

import scala.collection.JavaConverters._
import scala.collection.mutable

class NaDataSink() extends ForeachWriter[NaSourceData]{

  /**
   * History Puts for the whole partition, held in memory until `close`. Nothing reaches HBase
   * before then.
   */
  var list: util.ArrayList[Put] = _
  /**
   * A later record for the same reversed vin replaces the earlier Put, so the latest row reflects
   * arrival order within the partition, not the largest ts.
   */
  var latest_map: mutable.HashMap[String, Put] = _
  var connection:Connection = _
  var naSourceDataTableNameObj: TableName = _
  var naLatestDataTableNameObj: TableName = _
  var naSourceTable: Table = _
  var naLatestTable: Table = _

  override def open(partitionId: Long, version: Long): Boolean = {

    val hbaseConf = new HbaseConfiguration
    val hbase_url = hbaseConf.hbaseUrl
    val hbase_znode = hbaseConf.hbaseZnode
    val na_source_table = hbaseConf.na_source_table
    val na_last_table = hbaseConf.na_last_table

    // The quorum and znode parent come from `HbaseConfiguration` and override whatever
    // `HBaseConfiguration.create()` loaded.
    val conf: Configuration = HBaseConfiguration.create()
    conf.set("hbase.zookeeper.quorum",hbase_url)
    conf.set("zookeeper.znode.parent", hbase_znode)

    connection = ConnectionFactory.createConnection(conf)
    naSourceDataTableNameObj = TableName.valueOf(na_source_table)
    naLatestDataTableNameObj = TableName.valueOf(na_last_table)
    naSourceTable = connection.getTable(naSourceDataTableNameObj)
    naLatestTable = connection.getTable(naLatestDataTableNameObj)

    // The buffers are recreated on every `open`, so each partition starts with nothing pending.
    list = new util.ArrayList[Put]()
    latest_map = new mutable.HashMap[String,Put]()

    true
  }

  override def process(d: NaSourceData): Unit = {
    val vin: String = d.vin.orNull
    // `ts` must be present, because `Option.get` on None throws. The check below therefore only
    // filters a missing vin or a non-positive ts.
    val ts: Long = d.ts.get

    if (vin != null && ts > 0){
      // The keys start with the reversed vin. For example, vin "ABC123" with ts 1000 gives history
      // key "321CBA_1000" and latest key "321CBA".
      val reversed_vin = vin.reverse

      val put1 = new Put(Bytes.toBytes(reversed_vin + "_" + ts))
      val put2 = new Put(Bytes.toBytes(reversed_vin))

      val puts: (Put, Put) = putData(put1,put2,d)
      list.add(puts._1)
      latest_map.put(reversed_vin,puts._2)
    }
  }

  /**
   * `errorOrNull` is not consulted, so whatever was buffered is still written. Both buffers are
   * filled together, so an empty `list` implies an empty `latest_map`. Tables are closed before
   * the connection in both branches.
   */
  override def close(errorOrNull: Throwable): Unit = {
    val length: Int = list.size()
    if (length > 0){
      naSourceTable.put(list)
      if (latest_map.nonEmpty) naLatestTable.put(latest_map.values.toList.asJava)
      naLatestTable.close()
      naSourceTable.close()
      connection.close()
    }else{
      naLatestTable.close()
      naSourceTable.close()
      connection.close()
    }
  }

  /**
   * Fills both Puts with identical cells under family "d". Each group is tab-joined in a fixed
   * field order, and a None becomes null, which `mkString` renders as the text "null". This keeps
   * column positions stable for readers.
   */
  def putData(put1: Put, put2: Put, d:NaSourceData) :(Put, Put) = {
    val veh_data: String = Array(d.vin.orNull,
      d.vintype.orNull,
      d.ts.getOrElse(null),
      d.veh_st.orNull,
      d.veh_chargest.orNull,
      d.veh_spd.getOrElse(null),
      d.veh_odo.getOrElse(null),
      d.veh_volt.getOrElse(null),
      d.veh_curr.getOrElse(null),
      d.veh_soc.orNull,
      d.veh_dcdcst.orNull,
      d.veh_gear.orNull,
      d.veh_pedal_deep.orNull,
      d.veh_pedalst.orNull,
      d.veh_runmode.orNull,
      d.veh_brake_force.orNull,
      d.veh_drive_force.orNull,
      d.veh_insulation.orNull).mkString("\t")
    put1.addColumn(Bytes.toBytes("d"),Bytes.toBytes("veh"),Bytes.toBytes(veh_data))
    put2.addColumn(Bytes.toBytes("d"),Bytes.toBytes("veh"),Bytes.toBytes(veh_data))

    val dm_data: String = Array(
      d.dm_cnt.orNull,
      d.dm_seq.orNull,
      d.dm_st.orNull,
      d.dm_ctl_temp.orNull,
      d.dm_spd.orNull,
      d.dm_torq.getOrElse(null),
      d.dm_temp.orNull,
      d.dm_ctl_volt.getOrElse(null),
      d.dm_ctl_dc_curr.getOrElse(null)
    ).mkString("\t")
    put1.addColumn(Bytes.toBytes("d"),Bytes.toBytes("dm"),Bytes.toBytes(dm_data))
    put2.addColumn(Bytes.toBytes("d"),Bytes.toBytes("dm"),Bytes.toBytes(dm_data))

    // A missing lon or lat defaults to 0, which lies outside the box. `getAdjustedLocation` then
    // returns (0.0, 0.0) and no "loc" cell is written.
    val (lon1,lat1) = getAdjustedLocation(d.loc_lon84.getOrElse(0),d.loc_lat84.getOrElse(0))
    // The box is checked again on the shifted point. A position near an edge can move outside it,
    // and then the "loc" cell is skipped.
    if (lon1 > 73.66 && lon1 < 135.05 && lat1 > 3.86 && lat1 < 53.55){
      val loc_data: String = Array(
        d.loc_st.orNull,
        lon1,
        lat1
      ).mkString("\t")
      put1.addColumn(Bytes.toBytes("d"),Bytes.toBytes("loc"),Bytes.toBytes(loc_data))
      put2.addColumn(Bytes.toBytes("d"),Bytes.toBytes("loc"),Bytes.toBytes(loc_data))
    }

    val batt_data: String = Array(
      d.data_batt_subsys_volt_highest_seq.orNull,
      d.data_batt_sc_volt_highest.getOrElse(null),
      d.data_batt_subsys_volt_lowest_seq.orNull,
      d.data_batt_sc_volt_highest_seq.orNull,
      d.data_batt_sc_volt_lowest.getOrElse(null),
      d.data_batt_sc_volt_lowest_seq.orNull,
      d.data_batt_temp_highest.orNull,
      d.data_batt_temp_probe_highest_seq.orNull,
      d.data_batt_temp_lowestest.orNull,
      d.data_batt_temp_probe_lowest_seq.orNull,
      d.maxTemp.orNull,
      d.maxTempSysNum.orNull,
      d.minTempSysNum.orNull
    ).mkString("\t")
    // Unlike the other groups, the battery group is stored under qualifier "db".
    put1.addColumn(Bytes.toBytes("d"),Bytes.toBytes("db"),Bytes.toBytes(batt_data))
    put2.addColumn(Bytes.toBytes("d"),Bytes.toBytes("db"),Bytes.toBytes(batt_data))

    val esd_data: String = Array(
      d.esd_temp_subsys_seq.orNull,
      d.esd_temp_probe_list.orNull,
      d.esd_volt_subsys_seq.orNull,
      d.esd_frame_sc_list.orNull,
      d.singleBatteryCount.orNull,
      d.batterySysVoltage.getOrElse(null),
      d.batterySysCurrent.getOrElse(null),
      d.frameSingleBatteryCount.orNull,
      d.frameBatteryStartSeq.orNull,
      d.probeCount.orNull
    ).mkString("\t")
    put1.addColumn(Bytes.toBytes("d"),Bytes.toBytes("esd"),Bytes.toBytes(esd_data))
    put2.addColumn(Bytes.toBytes("d"),Bytes.toBytes("esd"),Bytes.toBytes(esd_data))

    val alm_data: String = Array(
      d.alm_common_temp_diff.orNull,
      d.alm_common_temp_high.orNull,
      d.alm_common_esd_high.orNull,
      d.alm_common_esd_low.orNull,
      d.alm_common_soc_low.orNull,
      d.alm_common_sc_high.orNull,
      d.alm_common_sc_low.orNull,
      d.alm_common_soc_high.orNull,
      d.alm_common_soc_hop.orNull,
      d.alm_common_esd_unmatch.orNull,
      d.alm_common_sc_consistency.orNull,
      d.alm_common_insulation.orNull,
      d.alm_common_dcdc_temp.orNull,
      d.alm_common_brk.orNull,
      d.alm_common_dcdc_st.orNull,
      d.alm_common_dmc_temp.orNull,
      d.alm_common_hvil_st.orNull,
      d.alm_common_dm_temp.orNull,
      d.alm_common_esd_charge_over.orNull,
      d.malfunctionLevel.orNull
    ).mkString("\t")
    put1.addColumn(Bytes.toBytes("d"),Bytes.toBytes("alm"),Bytes.toBytes(alm_data))
    put2.addColumn(Bytes.toBytes("d"),Bytes.toBytes("alm"),Bytes.toBytes(alm_data))

    val eng_data: String = Array(
      d.engineState.orNull,
      d.crankSpeed.orNull,
      d.fuelConsumRate.getOrElse(null)
    ).mkString("\t")
    put1.addColumn(Bytes.toBytes("d"),Bytes.toBytes("eng"),Bytes.toBytes(eng_data))
    put2.addColumn(Bytes.toBytes("d"),Bytes.toBytes("eng"),Bytes.toBytes(eng_data))

    (put1, put2)
  }

  // Shifts a WGS-84 position inside China's bounds by the GCJ-02 offset, rounded to 6 decimals; (0.0, 0.0) otherwise
  def getAdjustedLocation(lon: Double, lat: Double) = {

    // This is the same longitude/latitude box that `putData` applies after the shift.
    if(lon > 73.66 && lon < 135.05 && lat > 3.86 && lat < 53.55) {

      val pi:Double = 3.14159265358979324
      val a:Double = 6378245.0
      val ee:Double = 0.00669342162296594323

      // The offsets are computed relative to (105, 35). For example, lon 116.4 and lat 39.9 give x
      // = 11.4 and y = 4.9.
      val x:Double = lon - 105.0
      val y:Double = lat - 35.0

      // The polynomial plus sine terms give a latitude offset in metres-like units, which is
      // turned into degrees below.
      var dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
      dLat += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0
      dLat += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0
      dLat += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0

      // The longitude counterpart uses a base of 300 instead of -100, and its periodic terms
      // depend only on x.
      var dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
      dLon += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0
      dLon += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0
      dLon += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0
      val radLat = lat / 180.0 * pi
      // `magic` is 1 − ee·sin²(lat), the ellipsoid factor that the metre-to-degree conversion
      // below needs.
      var magic = Math.sin(radLat)
      magic = 1 - ee * magic * magic
      val sqrtMagic = Math.sqrt(magic)
      // This divides by the meridian arc length per degree at this latitude. The longitude line
      // uses the parallel's length, which shrinks with cos(lat).
      dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * pi)
      dLon = (dLon * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi)

      // The offsets are added, not subtracted, so the result is the input moved by the computed
      // shift.
      val mgLat = lat + dLat
      val mgLon = lon + dLon

      (mgLon.formatted("%.6f").toDouble, mgLat.formatted("%.6f").toDouble)
    }else{
      (0.0,0.0)
    }

  }

}
