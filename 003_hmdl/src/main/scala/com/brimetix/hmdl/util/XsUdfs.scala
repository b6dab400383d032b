/*
 * Spark SQL user-defined functions that turn raw vehicle telemetry into typed records and a few
 * small derived values. getNaSignals parses one JSON message, and its Chinese section names decide
 * which fields of an NaSourceData get filled. getEnSignals parses a comma-joined batch of JSON
 * chunks into EnSourceData records, one per distinct timestamp, ordered by that timestamp. Both
 * fill a fresh mutable record on each call and leave the fields for absent keys unset. Both catch
 * any exception, print it, and return null, so a bad row does not fail the task. The other
 * functions turn bracketed number lists into arrays, and epoch milliseconds or time strings into
 * day strings, seconds or timestamps.
 */
package com.brimetix.hmdl.util

import java.sql.Timestamp

import com.alibaba.fastjson.{JSON, JSONObject}
import com.brimetix.hmdl.model.{EnSourceData, NaSourceData}
import com.brimetix.hmdl.util.transform.Transform
import org.apache.spark.sql.functions._
import com.github.nscala_time.time.Imports._

object XsUdfs {
  /**
   * Epoch milliseconds become a yyyyMMdd day string through nscala_time's Long-to-DateTime
   * conversion, which uses the JVM's default time zone. The day boundary therefore depends on
   * where the executor runs.
   */
  val getDay = udf((ts: Long) => ts.toDateTime.toString("yyyyMMdd"))

  /**
   * Strips the brackets and splits on commas, so "[3,7,12]" becomes Array(3, 7, 12). The exact
   * text "[]" becomes the one-element sentinel Array(-999999), so the result is never empty.
   * Integer parsing does not trim, so an element with surrounding spaces, such as "[3, 7]", throws
   * instead of returning.
   */
  val toInt = udf((value: String) => if (value == "[]") Array(-999999) else value.replace("[", "").replace("]", "").split(",").map(_.toInt))

  /**
   * Same bracket stripping and comma split as toInt, so "[1.5,2]" becomes Array(1.5, 2.0). An
   * empty list "[]" becomes the sentinel Array(-999999.0) rather than an empty array.
   */
  val toDouble = udf((value: String) => if (value == "[]") Array(-999999D) else value.replace("[", "").replace("]", "").split(",").map(_.toDouble))

