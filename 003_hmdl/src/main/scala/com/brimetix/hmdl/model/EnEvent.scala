/*
 * Holds one mutable event record with case-class equality; event_time must always be passed, while
 * ICM_TotalOdometer and BMS_BattSoc default to -1.
 */
package com.brimetix.hmdl.model

import java.sql.Timestamp

case class EnEvent(var vin_event_name:String="",
                var timestamp:Long=0L,
                var event_time:Timestamp,
                var ICM_TotalOdometer:Integer = -1,
                var vintype:String = "",
                var BMS_BattSoc:Float=(-1))
{

}

object EnEvent extends Serializable
