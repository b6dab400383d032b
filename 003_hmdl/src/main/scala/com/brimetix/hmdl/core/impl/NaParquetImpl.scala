/*
 * Reshapes a Dataset of NaSourceData into a DataFrame with a fixed column set. Most fields pass
 * through unchanged and a few camelCase fields are renamed. Battery temperature, battery voltage
 * and drive motor fields are grouped into one-element arrays of structs. Columns with no source
 * field are filled with typed nulls. The output columns come out in the order they are listed in
 * the select.
 */
package com.brimetix.hmdl.core.impl

import com.brimetix.hmdl.core.NaParquet
import com.brimetix.hmdl.model.NaSourceData
import com.brimetix.hmdl.util.XsUdfs._
import org.apache.spark.sql.functions.{array, lit, struct}
import org.apache.spark.sql.types.{IntegerType, StringType}
import org.apache.spark.sql.{DataFrame, Dataset, SparkSession}

object NaParquetImpl extends NaParquet {

  /**
   * The SparkSession is used only for its implicits, which supply the $ column syntax. Columns are
   * looked up by name, so every referenced name must exist in the Dataset's schema or the select
   * fails during analysis.
   */
  override def extract(spark: SparkSession, ds: Dataset[NaSourceData]): DataFrame = {
    import spark.implicits._
    ds.select(
      array(lit(null).cast(IntegerType)) as "alm_dm_list", array(lit(null).cast(IntegerType)) as "alm_esd_list", array(lit(null).cast(IntegerType)) as "alm_others_list",
      $"data_batt_sc_volt_lowest", $"veh_dcdcst", $"alm_common_dcdc_st", $"dm_cnt", $"alm_common_temp_diff", $"data_batt_temp_probe_highest_seq",
      $"alm_common_dm_temp", $"alm_common_soc_high", lit(null).cast(IntegerType) as "alm_eng_cnt", $"alm_common_esd_high", $"alm_common_esd_unmatch",
      $"alm_common_soc_low", lit(null).cast(IntegerType) as "alm_esd_cnt", $"veh_curr",
      array(struct($"probeCount" as "esd_temp_probe_cnt", toInt($"esd_temp_probe_list") as "esd_temp_probe_list", $"esd_temp_subsys_seq")) as "esd_temp_data",
      lit(null).cast(IntegerType) as "esd_temp_subsys_cnt", $"veh_pedal_deep",
      array(struct($"batterySysCurrent" as "esd_curr", $"frameSingleBatteryCount" as "esd_frame_sc_cnt", toDouble($"esd_frame_sc_list") as "esd_frame_sc_list",
        $"frameBatteryStartSeq" as "esd_frame_start", $"singleBatteryCount" as "esd_sc_cnt", $"batterySysVoltage" as "esd_volt", $"esd_volt_subsys_seq")) as "esd_volt_data",
      lit(null).cast(IntegerType) as "alm_others_cnt", $"data_batt_sc_volt_highest", $"veh_chargest", $"alm_common_esd_charge_over", $"ts",
      $"alm_common_sc_consistency", $"fuelConsumRate" as "eng_consumption", $"veh_pedalst", lit(null).cast(IntegerType) as "data_batt_subsys_temp_lowest_seq",
      $"loc_lon84", lit(null).cast(IntegerType) as "esd_volt_subsys_cnt", $"data_batt_temp_lowestest", $"data_batt_subsys_volt_lowest_seq", $"alm_common_brk",
      $"alm_common_esd_low", $"veh_insulation", $"veh_volt", $"alm_common_temp_high", lit(null).cast(IntegerType) as "alm_dm_cnt",
      lit(null).cast(IntegerType) as "alm_lvl_higest", $"vin", $"veh_odo", lit(null).cast(IntegerType) as "data_batt_subsys_temp_highest_seq",
      $"data_batt_sc_volt_lowest_seq", $"loc_lat84", $"engineState" as "eng_st", $"veh_soc", $"data_batt_subsys_volt_highest_seq", $"crankSpeed" as "eng_spd",
      $"alm_common_insulation", $"alm_common_soc_hop", lit(null).cast(StringType) as "alm_common_flag", $"alm_common_dcdc_temp", $"data_batt_temp_probe_lowest_seq",
      $"veh_runmode", $"veh_st", $"veh_spd", $"data_batt_temp_highest", $"loc_st", $"alm_common_sc_low", $"veh_gear", $"alm_common_dmc_temp",
      $"alm_common_sc_high", $"data_batt_sc_volt_highest_seq", $"alm_common_hvil_st",
      array(struct($"dm_ctl_dc_curr", $"dm_ctl_temp", $"dm_ctl_volt", $"dm_seq", $"dm_spd", $"dm_st", $"dm_temp", $"dm_torq".cast(IntegerType) as "dm_torq")) as "dm_data",
      $"vintype", $"d"
    )

  }

}
