/*
 * Holds one mutable event session; its numeric fields default to -999999, except BMS_BattSoc at
 * -1.
 */
package com.brimetix.hmdl.model

case class EnEventSession(var vin_event_name:String="",
                          var eventStartTime:Long=(-999999),
                          var eventEndTime:Long=(-999999),
                          var eventStatus:Int = (-999999),
                          var startMileage:Integer=(-999999),
                          var vintype:String="",
                          var BMS_BattSoc:Float=(-1))
{
  /**
   * Subtracts start from end, so leaving both times at their default gives 0 (-999999 minus
   * -999999).
   */
  def eventDuration:Long={
    this.eventEndTime-this.eventStartTime
  }

}
