/*
 * Declares data_filed, a named record carrying two boolean flags that default to true.
 */
package com.brimetix.hmdl.normalization.research

case class data_filed(name:String,is_number:Boolean=true,is_stat:Boolean=true)
