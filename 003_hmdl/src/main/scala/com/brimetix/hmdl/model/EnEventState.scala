/*
 * Mutable record of one event's start and end times, startMileage, vintype and BMS_BattSoc.
 */
package com.brimetix.hmdl.model

/**
 * All fields are vars, so equality and hashCode follow later mutations; boxed startMileage may be
 * null.
 */
case class EnEventState(var eventStartTime: Long,
                        var eventEndTime: Long,
                        var startMileage: Integer,
                        var vintype: String,
                        var BMS_BattSoc:Float
                      )
