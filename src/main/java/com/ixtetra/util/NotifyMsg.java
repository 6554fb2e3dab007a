/*
 * Holds one scheduled message and tests it against a given day of week, hour and minute.
 */
package com.ixtetra.util;

import android.util.Log;

class NotifyMsg {
    public int dayOfWeek;
    public int hour;
    public int minutes;
    public String msg;

    public NotifyMsg(int _day_of_week, int _hour, int _minutes, String _msg){
        dayOfWeek = _day_of_week;
        hour = _hour;
        minutes = _minutes;
        msg = _msg;
        fix();
    }
    public void fix(){
        // Accepts 7 as Sunday and maps it to 0, the value getPushMsg passes for Sunday, so 0 and 7
        // both mean Sunday.
        if(this.dayOfWeek == 7){
            this.dayOfWeek = 0;
        }
    }

    public boolean canPushNow(int day_of_week, int _hour, int _minutes) {
        boolean ret = true;
        // -1 means every day, so only hour and minute must match: (-1, 8, 30) fires at 8:30 daily,
        // while (3, 8, 30) fires only on Wednesday.
        if (this.dayOfWeek == -1) {
            if(this.hour != _hour || this.minutes != _minutes) {
                ret = false;
            }
        } else {
            if (this.dayOfWeek != day_of_week || this.hour != _hour || this.minutes != _minutes){
                ret = false;
            }
        }
        return ret;
    }

    public void printLog(){
        Log.e("dayofweek:", "" + dayOfWeek);
        Log.e("hour:", "" + hour);
        Log.e("minutes:", "" + minutes);
        Log.e("msg:", msg);
    }
}