  /**
   * Builds at most one NaSourceData per message; vin and vintype come from the caller, not from
   * the JSON. The result is null when the text has no marker, the order flag is neither marker,
   * the info array or time is missing, or any parse step throws.
   */
  val getNaSignals = udf((vin: String, vintype: String, jsonStr: String) => {
    var rawStr = ""
    // Only messages containing one of the two order markers are parsed. Any other text, or a null
    // message, leaves rawStr at its initial value and produces no record.
    // A reissued message is kept as it is: the reissue branch below reads its orderFlag and its
    // "补发信息" array.
    if (jsonStr != null && (jsonStr.contains("实时信息上传") || jsonStr.contains("补发信息上报"))) {
      // Only the text that passed the marker test reaches the parser below; otherwise rawStr stays
      // at its initial value.
      rawStr = jsonStr
    }

    // Every lookup below may throw, for example on a missing header, a missing time, or a section
    // without its expected array. The single catch at the end turns all of these into a null
    // result for the whole message.
    try {
      // One record is shared by all sections of the message. A section that appears twice
      // overwrites the fields the earlier one set.
      val s = NaSourceData()
      // A null parse result is handled explicitly below; malformed JSON instead throws and lands
      // in the catch.
      val signals = JSON.parseObject(rawStr)
      if (signals == null) {
        null
      } else {
        val header = signals.getJSONObject("数据头")
        // A missing "数据头" object makes header null, so this call throws and the message yields
        // null through the catch.
        val orderFlag = header.getString("orderFlag")
        // Assigning the boxed Long to a Scala Long unboxes it, so a missing "时间" key throws here
        // rather than leaving time at zero.
        val time: Long = signals.getLong("时间")
        // Stays 0 unless a "整车数据" section is present, which is the only place it is computed.
        var ts = 0L
        val realtimeInformation =
          // The order flag inside the header picks the array key: a reissue reads "补发信息" and a
          // realtime upload reads "实时信息". The earlier substring test does not guarantee either
          // value, so any other flag reaches the null branch.
          if (orderFlag == "补发信息上报") {
          signals.getJSONArray("补发信息")
        } else if (orderFlag == "实时信息上传") {
          signals.getJSONArray("实时信息")
        } else {
          null
        }

        // Either condition makes the result null with no partial record. A missing array also
        // covers messages whose flag matched neither marker.
        if (realtimeInformation == null ||  time == 0) {
          null
        } else {
          // Each element is expected to be a one-key object whose key names the section, e.g.
          // {"车辆位置数据": {...}}. Sections with unknown names are skipped silently.
          for (infoNode <- realtimeInformation.toArray) {
            val nodeData: JSONObject = JSON.parseObject(infoNode.toString)
            // Only the first key of the node is read; any further keys in the same node are
            // ignored.
            val part: String = nodeData.keySet.toArray.head.toString
            // Reading the value as text and parsing it again gives a JSONObject, whether the
            // section was stored as a nested object or as a JSON string.
            val data: JSONObject = JSON.parseObject(nodeData.getString(part))
            if (part == "整车数据") {
              // The 14-digit yyyyMMddHHmmss number in "时间" is parsed in the default time zone into
              // epoch milliseconds. So the day, ts and event_time fields are set only when this
              // section is present.
              ts = DateTime.parse(time.toString, DateTimeFormat.forPattern("yyyyMMddHHmmss")).getMillis
              // The day partition value is derived from the same parsed millisecond value, not
              // from the raw digits, so it follows the default time zone just as ts does.
              s.d = Some(ts.toDateTime.toString("yyyyMMdd"))
              if (vin != null) {
                s.vin = Some(vin)
              }
              if (vintype != null) {
                s.vintype = Some(vintype)
              }
              // A successful parse never yields 0 here in practice. The guard keeps ts and
              // event_time unset rather than writing the epoch origin.
              if (ts != 0) {
                s.ts = Some(ts)
                s.event_time = Some(new Timestamp(ts))
              }
              // Only keys actually present in the section are copied. Each field's type follows
              // the getter used: strings for states, doubles for analog readings, and integers for
              // counters and percentages.
              for (f <- data.keySet.toArray) {
                val key = f.toString
                if (key == "vehicleState") {
                  s.veh_st = Some(data.getString("vehicleState"))
                } else if (key == "chargeState") {
                  s.veh_chargest = Some(data.getString("chargeState"))
                } else if (key == "vehicleSpeed") {
                  s.veh_spd = Some(data.getDouble("vehicleSpeed"))
                } else if (key == "odometer") {
                  s.veh_odo = Some(data.getDouble("odometer"))
                } else if (key == "totalVoltage") {
                  s.veh_volt = Some(data.getDouble("totalVoltage"))
                } else if (key == "totalCurrent") {
                  s.veh_curr = Some(data.getDouble("totalCurrent"))
                } else if (key == "soc") {
                  s.veh_soc = Some(data.getInteger("soc"))
                } else if (key == "dcdcState") {
                  s.veh_dcdcst = Some(data.getString("dcdcState"))
                } else if (key == "accPedalStroke") {
                  s.veh_pedal_deep = Some(data.getInteger("accPedalStroke"))
                } else if (key == "brkPedalStroke") {
                  s.veh_pedalst = Some(data.getInteger("brkPedalStroke"))
                } else if (key == "workingState") {
                  s.veh_runmode = Some(data.getString("workingState"))
                } else if (key == "brakeForce") {
                  s.veh_brake_force = Some(data.getString("brakeForce"))
                } else if (key == "driveForce") {
                  s.veh_drive_force = Some(data.getString("driveForce"))
                } else if (key == "gear") {
                  // The character 档 is rewritten to 挡 so that gear text from different senders
                  // compares equal downstream. A present but null gear value throws here, and the
                  // whole message then yields null.
                  s.veh_gear = Some(data.getString("gear").replaceAll("档", "挡"))
                } else if (key == "insulance") {
                  s.veh_insulation = Some(data.getInteger("insulance"))
                }
              }
            } else if (part == "车辆位置数据") {
              // Copies location state and WGS-84 longitude and latitude as doubles; keys outside
              // these three are ignored.
              for (f <- data.keySet.toArray) {
                val key = f.toString
                if (key == "locationState") {
                  s.loc_st = Some(data.getString("locationState"))
                } else if (key == "longitude") {
                  s.loc_lon84 = Some(data.getDouble("longitude"))
                } else if (key == "latitude") {
                  s.loc_lat84 = Some(data.getDouble("latitude"))
                }
              }
            } else if (part == "极值数据") {
              // Maps the extreme-value section onto the data_batt_* fields. Cell-voltage extremes
              // are doubles; sequence numbers and temperatures are integers.
              for (f <- data.keySet.toArray) {
                val key = f.toString
                if (key == "maxVolBatSysNum") {
                  s.data_batt_subsys_volt_highest_seq = Some(data.getInteger("maxVolBatSysNum"))
                } else if (key == "maxBatUnitVoltage") {
                  s.data_batt_sc_volt_highest = Some(data.getDouble("maxBatUnitVoltage"))
                } else if (key == "minVolBatSysNum") {
                  s.data_batt_subsys_volt_lowest_seq = Some(data.getInteger("minVolBatSysNum"))
                } else if (key == "maxVolBatUnitNum") {
                  s.data_batt_sc_volt_highest_seq = Some(data.getInteger("maxVolBatUnitNum"))
                } else if (key == "minBatUnitVoltage") {
                  s.data_batt_sc_volt_lowest = Some(data.getDouble("minBatUnitVoltage"))
                } else if (key == "minVolBatUnitNum") {
                  s.data_batt_sc_volt_lowest_seq = Some(data.getInteger("minVolBatUnitNum"))
                } else if (key == "maxTemp") {
                  // The highest temperature is written to two fields, data_batt_temp_highest and
                  // maxTemp, which always carry the same value from this section.
                  s.data_batt_temp_highest = Some(data.getInteger("maxTemp"))
                  s.maxTemp = Some(data.getInteger("maxTemp"))
                } else if (key == "maxTempProbeNum") {
                  s.data_batt_temp_probe_highest_seq = Some(data.getInteger("maxTempProbeNum"))
                } else if (key == "minTemp") {
                  s.data_batt_temp_lowestest = Some(data.getInteger("minTemp"))
                } else if (key == "minTempProbeNum") {
                  s.data_batt_temp_probe_lowest_seq = Some(data.getInteger("minTempProbeNum"))
                } else if (key == "maxTempSysNum") {
                  s.maxTempSysNum = Some(data.getInteger("maxTempSysNum"))
                } else if (key == "minTempSysNum") {
                  s.minTempSysNum = Some(data.getInteger("minTempSysNum"))
                }
              }
            } else if (part == "发动机数据") {
              for (f <- data.keySet.toArray) {
                val key = f.toString
                if (key == "engineState") {
                  s.engineState = Some(data.getString("engineState"))
                } else if (key == "crankSpeed") {
                  s.crankSpeed = Some(data.getInteger("crankSpeed"))
                } else if (key == "fuelConsumRate") {
                  s.fuelConsumRate = Some(data.getDouble("fuelConsumRate"))
                }
              }
            } else if (part == "驱动电机数据") {
              // Only the first element of driveMotorInfo is read, so data for a second motor is
              // dropped. A missing or empty array throws, and the whole message yields null.
              val d = data.getJSONArray("driveMotorInfo").getJSONObject(0).toJSONString
              val dm_data = JSON.parseObject(d)
              // The motor count sits on the section itself, not inside the motor entry. It is
              // copied only when present, since getInteger returns null for a missing key.
              val driveMotorNum = data.getInteger("driveMotorNum")
              if (driveMotorNum != null) {
                s.dm_cnt = Some(driveMotorNum)
              }
              // Iterates the first motor's keys; unknown keys are ignored and absent ones leave
              // their dm_* fields unset.
              for (f <- dm_data.keySet.toArray) {
                val key = f.toString
                if (key == "driveMotorSeq") {
                  s.dm_seq = Some(dm_data.getInteger("driveMotorSeq"))
                } else if (key == "driveMotorState") {
                  s.dm_st = Some(dm_data.getString("driveMotorState"))
                } else if (key == "driveMotorControllerTemp") {
                  s.dm_ctl_temp = Some(dm_data.getInteger("driveMotorControllerTemp"))
                } else if (key == "driveMotorRotationRate") {
                  s.dm_spd = Some(dm_data.getInteger("driveMotorRotationRate"))
                } else if (key == "driveMotorToque") {
                  s.dm_torq = Some(dm_data.getDouble("driveMotorToque"))
                } else if (key == "driveMotorTemp") {
                  s.dm_temp = Some(dm_data.getInteger("driveMotorTemp"))
                } else if (key == "driveMotorControllerInputVoltage") {
                  s.dm_ctl_volt = Some(dm_data.getDouble("driveMotorControllerInputVoltage"))
                } else if (key == "driveMotorControllerDCbusCurrent") {
                  s.dm_ctl_dc_curr = Some(dm_data.getDouble("driveMotorControllerDCbusCurrent"))
                }
              }

            } else if (part == "报警数据") {
              // Each alarm flag is copied as an integer when present, and malfunctionLevel as a
              // string. Flags not listed here are dropped.
              for (f <- data.keySet.toArray) {
                val key = f.toString
                if (key == "almCommonTempDiff") {
                  s.alm_common_temp_diff = Some(data.getInteger("almCommonTempDiff"))
                } else if (key == "almCommonTempHigh") {
                  s.alm_common_temp_high = Some(data.getInteger("almCommonTempHigh"))
                } else if (key == "almCommonEsdHigh") {
                  s.alm_common_esd_high = Some(data.getInteger("almCommonEsdHigh"))
                } else if (key == "almCommonEsdLow") {
                  s.alm_common_esd_low = Some(data.getInteger("almCommonEsdLow"))
                } else if (key == "almCommonSocLow") {
                  s.alm_common_soc_low = Some(data.getInteger("almCommonSocLow"))
                } else if (key == "almCommonScHigh") {
                  s.alm_common_sc_high = Some(data.getInteger("almCommonScHigh"))
                } else if (key == "almCommonScLow") {
                  s.alm_common_sc_low = Some(data.getInteger("almCommonScLow"))
                } else if (key == "almCommonSocHigh") {
                  s.alm_common_soc_high = Some(data.getInteger("almCommonSocHigh"))
                } else if (key == "almCommonSocHop") {
                  s.alm_common_soc_hop = Some(data.getInteger("almCommonSocHop"))
                } else if (key == "almCommonEsdUnmatch") {
                  s.alm_common_esd_unmatch = Some(data.getInteger("almCommonEsdUnmatch"))
                } else if (key == "almCommonScConsistency") {
                  s.alm_common_sc_consistency = Some(data.getInteger("almCommonScConsistency"))
                } else if (key == "almCommonInsulation") {
                  s.alm_common_insulation = Some(data.getInteger("almCommonInsulation"))
                } else if (key == "almCommonDcdcTemp") {
                  s.alm_common_dcdc_temp = Some(data.getInteger("almCommonDcdcTemp"))
                } else if (key == "almCommonBrk") {
                  s.alm_common_brk = Some(data.getInteger("almCommonBrk"))
                } else if (key == "almCommonDcdcSt") {
                  s.alm_common_dcdc_st = Some(data.getInteger("almCommonDcdcSt"))
                } else if (key == "almCommonDmcTemp") {
                  s.alm_common_dmc_temp = Some(data.getInteger("almCommonDmcTemp"))
                } else if (key == "almCommonHVILSt") {
                  s.alm_common_hvil_st = Some(data.getInteger("almCommonHVILSt"))
                } else if (key == "almCommonDmTemp") {
                  s.alm_common_dm_temp = Some(data.getInteger("almCommonDmTemp"))
                } else if (key == "almCommonEsdChargeOver") {
                  s.alm_common_esd_charge_over = Some(data.getInteger("almCommonEsdChargeOver"))
                } else if (key == "malfunctionLevel") {
                  s.malfunctionLevel = Some(data.getString("malfunctionLevel"))
                }
              }
            } else if (part == "电池电压") {
              // Only the first battery subsystem in batteryUnitVoltage is read. A missing array
              // throws and nulls the whole message.
              val esdVoltDataNode = data.getJSONArray("batteryUnitVoltage").getJSONObject(0).toJSONString
              val esdVoltData = JSON.parseObject(esdVoltDataNode)
              for (f <- esdVoltData.keySet.toArray) {
                val key = f.toString
                if (key == "") {
                  esdVoltData.getJSONArray("singleBatteryVoltage").toArray.map(_.toString)
                } else if (key == "batterySysSeq") {
                  s.esd_volt_subsys_seq = Some(esdVoltData.getInteger("batterySysSeq"))
                } else if (key == "singleBatteryVoltage") {
                  s.esd_frame_sc_list = Some(esdVoltData.getJSONArray("singleBatteryVoltage").toJSONString)
                } else if (key == "singleBatteryCount") {
                  s.singleBatteryCount = Some(esdVoltData.getInteger("singleBatteryCount"))
                } else if (key == "batterySysVoltage") {
                  s.batterySysVoltage = Some(esdVoltData.getDouble("batterySysVoltage"))
                } else if (key == "batterySysCurrent") {
                  s.batterySysCurrent = Some(esdVoltData.getDouble("batterySysCurrent"))
                } else if (key == "frameBatteryStartSeq") {
                  s.frameBatteryStartSeq = Some(esdVoltData.getInteger("frameBatteryStartSeq"))
                } else if (key == "frameSingleBatteryCount") {
                  s.frameSingleBatteryCount = Some(esdVoltData.getInteger("frameSingleBatteryCount"))
                }
              }
            } else if (part == "电池温度") {
              // Like the voltage section, only the first subsystem of batteryUnitTemperature is
              // read.
              val esdTempDataNode = data.getJSONArray("batteryUnitTemperature").getJSONObject(0).toJSONString
              val esdTempData = JSON.parseObject(esdTempDataNode)
              for (f <- esdTempData.keySet.toArray) {
                val key = f.toString
                if (key == "batterySysSeq") {
                  s.esd_temp_subsys_seq = Some(esdTempData.getInteger("batterySysSeq"))
                } else if (key == "probeTemperatures") {
                  // Probe temperatures are kept as JSON array text, so toInt can turn them into an
                  // integer array later.
                  s.esd_temp_probe_list = Some(esdTempData.getJSONArray("probeTemperatures").toJSONString)
                } else if (key == "probeCount") {
                  s.probeCount = Some(esdTempData.getInteger("probeCount"))
                }
              }
            }
          }
          // Returned once all nodes are processed. Fields for sections that never appeared remain
          // at their defaults.
          s
        }
      }
    }catch {
      // Any failure prints the exception together with the raw message to standard output and
      // yields a null row, so one bad message never stops the Spark task.
      case e: Exception =>
        println(e,jsonStr)
        null
    }
  })

