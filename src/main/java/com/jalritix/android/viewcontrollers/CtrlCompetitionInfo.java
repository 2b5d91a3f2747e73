/*
 * Shows a countdown to an offer's expiry as days, hours, minutes and seconds, and switches to a
 * red "Expired" label when it ends. setData stores the offer and starts a timer, resume restarts
 * it, stop cancels it, and destroy cancels and drops it. Each start cancels the previous
 * CountDownTimer, which ticks once a second, so only one timer updates the views at a time. create
 * must run first, because the timer writes to the views it finds.
 */
package com.jalritix.android.viewcontrollers;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalritix.android.R;
import android.os.CountDownTimer;
import com.jalritix.android.v3.items.OfferInfo;

import java.util.Date;

public class CtrlCompetitionInfo extends BaseController {

    private ViewGroup mRootView;

    private  OfferInfo offerSelected;

    private TextView
            tTimerDay,
            tTimerHour,
            tTimerMin,
            tTimerSec,
            tLetterD,
            tTimerLabel;
    /**
     * The running countdown; setTimer replaces it, and it is null after destroy.
     */
    private CustomTimer timer;





    public CtrlCompetitionInfo(Context context){
        super(context);

    }


    @Override
    public void create(View view) {
        this.mRootView = (ViewGroup) view;
        initViews();
        initListeners();
    }

    /**
     * Restarts the countdown from the current time, so time that passed while stopped is accounted
     * for.
     */
    public void resume() {
        super.resume();
        setTimer();
    }

    /**
     * Cancels without clearing the field, so a later resume can start a fresh timer.
     */
    public void stop(){
        if(timer!=null){
            timer.cancel();
        }
    }

    public void destroy() {
        super.destroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    public void setData(final OfferInfo offerSelected) {
       this.offerSelected=offerSelected;
        setTimer();
    }


    private void initViews() {
        //COUNTDOWN
        tTimerDay = (TextView) mRootView.findViewById(R.id.ActDealVenue_txt_day);
        tTimerHour = (TextView) mRootView.findViewById(R.id.ActDealVenue_txt_hour);
        tTimerMin = (TextView) mRootView.findViewById(R.id.ActDealVenue_txt_minute);
        tTimerSec = (TextView) mRootView.findViewById(R.id.ActDealVenue_txt_second);
        tLetterD = (TextView) mRootView.findViewById(R.id.ActDealVenue_txt_dayLetter);
        tTimerLabel=(TextView) mRootView.findViewById(R.id.Competition_txt_timeLeftToBuy);
    }


    private void initListeners() {

    }

    private void setTimer() {
        // Offers without a positive expiry get no timer. The length is expiry minus now, so an
        // expiry 90,000 ms away gives a 90 s countdown. An expiry already in the past gives a
        // non-positive length, which makes CountDownTimer call onFinish at once.
        if ((offerSelected != null) && (offerSelected.getExpiresOn() > 0)) {
            if (timer != null) {
                timer.cancel();
            }

                timer = new CustomTimer(offerSelected.getExpiresOn() - System.currentTimeMillis(), 1000);
                timer.start();

        }
    }


    private class CustomTimer extends CountDownTimer {

        Date date;

        /**
         * Restores the views that onFinish or a tick under one day hid, so a restarted timer shows
         * every field again.
         */
        public CustomTimer(long startTime, long interval) {
            super(startTime, interval);
            tTimerHour.setTextColor(Color.WHITE);
            tTimerDay.setVisibility(View.VISIBLE);
            tTimerMin.setVisibility(View.VISIBLE);
            tTimerSec.setVisibility(View.VISIBLE);
            tTimerLabel.setVisibility(View.VISIBLE);
            tLetterD.setVisibility(View.VISIBLE);
            date = new Date(startTime);
        }

        @Override
        public void onFinish() {
            // Collapses the display into a single centred red "Expired" label in the hour field
            // and hides the other fields.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            tTimerHour.setText("Expired");
            tTimerHour.setLayoutParams(params);
            tTimerHour.setTextColor(Color.RED);
            tTimerDay.setVisibility(View.GONE);
            tTimerMin.setVisibility(View.GONE);
            tTimerSec.setVisibility(View.GONE);
            tTimerLabel.setVisibility(View.INVISIBLE);
            tLetterD.setVisibility(View.GONE);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Splits the remaining milliseconds into parts. For example, 93,784,000 ms gives
            // 93,784 s, 1,563 min and 26 h, which shows as 1 day, 2 h, 3 min and 4 s.
            date.setTime(millisUntilFinished);
            long timeInSeconds = date.getTime() / 1000;
            long timeInMinutes = timeInSeconds / 60;
            long timeInHours = timeInMinutes / 60;

            int Hour = 0;
            int Minutes = (int) (timeInMinutes % 60);
            int Seconds = (int) (timeInSeconds % 60);
            int Days = (int) (timeInHours / 24);
            Hour = (int) timeInHours % 24;

            // Under one day, the day field and its letter are hidden; only a new timer shows them
            // again.
            if (Days > 0) {

                tTimerDay.setText(pad(Days));

                tTimerHour.setText(pad(Hour));

                tTimerMin.setText(pad(Minutes));

                tTimerSec.setText(pad(Seconds));

            } else {
                tTimerDay.setVisibility(View.GONE);
                tLetterD.setVisibility(View.GONE);

                tTimerHour.setText(pad(Hour));

                tTimerMin.setText(pad(Minutes));

                tTimerSec.setText(pad(Seconds));


            }
        }

        /**
         * Pads single digits to two characters, so 7 becomes "07", while 10 and above stay
         * unchanged.
         */
        private String pad(int input) {
            if (input > 9) {
                return String.valueOf(input);
            } else {
                return "0" + String.valueOf(input);
            }
        }

    }


}
