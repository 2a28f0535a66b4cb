/*
 * Two kinds of call log entry, stored in CallLogModel.modelType.
 */
package com.cylerix.dearcall.ui.main.calllog.model

enum class CallLogModelType {
    DATE,
    NOR
}