  /**
   * The key must look like vin#vintype, and the value is a comma-joined run of JSON chunks, each
   * with a "timestamp" and a "signals" object. The result is an array of (vin, EnSourceData)
   * pairs, one per distinct timestamp, sorted by that timestamp as a number. A null key or value
   * gives null.
   */
  val getEnSignals = udf((key: String, value: String) => {
    try {
      if (key == null || value == null){
        null
      } else {
        // A key without '#' makes the index 1 lookup throw, and the catch then returns null for
        // the whole value.
        val vin = key.split("#")(0)
        val vintype = key.split("#")(1)
        // The chunks are wrapped in brackets to parse them as one array, after dropping ",null"
        // entries; a leading null entry is dropped after parsing. For example,
        // {"timestamp":…},null,{"timestamp":…} becomes a two-element array.
        val signals = JSON.parseArray("[" + value.replaceAll(",null", "") + "]")
        // Each chunk becomes a (timestamp string, signals object) pair. A chunk without
        // "timestamp" throws on toString, so one bad chunk nulls the entire batch.
        signals.toArray().filter(_ != null).map(_.toString).map(jsonStr => {
          val chunk = JSON.parseObject(jsonStr)
          val timestamp = chunk.getLong("timestamp").toString
          val signalsJson = chunk.getString("signals")
          val signals = JSON.parseObject(signalsJson)
          (timestamp, signals)
        }).groupBy(_._1).transform((t, v) => {
          val s = new EnSourceData()
          // The timestamp text must match yyyyMMddHHmmss. It is read in the default time zone, and
          // the same milliseconds feed dt, timestamp, updatetime and event_time.
          val timestamp = DateTime.parse(t, DateTimeFormat.forPattern("yyyyMMddHHmmss")).getMillis
          s.dt = Some(timestamp.toDateTime.toString("yyyyMMdd"))
          s.vintype = Some(vintype)
          s.timestamp = Some(timestamp)
          s.updatetime = Some(timestamp)
          s.event_time = Some(new Timestamp(timestamp))
          if (vin != null) {
            s.vin = Some(vin)
          }
          // Chunks are applied in group order. When two chunks with the same timestamp carry the
          // same signal, the later chunk's value wins.
          for (x <- v) {
            val signals = x._2
            signals.keySet().toArray.foreach(evName => {
              val name = evName.toString
              // Each known signal name is copied with a getter of a fixed type: getInteger for
              // states, flags and counters, getFloat for most analog values, and getDouble for the
              // BCS acceleration and yaw signals. Names not in this chain are ignored.
              if (name == "BCM_KeySt") s.BCM_KeySt = Some(signals.getInteger("BCM_KeySt"))
              else if (name == "BCM_PsngrDoorAjarSt") s.BCM_PsngrDoorAjarSt = Some(signals.getInteger("BCM_PsngrDoorAjarSt"))
              else if (name == "BCM_DriverDoorAjarSt") s.BCM_DriverDoorAjarSt = Some(signals.getInteger("BCM_DriverDoorAjarSt"))
              else if (name == "ICM_TotalOdometer") s.ICM_TotalOdometer = Some(signals.getInteger("ICM_TotalOdometer"))
              else if (name == "ICM_AvaibleDriveDistance") s.ICM_AvaibleDriveDistance = Some(signals.getInteger("ICM_AvaibleDriveDistance"))
              else if (name == "SAS_SteeringAngle") s.SAS_SteeringAngle = Some(signals.getFloat("SAS_SteeringAngle"))
              else if (name == "SAS_SteeringAngleSpd") s.SAS_SteeringAngleSpd = Some(signals.getInteger("SAS_SteeringAngleSpd"))
              else if (name == "SRS_AirbagFaultSt") s.SRS_AirbagFaultSt = Some(signals.getInteger("SRS_AirbagFaultSt"))
              else if (name == "SRS_DriverSeatBeltSt") s.SRS_DriverSeatBeltSt = Some(signals.getInteger("SRS_DriverSeatBeltSt"))
              else if (name == "SRS_PsngrSeatBeltSt") s.SRS_PsngrSeatBeltSt = Some(signals.getInteger("SRS_PsngrSeatBeltSt"))
              else if (name == "TGW_FaultLampInd") s.TGW_FaultLampInd = Some(signals.getInteger("TGW_FaultLampInd"))
              else if (name == "TGW_WaterPump2EnErr") s.TGW_WaterPump2EnErr = Some(signals.getInteger("TGW_WaterPump2EnErr"))
              else if (name == "TGW_WaterPump2SpdErr") s.TGW_WaterPump2SpdErr = Some(signals.getInteger("TGW_WaterPump2SpdErr"))
              else if (name == "TGW_EmValveErr") s.TGW_EmValveErr = Some(signals.getInteger("TGW_EmValveErr"))
              else if (name == "TGW_3To2ValveErr") s.TGW_3To2ValveErr = Some(signals.getInteger("TGW_3To2ValveErr"))
              else if (name == "TGW_WaterPump1EnErr") s.TGW_WaterPump1EnErr = Some(signals.getInteger("TGW_WaterPump1EnErr"))
              else if (name == "TGW_WaterPump1SpdErr") s.TGW_WaterPump1SpdErr = Some(signals.getInteger("TGW_WaterPump1SpdErr"))
              else if (name == "TGW_ExterTemp") s.TGW_ExterTemp = Some(signals.getInteger("TGW_ExterTemp"))
              else if (name == "TGW_BattTemp2") s.TGW_BattTemp2 = Some(signals.getInteger("TGW_BattTemp2"))
              else if (name == "TGW_BattTemp1") s.TGW_BattTemp1 = Some(signals.getInteger("TGW_BattTemp1"))
              else if (name == "TGW_WaterPump2Info") s.TGW_WaterPump2Info = Some(signals.getInteger("TGW_WaterPump2Info"))
              else if (name == "TGW_WaterPump1Info") s.TGW_WaterPump1Info = Some(signals.getInteger("TGW_WaterPump1Info"))
              else if (name == "TGW_HVPTCSt") s.TGW_HVPTCSt = Some(signals.getInteger("TGW_HVPTCSt"))
              else if (name == "TGW_HVPTCHVVoltage") s.TGW_HVPTCHVVoltage = Some(signals.getInteger("TGW_HVPTCHVVoltage"))
              else if (name == "TGW_HVPTCHVDCCurr") s.TGW_HVPTCHVDCCurr = Some(signals.getFloat("TGW_HVPTCHVDCCurr"))
              else if (name == "DCU_RotSpdAct") s.DCU_RotSpdAct = Some(signals.getInteger("DCU_RotSpdAct"))
              else if (name == "DCU_TorqAct") s.DCU_TorqAct = Some(signals.getInteger("DCU_TorqAct"))
              else if (name == "DCU_CurrAct") s.DCU_CurrAct = Some(signals.getInteger("DCU_CurrAct"))
              else if (name == "DCU_VoltAct") s.DCU_VoltAct = Some(signals.getInteger("DCU_VoltAct"))
              else if (name == "DCU_MotTempAct") s.DCU_MotTempAct = Some(signals.getInteger("DCU_MotTempAct"))
              else if (name == "DCU_InvtTempAct") s.DCU_InvtTempAct = Some(signals.getInteger("DCU_InvtTempAct"))
              else if (name == "DCU_FaultLampInd") s.DCU_FaultLampInd = Some(signals.getInteger("DCU_FaultLampInd"))
              else if (name == "DCU_ErrLvl") s.DCU_ErrLvl = Some(signals.getInteger("DCU_ErrLvl"))
              else if (name == "DCU_ModeSt") s.DCU_ModeSt = Some(signals.getInteger("DCU_ModeSt"))
              else if (name == "IPS_OBCFault") s.IPS_OBCFault = Some(signals.getInteger("IPS_OBCFault"))
              else if (name == "IPS_OBCCC_Cap") s.IPS_OBCCC_Cap = Some(signals.getInteger("IPS_OBCCC_Cap"))
              else if (name == "IPS_OBCCP_Voltage") s.IPS_OBCCP_Voltage = Some(signals.getFloat("IPS_OBCCP_Voltage"))
              else if (name == "IPS_OBCCp_S2_State") s.IPS_OBCCp_S2_State = Some(signals.getInteger("IPS_OBCCp_S2_State"))
              else if (name == "IPS_OBCCp_DutyCycle") s.IPS_OBCCp_DutyCycle = Some(signals.getInteger("IPS_OBCCp_DutyCycle"))
              else if (name == "IPS_OBCFaultLampInd") s.IPS_OBCFaultLampInd = Some(signals.getInteger("IPS_OBCFaultLampInd"))
              else if (name == "IPS_OBCCp_FrequencyState") s.IPS_OBCCp_FrequencyState = Some(signals.getInteger("IPS_OBCCp_FrequencyState"))
              else if (name == "IPS_OBCCP_State") s.IPS_OBCCP_State = Some(signals.getInteger("IPS_OBCCP_State"))
              else if (name == "IPS_OBCHvDcVoltAct") s.IPS_OBCHvDcVoltAct = Some(signals.getInteger("IPS_OBCHvDcVoltAct"))
              else if (name == "IPS_OBCUacActL1") s.IPS_OBCUacActL1 = Some(signals.getInteger("IPS_OBCUacActL1"))
              else if (name == "IPS_OBCHvDcCurrAct") s.IPS_OBCHvDcCurrAct = Some(signals.getFloat("IPS_OBCHvDcCurrAct"))
              else if (name == "IPS_OBCCurrActL1") s.IPS_OBCCurrActL1 = Some(signals.getFloat("IPS_OBCCurrActL1"))
              else if (name == "IPS_OBCCC_State") s.IPS_OBCCC_State = Some(signals.getInteger("IPS_OBCCC_State"))
              else if (name == "IPS_OBCTempAct") s.IPS_OBCTempAct = Some(signals.getInteger("IPS_OBCTempAct"))
              else if (name == "IPS_OBCModeSt") s.IPS_OBCModeSt = Some(signals.getInteger("IPS_OBCModeSt"))
              else if (name == "IPS_DCDCFaultLampInd") s.IPS_DCDCFaultLampInd = Some(signals.getInteger("IPS_DCDCFaultLampInd"))
              else if (name == "IPS_DCDCModeSt") s.IPS_DCDCModeSt = Some(signals.getInteger("IPS_DCDCModeSt"))
              else if (name == "IPS_DCDCErrLvl") s.IPS_DCDCErrLvl = Some(signals.getInteger("IPS_DCDCErrLvl"))
              else if (name == "IPS_DCDCVoltLvAct") s.IPS_DCDCVoltLvAct = Some(signals.getFloat("IPS_DCDCVoltLvAct"))
              else if (name == "IPS_DCDCVoltHvAct") s.IPS_DCDCVoltHvAct = Some(signals.getInteger("IPS_DCDCVoltHvAct"))
              else if (name == "IPS_DCDCCurrLvAct") s.IPS_DCDCCurrLvAct = Some(signals.getInteger("IPS_DCDCCurrLvAct"))
              else if (name == "IPS_DCDCCurrHvAct") s.IPS_DCDCCurrHvAct = Some(signals.getFloat("IPS_DCDCCurrHvAct"))
              else if (name == "IPS_DCDCTempAct") s.IPS_DCDCTempAct = Some(signals.getInteger("IPS_DCDCTempAct"))
              else if (name == "BMS_InslRes") s.BMS_InslRes = Some(signals.getInteger("BMS_InslRes"))
              else if (name == "BMS_BattSoc") s.BMS_BattSoc = Some(signals.getFloat("BMS_BattSoc"))
              else if (name == "BMS_BattVolt") s.BMS_BattVolt = Some(signals.getInteger("BMS_BattVolt"))
              else if (name == "BMS_OBC_SlpCtrl") s.BMS_OBC_SlpCtrl = Some(signals.getInteger("BMS_OBC_SlpCtrl"))
              else if (name == "BMS_OBC_AtvCtrl") s.BMS_OBC_AtvCtrl = Some(signals.getInteger("BMS_OBC_AtvCtrl"))
              else if (name == "BMS_BattCurr") s.BMS_BattCurr = Some(signals.getFloat("BMS_BattCurr"))
              else if (name == "BMS_BattSt") s.BMS_BattSt = Some(signals.getInteger("BMS_BattSt"))
              else if (name == "BMS_CellTempMin") s.BMS_CellTempMin = Some(signals.getInteger("BMS_CellTempMin"))
              else if (name == "BMS_CellTempMax") s.BMS_CellTempMax = Some(signals.getInteger("BMS_CellTempMax"))
              else if (name == "BMS_DcChargerSt") s.BMS_DcChargerSt = Some(signals.getInteger("BMS_DcChargerSt"))
              else if (name == "BMS_BattChgErr") s.BMS_BattChgErr = Some(signals.getInteger("BMS_BattChgErr"))
              else if (name == "BMS_CellVoltMin") s.BMS_CellVoltMin = Some(signals.getFloat("BMS_CellVoltMin"))
              else if (name == "BMS_CellVoltMax") s.BMS_CellVoltMax = Some(signals.getFloat("BMS_CellVoltMax"))
              else if (name == "BMS_OBC_ChgCurrMax") s.BMS_OBC_ChgCurrMax = Some(signals.getFloat("BMS_OBC_ChgCurrMax"))
              else if (name == "BMS_OBC_ChgVoltMax") s.BMS_OBC_ChgVoltMax = Some(signals.getFloat("BMS_OBC_ChgVoltMax"))
              else if (name == "BMS_FaultLampInd") s.BMS_FaultLampInd = Some(signals.getInteger("BMS_FaultLampInd"))
              else if (name == "BMS_ErrLvl") s.BMS_ErrLvl = Some(signals.getInteger("BMS_ErrLvl"))
              else if (name == "BMS_DcChgErrLvl") s.BMS_DcChgErrLvl = Some(signals.getInteger("BMS_DcChgErrLvl"))
              else if (name == "HVAC_ECPPwrConsump") s.HVAC_ECPPwrConsump = Some(signals.getInteger("HVAC_ECPPwrConsump"))
              else if (name == "HVAC_PTCPwrConsmp") s.HVAC_PTCPwrConsmp = Some(signals.getInteger("HVAC_PTCPwrConsmp"))
              else if (name == "HVAC_PTCFault") s.HVAC_PTCFault = Some(signals.getInteger("HVAC_PTCFault"))
              else if (name == "HVAC_ECPFault") s.HVAC_ECPFault = Some(signals.getInteger("HVAC_ECPFault"))
              else if (name == "HVAC_AirCirculationSt") s.HVAC_AirCirculationSt = Some(signals.getInteger("HVAC_AirCirculationSt"))
              else if (name == "HVAC_Type") s.HVAC_Type = Some(signals.getInteger("HVAC_Type"))
              else if (name == "HVAC_DriverTempSelect") s.HVAC_DriverTempSelect = Some(signals.getFloat("HVAC_DriverTempSelect"))
              else if (name == "VCU_EMS_BrkPedalSt") s.VCU_EMS_BrkPedalSt = Some(signals.getInteger("VCU_EMS_BrkPedalSt"))
              else if (name == "VCU_GearLvlDisp") s.VCU_GearLvlDisp = Some(signals.getInteger("VCU_GearLvlDisp"))
              else if (name == "VCU_VehElcConspAccumAvg") s.VCU_VehElcConspAccumAvg = Some(signals.getFloat("VCU_VehElcConspAccumAvg"))
              else if (name == "VCU_CrntGearLvl") s.VCU_CrntGearLvl = Some(signals.getInteger("VCU_CrntGearLvl"))
              else if (name == "VCU_HVACPwrLimitAct") s.VCU_HVACPwrLimitAct = Some(signals.getInteger("VCU_HVACPwrLimitAct"))
              else if (name == "VCU_TGW_WaterPump2En") s.VCU_TGW_WaterPump2En = Some(signals.getInteger("VCU_TGW_WaterPump2En"))
              else if (name == "VCU_TGW_EmValveEn") s.VCU_TGW_EmValveEn = Some(signals.getInteger("VCU_TGW_EmValveEn"))
              else if (name == "VCU_TGW_3To2ValveEn") s.VCU_TGW_3To2ValveEn = Some(signals.getInteger("VCU_TGW_3To2ValveEn"))
              else if (name == "VCU_TGW_WaterPump1En") s.VCU_TGW_WaterPump1En = Some(signals.getInteger("VCU_TGW_WaterPump1En"))
              else if (name == "VCU_BattCoolCompressorPwrReq") s.VCU_BattCoolCompressorPwrReq = Some(signals.getInteger("VCU_BattCoolCompressorPwrReq"))
              else if (name == "VCU_VehChgSt") s.VCU_VehChgSt = Some(signals.getInteger("VCU_VehChgSt"))
              else if (name == "VCU_ElcSysErr") s.VCU_ElcSysErr = Some(signals.getInteger("VCU_ElcSysErr"))
              else if (name == "VCU_VehDrvMod") s.VCU_VehDrvMod = Some(signals.getInteger("VCU_VehDrvMod"))
              else if (name == "VCU_HVACPwrLimit") s.VCU_HVACPwrLimit = Some(signals.getInteger("VCU_HVACPwrLimit"))
              else if (name == "VCU_PwrRqMode") s.VCU_PwrRqMode = Some(signals.getInteger("VCU_PwrRqMode"))
              else if (name == "VCU_WaterTemp2") s.VCU_WaterTemp2 = Some(signals.getInteger("VCU_WaterTemp2"))
              else if (name == "VCU_TGW_WaterPump1SpdSet") s.VCU_TGW_WaterPump1SpdSet = Some(signals.getFloat("VCU_TGW_WaterPump1SpdSet"))
              else if (name == "VCU_EMS_AccPedalActPst") s.VCU_EMS_AccPedalActPst = Some(signals.getFloat("VCU_EMS_AccPedalActPst"))
              else if (name == "VCU_TGW_WaterPump2SpdSet") s.VCU_TGW_WaterPump2SpdSet = Some(signals.getFloat("VCU_TGW_WaterPump2SpdSet"))
              else if (name == "VCU_BrkPedSt") s.VCU_BrkPedSt = Some(signals.getFloat("VCU_BrkPedSt"))
              else if (name == "VCU_VehElcConspAvg") s.VCU_VehElcConspAvg = Some(signals.getFloat("VCU_VehElcConspAvg"))
              else if (name == "VCU_VehRdySt") s.VCU_VehRdySt = Some(signals.getInteger("VCU_VehRdySt"))
              else if (name == "TEL_GPSAltitude") s.TEL_GPSAltitude = Some(signals.getFloat("TEL_GPSAltitude"))
              else if (name == "TEL_GPSSpeed") s.TEL_GPSSpeed = Some(signals.getFloat("TEL_GPSSpeed"))
              else if (name == "TEL_GPSDirection") s.TEL_GPSDirection = Some(signals.getFloat("TEL_GPSDirection"))
              else if (name == "TEL_AltitudeType") s.TEL_AltitudeType = Some(signals.getInteger("TEL_AltitudeType"))
              else if (name == "TEL_HomeInd") s.TEL_HomeInd = Some(signals.getInteger("TEL_HomeInd"))
              else if (name == "TEL_LongitudeMode") s.TEL_LongitudeMode = Some(signals.getInteger("TEL_LongitudeMode"))
              else if (name == "TEL_LatitudeMode") s.TEL_LatitudeMode = Some(signals.getInteger("TEL_LatitudeMode"))
              else if (name == "TEL_LocType") s.TEL_LocType = Some(signals.getInteger("TEL_LocType"))
              else if (name == "TEL_NaviPstVD") s.TEL_NaviPstVD = Some(signals.getInteger("TEL_NaviPstVD"))
              else if (name == "TEL_LongitudeSec") s.TEL_LongitudeSec = Some(signals.getFloat("TEL_LongitudeSec"))
              else if (name == "TEL_LongitudeMin") s.TEL_LongitudeMin = Some(signals.getInteger("TEL_LongitudeMin"))
              else if (name == "TEL_LongitudeDeg") s.TEL_LongitudeDeg = Some(signals.getInteger("TEL_LongitudeDeg"))
              else if (name == "TEL_LatitudeSec") s.TEL_LatitudeSec = Some(signals.getFloat("TEL_LatitudeSec"))
              else if (name == "TEL_LatitudeMin") s.TEL_LatitudeMin = Some(signals.getInteger("TEL_LatitudeMin"))
              else if (name == "TEL_LatitudeDeg") s.TEL_LatitudeDeg = Some(signals.getInteger("TEL_LatitudeDeg"))
              else if (name == "TEL_Time_Sec") s.TEL_Time_Sec = Some(signals.getInteger("TEL_Time_Sec"))
              else if (name == "TEL_Time_Min") s.TEL_Time_Min = Some(signals.getInteger("TEL_Time_Min"))
              else if (name == "TEL_Time_Day") s.TEL_Time_Day = Some(signals.getInteger("TEL_Time_Day"))
              else if (name == "TEL_Time_Hour") s.TEL_Time_Hour = Some(signals.getInteger("TEL_Time_Hour"))
              else if (name == "TEL_Time_Month") s.TEL_Time_Month = Some(signals.getInteger("TEL_Time_Month"))
              else if (name == "TEL_Time_Year") s.TEL_Time_Year = Some(signals.getInteger("TEL_Time_Year"))
              else if (name == "BCS_VehSpd") s.BCS_VehSpd = Some(signals.getFloat("BCS_VehSpd"))
              else if (name == "BCS_VehLongAccelOffset") s.BCS_VehLongAccelOffset = Some(signals.getDouble("BCS_VehLongAccelOffset"))
              else if (name == "BCS_YawRateOffset") s.BCS_YawRateOffset = Some(signals.getDouble("BCS_YawRateOffset"))
              else if (name == "BCS_YawRate") s.BCS_YawRate = Some(signals.getDouble("BCS_YawRate"))
              else if (name == "BCS_ActVehLongAccel") s.BCS_ActVehLongAccel = Some(signals.getDouble("BCS_ActVehLongAccel"))
              else if (name == "BCS_VehLaltrlAccelOffset") s.BCS_VehLaltrlAccelOffset = Some(signals.getDouble("BCS_VehLaltrlAccelOffset"))
              else if (name == "BCS_ActVehLaltrlAccel") s.BCS_ActVehLaltrlAccel = Some(signals.getDouble("BCS_ActVehLaltrlAccel"))
            })
          }
          (vin, s)
        }).filter(_ != null).toArray.sortWith(_._1.toLong < _._1.toLong).map(_._2)
      }
    } catch {
      // Prints the exception with the raw batch value and returns null, dropping every record in
      // the batch.
      case e: Exception =>
        println(e,value)
        null
    }
  })

  /**
   * Delegates the parsing of the time string v to Transform.StringUtils and returns its seconds
   * value.
   */
  val getTimeSeconds = udf((v: String) => Transform.StringUtils(v).toSeconds)
  /**
   * Same delegation as getTimeSeconds, returning the value in milliseconds instead.
   */
  val getTimeSecondsMilli = udf((v: String) => Transform.StringUtils(v).toMilliSeconds)
  /**
   * Wraps epoch milliseconds in a java.sql.Timestamp so that Spark stores the column as a
   * timestamp type.
   */
  val getTimestampForMilli = udf((v: Long) => new Timestamp(v))
}
