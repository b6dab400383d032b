/*
 * Describes a flow item for display, with a flag that keeps it out of the canvas.
 */
package com.brimetix.hmdl.normalization.flow

case class Description(
                        chinese_name: String,
                        description: String,
                        showInCanvas: Boolean = true, //为假时只在后台使用,不在画布中显示
                        icon: String
                      )
