/*
 * Holds one vehicle record, keyed by VIN and time, combining position, battery charge, mileage,
 * motor speed, gear switch signals and total voltage. All fields are mutable vars with defaults,
 * so a record can be built empty and filled in field by field.
 */
package com.brimetix.hmdl.model

/**
 * Every default is "" or 0, so an unset field looks the same as a real empty or zero reading.
 */
case class EnCarInEleData(
                      var vin: String = "", //车辆唯一标识码
                      var time: String = "", //时间
                      var soc: Int = 0, //电池剩余电量
                      var mileage: Double = 0.0, //行车里程
                      var lon: Double = 0.0, //经度
                      var lat: Double = 0.0, //纬度
                      var province: String = "", //回传地位信息所在的省
                      var city: String = "", //回传地位信息所在的市
                      var county: String = "", //回传地位信息所在的区
                      var OTHER1_KeyStatus: String = "", //ON档信号
                      var VCU_ActlMotorRotateSpd: Int = 0, //电机转速
                      var OTHER1_SWITCH3: String = "", //Drive模式
                      var OTHER1_SWITCH2: String = "", //Neutral模式
                      var OTHER1_SWITCH1: String = "", //Reverse模式
                      var voltage: Double = 0.0    //总电压
                    )
 extends Serializable {

}
