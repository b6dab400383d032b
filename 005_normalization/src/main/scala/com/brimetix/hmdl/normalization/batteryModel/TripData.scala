package com.brimetix.hmdl.normalization.batteryModel

/**
 * A YunDuData record tagged with the start time and soc of the trip it belongs to.
 */
case class TripData(
                     collection_time:                  Option[Long],
                     soc:                              Option[Double],
                     total_current:                    Option[Double],
                     vehicle_charge_status:            Option[BigInt],
                     speed:                            Option[Double],
                     data_battery_temperature_lowest:  Option[Double],
                     data_battery_temperature_highest: Option[Double],
                     battery_cell_minimum_voltage:     Option[Double],
                     data_battery_sc_volt_highest:     Option[Double],
                     time_diff:                        Option[Long],
                     tripStartTime:                    Option[Long],
                     tripStartSoc:                     Option[Double],
                     vin:                              Option[String]
                   )
