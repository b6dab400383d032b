/*
 * Holds one temperature subsystem's probe count and its integer readings per probe.
 */
package com.brimetix.hmdl.normalization.chain

case class ESD_TEMP(reessProbeTemperatureNum: Int,
                    reessProbeTemperature: Array[Int],
                    temperatureSubSystemNumber: Int)
