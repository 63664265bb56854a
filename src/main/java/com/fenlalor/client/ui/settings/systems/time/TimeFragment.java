/*
 * Sets the device clock through two chained pickers that open as soon as the view is created. A
 * time picker comes first, starting at the current local hour and minute. Confirming it saves that
 * dialog in dialogTime and opens a date picker. Confirming the date combines both into epoch
 * seconds in the default zone and sends them, with the zone ID, through the DVR service.
 * Cancelling either picker shows a toast and goes back.
 */
package com.fenlalor.client.ui.settings.systems.time;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fenlalor.client.R;
import com.fenlalor.client.ui.root.SettingFragment;
import com.rey.material.app.DatePickerDialog;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.app.TimePickerDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeFragment extends SettingFragment {
    private TimePickerDialog dialogTime;
    private Dialog.Builder builder = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (view == null) {
            view = inflater.inflate(R.layout.fragment_settings_system_time, container, false);
        }


        // The current local time gives the time picker its starting hour and minute.
        Calendar cal = Calendar.getInstance();
        builder = new TimePickerDialog.Builder(R.style.SimpleTimeDialogLight, cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE)) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                // The time dialog is kept in a field because the date picker's callback reads its
                // hour and minute later, after this method has returned.
                dialogTime = (TimePickerDialog) fragment.getDialog();

                super.onPositiveActionClicked(fragment);

                // builder is reassigned from the time picker's builder to the date picker's
                // builder, so after this line the field no longer refers to the first dialog.
                builder = new DatePickerDialog.Builder(R.style.SimpleDatePickerLight) {
                    @Override
                    public void onPositiveActionClicked(DialogFragment fragment) {
                        DatePickerDialog dialog = (DatePickerDialog) fragment.getDialog();
                        super.onPositiveActionClicked(fragment);
                        // Date parts come from the date picker and hour and minute from the saved
                        // time dialog, then are converted to seconds by componentTimeToTimestamp.
                        int timestamp = componentTimeToTimestamp(dialog.getYear(), dialog.getMonth(), dialog.getDay(),
                                dialogTime.getHour(), dialogTime.getMinute());

                        // The device gets both the seconds value and the default zone's ID, such
                        // as "Europe/Berlin". The result is observed on the main thread, and both
                        // success and error leave the screen through onBackPressed.
                        disposable.add(getDvrService().
                                setTimeSetting(timestamp, TimeZone.getDefault().getID())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(() -> getMainActivity().onBackPressed(), err -> getMainActivity().onBackPressed()));
                    }

                    @Override
                    public void onNegativeActionClicked(DialogFragment fragment) {
                        // Cancelling at the date step leaves the screen just as cancelling at the
                        // time step does.
                        Toast.makeText(getMainActivity(), "Cancelled", Toast.LENGTH_SHORT).show();
                        super.onNegativeActionClicked(fragment);
                        getMainActivity().onBackPressed();
                    }
                };
                // The button labels are wrapped in an HTML font tag so they are shown in that
                // color.
                builder.positiveAction(Html.fromHtml("<font color=\"#7069bc\">" + getString(R.string.ok) + "</font>"));
                builder.negativeAction(Html.fromHtml("<font color=\"#7069bc\">" + getString(R.string.cancel1) + "</font>"));
                DialogFragment datePickerFragment = DialogFragment.newInstance(builder);
                datePickerFragment.show(getFragmentManager(), null);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                Toast.makeText(getMainActivity(), "Cancelled", Toast.LENGTH_SHORT).show();
                super.onNegativeActionClicked(fragment);
                getMainActivity().onBackPressed();
            }
        };
        builder.positiveAction(Html.fromHtml("<font color=\"#7069bc\">" + getString(R.string.ok) + "</font>"));
        builder.negativeAction(Html.fromHtml("<font color=\"#7069bc\">" + getString(R.string.cancel1) + "</font>"));
        DialogFragment fragment = DialogFragment.newInstance(builder);
        // The picker is shown on every onCreateView, including when the kept view is reused, so
        // returning to this screen opens the pickers again.
        fragment.show(getFragmentManager(), null);

        return view;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        setBackButton();
    }

    @Override
    public String getActionBarTitle() {
        return getResources().getString(R.string.settings_datetime);
    }

    /**
     * Reads the fields in the device's default zone and returns whole seconds since the epoch; for
     * example, an instant of 1,700,000,000,123 ms gives 1,700,000,000. The int result covers
     * instants up to 2,147,483,647 seconds.
     */
    int componentTimeToTimestamp(int year, int month, int day, int hour, int min) {
        Calendar c = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
        // Seconds are set to 0, and any leftover milliseconds from getInstance are dropped by the
        // division below.
        c.set(year, month, day, hour, min, 0);
        //Need return seconds not milliseconds.
        return (int) (c.getTimeInMillis() / 1000);
    }

    /**
     * Returns the device's UTC offset as text such as "+0200". The Date carries no zone, and the
     * formatter uses the default zone, so the calendar's GMT zone does not change the output.
     */
    public String getTimeZone() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
        Date date = calendar.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("Z");

        return sdf.format(date);
    }
}
