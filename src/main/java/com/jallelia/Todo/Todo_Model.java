package com.jallelia.Todo;

/**
 * One stored reminder as the list shows it: the row id, title, description and the formatted time.
 */
public class Todo_Model {

    private final String todo_id, todo_title, todo_description, todo_time;

    public Todo_Model(String todo_id, String todo_title, String todo_description, String todo_time) {
        this.todo_id = todo_id;
        this.todo_title = todo_title;
        this.todo_description = todo_description;
        this.todo_time = todo_time;
    }

    public String getTodo_id() {
        return todo_id;
    }

    public String getTodo_title() {
        return todo_title;
    }

    public String getTodo_description() {
        return todo_description;
    }

    public String getTodo_time() {
        return todo_time;
    }
}
