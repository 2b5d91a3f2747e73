/*
 * Runs a countdown on eight flip digits, two each for days, hours, minutes and seconds, toward a
 * fixed end time parsed from a string. The constructor binds the spinners and then seeds them with
 * the time left. After that the display moves through animation-complete callbacks, not a timer:
 * each completion of the seconds ones digit steps the seconds tens digit, and borrows cascade up
 * through the minute, hour and day callbacks, which reload the lower digits. stopEverything and
 * restartEverything act only on the seconds ones digit, and updateDate stops, recomputes and
 * restarts the display.
 */
package com.jalritix.android.views.countdown;

import android.view.View;

import com.jalritix.android.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class CountdownController {


    /**
     * In each pair, "One" holds the tens digit and "Two" the ones digit, since init fills them
     * with value / 10 and value % 10.
     */
    private FlipmeterSpinner digitDayOne, digitDayTwo;
    private FlipmeterSpinner digitHourOne, digitHourTwo;
    private FlipmeterSpinner digitMinuteOne, digitMinuteTwo;
    private FlipmeterSpinner digitSeconOne, digitSeconTwo;


    /**
     * initViews must run before init, because init dereferences every spinner field and registers
     * callbacks on them.
     */
    public CountdownController(View v) {
        initViews(v);
        init();
    }


    /**
     * инициализация вью дни часы минуты секунды
     */
    private void initViews(View v) {

        digitSeconOne = (FlipmeterSpinner) v.findViewById(R.id.digit_second_one);
        digitSeconTwo = (FlipmeterSpinner) v.findViewById(R.id.digit_second_two);

        digitMinuteOne = (FlipmeterSpinner) v.findViewById(R.id.digit_minute_one);
        digitMinuteTwo = (FlipmeterSpinner) v.findViewById(R.id.digit_minute_two);

        digitHourOne = (FlipmeterSpinner) v.findViewById(R.id.digit_hour_one);
        digitHourTwo = (FlipmeterSpinner) v.findViewById(R.id.digit_hour_two);


        digitDayOne = (FlipmeterSpinner) v.findViewById(R.id.digit_day_one);
        digitDayTwo = (FlipmeterSpinner) v.findViewById(R.id.digit_day_two);

        // Each spinner gets a distinct type value from 1 to 8, in the order seconds, minutes,
        // hours, days, ones digit after tens digit.
        digitSeconOne.setType(1);
        digitSeconTwo.setType(2);

        digitMinuteOne.setType(3);
        digitMinuteTwo.setType(4);

        digitHourOne.setType(5);
        digitHourTwo.setType(6);


        digitDayOne.setType(7);
        digitDayTwo.setType(8);

    }


    /**
     * Инициализация дней часов минут секунд
     */
    public void init() {
        // SimpleDateFormat parses in the device's default time zone, so the end instant depends on
        // that zone.
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        long second = 0;
        long minute = 0;
        long hour = 0;
        long day = 0;
        try {
            // дата окончания отсчёта, формат dd/MM/yyyy HH:mm:ss
            Date futureDate = formatter.parse("19/11/2017 23:59:59");
            Date currentDate = new Date(System.currentTimeMillis());
            // Clamping to zero makes an end time in the past show all zeros rather than negative
            // digits.
            long différence = Math.max(0, futureDate.getTime() - currentDate.getTime());

            // Each unit is the total in that unit minus what the larger units already hold. For
            // example, 93,784,000 ms gives 1 day, 26 - 24 = 2 hours, 1563 - 1560 = 3 minutes and
            // 93784 - 93780 = 4 seconds.
            day = TimeUnit.MILLISECONDS.toDays(différence);
            hour = TimeUnit.MILLISECONDS.toHours(différence) -
                    TimeUnit.DAYS.toHours(day);
            minute = TimeUnit.MILLISECONDS.toMinutes(différence) -
                    TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(différence));
            second = TimeUnit.MILLISECONDS.toSeconds(différence) -
                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(différence));

        } catch (ParseException e) {
            // On a parse failure all four units stay 0, so every digit shows zero.
            e.printStackTrace();
        }

        // A day count of 100 or more gives a tens value above 9.
        digitDayOne.initValues((int) (day / 10), false, 0);
        digitDayTwo.initValues((int) (day % 10), false, 0);

        digitHourOne.initValues((int) (hour / 10), false, 0);
        digitHourTwo.initValues((int) (hour % 10), false, 0);

        digitMinuteOne.initValues((int) (minute / 10), false, 0);
        digitMinuteTwo.initValues((int) (minute % 10), false, 0);

        digitSeconOne.initValues((int) (second / 10), false, 0);
        // Of the eight calls, only the seconds ones digit is passed true as the second argument.
        digitSeconTwo.initValues((int) (second % 10), true, 0);


        // Runs whenever the seconds ones digit finishes an animation and decides which higher
        // digit takes the next step.
        digitSeconTwo.setOnAnimationComplete(new FlipDigit.OnAnimationComplete() {
            @Override
            public void onComplete(int type) {

                // A result below zero means the seconds tens digit must borrow from a higher unit
                // instead of stepping down.
                int secondOne = digitSeconOne.getCurrentDigit() - 1;

                if (secondOne < 0) {
                    //проверка, надо ли продолжать отсчёт

                    int minuteTwo = digitMinuteTwo.getCurrentDigit();
                    int minuteOne = digitMinuteOne.getCurrentDigit();
                    int hourOne = digitHourOne.getCurrentDigit();
                    int hourTwo = digitHourTwo.getCurrentDigit();
                    int dayOne = digitDayOne.getCurrentDigit();
                    int dayTwo = digitDayTwo.getCurrentDigit();

                    // The borrow goes to the lowest unit that is not 00: minutes first, then
                    // hours, then days. When all three are 00, the countdown is over and the
                    // callback stops.
                    if (minuteOne == 0 && minuteTwo == 0) {

                        if (hourOne == 0 && hourTwo == 0) {

                            if (dayOne == 0 && dayTwo == 0) {
                                // end countdown!!!
                                stopEverything();
                                return;
                            } else {
                                // The day ones digit wraps from 0 to 9. The day tens digit is
                                // lowered by the day callback when it sees the 9.
                                digitDayTwo.setDigit(dayTwo == 0 ? 9 : dayTwo - 1, true, 1);
                                // The seconds tens digit is reloaded from 6, as in the other
                                // borrow branches, to begin a new minute.
                                digitSeconOne.initValues(6, true, 1);
                            }
                        } else {

                            // A zero hour ones digit is about to wrap to 9, so the hour tens digit
                            // drops by one first.
                            if (hourTwo == 0)
                                digitHourOne.setDigit(hourOne - 1, true, 1);
                            digitHourTwo.setDigit(hourTwo == 0 ? 9 : hourTwo - 1, true, 1);
                            digitSeconOne.initValues(6, true, 1);
                        }
                    } else {
                        digitMinuteTwo.setDigit(digitMinuteTwo.getCurrentDigit() - 1, true, 1);
                        digitSeconOne.initValues(6, true, 1);
                    }
                } else {
                    digitSeconOne.setDigit(secondOne, true, 1);
                }
            }
        });


        // countZero is kept in this anonymous object, so it lasts across calls. Each time a
        // completion finds the ones digit at 0 it counts one, and on the second such completion
        // the borrow is passed on and the count is reset.
        digitMinuteTwo.setOnAnimationComplete(new FlipDigit.OnAnimationComplete() {
            int countZero = 0;

            @Override
            public void onComplete(int type) {
                int dig = digitMinuteTwo.getCurrentDigit();
                int digOne = digitMinuteOne.getCurrentDigit();

                if (dig == 0) {
                    countZero++;
                    if (countZero == 2 && digOne == 0) {

                        // With minutes at 00, the borrow goes to the hour ones digit, whose
                        // callback then reloads the minutes.
                        digitHourTwo.setDigit(digitHourTwo.getCurrentDigit() - 1, true, 1);
                        countZero = 0;

                    } else if (countZero == 2) {
                        digitMinuteOne.setDigit(digitMinuteOne.getCurrentDigit() - 1, true, 1);
                        countZero = 0;

                    }
                }
            }
        });


        // Every finished flip of the hour ones digit reloads both minute digits, using the same 6
        // and 0 pair as the day callback.
        digitHourTwo.setOnAnimationComplete(new FlipDigit.OnAnimationComplete() {
            @Override
            public void onComplete(int type) {

                digitMinuteOne.initValues(6, true, 1);
                digitMinuteTwo.initValues(0, true, 1);

            }
        });

        digitDayTwo.setOnAnimationComplete(new FlipDigit.OnAnimationComplete() {
            @Override
            public void onComplete(int type) {

                int dayOne = digitDayOne.getCurrentDigit();
                int dayTwo = digitDayTwo.getCurrentDigit();

                // When the whole day count reaches 00, hours and minutes are reloaded. When only
                // the ones digit reaches 0 or wraps to 9, they are reloaded too, and on a wrap the
                // day tens digit is stepped down. initValues shows the value and then flips one step
                // down, so 3 and 4 end at 23 hours, as 6 and 0 end at 59 minutes.
                if (dayOne == 0 && dayTwo == 0) {

                    digitHourOne.initValues(3, true, 1);
                    digitHourTwo.initValues(4, true, 1);

                    digitMinuteOne.initValues(6, true, 1);
                    digitMinuteTwo.initValues(0, true, 1);

                } else if (dayTwo == 0 || dayTwo == 9) {

                    if (dayTwo == 9)
                        digitDayOne.setDigit(digitDayOne.getCurrentDigit() - 1, true, 1);

                    digitHourOne.initValues(3, true, 1);
                    digitHourTwo.initValues(4, true, 1);

                    digitMinuteOne.initValues(6, true, 1);
                    digitMinuteTwo.initValues(0, true, 1);
                }

            }
        });
    }


    /**
     * обновить и перезапустить таймер до полночи
     */
    public boolean updateDate() {
        // The seconds ones digit is halted before the digits are rewritten, so no callback cascade
        // runs on a half-updated display.
        stopEverything();
        SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        long second = 0;
        long minute = 0;
        long hour = 0;
        long day = 0;
        try {
            Date futureDate = formatter.parse("19/11/2017 23:59:59");
            Date currentDate = new Date(System.currentTimeMillis());
            // Unlike init, the difference is not clamped. An end time in the past gives zero or
            // negative units, which the check below rejects.
            long diff = futureDate.getTime() - currentDate.getTime();
            day = TimeUnit.MILLISECONDS.toDays(diff);
            hour = TimeUnit.MILLISECONDS.toHours(diff) -
                    TimeUnit.DAYS.toHours(day);
            minute = TimeUnit.MILLISECONDS.toMinutes(diff) -
                    TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(diff));
            second = TimeUnit.MILLISECONDS.toSeconds(diff) -
                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(diff));

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Returns false, with the digits untouched and the seconds ones digit still stopped, when
        // no unit has any time left.
        if (!(day > 0 || hour > 0 || minute > 0 || second > 0))
            return false;

        digitDayOne.initValues((int) (day / 10), false, 0);
        digitDayTwo.initValues((int) (day % 10), false, 0);

        digitHourOne.initValues((int) (hour / 10), false, 0);
        digitHourTwo.initValues((int) (hour % 10), false, 0);

        digitMinuteOne.initValues((int) (minute / 10), false, 0);
        digitMinuteTwo.initValues((int) (minute % 10), false, 0);

        //запуск
        restartEverything();

        // The seconds digits are set only after restartEverything, and the ones digit is set a
        // second time with true, as in init.
        digitSeconOne.initValues((int) (second / 10), false, 0);
        digitSeconTwo.initValues((int) (second % 10), false, 0);
        digitSeconTwo.initValues((int) (second % 10), true, 0);
        return true;

    }


    /**
     * остановить таймер
     */
    public void stopEverything() {
        // In this class every other digit changes only in callbacks that start from this digit's
        // completion, so it is the one digit halted here.
        digitSeconTwo.stopAnimation(true);
    }

    /**
     * запустить таймер
     */
    private void restartEverything() {
        digitSeconTwo.stopAnimation(false);
    }


}
