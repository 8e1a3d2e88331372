/*
 * Callback pair reporting either a failure or the loaded list of items.
 */
package com.elrilio;

import java.util.ArrayList;

public interface OnLoadCompletedListener<T>{
    void onError(Exception e);
    void onCompleted( ArrayList<T> items);
}
