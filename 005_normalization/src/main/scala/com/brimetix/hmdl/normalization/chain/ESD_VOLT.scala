/*
 * Holds a voltage subsystem's device current and voltage, cell counts, frame start number and
 * integer cell-voltage array.
 */
package com.brimetix.hmdl.normalization.chain

case class ESD_VOLT(deviceCurrent: Int,
                    frameCellBatteryNum: Int,
                    frameStartBatteryNumber: Int,
                    voltageSubSystemNumber: Int,
                    cellBatteryVoltage: Array[Int],
                    deviceVoltage: Int,
                    cellBatteryNum: Int)
