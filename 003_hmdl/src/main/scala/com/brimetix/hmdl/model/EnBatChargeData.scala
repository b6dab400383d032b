package com.brimetix.hmdl.model

/**
  *
  * @param vin 车架号
  * @param time 保存时间
  * @param soc soc
  * @param mileage 总里程
  * @param lon 经度
  * @param lat 纬度
  * @param province 省
  * @param city 市
  * @param county 县
  * @param speed 速度
  * @param BMS_ActlExchgCurnt 电流
  * @param voltage 电压
  */
case class EnBatChargeData(var vin:String="", var time:String="", var soc:Int=0
                           , var mileage:Double=0d, var lon:Double=0d, var lat:Double=0d
                           , var province:String="", var city:String="", var county:String=""
                           , var speed:Double=0d,var BMS_ActlExchgCurnt:Double=0d,var voltage:Double=0)
