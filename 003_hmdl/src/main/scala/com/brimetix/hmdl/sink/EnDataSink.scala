/*
 * Implements a Spark `ForeachWriter` that copies each `EnSourceData` record into two HBase tables.
 * One is a history table with one row per record. The other is a latest table with one row per
 * vehicle. `open` builds the connection, table handles and empty buffers. `process` turns accepted
 * records into `Put`s and holds them in memory. `close` writes them all in one batch per table and
 * releases the handles. Spark's open, process, close order matters, because every field stays null
 * until `open` runs.
 */
package com.brimetix.hmdl.sink

import java.util

import com.brimetix.hmdl.model.EnSourceData
import org.apache.hadoop.conf.Configuration
import org.apache.hadoop.hbase.{HBaseConfiguration, TableName}
import org.apache.hadoop.hbase.client._
import org.apache.hadoop.hbase.util.Bytes
import org.apache.spark.sql.ForeachWriter

import scala.collection.JavaConverters._
import scala.collection.mutable

/**
 * The fields are declared with `_` and assigned in `open`, so nothing HBase-related is created at
 * construction. Only the two constructor strings travel with the serialized writer.
 */
class EnDataSink(zookeeper: String, hbaseDataDir: String) extends ForeachWriter[EnSourceData] {
  /**
   * Holds history `Put`s, one per accepted record, in arrival order. Nothing reaches HBase until
   * `close` sends the whole list.
   */
  var list: util.ArrayList[Put] = _
  /**
   * Keyed by reversed vin, so a later record for the same vehicle replaces the earlier `Put`. Only
   * the last record processed per vehicle in this partition is written, whatever its timestamp.
   * For example, if t=200 arrives before t=100, the t=100 record is the one kept.
   */
  var latest_map: mutable.HashMap[String, Put] = _
  var connection: Connection = _
  var enSourceDataTableNameObj: TableName = _
  var enLatestDataTableNameObj: TableName = _
  var enSourceTable: Table = _
  var enLatestTable: Table = _

  /**
   * Returns true, so Spark passes every row of the partition to `process`. Buffers are created
   * fresh here, so nothing carries over from a previous `open`.
   */
  override def open(partitionId: Long, version: Long): Boolean = {
    val conf: Configuration = HBaseConfiguration.create()
    conf.set("hbase.zookeeper.quorum", zookeeper)
    conf.set("hbase.rootdir", hbaseDataDir)

    connection = ConnectionFactory.createConnection(conf)
    enSourceDataTableNameObj = TableName.valueOf("car_data_en_rt")
    enLatestDataTableNameObj = TableName.valueOf("latest_en")
    enSourceTable = connection.getTable(enSourceDataTableNameObj)
    enLatestTable = connection.getTable(enLatestDataTableNameObj)
    list = new util.ArrayList[Put]()
    latest_map = new mutable.HashMap[String, Put]()

    true
  }

  override def process(d: EnSourceData): Unit = {

    // An absent vin becomes null and an absent timestamp becomes 0. Records failing the check
    // below are dropped without any error.
    val vin: String = d.vin.orNull
    val timestamp: Long = d.timestamp.getOrElse(0L)
    if (vin != null && timestamp > 0) {
      // The reversed vin is the prefix of the history key, the whole key of the latest row, and
      // the key of `latest_map`.
      val reversed_vin = vin.reverse
      // history row key: reversed vin plus inverted timestamp, so newer rows sort first
      val put1: Put = new Put(Bytes.toBytes(s"${reversed_vin}_${Long.MaxValue - timestamp}"))
      // For example, vin "ABC123" at timestamp 1000 gives history key "321CBA_9223372036854774807"
      // (Long.MaxValue minus 1000) and latest key "321CBA". Writing that latest key again
      // overwrites the same row.
      val put2: Put = new Put(Bytes.toBytes(s"${reversed_vin}"))
      // Both `Put`s receive identical cells. `putData` adds to them in place and hands the same
      // objects back.
      val puts = putData(put1, put2, d)
      list.add(puts._1)
      latest_map.put(reversed_vin, puts._2)
    }
  }

