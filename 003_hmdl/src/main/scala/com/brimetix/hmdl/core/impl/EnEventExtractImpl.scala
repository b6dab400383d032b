/*
 * Picks rows of new-energy source data in which any watched fault lamp or error level is active,
 * and turns each such row into one EnEvent per active fault. Rows are filtered first. Each
 * condition then builds one entry of a struct, the struct is exploded into rows, and null entries
 * are dropped.
 */
package com.brimetix.hmdl.core.impl

import com.brimetix.hmdl.core.EnEventExtract
import com.brimetix.hmdl.model.{EnEvent, EnSourceData}
import org.apache.spark.sql.functions
import org.apache.spark.sql.functions.{array, explode, lit, struct, when}
import org.apache.spark.sql.{Dataset, SparkSession}

/**
 * 新能源处理提取新能源的故障事件
 */
object EnEventExtractImpl extends EnEventExtract {
  /**
   * Example: vin V1 with BMS_FaultLampInd = 1 and BMS_ErrLvl = 2 yields "V1#BMS_FaultLampInd_1"
   * and "V1#BMS_ErrLvl_2", both carrying that row's timestamp, odometer, vintype and SOC.
   */
  override def extract(spark: SparkSession, df: Dataset[EnSourceData]): Dataset[EnEvent] = {
    import spark.implicits._

    // A condition left out of this filter could never fire below. A null vin makes concat return
    // null, so that row's events are dropped.
    df.filter($"BMS_FaultLampInd".equalTo(1)
      || $"VCU_ElcSysErr".equalTo(1)
      || $"DCU_FaultLampInd".equalTo(1)
      || $"IPS_DCDCFaultLampInd".equalTo(1)
      || $"TGW_FaultLampInd".equalTo(1)
      || $"TGW_FaultLampInd".equalTo(1)
      || $"DCU_ErrLvl".isin(1, 2, 3, 4)
      || $"BMS_ErrLvl".isin(1, 2, 3, 4)
      || $"IPS_DCDCErrLvl".isin(1, 2))
      .select($"timestamp", $"event_time", $"ICM_TotalOdometer"
        , $"vintype", $"BMS_BattSoc",
        // one "vin#signal_level" entry per active fault, null otherwise
        struct(
          when($"BMS_FaultLampInd".equalTo(1), functions.concat($"vin", lit("#BMS_FaultLampInd_1"))),
          when($"VCU_ElcSysErr".equalTo(1), functions.concat($"vin", lit("#VCU_ElcSysErr_1"))),
          when($"DCU_FaultLampInd".equalTo(1), functions.concat($"vin", lit("#DCU_FaultLampInd_1"))),
          when($"IPS_DCDCFaultLampInd".equalTo(1), functions.concat($"vin", lit("#IPS_DCDCFaultLampInd_1"))),
          when($"TGW_FaultLampInd".equalTo(1), functions.concat($"vin", lit("#TGW_FaultLampInd_1"))),

          when($"DCU_ErrLvl".isin(1, 2, 3, 4), functions.concat($"vin", lit("#DCU_ErrLvl_"), $"DCU_ErrLvl")),
          when($"BMS_ErrLvl".isin(1, 2, 3, 4), functions.concat($"vin", lit("#BMS_ErrLvl_"), $"BMS_ErrLvl")),
          when($"IPS_DCDCErrLvl".isin(1, 2), functions.concat($"vin", lit("#IPS_DCDCErrLvl_"), $"IPS_DCDCErrLvl"))
        ).as("events")
      )
      .select(explode(array($"events.*")).as("vin_event_name"),
        $"timestamp", $"event_time", $"ICM_TotalOdometer", $"vintype", $"BMS_BattSoc")
      .as[EnEvent].filter(_.vin_event_name != null)
  }

}
