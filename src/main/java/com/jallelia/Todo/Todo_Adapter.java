package com.jallelia.Todo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.irozon.alertview.AlertActionStyle;
import com.irozon.alertview.AlertStyle;
import com.irozon.alertview.AlertTheme;
import com.irozon.alertview.AlertView;
import com.irozon.alertview.interfaces.AlertActionListener;
import com.irozon.alertview.objects.AlertAction;
import com.jallelia.R;

import java.util.ArrayList;

public class Todo_Adapter extends RecyclerView.Adapter<Todo_Adapter.Todo_ViewHolder> {

    Context mCtx;
    ArrayList<Todo_Model> todoList;

    public Todo_Adapter(Context mCtx, ArrayList<Todo_Model> todoList) {
        this.mCtx = mCtx;
        this.todoList = todoList;
    }

    @NonNull
    @Override
    public Todo_ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_todo_design, parent, false);
        return new Todo_ViewHolder(view);    }

    @Override
    public void onBindViewHolder(@NonNull Todo_ViewHolder holder, int position) {
        Todo_Model todoModel = todoList.get(position);

        // Declared final so that the click listeners below can capture them.
        final String todo_title, todo_description, todo_time, id;

        todo_title = todoModel.getTodo_title();
        todo_description = todoModel.getTodo_description();
        todo_time = todoModel.getTodo_time();
        id = todoModel.getTodo_id();

        holder.todo_title.setText(todo_title);
        holder.todo_description.setText(todo_description);
        // When the AM/PM marker is lowercase and followed by a space, the space becomes a line
        // break. For example, "9:30 am " followed by the date puts the time on one line and the
        // date on the next. With a marker in any other case, the text stays on one line.
        holder.todo_time.setText(todo_time.replace("am ", "am\n").replace("pm ", "pm\n"));
        // The same action is attached to the row layout and to each of its children. A tap
        // anywhere on the row, including on a child that consumes clicks, opens the dialog.
        holder.todo_constraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog(id);
            }
        });
        holder.todo_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog(id);
            }
        });
        holder.todo_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog(id);
            }
        });
        holder.todo_description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog(id);
            }
        });
        holder.todo_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog(id);
            }
        });

    }

    @Override
    public int getItemCount() {
        return todoList.size();
    }

    public class Todo_ViewHolder extends RecyclerView.ViewHolder {
        TextView todo_title, todo_description, todo_time;
        ConstraintLayout todo_constraintLayout;
        ImageView todo_image;

        public Todo_ViewHolder(@NonNull View itemView) {
            super(itemView);

            todo_title = itemView.findViewById(R.id.todo_title);
            todo_description = itemView.findViewById(R.id.todo_description);
            todo_time = itemView.findViewById(R.id.todo_time);
            todo_constraintLayout = itemView.findViewById(R.id.todo_constraintLayout);
            todo_image = itemView.findViewById(R.id.todo_image);
        }
    }

    /**
     * Shows a light-themed AlertView dialog with a single "Yes" action, so nothing is deleted
     * unless that action is chosen. The id arrives as the string read from the database and is
     * parsed to an int for the delete.
     */
    public void showAlertDialog(final String id) {
        final AlertView alert = new AlertView("Delete", "Delete this reminder", AlertStyle.DIALOG);
        alert.setTheme(AlertTheme.LIGHT);
        alert.addAction(new AlertAction("Yes", AlertActionStyle.DEFAULT, new AlertActionListener() {
            @Override
            public void onActionClick(AlertAction action) {
                ((Todo) mCtx).cancelReminder(Integer.parseInt(id));
                ((Todo) mCtx).loadTodoList();

            }
        }));
        // mCtx must also be an AppCompatActivity, because the dialog is shown through this cast.
        alert.show((AppCompatActivity) mCtx);
    }
}
