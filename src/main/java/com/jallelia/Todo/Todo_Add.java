package com.jallelia.Todo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.github.florent37.singledateandtimepicker.dialog.SingleDateAndTimePickerDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.jallelia.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class Todo_Add extends AppCompatActivity {


    TextInputEditText add_time, todo_add_title, todo_add_description;
    Button todo_add_save;
    /**
     * check() fills these fields and runInBackground reads them, so check must run first.
     */
    String title, description;
    /**
     * Starts at the current moment. The picker overwrites it with the chosen date and time.
     */
    Calendar calendar;
    DB_Controller controller;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todo__add);

        Toolbar mTopToolbar = findViewById(R.id.todoadd_toolbar);
        setSupportActionBar(mTopToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mTopToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        controller = new DB_Controller(this , "",null, 1);

        add_time = findViewById(R.id.add_time);
        todo_add_title = findViewById(R.id.todo_add_title);
        todo_add_description = findViewById(R.id.todo_add_description);
        todo_add_save = findViewById(R.id.todo_add_save);


        calendar = Calendar.getInstance();

        // The time field never shows the soft keyboard. The click and focus listeners both open
        // the picker, so the first tap (which only gives focus) and later taps (which click) each
        // show it.
        add_time.setShowSoftInputOnFocus(false);


        add_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateTimePicker();
            }
        });

        add_time.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    dateTimePicker();
                }
            }
        });



        todo_add_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (check()){
                    runInBackground();
                }
            }
        });
    }

    public void runInBackground(){

        Data.Builder data = new Data.Builder();
        data.putString("title", title);
        data.putString("description", description);

        long currentTime = Calendar.getInstance().getTimeInMillis();
        // The delay in milliseconds is the chosen moment minus now. For example, 10:30 chosen at
        // 10:00 gives 1,800,000 ms.
        long time = calendar.getTimeInMillis()-currentTime;

        String timeText = new SimpleDateFormat("h:mm a dd.MM.yyyy").format(calendar.getTimeInMillis());


        controller.insertTodoList(title, description, timeText);

        // The id is read back by scanning the table after the insert and taking the last row.
        int id = controller.getLastId();

        Log.e("112233", "id: "+id+" title: "+title);
        OneTimeWorkRequest request = new OneTimeWorkRequest
                .Builder(UploadWorker.class)
                .addTag(String.valueOf(id))
                .setInputData(data.build())
                .setInitialDelay(time, TimeUnit.MILLISECONDS)
                .build();

        WorkManager.getInstance(Todo_Add.this).enqueue(request);

        onBackPressed();
    }

    /**
     * Every empty field is marked, not just the first. The method returns false if any field is
     * empty. The time is checked through its text because calendar always holds some value.
     */
    public boolean check(){
        boolean allowToSave = true;

        title = todo_add_title.getText().toString();
        description = todo_add_description.getText().toString();

        if (add_time.getText().toString().isEmpty()){
            add_time.setError("Required");
            allowToSave = false;
        }
        if (title.isEmpty()){
            todo_add_title.setError("Required");
            allowToSave = false;
        }
        if (description.isEmpty()){
            todo_add_description.setError("Required");
            allowToSave = false;
        }
        return allowToSave;
    }

    public void dateTimePicker(){

        SingleDateAndTimePickerDialog.Builder builder = new SingleDateAndTimePickerDialog.Builder(Todo_Add.this);
        builder.bottomSheet()
                .curved()
                .minutesStep(1)
                .displayHours(true)
                .displayMinutes(true)
                .title("Select Date Time")
                .listener(new SingleDateAndTimePickerDialog.Listener() {
                    @Override
                    public void onDateSelected(Date date) {
                        // getDate, getMonth and getYear are the legacy Date getters. The month is
                        // zero-based and the year counts from 1900.
                        Log.e("112233", "date: "+date.getDate()+" month:"+date.getMonth()+" year:"+date.getYear()+" timeMillies:"+date.getTime());

                        // Focus moves to the title and the keyboard is shown. This also takes
                        // focus off the time field, so focusing it again reopens the picker.
                        todo_add_title.requestFocus();
                        InputMethodManager inputMethodManager=(InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(todo_add_title,InputMethodManager.SHOW_IMPLICIT);

                        @SuppressLint("SimpleDateFormat") String _time = new SimpleDateFormat("h:mm a dd-MM-yyyy").format(date.getTime());
                        add_time.setText(_time);
                        // This calendar value drives both the work delay and the stored time text
                        // in runInBackground.
                        calendar.setTimeInMillis(date.getTime());
                    }
                }).display();
    }
}
