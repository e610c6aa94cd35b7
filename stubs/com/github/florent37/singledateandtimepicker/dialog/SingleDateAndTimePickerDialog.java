// Stand-in for the date and time picker library com.github.florent37.singledateandtimepicker,
// which no reachable registry serves. It uses the platform's date and time picker dialogs.
package com.github.florent37.singledateandtimepicker.dialog;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;

/** Lets the user pick a date, then a time, and hands the chosen moment to the listener. */
public class SingleDateAndTimePickerDialog {

    public interface Listener {
        void onDateSelected(Date date);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private Listener listener;
        private int minutesStep = 1;
        private boolean displayHours, displayMinutes;

        public Builder(Context context) {
            this.context = context;
        }

        /** The platform dialogs are shown in place of a bottom sheet. */
        public Builder bottomSheet() {
            return this;
        }

        /** The curved wheel look of the library has no platform counterpart. */
        public Builder curved() {
            return this;
        }

        public Builder minutesStep(int minutesStep) {
            this.minutesStep = minutesStep;
            return this;
        }

        public Builder displayHours(boolean displayHours) {
            this.displayHours = displayHours;
            return this;
        }

        public Builder displayMinutes(boolean displayMinutes) {
            this.displayMinutes = displayMinutes;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public void display() {
            Calendar chosen = Calendar.getInstance();
            chosen.set(Calendar.SECOND, 0);
            chosen.set(Calendar.MILLISECOND, 0);
            DatePickerDialog dates = new DatePickerDialog(context, (view, year, month, day) -> {
                chosen.set(year, month, day);
                if (displayHours || displayMinutes) {
                    new TimePickerDialog(context, (timeView, hour, minute) -> {
                        chosen.set(Calendar.HOUR_OF_DAY, displayHours ? hour : 0);
                        chosen.set(Calendar.MINUTE, displayMinutes ? minute - minute % minutesStep : 0);
                        listener.onDateSelected(chosen.getTime());
                    }, chosen.get(Calendar.HOUR_OF_DAY), chosen.get(Calendar.MINUTE),
                            DateFormat.is24HourFormat(context)).show();
                } else {
                    listener.onDateSelected(chosen.getTime());
                }
            }, chosen.get(Calendar.YEAR), chosen.get(Calendar.MONTH), chosen.get(Calendar.DAY_OF_MONTH));
            dates.setTitle(title);
            dates.show();
        }
    }
}
