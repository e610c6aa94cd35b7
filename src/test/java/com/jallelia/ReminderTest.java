package com.jallelia;

import static com.jallelia.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.jallelia.Todo.Todo;
import com.jallelia.Todo.Todo_Add;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rGB")
public class ReminderTest {

    /**
     * A SynchronousExecutor runs enqueued work and status queries on the calling thread, so
     * getWorkInfosByTag(...).get() returns without waiting.
     */
    @Before
    public void workManager() {
        // On a phone androidx.startup's provider starts WorkManager; Robolectric starts no providers.
        WorkManagerTestInitHelper.initializeTestWorkManager(context(),
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    private static Todo openFromHome() {
        click(start(MainActivity.class), R.id.main_todo);
        return start(nextStarted(Todo.class));
    }

    /** Adds a reminder as a user does: the date, then the time, in the picker; title; description; save. */
    private static Todo_Add add(Todo todo, Calendar when, String title, String description) {
        click(todo, R.id.todo_fab);
        Todo_Add add = start(nextStarted(Todo_Add.class));
        // Tapping the time field opens a DatePickerDialog; confirming it opens the
        // TimePickerDialog, so the two must be handled in this order.
        click(add, R.id.add_time);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after each confirm lets the next dialog, or the field update, appear before
        // getLatestDialog reads it.
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        type(add, R.id.todo_add_title, title);
        type(add, R.id.todo_add_description, description);
        click(add, R.id.todo_add_save);
        return add;
    }

    private static List<WorkInfo> work(String tag) throws Exception {
        return WorkManager.getInstance(context()).getWorkInfosByTag(tag).get();
    }

    private static TextView row(Todo todo, int index, int view) {
        RecyclerView list = todo.findViewById(R.id.todo_recyclerview);
        // Measuring and laying the list out by hand at 1080 x 1920 creates the row views, so
        // getChildAt can fetch them by position.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(index).findViewById(view);
    }

    @Test
    public void remindersAreListedNewestFirstAndNotifyAtTheirTime() throws Exception {
        Todo todo = openFromHome();
        Calendar in2Hours = Calendar.getInstance();
        in2Hours.add(Calendar.HOUR_OF_DAY, 2);
        Todo_Add add = add(todo, in2Hours, "Call mum", "Ask about Sunday");
        assertTrue(add.isFinishing());
        Calendar tomorrow9 = Calendar.getInstance();
        tomorrow9.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow9.set(Calendar.HOUR_OF_DAY, 9);
        tomorrow9.set(Calendar.MINUTE, 0);
        add(todo, tomorrow9, "Pharmacy", "Collect the prescription");

        // Tag "1" is the first reminder added, the one due in about two hours.
        WorkInfo callMum = work("1").get(0);
        assertEquals(WorkInfo.State.ENQUEUED, callMum.getState());
        long delay = callMum.getInitialDelayMillis();
        // 7 080 000 ms is 1 h 58 min and 7 200 000 ms is 2 h; the window absorbs the seconds
        // dropped because the picker sets only hour and minute, plus run time.
        assertTrue("delay " + delay, delay > 7_080_000 && delay <= 7_200_000);
        assertEquals(WorkInfo.State.ENQUEUED, work("2").get(0).getState());

        // onResume is called by hand so the list reloads and shows both new reminders.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(todo);
        assertEquals("Pharmacy", row(todo, 0, R.id.todo_title).getText().toString());
        assertEquals("Call mum", row(todo, 1, R.id.todo_title).getText().toString());
        assertEquals("Ask about Sunday", row(todo, 1, R.id.todo_description).getText().toString());
        // The time cell holds the 12-hour en-GB time, a newline, then a date of two, two and four
        // digits separated by dots.
        assertTrue(row(todo, 0, R.id.todo_time).getText().toString().matches("9:00 am\n\\d\\d\\.\\d\\d\\.\\d{4}"));

        // Forcing the delay to pass runs the worker at once on the synchronous executor, which
        // must leave exactly one notification.
        WorkManagerTestInitHelper.getTestDriver(context()).setInitialDelayMet(callMum.getId());
        assertEquals(WorkInfo.State.SUCCEEDED, work("1").get(0).getState());
        List<Notification> shown = shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Call mum", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ask about Sunday", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void everyEmptyFieldIsRequired() {
        click(openFromHome(), R.id.todo_fab);
        Todo_Add add = start(nextStarted(Todo_Add.class));
        click(add, R.id.todo_add_save);
        // Saving an empty form marks all three fields Required at once and keeps the screen open.
        assertEquals("Required", error(add, R.id.add_time));
        assertEquals("Required", error(add, R.id.todo_add_title));
        assertEquals("Required", error(add, R.id.todo_add_description));
        assertTrue(!add.isFinishing());
    }

    @Test
    public void tappingARowDeletesTheReminderAndItsWork() throws Exception {
        Todo todo = openFromHome();
        Calendar later = Calendar.getInstance();
        later.add(Calendar.HOUR_OF_DAY, 3);
        add(todo, later, "Call mum", "Ask about Sunday");
        // Both reminders share the same time, so their order on screen comes only from when they
        // were added.
        add(todo, later, "Pharmacy", "Collect the prescription");
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(todo);

        // Row 0 is the newer Pharmacy reminder; tapping it asks for confirmation, answered with
        // Yes, before deleting.
        row(todo, 0, R.id.todo_title).performClick();
        idle();
        clickInDialog("Yes");
        assertEquals(1, ((RecyclerView) todo.findViewById(R.id.todo_recyclerview)).getAdapter().getItemCount());
        assertEquals("Call mum", row(todo, 0, R.id.todo_title).getText().toString());
        // Only the work tagged "2" is cancelled; the first reminder's work stays queued.
        assertEquals(WorkInfo.State.CANCELLED, work("2").get(0).getState());
        assertEquals(WorkInfo.State.ENQUEUED, work("1").get(0).getState());
    }
}
