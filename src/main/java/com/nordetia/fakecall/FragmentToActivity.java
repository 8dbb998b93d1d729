/*
 * Callback through which an implementer receives a Task and returns one.
 */
package com.nordetia.fakecall;

public interface FragmentToActivity {
    public Task sendTask(Task task);
}
