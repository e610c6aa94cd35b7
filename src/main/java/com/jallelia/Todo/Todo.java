package com.jallelia.Todo;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jallelia.R;

import java.util.ArrayList;
import java.util.Collections;

public class Todo extends AppCompatActivity {

    DB_Controller controller;
    Todo_Adapter adapter;
    RecyclerView recyclerView;
    /**
     * The adapter holds this same object. It is cleared and refilled in place, never replaced, so
     * the adapter always sees the current contents.
     */
    ArrayList<Todo_Model> todoList = new ArrayList<>();
    FloatingActionButton todo_fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todo);

        Toolbar mTopToolbar = findViewById(R.id.todo_toolbar);
        todo_fab = findViewById(R.id.todo_fab);
        setSupportActionBar(mTopToolbar);
        getSupportActionBar().setTitle("Todo list");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mTopToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        controller = new DB_Controller(this, "", null, 1);
        adapter = new Todo_Adapter(Todo.this, todoList);

        recyclerView = findViewById(R.id.todo_recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(Todo.this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        loadTodoList();

        todo_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Todo.this, Todo_Add.class));
            }
        });
    }

    public void loadTodoList() {
        Cursor cursor = controller.getTodoList();
        todoList.clear();
        while (cursor.moveToNext()) {
            // The column indices follow the table's creation order: id, title, description, time.
            String id = cursor.getString(0);
            String title = cursor.getString(1);
            String description = cursor.getString(2);
            String time = cursor.getString(3);
            Todo_Model todo = new Todo_Model(id, title, description, time);
            todoList.add(todo);
        }
        cursor.close();

        adapter.notifyDataSetChanged();
        // Reversal puts the last row read at index 0. For example, rows read with ids 1, 2, 3 end
        // up ordered 3, 2, 1.
        Collections.reverse(todoList);
    }

    public void cancelReminder(int id) {

        WorkManager.getInstance().cancelAllWorkByTag(String.valueOf(id));
        controller.deleteTodoList(id);
        loadTodoList();

    }

    @Override
    protected void onResume() {
        super.onResume();

        loadTodoList();
    }
}
