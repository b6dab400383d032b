package com.brimetix.hmdl.common.model

import com.brimetix.hmdl.common.utils.VINPart

/*
 * VIN特征拆分
 */
case class VINParts(parts:List[VINPart])