  /**
   * `errorOrNull` is not inspected, so buffered `Put`s are written whatever Spark passes in. Both
   * branches end by closing the two tables and then the connection.
   */
  override def close(errorOrNull: Throwable): Unit = {
    val length = list.size()
    // `list` and `latest_map` are filled together in `process`, so a non-empty list means the map
    // is non-empty too.
    if (length > 0) {
      enSourceTable.put(list)
      if (latest_map.nonEmpty)
        // The map values are converted to a Java list because `Table.put` takes a
        // `java.util.List`.
        enLatestTable.put(latest_map.values.toList.asJava)
      enLatestTable.close()
      enSourceTable.close()
      connection.close()
    } else {
      // No rows were accepted, so only the handles are released.
      enLatestTable.close()
      enSourceTable.close()
      connection.close()

    }
  }

  /**
   * Each column in family "d" holds one signal group joined by tabs. Readers depend on field
   * position, so reordering an array shifts the meaning of every later field. Absent values become
   * null, and `mkString` writes them as the text "null". For example, vin "V1", no updatetime and
   * timestamp 5 gives "V1\tnull\t5".
   */
  def putData(put1: Put, put2: Put, d: EnSourceData): (Put, Put) = {
    // The veh column holds vin, updatetime and timestamp, in that order.
    val veh_data = Array(d.vin.orNull, d.updatetime.getOrElse(null), d.timestamp.getOrElse(null))
      .mkString("\t")

    put1.addColumn(Bytes.toBytes("d"), Bytes.toBytes("veh"), Bytes.toBytes(veh_data))
    put2.addColumn(Bytes.toBytes("d"), Bytes.toBytes("veh"), Bytes.toBytes(veh_data))

    // The bcm column holds three values: key state, then passenger door, then driver door.
    val bcm_data = Array[Integer](d.BCM_KeySt.orNull, d.BCM_PsngrDoorAjarSt.orNull, d.BCM_DriverDoorAjarSt.orNull)
      .mkString("\t")
    put1.addColumn(Bytes.toBytes("d"), Bytes.toBytes("bcm"), Bytes.toBytes(bcm_data))
    put2.addColumn(Bytes.toBytes("d"), Bytes.toBytes("bcm"), Bytes.toBytes(bcm_data))

    val icm_data = Array[Integer](d.ICM_TotalOdometer.orNull, d.ICM_AvaibleDriveDistance.orNull)
      .mkString("\t")
    put1.addColumn(Bytes.toBytes("d"), Bytes.toBytes("icm"), Bytes.toBytes(icm_data))
    put2.addColumn(Bytes.toBytes("d"), Bytes.toBytes("icm"), Bytes.toBytes(icm_data))

    // Element type `Any` lets values of different kinds share one array. `getOrElse(null)`
    // supplies the null for absent values.
    val sas_data = Array[Any](d.SAS_SteeringAngle.getOrElse(null), d.SAS_SteeringAngleSpd.orNull)
      .mkString("\t")
    put1.addColumn(Bytes.toBytes("d"), Bytes.toBytes("sas"), Bytes.toBytes(sas_data))
    put2.addColumn(Bytes.toBytes("d"), Bytes.toBytes("sas"), Bytes.toBytes(sas_data))

    val srs_data = Array[Integer](d.SRS_AirbagFaultSt.orNull, d.SRS_DriverSeatBeltSt.orNull, d.SRS_PsngrSeatBeltSt.orNull)
      .mkString("\t")
    put1.addColumn(Bytes.toBytes("d"), Bytes.toBytes("srs"), Bytes.toBytes(srs_data))
    put2.addColumn(Bytes.toBytes("d"), Bytes.toBytes("srs"), Bytes.toBytes(srs_data))

    // The tgw column holds fifteen fields. The last one, HV DC current, is the tail position that
    // readers rely on.
    val tgw_data = Array[Any](d.TGW_FaultLampInd.orNull, d.TGW_WaterPump2EnErr.orNull, d.TGW_WaterPump2SpdErr.orNull,
      d.TGW_EmValveErr.orNull, d.TGW_3To2ValveErr.orNull, d.TGW_WaterPump1EnErr.orNull,
      d.TGW_WaterPump1SpdErr.orNull, d.TGW_ExterTemp.orNull, d.TGW_BattTemp2.orNull, d.TGW_BattTemp1.orNull,
      d.TGW_WaterPump2Info.orNull, d.TGW_WaterPump1Info.orNull, d.TGW_HVPTCSt.orNull, d.TGW_HVPTCHVVoltage.orNull,
      d.TGW_HVPTCHVDCCurr.getOrElse(null))
      .mkString("\t")
    put1.addColumn(Bytes.toBytes("d"), Bytes.toBytes("tgw"), Bytes.toBytes(tgw_data))
    put2.addColumn(Bytes.toBytes("d"), Bytes.toBytes("tgw"), Bytes.toBytes(tgw_data))

    // The `DCU_` signals are stored under qualifier "dm".
    val dm_data = Array[Integer](d.DCU_RotSpdAct.orNull, d.DCU_TorqAct.orNull, d.DCU_CurrAct.orNull, d.DCU_VoltAct.orNull,
      d.DCU_MotTempAct.orNull, d.DCU_InvtTempAct.orNull, d.DCU_FaultLampInd.orNull, d.DCU_ErrLvl.orNull,
      d.DCU_ModeSt.orNull)
      .mkString("\t")
    put1.addColumn(Bytes.toBytes("d"), Bytes.toBytes("dm"), Bytes.toBytes(dm_data))
    put2.addColumn(Bytes.toBytes("d"), Bytes.toBytes("dm"), Bytes.toBytes(dm_data))

    // The `IPS_` signals are stored under qualifier "fuel", not "ips". Readers must look them up
    // by that name.
    val ips_data = Array[Any](d.IPS_OBCFault.orNull, d.IPS_OBCCC_Cap.orNull, d.IPS_OBCCP_Voltage.getOrElse(null),
      d.IPS_OBCCp_S2_State.orNull, d.IPS_OBCCp_DutyCycle.orNull, d.IPS_OBCFaultLampInd.orNull,
      d.IPS_OBCCp_FrequencyState.orNull, d.IPS_OBCCP_State.orNull, d.IPS_OBCHvDcVoltAct.orNull,
      d.IPS_OBCUacActL1.orNull, d.IPS_OBCHvDcCurrAct.getOrElse(null), d.IPS_OBCCurrActL1.getOrElse(null),
      d.IPS_OBCCC_State.orNull, d.IPS_OBCTempAct.orNull, d.IPS_OBCModeSt.orNull, d.IPS_DCDCFaultLampInd.orNull,
      d.IPS_DCDCModeSt.orNull, d.IPS_DCDCErrLvl.orNull, d.IPS_DCDCVoltLvAct.getOrElse(null),
      d.IPS_DCDCVoltHvAct.orNull, d.IPS_DCDCCurrLvAct.orNull, d.IPS_DCDCCurrHvAct.getOrElse(null),
      d.IPS_DCDCTempAct.orNull)
      .mkString("\t")
    put1.addColumn(Bytes.toBytes("d"), Bytes.toBytes("fuel"), Bytes.toBytes(ips_data))
    put2.addColumn(Bytes.toBytes("d"), Bytes.toBytes("fuel"), Bytes.toBytes(ips_data))

    val bms_data = Array[Any](d.BMS_InslRes.orNull, d.BMS_BattSoc.getOrElse(null), d.BMS_BattVolt.orNull,
      d.BMS_OBC_SlpCtrl.orNull, d.BMS_OBC_AtvCtrl.orNull, d.BMS_BattCurr.getOrElse(null),
      d.BMS_BattSt.orNull, d.BMS_CellTempMin.orNull, d.BMS_CellTempMax.orNull, d.BMS_DcChargerSt.orNull,
      d.BMS_BattChgErr.orNull, d.BMS_CellVoltMin.getOrElse(null), d.BMS_CellVoltMax.getOrElse(null),
      d.BMS_OBC_ChgCurrMax.getOrElse(null), d.BMS_OBC_ChgVoltMax.getOrElse(null),
      d.BMS_FaultLampInd.orNull, d.BMS_ErrLvl.orNull, d.BMS_DcChgErrLvl.orNull)
      .mkString("\t")
    put1.addColumn(Bytes.toBytes("d"), Bytes.toBytes("bms"), Bytes.toBytes(bms_data))
    put2.addColumn(Bytes.toBytes("d"), Bytes.toBytes("bms"), Bytes.toBytes(bms_data))

    val hvac_data = Array[Any](d.HVAC_ECPPwrConsump.orNull, d.HVAC_PTCPwrConsmp.orNull, d.HVAC_PTCFault.orNull, d.HVAC_ECPFault.orNull,
      d.HVAC_AirCirculationSt.orNull, d.HVAC_Type.orNull, d.HVAC_DriverTempSelect.getOrElse(null))
      .mkString("\t")
    put1.addColumn(Bytes.toBytes("d"), Bytes.toBytes("hvac"), Bytes.toBytes(hvac_data))
    put2.addColumn(Bytes.toBytes("d"), Bytes.toBytes("hvac"), Bytes.toBytes(hvac_data))

    // The vcu column has twenty-one fields. The pump speeds, pedal values and averages sit after
    // the integer states.
    val vcu_data = Array[Any](d.VCU_EMS_BrkPedalSt.orNull, d.VCU_GearLvlDisp.orNull, d.VCU_VehElcConspAccumAvg.getOrElse(null),
      d.VCU_CrntGearLvl.orNull, d.VCU_HVACPwrLimitAct.orNull, d.VCU_TGW_WaterPump2En.orNull, d.VCU_TGW_EmValveEn.orNull,
      d.VCU_TGW_3To2ValveEn.orNull, d.VCU_TGW_WaterPump1En.orNull, d.VCU_BattCoolCompressorPwrReq.orNull, d.VCU_VehChgSt.orNull,
      d.VCU_ElcSysErr.orNull, d.VCU_VehDrvMod.orNull, d.VCU_HVACPwrLimit.orNull, d.VCU_PwrRqMode.orNull, d.VCU_WaterTemp2.orNull,
      d.VCU_TGW_WaterPump1SpdSet.getOrElse(null), d.VCU_EMS_AccPedalActPst.getOrElse(null),
      d.VCU_TGW_WaterPump2SpdSet.getOrElse(null), d.VCU_BrkPedSt.getOrElse(null),
      d.VCU_VehElcConspAvg.getOrElse(null))
      .mkString("\t")
    put1.addColumn(Bytes.toBytes("d"), Bytes.toBytes("vcu"), Bytes.toBytes(vcu_data))
    put2.addColumn(Bytes.toBytes("d"), Bytes.toBytes("vcu"), Bytes.toBytes(vcu_data))

    // Position data is stored as separate degree, minute and second parts plus mode flags. It is
    // not combined into a single coordinate.
    val tel_data = Array[Any](d.TEL_GPSAltitude.getOrElse(null), d.TEL_GPSSpeed.getOrElse(null),
      d.TEL_GPSDirection.getOrElse(null), d.TEL_AltitudeType.getOrElse(null), d.TEL_HomeInd.orNull,
      d.TEL_LongitudeMode.orNull, d.TEL_LatitudeMode.orNull, d.TEL_LocType.orNull,
      d.TEL_NaviPstVD.orNull, d.TEL_LongitudeSec.getOrElse(null), d.TEL_LongitudeMin.orNull, d.TEL_LongitudeDeg.orNull,
      d.TEL_LatitudeSec.getOrElse(null), d.TEL_LatitudeMin.orNull, d.TEL_LatitudeDeg.orNull, d.TEL_Time_Sec.orNull,
      d.TEL_Time_Min.orNull, d.TEL_Time_Day.orNull, d.TEL_Time_Hour.orNull,
      d.TEL_Time_Month.orNull, d.TEL_Time_Year.orNull)
      .mkString("\t")
    put1.addColumn(Bytes.toBytes("d"), Bytes.toBytes("tel"), Bytes.toBytes(tel_data))
    put2.addColumn(Bytes.toBytes("d"), Bytes.toBytes("tel"), Bytes.toBytes(tel_data))

    // The bcs column holds seven values, each filled with `getOrElse(null)`.
    val bcs_data = Array[Any](d.BCS_VehSpd.getOrElse(null), d.BCS_VehLongAccelOffset.getOrElse(null),
      d.BCS_YawRateOffset.getOrElse(null), d.BCS_YawRate.getOrElse(null), d.BCS_ActVehLongAccel.getOrElse(null),
      d.BCS_VehLaltrlAccelOffset.getOrElse(null), d.BCS_ActVehLaltrlAccel.getOrElse(null))
      .mkString("\t")
    put1.addColumn(Bytes.toBytes("d"), Bytes.toBytes("bcs"), Bytes.toBytes(bcs_data))
    put2.addColumn(Bytes.toBytes("d"), Bytes.toBytes("bcs"), Bytes.toBytes(bcs_data))
    (put1, put2)
  }
}

/**
 * An empty companion object that is marked `Serializable` and declares no members.
 */
object EnDataSink extends Serializable {

}
