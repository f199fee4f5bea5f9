package com.zalsaza.video.model

/**
 * One withdrawal: amount, time (epoch seconds), fee, fee rate and the rank it was made at.
 */
class WithdrawRecordBean {
    var withdraw_fee = ""
    /**
     * The time is in epoch seconds. Multiply by 1000 for Date or Calendar, which count
     * milliseconds.
     */
    var withdraw_time = ""
    var handling_fee = ""
    var handling_rate = ""
    var rank = Rank()

    class Rank {
        var title = ""
    }
}
