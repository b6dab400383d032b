package com.brimetix.hmdl.common

/**
 * 行政区
 */
case class Admin(province:String,city:String,district:String)
